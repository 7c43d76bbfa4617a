/*
 * Tests favourites end to end under Robolectric. Each test starts the feed server and runs a full
 * sync in setUp, then stars items from an article page, a list's context action or a row's star
 * button. Some tests sync again and run the purge before opening the favourites screen to check
 * the rows each kind lists. The helpers favorites, list and page lead from the favourites menu to
 * the ViewPager page scrolled into view. The others either poll with SyncServiceTest.await or idle
 * the main looper, so background loads and posted work finish before any assertion reads a view.
 */
package org.pritetix.ui.activity.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.io.File;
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
import org.pritetix.app.FileManager;
import org.pritetix.service.PurgerService;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.pritetix.ui.activity.article.ArticleListPagerActivity;
import org.pritetix.ui.activity.audio.AudioListPagerActivity;
import org.pritetix.ui.activity.multimedia.MultimediaTabsActivity;
import org.pritetix.ui.fragment.HeadlinesFragment;
import org.pritetix.ui.fragment.article.ArticleFragment;
import org.pritetix.ui.fragment.article.ArticlesFragment;
import org.pritetix.ui.fragment.audio.ProgramsFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Starring articles, videos, photo galleries, programs and clips where the user stars them, and the
 * favourites screens that list them, on the feeds of the feed server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = { FavoritesTest.RealTabHost.class, FavoritesTest.RealTabSpec.class })
public class FavoritesTest {

