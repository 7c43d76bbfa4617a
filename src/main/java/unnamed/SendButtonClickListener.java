package unnamed;

import android.view.View;

import org.pritetix.ui.fragment.UploadFormFragment;

/**
 * The send button in the upload form's action bar: checks the form and starts the upload.
 */
public class SendButtonClickListener implements View.OnClickListener {

	private final UploadFormFragment fragment;

	public SendButtonClickListener(UploadFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.onUpload(v);
	}
}
