/*
 * Opens a legal document chosen by an int, either as an in-place HTML dialog or as a separate
 * activity. The package-private constructor caches the config, the fragment manager and the tablet
 * resource flag, which showLegalDoc reads.
 */
package org.pritetix.ui.slidingmenu;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentManager;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.ui.activity.BaseActivity;
import org.pritetix.ui.activity.LegalDocsActivity;
import org.pritetix.ui.fragment.dialog.SimpleHtmlDialog;

public class LegalDocsFactory {
	public static final String TAG_LEGAL_DOCS_DEBUG = "LEGAL DOCS DEBUG";
	public static final String TYPE = "LEGAL_DOCS_TYPE";
	public Cfg cfg;
	public BaseActivity activity;
	FragmentManager fragmentManager;
	boolean tablet;

	LegalDocsFactory(BaseActivity activity, FragmentManager fragmentManager) {
		super();
		this.activity = activity;
		this.fragmentManager = fragmentManager;
		this.cfg = AppUtil.getCfg(activity);
		this.tablet = activity.getResources().getBoolean(R.bool.is_tablet);
	}

	public static void showLegalDoc(LegalDocsFactory factory, int which) {
		// The dialog is used only on a tablet whose manufacturer string lacks one particular maker
		// name while the service custom typeface setting is off. If any one condition fails,
		// LegalDocsActivity is started instead, with the document selector under the TYPE extra.
		if (factory.tablet
				&& !Build.MANUFACTURER.toLowerCase().contains("samsung")
				&& !factory.cfg.serviceUseCustomTypeface()) {
			SimpleHtmlDialog.show(factory.fragmentManager, which);
		} else {
			Intent intent = new Intent(factory.activity,
					LegalDocsActivity.class);
			intent.putExtra(LegalDocsFactory.TYPE, which);
			factory.activity.startActivity(intent);
		}
	}
}
