/*
 * Drives the contextual action bar opened for a long-pressed headline item. onCreateActionMode
 * accepts only item types 2, 3, 6 and 7. For those it stores the article and its row view as the
 * adapter's selection and reveals the audio, video and gallery actions the article supports. Menu
 * clicks then act on that adapter selection, not on the constructor's item. After each toggle,
 * setStarredOptionsStatus shows exactly one of the star and unstar entries. Sharing passes this
 * object to IntentUtil.SHARE_ARTICLE as its ShareIntentCallback, and shareIntentCreated shows a
 * share popup anchored to the share view. onDestroyActionMode restores the row background and
 * clears the selection and the fragment's action-mode flag.
 */
package org.pritetix.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import gov.bbg.rfa.R;

import org.pritetix.app.HeadlinesCache;
import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.HeadlinesAdapter;
import org.pritetix.ui.fragment.HeadlinesFragment;
import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.util.MultimediaUtil;
import org.pritetix.util.TrackingUtils;

public class HeadlinesContextMode implements ActionMode.Callback, IntentUtil.ShareIntentCallback {
    private FragmentActivity activity;
    private HeadlinesFragment fragment;
    private HeadlinesAdapter adapter;
    private SharePopupMenu sharePopup;
    private View view;
    private MenuItem starredItem;
    private MenuItem unstarredItem;
    private HeadlinesCache.HeadlinesItem headlinesItem;
    private String articleId;

    public HeadlinesContextMode(View view, FragmentActivity activity, HeadlinesFragment headlinesFragment, HeadlinesCache.HeadlinesItem headlinesItem) {
        this.activity = activity;
        this.fragment = headlinesFragment;
        this.adapter = headlinesFragment.getHeadlinesAdapter();
        this.headlinesItem = headlinesItem;
        this.view = view;
        // The id is captured at construction, so getArticleId works before or without the mode
        // starting; headlinesItem.article must be non-null here.
        this.articleId = headlinesItem.article.articleId;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean returnValue;
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.context_menu_home_action_mode, menu);

        // only these headline item types carry an article for the context menu
        if ((headlinesItem.type == 2) ||
                (headlinesItem.type == 3) ||
                (headlinesItem.type == 6) ||
                (headlinesItem.type == 7)
        ) {
            // Storing the selection in the adapter lets the star, unstar and playback handlers act
            // on this article.
            adapter.setSelectedArticle(headlinesItem.article);
            adapter.setSelectedHeadlineItem(view);
            returnValue = true;

            starredItem = menu.findItem(R.id.menu_favorite_starred);
            unstarredItem = menu.findItem(R.id.menu_favorite_unstarred);
            // This is the only place the two menu item fields are set, so setStarredOptionsStatus
            // cannot run before an accepted item reaches this point.
            setStarredOptionsStatus();

            // Each media action is made visible only when the selected article has that kind of
            // content attached.
            if (adapter.getSelectedArticle().audios != null) {
                MenuItem item = menu.findItem(R.id.menu_play_audio);
                item.setVisible(true);
            }

            if (adapter.getSelectedArticle().videos != null) {
                MenuItem item = menu.findItem(R.id.menu_play_video);
                item.setVisible(true);
            }

            if (adapter.getSelectedArticle().photogalleriesCount > 0) {
                MenuItem item = menu.findItem(R.id.menu_display_photogallery);
                item.setVisible(true);
            }
        } else {
            // Returning false aborts entering the action mode for other item types.
            returnValue = false;
        }

        return returnValue;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_share:
                Contract.Article article = adapter.getSelectedArticle();

                // The share is recorded for tracking before the share intent is built.
                TrackingUtils.articleShared(activity, article.articleId, article.title);
                IntentUtil.SHARE_ARTICLE(activity, article, this);
                break;
            case R.id.menu_favorite_starred:
                // The adapter changes the starred flag, then the menu is switched to match the new
                // value.
                adapter.onClickArticleStarred();
                setStarredOptionsStatus();
                break;
            case R.id.menu_favorite_unstarred:
                adapter.onClickArticleUnstarred();
                setStarredOptionsStatus();
                break;
            case R.id.menu_play_audio:
                MultimediaUtil.playAudio(activity, activity.getSupportFragmentManager(), (Contract.Article) adapter.getSelectedArticle(), adapter.getSelectedArticle().starred);
                // Playback actions close the action mode once started, while share and star
                // actions leave it open.
                adapter.finishActionMode();
                break;
            case R.id.menu_play_video:
                MultimediaUtil.playVideo(activity, activity.getSupportFragmentManager(), (Contract.Article) adapter.getSelectedArticle(), adapter.getSelectedArticle().starred);
                adapter.finishActionMode();
                break;
            case R.id.menu_display_photogallery:
                MultimediaUtil.startPhotogallery(activity, activity.getSupportFragmentManager(), (Contract.Article) adapter.getSelectedArticle(), adapter.getSelectedArticle().starred);
                adapter.finishActionMode();
                break;
            default:
                break;
        }

        // Every click, including unknown item ids, is reported as handled.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleanup, including clearing the fragment's flag, happens only if a selected row is still
        // recorded.
        if (adapter.getSelectedHeadlineItem() != null) {
            adapter.getSelectedHeadlineItem().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.list_selector));
            adapter.setSelectedHeadlineItem(null);
            fragment.mIsActionModeActive = false;
        }
    }


    public void setStarredOptionsStatus() {
        // Exactly one of the two entries is visible, chosen by the selected article's starred
        // flag.
        starredItem.setVisible(adapter.getSelectedArticle().starred);
        unstarredItem.setVisible(!adapter.getSelectedArticle().starred);
    }

    public String getArticleId()
    {
        return articleId;
    }

    @Override
    public void shareIntentCreated(Intent baseIntent) {
        // A new popup is built for each share intent delivered.
        sharePopup = new SharePopupMenu(activity, true, baseIntent);
        View anchorView = activity.findViewById(R.id.menu_share);

        // Fall back to the action bar anchor when the share menu item view is not present.
        if(anchorView == null)
        {
            anchorView = activity.findViewById(R.id.actionbar_share_anchor);
        }

        // If neither the share item view nor the action bar anchor is found, the popup is
        // dismissed instead of shown.
        if(anchorView != null) {
            sharePopup.getPopupMenu().setAnchorView(anchorView);
            sharePopup.getPopupMenu().show();
        }
        else
        {
            sharePopup.getPopupMenu().dismiss();
        }
    }
}
