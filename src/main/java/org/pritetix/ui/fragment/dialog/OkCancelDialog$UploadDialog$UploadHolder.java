package org.pritetix.ui.fragment.dialog;

/**
 * Activities hosting an UploadDialog must implement this; onAttach checks for it.
 */
public interface OkCancelDialog$UploadDialog$UploadHolder {

    OkCancelDialog$UploadDialog$UploadListener getUploadListener();

}
