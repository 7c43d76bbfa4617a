package org.pritetix.app;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Decoded images by url, held up to an eighth of the heap; the least recently used go first.
 */
public class BitmapCache {

	private final LruCache<String, Bitmap> cache;

	public BitmapCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024 + 1;
			}
		};
	}

	public Bitmap get(String url) {
		return url == null ? null : cache.get(url);
	}

	public void add(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}

	public void clearCache() {
		cache.evictAll();
	}
}
