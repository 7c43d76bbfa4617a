package org.pritetix.io;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * In ImageLoader, onFailed fires when no bitmap exists and image loading is off. onLoaded fires
 * when a cached or stored bitmap is set on the view.
 */
public interface ImageLoader$ImageLoaderCallback
{
  public abstract void onFailed(ImageView paramImageView, String paramString1, String paramString2);

  public abstract void onLoaded(ImageView paramImageView, Bitmap paramBitmap, String paramString1, String paramString2);
}
