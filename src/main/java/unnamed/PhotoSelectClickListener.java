package unnamed;

import android.view.View;

import org.pritetix.ui.fragment.dialog.UgcMediaSelectionDialog;

/**
 * The photo choice of the media selection dialog: closes it and reports the choice.
 */
public class PhotoSelectClickListener implements View.OnClickListener {

	private final UgcMediaSelectionDialog dialog;
	private final UgcMediaSelectionDialog.UcgMediaSelDialogLitener listener;

	public PhotoSelectClickListener(UgcMediaSelectionDialog dialog, UgcMediaSelectionDialog.UcgMediaSelDialogLitener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		listener.onSelectionDialogPhotoSelected();
	}
}
