/*
 * Reads a response body as text and keeps the rest of the first line that contains "http",
 * starting at that text. The handler uses Stoppable.DUMMY and never polls it, so reading ends only
 * at the first match or at the end of the stream.
 */
package org.pritetix.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.HttpClient;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.pritetix.common.Stoppable;

public class LiveUrlDownloader extends AbstractDownloader<LiveUrlDownloader.LiveUrlHandler>
{
  public LiveUrlDownloader(HttpClient httpClient)
  {
    super(httpClient);
  }

  @Override
  protected void handle(InputStream is, String requestUrl, long contentLength, LiveUrlDownloader.LiveUrlHandler handler)
    throws IOException
  {
    handler.handle(is);
  }

public static class LiveUrlHandler extends DownloadHandler
{
  /**
   * Stays null when no line contains "http".
   */
  private String url;

  public LiveUrlHandler()
  {
    super(Stoppable.DUMMY);
  }

  public String getUrl()
  {
    return this.url;
  }

  public void handle(InputStream is)
    throws IOException
  {
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(is)));
    while (true)
    {
      String line = bufferedReader.readLine();
      if (line == null)
        break;
      line = line.trim();
      // indexOf is case-sensitive, so a line containing only "HTTP" is skipped.
      if (line.indexOf("http") < 0)
        continue;
      // For example, " src=http-abc x " trims to "src=http-abc x" and gives "http-abc x". Anything
      // after the address on the same line is kept.
      this.url = line.substring(line.indexOf("http"));
      return;
    }
  }
}
}
