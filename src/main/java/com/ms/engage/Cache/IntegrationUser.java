package com.ms.engage.Cache;

/**
 * A bot or app user that posts integration messages into conversations.
 */
public class IntegrationUser {
	public String id;
	public String name;
	public String imageUrl;
}
