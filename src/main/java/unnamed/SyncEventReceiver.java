package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.pritetix.ui.fragment.HeadlinesFragment;

/**
 * Ends the pull-to-refresh when the sync completes or fails (eventSyncCompleted, eventConnError,
 * eventSyncError): the refresh spinner stops and the refresh thread waiting for the sync is
 * dropped.
 */
public class SyncEventReceiver extends BroadcastReceiver {

	private final HeadlinesFragment fragment;

	public SyncEventReceiver(HeadlinesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (fragment.getRefreshThread() != null) {
			fragment.getRefreshThread().interrupt();
		}
		if (fragment.getSwipeRefreshLayout() != null) {
			fragment.getSwipeRefreshLayout().setRefreshing(false);
		}
		if ("eventConnError".equals(intent.getAction())) {
			fragment.setOffline(!fragment.getConnectivityInfo().hasConnection());
		}
	}
}
