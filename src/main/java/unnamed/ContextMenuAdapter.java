package unnamed;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.pritetix.ui.fragment.dialog.ContextMenuDialog;

/**
 * Rows of the context menu dialog: its entry names, aligned to the service's text direction.
 */
public class ContextMenuAdapter extends BaseAdapter {

	private final ContextMenuDialog dialog;

	public ContextMenuAdapter(ContextMenuDialog dialog) {
		this.dialog = dialog;
	}

	private List<String> names() {
		return ContextMenuDialog.getNames(dialog);
	}

	@Override
	public int getCount() {
		return names() == null ? 0 : names().size();
	}

	@Override
	public Object getItem(int position) {
		return names().get(position);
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
		text.setText(names().get(position));
		text.setGravity((ContextMenuDialog.isRtl(dialog) ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		return convertView;
	}
}
