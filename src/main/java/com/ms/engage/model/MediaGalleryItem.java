package com.ms.engage.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.HashMap;

import ms.imfusion.model.MModel;

/**
 * A photo, video or folder of the media gallery. Kept in the Room table MediaGalleryItem, keyed
 * by mediaId (the model id).
 */
@Entity
public class MediaGalleryItem extends MModel {

	@NonNull @PrimaryKey
	public String mediaId = "";
	public String name;
	public String title;
	public String type;
	public String contentType;
	public String previewUrl;
	public String largePreviewUrl;
	public String downloadUrl;
	public String mlink;
	public String publicLink;
	public String feedID;
	public String creatorID;
	public String userRole;
	public String viewCount;
	public String aspectRatio;
	@Ignore
	public String updatedAt = "0";
	@Ignore
	public String size = "";
	public boolean isPinned;
	public boolean isFolder;
	public boolean isDownloaded;
	public boolean isNewVersion;
	public boolean isPublicable;
	/**
	 * Extra attributes shown on the item's card (label to value); not stored in the table.
	 */
	@Ignore
	public HashMap<String, String> cardAttributes = new HashMap<String, String>();

	public MediaGalleryItem() {
		super("");
	}

	@Ignore
	public MediaGalleryItem(@NonNull String id, String name) {
		super(id);
		this.mediaId = id;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Takes over the values of the given item (same id). Always returns true.
	 */
	public boolean merge(MediaGalleryItem item) {
		super.merge(item);
		mediaId = item.mediaId;
		name = item.name;
		title = item.title;
		type = item.type;
		contentType = item.contentType;
		previewUrl = item.previewUrl;
		largePreviewUrl = item.largePreviewUrl;
		downloadUrl = item.downloadUrl;
		mlink = item.mlink;
		publicLink = item.publicLink;
		feedID = item.feedID;
		creatorID = item.creatorID;
		userRole = item.userRole;
		viewCount = item.viewCount;
		aspectRatio = item.aspectRatio;
		isPinned = item.isPinned;
		isFolder = item.isFolder;
		isDownloaded = item.isDownloaded;
		isNewVersion = item.isNewVersion;
		isPublicable = item.isPublicable;
		if (item.cardAttributes != null)
			cardAttributes = item.cardAttributes;
		return true;
	}
}
