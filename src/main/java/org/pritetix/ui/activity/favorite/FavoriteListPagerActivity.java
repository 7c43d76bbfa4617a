/*
 * Hosts a pager of favorite lists with one page per category, opens on the category named in the
 * intent, and records which tab is shown. onCreate reads the service's audio capabilities from the
 * config, wires the pager, adapter and title fragment, resolves the start page, then sets a delete
 * button as the action bar view. Delete and context menu requests are passed on to listeners
 * obtained from the adapter. Confirming the delete-all dialog reaches the adapter's delete
 * listener through onDelete and then deleteAllItems.
 */
package org.pritetix.ui.activity.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.ui.activity.CustomActionbarActivity;
import org.pritetix.ui.fragment.SimplePageTitleFragment;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuHolder;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuListener;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog.DeleteHolder;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog.DeleteListener;
import org.pritetix.util.TrackingUtils;

import unnamed.FavoriteListPagerAdapter;

public class FavoriteListPagerActivity extends CustomActionbarActivity implements ContextMenuHolder, DeleteHolder,
        DeleteListener {

    private final static String TAG = FavoriteListPagerActivity.class.getSimpleName();

    private int position;

    /**
     * Read once in onCreate from the config and exposed only through the static accessors.
     */
    private boolean hasAudioPrograms;
    private boolean hasAudioClips;

    private ViewPager pager;
    private FavoriteListPagerAdapter pagerAdapter;
    private SimplePageTitleFragment pageTitleFragment;

    // static accessors for the activity's state
    public static int setPosition(FavoriteListPagerActivity activity, int position) {
        activity.position = position;
        return position;
    }

    public static boolean serviceHasAudioPrograms(FavoriteListPagerActivity activity) {
        return activity.hasAudioPrograms;
    }

    /**
     * Lets other classes record a tab view for a given index, using the same mapping as
     * trackFavoriteTab.
     */
    public static void trackTab(FavoriteListPagerActivity activity, int position) {
        activity.trackFavoriteTab(position);
    }

    public static boolean serviceHasAudioClips(FavoriteListPagerActivity activity) {
        return activity.hasAudioClips;
    }

    public static SimplePageTitleFragment getPageTitleFragment(FavoriteListPagerActivity activity) {
        return activity.pageTitleFragment;
    }

    public static ViewPager getPager(FavoriteListPagerActivity activity) {
        return activity.pager;
    }

    public static Intent INTENT_FAVORITES(Context ctx, String categoryName) {
        Intent i = new Intent(ctx, FavoriteListPagerActivity.class);
        i.putExtra("categoryName", categoryName);
        return i;
    }

    @Override
    protected void onUpAction() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Cfg cfg = AppUtil.getCfg(this);

        this.hasAudioClips = cfg.serviceHasAudioClips();
        this.hasAudioPrograms = cfg.serviceHasAudioPrograms();

        setContentView(R.layout.pager_title_simple);

        pager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new FavoriteListPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pagerAdapter);

        pageTitleFragment = (SimplePageTitleFragment) getSupportFragmentManager().findFragmentById(R.id.pageTitle);
        pageTitleFragment.setPageInfoProvider(pagerAdapter);

        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position", 0);
        } else {
            String catName = getIntent().getStringExtra("categoryName");
            // indexOf returns -1 for a name that is not in categoryNames, including null. Such a
            // position selects no page and records no tab.
            position = pagerAdapter.categoryNames.indexOf(catName);
        }
        getSlidingMenu().setTouchModeAbove(0);

        if (position >= 0 && position < pagerAdapter.getCount()) {
            pager.setCurrentItem(position, false);
            pageTitleFragment.setCurrentPosition(position);
        }

        // Runs on restore too, so each recreation records the current tab again.
        trackFavoriteTab(position);

        setActionBarCustomView(rtl?R.layout.actionbar_delete_button_rtl:R.layout.actionbar_delete_button);
    }

    /**
     * This activity is passed as the listener, so OK leads to onDelete and then to deleteAllItems.
     */
    protected void showDeleteDialog() {
        DeleteDialog.show(getSupportFragmentManager(),
                getString(R.string.applicationTitle),
                getString(R.string.lbl_delete_all),
                getString(R.string.lbl_ok),
                getString(R.string.lbl_cancel),
                this);
    }

    public void deleteAllItems() {
        FavoriteListPagerAdapter.getDeleteListener(pagerAdapter).onDelete();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public DeleteListener getDeleteListener() {
        // delegate deletion to current page
        return FavoriteListPagerAdapter.getDeleteListener(pagerAdapter);
    }

    /**
     * Uses the stored position, so the listener follows the last page set through setPosition.
     */
    @Override
    public ContextMenuListener getContextMenuListener() {
        // delegate context menu handling to current page
        return FavoriteListPagerAdapter.getContextMenuListener(pagerAdapter, position);
    }

    @Override
    public void onDelete() {
        deleteAllItems();
    }

    /**
     * Index 0 records an article view, 1 and 2 record multimedia, and 3 records audio. Any other
     * index, such as -1, records nothing.
     */
    private void trackFavoriteTab(int position) {
        switch (position) {
            case 0:
                TrackingUtils.favoriteArticle(this);
                break;
            case 1:
                TrackingUtils.favoriteMultimedia(this);
                break;
            case 2:
                TrackingUtils.favoriteMultimedia(this);
                break;
            case 3:
                TrackingUtils.favoriteAudio(this);
                break;
        }
    }

}
