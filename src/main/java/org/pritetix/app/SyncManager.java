/*
 * Starts a full sync through SyncService and remembers that one is running. The started flag
 * blocks a second start until the service broadcasts eventSyncCompleted, which calls onStop()
 * through onReceive. That resets the flag and unregisters this receiver.
 */
package org.pritetix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import gov.bbg.rfa.R;

import org.pritetix.service.SyncService;
import org.pritetix.ui.Toaster;

public class SyncManager extends BroadcastReceiver {
	private boolean started = false;
	private App app;

	public SyncManager(App app) {
		this.app = app;
	}

	public synchronized void start(boolean incremental) {
		// Gives a calling thread that has no Looper one before the code below runs on it.
		if (Looper.myLooper() == null)
			Looper.prepare();
		if (!started) {
			if (AppUtil.getConnectivityInfo(app).hasConnection()) {
				AppUtil.getBroadcaster(app).register(this, "eventSyncCompleted");
				app.startService(SyncService.INTENT_ALL(app, incremental));
				started = true;
			} else {
				Toaster.showText(app, R.string.msg_connection_error);
				AppUtil.getBroadcaster(app).send("eventConnError");
			}
		}
	}

	public synchronized void stop() {
		// Only asks the service to stop; started stays true until the completion broadcast
		// arrives.
		if (started)
			AppUtil.getBroadcaster(app).send("eventSyncStop");
	}

	protected synchronized void onStop() {
		started = false;
		AppUtil.getBroadcaster(app).unregister(this);
	}

	public boolean isStarted() { return started; }

	@Override
	public void onReceive(Context context, Intent data) {
		onStop();
	}

}
