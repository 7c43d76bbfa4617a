/*
 * On each click, reads the cast client, remote player and paused flag from VideoActivity and sends
 * the opposite command. RemoteStatusListener then shows the new state.
 */
package unnamed;

import android.view.View;

import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;

import org.pritetix.ui.activity.multimedia.VideoActivity;

/**
 * The play/pause button shown while casting: pauses or resumes the video on the cast device.
 */
public class PlayPauseClickListener implements View.OnClickListener {

	private final VideoActivity activity;

	public PlayPauseClickListener(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GoogleApiClient client = VideoActivity.getApiClient(activity);
		// Without a client, or before the cast is ready, the click does nothing. The paused
		// display changes right after the request is sent, without waiting for the device.
		if (client == null || !VideoActivity.isCastReady(activity))
			return;
		RemoteMediaPlayer player = VideoActivity.getRemotePlayer(activity);
		boolean pause = !VideoActivity.isCastPaused(activity);
		if (pause)
			player.pause(client);
		else
			player.play(client);
		RemoteStatusListener.showCastPaused(activity, pause);
	}
}
