/*
 * Date and time helpers on epoch milliseconds that use the device's default time zone: day
 * boundaries, day arithmetic, yyyyMMdd conversion and audio durations.
 */
package org.pritetix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil
{
	/**
	 * Includes any daylight-saving shift in effect right now, whereas timeZoneShift returns only
	 * the raw offset.
	 */
	public static long getUtcOffset()
	{
		TimeZone tz = TimeZone.getDefault();
		return tz.getOffset(System.currentTimeMillis());
	}

	public static long startOfDate(long date)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static long endOfDate(long date)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTimeInMillis();
	}

	/**
	 * Adds calendar days, so the result rolls over month and year ends and keeps the same time of
	 * day; negative days go back in time.
	 */
	public static long addDays(long date, int days)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		c.add(Calendar.DATE, days);
		return c.getTimeInMillis();
	}

	public static String toYMDString(long dateInMillis)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		return sdf.format(new Date(dateInMillis));
	}

	/**
	 * Returns null when the text does not parse.
	 */
	public static Date fromYMDString(String date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		Date res = null;
		try {
			res = sdf.parse(date);
		} catch (ParseException e) {
			// ok
		}
		return res;
	}

	/**
	 * Format audio time as "H:MM:SS", or "M:SS" when shorter than an hour
	 * @param timeInMillis
	 * @return time string
	 */
	public static String formatAudioTime(long timeInMillis)
	{
		// Example: 3,725,000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, so the
		// string is 1:02:05. 65,000 ms gives 1:05. Fractions of a second are dropped.
		long totalSecs = timeInMillis / 1000;
		long seconds   = totalSecs % 60;
		long minutes   = (totalSecs / 60) % 60;
		long hours     = (totalSecs / 60) / 60;

		StringBuilder sb = new StringBuilder();
		if (hours > 0)
			sb.append(hours).append(":");
		// Minutes get a leading zero only when an hour part comes before them.
		if (hours > 0)
		{
			if (minutes < 10)
				sb.append("0");
		}
		sb.append(minutes).append(":");
		if (seconds < 10)
			sb.append("0");
		sb.append(seconds);

		return sb.toString();
	}

	public static int timeZoneShift()
	{
		return new GregorianCalendar().getTimeZone().getRawOffset();
	}
}
