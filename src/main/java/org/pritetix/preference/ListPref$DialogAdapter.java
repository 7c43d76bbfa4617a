package org.pritetix.preference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import gov.bbg.rfa.R;

import unnamed.RadioClickListener;

/**
 * One radio row per entry of the owning ListPref.
 */
public class ListPref$DialogAdapter extends BaseAdapter {
		public final ListPref pref;
		public ListPref$DialogAdapter(ListPref pref) {
			this.pref = pref;
		}
		public int getCount() {
			return pref.entries.length;
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}	
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is filled in only when first inflated; a reused convertView keeps its earlier
			// text, check state and click position.
			if (convertView == null) {
				convertView = pref.inflater.inflate(pref.rtl ? R.layout.li_prefs_radio_rtl
															 : R.layout.li_prefs_radio, parent, false);
				convertView.setOnClickListener(new RadioClickListener(this, position));
				TextView title = (TextView)convertView.findViewById(android.R.id.title);
				if (pref.customFont != null) {
					title.setTypeface(pref.customFont);
				}
				RadioButton radio = (RadioButton)convertView.findViewById(R.id.radio);
				title.setText(pref.entries[position]);
				// "default" is used when nothing is stored, so a radio is checked only if an entry
				// value equals the stored string.
				if (pref.preferences.getString(pref.getKey(), "default").equals(ListPref.entryValuesOf(pref)[position].toString())) {
					radio.setChecked(true);
				}
			}
			return convertView;
		}
	}
