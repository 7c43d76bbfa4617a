/*
 * Shows each category from the fragment's cursor as a single-line list row holding its title.
 * Alignment is chosen from the fragment's right-to-left flag only when a row view is created, and
 * a reused view keeps it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.pritetix.ui.fragment.article.CategoriesFragment;

/**
 * Rows of the category list: each category's title, aligned to the service's reading direction.
 */
public class CategoriesListAdapter extends CursorAdapter {

	private final CategoriesFragment fragment;

	public CategoriesListAdapter(CategoriesFragment fragment) {
		super(fragment.getActivity(), null, 0);
		this.fragment = fragment;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		TextView view = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		view.setGravity((CategoriesFragment.isRtl(fragment) ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		return view;
	}

	/**
	 * Reads the cursor's "title" column by name, so the cursor given to this adapter must include
	 * that column.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor.getColumnIndex("title")));
	}
}
