package unnamed;

import android.view.View;

import org.pritetix.ui.activity.BaseActivity;

/**
 * The action bar's menu button: opens the sliding menu, or closes it when it is open.
 */
public class SideMenuToggleClickListener implements View.OnClickListener {

	private final BaseActivity activity;

	public SideMenuToggleClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggle();
	}
}
