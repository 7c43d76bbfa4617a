package org.pritetix.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import gov.bbg.rfa.R;

import org.pritetix.provider.Contract;
import org.pritetix.util.NotificationUtil;

/**
 * Fires when a program the user asked to be reminded of is about to start: shows the reminder
 * notification (which opens the live radio) and drops the program's alarm rows, so the program no
 * longer shows a pending reminder.
 */
public class NotificationTimeReceiver extends BroadcastReceiver {

	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_PROGRAM_ID = "programId";

	/**
	 * The broadcast the alarm manager sends at the reminder time.
	 */
	public static Intent broadcastNotificationTime(Context context, String title, String programId) {
		Intent intent = new Intent(context, NotificationTimeReceiver.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_PROGRAM_ID, programId);
		// extras do not tell PendingIntents apart; the data gives each program its own alarm
		intent.setData(Uri.fromParts("program", programId, null));
		return intent;
	}

	/**
	 * Cancels the alarm scheduled with broadcastNotificationTime's intent under request code 0.
	 */
	public static void cancelNotificationTime(Context context, String title, String programId) {
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, broadcastNotificationTime(context, title, programId), PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra(EXTRA_TITLE);
		String programId = intent.getStringExtra(EXTRA_PROGRAM_ID);
		// a reminder unset in the meantime has no alarm row left and shows nothing
		if (context.getContentResolver().delete(Contract.Alarms.CONTENT_URI, "program_id=?", new String[] { programId }) == 0) {
			return;
		}
		boolean vibrate = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.user_notification_vibrate), true);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NotificationUtil.ALARM_NOTIFICATION_ID,
				NotificationUtil.programTimeNotification(context, context.getString(R.string.msg_program_reminder, title), vibrate));
	}
}
