package org.pritetix.ui.fragment.dialog;

/**
 * Activities hosting WebViewDialog must implement this interface, or attaching throws.
 */
public interface WebViewDialog$WebViewDialogHolder {
    WebViewDialog$OnWebViewDialogListener getWebViewDialogListener();
}
