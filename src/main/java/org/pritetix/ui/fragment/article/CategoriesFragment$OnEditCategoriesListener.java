package org.pritetix.ui.fragment.article;

/**
 * Implemented by the host to switch to category editing when the edit menu item is chosen.
 */
public interface CategoriesFragment$OnEditCategoriesListener {
  public void onEditCategories();
}
