/*
 * Static helpers that build a typed Intent, append a map value to a StringBuilder, and put a
 * string and an int into ContentValues.
 */
package com.ms.engage.Cache;

import android.content.ContentValues;
import android.content.Intent;

import java.util.HashMap;

public final class CacheIntentUtils {

	public static Intent createIntentWithType(String action, String type) {
		Intent intent = new Intent(action);
		intent.setType(type);
		return intent;
		
	}

	public static String appendMapValue(HashMap hashMap, String key, StringBuilder sb) {
		Object value = hashMap.get(key);
		// A missing key appends the text "null", and the method returns everything in sb, not only
		// the new value.
		sb.append(value);
		return sb.toString();
	}

	public static void putStringAndInt(ContentValues cv, String stringKey,  String packageHash, int versionCode, String intKey) {
		cv.put(stringKey, packageHash);
		cv.put(intKey, versionCode);
	}

}
