package unnamed;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import gov.bbg.rfa.R;

import org.pritetix.ui.activity.PreferencesActivity;

/**
 * The built-in proxy checkbox: turning it on turns the external proxy off, since only one proxy
 * can be used; then the proxy state is refreshed.
 */
public class PsiphonProxyClickListener implements Preference.OnPreferenceClickListener {

	private final PreferencesActivity activity;
	private final SharedPreferences preferences;

	public PsiphonProxyClickListener(PreferencesActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String externalKey = activity.getString(R.string.user_external_proxy);
		if (preferences.getBoolean(preference.getKey(), false)) {
			((CheckBoxPreference) activity.findPreference(externalKey)).setChecked(false);
		}
		PreferencesActivity.refreshProxyState(activity);
		return true;
	}
}
