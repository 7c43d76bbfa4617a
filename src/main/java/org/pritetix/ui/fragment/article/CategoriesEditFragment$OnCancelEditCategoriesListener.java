package org.pritetix.ui.fragment.article;

/**
 * Implemented by the host to leave edit mode when the cancel menu item is chosen.
 */
public interface CategoriesEditFragment$OnCancelEditCategoriesListener {
  void onCancelEditCategories();
}
