/*
 * Tells whether a row index lies within a cursor's valid range, 0 to getCount() minus 1.
 */
package org.pritetix.util;

import android.database.Cursor;

public class CursorUtil
{
	public static boolean canNavigate(Cursor c, int newPosition)
	{
		if (newPosition < 0 || newPosition >= c.getCount())
			return false;
		else return true;
	}
}
