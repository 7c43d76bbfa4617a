/*
 * Handles a pick in the share popup's list. It reads the picked app's package from the popup's
 * adapter, aims a copy of the share intent at that package, records the pick, closes the popup and
 * launches the copy.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.ui.popup.SharePopupMenu.PopupMenuItem;
import org.pritetix.util.ShareUtil;

/**
 * Sends the share intent to the picked app, counts the pick for the ranking and closes the popup.
 */
public class ShareItemClickListener implements AdapterView.OnItemClickListener {

	private final SharePopupMenu menu;
	private final Context context;
	private final Intent shareIntent;

	public ShareItemClickListener(SharePopupMenu menu, Context context, Intent shareIntent) {
		this.menu = menu;
		this.context = context;
		this.shareIntent = shareIntent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PopupMenuItem item = (PopupMenuItem) SharePopupMenu.getAdapter(menu).getItem(position);
		// Working on a copy leaves the stored intent without a package, so later picks from the
		// same popup start from the unchanged intent.
		Intent intent = new Intent(shareIntent);
		intent.setPackage(item.packageName);
		ShareUtil.recordShare(context, item.packageName);
		SharePopupMenu.getPopupWindow(menu).dismiss();
		context.startActivity(intent);
	}
}
