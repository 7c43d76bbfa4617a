package unnamed;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.pritetix.ui.fragment.dialog.AbstractListDialog;

/**
 * Rows of the picker dialog: the names kept in the dialog's arguments, aligned to the service's
 * text direction.
 */
public class AbstractListAdapter extends BaseAdapter {

	private final AbstractListDialog dialog;
	private final List<String> names;

	public AbstractListAdapter(AbstractListDialog dialog) {
		this.dialog = dialog;
		this.names = dialog.getArguments().getStringArrayList("NAMES");
	}

	@Override
	public int getCount() {
		return names == null ? 0 : names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(names.get(position));
		text.setGravity((AbstractListDialog.isRtl(dialog) ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		return convertView;
	}
}
