package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

import org.pritetix.ui.activity.multimedia.VideoActivity;

/**
 * A touch on the video toggles the controls. Once the user has called them up, the automatic
 * hiding leaves them to the user until the activity pauses.
 */
public class VideoTouchListener implements View.OnTouchListener {

	private final VideoActivity activity;

	public VideoTouchListener(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			MediaController controller = VideoActivity.getMediaController(activity);
			if (controller.isShowing()) {
				controller.hide();
			} else {
				VideoActivity.markKeepControls(activity);
				controller.show();
			}
		}
		return true;
	}
}
