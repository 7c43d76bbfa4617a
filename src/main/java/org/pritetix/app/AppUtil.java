/*
 * Static lookups that reach the single App object through any Context and return the managers App
 * built in onCreate, so screens, services and receivers all share one instance of each. Each
 * method goes through getApp, so it works only in a process whose Application class is App. The
 * navigation factory is the one object built anew per call, and the font comes from Cfg.
 */
package org.pritetix.app;

import android.content.Context;
import android.graphics.Typeface;

import org.pritetix.service.BitlyService;
import org.pritetix.util.ConnectivityInfoUtil;

/**
 * Hands out the application's managers from any context.
 */
public class AppUtil {

	public static App getApp(Context context) {
		// getApplicationContext lets an Activity, a Service or the App itself be passed; the cast
		// throws ClassCastException if the process's Application is another class.
		return (App) context.getApplicationContext();
	}

	public static Cfg getCfg(Context context) {
		return getApp(context).getCfg();
	}

	public static Broadcaster getBroadcaster(Context context) {
		return getApp(context).getBroadcaster();
	}

	public static BitmapCache getBitmapCache(Context context) {
		return getApp(context).getBitmapCache();
	}

	public static FileManager getFileManager(Context context) {
		return getApp(context).getFileManager();
	}

	public static LiveAudio getLiveAudio(Context context) {
		return getApp(context).getLiveAudio();
	}

	public static SyncManager getSyncManager(Context context) {
		return getApp(context).getSyncManager();
	}

	public static HeadlinesCache getHeadlinesCache(Context context) {
		return getApp(context).getHeadlinesCache();
	}

	public static MultimediaCache getMultimediaCache(Context context) {
		return getApp(context).getMultimediaCache();
	}

	public static PlaybackManager getPlaybackManager(Context context) {
		return getApp(context).getPlaybackManager();
	}

	public static DownloadManager getDownloadManager(Context context) {
		return getApp(context).getDownloadManager();
	}

	/**
	 * Built per call: its entries follow the selected service.
	 */
	public static NavigationFactory getNavigationFactory(Context context) {
		return new NavigationFactory(getApp(context));
	}

	public static BitlyService getBitlyService(Context context) {
		return BitlyService.getInstance(getApp(context));
	}

	public static ConnectivityInfoUtil getConnectivityInfo(Context context) {
		return getApp(context).getConnectivityInfo();
	}

	public static Typeface getCustomFont(Context context) {
		// Null when the selected service has no custom typeface; otherwise Cfg's cached Typeface
		// for that service.
		return getCfg(context).serviceCustomTypeface();
	}
}
