package unnamed;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.fragment.dialog.WebViewDialog;

/**
 * The web view client of WebViewDialog. A localized page that is missing falls back to the plain
 * bundled page; links to the web open in the browser.
 */
public class DialogWebViewClient extends WebViewClient {

	private final WebViewDialog dialog;
	private final WebView webView;

	public DialogWebViewClient(WebViewDialog dialog, WebView webView) {
		this.dialog = dialog;
		this.webView = webView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		WebViewDialog.setPageLoaded(dialog, true);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		String fallback = "file:///android_asset/" + WebViewDialog.getPageName(dialog);
		if (!WebViewDialog.isPageLoaded(dialog) && !fallback.equals(failingUrl)) {
			webView.loadUrl(fallback);
		}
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
