/*
 * Holds one badge as four public text fields set by the constructor; being Serializable, it can be
 * written out with any object graph that holds it.
 */
package com.ms.engage.Cache;

import java.io.Serializable;

/**
 * A badge shown on a colleague's profile.
 */
public class Badge implements Serializable {
	public String title;
	public String hint;
	public String createdDate;
	public String imgUrl;

	public Badge(String title, String hint, String createdDate, String imgUrl) {
		this.title = title;
		this.hint = hint;
		this.createdDate = createdDate;
		this.imgUrl = imgUrl;
	}
}
