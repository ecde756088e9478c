package com.ms.engage.profileImageDownloader;

/**
 * Names the model an image belongs to: its id and a type the receiver uses to tell models apart
 * (-1 a user, -100 a message file).
 */
public class ModelDataHolder {
	public String id;
	public int type;
	/** Another model the image also stands for, e.g. the conversation of a user. */
	public String otherAssociatedId;

	public ModelDataHolder(String id, int type) {
		this.id = id;
		this.type = type;
	}
}
