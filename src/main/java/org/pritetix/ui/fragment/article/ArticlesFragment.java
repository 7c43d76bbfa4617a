/*
 * Shows a list of articles from a cursor loader and lets the user act on one article after a long
 * press: share it, add it to or remove it from favorites, play its audio or video, or open its
 * photo galleries. A long press stores the row in selectedPosition. Before Honeycomb it opens
 * ContextMenuDialog, whose answer arrives in onContextItemClicked. From Honeycomb on it starts a
 * support action mode, and ContextActionMode reads the same position and routes menu clicks back
 * to the fragment. Starring inserts a favorite row, asks the download manager for the article's
 * files and marks the article and its photo galleries in the headlines and multimedia caches;
 * unstarring deletes those rows and clears the marks. Two subclasses supply the loader, the item
 * click and the delete-all behaviour: one for a category and one for favorites.
 */
package org.pritetix.ui.fragment.article;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.io.ImageLoader;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.Multimedia;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.IntentUtil.ShareIntentCallback;
import org.pritetix.ui.fragment.BaseCursorListFragment;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuListener;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog.DeleteListener;
import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.util.MultimediaUtil;
import org.pritetix.util.TrackingUtils;

import unnamed.ArticlesAdapter;
import android.support.v4.content.CursorLoader;
import android.widget.ListView;
import org.pritetix.ui.activity.article.ArticleActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.database.Cursor;
import android.support.v4.content.Loader;
import org.pritetix.ui.activity.favorite.FavoriteListPagerActivity;
import org.pritetix.ui.widget.FontAwesomeTextView;
import unnamed.DeleteButtonClickListener;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.dialog.OkCancelDialog;
/**
 * Base list fragment for articles. Subclasses implement deleteAllContent, which showDeleteDialog
 * reaches through onDelete once the user confirms.
 */
