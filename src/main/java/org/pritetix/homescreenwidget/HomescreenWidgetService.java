/*
 * Started by the per-widget refresh alarms, the service turns each REFRESH_ACTION start into a
 * RELOAD_DATA_ACTION broadcast to HomescreenWidgetProvider carrying the widget id, then stops
 * itself.
 */
package org.pritetix.homescreenwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class HomescreenWidgetService extends Service {

    public static final String REFRESH_ACTION = "bbg_widget_refresh";
    private int startCount = 0;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private static HomescreenWidgetService instance;

    @Override
    public void onCreate() {
        // Holds the most recently created instance for getInstance.
        instance = this;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Get the widget id
        int widgetId = intent.getIntExtra(HomescreenWidgetProvider.WIDGET_ID, -1);

        // A start without this action, or without a widget id (default -1), sends nothing but
        // still stops the service.
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals(REFRESH_ACTION) && widgetId != -1) {

            // Ask the provider to reload the widget data
            Intent actionIntent = new Intent(this, HomescreenWidgetProvider.class);
            actionIntent.setAction(HomescreenWidgetProvider.RELOAD_DATA_ACTION);
            actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, actionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // EXTRA_APPWIDGET_ID is the key the provider reads in its reload branch.
            sendBroadcast(actionIntent);
        }

        stopSelf();
        // A killed service is not restarted; the next alarm starts it again.
        return START_NOT_STICKY;
    }

    public static HomescreenWidgetService getInstance() {
        return instance;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

}
