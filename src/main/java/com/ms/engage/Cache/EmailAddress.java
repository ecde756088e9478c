package com.ms.engage.Cache;

import java.io.Serializable;

/**
 * One e-mail address of a colleague with its type.
 */
public class EmailAddress implements Serializable {
	public String emailId;
	public String emailType;

	public EmailAddress(String emailId, String emailType) {
		this.emailId = emailId;
		this.emailType = emailType;
	}
}
