package unnamed;

import android.support.v4.app.FragmentManager;

import org.pritetix.ui.PlayerActivityHelper;
import org.pritetix.ui.activity.BaseActivity;

/**
 * The mini player helper of a BaseActivity, on the activity's support fragment manager.
 */
public class ActivityPlayerHelper extends PlayerActivityHelper {

	private final BaseActivity activity;

	public ActivityPlayerHelper(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public FragmentManager getFragmentManager() {
		return activity.getSupportFragmentManager();
	}
}
