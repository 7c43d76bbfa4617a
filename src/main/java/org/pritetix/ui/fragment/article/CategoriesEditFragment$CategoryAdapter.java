package org.pritetix.ui.fragment.article;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.List;

import org.pritetix.provider.Contract$Category;

import unnamed.CategoryViewHolder;
import unnamed.CategoryVisibleClickListener;

/**
 * Holds a reorderable in-memory list of the editable categories. Position in this list is the
 * order that saveCategories writes.
 */
public class CategoriesEditFragment$CategoryAdapter extends BaseAdapter {
  
  private List<Contract$Category> categories = new ArrayList<Contract$Category>();
  private LayoutInflater inflater;
  final CategoriesEditFragment fragment;
  
  /**
   * The fragment must already be attached, because getActivity() is used here.
   */
  public CategoriesEditFragment$CategoryAdapter(CategoriesEditFragment fragment) {
    this.fragment = fragment;
    inflater = fragment.getActivity().getLayoutInflater();
  }

  public List<Contract$Category> getCategories() {
    return categories;
  }

  /**
   * Every move is saved at once. `to` indexes the list after removal: moving 0 to 2 turns [A,B,C]
   * into [B,C,A].
   */
  public void changePosition(int from, int to) {
    Contract$Category category = categories.remove(from);
    categories.add(to, category);
    CategoriesEditFragment.saveCategories(fragment);
    notifyDataSetChanged();
  }

  public void swapData(List<Contract$Category> data) {
    // The list is kept by reference, and getCategories hands back this same list for saving.
    categories = data;
    notifyDataSetChanged();
  }
  
  @Override
  public int getCount() {
    return categories.size();
  }

  @Override
  public Contract$Category getItem(int position) {
    return categories.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so an item's id changes when it moves.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CategoryViewHolder holder;
    View view = convertView; // use convert view if it exists
    if (view == null) {
      view = inflater.inflate(fragment.rtl ? R.layout.li_category_edit_rtl
          : R.layout.li_category_edit, parent, false);
      holder = new CategoryViewHolder(fragment, view);
      view.setTag(holder);
    }
    else
      holder = (CategoryViewHolder) view.getTag();

    Contract$Category category = getItem(position);
    holder.titleView.setText(category.title);
    holder.visibleCheckBox.setChecked(category.categoryVisible);
    // A new listener is set on each bind, so a recycled checkbox acts on the category it now
    // shows.
    holder.visibleCheckBox.setOnClickListener(new CategoryVisibleClickListener(holder, category));
    return view;
  }

}
