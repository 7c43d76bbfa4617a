/*
 * Base class for the downloaders' handlers: it keeps an optional Stoppable that reading loops poll
 * through isStopped, and it nests HandlerException for handler failures.
 */
package org.pritetix.io;

import org.pritetix.common.Stoppable;
import java.io.IOException;

public abstract class DownloadHandler
{
  private Stoppable stoppable;

  public DownloadHandler(Stoppable stoppable)
  {
    this.stoppable = stoppable;
  }

  public boolean isStopped()
  {
    // Without a Stoppable, the handler never reports itself stopped.
    if (this.stoppable != null)
      return this.stoppable.isStopped();
    else
      return false;
  }

public static class HandlerException extends IOException
{
  private static final long serialVersionUID = 1L;

  public HandlerException(String message)
  {
    super(message);
  }

  public HandlerException(String message, Throwable cause)
  {
    super(message);
    initCause(cause);
  }

  @Override
  public String toString()
  {
    // With a cause, the text is the message, a colon and the cause's own toString.
    if (getCause() != null)
      return getLocalizedMessage() + ": " + getCause();
    else
      return getLocalizedMessage();
  }
}
}
