/*
 * On a click on this preference, the configured GCM registration id is put on the system clipboard
 * as plain text, labelled with the preference's title.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.preference.Preference;

import org.pritetix.app.AppUtil;
import org.pritetix.ui.activity.PreferencesActivity;

/**
 * The push registration id preference: copies the id to the clipboard.
 */
public class GcmRegistrationIdClickListener implements Preference.OnPreferenceClickListener {

	private final PreferencesActivity activity;

	public GcmRegistrationIdClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(preference.getTitle(), AppUtil.getCfg(activity).userGcmRegistrationId()));
		// True reports the click as handled.
		return true;
	}
}
