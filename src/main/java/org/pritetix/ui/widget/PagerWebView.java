package org.pritetix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PagerWebView extends WebView {

	public PagerWebView(Context context) {
		super(context);
	}

	public PagerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns true when the view is capable of scrolling sideways.
	 * 
	 * @param dir negative for watching the left edge, otherwise the right one.
	 */
	public boolean canScrollHor(int dir) {
		int offsetX = this.computeHorizontalScrollOffset();
		// Range is content width minus visible width; zero means the content fits. The right edge
		// counts as reached one pixel early.
		int rangeX = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();
		if (rangeX == 0) return false;
		return dir < 0? offsetX > 0: offsetX < rangeX - 1;
	}
}
