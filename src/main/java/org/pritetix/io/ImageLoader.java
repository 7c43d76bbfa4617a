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
 * Loads images into views. It tries the bitmap cache keyed by paramString1, then FileManager by
 * paramString2, then starts a background LoaderTask. bitmapCache, dummyView and downloaders are
 * static and shared by every instance.
 */
public class ImageLoader
{
  public static final int NO_IMAGE = 0;
  private static BitmapCache bitmapCache;
  private static ImageView dummyView;
  /**
   * Keyed by paramString1. A later load of the same key replaces the earlier entry. This class
   * removes entries only in clearDownloaders.
   */
  private static HashMap<String, LoaderTask> downloaders = new HashMap();
  private static final ImageLoader.ImageLoaderCallback noOpCallback = new NoOpImageLoaderCallback();
  private Cfg cfg;
  private FileManager fileManager;
  private App app;
  private int placeholderResId;

  public ImageLoader(App paramApp)
  {
    this(paramApp, R.drawable.ic_image_loading);
    // dummyView is assigned only by this constructor. The two-argument constructor leaves any
    // earlier value in place.
    dummyView = new ImageView(paramApp);
  }

  public ImageLoader(App paramApp, int paramInt)
  {
    this.cfg = AppUtil.getCfg(paramApp);
    this.fileManager = AppUtil.getFileManager(paramApp);
    // Static, so each new instance replaces the cache that every instance uses.
    bitmapCache = AppUtil.getBitmapCache(paramApp);
    this.app = paramApp;
    this.placeholderResId = paramInt;
  }

  public static void clearDownloaders()
  {
    downloaders.clear();
  }

  public static HashMap getDownloaders()
  {
    // Returns the live map, not a copy.
    return downloaders;
  }

  /**
   * Returns null when the view is null or its tag is not a TaskTag.
   */
  private static LoaderTask getTaskForView(ImageView paramImageView)
  {
    if (paramImageView != null)
    {
      Object localObject = paramImageView.getTag();
      if ((localObject instanceof TaskTag))
        return (LoaderTask)((TaskTag)localObject).task.get();
    }
    return null;
  }

