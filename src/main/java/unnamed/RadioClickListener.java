package unnamed;

import android.view.View;

import org.pritetix.preference.ListPref;

/**
 * A radio row of a ListPref dialog: saves the row's value and closes the dialog.
 */
public class RadioClickListener implements View.OnClickListener {

	private final ListPref.DialogAdapter adapter;
	private final int position;

	public RadioClickListener(ListPref.DialogAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		ListPrefClickListener.choose(adapter.pref, position);
	}
}
