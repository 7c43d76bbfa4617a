/*
 * Keeps an activity and its Cfg, fetched once in the package-private constructor; the class has no
 * methods.
 */
package org.pritetix.ui.slidingmenu;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.ui.activity.BaseActivity;

public class OfflineViewFactory {

	public BaseActivity activity;
	Cfg cfg;

	OfflineViewFactory(BaseActivity activity) {
		super();
		this.activity = activity;
		this.cfg = AppUtil.getCfg(activity);
	}

}
