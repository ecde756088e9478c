package com.ms.engage.mentions;

/**
 * Something that can be mentioned in a text (a colleague, a team, a hashtag): the text it
 * shows in each display mode and how a backspace deletes it.
 */
public interface Mentionable {

	/**
	 * How much of the mention is shown: all of it, the first word only, or nothing.
	 */
	enum MentionDisplayMode {
		FULL, PARTIAL, NONE
	}

	/**
	 * How a backspace deletes the mention: all at once, or first down to the first word.
	 */
	enum MentionDeleteStyle {
		FULL_DELETE, PARTIAL_NAME_DELETE
	}

	String getId();

	String getPrimaryText();

	String getTextForDisplayMode(MentionDisplayMode mode);

	MentionDeleteStyle getDeleteStyle();
}
