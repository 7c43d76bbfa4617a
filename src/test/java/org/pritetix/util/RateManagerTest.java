package org.pritetix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.service.SyncServiceTest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rate prompt: RateManager counts the app's starts and asks for a rating once there are
 * enough; each answer is kept in the package-named preferences. No screen calls it yet, so the
 * tests call it as a screen would, once per start.
 */
@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

	private Activity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// the prompt is static and outlives the app of an earlier test
		RateManager.rateDialog = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = activity.getSharedPreferences(activity.getString(R.string.package_name), Context.MODE_PRIVATE);
	}

	/** Registers the app's starts, each counted before the next; then the prompt may show. */
	private Dialog start(int times) {
		for (int i = 0; i < times; i++) {
			int counted = prefs.getInt("usage_counter", 0) + 1;
			RateManager.registerStart(activity);
			SyncServiceTest.await("the start counted", () -> prefs.getInt("usage_counter", 0) == counted);
		}
		Dialog before = ShadowDialog.getLatestDialog();
		RateManager.showRateDialogIfAllowed(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != before && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void thePromptShowsFromTheFourthStartAndRateOpensTheStore() {
		assertNull(start(3));
		Dialog prompt = start(1);
		assertEquals(activity.getString(R.string.msg_rate_app), ((TextView) prompt.findViewById(R.id.dialog_rate_title)).getText().toString());

		prompt.findViewById(R.id.dialog_rate_rate).performClick();

		assertFalse(prompt.isShowing());
		assertEquals(1, prefs.getInt("user_input", 0));
		Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
		assertNull(start(4));
	}

	@Test
	public void laterAsksAgainFourDaysLater() {
		start(4).findViewById(R.id.dialog_rate_later).performClick();

		assertEquals(4, prefs.getInt("user_input", 0));
		assertNull(start(1));
		prefs.edit().putLong("first_start", System.currentTimeMillis() - 5 * 24 * 60 * 60 * 1000L).commit();
		start(1).findViewById(R.id.dialog_rate_no).performClick();
	}

	@Test
	public void noThanksNeverAsksAgain() {
		start(4).findViewById(R.id.dialog_rate_no).performClick();

		assertEquals(2, prefs.getInt("user_input", 0));
		assertNull(start(4));
		prefs.edit().putLong("first_start", System.currentTimeMillis() - 5 * 24 * 60 * 60 * 1000L).commit();
		assertNull(start(1));
	}
}
