package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import gov.bbg.rfa.R;

import org.pritetix.homescreenwidget.HomescreenWidgetProvider;
import org.pritetix.provider.Contract;
import org.pritetix.provider.WidgetOperations;

/**
 * On eventSyncCompleted, ends the widgets' loading state: stores their categories again, rebuilds
 * each widget's layout with its headline setting and lets the lists read the synced articles.
 */
public class WidgetSyncListener extends BroadcastReceiver {

	private final HomescreenWidgetProvider provider;
	private final AppWidgetManager appWidgetManager;
	private final ComponentName componentName;

	public WidgetSyncListener(HomescreenWidgetProvider provider, AppWidgetManager appWidgetManager,
			ComponentName componentName) {
		this.provider = provider;
		this.appWidgetManager = appWidgetManager;
		this.componentName = componentName;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ReloadTask.storeCategories(provider);
		int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
		for (int widgetId : widgetIds) {
			Contract.Widget widget = WidgetOperations.queryWidget(context.getContentResolver(), widgetId);
			boolean showHeadline = widget == null || widget.showHeadline;
			appWidgetManager.updateAppWidget(widgetId,
					HomescreenWidgetProvider.buildLayout(context, widgetId, showHeadline, false));
		}
		appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.items_list);
	}
}
