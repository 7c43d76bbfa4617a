/*
 * Drives the article-list home-screen widget: it builds the RemoteViews for each widget, answers
 * reload, article-click, resize and update broadcasts, and schedules periodic refresh alarms.
 * Broadcasts arrive in onReceive, which handles the custom actions itself and then passes the
 * intent to the base class so the standard widget callbacks such as onUpdate, onDeleted and
 * onDisabled run. Per-widget settings come from the content provider through WidgetOperations and
 * are cached in widgetsById by loadWidgets, which needs context to be set first. The worker
 * thread, sync listener and status text are static and shared by every provider instance, while
 * the static helpers taking a provider expose its instance state to other classes.
 */
package org.pritetix.homescreenwidget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract;
import org.pritetix.provider.Contract.Categories;
import org.pritetix.provider.Contract.Category;
import org.pritetix.provider.Contract.CategoryHelper;
import org.pritetix.provider.WidgetOperations;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.pritetix.util.ConnectivityInfoUtil;
import org.pritetix.util.TrackingUtils;

import unnamed.ReloadTask;
import unnamed.ReloadThread;
import unnamed.WidgetSyncListener;

public class HomescreenWidgetProvider extends AppWidgetProvider {

    /**
     * Custom broadcast actions and extra keys; the RELOAD and CLICK intents built in buildLayout
     * are sent back to this provider, and HomescreenWidgetService reads WIDGET_ID from its alarm
     * intent.
     */
    public static String CLICK_ACTION = "org.pritetix.homescreenwidget.CLICK";
    public static String RELOAD_DATA_ACTION = "org.pritetix.homescreenwidget.RELOAD";
    public static String UPDATE_WIDGET_ACTION = "org.pritetix.homescreenwidget.REFRESH";
    public static String ARTICLE_ID = "com.pritetix.widget.article_id";
    public static String CATEGORY_ID = "com.pritetix.widget.category_id";
    public static String WIDGET_ID = "com.pritetix.widget.widget_id";
    public static String SHOW_HEADLINE = "org.pritetix.homescreenwidget.SHOW_HEADLINE";
    /**
     * Set in onEnabled or the first onReceive; every instance method that queries the content
     * provider or AppWidgetManager reads it, so it must be non-null before they run.
     */
    private Context context;
    /**
     * Widget rows keyed by app widget id, rebuilt from the database by loadWidgets; null until
     * that has run.
     */
    private HashMap<Integer, Contract.Widget> widgetsById;
    /**
     * Last headline choice made by onUpdate, onAppWidgetOptionsChanged or a reload intent; it is
     * the fallback when a reload intent carries no SHOW_HEADLINE extra.
     */
    private boolean showHeadline = true;
    /**
     * Two minutes, 120000 ms; only exposed through getRefreshInterval, while the alarms use each
     * widget's stored refreshInterval.
     */
    private static int refreshIntervalMillis = 2 * 60 * 1000;
    private static String statusText = "";
    /**
     * One listener per process, registered for eventSyncCompleted; static so later provider
     * instances do not register it again, and cleared in onDisabled.
     */
    private static WidgetSyncListener syncListener;

	/**
	 * Background looper started once by the first constructed provider and reused by every later
	 * instance.
	 */
	private static HandlerThread workerThread;
	private static Handler workerHandler;

    public static int getRefreshInterval() {
        return refreshIntervalMillis;
    }

    public static Context getContext(HomescreenWidgetProvider provider) {
        return provider.context;
    }

    public static String setStatusText(String status) {
        return HomescreenWidgetProvider.statusText = status;
    }

    public static String getStatusText() {
        return HomescreenWidgetProvider.statusText;
    }

    private List<Category> categories;

    /**
     * Reads categories that are editable or have category_id -90, sorted by categoryOrder, and
     * forces each visible; it replaces any earlier list, so changes made to the old Category
     * objects are discarded.
     */
    public static void loadCategories(HomescreenWidgetProvider provider) {
        Cursor c = provider.context.getContentResolver().query(Categories.CONTENT_URI, null,
                "editable= ? OR category_id=-90", new String[]{"1"}, "categoryOrder");
        provider.categories = new ArrayList<Category>();
        while (c.moveToNext()) {
            Category category = CategoryHelper.fromCursor(c);
            category.categoryVisible = true;
            provider.categories.add(category);
        }
        c.close();
    }

