package com.ms.engage.callback;

import java.util.HashMap;

/**
 * Told of a push (real-time) event, as a key-value map.
 */
public interface IPushNotifier {
	void gotPush(HashMap hashMap);
}
