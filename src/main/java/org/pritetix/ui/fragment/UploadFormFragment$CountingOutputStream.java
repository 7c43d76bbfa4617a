package org.pritetix.ui.fragment;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream we can check for progress, and also cancel
 */
public class UploadFormFragment$CountingOutputStream extends FilterOutputStream {
  private final UploadFormFragment$ProgressListener progressListener;
  private long bytesWritten;

  public UploadFormFragment$CountingOutputStream(OutputStream out, UploadFormFragment$ProgressListener progressListener) {
    super(out);
    this.progressListener = progressListener;
    this.bytesWritten = 0L;
  }

  /**
   * called for a large write
   */
  @Override
  public void write(byte[] buffer, int offset, int length) throws IOException {
    // On cancel, the chunk is not written and the stream is closed instead.
    if (progressListener.isCancelled()) {
      close();
    }
    else {
      // The whole chunk is forwarded at once. The running total, not the chunk size, goes to the
      // listener.
      this.out.write(buffer, offset, length);
      bytesWritten += length;
      progressListener.transferred(bytesWritten);
    }
  }

  /**
   * called for a byte wise write
   */
  @Override
  public void write(int oneByte) throws IOException {
    // Single-byte writes follow the same cancel and count rules.
    if (progressListener.isCancelled()) {
      close();
    }
    else {
      this.out.write(oneByte);
      bytesWritten++;
      progressListener.transferred(bytesWritten);
    }
  }


}
