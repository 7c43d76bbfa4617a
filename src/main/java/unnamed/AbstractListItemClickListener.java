/*
 * Passes the clicked row's position to the dialog's onListItemClicked and then dismisses the
 * dialog, so the choice is handled before the dialog closes.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import org.pritetix.ui.fragment.dialog.AbstractListDialog;

/**
 * Hands the picked row to the dialog and closes it.
 */
public class AbstractListItemClickListener implements AdapterView.OnItemClickListener {

	private final AbstractListDialog dialog;

	public AbstractListItemClickListener(AbstractListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.onListItemClicked(position);
		dialog.dismiss();
	}
}
