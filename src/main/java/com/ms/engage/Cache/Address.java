package com.ms.engage.Cache;

import java.io.Serializable;

/**
 * One postal address of a colleague with its type ("WORK", "HOME", ...).
 */
public class Address implements Serializable {
	public String address;
	public String addressType;

	public Address(String address, String addressType) {
		this.address = address;
		this.addressType = addressType;
	}
}
