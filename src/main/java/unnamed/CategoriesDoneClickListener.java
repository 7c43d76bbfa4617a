package unnamed;

import android.view.View;

import org.pritetix.ui.fragment.article.CategoriesEditFragment;

/**
 * The edit list's done button: saves the categories and returns to the category list.
 */
public class CategoriesDoneClickListener implements View.OnClickListener {

	private final CategoriesEditFragment fragment;

	public CategoriesDoneClickListener(CategoriesEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		CategoriesEditFragment.saveCategories(fragment);
		CategoriesEditFragment.getCancelListener(fragment).onCancelEditCategories();
	}
}
