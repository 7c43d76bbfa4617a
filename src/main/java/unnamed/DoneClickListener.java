package unnamed;

import android.view.View;

import org.pritetix.ui.fragment.AudioRecorderFragment;

/**
 * The recorder's done button: ends the recording and opens the new record.
 */
public class DoneClickListener implements View.OnClickListener {

	private final AudioRecorderFragment fragment;

	public DoneClickListener(AudioRecorderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.stopRecording();
	}
}
