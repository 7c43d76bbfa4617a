/*
 * Text view that loads a font file from the app's assets in each constructor and tags itself with
 * the loaded typeface under tag_custom_font.
 */
package org.pritetix.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import gov.bbg.rfa.R;

public class FontAwesomeTextView extends TextView {

	public FontAwesomeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFontAwesomeTypeface(context);
	}

	public FontAwesomeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFontAwesomeTypeface(context);
	}

	public FontAwesomeTextView(Context context) {
		super(context);
		applyFontAwesomeTypeface(context);
	}

	private void applyFontAwesomeTypeface(Context context) {
        // Edit-mode previews skip the asset load and keep the default typeface. The tag lets code
        // holding the view read back the applied typeface.
        if (!isInEditMode()) {
            Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome.ttf");
            if (customTypeface != null) {
                setTypeface(customTypeface);
                setTag(R.id.tag_custom_font, customTypeface);
            }
        }
	}
}
