package unnamed;

import android.provider.MediaStore;
import android.view.View;

import org.pritetix.ui.activity.upload.UploadActivity;

/**
 * The photo/video button: opens the multimedia upload form, where a photo or video is picked
 * from the gallery or taken with the camera.
 */
public class PhotoVideoClickListener implements View.OnClickListener {

	private final UploadActivity activity;

	public PhotoVideoClickListener(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		UploadActivity.uploadPhotoFrom(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}
}
