/*
 * Returns the text starting offset characters after the first match of findString. For example,
 * ("a=b", "=", 1) gives "b".
 */
package com.ms.engage.communication;

public final class SubstringUtils 
{
	public static String substringAfter(String string, String findString, int offset)
	{
		int indexOf = string.indexOf(findString)+offset;
		return string.substring(indexOf);
	}
}
