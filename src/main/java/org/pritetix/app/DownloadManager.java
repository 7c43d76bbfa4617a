/*
 * Starts one DownloaderService request per file of a saved item and keeps the set of file names
 * still in flight, so a pending file is not requested again and screens can ask isFileDownloading.
 * Each public method first checks through FileManager that storage is writable, then walks the
 * item's single files and media lists. A name joins the set just before the service is started and
 * leaves it when the service's MSG_FILE_DONE reply reaches the Messenger's handler on the main
 * thread.
 */
package org.pritetix.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import gov.bbg.rfa.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.pritetix.common.PlayInfo;
import org.pritetix.provider.Contract;
import org.pritetix.provider.Media;
import org.pritetix.provider.MediaList;
import org.pritetix.service.DownloaderService;
import org.pritetix.ui.Toaster;

/**
 * Downloads the files of a favourite (article, multimedia, program, clip, audio) through
 * DownloaderService and knows which files are still downloading. overwrite: a file already on
 * the storage is replaced by a fresh download. The activity, when given, is told when the storage
 * cannot be written.
 */
public class DownloadManager {

	/**
	 * DownloaderService's reply when a file is done: obj the file name, arg1 1 when it was saved.
	 */
	public static final int MSG_FILE_DONE = 2;

	private final App app;
	/**
	 * Synchronized because callers' threads read and add names while the handler removes them on
	 * the main thread.
	 */
	private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());
	private final Messenger messenger;

	DownloadManager(App app) {
		this.app = app;
		// Bound to the main looper, so replies are handled on the main thread whichever thread
		// built this manager.
		messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_FILE_DONE) {
					// Removed whether arg1 is 1 or not, so a file that failed can be requested
					// again.
					downloading.remove(msg.obj);
				}
			}
		});
	}

	public boolean isFileDownloading(String file) {
		return file != null && downloading.contains(file);
	}

	public void downloadPlayInfo(PlayInfo info) {
		// With no activity, a storage that cannot be written skips the download with no message.
		if (canWrite(null)) {
			download(FileManager.CONTENT_AUDIO, info.media.file, info.media.url, false);
		}
	}

	public void downloadFiles(Contract.Article article, Activity activity, boolean overwrite) {
		if (canWrite(activity)) {
			download(FileManager.CONTENT_IMAGE, article.imageFile, article.imageUrl, overwrite);
			download(FileManager.CONTENT_IMAGE, article.thumbnailFile, article.thumbnailUrl, overwrite);
			download(FileManager.CONTENT_IMAGE, article.imageOriginalFile, article.imageOriginalUrl, overwrite);
			download(FileManager.CONTENT_IMAGE, article.articleImages, overwrite);
			download(FileManager.CONTENT_IMAGE, article.fullImages, overwrite);
			download(FileManager.CONTENT_AUDIO, article.audios, overwrite);
			download(FileManager.CONTENT_VIDEO, article.videos, overwrite);
		}
	}

	public void downloadFiles(Contract.Multimedia multimedia, Activity activity, boolean overwrite) {
		if (canWrite(activity)) {
			download(FileManager.CONTENT_IMAGE, multimedia.thumbnailFile, multimedia.thumbnailUrl, overwrite);
			download(FileManager.CONTENT_IMAGE, multimedia.imageOriginalFile, multimedia.imageOriginalUrl, overwrite);
			download(FileManager.CONTENT_IMAGE, multimedia.photogallery, overwrite);
			download(FileManager.CONTENT_IMAGE, multimedia.photogalleryThumbnails, overwrite);
			// A multimedia item without video only gets its images.
			if (multimedia.video != null) {
				download(FileManager.CONTENT_VIDEO, multimedia.video.file, multimedia.video.url, overwrite);
			}
		}
	}

	public void downloadFiles(Contract.Program program, Activity activity, boolean overwrite) {
		if (canWrite(activity)) {
			download(FileManager.CONTENT_AUDIO, program.file, program.url, overwrite);
		}
	}

	public void downloadFiles(Contract.Clip clip, Activity activity, boolean overwrite) {
		if (canWrite(activity)) {
			download(FileManager.CONTENT_AUDIO, clip.file, clip.url, overwrite);
		}
	}

	private boolean canWrite(Activity activity) {
		boolean canWrite = AppUtil.getFileManager(app).canWrite();
		if (!canWrite && activity != null) {
			Toaster.showText(activity, R.string.msg_cannot_download_to_storage);
		}
		return canWrite;
	}

	private void download(int type, MediaList medias, boolean overwrite) {
		if (medias != null) {
			for (Media media : medias.getMedias()) {
				download(type, media.file, media.url, overwrite);
			}
		}
	}

	private void download(int type, String file, String url, boolean overwrite) {
		// A null name or URL is skipped, as is a name whose request is still pending.
		if (file == null || url == null || downloading.contains(file)) {
			return;
		}
		FileManager fileManager = AppUtil.getFileManager(app);
		if (fileManager.fileExists(type, file)) {
			if (!overwrite) {
				return;
			}
			// With overwrite, the old file is deleted before the new request is started.
			fileManager.deleteFile(type, file);
		}
		// Added before startService so a second call that comes before the reply is skipped.
		downloading.add(file);
		app.startService(DownloaderService.INTENT_FILE(app, messenger, type, file, url));
	}
}
