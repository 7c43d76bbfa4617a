package unnamed;

import android.view.View;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import org.pritetix.ui.activity.multimedia.VideoActivity;

/**
 * The cast device's player state, once the video is loaded there: the play/pause button and the
 * cast spinner follow it; an idle player (the video ended or was stopped there) ends casting.
 */
public class RemoteStatusListener implements RemoteMediaPlayer.OnStatusUpdatedListener {

	private static final String ICON_PLAY = "\uf04b";
	private static final String ICON_PAUSE = "\uf04c";

	private final VideoActivity activity;

	public RemoteStatusListener(VideoActivity activity) {
		this.activity = activity;
	}

	/** Records whether the cast video is paused and shows the button that changes it. */
	public static void showCastPaused(VideoActivity activity, boolean paused) {
		VideoActivity.setCastPaused(activity, paused);
		VideoActivity.getChromecastButton(activity).setText(paused ? ICON_PLAY : ICON_PAUSE);
	}

	@Override
	public void onStatusUpdated() {
		MediaStatus status = VideoActivity.getRemotePlayer(activity).getMediaStatus();
		if (status == null || !VideoActivity.isCastReady(activity))
			return;
		switch (status.getPlayerState()) {
		case MediaStatus.PLAYER_STATE_PLAYING:
			VideoActivity.getCastProgressBar(activity).setVisibility(View.GONE);
			showCastPaused(activity, false);
			break;
		case MediaStatus.PLAYER_STATE_PAUSED:
			VideoActivity.getCastProgressBar(activity).setVisibility(View.GONE);
			showCastPaused(activity, true);
			break;
		case MediaStatus.PLAYER_STATE_BUFFERING:
			VideoActivity.getCastProgressBar(activity).setVisibility(View.VISIBLE);
			break;
		case MediaStatus.PLAYER_STATE_IDLE:
			VideoActivity.setCastReady(activity, false);
			VideoActivity.setCastActive(activity, false);
			VideoActivity.runStopCasting(activity);
			break;
		}
	}
}
