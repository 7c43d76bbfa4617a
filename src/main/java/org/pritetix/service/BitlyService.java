/*
 * Obtains a Bitly access token and turns a long article URL into a short link that carries an app
 * deep link. Constructing an instance starts a BitlyAuthTask with that instance, and getInstance
 * keeps one shared instance whose token can be stored through setAccessToken. getBitlyLink first
 * requests a token on the calling thread if none is held. It then sends a GET to the configured
 * save-link URL with the token, the long URL and a JSON deep-link array as query parameters, and
 * parseBitlyResponse pulls the short link out of the reply.
 */
package org.pritetix.service;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import gov.bbg.rfa.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pritetix.app.AppUtil;

import unnamed.BitlyAuthTask;

public class BitlyService {

  private static final String logTag = BitlyService.class.getSimpleName();
  private String accessToken;
  /**
   * Checked against both the HTTP status of the save-link request and the status_code field inside
   * its JSON body; parseBitlyResponse also accepts 304 in that field.
   */
  private final int httpOk = 200;
  private final int httpNotModified = 304;
  private final int httpServerError = 500;

  private final String clientIdParam = "client_id";
  private final String clientSecretParam = "client_secret";

  private final String statusCodeKey = "status_code";
  private final String dataKey = "data";
  private final String linkKey = "link";
  private final String linkSaveKey = "link_save";

  /**
   * One shared instance, created lazily by getInstance; its token field starts null until
   * something stores a token.
   */
  private static BitlyService instance;
  
  /**
   * Runs the token request on the calling thread, so it does network I/O there. It returns null on
   * an I/O error and an empty string on a non-200 reply.
   */
  public static String fetchAccessToken(Context context) {
	  return requestAccessToken(context);
  }
  
  /**
   * Construction only starts the background token fetch. Until that task finishes accessToken
   * stays null, and getBitlyLink covers that case by fetching a token itself.
   */
  public BitlyService(Context context) {
	//Fetch token Asynchronously
	BitlyAuthTask authTask = new BitlyAuthTask(this, context);
	authTask.execute("");
  }

  /**
   * After the first call the same instance is returned, and the context passed on later calls is
   * not used.
   */
  public static BitlyService getInstance(Context context) {
	 if (instance == null) {
		instance = new BitlyService(context);
	 }
	 return instance;
  }
  
  public String getBitlyLink(String longUrl, String articleId, Context context) {

    // A token is requested only when none is held. A null or empty result leaves the field as it
    // was, and the short-link request is made anyway.
    if (getAccessToken() == null || getAccessToken().isEmpty()) {
      String accessToken = requestAccessToken(context);
      if (accessToken != null && !accessToken.isEmpty()) {
        this.accessToken = accessToken;
      }
    }

    String result = requestShortLink(longUrl, articleId, context);
    return result;
  }


  /**
   * POSTs the client id and secret as a form body to the configured authorization URL, with a
   * Basic header built from the stored username and password. On HTTP 200 the whole response body
   * is returned as the token text.
   */
  private static String requestAccessToken(Context context) {
    String result = null;
    try {
      DefaultHttpClient client = new DefaultHttpClient();
      HttpPost post = new HttpPost(AppUtil.getCfg(context).urlBitlyAuthorization());

      //set header params
      String username = context.getString(R.string.entity_bitly_username);
      String password = context.getString(R.string.entity_bitly_password);

      StringBuilder userpass = new StringBuilder();
      userpass.append(username);
      userpass.append(":");
      userpass.append(password);
      String preEncoded = userpass.toString().trim();

      StringBuilder preEncodedHeaderValue = new StringBuilder();
      preEncodedHeaderValue.append("Basic ");

      // Base64.DEFAULT ends its output with a newline; the trim below removes it so the header
      // value stays on one line.
      String encoded = Base64.encodeToString(preEncoded.getBytes(), Base64.DEFAULT);

      preEncodedHeaderValue.append(encoded.trim());

      post.addHeader(context.getString(R.string.bitly_header_authorization), preEncodedHeaderValue.toString().trim());

      //set post body
      String clientId = context.getString(R.string.entity_bitly_client_id);
      String clientSecret = context.getString(R.string.entity_bitly_client_secret);

      StringBuilder postBody = new StringBuilder();
      // Builds the body as client_id=...&client_secret=..., with the values appended exactly as
      // read from resources.
      postBody.append("client_id");
      postBody.append("=");
      postBody.append(clientId);
      postBody.append("&");
      postBody.append("client_secret");
      postBody.append("=");
      postBody.append(clientSecret);

      String postString = postBody.toString();

      ByteArrayEntity entity = new ByteArrayEntity(postString.getBytes("UTF-8"));
      post.setEntity(entity);

      //Receive response
      HttpResponse response = client.execute(post);
      int statusCode = response.getStatusLine().getStatusCode();
      if (statusCode == 200) {
        String tmpResult = EntityUtils.toString(response.getEntity());
        result = tmpResult;
      } else {
        result = "";
      }
    } catch (ClientProtocolException e) {
      Log.e(logTag, "Error during authentication --->", e);

    } catch (IOException e) {
      Log.e(logTag, "Error during authentication --->", e);
    }

    return result;
  }

