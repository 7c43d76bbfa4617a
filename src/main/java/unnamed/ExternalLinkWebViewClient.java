package unnamed;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.pritetix.ui.IntentUtil;

/**
 * Keeps the bundled pages in the dialog's web view and opens every other link in the browser.
 */
public class ExternalLinkWebViewClient extends WebViewClient {

	private final Fragment dialog;

	public ExternalLinkWebViewClient(Fragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("file:")) {
			return false;
		}
		dialog.startActivity(IntentUtil.BROWSE(Uri.parse(url)));
		return true;
	}
}
