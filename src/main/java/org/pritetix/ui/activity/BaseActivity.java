/*
 * Sets up the shared frame for the activities that extend it. In onCreate it reads the service
 * configuration and puts the sliding side menu fragment behind the content. It then inflates a
 * custom action bar layout, mirrored when the service reads right-to-left, wires that bar's
 * buttons, and creates a player helper unless a subclass turns the audio player off. The cfg and
 * rtl fields set in onCreate are read by the later action bar methods, so subclasses must call
 * super.onCreate before using them. Lifecycle callbacks forward resume, pause and destroy to the
 * tracking utilities, the application object and the player helper. Subclasses adjust behaviour by
 * overriding hooks such as showProgress, showAudioPlayer, getBackIntent and onUpAction.
 */
package org.pritetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import gov.bbg.rfa.R;

import java.util.Date;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.ui.PlayerActivityHelper;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.ui.slidingmenu.SlidingMenuFragment;
import org.pritetix.util.TrackingUtils;

import unnamed.ActionBarCenterClickListener;
import unnamed.ActivityPlayerHelper;
import unnamed.SideMenuToggleClickListener;
import unnamed.UgcButtonClickListener;

/**
 * A base activity that sets up the sliding menu, the custom actionbar and the
 * audio player helper shared by app activities.
 */
public class BaseActivity extends SlidingFragmentActivity {
    public static final boolean LOGD = false;

    public static final int PAGE_INDICATOR_TITLE_LENGTH = 18;
    public static final String ELLIPSIS = "…";
    public int mNavigationListPosition = -1;
    protected SlidingMenuFragment mFrag;

    /**
     * onCreate shows this extra's value as a long toast when the starting intent carries it.
     */
    public static final String TOAST_MSG = "toast_msg"; // extra with a string value

    /**
     * Service configuration, loaded in onCreate and null before that; the action bar methods read
     * it.
     */
    public Cfg cfg;
    private ProgressBar progressBar;
    /**
     * Created only when showAudioPlayer returns true and null otherwise, which is why onResume and
     * onPause check it first.
     */
    private PlayerActivityHelper playerActivityHelper;

    private SharePopupMenu sharePopupMenu;

    /**
     * True for right-to-left services: it picks the mirrored action bar layout, puts the side menu
     * on the right and keeps the up arrow hidden.
     */
    public boolean rtl;

    /**
     * Throttle state for canUpdateViews: the wall-clock time in milliseconds of the last allowed
     * update. It starts at 0, so the first call always passes.
     */
    private long lastViewUpdateTime = 0;
    private int viewUpdateIntervalSeconds = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrackingUtils.onCreate(this);

        // The configuration is read first because rtl and every choice below depend on it.
        cfg = AppUtil.getCfg(this);
        rtl = cfg.serviceRtl();

        // Set behind view
        setBehindContentView(R.layout.slidingmenu_main);

