package org.pritetix.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.pritetix.homescreenwidget.HomescreenWidgetProvider;
import org.pritetix.util.db.Mapper;

/**
 * The home-screen widgets' rows. The provider writes a widget row only by insert, replacing the
 * row of the same widget id, so every write carries all the row's columns.
 */
public class WidgetOperations {

	/**
	 * Null when the widget has no row.
	 */
	public static Contract.Widget queryWidget(ContentResolver resolver, int widgetId) {
		List<Contract.Widget> widgets = query(resolver, Contract.Widgets.buildWidgetUri(String.valueOf(widgetId)));
		return widgets.isEmpty() ? null : widgets.get(0);
	}

	public static List<Contract.Widget> queryWidgets(ContentResolver resolver) {
		return query(resolver, Contract.Widgets.CONTENT_URI);
	}

	public static void insertWidget(ContentResolver resolver, Contract.Widget widget) {
		ContentValues values = new ContentValues();
		values.put(Contract.WidgetColumns.WIDGET_ID, widget.widgetId);
		values.put(Contract.WidgetColumns.REFRESH_PERIOD, widget.refreshInterval);
		values.put(Contract.WidgetColumns.LOAD_IMAGES, Mapper.booleanToInt(widget.loadImages));
		values.put(Contract.WidgetColumns.SHOW_HEADLINE, Mapper.booleanToInt(widget.showHeadline));
		resolver.insert(Contract.Widgets.CONTENT_URI, values);
	}

	/**
	 * A widget without a row gets a new one (newWidget).
	 */
	public static void setWidgetHeadline(ContentResolver resolver, int widgetId, boolean showHeadline) {
		Contract.Widget widget = queryWidget(resolver, widgetId);
		if (widget == null) {
			widget = newWidget(widgetId);
		}
		widget.showHeadline = showHeadline;
		insertWidget(resolver, widget);
	}

	/**
	 * A widget with the widget provider's refresh interval and images on.
	 */
	public static Contract.Widget newWidget(int widgetId) {
		Contract.Widget widget = new Contract.Widget();
		widget.widgetId = widgetId;
		widget.refreshInterval = HomescreenWidgetProvider.getRefreshInterval();
		widget.loadImages = true;
		return widget;
	}

	public static void deleteWidget(ContentResolver resolver, int widgetId) {
		resolver.delete(Contract.Widgets.buildWidgetUri(String.valueOf(widgetId)), null, null);
	}

	private static List<Contract.Widget> query(ContentResolver resolver, android.net.Uri uri) {
		List<Contract.Widget> widgets = new ArrayList<Contract.Widget>();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		while (cursor.moveToNext()) {
			Contract.Widget widget = new Contract.Widget();
			widget.widgetId = cursor.getInt(cursor.getColumnIndexOrThrow(Contract.WidgetColumns.WIDGET_ID));
			widget.refreshInterval = cursor.getInt(cursor.getColumnIndexOrThrow(Contract.WidgetColumns.REFRESH_PERIOD));
			widget.showHeadline = cursor.getInt(cursor.getColumnIndexOrThrow(Contract.WidgetColumns.SHOW_HEADLINE)) != 0;
			widget.loadImages = cursor.getInt(cursor.getColumnIndexOrThrow(Contract.WidgetColumns.LOAD_IMAGES)) != 0;
			widgets.add(widget);
		}
		cursor.close();
		return widgets;
	}
}
