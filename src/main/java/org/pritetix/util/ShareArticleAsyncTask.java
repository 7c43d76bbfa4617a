/*
 * Fetches a link for an article off the main thread while a progress dialog is shown. onPreExecute
 * opens the dialog, and doInBackground ignores its params and asks the service from
 * AppUtil.getBitlyService for a link built from url and subject. onPostExecute then closes the
 * dialog.
 */
package org.pritetix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;

public class ShareArticleAsyncTask extends AsyncTask<String, Integer, String> {

	private String title;
	private String subject;
	private String url;
	private Activity activity;
	private ProgressDialog progressDialog;

	public ShareArticleAsyncTask(String title, String subject, String url, Activity activity) {
		super();
		this.title = title;
		this.subject = subject;
		this.url = url;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progressDialog = ProgressDialog.show(this.activity, activity.getString(R.string.app_name), activity.getString(R.string.lbl_wait),true);
	}

	@Override
	protected String doInBackground(String... params) {
		AppUtil.getApp(this.activity);

		String link = AppUtil.getBitlyService(activity).getBitlyLink(url, subject, activity);
		return link;
	}

	@Override
	protected void onPostExecute(String results) {
		if (results != null && !results.isEmpty()) {
			String message = " "+this.title+"...\n"+results;
		}
		// The dialog is cancelled whether or not a link came back.
		progressDialog.cancel();
	}
}
