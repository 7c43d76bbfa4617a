/*
 * Tracks the player state on the app side and sends commands to PlaybackService as Intents through
 * startService. play() subscribes this receiver to the player's broadcasts, and onReceive records
 * each event's action as the status. It clears the current item on completion or teardown and
 * unsubscribes on teardown. All methods are synchronized, so commands and incoming events do not
 * interleave.
 */
package org.pritetix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gov.bbg.rfa.R;

import org.pritetix.common.PlayInfo;
import org.pritetix.service.PlaybackService;
import org.pritetix.ui.Toaster;

public class PlaybackManager extends BroadcastReceiver {
	/**
	 * Starts in the torn-down state, so isPaused() is false and selfPause() would send a pause
	 * before anything has played.
	 */
	private String status = "eventPlayerDestroyed";
	private PlayInfo nowPlaying;
	private App app;

	
	public PlaybackManager(App app) {
		this.app = app;
	}

	public synchronized void play(PlayInfo info) {
		play(info, true);
	}

	public synchronized void play(PlayInfo info, boolean forceAutoStart) {
		// Only streams need a network; local files play offline.
		if (info.isStream && !AppUtil.getConnectivityInfo(app).hasConnection()) {
			Toaster.showText(app, R.string.msg_connection_error);
			// The destroyed event is broadcast so listeners reset their UI even though the service
			// was never started.
			AppUtil.getBroadcaster(app).send("eventPlayerDestroyed");
			if (nowPlaying != null)
				stop();
		} else {
			AppUtil.getBroadcaster(app).register(this, "eventPlayerPreparing", "eventPlayerPlaying", "eventPlayerPaused", "eventPlayerCompleted", "eventPlayerDestroyed");
			// Changes the passed-in PlayInfo in place, turning the stored file name into a full
			// audio path before it is handed to the service.
			if (!info.isStream) 
				info.media.file = AppUtil.getFileManager(app).audioPath(info.media.file);
			nowPlaying = info;
			app.startService(PlaybackService.INTENT_PLAY(app, info, forceAutoStart));
		}
	}

	public synchronized void stop() {
		nowPlaying = null;
		app.startService(PlaybackService.INTENT_STOP(app));
	}

	public synchronized void seekTo(int progress) {
		app.startService(PlaybackService.INTENT_SEEK_TO(app, progress));		
	}

	public synchronized void pause() {
		app.startService(PlaybackService.INTENT_PAUSE(app, false));
	}
	
	public synchronized void selfPause() {
		// The second argument marks the pause as one the app made itself; it is skipped when the
		// player already reports paused.
		if (!status.equals("eventPlayerPaused"))
			app.startService(PlaybackService.INTENT_PAUSE(app, true));
	}
	
	public synchronized void previous() { app.startService(PlaybackService.INTENT_PREVIOUS(app)); }

	public synchronized void next() { app.startService(PlaybackService.INTENT_NEXT(app)); }
	
	public synchronized void resume() { app.startService(PlaybackService.INTENT_RESUME(app)); }
	
	public synchronized PlayInfo getNowPlaying() { return nowPlaying; }

	public synchronized String getStatus() { return status; }

	/**
	 * True only while something is loaded and its type is 0 or 1.
	 */
	public synchronized boolean isPlayingLiveRadio() {
		return nowPlaying != null && (nowPlaying.type == 0 || nowPlaying.type == 1); 
	}

	public synchronized boolean isPaused() {
		return getStatus().equals("eventPlayerPaused");
	}
	
	@Override
	public synchronized void onReceive(Context c, Intent data) {
		// Every registered event becomes the status, so it always holds the last action received.
		status = data.getAction();
		if (status.equals("eventPlayerCompleted")) {
			nowPlaying = null;
		} 
		if (status.equals("eventPlayerDestroyed")) {
			nowPlaying = null;
			AppUtil.getBroadcaster(app).unregister(this);
		}
	}


}
