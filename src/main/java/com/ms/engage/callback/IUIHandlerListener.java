package com.ms.engage.callback;

import android.os.Message;

/**
 * Handles the messages posted to the screen's UI handler.
 */
public interface IUIHandlerListener {
	void handleUI(Message message);
}
