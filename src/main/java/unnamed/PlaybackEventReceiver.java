package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import org.pritetix.ui.activity.multimedia.VideoActivity;

/**
 * The app's audio player has paused (the video screen pauses it on start and does not start the
 * video while it plays): the video now starts, if its screen is in front and it is not playing or
 * casting.
 */
public class PlaybackEventReceiver extends BroadcastReceiver {

	private final VideoActivity activity;

	public PlaybackEventReceiver(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		VideoView videoView = VideoActivity.getVideoView(activity);
		if (!VideoActivity.isPaused(activity) && !VideoActivity.isCastConnected(activity) && !videoView.isPlaying()) {
			videoView.start();
			VideoActivity.runShowControlsDelayed(activity);
		}
	}
}