public abstract class ArticlesFragment extends BaseCursorListFragment implements AdapterView.OnItemLongClickListener, IntentUtil.ShareIntentCallback,
        ContextMenuDialog.ContextMenuListener, OkCancelDialog.DeleteDialog.DeleteListener {

    private static final String TAG = ArticlesFragment.class.getSimpleName();

    /**
     * Cast from the list adapter in onActivityCreated, so it is null before that callback has run.
     */
    protected ArticlesAdapter mAdapter;
    protected String mServiceCode;
    public boolean mRtl;
    /**
     * Argument keys written by the factory methods and read back by getCategoryId and the
     * subclasses.
     */
    protected static final String ARG_CATEGORY_ID = "CategoryId";
    protected static final String ARG_CATEGORY_TITLE = "CategoryTitle";
    /**
     * Built in onActivityCreated and handed out only through the static getImageLoader accessor.
     */
    private ImageLoader imageLoader;
    private DateFormat dateFormat;

    /**
     * Row view highlighted while the action mode is open; onDestroyActionMode removes the
     * highlight and sets this to null.
     */
    View actionModeView;
    /**
     * Read by onClickArticleStarred and onClickArticleUnstarred, which dereference it, so
     * setSelectedArticle must be called before either of them.
     */
    private Contract.Article selectedArticle;
    private ArticlesFragment.ContextActionMode contextActionMode;
    private ActionMode actionMode2;
    /**
     * -1 means no row is selected. It is reset after a context menu choice and when the action
     * mode ends, and it is kept across recreation through the saved state.
     */
    int selectedPosition = -1;

    /**
     * Hook run after an article is unstarred from the action mode; it does nothing here, and the
     * favorites subclass overrides it to close the action mode.
     */
    protected void afterClickStarredAction() {
    }

    public String getCategoryId() {
        return getArguments().getString(ARG_CATEGORY_ID);
    }

    /**
     * Category fragments get the "favorites" flag set to false, so the same argument bundle layout
     * serves both subclasses.
     */
    public static final ArticlesFragment.CategoryArticlesFragment newCategoryInstance(String id, String title) {
        ArticlesFragment.CategoryArticlesFragment f = new ArticlesFragment.CategoryArticlesFragment();

        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, id);
        args.putString(ARG_CATEGORY_TITLE, title);
        args.putBoolean("favorites", false);
        f.setArguments(args);

        return f;
    }

    /**
     * The favorites list uses category id "0" and a fixed title; its "favorites" flag is true and
     * is read back in FavoriteArticlesFragment.onActivityCreated.
     */
    public static ArticlesFragment.FavoriteArticlesFragment newFavoriteInstance() {
        ArticlesFragment.FavoriteArticlesFragment f = new ArticlesFragment.FavoriteArticlesFragment();

        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, "0");
        args.putString(ARG_CATEGORY_TITLE, "Change");
        args.putBoolean("favorites", true);
        f.setArguments(args);

        return f;
    }

    @Override
    public CursorAdapter newCursorAdapter(Activity activity) {
        return new ArticlesAdapter(this, activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On first creation there is no saved state, so selectedPosition keeps its default of -1.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selectedPosition");
        }
        mServiceCode = AppUtil.getCfg(getActivity()).serviceCode();
        getListView().setOnItemLongClickListener(this);
        // Single choice mode lets the list mark one row as chosen, which matches the single
        // selectedPosition.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        imageLoader = new ImageLoader((App) getActivity().getApplication());

        // Requires the list adapter to be an ArticlesAdapter, otherwise the cast throws
        // ClassCastException.
        mAdapter = (ArticlesAdapter) getListAdapter();
        mRtl = AppUtil.getCfg(getActivity()).serviceRtl();
        // Short date plus short time in the default locale, exposed through getDateFormat.
        dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("selectedPosition", selectedPosition);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter.hasArticle(position)) {
            // On older platforms a dialog is shown instead of an action mode, and the chosen item
            // comes back through onContextItemClicked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                selectedPosition = position;
                Contract.Article article = mAdapter.getArticle(selectedPosition);
                ContextMenuDialog.show(getActivity(), getFragmentManager(), article);
            } else {
                // finishActionMode runs before selectedPosition and actionModeView are set,
                // because onDestroyActionMode of a closing mode sets selectedPosition to -1 and
                // actionModeView to null.
                finishActionMode();

                selectedPosition = position;
                actionModeView = view;
                actionModeView.setBackgroundColor(getResources().getColor(R.color.highlighting));
                contextActionMode = new ArticlesFragment.ContextActionMode(this);
                // Requires the host to be an ActionBarActivity. The started mode is passed to
                // setActionMode so that the base class's finishActionMode can reach it.
                actionMode2 = ((ActionBarActivity) getActivity()).startSupportActionMode(contextActionMode);
                setActionMode(actionMode2);
            }
        }
        return true;
    }

    @Override
    public void onContextItemClicked(String tag, int which, int id) {
        // Find the article selected from the list and take appropriate action based on the selected menu item ID
        if (mAdapter.hasArticle(selectedPosition)) {
            Contract.Article article = mAdapter.getArticle(selectedPosition);
            if (article != null) {
                switch (id) {

                case R.id.menu_share:
                    shareArticle(article);
                    break;
                case R.id.menu_favorite_starred:
                    unstarArticle(article);
                    break;
                case R.id.menu_favorite_unstarred:
                    starArticle(article);
                    break;
                case R.id.menu_play_audio:
                    onClickPlayAudio(article);
                    break;
                case R.id.menu_play_video:
                    onClickPlayVideo(article);
                    break;
                case R.id.menu_display_photogallery:
                    onClickDisplayPhotogallery(article);
                    break;
                default:
                    break;
                }
            }
        }
        selectedPosition = -1;
    }

    /**
     * This fragment is passed as the ShareIntentCallback, so the built share intent comes back
     * through shareIntentCreated.
     */
    void shareArticle(Contract.Article article) {
        TrackingUtils.articleShared(getActivity(), article.articleId, article.title);
        IntentUtil.SHARE_ARTICLE(getActivity(), article, this);
    }

    /**
     * Clears the in-memory flag, deletes the favorite row and clears the headlines cache mark. The
     * gallery query only runs when photogalleriesCount is above zero; for example, a count of 0
     * skips the provider query entirely.
     */
    void unstarArticle(Contract.Article article) {
        article.starred = false;
        ContentResolver contentResolver = getActivity().getContentResolver();
        ArticleOperations.deleteFavoriteArticle(contentResolver, mServiceCode, article.categoryId, article.articleId);
        AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetFavoriteArticle(article.articleId);
        if (article.photogalleriesCount > 0) {
            for (Contract.Multimedia multimedia : MultimediaOperations.queryArticlePhotogalleries(contentResolver, article.articleId)) {
                MultimediaOperations.deleteFavoriteMultimedia(contentResolver, mServiceCode, multimedia.multimediaId);
                AppUtil.getMultimediaCache(getActivity()).getHolder().unsetFavoriteMultimediaPhoto(multimedia.multimediaId);
                AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetFavoriteMultimediaPhoto(multimedia.multimediaId);
            }
        }
    }

    /**
     * Mirror of unstarArticle. It inserts the row, tracks the star, and downloads the article's
     * files with true and each gallery's files with false. The article is marked in the headlines
     * cache last, after all its galleries.
     */
    void starArticle(Contract.Article article) {
        article.starred = true;
        ContentResolver contentResolver = getActivity().getContentResolver();
        ArticleOperations.insertFavoriteArticle(contentResolver, mServiceCode, article.categoryId, article.articleId);
        TrackingUtils.articleStarred(getActivity(), article.articleId, article.title);
        AppUtil.getDownloadManager(getActivity()).downloadFiles(article, getActivity(), true);
        if (article.photogalleriesCount > 0) {
            for (Contract.Multimedia multimedia : MultimediaOperations.queryArticlePhotogalleries(contentResolver, article.articleId)) {
                AppUtil.getDownloadManager(getActivity()).downloadFiles(multimedia, getActivity(), false);
                AppUtil.getMultimediaCache(getActivity()).getHolder().setFavoriteMultimediaPhoto(multimedia.multimediaId);
                AppUtil.getHeadlinesCache(getActivity()).getHolder().setFavoriteMultimediaPhoto(multimedia.multimediaId);
            }
        }
        AppUtil.getHeadlinesCache(getActivity()).getHolder().setFavoriteArticle(article.articleId);
    }

    /**
     * The article's starred flag is passed on to MultimediaUtil; the video and photogallery
     * handlers below do the same.
     */
    protected void onClickPlayAudio(Contract.Article article) {
        MultimediaUtil.playAudio(getActivity(), getActivity().getSupportFragmentManager(), article, article.starred);
    };

    protected void onClickPlayVideo(Contract.Article article) {
        MultimediaUtil.playVideo(getActivity(), getActivity().getSupportFragmentManager(), article, article.starred);
    }

    protected void onClickDisplayPhotogallery(Contract.Article article) {
        MultimediaUtil.startPhotogallery(getActivity(), getActivity().getSupportFragmentManager(), article, article.starred);
    }

    /**
     * Asks for confirmation first; only the OK button leads, through the DeleteListener callback
     * onDelete, to deleteAllContent.
     */
    public void showDeleteDialog() {
        OkCancelDialog.DeleteDialog.show(getFragmentManager(), getString(R.string.applicationTitle), getString(R.string.lbl_delete_all),
                getString(R.string.lbl_ok), getString(R.string.lbl_cancel), this);
    }

    @Override
    public void onDelete() {
        deleteAllContent();
    }

    @Override
    public void shareIntentCreated(Intent intent) {
        SharePopupMenu actionShare = new SharePopupMenu(getActivity(), true, intent);
        // attach to the share button (icon) in the actionbar
        View menuItem = getActivity().findViewById(R.id.actionbar_share_anchor);
        if (menuItem == null) {
            menuItem = getActivity().findViewById(R.id.menu_invisibleBtn);
        }
        if (menuItem == null) {
            menuItem = getActivity().findViewById(R.id.menu_deleteAll);
        }
        if (menuItem != null) {
            actionShare.getPopupMenu().setAnchorView(menuItem);
            actionShare.getPopupMenu().show();
        } else {
            actionShare.getPopupMenu().dismiss();
        }
    }

    /**
     * Called only from onDelete, after the user confirms in the delete dialog.
     */
    protected abstract void deleteAllContent();

    /**
     * Same steps as unstarArticle but on selectedArticle. The action mode's star items are
     * refreshed right after the cache update, before the galleries are processed.
     */
    public void onClickArticleStarred() {
        selectedArticle.starred = false;
        FragmentActivity activity = getActivity();
        ContentResolver contentResolver = activity.getContentResolver();
        ArticleOperations.deleteFavoriteArticle(contentResolver, mServiceCode, selectedArticle.categoryId, selectedArticle.articleId);
        AppUtil.getHeadlinesCache(activity).getHolder().unsetFavoriteArticle(selectedArticle.articleId);
        if (contextActionMode != null) {
            contextActionMode.setStarredOptionsStatus(selectedArticle);
        }
        if (selectedArticle.photogalleriesCount > 0) {
            for (Contract.Multimedia multimedia : MultimediaOperations.queryArticlePhotogalleries(contentResolver, selectedArticle.articleId)) {
                MultimediaOperations.deleteFavoriteMultimedia(contentResolver, mServiceCode, multimedia.multimediaId);
                AppUtil.getMultimediaCache(getActivity()).getHolder().unsetFavoriteMultimediaPhoto(multimedia.multimediaId);
                AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetFavoriteMultimediaPhoto(multimedia.multimediaId);
            }
        }
    }

    /**
     * Same steps as starArticle but on selectedArticle. The star items are refreshed only after
     * every gallery and the article have been marked.
     */
    public void onClickArticleUnstarred() {
        selectedArticle.starred = true;
        FragmentActivity activity = getActivity();
        ContentResolver contentResolver = activity.getContentResolver();
        ArticleOperations.insertFavoriteArticle(contentResolver, mServiceCode, selectedArticle.categoryId, selectedArticle.articleId);
        TrackingUtils.articleStarred(activity, selectedArticle.articleId, selectedArticle.title);
        AppUtil.getDownloadManager(activity).downloadFiles(selectedArticle, activity, true);
        if (selectedArticle.photogalleriesCount > 0) {
            for (Contract.Multimedia multimedia : MultimediaOperations.queryArticlePhotogalleries(contentResolver, selectedArticle.articleId)) {
                AppUtil.getDownloadManager(activity).downloadFiles(multimedia, activity, false);
                AppUtil.getMultimediaCache(getActivity()).getHolder().setFavoriteMultimediaPhoto(multimedia.multimediaId);
                AppUtil.getHeadlinesCache(getActivity()).getHolder().setFavoriteMultimediaPhoto(multimedia.multimediaId);
            }
        }
        AppUtil.getHeadlinesCache(activity).getHolder().setFavoriteArticle(selectedArticle.articleId);
        if (contextActionMode != null) {
            contextActionMode.setStarredOptionsStatus(selectedArticle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    };

    /**
     * Static accessors give outside code access to the private selection, view, image loader and
     * date format fields; ContextActionMode reads the position through getSelectedPosition.
     */
    public static int getSelectedPosition(ArticlesFragment f) {
        return f.selectedPosition;
    }

    public static View setActionModeView(ArticlesFragment f, View value) {
        return f.actionModeView = value;
    }

    public static Contract.Article setSelectedArticle(ArticlesFragment f, Contract.Article value) {
        return f.selectedArticle = value;
    }

    public static Contract.Article getSelectedArticle(ArticlesFragment f) {
        return f.selectedArticle;
    }

    public static ImageLoader getImageLoader(ArticlesFragment f) {
        return f.imageLoader;
    }

    public static DateFormat getDateFormat(ArticlesFragment f) {
        return f.dateFormat;
    }
    

/**
 * Lists the articles of the category passed in ARG_CATEGORY_ID.
 */
public static class CategoryArticlesFragment extends ArticlesFragment implements AdapterView.OnItemLongClickListener {

    /**
     * Projection for the category loader. It is cloned on each call, so the shared static array
     * keeps its contents whatever the loader does with its copy.
     */
    private static final String[] columnNames = { "_id", "article_id", "category_id", "title", "thumbnail_url",
            "thumbnail_file", "audios", "videos", "photogalleries_count", "short_url", "starred", "rtl" };

    @Override
    public CursorLoader newCursorLoader() {
        String id = getArguments().getString(ARG_CATEGORY_ID);
        return ArticleOperations.loaderCategoryArticles(getActivity(), columnNames.clone(), id);
    }

    /**
     * Opens the article screen at the clicked list position, together with the category id and
     * title from the arguments.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        String catId = getArguments().getString(ARG_CATEGORY_ID);
        String catTitle = getArguments().getString(ARG_CATEGORY_TITLE);

        startActivity(ArticleActivity.INTENT_CATEGORY(getActivity(), catId, catTitle, position));
    }

    @Override
    protected void deleteAllContent() {
        ContentResolver contentResolver = getActivity().getContentResolver();
        ArticleOperations.deleteCategory(contentResolver, "-70");
    }
}

/**
 * Action mode callback for the selected row. It holds the two star menu items so that
 * setStarredOptionsStatus can switch them later.
 */
public static class ContextActionMode implements ActionMode.Callback {

    final ArticlesFragment fragment;
    private MenuItem unstarredMenuItem;
    private MenuItem starredMenuItem;

    public ContextActionMode(ArticlesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.context_menu_home_action_mode, menu);
        Contract.Article article = fragment.mAdapter.getArticle(ArticlesFragment.getSelectedPosition(fragment));
        
        starredMenuItem = menu.findItem(R.id.menu_favorite_starred);
        unstarredMenuItem = menu.findItem(R.id.menu_favorite_unstarred);
        setStarredOptionsStatus(article);
        
        if (article.audios != null) {
            menu.findItem(R.id.menu_play_audio).setVisible(true);
        } 
        if (article.videos != null) {
            menu.findItem(R.id.menu_play_video).setVisible(true);
        } 
        if (article.photogalleriesCount > 0) {
            menu.findItem(R.id.menu_display_photogallery).setVisible(true);
        } 
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        
        if (fragment.mAdapter.hasArticle(ArticlesFragment.getSelectedPosition(fragment))) {
            Contract.Article article = fragment.mAdapter.getArticle(ArticlesFragment.getSelectedPosition(fragment));
            if (article != null) {
                switch (item.getItemId()) {

                case R.id.menu_share:
                    fragment.shareArticle(article);
                    break;
                case R.id.menu_favorite_starred:
                    fragment.unstarArticle(article);
                    setStarredOptionsStatus(article);
                    fragment.afterClickStarredAction();
                    break;
                case R.id.menu_favorite_unstarred:
                    fragment.starArticle(article);
                    article.starred = true;
                    setStarredOptionsStatus(article);
                    break;
                case R.id.menu_play_audio:
                    fragment.onClickPlayAudio(article);
                    break;
                case R.id.menu_play_video:
                    fragment.onClickPlayVideo(article);
                    break;
                case R.id.menu_display_photogallery:
                    fragment.onClickDisplayPhotogallery(article);
                    break;
                default:
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (fragment.actionModeView != null) {
            fragment.actionModeView.setBackgroundDrawable(null);
        }

        fragment.actionModeView = null;
        fragment.selectedPosition = -1;
    }

    /**
     * Exactly one of the two items is visible at a time: a starred article shows
     * menu_favorite_starred, whose click unstars it. Both items are null until onCreateActionMode
     * has run, so calling this earlier throws NullPointerException.
     */
    public void setStarredOptionsStatus(Contract.Article article) {
        starredMenuItem.setVisible(article.starred);
        unstarredMenuItem.setVisible(!article.starred);
    }
}

/**
 * Lists all favorite articles and wires the action bar's delete button to this fragment.
 */
public static class FavoriteArticlesFragment extends ArticlesFragment implements AdapterView.OnItemLongClickListener {

    /**
     * Adds the service and publication_date columns to the category projection.
     */
    private static final String[] columnNames = { "_id", "article_id", "category_id", "title", "thumbnail_url",
            "thumbnail_file", "audios", "videos", "photogalleries_count", "short_url", "starred", "rtl", "service",
            "publication_date" };

    private FontAwesomeTextView deleteButton;
    private boolean favoritesOnly;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.favoritesOnly = getArguments().getBoolean("favorites");

        FavoriteListPagerActivity activity = (FavoriteListPagerActivity) getActivity();
        deleteButton = (FontAwesomeTextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new DeleteButtonClickListener(this));
    }

    @Override
    public CursorLoader newCursorLoader() {
        return ArticleOperations.loaderFavoriteArticles(getActivity(), columnNames.clone());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        String title = getString(R.string.lbl_favorites);
        startActivity(ArticleActivity.INTENT_FAVORITES(getActivity(), title, position));
    }

    @Override
    public void onResume() {
        super.onResume();
        ContentResolver contentResolver = getActivity().getContentResolver();
        ArticleOperations.deleteUnstarredFavoriteArticles(contentResolver, mServiceCode);
    }

    @Override
    protected void afterClickStarredAction() {
        finishActionMode();
    }

    @Override
    protected void deleteAllContent() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Contract.Article article = mAdapter.getArticle(i);
            article.starred = false;
            ContentResolver contentResolver = getActivity().getContentResolver();
            ArticleOperations.deleteFavoriteArticle(contentResolver, mServiceCode, article.categoryId, article.articleId);
            AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetFavoriteArticle(article.articleId);
            if (article.photogalleriesCount > 0) {
                for (Contract.Multimedia multimedia : MultimediaOperations.queryArticlePhotogalleries(contentResolver, article.articleId)) {
                    MultimediaOperations.deleteFavoriteMultimedia(contentResolver, mServiceCode, multimedia.multimediaId);
                    AppUtil.getMultimediaCache(getActivity()).getHolder().unsetFavoriteMultimediaPhoto(multimedia.multimediaId);
                    AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetFavoriteMultimediaPhoto(multimedia.multimediaId);
                }
            }
        }

    }
}
}
