/*
 * Binding service that gives each widget list a WidgetViewsFactory built from the application
 * context and the adapter intent from buildLayout.
 */
package org.pritetix.homescreenwidget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.WidgetViewsFactory;

/**
 * Service to provide the data to the ListView
 */
@SuppressLint("NewApi")
public class HomescreenWidgetViewFactory extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetViewsFactory(this.getApplicationContext(), intent);
    }


}
