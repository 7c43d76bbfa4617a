package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.pritetix.ui.SimpleListAdapter;
import org.pritetix.ui.fragment.dialog.AbstractListDialog;

/**
 * Rows of the picker dialog: the names kept in the dialog's arguments, aligned to the service's
 * text direction. The other lists of plain names use it too.
 */
public class AbstractListAdapter extends SimpleListAdapter<String> {

	private final boolean rtl;

	public AbstractListAdapter(AbstractListDialog dialog) {
		this(dialog.getActivity(), dialog.getArguments().getStringArrayList("NAMES"), AbstractListDialog.isRtl(dialog));
	}

	protected AbstractListAdapter(Context context, List<String> names, boolean rtl) {
		super(context, android.R.layout.simple_list_item_1, names);
		this.rtl = rtl;
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) inflateView(position, parent);
		view.setGravity((rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		return view;
	}

	@Override
	public void bindView(int position, View convertView, ViewGroup parent) {
		((TextView) convertView).setText(getItem(position));
	}
}
