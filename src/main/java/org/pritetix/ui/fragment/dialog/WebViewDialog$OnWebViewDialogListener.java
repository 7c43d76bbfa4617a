package org.pritetix.ui.fragment.dialog;

/**
 * Called when the dialog's positive button is pressed, just before the dialog is dismissed.
 */
public interface WebViewDialog$OnWebViewDialogListener {
    void onClick();
}
