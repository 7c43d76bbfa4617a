/*
 * Runs file downloads as an Android started service, tracking one FileDownloadTask per URL in the
 * downloads map. Start intents built by INTENT_FILE carry a messenger, file type, file name and
 * URL. onStartCommand ignores URLs already tracked and defers new ones when too many are tracked.
 * onCreate builds the HTTP client, FileDownloader, handler-backed Messenger and notification
 * manager, which other code reaches through the static accessors. onDestroy stops the Stoppable,
 * cancels every tracked task, shuts the client's connection manager and removes the progress
 * notification.
 */
package org.pritetix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.pritetix.app.AppUtil;
import org.pritetix.common.Stoppable;
import org.pritetix.io.FileDownloader;
import org.pritetix.util.NotificationUtil;
import org.pritetix.util.io.HttpUtil;

import unnamed.DownloadHandler2;
import unnamed.DownloaderStopper;
import unnamed.FileDownloadTask;
import unnamed.RetryDownloadRunnable;

public class DownloaderService extends Service {

  public static final String EXTRA_FILENAME = "filename";

  private FileDownloader downloader;
  private HttpClient httpClient;
  private Stoppable stoppable = new DownloaderStopper(this);
  /**
   * Keyed by the URL after the rtsp-to-http rewrite, so a repeated request for the same URL is
   * ignored while its entry remains.
   */
  private Map<String, FileDownloadTask> downloads = new HashMap<String, FileDownloadTask>();
  private DownloadHandler2 handler;
  private NotificationManager notificationManager;
  private Messenger messenger;

  public DownloaderService() { }

  /**
   * The url and filetype extras must keep these keys because onStartCommand reads them. The whole
   * intent is also handed to the task.
   */
  public static Intent INTENT_FILE(Context context, Messenger messenger, int type, String filename, String url) {
    Intent i = new Intent(context, DownloaderService.class);
    i.putExtra("messenger", messenger);
    i.putExtra("filetype", type);
    i.putExtra(EXTRA_FILENAME, filename);
    i.putExtra("url", url);
    return i;
  }

  public static void stop(Context context) {
    Intent i = new Intent(context, DownloaderService.class);
    context.stopService(i);
  }
  
  

  @Override
  public IBinder onBind(Intent intent) { return null; }

  @Override
  public void onCreate() {
    super.onCreate();
    httpClient = HttpUtil.newThreadSafeHttpClient(this, AppUtil.getCfg(this).userProxyEnabled());
    downloader = new FileDownloader(httpClient, AppUtil.getFileManager(this));
    handler = new DownloadHandler2(this);
    messenger = new Messenger(handler);
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    stoppable.stop();
    if (!downloads.isEmpty()) {
      for (FileDownloadTask task : downloads.values()) {
        task.cancel(true);
      }
    }
    // Runs after the tasks are cancelled so their pooled connections are released. The client
    // cannot be used after this.
    httpClient.getConnectionManager().shutdown();
    handler.removeCallbacksAndMessages(null);
    // Id 1 is the id that showNotification posts under, so this removes the download progress
    // notification.
    notificationManager.cancel(1);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String url = intent.getStringExtra("url");
	int filetype = intent.getIntExtra("filetype", 0);
	if (filetype == 3) {		
		url = url.replace("rtsp", "http");
	}
	FileDownloadTask task;
	if (!downloads.containsKey(url)) {
      // With 20 entries a new URL is still accepted, making 21. Once 21 are tracked, new URLs are
      // reposted after 2500 ms through RetryDownloadRunnable.
      if (downloads.size() > 20) {
        // too many downloads running, retry later
        new Handler().postDelayed(new RetryDownloadRunnable(this, intent), 2500);
      } else {
        task = new FileDownloadTask(this, url);
        downloads.put(url, task);
        // From API 11 a plain execute runs tasks one after another, so the thread pool executor is
        // chosen to let downloads run side by side.
        if (Build.VERSION.SDK_INT >= 11) {
          task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent);
        } else {
          task.execute(intent);
        }
      }
    }
    // Asks the system to restart the service and deliver the same intent again if it is killed
    // before this start is stopped.
    return START_REDELIVER_INTENT;
  }

  /**
   * Adds up speed and bytes over every tracked task, finished or not, and posts one combined
   * notification under id 1, replacing the previous one.
   */
  public void showNotification() {
    int files = 0;
    long speed = 0;
    long bytes = 0;
    for (FileDownloadTask task : downloads.values()) {
      speed += task.speed;
      files++;
      bytes += task.bytes;
    }
    Notification n = NotificationUtil.downloadNotification(this, files, speed, bytes);
    notificationManager.notify(1, n);
  }

  public static Stoppable getStoppable(DownloaderService service) {
    return service.stoppable;
  }

  public static Messenger getMessenger(DownloaderService service) {
    return service.messenger;
  }

  public static FileDownloader getDownloader(DownloaderService service) {
    return service.downloader;
  }

  public static Map getDownloads(DownloaderService service) {
    return service.downloads;
  }

  /**
   * Stops the service only when every tracked task is finished or cancelled. An empty map counts
   * as idle and also stops it.
   */
  public static void stopIfIdle(DownloaderService service) {
    boolean shutdown = true;
    for (FileDownloadTask task : service.downloads.values()) {
      if (task.finished || task.isCancelled()) {
        continue;
      } else {
        shutdown = false;
        break;
      }
    }
    if (shutdown) {
      service.stopSelf();
    }
  }
}
