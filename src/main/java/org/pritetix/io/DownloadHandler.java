package org.pritetix.io;

import org.pritetix.common.Stoppable;

public abstract class DownloadHandler
{
  private Stoppable stoppable;

  public DownloadHandler(Stoppable paramStoppable)
  {
    this.stoppable = paramStoppable;
  }

  /**
   * With no Stoppable, the handler never reports stopped.
   */
  public boolean isStopped()
  {
    if (this.stoppable != null)
      return this.stoppable.isStopped();
    else
      return false;
  }
}
