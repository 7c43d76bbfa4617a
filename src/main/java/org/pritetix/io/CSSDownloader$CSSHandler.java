package org.pritetix.io;

import org.pritetix.common.Stoppable;

public class CSSDownloader$CSSHandler extends DownloadHandler
{
  /**
   * Stays "" unless a download reads to end of stream without being stopped.
   */
  String css = "";

  public CSSDownloader$CSSHandler(Stoppable paramStoppable)
  {
    super(paramStoppable);
  }

  public String getCss()
  {
    return this.css;
  }
}
