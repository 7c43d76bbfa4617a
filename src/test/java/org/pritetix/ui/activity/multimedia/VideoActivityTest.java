/*
 * Robolectric tests that sync a stub feed server's multimedia feed and then drive the multimedia
 * list, the video screen, the clip pager and their dialogs. setUp starts the server, syncs, waits
 * until the multimedia cache holds five items, and makes every player source last 60000 ms. open
 * taps a list row and returns the intent it starts. play takes such an intent through the whole
 * activity lifecycle, including the surface callback that a device would fire, so the player is
 * prepared and playing when a test reads it. uri reads back what the video view was told to play,
 * whether a stream URL or a local file path.
 */
package org.pritetix.ui.activity.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import gov.bbg.rfa.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.common.PlayInfo;
import org.pritetix.provider.Contract;
import org.pritetix.provider.MultimediaOperations;
import org.pritetix.service.DownloaderService;
import org.pritetix.service.PlaybackService;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.pritetix.ui.activity.audio.ClipPagerActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Videos from the synced multimedia feed: the player screen, and the dialogs for favourites that are
 * not downloaded yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoActivityTest.DeviceVideoView.class)
public class VideoActivityTest {

	/** The device's VideoView, which opens a player (Robolectric's ShadowMediaPlayer) once its surface is up. */
	@Implements(VideoView.class)
	public static class DeviceVideoView extends ShadowSurfaceView {
	}

	/**
	 * Application under test, fetched again for each test in setUp.
	 */
	private App app;
	/**
	 * Stub feed server, started per test and stopped in tearDown; its url() is the base for the
	 * stream URLs asserted below.
	 */
	private FeedServer server;

	@Before
	public void setUp() throws IOException {
		app = (App) RuntimeEnvironment.getApplication();
		server = SyncServiceTest.startServer(app);
		SyncServiceTest.sync(app);
		// Blocks until the sync has stored all five feed items, so the list rows the tests tap by
		// title are present.
		SyncServiceTest.await("the multimedia cache", () -> AppUtil.getMultimediaCache(app).getHolder().getAllMultimedia().size() == 5);
		// every stream and file plays for a minute, prepared at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		// Stops the server that setUp started for this test.
		server.stop();
	}

	@Test
	public void withTheUsersProxyOnTheStreamPlaysThroughStreamProxy() throws IOException {
		// The feed server answers requests in proxy form as well, so it stands in for the user's proxy.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("user_external_proxy", true)
				.putString("user_external_http_proxy_port", String.valueOf(server.port())).commit();
		// Reloads the proxy ports from the preferences just committed, before the video screen is
		// built from them.
		AppUtil.getCfg(app).updateProxyPorts();
		VideoActivity activity = play(open("Launch of the probe"));

		// With the user proxy on, the view gets a loopback URL and not the feed server's own URL,
		// yet reading through that URL yields the stub file's bytes.
		String uri = uri(activity);
		assertTrue(uri, uri.startsWith("http://127.0.0.1:"));
		assertFalse(uri.startsWith(server.url()));
		// Both sides are decoded with the platform charset, as read() does, so they are compared
		// as equal strings.
		assertEquals(new String(Files.readAllBytes(new File("stubs/feeds/media/probe.mp4").toPath())), read(uri));
		assertTrue(VideoActivity.getMediaPlayer(activity).isPlaying());
	}

	@Test
	public void theControllerPausesResumesAndSeeks() {
		VideoActivity activity = play(open("Launch of the probe"));
		// Without a proxy the view plays the feed server's URL directly.
		assertEquals(server.url() + "/media/probe.mp4", uri(activity));
		MediaPlayer player = VideoActivity.getMediaPlayer(activity);
		assertTrue(player.isPlaying());
		assertTrue(VideoActivity.getMediaController(activity).isShowing());

		VideoActivity.getPlayButton(activity).performClick();
		assertFalse(player.isPlaying());
		VideoActivity.getPlayButton(activity).performClick();
		assertTrue(player.isPlaying());

		SeekBar seekBar = VideoActivity.getSeekBar(activity);
		// Progress max/2 with fromUser true is a user seek to half the 60000 ms duration, 30000
		// ms; the seek is posted, so the looper is idled before the position is checked within 100
		// ms.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, seekBar.getMax() / 2, true);
		ShadowLooper.idleMainLooper();
		assertEquals(30000, player.getCurrentPosition(), 100);
	}

