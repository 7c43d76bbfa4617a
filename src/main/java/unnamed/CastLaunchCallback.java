/*
 * Handles the result of launching the receiver app on a cast device. On success it builds movie
 * metadata with the video title and a buffered MP4 media description for the video's address, then
 * asks the remote player to load and autoplay it. Two steps can fail, the launch and the load, and
 * either one clears the activity's cast-active and cast-ready flags, stops casting and shows a
 * toast. Cast-ready is set only after the load succeeds, and CastThread waits for it before
 * polling status.
 */
package unnamed;

import android.view.View;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import gov.bbg.rfa.R;

import org.pritetix.ui.Toaster;
import org.pritetix.ui.activity.multimedia.VideoActivity;

/**
 * The receiver app has been launched on the cast device: the video (its remote address, with its
 * title) is loaded there and plays; the play/pause button then controls it. A failure stops
 * casting with a message.
 */
public class CastLaunchCallback implements ResultCallback<Cast.ApplicationConnectionResult> {

	private final VideoActivity activity;

	public CastLaunchCallback(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Cast.ApplicationConnectionResult result) {
		GoogleApiClient client = VideoActivity.getApiClient(activity);
		// A missing API client is treated as a failed launch, since the load call needs it.
		if (client == null || !result.getStatus().isSuccess()) {
			failed();
			return;
		}
		VideoActivity.setCastActive(activity, true);
		MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
		metadata.putString(MediaMetadata.KEY_TITLE, VideoActivity.getVideoTitle(activity));
		VideoActivity.setMediaMetadata(activity, metadata);
		MediaInfo media = new MediaInfo.Builder(VideoActivity.getVideoUri(activity).toString())
				.setContentType("video/mp4")
				.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
				.setMetadata(metadata)
				.build();
		// The true argument starts playback as soon as the media has loaded.
		VideoActivity.getRemotePlayer(activity).load(client, media, true).setResultCallback(loaded -> {
			if (!loaded.getStatus().isSuccess()) {
				failed();
				return;
			}
			VideoActivity.setCastReady(activity, true);
			VideoActivity.getCastProgressBar(activity).setVisibility(View.GONE);
			VideoActivity.getChromecastButton(activity).setVisibility(View.VISIBLE);
			RemoteStatusListener.showCastPaused(activity, false);
		});
	}

	private void failed() {
		VideoActivity.setCastActive(activity, false);
		VideoActivity.setCastReady(activity, false);
		VideoActivity.runStopCasting(activity);
		Toaster.showText(activity, R.string.msg_cannot_play_on_chromecast);
	}
}
