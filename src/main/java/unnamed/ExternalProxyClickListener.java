package unnamed;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import gov.bbg.rfa.R;

import org.pritetix.ui.activity.PreferencesActivity;
import org.pritetix.util.PackageUtils;

/**
 * The external proxy checkbox: turning it on turns the built-in proxy off and, when the proxy app
 * is not installed, offers to get it; then the proxy state is refreshed.
 */
public class ExternalProxyClickListener implements Preference.OnPreferenceClickListener {

	public static final String ORBOT_PACKAGE = "org.torproject.android";

	private final PreferencesActivity activity;
	private final SharedPreferences preferences;

	public ExternalProxyClickListener(PreferencesActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preferences.getBoolean(preference.getKey(), false)) {
			String psiphonKey = activity.getString(R.string.user_psiphon_proxy);
			((CheckBoxPreference) activity.findPreference(psiphonKey)).setChecked(false);
			if (!PackageUtils.isPackageInstalled(ORBOT_PACKAGE, activity)) {
				PreferencesActivity.showOrbotDialog(activity);
			}
		}
		PreferencesActivity.refreshProxyState(activity);
		return true;
	}
}
