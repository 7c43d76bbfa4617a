/*
 * Turns one broadcast, either a playback notification button or a media key, into a single
 * PlaybackManager call. Media key broadcasts are first rewritten into the notification's own
 * action strings, so both kinds pass through the same chain of comparisons below. An action that
 * matches none of the four strings does nothing.
 */
package org.pritetix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.pritetix.app.AppUtil;
import org.pritetix.app.PlaybackManager;
import org.pritetix.util.NotificationUtil;

/**
 * The playback notification's buttons (stop, play/pause, next, previous) and the media buttons
 * of a headset or the lock screen, passed on to the PlaybackManager.
 */
public class NotificationPlaybackActionsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PlaybackManager playbackManager = AppUtil.getPlaybackManager(context);
		String action = intent.getAction();
		// A media key broadcast carries a KeyEvent rather than one of the notification actions, so
		// its key code picks the notification action to use instead.
		if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only the key-down half of a press is acted on. The matching key-up arrives as a
			// separate broadcast and would otherwise toggle play/pause a second time. A broadcast
			// with no KeyEvent is dropped.
			if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
				return;
			}
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_STOP:
				action = NotificationUtil.NOTIFICATION_ACTION_STOP;
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				action = NotificationUtil.NOTIFICATION_ACTION_NEXT;
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				action = NotificationUtil.NOTIFICATION_ACTION_PREVIOUS;
				break;
			// Every other key code, such as play, pause or the headset hook, becomes the toggle.
			// Which way it goes is decided below from isPaused, not from the key.
			default:
				action = NotificationUtil.NOTIFICATION_ACTION_PLAY_PAUSE;
				break;
			}
		}
		if (NotificationUtil.NOTIFICATION_ACTION_STOP.equals(action)) {
			playbackManager.stop();
		} else if (NotificationUtil.NOTIFICATION_ACTION_PLAY_PAUSE.equals(action)) {
			// A paused player resumes; in any other state it is paused.
			if (playbackManager.isPaused()) {
				playbackManager.resume();
			} else {
				playbackManager.pause();
			}
		} else if (NotificationUtil.NOTIFICATION_ACTION_NEXT.equals(action)) {
			playbackManager.next();
		} else if (NotificationUtil.NOTIFICATION_ACTION_PREVIOUS.equals(action)) {
			playbackManager.previous();
		}
	}
}
