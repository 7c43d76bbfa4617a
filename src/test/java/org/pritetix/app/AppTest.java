/*
 * Robolectric tests of the App application object and its helpers. They check that AppUtil hands
 * out one shared Cfg and the other managers, and that Broadcaster delivers only for registered
 * actions and only while the receiver is registered. They also check that Cfg derives service
 * code, text direction and feed URLs from two preferences. The last test shows that
 * App.changeService keeps a new service only when that service's feed server answers; it runs a
 * JDK HttpServer on a free loopback port and polls the main looper until the change listener
 * reports.
 */
package org.pritetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private App app;
	private Cfg cfg;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = (App) RuntimeEnvironment.getApplication();
		cfg = AppUtil.getCfg(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void appStartsWithItsManagers() {
		assertNotNull(cfg);
		assertSame(cfg, AppUtil.getCfg(app.getApplicationContext()));
		assertNotNull(AppUtil.getFileManager(app));
		assertNotNull(AppUtil.getBitmapCache(app));
		assertNotNull(AppUtil.getLiveAudio(app));
		assertNotNull(AppUtil.getConnectivityInfo(app));
		// A fresh application has not yet downloaded any dynamic configuration.
		assertFalse(app.isRemoteConfigurationLoaded());
	}

	@Test
	public void broadcasterDeliversEventsWithTheirParameters() {
		final List<Intent> received = new ArrayList<Intent>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		};
		Broadcaster broadcaster = AppUtil.getBroadcaster(app);
		broadcaster.register(receiver, "eventSyncProgressUpdated", "eventSyncCompleted");
		Bundle param = new Bundle();
		param.putFloat("paramProgress", 0.5f);
		broadcaster.send("eventSyncProgressUpdated", param);
		broadcaster.send("eventSyncError");
		broadcaster.unregister(receiver);
		broadcaster.send("eventSyncCompleted");
		// Nothing is delivered until the main looper is idled. Of the three sends, only the first
		// reaches the receiver: eventSyncError was never registered, and eventSyncCompleted was
		// sent after unregister.
		ShadowLooper.idleMainLooper();

		assertEquals(1, received.size());
		assertEquals(0.5f, received.get(0).getFloatExtra("paramProgress", 0), 0);
	}

	@Test
	public void cfgFollowsTheSelectedServiceAndTheServerSetting() {
		assertEquals("en", cfg.serviceCode());
		assertFalse(cfg.serviceRtl());
		// With neither preference set, the service code is en and the categories URL uses the
		// default feed server.
		assertEquals("http://127.0.0.1:8090/feeds/en/categories.xml", cfg.urlCategories());

		prefs.edit().putString(app.getString(gov.bbg.rfa.R.string.user_selected_service), "العربية")
				.putString("url_feed_server", "http://localhost:1234/f").commit();
		assertEquals("ar", cfg.serviceCode());
		assertTrue(cfg.serviceRtl());
		assertEquals("http://localhost:1234/f/ar/articles.xml?zone=7", cfg.urlArticles("7"));
	}

	@Test
	public void cfgReadsUserSettingsOverTheirDefaults() throws Exception {
		assertTrue(cfg.userLoadImages());
		assertFalse(cfg.userProxyEnabled());
		prefs.edit().putBoolean(app.getString(gov.bbg.rfa.R.string.user_loadImages), false)
				.putBoolean(app.getString(gov.bbg.rfa.R.string.user_external_proxy), true)
				.putString(app.getString(gov.bbg.rfa.R.string.user_article_fontSize), "4").commit();
		assertFalse(cfg.userLoadImages());
		assertTrue(cfg.userProxyEnabled());
		assertEquals(4, cfg.userArticleFontSize());
		// dateFormatInput parses RFC 822 style dates with a numeric zone; the result is checked in
		// epoch milliseconds.
		assertEquals(1709649000000L, Cfg.dateFormatInput().parse("Tue, 05 Mar 2024 14:30:00 +0000").getTime());
	}

	@Test
	public void changeServiceKeepsTheServiceWhoseServerAnswers() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only the ar categories path is served. A request for any other service's categories gets
		// HttpServer's default 404 response, which is what makes the English change fail.
		server.createContext("/feeds/ar/categories.xml", exchange -> {
			byte[] body = "<rss><channel><zone id=\"1\" hash=\"a\"><name>World</name></zone></channel></rss>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			prefs.edit().putString("url_feed_server", "http://127.0.0.1:" + server.getAddress().getPort() + "/feeds").commit();
			String key = app.getString(gov.bbg.rfa.R.string.user_selected_service);

			assertTrue(changeService(1, "العربية"));
			assertEquals("العربية", prefs.getString(key, null));

			// The failed change leaves the stored service at the last one that succeeded.
			assertFalse(changeService(0, "English"));
			assertEquals("العربية", prefs.getString(key, null));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Starts App.changeService and polls up to 200 times at 50 ms, about ten seconds in all,
	 * idling the main looper each time so the listener can run. Returns the listener's won flag.
	 * If the listener never reports, result[0] stays null and unboxing it throws
	 * NullPointerException.
	 */
	private boolean changeService(int index, String service) throws InterruptedException {
		// A one-element array, so that the anonymous listener can set a value the enclosing method
		// reads.
		final Boolean[] result = new Boolean[1];
		app.changeService(index, service, "x", new App.ServiceChangeListener() {
			@Override
			public void onAfterChange(Context activityContext, boolean won) {
				result[0] = won;
			}
		});
		for (int i = 0; i < 200 && result[0] == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return result[0];
	}
}
