/*
 * Runs a GET for one url on a background thread through the service's FileDownloader, using a
 * handler built from the intent's extras, and reports whether that handler saved the file. A
 * normal finish and a cancellation both go through done. done marks the task finished, removes the
 * url from the service's downloads and, when the intent carried a messenger, replies with the
 * result. Only a normal finish then calls stopIfIdle.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import org.pritetix.app.DownloadManager;
import org.pritetix.io.FileDownloader;
import org.pritetix.service.DownloaderService;

/**
 * Downloads one file of DownloaderService's INTENT_FILE into the FileManager and answers the
 * intent's messenger with DownloadManager.MSG_FILE_DONE. speed is the file's length and bytes the
 * part saved so far, as the download notification shows them.
 */
public class FileDownloadTask extends AsyncTask<Intent, Void, Boolean> {

	public volatile long speed;
	public volatile long bytes;
	public volatile boolean finished;

	private final DownloaderService service;
	private final String url;
	private Messenger replyTo;
	private String fileName;

	public FileDownloadTask(DownloaderService service, String url) {
		this.service = service;
		this.url = url;
	}

	@Override
	protected Boolean doInBackground(Intent... intents) {
		// Kept in fields because done reads them later on the main thread; with no messenger extra
		// replyTo stays null and no reply is sent.
		replyTo = intents[0].getParcelableExtra("messenger");
		fileName = intents[0].getStringExtra(DownloaderService.EXTRA_FILENAME);
		// A missing "filetype" extra gives type 0.
		int type = intents[0].getIntExtra("filetype", 0);
		FileDownloader downloader = DownloaderService.getDownloader(service);
		FileDownloader.FileHandler handler = downloader.newHandler(DownloaderService.getStoppable(service),
				DownloaderService.getMessenger(service), type, fileName, url);
		try {
			downloader.executeGet(url, handler);
			// The result comes from the handler's own saved flag, not just from the GET returning
			// without an exception.
			return handler.isSaved();
		} catch (Exception e) {
			// Any exception ends as false here instead of reaching AsyncTask.
			Log.w("FileDownloadTask", "Not downloaded: " + url, e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean saved) {
		done(saved);
		// done runs first, so the url is already out of the downloads when stopIfIdle is called.
		DownloaderService.stopIfIdle(service);
	}

	@Override
	protected void onCancelled() {
		done(false);
	}

	private void done(boolean saved) {
		// Volatile, so a thread other than the main one sees the update.
		finished = true;
		DownloaderService.getDownloads(service).remove(url);
		if (replyTo != null) {
			// arg1 is 1 when saved and 0 otherwise; obj is the file name read from the intent.
			Message message = Message.obtain(null, DownloadManager.MSG_FILE_DONE, saved ? 1 : 0, 0, fileName);
			try {
				replyTo.send(message);
			} catch (RemoteException e) {
				// A failed send is only logged.
				Log.w("FileDownloadTask", "Download result not sent", e);
			}
		}
	}
}
