/*
 * Each overflow item becomes one row of the platform's one-line list layout, and the row's text1
 * view shows the item's title.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.pritetix.ui.SimpleListAdapter;
import org.pritetix.ui.popup.OverflowPopupMenu;
import org.pritetix.ui.popup.OverflowPopupMenu.OverflowItem;

/**
 * The overflow popup's rows, one title each.
 */
public class OverflowListAdapter extends SimpleListAdapter<OverflowItem> {

	public OverflowListAdapter(OverflowPopupMenu menu, Context context, List<OverflowItem> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		// Inflation is left to SimpleListAdapter with the layout passed to its constructor.
		// bindView relies on that layout containing android.R.id.text1.
		return inflateView(position, parent);
	}

	@Override
	public void bindView(int position, View convertView, ViewGroup parent) {
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).title);
	}
}
