package unnamed;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.article.CategoriesEditFragment;
import org.pritetix.ui.widget.TouchListView;

/**
 * A category row slid out of the edit list: the category is hidden (it keeps its place, so it can
 * be shown again with its check box) and the list is saved.
 */
public class CategoryRemoveListener implements TouchListView.RemoveListener {

	private final CategoriesEditFragment fragment;

	public CategoryRemoveListener(CategoriesEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void remove(int which) {
		CategoriesEditFragment.CategoryAdapter adapter = CategoriesEditFragment.getAdapter(fragment);
		Contract.Category category = adapter.getItem(which);
		category.categoryVisible = false;
		CategoriesEditFragment.saveCategories(fragment);
		adapter.notifyDataSetChanged();
	}
}
