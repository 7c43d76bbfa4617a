package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.pritetix.ui.PlayerActivityHelper;

/**
 * Player events for an activity's mini player: shown while preparing or playing; removed with the
 * audio-finished message on completion, silently when the player is destroyed or hidden.
 */
public class PlayerReceiver extends BroadcastReceiver {

	private final PlayerActivityHelper helper;

	public PlayerReceiver(PlayerActivityHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("eventPlayerPreparing".equals(action) || "eventPlayerPlaying".equals(action)) {
			PlayerActivityHelper.updatePlayer(helper, context, true, false);
		} else if ("eventPlayerCompleted".equals(action)) {
			PlayerActivityHelper.updatePlayer(helper, context, false, false);
		} else {
			PlayerActivityHelper.updatePlayer(helper, context, false, true);
		}
	}
}