	/** Robolectric's own TabHost shadow adds no tab views, so MultimediaTabsActivity runs the real TabHost. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Paired with RealTabHost in the Config shadows; it declares no shadow methods, so calls on
	// TabHost.TabSpec reach the real code.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Set fresh in setUp for every test; server is the feed server the sync reads, and tearDown
	// stops it.
	private App app;
	private FeedServer server;

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		// Marks external storage as mounted before the first sync, because the article test later
		// expects its inline image as a file in the file manager's images directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = SyncServiceTest.startServer(app);
		// Every test starts with the feeds synced, so list screens have rows to show.
		SyncServiceTest.sync(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void anArticleStarredOnItsPageStaysAfterSyncAndPurgeShowsOfflineAndUnstars() throws Exception {
		// Opens the article at index 0 of category "10", titled World, directly through its
		// intent.
		ArticleActivity page = Robolectric.buildActivity(ArticleActivity.class, ArticleActivity.INTENT_CATEGORY(app, "10", "World", 0)).setup().get();
		// fragment returns only once an ArticleFragment has a view, so getView is not null here.
		TextView star = (TextView) fragment(page, ArticleFragment.class).getView().findViewById(R.id.f_article_star);
		star.performClick();
		assertEquals("\uf005", star.getText().toString());
		// the image inside the text is stored with the favourite
		File image = new File(AppUtil.getFileManager(app).getImagesDir(), FileManager.fileNameFromUrl(server.url() + "/img/flood-map.png"));
		// The image is stored in the background, so the test polls until the file exists.
		SyncServiceTest.await("the inline image", image::isFile);

		// A second sync and then the purge must leave the starred article and its image in place.
		SyncServiceTest.sync(app);
		purge();
		assertTrue(image.isFile());

		// Waits until the Articles page lists exactly one row.
		ActivityController<FavoriteListPagerActivity> pager = favorites("Articles");
		ListView list = list(pager.get(), 1);
		assertEquals("Floods close river ports", title(list, 0));

		// With the server stopped, the favourite can only render from stored data. The base URL
		// must therefore be the images directory, and the HTML must name the image file rather
		// than the remote flood-map.png.
		server.stop();
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// The click only records the start intent in the shadow, so the test builds the article
		// activity from that intent itself.
		ArticleActivity favorite = Robolectric.buildActivity(ArticleActivity.class, shadowOf(pager.get()).getNextStartedActivity()).setup().get();
		ArticleFragment article = fragment(favorite, ArticleFragment.class);
		WebView web = (WebView) article.getView().findViewById(R.id.f_article_webView);
		assertEquals("file://" + image.getParent() + "/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("src=\"" + image.getName() + "\"") && !html.contains("flood-map.png"));

		// unstarring on the favourite's page closes it, and the list drops the article
		article.getView().findViewById(R.id.f_article_star).performClick();
		assertTrue(favorite.isFinishing());
		// Pausing and resuming makes the list reload, and list(pager, 0) waits until it holds no
		// rows.
		pager.pause().resume();
		list(pager.get(), 0);
	}

	@Test
	public void articlesStarredByContextActionsAreListedUntilDeleteAll() {
		// a headline row of the home screen: long press, then the context action; the row shows a star
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.INTENT_HOME(app)).setup().get();
		// Waits for the HeadlinesFragment, then for its rows, because the list fills after the
		// sync data loads.
		ListView headlines = fragment(home, HeadlinesFragment.class).getListView();
		SyncServiceTest.await("the headlines", () -> headlines.getChildCount() > 0);
		String headline = title(headlines, 0);
		// The long press opens the context actions, and menu_favorite_unstarred is the item that
		// stars the row.
		longPress(headlines, 0);
		click(home, R.id.menu_favorite_unstarred);
		TextView date = (TextView) headlines.getChildAt(0).findViewById(R.id.li_article_date);
		// Counts ImageSpan objects over the whole date text; exactly one must be present after
		// starring.
		assertEquals(1, ((Spanned) date.getText()).getSpans(0, date.length(), ImageSpan.class).length);

		// a row of a category's list
		ArticleListPagerActivity category = Robolectric.buildActivity(ArticleListPagerActivity.class, ArticleListPagerActivity.INTENT_CATEGORY(app, "11")).setup().get();
		ListView articles = fragment(category, ArticlesFragment.class).getListView();
		SyncServiceTest.await("the articles", () -> articles.getChildCount() > 0);
		longPress(articles, 0);
		click(category, R.id.menu_favorite_unstarred);

		FavoriteListPagerActivity pager = favorites("Articles").get();
		ListView list = list(pager, 2);
		// The category's article, starred second, is expected above the home headline starred
		// first.
		assertEquals(Arrays.asList(title(articles, 0), headline), Arrays.asList(title(list, 0), title(list, 1)));

		// Deleting all must empty the list; list(pager, 0) waits until no rows remain.
		deleteAll(pager);
		list(pager, 0);
	}

	@Test
	public void aVideoAGalleryAProgramAndAClipAreListedUnderTheirTabsUntilDeletedOrUnstarred() throws Exception {
		// clickBeside finds the title on the tab's screen and clicks the star button in the row
		// that holds it.
		clickBeside(Robolectric.buildActivity(MultimediaTabsActivity.class, MultimediaTabsActivity.INTENT_VIDEO(app)).setup().get(),
				"Inside the flooded port", R.id.multimedia_star_button);
		clickBeside(Robolectric.buildActivity(MultimediaTabsActivity.class, MultimediaTabsActivity.INTENT_PHOTO(app)).setup().get(),
				"Winter in the mountains", R.id.multimedia_star_button);
		AudioListPagerActivity programs = Robolectric.buildActivity(AudioListPagerActivity.class, AudioListPagerActivity.INTENT_AUDIO(app)).setup().get();
		ListView schedule = fragment(programs, ProgramsFragment.class).getListView();
		// The programs screen fills after loading, so the test waits for the Morning Edition label
		// before long-pressing the first row.
		SyncServiceTest.await("the programs", () -> label(schedule, "Morning Edition") != null);
		longPress(schedule, 0);
		click(programs, R.id.menu_favorite_unstarred);
		clickBeside(Robolectric.buildActivity(AudioListPagerActivity.class, AudioListPagerActivity.INTENT_AUDIO_CLIPS(app)).setup().get(),
				"The summit in four minutes", R.id.li_clip_star);

		SyncServiceTest.sync(app);
		purge();

		// Each pair holds a row label of the favourites screen and the title expected on that
		// kind's page.
		String[][] tabs = { { "Videos", "Inside the flooded port" }, { "Photo galleries", "Winter in the mountains" },
				{ "Programs", "Morning Edition" }, { "Clips", "The summit in four minutes" } };
		for (String[] tab : tabs) {
			FavoriteListPagerActivity pager = favorites(tab[0]).get();
			// Only the page currently scrolled into view is searched, and label matches shown
			// views only.
			SyncServiceTest.await(tab[1] + " under " + tab[0], () -> label(page(pager), tab[1]) != null);
			// Videos are cleared with delete-all and clips are unstarred; galleries and programs
			// are only checked as present.
			if (tab[0].equals("Videos")) {
				deleteAll(pager);
				SyncServiceTest.await("an empty list", () -> label(page(pager), tab[1]) == null);
			} else if (tab[0].equals("Clips")) {
				// unstarred in the favourites, the clip leaves them
				clickBeside(pager, tab[1], R.id.li_clip_star);
				// clickBeside idles the main looper, so the clip's removal is checked at once
				// without polling.
				assertNull(label(page(pager), tab[1]));
			}
		}
	}

	/** Runs the purge that the sync starts. */
	private void purge() throws Exception {
		// Calls onHandleIntent by reflection on a service Robolectric created, so the purge runs
		// on the test thread before the next line; setAccessible lets the call through whatever
		// its declared access.
		Method handle = PurgerService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(Robolectric.buildService(PurgerService.class).create().get(), PurgerService.INTENT(app));
	}

