package com.ms.engage.callback;

import com.ms.engage.Cache.EngageMMessage;

/**
 * Told of each chat message that arrived over the push channel.
 */
public interface IGotIMPushCallback {
	void gotIM(EngageMMessage message);
}
