/*
 * Runs the home screen. It inflates the home layout and places the headlines fragment in the main
 * container, adds a live radio fragment when the service offers live radio or video, and always
 * adds top banners. Breaking news and top banners are added or removed by fragment tag, driven by
 * onHide and the static helper methods. On layouts flagged as two-pane it also builds a multimedia
 * strip from the cached photos and videos, and redraws it only when their id lists change. Sync
 * broadcasts are received only between onResume and onPause. The static methods that take a
 * HomeActivity let other classes reach its private handler and update methods.
 */
package org.pritetix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import gov.bbg.rfa.R;

import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract.Multimedia;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.ui.MultimediaViewCreator;
import org.pritetix.ui.fragment.BreakingNewsFragment;
import org.pritetix.ui.fragment.HeadlinesFragment;
import org.pritetix.ui.fragment.LiveRadioFragment;
import org.pritetix.ui.fragment.TopBannersFragment;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog;
import org.pritetix.ui.fragment.dialog.OkDialog;
import org.pritetix.ui.fragment.dialog.WebViewDialog;
import org.pritetix.util.TrackingUtils;

import unnamed.HomeHandler;
import unnamed.HomeLoaderCallbacks;
import unnamed.HomeResumeTask;
import unnamed.SyncProgressReceiver;
import unnamed.SyncStatusReceiver;

/**
 * Home screen showing the headlines, live radio, breaking news, top banners and,
 * on two-pane layouts, the multimedia view.
 */
public class HomeActivity extends BaseActivity implements BreakingNewsFragment.OnVisibilityChangeListener, ContextMenuDialog.ContextMenuHolder, OkDialog.OkDialogHolder, WebViewDialog.WebViewDialogHolder {
    private static final String TAG = HomeActivity.class.getSimpleName();

    public static final String FRAGMENT_BREAKING_NEWS = "breakingNews";
    public static final String FRAGMENT_TOP_BANNERS = "topBanners";

    /**
     * Static, so one value is shared by all instances; it is copied into each new
     * MultimediaViewCreator only when that creator is built.
     */
    public static int mMultimediaTypeToDisplay = 3;

    /**
     * Passes updateHeader as true, so the headlines header image is refreshed as well as the
     * multimedia strip.
     */
    public static void refreshMultimediaView(HomeActivity activity) {
        activity.updateMultimediaView(true);
    }

    public static void setBreakingNewsVisible(HomeActivity activity, boolean visible) {
        activity.setBreakingNewsShown(visible);
    }

    /**
     * Both receivers are registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver syncProgressReceiver = new SyncProgressReceiver(this);

    private BroadcastReceiver syncStatusReceiver = new SyncStatusReceiver(this);

    private LiveRadioFragment liveRadioFragment;
    private HeadlinesFragment headlinesFragment;
    private BreakingNewsFragment breakingNewsFragment;

    /**
     * Whether the current layout has two panes
     */
    private boolean hasTwoPanes;

    private MultimediaViewCreator multimediaViewCreator;

    private View homeView;

    /**
     * onCreate starts loader 0 with these callbacks.
     */
    private LoaderCallbacks<Cursor> loaderCallbacks = new HomeLoaderCallbacks(this);

    private Handler handler = new HomeHandler(this);

    public static Handler getHandler(HomeActivity activity) {
        return activity.handler;
    }

    public static Intent INTENT_HOME(Context context) {
        Intent i = new Intent(context, HomeActivity.class);
        // CLEAR_TOP brings an existing home instance forward and closes the activities above it,
        // instead of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    public static Intent INTENT_LIVE_RADIO(Context context) {
        Intent i = HomeActivity.INTENT_HOME(context);
        // onCreate reads playLive only on a fresh start.
        i.putExtra("playLive", true);
        return i;
    }

    @Override
    public boolean showProgress() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated and kept in a field before setContentView; the multimedia frames
        // are looked up from the content view later.
        homeView = LayoutInflater.from(this).inflate(R.layout.a_home, null);
        setContentView(homeView);

        getSlidingMenu().setSlidingEnabled(true);
        // Swipe-to-open is limited to the screen margin, where the base class allowed the full
        // screen, which leaves swipes inside the content to the fragments.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        FragmentManager fm = getSupportFragmentManager();

        // update content fragment
        headlinesFragment = (HeadlinesFragment) getSupportFragmentManager().findFragmentByTag("headlines");
        // This runs before the transaction below and creates a HeadlinesFragment when none was
        // restored by tag, so the main container gets a fragment on first start. Passing false
        // skips the header image refresh.
        updateMultimediaView(false);

