package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import gov.bbg.rfa.R;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.SyncManager;
import org.pritetix.provider.Contract;
import org.pritetix.ui.activity.HomeActivity;
import org.pritetix.ui.fragment.dialog.OkDialog;
import org.pritetix.util.RateManager;

/**
 * Run when the home screen resumes. It offers the rate prompt when RateManager allows it.
 * Without any stored category (the first start, or a start
 * whose sync never finished) it starts a full sync and greets the user; otherwise, on the first
 * resume of an app run, it updates the news if the user asked for that on start.
 */
public class HomeResumeTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * The app run whose start has been handled.
	 */
	private static App startedApp;

	private final HomeActivity activity;

	public HomeResumeTask(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Cursor cursor = activity.getContentResolver().query(Contract.Categories.CONTENT_URI, new String[] { Contract.CategoryColumns.CATEGORY_ID }, null, null, null);
		if (cursor == null) {
			return true;
		}
		boolean empty = cursor.getCount() == 0;
		cursor.close();
		return empty;
	}

	@Override
	protected void onPostExecute(Boolean empty) {
		if (activity.isFinishing()) {
			return;
		}
		RateManager.showRateDialogIfAllowed(activity);
		App app = AppUtil.getApp(activity);
		boolean appStart = startedApp != app;
		startedApp = app;
		SyncManager syncManager = AppUtil.getSyncManager(activity);
		if (syncManager.isStarted()) {
			return;
		}
		if (empty || appStart && PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(activity.getString(R.string.user_sync_onStart), true)) {
			syncManager.start(false);
			if (empty && syncManager.isStarted()) {
				OkDialog.show(activity.getSupportFragmentManager(), OkDialog.TYPE_FIRST_TIME);
			}
		}
	}
}
