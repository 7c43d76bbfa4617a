/*
 * Checkbox preference that inflates a right-to-left or left-to-right row layout, depending on the
 * service configuration. When the app has a custom font, it applies that font to the row's title
 * and summary.
 */
package org.pritetix.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;

public class CheckBoxPref extends CheckBoxPreference {
	
	public CheckBoxPref(Context context) {
		super(context);
	}
	
	public CheckBoxPref(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CheckBoxPref(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected View onCreateView(ViewGroup v) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		// The direction is read from the configuration each time a view is created, not cached at
		// construction.
		if (AppUtil.getCfg(getContext()).serviceRtl()) {
			view = inflater.inflate(R.layout.li_prefs_checkbox_rtl, v, false);
		} else {
			view = inflater.inflate(R.layout.li_prefs_checkbox, v, false);
		}
		Typeface tf = AppUtil.getCustomFont(getContext());
		// When a font is set, both layouts must contain the platform title and summary ids;
		// otherwise findViewById returns null and setTypeface throws.
		if (tf != null) {
			TextView title = ((TextView)view.findViewById(android.R.id.title));
	        TextView summary = ((TextView)view.findViewById(android.R.id.summary));
	        title.setTypeface(tf);
	        summary.setTypeface(tf);
		}
        return view;
	}		
}
