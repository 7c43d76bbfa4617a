package unnamed;

import android.view.View;

import org.pritetix.ui.activity.BaseActivity;
import org.pritetix.ui.activity.HomeActivity;

/**
 * The action bar's logo and title: on the home screen they scroll the headlines back to the top,
 * elsewhere they take the up action.
 */
public class ActionBarCenterClickListener implements View.OnClickListener {

	private final BaseActivity activity;

	public ActionBarCenterClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity instanceof HomeActivity) {
			((HomeActivity) activity).slideToTop();
		} else {
			BaseActivity.upAction(activity);
		}
	}
}
