package com.ms.engage.Cache;

import java.io.Serializable;

/**
 * The card part of a message posted by an integration.
 */
public class IntegrationMessage implements Serializable {
	public String id;
	public String integrationUrl;
	public String externalUrl;
	public String externalUserName;
}
