/*
 * Settings screen built from R.xml.preferences. onCreate removes entries according to config and
 * device type. onResume refreshes summaries and attaches click listeners, and
 * onSharedPreferenceChanged reacts to each edit with tracking, summary refresh, cache rebuilds,
 * GCM registration and broadcasts. The change listener is registered only between onResume and
 * onPause. The static dialog buttons are filled by showOrbotDialog and read by outside listeners
 * through getters; onDestroy clears them only when they belong to the instance being destroyed.
 */
package org.pritetix.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.android.gcm.GCMRegistrar;

import gov.bbg.rfa.R;

import java.util.Map;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.service.PlaybackService;
import org.pritetix.ui.fragment.TopBannersFragment;
import org.pritetix.util.TrackingUtils;

import unnamed.ExternalProxyClickListener;
import unnamed.GcmRegistrationIdClickListener;
import unnamed.OrbotButtonLayoutListener;
import unnamed.OrbotNoClickListener;
import unnamed.OrbotStoreClickListener;
import unnamed.PsiphonProxyClickListener;
import unnamed.SelectedServiceClickListener;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Static so listener classes can reach the dialog buttons through the getters. A later
	 * showOrbotDialog call overwrites them.
	 */
	private static Button orbotNoButton, orbotStoreButton; 
	public static int counter = 0;

	public static Button getOrbotStoreButton()
	{
		return orbotStoreButton;
	}

	/**
	 * Lets outside listeners rerun the private updateProxyPreferences after a proxy choice
	 * changes.
	 */
	public static void refreshProxyState(PreferencesActivity preferencesActivity)
	{
		preferencesActivity.updateProxyPreferences();	
	}

	public static Button getOrbotNoButton() {
		return orbotNoButton;
	}

	private EditTextPreference notificationIntervalPref;
	
	public static Intent INTENT_PREFERENCES(Context ctx) {
		Intent intent = new Intent(ctx, PreferencesActivity.class);
		return intent;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TrackingUtils.onCreate(this);
		addPreferencesFromResource(R.xml.preferences);

		// The gcm preferences are always hidden
		PreferenceCategory prefCatGcm = (PreferenceCategory) findPreference("prefCatGcm");
		// Once removed, these preferences make findPreference return null, so the GCM blocks in
		// onResume are skipped.
		Preference prefGcmRegistrationId = findPreference(getString(R.string.user_gcm_registrationId));
		prefCatGcm.removePreference(prefGcmRegistrationId);
		Preference prefGcmStatus = findPreference(getString(R.string.user_gcm_status));
		prefCatGcm.removePreference(prefGcmStatus);

		if (!AppUtil.getCfg(this).isPsiphonEnabled()) {
			Preference prefCatProxies = findPreference(getString(R.string.user_pref_cat_proxies));
			((PreferenceScreen) findPreference(getString(R.string.user_preferences))).removePreference(prefCatProxies);
		}

		// Single-service apps hide the service picker; otherwise clicking it is handled by
		// SelectedServiceClickListener.
		if (AppUtil.getCfg(this).applicationSingleService()) {
			Preference prefSelectedService = findPreference(getString(R.string.user_selected_service));
			((PreferenceScreen) findPreference(getString(R.string.user_preferences))).removePreference(prefSelectedService);
		}
		else {
			findPreference(getString(R.string.user_selected_service))
				.setOnPreferenceClickListener(new SelectedServiceClickListener(this));
		}

		//only tablet has row based setting
		if (getResources().getBoolean(R.bool.is_tablet)) {
			// Tablets drop the category-count entry and phones drop the row-count entry, so only
			// one of the two stays on screen.
			Preference prefCategories = findPreference(getString(R.string.user_headlines_categoryCount));
			((PreferenceCategory) findPreference("prefCatHeadlines")).removePreference(prefCategories);
		}
		else {
			Preference prefRows = findPreference(getString(R.string.user_headlines_rowCount));
			((PreferenceCategory) findPreference("prefCatHeadlines")).removePreference(prefRows);
		}
		// Runs once at creation so the port fields' enabled state matches the stored
		// external-proxy flag before the screen is shown.
		updateProxyPreferences();

		notificationIntervalPref = (EditTextPreference) findPreference(getString(R.string.user_notification_interval));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
		super.onResume();
		((App) getApplication()).activityResumed();
		TrackingUtils.onResume(this);
		// Paired with the unregister call in onPause, so edits made while this screen is not in
		// the foreground do not reach onSharedPreferenceChanged.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		
		//present value - any settings that might need system update should do it here
		//and not in the xml specifiers
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	// Every stored key goes through updateSummary; keys with no preference on this screen are
    	// ignored there because findPreference returns null.
    	Map<String,?> key_set = sp.getAll();
    	for (String k : key_set.keySet()) {
    		updateSummary(k);
    	}
		
		Preference prefGcmRegistrationId = 
			findPreference(getString(R.string.user_gcm_registrationId));
		if (prefGcmRegistrationId != null) {
			String reg = AppUtil.getCfg(getApplication()).userGcmRegistrationId();
			prefGcmRegistrationId.setSummary(reg);
			prefGcmRegistrationId.setOnPreferenceClickListener(
				new GcmRegistrationIdClickListener(this));
		}
		Preference prefGcmStatus = findPreference(getString(R.string.user_gcm_status));
		if (prefGcmStatus != null) {
			// The status text is chosen in order: registered on the server, registered only on the
			// device, or not registered.
			boolean registered = GCMRegistrar.isRegistered(getApplication());
			if (GCMRegistrar.isRegisteredOnServer(getApplication())) {
				prefGcmStatus.setSummary(getString(R.string.msg_gcm_registeredOnServer));	
			} else if (registered) {
				prefGcmStatus.setSummary(getString(R.string.msg_gcm_notRegisteredOnServer));
			} else {
				prefGcmStatus.setSummary(getString(R.string.msg_gcm_unregistered));
			}
		}

		Preference prefAppVersion = findPreference(getString(R.string.user_application_version));
		if (prefAppVersion != null) {
			try {
				// Shows the installed package's versionName; if the package lookup fails, the
				// summary is left as it was.
				String ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				prefAppVersion.setSummary(ver);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		Preference prefServiceSelected = findPreference(getString(R.string.user_selected_service));
		if (prefServiceSelected != null) {
			prefServiceSelected.setSummary(AppUtil.getCfg(this).userSelectedService());
		}

		// Both proxy click listeners receive the shared preferences so they can read and write the
		// proxy flags directly.
		Preference prefPsiphon = findPreference(getString(R.string.user_psiphon_proxy));
		if (prefPsiphon != null) {
			prefPsiphon
			.setOnPreferenceClickListener(new PsiphonProxyClickListener(this, sp));
		}
		Preference prefProxy = findPreference(getString(R.string.user_external_proxy));
	        if (prefProxy != null) {
			prefProxy
			.setOnPreferenceClickListener(new ExternalProxyClickListener(this, sp));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		((App) getApplication()).activityPaused();
		TrackingUtils.onPause(this);
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TrackingUtils.onDestroy(this);
		// The context check means an instance being destroyed clears the static buttons only when
		// it created them, leaving those of a newer instance in place.
		if (orbotNoButton != null && orbotNoButton.getContext() == this) {
			orbotNoButton = null;
			orbotStoreButton = null;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// pref is null for keys that have no entry on this screen; the tracking block is then
		// skipped, but the rest of the method still runs for the key.
		Preference pref = findPreference(key);
		if (pref != null && pref.getKey() != null) {
			if (pref.getKey().equals(getString(R.string.user_sync_onStart))) {
				// The cast assumes this key belongs to a CheckBoxPreference; its checked state
				// picks which on or off tracking event is sent.
				if (((CheckBoxPreference)pref).isChecked()) {
					TrackingUtils.settingsStartLoadOn(this);
				} else {
					TrackingUtils.settingsStartLoadOff(this);
				}
			}
			if (pref.getKey().equals(getString(R.string.user_loadImages))) {
				if (((CheckBoxPreference)pref).isChecked()) {
					TrackingUtils.settingsLoadImgOn(this);
				} else {
					TrackingUtils.settingsLoadImgOff(this);
				}
			}
			if (pref.getKey().equals(getString(R.string.user_youtube))) {
				if (((CheckBoxPreference)pref).isChecked()) {
					TrackingUtils.settingsLoadImgOn(this);
				} else {
					TrackingUtils.settingsLoadImgOff(this);
				}
			}
		}
		
		updateSummary(key);
		// Any change to the headline layout counts rebuilds the headlines cache so it uses the new
		// sizes.
		if (key.equals(getString(R.string.user_headlines_categoryCount))
			|| key.equals(getString(R.string.user_headlines_rowCount))
			|| key.equals(getString(R.string.user_headlines_multimediaCount))
			) {
			AppUtil.getHeadlinesCache(this).build();
		}
		if (key.equals(getString(R.string.user_gcm_register))) {
			// The new flag is read back through Cfg: when true, registration uses the sender id
			// from the config, and when false the device unregisters.
			if (AppUtil.getCfg(this).userGcmRegister()) {
				String regId = AppUtil.getCfg(this).applicationGcmSenderId();
				GCMRegistrar.register(getApplication(), regId);
			} else {
				GCMRegistrar.unregister(getApplication());
			}
		}
		if (key.equals(getString(R.string.user_autoplay))) {
			AppUtil.getBroadcaster(this).send("eventPlayerSettingsUpdated");
		}
		
		if (key.equals(getString(R.string.user_homescreen_banners_live_blogs))
			|| key.equals(getString(R.string.user_homescreen_banners_live_audio))
			|| key.equals(getString(R.string.user_homescreen_banners_live_video))
		) {
			//forget which banners of this kind were dismissed
			TopBannersFragment.clearDismissedBannersState(this, key);
		}
		// Sent after every change, whatever the key, once the key-specific work above has run.
		AppUtil.getBroadcaster(this).send("configchanged");
	}
	
	/*
	 * Enable/Disable the proxy port settings based on the user's selection of an external proxy,
	 * then refresh the proxy configuration
	 */
	private void updateProxyPreferences() {	    
		// Both port fields are enabled only when the external-proxy flag is stored as true; a
		// missing flag counts as false.
		findPreference(getString(R.string.user_external_http_proxy_port)).setEnabled( 
			PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.user_external_proxy), false)
		);
		findPreference(getString(R.string.user_external_socks_proxy_port)).setEnabled(                
			PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.user_external_proxy), false)                
		);

		// After the port fields are toggled, the config re-reads the ports, fetches its dynamic
		// configuration and has PlaybackService reset its proxy settings. This runs from onCreate
		// and from every refreshProxyState call.
		Cfg cfg = AppUtil.getCfg(this);
    	cfg.updateProxyPorts();
    	cfg.downloadDynamicConfiguration();                                   
    	PlaybackService.resetProxySettings();                   
	}
	
	/**
	 * Builds the summary as "title: value", where the title comes from summaryForKey and the value
	 * is the stored string. Only list and edit-text preferences read a value, and only when a
	 * title exists.
	 */
	private void updateSummary(String key) {
		Preference pref = findPreference(key);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref != null) {
			String title = null, value = null; 
			if (pref instanceof ListPreference) {
				title = summaryForKey(key);
				if (title != null) {
					value = sp.getString(key, null);
				}
			}
			if (pref instanceof EditTextPreference) {
				title = summaryForKey(key);
				if (title != null) {
					value = sp.getString(key, null);	
				}
			}
			if ( pref instanceof CheckBoxPreference ) {
				summaryForKey(key);
			}
			else {
				if (title != null) {
					// A title ending in a colon, such as "Interval:", loses it so the result is
					// "Interval: 30" and not "Interval:: 30".
					if (title.trim().endsWith(":")) {
						title = title.substring(0, title.trim().lastIndexOf(":"));
					}
					pref.setSummary(title + ": " + value);
					
				}
				else {
					// With no title, value was never read, so the summary is set to null.
					pref.setSummary(value);
				}
				// The stored download policy "0" shows as always download, "1" as never download,
				// and any other value as always ask. The same mapping is repeated for the
				// mobile-network key below.
				if (key.equalsIgnoreCase(getString(R.string.user_headlines_downloadPolicy_wifi))) {		
					if (value.equals("0"))
						value = getString(R.string.pref_value_alwaysDownload);
					else if (value.equals("1"))
						value = getString(R.string.pref_value_neverDownload);
					else
						value = getString(R.string.pref_value_alwaysAsk);
					pref.setSummary(title+": "+value);
				
				}
				if (key.equalsIgnoreCase(getString(R.string.user_headlines_downloadPolicy_wwan))) {	
					if (value.equals("0"))
						value = getString(R.string.pref_value_alwaysDownload);
					else if (value.equals("1"))
						value = getString(R.string.pref_value_neverDownload);
					else
						value = getString(R.string.pref_value_alwaysAsk);
					pref.setSummary(title+": "+value);
				
				}
				if (key.equalsIgnoreCase(getString(R.string.user_article_fontSize))) {
					// The stored font size is a 1-based index, so "2" selects element 1 of
					// prefs_fontSizeTitles.
					int value_index = Integer.valueOf(value);
					pref.setSummary(title+": "+getResources().getStringArray(R.array.prefs_fontSizeTitles)[value_index - 1]);
				
				}
			}
		}
	}
	/**
	 * Maps a preference key to the label used as its summary prefix; keys not listed here return
	 * null.
	 */
	private String summaryForKey(String key) {
		if (key.equals(getString(R.string.user_headlines_categoryCount)))
			return getString(R.string.pref_sum_headlinesArticlesCount);
		if (key.equals(getString(R.string.user_headlines_multimediaCount)))
			return getString(R.string.pref_sum_headlinesMultimediaCount);
		if (key.equals(getString(R.string.user_notification_interval)))
			return getString(R.string.pref_sum_notificationInterval);
		if (key.equals(getString(R.string.user_headlines_downloadPolicy_wifi)))
			return getString(R.string.pref_sum_downloadPolicyWifi);
		if (key.equals(getString(R.string.user_headlines_downloadPolicy_wwan)))
			return getString(R.string.pref_sum_downloadPolicyWwan);
		if (key.equals(getString(R.string.user_psiphon_proxy)))
			return getString(R.string.pref_sum_use_psiphon_proxy);
		if (key.equals(getString(R.string.user_notification_vibrate))) {
			return getString(R.string.pref_sum_notificationVibrate);
		}
		if (key.equals(getString(R.string.user_headlines_rowCount))) {
			return getString(R.string.lbl_rows_in_categories);
		}
		if (key.equals(getString(R.string.user_article_fontSize))) {
			return getString(R.string.pref_title_font_size);
		}
		if (key.equals(getString(R.string.user_external_http_proxy_port))) {
			return getString(R.string.pref_sum_http_proxy_port);
		}
		if (key.equals(getString(R.string.user_external_socks_proxy_port))) {
			return getString(R.string.pref_sum_socks_proxy_port);
		}
		if (key.equals(getString(R.string.user_external_proxy))) {
			return getString(R.string.pref_sum_external_proxy);
		}
		return null;
	}
	
	/**
	 * Picks the right-to-left layout when the service is RTL. The buttons are stored in the static
	 * fields before their listeners are attached, and the "no" listener receives the dialog it
	 * belongs to.
	 */
	public static void showOrbotDialog(final PreferencesActivity preferencesActivity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(preferencesActivity);
		LayoutInflater inflater = (LayoutInflater)preferencesActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layout = R.layout.dialog_orbot;
		if (AppUtil.getCfg(preferencesActivity).serviceRtl()) {
			layout = R.layout.dialog_orbot_rtl;
		}
		View v = inflater.inflate(layout, null);
		orbotNoButton = (Button)v.findViewById(R.id.dialog_orbot_no);
		orbotStoreButton = (Button)v.findViewById(R.id.dialog_orbot_go_to_store);
		builder.setView(v);
		final AlertDialog dialog = builder.create();
		
		orbotNoButton.setOnClickListener(new OrbotNoClickListener(preferencesActivity, dialog));

		orbotStoreButton.setOnClickListener(new OrbotStoreClickListener(preferencesActivity));

		// addOnLayoutChangeListener exists from API 11, so older devices show the buttons without
		// layout listeners.
		if (Build.VERSION.SDK_INT >= 11) {
			orbotStoreButton.addOnLayoutChangeListener(new OrbotButtonLayoutListener());

			orbotNoButton.addOnLayoutChangeListener(new OrbotButtonLayoutListener());
		}
		dialog.show();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen pg, Preference pf) {
		super.onPreferenceTreeClick(pg, pf);
		if (pf != null && pf instanceof PreferenceScreen) {

			// A nested PreferenceScreen opens in its own dialog. That dialog gets a new drawable
			// made from this window's background, so the two windows do not share one drawable
			// instance.
			if (((PreferenceScreen) pf).getDialog() != null) {
				((PreferenceScreen) pf).getDialog().getWindow().getDecorView()
						.setBackgroundDrawable(getWindow().getDecorView().getBackground().getConstantState().newDrawable());
			}
		}
		// Always reports the click as unhandled, whatever the superclass call returned.
		return false;
	}
}
