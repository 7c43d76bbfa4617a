package unnamed;

import android.media.MediaRecorder;
import android.util.Log;

import gov.bbg.rfa.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.pritetix.provider.Contract;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.fragment.AudioRecorderFragment;

/**
 * One recording: it starts a new audio record, named after its start time (its 3GP file in the
 * records folder takes that name), and holds the MediaRecorder that the fragment sets up. A
 * recorder error ends the recording with a message; reaching a recorder limit finishes it as if
 * done was pressed.
 */
public class AudioRecorderHelper implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

	public final AudioRecorderFragment fragment;
	public final Contract.AudioRecord audioRecord;
	public MediaRecorder recorder;

	public AudioRecorderHelper(AudioRecorderFragment fragment) {
		this.fragment = fragment;
		audioRecord = new Contract.AudioRecord();
		audioRecord.recordingDate = System.currentTimeMillis();
		audioRecord.name = "REC_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date(audioRecord.recordingDate));
		AudioRecorderFragment.setAudioRecord(fragment, audioRecord);
	}

	public void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		Log.e("AudioRecorderHelper", "Recorder error " + what + ", " + extra);
		AudioRecorderFragment.getHandler(fragment).removeCallbacksAndMessages(null);
		release();
		fragment.getActivity().getIntent().putExtra("isrecording", false);
		Toaster.showText(fragment.getActivity(), R.string.msg_error_recording_audio);
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
				|| what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			fragment.stopRecording();
		}
	}
}
