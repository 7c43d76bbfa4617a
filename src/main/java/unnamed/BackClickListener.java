package unnamed;

import android.view.View;

import org.pritetix.ui.fragment.AudioRecordsFragment;

/**
 * The back button of the audio records list: closes the list.
 */
public class BackClickListener implements View.OnClickListener {

	private final AudioRecordsFragment fragment;

	public BackClickListener(AudioRecordsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().finish();
	}
}
