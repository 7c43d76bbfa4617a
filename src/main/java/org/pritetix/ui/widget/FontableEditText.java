/*
 * Edit text that applies the service's custom typeface from Cfg in every constructor and keeps the
 * default font when the config returns null. Unlike the text view, it neither checks edit mode nor
 * adjusts its measured height.
 */
package org.pritetix.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import org.pritetix.app.AppUtil;

public class FontableEditText extends EditText {

	public FontableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomTypeface();
	}

	public FontableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomTypeface();
	}

	public FontableEditText(Context context) {
		super(context);
		applyCustomTypeface();
	}

	private void applyCustomTypeface() {
		Typeface customTypeface = AppUtil.getCfg(getContext())
		                                 .serviceCustomTypeface();
		if (customTypeface != null) {
			setTypeface(customTypeface);
		}
	}
}
