/*
 * Lets the user reorder, hide and remove the editable categories and saves each change to the
 * content provider. onActivityCreated starts loader 0, which queries categories with editable = 1
 * in categoryOrder. onLoadFinished copies the rows into Category objects held by CategoryAdapter,
 * so the list no longer depends on the cursor. A move through changePosition, or the helper
 * listeners, updates that list and then calls saveCategories. saveCategories writes the new order
 * and flags to the provider and rebuilds the headlines cache.
 */
package org.pritetix.ui.fragment.article;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract.Categories;
import org.pritetix.provider.Contract.Category;
import org.pritetix.provider.Contract.CategoryHelper;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.widget.TouchListView;
import org.pritetix.ui.widget.TouchListView.DropListener;
import org.pritetix.ui.widget.TouchListView.RemoveListener;

import unnamed.CategoriesDoneClickListener;
import unnamed.CategoryDropListener;
import unnamed.CategoryRemoveListener;
import android.widget.BaseAdapter;
import unnamed.CategoryViewHolder;
import unnamed.CategoryVisibleClickListener;

import org.pritetix.provider.Contract;
public class CategoriesEditFragment extends Fragment 
    implements LoaderManager.LoaderCallbacks<Cursor> {

  private CategoriesEditFragment.OnCancelEditCategoriesListener cancelListener;
  boolean rtl;
  private TouchListView listView;
  private CategoriesEditFragment.CategoryAdapter adapter;
  
  private TouchListView.RemoveListener removeListener = new CategoryRemoveListener(this);
  private TouchListView.DropListener dropListener = new CategoryDropListener(this);

  /**
   * Gives code outside this class access to the private adapter, as getCancelListener does for the
   * listener.
   */
  public static CategoriesEditFragment.CategoryAdapter getAdapter(CategoriesEditFragment fragment) {
    return fragment.adapter;
  }

  public static CategoriesEditFragment.OnCancelEditCategoriesListener getCancelListener(CategoriesEditFragment fragment) {
    return fragment.cancelListener;
  }
  
  public static CategoriesEditFragment newInstance() {
    CategoriesEditFragment f = new CategoriesEditFragment();
    // A retained instance keeps its adapter and loader across configuration changes. This is why
    // onActivityCreated may find loader 0 already present.
    f.setRetainInstance(true);
    return f;
  }

  public void setOnCancelEditCategoriesListener(
      CategoriesEditFragment.OnCancelEditCategoriesListener listener) {
    this.cancelListener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.f_sortable_list, container, false);
    listView = (TouchListView) v.findViewById(R.id.f_sortable_list_list);
    adapter = new CategoriesEditFragment.CategoryAdapter(this);
    listView.setAdapter(adapter);
    listView.setRemoveListener(removeListener);
    listView.setDropListener(dropListener);

    v.findViewById(R.id.f_sortable_list_done).setOnClickListener(
        new CategoriesDoneClickListener(this));
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    rtl = AppUtil.getCfg(getActivity()).serviceRtl();

    LoaderManager manager = getLoaderManager();
    // A loader that already exists is restarted rather than reused, so the list is queried again
    // each time the activity is created.
    Loader<Cursor> loader = manager.getLoader(0);
    if (loader == null)
      manager.initLoader(0, null, this);
    else
      manager.restartLoader(0, null, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
    String[] selectionArgs = { "1" };
    return new CursorLoader(getActivity(), Contract.Categories.CONTENT_URI, null, 
        "editable= ?", selectionArgs, 
        "categoryOrder");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    // Rows are copied out of the cursor, so onLoaderReset has no cursor reference to clear.
    List<Contract.Category> categories = new ArrayList<Contract.Category>();
    while (cursor.moveToNext())
      categories.add(Contract.CategoryHelper.fromCursor(cursor));
    adapter.swapData(categories);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
    case R.id.menu_cancel:
      // The listener is called without a null check, so setOnCancelEditCategoriesListener must run
      // before the cancel item is chosen.
      cancelListener.onCancelEditCategories();
      handled = true;
      break;
    default:
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  // Writes the visibility flags and current order of all categories in one batch,
  // then rebuilds the headlines cache.
  public static void saveCategories(CategoriesEditFragment instance) {
    try {
      ArrayList<ContentProviderOperation> ops = 
          new ArrayList<ContentProviderOperation>();  
      // This is the live list that changePosition edits, so the loop below sees the order the user
      // just set.
      List<Contract.Category> categories = instance.adapter.getCategories();
      int order = 0;
      for (Contract.Category c : categories) {
        Uri uri = Contract.Categories.buildCategoryUri(c.categoryId);
        ContentValues values = new ContentValues();
        values.put("headlines_visible", c.headlinesVisible);
        values.put("category_visible", c.categoryVisible);
        // The stored order is the list position: the first category gets 0, the third gets 2.
        values.put("categoryOrder", Integer.valueOf(order++));
        ops.add(ContentProviderOperation.newUpdate(uri).withValues(values)
            .build());
      }
      
      instance.getActivity().getContentResolver()
          .applyBatch("gov.bbg.rfa.news", ops);
      // The cache is rebuilt only after the batch succeeds. If applyBatch throws, control jumps to
      // a catch and this line is skipped.
      AppUtil.getHeadlinesCache(instance.getActivity()).build();
    }
    catch (RemoteException e) {
      Log.e("CategoriesEditFragement", e.getMessage(), e);
      Toaster.showText(instance.getActivity(), 
          R.string.msg_error_updating_categories);
    }
    catch (OperationApplicationException e) {
      Log.e("CategoriesEditFragement", e.getMessage(), e);
      Toaster.showText(instance.getActivity(), 
          R.string.msg_error_updating_categories);
    }
  }


/**
 * Holds its own list of categories instead of a cursor. Moves made through the list view are
 * applied to that list and saved at once.
 */
public static class CategoryAdapter extends BaseAdapter {
  
  private List<Contract.Category> categories = new ArrayList<Contract.Category>();
  private LayoutInflater inflater;
  final CategoriesEditFragment fragment;
  
  public CategoryAdapter(CategoriesEditFragment fragment) {
    this.fragment = fragment;
    // Reads the activity's inflater, so the fragment must already be attached. It is, because the
    // adapter is built in onCreateView.
    inflater = fragment.getActivity().getLayoutInflater();
  }

  public List<Contract.Category> getCategories() {
    return categories;
  }

  public void changePosition(int from, int to) {
    // to is an index into the list after removal. With [A,B,C], from 0 and to 2: removing A leaves
    // [B,C], and inserting at 2 gives [B,C,A].
    Contract.Category category = categories.remove(from);
    categories.add(to, category);
    CategoriesEditFragment.saveCategories(fragment);
    notifyDataSetChanged();
  }

  public void swapData(List<Contract.Category> data) {
    categories = data;
    notifyDataSetChanged();
  }
  
  @Override
  public int getCount() {
    return categories.size();
  }

  @Override
  public Contract.Category getItem(int position) {
    return categories.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the position, so a category's id changes whenever it is moved.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CategoryViewHolder holder;
    View view = convertView; // use convert view if it exists
    if (view == null) {
      // The list is empty until swapData runs after the loader starts in onActivityCreated, so rtl
      // is already set when the first row is inflated. A recycled row keeps the layout it was
      // first inflated with.
      view = inflater.inflate(fragment.rtl ? R.layout.li_category_edit_rtl
          : R.layout.li_category_edit, parent, false);
      holder = new CategoryViewHolder(fragment, view);
      view.setTag(holder);
    }
    else
      holder = (CategoryViewHolder) view.getTag();

    Contract.Category category = getItem(position);
    holder.titleView.setText(category.title);
    holder.visibleCheckBox.setChecked(category.categoryVisible);
    // A new listener is attached on every bind, so a recycled checkbox acts on the category it now
    // shows.
    holder.visibleCheckBox.setOnClickListener(new CategoryVisibleClickListener(holder, category));
    return view;
  }

}

public static interface OnCancelEditCategoriesListener {
  void onCancelEditCategories();
}
}
