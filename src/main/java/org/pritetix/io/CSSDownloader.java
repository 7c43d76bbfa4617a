package org.pritetix.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.pritetix.common.Stoppable;

public class CSSDownloader extends AbstractDownloader<CSSDownloader.CSSHandler>
{
  public CSSDownloader(HttpClient paramHttpClient)
  {
    super(paramHttpClient);
  }

  /**
   * Appends "\n" after every line, so the result always ends with a newline. css is assigned only
   * on reaching end of stream. If the handler is stopped first, css keeps its earlier value.
   */
  @Override
  protected void handle(InputStream paramInputStream, String paramString, long paramLong, CSSDownloader.CSSHandler paramCSSHandler)
    throws IOException
  {
    BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(paramInputStream));
    StringBuilder localStringBuilder = new StringBuilder();
    String str;
    do
    {
      str = localBufferedReader.readLine();
      if (str == null)
      {
        paramCSSHandler.css = localStringBuilder.toString();
        return;
      }
      localStringBuilder.append(str + "\n");
    }
    while (!paramCSSHandler.isStopped());
  }

public static class CSSHandler extends DownloadHandler
{
  /**
   * Stays "" unless a download reads to end of stream without being stopped.
   */
  String css = "";

  public CSSHandler(Stoppable paramStoppable)
  {
    super(paramStoppable);
  }

  public String getCss()
  {
    return this.css;
  }
}
}
