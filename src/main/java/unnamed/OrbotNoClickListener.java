package unnamed;

import android.app.Dialog;
import android.preference.CheckBoxPreference;
import android.view.View;

import gov.bbg.rfa.R;

import org.pritetix.ui.activity.PreferencesActivity;

/**
 * "No" in the dialog offering the missing proxy app: without the app there is no external proxy,
 * so it is turned off again.
 */
public class OrbotNoClickListener implements View.OnClickListener {

	private final PreferencesActivity activity;
	private final Dialog dialog;

	public OrbotNoClickListener(PreferencesActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		((CheckBoxPreference) activity.findPreference(activity.getString(R.string.user_external_proxy))).setChecked(false);
		PreferencesActivity.refreshProxyState(activity);
	}
}
