/*
 * Turns an action bar into list navigation filled with the app's navigation labels and selects the
 * given position.
 */
package org.pritetix.ui;

import android.support.v7.app.ActionBar;
import android.widget.ArrayAdapter;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;

import unnamed.NavigationListener;

public class TopNavigation {

	/**
	 * The adapter uses the bar's themed context, with one layout for the closed item and another
	 * for the drop-down rows. List mode is set before the callbacks and the selection, and the
	 * position goes both to the listener and to setSelectedNavigationItem.
	 */
	public static void init(ActionBar actionBar, int position) {
		ArrayAdapter<String> navAd = new ArrayAdapter<String>(actionBar.getThemedContext(), R.layout.navigation_selected,
				android.R.id.text1, AppUtil.getNavigationFactory(actionBar.getThemedContext()).getNavigationLabels());
		navAd.setDropDownViewResource(R.layout.navigation_dropdown);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(navAd, new NavigationListener(actionBar.getThemedContext(), position));
		actionBar.setSelectedNavigationItem(position);
	}

}
