package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import gov.bbg.rfa.R;

import org.pritetix.ui.activity.multimedia.VideoActivity;
import org.pritetix.ui.widget.KeepAspectRatioVideoView;

/**
 * Takes over the video view's own size listener: the surface and the view's aspect ratio follow
 * the video's size, and the loading spinner goes once the video has one.
 */
public class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

	private final VideoActivity activity;

	public VideoSizeListener(VideoActivity activity, MediaPlayer player) {
		this.activity = activity;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width == 0 || height == 0)
			return;
		KeepAspectRatioVideoView videoView = VideoActivity.getVideoView(activity);
		videoView.getHolder().setFixedSize(width, height);
		videoView.setVideoSize(width, height);
		activity.findViewById(R.id.a_video_progressBar).setVisibility(View.GONE);
	}
}
