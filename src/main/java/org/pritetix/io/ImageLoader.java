/*
 * Shows images in ImageViews from memory, local storage or a background download, and records each
 * download both in a static map and in the view's tag. Each public load method picks a source and
 * calls shouldStartLoad before changing the view, so an older task on the same view is cancelled.
 * loadBitmap and loadAsync create a LoaderTask, register it under its URL and tag the view with
 * it, then run it on AsyncTask's thread pool, or with plain execute below API level 11. The
 * returned flag, the view's visibility and the callback tell callers whether an image was shown.
 */
package org.pritetix.io;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import gov.bbg.rfa.R;

import java.util.HashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.app.BitmapCache;
import org.pritetix.app.Cfg;
import org.pritetix.app.FileManager;
import org.pritetix.ui.widget.TouchImageView;

import unnamed.LoaderTask;
import unnamed.NoOpImageLoaderCallback;
import unnamed.TaskTag;

/**
 * Loads images into views. It tries the bitmap cache keyed by url, then FileManager by
 * fileName, then starts a background LoaderTask. bitmapCache, dummyView and downloaders are
 * static and shared by every instance.
 */
public class ImageLoader
{
  public static final int NO_IMAGE = 0;
  /**
   * Every constructor reassigns this from the App, so all instances use the cache fetched by the
   * most recently built loader.
   */
  private static BitmapCache bitmapCache;
  /**
   * Assigned only by the one-argument constructor, after the delegated constructor has run. Each
   * such construction replaces it.
   */
  private static ImageView dummyView;
  /**
   * Keyed by url. A later load of the same key replaces the earlier entry. This class
   * removes entries only in clearDownloaders.
   */
  private static HashMap<String, LoaderTask> downloaders = new HashMap();
  private static final ImageLoader.ImageLoaderCallback noOpCallback = new NoOpImageLoaderCallback();
  private Cfg cfg;
  private FileManager fileManager;
  private App app;
  /**
   * Zero means that no placeholder is ever drawn by this class.
   */
  private int placeholderResId;

  public ImageLoader(App app)
  {
    this(app, R.drawable.ic_image_loading);
    dummyView = new ImageView(app);
  }

  public ImageLoader(App app, int placeholderResId)
  {
    this.cfg = AppUtil.getCfg(app);
    this.fileManager = AppUtil.getFileManager(app);
    bitmapCache = AppUtil.getBitmapCache(app);
    this.app = app;
    this.placeholderResId = placeholderResId;
  }

  public static void clearDownloaders()
  {
    downloaders.clear();
  }

  public static HashMap getDownloaders()
  {
    return downloaders;
  }

  /**
   * Views without a TaskTag, and null views, give null. So does a tag whose task reference returns
   * null.
   */
  private static LoaderTask getTaskForView(ImageView imageView)
  {
    if (imageView != null)
    {
      Object tag = imageView.getTag();
      if ((tag instanceof TaskTag))
        return (LoaderTask)((TaskTag)tag).task.get();
    }
    return null;
  }

