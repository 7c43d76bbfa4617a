package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;

import org.pritetix.ui.activity.multimedia.VideoActivity;

/**
 * Runs while a cast session is connected: once the video is loaded on the device, asks it every
 * second for its player state, which RemoteStatusListener then shows.
 */
public class CastThread extends Thread {

	private final VideoActivity activity;

	public CastThread(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (VideoActivity.isCastConnected(activity) && !activity.isFinishing()) {
			activity.runOnUiThread(this::requestStatus);
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void requestStatus() {
		GoogleApiClient client = VideoActivity.getApiClient(activity);
		if (client != null && VideoActivity.isCastReady(activity))
			VideoActivity.getRemotePlayer(activity).requestStatus(client);
	}
}
