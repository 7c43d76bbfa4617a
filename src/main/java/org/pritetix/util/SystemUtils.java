package org.pritetix.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Locale;

public class SystemUtils {

	/**
	 * Bytes as "512 B", "1.5 KB", "2.0 MB" or "1.2 GB".
	 */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}

	/**
	 * True on a device that the system reports as low-RAM or that has less than 64 MB of heap per app.
	 */
	public static boolean isLowMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.isLowRamDevice() || am.getMemoryClass() < 64;
	}
}
