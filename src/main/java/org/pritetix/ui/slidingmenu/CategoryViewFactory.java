/*
 * Pairs an activity with a cursor in two public fields set by the constructor and has no methods.
 */
package org.pritetix.ui.slidingmenu;

import android.database.Cursor;

import org.pritetix.ui.activity.BaseActivity;

public class CategoryViewFactory {

	public BaseActivity activity;
	public Cursor cursor;

	public CategoryViewFactory(BaseActivity activity, Cursor cursor) {
		this.activity = activity;
		this.cursor = cursor;
	}

}
