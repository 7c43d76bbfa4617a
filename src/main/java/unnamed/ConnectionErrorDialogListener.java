package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK on the no-connection dialog closes it and the video screen.
 */
public class ConnectionErrorDialogListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	public ConnectionErrorDialogListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
