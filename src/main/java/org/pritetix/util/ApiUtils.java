package org.pritetix.util;

public class ApiUtils
{
	/**
	 * Special string used to express the fact that certain attribute value is a null pointer.
	 * Nulls are replaced with this string by encodeNull and restored back to null by resolveNull.
	 */
	public static final String NULL = "null";

	public static final String SEPARATOR_RECORDS  = "\n";
	public static final String SEPARATOR_ATTR     = ";";
	public static final String SEPARATOR_AUTHOR   = ", ";

	/**
	 * For fields that are NULL, "null" string is provided instead, so decode this
 	 */
	public static String resolveNull(String v_origin) 
	{
		// Only the exact lowercase "null" maps back to null. A null argument throws
		// NullPointerException.
		String res = ((v_origin.equals(NULL)) ? null : v_origin);
		return res;
	}

	public static String encodeNull(String s)
	{
		// Blank and whitespace-only strings are also encoded as NULL, so resolveNull returns null
		// for them, not the blank.
		return ((s == null) || (s.trim().length() == 0)) ? NULL : s;
	}

}
