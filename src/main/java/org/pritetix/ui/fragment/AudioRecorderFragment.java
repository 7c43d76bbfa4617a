/*
 * Records microphone audio into a 3GP file named after the current audio record, then saves the
 * record and opens it for review. onCreateView picks a portrait or landscape layout, installs an
 * action bar whose done button stays hidden until recording starts, and restores the recording
 * look from the activity intent's isrecording extra. startRecording builds a fresh
 * AudioRecorderHelper and MediaRecorder and posts an ElapsedTimeUpdater to the shared handler.
 * stopRecording clears the handler, stops the recorder, inserts the record through the content
 * resolver and starts AudioRecordActivity for a result, which onActivityResult passes back.
 * setAudioRecord must be called before startRecording, because the record's name forms the file
 * path.
 */
package org.pritetix.ui.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.activity.SimpleFragmentActivity;
import org.pritetix.ui.activity.upload.AudioRecordActivity;
import org.pritetix.ui.widget.ActivityFinishedOnClickListener;
import org.pritetix.ui.widget.FontableTextView;
import org.pritetix.util.DisplayUtils;

import unnamed.DoneClickListener;
import unnamed.AudioRecorderHelper;
import unnamed.ElapsedTimeUpdater;
import unnamed.RecorderViews;

public class AudioRecorderFragment extends Fragment {
	/**
	 * Appended to the record name to form the output file name.
	 */
	public static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
	private boolean isPortrait;
	private Contract.AudioRecord audioRecord;
	/**
	 * Read from the activity intent in onCreateView and set false once stopRecording has run.
	 */
	private boolean isRecording;
	private RecorderViews layoutViews;
	private FontableTextView doneButton;
	private AudioRecorderHelper recorderHelper;
	/**
	 * The elapsed-time updater is posted here, so removing this handler's callbacks and messages
	 * stops the timer display.
	 */
	private Handler handler = new Handler();
	public AudioRecorderFragment() {
		// Retained, so the helper and its MediaRecorder survive a rotation while recording.
		setRetainInstance(true);
	}

	public static Handler getHandler(AudioRecorderFragment fragment) {
		return fragment.handler;
	}

	public static RecorderViews getRecorderViews(AudioRecorderFragment fragment) {
		return fragment.layoutViews;
	}

	/**
	 * Returns its argument so the call can be used inside an expression.
	 */
	public static Contract.AudioRecord setAudioRecord(AudioRecorderFragment fragment, Contract.AudioRecord audioRecord) {
		fragment.audioRecord = audioRecord;
		return audioRecord;
	}

