/*
 * Static helpers that compare a stored preference version with a given one, render formatted text
 * as HTML, and read a vector element counted from its end.
 */
package com.ms.engage.Cache;

import android.content.Context;
import android.text.Spanned;

import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;

import ms.imfusion.collection.MModelVector;

public final class PreferenceHtmlUtils {

	/**
	 * Compares the stored version with shortLink part by part as numbers: below 0, 0 (equal) or above 0.
	 */
	public static int compareStoredString(PulsePreferencesUtility pulsePreferencesUtility, Context context, String key, String defaultValue, String shortLink) {
		String tempStoredString = pulsePreferencesUtility.get(context).getString(key, defaultValue);
		// Returns -1 when compareVersion(stored, shortLink) is false, 0 when it holds both ways
		// round, and 1 when only the first direction holds; the stored value is defaultValue when
		// the key is missing.
		return Utility.compareVersion(tempStoredString, shortLink) ? (Utility.compareVersion(shortLink, tempStoredString) ? 0 : 1) : -1;
	}

	public static Spanned formatToHtml(String format, Object[] args, StringBuilder stringBuilder, String idHtml, KUtility instance) {
		String htmlString = String.format(format, args);
		stringBuilder.append(htmlString);
		stringBuilder.append(idHtml);
		// stringBuilder is not cleared, so any text already in it comes before the formatted
		// string in the HTML.
		return instance.fromHtml(stringBuilder.toString());
	}

	public static Object getFromEnd(MModelVector messagesVector, int size) {
		// A size of 1 picks index size()-1, the last element, and a size equal to the vector's
		// size picks the first.
		return messagesVector.get(messagesVector.size() - size);
	}

}
