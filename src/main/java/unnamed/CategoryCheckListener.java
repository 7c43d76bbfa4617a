package unnamed;

import android.view.View;

import org.pritetix.provider.Contract;
import org.pritetix.ui.CategoryHolder;

/**
 * A category row's check box: the category is shown or hidden as the box is now checked. The
 * edit screen saves the list later.
 */
public class CategoryCheckListener implements View.OnClickListener {

	private final CategoryHolder holder;
	private final Contract.Category category;

	public CategoryCheckListener(CategoryHolder holder, Contract.Category category) {
		this.holder = holder;
		this.category = category;
	}

	@Override
	public void onClick(View v) {
		category.categoryVisible = CategoryHolder.getEnabler(holder).isChecked();
	}
}
