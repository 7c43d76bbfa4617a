/*
 * Shows a dialog with a title, a message, a progress bar and a cancel button, and makes it
 * non-cancelable. The host activity is kept as a CancelListenerHolder from attach until detach. It
 * serves both as the source of the cancel callback and as the Activity whose UI thread receives
 * progress updates. showDialog returns an already-shown instance under the same tag when one
 * exists, so callers always get the live fragment to update.
 */
package org.pritetix.ui.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;

import unnamed.ProgressUpdateRunnable;

public class ProgressDialog extends DialogFragment implements View.OnClickListener {

	public static final String FRAGMENT_PROGRESS_DIALOG = "FRAGMENT_PROGRESS_DIALOG";

	private ProgressBar progressBar;
	private CancelListenerHolder cancelListenerHolder;

	/**
	 * Returns null until onCreateDialog has inflated the view.
	 */
	public static ProgressBar getProgressBar(ProgressDialog progFragment) {
		return progFragment.progressBar;
	}

	public static ProgressDialog showDialog(FragmentManager fm, String title, String message) {
		// The cast assumes any fragment under this tag is a ProgressDialog.
		ProgressDialog dialog = (ProgressDialog) fm.findFragmentByTag(FRAGMENT_PROGRESS_DIALOG);
		if (dialog == null) {
			dialog = new ProgressDialog();
			Bundle bundle = new Bundle();
			bundle.putString("MESSAGE", message);
			bundle.putString("TITLE", title);
			dialog.setArguments(bundle);
			dialog.show(fm, FRAGMENT_PROGRESS_DIALOG);
		}
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that is not a CancelListenerHolder fails here with a clearer message than the
			// ClassCastException.
			cancelListenerHolder = (CancelListenerHolder) activity;
		} catch (ClassCastException e) {
			throw new RuntimeException(activity + " should implements " + CancelListenerHolder.class);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// With the holder cleared, updateProgress and the cancel notification become no-ops once
		// the fragment is detached.
		cancelListenerHolder = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Cfg cfg = AppUtil.getCfg(getActivity());
		boolean serviceRtl = cfg.serviceRtl();

		View view = getActivity().getLayoutInflater().inflate(serviceRtl ? R.layout.f_progress_dialog_rtl : R.layout.f_progress_dialog, null);

		String title = getArguments().getString("TITLE");
		((TextView) view.findViewById(R.id.f_progress_dialog_title)).setText(title);

		String message = getArguments().getString("MESSAGE");
		((TextView) view.findViewById(R.id.f_progress_dialog_text)).setText(message);

		progressBar = (ProgressBar) view.findViewById(R.id.f_progress_dialog_progress);
		// Progress values are on a scale of 0 to 100.
		progressBar.setMax(100);


		// Tints only the indeterminate drawable, in the app's primary colour.
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN);

		view.findViewById(R.id.f_progress_dialog_negative).setOnClickListener(this);

		// Back presses and outside taps don't close it, so the cancel button is the only user path
		// that dismisses it and notifies the host.
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).setCancelable(false).create();
		dialog.getWindow().setBackgroundDrawable(null);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		dismiss();

		if (cancelListenerHolder != null) {
			CancelListner cancelListner = cancelListenerHolder.getCancelListner();
			// The holder may return null, and then pressing cancel only dismisses the dialog.
			if (cancelListner != null) {
				cancelListner.onCancel();
			}
		}
	}

	public interface CancelListenerHolder {
		CancelListner getCancelListner();
	}

	public interface CancelListner {
		void onCancel();
	}

	public void updateProgress(int progress) {
		if(cancelListenerHolder != null){
			// The holder is the attached activity, so this cast matches the one in onAttach, and
			// the runnable runs on that activity's UI thread.
			Activity activity = (Activity) cancelListenerHolder;
			activity.runOnUiThread(new ProgressUpdateRunnable(this, progress) );
		}
	}

}
