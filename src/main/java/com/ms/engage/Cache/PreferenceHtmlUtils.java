package com.ms.engage.Cache;

import android.content.Context;
import android.text.Spanned;

import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;

import ms.imfusion.collection.MModelVector;

public final class PreferenceHtmlUtils {

	/**
	 * Returns String.compareTo of the stored value against shortLink, so 0 means equal.
	 */
	public static int compareStoredString(PulsePreferencesUtility pulsePreferencesUtility, Context context, String key, String defaultValue, String shortLink) {
		String tempStoredString = pulsePreferencesUtility.get(context).getString(key, defaultValue);
		return tempStoredString.compareTo(shortLink);
	}

	/**
	 * idHtml is appended after the formatted text and before HTML parsing. The builder keeps its
	 * earlier content.
	 */
	public static Spanned formatToHtml(String format, Object[] args, StringBuilder stringBuilder, String idHtml, KUtility instance) {
		String htmlString = String.format(format, args);
		stringBuilder.append(htmlString);
		stringBuilder.append(idHtml);
		return instance.fromHtml(stringBuilder.toString());
	}

	/**
	 * size is an offset from the end: 1 returns the last element.
	 */
	public static Object getFromEnd(MModelVector messagesVector, int size) {
		return messagesVector.get(messagesVector.size() - size);
	}

}
