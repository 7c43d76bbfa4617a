/*
 * Saves a downloaded body through FileManager and reports to the caller's Messenger.
 * FileDownloader builds FileHandlers that share its FileManager, and its handle passes the stream,
 * content length and request URL on to the handler. If the file already exists, the handler only
 * marks itself saved. Otherwise it sends a message with the length and request URL, then lets
 * FileManager write the wrapped stream, giving it a ReplyNotifier bound to the handler. sendData
 * and getUrl are static and take the handler as an argument.
 */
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

  public FileDownloader(HttpClient httpClient, FileManager fileManager)
  {
    super(httpClient);
    this.fileManager = fileManager;
  }

  /**
   * fileName becomes the handler's file name and url its url field. The url field is
   * separate from the request URL that handle later receives.
   */
  public FileDownloader.FileHandler newHandler(Stoppable stoppable, Messenger replyMessenger, int mediaType, String fileName, String url)
  {
    return new FileDownloader.FileHandler(stoppable, replyMessenger, this.fileManager, mediaType, fileName, url);
  }

  @Override
  protected void handle(InputStream is, String requestUrl, long contentLength, FileDownloader.FileHandler handler)
  {
    handler.handle(is, contentLength, requestUrl);
  }

public static class FileHandler extends DownloadHandler
{
  private boolean saved = false;
  private FileManager fileManager;
  private String fileName;
  private int mediaType;
  private String url;
  private Messenger replyMessenger;

  FileHandler(Stoppable stoppable, Messenger replyMessenger, FileManager fileManager, int mediaType, String fileName, String url)
  {
    super(stoppable);
    this.fileManager = fileManager;
    this.mediaType = mediaType;
    this.fileName = fileName;
    this.url = url;
    this.replyMessenger = replyMessenger;
  }

  public static String getUrl(FileDownloader.FileHandler handler)
  {
    return handler.url;
  }

  public static void sendData(FileDownloader.FileHandler handler, String downloadUrl, long downloadedSize)
  {
    Message message = Message.obtain();
    // what is 0 here, while the message sent by handle uses 1.
    message.what = 0;
    // arg1 is an int, so sizes above Integer.MAX_VALUE are clamped. For example, 3000000000 is
    // sent as 2147483647.
    message.arg1 = downloadedSize > 2147483647L ? Integer.MAX_VALUE : (int)downloadedSize;
    message.obj = downloadUrl;
    try
    {
      handler.replyMessenger.send(message);
    }
    catch (RemoteException e)
    {
    }
  }

  public void handle(InputStream is, long contentLength, String requestUrl)
  {
    // An existing file counts as saved without reading the stream; execute then closes the stream
    // unread.
    if (this.fileManager.fileExists(this.mediaType, this.fileName))
    {
      this.saved = true;
    }
    else
    {
      Message message = Message.obtain();
      message.what = 1;
      // The same clamping as in sendData applies. A negative length, which means unknown, passes
      // through as it is.
      message.arg1 = contentLength > 2147483647L ? Integer.MAX_VALUE : (int)contentLength;
      message.obj = requestUrl;
      try
      {
        this.replyMessenger.send(message);
      }
      catch (RemoteException e)
      {
      }
      // saved takes FileManager's result, so isSaved reports whether this write succeeded.
      this.saved = this.fileManager.saveFile(this.mediaType, this.fileName, new WrappedInputStream(is), new ReplyNotifier(this));
    }
  }

  public boolean isSaved()
  {
    return this.saved;
  }
}
}