        final boolean hasLiveRadio = AppUtil.getCfg(this).serviceHasLiveRadio();
        final boolean hasLiveVideo = AppUtil.getCfg(this).serviceHasLiveVideo();
        FragmentTransaction fTransaction = fm.beginTransaction();
        // The live fragment appears only when the service has live radio or live video; a fragment
        // restored by tag is reused rather than replaced.
        if (hasLiveRadio || hasLiveVideo) {
            liveRadioFragment = (LiveRadioFragment) getSupportFragmentManager().findFragmentByTag("liveRadio");
            if (liveRadioFragment == null) {
                liveRadioFragment = LiveRadioFragment.newInstance();
                fTransaction.replace(R.id.a_home_live_radio, liveRadioFragment, "liveRadio");
            }
        }
        if (savedInstanceState != null) {
            // fragmentAdded is restored as true after recreation, so the headlines fragment is
            // placed only once; the fragment manager already holds it after a restore.
            fragmentAdded = savedInstanceState.getBoolean("fragmentAdded");
        }
        if (!fragmentAdded) {
            fTransaction.replace(R.id.a_home_main_container, headlinesFragment, "headlines");
            fragmentAdded = true;
        }
        if (headlinesFragment == null) {
            headlinesFragment = new HeadlinesFragment();
        }
        // A single commit applies both the live fragment change and the headlines change.
        fTransaction.commit();