    public static List getCategories(HomescreenWidgetProvider provider) {
        return provider.categories;
    }

    public static int[] getWidgetIds(HomescreenWidgetProvider provider) {
        return provider.queryWidgetIds();
    }

	public HomescreenWidgetProvider() {
        // Only the first instance starts the thread; later instances skip this block and reuse the
        // static thread and handler.
        if (workerThread == null) {
            HandlerThread handlerThread = new HandlerThread("WidgetProvider-worker");
            this.workerThread = handlerThread;
            this.workerThread.start();
            // This is basically an event loop that runs in the 'workerThread'.
            this.workerHandler = new Handler(this.workerThread.getLooper());
        }
	}

    /**
     * Called when the first widget of this provider is placed; the context is cached before
     * loadWidgets and createSyncListener because both depend on it.
     */
    public void onEnabled(Context context) {
        ContentResolver content = context.getContentResolver();
        this.context = context;
        loadWidgets();
        if (syncListener == null) {
            createSyncListener();
        }
        TrackingUtils.widgetEnabled(context);
    }

    /**
     * Needs context to be set, because the manager and component name handed to the listener are
     * built from it.
     */
    private void createSyncListener() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, HomescreenWidgetProvider.class);
        syncListener = new WidgetSyncListener(this, appWidgetManager, componentName);
        AppUtil.getBroadcaster(context).register(syncListener,
                "eventSyncCompleted");
    }

    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent) {
        // Below API 11 every broadcast is ignored, including the base class dispatch, since the
        // list layout depends on remote adapter calls that start at that level.
        if (Build.VERSION.SDK_INT < 11) {
            return;
        }
        // Keeps a context captured earlier by onEnabled; otherwise the broadcast's context is used
        // from here on.
        if (this.context == null)
            this.context = context;
        if (syncListener == null)
            createSyncListener();
        String intentAction = intent.getAction();
        if (intentAction.equals(RELOAD_DATA_ACTION)) {
            if (this.context != null) {
                App.ENABLE_APP_TOASTS = true;
            }
            // Offline reloads show an error toast only after 30 s of uptime; within the first
            // 30000 ms an offline device falls through to the next branch and may start a reload
            // anyway.
            if (!ConnectivityInfoUtil.isOnlineOrConnecting(this.context)
                    && SystemClock.uptimeMillis() > 30000L) {
                Toaster.makeText(this.context, R.string.msg_connection_error).show();
            } else if (!AppUtil.getSyncManager(this.context).isStarted()) {
                // The key "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID, which
                // both buildLayout and HomescreenWidgetService put on reload intents; 0 when
                // absent.
                int appWidgetId = intent.getIntExtra("appWidgetId", 0);
                showHeadline = intent.getBooleanExtra(SHOW_HEADLINE, showHeadline);

                // The loading layout sets no adapter or click handlers, so it is applied with
                // partiallyUpdateAppWidget to every widget of this provider, keeping their
                // existing bindings while the progress bar shows.
                RemoteViews views = buildLayout(this.context, appWidgetId, showHeadline, true);

                AppWidgetManager manager = AppWidgetManager.getInstance(this.context);
                ComponentName thisWidget = new ComponentName(this.context, HomescreenWidgetProvider.class);
                int[] allWidgetIds = manager.getAppWidgetIds(thisWidget);
                manager.partiallyUpdateAppWidget(allWidgetIds, views);

                // Kick the loader off on the worker thread and on a new thread
            	workerHandler.removeMessages(0);
            	// The preceding line drops messages with code 0 still waiting on the worker
            	// handler before this task is queued.
            	workerHandler.post(new ReloadTask(this));

                new ReloadThread(this).start();
            }

        } else if (intentAction.equals(CLICK_ACTION)) {
            // Open the clicked article
            String articleId = intent.getStringExtra(ARTICLE_ID);
            String categoryId = intent.getStringExtra(CATEGORY_ID);
            // Both ids must be present; a click intent lacking either opens nothing.
            if ((articleId != null) && (categoryId != null)) {
                Intent clickIntent = new Intent(this.context, ArticleActivity.class);
                clickIntent.putExtra("openedFromWidget", true);
                clickIntent.putExtra("articleId", articleId);
                clickIntent.putExtra("categoryId", categoryId);
                clickIntent.putExtra("showincategories", true);
                // NEW_TASK is needed to start an activity from a receiver context; NO_HISTORY
                // keeps the article screen out of the back stack once the user leaves it.
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_HISTORY);
                this.context.startActivity(clickIntent);
            }
        } else if (intentAction.equals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
            // Samsung launchers report resizes with their own broadcast
            Context context1 = this.context;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context1);
            int widgetId = intent.getIntExtra("widgetId", 0);
            int widgetSpanX = intent.getIntExtra("widgetspanx", 0);
            int widgetSpanY = intent.getIntExtra("widgetspany", 0);
            // Spans are converted at 74 per cell: a 4x3 resize gives minWidth 296 and minHeight
            // 222, so onAppWidgetOptionsChanged keeps the headline (222 >= 200), while 4x2 gives
            // 148 and hides it. Zero or missing values are ignored.
            if ((widgetId > 0) && (widgetSpanX > 0) && (widgetSpanY > 0)) {
                Bundle newOptions = new Bundle();
                newOptions.putInt("appWidgetMinHeight", widgetSpanY * 74);
                newOptions.putInt("appWidgetMinWidth", widgetSpanX * 74);
                onAppWidgetOptionsChanged(context1, appWidgetManager, widgetId, newOptions);
            }
        } else if (intentAction.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                || intentAction.equals(UPDATE_WIDGET_ACTION)) {
            // try to schedule refresh alarms
            scheduleRefreshAlarms(intent);
        }
        // Always forwarded so the base class turns standard widget broadcasts into onUpdate,
        // onDeleted, onEnabled, onDisabled and onAppWidgetOptionsChanged; for an update broadcast
        // the alarms above are therefore scheduled before onUpdate rebuilds the views.
        super.onReceive(context, intent);
    }

    /**
     * Re-reads the widget table, then for each listed id that has a stored row sets an inexact
     * repeating RTC alarm that starts HomescreenWidgetService with REFRESH_ACTION and the widget
     * id.
     */
    private void scheduleRefreshAlarms(Intent intent) {
        // Get all ids
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        // Update broadcasts without the id array schedule nothing but still refresh the list data
        // at the end.
        if (appWidgetIds != null) {
            loadWidgets();
            for (int appWidgetId : appWidgetIds) {
                // Ids with no database row get no alarm.
                if (this.widgetsById != null && this.widgetsById.get(appWidgetId) != null) {
                    AlarmManager alarmManager = (AlarmManager) context
                            .getSystemService(Context.ALARM_SERVICE);
                    // Calendar for get the correct time intervals
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // Pending intent
                    Intent serviceIntent = new Intent(context, HomescreenWidgetService.class);
                    // Request code appWidgetId keeps one pending intent per widget, since extras
                    // alone do not make pending intents distinct; onDeleted looks it up with the
                    // same code and action.
                    serviceIntent.putExtra(HomescreenWidgetProvider.WIDGET_ID, appWidgetId);
                    serviceIntent.setAction(HomescreenWidgetService.REFRESH_ACTION);

                    Contract.Widget widget = this.widgetsById.get(appWidgetId);
                    // Created only when the cached Widget object has none; CANCEL_CURRENT replaces
                    // any matching pending intent left from before.
                    if (widget.serviceIntent == null) {
                        widget.serviceIntent = PendingIntent.getService(context, appWidgetId,
                                serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    }
                    // Schedule the inexact repeating alarm,
                    // starting refreshInterval from now and repeating every refreshInterval
                    int refreshInterval = this.widgetsById.get(appWidgetId).refreshInterval;
                    // A stored interval of 0 disables periodic refresh. RTC alarms do not wake the
                    // device, and the first is due one interval from now: 1800000 ms gives now
                    // plus 30 minutes, then every 30 minutes.
                    if (refreshInterval != 0) {
                        alarmManager.setInexactRepeating(AlarmManager.RTC,
                                System.currentTimeMillis() + refreshInterval, refreshInterval,
                                widget.serviceIntent);
                    }
                }
            }
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
        if (Build.VERSION.SDK_INT >= 11) {
            // Makes every widget's list re-query HomescreenWidgetViewFactory for fresh rows.
            appWidgetManager.notifyAppWidgetViewDataChanged(queryWidgetIds(), R.id.items_list);
        }
    }

    /**
     * Ids of all placed widgets of this provider; needs context.
     */
    private int[] queryWidgetIds() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, HomescreenWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        return appWidgetIds;
    }

    /**
     * Constructs a remote view, give the parameters
     *
     * @param context
     * @param appWidgetId
     * @param showHeadline
     * @param isLoading
     * @return The remote view
     */
    @SuppressLint("NewApi")
    public static RemoteViews buildLayout(final Context context, int appWidgetId,
                                          boolean showHeadline, boolean isLoading) {
        // Construct and intent for the remote service
        Intent intent = new Intent(context, HomescreenWidgetViewFactory.class);
        // The view factory receives this intent, with the widget id and headline flag, through
        // onGetViewFactory.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(HomescreenWidgetProvider.SHOW_HEADLINE, showHeadline);
        // Required for the remote service to store the intent
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Construct the remote views
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

        // The empty view is shown whenever the list adapter reports no items.
        views.setEmptyView(R.id.items_list, R.id.empty_view);

        // The loading variant only swaps the refresh frame for the progress bar and binds nothing
        // else.
        if (isLoading) {
            views.setViewVisibility(R.id.widget_refresh_frame, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_loading_progressbar, View.VISIBLE);

        } else {
            views.setViewVisibility(R.id.widget_refresh_frame, View.VISIBLE);
            views.setViewVisibility(R.id.widget_loading_progressbar, View.INVISIBLE);
            // Set the adapter intent for the list view


            views.setRemoteAdapter(R.id.items_list, intent);

            // Declare the click template
            Intent template = new Intent(context, HomescreenWidgetProvider.class);
            // List clicks come back to this provider as CLICK_ACTION broadcasts; the widget id as
            // request code gives each widget its own template.
            template.setAction(HomescreenWidgetProvider.CLICK_ACTION);
            template.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Required for the remote service to store the intent
            template.setData(Uri.parse(template.toUri(Intent.URI_INTENT_SCHEME)));

            // Declare the pending list intent (click template)
            PendingIntent listClickPIntent = PendingIntent.getBroadcast(context, appWidgetId,
                    template, PendingIntent.FLAG_UPDATE_CURRENT);
            // Make it the template for the list view
            views.setPendingIntentTemplate(R.id.items_list, listClickPIntent);

            // If not loading, display buttons
            if (!isLoading) {

                // Activate the "Reload articles" button
                Intent reloadIntent = new Intent(context, HomescreenWidgetProvider.class);
                reloadIntent.setAction(RELOAD_DATA_ACTION);
                reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                reloadIntent.putExtra(HomescreenWidgetProvider.SHOW_HEADLINE, showHeadline);
                // Request code 0 with UPDATE_CURRENT means all widgets share one reload pending
                // intent, whose extras are those of the most recently built layout.
                PendingIntent reloadPIntent = PendingIntent.getBroadcast(context, 0, reloadIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // The refresh button, header texts, icons and their bitmap variants all trigger
                // the same reload.
                views.setOnClickPendingIntent(R.id.widget_refresh, reloadPIntent);
                views.setOnClickPendingIntent(R.id.widget_text, reloadPIntent);
                views.setOnClickPendingIntent(R.id.widget_main_text, reloadPIntent);
                views.setOnClickPendingIntent(R.id.widget_icon, reloadPIntent);
                views.setOnClickPendingIntent(R.id.widget_text_bitmap, reloadPIntent);
                views.setOnClickPendingIntent(R.id.widget_main_text_bitmap, reloadPIntent);
            }

            // Activate the "Settings" button
            Intent settingsIntent = new Intent(context, HomescreenWidgetConfigurationActivity.class);
            settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            settingsIntent.putExtra(HomescreenWidgetProvider.SHOW_HEADLINE, showHeadline);
            // SINGLE_TOP reuses the configuration activity if it is already on top instead of
            // stacking a new copy.
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent settingsPIntent = PendingIntent.getActivity(context, appWidgetId,
                    settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_settings, settingsPIntent);

            // Activate the open app button
            Intent openAppIntent = new Intent(context, HomeActivity.class);
            openAppIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Shared by all widgets, since it carries no widget-specific data.
            PendingIntent openAppPIntent = PendingIntent.getActivity(context, 0, openAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_openappbar, openAppPIntent);
            views.setOnClickPendingIntent(R.id.widget_main_icon, openAppPIntent);

        }

        return views;
    }

    /**
     * For each id, a widget with no stored row gets the headline, otherwise its saved setting, and
     * the full non-loading layout replaces whatever was shown.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this
        // provider

        ContentResolver contentResolver = context.getContentResolver();

        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            boolean isLoading = false;
            int appWidgetId = appWidgetIds[i];

            Contract.Widget widget = WidgetOperations.queryWidget(contentResolver, appWidgetId);
            if (widget == null) {
                showHeadline = true;
            } else {
                showHeadline = widget.showHeadline;
            }
            RemoteViews views = buildLayout(context, appWidgetId, showHeadline, isLoading);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    @SuppressLint("NewApi")
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {

        // Below 200, including a missing value read as 0, the headline is hidden; at 200 or more
        // it is shown. The choice is saved to the widget row so onUpdate reuses it.
        int minimumHeight = newOptions.getInt("appWidgetMinHeight");
        if (minimumHeight < 200) {
            showHeadline = false;
        } else {
            showHeadline = true;
        }
        WidgetOperations.setWidgetHeadline(context.getContentResolver(), appWidgetId, showHeadline);
        RemoteViews views = HomescreenWidgetProvider.buildLayout(context, appWidgetId,
                showHeadline, false);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @SuppressWarnings("unused")
    public void onDeleted(Context context, int[] appWidgetIds) {
        // For each deleted id the refresh alarm is cancelled, the cached row dropped and the
        // database row deleted.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int appWidgetId : appWidgetIds) {
            // Cancel the refresh intent
            PendingIntent refreshIntent = PendingIntent.getService(context, appWidgetId,
                    new Intent(context, HomescreenWidgetService.class)
                            .setAction(HomescreenWidgetService.REFRESH_ACTION),
                    PendingIntent.FLAG_NO_CREATE);
            // FLAG_NO_CREATE returns null when no matching pending intent exists; matching uses
            // request code, component and action but not extras, so the alarm set in
            // scheduleRefreshAlarms is found.
            if (refreshIntent != null) {
                alarmManager.cancel(refreshIntent);
                refreshIntent.cancel();
            }
            // Remove it from the map
            if (this.widgetsById != null) {
                Contract.Widget widget = this.widgetsById.get(appWidgetId);
                if (widget.serviceIntent != null)
                    widget.serviceIntent.cancel();
                this.widgetsById.remove(appWidgetId);
            }
            // Remove it from the database
            WidgetOperations.deleteWidget(context.getContentResolver(), appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs after the last widget is removed; nulling the listener lets the next onEnabled or
        // onReceive register a fresh one.
        if (syncListener != null) {
            AppUtil.getBroadcaster(context).unregister(syncListener);
            syncListener = null;
        }
    }

    /**
     * Replaces the map with every stored widget row; when two rows share a widgetId the later one
     * wins. Needs context.
     */
    private void loadWidgets() {
        this.widgetsById = new HashMap<Integer, Contract.Widget>();
        // Get the widgets
        List<Contract.Widget> widgetList = WidgetOperations.queryWidgets(this.context
                .getContentResolver());
        // For each widget, add it to the widgetsById map
        for (Contract.Widget widget : widgetList) {
            this.widgetsById.put(widget.widgetId, widget);
        }
    }
}
