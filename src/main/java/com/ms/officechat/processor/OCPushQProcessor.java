package com.ms.officechat.processor;

import android.content.Context;

import com.ms.engage.processor.PushQProcessor;

/**
 * The push queue processor of this app; it sends and re-routes the queued real-time
 * transactions exactly as PushQProcessor does.
 */
public class OCPushQProcessor extends PushQProcessor {

	public OCPushQProcessor(Context context) {
		super(context);
	}
}
