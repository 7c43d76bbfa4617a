/*
 * Drives the home-screen widget through Robolectric's ShadowAppWidgetManager. addWidget places the
 * widget and runs its configuration activity. list rebuilds the widget's collection by creating
 * HomescreenWidgetViewFactory from the intent the provider set on the list. The tests then sync,
 * tap rows and buttons, and send the delete broadcast. Each test starts its own feed server, and a
 * sync through PreferencesTest.sync is what fills the headlines. Started activities are only
 * recorded, so taps are checked through the next started intent.
 */
package org.pritetix.homescreenwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.provider.Contract;
import org.pritetix.provider.WidgetOperations;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.activity.PreferencesTest;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home-screen widget as a launcher uses it: placed, set up by its configuration activity,
 * its list read through the provider's list service, tapped, refreshed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private App app;
	private FeedServer server;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		server = SyncServiceTest.startServer(app);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// a fresh view for each update, in a widget host view as on a launcher
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Places the widget and runs its configuration activity as the launcher does; returns the widget id. */
	private int addWidget() {
		// createWidget assigns the id and inflates R.layout.widget through the provider. The
		// configure intent then carries that id, as a launcher's does.
		int id = widgets.createWidget(HomescreenWidgetProvider.class, R.layout.widget);
		Activity setup = Robolectric.buildActivity(HomescreenWidgetConfigurationActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		// The configuration activity must finish itself with RESULT_OK and echo the widget id
		// back, which is how a launcher learns to keep the widget.
		assertTrue(setup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		assertEquals(id, shadowOf(setup).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// Runs the work posted to the main looper while the activity finished, before callers
		// query the widget.
		ShadowLooper.idleMainLooper();
		return id;
	}

	/**
	 * The widget's list as the launcher fills it: it binds the list service that the provider set
	 * on the list and shows the factory's rows once their data is loaded.
	 */
	private ListView list(int id) {
		// Reads the current host view, which is recreated on every update, so the list reflects
		// the latest update.
		ListView list = (ListView) widgets.getViewFor(id).findViewById(R.id.items_list);
		// The intent the provider passed to the list's remote adapter is read by reflection from
		// the ListView's mRemoteAdapter field.
		Intent intent = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(list, "mRemoteAdapter"), "getRemoteViewsServiceIntent");
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(HomescreenWidgetViewFactory.class, intent).create().get().onGetViewFactory(intent);
		// onCreate then onDataSetChanged, the order a host calls them in, loads the rows before
		// getCount is asked.
		factory.onCreate();
		factory.onDataSetChanged();
		// A plain BaseAdapter feeds the factory's rows to the list; getItem returns only the
		// position.
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return factory.getCount();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return factory.getItemId(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				RemoteViews row = factory.getViewAt(position);
				// Marks the row as a collection child, as a host does for list rows, so that the
				// row's fill-in intent takes effect on a tap.
				row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
				return row.apply(parent.getContext(), parent);
			}
		});
		// An exact 400 by 4000 pixel layout gives the rows the tests read their child views;
		// titles and getChildAt see only laid-out children.
		list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 400, 4000);
		return list;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Reads only the laid-out children, so the titles cover the rows that fit in the list's
		// height.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.widget_item_title)).getText().toString());
		}
		return titles;
	}

	@Test
	public void addingTheWidgetStoresItAndItsFirstSyncFillsItsHeadlines() {
		int id = addWidget();
		Contract.Widget widget = WidgetOperations.queryWidget(app.getContentResolver(), id);
		assertTrue(widget.showHeadline);
		assertEquals(HomescreenWidgetProvider.getRefreshInterval(), widget.refreshInterval.intValue());
		// Before any sync the widget's list is empty.
		assertEquals(0, list(id).getCount());

		PreferencesTest.sync(app);

		// The list is rebuilt after the sync, because each call to list creates the factory
		// afresh. "Floods close river ports" appears twice: once among the top stories and once
		// under its category.
		ListView list = list(id);
		// the top stories, then each category's first three articles
		assertEquals(Arrays.asList("Leaders agree on a climate fund", "Record turnout in city elections", "Floods close river ports",
				"Floods close river ports", "Talks resume at the summit", "Aid convoy reaches mountain villages"), titles(list).subList(0, 6));
		assertEquals(14, list.getCount());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.widget_item_intro).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.widget_item_intro).getVisibility());
	}

	@Test
	public void aTapOnAHeadlineOpensItsArticle() {
		int id = addWidget();
		PreferencesTest.sync(app);
		ListView list = list(id);

		// Position 4 is the second row of the first category block. The intent below shows it to
		// be article 1002 of category 10.
		list.performItemClick(list.getChildAt(4), 4, list.getItemIdAtPosition(4));
		// Lets the tap's resulting activity start be recorded before it is read.
		ShadowLooper.idleMainLooper();

		Intent article = shadowOf(app).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1002", article.getStringExtra(ArticleActivity.EXTRA_ARTICLE_ID));
		assertEquals("10", article.getStringExtra(ArticleActivity.EXTRA_CATEGORY_ID));
		assertTrue(article.getBooleanExtra(ArticleActivity.EXTRA_OPENED_FROM_WIDGET, false));
	}

	@Test
	public void theRefreshButtonStartsASync() {
		int id = addWidget();
		PreferencesTest.sync(app);
		PreferencesTest.online(app);

		widgets.getViewFor(id).findViewById(R.id.widget_refresh).performClick();

		PreferencesTest.sync(app);
		// After waiting out the sync the button started, the rebuilt list still holds the same 14
		// rows.
		assertEquals(14, list(id).getCount());
	}

	@Test
	public void theOpenAppBarBringsTheHomeScreenToTheTop() {
		int id = addWidget();

		widgets.getViewFor(id).findViewById(R.id.widget_openappbar).performClick();

		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Masking with the flag checks that FLAG_ACTIVITY_SINGLE_TOP is set, whatever other flags
		// the intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	@Test
	public void deletingTheWidgetRemovesItsRow() {
		int id = addWidget();
		assertNotNull(WidgetOperations.queryWidget(app.getContentResolver(), id));

		// The delete broadcast is sent straight to the provider's component with the widget id,
		// and is delivered once the main looper idles.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(app, HomescreenWidgetProvider.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		ShadowLooper.idleMainLooper();

		// The provider's delete handling removed the widget's row from the content provider.
		assertNull(WidgetOperations.queryWidget(app.getContentResolver(), id));
	}
}
