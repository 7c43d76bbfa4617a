/*
 * Category header that inflates a right-to-left or left-to-right header layout, depending on the
 * service configuration. When the app has a custom font, it applies that font to the title only.
 */
package org.pritetix.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;

public class PrefCategory extends PreferenceCategory {
	
	public PrefCategory(Context context) {
		super(context);
	}
	
	public PrefCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PrefCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected View onCreateView(ViewGroup v) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		if (AppUtil.getCfg(getContext()).serviceRtl()) {
			view = inflater.inflate(R.layout.li_prefs_header_rtl, v, false);
		} else {
			view = inflater.inflate(R.layout.li_prefs_header, v, false);
		}
		Typeface tf = AppUtil.getCustomFont(getContext());
		// Only the title is styled, so the header layouts need a platform title id but no summary.
		if (tf != null) {
			TextView title = ((TextView)view.findViewById(android.R.id.title));
	        title.setTypeface(tf);
		}
        return view;
	}

}
