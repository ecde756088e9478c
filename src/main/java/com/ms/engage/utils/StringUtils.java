package com.ms.engage.utils;

import java.util.Locale;

/**
 * Small string helpers.
 */
public class StringUtils {

	/** str repeated count times; null stays null, a count below 1 gives "". */
	public static String repeat(String str, int count) {
		if (str == null)
			return null;
		if (count <= 0)
			return "";
		StringBuilder sb = new StringBuilder(str.length() * count);
		for (int i = 0; i < count; i++)
			sb.append(str);
		return sb.toString();
	}

	/** Whether str contains searchStr, ignoring case; false when either is null. */
	public static boolean containsIgnoreCase(CharSequence str, CharSequence searchStr) {
		if (str == null || searchStr == null)
			return false;
		return str.toString().toLowerCase(Locale.ROOT).contains(searchStr.toString().toLowerCase(Locale.ROOT));
	}
}
