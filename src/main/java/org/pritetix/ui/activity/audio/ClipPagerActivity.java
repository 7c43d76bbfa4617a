/*
 * Shows audio clips one per page: either every clip, or only the configured service's favorites,
 * depending on the "favorites" extra. A cursor loader with id 1 fills the ClipPagerAdapter, which
 * is also the page change listener and the title source for the AdvancedPageTitleFragment header.
 * The requested position is applied in onCreate and again after each load, because the adapter can
 * be empty until the cursor arrives. Static accessors expose the position, current clip, adapter
 * and header outside the class.
 */
package org.pritetix.ui.activity.audio;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.ClipOperations;
import org.pritetix.provider.Contract;
import org.pritetix.ui.activity.CustomActionbarActivity;
import org.pritetix.ui.fragment.AdvancedPageTitleFragment;
import org.pritetix.util.TrackingUtils;

import unnamed.ClipPagerAdapter;

/**
 * Activity for displaying an audio clip.
 * 
 */
public class ClipPagerActivity extends CustomActionbarActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Selected page index. It comes from saved state or the "position" extra and drops to 0 when a
     * load does not contain that index.
     */
    private int currentPosition;

    private ViewPager viewPager;

    private ClipPagerAdapter pagerAdapter;

    private String serviceCode;

    private AdvancedPageTitleFragment headerFragment;

    private boolean favoritesMode;

    /**
     * Set to the first clip of every non-empty load; can also be set through setCurrentClip.
     */
    private Contract.Clip currentClip;

    public static int setCurrentPosition(ClipPagerActivity host, int position) {
        host.currentPosition = position;
        return position;
    }

    public static AdvancedPageTitleFragment getHeaderPageFragment(ClipPagerActivity host) {
        return host.headerFragment;
    }

    public static ClipPagerAdapter getPagerAdapter(ClipPagerActivity host) {
        return host.pagerAdapter;
    }

    public static boolean isFavoritesMode(ClipPagerActivity host) {
        return host.favoritesMode;
    }

    public static Contract.Clip getCurrentClip(ClipPagerActivity activity) {
        return activity.currentClip;
    }

    public static Contract.Clip setCurrentClip(ClipPagerActivity activity, Contract.Clip currentClip) {
        activity.currentClip = currentClip;
        return currentClip;
    }

    public static int getCurrentPosition(ClipPagerActivity host) {
        return host.currentPosition;
    }

    /**
     * position is the page to open; favorites false makes the loader query every clip.
     */
    public static Intent INTENT_VIEW(Context context, int position) {
        Intent intent = new Intent(context, ClipPagerActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("favorites", false);
        return intent;
    }

    public static Intent INTENT_FAVORITES(Context context, int position) {
        Intent intent = new Intent(context, ClipPagerActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("favorites", true);
        return intent;
    }

    protected void onUpAction() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the loader starts, because onCreateLoader picks its query from this flag.
        favoritesMode = getIntent().getBooleanExtra("favorites", false);
        this.serviceCode = AppUtil.getCfg(this).serviceCode();
        setContentView(R.layout.pager_title_advanced);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new ClipPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pagerAdapter);
        headerFragment = (AdvancedPageTitleFragment) getSupportFragmentManager()
                .findFragmentById(R.id.pageTitle);
        headerFragment.setPageInfoProvider(pagerAdapter);

        // After recreation, restartLoader discards any existing loader with id 1 and queries
        // again. On a fresh start, initLoader reuses an existing loader if there is one.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("position", 0);
            getSupportLoaderManager().restartLoader(1, null, this);
        } else {
            currentPosition = getIntent().getIntExtra("position", 0);
            getSupportLoaderManager().initLoader(1, null, this);
        }

        // Can fail while the adapter is still empty; onLoadFinished retries with the same
        // position.
        selectPage(currentPosition);

        setActionBarCustomView(rtl? R.layout.actionbar_back_button_rtl : R.layout.actionbar_back_button);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtils.audioPrograms(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the page after recreation.
        outState.putInt("position", currentPosition);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The favorites query is limited to the service code; the all-clips query takes none.
        return favoritesMode ? ClipOperations.loaderFavoriteClipssAll(this, this.serviceCode)
                : ClipOperations.loaderClipsAll(this);
    }

    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        List<Contract.Clip> list = new ArrayList<Contract.Clip>();
        // Converts each remaining row into a Contract.Clip, in cursor order.
        while (cursor.moveToNext()) {
            list.add(Contract.ClipHelper.fromCursor(cursor));
        }

        // An empty load leaves currentClip as it was.
        if(list.size() > 0) {
            currentClip = list.get(0);
        }

        pagerAdapter.setClips(list);
        // Example: a saved position of 5 with only 3 clips loaded makes selectPage fail, so
        // currentPosition falls back to 0 while the pager is not moved here.
        if (!selectPage(currentPosition)) {
            currentPosition = 0;
        }
    }

    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Empties the adapter when the loader resets, so no pages keep referring to the old
        // cursor's clips.
        pagerAdapter.setClips(Collections.<Contract.Clip> emptyList());
    }

    /**
     * Moves the pager without animation and keeps the header title in step. If the adapter has no
     * such index, it changes nothing and returns false.
     */
    private boolean selectPage(int position) {
        if (pagerAdapter.hasPosition(position)) {
            viewPager.setCurrentItem(position, false);
            headerFragment.setCurrentPosition(position);
            return true;
        }
        return false;
    }
}
