package com.ms.engage.callback;

import com.ms.engage.Cache.EngageMMessage;

/**
 * Told when the acknowledgement state of a message changed.
 */
public interface IMsgAckUpdateNotifier {
	void messageAckUpdated(EngageMMessage message, int ackType);
}
