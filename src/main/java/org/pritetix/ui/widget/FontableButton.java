/*
 * Button that applies the configured service typeface when one is set. It also grows its measured
 * height when the font's recommended line spacing exceeds the line height the view reports.
 */
package org.pritetix.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import org.pritetix.app.AppUtil;

public class FontableButton extends Button {

	public FontableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomTypeface();
	}

	public FontableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomTypeface();
	}

	public FontableButton(Context context) {
		super(context);
		applyCustomTypeface();
	}

	/**
	 * Unlike the text views, this runs in edit mode too and sets no font tag.
	 */
	private void applyCustomTypeface() {
		Typeface customTypeface = AppUtil.getCfg(getContext())
		                                 .serviceCustomTypeface();
		if (customTypeface != null) {
			setTypeface(customTypeface);
		}
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // getFontMetricsInt(null) returns the font's recommended line spacing. If that is 30 and
        // getLineHeight is 26, the button is measured 4 pixels taller; a zero or negative
        // difference leaves the height unchanged.
        int extraHeight = getPaint().getFontMetricsInt(null) - getLineHeight();
        if (extraHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + extraHeight);
        }
    }
}
