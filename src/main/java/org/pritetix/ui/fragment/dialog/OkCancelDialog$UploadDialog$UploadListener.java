package org.pritetix.ui.fragment.dialog;

/**
 * Called when the upload dialog's positive button is pressed.
 */
public interface OkCancelDialog$UploadDialog$UploadListener {

    public void onUpload();

}
