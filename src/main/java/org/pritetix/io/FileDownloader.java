package org.pritetix.io;

import android.os.Messenger;

import java.io.InputStream;

import org.apache.http.client.HttpClient;
import org.pritetix.app.FileManager;
import org.pritetix.common.Stoppable;
import android.os.Message;
import android.os.RemoteException;
import unnamed.ReplyNotifier;
import unnamed.WrappedInputStream;

public class FileDownloader extends AbstractDownloader<FileDownloader.FileHandler>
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
  public FileDownloader.FileHandler newHandler(Stoppable paramStoppable, Messenger paramMessenger, int paramInt, String paramString1, String paramString2)
  {
    return new FileDownloader.FileHandler(paramStoppable, paramMessenger, this.fileManager, paramInt, paramString1, paramString2, (byte) 0);
  }

  @Override
  protected void handle(InputStream paramInputStream, String paramString, long paramLong, FileDownloader.FileHandler paramFileHandler)
  {
    // The handler's argument order differs: stream, then length, then request URL.
    paramFileHandler.handle(paramInputStream, paramLong, paramString);
  }

/**
 * Saves a response body through FileManager and reports to replyMessenger.
 */
public static class FileHandler extends DownloadHandler
{
  private boolean saved = false;
  private FileManager fileManager;
  private String fileName;
  private int mediaType;
  private String url;
  private Messenger replyMessenger;

  // Package-level entry for FileDownloader; the trailing argument is unused.
  FileHandler(Stoppable paramStoppable, Messenger paramMessenger, FileManager paramFileManager, int paramInt, String paramString1, String paramString2, byte paramByte)
  {
    this(paramStoppable, paramMessenger, paramFileManager, paramInt, paramString1, paramString2);
  }

  private FileHandler(Stoppable paramStoppable, Messenger paramMessenger, FileManager paramFileManager, int paramInt, String paramString1, String paramString2)
  {
    super(paramStoppable);
    this.fileManager = paramFileManager;
    this.mediaType = paramInt;
    this.fileName = paramString1;
    this.url = paramString2;
    this.replyMessenger = paramMessenger;
  }

  public static String getUrl(FileDownloader.FileHandler paramFileHandler)
  {
    return paramFileHandler.url;
  }

  public static void sendData(FileDownloader.FileHandler paramFileHandler, String paramString, long paramLong)
  {
    Message localMessage = Message.obtain();
    localMessage.what = 0;
    // Lengths above Integer.MAX_VALUE are capped; for example, 3,000,000,000 becomes
    // 2,147,483,647. A negative (unknown) length passes through unchanged.
    localMessage.arg1 = paramLong > 2147483647L ? Integer.MAX_VALUE : (int)paramLong;
    localMessage.obj = paramString;
    try
    {
      // Send failures are swallowed, so a gone receiver does not interrupt the caller.
      paramFileHandler.replyMessenger.send(localMessage);
    }
    catch (RemoteException localRemoteException)
    {
    }
  }

  public void handle(InputStream paramInputStream, long paramLong, String paramString)
  {
    // If the file already exists, the body is not read, no message is sent, and the result counts
    // as saved.
    if (this.fileManager.fileExists(this.mediaType, this.fileName))
    {
      this.saved = true;
    }
    else
    {
      Message localMessage = Message.obtain();
      // what = 1 announces the total length and request URL before saving starts. sendData uses
      // what = 0.
      localMessage.what = 1;
      localMessage.arg1 = paramLong > 2147483647L ? Integer.MAX_VALUE : (int)paramLong;
      localMessage.obj = paramString;
      try
      {
        this.replyMessenger.send(localMessage);
      }
      catch (RemoteException localRemoteException)
      {
      }
      // saved is exactly saveFile's result.
      this.saved = this.fileManager.saveFile(this.mediaType, this.fileName, new WrappedInputStream(paramInputStream), new ReplyNotifier(this));
    }
  }

  public boolean isSaved()
  {
    return this.saved;
  }
}
}
