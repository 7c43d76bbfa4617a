/*
 * Text view that applies the service's custom typeface, records it under tag_custom_font, and pads
 * its measured height by however much the font's spacing exceeds the reported line height. The
 * typeface step is skipped in edit mode and when Cfg returns null.
 */
package org.pritetix.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;

public class FontableTextView extends TextView {

	public FontableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomTypeface(context);
	}

	public FontableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomTypeface(context);
	}

	public FontableTextView(Context context) {
		super(context);
		applyCustomTypeface(context);
	}

	private void applyCustomTypeface(Context context) {
        if (!isInEditMode()) {
            Typeface customTypeface = AppUtil.getCfg(context).serviceCustomTypeface();
            if (customTypeface != null) {
                setTypeface(customTypeface);
                setTag(R.id.tag_custom_font, customTypeface);
            }
        }
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // With a spacing of 22 and a line height of 20, two pixels are added. A zero or negative
        // difference keeps the measurement from super.onMeasure.
        int extraHeight = getPaint().getFontMetricsInt(null) - getLineHeight();
        if (extraHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + extraHeight);
        }
    }
}
