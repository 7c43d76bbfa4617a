/*
 * List preference whose dialog shows a custom radio list in place of the platform title and
 * buttons. The two-argument constructor captures the inflater, the default SharedPreferences and
 * its editor, the text direction and the custom font. onPrepareDialogBuilder snapshots the entries
 * and values, then hands DialogAdapter to the builder together with a ListPrefClickListener.
 * DialogAdapter renders each row and checks the radio whose value matches the stored preference.
 * The static accessors expose entryValues and editor to code outside this class.
 */
package org.pritetix.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;

import unnamed.ListPrefClickListener;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import unnamed.RadioClickListener;

/**
 * List preference shown as a custom radio list. The package-visible fields are read directly by
 * ListPref.DialogAdapter.
 */
public class ListPref extends ListPreference {
	
	private Context context;
	LayoutInflater inflater;
	/**
	 * Default shared preferences, which DialogAdapter reads for the checked state.
	 */
	SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Snapshotted in onPrepareDialogBuilder and null before the first dialog, so DialogAdapter
	 * must not be used earlier.
	 */
	CharSequence[] entries;
	private CharSequence[] entryValues;
	boolean rtl;
	Typeface customFont;

	public static CharSequence[] entryValuesOf(ListPref pref) {
		return pref.entryValues;
	}

	public static SharedPreferences.Editor editorOf(ListPref pref) {
		return pref.editor;
	}

	/**
	 * Leaves inflater, preferences, editor and font null and rtl false; only the two-argument
	 * constructor prepares the state the dialog needs.
	 */
	public ListPref(Context context) {
		super(context);
	}
	
	public ListPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit(); 
		rtl = AppUtil.getCfg(getContext()).serviceRtl();
    	customFont = AppUtil.getCustomFont(getContext());
	}
	
	@Override
	protected View onCreateView(ViewGroup v) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		if (rtl) {
			view = inflater.inflate(R.layout.li_prefs_basic_layout_rtl, v, false);
		} else {
			view = inflater.inflate(R.layout.li_prefs_basic_layout, v, false);
		}
		if (customFont != null) {
	        TextView summary = ((TextView)view.findViewById(android.R.id.summary));
	        TextView title = ((TextView)view.findViewById(android.R.id.title));
	        summary.setTypeface(customFont);
	        title.setTypeface(customFont);
        }
        return view;
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// super is not called here; the adapter set below supplies the rows.
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
		builder.setTitle(null);
		// Entries are read again each time the dialog is prepared, so changes made through
		// setEntries take effect on the next opening.
		entries = getEntries();
		entryValues = getEntryValues();
		ListAdapter adapter = new ListPref.DialogAdapter(this);
		builder.setAdapter(adapter, new ListPrefClickListener(this));
	}


public static class DialogAdapter extends BaseAdapter {
		public final ListPref pref;
		public DialogAdapter(ListPref pref) {
			this.pref = pref;
		}
		/**
		 * The row count comes from entries. entryValues must be at least as long, since getView
		 * indexes it by the same position.
		 */
		public int getCount() {
			return pref.entries.length;
		}
		/**
		 * Each item is its own position; the row's text and value are read from the arrays in
		 * getView.
		 */
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}	
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no convertView is given; its text, check state and click
			// position are filled in for every position.
			if (convertView == null) {
				convertView = pref.inflater.inflate(pref.rtl ? R.layout.li_prefs_radio_rtl
															 : R.layout.li_prefs_radio, parent, false);
			}
			convertView.setOnClickListener(new RadioClickListener(this, position));
			TextView title = (TextView)convertView.findViewById(android.R.id.title);
			if (pref.customFont != null) {
				title.setTypeface(pref.customFont);
			}
			RadioButton radio = (RadioButton)convertView.findViewById(R.id.radio);
			title.setText(pref.entries[position]);
			// A row is checked when the stored value equals its entry value. With values en and km
			// and en stored, row 0 is checked. With nothing stored, the fallback "default" checks
			// no row unless a value is literally default.
			radio.setChecked(pref.preferences.getString(pref.getKey(), "default").equals(ListPref.entryValuesOf(pref)[position].toString()));
			return convertView;
		}
	}
}
