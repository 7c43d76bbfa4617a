/*
 * Collects a response body into the handler's css string, adding a newline after each line read.
 */
package org.pritetix.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.pritetix.common.Stoppable;

public class CSSDownloader extends AbstractDownloader<CSSDownloader.CSSHandler>
{
  public CSSDownloader(HttpClient httpClient)
  {
    super(httpClient);
  }

  @Override
  protected void handle(InputStream is, String requestUrl, long contentLength, CSSDownloader.CSSHandler handler)
    throws IOException
  {
    // No charset is given, so the bytes are decoded with the platform default.
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder cssBuilder = new StringBuilder();
    String line;
    // The stop check runs after each appended line. A stop before the end of the stream leaves
    // without assigning css, so getCss then returns its earlier value, which starts as the empty
    // string.
    do
    {
      line = reader.readLine();
      if (line == null)
      {
        handler.css = cssBuilder.toString();
        return;
      }
      cssBuilder.append(line + "\n");
    }
    while (!handler.isStopped());
  }

public static class CSSHandler extends DownloadHandler
{
  String css = "";

  public CSSHandler(Stoppable stoppable)
  {
    super(stoppable);
  }

  public String getCss()
  {
    return this.css;
  }
}
}
