/*
 * Hides the video screen's loading spinner on the first buffering update that arrives while the
 * player is playing; updates before playback starts or during a pause leave it shown.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import gov.bbg.rfa.R;

import org.pritetix.ui.activity.multimedia.VideoActivity;

/**
 * Buffering progress: the loading spinner goes once the player plays.
 */
public class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {

	private final VideoActivity activity;

	public BufferingListener(VideoActivity activity, MediaPlayer player) {
		this.activity = activity;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mp.isPlaying())
			activity.findViewById(R.id.a_video_progressBar).setVisibility(View.GONE);
	}
}
