/*
 * Keeps an activity and the social media list taken from its Cfg when the package-private
 * constructor runs; it has no methods.
 */
package org.pritetix.ui.slidingmenu;

import java.util.ArrayList;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg.SocialMedia;
import org.pritetix.ui.activity.BaseActivity;

public class SocialMediaViewFactory {

	public BaseActivity activity;
	ArrayList<SocialMedia> socialMedias;

	SocialMediaViewFactory(BaseActivity activity) {
		super();
		this.activity = activity;
		this.socialMedias = AppUtil.getCfg(activity).getSocialMedias();
	}

}