        // The SlidingFragment holds the communication with the SlidingMenu
        if (savedInstanceState == null) {
            // On a fresh start the menu fragment is created and placed in the menu frame.
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mFrag = new SlidingMenuFragment();
            t.replace(R.id.menu_frame, mFrag);
            t.commit();
        } else {
            // After recreation the fragment manager has already restored the menu fragment, so it
            // is looked up by its container instead of being added a second time.
            mFrag = (SlidingMenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }

        // Customize the SlidingMenu
        getSlidingMenu().setContentFadeDegree(0.6f);
        // The content dims (degree 0.6) as the menu opens, while the menu itself does not fade in.
        getSlidingMenu().setContentFadeEnabled(true);
        getSlidingMenu().setFadeEnabled(false);

        // The menu slides in from the side where reading starts: the right for RTL services, the
        // left otherwise.
        if (rtl) {
            getSlidingMenu().setMode(SlidingMenu.RIGHT);
        } else {
            getSlidingMenu().setMode(SlidingMenu.LEFT);
        }

        // A swipe anywhere on the content opens the menu; HomeActivity narrows this to the screen
        // margin.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        getSlidingMenu().setBehindWidthRes(R.dimen.slidingmenu_width);
        // The fade offset is the action bar height, converted from the dimension resource to whole
        // pixels.
        getSlidingMenu().setFadeHeightOffset((int) getResources().getDimension(R.dimen.actionbar_height));

        getSlidingMenu().setVerticalScrollBarEnabled(false);
        getSlidingMenu().setSlidingEnabled(true);

        final ActionBar ab = getSupportActionBar();
        // The default title is off because the custom view carries its own title text.
        ab.setDisplayShowTitleEnabled(false);

        // Set custom view for actionbar
        ab.setCustomView(getLayoutInflater().inflate(rtl ? R.layout.actionbar_rtl : R.layout.actionbar, null));
        // The custom layout, mirrored for RTL, replaces the default bar content; inflating it with
        // a null parent leaves its layout to the action bar.
        ab.setDisplayShowCustomEnabled(true);

        ab.setHomeAsUpIndicator(R.drawable.ic_action_back_button);

        ab.setElevation(0);

        // Remove the toolbar's content insets around the custom view
        Toolbar parent = (Toolbar) ab.getCustomView().getParent();
        // The cast assumes the action bar places the custom view directly inside a Toolbar.
        parent.setContentInsetsAbsolute(0, 0);

        // This must come after setCustomView, because it looks up widgets inside that custom view.
        initActionBarButtons();

        if (showAudioPlayer()) {
            playerActivityHelper = new ActivityPlayerHelper(this);
        }

        // show toast, if extra was specified
        String msg = getIntent().getStringExtra(TOAST_MSG);
        if (msg != null) {
            Toaster.makeTextLong(this, msg).show();
        }
        // Every activity starts with the menu toggle visible and the up arrow off; subclasses that
        // want up navigation call showHomeButton afterwards.
        hideHomeButton();
    }

    /**
     * Initializes the {@link gov.bbg.rfa.R.id#actionbar_sidemenu_toggle_button} and {@link gov.bbg.rfa.R.id#a_home_progress} from the
     * actionbar layout inflated in {@link #onCreate(android.os.Bundle) }
     */
    public void initActionBarButtons() {
        // The widget lookups are made against whichever custom view is installed; a widget the
        // layout lacks is skipped wherever a null check guards it.
        View v = getSupportActionBar().getCustomView();
        if (v != null) {
            progressBar = (ProgressBar) v.findViewById(R.id.a_home_progress);
            if (progressBar != null) {
                // The range is fixed at 0 to 100, so values passed to setCustomProgress are read
                // against a maximum of 100.
                progressBar.setMax(100);
            }

            // Listen to menu opening events
            View menuButton = v.findViewById(R.id.actionbar_sidemenu_toggle_button);
            if (menuButton != null) {
                menuButton.setOnClickListener(new SideMenuToggleClickListener(this));
            }

            View clickedLogo = v.findViewById(R.id.actionbar_center_frame);
            if (clickedLogo != null) {
                clickedLogo.setOnClickListener(new ActionBarCenterClickListener(this));
            }

            View ugcButton = v.findViewById(R.id.actionbar_sidemenu_ugc_button);
            // If UGC is disabled for this service, make the button invisible
            if (ugcButton != null) {
                ugcButton.setOnClickListener(new UgcButtonClickListener(this));
                // The button keeps its listener and only stops showing; INVISIBLE rather than GONE
                // keeps its space in the layout.
                if (!cfg.serviceHasUGC()) {
                    ugcButton.setVisibility(View.INVISIBLE);
                }
            }

            TextView title = (TextView) v.findViewById(R.id.actionbar_title);

            // An empty abbreviation hides the title completely; any other value, null included, is
            // set as the text.
            if (cfg.serviceAbbreviation() != null && cfg.serviceAbbreviation().isEmpty()) {
                title.setVisibility(View.GONE);
            } else if (title != null) {
                title.setText(cfg.serviceAbbreviation());
            }

            View logo = v.findViewById(R.id.actionbar_logo);
            if (logo != null) {
                int visibility = cfg.hasLogo() ? View.VISIBLE : View.GONE;
                logo.setVisibility(visibility);
            }
        }
    }

