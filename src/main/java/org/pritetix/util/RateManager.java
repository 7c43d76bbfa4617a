/*
 * Decides when to ask the user to rate the app and shows the rating dialog. registerStart stores
 * the first start time in the app's private preferences once and passes those preferences to
 * StartRegistrationThread. showRateDialogIfAllowed reads the stored choice, the usage counter and
 * that time, then builds a dialog with three buttons whose listeners share one preferences editor.
 * The dialog and buttons live in static fields, so an open dialog blocks a second one.
 */
package org.pritetix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.util.Date;

import org.pritetix.app.AppUtil;

import unnamed.StartRegistrationThread;
import unnamed.NoThanksClickListener;
import unnamed.LaterClickListener;
import unnamed.RateClickListener;
import unnamed.RateButtonLayoutListener;

public class RateManager{

	public static AlertDialog rateDialog;
	public static Button noButton;
	public static Button rateButton;
	public static Button laterButton;

	public static int shownCount = 0;

	public static void registerStart(Context context){

		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.package_name), context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();

		// -1 marks a time that was never stored; the 14-day rule below can later reset it.
		long firstStart = sharedPref.getLong("first_start", -1);
		if(firstStart==-1){
			editor.putLong("first_start", new Date().getTime());
			editor.commit();
		}

		// register the start asynchronously
		StartRegistrationThread regUser = new StartRegistrationThread(context , sharedPref, editor);
		regUser.start();
	}

	public static void showRateDialogIfAllowed(Context context){

		boolean showRateDialog = true;

		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.package_name), context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();

		if(rateDialog!=null && rateDialog.isShowing()){
			showRateDialog = false;
		}
		else{
			// Stored choices 1 and 2 block the dialog for good. Choice 4 lets it return once more
			// than 4 days have passed since first_start, and in that case the usage counter is
			// ignored.
			int userInput = sharedPref.getInt("user_input", 0);

			if(userInput == 2 || userInput == 1){
				showRateDialog = false;
			}
			else{

				int appCounter = sharedPref.getInt("usage_counter", 0);

				// With no stored time, first_start defaults to now, so diff is 0.
				long firstStart = sharedPref.getLong("first_start", new Date().getTime());

				long diff = (new Date().getTime()) - firstStart;

				if((userInput == 4 && diff > 4 * 24 * 60 * 60 * 1000)){
					//show after 4 days has passed
				}
				else{
					// Past 14 days, the waiting period restarts from now and nothing shows this
					// time. Within 14 days, a usage counter of at least 4 is needed. Example:
					// choice 0, first start 10 days ago and counter 5 shows the dialog, while
					// counter 3 does not. 14 days is 1,209,600,000 ms, still within int range.
					if(diff > 14 * 24 * 60 * 60 * 1000){
						//restart the waiting period after 14 days
						editor = sharedPref.edit();
						editor.putLong("first_start", new Date().getTime());
						editor.commit();
						showRateDialog = false;

					}
					else{
						if(appCounter<4){
							showRateDialog = false;
						}
					}
				}
			}
		}

		if(showRateDialog){

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			AppUtil.getCfg(context).serviceRtl();

			View v = null;

			v = vi.inflate(R.layout.dialog_rate, null);

			TextView tv = (TextView) v.findViewById(R.id.dialog_rate_title);
			tv.setText(context.getString(R.string.msg_rate_app));

			noButton = (Button)v.findViewById(R.id.dialog_rate_no);
			noButton.setText(context.getString(R.string.lbl_no_thanks));
			rateButton = (Button)v.findViewById(R.id.dialog_rate_rate);
			rateButton.setText(context.getString(R.string.lbl_rate_now));
			laterButton = (Button)v.findViewById(R.id.dialog_rate_later);
			laterButton.setText(context.getString(R.string.lbl_rate_later));

			builder.setView(v);
			rateDialog = builder.create();

			noButton.setOnClickListener(new NoThanksClickListener(editor));
			laterButton.setOnClickListener(new LaterClickListener(editor));
			rateButton.setOnClickListener(new RateClickListener(context, editor));

			// addOnLayoutChangeListener exists from API 11 (Honeycomb) onward, so older devices
			// skip it.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				rateButton.addOnLayoutChangeListener(new RateButtonLayoutListener());
				noButton.addOnLayoutChangeListener(new RateButtonLayoutListener());
				laterButton.addOnLayoutChangeListener(new RateButtonLayoutListener());
			}

			rateDialog.show();
		}		
	}
}
