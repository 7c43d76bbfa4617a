package unnamed;

import android.content.Intent;

import org.pritetix.service.DownloaderService;

/**
 * Hands a download that had to wait back to DownloaderService.
 */
public class RetryDownloadRunnable implements Runnable {

	private final DownloaderService service;
	private final Intent intent;

	public RetryDownloadRunnable(DownloaderService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	@Override
	public void run() {
		service.startService(intent);
	}
}
