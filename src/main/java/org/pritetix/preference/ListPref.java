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

/**
 * List preference shown as a custom radio list. The package-visible fields are read directly by
 * ListPref$DialogAdapter.
 */
public class ListPref extends ListPreference {
	
	private Context context;
	LayoutInflater inflater;
	SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	CharSequence[] entries;
	private CharSequence[] entryValues;
	boolean rtl;
	Typeface customFont;

	/**
	 * These accessors give classes outside this one the private entry values and editor.
	 */
	public static CharSequence[] entryValuesOf(ListPref pref) {
		return pref.entryValues;
	}

	public static SharedPreferences.Editor editorOf(ListPref pref) {
		return pref.editor;
	}

	/**
	 * This constructor leaves inflater, preferences, rtl and font unset, and the dialog adapter
	 * reads them.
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
		// Title and buttons are removed so only the adapter's list shows; ListPrefClickListener
		// handles selection.
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
		builder.setTitle(null);
		// Entries are refreshed each time the dialog opens, before the adapter reads them.
		entries = getEntries();
		entryValues = getEntryValues();
		ListAdapter adapter = new ListPref$DialogAdapter(this);
		builder.setAdapter(adapter, new ListPrefClickListener(this));
	}

}
