package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

import ms.imfusion.model.MConversation;

/**
 * A one-to-one chat; profileImage holds the partner's loaded photo.
 */
public class SingleUserConversation extends MConversation {
	public transient Drawable profileImage;

	public SingleUserConversation(String convId, String convName) {
		super(convId, convName, 0);
	}
}
