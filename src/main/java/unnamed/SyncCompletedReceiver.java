/*
 * Relays each broadcast it receives to the multimedia fragment's onSyncCompleted without reading
 * the intent's action or extras, so the filter it is registered with decides when it fires.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.pritetix.ui.fragment.multimedia.MultimediaFragment;

/**
 * On eventSyncCompleted the multimedia list takes the fresh cache.
 */
public class SyncCompletedReceiver extends BroadcastReceiver {

	private final MultimediaFragment fragment;

	public SyncCompletedReceiver(MultimediaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MultimediaFragment.onSyncCompleted(fragment);
	}
}
