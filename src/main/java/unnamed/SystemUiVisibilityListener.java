package unnamed;

import android.view.View;

import org.pritetix.ui.activity.multimedia.VideoActivity;

/**
 * When the system bars come back (the touch that brings them is not passed to the video), the
 * controls are shown with them and all are hidden again later.
 */
public class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

	private final VideoActivity activity;

	public SystemUiVisibilityListener(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
			VideoActivity.getMediaController(activity).show();
			VideoActivity.runShowControlsDelayed(activity);
		}
	}
}
