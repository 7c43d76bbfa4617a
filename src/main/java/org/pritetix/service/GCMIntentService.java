/*
 * Handles GCM callbacks: registration, unregistration, incoming push messages and errors. On
 * registration it stores the id in the user config and, if the device is not yet marked as
 * registered on the server, posts the id there through GCMServerUtil. On unregistration it posts
 * the removal when that flag is set. Every message shows a notification, and a message with an
 * article id also starts a GcmMessageTask with the id and title.
 */
package org.pritetix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.util.NotificationUtil;

import unnamed.GcmMessageTask;

public class GCMIntentService extends GCMBaseIntentService
{
  public final static String EXTRA_URL = "url";

  public GCMIntentService()
  {
    super("");
  }

  @Override
  protected String[] getSenderIds(Context context)
  {
    // GCM registers against this single sender id, which comes from configuration.
    return new String[] { AppUtil.getCfg(context).applicationGcmSenderId() };
  }

  @Override
  protected void onRegistered(Context context, String regId)
  {
    Log.i("GCMIntentService", "Device registered: regId = " + regId);
    AppUtil.getCfg(getApplicationContext()).userGcmRegistrationId(regId);
    if (!GCMRegistrar.isRegisteredOnServer(context))
    {
      GCMServerUtil.registerOnServer((App) getApplication(), regId);
    }
  }

  @Override
  protected void onUnregistered(Context context, String regId)
  {
    Log.i("GCMIntentService", "Device unregistered");

    if (GCMRegistrar.isRegisteredOnServer(context))
    {
      GCMServerUtil.unregisterFromServer((App) getApplication(), regId);
    }
  }

  @Override
  protected void onMessage(Context context, Intent intent)
  {
    try
    {
      String articleID = intent.getStringExtra("id");
      String url = intent.getStringExtra("url");
      String title = intent.getStringExtra("title");

      // Both branches show the notification, but only a message with an id starts the task. The
      // url extra becomes the notification's message text.
      if (TextUtils.isEmpty(articleID))
      {
        showNotification(context, articleID, title, url);
      }
      else
      {
        showNotification(context, articleID, title, url);
        new GcmMessageTask(this).execute(articleID, title);
      }
    }
    catch (Exception exception)
    {
      // Any failure here, including one from starting the task, is logged rather than passed on.
      Log.e("GCMIntentService", exception.getMessage(), exception);
    }
  }

  @Override
  protected void onDeletedMessages(Context context, int total)
  {
    Log.i("GCMIntentService", "Received deleted messages notification. Total: " + total);
  }

  @Override
  public void onError(Context context, String errorId)
  {
    Log.i("GCMIntentService", "Received error: " + errorId);
  }

  @Override
  protected boolean onRecoverableError(Context context, String errorId)
  {
    Log.i("GCMIntentService", "Received recoverable error: " + errorId);
    return super.onRecoverableError(context, errorId);
  }

  private void showNotification(Context context, String articleId, String header, String message)
  {
    // Id 2 keeps push notifications apart from the downloader's id 1. Each new message replaces
    // the previous push notification.
    Notification notification = NotificationUtil.gcmNotification(this, articleId, header, message);
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
      .notify(2, notification);
  }

}
