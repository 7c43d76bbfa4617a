package org.pritetix.ui.widget;

import android.content.Context;
import android.widget.ListPopupWindow;

/**
 * The list popup anchored to a view that the share and overflow menus open.
 */
public class IcsListPopupWindow extends ListPopupWindow {

	public IcsListPopupWindow(Context context) {
		super(context);
	}
}
