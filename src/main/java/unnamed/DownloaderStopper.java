package unnamed;

import org.pritetix.common.Stoppable;
import org.pritetix.service.DownloaderService;

/**
 * DownloaderService's stop flag, set when the service is destroyed; the running file downloads
 * read it and give up.
 */
public class DownloaderStopper implements Stoppable {

	private volatile boolean stopped;

	public DownloaderStopper(DownloaderService service) {
	}

	@Override
	public void stop() {
		stopped = true;
	}

	@Override
	public boolean isStopped() {
		return stopped;
	}
}
