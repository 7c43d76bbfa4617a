package unnamed;

import android.os.Handler;
import android.os.Message;

import org.pritetix.ui.activity.HomeActivity;

/**
 * Shows the breaking news bar on message 1 and hides it on 0. The loader posts here because a
 * fragment must not be added or removed inside onLoadFinished.
 */
public class HomeHandler extends Handler {

	public static final int HIDE_BREAKING_NEWS = 0;
	public static final int SHOW_BREAKING_NEWS = 1;

	private final HomeActivity activity;

	public HomeHandler(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!activity.isFinishing()) {
			HomeActivity.setBreakingNewsVisible(activity, msg.what == SHOW_BREAKING_NEWS);
		}
	}
}
