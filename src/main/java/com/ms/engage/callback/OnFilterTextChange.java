package com.ms.engage.callback;

/**
 * Told when the filter text changed.
 */
public interface OnFilterTextChange {
	void onFilterTextChange();
}
