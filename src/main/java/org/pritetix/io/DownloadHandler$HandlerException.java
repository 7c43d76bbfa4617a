package org.pritetix.io;

import java.io.IOException;

public class DownloadHandler$HandlerException extends IOException
{
  private static final long serialVersionUID = 1L;

  public DownloadHandler$HandlerException(String paramString)
  {
    super(paramString);
  }

  public DownloadHandler$HandlerException(String paramString, Throwable paramThrowable)
  {
    // The cause is attached through initCause, not through the superclass constructor.
    super(paramString);
    initCause(paramThrowable);
  }

  /**
   * Prints the message and then ": " plus the cause, leaving out the class name that
   * Throwable.toString would add.
   */
  @Override
  public String toString()
  {
    if (getCause() != null)
      return getLocalizedMessage() + ": " + getCause();
    else
      return getLocalizedMessage();
  }
}