  /**
   * executeOnExecutor exists only from API 11, which is why every caller checks SDK_INT first.
   */
  @TargetApi(11)
  private static LoaderTask executeOnPool(String paramString1, String paramString2, LoaderTask paramLoaderTask)
  {
    return (LoaderTask)paramLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { paramString1, paramString2 });
  }

  /**
   * Starts a load without waiting and always returns null. Nothing starts when paramString1 is
   * null or the view is already loading that URL. The task is registered and tagged on the view
   * before it executes, so a following shouldStartLoad sees it.
   */
  private Bitmap loadAsync(ImageView paramImageView, String paramString1, String paramString2, ImageLoader.ImageLoaderCallback paramImageLoaderCallback)
  {
    if ((paramString1 != null) && (shouldStartLoad(paramString1, paramImageView)))
    {
      LoaderTask localLoaderTask = new LoaderTask(this, paramImageView, paramImageLoaderCallback);
      downloaders.put(paramString1, localLoaderTask);
      paramImageView.setTag(new TaskTag(localLoaderTask));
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
          executeOnPool(paramString1, paramString2, localLoaderTask);
        else
          localLoaderTask.execute(new String[] { paramString1, paramString2 });
      }
      catch (RejectedExecutionException localRejectedExecutionException)
      {
        Log.e("ImageLoader", "Thread execution was rejected, problem: " + localRejectedExecutionException.getMessage());
        return null;
      }
      catch (InterruptedException localInterruptedException)
      {
        Log.e("ImageLoader", "Thread execution was interrupted, problem: " + localInterruptedException.getMessage());
        return null;
      }
      catch (ExecutionException localExecutionException)
      {
        Log.e("ImageLoader", "Thread execution was interrupted, problem: " + localExecutionException.getMessage());
        return null;
      }
      catch (CancellationException localCancellationException)
      {
        Log.e("ImageLoader", "Thread execution was interrupted, problem: " + localCancellationException.getMessage());
        return null;
      }
      catch (TimeoutException localTimeoutException)
      {
        Log.e("ImageLoader", "Thread execution timedout, problem: " + localTimeoutException.getMessage());
        return null;
      }
    }
    return null;
  }

  /**
   * paramBoolean1 forces a load even if the same URL is already running, and waits for its result.
   * paramBoolean2 shows the placeholder first. Without waiting, or on any failure, the result is
   * null. A null URL only shows the placeholder.
   */
  private Bitmap loadBitmap(ImageView paramImageView, String paramString1, String paramString2, ImageLoader.ImageLoaderCallback paramImageLoaderCallback, boolean paramBoolean1, boolean paramBoolean2)
  {
    Bitmap localBitmap;
    if (paramString1 == null)
    {
      if (this.placeholderResId != 0)
        paramImageView.setImageResource(this.placeholderResId);
      localBitmap = null;
    }
    else
    {
      if ((shouldStartLoad(paramString1, paramImageView)) || (paramBoolean1))
      {
        if ((this.placeholderResId != 0) && (paramBoolean2))
          paramImageView.setImageResource(this.placeholderResId);
        LoaderTask localLoaderTask = new LoaderTask(this, paramImageView, paramImageLoaderCallback);
        downloaders.put(paramString1, localLoaderTask);
        paramImageView.setTag(new TaskTag(localLoaderTask));
        try
        {
          if (Build.VERSION.SDK_INT >= 11)
          {
            if (paramBoolean1)
              return (Bitmap)executeOnPool(paramString1, paramString2, localLoaderTask).get(60L, TimeUnit.SECONDS);
            executeOnPool(paramString1, paramString2, localLoaderTask);
          }
          else
          {
            if (paramBoolean1)
              return (Bitmap)localLoaderTask.execute(new String[] { paramString1, paramString2 }).get(60L, TimeUnit.SECONDS);
            localLoaderTask.execute(new String[] { paramString1, paramString2 });
          }
        }
        catch (RejectedExecutionException localRejectedExecutionException)
        {
          Log.e("ImageLoader", "Thread execution was rejected, problem: " + localRejectedExecutionException.getMessage());
        }
        catch (InterruptedException localInterruptedException)
        {
          Log.e("ImageLoader", "Thread execution was interrupted, problem: " + localInterruptedException.getMessage());
        }
        catch (ExecutionException localExecutionException)
        {
          Log.e("ImageLoader", "Thread execution was interrupted, problem: " + localExecutionException.getMessage());
        }
        catch (CancellationException localCancellationException)
        {
          Log.e("ImageLoader", "Thread execution was interrupted, problem: " + localCancellationException.getMessage());
        }
        catch (TimeoutException localTimeoutException)
        {
          Log.e("ImageLoader", "Thread execution timedout, problem: " + localTimeoutException.getMessage());
        }
      }
      localBitmap = null;
    }
    return localBitmap;
  }

  /**
   * Returns false only when the view's current task has the same URL. Otherwise it cancels that
   * task and returns true. dummyView skips this check, so widget loads never deduplicate or cancel
   * one another. When placeholderResId is non-zero, the reset image is placeholderResId.
   */
  private boolean shouldStartLoad(String paramString, ImageView paramImageView)
  {
    boolean bool = true;
    if (paramImageView != dummyView)
    {
      LoaderTask localLoaderTask = getTaskForView(paramImageView);
      if (localLoaderTask != null)
      {
        String str = LoaderTask.getUrl(localLoaderTask);
        if ((str != null) && (str.equals(paramString)))
        {
          bool = false;
          return bool;
        }
        localLoaderTask.cancel(true);
        if (this.placeholderResId != 0)
          paramImageView.setImageResource(this.placeholderResId);
      }
    }
    return bool;
  }

  public boolean loadImage(ImageView paramImageView, String paramString1, String paramString2)
  {
    return loadImage(paramImageView, paramString1, paramString2, noOpCallback);
  }

  /**
   * Returns false only when no bitmap was found and the user has turned image loading off. In that
   * case the view is hidden and onFailed is called. A bitmap read from FileManager is not added to
   * the cache here.
   */
  public boolean loadImage(ImageView paramImageView, String paramString1, String paramString2, ImageLoader.ImageLoaderCallback paramImageLoaderCallback)
  {
    boolean bool = true;
    Bitmap localBitmap1 = bitmapCache.get(paramString1);
    if (localBitmap1 == null)
      localBitmap1 = this.fileManager.getImage(paramString2);
    if ((localBitmap1 == null) && (this.cfg.userLoadImages()))
    {
      loadBitmap(paramImageView, paramString1, paramString2, paramImageLoaderCallback, false, true);
      // 0 is View.VISIBLE; 8, below, is View.GONE.
      paramImageView.setVisibility(0);
    }
    else if ((localBitmap1 == null) && (!this.cfg.userLoadImages()))
    {
      // Called for its side effect: it cancels any other task still bound to this view.
      shouldStartLoad(paramString1, paramImageView);
      paramImageLoaderCallback.onFailed(paramImageView, paramString1, paramString2);
      paramImageView.setVisibility(8);
      bool = false;
    }
    else
    {
      shouldStartLoad(paramString1, paramImageView);
      Bitmap localBitmap2 = localBitmap1;
      paramImageView.setImageBitmap(localBitmap2);
      paramImageLoaderCallback.onLoaded(paramImageView, localBitmap2, paramString1, paramString2);
      paramImageView.setVisibility(0);
    }
    return bool;
  }

  /**
   * Like loadImage, but it never reads FileManager and it starts the load through loadAsync.
   */
  public boolean loadImageForArticleDetailWhenOffline(ImageView paramImageView, String paramString1, String paramString2, ImageLoader.ImageLoaderCallback paramImageLoaderCallback)
  {
    boolean bool = true;
    Bitmap localBitmap1 = bitmapCache.get(paramString1);
    if ((localBitmap1 == null) && (this.cfg.userLoadImages()))
    {
      loadAsync(paramImageView, paramString1, paramString2, paramImageLoaderCallback);
      paramImageView.setVisibility(0);
    }
    else if ((localBitmap1 == null) && (!this.cfg.userLoadImages()))
    {
      shouldStartLoad(paramString1, paramImageView);
      paramImageLoaderCallback.onFailed(paramImageView, paramString1, paramString2);
      paramImageView.setVisibility(8);
      bool = false;
    }
    else
    {
      shouldStartLoad(paramString1, paramImageView);
      Bitmap localBitmap2 = localBitmap1;
      paramImageView.setImageBitmap(localBitmap2);
      paramImageLoaderCallback.onLoaded(paramImageView, localBitmap2, paramString1, paramString2);
      paramImageView.setVisibility(0);
    }
    return bool;
  }

  public boolean loadImageOffline(ImageView paramImageView, String paramString1, String paramString2)
  {
    return loadImageForArticleDetailWhenOffline(paramImageView, paramString1, paramString2, noOpCallback);
  }

  /**
   * Blocks for up to 60 seconds through dummyView, ignores userLoadImages, and returns null on
   * failure.
   */
  public Bitmap loadWidgetImage(String paramString1, String paramString2)
  {
    Bitmap localBitmap = bitmapCache.get(paramString1);
    if (localBitmap == null)
      localBitmap = loadBitmap(dummyView, paramString1, paramString2, noOpCallback, true, true);
    return localBitmap;
  }

  /**
   * When paramBoolean is true, no download ever starts: only a cached or stored bitmap is shown. A
   * bitmap read from FileManager is cached under paramString1. A null callback is allowed.
   */
  public void loadGalleryImage(ImageView paramImageView, String paramString1, String paramString2, ImageLoader.ImageLoaderCallback paramImageLoaderCallback, boolean paramBoolean)
  {
    Bitmap localBitmap = bitmapCache.get(paramString1);
    if (localBitmap == null)
    {
      localBitmap = this.fileManager.getImage(paramString2);
      if (localBitmap != null)
        bitmapCache.add(paramString1, localBitmap);
    }
    ImageLoader.ImageLoaderCallback localImageLoaderCallback;
    if (paramImageLoaderCallback == null)
      localImageLoaderCallback = noOpCallback;
    else
      localImageLoaderCallback = paramImageLoaderCallback;
    if ((localBitmap == null) && (!paramBoolean))
    {
      loadBitmap(paramImageView, paramString1, paramString2, localImageLoaderCallback, false, false);
    }
    else
    {
      shouldStartLoad(paramString1, paramImageView);
      if (localBitmap != null)
      {
        paramImageView.setImageBitmap(localBitmap);
        localImageLoaderCallback.onLoaded(paramImageView, localBitmap, paramString1, paramString2);
      }
    }
    // The URL is set even when nothing was loaded.
    if ((paramImageView instanceof TouchImageView))
      ((TouchImageView)paramImageView).setUrl(paramString1);
  }

  public static LoaderTask getLoaderTask(ImageView paramImageView)
  {
    return getTaskForView(paramImageView);
  }

  public static BitmapCache getBitmapCache() {
	return bitmapCache;
  }

  public static App getApp(ImageLoader paramImageLoader) {
	return paramImageLoader.app;
  }
  
  public static FileManager getFileManager(ImageLoader paramImageLoader) {
	return paramImageLoader.fileManager;
  }
  
  public static Cfg getCfg(ImageLoader paramImageLoader) {
    return paramImageLoader.cfg;	
  }

/**
 * Implemented by objects that can supply an ImageLoader.
 */
public static interface ImageLoaderHolder
{
  public abstract ImageLoader getImageLoader();
}

/**
 * In ImageLoader, onFailed fires when no bitmap exists and image loading is off. onLoaded fires
 * when a cached or stored bitmap is set on the view.
 */
public static interface ImageLoaderCallback
{
  public abstract void onFailed(ImageView paramImageView, String paramString1, String paramString2);

  public abstract void onLoaded(ImageView paramImageView, Bitmap paramBitmap, String paramString1, String paramString2);
}
}