	/** FavoritesActivity, then the row of the kind of favourite. */
	private ActivityController<FavoriteListPagerActivity> favorites(String kind) {
		// A new FavoritesActivity is built on every call, and its list of kinds is read through
		// the adapter.
		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, FavoritesActivity.INTENT_FAVORITES(app)).setup().get();
		ListView kinds = (ListView) favorites.findViewById(android.R.id.list);
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < kinds.getCount(); i++) {
			names.add(kinds.getItemAtPosition(i));
		}
		// Fixes the five labels and their order on every call, so indexOf below finds the row for
		// any of the five kinds.
		assertEquals(Arrays.asList("Articles", "Videos", "Photo galleries", "Programs", "Clips"), names);
		int row = names.indexOf(kind);
		kinds.performItemClick(kinds.getChildAt(row), row, kinds.getItemIdAtPosition(row));
		// Returns the controller rather than the activity so callers can pause and resume it.
		return Robolectric.buildActivity(FavoriteListPagerActivity.class, shadowOf(favorites).getNextStartedActivity()).setup();
	}

	/** The delete button, then OK in its confirmation dialog. */
	private void deleteAll(FavoriteListPagerActivity pager) {
		click(pager, R.id.delete_button);
		// The confirmation dialog is looked up by its fragment tag "FRAGMENT_DIALOG".
		DialogFragment dialog = (DialogFragment) pager.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
		assertEquals(app.getString(R.string.lbl_delete_all), ((TextView) dialog.getDialog().findViewById(R.id.f_yes_no_dialog_message)).getText().toString());
		dialog.getDialog().findViewById(R.id.f_yes_no_dialog_button_positive).performClick();
		// Runs the work the positive button posts, so the deletion has been applied when this
		// returns.
		ShadowLooper.idleMainLooper();
	}

	/** The article list of the tab shown, once it holds count rows. */
	private static ListView list(FavoriteListPagerActivity pager, int count) {
		// Waits until both getCount and getChildCount equal count. Adapter rows alone are not
		// enough, because title reads laid-out children. page may be null until the pager has laid
		// out its pages.
		SyncServiceTest.await(count + " favourites", () -> {
			ListView list = page(pager) == null ? null : (ListView) page(pager).findViewById(android.R.id.list);
			return list != null && list.getCount() == count && list.getChildCount() == count;
		});
		return (ListView) page(pager).findViewById(android.R.id.list);
	}

	private static View page(FavoriteListPagerActivity pager) {
		ViewPager tabs = FavoriteListPagerActivity.getPager(pager);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the pager's scroll. At 360 px
			// wide pages, a scrollX of 360 picks the second page; midway through a scroll no child
			// matches, and null is returned.
			if (tabs.getChildAt(i).getLeft() == tabs.getScrollX()) {
				return tabs.getChildAt(i);
			}
		}
		return null;
	}

	/** Clicks the button (id) beside the title shown on the activity's screen. */
	public static void clickBeside(Activity activity, String title, int id) {
		View root = activity.getWindow().getDecorView();
		SyncServiceTest.await(title, () -> label(root, title) != null);
		View row = label(root, title);
		// Climbs from the title through its parents until one holds a view with the id, which is
		// the nearest ancestor the title shares with its button.
		while (row.findViewById(id) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The text view showing text, among the views under root. */
	public static TextView label(View root, String text) {
		// isShown excludes views that are hidden or inside hidden parents, and the search is depth
		// first, so the first match in layout order wins.
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = label(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String title(ListView list, int row) {
		// row indexes the list's laid-out children, so it counts from the first row on screen.
		return ((TextView) list.getChildAt(row).findViewById(R.id.li_article_title)).getText().toString();
	}

	public static void longPress(ListView list, int row) {
		// Calls the list's long-click listener directly instead of through touch events, then
		// idles so the action mode appears.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, list.getItemIdAtPosition(row));
		ShadowLooper.idleMainLooper();
	}

	public static void click(Activity activity, int id) {
		View view = activity.getWindow().getDecorView().findViewById(id);
		// Fails with an assertion when the id is not in the activity's window.
		assertNotNull(view);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		// Polls until a matching fragment with a view exists, then searches again to return it.
		SyncServiceTest.await("a " + type.getSimpleName(), () -> find(activity, type) != null);
		return find(activity, type);
	}

	private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
		return find(activity.getSupportFragmentManager().getFragments(), type);
	}

	/** The first fragment of the type with a view, also among child fragments. */
	private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
		// A null fragment list is treated as empty.
		for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
			// Null fragments and fragments without a view are skipped along with their children. A
			// fragment of another type is searched through its child fragments, depth first.
			T found = f == null || f.getView() == null ? null : type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager().getFragments(), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
