/*
 * Tests the multimedia screens after one full sync: the tabs screen opened from the side menu and
 * from the home header, the list screen, and the strip of the two-pane home screen. setUp waits
 * until the headlines cache holds 3 videos and the multimedia cache holds 5 items, and the list
 * assertions depend on exactly those counts. Tab lists are reached through fragments tagged with
 * the tab's name. The text helpers walk view trees depth first, building rows through the adapter
 * so that off-screen rows are read too. HomeActivity.mMultimediaTypeToDisplay is static state
 * shared between tests, so tearDown restores it.
 */
package org.pritetix.ui.activity.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import org.pritetix.app.AppUtil;
import org.pritetix.app.HeadlinesCache;
import org.pritetix.provider.Contract;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.activity.favorite.FavoritesTest;
import org.pritetix.ui.fragment.HeadlinesFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The multimedia screens on the synced feeds: the tabs from the side menu and the home screen's
 * header, the list, and the two-pane home screen's strip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { FavoritesTest.RealTabHost.class, FavoritesTest.RealTabSpec.class })
public class MultimediaScreensTest {

	// Set fresh in setUp for every test; tearDown stops the server.
	private App app;
	private FeedServer server;

	@Before
	public void setUp() throws IOException {
		app = (App) RuntimeEnvironment.getApplication();
		server = SyncServiceTest.startServer(app);
		SyncServiceTest.sync(app);
		// The sync fills both caches in the background, so setUp polls until they hold 3 videos
		// and 5 items in all; these give the 3 video, 2 photo and 5 mixed rows checked below.
		SyncServiceTest.await("the caches", () -> AppUtil.getHeadlinesCache(app).getHolder().getVideos().size() == 3
				&& AppUtil.getMultimediaCache(app).getHolder().getAllMultimedia().size() == 5);
	}

	@After
	public void tearDown() {
		server.stop();
		// the app's start value, which the strip's toggles change
		HomeActivity.mMultimediaTypeToDisplay = 3;
	}

