/*
 * Starts the newscast download-and-play task and keeps at most one of them running. Each launch
 * cancels the previous task before starting a new one. The static accessors let the task reach
 * this object's context and log tag.
 */
package org.pritetix.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import unnamed.NewsCastDownloadTask;

public class NewsCastAudio {
	private static final String TAG = NewsCastAudio.class.getSimpleName();

	private NewsCastDownloadTask downloadTask;
	private Context context;

	public static Context getContext(NewsCastAudio audio) {
		return audio.context;
	}

	public static String getTag() {
		return TAG;
	}

	public NewsCastAudio(Context context) {
		this.context = context;
	}

	public void cancelDownload() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}

	public void launchPlayback() {
		cancelDownload();
		downloadTask = new NewsCastDownloadTask(this);
		// On Honeycomb and later, the thread pool lets this task run alongside other AsyncTasks
		// instead of waiting in the default serial queue.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			downloadTask.execute();
		}
	}

}
