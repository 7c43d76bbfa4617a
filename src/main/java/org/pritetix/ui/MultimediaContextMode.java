/*
 * Drives the contextual action bar for a long-pressed multimedia item in either a
 * HeadlinesFragment or a MultimediaFragment. Share, star and unstar clicks are forwarded to
 * whichever of those two fragment types it holds. This class only keeps the star and unstar
 * entries in step with the multimedia object's starred flag. On destroy it restores the pressed
 * row's background and clears the fragment's action-mode flag, and for a MultimediaFragment it
 * also clears the selected view. A ListFragment of any other type still gets the menu, but clicks
 * do nothing.
 */
package org.pritetix.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import gov.bbg.rfa.R;

import java.lang.ref.WeakReference;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.HeadlinesFragment;
import org.pritetix.ui.fragment.multimedia.MultimediaFragment;

public class MultimediaContextMode implements ActionMode.Callback {
    private FragmentActivity activity;
    private ListFragment fragment;
    /**
     * The id is copied out, so getMultimediaId still works after onDestroyActionMode has nulled
     * the multimedia object.
     */
    private Long id;
    private MenuItem starredItem;
    private MenuItem unstarredItem;
    private Contract.Multimedia multimedia;
    /**
     * The weak reference is read and cleared on destroy; the plain view field is what is handed to
     * MultimediaFragment as its selection.
     */
    private WeakReference<View> viewRef;
    private View view;
    private int color;

    public MultimediaContextMode(View view, Contract.Multimedia multimedia, FragmentActivity activity, ListFragment fragment) {
        this.viewRef = new WeakReference<View>(view);
        this.multimedia = multimedia;
        this.activity = activity;
        this.fragment = fragment;
        this.color = activity.getResources().getColor(R.color.white);
        this.id = multimedia.id;
        this.view = view;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = this.activity.getMenuInflater();
        inflater.inflate(R.menu.context_multimedia, menu);

        // Only a MultimediaFragment records the pressed view as its selection.
        if (fragment instanceof MultimediaFragment) {
            ((MultimediaFragment)fragment).setSelectedMultimediaView(view);
        }

        starredItem = menu.findItem(R.id.menu_favorite_starred);
        unstarredItem = menu.findItem(R.id.menu_favorite_unstarred);
        // Needs a non-null multimedia object to pick the visible entry.
        setStarredOptionsStatus();

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False reports that the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        if (fragment instanceof HeadlinesFragment) {
            switch (menuItem.getItemId()) {
                case R.id.menu_share:
                    ((HeadlinesFragment) fragment).onClickMultimediaShare();
                    break;
                case R.id.menu_favorite_starred:
                    ((HeadlinesFragment) fragment).onClickMultimediaStarred();
                    // The visible entry is recomputed from this.multimedia.starred after the
                    // fragment's handler runs, so the menu changes only if that handler updated
                    // this same object.
                    setStarredOptionsStatus();
                    break;
                case R.id.menu_favorite_unstarred:
                    ((HeadlinesFragment) fragment).onClickMultimediaUnstarred();
                    setStarredOptionsStatus();
                    break;
                default:
                    break;
            }
        } else if (fragment instanceof MultimediaFragment) {
            switch (menuItem.getItemId()) {
                case R.id.menu_share:
                    ((MultimediaFragment) fragment).onClickMultimediaShare();
                    break;
                case R.id.menu_favorite_starred:
                    ((MultimediaFragment) fragment).onClickMultimediaStarred();
                    setStarredOptionsStatus();
                    break;
                case R.id.menu_favorite_unstarred:
                    ((MultimediaFragment) fragment).onClickMultimediaUnstarred();
                    setStarredOptionsStatus();
                    break;
                default:
                    break;
            }
        }

        // Every click is reported as handled, whichever fragment type is held.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // viewRef is null after a first destroy, so a repeated call skips the background reset.
        if (viewRef != null) {
            View view = viewRef.get();
            if (view != null) {
                view.setBackgroundResource(R.drawable.selector);
            }
        }

        // After this point setStarredOptionsStatus must not run, since it reads multimedia.
        this.multimedia = null;
        this.viewRef = null;

        // For a HeadlinesFragment only the flag is cleared; no selected view of that fragment is
        // touched here.
        if (fragment instanceof HeadlinesFragment) {
            ((HeadlinesFragment) fragment).mIsActionModeActive = false;
        } else if (fragment instanceof MultimediaFragment){
            ((MultimediaFragment)fragment).mIsActionModeActive = false;

            // When this selected view is the same row restored above, it ends with list_selector,
            // replacing the selector background just set.
            if (((MultimediaFragment)fragment).getSelectedMultimediaView() != null) {
                ((MultimediaFragment)fragment).getSelectedMultimediaView().setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.list_selector));
                ((MultimediaFragment)fragment).setSelectedMultimediaView(null);
            }
        }
    }

    /**
     * Exactly one of the two entries is visible, chosen by the multimedia object's starred flag.
     */
    public void setStarredOptionsStatus() {
        starredItem.setVisible(multimedia.starred);
        unstarredItem.setVisible(!multimedia.starred);
    }

    /**
     * Returns the id captured at construction.
     */
    public Long getMultimediaId()
    {
        return id;
    }
}
