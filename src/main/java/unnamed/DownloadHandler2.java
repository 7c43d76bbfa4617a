package unnamed;

import android.os.Handler;
import android.os.Message;

import org.pritetix.service.DownloaderService;

/**
 * Takes the file handlers' reports in DownloaderService (what 1: the download starts, arg1 its
 * length; what 0: arg1 bytes saved so far; obj the url) into the url's task and updates the
 * download notification.
 */
public class DownloadHandler2 extends Handler {

	private final DownloaderService service;

	public DownloadHandler2(DownloaderService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		FileDownloadTask task = (FileDownloadTask) DownloaderService.getDownloads(service).get(msg.obj);
		if (task != null) {
			if (msg.what == 1) {
				task.speed = Math.max(msg.arg1, 0);
				task.bytes = 0;
			} else {
				task.bytes = msg.arg1;
			}
			service.showNotification();
		}
	}
}
