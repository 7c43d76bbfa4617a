package unnamed;

import android.view.View;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.article.CategoriesEditFragment;

/**
 * A row's visibility check box in the category edit list: the category is shown or hidden as the
 * box is now checked, and the list is saved at once.
 */
public class CategoryVisibleClickListener implements View.OnClickListener {

	private final CategoryViewHolder holder;
	private final Contract.Category category;

	public CategoryVisibleClickListener(CategoryViewHolder holder, Contract.Category category) {
		this.holder = holder;
		this.category = category;
	}

	@Override
	public void onClick(View v) {
		category.categoryVisible = holder.visibleCheckBox.isChecked();
		CategoriesEditFragment.saveCategories(holder.fragment);
	}
}
