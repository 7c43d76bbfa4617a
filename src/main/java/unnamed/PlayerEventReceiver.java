package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.pritetix.app.AppUtil;
import org.pritetix.ui.fragment.AudioPlayerFragment;
import org.pritetix.ui.fragment.LiveRadioFragment;

/**
 * Player state events for the screen that made it. For the live radio bar, a player that plays,
 * has completed or is gone ends the bar's loading state. For the audio player, both control sets
 * follow the new state, and eventPlayerSettingsUpdated shows the auto play setting on its switch.
 */
public class PlayerEventReceiver extends BroadcastReceiver {

	private LiveRadioFragment liveRadioFragment;
	private AudioPlayerFragment audioPlayerFragment;

	public PlayerEventReceiver(LiveRadioFragment fragment) {
		this.liveRadioFragment = fragment;
	}

	public PlayerEventReceiver(AudioPlayerFragment fragment) {
		this.audioPlayerFragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (liveRadioFragment != null) {
			LiveRadioFragment.clearLoading(liveRadioFragment);
			LiveRadioFragment.getLoadingIndicator(liveRadioFragment).setVisibility(View.GONE);
			LiveRadioFragment.getRootView(liveRadioFragment).setVisibility(View.GONE);
		} else if ("eventPlayerSettingsUpdated".equals(action)) {
			ExpandedControls expanded = AudioPlayerFragment.getExpandedControls(audioPlayerFragment);
			if (expanded.autoPlaySwitch != null) {
				expanded.autoPlaySwitch.setChecked(AppUtil.getCfg(context).isAutoPlaybackEnabled(), false);
			}
		} else {
			AudioPlayerFragment.getExpandedControls(audioPlayerFragment).updateStatus(action);
			AudioPlayerFragment.getCollapsedControls(audioPlayerFragment).updateStatus(action);
		}
	}
}
