package org.pritetix.io;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.pritetix.common.Stoppable;

public class LiveUrlDownloader$LiveUrlHandler extends DownloadHandler
{
  private String url;

  public LiveUrlDownloader$LiveUrlHandler()
  {
    super(Stoppable.DUMMY);
  }

  public String getUrl()
  {
    return this.url;
  }

  public void handle(InputStream paramInputStream)
    throws IOException
  {
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(paramInputStream)));
    // Scans line by line. If no line contains "http", url stays null.
    while (true)
    {
      String str = bufferedReader.readLine();
      if (str == null)
        break;
      str = str.trim();
      if (str.indexOf("http") < 0)
        continue;
      // Keeps the text from the first "http" to the end of the line; for example, "src=httpX"
      // yields "httpX". Lines after it are never read.
      this.url = str.substring(str.indexOf("http"));
      return;
    }
  }
}
