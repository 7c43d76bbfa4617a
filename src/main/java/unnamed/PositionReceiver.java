package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.pritetix.ui.fragment.AudioPlayerFragment;

/**
 * eventPlayerCurrentPosition: moves the expanded player's seek bar and times to the "position" and
 * "duration" (ms) the player sends.
 */
public class PositionReceiver extends BroadcastReceiver {

	private final AudioPlayerFragment fragment;

	public PositionReceiver(AudioPlayerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("position")) {
			AudioPlayerFragment.getExpandedControls(fragment).updatePosition(intent.getIntExtra("position", 0),
					intent.getIntExtra("duration", 0));
		}
	}
}