        // With loader id 0, initLoader reuses the existing loader after a recreation.
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);

        hideHomeButton();

        // Auto-play happens only on a fresh start, so a rotation does not restart playback, and
        // only with live radio. With live video alone the playLive flag is ignored.
        if (getIntent().getBooleanExtra("playLive", false) && savedInstanceState == null && hasLiveRadio) {
            liveRadioFragment.playLiveRadio();
        }

        Intent intent = getIntent();
        intent.getAction();
        intent.getData();

        //force show top banners
        setTopBannersShown(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        TrackingUtils.homeScreen(this);

        // The progress bar's visibility is set from the sync state at resume time, before the
        // receivers below are registered.
        setCustomProgressBarVisibility(AppUtil.getSyncManager(this).isStarted());

        AppUtil.getBroadcaster(this).register(syncProgressReceiver, "eventSyncProgressUpdated");
        // A single receiver handles all three sync status events.
        AppUtil.getBroadcaster(this).register(syncStatusReceiver, "eventSyncStarted", "eventSyncCompleted", "eventSyncError");

        new HomeResumeTask(this).execute();
    }

    @Override
    public void onPause() {

        // The receivers are unregistered before super.onPause, the mirror of registering them
        // after super.onResume.
        AppUtil.getBroadcaster(this).unregister(syncProgressReceiver);
        AppUtil.getBroadcaster(this).unregister(syncStatusReceiver);

        super.onPause();
    }

    public MultimediaViewCreator getMultimediaViewCreator() {
        return this.multimediaViewCreator;
    }

    /**
     * Creates/updates multimedia view
     */
    @SuppressWarnings("deprecation")
    private void updateMultimediaView(boolean updateHeader) {
        // The two-pane flag is read again on each call because it comes from resources that can
        // differ by configuration.
        hasTwoPanes = getResources().getBoolean(R.bool.has_two_panes);
        if (headlinesFragment == null) {
            headlinesFragment = new HeadlinesFragment();
        }
        if (hasTwoPanes) {
            FrameLayout frameMultimediaRtl = (FrameLayout) findViewById(R.id.a_home_frame_multimedia_rtl);
            FrameLayout frameMultimedia = (FrameLayout) findViewById(R.id.a_home_frame_multimedia);

            final String service = cfg.serviceCode();
            // When the service has no multimedia, both frames are hidden and nothing else changes.
            if (!MultimediaOperations.hasMultimedia(getContentResolver(), service)) {
                // hide multimedia views
                if (frameMultimedia != null) {
                    frameMultimedia.setVisibility(View.GONE);
                }
                if (frameMultimediaRtl != null) {
                    frameMultimediaRtl.setVisibility(View.GONE);
                }
            } else {
                if (updateHeader && headlinesFragment.getHeadlinesAdapter() != null) {
                    headlinesFragment.getHeadlinesAdapter().updateHeaderImage();
                }

                boolean legacy = Build.VERSION.SDK_INT < 11;

                // multimedia for the header
                List<Multimedia> itemsVideo = AppUtil.getHeadlinesCache(this).getHolder().getVideos();
                List<Multimedia> itemsPhoto = AppUtil.getHeadlinesCache(this).getHolder().getPhotos();

                // The creator is built once and kept; on later calls only its view is attached
                // again below.
                if (multimediaViewCreator == null) {
                    multimediaViewCreator = new MultimediaViewCreator(this, headlinesFragment, null, legacy, null);
                    multimediaViewCreator.mMultimediaTypeToDisplay = mMultimediaTypeToDisplay;
                }
                boolean hasToRedraw = false;
                List<Multimedia> multimediaPhotos = multimediaViewCreator.getMultimediaPhotos();
                // do redraw
                if (multimediaPhotos == null || multimediaPhotos.size() != itemsPhoto.size()) {
                    hasToRedraw = true;
                } else {
                    // check if ids are like in fetched query
                    for (int i = 0; i < multimediaPhotos.size(); i++) {
                        if (!multimediaPhotos.get(i).id.equals(itemsPhoto.get(i).id)) {
                            hasToRedraw = true;
                            break;
                        }
                    }
                }
                List<Multimedia> multimediaVideos = multimediaViewCreator.getMultimediaVideos();
                if (multimediaVideos == null || multimediaVideos.size() != itemsVideo.size()) {
                    hasToRedraw = true;
                } else {
                    // check if ids are like in fetched query
                    for (int i = 0; i < multimediaVideos.size(); i++) {
                        if (!multimediaVideos.get(i).id.equals(itemsVideo.get(i).id)) {
                            hasToRedraw = true;
                            break;
                        }
                    }
                }
                // video switcher visible or invisible
                if (hasToRedraw) {
                    // Only the frame for the current reading direction is shown. The view is
                    // removed before it is added, so it is never attached twice to that frame.
                    if (AppUtil.getCfg(this).serviceRtl()) {
                        frameMultimediaRtl.setVisibility(View.VISIBLE);
                        frameMultimediaRtl.removeView(multimediaViewCreator.getMultimediaView());
                        frameMultimediaRtl.addView(multimediaViewCreator.getMultimediaView());
                        frameMultimedia.setVisibility(View.GONE);
                    } else {
                        frameMultimedia.setVisibility(View.VISIBLE);
                        frameMultimedia.removeView(multimediaViewCreator.getMultimediaView());
                        frameMultimedia.addView(multimediaViewCreator.getMultimediaView());
                        frameMultimediaRtl.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public OkDialog.OnOkDialogListener getOKDialogListener(int playerType) {
        // playerType is ignored; every type gets the same OkDialog listener.
        return OkDialog.DUMMY_LISTENER;
    }

    @Override
    public WebViewDialog.OnWebViewDialogListener getWebViewDialogListener() {
        return WebViewDialog.DUMMY_LISTENER;
    }

    @Override
    public ContextMenuDialog.ContextMenuListener getContextMenuListener() {
        // Context menu actions are handled by the headlines fragment.
        return headlinesFragment;
    }

    @Override
    public void onHide(String tag) {
        if (tag == FRAGMENT_BREAKING_NEWS) {
            setBreakingNewsShown(false);
        } else if (tag == FRAGMENT_TOP_BANNERS) {
            setTopBannersShown(false);
        }
    }

    /**
     * Shows or hides a breaking new fragment
     *
     * @param visible
     */
    private void setBreakingNewsShown(boolean visible) {
        // Whether the fragment is present is decided by its tag, so repeated calls with the same
        // value do nothing. The instance is kept in a field and reused when shown again.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_BREAKING_NEWS);
        if (fragment == null && visible) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            if (breakingNewsFragment == null)
                breakingNewsFragment = BreakingNewsFragment.newInstance();
            transaction.add(R.id.a_home_breaking_news, breakingNewsFragment, FRAGMENT_BREAKING_NEWS).commit();
        } else if (fragment != null && !visible) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Shows or hides the top banners fragment
     *
     * @param visible
     */
    private void setTopBannersShown(boolean visible) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TOP_BANNERS);
        if (fragment == null && visible) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            // replace together with commitAllowingStateLoss lets this commit go through even after
            // the state has been saved; hiding uses a plain commit.
            transaction.replace(R.id.a_home_top_banners, TopBannersFragment.newInstance(), FRAGMENT_TOP_BANNERS).commitAllowingStateLoss();
        } else if (fragment != null && !visible) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * False on a fresh start; onCreate sets it to true once the headlines fragment is placed, and
     * onSaveInstanceState carries it across recreation.
     */
    private boolean fragmentAdded = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("fragmentAdded", fragmentAdded);
    }

    public void slideToTop() {
        // onCreate always sets headlinesFragment through updateMultimediaView, so it is non-null
        // here after creation.
        headlinesFragment.slideToTop();
    }

    /** On the home screen the action bar's logo and title scroll the headlines back to the top. */
    @Override
    protected void onUpAction() {
        slideToTop();
    }
}
