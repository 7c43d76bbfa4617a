/*
 * Plays a single video, either from a downloaded file or a remote URI, and can hand playback off
 * to a Google Cast receiver. The launching intent carries the URI, titles, content id, live flag
 * and an optional local file path; onCreate turns these into a VideoView source, routing remote
 * streams through a local StreamProxy when the user proxy is on. Once the player is prepared its
 * MediaPlayer is stored and the other methods drive it. Selecting a cast route leads to
 * startCasting, which connects a GoogleApiClient, mutes and pauses local playback, and starts a
 * cast thread; stopCasting reverses this and resumes local playback. Many static accessors expose
 * private state to the helper objects this activity constructs with itself.
 */
package org.pritetix.ui.activity.multimedia;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.psiphon3.psiphonlibrary.WebViewProxySettings;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.FileManager;
import org.pritetix.io.LocalFileStreamingServer;
import org.pritetix.io.StreamProxy;
import org.pritetix.ui.activity.CustomActionbarActivity;
import org.pritetix.ui.widget.FontAwesomeTextView;
import org.pritetix.ui.widget.FontableTextView;
import org.pritetix.ui.widget.KeepAspectRatioVideoView;
import org.pritetix.util.TrackingUtils;

import unnamed.PlaybackEventReceiver;
import unnamed.ConnectionErrorDialogListener;
import unnamed.CastLaunchCallback;
import unnamed.CastListener;
import unnamed.SystemUiVisibilityListener;
import unnamed.HideControlsRunnable;
import unnamed.PlayPauseClickListener;
import unnamed.VideoTouchListener;
import unnamed.VideoMediaController;
import unnamed.RemoteStatusListener;
import unnamed.CastThread;
import unnamed.VideoSizeListener;
import unnamed.BufferingListener;
import unnamed.RouteCallback;
import unnamed.PlayerSyncTask;

/**
 * Activity that is its own listener for local player completion, preparation and errors, and for
 * the cast API client's connection callbacks.
 */
