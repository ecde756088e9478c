/*
 * Maps a list item to the title of the section it is grouped under.
 */
package com.ms.engage.ui;

public interface Sectionizer {
	String getSectionTitleForItem(Object obj);
}
