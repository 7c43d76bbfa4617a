/*
 * Builds and shows toasts on the application context, in the service's custom typeface when one is
 * configured. The show methods do nothing unless App.ENABLE_APP_TOASTS is set, and every builder
 * returns null for a null context, which the show methods skip. String toasts go through
 * makeToast, while makeTextLong with a resource id repeats that logic and passes the id straight
 * to Toast.
 */
package org.pritetix.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.pritetix.app.App;
import org.pritetix.app.AppUtil;

public class Toaster {

	public static void showText(Context context, String text) {
		if (App.ENABLE_APP_TOASTS) {
			Toast toast = makeText(context, text);
			if (toast != null) {
				toast.show();
			}
		}
	}

	public static void showText(Context context, int message) {
		if (App.ENABLE_APP_TOASTS) {
			Toast toast = makeText(context, message);
			if (toast != null) {
				toast.show();
			}
		}
	}

	public static void showTextLong(Context context, String message) {
		if (App.ENABLE_APP_TOASTS) {
			Toast toast = makeTextLong(context, message);
			if (toast != null) {
				toast.show();
			}
		}
	}

	/**
	 * The null check must come before getString, since resolving the resource needs the context.
	 */
	public static Toast makeText(Context context, int message) {
		return context == null ? null : makeText(context, context.getString(message));
	}

	public static Toast makeText(Context context, String message) {
		return makeToast(context, message, Toast.LENGTH_SHORT);
	}

	public static Toast makeTextLong(Context context, String message) {
		return makeToast(context, message, Toast.LENGTH_LONG);

	}

	public static Toast makeTextLong(Context context, int message) {
		if (context == null) {
			return null;
		} else {
			Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
			Typeface face = AppUtil.getCfg(context).serviceCustomTypeface();
			if (face != null) {
				TextView txtMessage = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
				txtMessage.setTypeface(face);
			}
			return toast;
		}
	}

	private static Toast makeToast(Context context, String message, int length) {
		if (context == null) {
			return null;
		} else {
			// The typeface is set on the first child of the toast's view, with that view cast to a
			// LinearLayout.
			Toast toast = Toast.makeText(context.getApplicationContext(), message, length);
			Typeface face = AppUtil.getCfg(context).serviceCustomTypeface();
			if (face != null) {
				TextView txtMessage = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
				txtMessage.setTypeface(face);
			}
			return toast;
		}
	}

}
