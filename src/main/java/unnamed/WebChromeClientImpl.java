package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.pritetix.ui.activity.article.WebViewActivity;

/**
 * Shows the page's loading progress in the activity's action bar progress bar.
 */
public class WebChromeClientImpl extends WebChromeClient {

	private final WebViewActivity activity;

	public WebChromeClientImpl(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.setCustomProgressBarVisibility(newProgress < 100);
		activity.setCustomProgress(newProgress);
	}
}
