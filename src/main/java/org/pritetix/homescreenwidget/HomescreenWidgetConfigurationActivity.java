package org.pritetix.homescreenwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract;
import org.pritetix.provider.WidgetOperations;

/**
 * Set up of a widget, by the launcher when it is placed and by its settings button: stores the
 * widget's row (a widget set up before keeps its refresh interval), shows the widget, schedules
 * its refresh, starts a reload and returns RESULT_OK with the widget id.
 */
public class HomescreenWidgetConfigurationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Contract.Widget widget = WidgetOperations.queryWidget(getContentResolver(), widgetId);
		if (widget == null) {
			widget = WidgetOperations.newWidget(widgetId);
		}
		widget.loadImages = AppUtil.getCfg(this).userLoadImages();
		widget.showHeadline = getIntent().getBooleanExtra(HomescreenWidgetProvider.SHOW_HEADLINE, true);
		WidgetOperations.insertWidget(getContentResolver(), widget);

		AppWidgetManager.getInstance(this).updateAppWidget(widgetId,
				HomescreenWidgetProvider.buildLayout(this, widgetId, widget.showHeadline, false));
		sendBroadcast(new Intent(this, HomescreenWidgetProvider.class)
				.setAction(HomescreenWidgetProvider.UPDATE_WIDGET_ACTION)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));
		sendBroadcast(new Intent(this, HomescreenWidgetProvider.class)
				.setAction(HomescreenWidgetProvider.RELOAD_DATA_ACTION)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
				.putExtra(HomescreenWidgetProvider.SHOW_HEADLINE, widget.showHeadline));

		setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		finish();
	}
}
