/*
 * Drives ImageLoader under Robolectric against a local FeedServer that setUp starts and tearDown
 * stops. Each test loads one image into a fresh ImageView and waits until the view's drawable
 * changes. It then checks the shared bitmap cache and the file manager's saved path. The first
 * test also empties the memory cache and loads again, and the server's single logged request shows
 * that the second bitmap did not come over the network.
 */
package org.pritetix.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.FileManager;
import org.pritetix.service.SyncServiceTest;
import org.pritetix.stubs.FeedServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * ImageLoader against the feed server stand-in: from the server into a view and onto the disk,
 * then from the disk.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private App app;
	private FeedServer server;
	private ImageLoader loader;

	@Before
	public void setUp() throws Exception {
		app = (App) RuntimeEnvironment.getApplication();
		// Uses the same server helper as the sync tests; requests() below reads this server's own
		// request log.
		server = SyncServiceTest.startServer(app);
		loader = new ImageLoader(app);
	}

	@After
	public void tearDown() {
		// @After runs even when an assertion fails, so the server is always stopped.
		server.stop();
	}

	@Test
	public void showsAnImageFromTheServerThenFromTheDisk() throws Exception {
		// With storage mounted the image is expected on disk afterwards; the unmounted test below
		// expects no file for the same kind of load.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = server.url() + "/img/flood.png";
		String name = FileManager.fileNameFromUrl(url);
		ImageView view = new ImageView(app);
		loader.loadImage(view, url, name);

		// assertSame checks that the view shows the very Bitmap instance cached under the URL, not
		// an equal one.
		assertSame(awaitBitmap(view), AppUtil.getBitmapCache(app).get(url));
		assertNotNull(AppUtil.getFileManager(app).imagePath(name));

		// With the memory cache empty, the second load must get its bitmap from disk or from the
		// network.
		AppUtil.getBitmapCache(app).clearCache();
		ImageView again = new ImageView(app);
		loader.loadImage(again, url, name);

		// The bitmap is read straight away, without awaitBitmap, so the disk load is expected to
		// have set it by the time loadImage returns.
		assertNotNull(bitmap(again));
		// Two loads and one request: the second load made no network call.
		assertEquals(Arrays.asList("img/flood.png"), server.requests());
	}

	@Test
	public void withoutWritableStorageShowsTheImageUnsaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		String url = server.url() + "/img/convoy.png";
		ImageView view = new ImageView(app);
		loader.loadImage(view, url, FileManager.fileNameFromUrl(url));

		assertSame(awaitBitmap(view), AppUtil.getBitmapCache(app).get(url));
		assertNull(AppUtil.getFileManager(app).imagePath(FileManager.fileNameFromUrl(url)));
	}

	/**
	 * Polls up to 1000 times, 10 ms apart (about 10 s), running queued main-looper tasks each
	 * round so work posted to the main thread can reach the view. It stops once the drawable is no
	 * longer the one seen before the wait, and on timeout returns whatever the view holds.
	 */
	private Bitmap awaitBitmap(ImageView view) throws InterruptedException {
		Drawable placeholder = view.getDrawable();
		for (int i = 0; i < 1000 && view.getDrawable() == placeholder; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return bitmap(view);
	}

	/**
	 * Returns null when the view has no drawable or a drawable that is not a BitmapDrawable, so
	 * assertNotNull catches both cases.
	 */
	private static Bitmap bitmap(ImageView view) {
		Drawable drawable = view.getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}
}
