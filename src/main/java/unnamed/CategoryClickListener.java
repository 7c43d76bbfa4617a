package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import org.pritetix.ui.slidingmenu.SlidingMenuItemFactory;

/**
 * A side-menu group row: opens or closes the entries below its title.
 */
public class CategoryClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		LinearLayout content = SlidingMenuItemFactory.getExpandableView(v);
		if (content != null) {
			content.setVisibility(content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}
}
