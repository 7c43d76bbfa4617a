package unnamed;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import org.pritetix.ui.activity.upload.AudioRecordsActivity;
import org.pritetix.ui.fragment.UploadFormFragment;

/**
 * The form's "choose file" button: audio comes from the saved audio records (request 6), a video
 * from the video gallery (request 5), a photo from the image gallery (request 4).
 */
public class MultimediaUploadClickListener implements View.OnClickListener {

	private final UploadFormFragment fragment;

	public MultimediaUploadClickListener(UploadFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		int contentType = UploadFormFragment.getContentType(fragment);
		if (contentType == 3) {
			fragment.startActivityForResult(AudioRecordsActivity.INTENT(fragment.getActivity()), 6);
		} else if (contentType == 2) {
			fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 5);
		} else {
			fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 4);
		}
	}
}
