package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.pritetix.ui.fragment.AudioPlayerFragment;

/**
 * eventLiveRadioDowloaded: the live program's info is in, so the player shows its title and
 * description.
 */
public class LiveRadioReceiver extends BroadcastReceiver {

	private final AudioPlayerFragment fragment;

	public LiveRadioReceiver(AudioPlayerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// the fragment keeps this receiver after it is paused, so it may be detached by now
		if (fragment.getActivity() != null) {
			AudioPlayerFragment.getCollapsedControls(fragment).updateTitle();
			ExpandedControls expanded = AudioPlayerFragment.getExpandedControls(fragment);
			expanded.updateStatus(AudioPlayerFragment.getPlaybackManager(fragment).getStatus());
		}
	}
}
