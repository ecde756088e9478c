package com.ms.engage.Cache;

import java.util.HashMap;

public final class MapStringAppender {

	/**
	 * A missing key appends "null" before the suffix. Returns the builder's whole content.
	 */
	public static String appendMapValueWithSuffix(HashMap map, String key, StringBuilder sb, String suffix) {
		Object value = map.get(key);
		sb.append(value);
		sb.append(suffix);
		return sb.toString();
	}

	/**
	 * Same as appendMapValueWithSuffix; a missing key appends "null".
	 */
	public static String appendValue(HashMap map, String key, StringBuilder sb, String suffix) {
		return appendMapValueWithSuffix(map, key, sb, suffix);
	}

	/**
	 * Appends the value of key to sb and returns the builder's whole content.
	 */
	public static String appendMapValue(HashMap map, String key, StringBuilder sb) {
		return appendMapValueWithSuffix(map, key, sb, "");
	}

}
