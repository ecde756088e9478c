package com.ms.engage.Cache;

import java.io.Serializable;

/**
 * A reviewer of an advanced task.
 */
public class Reviewer implements Serializable {
	public String userId;
	public String userName;
}
