package com.ms.engage.callback;

/**
 * Told which filter of the header's drop-down was chosen.
 */
public interface OnHeaderItemClickListener {
	void handleListFilterActions(int position);

	/**
	 * A filter chosen by its key; screens without such filters ignore it.
	 */
	default void handleListFilterActions(String filter) {
	}

	/**
	 * Shows the label of the chosen filter; screens without a filter label ignore it.
	 */
	default void setFilterListActions(String selectedFilterLabel) {
	}
}
