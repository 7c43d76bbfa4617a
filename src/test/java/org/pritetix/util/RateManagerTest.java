package org.pritetix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.ui.activity.HomeActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The rate prompt: each start of the app (App.onCreate) is counted, and the home screen offers the
 * prompt as it resumes once there are enough; each answer is kept in the package-named
 * preferences. A later start of the app is its onCreate run again.
 */
@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

	private App app;
	private SharedPreferences prefs;
	private PausedExecutorService background;

	@Before
	public void setUp() {
		// the prompt is static and outlives the app of an earlier test
		RateManager.rateDialog = null;
		app = (App) RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(app.getString(R.string.package_name), Context.MODE_PRIVATE);
		SyncServiceTest.await("the first start counted", () -> prefs.getInt("usage_counter", 0) == 1);
		// offline, so the home screen's first sync can not start
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void tearDown() {
		background.shutdownNow();
	}

	/** Starts the app the given times more, each start counted before the next, then opens the home screen; returns the prompt if it shows. */
	private Dialog start(int times) {
		for (int i = 0; i < times; i++) {
			int counted = prefs.getInt("usage_counter", 0) + 1;
			app.onCreate();
			SyncServiceTest.await("the start counted", () -> prefs.getInt("usage_counter", 0) == counted);
		}
		Robolectric.buildActivity(HomeActivity.class, HomeActivity.INTENT_HOME(app)).setup();
		background.runAll();
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_rate_title) != null ? dialog : null;
	}

	@Test
	public void thePromptShowsFromTheFourthStartAndRateOpensTheStore() {
		assertNull(start(2));
		Dialog prompt = start(1);
		assertEquals(app.getString(R.string.msg_rate_app), ((TextView) prompt.findViewById(R.id.dialog_rate_title)).getText().toString());
		shadowOf(app).clearNextStartedActivities();

		prompt.findViewById(R.id.dialog_rate_rate).performClick();

		assertFalse(prompt.isShowing());
		assertEquals(1, prefs.getInt("user_input", 0));
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		assertNull(start(4));
	}

	@Test
	public void laterAsksAgainFourDaysLater() {
		start(3).findViewById(R.id.dialog_rate_later).performClick();

		assertEquals(4, prefs.getInt("user_input", 0));
		assertNull(start(1));
		prefs.edit().putLong("first_start", System.currentTimeMillis() - 5 * 24 * 60 * 60 * 1000L).commit();
		start(1).findViewById(R.id.dialog_rate_no).performClick();
	}

	@Test
	public void noThanksNeverAsksAgain() {
		start(3).findViewById(R.id.dialog_rate_no).performClick();

		assertEquals(2, prefs.getInt("user_input", 0));
		assertNull(start(4));
		prefs.edit().putLong("first_start", System.currentTimeMillis() - 5 * 24 * 60 * 60 * 1000L).commit();
		assertNull(start(1));
	}
}
