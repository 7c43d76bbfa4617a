/*
 * Renders each share popup item in the platform's activity_list_item layout: newView inflates a
 * row, and bindView fills that row's icon and text views from the item at the same position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.pritetix.ui.SimpleListAdapter;
import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.ui.popup.SharePopupMenu.PopupMenuItem;

/**
 * The share popup's rows: each app's icon and name.
 */
public class ShareListAdapter extends SimpleListAdapter<PopupMenuItem> {

	public ShareListAdapter(SharePopupMenu menu, Context context, List<PopupMenuItem> items) {
		// The layout supplies the android.R.id.icon and android.R.id.text1 views that bindView
		// looks up.
		super(context, android.R.layout.activity_list_item, items);
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		return inflateView(position, parent);
	}

	@Override
	public void bindView(int position, View convertView, ViewGroup parent) {
		// The row's views are looked up again on every bind, and iconRes is handed to
		// setImageDrawable.
		PopupMenuItem item = getItem(position);
		((ImageView) convertView.findViewById(android.R.id.icon)).setImageDrawable(item.iconRes);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.name);
	}
}
