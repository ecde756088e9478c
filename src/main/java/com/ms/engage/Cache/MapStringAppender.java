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

}
