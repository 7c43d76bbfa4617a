/*
 * Entry screen that decides whether the user must pick a service. It turns on app toasts and, when
 * the config enables the user proxy, registers a listener for proxy events with the App. It then
 * either forwards to HomeActivity and finishes, or shows ServiceSelectionFragment. INTENT_SELECT
 * sets forceSelection so the picker appears even when a service is already stored.
 */
package org.pritetix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;

import gov.bbg.rfa.R;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.ui.fragment.ServiceSelectionFragment;

import unnamed.MainPsiphonListener;

public class MainActivity extends ActionBarActivity {

	private MainPsiphonListener psiphonListener;

	public static final Intent INTENT_SELECT(Context ctx) {
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.putExtra("forceSelection", true);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.ENABLE_APP_TOASTS = true;
		getSupportActionBar().setElevation(0);
		Cfg cfg = AppUtil.getCfg(this);
		if (cfg.userProxyEnabled()) {
			psiphonListener = new MainPsiphonListener(this);
			((App)getApplication()).registerPsiphonEventsListener(psiphonListener);
		}

		// && binds tighter than ||, so single-service apps always skip the picker. Otherwise the
		// picker is skipped only when a service is stored and forceSelection is unset; a stored
		// service plus forceSelection=true still shows it.
		if (cfg.applicationSingleService() || 
			PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.user_selected_service), null) != null
			&& !getIntent().getBooleanExtra("forceSelection", false) 
		) {
			startActivity(HomeActivity.INTENT_HOME(this));
			finish();
			// Returning stops setup of the layout and fragment in an activity that is finishing.
			return ;
		}
	
		setContentView(R.layout.a_fragment);
		// After recreation the fragment manager restores the tagged fragment, so this check keeps
		// a second copy from being added.
		if (getSupportFragmentManager().findFragmentByTag("selection") == null) {
			ServiceSelectionFragment f = ServiceSelectionFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.a_fragment_main, f, "selection").commitAllowingStateLoss();
		}
	}
}