  /**
   * Called only when SDK_INT is at least 11, the level that executeOnExecutor needs. The two
   * strings reach the task as url and fileName, in that order.
   */
  @TargetApi(11)
  private static LoaderTask executeOnPool(String url, String fileName, LoaderTask task)
  {
    return (LoaderTask)task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url, fileName });
  }

  /**
   * Starts a load without waiting and always returns null. Nothing starts when url is
   * null or the view is already loading that URL. The task is registered and tagged on the view
   * before it executes, so a following shouldStartLoad sees it.
   */
  private Bitmap loadAsync(ImageView imageView, String url, String fileName, ImageLoader.ImageLoaderCallback callback)
  {
    if ((url != null) && (shouldStartLoad(url, imageView)))
    {
      LoaderTask task = new LoaderTask(this, imageView, callback);
      // This replaces any entry for the same URL, even when another view registered it.
      downloaders.put(url, task);
      imageView.setTag(new TaskTag(task));
      try
      {
        // Never taken; lets the checked exception handlers below compile.
        if (false)
          throw (InterruptedException) null;
        if (false)
          throw (ExecutionException) null;
        if (false)
          throw (TimeoutException) null;
        if (Build.VERSION.SDK_INT >= 11)
          executeOnPool(url, fileName, task);
        else
          task.execute(new String[] { url, fileName });
      }
      catch (RejectedExecutionException e)
      {
        Log.e("ImageLoader", "Thread execution was rejected, problem: " + e.getMessage());
        return null;
      }
      catch (InterruptedException e)
      {
        Log.e("ImageLoader", "Thread execution was interrupted, problem: " + e.getMessage());
        return null;
      }
      catch (ExecutionException e)
      {
        Log.e("ImageLoader", "Thread execution was interrupted, problem: " + e.getMessage());
        return null;
      }
      catch (CancellationException e)
      {
        Log.e("ImageLoader", "Thread execution was interrupted, problem: " + e.getMessage());
        return null;
      }
      catch (TimeoutException e)
      {
        Log.e("ImageLoader", "Thread execution timedout, problem: " + e.getMessage());
        return null;
      }
    }
    return null;
  }

  /**
   * forceAndWait forces a load even if the same URL is already running, and waits for its result.
   * showPlaceholder shows the placeholder first. Without waiting, or on any failure, the result is
   * null. A null URL only shows the placeholder.
   */
  private Bitmap loadBitmap(ImageView imageView, String url, String fileName, ImageLoader.ImageLoaderCallback callback, boolean forceAndWait, boolean showPlaceholder)
  {
    Bitmap bitmap;
    if (url == null)
    {
      if (this.placeholderResId != 0)
        imageView.setImageResource(this.placeholderResId);
      bitmap = null;
    }
    else
    {
      // Because of short-circuit order, shouldStartLoad always runs first. An older task on the
      // view is therefore cancelled even when forceAndWait makes its result irrelevant.
      if ((shouldStartLoad(url, imageView)) || (forceAndWait))
      {
        if ((this.placeholderResId != 0) && (showPlaceholder))
          imageView.setImageResource(this.placeholderResId);
        LoaderTask task = new LoaderTask(this, imageView, callback);
        downloaders.put(url, task);
        imageView.setTag(new TaskTag(task));
        try
        {
          if (Build.VERSION.SDK_INT >= 11)
          {
            // The calling thread blocks for up to 60 seconds. A timeout, interruption, task
            // exception or cancellation is only logged, and the method falls through to return
            // null.
            if (forceAndWait)
              return (Bitmap)executeOnPool(url, fileName, task).get(60L, TimeUnit.SECONDS);
            executeOnPool(url, fileName, task);
          }
          else
          {
            if (forceAndWait)
              return (Bitmap)task.execute(new String[] { url, fileName }).get(60L, TimeUnit.SECONDS);
            task.execute(new String[] { url, fileName });
          }
        }
        catch (RejectedExecutionException e)
        {
          Log.e("ImageLoader", "Thread execution was rejected, problem: " + e.getMessage());
        }
        catch (InterruptedException e)
        {
          Log.e("ImageLoader", "Thread execution was interrupted, problem: " + e.getMessage());
        }
        catch (ExecutionException e)
        {
          Log.e("ImageLoader", "Thread execution was interrupted, problem: " + e.getMessage());
        }
        catch (CancellationException e)
        {
          Log.e("ImageLoader", "Thread execution was interrupted, problem: " + e.getMessage());
        }
        catch (TimeoutException e)
        {
          Log.e("ImageLoader", "Thread execution timedout, problem: " + e.getMessage());
        }
      }
      // Reached after starting a non-waiting load, after a logged failure, or when the view is
      // already loading this URL.
      bitmap = null;
    }
    return bitmap;
  }

  /**
   * Returns false only when the view's current task has the same URL. Otherwise it cancels that
   * task and returns true. dummyView skips this check, so widget loads never deduplicate or cancel
   * one another. When placeholderResId is non-zero, the reset image is placeholderResId.
   */
  private boolean shouldStartLoad(String url, ImageView imageView)
  {
    boolean start = true;
    if (imageView != dummyView)
    {
      LoaderTask task = getTaskForView(imageView);
      if (task != null)
      {
        String taskUrl = LoaderTask.getUrl(task);
        // A task with a null URL never matches, so it is always cancelled.
        if ((taskUrl != null) && (taskUrl.equals(url)))
        {
          start = false;
          return start;
        }
        task.cancel(true);
        if (this.placeholderResId != 0)
          imageView.setImageResource(this.placeholderResId);
      }
    }
    return start;
  }

  public boolean loadImage(ImageView imageView, String url, String fileName)
  {
    return loadImage(imageView, url, fileName, noOpCallback);
  }

  /**
   * Returns false only when neither the cache nor FileManager has the image and the user setting
   * disables loading. The view is then GONE (8) and onFailed fires. When a download starts, the
   * view stays VISIBLE (0) with the placeholder, and true is returned before the image arrives. A
   * bitmap read from FileManager here is not added to the cache.
   */
  public boolean loadImage(ImageView imageView, String url, String fileName, ImageLoader.ImageLoaderCallback callback)
  {
    boolean visible = true;
    Bitmap bitmap = bitmapCache.get(url);
    if (bitmap == null)
      bitmap = this.fileManager.getImage(fileName);
    if ((bitmap == null) && (this.cfg.userLoadImages()))
    {
      loadBitmap(imageView, url, fileName, callback, false, true);
      imageView.setVisibility(0);
    }
    else if ((bitmap == null) && (!this.cfg.userLoadImages()))
    {
      // Called only to cancel the view's older task; the result is ignored.
      shouldStartLoad(url, imageView);
      callback.onFailed(imageView, url, fileName);
      imageView.setVisibility(8);
      visible = false;
    }
    else
    {
      shouldStartLoad(url, imageView);
      Bitmap shownBitmap = bitmap;
      imageView.setImageBitmap(shownBitmap);
      callback.onLoaded(imageView, shownBitmap, url, fileName);
      imageView.setVisibility(0);
    }
    return visible;
  }

  /**
   * Branches like loadImage but skips FileManager and downloads through loadAsync, which draws the
   * placeholder only when shouldStartLoad cancels an older task.
   */
  public boolean loadImageForArticleDetailWhenOffline(ImageView imageView, String url, String fileName, ImageLoader.ImageLoaderCallback callback)
  {
    boolean visible = true;
    Bitmap bitmap = bitmapCache.get(url);
    if ((bitmap == null) && (this.cfg.userLoadImages()))
    {
      loadAsync(imageView, url, fileName, callback);
      imageView.setVisibility(0);
    }
    else if ((bitmap == null) && (!this.cfg.userLoadImages()))
    {
      shouldStartLoad(url, imageView);
      callback.onFailed(imageView, url, fileName);
      imageView.setVisibility(8);
      visible = false;
    }
    else
    {
      shouldStartLoad(url, imageView);
      Bitmap shownBitmap = bitmap;
      imageView.setImageBitmap(shownBitmap);
      callback.onLoaded(imageView, shownBitmap, url, fileName);
      imageView.setVisibility(0);
    }
    return visible;
  }

  public boolean loadImageOffline(ImageView imageView, String url, String fileName)
  {
    return loadImageForArticleDetailWhenOffline(imageView, url, fileName, noOpCallback);
  }

  /**
   * Skips FileManager and the user setting, and waits on dummyView for up to 60 seconds, blocking
   * the caller. It returns the cached bitmap or the task's result, and null on failure or timeout.
   */
  public Bitmap loadWidgetImage(String url, String fileName)
  {
    Bitmap bitmap = bitmapCache.get(url);
    if (bitmap == null)
      bitmap = loadBitmap(dummyView, url, fileName, noOpCallback, true, true);
    return bitmap;
  }

  /**
   * When skipDownload is true, no download ever starts: only a cached or stored bitmap is shown. A
   * bitmap read from FileManager is cached under url. A null callback is allowed.
   */
  public void loadGalleryImage(ImageView imageView, String url, String fileName, ImageLoader.ImageLoaderCallback callback, boolean skipDownload)
  {
    Bitmap bitmap = bitmapCache.get(url);
    if (bitmap == null)
    {
      bitmap = this.fileManager.getImage(fileName);
      if (bitmap != null)
        bitmapCache.add(url, bitmap);
    }
    ImageLoader.ImageLoaderCallback effectiveCallback;
    if (callback == null)
      effectiveCallback = noOpCallback;
    else
      effectiveCallback = callback;
    if ((bitmap == null) && (!skipDownload))
    {
      // showPlaceholder is false, so during the download the view keeps its current image, unless
      // shouldStartLoad cancels an older task and draws the placeholder.
      loadBitmap(imageView, url, fileName, effectiveCallback, false, false);
    }
    else
    {
      // With skipDownload set and nothing stored, the view is left as it is and onFailed is not
      // called.
      shouldStartLoad(url, imageView);
      if (bitmap != null)
      {
        imageView.setImageBitmap(bitmap);
        effectiveCallback.onLoaded(imageView, bitmap, url, fileName);
      }
    }
    // The URL is handed to a TouchImageView on every path, including when nothing was shown.
    if ((imageView instanceof TouchImageView))
      ((TouchImageView)imageView).setUrl(url);
  }

  public static LoaderTask getLoaderTask(ImageView imageView)
  {
    return getTaskForView(imageView);
  }

  public static BitmapCache getBitmapCache() {
	return bitmapCache;
  }

  /**
   * Static getters that read the fields of the loader passed in.
   */
  public static App getApp(ImageLoader loader) {
	return loader.app;
  }
  
  public static FileManager getFileManager(ImageLoader loader) {
	return loader.fileManager;
  }
  
  public static Cfg getCfg(ImageLoader loader) {
    return loader.cfg;	
  }

public static interface ImageLoaderHolder
{
  public abstract ImageLoader getImageLoader();
}

/**
 * This class calls onFailed only when loading is disabled and nothing is stored, and onLoaded only
 * for cached or stored bitmaps. Callbacks for downloads are left to the LoaderTask that receives
 * the callback.
 */
public static interface ImageLoaderCallback
{
  public abstract void onFailed(ImageView imageView, String url, String fileName);

  public abstract void onLoaded(ImageView imageView, Bitmap bitmap, String url, String fileName);
}
}
