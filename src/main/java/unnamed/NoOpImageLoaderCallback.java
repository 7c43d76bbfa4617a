package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.pritetix.io.ImageLoader;

/**
 * The callback for loads whose caller wants no notice.
 */
public class NoOpImageLoaderCallback implements ImageLoader.ImageLoaderCallback {

	@Override
	public void onFailed(ImageView view, String url, String fileName) {
	}

	@Override
	public void onLoaded(ImageView view, Bitmap bitmap, String url, String fileName) {
	}
}
