package org.pritetix.io;

import android.os.Messenger;

import java.io.InputStream;

import org.apache.http.client.HttpClient;
import org.pritetix.app.FileManager;
import org.pritetix.common.Stoppable;

public class FileDownloader extends AbstractDownloader<FileDownloader$FileHandler>
{
  private FileManager fileManager;

  public FileDownloader(HttpClient paramHttpClient, FileManager paramFileManager)
  {
    super(paramHttpClient);
    this.fileManager = paramFileManager;
  }

  /**
   * paramString1 becomes the handler's file name and paramString2 its url field. The url field is
   * separate from the request URL that handle later receives.
   */
  public FileDownloader$FileHandler newHandler(Stoppable paramStoppable, Messenger paramMessenger, int paramInt, String paramString1, String paramString2)
  {
    return new FileDownloader$FileHandler(paramStoppable, paramMessenger, this.fileManager, paramInt, paramString1, paramString2, (byte) 0);
  }

  @Override
  protected void handle(InputStream paramInputStream, String paramString, long paramLong, FileDownloader$FileHandler paramFileHandler)
  {
    // The handler's argument order differs: stream, then length, then request URL.
    paramFileHandler.handle(paramInputStream, paramLong, paramString);
  }
}
