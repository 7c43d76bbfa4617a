package unnamed;

import android.view.View;
import android.widget.AdapterView;

import org.pritetix.ui.popup.OverflowPopupMenu;

/**
 * Closes the overflow popup and hands the picked item to the menu's listener.
 */
public class OverflowItemClickListener implements AdapterView.OnItemClickListener {

	private final OverflowPopupMenu menu;

	public OverflowItemClickListener(OverflowPopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OverflowPopupMenu.getPopupWindow(menu).dismiss();
		OverflowPopupMenu.getListener(menu).onOverflowClickSelected(OverflowPopupMenu.getAdapter(menu).getItem(position));
	}
}
