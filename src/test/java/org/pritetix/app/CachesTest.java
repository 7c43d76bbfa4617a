/*
 * Checks two things against the local feed server from SyncServiceTest.startServer. First,
 * Cfg.downloadDynamicConfiguration fills the live streams, social media and two email preferences.
 * Second, HeadlinesCache and MultimediaCache build their holders from what a sync wrote to the
 * provider. Builds and downloads finish asynchronously, so each test waits through
 * SyncServiceTest.await on a broadcast, a completion counter or a replaced holder. The helper
 * methods flatten holder lists into strings of ids, so that one assertion checks both order and
 * grouping.
 */
package org.pritetix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.HeadlinesCache.HeadlinesHolder;
import org.pritetix.app.HeadlinesCache.HeadlinesItem;
import org.pritetix.app.MultimediaCache.MultimediaHolder;
import org.pritetix.app.MultimediaCache.MultimediaItem;
import org.pritetix.provider.Contract;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The dynamic configuration and the two home-screen caches, against the feed server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CachesTest {

	private App app;
	private FeedServer server;

	@Before
	public void setUp() throws IOException {
		app = (App) RuntimeEnvironment.getApplication();
		// Each test gets its own server, which tearDown stops.
		server = SyncServiceTest.startServer(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void dynamicConfigurationReachesCfg() {
		final List<Intent> loaded = new ArrayList<Intent>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loaded.add(intent);
			}
		};
		// The receiver is registered before the download starts, so the loaded event cannot arrive
		// before anyone listens.
		AppUtil.getBroadcaster(app).register(receiver, "remoteConfigLoaded");
		Cfg cfg = AppUtil.getCfg(app);
		cfg.downloadDynamicConfiguration();
		SyncServiceTest.await("remoteConfigLoaded", () -> !loaded.isEmpty());
		AppUtil.getBroadcaster(app).unregister(receiver);

		assertTrue(app.isRemoteConfigurationLoaded());
		List<String> streams = new ArrayList<String>();
		for (Cfg.LiveStream stream : cfg.getAllLiveStreams()) {
			streams.add(stream.type + " " + stream.title + " " + stream.url);
		}
		// Each stream is flattened as type, title and url. The URLs begin with server.url(), so
		// they carry whatever port the server got.
		assertEquals(Arrays.asList("a Radio live " + server.url() + "/en/live.m3u", "v TV live " + server.url() + "/media/live.mp4"), streams);
		List<String> medias = new ArrayList<String>();
		for (Cfg.SocialMedia media : cfg.getSocialMedias()) {
			medias.add(media.title + " " + media.url);
		}
		assertEquals(Arrays.asList("Twitter https://twitter.example/NewsEnglish", "Facebook https://facebook.example/NewsEnglish",
				"YouTube https://youtube.example/NewsEnglish"), medias);
		assertEquals("feedback@news.example", PreferenceManager.getDefaultSharedPreferences(app).getString("feedbackEmail", null));
		assertEquals("bugs@news.example", PreferenceManager.getDefaultSharedPreferences(app).getString("bugReportEmail", null));
	}

	@Test
	public void cachesBuildTheirHoldersFromTheSyncedProvider() {
		SyncServiceTest.sync(app);
		// Caches of their own, so that no build the sync started can replace the holders checked here.
		HeadlinesCache headlines = new HeadlinesCache(app);
		final AtomicInteger builds = new AtomicInteger();
		// Counts completed builds, so each wait below can tell this cache's first and second
		// builds apart.
		headlines.setOnBuildCompletionListener(builds::incrementAndGet);
		headlines.build();
		SyncServiceTest.await("headlines", () -> builds.get() == 1);

		HeadlinesHolder holder = headlines.getHolder();
		// All categories: article 3001 with no header, header -90 with 3002 and 1001, the
		// multimedia header and strip, then each category's header and articles. Article 1001
		// appears twice, under -90 and under 10.
		assertEquals("3001 h-90 3002 1001 hm m h10 1001 1002 1003 h11 1101 1102 1103 h12 1201 1202 1203 h13 1301 1302",
				shape(holder.getItems()));
		// Grouping applies only to runs of articles under one header. Pairs split h10's three
		// articles into (1001 1002) and (1003); triplets keep them as one group. 3001 stays
		// ungrouped before the first header.
		assertEquals("3001 h-90 (3002 1001) hm m h10 (1001 1002) (1003) h11 (1101 1102) (1103) h12 (1201 1202) (1203) h13 (1301 1302)",
				shape(holder.getItemsGrouppedInPairs()));
		assertEquals("3001 h-90 (3002 1001) hm m h10 (1001 1002 1003) h11 (1101 1102 1103) h12 (1201 1202 1203) h13 (1301 1302)",
				shape(holder.getItemsGrouppedInTriplets()));
		assertEquals("v1 v2 v3", ids(holder.getVideos()));
		assertEquals("g1 g2", ids(holder.getPhotos()));

		// a cache set to one category holds all its articles and no headers
		headlines.setCategoryId("12");
		headlines.build();
		// The second completion marks the category build.
		SyncServiceTest.await("category headlines", () -> builds.get() == 2);
		assertEquals("1201 1202 1203", shape(headlines.getHolder().getItems()));
		assertEquals("(1201 1202) (1203)", shape(headlines.getHolder().getItemsGrouppedInPairs()));

		final MultimediaCache multimedia = new MultimediaCache(app);
		// The holder before the build. The wait ends when build replaces it with a new instance,
		// compared by identity.
		final MultimediaHolder empty = multimedia.getHolder();
		multimedia.build();
		SyncServiceTest.await("multimedia", () -> multimedia.getHolder() != empty);

		MultimediaHolder media = multimedia.getHolder();
		assertEquals("v1 v2 v3", ids(media.getVideos()));
		assertEquals("g1 g2", ids(media.getPhotos()));
		// The combined list mixes photos and videos in the order shown, not grouped by kind.
		assertEquals("g1 v1 v2 g2 v3", ids(media.getAllMultimedia()));
		assertEquals("v1 v2 v3", mediaShape(media.getVideoItems()));
		assertEquals("(v1 v2) (v3)", mediaShape(media.getVideoItemsGrouppedInPairs()));
		assertEquals("(g1 g2)", mediaShape(media.getPhotoItemsGrouppedInTriplets()));
		// Tetrads take four items at a time, so five items leave v3 alone in a last group.
		assertEquals("(g1 v1 v2 g2) (v3)", mediaShape(media.getAllMultimediaItemsGrouppedInTetrads()));
	}

	/** Articles by id, headers as h + category id, the multimedia header and strip as hm and m, groups in brackets. */
	private static String shape(List<HeadlinesItem> items) {
		StringBuilder shape = new StringBuilder();
		for (HeadlinesItem item : items) {
			shape.append(shape.length() == 0 ? "" : " ");
			// Groups recurse, so nested groups would print as nested brackets.
			if (item.type == HeadlinesItem.GROUP) {
				shape.append("(").append(shape(item.items)).append(")");
			} else if (item.type == HeadlinesItem.HEADER) {
				shape.append("h").append(item.category.categoryId);
			} else if (item.type == HeadlinesItem.HEADER_MULTIMEDIA) {
				shape.append("hm");
			} else if (item.type == HeadlinesItem.MULTIMEDIA) {
				shape.append("m");
			} else {
				// Any other type is read as an article row, through its article field.
				shape.append(item.article.articleId);
			}
		}
		return shape.toString();
	}

	/**
	 * Same layout as shape, for multimedia items: a group becomes its members in brackets, and any
	 * other item becomes its multimediaId.
	 */
	private static String mediaShape(List<MultimediaItem> items) {
		StringBuilder shape = new StringBuilder();
		for (MultimediaItem item : items) {
			shape.append(shape.length() == 0 ? "" : " ");
			shape.append(item.type == MultimediaItem.GROUP ? "(" + mediaShape(item.items) + ")" : item.multimedia.multimediaId);
		}
		return shape.toString();
	}

	/**
	 * Space-separated multimediaIds in list order; an empty list gives an empty string.
	 */
	private static String ids(List<Contract.Multimedia> multimedias) {
		StringBuilder ids = new StringBuilder();
		for (Contract.Multimedia multimedia : multimedias) {
			ids.append(ids.length() == 0 ? "" : " ").append(multimedia.multimediaId);
		}
		return ids.toString();
	}
}