	@Test
	public void aConnectionErrorShowsItsDialogAndClosesTheScreen() {
		VideoActivity activity = play(open("Harvest festival"));
		// No active network, so the IO error that follows is reported as a lost connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(VideoActivity.getMediaPlayer(activity)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No connection. Check your network.", shadowOf(dialog).getMessage().toString());
		// The dialog's positive button dismisses it and finishes the screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theCastItemFindsNoDeviceAndPlaybackStaysLocal() {
		VideoActivity activity = play(open("Harvest festival"));
		// A bare MenuBuilder lets onCreateOptionsMenu inflate into a real menu without an action
		// bar.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem cast = menu.findItem(R.id.media_route_menu_item);
		assertTrue(MenuItemCompat.getActionProvider(cast) instanceof MediaRouteActionProvider);
		// The cast item is present with a route provider but hidden, since no cast device is found
		// here.
		assertFalse(cast.isVisible());

		assertFalse(VideoActivity.isCastConnected(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.chromecastLabel).getVisibility());
		assertTrue(VideoActivity.getMediaPlayer(activity).isPlaying());
	}

	@Test
	public void aFavouriteVideoWithoutItsFileOffersToDownloadItOrPlayItOnline() {
		MultimediaListActivity list = list();
		// starred while the storage is out, so nothing is downloaded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The star is set while storage is unmounted, so the favourite has no file.
		star(list, "Inside the flooded port");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		click(list, "Inside the flooded port");
		View missing = dialog(list);
		assertNotNull(MultimediaScreensTest.find(missing, "This video is not on the device. Play it online or download it?"));
		MultimediaScreensTest.clickText(missing, "Download");
		// Download starts fetching the video file of row v1.
		assertTrue(AppUtil.getDownloadManager(app).isFileDownloading(flood().video.file));

		// A second tap while that download runs gives the still-downloading dialog; OK streams the
		// server URL and passes no FilePath extra.
		click(list, "Inside the flooded port");
		View downloading = dialog(list);
		assertNotNull(MultimediaScreensTest.find(downloading, "This video is still downloading. Play it online instead?"));
		MultimediaScreensTest.clickText(downloading, "OK");
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(server.url() + "/media/flood.mp4", intent.getDataString());
		assertNull(intent.getStringExtra("FilePath"));
	}

	@Test
	public void aDownloadedFavouriteVideoPlaysItsFile() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MultimediaListActivity list = list();
		star(list, "Inside the flooded port");
		// Runs the download that starring queued, so the file exists before the tap.
		runDownloads();

