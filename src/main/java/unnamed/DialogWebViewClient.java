package unnamed;

import android.webkit.WebView;

import org.pritetix.ui.fragment.dialog.WebViewDialog;

/**
 * The web view client of WebViewDialog. A localized page that is missing falls back to the plain
 * bundled page; links to the web open in the browser.
 */
public class DialogWebViewClient extends ExternalLinkWebViewClient {

	private final WebViewDialog dialog;

	public DialogWebViewClient(WebViewDialog dialog, WebView webView) {
		super(dialog);
		this.dialog = dialog;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		WebViewDialog.setPageLoaded(dialog, true);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		String fallback = "file:///android_asset/" + WebViewDialog.getPageName(dialog);
		if (!WebViewDialog.isPageLoaded(dialog) && !fallback.equals(failingUrl)) {
			view.loadUrl(fallback);
		}
	}
}
