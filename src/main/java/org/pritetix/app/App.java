package org.pritetix.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import gov.bbg.rfa.R;

import org.pritetix.common.Stoppable;
import org.pritetix.io.feed.CategoryHandler;
import org.pritetix.io.feed.FeedDownloader;
import org.pritetix.provider.Contract;
import org.pritetix.service.GCMServerUtil;
import org.pritetix.util.ConnectivityInfoUtil;
import org.pritetix.util.RateManager;
import org.pritetix.util.io.HttpUtil;

/**
 * The application: creates the managers that AppUtil hands out and keeps the session's state.
 */
public class App extends Application {

	private static final String TAG = App.class.getSimpleName();

	/**
	 * Toaster shows nothing until a screen or the widget turns this on.
	 */
	public static boolean ENABLE_APP_TOASTS = false;

	private Cfg cfg;
	private Broadcaster broadcaster;
	private BitmapCache bitmapCache;
	private FileManager fileManager;
	private ConnectivityInfoUtil connectivityInfo;
	private LiveAudio liveAudio;
	private SyncManager syncManager;
	private HeadlinesCache headlinesCache;
	private MultimediaCache multimediaCache;
	private PlaybackManager playbackManager;
	private DownloadManager downloadManager;

	private boolean remoteConfigurationLoaded;
	private boolean liveBlogLoaded;
	private boolean showSdCardMessage = true;

	/**
	 * Told of the result of changeService, with a context that outlives the caller's screen.
	 */
	public static interface ServiceChangeListener {
		public void onAfterChange(Context activityContext, boolean won);
	}

	/**
	 * Told whether the proxy tunnel is connected.
	 */
	public static interface PsiphonEventsListener {
		public void onConnected(boolean connected);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		cfg = new Cfg(this);
		broadcaster = new Broadcaster(this);
		bitmapCache = new BitmapCache();
		fileManager = new FileManager(this);
		connectivityInfo = new ConnectivityInfoUtil(this);
		liveAudio = new LiveAudio(this);
		syncManager = new SyncManager(this);
		headlinesCache = new HeadlinesCache(this);
		multimediaCache = new MultimediaCache(this);
		playbackManager = new PlaybackManager(this);
		downloadManager = new DownloadManager(this);
		RateManager.registerStart(this);
		GCMServerUtil.checkRegistration(this);
	}

	Cfg getCfg() {
		return cfg;
	}

	Broadcaster getBroadcaster() {
		return broadcaster;
	}

	BitmapCache getBitmapCache() {
		return bitmapCache;
	}

	FileManager getFileManager() {
		return fileManager;
	}

	LiveAudio getLiveAudio() {
		return liveAudio;
	}

	SyncManager getSyncManager() {
		return syncManager;
	}

	HeadlinesCache getHeadlinesCache() {
		return headlinesCache;
	}

	MultimediaCache getMultimediaCache() {
		return multimediaCache;
	}

	PlaybackManager getPlaybackManager() {
		return playbackManager;
	}

	DownloadManager getDownloadManager() {
		return downloadManager;
	}

	public ConnectivityInfoUtil getConnectivityInfo() {
		return connectivityInfo;
	}

	/**
	 * Selects the service at index of the service arrays and checks that its server answers with
	 * its categories; on failure the previous service stays selected.
	 */
	public void changeService(final int index, final String service, final String iso, final ServiceChangeListener listener) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final String key = getString(R.string.user_selected_service);
		final String previous = prefs.getString(key, null);
		prefs.edit().putString(key, service).commit();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					CategoryHandler handler = new CategoryHandler(Stoppable.DUMMY, cfg.serviceCode(), cfg.serviceRtl());
					new FeedDownloader<CategoryHandler>(HttpUtil.newHttpClient(App.this, cfg.userProxyEnabled()))
							.executeGetGzip(cfg.urlCategories(), handler);
					if (!service.equals(previous)) {
						// the old service's news go: without categories the home screen syncs the new service's
						getContentResolver().delete(Contract.Categories.CONTENT_URI, null, null);
					}
					return true;
				} catch (Exception e) {
					Log.w(TAG, "Service " + service + " (" + iso + ") not reached", e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean won) {
				if (!won) {
					prefs.edit().putString(key, previous).commit();
				}
				broadcaster.send("configchanged");
				listener.onAfterChange(App.this, won);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public boolean isRemoteConfigurationLoaded() {
		return remoteConfigurationLoaded;
	}

	public void setRemoteConfigurationLoaded() {
		remoteConfigurationLoaded = true;
	}

	public void resetRemoteConfigurationLoaded() {
		remoteConfigurationLoaded = false;
	}

	public boolean liveBlogLoaded() {
		return liveBlogLoaded;
	}

	public void setLiveBlogLoaded() {
		liveBlogLoaded = true;
	}

	/**
	 * The sync's end and the screens' resumes and pauses are told to the app; it keeps none of them.
	 */
	public void setSyncFinished() {
	}

	public void activityResumed() {
	}

	public void activityPaused() {
	}

	/**
	 * True once per session: the storage message is shown only until it is turned off.
	 */
	public boolean sessionShowSdCardMessage() {
		return showSdCardMessage;
	}

	public void sessionShowSdCardMessage(boolean show) {
		showSdCardMessage = show;
	}

	/**
	 * Whether the proxy tunnel is connected: the tunnel's stand-in never connects.
	 */
	public boolean isConnected() {
		return false;
	}

	public void registerPsiphonEventsListener(PsiphonEventsListener listener) {
		listener.onConnected(isConnected());
	}
}