	@Test
	public void sideMenuOpensTheVideoTabThenThePhotoTabOpensAGallery() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.INTENT_HOME(app)).setup().get();
		// Opens the side menu first, because clickText searches the sliding menu's views.
		home.findViewById(R.id.actionbar_sidemenu_toggle_button).performClick();
		clickText(home.getSlidingMenu(), "Video");
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MultimediaTabsActivity.class.getName(), intent.getComponent().getClassName());

		MultimediaTabsActivity tabs = Robolectric.buildActivity(MultimediaTabsActivity.class, intent).setup().get();
		FragmentTabHost tabHost = (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
		// From the side menu both tabs are shown, labelled Video and Photo, with Video selected.
		assertEquals(View.VISIBLE, tabHost.getTabWidget().getVisibility());
		assertEquals(Arrays.asList("Video", "Photo"), texts(tabHost.getTabWidget(), R.id.title));
		assertEquals("Video", tabHost.getCurrentTabTag());
		assertEquals(Arrays.asList("Inside the flooded port", "Launch of the probe", "Harvest festival"), shownTitles(tabs, "Video"));

		// Clicking the second tab view switches tabs; idling runs the fragment change before the
		// Photo list is read.
		tabHost.getTabWidget().getChildTabViewAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Winter in the mountains", "Faces of the market"), shownTitles(tabs, "Photo"));
		clickText(list(tabs, "Photo"), "Faces of the market");
		Intent gallery = shadowOf(tabs).getNextStartedActivity();
		assertEquals(PhotogalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// The CONTENT extra must end with the chosen gallery's image name and the caption "The
		// baker".
		assertTrue(gallery.getStringExtra("CONTENT").endsWith("face-2_w600_s.png;The baker"));
	}

	@Test
	public void homeHeaderOpensAllMultimediaInOneTabAndAVideoPlaysAtOnce() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.INTENT_HOME(app)).setup().get();
		// Idles so the headlines fragment has filled its list before it is searched.
		ShadowLooper.idleMainLooper();
		ListView headlines = ((HeadlinesFragment) home.getSupportFragmentManager().findFragmentByTag("headlines")).getHeadlinesListView();
		int header = -1;
		// The header < 0 test stops the loop at the first multimedia header row.
		for (int i = 0; header < 0 && i < headlines.getCount(); i++) {
			if (((HeadlinesCache.HeadlinesItem) headlines.getItemAtPosition(i)).type == HeadlinesCache.HeadlinesItem.HEADER_MULTIMEDIA) {
				header = i;
			}
		}
		// A fresh row for the header is built with getView and clicked, with its position also
		// passed as the id.
		headlines.performItemClick(headlines.getAdapter().getView(header, null, headlines), header, header);
		Intent intent = shadowOf(home).getNextStartedActivity();

		MultimediaTabsActivity tabs = Robolectric.buildActivity(MultimediaTabsActivity.class, intent).setup().get();
		FragmentTabHost tabHost = (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
		// From the header a single tab tagged "" is used and the tab bar is hidden; five items mix
		// photos and videos in one list.
		assertEquals(View.GONE, tabHost.getTabWidget().getVisibility());
		assertEquals(Arrays.asList("Winter in the mountains", "Inside the flooded port", "Launch of the probe", "Faces of the market",
				"Harvest festival"), shownTitles(tabs, ""));
		clickText(list(tabs, ""), "Inside the flooded port");
		Intent video = shadowOf(tabs).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		// The video activity receives the media file's URL on the feed server as its data.
		assertEquals(server.url() + "/media/flood.mp4", video.getDataString());
	}

	@Test
	public void theListStarsAndUnstarsAnItem() {
		ActivityController<MultimediaListActivity> screen = Robolectric.buildActivity(MultimediaListActivity.class,
				MultimediaListActivity.INTENT_MULTIMEDIA(app)).setup();
		MultimediaListActivity activity = screen.get();
		// The five rows are read through the adapter, so rows beyond the screen are included.
		ListView list = activity.getFragment().getListView();
		assertEquals(Arrays.asList("Winter in the mountains", "Inside the flooded port", "Launch of the probe", "Faces of the market",
				"Harvest festival"), rowTitles(list));

		// getView with a null convertView builds a new row each time, so after each click the star
		// is read from a newly built row; position 2 is "Launch of the probe".
		View row = list.getAdapter().getView(2, null, list);
		TextView star = (TextView) row.findViewById(R.id.multimedia_star_button);
		assertEquals("\uf006", star.getText().toString());
		star.performClick();
		// Starring a video must add exactly that item to the favourite videos queried for "en".
		assertEquals(Arrays.asList("Launch of the probe"), titles(MultimediaOperations.queryFavouriteVideos(app.getContentResolver(), "en")));
		star = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.multimedia_star_button);
		assertEquals("\uf005", star.getText().toString());

		star.performClick();
		assertEquals(Arrays.asList(), titles(MultimediaOperations.queryFavouriteVideos(app.getContentResolver(), "en")));
		assertEquals("\uf006", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.multimedia_star_button)).getText().toString());

		// paused and resumed, the list still takes one sync's refresh once
		screen.pause().resume();
		// A one-element array lets the anonymous observer count; exactly one onChanged must follow
		// the single sync broadcast after pause and resume.
		int[] refreshes = {0};
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshes[0]++;
			}
		});
		AppUtil.getBroadcaster(app).send("eventSyncCompleted");
		// Runs the broadcast's delivery before the count is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(1, refreshes[0]);
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp")
	public void twoPaneStripShowsAllMultimediaAndStarsAGallery() {
		// The sw600dp qualifiers give the two-pane layout with the multimedia strip.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.INTENT_HOME(app)).setup().get();
		View strip = home.findViewById(R.id.a_home_frame_multimedia);
		// While the strip shows every type, the start value 3, its photo toggle is gone.
		assertEquals(View.GONE, strip.findViewById(R.id.multimediaPhotoBtn).getVisibility());
		// the newest four, as many as the user's multimedia count
		assertEquals(Arrays.asList("Winter in the mountains", "Inside the flooded port", "Launch of the probe", "Faces of the market"),
				texts(strip.findViewById(R.id.gallery_video), R.id.mm_desc));

		// The first item of the strip is the gallery "Winter in the mountains", so its star must
		// change the favourite photos.
		TextView star = (TextView) ((ViewGroup) strip.findViewById(R.id.gallery_video)).getChildAt(0).findViewById(R.id.multimedia_star_button);
		star.performClick();
		assertEquals("\uf005", star.getText().toString());
		assertEquals(Arrays.asList("Winter in the mountains"), titles(MultimediaOperations.queryFavouritePhotos(app.getContentResolver(), "en")));
		star.performClick();
		assertEquals("\uf006", star.getText().toString());
		assertEquals(Arrays.asList(), titles(MultimediaOperations.queryFavouritePhotos(app.getContentResolver(), "en")));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp")
	public void twoPaneStripTogglesBetweenVideosAndPhotos() {
		// The strip's toggles show when it starts on videos (type 0) rather than on everything (3).
		HomeActivity.mMultimediaTypeToDisplay = 0;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.INTENT_HOME(app)).setup().get();
		View strip = home.findViewById(R.id.a_home_frame_multimedia);
		assertEquals(View.VISIBLE, strip.findViewById(R.id.gallery_video_wrapper).getVisibility());
		assertEquals(View.INVISIBLE, strip.findViewById(R.id.gallery_photo_wrapper).getVisibility());
		assertEquals(Arrays.asList("Inside the flooded port", "Launch of the probe", "Harvest festival"),
				texts(strip.findViewById(R.id.gallery_video), R.id.mm_desc));

		strip.findViewById(R.id.multimediaPhotoBtn).performClick();
		assertEquals(View.INVISIBLE, strip.findViewById(R.id.gallery_video_wrapper).getVisibility());
		assertEquals(Arrays.asList("Winter in the mountains", "Faces of the market"), texts(strip.findViewById(R.id.gallery_photo_wrapper), R.id.mm_desc));
		// The photo toggle stores 1 in the static field.
		assertEquals(1, HomeActivity.mMultimediaTypeToDisplay);

		strip.findViewById(R.id.multimediaVideoBtn).performClick();
		assertEquals(View.VISIBLE, strip.findViewById(R.id.gallery_video_wrapper).getVisibility());
		assertEquals(View.INVISIBLE, strip.findViewById(R.id.gallery_photo_wrapper).getVisibility());
	}

	private static List<String> titles(List<Contract.Multimedia> multimedias) {
		List<String> titles = new ArrayList<String>();
		for (Contract.Multimedia multimedia : multimedias) {
			titles.add(multimedia.title);
		}
		return titles;
	}

	private static ListView list(MultimediaTabsActivity tabs, String tab) {
		// Each tab's ListFragment is tagged with its tab name; the header's single tab uses "".
		return ((ListFragment) tabs.getSupportFragmentManager().findFragmentByTag(tab)).getListView();
	}

	private static List<String> shownTitles(MultimediaTabsActivity tabs, String tab) {
		// Idles first so a pending tab change has attached its fragment before the list is read.
		ShadowLooper.idleMainLooper();
		return rowTitles(list(tabs, tab));
	}

	/** The titles of all rows, as scrolling through the list shows them. */
	static List<String> rowTitles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Iterates the adapter's count rather than the laid-out children, building each row, so
		// every row is included whether or not it is on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.addAll(texts(list.getAdapter().getView(i, null, list), R.id.mm_desc));
		}
		return titles;
	}

	/** The texts of the shown views with this id below root, in layout order. */
	public static List<String> texts(View root, int id) {
		List<String> texts = new ArrayList<String>();
		collect(root, id, texts);
		return texts;
	}

	private static void collect(View view, int id, List<String> texts) {
		// Views that are INVISIBLE or GONE are skipped with their whole subtree, so texts in
		// hidden wrappers are not collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() == id && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, texts);
			}
		}
	}

	/** Clicks the nearest clickable view that holds the text view showing text. */
	static void clickText(View root, String text) {
		// Unlike FavoritesTest.label, find ignores visibility and returns the first match depth
		// first.
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		// Climbs to the nearest ancestor with a click listener, since the text view itself usually
		// has none.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	public static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
