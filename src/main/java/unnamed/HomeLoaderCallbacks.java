package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract;
import org.pritetix.ui.activity.HomeActivity;

/**
 * Watches the breaking news: the bar is shown while there is a breaking article newer than the
 * moment the user last closed the bar, and hidden otherwise.
 */
public class HomeLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

	private final HomeActivity activity;

	public HomeLoaderCallbacks(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return ArticleOperations.loaderCategoryArticles(activity, null, Contract.Category.CATEGORY_BREAKING_NEWS);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Written by BreakingNewsFragment when the user closes the bar.
		long closed = PreferenceManager.getDefaultSharedPreferences(activity).getLong("breakingNewsCloseTimestamp", 0);
		boolean show = false;
		data.moveToPosition(-1);
		while (!show && data.moveToNext()) {
			Contract.Article article = Contract.ArticleHelper.fromCursor(data);
			show = article.publicationDate == null || article.publicationDate > closed;
		}
		HomeActivity.getHandler(activity).sendEmptyMessage(show ? HomeHandler.SHOW_BREAKING_NEWS : HomeHandler.HIDE_BREAKING_NEWS);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		HomeActivity.getHandler(activity).sendEmptyMessage(HomeHandler.HIDE_BREAKING_NEWS);
	}
}
