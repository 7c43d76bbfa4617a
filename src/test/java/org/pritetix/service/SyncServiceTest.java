/*
 * Tests a full sync, a sync that is stopped, zones that fail, and the image purge, all against a
 * local feed server that serves files from stubs/feeds and keeps a list of the request paths it
 * received. The static helpers are shared with other tests. startServer starts a server and stores
 * its address, sync starts a sync through the sync manager and runs the queued SyncService until
 * it reports completion, startedSync takes a sync that the app queued on its own, and await polls
 * a condition while idling the main looper. Robolectric only records started services, so each
 * helper builds and drives the service itself. The tests then read the provider's tables, the
 * broadcast sync events and the server's request list.
 */
package org.pritetix.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.FileManager;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract;
import org.pritetix.stubs.FeedServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sync, its stop and the purge against the feed server stand-in. Also holds the helpers that
 * start the server and run a sync as SyncManager.start does, for the cache tests.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	/**
	 * These are the tables that counts() queries, each one as a path under the provider's base
	 * content URI.
	 */
	private static final String[] TABLES = { "categories", "articles", "relatedstories", "multimedia", "programs", "clips" };

	private App app;
	private ContentResolver resolver;
	private FeedServer server;

	@Before
	public void setUp() throws IOException {
		app = (App) RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		server = startServer(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	public static FeedServer startServer(Context context) throws IOException {
		FeedServer server = FeedServer.start(new File("stubs/feeds"));
		// The address is committed synchronously under url_feed_server, so it is stored before the
		// caller starts a sync.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("url_feed_server", server.url()).commit();
		return server;
	}

	/** Starts a sync as SyncManager.start does and runs it to eventSyncCompleted; returns the sync events. */
	public static List<Intent> sync(App app) {
		return run(app, startSync(app));
	}

	private static ServiceController<SyncService> startSync(App app) {
		// Clearing the recorded services first makes the next started service the one that
		// start(true) queues, not an intent left over from earlier.
		shadowOf(app).clearStartedServices();
		AppUtil.getSyncManager(app).start(true);
		// With no active network a failing sync can not go on to probe public hosts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Only onCreate runs here; run delivers the command later, so a caller can stop the sync
		// in between, as aStoppedSyncSkipsTheFeedsAndStillCompletes does.
		return Robolectric.buildService(SyncService.class, shadowOf(app).getNextStartedService()).create();
	}

	private static List<Intent> run(App app, ServiceController<SyncService> service) {
		// The events are kept in arrival order, and the receiver is registered before startCommand
		// so that no early progress event is missed.
		final List<Intent> events = new ArrayList<Intent>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				events.add(intent);
			}
		};
		AppUtil.getBroadcaster(app).register(receiver, "eventSyncProgressUpdated", "eventSyncCompleted", "eventSyncError");
		service.startCommand(0, 1);
		// The wait ends only when the latest event is eventSyncCompleted; a progress or error
		// event at the end keeps it polling until the 60 s limit.
		await("eventSyncCompleted", () -> !events.isEmpty() && "eventSyncCompleted".equals(events.get(events.size() - 1).getAction()));
		// Unregistering keeps the events of a later sync out of this list, and destroy ends the
		// service before the next sync builds a new one.
		AppUtil.getBroadcaster(app).unregister(receiver);
		service.destroy();
		return events;
	}

	/** Takes the sync that the app has started off the started services, once it has started one. */
	public static Intent startedSync(App app) {
		ComponentName sync = new ComponentName(app, SyncService.class);
		// The test waits until any recorded start targets SyncService; intents the app started
		// before it are then popped and thrown away, so for a queue of a push intent followed by a
		// sync intent the loop discards the push intent and returns the sync intent.
		await("the sync to start", () -> shadowOf(app).getAllStartedServices().stream().anyMatch(i -> sync.equals(i.getComponent())));
		Intent intent = shadowOf(app).getNextStartedService();
		while (!sync.equals(intent.getComponent())) {
			intent = shadowOf(app).getNextStartedService();
		}
		return intent;
	}

	/** Idles the main looper, so local broadcasts arrive, until the condition holds or 60 s pass. */
	public static void await(String what, BooleanSupplier condition) {
		// The deadline is 60000 ms from the call; fail throws, which is the only way out of the
		// loop other than the condition holding.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Idling runs posted work and local broadcasts on the main looper, and the 10 ms sleep
			// gives background threads time to progress between checks; an interrupt becomes a
			// test failure.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void fullSyncFillsTheProviderAndASecondSyncReplacesIt() {
		List<Intent> events = sync(app);

		// After completion the sync manager must report that no sync is running, and the last
		// progress value must be 1 within 0.0001, with the whole list printed if it is not.
		assertFalse(AppUtil.getSyncManager(app).isStarted());
		List<Float> progress = progress(events);
		assertEquals(progress.toString(), 1f, progress.get(progress.size() - 1), 0.0001f);
		// The editable categories come back ordered by category_id.
		assertEquals(Arrays.asList("10", "11", "12", "13"), editableCategoryIds());
		assertEquals(Arrays.asList("1001", "1002", "1003"), articleIds("10"));
		assertEquals(2, articleIds("13").size());
		assertEquals(Arrays.asList("5001"), articleIds("-50"));
		assertEquals(Arrays.asList("2001"), articleIds("-100"));
		assertEquals(Arrays.asList("3001", "3002", "1001"), articleIds("-90"));
		// 6 fixed and 4 zone categories; 11 zone, 1 live, 1 breaking and 3 top articles; the related stories of 1001, 3001
		// and 1202; 3 videos and 2 galleries of the multimedia feed and the galleries of 1001 and 1201
		Map<String, Integer> counts = counts();
		// counts() uses a TreeMap, so toString lists the tables alphabetically, which is the order
		// of this expected string.
		assertEquals("{articles=16, categories=10, clips=3, multimedia=7, programs=4, relatedstories=4}", counts.toString());
		assertEquals("en-promo-1", PreferenceManager.getDefaultSharedPreferences(app).getString("promoFeedHash", null));

		// the second sync fetches only the zones whose stored update code differs from the feed's
		ContentValues oldCode = new ContentValues();
		oldCode.put("update_code", "old");
		// Giving zone 12 a stored update code of "old" makes it differ from the feed's code, so
		// the second sync should fetch only that zone.
		resolver.update(Contract.Categories.buildCategoryUri("12"), oldCode, null, null);
		int asked = server.requests().size();
		sync(app);
		// Equal counts after the second sync show that the fetched zone's rows were replaced
		// rather than added again; only the requests after the first sync's count are checked.
		assertEquals(counts, counts());
		assertEquals(Arrays.asList("en/articles.xml?zone=12"), zoneRequests(server.requests().subList(asked, server.requests().size())));
	}

	@Test
	public void aZoneThatFailsLeavesTheOthersStored() {
		// The failing zone stores no articles, while zones 10, 11 and 13 keep 3, 3 and 2, and the
		// sync still ends with eventSyncCompleted and no eventSyncError.
		server.fail("en/articles.xml?zone=12");
		List<Intent> events = sync(app);

		assertEquals(0, articleIds("12").size());
		assertEquals(Arrays.asList(3, 3, 2), Arrays.asList(articleIds("10").size(), articleIds("11").size(), articleIds("13").size()));
		assertEquals("eventSyncCompleted", events.get(events.size() - 1).getAction());
		for (Intent event : events) {
			assertFalse("eventSyncError".equals(event.getAction()));
		}
	}

	@Test
	public void aZoneThatFailsWhileTheZonesAreReplacedIsAskedForByTheNextSync() throws IOException {
		server.fail("en/articles.xml?zone=12");
		sync(app);
		// The restarted server has no failure set, and the next sync must ask it for zone 12 alone
		// and then store that zone's 3 articles.
		server.stop();
		server = startServer(app);
		sync(app);

		assertEquals(Arrays.asList("en/articles.xml?zone=12"), zoneRequests(server.requests()));
		assertEquals(3, articleIds("12").size());
	}

	@Test
	public void aStoppedSyncSkipsTheFeedsAndStillCompletes() {
		ServiceController<SyncService> service = startSync(app);
		// The stop comes after the service is created but before its command runs; idling lets the
		// stop take effect first.
		AppUtil.getSyncManager(app).stop();
		ShadowLooper.idleMainLooper();
		List<Intent> events = run(app, service);

		assertFalse(AppUtil.getSyncManager(app).isStarted());
		// A stopped sync requests no zone feed and no multimedia feed and stores no article, yet
		// still sends eventSyncCompleted.
		assertEquals(0, zoneRequests(server.requests()).size());
		assertFalse(server.requests().contains("en/multimedia.xml"));
		assertEquals(Integer.valueOf(0), counts().get("articles"));
		assertEquals("eventSyncCompleted", events.get(events.size() - 1).getAction());
	}

	@Test
	public void purgeDeletesOnlyImagesNoRowNames() throws IOException {
		// External storage is marked as mounted so that the FileManager can write the image files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Contract.Article article = new Contract.Article();
		article.articleId = "1";
		article.categoryId = "10";
		article.service = "en";
		article.rtl = false;
		article.publicationDate = 0L;
		article.thumbnailFile = "thumb";
		article.imageFile = "image";
		// The article row names "thumb" and "image", so only "stale" is a file that no row names.
		ArticleOperations.insertArticle(resolver, article);
		FileManager fileManager = AppUtil.getFileManager(app);
		assertTrue(fileManager.canWrite());
		File dir = new File(fileManager.getImagesDir());
		for (String name : new String[] { "thumb", "image", "stale" }) {
			assertTrue(new File(dir, name).createNewFile());
		}

		// onHandleIntent is called directly, so the purge has finished when it returns.
		Robolectric.buildService(PurgerService.class).create().get().onHandleIntent(PurgerService.INTENT(app));

		// The two files named by the row survive and the unnamed file is deleted.
		assertEquals(Arrays.asList("image", "thumb"), sorted(dir.list()));
	}

	private static List<Float> progress(List<Intent> events) {
		List<Float> progress = new ArrayList<Float>();
		for (Intent event : events) {
			if ("eventSyncProgressUpdated".equals(event.getAction())) {
				// A progress event without paramProgress shows up as -1.
				progress.add(event.getFloatExtra("paramProgress", -1));
			}
		}
		return progress;
	}

	private List<String> editableCategoryIds() {
		List<String> ids = new ArrayList<String>();
		// The query keeps categories whose editable column is 1 and sorts them by category_id.
		Cursor cursor = resolver.query(Contract.Categories.CONTENT_URI, null, "editable= ?", new String[] { "1" }, "category_id");
		while (cursor.moveToNext()) {
			ids.add(Contract.CategoryHelper.fromCursor(cursor).categoryId);
		}
		cursor.close();
		return ids;
	}

	private List<String> articleIds(String categoryId) {
		List<String> ids = new ArrayList<String>();
		for (Contract.Article article : ArticleOperations.queryArticles(resolver, categoryId)) {
			ids.add(article.articleId);
		}
		return ids;
	}

	private Map<String, Integer> counts() {
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		for (String table : TABLES) {
			Cursor cursor = resolver.query(Uri.withAppendedPath(Contract.BASE_CONTENT_URI, table), null, null, null, null);
			counts.put(table, cursor.getCount());
			cursor.close();
		}
		return counts;
	}

	private static List<String> zoneRequests(List<String> requests) {
		List<String> zones = new ArrayList<String>();
		for (String request : requests) {
			// Only zone feed requests start with en/articles.xml; the other feeds are left out.
			if (request.startsWith("en/articles.xml")) {
				zones.add(request);
			}
		}
		return zones;
	}

	private static List<String> sorted(String[] names) {
		// File.list returns null if the directory can't be listed, and its order isn't fixed,
		// hence the check and the sort.
		assertNotNull(names);
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
