/*
 * Shows a swipeable pager of audio programs, either those for one date or the favorites of the
 * configured service, and opens on a page index passed in the launching intent. onCreate reads the
 * mode from the intent, wires the ViewPager, its adapter and the title fragment, and starts loader
 * 1. onCreateLoader picks the query by mode. onLoadFinished turns the cursor into Program objects,
 * hands them to the adapter and tries the requested page again. The current position lives in a
 * field that is saved across recreation, and other classes read and change this state through the
 * static accessors.
 */
package org.pritetix.ui.activity.audio;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract.Program;
import org.pritetix.provider.Contract.ProgramHelper;
import org.pritetix.provider.ProgramOperations;
import org.pritetix.ui.activity.CustomActionbarActivity;
import org.pritetix.ui.fragment.AdvancedPageTitleFragment;
import org.pritetix.util.TrackingUtils;

import unnamed.ProgramPagerAdapter;

public class ProgramPagerActivity extends CustomActionbarActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private boolean favorites;
    private String date;
    private String serviceCode;
    private int position;
    private Program program;

    private DateFormat dateFormat;

    private ViewPager pager;
    private ProgramPagerAdapter pagerAdapter;
    private AdvancedPageTitleFragment pageTitleFragment;
    private MenuItem shareItem;

    // static accessors for the activity's state
    public static int setPosition(ProgramPagerActivity activity, int position) {
        activity.position = position;
        return position;
    }

    public static Program setProgram(ProgramPagerActivity activity, Program program) {
        activity.program = program;
        return program;
    }

    public static AdvancedPageTitleFragment getPageTitleFragment(ProgramPagerActivity activity) {
        return activity.pageTitleFragment;
    }

    public static int getPosition(ProgramPagerActivity activity) {
        return activity.position;
    }

    public static void updateShareState(ProgramPagerActivity activity, Program program) {
        activity.applyShareState(program);
    }

    public static ProgramPagerAdapter getPagerAdapter(ProgramPagerActivity activity) {
        return activity.pagerAdapter;
    }

    public static Program getProgram(ProgramPagerActivity activity) {
        return activity.program;
    }

    public static boolean isFavorites(ProgramPagerActivity activity) {
        return activity.favorites;
    }

    public static String getDate(ProgramPagerActivity activity) {
        return activity.date;
    }

    public static DateFormat getDateFormat(ProgramPagerActivity activity) {
        return activity.dateFormat;
    }

    /**
     * Date mode: the loader queries programs for this date, and position is the page to open once
     * data arrives.
     */
    public static Intent INTENT_DATE(Context ctx, String date, int position) {
        Intent i = new Intent(ctx, ProgramPagerActivity.class);
        i.putExtra("date", date);
        i.putExtra("position", position);
        i.putExtra("favorites", false);
        return i;
    }

    /**
     * Favorites mode leaves date unset. This does no harm, because onCreateLoader reads date only
     * when favorites is false.
     */
    public static Intent INTENT_FAVORITES(Context ctx, int position) {
        Intent i = new Intent(ctx, ProgramPagerActivity.class);
        i.putExtra("position", position);
        i.putExtra("favorites", true);
        return i;
    }

    @Override
    protected void onUpAction() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.favorites = getIntent().getBooleanExtra("favorites", false);
        this.date = getIntent().getStringExtra("date");
        // serviceCode is needed by the favorites query in onCreateLoader.
        this.serviceCode = AppUtil.getCfg(this).serviceCode();

        setContentView(R.layout.pager_title_advanced);

        dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);

        pager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new ProgramPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pagerAdapter);

        pageTitleFragment = (AdvancedPageTitleFragment) getSupportFragmentManager().findFragmentById(R.id.pageTitle);
        // The title fragment takes its page info from the same adapter that backs the pager, so
        // titles and pages come from one list.
        pageTitleFragment.setPageInfoProvider(pagerAdapter);

        getSlidingMenu().setTouchModeAbove(0);

        // After recreation, restartLoader drops any existing loader 1 and queries again. On first
        // launch, initLoader reuses the loader or creates it.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position", 0);
            getSupportLoaderManager().restartLoader(1, null, this);
        } else {
            position = getIntent().getIntExtra("position", 0);
            getSupportLoaderManager().initLoader(1, null, this);
        }
        // If the adapter has no page at this index yet, nothing is selected here, and
        // onLoadFinished retries with the same position.
        selectPage(position);

        setActionBarCustomView(rtl?R.layout.actionbar_back_button_rtl:R.layout.actionbar_back_button);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtils.audioPrograms(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader 1 is the only loader this activity starts, so id and args are not consulted.
        return favorites ? ProgramOperations.loaderFavorites(this, serviceCode) :
                ProgramOperations.loaderProgramsForDate(this, date, true);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Reads each remaining row, from the cursor's current position on, into a Program; an
        // empty cursor yields an empty list.
        List<Program> programs = new ArrayList<Program>();

        while (data.moveToNext()) {
            programs.add(ProgramHelper.fromCursor(data));
        }

        // The shared program and the share item follow the first row, not the row at position.
        // With no rows, both stay as they were.
        if (programs.size() > 0) {
            program = programs.get(0);
            applyShareState(program);
        }

        pagerAdapter.setPrograms(programs);

        // Example: if position is 7 and the adapter reports no page 7, position becomes 0, but the
        // pager is not moved here.
        if (!selectPage(position)) {
            // page not available, reset position
            position = 0;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The cursor is about to become invalid, so the adapter is given an empty list to keep any
        // page from showing its rows.
        pagerAdapter.setPrograms(Collections.<Program>emptyList());
    }

    /**
     * Moves the pager and the title fragment together, without animation. Returns false and
     * changes nothing when the adapter has no such page.
     */
    private boolean selectPage(int position) {
        if (pagerAdapter.hasPage(position)) {
            pager.setCurrentItem(position, false);
            pageTitleFragment.setCurrentPosition(position);
            return true;
        }
        return false;
    }

    private void applyShareState(Program program) {
        // Sharing is enabled only for a non-null program with a non-null url, and a disabled item
        // shows a transparent shape instead of the share icon. Nothing happens while shareItem is
        // null.
        boolean enabled = program!=null && program.url!=null;
        if (shareItem!=null) {
            shareItem.setEnabled(enabled);
            shareItem.setIcon(enabled?R.drawable.ic_menu_share:R.drawable.transparent_shape);
        }
    }
}
