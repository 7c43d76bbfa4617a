/*
 * Fetches one image off the UI thread and hands it to its view. doInBackground downloads the url,
 * then either saves the body to a file and reads the image back from there, or decodes the stream
 * directly. It then caches the bitmap under its url. onPostExecute shows the bitmap and calls the
 * callback only if the view still exists and is still bound to this task.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.pritetix.app.App;
import org.pritetix.app.FileManager;
import org.pritetix.io.ImageLoader;
import org.pritetix.util.io.HttpUtil;

/**
 * Downloads one image (params: url, file name), stores it through FileManager when it has a
 * name and the storage is writable, caches the bitmap by url and shows it in the view, unless the
 * view has been given another task meanwhile.
 */
public class LoaderTask extends AsyncTask<String, Void, Bitmap> {

	private final ImageLoader loader;
	private final WeakReference<ImageView> view;
	private final ImageLoader.ImageLoaderCallback callback;
	/**
	 * Written on the background thread and read through getUrl from other threads; volatile makes
	 * that write visible to them. It is null until doInBackground starts.
	 */
	private volatile String url;
	private String fileName;

	public LoaderTask(ImageLoader loader, ImageView view, ImageLoader.ImageLoaderCallback callback) {
		this.loader = loader;
		this.view = new WeakReference<ImageView>(view);
		this.callback = callback;
	}

	public static String getUrl(LoaderTask task) {
		return task.url;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		url = params[0];
		fileName = params[1];
		App app = ImageLoader.getApp(loader);
		FileManager fileManager = ImageLoader.getFileManager(loader);
		HttpEntity entity = HttpUtil.get(app, HttpUtil.newHttpClient(app, ImageLoader.getCfg(loader).userProxyEnabled()), url);
		// A failed request or a cancellation yields null, so nothing is cached, shown or reported
		// to the callback.
		if (entity == null || isCancelled()) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			InputStream in = entity.getContent();
			try {
				if (fileName != null && fileManager.canWrite()
						&& fileManager.saveFile(FileManager.CONTENT_IMAGE, fileName, in, FileManager.DUMMY_NOTIFIER)) {
					// The saved file is read back instead of the stream, since saving has consumed
					// the stream.
					bitmap = fileManager.getImage(fileName);
				} else {
					bitmap = BitmapFactory.decodeStream(in);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w("LoaderTask", "Image " + url + " not loaded", e);
		}
		if (bitmap != null) {
			ImageLoader.getBitmapCache().add(url, bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = view.get();
		// The weak reference is cleared once the view is collected. The identity check drops a
		// result whose view has since been handed to another task, for example when a recycled
		// list cell loads a different url.
		if (bitmap != null && imageView != null && ImageLoader.getLoaderTask(imageView) == this) {
			imageView.setImageBitmap(bitmap);
			callback.onLoaded(imageView, bitmap, url, fileName);
		}
	}
}
