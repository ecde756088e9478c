package com.ms.engage.mentions;

import android.text.SpannableStringBuilder;

/**
 * Editable text that can find the mention spans in it.
 */
public class MentionsEditable extends SpannableStringBuilder {

	public MentionsEditable(CharSequence text) {
		super(text);
	}

	/**
	 * @return the mention span that ends at the given index, or null
	 */
	public MentionSpan getMentionSpanEndingAt(int index) {
		if (index < 0 || index > length())
			return null;
		MentionSpan[] spans = getSpans(0, length(), MentionSpan.class);
		for (MentionSpan span : spans) {
			if (getSpanEnd(span) == index)
				return span;
		}
		return null;
	}
}
