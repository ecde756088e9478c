/*
 * Holds one activity/notification entry: sender, text, feed, read and announcement flags and an
 * extra map. merge lets a cached entry take over a newer copy of itself, so whoever holds the old
 * object sees the new values.
 */
package com.ms.engage.Cache;

import java.util.HashMap;

import ms.imfusion.model.MModel;

/**
 * One entry of the activity/notification list.
 */
public class EngageNotification extends MModel {
	public String notifType;
	public String text;
	public String actionText;
	public String userName;
	public String senderID;
	public String senderImageURL;
	public String uniueUserID;
	public String feedID;
	public String updatedAt;
	public boolean isRead;
	public boolean isAnnouncement;
	public boolean isMustRead;
	public HashMap extra = new HashMap();

	public EngageNotification(String id) {
		super(id);
	}

	@Override
	public String getName() {
		return userName;
	}

	/**
	 * Takes over every field of the newer copy of the same notification.
	 */
	public boolean merge(EngageNotification notification) {
		notifType = notification.notifType;
		text = notification.text;
		actionText = notification.actionText;
		userName = notification.userName;
		senderID = notification.senderID;
		senderImageURL = notification.senderImageURL;
		uniueUserID = notification.uniueUserID;
		feedID = notification.feedID;
		updatedAt = notification.updatedAt;
		isRead = notification.isRead;
		isAnnouncement = notification.isAnnouncement;
		isMustRead = notification.isMustRead;
		// Unlike every other field, which is overwritten even with null, extra keeps the old map
		// when the newer copy has none.
		if (notification.extra != null)
			extra = notification.extra;
		// Always true: the copy is taken over without comparing any field, so callers cannot learn
		// whether anything changed.
		return true;
	}
}
