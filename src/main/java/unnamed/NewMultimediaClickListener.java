package unnamed;

import android.view.View;

import org.pritetix.ui.fragment.UploadFormFragment;
import org.pritetix.ui.fragment.dialog.UgcMediaSelectionDialog;
import org.pritetix.util.PermissionHelper;

/**
 * The form's "capture new" button: audio opens the recorder once the recording permission is
 * there (else the permission answer opens it); photos and videos ask which of the two to capture.
 */
public class NewMultimediaClickListener implements View.OnClickListener {

	private final UploadFormFragment fragment;

	public NewMultimediaClickListener(UploadFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (UploadFormFragment.getContentType(fragment) == 3) {
			if (PermissionHelper.checkForPermissions(fragment, PermissionHelper.ACCESS_AUDIO_REC_PERMISSIONS_REQUEST)) {
				UploadFormFragment.launchAudioRecorder(fragment);
			}
		} else {
			UgcMediaSelectionDialog.showDialog(fragment);
		}
	}
}
