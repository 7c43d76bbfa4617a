package unnamed;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.fragment.dialog.SimpleHtmlDialog;

/**
 * Keeps the bundled pages in the HTML dialog and opens every other link in the browser.
 */
public class ExternalLinkWebViewClient extends WebViewClient {

	private final SimpleHtmlDialog dialog;

	public ExternalLinkWebViewClient(SimpleHtmlDialog dialog) {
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
