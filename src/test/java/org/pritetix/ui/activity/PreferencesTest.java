/*
 * Tests the settings screen and the legal pages by driving the activities as a user would. home
 * opens the app on the English service and runs its first sync; each settings test then opens the
 * settings through the home screen's side menu. The static helpers home, sync, online,
 * clickMenuEntry, clickShownMenuEntry and click are shared with other tests. Because sync leaves
 * the network off, a later sync needs online first. Values are changed through setting rows and
 * their dialogs (click, pick, type) and read back from preference summaries, from Cfg and from
 * what the home screen shows; since Robolectric only records activity starts, each step builds the
 * next activity from the recorded intent.
 */
package org.pritetix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.app.HeadlinesCache.HeadlinesItem;
import org.pritetix.service.SyncService;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.pritetix.ui.activity.multimedia.MultimediaScreensTest;
import org.pritetix.ui.fragment.dialog.SimpleHtmlDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.ExternalProxyClickListener;

/**
 * The settings and the legal pages, opened from the home screen's side menu as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	private App app;
	private FeedServer server;
	private Cfg cfg;

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		cfg = AppUtil.getCfg(app);
		server = SyncServiceTest.startServer(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The start with the English service chosen: MainActivity opens the home screen, which runs
	 * its first sync. The network stays off afterwards.
	 */
	public static ActivityController<HomeActivity> home(App app) {
		// With a service already stored, MainActivity starts HomeActivity, which is built from the
		// recorded start intent.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.user_selected_service), "English").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// The home screen's first sync must have run before a test reads headlines or the request
		// list.
		sync(app);
		return home;
	}

	/** Runs the sync that the app has started, with the network off so no failure can probe a public host. */
	public static void sync(App app) {
		Intent sync = SyncServiceTest.startedSync(app);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
		// Completion here means the sync manager no longer reports a running sync; no sync events
		// are watched.
		SyncServiceTest.await("the sync", () -> !AppUtil.getSyncManager(app).isStarted());
	}

	/** Brings the network back for the start of a sync; sync takes it away again. */
	@SuppressWarnings("deprecation")
	public static void online(App app) {
		// The network is reported as a connected, available mobile network, so the next sync can
		// start.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Opens the side menu and clicks the entry with that title. */
	public static void clickMenuEntry(BaseActivity activity, String title) {
		activity.findViewById(R.id.actionbar_sidemenu_toggle_button).performClick();
		clickShownMenuEntry(activity, title);
	}

	/** Clicks the entry with that title in the side menu already open. */
	public static void clickShownMenuEntry(BaseActivity activity, String title) {
		View view = MultimediaScreensTest.find(activity.getSlidingMenu(), title);
		// The text view that find returns carries no tag, so the loop climbs to the nearest
		// ancestor that has one and clicks that as the menu entry.
		while (view.getTag() == null) {
			view = (View) view.getParent();
		}
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	private ActivityController<PreferencesActivity> settings(ActivityController<HomeActivity> home) {
		clickMenuEntry(home.get(), app.getString(R.string.lbl_settings));
		// Pausing and stopping the home screen matches it being covered by the settings, so back
		// can later restart and resume it.
		home.pause().stop();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// This check makes sure the menu entry opened the settings screen and not some other
		// activity.
		assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
	}

	/** Back from the settings to the home screen. */
	private static void back(ActivityController<PreferencesActivity> settings, ActivityController<HomeActivity> home) {
		// The home screen is restarted and resumed after the settings are destroyed, and the
		// looper is idled so updates it posts on resume are applied before a test reads it.
		settings.pause().stop().destroy();
		home.restart().resume();
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the row of the setting, scrolled into view as the user would. */
	@SuppressWarnings("deprecation")
	public static Preference click(PreferencesActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				// setSelection scrolls the row into view; the row's view is then child i minus the
				// first visible position, so position 12 with position 9 first visible is child 3.
				list.setSelection(i);
				ShadowLooper.idleMainLooper();
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, adapter.getItemId(i));
				ShadowLooper.idleMainLooper();
				return (Preference) adapter.getItem(i);
			}
		}
		throw new AssertionError("no setting " + key);
	}

	/** Picks the entry of a list setting's dialog. */
	private void pick(PreferencesActivity activity, int key, String entry) {
		click(activity, app.getString(key));
		// A list setting opens an AlertDialog; each row is matched by its text, and clicking it
		// picks the value and closes the dialog.
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (MultimediaScreensTest.find(list.getChildAt(i), entry) != null) {
				list.getChildAt(i).performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/** Types into a text setting's dialog and presses OK; returns the dialog. */
	private Dialog type(PreferencesActivity activity, int key, String text) {
		click(activity, app.getString(key));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.f_edit_text_dialog_edit)).setText(text);
		// The positive button runs the setting's check, and the dialog is returned so callers can
		// see whether a rejected value kept it open.
		dialog.findViewById(R.id.f_edit_text_dialog_button_positive).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@SuppressWarnings("deprecation")
	private static Preference pref(PreferencesActivity activity, int key) {
		return activity.findPreference(activity.getString(key));
	}

	private String summary(PreferencesActivity activity, int key) {
		// String.valueOf turns a missing summary into "null" rather than throwing.
		return String.valueOf(pref(activity, key).getSummary());
	}

	private boolean checked(PreferencesActivity activity, int key) {
		return ((CheckBoxPreference) pref(activity, key)).isChecked();
	}

	private static int articlesShown(HomeActivity home, String categoryId) {
		ListAdapter adapter = ((ListView) home.findViewById(android.R.id.list)).getAdapter();
		int count = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			HeadlinesItem item = (HeadlinesItem) adapter.getItem(i);
			// Items without an article are skipped, so only article rows of the given category are
			// counted.
			if (item.article != null && categoryId.equals(item.category.categoryId)) {
				count++;
			}
		}
		return count;
	}

	private static List<String> banners(HomeActivity home) {
		List<String> titles = new ArrayList<String>();
		ViewGroup container = (ViewGroup) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.FRAGMENT_TOP_BANNERS).getView();
		// A container that isn't VISIBLE ends the loop at once, so hidden banners count as none.
		for (int i = 0; container.getVisibility() == View.VISIBLE && i < container.getChildCount(); i++) {
			titles.add(((TextView) container.getChildAt(i).findViewById(R.id.top_bar_title)).getText().toString());
		}
		return titles;
	}

	@Test
	public void settingsOpenFromTheSideMenuShowingTheirValues() {
		PreferencesActivity settings = settings(home(app)).get();

		assertEquals("English", summary(settings, R.string.user_selected_service));
		assertEquals("Article text size: Medium", summary(settings, R.string.user_article_fontSize));
		assertEquals("Articles per category: 3", summary(settings, R.string.user_headlines_categoryCount));
		assertEquals("Multimedia items: 4", summary(settings, R.string.user_headlines_multimediaCount));
		assertEquals("Remind me before a program starts (minutes): 5", summary(settings, R.string.user_notification_interval));
		assertEquals("HTTP proxy port: 8118", summary(settings, R.string.user_external_http_proxy_port));
		assertEquals("SOCKS proxy port: 9050", summary(settings, R.string.user_external_socks_proxy_port));
		assertTrue(checked(settings, R.string.user_loadImages));
		assertTrue(checked(settings, R.string.user_gcm_register));
		assertFalse(checked(settings, R.string.user_external_proxy));
		assertFalse(pref(settings, R.string.user_external_http_proxy_port).isEnabled());
	}

	@Test
	public void fontSizeAndCountsShowTheirNewValueAndReachTheHomeScreen() {
		ActivityController<HomeActivity> home = home(app);
		assertEquals(3, articlesShown(home.get(), "10"));
		assertEquals(3, AppUtil.getHeadlinesCache(app).getHolder().getVideos().size());
		ActivityController<PreferencesActivity> settings = settings(home);

		pick(settings.get(), R.string.user_article_fontSize, "Large");
		assertEquals("Article text size: Large", summary(settings.get(), R.string.user_article_fontSize));
		// Picking Large must store font size 4 in Cfg.
		assertEquals(4, cfg.userArticleFontSize());
		pick(settings.get(), R.string.user_headlines_categoryCount, "1");
		assertEquals("Articles per category: 1", summary(settings.get(), R.string.user_headlines_categoryCount));
		pick(settings.get(), R.string.user_headlines_multimediaCount, "2");
		assertEquals("Multimedia items: 2", summary(settings.get(), R.string.user_headlines_multimediaCount));
		// Changing the multimedia count rebuilds the headlines cache asynchronously; the wait ends
		// when 2 videos remain.
		SyncServiceTest.await("the headlines rebuilt", () -> AppUtil.getHeadlinesCache(app).getHolder().getVideos().size() == 2);
		back(settings, home);

		// With one article per category, category 10 now shows 1 article instead of 3.
		assertEquals(1, articlesShown(home.get(), "10"));
		// the multimedia strip built for two items takes all five when the count is raised
		ListView list = (ListView) home.get().findViewById(android.R.id.list);
		// The list is laid out while it holds two multimedia items; raising the count to 6 leaves
		// 5 items, because that is all the cache holds, and the relaid strip must show every one
		// of them in order.
		layOut(list);
		settings = settings(home);
		pick(settings.get(), R.string.user_headlines_multimediaCount, "6");
		SyncServiceTest.await("the headlines rebuilt", () -> AppUtil.getHeadlinesCache(app).getHolder().getAllMultimedia().size() == 5);
		back(settings, home);
		layOut(list);
		assertEquals(Arrays.asList("Winter in the mountains", "Inside the flooded port", "Launch of the probe", "Faces of the market", "Harvest festival"),
				MultimediaScreensTest.texts(list, R.id.mm_desc));
	}

	private static void layOut(View view) {
		// An exact 480 by 3000 pixel layout makes the list create rows far enough down for their
		// texts to be read.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 3000);
	}

	@Test
	public void loadImagesOffLeavesImagesOutOfTheHomeScreen() {
		ActivityController<HomeActivity> home = home(app);
		ListView list = (ListView) home.get().findViewById(android.R.id.list);
		assertNotNull(list.getChildAt(0).findViewById(R.id.li_article_thumbnail));
		ActivityController<PreferencesActivity> settings = settings(home);

		// Clicking the checked setting turns image loading off.
		click(settings.get(), app.getString(R.string.user_loadImages));
		assertFalse(checked(settings.get(), R.string.user_loadImages));
		back(settings, home);
		// The request list is marked here, so only the requests of the sync below are checked for
		// img/ paths.
		int asked = server.requests().size();
		// sync left the network off, so it is brought back before start(true) queues the next
		// sync; idling one second afterwards runs work that was posted with a delay.
		online(app);
		AppUtil.getSyncManager(app).start(true);
		sync(app);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		// With image loading off, the first row has no thumbnail view and no image was requested.
		assertNull(list.getChildAt(0).findViewById(R.id.li_article_thumbnail));
		for (String request : server.requests().subList(asked, server.requests().size())) {
			assertFalse(request, request.startsWith("img/"));
		}
	}

	@Test
	public void homeScreenRowsFollowTheirSettings() {
		ActivityController<HomeActivity> home = home(app);
		assertEquals(Arrays.asList("Live blog", "Live radio", "Live video"), banners(home.get()));
		// The third banner, the live video, is closed by the user before the settings open.
		View video = ((ViewGroup) home.get().getSupportFragmentManager().findFragmentByTag(HomeActivity.FRAGMENT_TOP_BANNERS).getView()).getChildAt(2);
		video.findViewById(R.id.top_bar_close_button).performClick();
		ActivityController<PreferencesActivity> settings = settings(home);

		// Turning live blogs off leaves only the radio banner, since the video banner was closed.
		click(settings.get(), app.getString(R.string.user_homescreen_banners_live_blogs));
		assertEquals(Arrays.asList("Live radio"), banners(home.get()));
		click(settings.get(), app.getString(R.string.user_homescreen_banners_live_audio));
		assertEquals(Arrays.asList(), banners(home.get()));
		// turning a kind of row off and on again brings back the rows of that kind the user closed
		click(settings.get(), app.getString(R.string.user_homescreen_banners_live_video));
		click(settings.get(), app.getString(R.string.user_homescreen_banners_live_video));
		back(settings, home);
		assertEquals(Arrays.asList("Live video"), banners(home.get()));
	}

	@Test
	public void notificationIntervalTakesOnlyOneToSixtyMinutes() {
		PreferencesActivity settings = settings(home(app)).get();

		// 61 is refused with a toast, the dialog closes, and the stored value stays 5.
		Dialog dialog = type(settings, R.string.user_notification_interval, "61");
		assertEquals(app.getString(R.string.msg_notification_interval_invalid), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertEquals("Remind me before a program starts (minutes): 5", summary(settings, R.string.user_notification_interval));
		type(settings, R.string.user_notification_interval, "60");
		assertEquals("Remind me before a program starts (minutes): 60", summary(settings, R.string.user_notification_interval));
		// 60 is accepted, and Cfg returns it as 3600, the minutes given in seconds.
		assertEquals(3600, cfg.notifInterval());
	}

	@Test
	public void selectedServiceOpensTheChooser() {
		PreferencesActivity settings = settings(home(app)).get();

		click(settings, app.getString(R.string.user_selected_service));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The chooser intent opens MainActivity, which stays open this time and lists 2 services.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, chooser).setup().get();
		assertFalse(main.isFinishing());
		assertEquals(2, ((ListView) main.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void oneProxyAtATimeAndPortsFromOneTo65535() {
		PreferencesActivity settings = settings(home(app)).get();

		// without the proxy app the user is offered it; "no" leaves the external proxy off
		click(settings, app.getString(R.string.user_external_proxy));
		// With no proxy app installed, turning the external proxy on brings up an offer; answering
		// no leaves the setting off and its port disabled.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_orbot_no).performClick();
		assertFalse(checked(settings, R.string.user_external_proxy));
		assertFalse(pref(settings, R.string.user_external_http_proxy_port).isEnabled());

		// The other proxy setting is turned on first, then the proxy app is installed so that the
		// external proxy can be switched on without a new offer.
		click(settings, app.getString(R.string.user_psiphon_proxy));
		PackageInfo orbot = new PackageInfo();
		orbot.packageName = ExternalProxyClickListener.ORBOT_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(orbot);
		Dialog offer = ShadowDialog.getLatestDialog();
		click(settings, app.getString(R.string.user_external_proxy));
		assertTrue(checked(settings, R.string.user_external_proxy));
		// Turning the external proxy on turns the other proxy off, enables its port, and shows no
		// new dialog: the latest dialog is still the one recorded before the click.
		assertFalse(checked(settings, R.string.user_psiphon_proxy));
		assertTrue(offer == ShadowDialog.getLatestDialog());
		assertTrue(pref(settings, R.string.user_external_http_proxy_port).isEnabled());

		// 65536 is above the port range, so it is refused with a toast, the dialog stays open and
		// the port stays 8118; 8080 typed into the same dialog is then accepted.
		Dialog dialog = type(settings, R.string.user_external_http_proxy_port, "65536");
		assertEquals(app.getString(R.string.msg_invalid_port), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(8118, cfg.getHttpProxyPort());
		((EditText) dialog.findViewById(R.id.f_edit_text_dialog_edit)).setText("8080");
		dialog.findViewById(R.id.f_edit_text_dialog_button_positive).performClick();
		assertEquals("HTTP proxy port: 8080", summary(settings, R.string.user_external_http_proxy_port));
		assertEquals(8080, cfg.getHttpProxyPort());

		// Turning the other proxy on again turns the external proxy off and disables its port.
		click(settings, app.getString(R.string.user_psiphon_proxy));
		assertFalse(checked(settings, R.string.user_external_proxy));
		assertFalse(pref(settings, R.string.user_external_http_proxy_port).isEnabled());
	}

	@Test
	public void legalPagesOpenFromTheSideMenuInTheServiceLanguageFirst() {
		HomeActivity home = home(app).get();
		// titles and texts are parallel arrays: each menu entry must open a page with that title
		// and with text containing the matching phrase.
		int[] titles = { R.string.lbl_about, R.string.lbl_privacy, R.string.lbl_terms_of_use };
		String[] texts = { "About this app", "Privacy", "Terms" };
		for (int i = 0; i < titles.length; i++) {
			clickMenuEntry(home, app.getString(titles[i]));
			LegalDocsActivity page = Robolectric.buildActivity(LegalDocsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
			assertEquals(app.getString(titles[i]), ((TextView) page.findViewById(R.id.title)).getText().toString());
			String text = ((TextView) page.findViewById(R.id.text_about)).getText().toString();
			assertTrue(text, text.contains(texts[i]));
		}

		// After the service is switched to Arabic, the about page's text must be the Arabic one.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.user_selected_service), "العربية").commit();
		clickMenuEntry(home, app.getString(R.string.lbl_about));
		LegalDocsActivity page = Robolectric.buildActivity(LegalDocsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		String text = ((TextView) page.findViewById(R.id.text_about)).getText().toString();
		assertTrue(text, text.contains("عن هذا التطبيق"));
	}

	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp")
	public void tabletsShowLegalPagesInADialogInTheServiceLanguageFirst() {
		HomeActivity home = home(app).get();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.user_selected_service), "العربية").commit();

		clickMenuEntry(home, app.getString(R.string.lbl_about));
		SimpleHtmlDialog dialog = (SimpleHtmlDialog) home.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
		assertTrue(dialog.getDialog().isShowing());
		WebView page = (WebView) dialog.getDialog().findViewById(R.id.f_simple_html_webview);
		assertEquals("file:///android_asset/ar_about.html", shadowOf(page).getLastLoadedUrl());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
