/*
 * Offers the user a choice between picking a video and picking a photo. showDialog shows the
 * dialog on the target fragment's own manager, reusing an instance already under the tag, and
 * records the fragment as the target. onCreateDialog casts that target to UcgMediaSelDialogLitener
 * and hands it to the two click listeners that report the choice.
 */
package org.pritetix.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;

import unnamed.PhotoSelectClickListener;
import unnamed.VideoSelectClickListener;

public class UgcMediaSelectionDialog extends DialogFragment{
	public static final String FRAGMENT_MEDIA_SEL_DIALOG = "FRAGMENT_SELECTION_DIALOG";

	public static UgcMediaSelectionDialog showDialog(Fragment target) {
		FragmentManager fm = target.getFragmentManager();
		UgcMediaSelectionDialog dialog = (UgcMediaSelectionDialog) fm.findFragmentByTag(FRAGMENT_MEDIA_SEL_DIALOG);
		if (dialog == null) {
			dialog = new UgcMediaSelectionDialog();
			// The target is what onCreateDialog later casts to the selection listener, so it must
			// implement UcgMediaSelDialogLitener.
			dialog.setTargetFragment(target, 0);
			dialog.show(fm, FRAGMENT_MEDIA_SEL_DIALOG);
		}
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Cfg cfg = AppUtil.getCfg(getActivity());
		boolean serviceRtl = cfg.serviceRtl();

		View view = getActivity().getLayoutInflater().inflate(R.layout.f_dialog_photo_or_video, null);

		String title =  getResources().getString(R.string.lbl_select_action);

		((TextView) view.findViewById(R.id.f_sel_dialog_title)).setText(title);

		UcgMediaSelDialogLitener listener = null;

		try {
			// A target that does not implement the interface fails here, when the dialog is built.
			listener = (UcgMediaSelDialogLitener) getTargetFragment();
		} catch (ClassCastException e) {
			throw new RuntimeException(getTargetFragment() + " should implement " + UcgMediaSelDialogLitener.class);
		}

		view.findViewById(R.id.f_sel_dialog_video).setOnClickListener(new VideoSelectClickListener(UgcMediaSelectionDialog.this, listener));
		view.findViewById(R.id.f_sel_dialog_photo).setOnClickListener(new PhotoSelectClickListener(UgcMediaSelectionDialog.this, listener));

		// Not cancelable, so back presses and outside taps do not close it.
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).setCancelable(false).create();
		dialog.getWindow().setBackgroundDrawable(null);
		return dialog;
	}



	/**
	 * Implemented by the target fragment to receive the video or photo choice.
	 */
	public interface UcgMediaSelDialogLitener {
		void onSelectionDialogVideoSelected();

		void onSelectionDialogPhotoSelected();
	}
}