	public static AudioRecorderFragment newInstance() {
		return new AudioRecorderFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isPortrait = DisplayUtils.isDisplayModePortrait(getActivity());
		View rootLayout = inflater
				.inflate(isPortrait ? R.layout.f_audio_recorder_vertical : R.layout.f_audio_recorder_horizontal, container, false);
		layoutViews = new RecorderViews(this, rootLayout);

		final boolean serviceRtl = AppUtil.getCfg(getActivity()).serviceRtl();

		final int layoutResId = serviceRtl ? R.layout.actionbar_title_centered_rtl : R.layout.actionbar_title_centered;
		final RelativeLayout customView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(layoutResId, null);
		final FontableTextView title = (FontableTextView) customView.findViewById(R.id.title);
		doneButton = (FontableTextView) customView.findViewById(R.id.send_button);
		final ImageView backButton = (ImageView) customView.findViewById(R.id.back_button);

		doneButton.setText(R.string.lbl_done);
		// INVISIBLE rather than GONE keeps the button's space in the action bar until recording
		// starts.
		doneButton.setVisibility(View.INVISIBLE);

		doneButton.setOnClickListener(new DoneClickListener(AudioRecorderFragment.this));
		title.setText(R.string.lbl_upload);
		backButton.setOnClickListener(new ActivityFinishedOnClickListener(getActivity()));

		final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		isRecording = getActivity().getIntent().getBooleanExtra("isrecording", false);

		// Restores the look of an ongoing recording after the view is recreated: record button
		// hidden, done button shown and timer in red.
		if (isRecording) {
			layoutViews.recordButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
			layoutViews.timerView.setTextColor(Color.RED);
		}

		return rootLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (recorderHelper != null) {
			recorderHelper.release();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Whatever AudioRecordActivity returns, including a cancel, becomes this activity's result,
	 * and the activity finishes regardless of the request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity().setResult(resultCode, data);
		getActivity().finish();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((SimpleFragmentActivity) getActivity()).getSlidingMenu().setSlidingEnabled(false);
	}

	/**
	 * Releases any active recorder before leaving, so the microphone is not held after finish.
	 */
	public void onBackPressed() {
		if (recorderHelper != null) {
			recorderHelper.release();
		}
		getActivity().finish();
	}

	public void startRecording() {
		layoutViews.recordButton.setVisibility(View.GONE);
		doneButton.setVisibility(View.VISIBLE);
		// A new helper is made for each start and replaces the previous one, which is released.
		if (recorderHelper != null) {
			// Passing null removes every pending callback, stopping the previous helper's timer
			// before it is released.
			handler.removeCallbacksAndMessages(null);
			recorderHelper.release();
		}
		recorderHelper = new AudioRecorderHelper(this);
		final AudioRecorderHelper helper = recorderHelper;
		// Source, format and encoder are set in the order MediaRecorder requires, before the
		// output file and prepare.
		helper.recorder = new MediaRecorder();
		helper.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		helper.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		helper.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// The path is the audio record directory, a slash, the record name and .3gp, e.g.
		// <dir>/<name>.3gp.
		helper.recorder.setOutputFile(AppUtil.getFileManager(helper.fragment.getActivity()).getAudioRecordDir() + "/"
				+ helper.fragment.audioRecord.name + AUDIO_RECORDER_FILE_EXT_3GP);
		helper.recorder.setOnErrorListener(helper);
		helper.recorder.setOnInfoListener(helper);
		try {
			helper.recorder.prepare();
			helper.recorder.start();
			// starts updating the elapsed recording time
			helper.fragment.handler.post(new ElapsedTimeUpdater(helper));
		} catch (Exception e) {
			Log.e("AudioRecorderFragment", e.getMessage(), e);
			helper.release();
			recorderHelper = null;
			Toaster.showText(helper.fragment.getActivity(), R.string.msg_error_recording_audio);
		}
	}

	public void stopRecording() {
		final AudioRecorderHelper helper = recorderHelper;
		// No helper means recording never started or failed to start, so there is nothing to stop
		// or save.
		if (helper == null) {
			Toaster.showText(getActivity(), R.string.msg_error_recording_audio);
			return;
		}
		helper.fragment.handler.removeCallbacksAndMessages(null);
		if (helper.recorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
				// such as when stopping right after starting; in that case nothing is saved.
				helper.recorder.stop();
			} catch (RuntimeException e) {
				Log.e("AudioRecorderFragment", e.getMessage(), e);
				helper.release();
				recorderHelper = null;
				helper.fragment.isRecording = false;
				Toaster.showText(getActivity(), R.string.msg_error_recording_audio);
				return;
			}
			helper.release();
		}
		helper.fragment.isRecording = false;
		final ContentValues values = Contract.AudioRecordHelper.toContentValues(helper.fragment.audioRecord);
		final Uri audioRecordUri = helper.fragment.getActivity().getContentResolver().insert(Contract.AudioRecords.CONTENT_URI, values);
		// The new row id is the last path segment of the returned uri, so a uri ending in /12
		// gives id 12.
		audioRecord.id = Long.parseLong(audioRecordUri.getLastPathSegment());
		// Request code 1; the result is handled by onActivityResult above.
		startActivityForResult(AudioRecordActivity.INTENT(getActivity(), audioRecord), 1);
	}

}
