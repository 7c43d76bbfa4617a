package unnamed;

import android.view.View;

import org.pritetix.ui.activity.upload.UploadActivity;

/**
 * The photo/video button: opens the photo upload form with the newest image of the media store;
 * there another photo or a video can be picked or taken.
 */
public class PhotoVideoClickListener implements View.OnClickListener {

	private final UploadActivity activity;

	public PhotoVideoClickListener(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		UploadActivity.uploadPhotoFrom(activity, null);
	}
}
