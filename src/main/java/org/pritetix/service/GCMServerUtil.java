/*
 * Talks to the app's own push registration server on behalf of GCM. checkRegistration works out
 * what is missing. If the device has no GCM registration it starts one; if only the server side is
 * missing it starts a RegisterOnServerTask thread. registerOnServer and unregisterFromServer post
 * a form built by buildParams through postForm. registerOnServer sets GCMRegistrar's
 * registered-on-server flag only when the post succeeds, while unregisterFromServer clears the
 * flag on every outcome.
 */
package org.pritetix.service;

import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;
import org.pritetix.util.MD5Util;

import unnamed.RegisterOnServerTask;

/**
 * Helper class used to communicate with the GCM registration server.
 */
public class GCMServerUtil
{
  /**
   * Shared source of the random part of the first retry delay.
   */
  private static final Random random = new Random();

  /**
   * Checks the GCM registration and registers the device where needed.
   */
  public static void checkRegistration(App app)
  {
    // Does nothing when the user setting has push registration off. Any exception from the device
    // or manifest checks ends the method without a report.
    if (AppUtil.getCfg(app).userGcmRegister())
    {
      try
      {
        GCMRegistrar.checkDevice(app);
        GCMRegistrar.checkManifest(app);

        boolean registered = GCMRegistrar.isRegistered(app);
        boolean registeredOnServer = GCMRegistrar.isRegisteredOnServer(app);

        if (registered && registeredOnServer)
        {
          return;
        }

        if (!registered)
        {
          String ownerId = AppUtil.getCfg(app).applicationGcmSenderId();
          // The sender id is used only if it is made up entirely of digits, such as 123456; a
          // value containing letters skips registration.
          if (ownerId.matches("\\d+"))
          {
            GCMRegistrar.register(app, ownerId);
          }
        }
        else if (registered && !registeredOnServer)
        {
          String regId = GCMRegistrar.getRegistrationId(app);
          // Runs on its own thread so the server call stays off the calling thread.
          new Thread(new RegisterOnServerTask(app, regId)).start();
        }
      }
      catch (Exception e)
      {
        return;
      }
    }
  }

  /**
   * Register this account/device pair within the server.
   * 
   * @return whether the registration succeeded or not.
   */
  public static boolean registerOnServer(App app, String regId)
  {
    String serverUrl = AppUtil.getCfg(app).urlGcmRegister();
    Map<String, String> params = buildParams(app, regId);
    // Allows up to five attempts. The first wait is between 2000 and 2999 ms and doubles after
    // each failure, for example 2500, 5000, 10000, 20000 ms. There is no wait after the fifth
    // failure.
    long backoff = 2000 + random.nextInt(1000);
    for (int i = 1; i <= 5; i++)
    {
      Log.d("GCMServerUtil", "Attempt #" + i + " to register");
      try
      {
        postForm(serverUrl, params);
        GCMRegistrar.setRegisteredOnServer(app, true);
        String message = "registering device (regId = " + regId + ")";
        Log.i("GCMServerUtil", message);
        return true;
      }
      catch (IOException e)
      {
        Log.e("GCMServerUtil", "Failed to register on attempt " + i, e);
        if (i == 5)
        {
          break;
        }
        try
        {
          Thread.sleep(backoff);
        }
        catch (InterruptedException e1)
        {
          // Sets the interrupt flag again so the caller can see the interruption, then gives up
          // and returns false.
          Thread.currentThread().interrupt();
          return false;
        }
        backoff *= 2;
      }
    }
    return false;
  }

  /**
   * Unregister this account/device pair within the server.
   */
  public static void unregisterFromServer(App app, String regId)
  {
    Log.i("GCMServerUtil", "unregistering device (regId = " + regId + ")");
    String serverUrl = AppUtil.getCfg(app).urlGcmUnregister();
    Map<String, String> params = buildParams(app, regId);
    try
    {
      postForm(serverUrl, params);
      GCMRegistrar.setRegisteredOnServer(app, false);
    }
    catch (Exception e)
    {
      Log.e("GCMServerUtil", "Failed to unregister", e);
      // The flag is cleared even when the post fails, so locally the device counts as unregistered
      // either way.
      GCMRegistrar.setRegisteredOnServer(app, false);
    }
  }

  /**
   * Issue a POST request to the server.
   * 
   * @param endpoint endpoint URL.
   * @param params request parameters.
   * 
   * @throws java.io.IOException propagated from POST.
   */
  private static void postForm(String endpoint, Map<String, String> params) throws IOException
  {
    // Joins params as key=value pairs separated by &, in the map's iteration order, and posts them
    // with a fixed length. A malformed endpoint becomes IllegalArgumentException, and any status
    // other than 200 is raised as IOException. The connection is disconnected on every path.
    URL url;
    try
    {
      url = new URL(endpoint);
    }
    catch (MalformedURLException e)
    {
      throw new IllegalArgumentException("invalid url: " + endpoint);
    }
    StringBuilder bodyBuilder = new StringBuilder();
    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
    // constructs the POST body using the parameters
    while (iterator.hasNext())
    {
      Map.Entry<String, String> param = iterator.next();
      bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
      if (iterator.hasNext())
      {
        bodyBuilder.append('&');
      }
    }
    String body = bodyBuilder.toString();
    Log.v("GCMServerUtil", "Posting to " + url);
    byte[] bytes = body.getBytes();
    HttpURLConnection conn = null;
    try
    {
      conn = (HttpURLConnection) url.openConnection();
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      // Fixed-length mode needs the exact byte count, so it uses the length of the same array that
      // is written below.
      conn.setFixedLengthStreamingMode(bytes.length);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
      // post the request
      OutputStream out = conn.getOutputStream();
      out.write(bytes);
      out.close();
      // handle the response
      int status = conn.getResponseCode();
      if (status != 200)
      {
        throw new IOException("Post failed with error code " + status);
      }
    }
    finally
    {
      if (conn != null)
      {
        conn.disconnect();
      }
    }
  }

  /**
   * Secret is the MD5Util.diggest of platform, underscore and device key; for example, platform P
   * and key K hash the text P_K. The server receives the platform, device key, service code and
   * this secret.
   */
  private static Map<String, String> buildParams(App app, String deviceKey)
  {
    String serviceCode = AppUtil.getCfg(app).serviceGcmCode();
    String platform = AppUtil.getCfg(app).applicationPlatformCode();
    String secret = MD5Util.diggest(platform + "_" + deviceKey);

    Map<String, String> params = new HashMap<String, String>();
    params.put("Platform", platform);
    params.put("DeviceKey", deviceKey);
    params.put("ServiceCode", serviceCode);
    params.put("Secret", secret);

    return params;
  }
}
