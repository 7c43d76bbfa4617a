package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import org.pritetix.ui.activity.multimedia.VideoActivity;

/**
 * The video's controller. It hands its buttons, seek bar and time texts to the activity (which
 * hides them while casting), has no seek bar or times for a live stream, and shows and hides the
 * action bar together with itself.
 */
public class VideoMediaController extends MediaController {

	private final VideoActivity activity;

	public VideoMediaController(Context context, VideoActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);
		VideoActivity.setPlayButton(activity, (ImageButton) findViewById(internalId("pause")));
		VideoActivity.setPrevButton(activity, (ImageButton) findViewById(internalId("prev")));
		VideoActivity.setNextButton(activity, (ImageButton) findViewById(internalId("next")));
		SeekBar seekBar = VideoActivity.setSeekBar(activity, (SeekBar) findViewById(internalId("mediacontroller_progress")));
		TextView position = VideoActivity.setCastTitleView(activity, (TextView) findViewById(internalId("time_current")));
		TextView duration = VideoActivity.setCastSubtitleView(activity, (TextView) findViewById(internalId("time")));
		if (VideoActivity.isLiveStream(activity)) {
			seekBar.setVisibility(View.INVISIBLE);
			position.setVisibility(View.INVISIBLE);
			duration.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void show(int timeout) {
		super.show(timeout);
		VideoActivity.getActivityActionbar(activity).show();
	}

	@Override
	public void hide() {
		super.hide();
		VideoActivity.hideActionbar(activity);
	}

	/** The platform's own controller layout names its views in the android package. */
	private int internalId(String name) {
		return getResources().getIdentifier(name, "id", "android");
	}
}
