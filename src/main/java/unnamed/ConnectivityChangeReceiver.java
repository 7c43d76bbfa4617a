package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.pritetix.ui.fragment.HeadlinesFragment;

/**
 * Follows the network state for the headlines fragment. When the connection comes back, the
 * visible rows are rebuilt so their images, which could not load offline, are fetched now.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

	private final HeadlinesFragment fragment;

	public ConnectivityChangeReceiver(HeadlinesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean offline = !fragment.getConnectivityInfo().hasConnection();
		boolean wasOffline = fragment.isOffline();
		fragment.setOffline(offline);
		if (wasOffline && !offline) {
			fragment.getHeadlinesAdapter().refreshViews();
		}
	}
}
