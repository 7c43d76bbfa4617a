package unnamed;

import android.view.View;

import org.pritetix.ui.activity.BaseActivity;

/**
 * The action bar's logo and title take the activity's up action.
 */
public class ActionBarCenterClickListener implements View.OnClickListener {

	private final BaseActivity activity;

	public ActionBarCenterClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		BaseActivity.upAction(activity);
	}
}