    /**
     * Rate limiter that returns true at most once per viewUpdateIntervalSeconds and records the
     * time when it does. Example with a 5 s interval: calls at 0 ms (long after the last pass),
     * 3000 ms and 6000 ms return true, false and true, because a false result does not move the
     * timer.
     */
    public boolean canUpdateViews() {
        Date now = new Date();
        long currentTime = now.getTime();
        // Multiplying by 1000 turns the seconds into milliseconds; the int product is widened to
        // long for the comparison.
        if (currentTime - lastViewUpdateTime < viewUpdateIntervalSeconds * 1000) {
            return false;
        }
        lastViewUpdateTime = currentTime;
        return true;
    }

    /**
     * Shows the activity's Home button (i.e. app icon) and makes it visible. Has no effect if
     * already visible.
     */
    protected void showHomeButton() {
        // RTL services never get the up arrow; they fall back to the hidden state, with the menu
        // toggle shown.
        if (rtl) {
            hideHomeButton();
            return;
        }

        // The up arrow takes the place of the menu toggle, so the toggle is removed from the
        // layout.
        getSupportActionBar().getCustomView().findViewById(R.id.actionbar_sidemenu_toggle_button).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Hides the activity's Home button (i.e. app icon) and prevents navigation when selected. Has no
     * effect if already hidden.
     */
    protected void hideHomeButton() {
        // This is the reverse of showHomeButton: the toggle comes back and the up arrow and home
        // icon are turned off.
        getSupportActionBar().getCustomView().findViewById(R.id.actionbar_sidemenu_toggle_button).setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
    }

    @Override
    protected void onResume() {
        // After the superclass resumes, the application is told an activity is in front, paired
        // with activityPaused in onPause. Tracking and the player helper are then resumed.
        super.onResume();
        ((App) getApplication()).activityResumed();

        TrackingUtils.onResume(this);

        if (playerActivityHelper != null) {
            playerActivityHelper.onResume(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up item finishes this activity instead of starting getBackIntent; the item
            // is still passed on to the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ((App) getApplication()).activityPaused();
        // Here the application is told before the superclass pauses, the reverse of the order in
        // onResume.
        super.onPause();

        TrackingUtils.onPause(this);

        // unregister player receivers
        if (playerActivityHelper != null) {
            playerActivityHelper.onPause(this);
        }

        // close share popup window
        if (sharePopupMenu != null &&
                sharePopupMenu.getPopupMenu() != null &&
                sharePopupMenu.getPopupMenu().isShowing()) {
            sharePopupMenu.getPopupMenu().dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TrackingUtils.onDestroy(this);
    }

    /**
     * Should the activity show the progress widget in the actionbar?
     */
    protected boolean showProgress() {
        // The default is false; HomeActivity overrides it to return true.
        return false;
    }

    /**
     * Returns the intent that the "up" action starts.
     */
    protected Intent getBackIntent() {
        // By default this leads to the home screen, using INTENT_HOME with its
        // FLAG_ACTIVITY_CLEAR_TOP.
        return HomeActivity.INTENT_HOME(this);
    }

    /**
     * Default implementation of the "up" action
     */
    protected void onUpAction() {
        // Starts the intent without finishing this activity. With the default intent, CLEAR_TOP
        // closes the activities above a home activity that is already in the task.
        startActivity(getBackIntent());
    }

    public static void upAction(BaseActivity activity) {
        // Static entry point that dispatches to the overridable onUpAction, so subclasses such as
        // HomeActivity decide what it does.
        activity.onUpAction();
    }

    protected String getActionbarTitle() {
        return getTitle().toString();
    }

    /**
     * Override this method in the activity that you don't want
     * to use the player to remove all handling of player intents.
     *
     * @return flag
     */
    protected boolean showAudioPlayer() {
        return true;
    }

    public void setCustomProgressBarVisibility(boolean visibility) {
        // Nothing happens when the installed layout has no progress bar; GONE rather than
        // INVISIBLE frees its space.
        if (progressBar != null) {
            if (visibility) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public void setCustomProgress(int progress) {
        // Nothing happens before initActionBarButtons has found a bar; otherwise progress is
        // measured against the maximum of 100 set there.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

}
