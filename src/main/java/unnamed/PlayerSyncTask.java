package unnamed;

import android.os.AsyncTask;

import org.pritetix.ui.activity.multimedia.VideoActivity;

/**
 * Started once the player is prepared: every second, while the screen lives, the play/pause icon
 * is brought in line with the player (which the app's audio player and the lifecycle also start
 * and pause).
 */
public class PlayerSyncTask extends AsyncTask<Void, Void, Void> {

	private final VideoActivity activity;

	public PlayerSyncTask(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		while (!activity.isFinishing() && !activity.isDestroyed()) {
			publishProgress();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		VideoActivity.runUpdatePlayPauseIcon(activity);
	}
}
