/*
 * Sends an HTTP request through the HttpClient given at construction and passes a successful body
 * to the subclass's handle, together with the request URL and the entity's declared length.
 * executeGet and executeGetGzip only build a GET request before calling execute. A non-200 status,
 * a null stream, or any exception from the client or from handle reaches the caller unchanged,
 * checked ones included, although execute declares none. The stream is closed once handle returns
 * or throws, so handle must finish reading before it returns.
 */
package org.pritetix.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.pritetix.util.io.HttpUtil;

public abstract class AbstractDownloader<H extends DownloadHandler>
{
  private HttpClient httpClient;

  public AbstractDownloader(HttpClient httpClient)
  {
    this.httpClient = httpClient;
  }

  public void execute(HttpUriRequest request, H handler)
  {
    try
    {
      HttpResponse httpResponse = httpClient.execute(request);
      int statusCode = httpResponse.getStatusLine().getStatusCode();
      // Only 200 counts as success; a 204 or 206, for example, also ends in an IOException.
      if (statusCode != HttpStatus.SC_OK)
      {
        // The unread body is released, so the client's connection can serve the next request.
        EntityUtils.consume(httpResponse.getEntity());
        throw new IOException("HTTP error status: " + statusCode);
      }
      InputStream is = HttpUtil.getResponseStream(httpResponse);
      if (is == null)
        throw new DownloadHandler.HandlerException("Response stream is empty");
      try
      {
        String url = request.getURI().toURL().toString();
        // Apache's getContentLength gives a negative number when the length is unknown, and that
        // value is passed on unchanged.
        long contentLength = httpResponse.getEntity().getContentLength();
        handle(is, url, contentLength, handler);
      }
      finally
      {
        is.close();
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  public void executeGet(String url, H handler)
  {
    execute(new HttpGet(url), handler);
  }

  public void executeGetGzip(String url, H handler) throws IOException
  {
    HttpGet request = new HttpGet(url);
    HttpUtil.addGzipEncoding(request);
    HttpUtil.addKeepAlive(request, 30);
    execute(request, handler);
  }

  protected abstract void handle(InputStream is, String requestUrl, long contentLength, H handler)
    throws IOException;

  // Rethrows any throwable, checked ones included, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
