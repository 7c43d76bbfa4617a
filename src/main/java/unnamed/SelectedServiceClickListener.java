/*
 * Handles a click on a preference by starting the activity that MainActivity.INTENT_SELECT builds
 * for this preferences screen.
 */
package unnamed;

import android.preference.Preference;

import org.pritetix.ui.activity.MainActivity;
import org.pritetix.ui.activity.PreferencesActivity;

/**
 * The selected-service preference: opens the service chooser.
 */
public class SelectedServiceClickListener implements Preference.OnPreferenceClickListener {

	private final PreferencesActivity activity;

	public SelectedServiceClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(MainActivity.INTENT_SELECT(activity));
		// Returning true marks the click as handled.
		return true;
	}
}
