package unnamed;

import org.pritetix.ui.fragment.AudioRecorderFragment;
import org.pritetix.util.DateUtil;

/**
 * Shows the time recorded so far, once a second, until the fragment's handler is cleared.
 */
public class ElapsedTimeUpdater implements Runnable {

	private final AudioRecorderHelper helper;

	public ElapsedTimeUpdater(AudioRecorderHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		long elapsed = System.currentTimeMillis() - helper.audioRecord.recordingDate.longValue();
		AudioRecorderFragment.getRecorderViews(helper.fragment).timerView.setText(DateUtil.formatAudioTime(elapsed));
		AudioRecorderFragment.getHandler(helper.fragment).postDelayed(this, 1000);
	}
}
