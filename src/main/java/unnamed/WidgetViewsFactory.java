/*
 * Feeds a home-screen widget's list from the content provider. onDataSetChanged rebuilds the
 * article list from the widget's category rows, and getCount and getViewAt then read that list, so
 * rows reflect new data only after the next data-set change. The widget id and headline flag are
 * read from the intent once, when the factory is made.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.homescreenwidget.HomescreenWidgetProvider;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract;

/**
 * The widget list's rows: the first articles (as many as the home screen shows per category) of
 * each category stored for the widget in widget_category. With the headline on, the first row
 * also shows the article's image and introduction. A row's click opens its article.
 */
public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private final Context context;
	private final int widgetId;
	private final boolean showHeadline;
	private final List<Contract.Article> articles = new ArrayList<Contract.Article>();

	public WidgetViewsFactory(Context context, Intent intent) {
		this.context = context;
		// A missing extra gives widget 0 and leaves the headline on.
		this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		this.showHeadline = intent.getBooleanExtra(HomescreenWidgetProvider.SHOW_HEADLINE, true);
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDataSetChanged() {
		articles.clear();
		int perCategory = AppUtil.getCfg(context).userHeadlinesCategoryCount();
		// Asks for this widget's category rows in _id order, which sets the order of the
		// categories in the list.
		Cursor cursor = context.getContentResolver().query(
				WidgetCategoryContract.CONTENT_URI.buildUpon().appendPath(String.valueOf(widgetId)).build(),
				new String[] { "category_id" }, null, null, "_id");
		while (cursor.moveToNext()) {
			List<Contract.Article> categoryArticles = ArticleOperations.queryArticles(context.getContentResolver(),
					cursor.getString(0));
			// Takes up to perCategory articles from each category: with 3 per category, categories
			// of 5 and 2 articles give 3 + 2 = 5 rows.
			articles.addAll(categoryArticles.subList(0, Math.min(perCategory, categoryArticles.size())));
		}
		cursor.close();
	}

	@Override
	public void onDestroy() {
		articles.clear();
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		Contract.Article article = articles.get(position);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_item);
		views.setTextViewText(R.id.widget_item_title, article.title);
		boolean headline = showHeadline && position == 0;
		views.setViewVisibility(R.id.widget_item_intro, headline ? View.VISIBLE : View.GONE);
		// The image starts hidden and shows only when the headline row has a stored image that
		// loads.
		views.setViewVisibility(R.id.widget_item_image, View.GONE);
		if (headline) {
			views.setTextViewText(R.id.widget_item_intro, article.introduction);
			Bitmap image = article.imageFile != null ? AppUtil.getFileManager(context).getImage(article.imageFile) : null;
			if (image != null) {
				views.setImageViewBitmap(R.id.widget_item_image, image);
				views.setViewVisibility(R.id.widget_item_image, View.VISIBLE);
			}
		}
		Intent fillIn = new Intent();
		fillIn.putExtra(HomescreenWidgetProvider.ARTICLE_ID, article.articleId);
		fillIn.putExtra(HomescreenWidgetProvider.CATEGORY_ID, article.categoryId);
		// Only the article and category ids travel as fill-in extras, which complete the widget's
		// shared click template for this row.
		views.setOnClickFillInIntent(R.id.widget_item, fillIn);
		return views;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Null leaves the loading row to the platform's default.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not article ids, so they are not stable across refreshes.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
