package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import gov.bbg.rfa.R;

import java.util.List;

import org.pritetix.homescreenwidget.HomescreenWidgetProvider;
import org.pritetix.provider.Contract;

/**
 * The widget's reload on its worker thread: reads the categories the widgets show, stores them as
 * each widget's rows in widget_category and lets the widgets' lists read them again.
 */
public class ReloadTask implements Runnable {

	private final HomescreenWidgetProvider provider;

	public ReloadTask(HomescreenWidgetProvider provider) {
		this.provider = provider;
	}

	@Override
	public void run() {
		int[] widgetIds = storeCategories(provider);
		Context context = HomescreenWidgetProvider.getContext(provider);
		AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetIds, R.id.items_list);
	}

	/**
	 * Replaces every widget's widget_category rows by the provider's categories, in their order.
	 * Returns the widget ids.
	 */
	public static int[] storeCategories(HomescreenWidgetProvider provider) {
		HomescreenWidgetProvider.loadCategories(provider);
		@SuppressWarnings("unchecked")
		List<Contract.Category> categories = HomescreenWidgetProvider.getCategories(provider);
		ContentResolver resolver = HomescreenWidgetProvider.getContext(provider).getContentResolver();
		int[] widgetIds = HomescreenWidgetProvider.getWidgetIds(provider);
		for (int widgetId : widgetIds) {
			String id = String.valueOf(widgetId);
			resolver.delete(WidgetCategoryContract.CONTENT_URI.buildUpon().appendPath(id).build(), null, null);
			for (Contract.Category category : categories) {
				ContentValues values = new ContentValues();
				values.put("widget_id", widgetId);
				values.put("category_id", category.categoryId);
				resolver.insert(WidgetCategoryContract.CONTENT_URI, values);
			}
		}
		return widgetIds;
	}
}
