package com.ms.engage.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * URL helpers for mailto: and other links handled by the web views.
 */
public class UrlUtils {

	/**
	 * Decodes a URL-encoded UTF-8 value ("%20" and "+" to spaces). Text that does not decode is
	 * returned unchanged; null gives "".
	 */
	public static String urlDecode(String value) {
		if (value == null)
			return "";
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return value;
		}
	}
}
