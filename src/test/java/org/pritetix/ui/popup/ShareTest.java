/*
 * Drives the share popup end to end against a local feed server and link shortener. setUp copies
 * the feed fixtures into a temporary folder, empties the short link of article 1002, starts both
 * servers, points the app's preferences at them, syncs, and registers four apps for plain-text
 * send intents. Each test opens a screen, presses a share control, reads the popup's rows with
 * apps, chooses one with pick and checks the intent that was started. apps stores the popup it
 * found in shown and pick reads that same popup, so apps must run before each pick.
 */
package org.pritetix.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.pritetix.stubs.LinkShortener;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.pritetix.ui.activity.audio.AudioListPagerActivity;
import org.pritetix.ui.activity.favorite.FavoritesTest;
import org.pritetix.ui.activity.multimedia.MultimediaTabsActivity;
import org.pritetix.ui.activity.multimedia.PhotogalleryActivity;
import org.pritetix.ui.fragment.article.ArticleFragment;
import org.pritetix.ui.fragment.audio.ProgramsFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;

/**
 * The share popup: the apps that take a send intent, the most used first, and what the chosen app
 * receives for an article (with a short link from the link shortener stand-in), a photo, a video, a
 * clip and a program.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = { FavoritesTest.RealTabHost.class, FavoritesTest.RealTabSpec.class })
public class ShareTest {

	// These are registered in this order, and the first article popup is expected to list them in
	// that order. It is expected to list only the first three, since apps reads only the rows that
	// were laid out.
	private static final String[] APPS = { "Mail", "Chat", "Notes", "Social" };

	// Each test gets a fresh copy of the feeds, so the edit to articles-10.xml never reaches
	// stubs/feeds.
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private App app;
	private FeedServer server;
	private LinkShortener shortener;

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		// the feeds, with article 1002 given no short link
		Path feeds = folder.getRoot().toPath();
		// A relative path resolves against the working directory, so the tests must run from the
		// project root.
		Path source = new File("stubs/feeds").toPath();
		for (Path path : (Iterable<Path>) Files.walk(source)::iterator) {
			if (Files.isRegularFile(path)) {
				// Keeps the layout below the source, e.g. stubs/feeds/en/articles-10.xml is copied
				// to <root>/en/articles-10.xml.
				Path copy = feeds.resolve(source.relativize(path).toString());
				// Files.copy does not create missing folders, so each file's parent folder is made
				// first.
				Files.createDirectories(copy.getParent());
				Files.copy(path, copy);
			}
		}
		Path zone = feeds.resolve("en/articles-10.xml");
		// The match is exact text; if the fixture's attribute is written differently, nothing is
		// replaced and article 1002 keeps its short link.
		Files.write(zone, new String(Files.readAllBytes(zone), StandardCharsets.UTF_8).replace("twitter=\"https://t.example/en1002\"", "twitter=\"\"")
				.getBytes(StandardCharsets.UTF_8));
		// Started only after the edit, so the server reads the changed copy.
		server = FeedServer.start(feeds.toFile());
		// Takes the same resource strings the app reads, so both sides hold the same credentials.
		shortener = LinkShortener.start(app.getString(R.string.entity_bitly_username), app.getString(R.string.entity_bitly_password),
				app.getString(R.string.entity_bitly_client_id), app.getString(R.string.entity_bitly_client_secret));
		// commit writes synchronously, so the sync below already reads the local server addresses.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url_feed_server", server.url())
				.putString("bitly_authorization_url", shortener.url() + "/oauth/access_token")
				.putString("bitly_save_link_url", shortener.url() + "/v3/user/link_save?").commit();
		SyncServiceTest.sync(app);

		for (String name : APPS) {
			// This local variable hides the field, which is why the next lines reach the field as
			// this.app.
			ResolveInfo app = new ResolveInfo();
			app.nonLocalizedLabel = name;
			app.activityInfo = new ActivityInfo();
			app.activityInfo.packageName = "org.example." + name.toLowerCase();
			app.activityInfo.name = app.activityInfo.packageName + ".Share";
			// Each app is added for the same plain-text send intent, so a query for that intent
			// finds all four.
			shadowOf(this.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
		}
	}

	@After
	public void tearDown() {
		server.stop();
		shortener.stop();
	}

	@Test
	public void anArticleGoesWithTitleAndLinkToTheChosenAppAndTheMostUsedAppsComeFirst() {
		ArticleActivity page = Robolectric.buildActivity(ArticleActivity.class, ArticleActivity.INTENT_CATEGORY(app, "10", "World", 0)).setup().get();
		ArticleFragment article = FavoritesTest.fragment(page, ArticleFragment.class);

		article.getView().findViewById(R.id.f_article_share).performClick();
		// The first popup lists the apps in registration order.
		assertEquals(Arrays.asList("Mail", "Chat", "Notes"), apps(page));
		Intent sent = pick(page, "Notes");
		assertEquals("org.example.notes", sent.getPackage());
		assertEquals("Floods close river ports", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the title, a newline, and the short link taken from the feed.
		assertEquals("Floods close river ports\nhttps://t.example/en1001", sent.getStringExtra(Intent.EXTRA_TEXT));

		article.getView().findViewById(R.id.f_article_share).performClick();
		// After Notes has been picked once, it moves to the top and the others keep their order.
		assertEquals(Arrays.asList("Notes", "Mail", "Chat"), apps(page));
	}

	@Test
	public void anArticleWithoutShortLinkGetsOneFromTheShortenerAndThePlainLinkWhenItFails() {
		ArticleActivity page = Robolectric.buildActivity(ArticleActivity.class, ArticleActivity.INTENT_CATEGORY(app, "10", "World", 1)).setup().get();
		ArticleFragment article = FavoritesTest.fragment(page, ArticleFragment.class);

		article.getView().findViewById(R.id.f_article_share).performClick();
		apps(page);
		// With no short link in the feed, the link comes from the shortener; /s/1 is the first
		// link it hands out.
		assertEquals("Talks resume at the summit\n" + shortener.url() + "/s/1", pick(page, "Mail").getStringExtra(Intent.EXTRA_TEXT));

		// With the shortener down, the request fails and the article's plain link is sent instead.
		shortener.stop();
		article.getView().findViewById(R.id.f_article_share).performClick();
		apps(page);
		assertEquals("Talks resume at the summit\nhttps://news.example/en/1002.html", pick(page, "Mail").getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aVideoAPhotoAClipAndAProgramAreShared() {
		MultimediaTabsActivity videos = Robolectric.buildActivity(MultimediaTabsActivity.class, MultimediaTabsActivity.INTENT_VIDEO(app)).setup().get();
		// The long press opens the action mode whose share item share() then clicks.
		cell(videos, "Inside the flooded port").performLongClick();
		assertEquals("Inside the flooded port\nhttps://t.example/env1", share(videos, R.id.menu_share));

		MultimediaTabsActivity photos = Robolectric.buildActivity(MultimediaTabsActivity.class, MultimediaTabsActivity.INTENT_PHOTO(app)).setup().get();
		cell(photos, "Winter in the mountains").performClick();
		// The gallery is built from the intent that the photo click started.
		PhotogalleryActivity gallery = Robolectric.buildActivity(PhotogalleryActivity.class, shadowOf(photos).getNextStartedActivity()).setup().get();
		shadowOf(gallery).clickMenuItem(R.id.menu_share);
		apps(gallery);
		// A photo sends its caption and the image address on the feed server.
		assertEquals("First snow\n" + server.url() + "/img/snow-1_w600_s.png", pick(gallery, "Chat").getStringExtra(Intent.EXTRA_TEXT));

		AudioListPagerActivity clips = Robolectric.buildActivity(AudioListPagerActivity.class, AudioListPagerActivity.INTENT_AUDIO_CLIPS(app)).setup().get();
		FavoritesTest.clickBeside(clips, "The summit in four minutes", R.id.li_clip_share);
		apps(clips);
		assertEquals("The summit in four minutes\n" + server.url() + "/media/clip-summit.mp3", pick(clips, "Chat").getStringExtra(Intent.EXTRA_TEXT));

		AudioListPagerActivity programs = Robolectric.buildActivity(AudioListPagerActivity.class, AudioListPagerActivity.INTENT_AUDIO(app)).setup().get();
		ListView schedule = FavoritesTest.fragment(programs, ProgramsFragment.class).getListView();
		// The schedule fills asynchronously, so the long press waits for the program row.
		SyncServiceTest.await("the programs", () -> FavoritesTest.label(schedule, "Morning Edition") != null);
		FavoritesTest.longPress(schedule, 0);
		assertEquals("Morning Edition\n" + server.url() + "/media/morning.mp3", share(programs, R.id.menu_share));
	}

	/** The multimedia cell that shows the title. */
	private static View cell(Activity activity, String title) {
		// Cells appear only after their feed loads, so the title is awaited before it is looked
		// up.
		SyncServiceTest.await(title, () -> FavoritesTest.label(activity.getWindow().getDecorView(), title) != null);
		View cell = FavoritesTest.label(activity.getWindow().getDecorView(), title);
		// The title's own view is not long-clickable, so the loop climbs to the nearest ancestor
		// that is. A title with no such ancestor ends in an exception rather than a null.
		while (!cell.isLongClickable()) {
			cell = (View) cell.getParent();
		}
		return cell;
	}

	/** Clicks the share action of the open action mode and picks an app; returns the text sent. */
	private String share(Activity activity, int id) {
		// The action mode must already be open, as the callers' long presses leave it.
		FavoritesTest.click(activity, id);
		apps(activity);
		// Always picks Chat, one of the four registered apps.
		return pick(activity, "Chat").getStringExtra(Intent.EXTRA_TEXT);
	}

	// The popup that apps last found, which pick then reads from.
	private ListPopupWindow shown;

	/** The names of the apps that the share popup, once open, lists. */
	private List<String> apps(Activity activity) {
		// Waiting for a popup other than the last one found keeps a second share in the same test
		// from reading the old popup. On the first call both are null until a popup appears.
		ListPopupWindow before = shown;
		SyncServiceTest.await("the share popup", () -> ShadowListPopupWindow.getLatestListPopupWindow() != before
				&& ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
		shown = ShadowListPopupWindow.getLatestListPopupWindow();
		// Lets the list lay out its rows before they are counted.
		ShadowLooper.idleMainLooper();
		ListView list = shown.getListView();
		List<String> names = new ArrayList<String>();
		// Counts the child views, so only rows that were laid out are listed.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
		}
		return names;
	}

	/** Picks the app in the open share popup; returns the intent the app receives. */
	private Intent pick(Activity activity, String name) {
		ListView list = shown.getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Matches on the shown label. If no row matches, nothing is clicked and the
			// started-activity read below finds no intent.
			if (name.equals(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString())) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
			}
		}
		// Reads and removes the intent that the pick started from this activity.
		return shadowOf(activity).getNextStartedActivity();
	}
}
