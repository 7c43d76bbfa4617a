package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.pritetix.ui.SimpleListAdapter;
import org.pritetix.ui.fragment.FavoriteCategoryListFragment;

/**
 * Rows of the favourites screen: one per kind of favourite (articles, programs, clips), by name.
 */
public class FavoriteCategoryAdapter extends SimpleListAdapter<String> {

	private final FavoriteCategoryListFragment fragment;

	public FavoriteCategoryAdapter(FavoriteCategoryListFragment fragment, Context context, List<String> categories) {
		super(context, android.R.layout.simple_list_item_1, categories);
		this.fragment = fragment;
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) inflateView(position, parent);
		view.setGravity((FavoriteCategoryListFragment.isRtl(fragment) ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		return view;
	}

	@Override
	public void bindView(int position, View convertView, ViewGroup parent) {
		((TextView) convertView).setText(getItem(position));
	}
}
