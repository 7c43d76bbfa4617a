package org.pritetix.ui.fragment.article;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import gov.bbg.rfa.R;

import org.pritetix.provider.Contract$Article;

/**
 * Action-bar callback for a long-pressed row. It reads the row from the fragment's
 * selectedPosition, which onItemLongClick sets before starting the mode.
 */
public class ArticlesFragment$ContextActionMode implements ActionMode.Callback {

    final ArticlesFragment fragment;
    private MenuItem unstarredMenuItem;
    private MenuItem starredMenuItem;

    public ArticlesFragment$ContextActionMode(ArticlesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.context_menu_home_action_mode, menu);
        Contract$Article article = fragment.mAdapter.getArticle(ArticlesFragment.getSelectedPosition(fragment));
        
        // Both items must be looked up before setStarredOptionsStatus, which dereferences them.
        starredMenuItem = menu.findItem(R.id.menu_favorite_starred);
        unstarredMenuItem = menu.findItem(R.id.menu_favorite_unstarred);
        setStarredOptionsStatus(article);
        
        // The play and gallery items are only made visible here, when the article has that media.
        // Otherwise they keep the visibility set in the menu resource.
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
        // Returns false because visibility changes are applied directly to the stored items.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        
        if (fragment.mAdapter.hasArticle(ArticlesFragment.getSelectedPosition(fragment))) {
            Contract$Article article = fragment.mAdapter.getArticle(ArticlesFragment.getSelectedPosition(fragment));
            if (article != null) {
                switch (item.getItemId()) {

                case R.id.menu_share:
                    fragment.shareArticle(article);
                    break;
                case R.id.menu_favorite_starred:
                    fragment.unstarArticle(article);
                    setStarredOptionsStatus(article);
                    // Lets the favorites list close the mode, since the unstarred row is about to
                    // leave it.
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
        // Every item click is reported as handled, and the mode stays open unless a hook ends it.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Undoes the highlight set in onItemLongClick and drops the selection.
        if (fragment.actionModeView != null) {
            fragment.actionModeView.setBackgroundDrawable(null);
        }

        fragment.actionModeView = null;
        fragment.selectedPosition = -1;
    }

    public void setStarredOptionsStatus(Contract$Article article) {
        starredMenuItem.setVisible(article.starred);
        unstarredMenuItem.setVisible(!article.starred);
    }
}