		click(list, "Inside the flooded port");
		VideoActivity activity = play(shadowOf(list).getNextStartedActivity());
		// For a downloaded file the view's URI is a plain path under the file manager's video
		// directory.
		File file = new File(uri(activity));
		assertEquals(new File(AppUtil.getFileManager(app).videoPath(flood().video.file)), file);
		assertEquals(new String(Files.readAllBytes(new File("stubs/feeds/media/flood.mp4").toPath())), new String(Files.readAllBytes(file.toPath())));
		assertTrue(VideoActivity.getMediaPlayer(activity).isPlaying());
	}

	@Test
	public void aFavouriteClipWithoutItsFilePlaysOnlineOnRequest() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Opens the clip pager at position 0 and stars that clip while storage is out, so it has
		// no file.
		ClipPagerActivity clips = Robolectric.buildActivity(ClipPagerActivity.class, ClipPagerActivity.INTENT_VIEW(app, 0)).setup().get();
		View page = page(clips);
		String title = ((TextView) page.findViewById(R.id.f_clip_title)).getText().toString();
		page.findViewById(R.id.f_clip_star).performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		ClipPagerActivity favourites = Robolectric.buildActivity(ClipPagerActivity.class, ClipPagerActivity.INTENT_FAVORITES(app, 0)).setup().get();
		page(favourites).findViewById(R.id.f_clip_play).performClick();
		ShadowLooper.idleMainLooper();
		View missing = dialog(favourites);
		assertNotNull(MultimediaScreensTest.find(missing, "This audio is not on the device. Play it online or download it?"));
		// A connected Wi-Fi network is reported, and earlier service starts are cleared, so the
		// next started service read is the one Play online starts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(app).clearStartedServices();
		MultimediaScreensTest.clickText(missing, "Play online");

		PlayInfo playing = AppUtil.getPlaybackManager(app).getNowPlaying();
		assertEquals(title, playing.title);
		assertTrue(playing.isStream);
		// Online play sets a stream as now playing and starts PlaybackService.
		assertEquals(PlaybackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private MultimediaListActivity list() {
		// setup() takes the list through create, start, resume and visible.
		return Robolectric.buildActivity(MultimediaListActivity.class, MultimediaListActivity.INTENT_MULTIMEDIA(app)).setup().get();
	}

	/** Opens the multimedia list and taps the item with this title; returns the screen it starts. */
	private Intent open(String title) {
		MultimediaListActivity list = list();
		click(list, title);
		return shadowOf(list).getNextStartedActivity();
	}

	private static void click(MultimediaListActivity list, String title) {
		// Taps the title text inside the row, not the row view itself.
		MultimediaScreensTest.clickText(row(list, title), title);
	}

	private static void star(MultimediaListActivity list, String title) {
		// Idles the main looper so work the star click posts there runs before the caller goes on.
		row(list, title).findViewById(R.id.multimedia_star_button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View row(MultimediaListActivity list, String title) {
		// getView with a null convert view builds a fresh row for each position; the first row
		// whose mm_desc texts contain the title wins, and none is an AssertionError.
		ListView view = list.getFragment().getListView();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			if (MultimediaScreensTest.texts(row, R.id.mm_desc).contains(title)) {
				return row;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private Contract.Multimedia flood() {
		// Row v1, the video the favourite tests use; its video.file names the download and the
		// stored path.
		return MultimediaOperations.queryMultimediaById(app.getContentResolver(), "v1");
	}

	/** The shown dialog's view. */
	private static View dialog(FragmentActivity activity) {
		// Fails with an exception if no fragment carries the tag DIALOG; otherwise asserts its
		// dialog is showing.
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG");
		assertTrue(dialog.getDialog().isShowing());
		return dialog.getDialog().getWindow().getDecorView();
	}

	private static View page(ClipPagerActivity activity) {
		// Waits until the pager has laid out at least one page; the pager is looked up again after
		// the wait because the lambda's variable is out of scope.
		SyncServiceTest.await("the clips", () -> {
			ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
			return pager.getChildCount() > 0;
		});
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		return pager.getChildAt(0);
	}

	/** Runs the downloads the app has asked for, as the system starts DownloaderService for them. */
	private void runDownloads() {
		// One service controller is built on the first DownloaderService intent and reused for
		// later ones, each start getting the next start id 1, 2, and so on.
		ServiceController<DownloaderService> service = null;
		int id = 0;
		// Drains the app's started-services queue; intents for other services are dropped.
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
			if (DownloaderService.class.getName().equals(intent.getComponent().getClassName())) {
				service = service == null ? Robolectric.buildService(DownloaderService.class, intent).create() : service.withIntent(intent);
				service.startCommand(0, ++id);
			}
		}
		// Waits until v1's video file is no longer reported as downloading.
		SyncServiceTest.await("the downloads", () -> !AppUtil.getDownloadManager(app).isFileDownloading(flood().video.file));
	}

	/**
	 * Starts the video screen as the device does: the video's surface comes up in the window's first
	 * layout, and the player the video view opens on it prepares.
	 */
	private static VideoActivity play(Intent intent) {
		// postCreate(null) runs between start and resume, as on a device.
		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).create().start().postCreate(null).resume();
		// The video view's shadow is the DeviceVideoView registered in @Config, so its fake
		// surface holder holds the callbacks the view registered.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(VideoActivity.getVideoView(controller.get()))).getFakeSurfaceHolder();
		// Iterates a copy so a callback that adds or removes callbacks does not disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// Making the activity visible and then idling lets the player's prepare callback run,
		// which starts playback.
		controller.visible();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private static String uri(VideoActivity activity) {
		// Reads VideoView's private mUri field by reflection, since that is the URI the view was
		// given.
		return ReflectionHelpers.getField(VideoActivity.getVideoView(activity), "mUri").toString();
	}

	private static String read(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies 4096-byte chunks until read returns -1, then decodes with the platform
			// charset.
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return out.toString();
		}
	}
}