public class VideoActivity extends CustomActionbarActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private TextView castTitleView;

	private TextView castSubtitleView;

	// video player
	private KeepAspectRatioVideoView videoView;

	private MediaPlayer mediaPlayer;

	private MediaController mediaController;

	/**
	 * Builds the launch intent. FilePath is added only when fileName is non-null, the file is not
	 * still downloading, and it exists in the video store; for example, a finished download gets
	 * its local path, while one still in progress streams from the URI instead.
	 */
	public static Intent INTENT_PLAY(Context context, String uri,
			String fileName, String contentId, String videoTitle, String articleTitle, boolean isLive) {
		Intent intent = new Intent(context, VideoActivity.class);
		intent.setData(Uri.parse(uri));
		intent.putExtra("ContentId", contentId);
		intent.putExtra("VideoTitle", videoTitle);
		intent.putExtra("ArticleTitle", articleTitle);
		if (fileName != null) {
			// A partly downloaded file is skipped here, so playback falls back to the network URI.
			final boolean isDownloading = AppUtil.getDownloadManager(context).isFileDownloading(fileName);
			final boolean fileExists = AppUtil.getFileManager(context)
					.fileExists(FileManager.CONTENT_VIDEO, fileName);
			if (!isDownloading && fileExists) {
				intent.putExtra("FilePath",
						AppUtil.getFileManager(context).videoPath(fileName));
			}
		}
		// A live stream hides the cast route button in onCreateOptionsMenu.
		intent.putExtra("isLiveStream", isLive);

		return intent;
	}

	private ImageButton playButton;

	private ImageButton prevButton;

	private ImageButton nextButton;

	private SeekBar seekBar;

	/**
	 * Target device for the cast session; cleared by stopCasting.
	 */
	private CastDevice castDevice;

	private Uri videoUri;

	private String videoTitle;

	private MediaMetadata mediaMetadata;

	// action bar and route selector
	private MediaRouteSelector routeSelector;

	private MediaRouter mediaRouter;

	private MediaRouter.Callback routerCallback;

	// google api client for chromecast
	private GoogleApiClient apiClient;

	private Cast.Listener castListener;

	// remote media player that handles chromecast playback controls
	private RemoteMediaPlayer remotePlayer;

	// id of the played content
	private String contentId;

	// cast receiver application id
	static final String APP_ID = "CC1AD845";

	/**
	 * Local file path from the intent; when set it takes precedence over the URI in onCreate.
	 */
	private String filePath;

	// local proxy used when the user proxy is enabled
	private StreamProxy streamProxy;

	/**
	 * Set in onCreate from the user proxy setting; decides whether remote streams go through
	 * streamProxy.
	 */
	private boolean useProxy;

	/**
	 * Refreshed on every onResume from the configuration.
	 */
	private boolean useExternalProxy;

	LocalFileStreamingServer fileServer;

	private FontAwesomeTextView chromecastButton;

	private FrameLayout progressWrapper;

	private ProgressBar castProgressBar;

	private boolean isLive;

	// label shown during chromecast playback
	private View chromecastLabel;

	/**
	 * Registered in onResume for the paused-player event and unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new PlaybackEventReceiver(
			this);

	// flag to indicate if playback has been started
	private boolean isStarted = true;

	/**
	 * Starts true; onStop clears isStarted and onPrepared sets it again.
	 */
	private boolean isReady = true;

	/**
	 * Cleared on every pause.
	 */
	private boolean keepControls = false;

	/**
	 * Set by onCompletion so the pause that follows finish() does not overwrite savedPosition.
	 */
	private boolean playbackCompleted = false;

	private boolean paused = false;

	/**
	 * Playback position in milliseconds, saved on pause and restored across recreation; zero means
	 * start from the beginning.
	 */
	private int savedPosition = 0;

	private boolean isInitialized = false;

	// flag to indicate if playing a Chromecast
	private boolean castActive = false;

	// flag to indicate if a chromecast session has been started
	private boolean castConnected = false;

	// flag to control when state queries can be made of the remote media player
	private boolean castReady = false;

	// flag to track if chromecast is playing or paused
	private boolean castPaused = false;

	// flag to indicate if the actionbar is hidden, checked before Honeycomb
	private boolean actionbarHidden = false;

	private Handler handler = new Handler();

	private boolean resumed = false;

	/**
	 * True only if the video was playing when the activity last paused; onResume restarts playback
	 * only in that case.
	 */
	private boolean resumePlayback = false;

	/**
	 * Posted to handler with different delays by showControlsDelayed, onWindowFocusChanged and
	 * onKeyDown.
	 */
	private Runnable hideControlsTask = new HideControlsRunnable(this);

	// thread started when a chromecast session begins
	Thread castThread;

	/**
	 * Static accessors below read and write private fields for code outside this class; the
	 * setters return the value they stored so they can be used inside expressions.
	 */
	public static FrameLayout getProgressWrapper(VideoActivity activity) {
		return activity.progressWrapper;
	}

	public static String getVideoTitle(VideoActivity activity) {
		return activity.videoTitle;
	}

	public static MediaMetadata getMediaMetadata(VideoActivity activity) {
		return activity.mediaMetadata;
	}

	public static Uri getVideoUri(VideoActivity activity) {
		return activity.videoUri;
	}

	/**
	 * Records that the action bar was hidden, which hideActionbar checks on pre-Honeycomb devices;
	 * always returns true.
	 */
	public static boolean markActionbarHidden(VideoActivity activity) {
		activity.actionbarHidden = true;
		return true;
	}

	/**
	 * Begins a cast session for the device previously stored with setCastDevice. It needs onCreate
	 * to have run, since it uses castThread, mediaRouter and the progress views created there.
	 */
	public static void startCasting(VideoActivity activity) {
		activity.castListener = new CastListener(activity);
		Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions
				.builder(activity.castDevice, activity.castListener);

		activity.apiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
				.addApi(Cast.API,
						apiOptionsBuilder.build())
				.addConnectionCallbacks(activity)
				.addOnConnectionFailedListener(activity).build();
		// Connection is asynchronous; onConnected or onConnectionFailed reports the result.
		activity.apiClient.connect();

		// we are currently connecting!
		activity.castConnected = true;

		// should disallow interaction with the android player
		activity.chromecastLabel.setVisibility(View.VISIBLE);
		activity.progressWrapper.setVisibility(View.VISIBLE);
		activity.castProgressBar.setVisibility(View.VISIBLE);

		((FontableTextView)activity.chromecastLabel)
				.setText(activity.getResources().getString(R.string.msg_playing_on_chromecast) + " "
						+ activity.mediaRouter.getSelectedRoute().getName());

		// Local playback is paused and muted rather than stopped, so stopCasting can unmute and
		// start it again from the same player.
		if (activity.mediaPlayer != null) {
			activity.mediaPlayer.pause();
			activity.mediaPlayer.setVolume(0.0f, 0.0f);
		}

		// The local transport buttons and cast title views are hidden only when all three buttons
		// have been set.
		if (activity.nextButton != null && activity.prevButton != null
				&& activity.playButton != null) {
			activity.prevButton.setVisibility(View.GONE);
			activity.nextButton.setVisibility(View.GONE);
			activity.playButton.setVisibility(View.GONE);
			activity.castSubtitleView.setVisibility(View.INVISIBLE);
			activity.castTitleView.setVisibility(View.INVISIBLE);
		}

		if (activity.mediaController != null && activity.mediaPlayer != null) {
			// MediaController.show takes a timeout in milliseconds, so the controls stay up for as
			// long as the video's duration.
			activity.mediaController.show(activity.mediaPlayer.getDuration());
		}

		// A Thread can be started only once, so a second cast session in the same activity does
		// not start it again.
		if (activity.castThread.getState() == Thread.State.NEW) {
			activity.castThread.start();
		}

		activity.mActionbar.show();
	}

	public static boolean isPaused(VideoActivity activity) {
		return activity.paused;
	}

	public static Runnable getHideControlsTask(VideoActivity activity) {
		return activity.hideControlsTask;
	}

	public static Handler getHandler(VideoActivity activity) {
		return activity.handler;
	}

	public static ImageButton setPrevButton(VideoActivity activity, ImageButton button) {
		activity.prevButton = button;
		return button;
	}

	public static SeekBar setSeekBar(VideoActivity activity, SeekBar bar) {
		activity.seekBar = bar;
		return bar;
	}

	public static TextView setCastTitleView(VideoActivity activity, TextView view) {
		activity.castTitleView = view;
		return view;
	}

	public static CastDevice setCastDevice(VideoActivity activity, CastDevice device) {
		activity.castDevice = device;
		return device;
	}

	public static MediaMetadata setMediaMetadata(VideoActivity activity, MediaMetadata metadata) {
		activity.mediaMetadata = metadata;
		return metadata;
	}

	public static KeepAspectRatioVideoView getVideoView(VideoActivity activity) {
		return activity.videoView;
	}

	public static boolean setCastReady(VideoActivity activity, boolean ready) {
		activity.castReady = ready;
		return ready;
	}

	public static ImageButton setNextButton(VideoActivity activity, ImageButton button) {
		activity.nextButton = button;
		return button;
	}

	public static TextView setCastSubtitleView(VideoActivity activity, TextView view) {
		activity.castSubtitleView = view;
		return view;
	}

	public static void runShowControlsDelayed(VideoActivity activity) {
		activity.showControlsDelayed();
	}

	public static boolean setCastActive(VideoActivity activity, boolean active) {
		activity.castActive = active;
		return active;
	}

	public static ImageButton setPlayButton(VideoActivity activity, ImageButton button) {
		activity.playButton = button;
		return button;
	}

	public static boolean isCastReady(VideoActivity activity) {
		return activity.castReady;
	}

	public static boolean setCastPaused(VideoActivity activity, boolean castPaused) {
		activity.castPaused = castPaused;
		return castPaused;
	}

	public static GoogleApiClient getApiClient(VideoActivity activity) {
		return activity.apiClient;
	}

	public static RemoteMediaPlayer getRemotePlayer(VideoActivity activity) {
		return activity.remotePlayer;
	}

	public static boolean isCastPaused(VideoActivity activity) {
		return activity.castPaused;
	}

	public static MediaController getMediaController(VideoActivity activity) {
		return activity.mediaController;
	}

	public static boolean isCastConnected(VideoActivity activity) {
		return activity.castConnected;
	}

	/**
	 * Hides the action bar only while no cast session is connected. On Honeycomb and later it
	 * always hides a showing bar; on older versions it does so only if actionbarHidden has not
	 * been set.
	 */
	public static void hideActionbar(VideoActivity activity) {
		if (activity.mActionbar.isShowing() && !activity.castConnected) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				activity.mActionbar.hide();
			}
			else if (!activity.actionbarHidden) {
				activity.mActionbar.hide();
			}
		}
	}

	public static ActionBar getActivityActionbar(VideoActivity activity) {
		return activity.mActionbar;
	}

	public static boolean shouldKeepControls(VideoActivity activity) {
		return activity.keepControls;
	}

	public static boolean isLiveStream(VideoActivity activity) {
		return activity.isLive;
	}

	public static ImageButton getPrevButton(VideoActivity activity) {
		return activity.prevButton;
	}

	public static ImageButton getNextButton(VideoActivity activity) {
		return activity.nextButton;
	}

	public static SeekBar getSeekBar(VideoActivity activity) {
		return activity.seekBar;
	}

	public static TextView getCastTitleView(VideoActivity activity) {
		return activity.castTitleView;
	}

	public static TextView getCastSubtitleView(VideoActivity activity) {
		return activity.castSubtitleView;
	}

	public static ImageButton getPlayButton(VideoActivity activity) {
		return activity.playButton;
	}

	public static MediaPlayer getMediaPlayer(VideoActivity activity) {
		return activity.mediaPlayer;
	}

	public static void runUpdatePlayPauseIcon(VideoActivity activity) {
		activity.updatePlayPauseIcon();
	}

	public static boolean isExternalProxyUsed(VideoActivity activity) {
		return activity.useExternalProxy;
	}

	public static boolean isCastActive(VideoActivity activity) {
		return activity.castActive;
	}

	public static boolean markKeepControls(VideoActivity activity) {
		activity.keepControls = true;
		return true;
	}

	public static void runStopCasting(VideoActivity activity) {
		activity.stopCasting();
	}

	public static FontAwesomeTextView getChromecastButton(VideoActivity activity) {
		return activity.chromecastButton;
	}

	public static ProgressBar getCastProgressBar(VideoActivity activity) {
		return activity.castProgressBar;
	}

	/**
	 * Called once the API client connects; the launch result is handed to CastLaunchCallback.
	 */
	@Override
	public void onConnected(Bundle hint) {
		// we launch the application on the chromecast if the google api client is
		// not null
		if (apiClient != null) {
			// APP_ID selects the receiver application that the route selector in onCreate also
			// filters on.
			Cast.CastApi.launchApplication(apiClient, APP_ID).setResultCallback(
					new CastLaunchCallback(this));
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// do nothing
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// reset the cast state and return to local playback
		stopCasting();
	}

	/**
	 * Sets up the window, records tracking, resolves the playback source and starts playback
	 * unless the app's other player is busy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window flags and the overlay feature must be requested before super.onCreate and
		// setContentView; requesting a feature after content is added throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		super.onCreate(savedInstanceState);

		// Pauses whatever the app's shared playback manager is playing, so two players do not run
		// at once.
		if (AppUtil.getPlaybackManager(this).getNowPlaying() != null) {
			AppUtil.getPlaybackManager(this).pause();
		}

		// Restores the position and resume flag written in onSaveInstanceState; the keys must
		// match.
		if (savedInstanceState != null) {
			savedPosition = savedInstanceState.getInt("position");
			resumePlayback = savedInstanceState.getBoolean("resumePlayback");
		}

		TrackingUtils.onCreate(this);

		if (AppUtil.getCfg(this).userProxyEnabled()) {
			useProxy = true;
		}
		else {
			useProxy = false;
		}

		final Intent data = getIntent();
		final String contentId = data.getStringExtra("ContentId");
		final String articleTitle = data.getStringExtra("ArticleTitle");
		final String videoTitle = data.getStringExtra("VideoTitle");

		// Tracking picks one event: live streams first, then standalone videos without an article
		// title, otherwise an article video.
		if (data.getBooleanExtra("isLiveStream", false)) {
			TrackingUtils.videoLive(this, contentId, videoTitle);
		}
		else {
			if (articleTitle == null) {
				TrackingUtils.videoPlay(this, contentId, videoTitle);
			}
			else {
				TrackingUtils.articleVideoStart(contentId, articleTitle, videoTitle);
			}
		}

		setContentView(R.layout.a_video);

		// label shown during chromecast playback
		chromecastLabel = findViewById(R.id.chromecastLabel);
		videoUri = getIntent().getData();
		filePath = getIntent().getStringExtra("FilePath");
		this.videoTitle = getIntent().getStringExtra("VideoTitle");

		setActionBarVideo(R.layout.actionbar_video, this.videoTitle);

		// play/pause button for chromecast playback
		chromecastButton = (FontAwesomeTextView)findViewById(R.id.chromecastPlayPauseButton);

		castProgressBar = (ProgressBar)findViewById(R.id.a_video_progressBarChromecast);
		progressWrapper = (FrameLayout)findViewById(R.id.progressBarChromecast_wrapper);

		chromecastButton.setOnClickListener(new PlayPauseClickListener(this));

		this.contentId = getIntent().getStringExtra("ContentId");
		isLive = getIntent().getBooleanExtra("isLiveStream", false);

		videoView = (KeepAspectRatioVideoView)findViewById(R.id.a_video_video);

		videoView.setOnTouchListener(new VideoTouchListener(this));

		// media controller anchored to the video view
		mediaController = new VideoMediaController(this, this);
		mediaController.setAnchorView(videoView);

		// action bar and route selector for controlling chromecast
		mediaRouter = MediaRouter.getInstance(getApplicationContext());
		routeSelector = new MediaRouteSelector.Builder().addControlCategory(
				CastMediaControlIntent.categoryForCast(APP_ID)).build();

		routerCallback = new RouteCallback(this);

		remotePlayer = new RemoteMediaPlayer();
		remotePlayer.setOnStatusUpdatedListener(new RemoteStatusListener(this));

		// Created here but started only by startCasting.
		castThread = new CastThread(this);

		// API 19 is KitKat; these layout flags let the video extend under the system bars.
		if (Build.VERSION.SDK_INT >= 19) {
			// on kit kat and higher, lay out the video behind the system bars
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		}

		videoView.setMediaController(mediaController);

		String path = null;

		// if there is no file path, i.e. it is not a downloaded file...
		if (useProxy && filePath == null) {
			streamProxy = new StreamProxy(AppUtil.getApp(this), false);
			streamProxy.init();
			streamProxy.start();
			path = streamProxy.getUrl(videoUri.toString());
		}
		else {
			path = videoUri.toString();
		}

		if (filePath != null) {
			path = filePath;
			videoView.setVideoURI(Uri.parse(path));
		}
		else {
			videoView.setVideoURI(Uri.parse(path));
		}

		videoView.requestFocus();
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);

		// Playback starts automatically only when the shared playback manager is neither playing
		// nor preparing; otherwise the video waits for the user.
		if (!AppUtil.getPlaybackManager(this).getStatus().equals("eventPlayerPlaying")
				&& !AppUtil.getPlaybackManager(this).getStatus().equals("eventPlayerPreparing"))
		{
			videoView.start();
			showControlsDelayed();
		}
	}

	/**
	 * Shows a pause icon while the local player is playing or while castPaused is set, and a play
	 * icon otherwise. It does nothing before onPrepared has stored mediaPlayer.
	 */
	private void updatePlayPauseIcon() {
		try {
			if (mediaPlayer != null) {
				if ((mediaPlayer.isPlaying() || castPaused) && playButton != null) {
					// show a pause icon
					playButton.setImageResource(getResources().getIdentifier(
							"ic_media_pause", "drawable", "android"));
				}
				else {
					// show a play icon
					if (playButton != null) {
						playButton.setImageResource(getResources().getIdentifier(
								"ic_media_play", "drawable", "android"));
					}
				}
			}
		}
		catch (IllegalStateException e) {

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// resumed lets onPrepared know whether a player that finishes preparing may keep playing.
		resumed = true;
		// Reapplies the local proxy setting for web views when the proxy was enabled during this
		// run.
		if (AppUtil.getCfg(this).wasProxyEnabledInCurrentRun()) {
			WebViewProxySettings.setLocalProxy(AppUtil.getApp(this), 0);
		}
		paused = false;
		super.onResume();

		TrackingUtils.onResume(this);

		if (mediaRouter != null) {
			// Active scanning keeps discovering cast devices while the activity is in the
			// foreground.
			mediaRouter.addCallback(routeSelector, routerCallback,
					MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
		}

		useExternalProxy = cfg.userExternalProxyEnabled();

		// Restarts playback only if it was playing at the last pause and the shared player is
		// idle.
		if (!AppUtil.getPlaybackManager(this).getStatus().equals("eventPlayerPlaying")
				&& !AppUtil.getPlaybackManager(this).getStatus().equals("eventPlayerPreparing")
				&& resumePlayback)
		{
			videoView.start();
		}

		AppUtil.getBroadcaster(this).register(broadcastReceiver, "eventPlayerPaused");
	}

	/**
	 * Pauses playback, remembers whether it was playing, and saves the position for onResume or
	 * recreation.
	 */
	@Override
	protected void onPause() {

		super.onPause();

		TrackingUtils.onPause(this);

		// The route callback stays registered while the activity is merely paused and is removed
		// when it is finishing or destroyed.
		if (isFinishing() && mediaRouter != null) {
			mediaRouter.removeCallback(routerCallback);
		}

		// With resumed false, a player that finishes preparing in the background is paused by
		// onPrepared.
		resumed = false;
		keepControls = false;

		paused = true;

		// Only a video that was playing is marked to resume; a user-paused one stays paused on
		// return.
		try {
			if (videoView != null && videoView.isPlaying()) {
				videoView.pause();
				resumePlayback = true;
			}
			else {
				resumePlayback = false;
			}
		}
		catch (Exception e) {
			// video view was cleaned up when terminating
		}

		// After completion the position would be at the end, so it is kept from the previous save
		// instead.
		if (!playbackCompleted) {
			savedPosition = videoView.getCurrentPosition();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		isStarted = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("resumePlayback", resumePlayback);
		outState.putInt("position", savedPosition);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Releases the proxy servers, the event receiver, the cast client and the route callback.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (streamProxy != null && streamProxy.isRunning()) {
			streamProxy.stop();
			streamProxy = null;
		}
		if (fileServer != null && fileServer.isRunning()) {
			fileServer.stop();
			fileServer = null;
		}

		AppUtil.getBroadcaster(this).unregister(broadcastReceiver);

		if (apiClient != null) {
			apiClient.disconnect();
			apiClient = null;
		}
		if (mediaRouter != null) {
			mediaRouter.removeCallback(routerCallback);
		}

		TrackingUtils.onDestroy(this);
	}

	/**
	 * Local playback ending closes the activity.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		playbackCompleted = true;
		finish();
	}

	/**
	 * Stores the prepared player, restores the saved position, attaches size and buffering
	 * listeners and starts the sync task.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

		// Preparation can finish after the activity has paused; the player is then kept paused
		// until onResume.
		if (!resumed) {
			try {
				mp.pause();
			}
			catch (Exception e) {

			}
		}
		// A saved position of 0 means start from the beginning, so no seek is needed.
		if (savedPosition != 0) {
			videoView.seekTo(savedPosition);
		}

		// Until this assignment mediaPlayer is null, which the null checks in startCasting,
		// stopCasting, onBackPressed and updatePlayPauseIcon rely on.
		mediaPlayer = mp;

		updatePlayPauseIcon();

		mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this, mp));
		mediaPlayer.setOnBufferingUpdateListener(new BufferingListener(this, mp));
		mediaPlayer.setScreenOnWhilePlaying(true);

		mediaController.show();

		isStarted = true;
		// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor, so
		// the thread pool is used to run this task without waiting behind others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new PlayerSyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		}
		else {
			new PlayerSyncTask(this).execute(new Void[0]);
		}
	}

	/**
	 * Handles local player errors. With no network connection it locks portrait, shows a
	 * connection error dialog and returns true so VideoView does no further error handling;
	 * otherwise it returns false and leaves handling to VideoView.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		findViewById(R.id.a_video_progressBar).setVisibility(View.GONE);
		if (!AppUtil.getConnectivityInfo(getApplication()).hasConnection()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.applicationTitle)
					.setMessage(R.string.msg_connection_error)
					.setCancelable(true)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(R.string.lbl_ok, new ConnectionErrorDialogListener(this));
			final AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_chromecast, menu);
		MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
		// Casting is offered only for on-demand video; live streams hide the route button.
		if (!isLive) {
			MediaRouteActionProvider provider = (MediaRouteActionProvider)MenuItemCompat
					.getActionProvider(mediaRouteMenuItem);
			provider.setRouteSelector(routeSelector);
		}
		else {
			mediaRouteMenuItem.setVisible(false);
		}
		return true;
	}

	/**
	 * Ends any cast session and stops the local player before leaving.
	 */
	@Override
	public void onBackPressed() {
		stopCasting();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		super.onBackPressed();
		finish();
	}

	/**
	 * Ends the cast session and returns to local playback. It does nothing when no API client
	 * exists, so it can be called repeatedly, for example from onConnectionFailed and then
	 * onBackPressed.
	 */
	private void stopCasting() {
		if (apiClient != null) {

			if (apiClient.isConnected()) {
				// The receiver application can only be stopped through a connected client; the
				// client is disconnected in either case.
				Cast.CastApi.stopApplication(apiClient);
			}

			apiClient.disconnect();
			apiClient = null;
			castDevice = null;
			if (mediaPlayer != null) {
				// Undoes the mute applied in startCasting and resumes the local player.
				mediaPlayer.setVolume(1.0f, 1.0f);
				mediaPlayer.start();
				if (mediaController != null) {
					mediaController.show();
				}
			}
			chromecastLabel.setVisibility(View.GONE);
			chromecastButton.setText("");
			chromecastButton.setVisibility(View.GONE);
			castProgressBar.setVisibility(View.GONE);
			progressWrapper.setVisibility(View.GONE);
			castPaused = false;
			castConnected = false;
			// Selecting the default route tells the media router the cast device is no longer in
			// use.
			mediaRouter.selectRoute(mediaRouter.getDefaultRoute());

			// The local controls are made visible only when both arrow buttons and the cast button
			// are set.
			if (nextButton != null && prevButton != null
					&& chromecastButton != null) {
				prevButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.VISIBLE);
				castSubtitleView.setVisibility(View.VISIBLE);
				castTitleView.setVisibility(View.VISIBLE);
			}

			// Skipped while finishing, for example when called from onBackPressed, so controls are
			// not shown on a closing activity.
			if (mediaController != null && !VideoActivity.this.isFinishing()) {
				mediaController.show();
			}

		}
	}

	/**
	 * Schedules the controls to hide 5000 ms from now and listens for system UI visibility
	 * changes.
	 */
	private void showControlsDelayed() {
		final View root = getWindow().getDecorView();
		handler.postDelayed(hideControlsTask, 5000);
		root.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each focus change posts the hide task to run immediately.
		handler.post(hideControlsTask);
	}

	/**
	 * Volume keys schedule the controls to hide 500 ms later. handled is never set, so every key
	 * still reaches super.onKeyDown and volume changes as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			handler.postDelayed(hideControlsTask, 500);
		}
		return handled || super.onKeyDown(keyCode, event);
	}

}
