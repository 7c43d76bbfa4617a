/*
 * Lists languages so the user can pick a service. On a pick it shows a progress dialog and asks
 * the App to switch service, passing itself as the listener. onAfterChange then closes the dialog
 * and either opens the home screen and finishes this activity, or shows error toasts. The fragment
 * also puts a centered title in the action bar of its host, which must be a MainActivity.
 */
package org.pritetix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import gov.bbg.rfa.R;

import org.pritetix.app.App;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.activity.MainActivity;
import org.pritetix.ui.fragment.dialog.IndeterminateProgressDialog;
import org.pritetix.ui.widget.FontableTextView;

import unnamed.LanguageAdapter;

public class ServiceSelectionFragment extends ListFragment implements App.ServiceChangeListener {

	private LanguageAdapter adapter;

	public ServiceSelectionFragment() {
	}

	public static ServiceSelectionFragment newInstance() {
		ServiceSelectionFragment fragment = new ServiceSelectionFragment();
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new LanguageAdapter(this);
		setListAdapter(adapter);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		RelativeLayout customBar = (RelativeLayout) inflater.inflate(R.layout.actionbar_title_centered, null);
		final FontableTextView title = (FontableTextView) customBar.findViewById(R.id.title);
		View backButton = (View) customBar.findViewById(R.id.back_button);
		backButton.setVisibility(View.GONE);
		title.setText(R.string.lbl_select_language);
		ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The custom view fills the bar, and the toolbar insets are then zeroed so the default
		// start inset does not shift the centered title.
		actionBar.setCustomView(customBar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER));

		((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		// The list position maps to an index into the service resource arrays; for example, with
		// validLanguages [3, 5], tapping row 1 reads entry 5 of service_iso_locale and
		// service_name.
		int lgIdx = adapter.validLanguages.get(position);

		IndeterminateProgressDialog.showDialog(getFragmentManager(), getString(R.string.applicationTitle), getString(R.string.msg_changing_service),
				false);

		String iso = getResources().getStringArray(R.array.service_iso_locale)[lgIdx];
		String service = getResources().getStringArray(R.array.service_name)[lgIdx];
		App app = org.pritetix.app.AppUtil.getApp(getActivity());
		app.changeService(lgIdx, service, iso, this);
	}

	@Override
	public void onAfterChange(Context activityContext, boolean won) {
		// Uses the passed context rather than getActivity, which can be null if the fragment was
		// detached while the change ran; each getActivity use below is null-checked.
		DialogFragment dfrag = null;

		if (getActivity() != null) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			if (fragmentManager != null) {
				dfrag = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
			}
		}
		if (dfrag != null) {
			// Exceptions from dismiss are ignored, so the result handling below still runs.
			try {
				dfrag.dismiss();
			} catch (Exception e) {

			}
		}
		if (won) {
			// FLAG_ACTIVITY_NEW_TASK lets the start succeed even when activityContext is not an
			// Activity.
			activityContext.startActivity(HomeActivity.INTENT_HOME(activityContext).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else {
			// When the network is reachable, the service-access toast is shown and then the
			// connection error toast; otherwise only the connection error toast is shown.
			boolean hasconnection = org.pritetix.app.AppUtil.getApp(activityContext).getConnectivityInfo().checkGlobalNetworkAccessibility();
			if (hasconnection)
				Toaster.showText(activityContext, R.string.msg_can_not_access_service);
			Toaster.showText(activityContext, R.string.msg_connection_error);
		}
	}

}
