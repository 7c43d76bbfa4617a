package unnamed;

import android.provider.MediaStore;
import android.view.View;

import org.pritetix.ui.activity.upload.UploadActivity;

/**
 * The audio button: opens the audio upload form, where a recording is made or picked.
 */
public class AudioClickListener implements View.OnClickListener {

	private final UploadActivity activity;

	public AudioClickListener(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		UploadActivity.uploadAudioFrom(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	}
}
