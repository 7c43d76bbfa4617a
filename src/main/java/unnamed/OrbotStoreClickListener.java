package unnamed;

import android.net.Uri;
import android.view.View;

import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.activity.PreferencesActivity;

/**
 * "Get Orbot" in the dialog offering the missing proxy app: opens the app's store page.
 */
public class OrbotStoreClickListener implements View.OnClickListener {

	private final PreferencesActivity activity;

	public OrbotStoreClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(IntentUtil.BROWSE(Uri.parse("market://details?id=" + ExternalProxyClickListener.ORBOT_PACKAGE)));
	}
}
