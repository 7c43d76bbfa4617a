/*
 * Tests LiveAudio.download against the local feed server. A served live feed yields the program's
 * title and URL. A port with nothing listening leaves no info at all. A feed the server is told to
 * fail yields an info with no title. Each test waits for the eventLiveRadioDowloaded broadcast in
 * the download helper before reading getInfo.
 */
package org.pritetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LiveAudio against the feed server stand-in: the live program's info, a refused connection and a
 * missing feed.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAudioTest {

	private App app;
	private FeedServer server;
	private LiveAudio liveAudio;

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		server = SyncServiceTest.startServer(app);
		liveAudio = AppUtil.getLiveAudio(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void reportsTheLiveProgramFromTheFeed() throws Exception {
		download(AppUtil.getCfg(app).serviceUrl() + "live.xml");

		assertEquals("Morning Edition", liveAudio.getInfo().programTitle);
		assertEquals(server.url() + "/media/morning.mp3", liveAudio.getInfo().programUrl);
	}

	@Test
	public void reportsTheStreamDownWhenTheServerRefuses() throws Exception {
		int port;
		// Binds an ephemeral loopback port and closes it at once, so that nothing listens there
		// and a connection to it is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		String url = "http://127.0.0.1:" + port + "/feeds/en/live.xml";
		download(url);

		assertNull(liveAudio.getInfo());
		// cfg.xml turns serviceShowOnlyActiveStreams off: every stream counts as active, unchecked
		assertFalse(AppUtil.getCfg(app).serviceShowOnlyActiveStreams());
		assertTrue(liveAudio.isActive(url));
	}

	@Test
	public void aMissingFeedGivesAnEmptyInfo() throws Exception {
		// Fails the same path the download below requests.
		server.fail("en/live.xml");
		download(AppUtil.getCfg(app).serviceUrl() + "live.xml");

		assertNotNull(liveAudio.getInfo());
		assertNull(liveAudio.getInfo().programTitle);
	}

	/**
	 * Registers for the completion broadcast before starting the download, so the event cannot be
	 * missed, then waits for it through SyncServiceTest.await.
	 */
	private void download(String url) throws InterruptedException {
		final AtomicBoolean received = new AtomicBoolean();
		AppUtil.getBroadcaster(app).register(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.set(true);
			}
		}, "eventLiveRadioDowloaded");
		liveAudio.download(url);
		SyncServiceTest.await("eventLiveRadioDowloaded", received::get);
	}
}
