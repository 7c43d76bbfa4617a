package unnamed;

import android.view.View;

import org.pritetix.ui.activity.BaseActivity;
import org.pritetix.ui.activity.upload.UploadActivity;

/**
 * The action bar's upload button: opens the screen for sending the user's own content.
 */
public class UgcButtonClickListener implements View.OnClickListener {

	private final BaseActivity activity;

	public UgcButtonClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(UploadActivity.INTENT(activity));
	}
}
