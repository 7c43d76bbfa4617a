/*
 * Loads the categories through a CursorLoader on Contract.Categories, using ViewList's projection,
 * selection and order. The rows are copied into a list for the activity's pager adapter, and then
 * the page to show is chosen. The position comes first from the activity's saved position, then
 * from the category id in the starting intent, and otherwise is 0.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pritetix.provider.Contract;
import org.pritetix.provider.Contract.Category;
import org.pritetix.provider.Contract.CategoryHelper;
import org.pritetix.provider.Contract.CategoryQueries.ViewList;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.pritetix.ui.activity.article.ArticleListPagerActivity;

/**
 * Loads the visible categories into the article list pager and opens the page of the category
 * the activity was started for (or the restored page).
 */
public class ArticleLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

	private final ArticleListPagerActivity activity;

	public ArticleLoaderCallbacks(ArticleListPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(activity, Contract.Categories.CONTENT_URI, ViewList.PROJECTION, ViewList.SELECTION,
				ViewList.SELECTION_ARGS, ViewList.ORDER_BY);
	}

	/**
	 * Reloads after the first one are applied at most once per update interval of the activity.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		ArticleListPagerAdapter adapter = ArticleListPagerActivity.getPagerAdapter(activity);
		// Once pages exist, a finished load is dropped unless the activity reports the view as
		// updatable.
		if (adapter.getCount() > 0 && !ArticleListPagerActivity.isViewUpdatable(activity)) {
			return;
		}

		List<Category> categories = new ArrayList<Category>();
		// Rewinds first, because the cursor may already have been read past its start.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			categories.add(CategoryHelper.fromCursor(cursor));
		}
		adapter.setCategories(categories);

		int position = ArticleListPagerActivity.getPosition(activity);
		// A negative saved position means none is stored yet, so the intent's category decides;
		// indexOf gives -1 for an unknown or missing id.
		if (position < 0) {
			position = adapter.indexOf(activity.getIntent().getStringExtra(ArticleActivity.EXTRA_CATEGORY_ID));
		}
		// Example: a saved position of 5 after the list shrank to 3 categories falls back to 0.
		if (position < 0 || position >= categories.size()) {
			position = 0;
		}
		// With no categories the saved position is left as it is and no page is selected.
		if (categories.size() > 0) {
			ArticleListPagerActivity.setPosition(activity, position);
			ArticleListPagerActivity.getViewPager(activity).setCurrentItem(position, false);
			ArticleListPagerActivity.getPageTitleFragment(activity).setCurrentPosition(position);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Hands the adapter an empty list so it drops its pages together with the loader's data.
		ArticleListPagerActivity.getPagerAdapter(activity).setCategories(Collections.<Category>emptyList());
	}
}
