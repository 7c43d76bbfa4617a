/*
 * Looks up the record screen's views from the root layout, fills the title and note from the
 * fragment's audio record, and handles clicks on the play button and drags on the seek bar.
 * Whether a click plays or stops depends on the activity intent's "isplaying" extra, which
 * AudioRecordPlayer sets to false when playback completes. Seek-bar moves go to the MediaPlayer
 * held by the fragment's player.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.util.Date;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.AudioRecordFragment;
import org.pritetix.ui.widget.FontAwesomeTextView;

/**
 * The record screen's views: when it was recorded, play/stop, the seek bar and length, and the
 * note input (holding the record's note).
 */
public class AudioRecordViews implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	public final TextView titleView;
	public final FontAwesomeTextView playButton;
	public final SeekBar seekBar;
	public final TextView durationView;
	public final EditText noteInput;
	private final AudioRecordFragment fragment;

	public AudioRecordViews(AudioRecordFragment fragment, View rootLayout) {
		this.fragment = fragment;
		titleView = (TextView) rootLayout.findViewById(R.id.recorder_titile);
		playButton = (FontAwesomeTextView) rootLayout.findViewById(R.id.recorder_play_button);
		seekBar = (SeekBar) rootLayout.findViewById(R.id.recorder_duration_indicator);
		durationView = (TextView) rootLayout.findViewById(R.id.recorder_duration);
		noteInput = (EditText) rootLayout.findViewById(R.id.recorder_text);

		Contract.AudioRecord audioRecord = AudioRecordFragment.getAudioRecord(fragment);
		// With no recording date, the title keeps whatever text the layout gives it.
		if (audioRecord.recordingDate != null) {
			titleView.setText(DateFormat.getDateTimeInstance().format(new Date(audioRecord.recordingDate.longValue())));
		}
		noteInput.setText(audioRecord.note);
		playButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// A missing extra counts as not playing, so the first click plays.
		if (fragment.getActivity().getIntent().getBooleanExtra("isplaying", false)) {
			fragment.stopAudioRecord(v);
		} else {
			fragment.playAudioRecord(v);
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		AudioRecordPlayer player = AudioRecordFragment.getPlayer(fragment);
		// Only drags by the user seek, and only during playback; the progress updater's own
		// setProgress calls arrive with fromUser false, so they never seek the player back.
		if (fromUser && player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
			player.mediaPlayer.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
