package unnamed;

import android.os.Build;
import android.view.View;

import org.pritetix.ui.activity.multimedia.VideoActivity;

/**
 * Hides the system bars and, unless the user has called up the controls or a cast session
 * holds them, the controller with the action bar.
 */
public class HideControlsRunnable implements Runnable {

	private final VideoActivity activity;

	public HideControlsRunnable(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!VideoActivity.shouldKeepControls(activity) && !VideoActivity.isCastConnected(activity))
			VideoActivity.getMediaController(activity).hide();
		if (Build.VERSION.SDK_INT >= 19) {
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}
}
