/*
 * Pairs a drawable with an id and an image path, and finds positions by path in the shared
 * Cache.attachmentDrawable list.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

public class CustomDrawable {

	public int id;

	public String path;

	public Drawable mDrawable;

	public CustomDrawable(int id, Drawable mDrawable, String path) {
		this.id = id;
		this.mDrawable = mDrawable;
		this.path = path; // Image Path;
	}

	public CustomDrawable() {
	}

	/**
	 * Scans the list in order with a case-insensitive match and returns the first matching index,
	 * or -1; it reads no fields of this object.
	 */
	public int getIndexOfPath(String path) {
		CustomDrawable customDrawable = null;
		int index = -1;
		for (int i = 0; i < Cache.attachmentDrawable.size(); i++) {
			customDrawable = Cache.attachmentDrawable.get(i);
			if (customDrawable.path.equalsIgnoreCase(path)) {
				index = i;
				break;
			}
		}
		return index;
	}
}
