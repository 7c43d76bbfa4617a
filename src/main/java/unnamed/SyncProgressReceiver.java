package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.pritetix.ui.activity.BaseActivity;

/**
 * Moves the action bar's progress bar with the sync, whose progress comes as a fraction 0..1.
 */
public class SyncProgressReceiver extends BroadcastReceiver {

	private final BaseActivity activity;

	public SyncProgressReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.setCustomProgress(Math.round(intent.getFloatExtra("paramProgress", 0f) * 100));
	}
}
