package unnamed;

import gov.bbg.rfa.R;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.activity.MainActivity;

/**
 * Told by the app whether the proxy tunnel is up: once it is, the news are fetched through it;
 * while it is not, the user learns that the service cannot be reached.
 */
public class MainPsiphonListener implements App.PsiphonEventsListener {

	private final MainActivity activity;

	public MainPsiphonListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConnected(boolean connected) {
		if (connected) {
			AppUtil.getSyncManager(activity).start(false);
		} else {
			Toaster.showText(activity, R.string.msg_can_not_access_service);
		}
	}
}
