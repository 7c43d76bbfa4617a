package unnamed;

import android.widget.ProgressBar;

import org.pritetix.ui.fragment.dialog.ProgressDialog;

/**
 * Shows a progress value (0 to 100) on the dialog's bar, on the UI thread. The bar turns from
 * indeterminate to determinate with the first value.
 */
public class ProgressUpdateRunnable implements Runnable {

	private final ProgressDialog dialog;
	private final int progress;

	public ProgressUpdateRunnable(ProgressDialog dialog, int progress) {
		this.dialog = dialog;
		this.progress = progress;
	}

	@Override
	public void run() {
		ProgressBar progressBar = ProgressDialog.getProgressBar(dialog);
		if (progressBar != null) {
			progressBar.setIndeterminate(false);
			progressBar.setProgress(progress);
		}
	}
}
