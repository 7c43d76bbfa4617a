/*
 * WebView that passes every touch to a gesture detector before default handling, can swallow one
 * touch when asked, and reports rendering through a completion listener on invalidate. The
 * suppress flag is set with setSuppressTouch and consumed by the next onTouchEvent, which then
 * returns true without calling the WebView's own handler.
 */
package org.pritetix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import unnamed.WebGestureListener;

public class ZoomDisabledWebView extends WebView {
	public ZoomDisabledWebView(Context context) {
		super(context);
		// gestureListener is a field initializer and runs before this body, so each constructor
		// hands the detector a listener that already exists.
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	public ZoomDisabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	public ZoomDisabledWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	private GestureDetector gestureDetector;

	/**
	 * One-shot flag that is set from outside and cleared by the next touch event.
	 */
	private boolean suppressTouch;

	private OnCompletionListener completionListener;

	GestureDetector.SimpleOnGestureListener gestureListener = new WebGestureListener(this);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The flag is read after the detector runs, so a value set during this call applies to
		// this same event.
		gestureDetector.onTouchEvent(event);
		boolean result;
		// Return true if the gesture detector suppressed the touch event, false
		// otherwise.
		if (suppressTouch) {
			suppressTouch = false;
			result = true;
		} else {
			// Do the default thing.
			result = super.onTouchEvent(event);
		}
		return result;
	}

	public interface OnCompletionListener {
		public void onWebViewRendered();
	}

	/**
	 * Notifies the completion listener on every redraw once the page has content.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		if (getContentHeight() > 0) {
			if (completionListener != null) {
				completionListener.onWebViewRendered();
			}
		}
	}

	/**
	 * Only one listener is kept; a new one replaces the old, and null removes it.
	 */
	public void setOnCompletionListener(OnCompletionListener listener) {
		this.completionListener = listener;
	}

	/**
	 * Static setter that also returns the value it stored.
	 */
	public static boolean setSuppressTouch(ZoomDisabledWebView webView, boolean suppressTouch) {
		return webView.suppressTouch = suppressTouch;
	}

}
