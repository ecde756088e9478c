package com.ms.engage.callback;

import com.ms.engage.model.Transaction;

import java.util.HashMap;

/**
 * Told of the answer of a push transaction, of raw chat data from the socket and of a decoded push.
 */
public interface IPushListener {
	void gotPush(Transaction transaction);
	void gotRawIM(String rawIM);
	void gotPush(HashMap hashMap);
}
