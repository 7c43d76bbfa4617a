/*
 * Refreshes the ongoing playback notification with the current live program's text. It posts under
 * ONGOING_NOTIFICATION_ID, so the shown notification is replaced rather than a second one added.
 * Nothing happens unless live radio is playing.
 */
package org.pritetix.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.LiveAudio;
import org.pritetix.util.NotificationUtil;

/**
 * On eventLiveRadioDowloaded, shows the live program's new title and description in the
 * playback notification while live radio plays.
 */
public class NotificationPlaybackUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppUtil.getPlaybackManager(context).isPlayingLiveRadio()) {
			LiveAudio.Info info = AppUtil.getLiveAudio(context).getInfo();
			String header = context.getString(R.string.lbl_live_radio);
			// Without a program title, the header stays the generic live-radio label and the body
			// stays empty, even when a description exists.
			String body = "";
			if (info != null && info.programTitle != null) {
				header = info.programTitle;
				// A missing description becomes an empty body rather than null.
				body = info.programDescription != null ? info.programDescription : "";
			}
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
					NotificationUtil.ONGOING_NOTIFICATION_ID, NotificationUtil.playbackNotification(context, header, body));
		}
	}
}
