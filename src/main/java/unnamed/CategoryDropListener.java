package unnamed;

import org.pritetix.ui.fragment.article.CategoriesEditFragment;
import org.pritetix.ui.widget.TouchListView;

/**
 * A category row dragged to a new place: the category moves there and the new order is saved.
 */
public class CategoryDropListener implements TouchListView.DropListener {

	private final CategoriesEditFragment fragment;

	public CategoryDropListener(CategoriesEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void drop(int from, int to) {
		if (from != to) {
			CategoriesEditFragment.getAdapter(fragment).changePosition(from, to);
		}
	}
}
