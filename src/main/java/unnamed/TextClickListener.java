package unnamed;

import android.view.View;

import org.pritetix.ui.activity.upload.UploadActivity;

/**
 * The text button: opens an empty text upload form.
 */
public class TextClickListener implements View.OnClickListener {

	private final UploadActivity activity;

	public TextClickListener(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		UploadActivity.openTextUpload(activity);
	}
}
