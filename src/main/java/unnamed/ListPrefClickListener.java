package unnamed;

import android.content.DialogInterface;

import org.pritetix.preference.ListPref;

/**
 * A pick in a ListPref dialog: saves the picked entry's value and closes the dialog.
 */
public class ListPrefClickListener implements DialogInterface.OnClickListener {

	private final ListPref pref;

	public ListPrefClickListener(ListPref pref) {
		this.pref = pref;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		choose(pref, which);
	}

	static void choose(ListPref pref, int position) {
		String value = ListPref.entryValuesOf(pref)[position].toString();
		ListPref.editorOf(pref).putString(pref.getKey(), value).commit();
		pref.setValue(value);
		if (pref.getDialog() != null) {
			pref.getDialog().dismiss();
		}
	}
}
