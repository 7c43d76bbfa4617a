package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import gov.bbg.rfa.R;

import org.pritetix.homescreenwidget.HomescreenWidgetProvider;

/**
 * On eventSyncCompleted, ends the widgets' loading state: stores their categories again, rebuilds
 * each widget's layout with its headline setting and lets the lists read the synced articles.
 */
public class WidgetSyncListener extends BroadcastReceiver {

	private final HomescreenWidgetProvider provider;
	private final AppWidgetManager appWidgetManager;

	public WidgetSyncListener(HomescreenWidgetProvider provider, AppWidgetManager appWidgetManager,
			ComponentName componentName) {
		this.provider = provider;
		this.appWidgetManager = appWidgetManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int[] widgetIds = ReloadTask.storeCategories(provider);
		provider.onUpdate(context, appWidgetManager, widgetIds);
		appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.items_list);
	}
}
