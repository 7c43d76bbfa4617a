/*
 * Manages the download of the remote configuration and the stored values it leaves behind.
 * download() replaces any running ConfigurationDownloadTask with a new one. The static accessors
 * give that task the app, the local Cfg and a way to store the parsed data, which getInfo() later
 * returns. getInfo() returns null until the data is stored.
 */
package org.pritetix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import unnamed.ConfigurationDownloadTask;

public class RemoteConfiguration {
	private static final String TAG = RemoteConfiguration.class.getSimpleName();

	private ConfigurationDownloadTask downloadTask;
	private Cfg config;
	private Cfg.ConfigurationData info;
	private App app;

	public static String getTag() {
		return TAG;
	}

	public static Cfg.ConfigurationData setInfo(RemoteConfiguration configuration, Cfg.ConfigurationData info) {
		configuration.info = info;
		return info;
	}

	public static Cfg getConfig(RemoteConfiguration configuration) {
		return configuration.config;
	}

	public static App getApp(RemoteConfiguration configuration) {
		return configuration.app;
	}

	public static Cfg.ConfigurationData getInfoOf(RemoteConfiguration configuration) {
		return configuration.info;
	}

	public RemoteConfiguration(App app, Cfg config) {
		this.app = app;
		this.config = config;
	}

	/**
	 * Clears the loaded flag in the app and deletes the seven stored keys, so the next run has to
	 * fetch them again; apply() writes them in the background.
	 */
	public static void clearDynamicConfiguration(Context context) {
		AppUtil.getApp(context).resetRemoteConfigurationLoaded();
		SharedPreferences.Editor p = PreferenceManager.getDefaultSharedPreferences(context).edit();
		p.remove("liveStream");
		p.remove("mediaItem");
		p.remove("bestPractices");
		p.remove("bugReportEmail");
		p.remove("feedbackEmail");
		p.remove("newsCastZone");
		p.remove("twitterHandle");
		p.apply();
	}

	public void download() {
		// Cancelling first keeps a single task in flight, so an older download cannot finish after
		// a newer one.
		cancelDownload();
		downloadTask = new ConfigurationDownloadTask(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			downloadTask.execute();
		}
	}

	public void cancelDownload() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}
	
	public Cfg.ConfigurationData getInfo() { return info; }

}
