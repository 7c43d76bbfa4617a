/*
 * Plays back and annotates one saved audio record, then returns it to the calling activity.
 * newInstance stores the Contract.AudioRecord in the arguments. onCreate resolves the record's
 * file path through the file manager and then either creates an AudioRecordPlayer or finishes the
 * activity. onCreateView inflates the layout, then prepares playback or restores the playing state
 * from the activity intent's isplaying extra. It also installs a custom action bar whose send
 * button gets a SendClickListener. onDestroy releases the player's media resources, and helper
 * classes read this fragment's private fields through the static getters.
 */
package org.pritetix.ui.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract;
import org.pritetix.ui.activity.SimpleFragmentActivity;
import org.pritetix.ui.widget.ActivityFinishedOnClickListener;
import org.pritetix.ui.widget.FontAwesomeTextView;
import org.pritetix.ui.widget.FontableTextView;
import org.pritetix.util.DateUtil;

import unnamed.SendClickListener;
import unnamed.AudioRecordPlayer;
import unnamed.AudioRecordViews;

public class AudioRecordFragment extends Fragment {
	/**
	 * Parsed from the resolved file path in onCreate; it becomes the data of the result intent in
	 * sendAudioRecord.
	 */
	private Uri audioUri;
	private Contract.AudioRecord audioRecord;
	private AudioRecordPlayer playbackController;
	private AudioRecordViews recordViews;
	private boolean isActive = true;
	private boolean isRtl;

	public static Uri getAudioUri(AudioRecordFragment fragment) {
		return fragment.audioUri;
	}

	public static Contract.AudioRecord getAudioRecord(AudioRecordFragment fragment) {
		return fragment.audioRecord;
	}

	public static AudioRecordPlayer getPlayer(AudioRecordFragment fragment) {
		return fragment.playbackController;
	}

	public static AudioRecordViews getRecordViews(AudioRecordFragment fragment) {
		return fragment.recordViews;
	}

	/**
	 * Retained, so the player and its media player survive configuration changes instead of being
	 * rebuilt.
	 */
	public static AudioRecordFragment newInstance(final Uri uri, final Contract.AudioRecord audioRecord) {
		AudioRecordFragment fragment = new AudioRecordFragment();
		Bundle args = new Bundle();
		args.putParcelable("AudiRecordFragment.audioRecord", audioRecord);
		fragment.setArguments(args);
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		audioRecord = getArguments().getParcelable("AudiRecordFragment.audioRecord");
		// The file is located by the record's name alone.
		final String filePath = AppUtil.getFileManager(getActivity()).audioRecordPath(audioRecord.name);

		// With no file path the activity finishes and playbackController stays null, which
		// onCreateView and onDestroy check for.
		if (filePath == null) {
			getActivity().finish();
		} else {
			audioUri = Uri.parse(filePath);
			playbackController = new AudioRecordPlayer(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Produces no view when onCreate found no file path and the activity is finishing.
		if (playbackController == null) return null;
		isRtl = AppUtil.getCfg(getActivity()).serviceRtl();

		int res = isRtl ? R.layout.f_audio_record_rtl : R.layout.f_audio_record;
		View rootLayout = inflater.inflate(res, container, false);
		recordViews = new AudioRecordViews(this, rootLayout);

		// The isplaying extra lives on the activity's intent, which outlasts view recreation.
		// After a rotation, a retained player that is still playing is not prepared again; only
		// its duration text and the glyph that playAudioRecord sets are restored.
		if (!getActivity().getIntent().getBooleanExtra("isplaying", false)) {
			playbackController.preparePlayer();
		} else {
			playbackController.fragment.recordViews.durationView.setText(DateUtil.formatAudioTime(playbackController.mediaPlayer.getDuration()));
			recordViews.playButton.setText("\uf04c");
		}

		((SimpleFragmentActivity) getActivity()).getSlidingMenu().setSlidingEnabled(false);

		final boolean serviceRtl = AppUtil.getCfg(getActivity()).serviceRtl();

		// The centered title layout supplies the title, back button and send button for the custom
		// action bar.
		final int layoutResId = serviceRtl ? R.layout.actionbar_title_centered_rtl : R.layout.actionbar_title_centered;
		final RelativeLayout customView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(layoutResId, null);
		final FontableTextView title = (FontableTextView) customView.findViewById(R.id.title);
		final ImageView backButton = (ImageView) customView.findViewById(R.id.back_button);
		final FontableTextView doneButton = (FontableTextView) customView.findViewById(R.id.send_button);
		doneButton.setVisibility(View.VISIBLE);
		doneButton.setOnClickListener(new SendClickListener(AudioRecordFragment.this));

		title.setTextSize(15);
		title.setText(audioRecord.name);
		backButton.setOnClickListener(new ActivityFinishedOnClickListener(getActivity()));

		final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		return rootLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Progress callbacks are removed before release so progressUpdater cannot touch a released
		// player, and nulling mediaPlayer marks it as released.
		if (playbackController != null) {
			AudioRecordPlayer player = playbackController;
			// stop progress updates and release the media player
			if (player.mediaPlayer != null) {
				player.handler.removeCallbacks(player.progressUpdater);
				player.mediaPlayer.release();
				player.mediaPlayer = null;
			}
		}
	}

	/**
	 * The note is written to the record's row first. The result intent then carries the file uri,
	 * the record and the note with result code -1 (Activity.RESULT_OK), and the activity finishes.
	 */
	public void sendAudioRecord(final View v) {
		// This is the same object as audioRecord, not a copy, so the note set here also appears in
		// the intent extras below.
		final Contract.AudioRecord updatedAudioRecord = this.audioRecord;
		final Editable noteText = recordViews.noteInput.getText();
		// Null, empty or whitespace-only input stores a null note; otherwise the trimmed text is
		// stored, so "  hi " becomes "hi".
		updatedAudioRecord.note = noteText == null || noteText.toString().trim().length() == 0 ? null : noteText.toString().trim();
		final ContentValues values = Contract.AudioRecordHelper.toUpdateNoteContentValues(updatedAudioRecord);
		getActivity().getContentResolver().update(Contract.AudioRecords.buildAudioRecordUri(updatedAudioRecord.id), values, null, null);
		final Intent intent = new Intent();
		intent.setData(audioUri);
		intent.putExtra("audio", audioRecord);
		intent.putExtra("note", audioRecord.note);
		getActivity().setResult(-1, intent);
		getActivity().finish();
	}

	public void playAudioRecord(View v) {
		((FontAwesomeTextView) v).setText("\uf04c");
		AudioRecordPlayer player = playbackController;
		// The flag on the activity intent tells a recreated view that playback is running.
		// preparePlayer runs before every start.
		getActivity().getIntent().putExtra("isplaying", true);
		player.preparePlayer();
		player.mediaPlayer.start();
	}

	public void stopAudioRecord(View v) {
		((FontAwesomeTextView) v).setText("\uf04b");
		AudioRecordPlayer player = playbackController;
		// Clearing the flag makes a recreated view prepare the player again.
		getActivity().getIntent().putExtra("isplaying", false);
		player.mediaPlayer.stop();
	}
}