  /**
   * Sends the access token, the long URL and a one-element JSON array as query parameters. The
   * array holds the app id and the path article/<articleId>; for example articleId 42 gives
   * article/42. The encoded parameters are appended straight onto the configured save-link URL, so
   * that URL has to supply its own '?' or '&' separator.
   */
  private String requestShortLink(String longUrl, String articleId, Context context) {
    String result = null;

    try {
      DefaultHttpClient client = new DefaultHttpClient();

      //Get access_token
      List<NameValuePair> qparams = new ArrayList<NameValuePair>();
      String accesToken = getAccessToken();
      String accessTokenParam = context.getString(R.string.bitly_url_param_accesstoken);
      qparams.add(new BasicNameValuePair(accessTokenParam, accesToken));

      //Get longUrl
      String longUrlParam = context.getString(R.string.bitly_url_param_longurl);
      qparams.add(new BasicNameValuePair(longUrlParam, longUrl));

      //Get Deep_link
      String deepLinksParam = context.getString(R.string.bitly_url_param_deeplinks);

      JSONArray jsonDeeplinks = new JSONArray();
      JSONObject deepLink = new JSONObject();

      String appIdKey = context.getString(R.string.bitly_url_param_app_id);
      String appIdValue = context.getString(R.string.entity_bitly_android_id);

      String appPathKey = context.getString(R.string.bitly_url_param_app_uri_path);
      String appPathValue = "article/" + articleId;

      deepLink.put(appIdKey, appIdValue);
      deepLink.put(appPathKey, appPathValue);

      jsonDeeplinks.put(deepLink);
      String deeplinksValue = jsonDeeplinks.toString();
      qparams.add(new BasicNameValuePair(deepLinksParam, deeplinksValue));

      // format percent-encodes every name and value, so the JSON array text and the long URL each
      // travel as a single parameter value.
      String paramsStr = URLEncodedUtils.format(qparams, "UTF-8");
      String urlStr = AppUtil.getCfg(context).urlBitlySaveLink();
      StringBuilder urlBuilder = new StringBuilder();
      urlBuilder.append(urlStr);
      urlBuilder.append(paramsStr);

      String urlToUse = urlBuilder.toString();
      HttpGet get = new HttpGet(urlToUse);

      //Receive response
      HttpResponse response = client.execute(get);

      int statusCode = response.getStatusLine().getStatusCode();

      // Only an HTTP 200 body is parsed; any other status gives null.
      if (statusCode == httpOk) {
        String tmpResult = EntityUtils.toString(response.getEntity());
        result = tmpResult;
        result = parseBitlyResponse(result);
      } else {
        result = null;
      }


    } catch (ClientProtocolException e) {
      Log.e(logTag, "Error requesting short link --->", e);
    } catch (IOException e) {
      Log.e(logTag, "Error requesting short link --->", e);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Expects JSON shaped as {status_code, data:{link_save:{link}}}. A status_code of 200 or 304
   * with a link_save object yields its link; other codes or a missing link_save yield null. A
   * missing status_code or data field, or text that is not JSON, throws JSONException.
   */
  public String parseBitlyResponse(String jsonResponse) throws JSONException {

    JSONObject json = new JSONObject(jsonResponse);
    String result = null;
    int statusCode = json.getInt(statusCodeKey);

    if (statusCode == httpOk || statusCode == httpNotModified) {
      JSONObject dataObject = json.getJSONObject(dataKey);
      JSONObject linkSaveObject = null;
      if (dataObject.has(linkSaveKey)) {
        linkSaveObject = dataObject.getJSONObject(linkSaveKey);
        result = linkSaveObject.getString(linkKey);
      }
    }
    return result;
  }

  /**
   * Lets code outside this class store a token into a given instance. The value is kept exactly as
   * given, including null or empty.
   */
  public static void setAccessToken(BitlyService instance, String token) {
	instance.accessToken = token;
  }

  public String getAccessToken() {
    return accessToken;
  }
}
