package unnamed;

import android.view.View;

import org.pritetix.ui.activity.upload.UploadActivity;

/**
 * The audio button: opens the audio upload form with the newest audio file of the media store;
 * there a recording can be made or picked instead.
 */
public class AudioClickListener implements View.OnClickListener {

	private final UploadActivity activity;

	public AudioClickListener(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		UploadActivity.uploadAudioFrom(activity, null);
	}
}
