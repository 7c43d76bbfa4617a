/*
 * Drives the list screens reached from the home screen under Robolectric. Each test reaches or
 * builds an activity, polls with SyncServiceTest.await until the synced content is laid out, then
 * clicks, drags or presses keys. It then checks the intents started, the rows shown and the
 * articles stored. setUp starts the feed server and clears registered receivers, and tearDown
 * stops the server and clears them again. The helpers below read texts out of view trees, collect
 * the home screen's category headers and synthesize touch drags. The assertions rely on the fixed
 * content the server serves, such as the three World rows.
 */
package org.pritetix.ui.activity.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.pritetix.ui.activity.article.ArticleActivityTest.home;
import static org.pritetix.ui.activity.article.ArticleActivityTest.next;
import static org.pritetix.ui.activity.article.ArticleActivityTest.shown;
import static org.pritetix.ui.activity.article.ArticleActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import gov.bbg.rfa.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.app.HeadlinesCache.HeadlinesItem;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract;
import org.pritetix.service.PlaybackTest;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.activity.LiveBlogChooserActivity;
import org.pritetix.ui.activity.PreferencesTest;
import org.pritetix.ui.activity.multimedia.MultimediaScreensTest;
import org.pritetix.ui.fragment.HeadlinesAdapter;
import org.pritetix.ui.popup.SharePopupMenu;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The list screens reached from the home screen: a category's articles, the categories and their
 * editing, search results, the live blogs and the in-app browser they open in.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleListsTest {

	private App app;
	private FeedServer server;

	@Before
	public void setUp() throws IOException {
		app = (App) RuntimeEnvironment.getApplication();
		// Receivers are cleared here and again in tearDown, so whatever an earlier test left
		// registered is gone before this test's screens register their own.
		ArticleActivityTest.forgetReceivers(app);
		server = SyncServiceTest.startServer(app);
	}

	@After
	public void tearDown() {
		server.stop();
		ArticleActivityTest.forgetReceivers(app);
	}

	@Test
	public void aCategoryHeaderOpensItsListThatSwipesToTheNextAndActsOnARow() {
		HomeActivity home = home(app);
		HeadlinesAdapter headlines = ArticleActivityTest.headlines(home);
		ListView homeList = (ListView) home.findViewById(android.R.id.list);
		// The loop clicks every header row whose category id is "10". getView builds a fresh row
		// view, so the click works even when that header is not on screen; the row id passed is
		// the position.
		for (int i = 0; i < headlines.getCount(); i++) {
			HeadlinesItem item = headlines.getItem(i);
			if (item.type == HeadlinesItem.HEADER && item.category.categoryId.equals("10")) {
				homeList.performItemClick(headlines.getView(i, null, homeList), i, i);
			}
		}
		// The header click must have started a list pager; its page 0 is the World category.
		ArticleListPagerActivity lists = next(app, ArticleListPagerActivity.class);
		// The page's view and list fill after the screen opens, and rows returns an empty list
		// until then, so the wait simply polls until three titles show.
		SyncServiceTest.await("the World list", () -> rows(lists).size() == 3);
		assertEquals("World", text(lists, R.id.pagetitle_title));
		assertEquals(Arrays.asList("Floods close river ports", "Talks resume at the summit", "Aid convoy reaches mountain villages"), rows(lists));

		// Page 1 is the Asia category, whose id is "11" as the opened article's extras below show.
		ArticleListPagerActivity.getViewPager(lists).setCurrentItem(1);
		SyncServiceTest.await("the Asia list", () -> rows(lists).size() == 3 && "Asia".equals(text(lists, R.id.pagetitle_title)));
		ListView list = list(lists);
		// Clicking row 1 starts ArticleActivity with the page's category id and the row's
		// position, so row 1 of Asia gives category "11", position 1.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent article = shadowOf(app).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("11", article.getStringExtra(ArticleActivity.EXTRA_CATEGORY_ID));
		assertEquals(1, article.getIntExtra(ArticleActivity.EXTRA_POSITION, -1));

		// A long click on row 2 brings up the row actions. Pressing the unstarred favorite marks
		// that row's article, "1103" of category "11", as starred in the provider.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		lists.findViewById(R.id.menu_favorite_unstarred).performClick();
		assertTrue(ArticleOperations.queryArticle(app.getContentResolver(), "11", "1103").starred);
		assertTrue(ArticleOperations.hasFavoriteArticles(app));

		// another category from the side menu brings this screen back on that category's page
		lists.getSlidingMenu().showMenu();
		SyncServiceTest.await("the side menu", () -> MultimediaScreensTest.find(lists.getSlidingMenu(), "Business") != null);
		PreferencesTest.clickShownMenuEntry(lists, "Business");
		// Robolectric only records started intents, so the one the menu entry started is delivered
		// to this same activity through onNewIntent. The activity must then move its pager to
		// Business rather than open a new screen.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(lists, shadowOf(app).getNextStartedActivity());
		SyncServiceTest.await("the Business list", () -> "Business".equals(text(lists, R.id.pagetitle_title)));
	}

	@Test
	public void editedCategoriesReorderAndHideOnTheListTheHomeScreenAndTheSideMenu() {
		// The sync fills the four categories before the home screen is built.
		PlaybackTest.sync(app);
		// The controller is kept so the home screen can be paused while the edit screen is open
		// and resumed after it, as going back would do.
		ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class, HomeActivity.INTENT_HOME(app));
		HomeActivity home = homeController.setup().get();
		List<String> headers = new ArrayList<String>();
		// headers refills this one list on each poll, so the later wait reuses it.
		SyncServiceTest.await("the home screen", () -> headers(home, headers).equals(Arrays.asList("World", "Asia", "Business", "Science")));
		PreferencesTest.clickMenuEntry(home, home.getString(R.string.lbl_edit_categories));
		homeController.pause();
		// The edit screen is built from the intent the menu entry started.
		CategoryListActivity categories = Robolectric.buildActivity(CategoryListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView edit = (ListView) find(categories, R.id.f_sortable_list_list);
		// Both the adapter count and the laid-out children must reach four, since drag reads row
		// views by their child index.
		SyncServiceTest.await("the edit list", () -> edit.getCount() == 4 && edit.getChildCount() == 4);
		// Dragging row 0 (World) onto row 2 (Business) moves World after Asia and Business, giving
		// Asia, Business, World, Science.
		drag(edit, 0, 2);
		SyncServiceTest.await("the drop", () -> texts(edit, R.id.li_category_edit_title).equals(Arrays.asList("Asia", "Business", "World", "Science")));
		// After the drop Science is child 3. Unchecking its box hides it, so it must vanish from
		// every list below.
		CheckBox science = (CheckBox) edit.getChildAt(3).findViewById(R.id.li_category_edit_enabler);
		science.performClick();
		assertFalse(science.isChecked());
		categories.findViewById(R.id.f_sortable_list_done).performClick();

		// After done the same screen shows a plain list of only the enabled categories in their
		// new order, so three rows.
		ListView shown = (ListView) find(categories, android.R.id.list);
		SyncServiceTest.await("the new order", () -> shown.getCount() == 3);
		assertEquals(Arrays.asList("Asia", "Business", "World"), texts(shown, android.R.id.text1));
		categories.finish();
		// Resuming the home screen must reload its headers in the edited order, without Science.
		homeController.resume();
		SyncServiceTest.await("the home screen", () -> headers(home, headers).equals(Arrays.asList("Asia", "Business", "World")));
		List<String> menu = texts(home.getSlidingMenu(), R.id.slidingmenu_category_title);
		// The side menu holds entries besides the categories, so only the span from Asia to World
		// is compared.
		assertEquals(Arrays.asList("Asia", "Business", "World"), menu.subList(menu.indexOf("Asia"), menu.indexOf("World") + 1));
		assertFalse(menu.contains("Science"));
	}

	@Test
	public void searchResultsShowUnderTheTermAndOpenTheirArticle() {
		// The result is stored under the search category before the screen is built. The article
		// intent later carries that category's id, checked against the literal "-200".
		Contract.Article result = new Contract.Article();
		result.articleId = "1101";
		result.categoryId = Contract.Category.CATEGORY_SEARCH;
		result.title = "Floods close river ports";
		ArticleOperations.insertArticle(app.getContentResolver(), result);
		SearchListActivity search = Robolectric.buildActivity(SearchListActivity.class, SearchListActivity.INTENT_SEARCH(app, "floods")).setup().get();
		assertEquals("floods", text(search, R.id.pagetitle_title));
		ListView list = (ListView) search.findViewById(android.R.id.list);
		SyncServiceTest.await("the result", () -> list.getCount() == 1 && list.getChildCount() == 1);
		assertEquals(Arrays.asList("Floods close river ports"), texts(list, R.id.li_article_title));
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent article = shadowOf(app).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("-200", article.getStringExtra(ArticleActivity.EXTRA_CATEGORY_ID));
	}

	@Test
	public void theLiveBlogBannerOpensTheBlogInTheBrowserThatGoesBackAndShares() {
		HomeActivity home = home(app);
		// The banner appears only once the synced live blog is loaded.
		SyncServiceTest.await("the banner", () -> home.findViewById(R.id.top_bar_item) != null);
		assertEquals("Live: the climate summit, day three", text(home, R.id.top_bar_description));
		home.findViewById(R.id.top_bar_item).performClick();
		WebViewActivity browser = next(app, WebViewActivity.class);
		WebView page = (WebView) browser.findViewById(R.id.webview_webview);
		// The browser loads the blog's address with the app's tracking query parameters appended.
		assertEquals("https://news.example/en/5001.html?trk1&utm_medium=app&utm_campaign=15applink1&utm_source=umbrella-app",
				shadowOf(page).getLastLoadedUrl());

		// a link on the page opens in the same view, and back returns to the blog
		String link = "https://news.example/en/5001-photos.html";
		// A false return means the WebView loads the link itself instead of handing it to another
		// app.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		// The shadow WebView keeps no history of its own, so two entries are pushed to give back
		// somewhere to return to.
		shadowOf(page).pushEntryToHistory(page.getUrl());
		shadowOf(page).pushEntryToHistory(link);
		// With history to go back to, back is consumed by calling goBack once, and the browser
		// stays open.
		assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(browser.isFinishing());

		// A mail composer accepting text/plain ACTION_SEND is registered so that the share popup
		// lists it as a target.
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		try {
			send.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// A malformed type would make the setup wrong, so it fails the test instead of being
			// ignored.
			throw new AssertionError(e);
		}
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, send);
		browser.getSupportActionBar().getCustomView().findViewById(R.id.share_button).performClick();
		SyncServiceTest.await("the share targets", () -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView targets = (ListView) PlaybackTest.find(popup.getContentView(), ListView.class);
		// Every row whose package matches the registered composer is clicked, normally just one.
		for (int i = 0; i < targets.getCount(); i++) {
			if ("org.example.mail".equals(((SharePopupMenu.PopupMenuItem) targets.getItemAtPosition(i)).packageName)) {
				targets.performItemClick(targets.getChildAt(i), i, i);
			}
		}
		// The share intent is started from the browser activity, so it is read from its shadow
		// rather than the application's.
		Intent shared = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("org.example.mail", shared.getPackage());
		// The shared text begins with the blog's title on its own line.
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Live: the climate summit, day three\n"));
	}

	@Test
	public void withSeveralLiveBlogsTheBannerOpensTheChooser() {
		PlaybackTest.sync(app);
		// The synced live blog is read back and stored again under a new id, title and address,
		// giving two live blogs in the same category.
		Contract.Article second = ArticleOperations.queryArticle(app.getContentResolver(), "-50", "5001");
		second.articleId = "5002";
		second.title = "Live: the river, hour by hour";
		second.url = "https://news.example/en/5002.html";
		ArticleOperations.insertArticle(app.getContentResolver(), second);
		HomeActivity home = ArticleActivityTest.openHome(app);
		SyncServiceTest.await("the banner", () -> home.findViewById(R.id.top_bar_item) != null);
		home.findViewById(R.id.top_bar_item).performClick();

		LiveBlogChooserActivity chooser = next(app, LiveBlogChooserActivity.class);
		AdapterView<?> blogs = (AdapterView<?>) chooser.findViewById(R.id.groupView);
		SyncServiceTest.await("the blogs", () -> blogs.getCount() == 2);
		// Row 1 of the chooser is the added blog, so the browser must load its address with query
		// parameters appended.
		blogs.performItemClick(blogs.getChildAt(1), 1, 1);
		WebViewActivity browser = next(app, WebViewActivity.class);
		assertTrue(shadowOf((WebView) browser.findViewById(R.id.webview_webview)).getLastLoadedUrl().startsWith("https://news.example/en/5002.html?"));
	}

	/**
	 * Returns null while the shown page or its view does not exist yet, so callers polling during
	 * setup get null instead of an exception.
	 */
	private static ListView list(ArticleListPagerActivity lists) {
		Fragment page = shown(lists);
		return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(android.R.id.list);
	}

	/**
	 * A missing list counts as no rows, which keeps await conditions false instead of failing.
	 */
	private static List<String> rows(ArticleListPagerActivity lists) {
		ListView list = list(lists);
		return list == null ? new ArrayList<String>() : texts(list, R.id.li_article_title);
	}

	/** The texts of the views with this id below a view (a list: its rows on screen), in order. */
	private static List<String> texts(View view, int id) {
		// The walk is depth first. A matching TextView is taken without looking below it, and for
		// a list only the laid-out rows are visited.
		List<String> texts = new ArrayList<String>();
		if (view.getId() == id && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
			}
		}
		return texts;
	}

	/**
	 * The passed list is cleared and refilled, so an awaited lambda and the code after it see the
	 * same instance.
	 */
	private static List<String> headers(HomeActivity home, List<String> headers) {
		headers.clear();
		HeadlinesAdapter adapter = ArticleActivityTest.headlines(home);
		for (int i = 0; i < adapter.getCount(); i++) {
			HeadlinesItem item = adapter.getItem(i);
			// Only headers with a positive numeric category id count. The others are left out, and
			// a non-numeric id would throw NumberFormatException.
			if (item.type == HeadlinesItem.HEADER && Integer.parseInt(item.category.categoryId) > 0) {
				headers.add(item.category.title);
			}
		}
		return headers;
	}

	private static View find(CategoryListActivity activity, int id) {
		// Waits until the edit screen's fragment has created the view, since its layout appears
		// after setup.
		SyncServiceTest.await("the view", () -> activity.findViewById(id) != null);
		return activity.findViewById(id);
	}

	/** Presses the handle of a row, moves it down onto another row and lets go. */
	private static void drag(ListView list, int from, int to) {
		View handle = list.getChildAt(from).findViewById(R.id.list_category_edit_dragger);
		int[] origin = new int[2];
		int[] at = new int[2];
		list.getLocationInWindow(origin);
		handle.getLocationInWindow(at);
		// The handle's centre is computed relative to the list. With the handle at window (300,
		// 500) and size 40x60 and the list at (0, 100), the press lands at x 320, y 430.
		float x = at[0] - origin[0] + handle.getWidth() / 2f;
		float y = at[1] - origin[1] + handle.getHeight() / 2f;
		View target = list.getChildAt(to);
		// getTop is already relative to the list, so the drop point is the target row's centre in
		// list coordinates.
		float toY = target.getTop() + target.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// All events share one down time. The move goes halfway first and then onto the target, so
		// the list sees motion before the release.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, (y + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, toY, 0));
	}
}
