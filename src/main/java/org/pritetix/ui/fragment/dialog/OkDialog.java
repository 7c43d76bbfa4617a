/*
 * Shows a one-button message dialog whose title and message are chosen by an integer type stored
 * in the arguments bundle. The host activity must implement OkDialogHolder, which both attach
 * callbacks check. When the button is pressed, the holder is asked for a listener for that same
 * type, the listener runs, and then the dialog dismisses. show() creates nothing if the manager
 * already holds any fragment tagged "DIALOG_FRAGMENT". The Cfg right-to-left flag selects between
 * the two layouts.
 */
package org.pritetix.ui.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;

public class OkDialog extends DialogFragment implements View.OnClickListener {

	public static final int TYPE_FIRST_TIME = 1;
	public static final int TYPE_PSIPHON_INFO = 2;


	public static final int TYPE_PHONE_STATUS_PERMISSIONS_DIALOG = 3;


	/**
	 * Read from the arguments in onCreateDialog and passed back to the holder in onClick, so the
	 * holder can tell which dialog was confirmed.
	 */
	private int dialogType;

	public static void show(FragmentManager fm, int type) {

		// Any existing fragment under this tag blocks a new dialog, whatever its class.
		Fragment prev = fm.findFragmentByTag("DIALOG_FRAGMENT");
		if (prev == null) {
			OkDialog dialog = new OkDialog();
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			dialog.setArguments(bundle);
			dialog.show(fm, "DIALOG_FRAGMENT");
		}
	}

	/**
	 * Both attach overloads throw when the host is not an OkDialogHolder, so a missing holder
	 * fails on attach rather than later, in onClick.
	 */
	@Deprecated
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof OkDialogHolder)) {
			throw new RuntimeException(activity.getClass() + " should implement " + OkDialogHolder.class + ".");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (!(context instanceof OkDialogHolder)) {
			throw new RuntimeException(context.getClass() + " should implement " + OkDialogHolder.class + ".");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Cfg cfg = AppUtil.getCfg(getActivity());
		boolean serviceRtl = cfg.serviceRtl();

		View view = getActivity().getLayoutInflater().inflate(serviceRtl ? R.layout.f_ok_dialog_rtl : R.layout.f_ok_dialog, null);

		view.findViewById(R.id.f_ok_dialog_button_positive).setOnClickListener(this);

		// Any value other than the three TYPE_ constants reaches the default case and throws
		// IllegalArgumentException.
		dialogType = getArguments().getInt("type");

		String message = null;
		String title = null;
		switch (dialogType) {
		case TYPE_FIRST_TIME:

			String serviceName = null;
			// For a single-service build the title is the first entry of service_name; otherwise
			// it falls back to the application title.
			if(AppUtil.getCfg(getActivity()).applicationSingleService()){
				String[] serviceNames = getResources().getStringArray(R.array.service_name);
			  serviceName = serviceNames[0];
			}

			title = serviceName == null ? getString(R.string.applicationTitle) : serviceName;
			message = getString(R.string.msg_first_start_info);
			break;
		case TYPE_PSIPHON_INFO:
			title = getString(R.string.msg_service_access_problem);
			message = getString(R.string.msg_can_not_access_service);
			break;



		case TYPE_PHONE_STATUS_PERMISSIONS_DIALOG:

			String serviceNameFins = null;
			if(AppUtil.getCfg(getActivity()).applicationSingleService()){
				String[] serviceNames = getResources().getStringArray(R.array.service_name);
				serviceNameFins = serviceNames[0];
			}

			title = serviceNameFins == null ? getString(R.string.applicationTitle) : serviceNameFins;
			message = getString(R.string.msg_phone_state_permission_info);

			break;


		default:
			throw new IllegalArgumentException("Unknow dialog");
		}

		// Each case that does not throw sets both strings, so these checks only guard against a
		// null resource string.
		if (title != null) {
			((TextView) view.findViewById(R.id.f_ok_dialog_title)).setText(title);
		}
		if (message != null) {
			((TextView) view.findViewById(R.id.f_ok_dialog_message)).setText(message);
		}

		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
		// Clearing the window background leaves only the inflated layout visible.
		dialog.getWindow().setBackgroundDrawable(null);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		((OkDialogHolder) getActivity()).getOKDialogListener(dialogType).onClick();
		dismiss();

	}

	public interface OkDialogHolder {
		OnOkDialogListener getOKDialogListener(int dialogType);
	}

	public interface OnOkDialogListener {
		void onClick();
	}

	/**
	 * Shared no-op listener that holders can return when confirming needs no follow-up.
	 */
	public static OnOkDialogListener DUMMY_LISTENER = new OnOkDialogListener() {

		@Override
		public void onClick() {
		
		}
	};





}
