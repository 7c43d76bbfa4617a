package org.pritetix.ui.fragment.article;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract$Article;
import org.pritetix.provider.Contract$Multimedia;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.pritetix.ui.activity.favorite.FavoriteListPagerActivity;
import org.pritetix.ui.widget.FontAwesomeTextView;

import unnamed.DeleteButtonClickListener;

/**
 * Lists starred articles. The projection adds service and publication date to the category
 * columns.
 */
public class ArticlesFragment$FavoriteArticlesFragment extends ArticlesFragment implements AdapterView.OnItemLongClickListener {

    private static final String[] columnNames = { "_id", "article_id", "category_id", "title", "thumbnail_url",
            "thumbnail_file", "audios", "videos", "photogalleries_count", "short_url", "starred", "rtl", "service",
            "publication_date" };

    private FontAwesomeTextView deleteButton;
    private boolean favoritesOnly;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.favoritesOnly = getArguments().getBoolean("favorites");

        // The host must be a FavoriteListPagerActivity whose custom action bar view holds
        // delete_button; otherwise the cast or lookup fails.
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
        // The position indexes the favorites list shown by ArticleActivity.
        startActivity(ArticleActivity.INTENT_FAVORITES(getActivity(), title, position));
    }

    @Override
    public void onResume() {
        super.onResume();
        ContentResolver contentResolver = getActivity().getContentResolver();
        // Each resume purges this service's favorite rows that are marked unstarred, for example
        // ones unstarred in another screen.
        ArticleOperations.deleteUnstarredFavoriteArticles(contentResolver, mServiceCode);
    }

    @Override
    protected void afterClickStarredAction() {
        // The unstarred article no longer belongs here, so the action mode is closed rather than
        // left pointing at its row.
        finishActionMode();
    }

    @Override
    protected void deleteAllContent() {
        // Runs the same unstar steps as unstarArticle for every row the adapter holds; an empty
        // list does nothing. getCount is read again on each pass.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Contract$Article article = mAdapter.getArticle(i);
            article.starred = false;
            ContentResolver contentResolver = getActivity().getContentResolver();
            ArticleOperations.deleteFavoriteArticle(contentResolver, mServiceCode, article.categoryId, article.articleId);
            AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetFavoriteArticle(article.articleId);
            if (article.photogalleriesCount > 0) {
                for (Contract$Multimedia multimedia : MultimediaOperations.queryArticlePhotogalleries(contentResolver, article.articleId)) {
                    MultimediaOperations.deleteFavoriteMultimedia(contentResolver, mServiceCode, multimedia.multimediaId);
                    AppUtil.getMultimediaCache(getActivity()).getHolder().unsetFavoriteMultimediaPhoto(multimedia.multimediaId);
                    AppUtil.getHeadlinesCache(getActivity()).getHolder().unsetFavoriteMultimediaPhoto(multimedia.multimediaId);
                }
            }
        }

    }
}
