/*
 * Drives the app's start through Robolectric: MainActivity's service chooser, the home screen
 * reached after a pick and a sync, and that screen's headline list, breaking news bar, live
 * banners and side menu. setUp starts the feed server through SyncServiceTest and keeps the active
 * network info as it stood. Tests that start a later sync set that info active again through the
 * shadow connectivity manager. Every activity built with launch is recorded, so tearDown can take
 * each one down to destroyed before the server stops. Most tests share the syncedHome path: launch
 * the chooser, pick the first service, open HomeActivity with the intent the pick started, then
 * call PreferencesTest.sync.
 */
package org.pritetix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.service.SyncService;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.pritetix.ui.activity.article.ArticleListPagerActivity;
import org.pritetix.ui.activity.multimedia.MultimediaScreensTest;
import org.pritetix.ui.fragment.HeadlinesFragment;
import org.pritetix.ui.fragment.ServiceSelectionFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * The start as the user meets it: the service chooser, the home screen after the first sync, and
 * the side menu, driven against the feed server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartTest {

	private App app;
	private FeedServer server;
	/**
	 * The active network as captured in setUp; tests set it active again before they start a sync
	 * of their own.
	 */
	private NetworkInfo network;
	/**
	 * Every controller built by launch, in build order, so tearDown can pause, stop and destroy
	 * each one.
	 */
	private final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		server = SyncServiceTest.startServer(app);
		network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	@After
	public void tearDown() {
		// Destroyed so that their receivers leave the broadcast manager, which outlives the test.
		for (ActivityController<?> activity : launched) {
			activity.pause().stop().destroy();
		}
		server.stop();
	}

	@Test
	public void firstLaunchShowsTheChooserAndAPickSavesTheServiceAndOpensHome() {
		MainActivity main = launch(MainActivity.class, null);
		ListView services = chooser(main);
		// The chooser's adapter order is checked by label for its first two services.
		assertEquals(Arrays.asList("English", "العربية"), Arrays.asList(services.getAdapter().getItem(0), services.getAdapter().getItem(1)));

		// Picking position 1 must start HomeActivity, store that service's label under the
		// preference savedService reads, switch the configuration's service code and finish the
		// chooser.
		assertEquals(HomeActivity.class.getName(), pick(main, 1).getComponent().getClassName());
		assertEquals("العربية", savedService());
		assertEquals("ar", AppUtil.getCfg(app).serviceCode());
		assertTrue(main.isFinishing());
	}

	@Test
	public void aSecondLaunchGoesStraightHome() {
		// A first pick stores a service, so the second MainActivity forwards to HomeActivity and
		// never adds the "selection" fragment.
		pick(launch(MainActivity.class, null), 0);

		MainActivity main = launch(MainActivity.class, null);
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("selection"));
	}

	@Test
	public void intentSelectShowsTheChooserAgain() {
		pick(launch(MainActivity.class, null), 0);

		// INTENT_SELECT shows the chooser even with a saved service; the activity stays open and
		// starts nothing until a pick is made.
		MainActivity main = launch(MainActivity.class, MainActivity.INTENT_SELECT(app));
		assertEquals(2, chooser(main).getCount());
		assertFalse(main.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void homeListsTheSyncedHeadlinesUnderTheirCategories() {
		// The expected list shows one article row before the first header, and "Floods close river
		// ports" twice, under Top stories and again under World; "# Multimedia" has no article
		// rows after it.
		assertEquals(Arrays.asList("Leaders agree on a climate fund", "# Top stories", "Record turnout in city elections", "Floods close river ports",
				"# Multimedia",
				"# World", "Floods close river ports", "Talks resume at the summit", "Aid convoy reaches mountain villages",
				"# Asia", "Harbour reopens after storm", "Rice harvest beats forecasts", "New rail line links two capitals",
				"# Business", "Markets steady as rates hold", "Small firms turn to solar power", "Shipping costs fall for a third month",
				"# Science", "Probe sends first images from the far side", "Coral reefs recover in cooler waters"), rows(syncedHome()));
	}

	@Test
	public void aServiceChangeReplacesTheHeadlinesWithTheNewServices() {
		syncedHome();
		connectivity().setActiveNetworkInfo(network);
		// Reopens the chooser with INTENT_SELECT, picks the second service and opens HomeActivity
		// with the intent that pick started; the following sync must replace every row of the
		// first service.
		HomeActivity home = launch(HomeActivity.class, pick(launch(MainActivity.class, MainActivity.INTENT_SELECT(app)), 1));
		PreferencesTest.sync(app);

		List<String> rows = rows(home);
		assertEquals("القادة يتفقون على صندوق للمناخ", rows.get(0));
		// The whole row list is the failure message, so a mismatch shows what was listed.
		assertFalse(rows.toString(), rows.contains("# World"));
	}

	@Test
	public void homeShowsTheBreakingNewsBarAndTheLiveBanners() {
		HomeActivity home = syncedHome();
		// The text view may be missing at first, so the wait checks that it exists and that its
		// parent is shown before reading the current text.
		SyncServiceTest.await("the breaking news", () -> home.findViewById(R.id.f_breaking_news_text) != null
				&& ((View) home.findViewById(R.id.f_breaking_news_text).getParent()).isShown());
		TextSwitcher breaking = (TextSwitcher) home.findViewById(R.id.f_breaking_news_text);
		assertEquals("Earthquake shakes the coast, no damage reported", ((TextView) breaking.getCurrentView()).getText().toString());

		// Each child of the top banners fragment's view is one banner, read in child order as
		// "title: description".
		ViewGroup banners = (ViewGroup) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.FRAGMENT_TOP_BANNERS).getView();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < banners.getChildCount(); i++) {
			View banner = banners.getChildAt(i);
			shown.add(text(banner, R.id.top_bar_title) + ": " + text(banner, R.id.top_bar_description));
		}
		assertEquals(Arrays.asList("Live blog: Live: the climate summit, day three", "Live radio: Radio live", "Live video: TV live"), shown);
	}

	@Test
	public void theBreakingNewsBarShowsItsArticleAfterALaterSync() {
		HomeActivity home = syncedHome();
		connectivity().setActiveNetworkInfo(network);
		// Starts a further sync through the sync manager, followed by PreferencesTest.sync; the
		// bar's current view must then show the breaking item again.
		AppUtil.getSyncManager(app).start(false);
		PreferencesTest.sync(app);

		TextSwitcher breaking = (TextSwitcher) home.findViewById(R.id.f_breaking_news_text);
		SyncServiceTest.await("the breaking news", () -> "Earthquake shakes the coast, no damage reported".equals(
				((TextView) breaking.getCurrentView()).getText().toString()));
	}

	@Test
	public void pullToRefreshStartsASync() throws Exception {
		HomeActivity home = syncedHome();
		connectivity().setActiveNetworkInfo(network);
		// Cleared so that the service start peeked after the pull is the one the pull itself
		// caused, not one left from the first sync.
		shadowOf(app).clearStartedServices();
		SwipeRefreshLayout swipe = headlines(home).getSwipeRefreshLayout();

		pull(swipe);
		assertTrue(AppUtil.getSyncManager(app).isStarted());
		assertTrue(swipe.isRefreshing());
		// peek leaves the started service in the queue; only its class is checked.
		assertEquals(SyncService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());

		PreferencesTest.sync(app);
		// Once the sync has run, the fragment must stop the spinner without further touches.
		SyncServiceTest.await("the spinner to stop", () -> !swipe.isRefreshing());
	}

	@Test
	public void theFirstHomeScreensMenuListsTheSocialMediaOfTheSyncedConfiguration() {
		HomeActivity home = syncedHome();
		for (String name : Arrays.asList("Facebook", "YouTube")) {
			// Each name is the message, so a failure says which entry was not found in the sliding
			// menu.
			assertNotNull(name, MultimediaScreensTest.find(home.getSlidingMenu(), name));
		}
		PreferencesTest.clickMenuEntry(home, "Twitter");
		// Clicking the Twitter entry starts an activity whose data is the address from the synced
		// configuration.
		assertEquals("https://twitter.example/NewsEnglish", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void theSideMenuListsTheVisibleCategoriesAndOpensOne() {
		HomeActivity home = syncedHome();
		// Opens the sliding menu before its Categories entry is clicked.
		home.toggle();
		View categories = menuEntry(home, "Categories");
		// The click expands the category rows inside the entry's own expandable content view.
		categories.performClick();
		ViewGroup list = (ViewGroup) categories.findViewById(R.id.slidingmenu_categories_expandable_content);
		assertTrue(list.isShown());
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(text(list.getChildAt(i), R.id.slidingmenu_category_title));
		}
		// Only the visible categories are listed, in order, with an "Edit categories" row last.
		assertEquals(Arrays.asList("World", "Asia", "Business", "Science", "Edit categories"), titles);

		// Cleared so that the next started activity read below is the one the category click
		// started.
		shadowOf(app).clearNextStartedActivities();
		// Child 1 is the Asia row, so the category pager must be opened with category id "11" and
		// the menu must close.
		list.getChildAt(1).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ArticleListPagerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("11", intent.getStringExtra(ArticleActivity.EXTRA_CATEGORY_ID));
		SyncServiceTest.await("the menu to close", () -> !home.getSlidingMenu().isMenuShowing());

		// going back from the category list leaves it
		ActivityController<ArticleListPagerActivity> categoryList = Robolectric.buildActivity(ArticleListPagerActivity.class, intent).setup();
		// Waits until the pager adapter has pages, so back is pressed on a loaded list.
		SyncServiceTest.await("the category pages", () -> ArticleListPagerActivity.getPagerAdapter(categoryList.get()).getCount() > 0);
		categoryList.get().onBackPressed();
		assertTrue(categoryList.get().isFinishing());
		// Built outside launch, so it is taken down here rather than in tearDown.
		categoryList.pause().stop().destroy();
	}

	@Test
	public void theActionBarToggleOpensAndClosesTheSideMenu() {
		HomeActivity home = syncedHome();
		View toggle = home.findViewById(R.id.actionbar_sidemenu_toggle_button);
		toggle.performClick();
		// The menu slides open and shut over time, so each state is awaited rather than asserted
		// at once.
		SyncServiceTest.await("the menu to open", () -> home.getSlidingMenu().isMenuShowing());
		toggle.performClick();
		SyncServiceTest.await("the menu to close", () -> !home.getSlidingMenu().isMenuShowing());
	}

	private <T extends Activity> T launch(Class<T> type, Intent intent) {
		// Records the controller first so tearDown takes it down, then setup runs create, start,
		// postCreate, resume and visible, and the activity is returned.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		launched.add(controller);
		return controller.setup().get();
	}

	private ListView chooser(MainActivity main) {
		ServiceSelectionFragment selection = (ServiceSelectionFragment) main.getSupportFragmentManager().findFragmentByTag("selection");
		return selection.getListView();
	}

	/** Picks a service in the chooser and returns the intent it starts once the service is reached. */
	private Intent pick(MainActivity main, int position) {
		ListView services = chooser(main);
		// getChildAt takes a child index, which matches the adapter position here because the list
		// is never scrolled.
		services.performItemClick(services.getChildAt(position), position, services.getItemIdAtPosition(position));
		// The home screen is started only once the pick has been handled, so the test waits for a
		// started activity, then takes it from the queue with getNextStartedActivity.
		SyncServiceTest.await("the home screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private String savedService() {
		return PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.user_selected_service), null);
	}

	/** The home screen after the first sync, which it starts itself. */
	private HomeActivity syncedHome() {
		// The first service is picked, and its intent opens HomeActivity before
		// PreferencesTest.sync, so the home screen is already open when the sync's results arrive.
		Intent intent = pick(launch(MainActivity.class, null), 0);
		HomeActivity home = launch(HomeActivity.class, intent);
		PreferencesTest.sync(app);
		return home;
	}

	/** The home screen's headline rows: category headers as "# title", then article titles. */
	private static List<String> rows(HomeActivity home) {
		ListView list = headlines(home).getHeadlinesListView();
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built straight from the adapter, so rows off screen are read too; a
			// row with neither a header nor an article title adds nothing.
			View row = adapter.getView(i, null, list);
			TextView header = (TextView) row.findViewById(R.id.li_header_title);
			TextView title = (TextView) row.findViewById(R.id.li_article_title);
			if (header != null) {
				rows.add("# " + header.getText());
			} else if (title != null) {
				rows.add(title.getText().toString());
			}
		}
		return rows;
	}

	private static HeadlinesFragment headlines(HomeActivity home) {
		return (HeadlinesFragment) home.getSupportFragmentManager().findFragmentByTag("headlines");
	}

	private static View menuEntry(HomeActivity home, String title) {
		// The fragment in R.id.menu_frame has one view group whose children are the entries; an
		// entry matches when its slidingmenu_category_title text equals the title, and no match
		// fails the test.
		ViewGroup menu = (ViewGroup) ((ViewGroup) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()).getChildAt(0);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (title.equals(text(menu.getChildAt(i), R.id.slidingmenu_category_title))) {
				return menu.getChildAt(i);
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	private static String text(View view, int id) {
		// Every view passed here must hold a TextView with the given id.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Drags the list down by 300 px, as a user pulls to refresh, then ends the spinner's move to its
	 * place, which a drawn frame would end (Robolectric draws none): that end tells the listener.
	 */
	private static void pull(ViewGroup swipe) throws Exception {
		// All events share one timestamp; x is the middle of the layout, and after the down at y
		// 10 there are fifteen moves from y 30 to 310 in steps of 20, 300 px in all.
		long time = SystemClock.uptimeMillis();
		float x = swipe.getWidth() / 2;
		swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 30; y <= 310; y += 20) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 310, 0));
		// onAnimationEnd is protected on View, so it is reached by reflection, and it is called
		// only on children that still have an animation set.
		Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
		animationEnd.setAccessible(true);
		for (int i = 0; i < swipe.getChildCount(); i++) {
			if (swipe.getChildAt(i).getAnimation() != null) {
				animationEnd.invoke(swipe.getChildAt(i));
			}
		}
	}

	private ShadowConnectivityManager connectivity() {
		// The shadow lets tests set the active network info back to the one captured in setUp.
		return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
	}
}
