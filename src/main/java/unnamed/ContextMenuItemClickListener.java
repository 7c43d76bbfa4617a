package unnamed;

import android.view.View;
import android.widget.AdapterView;

import org.pritetix.ui.fragment.dialog.ContextMenuDialog;

/**
 * Passes the picked menu entry on through the dialog and closes it.
 */
public class ContextMenuItemClickListener implements AdapterView.OnItemClickListener {

	private final ContextMenuDialog dialog;

	public ContextMenuItemClickListener(ContextMenuDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.onListItemClicked(position);
		dialog.dismiss();
	}
}
