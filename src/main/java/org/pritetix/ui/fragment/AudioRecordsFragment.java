/*
 * Lists the saved audio records from the content provider in a cursor-backed list and opens the
 * chosen one in AudioRecordActivity. This class supplies the adapter and loader for its cursor
 * list base class and keeps the adapter so that item clicks can read the clicked row. Whatever the
 * opened activity returns is forwarded as this activity's result before it finishes, so completing
 * a record's screen ends this screen too.
 */
package org.pritetix.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract;
import org.pritetix.ui.activity.SimpleFragmentActivity;
import org.pritetix.ui.activity.upload.AudioRecordActivity;
import org.pritetix.ui.widget.FontableTextView;

import unnamed.BackClickListener;
import unnamed.AudioRecordsAdapter;

public class AudioRecordsFragment extends BaseCursorListFragment {
	private AudioRecordsAdapter audioRecordsAdapter;
	private boolean rtl;

	public static AudioRecordsFragment newInstance() {
		final AudioRecordsFragment fragment = new AudioRecordsFragment();
		final Bundle args = new Bundle();
		args.putBoolean("favorites", false);
		fragment.setArguments(args);
		return fragment;
	}

	public AudioRecordsFragment() {
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Stored for the adapter and helpers; the action bar below reads the same setting again.
		rtl = AppUtil.getCfg(getActivity()).serviceRtl();

		final boolean serviceRtl = AppUtil.getCfg(getActivity()).serviceRtl();
		final int layoutResId = serviceRtl ? R.layout.actionbar_title_centered_rtl : R.layout.actionbar_title_centered;
		final RelativeLayout customView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(layoutResId, null);
		final FontableTextView title = (FontableTextView) customView.findViewById(R.id.title);
		final ImageView backButton = (ImageView) customView.findViewById(R.id.back_button);
		final View shareButton = customView.findViewById(R.id.send_button);

		// The shared centered title layout includes a send button, which this list removes from
		// layout.
		shareButton.setVisibility(View.GONE);
		title.setText(R.string.lbl_audio_records);
		backButton.setOnClickListener(new BackClickListener(this));

		final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assumes the host is a SimpleFragmentActivity; the cast fails with any other activity.
		super.onCreate(savedInstanceState);
		((SimpleFragmentActivity) getActivity()).getSlidingMenu().setSlidingEnabled(false);
	}

	@Override
	public CursorAdapter newCursorAdapter(Activity c) {
		audioRecordsAdapter = new AudioRecordsAdapter(this, c);
		return audioRecordsAdapter;
	}

	@Override
	public CursorLoader newCursorLoader() {
		// Null projection, selection and sort order: every column of every record, in the
		// provider's default order.
		return new CursorLoader(getActivity(), Contract.AudioRecords.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity().setResult(resultCode, data);
		getActivity().finish();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		final AudioRecordsAdapter adapter = audioRecordsAdapter;
		Contract.AudioRecord record;
		// A position outside the adapter's range yields no record, and the click is then ignored.
		if (position >= 0 && position < adapter.getCount()) {
			record = Contract.AudioRecordHelper.fromCursor((Cursor) adapter.getItem(position));
		} else {
			record = null;
		}
		if (record != null) {
			// Request code 0; onActivityResult forwards whatever comes back.
			startActivityForResult(AudioRecordActivity.INTENT(getActivity(), record), 0);
		}
	}
}
