/*
 * Keeps one heartbeat processor under the class lock: the first getInstance call creates it, and
 * later calls only replace its context reference with the newest one.
 */
package com.ms.officechat.processor;

import com.ms.engage.processor.EngageHeartbeatProcessor;

import java.lang.ref.SoftReference;

/**
 * The socket heartbeat of this app (see EngageHeartbeatProcessor).
 */
public class OCHearbeatProcessor extends EngageHeartbeatProcessor {

	private static OCHearbeatProcessor ocInstance;

	protected OCHearbeatProcessor(SoftReference context) {
		super(context);
	}

	public static synchronized OCHearbeatProcessor getInstance(SoftReference context) {
		if (ocInstance == null)
			ocInstance = new OCHearbeatProcessor(context);
		else
			ocInstance.context = context;
		return ocInstance;
	}
}
