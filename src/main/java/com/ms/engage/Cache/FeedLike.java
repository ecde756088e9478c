package com.ms.engage.Cache;

/**
 * A like on a feed, by the user with felixId.
 */
public class FeedLike {
	public String felixId;

	public FeedLike(String felixId) {
		this.felixId = felixId;
	}
}
