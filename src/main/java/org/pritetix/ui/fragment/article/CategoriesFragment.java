/*
 * Shows the categories that pass the visibility and article-count filter, in their saved order,
 * and opens an article list for the category the user taps. onActivityCreated reads the
 * right-to-left setting, creates the adapter and starts loader 1. The loader callbacks pass each
 * cursor to the adapter. The edit menu item is forwarded to an OnEditCategoriesListener.
 */
package org.pritetix.ui.fragment.article;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract.Categories;
import org.pritetix.provider.Contract.CategoryQueries.ViewList;
import org.pritetix.ui.activity.article.ArticleListPagerActivity;

import unnamed.CategoriesListAdapter;

import org.pritetix.provider.Contract;
public class CategoriesFragment 
    extends ListFragment
    implements LoaderManager.LoaderCallbacks<Cursor> {
  
  private CategoriesFragment.OnEditCategoriesListener listener;
  private boolean rtl;
  private CategoriesListAdapter adapter;

  /**
   * Lets the adapter, which receives this fragment, read the private rtl flag.
   */
  public static boolean isRtl(CategoriesFragment instance) {
    return instance.rtl;
  }

  public static CategoriesFragment newInstance() {
    return new CategoriesFragment();
  }

  public void setOnEditCategoriesListener(CategoriesFragment.OnEditCategoriesListener listener) {
    this.listener = listener;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Without this call, onCreateOptionsMenu is never called and the edit item does not appear.
    setHasOptionsMenu(true);
    // Set before the adapter is created, so the adapter can read it through isRtl.
    rtl = AppUtil.getCfg(getActivity()).serviceRtl();
    adapter = new CategoriesListAdapter(this);
    setListAdapter(adapter);
    LoaderManager manager = getLoaderManager();
    Loader<Cursor> loader = manager.getLoader(1);
    if (loader == null)
      manager.initLoader(1, null, this); 
    else
      manager.restartLoader(1, null, this);
  }
  
  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // The adapter's item is cast to a Cursor, and the category id is read from that row's
    // category_id column.
    Cursor cursor = (Cursor) getListAdapter().getItem(position);
    String categoryId = cursor.getString(
      cursor.getColumnIndex("category_id"));
    startActivity(ArticleListPagerActivity.INTENT_CATEGORY(getActivity(), categoryId));
  }

  @Override
  public Loader<Cursor> onCreateLoader(
      int loaderId, Bundle args) {
    return new CursorLoader(
      getActivity(), 
      Contract.Categories.CONTENT_URI, 
      Contract.CategoryQueries.ViewList.PROJECTION, 
      "(category_visible=? AND CAST(article_count AS INTEGER)> ?)", 
      Contract.CategoryQueries.ViewList.SELECTION_ARGS, 
      "categoryOrder");
  }

  @Override
  public void onLoadFinished(
      Loader<Cursor> loader, Cursor data) {
    adapter.swapCursor(data);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Clearing the adapter's cursor drops its reference to the cursor the loader is about to
    // release.
    adapter.swapCursor(null);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_categories, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
    case R.id.menu_edit:
      // The listener is used without a null check, so setOnEditCategoriesListener must be called
      // first.
      listener.onEditCategories();
      handled = true;
      break;
    default:
      handled = super.onOptionsItemSelected(item);      
    }
    return handled;
  }

public static interface OnEditCategoriesListener {
  public void onEditCategories();
}
}
