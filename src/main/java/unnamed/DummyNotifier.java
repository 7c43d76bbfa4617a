package unnamed;

import org.pritetix.app.FileManager;

/**
 * FileManager.DUMMY_NOTIFIER: ignores progress and never cancels a transfer.
 */
public class DummyNotifier implements FileManager.Notifier {

	@Override
	public void notifyProgress(long downloadedSize) {
	}

	@Override
	public boolean cancelProcess() {
		return false;
	}
}
