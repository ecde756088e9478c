package com.ms.engage.callback;

/**
 * Told that the data a screen shows has changed and the screen should refresh.
 */
public interface IUIStaleListener {
	void UIStale(int transactionID);
	void UIStale(int transactionID, Object data);
}
