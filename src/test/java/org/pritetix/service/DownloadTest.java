/*
 * Drives the offline download path end to end under Robolectric, where services do not start on
 * their own. A click on a program page's star queues the audio file in DownloadManager. The test
 * then builds DownloaderService from the start intent the app sent, and polls with
 * SyncServiceTest.await until the manager stops listing the file. One test checks the progress
 * notification with id 1, the stored file's size, the service stopping itself, and playback
 * reading the local path. The other serves the media in two halves from a loopback HTTP server, so
 * a cancel lands while the download is still running.
 */
package org.pritetix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import gov.bbg.rfa.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.DownloadManager;
import org.pritetix.app.FileManager;
import org.pritetix.common.PlayInfo;
import org.pritetix.provider.Contract;
import org.pritetix.stubs.FeedServer;
import org.pritetix.ui.activity.DialogActivity;
import org.pritetix.ui.activity.audio.AudioScreensTest;
import org.pritetix.ui.activity.audio.ProgramPagerActivity;
import org.pritetix.util.DateUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Downloading a starred program's audio for offline use through DownloadManager and
 * DownloaderService: the progress notification, the file played from the storage, and the
 * cancel through the notification's dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private App app;
	private FeedServer server;
	private DownloadManager downloads;
	private NotificationManager notifications;
	/**
	 * Set by the create listener in setUp to the shadow of the newest media player, so it follows
	 * whichever player PlaybackService created last.
	 */
	private ShadowMediaPlayer player;
	/**
	 * Every activity opened through open, so tearDown can take each one down in the order it was
	 * opened.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		// Feed stub server; its url() is the base of the media URLs the tests expect, and tearDown
		// stops it.
		server = SyncServiceTest.startServer(app);
		// The downloads are stored as files through FileManager, so storage is reported as mounted
		// for both tests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		downloads = AppUtil.getDownloadManager(app);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every source reports 60000 ms of media and no preparation delay, so the local file
		// starts playing at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		server.stop();
	}

	@Test
	public void aStarredProgramsAudioLandsWithProgressAndPlaysFromTheStorageNextTime() {
		View page = programPage(today(), "Morning Edition");
		// The name FileManager derives from the URL is both the key DownloadManager tracks and the
		// file's name under the audio path.
		String file = FileManager.fileNameFromUrl(server.url() + "/media/morning.mp3");
		page.findViewById(R.id.f_program_star).performClick();
		assertTrue(downloads.isFileDownloading(file));

		// The star click only sends the start intent; startDownloader turns it into a running
		// DownloaderService.
		ServiceController<DownloaderService> downloader = startDownloader();
		SyncServiceTest.await("the download", () -> !downloads.isFileDownloading(file));
		Notification progress = shadowOf(notifications).getNotification(1);
		assertEquals(app.getString(R.string.lbl_downloading) + "1 (1kB)", shadowOf(progress).getContentText().toString());
		// A progress of 100 shows the last update was for the whole file, not a partial one.
		assertEquals(100, shadowOf(progress).getProgress());
		File saved = new File(AppUtil.getFileManager(app).audioPath(file));
		// The stored file must match the stub feed's media file byte for byte in length.
		assertEquals(new File("stubs/feeds/media/morning.mp3").length(), saved.length());
		assertTrue(shadowOf(downloader.get()).isStoppedBySelf());
		// Destroying the service must also clear notification 1, which the next assertion checks.
		downloader.destroy();
		assertNull(shadowOf(notifications).getNotification(1));

		page.findViewById(R.id.f_program_play).performClick();
		Intent play = AudioScreensTest.startedService(app, PlaybackService.class);
		PlayInfo info = play.getParcelableExtra("playInfo");
		// isStream false shows the player was given the stored copy instead of the URL.
		assertFalse(info.isStream);
		ServiceController<PlaybackService> playback = Robolectric.buildService(PlaybackService.class, play).create().startCommand(0, 1);
		SyncServiceTest.await("the player", () -> player.getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(saved.getAbsolutePath()), player.getDataSource());
		playback.destroy();
	}

	@Test
	public void cancellingThroughTheNotificationsDialogStopsTheDownload() throws Exception {
		// a media server on this machine that holds the second half back, so the download still runs
		CountDownLatch rest = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", exchange -> {
			// Announces 8192 bytes but sends only the first 4096 before blocking, so the client
			// sees half the content and keeps reading.
			exchange.sendResponseHeaders(200, 8192);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[4096]);
				out.flush();
				// Holds the second half until the test releases the latch, or for at most 60 s.
				rest.await(60, TimeUnit.SECONDS);
				out.write(new byte[4096]);
			} catch (Exception e) {
				// the client went away
			}
		});
		// A cached pool runs each exchange on its own thread, so the one blocked on the latch does
		// not stop the server.
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		try {
			String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/long-report.mp3";
			String date = today();
			// The program is inserted straight into the provider under today's date, with its URL
			// pointing at the slow server, so the date's pager lists it.
			Contract.Program program = new Contract.Program();
			program.programId = date + "-2330";
			program.title = "Long Report";
			program.description = "";
			program.timeFrom = System.currentTimeMillis();
			// Ends one hour after it starts.
			program.timeTo = program.timeFrom + 3600000;
			program.url = url;
			program.file = FileManager.fileNameFromUrl(url);
			program.service = "en";
			program.rtl = false;
			program.feedDate = date;
			ContentValues values = Contract.ProgramHelper.toContentValues(program);
			app.getContentResolver().insert(Uri.withAppendedPath(Contract.BASE_CONTENT_URI, "programs/date/" + date), values);

			programPage(date, "Long Report").findViewById(R.id.f_program_star).performClick();
			ServiceController<DownloaderService> downloader = startDownloader();
			// Progress 50 means 4096 of the 8192 bytes arrived, so the download is mid-way when
			// the dialog opens.
			SyncServiceTest.await("half of it", () -> shadowOf(notifications).getNotification(1) != null
					&& shadowOf(shadowOf(notifications).getNotification(1)).getProgress() == 50);

			// The notification's content intent is what opens the cancel dialog.
			Intent dialog = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
			DialogActivity activity = open(DialogActivity.class, dialog);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.msg_cancel_download), shadowOf(alert).getMessage().toString());
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work the confirm click posted to the main thread before the results are
			// checked.
			ShadowLooper.idleMainLooper();
			assertTrue(activity.isFinishing());
			assertEquals(DownloaderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			downloader.destroy();
			// Releases the server's second half so the client's pending read returns and the
			// download can end.
			rest.countDown();

			SyncServiceTest.await("the download to end", () -> !downloads.isFileDownloading(program.file));
			assertNull(shadowOf(notifications).getNotification(1));
			// A cancelled download must leave no audio file behind.
			assertFalse(AppUtil.getFileManager(app).fileExists(FileManager.CONTENT_AUDIO, program.file));
		} finally {
			// Repeated here so a failed assertion does not leave the server thread waiting;
			// counting down an open latch again has no effect.
			rest.countDown();
			// Stops the server without a grace delay.
			slow.stop(0);
		}
	}

	private static String today() {
		// The date string that keys the program pages and the provider URI.
		return DateUtil.toYMDString(System.currentTimeMillis());
	}

	/** Opens the programs of the date at the page of the program with this title. */
	private View programPage(String date, String title) {
		ProgramPagerActivity pager = open(ProgramPagerActivity.class, ProgramPagerActivity.INTENT_DATE(app, date, 0));
		ViewPager pages = (ViewPager) pager.findViewById(R.id.viewPager);
		// The adapter fills once the date's programs are loaded, so the title search below would
		// find nothing before this.
		SyncServiceTest.await("the programs", () -> pages.getAdapter().getCount() > 0);
		for (int i = 0; i < pages.getAdapter().getCount(); i++) {
			if (title.equals(pages.getAdapter().getPageTitle(i))) {
				// Switches without smooth scrolling so the page is current at once; if several
				// titles match, the last one wins.
				pages.setCurrentItem(i, false);
			}
		}
		// Lets the pager lay out the chosen page before the view is looked up.
		ShadowLooper.idleMainLooper();
		return AudioScreensTest.pageShowing(pager, R.id.f_program_title, title);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	private ServiceController<DownloaderService> startDownloader() {
		Intent intent = AudioScreensTest.startedService(app, DownloaderService.class);
		// Runs create and one start command, with flags 0 and start id 1, for the intent the app
		// sent.
		return Robolectric.buildService(DownloaderService.class, intent).create().startCommand(0, 1);
	}
}
