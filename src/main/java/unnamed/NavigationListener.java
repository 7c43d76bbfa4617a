package unnamed;

import android.content.Context;
import android.support.v7.app.ActionBar;

import org.pritetix.app.AppUtil;

/**
 * The action bar's navigation list: picking another entry than the screen's own opens that
 * screen.
 */
public class NavigationListener implements ActionBar.OnNavigationListener {

	private final Context context;
	private final int position;

	public NavigationListener(Context context, int position) {
		this.context = context;
		this.position = position;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if (itemPosition != position) {
			context.startActivity(AppUtil.getNavigationFactory(context).navigateIntent(itemPosition));
		}
		return true;
	}
}
