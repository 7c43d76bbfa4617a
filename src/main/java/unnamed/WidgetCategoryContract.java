/*
 * Builds and parses content Uris for a widget's category rows under the widgetcategory path.
 */
package unnamed;

import android.net.Uri;

import org.pritetix.provider.Contract;

/**
 * Uris of the widget_category rows: base/widgetcategory/<widgetId>[/<categoryId>].
 */
public class WidgetCategoryContract {

	public static final Uri CONTENT_URI = Contract.BASE_CONTENT_URI.buildUpon().appendPath("widgetcategory").build();

	public static Uri buildWidgetCategoryUri(String widgetId, String categoryId) {
		return CONTENT_URI.buildUpon().appendPath(widgetId).appendPath(categoryId).build();
	}

	public static String getWidgetId(Uri uri) {
		// Index 1 is the widget id when the base Uri has no path of its own, since index 0 is
		// widgetcategory.
		return uri.getPathSegments().get(1);
	}
}
