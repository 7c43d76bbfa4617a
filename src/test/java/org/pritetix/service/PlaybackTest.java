/*
 * Plays scenarios through PlaybackManager while the test itself stands in for the service system.
 * await advances the main looper in 10 ms steps. On each step, deliver hands every PlaybackService
 * start intent to a single ServiceController built on demand, and settle waits for the service's
 * handler threads. Every media source reports DURATION ms after a 200 ms prepare, and player
 * follows the last created shadow. Checks read PlaybackManager's status strings, the player's data
 * source and state, the mini player, and the ongoing notification rendered as views. The static
 * play history outlives a test, so setUp clears it.
 */
package org.pritetix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.app.PlaybackManager;
import org.pritetix.common.PlayInfo;
import org.pritetix.stubs.FeedServer;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.pritetix.ui.activity.audio.AudioListPagerActivity;
import org.pritetix.util.NotificationUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

/**
 * The player as PlaybackManager drives PlaybackService, with Robolectric's media player standing
 * in for the device: live radio, its notification, audio focus and calls, article audio and the
 * news cast.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * The texts the collapsed play button shows while playing and while paused, as the assertions
	 * pair them.
	 */
	private static final String PAUSE = "\uf04c";
	private static final String PLAY = "\uf04b";
	/** A media's length in ms; preparing one takes 200 ms, as a stream's start does. */
	private static final int DURATION = 600000;

	private App app;
	private FeedServer server;
	private PlaybackManager manager;
	/**
	 * Null until the first PlaybackService intent arrives, and set back to null once the service
	 * stops itself.
	 */
	private ServiceController<PlaybackService> service;
	private ShadowMediaPlayer player;
	/**
	 * Rises with each intent delivered, so every start command gets a new id.
	 */
	private int startId;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		server = SyncServiceTest.startServer(app);
		manager = AppUtil.getPlaybackManager(app);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 200));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
		// The history is static and survives between tests in one run, so it is emptied whenever
		// it exists.
		if (PlaybackService.getPlayHistory() != null) {
			PlaybackService.getPlayHistory().clear();
			PlaybackService.getExcludedHashes().clear();
		}
	}

	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		// Runs what destroying the screens and the service posted before the feed server goes
		// away.
		ShadowLooper.idleMainLooper();
		server.stop();
	}

	@Test
	public void liveRadioFromTheHomeRowPlaysInTheMiniPlayer() {
		// The live stream rows come from the remote configuration, so it must be loaded before the
		// home screen is searched.
		loadConfiguration();
		HomeActivity home = open(HomeActivity.class, HomeActivity.INTENT_HOME(app));
		View row = liveRadioRow(home);
		assertEquals("Radio live", ((TextView) row.findViewById(R.id.top_bar_description)).getText().toString());

		row.findViewById(R.id.top_bar_item).performClick();
		await("live radio playing", () -> "eventPlayerPlaying".equals(manager.getStatus()));
		assertEquals(DataSource.toDataSource(server.url() + "/en/live.m3u"), player.getDataSource());
		TextView title = (TextView) home.findViewById(R.id.audioplayer_title_collapsed);
		TextView button = (TextView) home.findViewById(R.id.audioplayer_playbutton_collapsed);
		// The program title may reach the mini player after playback starts, so it is awaited
		// rather than read at once.
		await("the program title", () -> "Morning Edition".equals(title.getText().toString()));
		assertEquals(PAUSE, button.getText().toString());
		assertEquals("Morning Edition", text(notificationView(), R.id.notification_playback_title));

		button.performClick();
		await("paused", () -> PLAY.equals(button.getText().toString()));
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		button.performClick();
		await("playing again", () -> "eventPlayerPlaying".equals(manager.getStatus()));
		assertEquals(PAUSE, button.getText().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		// The notification's close control ends playback; the mini player fragment tagged "player"
		// then disappears and nothing is playing.
		notificationView().findViewById(R.id.notification_playback_x).performClick();
		await("the mini player gone", () -> home.getSupportFragmentManager().findFragmentByTag("player") == null);
		assertNull(manager.getNowPlaying());
	}

	@Test
	public void theLiveRadioIntentPlaysOnStart() {
		loadConfiguration();
		open(HomeActivity.class, HomeActivity.INTENT_LIVE_RADIO(app));
		await("live radio playing", () -> "eventPlayerPlaying".equals(manager.getStatus()));
		assertEquals(DataSource.toDataSource(server.url() + "/en/live.m3u"), player.getDataSource());
	}

	@Test
	public void focusLossAndACallPauseAndTheirEndResumes() {
		loadConfiguration();
		HomeActivity home = open(HomeActivity.class, HomeActivity.INTENT_HOME(app));
		liveRadioRow(home).findViewById(R.id.top_bar_item).performClick();
		await("playing", () -> "eventPlayerPlaying".equals(manager.getStatus()));
		// The listener from the last audio focus request, which is the one the service registered.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;

		// A transient loss pauses, and the gain that follows resumes.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		await("paused by the focus loss", () -> manager.isPaused());
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		await("playing again", () -> "eventPlayerPlaying".equals(manager.getStatus()));

		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// A ringing call pauses like a focus loss, and going idle resumes.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		await("paused by the call", () -> manager.isPaused());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		await("playing after the call", () -> "eventPlayerPlaying".equals(manager.getStatus()));

		// a pause the user made stays when the focus comes back
		home.findViewById(R.id.audioplayer_playbutton_collapsed).performClick();
		await("paused by the user", () -> manager.isPaused());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		// A condition that is always true runs one round of deliver and settle, so both focus
		// events are handled before the checks.
		await("the focus events handled", () -> true);
		assertTrue(manager.isPaused());
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
	}

	@Test
	public void anArticlesAudioMovesOnThroughTheNotificationAndOnCompletion() {
		// Articles come from a sync, not from the remote configuration.
		sync(app);
		ArticleActivity articles = open(ArticleActivity.class, ArticleActivity.INTENT_CATEGORY(app, "10", "World", 0));
		await("the article", () -> articles.findViewById(R.id.f_article_audio) != null);
		articles.findViewById(R.id.f_article_audio).performClick();
		awaitPlaying("/media/flood-report.mp3");
		assertEquals("Floods close river ports", text(notificationView(), R.id.notification_playback_title));
		assertEquals("Report from the coast", text(notificationView(), R.id.notification_playback_description));
		notificationView().findViewById(R.id.notification_playback_pause).performClick();
		await("paused", () -> manager.isPaused() && player.getState() == ShadowMediaPlayer.State.PAUSED);
		View paused = notificationView();
		// While paused the notification hides its pause control and offers play instead.
		assertEquals(View.GONE, paused.findViewById(R.id.notification_playback_pause).getVisibility());
		paused.findViewById(R.id.notification_playback_play).performClick();
		awaitPlaying("/media/flood-report.mp3");

		notificationView().findViewById(R.id.notification_playback_next).performClick();
		awaitPlaying("/media/coral.mp3");
		assertEquals("Coral reefs recover in cooler waters", text(articles.findViewById(R.id.audio_player), R.id.audioplayer_title_collapsed));
		notificationView().findViewById(R.id.notification_playback_previous).performClick();
		awaitPlaying("/media/flood-report.mp3");

		// completion moves on while auto play is on
		ShadowLooper.idleMainLooper(DURATION, TimeUnit.MILLISECONDS);
		awaitPlaying("/media/coral.mp3");

		// turned off in the expanded player, completion ends the playback
		articles.findViewById(R.id.audioplayer_expand).performClick();
		CheckBox autoPlay = (CheckBox) find(articles.findViewById(R.id.f_audio_player_switcher), CheckBox.class);
		assertTrue(autoPlay.isShown() && autoPlay.isChecked());
		// Unchecking the switch must write the setting through Cfg, which the next line reads
		// back.
		autoPlay.performClick();
		assertFalse(AppUtil.getCfg(app).isAutoPlaybackEnabled());
		ShadowLooper.idleMainLooper(DURATION, TimeUnit.MILLISECONDS);
		await("the mini player gone", () -> articles.getSupportFragmentManager().findFragmentByTag("player") == null);
		assertEquals("eventPlayerDestroyed", manager.getStatus());
		// deliver sets service to null after the service stops itself, so null here shows playback
		// shut its service down.
		assertNull(service);
	}

	@Test
	public void newsCastPlaysTheNewsCastStream() {
		loadConfiguration();
		AudioListPagerActivity audio = open(AudioListPagerActivity.class, AudioListPagerActivity.INTENT_AUDIO(app));
		audio.findViewById(R.id.f_newscast_wrapper).performClick();

		// Choosing the news cast closes the audio list at once while playback starts.
		assertTrue(audio.isFinishing());
		await("the news cast playing", () -> "eventPlayerPlaying".equals(manager.getStatus()));
		assertEquals(DataSource.toDataSource(server.url() + "/media/newscast.mp3"), player.getDataSource());
		assertEquals(PlayInfo.TYPE_AUDIO_NEWS_CAST, manager.getNowPlaying().type);
		assertEquals("News cast", text(notificationView(), R.id.notification_playback_title));
	}

	private void awaitPlaying(String media) {
		DataSource source = DataSource.toDataSource(server.url() + media);
		// The source alone is not enough; the player must also have started and the manager must
		// report playing.
		await(media + " playing", () -> source.equals(player.getDataSource()) && player.getState() == ShadowMediaPlayer.State.STARTED
				&& "eventPlayerPlaying".equals(manager.getStatus()));
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** The first view of the type in the tree, or null. */
	public static View find(View view, Class<?> type) {
		// Depth-first and pre-order: the view itself is checked before its children, and the first
		// match in child order wins.
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs a sync with the network off, as SyncServiceTest does, and turns it on again. */
	public static void sync(App app) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved before the sync, which leaves the network off, so it can be restored afterward.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		SyncServiceTest.sync(app);
		shadowOf(connectivity).setActiveNetworkInfo(network);
	}

	private void loadConfiguration() {
		AppUtil.getCfg(app).downloadDynamicConfiguration();
		// Polls until the app marks the downloaded configuration as loaded.
		await("the remote configuration", () -> app.isRemoteConfigurationLoaded());
	}

	private static View liveRadioRow(HomeActivity home) {
		// The rows sit inside the first child of the top banner container.
		ViewGroup banners = (ViewGroup) ((ViewGroup) home.findViewById(R.id.a_home_top_banners)).getChildAt(0);
		for (int i = 0; i < banners.getChildCount(); i++) {
			Object tag = banners.getChildAt(i).getTag();
			// A live radio row carries its Cfg.LiveStream as tag with type "a"; the first such row
			// is returned.
			if (tag instanceof Cfg.LiveStream && "a".equals(((Cfg.LiveStream) tag).type)) {
				return banners.getChildAt(i);
			}
		}
		// Fails the test when no row matches, instead of returning null.
		throw new AssertionError("no live radio row");
	}

	private Notification notification() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ongoing notification id is the one the playback notification uses; the assertion
		// fails the test if none is posted.
		Notification notification = shadowOf(notifications).getNotification(NotificationUtil.ONGOING_NOTIFICATION_ID);
		assertNotNull(notification);
		return notification;
	}

	/** The playback notification's view, as the status bar shows it. */
	private View notificationView() {
		// The content view is RemoteViews; applying it against a FrameLayout parent inflates real
		// views that tests can read and click.
		return notification().contentView.apply(app, new FrameLayout(app));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Lets time pass on the main looper, 10 ms a step, handing the intents started meanwhile to
	 * PlaybackService, until the condition holds or 60 s pass.
	 */
	private void await(String what, BooleanSupplier condition) {
		// A wall-clock limit, since the looper time advanced below differs from real time.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// New start intents are delivered before settling, so the work they trigger is part of
			// this step.
			deliver();
			settle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Moves the main looper's clock 10 ms, so delayed work such as the 200 ms prepare
			// comes due over several steps.
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			// Gives the background threads real time to run between steps.
			sleep();
		}
	}

	/**
	 * Waits, the main looper running meanwhile, until PlaybackService's handler threads have run
	 * what was given to them.
	 */
	private static void settle() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			AtomicBoolean done = new AtomicBoolean();
			// post returns false for a looper that has quit, and such a looper is skipped;
			// otherwise the marker runs only after everything queued before it.
			if (looper.getThread().getName().startsWith("PlaybackService") && new Handler(looper).post(() -> done.set(true))) {
				while (!done.get()) {
					// Keeps the main looper running while waiting, so work the handler threads
					// hand back to it is not stuck.
					ShadowLooper.idleMainLooper();
					sleep();
				}
			}
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}

	private void deliver() {
		// A service that stopped itself is destroyed and dropped, so the next intent creates a
		// fresh one.
		if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
			service = null;
		}
		Intent intent;
		// Drains every started-service intent; intents for other components are taken off the
		// queue and ignored.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (new ComponentName(app, PlaybackService.class).equals(intent.getComponent())) {
				if (service == null) {
					// Created once and reused for each intent until it stops itself.
					service = Robolectric.buildService(PlaybackService.class, intent).create();
				}
				// Each intent gets its own start command with a rising id, 1 for the first, 2 for
				// the next, and so on.
				service.withIntent(intent).startCommand(0, ++startId);
			}
		}
	}
}
