/*
 * Holds one shared document as public text fields, built either from twelve values passed in order
 * or from the server's key/value map. The map constructor only translates server keys into those
 * positions. The id goes both to the base model and to documentId, and getName answers with the
 * document's name.
 */
package com.ms.engage.Cache;

import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.model.MModel;

/**
 * A shared document: name, preview and download urls, uploader and the conversation it lives in.
 */
public class Document extends MModel {
	public String documentId;
	public String name;
	public String fileType;
	public String documentUrl;
	public String imgUrl;
	public String updatedAt;
	public String size;
	public String followerCount;
	public String convId;
	public String fromUserId;
	public String toUserId;
	public String mLink;
	public String localStoragePath;
	/**
	 * members starts empty, and neither constructor fills it.
	 */
	public Vector members = new Vector();

	public Document(String id, String name, String fileType, String documentUrl, String imgUrl, String updatedAt, String size,
					String followerCount, String convId, String fromUserId, String toUserId, String mLink) {
		super(id);
		this.documentId = id;
		this.name = name;
		this.fileType = fileType;
		this.documentUrl = documentUrl;
		this.imgUrl = imgUrl;
		this.updatedAt = updatedAt;
		this.size = size;
		this.followerCount = followerCount;
		this.convId = convId;
		this.fromUserId = fromUserId;
		this.toUserId = toUserId;
		this.mLink = mLink;
	}

	/**
	 * Reads a document from the server's map; missing keys give the text "null".
	 */
	public Document(HashMap map) {
		// Values read through "" + become the text "null" when a key is missing, while the
		// (String) casts give null. Note that "uploaded_by" lands in fromUserId and "creator_id"
		// lands in toUserId, so the argument order here decides which field gets which id.
		this("" + map.get("id"), (String) map.get("name"), (String) map.get("file_type"), (String) map.get("download_url"),
				(String) map.get("preview_url"), "" + map.get("updated_at"), "" + map.get("size"), "" + map.get("followers_count"),
				"" + map.get("conversation_id"), "" + map.get("uploaded_by"), "" + map.get("creator_id"), (String) map.get("mlink"));
	}

	@Override
	public String getName() {
		return name;
	}
}
