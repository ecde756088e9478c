package com.ms.engage.callback;

/**
 * The owner of the tool bar's search field: its hint, the text typed and the search itself.
 */
public interface SearchBarListener {
	String getHintText();
	void isSearchUIEnable(boolean isOn);
	void filterQuery(String query);
	void searchOnServer(String query);
}
