package unnamed;

import org.pritetix.app.FileManager;
import org.pritetix.io.FileDownloader;

/**
 * Reports a file download's progress to the handler's messenger and cancels it when the handler
 * is stopped.
 */
public class ReplyNotifier implements FileManager.Notifier {

	private final FileDownloader.FileHandler handler;

	public ReplyNotifier(FileDownloader.FileHandler handler) {
		this.handler = handler;
	}

	@Override
	public void notifyProgress(long downloadedSize) {
		FileDownloader.FileHandler.sendData(handler, FileDownloader.FileHandler.getUrl(handler), downloadedSize);
	}

	@Override
	public boolean cancelProcess() {
		return handler.isStopped();
	}
}
