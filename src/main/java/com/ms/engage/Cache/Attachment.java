/*
 * Holds one attachment: its identity, its full, preview, box and streaming URLs, its size, and an
 * upload status kept as one of the UPLOAD_* or WAITING codes. Each constructor ends in the
 * seven-argument constructor: the one that reads a parsed key map, the one for a gallery pick, and
 * the one called with explicit values. merge copies a newer copy's fields onto this cached
 * instance. The listener and the thread task are transient, so Java serialization skips them.
 */
package com.ms.engage.Cache;

import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.ThreadTask;

import java.util.HashMap;

import ms.imfusion.model.MModel;

public class Attachment extends MModel {
	public static final int UPLOAD_FAILURE = 2;
	public static final int UPLOAD_SUCCESS = 1;
	public static final int UPLOAD_STARTED = 0;
	public static final int UPLOAD_CANCEL = 3;
	/**
	 * Initial status of a new attachment; the other four codes mark an upload that has started,
	 * succeeded, failed or been cancelled.
	 */
	public static final int WAITING = -1;

	public boolean			downloadFlag, isNewVersion = false;
	public int 				size, status = WAITING, viewId =-1, placeHolderID=-1;
	public long				resumePosition = 0;
	public int				videoRqeuestStatus = -1;
	public String 			name, contentType = "", url, boxURL, feedID, commentID, docId, mobileStreamingUrl, videoURL, repositoryType, previewURL, smallPreviewURL, taskID,
							mLink, videoURLMobile, customGalleryItemId, versionNumber = "" , extraData = "";
	public long 			attachmentDownloadedTime;
	private transient IFileUploadListener listener;

	public transient ThreadTask task;

	@Override
	public String getName() {
		return null;
	}

	public Attachment(HashMap hm) {
		// Reads the map by fixed keys into id, feedID, commentID, name, size and url, in that
		// order. Size falls back to 0 when its key is absent, but a present non-numeric value
		// makes Integer.parseInt throw NumberFormatException. The download time is set from the
		// current clock.
		this((String) hm.get("IN"), (String)hm.get("HI"), (String)hm.get("NI"), (String)hm.get("FQ"), hm.containsKey("SZ")?Integer.parseInt((String)hm.get("SZ")):0, (String)hm.get("AU"), System.currentTimeMillis());
		if(hm.containsKey("EXR"))
			repositoryType = (String)hm.get("EXR");
		if(hm.containsKey("PRVW"))
			previewURL = (String)hm.get("PRVW");
	}
	/** An attachment picked from the gallery, before upload: its url is the local file. */
	public Attachment(String id, CustomGalleryItem item, String feedID, String commentID) {
		this(id, feedID, commentID, item.fileName, 0, item.sdcardPath, System.currentTimeMillis());
	}

	public Attachment(String id, String feedID, String commentID, String name, int size, String url, long time) {
		super(id);
		this.feedID = feedID;
		this.commentID = commentID;
		this.name = name;
		this.size = size;
		this.url = url;
		this.attachmentDownloadedTime = time;
		// Streaming and video URLs start empty rather than null, while the other URL fields stay
		// null until they are set.
		mobileStreamingUrl = "";
		videoURL = "";
	}

	public boolean equals(Object toCompare) {
		Attachment temp = (Attachment) toCompare;
		return super.id.equals(temp.id);
	}

	@Override
	public boolean merge(MModel toMerge) {
		// Copies the other object's fields over this one. boxURL, smallPreviewURL and extraData
		// are taken only when non-null, and placeHolderID only when it is not -1, so a copy that
		// lacks them does not erase values already held. isNewVersion, resumePosition,
		// videoRqeuestStatus and versionNumber are not copied and keep this object's values.
		super.merge(toMerge);
		Attachment temp = (Attachment) toMerge;
		this.name = temp.name;
			this.size = temp.size;
		this.url = temp.url;
			this.downloadFlag = temp.downloadFlag;
		this.feedID = temp.feedID;
		this.commentID = temp.commentID;
			this.taskID = temp.taskID;
		this.attachmentDownloadedTime  = temp.attachmentDownloadedTime;
			this.repositoryType = temp.repositoryType;
			this.mobileStreamingUrl = temp.mobileStreamingUrl;
			this.videoURL = temp.videoURL;
			this.contentType = temp.contentType;
			this.previewURL = temp.previewURL;
			this.videoURLMobile = temp.videoURLMobile;
			this.listener = temp.listener;
		this.status = temp.status;
		this.task = temp.task;
		this.customGalleryItemId = temp.customGalleryItemId;
			this.viewId = temp.viewId;
			this.mLink = temp.mLink;
			this.docId = temp.docId;
			if(null != temp.boxURL )
				boxURL = temp.boxURL;
			if(null != temp.smallPreviewURL )
				smallPreviewURL = temp.smallPreviewURL;
			if(temp.placeHolderID != -1)
				this.placeHolderID = temp.placeHolderID;
			if( temp.extraData != null )
				extraData = temp.extraData;
		return true;
	}

	/**
	 * @return the listener
	 */
	public String getTitle() {
		return name;
	}

	public String getType() {
		return contentType;
	}

	public String getUrl() {
		return url;
	}

	public IFileUploadListener getListener() {
		return listener;
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(IFileUploadListener listener) {
		this.listener = listener;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Preview URL: ").append(previewURL).append(" Full Url: ").append(url);
		return builder.toString();
	}
}
