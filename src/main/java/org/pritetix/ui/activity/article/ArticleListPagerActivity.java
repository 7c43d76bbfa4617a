/*
 * Shows article lists as pages of a ViewPager. ArticleListPagerAdapter serves as both the pager's
 * adapter and its page-change listener, and ArticleLoaderCallbacks loads the data through loader
 * 0. The position field survives recreation and decides which page's delete and context menu
 * listeners the dialogs receive. A new intent carrying a category id turns an existing instance to
 * that category's page, and each creation first empties the bitmap cache.
 */
package org.pritetix.ui.activity.article;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.view.ViewPager;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.ui.activity.CustomActionbarActivity;
import org.pritetix.ui.fragment.SimplePageTitleFragment;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuHolder;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuListener;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog.DeleteHolder;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.DeleteDialog.DeleteListener;

import unnamed.ArticleListPagerAdapter;
import unnamed.ArticleLoaderCallbacks;

public class ArticleListPagerActivity extends CustomActionbarActivity implements ContextMenuHolder, DeleteHolder {
    private static final String TAG = ArticleListPagerActivity.class.getSimpleName();
    private ArticleListPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private LoaderCallbacks<Cursor> loaderCallbacks = new ArticleLoaderCallbacks(this);
    private SimplePageTitleFragment pageTitleFragment;
    /**
     * Stays -1 until setPosition changes it or saved state restores it; a restore with no saved
     * value gives 0.
     */
    private int position = -1;

    public static int setPosition(ArticleListPagerActivity activity, int position) {
        return activity.position = position;
    }

    public static boolean isViewUpdatable(ArticleListPagerActivity activity) {
        return activity.canUpdateViews();
    }

    public static ArticleListPagerAdapter getPagerAdapter(ArticleListPagerActivity activity) {
        return activity.pagerAdapter;
    }

    public static int getPosition(ArticleListPagerActivity activity) {
        return activity.position;
    }

    public static ViewPager getViewPager(ArticleListPagerActivity activity) {
        return activity.viewPager;
    }

    public static SimplePageTitleFragment getPageTitleFragment(ArticleListPagerActivity activity) {
        return activity.pageTitleFragment;
    }



    public static Intent INTENT_CATEGORY(Context caller, String categoryId) {
        Intent i = new Intent(caller, ArticleListPagerActivity.class);
        // An existing instance is brought to the front instead of a new one being created, and
        // onNewIntent turns it to the category's page.
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra(ArticleActivity.EXTRA_CATEGORY_ID, categoryId);
        return i;
    }

    @Override
    protected void onUpAction() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_title_simple);

        getSlidingMenu().setTouchModeAbove(0);
        pagerAdapter = new ArticleListPagerAdapter(this, getSupportFragmentManager());

        if(savedInstanceState != null) {
            position = savedInstanceState.getInt(ArticleActivity.EXTRA_POSITION, 0);
        }

        viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // Page changes go straight to the adapter rather than through this activity.
        viewPager.setOnPageChangeListener(pagerAdapter);
        // The same loader id 0 is destroyed in onDestroy.
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);

        pageTitleFragment = (SimplePageTitleFragment) getSupportFragmentManager().findFragmentById(R.id.pageTitle);
        pageTitleFragment.setPageInfoProvider(pagerAdapter);

        setActionBarCustomView(rtl ? R.layout.actionbar_back_button_rtl : R.layout.actionbar_back_button);

        //in case of too many images, empty the cache and garbage collect unreferrenced images
        AppUtil.getBitmapCache(this).clearCache();
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this intent rather than the one that first started
        // the activity.
        setIntent(intent);
        int page = pagerAdapter.indexOf(intent.getStringExtra(ArticleActivity.EXTRA_CATEGORY_ID));
        // A negative result leaves the current page unchanged; otherwise the pager jumps without
        // smooth scrolling.
        if (page >= 0) {
            viewPager.setCurrentItem(page, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putInt(ArticleActivity.EXTRA_POSITION, position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    public DeleteListener getDeleteListener() {
        // Looks up the listener for the page at the stored position, so the result depends on the
        // last value given to setPosition or restored.
        return ArticleListPagerAdapter.getDeleteListener(pagerAdapter, position);
    }

    @Override
    public ContextMenuListener getContextMenuListener() {
        return ArticleListPagerAdapter.getContextMenuListener(pagerAdapter, position);
    }
}
