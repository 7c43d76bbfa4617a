/*
 * Opens ArticleActivity the ways a user reaches it: a headline tap on the synced home screen, a
 * related story, an article id within a category, and a pritetix short link. The tests check the
 * pager's title and position indicator, the buttons for the gallery, audio and video, and pinch
 * font sizing, also in right-to-left order. setUp starts the feed server, and the shared local
 * broadcast manager is cleared both before and after each test. The static helpers form a chain:
 * home syncs and calls openHome, tapHeadline clicks one row of the headlines adapter, next builds
 * the activity the app started last, loaded waits for the pager, and shown, shownTitle and page
 * read its fragments.
 */
package org.pritetix.ui.activity.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.HeadlinesCache.HeadlinesItem;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract;
import org.pritetix.service.PlaybackService;
import org.pritetix.service.PlaybackTest;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.activity.multimedia.PhotogalleryActivity;
import org.pritetix.ui.activity.multimedia.VideoActivity;
import org.pritetix.ui.fragment.HeadlinesAdapter;
import org.pritetix.ui.fragment.HeadlinesFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.SimpleArticlePagerAdapter;

/**
 * ArticleActivity as the user reaches it: a headline of the home screen, a related story, a short
 * link. Also holds the helpers that open the synced home screen for the other screen tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

	private App app;
	/**
	 * Started in setUp and stopped in tearDown; its requests list lets tests check which feeds
	 * were fetched.
	 */
	private FeedServer server;

	@Before
	public void setUp() throws IOException {
		app = (App) RuntimeEnvironment.getApplication();
		// Cleared before the test as well as after, so receivers left by screens of earlier tests
		// are gone too.
		forgetReceivers(app);
		server = SyncServiceTest.startServer(app);
	}

	@After
	public void tearDown() {
		server.stop();
		forgetReceivers(app);
	}

	/**
	 * The local broadcast manager is one for all tests of a run: the screens that a test leaves open
	 * would hear the next test's events (a sync's end makes a home screen redraw).
	 */
	static void forgetReceivers(App app) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app);
		try {
			// mReceivers and mActions are the manager's private maps of registered receivers and
			// of actions; emptying both drops every registration at once.
			for (String name : new String[] { "mReceivers", "mActions" }) {
				Field field = LocalBroadcastManager.class.getDeclaredField(name);
				field.setAccessible(true);
				((Map<?, ?>) field.get(manager)).clear();
			}
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test rather than leaving earlier receivers in place.
			throw new AssertionError(e);
		}
	}

	@Test
	public void aHeadlineOpensItsArticleAndSwipingShowsTheNext() {
		// Article 1002 of category 10 is the second of the World category's three articles, so the
		// indicator reads 2/3.
		tapHeadline(home(app), "10", "1002");
		ArticleActivity article = loaded(next(app, ArticleActivity.class));

		assertEquals("World", text(article, R.id.pagetitle_title));
		assertEquals("2/3", text(article, R.id.pagetitle_indicator));
		assertEquals("Talks resume at the summit", shownTitle(article));

		// Left to right, pager index 2 is the third article, shown as 3/3.
		article.mPager.setCurrentItem(2);
		assertEquals("3/3", text(article, R.id.pagetitle_indicator));
		assertEquals("Aid convoy reaches mountain villages", shownTitle(article));
	}

	@Test
	public void theArticleButtonsOpenTheGalleryAndStartTheAudioAndTheVideo() {
		tapHeadline(home(app), "10", "1001");
		View page = shown(loaded(next(app, ArticleActivity.class))).getView();

		page.findViewById(R.id.f_article_photogallery).performClick();
		// The gallery intent's CONTENT extra carries the article's image paths.
		assertTrue(next(app, PhotogalleryActivity.class).getIntent().getStringExtra("CONTENT").contains("/img/flood-1"));

		// Cleared so the next started service is the one the audio button starts.
		shadowOf(app).clearStartedServices();
		page.findViewById(R.id.f_article_audio).performClick();
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(PlaybackService.class.getName(), play.getComponent().getClassName());
		assertEquals("actionPlay", play.getAction());

		page.findViewById(R.id.f_article_video).performClick();
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		// The video intent's data is the media address on the feed server.
		assertEquals(server.url() + "/media/flood.mp4", video.getDataString());
	}

	@Test
	public void aRelatedStoryOpensItsArticleInItsCategory() {
		tapHeadline(home(app), "-90", "3001");
		View page = shown(loaded(next(app, ArticleActivity.class))).getView();

		// The first related story, tagged 0, opens in its own category at 2 of 3, as it does when
		// tapped from the home screen.
		page.findViewById(R.id.f_article_related_stories).findViewWithTag(0).performClick();
		ArticleActivity related = loaded(next(app, ArticleActivity.class));
		assertEquals("Talks resume at the summit", shownTitle(related));
		assertEquals("2/3", text(related, R.id.pagetitle_indicator));
	}

	/** Services that disable HTML articles get the SimpleArticlePagerAdapter (service_html_article_disabled). */
	@Test
	public void withoutHtmlTheImageOpensTheGalleryAndARelatedStoryItsArticle() {
		tapHeadline(home(app), "-90", "3001");
		// The activity is only created, so its adapter can be swapped before start; the page title
		// fragment is given the new adapter too, so its title and indicator follow it.
		ActivityController<ArticleActivity> controller = Robolectric.buildActivity(ArticleActivity.class, shadowOf(app).getNextStartedActivity()).create();
		ArticleActivity article = controller.get();
		article.mAdapter = new SimpleArticlePagerAdapter(article, article.getSupportFragmentManager());
		article.mPager.setAdapter(article.mAdapter);
		ArticleActivity.getPageTitleFragment(article).setPageInfoProvider(article.mAdapter);
		// The remaining lifecycle steps are run by hand in the order setup would run them.
		View page = shown(loaded(controller.start().postCreate(null).resume().visible().get())).getView();
		assertEquals("Leaders agree on a climate fund", shownTitle(article));

		TextView content = (TextView) page.findViewById(R.id.f_simple_article_content);
		// The simple layout's content starts at 16 px; a pinch widening from 200 through 280 to
		// 330 must bring it to 20 px.
		assertEquals(16, content.getTextSize(), 0.01f);
		// The pinch is sent to the scroll view, centred on the article title inside it.
		pinch(page.findViewById(R.id.simple_article_scrollview), page.findViewById(R.id.f_simple_article_title), 200, 280, 330);
		SyncServiceTest.await("the new size", () -> content.getTextSize() != 16);
		assertEquals(20, content.getTextSize(), 0.01f);

		page.findViewById(R.id.simple_article_image).performClick();
		assertTrue(next(app, PhotogalleryActivity.class).getIntent().getStringExtra("CONTENT").contains("/img/climate"));

		page.findViewById(R.id.f_simple_article_related_stories).findViewWithTag(0).performClick();
		assertEquals("Talks resume at the summit", shownTitle(loaded(next(app, ArticleActivity.class))));
	}

	@Test
	public void aPinchOnTheArticleChangesTheFontSizeOfTheOpenPages() {
		tapHeadline(home(app), "10", "1001");
		ArticleActivity article = loaded(next(app, ArticleActivity.class));
		// The neighbouring page must exist too, since a pinch has to rescale every open page and
		// not only the shown one.
		SyncServiceTest.await("the next page", () -> page(article, 1) != null);
		float first = titleSize(page(article, 0));
		float second = titleSize(page(article, 1));

		View text = shown(article).getView().findViewById(R.id.f_article_webView);
		pinch(text, text, 200, 280, 330);
		SyncServiceTest.await("the new size", () -> titleSize(page(article, 1)) != second);
		// The saved font size setting goes from 3 to 4 and every open title grows by 20/16, so a
		// 16 px title would become 20 px; closing the pinch from 330 to 200 returns the setting to
		// 3 and the first size.
		assertEquals(4, AppUtil.getCfg(app).userArticleFontSize());
		assertEquals(first * 20 / 16, titleSize(page(article, 0)), 0.01f);
		assertEquals(second * 20 / 16, titleSize(page(article, 1)), 0.01f);

		pinch(text, text, 330, 250, 200);
		SyncServiceTest.await("the old size", () -> titleSize(page(article, 0)) != first * 20 / 16);
		assertEquals(3, AppUtil.getCfg(app).userArticleFontSize());
		assertEquals(first, titleSize(page(article, 0)), 0.01f);
	}

	/** Right to left the pager index runs against the article order; a swipe must keep both in step. */
	@Test
	public void rightToLeftAReloadKeepsTheSwipedArticle() {
		// The second service's label is stored directly, so the sync fetches that service's feeds.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_selected_service", "العربية").commit();
		tapHeadline(home(app), "20", "4001");
		ArticleActivity article = loaded(next(app, ArticleActivity.class));
		List<Contract.Article> articles = ArticleOperations.queryArticles(app.getContentResolver(), "20");
		// Tapping 4001 shows the category's first article at indicator 1/2.
		assertEquals(articles.get(0).title, shownTitle(article));
		assertEquals("1/2", text(article, R.id.pagetitle_indicator));

		// Right to left, the first article sits at the higher index, so index 0 holds the second
		// article, shown as 2/2.
		article.mPager.setCurrentItem(0);
		assertEquals(articles.get(1).title, shownTitle(article));
		assertEquals("2/2", text(article, R.id.pagetitle_indicator));

		// the server publishes zone 20 anew, a sync stores it again and the pager reloads
		Contract.Article before = article.mAdapter.getArticle(0);
		ContentValues oldCode = new ContentValues();
		oldCode.put("update_code", "old");
		// Marking category 20's update code as "old" makes the next sync fetch its articles again;
		// only requests made after "asked" are checked for that fetch.
		app.getContentResolver().update(Contract.Categories.buildCategoryUri("20"), oldCode, null, null);
		int asked = server.requests().size();
		SyncServiceTest.sync(app);
		assertTrue(server.requests().subList(asked, server.requests().size()).contains("ar/articles.xml?zone=20"));
		SyncServiceTest.await("the reload", () -> article.mAdapter.getArticle(0) != before);
		// After the reload the pager must still show the second article at 2/2.
		assertEquals(articles.get(1).title, shownTitle(article));
		assertEquals("2/2", text(article, R.id.pagetitle_indicator));
	}

	/** Right to left, an article found by its id in its category (a story link, a related story) is the one shown. */
	@Test
	public void rightToLeftAnArticleOpenedByItsIdIsTheOneShown() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_selected_service", "العربية").commit();
		PlaybackTest.sync(app);
		Contract.Article first = ArticleOperations.queryArticles(app.getContentResolver(), "20").get(0);
		// Each launch extra is tried with EXTRA_SHOW_WITHIN_CATEGORIES set; either way the first
		// article of category 20 must be the one shown.
		for (String launch : new String[] { ArticleActivity.EXTRA_SHOW_WITHIN_CATEGORIES, ArticleActivity.EXTRA_RELATED_STORY }) {
			Intent open = new Intent(app, ArticleActivity.class).putExtra(ArticleActivity.EXTRA_ARTICLE_ID, first.articleId)
					.putExtra(ArticleActivity.EXTRA_CATEGORY_ID, "20").putExtra(ArticleActivity.EXTRA_SHOW_WITHIN_CATEGORIES, true).putExtra(launch, true);
			assertEquals(launch, first.title, shownTitle(loaded(Robolectric.buildActivity(ArticleActivity.class, open).setup().get())));
		}
	}

	@Test
	public void aShortLinkOpensItsArticleFetchedFromTheServer() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pritetix://article/1202"));
		// The short link must resolve to ArticleActivity through the package manager; the class is
		// then set explicitly so Robolectric can build the activity.
		assertEquals(ArticleActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		link.setClassName(app, ArticleActivity.class.getName());

		ArticleActivity article = loaded(Robolectric.buildActivity(ArticleActivity.class, link).setup().get());
		// The linked article is shown alone (1/1), its title is read back from category -60, and
		// the server must have been asked for it by id.
		assertEquals("1/1", text(article, R.id.pagetitle_indicator));
		assertEquals(title("1202"), shownTitle(article));
		assertTrue(server.requests().contains("en/article.xml?id=1202"));
	}

	/** Syncs against the feed server, then opens the home screen. */
	static HomeActivity home(App app) {
		PlaybackTest.sync(app);
		return openHome(app);
	}

	/** Opens the home screen and waits for its headlines. */
	static HomeActivity openHome(App app) {
		// The wait covers headlines that load after creation; clearing the started activities then
		// leaves the queue empty for the tap that follows.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.INTENT_HOME(app)).setup().get();
		SyncServiceTest.await("the headlines", () -> headlines(home).getCount() > 0);
		shadowOf(app).clearNextStartedActivities();
		return home;
	}

	static HeadlinesAdapter headlines(HomeActivity home) {
		return ((HeadlinesFragment) home.getSupportFragmentManager().findFragmentByTag("headlines")).getHeadlinesAdapter();
	}

	static void tapHeadline(HomeActivity home, String categoryId, String articleId) {
		HeadlinesAdapter adapter = headlines(home);
		ListView list = (ListView) home.findViewById(android.R.id.list);
		for (int i = 0; i < adapter.getCount(); i++) {
			HeadlinesItem item = adapter.getItem(i);
			// Items without an article are skipped, and both ids must match, since one article can
			// be listed under several categories.
			if (item.article != null && item.article.articleId.equals(articleId) && item.category.categoryId.equals(categoryId)) {
				// The row view is built from the adapter, so the row is found even when it is off
				// screen.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no headline " + articleId + " in " + categoryId);
	}

	/** The activity the app started last, checked for its class and set up. */
	static <T extends Activity> T next(App app, Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static ArticleActivity loaded(ArticleActivity article) {
		// Waits until the adapter holds articles and a page of the pager is on screen.
		SyncServiceTest.await("the articles", () -> article.mAdapter.getCount() > 0 && shown(article) != null);
		return article;
	}

	/** The pager page on screen. */
	static Fragment shown(FragmentActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// A pager page is a fragment placed in R.id.viewPager; the one on screen has its
			// user-visible hint set and a created view.
			if (fragment != null && fragment.getId() == R.id.viewPager && fragment.getUserVisibleHint() && fragment.getView() != null) {
				return fragment;
			}
		}
		return null;
	}

	private static Fragment page(ArticleActivity article, int index) {
		// A page is matched by comparing its article_title text with the adapter's page title at
		// the index; null until that page's view exists.
		String title = article.mAdapter.getPageTitle(index);
		for (Fragment fragment : article.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.getId() == R.id.viewPager && fragment.getView() != null
					&& title.equals(((TextView) fragment.getView().findViewById(R.id.article_title)).getText().toString())) {
				return fragment;
			}
		}
		return null;
	}

	static String shownTitle(ArticleActivity article) {
		View view = shown(article).getView();
		TextView title = (TextView) view.findViewById(R.id.article_title);
		// Falls back to the simple layout's title view when the page has no article_title view.
		return (title != null ? title : (TextView) view.findViewById(R.id.f_simple_article_title)).getText().toString();
	}

	private static float titleSize(Fragment page) {
		return ((TextView) page.getView().findViewById(R.id.article_title)).getTextSize();
	}

	private String title(String articleId) {
		return ArticleOperations.queryArticle(app.getContentResolver(), "-60", articleId).title;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Two fingers put down around the middle of a view inside the target, moved apart or together
	 * through the given spans, then lifted.
	 */
	private static void pinch(View target, View at, int... spans) {
		int[] origin = new int[2];
		int[] middle = new int[2];
		target.getLocationInWindow(origin);
		at.getLocationInWindow(middle);
		// x and y are the middle of "at" in target's own coordinates, worked out from both views'
		// window positions.
		float x = middle[0] - origin[0] + at.getWidth() / 2f;
		float y = middle[1] - origin[1] + at.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		int first = spans[0];
		int last = spans[spans.length - 1];
		// Sets the pointer index in the action to 1, so the second finger's down and up refer to
		// pointer 1.
		int pointerShift = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// One finger goes down, then the second at the first span; the pair moves through every
		// span, then the second finger lifts, then the first, both at the last span.
		target.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, properties, x, y, first));
		target.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | pointerShift, 2, properties, x, y, first));
		for (int span : spans) {
			target.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 2, properties, x, y, span));
		}
		target.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | pointerShift, 2, properties, x, y, last));
		target.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 1, properties, x, y, last));
	}

	/** The first finger at (x, y), the second a span away on the diagonal. */
	private static MotionEvent event(long down, int action, int pointers, MotionEvent.PointerProperties[] properties, float x, float y, int span) {
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			// The second finger is placed span/√2 along both axes, so the fingers lie span apart:
			// span 200 puts it about 141.4 px right and 141.4 px down.
			coords[i].x = x + i * span / 1.4142f;
			coords[i].y = y + i * span / 1.4142f;
		}
		// The down time is shared by every event and the event time is taken now; meta and button
		// state are 0, x and y precision are 1, and device, edge flags, source and flags are 0.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
