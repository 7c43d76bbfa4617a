package org.pritetix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app's events (sync, player, configuration), sent as local broadcasts whose action is the
 * event name; a Bundle's values travel as the Intent's extras.
 */
public class Broadcaster {

	private final LocalBroadcastManager manager;

	public Broadcaster(Context context) {
		manager = LocalBroadcastManager.getInstance(context);
	}

	public void register(BroadcastReceiver receiver, String... events) {
		IntentFilter filter = new IntentFilter();
		for (String event : events) {
			filter.addAction(event);
		}
		manager.registerReceiver(receiver, filter);
	}

	public void unregister(BroadcastReceiver receiver) {
		manager.unregisterReceiver(receiver);
	}

	public void send(String event) {
		send(event, null);
	}

	public void send(String event, Bundle params) {
		Intent intent = new Intent(event);
		if (params != null) {
			intent.putExtras(params);
		}
		manager.sendBroadcast(intent);
	}
}
