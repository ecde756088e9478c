package com.ms.engage.utils;

/**
 * Screens with a floating compose button; the action bar's listeners show, hide and expand it.
 */
public interface OnComposeActionTouch {
	void onMoreClick();

	void showComposeBtn();

	void hideComposeBtn();
}
