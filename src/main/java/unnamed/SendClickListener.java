package unnamed;

import android.view.View;

import org.pritetix.ui.fragment.AudioRecordFragment;

/**
 * The record screen's send button: stores the note and returns the record to the form.
 */
public class SendClickListener implements View.OnClickListener {

	private final AudioRecordFragment fragment;

	public SendClickListener(AudioRecordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.sendAudioRecord(v);
	}
}
