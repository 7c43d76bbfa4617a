package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.pritetix.ui.fragment.HeadlinesFragment;

/**
 * On eventHeadlinesChanged the list takes the rebuilt headlines at once when the user is at its
 * top; otherwise the reload waits until the list is scrolled back to the top (ListScrollListener),
 * so the rows do not move under the reader.
 */
public class HeadlinesChangedReceiver extends BroadcastReceiver {

	private final HeadlinesFragment fragment;

	public HeadlinesChangedReceiver(HeadlinesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (fragment.isListAtTop()) {
			fragment.reloadHeadlines();
		} else {
			fragment.setNeedsReload();
		}
	}
}
