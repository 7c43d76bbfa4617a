/*
 * Keeps an audio player fragment in step with playback for an activity whose subclass supplies the
 * FragmentManager. onResume registers a receiver for five player events and syncs the fragment at
 * once, and onPause unregisters it, so the two calls must be paired. updatePlayer adds or removes
 * the fragment tagged "player" in R.id.audio_player.
 */
package org.pritetix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.ui.fragment.AudioPlayerFragment;

import unnamed.PlayerReceiver;

public abstract class PlayerActivityHelper {

	abstract public FragmentManager getFragmentManager();

	private BroadcastReceiver receiver = new PlayerReceiver(this);

	public void onResume(Context context) {
		AppUtil.getBroadcaster(context).register(receiver, "eventPlayerPreparing", "eventPlayerCompleted", "eventPlayerPlaying",
				"eventPlayerDestroyed", "eventPlayerHide");
		updatePlayer(context, AppUtil.getPlaybackManager(context).getNowPlaying() != null, false);
	}

	public void onPause(Context context) {
		AppUtil.getBroadcaster(context).unregister(receiver);
	}

	/**
	 * Static entry point that lets code holding a helper reach the private updatePlayer.
	 */
	public static void updatePlayer(PlayerActivityHelper helper, Context context, boolean displayPlayer, boolean finished) {
		helper.updatePlayer(context, displayPlayer, finished);
	}

	/**
	 * Acts only on a mismatch. A shown fragment that is not wanted is removed, with a toast unless
	 * finished is true; a wanted but absent fragment is added for the now-playing item. In every
	 * other case nothing changes, so repeated calls do no extra work.
	 */
	private void updatePlayer(Context context, boolean displayPlayer, boolean finished) {
		Fragment player = getFragmentManager().findFragmentByTag("player");
		if (player != null && displayPlayer == false) {
			getFragmentManager().beginTransaction().remove(player).commit();
			if (!finished) {
				Toaster.showText(context, R.string.msg_audio_finished);
			}
		} else if (player == null && displayPlayer == true) {
			player = AudioPlayerFragment.newInstance(AppUtil.getPlaybackManager(context).getNowPlaying(), true);
			// commitAllowingStateLoss lets the add go through even after the activity's state is
			// saved; the remove above uses plain commit.
			getFragmentManager().beginTransaction().add(R.id.audio_player, player, "player").commitAllowingStateLoss();
		}
	}

}
