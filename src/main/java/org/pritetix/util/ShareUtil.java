package org.pritetix.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.pritetix.ui.popup.SharePopupMenu.PopupMenuItem;

/**
 * The apps that take a share intent, ranked by how often the user picked each of them. The picks
 * are counted per package in the app's own preferences file.
 */
public class ShareUtil {

	private static final String KEY_PREFIX = "share_count_";

	/**
	 * Every app that takes the intent, one item per label, most picked first; apps picked equally
	 * often keep the package manager's order.
	 */
	public static ArrayList<PopupMenuItem> getAllShares(Context context, Intent shareIntent) {
		PackageManager pm = context.getPackageManager();
		final SharedPreferences counts = counts(context);
		ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
		for (ResolveInfo info : pm.queryIntentActivities(shareIntent, 0)) {
			PopupMenuItem item = new PopupMenuItem(info.loadIcon(pm), info.loadLabel(pm).toString(), info.activityInfo.packageName);
			if (!items.contains(item)) {
				items.add(item);
			}
		}
		Collections.sort(items, new Comparator<PopupMenuItem>() {
			@Override
			public int compare(PopupMenuItem a, PopupMenuItem b) {
				return counts.getInt(KEY_PREFIX + b.packageName, 0) - counts.getInt(KEY_PREFIX + a.packageName, 0);
			}
		});
		return items;
	}

	public static ArrayList<PopupMenuItem> getThreeMostUsedShares(Context context, Intent shareIntent) {
		ArrayList<PopupMenuItem> all = getAllShares(context, shareIntent);
		return new ArrayList<PopupMenuItem>(all.subList(0, Math.min(3, all.size())));
	}

	/**
	 * Counts one pick of the app with this package.
	 */
	public static void recordShare(Context context, String packageName) {
		SharedPreferences counts = counts(context);
		counts.edit().putInt(KEY_PREFIX + packageName, counts.getInt(KEY_PREFIX + packageName, 0) + 1).apply();
	}

	private static SharedPreferences counts(Context context) {
		return context.getSharedPreferences(context.getString(R.string.package_name), Context.MODE_PRIVATE);
	}
}
