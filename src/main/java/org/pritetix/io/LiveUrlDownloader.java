package org.pritetix.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.HttpClient;

/**
 * Keeps the first URL-like text found in the response body.
 */
public class LiveUrlDownloader extends AbstractDownloader<LiveUrlDownloader$LiveUrlHandler>
{
  public LiveUrlDownloader(HttpClient paramHttpClient)
  {
    super(paramHttpClient);
  }

  @Override
  protected void handle(InputStream paramInputStream, String paramString, long paramLong, LiveUrlDownloader$LiveUrlHandler paramLiveUrlHandler)
    throws IOException
  {
    // The request URL and content length are not used.
    paramLiveUrlHandler.handle(paramInputStream);
  }
}
