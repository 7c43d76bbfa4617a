/*
 * Text preference with its own dialog layout, chosen by text direction, whose title, buttons and
 * edit field replace those of the platform dialog. onCreateView fetches the SharedPreferences and
 * editor, and onCreateDialogView finds the custom views. onBindDialogView fills them and attaches
 * the click listener, which validates and saves the text. The listener depends on that order: it
 * uses the editor from onCreateView and the edit field from onCreateDialogView.
 */
package org.pritetix.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.widget.FontableButton;
import org.pritetix.ui.widget.FontableTextView;

public class EditTextPref extends EditTextPreference {

	/**
	 * Handles both custom dialog buttons; for the positive button it validates the text by
	 * preference key before storing it.
	 */
	private static class EditTextClickListener implements View.OnClickListener {
		EditTextPref pref;
		EditTextClickListener(EditTextPref pref) {
			this.pref = pref;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.f_edit_text_dialog_button_positive:
					// The notification interval must be a whole number from 1 to 60. [1-9] covers
					// 1–9, [1-5][0-9] covers 10–59, and 60 is listed on its own. So 0, 61 and 05
					// are rejected, and the dialog closes without saving.
					if (pref.getKey().equals(pref.getContext().getString(R.string.user_notification_interval))
							&& !pref.editText.getText().toString().matches("([1-5][0-9])|([1-9])|(60)")) {
						Toaster.showText(pref.getContext(), R.string.msg_notification_interval_invalid);
						pref.getDialog().dismiss();
						break;
					}
					if (pref.getKey().equals(pref.getContext().getString(R.string.user_external_http_proxy_port))
							|| pref.getKey().equals(pref.getContext().getString(R.string.user_external_socks_proxy_port))) 
					{
						// Ports must parse as integers from 1 to 65535; out-of-range values go
						// through the same catch as non-numeric text.
						try {
							int port = Integer.valueOf(pref.editText.getText().toString());
							if (port < 1 || port > 65535) {
								throw new NumberFormatException();
							}
							// A valid port is also pushed to Cfg before the text is saved below.
							Cfg cfg = AppUtil.getCfg(pref.getContext());
							if (pref.getKey().equals(pref.getContext().getString(R.string.user_external_http_proxy_port))) {
								cfg.setHttpProxyPort(port);
							}
							else if (pref.getKey().equals(pref.getContext().getString(R.string.user_external_socks_proxy_port))) {
								cfg.setSocksProxyPort(port);
							}
						} catch (NumberFormatException e) {
							Toaster.showText(pref.getContext(), R.string.msg_invalid_port);
							// On an invalid port the dialog stays open, unlike in the interval
							// case, and nothing is saved.
							break;
						}
					}
					// Only text that passed the checks above reaches here, and commit writes it
					// synchronously.
					pref.editor.putString(pref.getKey(), pref.editText.getText().toString());
					pref.editor.commit();					
					pref.getDialog().dismiss();
					break;
				case R.id.f_edit_text_dialog_button_negative:
					pref.getDialog().dismiss();
					break;
			}
		}
	}
	
	/**
	 * One listener serves both buttons; it holds this preference to reach its key, editor and edit
	 * field.
	 */
	private View.OnClickListener clickListener = new EditTextClickListener(this); 
	
	/**
	 * Set only by the two-argument constructor. With the one-argument constructor it stays false
	 * and no custom dialog layout is set.
	 */
	private boolean rtl;
	
	private EditText editText;

	private FontableTextView titleView;
    private FontableButton positiveButton;
    private FontableButton negativeButton;
	
	private SharedPreferences preferences;
	/**
	 * Created in onCreateView, so it is null until the preference row has been shown.
	 */
	private SharedPreferences.Editor editor;
	
	public EditTextPref(Context context) {
		super(context);
	}
	
	public EditTextPref(Context context, AttributeSet attrs) {		
		super(context, attrs);
		rtl = AppUtil.getCfg(getContext()).serviceRtl();
		if (rtl) {
			setDialogLayoutResource(R.layout.f_edit_text_dialog_rtl);
		} else {
			setDialogLayoutResource(R.layout.f_edit_text_dialog);
		}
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
        preferences = getSharedPreferences();
        editor = preferences.edit(); 
        Typeface tf = AppUtil.getCustomFont(getContext());
        if (tf != null) {
	        TextView summary = ((TextView)view.findViewById(android.R.id.summary));
	        TextView title = ((TextView)view.findViewById(android.R.id.title));
	        summary.setTypeface(tf);
	        title.setTypeface(tf);
        }
        return view;
	}
	
	@Override
	protected View onCreateDialogView() {		
		View view = super.onCreateDialogView();
		
		titleView = (FontableTextView) view.findViewById(R.id.f_edit_text_dialog_title);
        positiveButton = (FontableButton) view.findViewById(R.id.f_edit_text_dialog_button_positive);
        negativeButton = (FontableButton) view.findViewById(R.id.f_edit_text_dialog_button_negative);
		editText = (EditText) view.findViewById(R.id.f_edit_text_dialog_edit);
		
		return view;		
	}
	
	/**
	 * The platform's own field, unused here, still goes (hidden) into the dialog: from API 30
	 * showDialog asks it for the keyboard and fails while it is in no window.
	 */
	@Override
	protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
		editText.setVisibility(View.GONE);
		((ViewGroup) dialogView).addView(editText);
	}

	 @Override
	 protected void onBindDialogView(View view) {
		 super.onBindDialogView(view);
		 titleView.setText(getTitle());
		 positiveButton.setText(getPositiveButtonText());
		 negativeButton.setText(getNegativeButtonText());
		 // An unset preference shows 5 in the field.
		 editText.setText(preferences.getString(getKey(), "5"));
		 positiveButton.setOnClickListener(clickListener);
		 negativeButton.setOnClickListener(clickListener);
	 }
	 
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// Clearing the builder's title and buttons leaves only those in the custom layout, whose
		// clicks go to clickListener.
		builder.setTitle(null);
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
	}

}
