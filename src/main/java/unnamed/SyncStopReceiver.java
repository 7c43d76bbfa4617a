/*
 * Sets the running sync's stop flag on any broadcast it is registered for; the intent is not read,
 * and the service supplies the Stoppable.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.pritetix.service.SyncService;

/**
 * Stops the running sync on eventSyncStop.
 */
public class SyncStopReceiver extends BroadcastReceiver {

	private final SyncService service;

	public SyncStopReceiver(SyncService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SyncService.getStoppable(service).stop();
	}
}
