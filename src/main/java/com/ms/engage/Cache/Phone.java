package com.ms.engage.Cache;

import java.io.Serializable;

/**
 * One phone number of a colleague with its type ("MOBILE_WORK", "MOBILE_HOME", ...).
 */
public class Phone implements Serializable {
	public String phoneNumber;
	public String phoneType;

	public Phone(String phoneNumber, String phoneType) {
		this.phoneNumber = phoneNumber;
		this.phoneType = phoneType;
	}
}
