/*
 * Static helpers that chain text from a StringBuilder into a StringBuffer before a map lookup, and
 * store a string's tail as an Intent extra.
 */
package com.ms.engage.Cache;

import android.content.Intent;

import java.util.HashMap;

public final class IntentExtrasUtils {

	public static Object appendAndGet(StringBuilder sb1, String appendValue, StringBuffer sb2, HashMap map, String key) {
		sb1.append(appendValue);
		sb2.append(sb1.toString());
		Object mapValue = map.get(key);
		return mapValue;
		
	}

	public static void putSubstringExtra(String string, int beginIndex, Intent intent, String extraKey) {
		// A beginIndex of 0 stores the whole string, and one equal to its length stores an empty
		// string.
		String sub = string.substring(beginIndex, string.length());
		intent.putExtra(extraKey, sub);
	}

}
