package com.ms.engage.Cache;

import java.io.Serializable;
/**
 * One file picked from the gallery, the camera or the file chooser, on its way to an upload.
 * tag holds the id of the upload transaction; attachmemt and uploadedTempFile hold the models the
 * upload produces.
 */
public class CustomGalleryItem implements Serializable, Comparable<CustomGalleryItem> {
	public String id;
	public String sdcardPath;
	public String fileName;
	public String fileSize;
	public String mimeType;
	public String type;
	public String caption;
	public String duration;
	public String durationStr;
	public String gifSmallUrl;
	public long updatedAt;
	public long createdAt;
	public int tag;
	public boolean isSeleted;
	public boolean isCaptured;
	public Attachment attachmemt;
	public MFile uploadedTempFile;

	/** Oldest first by updatedAt (the media's date modified): the gallery sorts in reverse, newest first. */
	@Override
	public int compareTo(CustomGalleryItem other) {
		return Long.compare(updatedAt, other.updatedAt);
	}
}
