package com.ms.engage.Cache;

import java.io.Serializable;

/**
 * One fax number of a colleague with its type.
 */
public class Fax implements Serializable {
	public String faxNumber;
	public String faxType;

	public Fax(String faxNumber, String faxType) {
		this.faxNumber = faxNumber;
		this.faxType = faxType;
	}
}
