package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import org.pritetix.ui.ZoomDisabledWebView;

/**
 * Swallows the second tap of a double tap, so the web view never zooms on it.
 */
public class WebGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final ZoomDisabledWebView webView;

	public WebGestureListener(ZoomDisabledWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		ZoomDisabledWebView.setSuppressTouch(webView, true);
		return true;
	}
}
