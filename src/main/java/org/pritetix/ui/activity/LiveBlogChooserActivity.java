/*
 * Shows live-blog articles in a list or, on tablets, possibly a grid, filled asynchronously by a
 * support loader. onCreate attaches an adapter over an empty list plus an item-click listener,
 * then starts loader 3. onCreateLoader asks ArticleOperations for the cursor, onLoadFinished turns
 * each row into a Contract.Article and replaces the adapter's list, and onLoaderReset empties it.
 * The static getAdapter gives code outside the class access to that adapter.
 */
package org.pritetix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.util.ArrayList;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract;
import org.pritetix.util.TrackingUtils;

import unnamed.LiveBlogAdapter;
import unnamed.LiveBlogItemClickListener;

public class LiveBlogChooserActivity extends CustomActionbarActivity
	implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = LiveBlogChooserActivity.class.getName();
	private LiveBlogAdapter adapter;
	private AdapterView groupView;

	/**
	 * Plain explicit intent with no extras; this activity reads none.
	 */
	public static Intent INTENT(Context ctx) {
		Intent intent = new Intent(ctx, LiveBlogChooserActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TrackingUtils.liveBlogs(this);
		// Both layouts must contain a view with id groupView, because the code below looks it up
		// the same way for either.
		if (getResources().getBoolean(R.bool.is_tablet)) {
			setContentView(R.layout.a_liveblog_chooser_tablet);
		}
		else {
			setContentView(R.layout.a_liveblog_chooser);
		}

		//empty adapter, assume we have a nice loader operation
		adapter = new LiveBlogAdapter(this, new ArrayList<Contract.Article>(), this);
		// Cast to the common AdapterView type so the same code serves a list on phones or a
		// GridView on tablets.
		groupView = (AdapterView) findViewById(R.id.groupView);
		//for tablet we might be seeing a GridView instead and this will handle RTL properly
		groupView.setAdapter(adapter);
		if (groupView instanceof GridView) {
			if (AppUtil.getCfg(this).serviceRtl()) {
				// setRotationY is available from API 11, so older devices get only the right
				// gravity and no horizontal mirroring.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					((GridView) groupView).setRotationY(+180);
				}
				((GridView) groupView).setGravity(Gravity.RIGHT);
			}
		}

		groupView.setOnItemClickListener(new LiveBlogItemClickListener(this));

		int custom_layout = R.layout.actionbar_back_button;
		// rtl is not declared here, so it comes from the base class.
		if (rtl) {
			custom_layout = R.layout.actionbar_back_button_rtl;
		}
		setActionBarCustomView(custom_layout);
		((TextView) getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).setText(R.string.lbl_live_blogs);

		// Both branches use id 3. On a first start initLoader creates the loader; after recreation
		// restartLoader discards the earlier loader and runs a fresh query.
		if (savedInstanceState == null) {
			getSupportLoaderManager().initLoader(3, null, this);
		}
		else {
			getSupportLoaderManager().restartLoader(3, null, this);
		}	
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return ArticleOperations.loaderCategoryArticles(this, null, "-50");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		ArrayList<Contract.Article> data = new ArrayList<Contract.Article>();
		// Reads from the cursor's current position to its end into a new list, so the adapter
		// always gets a full replacement rather than appended rows.
		while (cursor.moveToNext()) {
			data.add(Contract.ArticleHelper.fromCursor(cursor));
		}
		adapter.setArticles(data);	
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears the adapter because the data from the old cursor is no longer valid.
		adapter.setArticles(new ArrayList<Contract.Article>());		
	}

	public static LiveBlogAdapter getAdapter(LiveBlogChooserActivity activity)
	{
		return activity.adapter;
	}
}
