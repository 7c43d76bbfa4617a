package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.pritetix.ui.Toaster;
import org.pritetix.ui.activity.HomeActivity;

/**
 * Follows the sync on the home screen: the progress bar shows while it runs, the multimedia view
 * takes the new items when it completes, and an error's message is shown.
 */
public class SyncStatusReceiver extends BroadcastReceiver {

	private final HomeActivity activity;

	public SyncStatusReceiver(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String event = intent.getAction();
		if ("eventSyncStarted".equals(event)) {
			activity.setCustomProgress(0);
			activity.setCustomProgressBarVisibility(true);
		} else {
			activity.setCustomProgressBarVisibility(false);
			if ("eventSyncCompleted".equals(event)) {
				HomeActivity.refreshMultimediaView(activity);
			} else if (intent.getStringExtra("errorMessage") != null) {
				Toaster.showText(activity, intent.getStringExtra("errorMessage"));
			}
		}
	}
}
