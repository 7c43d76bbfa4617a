/*
 * Abstract base for dialogs that show a title, a message and three buttons. A subclass or caller
 * fills in the five strings through setArguments(...) before the dialog is shown, and the subclass
 * implements the three click hooks. onClick dispatches on the id of the pressed button to the
 * matching hook and then always dismisses. The Cfg right-to-left flag selects between the two
 * layouts.
 */
package org.pritetix.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;

public abstract class ThreeOptionsDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Convenience overload that builds the bundle read by onCreateDialog. It must be called before
	 * showing, or getArguments() returns null there.
	 */
	public void setArguments(String title, String message, String positive, String neutral, String negative) {
		Bundle bundle = new Bundle();
		bundle.putString("TITLE", title);
		bundle.putString("MESSAGE", message);
		bundle.putString("POSITIVE_TITLE", positive);
		bundle.putString("NEUTRAL_TITLE", neutral);
		bundle.putString("NEGATIVE_TITLE", negative);
		setArguments(bundle);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Cfg cfg = AppUtil.getCfg(getActivity());
		boolean serviceRtl = cfg.serviceRtl();

		View view = getActivity().getLayoutInflater().inflate(serviceRtl ? R.layout.f_three_options_dialog_rtl : R.layout.f_three_options_dialog, null);

		String title = getArguments().getString("TITLE");
		((TextView) view.findViewById(R.id.f_three_options_dialog_title)).setText(title);

		String message = getArguments().getString("MESSAGE");
		((TextView) view.findViewById(R.id.f_three_options_dialog_message)).setText(message);

		String positiveButton = getArguments().getString("POSITIVE_TITLE");
		Button positive = (Button) view.findViewById(R.id.f_three_options_dialog_button_positive);
		positive.setText(positiveButton);
		positive.setOnClickListener(this);

		String neutralButton = getArguments().getString("NEUTRAL_TITLE");
		Button neutral = (Button) view.findViewById(R.id.f_three_options_dialog_button_neutral);
		neutral.setText(neutralButton);
		neutral.setOnClickListener(this);

		String negativeButton = getArguments().getString("NEGATIVE_TITLE");
		Button negative = (Button) view.findViewById(R.id.f_three_options_dialog_button_negative);
		negative.setText(negativeButton);
		negative.setOnClickListener(this);




		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();

		dialog.getWindow().setBackgroundDrawable(null);

		return dialog;
	}

	@Override
	public void onClick(View v) {
		// The three ids are the only views given this listener, so each click reaches exactly one
		// hook.
		switch (v.getId()) {
		case R.id.f_three_options_dialog_button_positive:
			onPositiveClick();
			break;

		case R.id.f_three_options_dialog_button_neutral:
			onNeutralClick();
			break;

		case R.id.f_three_options_dialog_button_negative:
			onNegativeClick();
			break;


		}

		// The dialog dismisses only after the hook has run.
		dismiss();
	}

	protected abstract void onPositiveClick();
	protected abstract void onNeutralClick();
	protected abstract void onNegativeClick();

}
