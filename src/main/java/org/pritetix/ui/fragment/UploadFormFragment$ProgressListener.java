package org.pritetix.ui.fragment;

/**
 * Methods for notifying listeners of the progress made, and if the upload has been cancelled
 */
public interface UploadFormFragment$ProgressListener {

  /** transferred some bytes */
  public void transferred(long num);

  /** has the upload been cancelled ? */
  public boolean isCancelled();

}
