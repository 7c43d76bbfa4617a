package unnamed;

import org.pritetix.ui.fragment.dialog.WebViewDialog;

/**
 * The listener for hosts of WebViewDialog that need no notice of its button: the dialog only
 * closes.
 */
public class NoOpWebViewDialogListener implements WebViewDialog.OnWebViewDialogListener {

	@Override
	public void onClick() {
	}
}
