package unnamed;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import gov.bbg.rfa.R;

import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.activity.article.WebViewActivity;

/**
 * Keeps web links inside WebViewActivity and hands other schemes (mail, phone, store) to their
 * apps. A page that fails to load is hidden and reported, as the activity does when offline.
 */
public class WebViewClientImpl extends WebViewClient {

	private final WebViewActivity activity;

	public WebViewClientImpl(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http:") || url.startsWith("https:")) {
			return false;
		}
		try {
			activity.startActivity(IntentUtil.BROWSE(Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Toaster.showText(activity, R.string.msg_can_not_access_service);
		}
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		WebViewActivity.setLoadFailed(activity, true);
		view.setVisibility(View.GONE);
		Toaster.showText(activity, R.string.msg_can_not_access_service);
	}
}
