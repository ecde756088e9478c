package com.ms.engage.Cache;

/**
 * One server time zone: its display name, Java zone id (value), server name and offset.
 */
public class TimeZoneInfo {
	public String name;
	public String value;
	public String timeZoneServer;
	public String offset;

	public TimeZoneInfo(String name, String value, String timeZoneServer, String offset) {
		this.name = name;
		this.value = value;
		this.timeZoneServer = timeZoneServer;
		this.offset = offset;
	}
}
