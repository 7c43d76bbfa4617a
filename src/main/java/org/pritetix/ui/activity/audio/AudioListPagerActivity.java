/*
 * Pages between the audio sections the service offers, using one AudioListPagerAdapter as pager
 * adapter, page change listener and title source for the SimplePageTitleFragment header. onCreate
 * reads from the configuration which sections exist, then picks the start page. That is the clips
 * page when the "clips" extra is true, replaced by the saved position after recreation.
 * currentPosition is updated through setCurrentPosition, saved in onSaveInstanceState and used to
 * route context-menu callbacks to the visible page.
 */
package org.pritetix.ui.activity.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.ui.activity.CustomActionbarActivity;
import org.pritetix.ui.fragment.SimplePageTitleFragment;
import org.pritetix.ui.fragment.audio.ClipsFragment;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog;

import unnamed.AudioListPagerAdapter;

/**
 * Activity for switching between different audio types: programs, clips.
 * 
 */
public class AudioListPagerActivity extends CustomActionbarActivity
        implements ContextMenuDialog.ContextMenuHolder {

    private static final String TAG = AudioListPagerActivity.class.getSimpleName();

    /**
     * Index of the visible page; starts at 0 and is kept current through the static
     * setCurrentPosition.
     */
    private int currentPosition = 0;

    private ViewPager viewPager;

    private AudioListPagerAdapter pagerAdapter;

    private SimplePageTitleFragment headerFragment;

    /**
     * These three flags are copied from the configuration in onCreate before the adapter is
     * created, so they are already set when read through the static getters.
     */
    private boolean hasAudioClips;
    
    private boolean hasAudioPrograms;

    private boolean hasNewsCast;

    /**
     * Returns the position it stored, so callers can use it inline.
     */
    public static int setCurrentPosition(AudioListPagerActivity host, int position) {
        host.currentPosition = position;
        return position;
    }

    public static boolean hasAudioPrograms(AudioListPagerActivity host) {
        return host.hasAudioPrograms;
    }

    public static boolean hasAudioClips(AudioListPagerActivity host) {
        return host.hasAudioClips;
    }

    public static boolean hasNewsCast(AudioListPagerActivity host) {
        return host.hasNewsCast;
    }

    public static SimplePageTitleFragment getHeaderPageFragment(AudioListPagerActivity host) {
        return host.headerFragment;
    }

    public static Intent INTENT_AUDIO(Context context) {
        Intent intent = new Intent(context, AudioListPagerActivity.class);
        // false lets onCreate keep the default first page unless a saved position exists.
        intent.putExtra("clips", false);
        return intent;
    }

    public static Intent INTENT_AUDIO_CLIPS(Context context) {
        Intent intent = new Intent(context, AudioListPagerActivity.class);
        intent.putExtra("clips", true);
        return intent;
    }

    protected void onUpAction() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cfg cfg = AppUtil.getCfg(this);
        hasAudioClips = cfg.serviceHasAudioClips();
        hasAudioPrograms = cfg.serviceHasAudioPrograms();
        hasNewsCast = cfg.serviceHasNewsCast();
        setContentView(R.layout.pager_title_simple);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new AudioListPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pagerAdapter);
        headerFragment = (SimplePageTitleFragment) getSupportFragmentManager().findFragmentById(
                R.id.pageTitle);
        headerFragment.setPageInfoProvider(pagerAdapter);
        // Must run after the header fragment is found, since the hide check below and the header
        // updates use it.
        getSlidingMenu().setTouchModeAbove(0);

        // If only 1, then hide header fragment.
        if (pagerAdapter.getCount() == 1) {
            getSupportFragmentManager().beginTransaction()
                    .hide(headerFragment)
                    .commit();
        }

        if (getIntent() != null && getIntent().getBooleanExtra("clips", false)) {
            // Find fragment with clip type and set currentPosition to this
            // fragment.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                if (pagerAdapter.getItem(i) instanceof ClipsFragment) {
                    currentPosition = i;
                }
            }
        }

        // Previously selected?
        if (savedInstanceState != null) {
            // A saved position overrides the clips choice; a missing key yields 0.
            currentPosition = savedInstanceState.getInt("position");
        }

        // Guards against an index outside the current page count. For example, a saved 2 with only
        // two sections leaves the pager on its default page.
        if (currentPosition >= 0 && currentPosition < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(currentPosition, false);
            headerFragment.setCurrentPosition(currentPosition);
        }

        setActionBarCustomView(rtl? R.layout.actionbar_back_button_rtl : R.layout.actionbar_back_button);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under "position", the key onCreate restores from.
        outState.putInt("position", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back first goes to the clips popup; the activity handles it only when closePopUpDetail
        // returns false.
        if(!ClipsFragment.closePopUpDetail()) {
            super.onBackPressed();
        }
    }

    @Override
    public ContextMenuDialog.ContextMenuListener getContextMenuListener() {
        // The adapter chooses the menu listener for the page at currentPosition.
        return AudioListPagerAdapter.getContextMenuListener(pagerAdapter, currentPosition);
    }
}
