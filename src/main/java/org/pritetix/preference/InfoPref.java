/*
 * Plain preference row that inflates a right-to-left or left-to-right basic layout, depending on
 * the service configuration. When the app has a custom font, it applies that font to the title and
 * summary. It adds no click or value behaviour.
 */
package org.pritetix.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;

public class InfoPref extends Preference {

	public InfoPref(Context context) {
		super(context);
	}
	
	public InfoPref(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InfoPref(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Overrides Preference.onCreateView even without the annotation, since the signature matches.
	 */
	protected View onCreateView(ViewGroup v) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		if (AppUtil.getCfg(getContext()).serviceRtl()) {
			view = inflater.inflate(R.layout.li_prefs_basic_layout_rtl, v, false);
		} else {
			view = inflater.inflate(R.layout.li_prefs_basic_layout, v, false);
		}
		Typeface tf = AppUtil.getCustomFont(getContext());
		// When a font is set, the basic layouts must contain both the platform summary and title
		// ids for these lookups.
		if (tf != null) {
			TextView summary = ((TextView)view.findViewById(android.R.id.summary));
	        TextView title = ((TextView)view.findViewById(android.R.id.title));
	        summary.setTypeface(tf);
	        title.setTypeface(tf);
		}
        return view;
	}

}
