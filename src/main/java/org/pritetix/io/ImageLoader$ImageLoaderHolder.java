package org.pritetix.io;

/**
 * Implemented by objects that can supply an ImageLoader.
 */
public interface ImageLoader$ImageLoaderHolder
{
  public abstract ImageLoader getImageLoader();
}
