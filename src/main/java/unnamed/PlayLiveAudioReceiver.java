package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.pritetix.ui.fragment.LiveRadioFragment;

/**
 * eventPlayLiveAudio: live radio was asked for elsewhere (e.g. a live banner), so the live radio
 * bar takes its loading state until the player reports.
 */
public class PlayLiveAudioReceiver extends BroadcastReceiver {

	private final LiveRadioFragment fragment;

	public PlayLiveAudioReceiver(LiveRadioFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LiveRadioFragment.requestLiveRadio(fragment);
	}
}
