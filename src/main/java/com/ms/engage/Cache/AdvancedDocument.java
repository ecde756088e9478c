/*
 * Holds one document or folder entry from the server, built either from a keyed map or from
 * explicit strings. merge lets a newer copy of the same entry overwrite this object's changeable
 * fields, and equals treats two entries as equal by id.
 */
package com.ms.engage.Cache;

import com.ms.engage.utils.Utility;

import java.text.Collator;
import java.util.HashMap;

import ms.imfusion.model.MModel;

public class AdvancedDocument extends MModel {

	public boolean isFolder;
	public String parentDocID = "0";

	public String type, relativePath, name, updatedAt, message, fromUserId, size, description, docType, publicLink, docRole, autoDeleteFileDate = "", mLink, conversationName = "",visibility = "";
	public boolean isPinned, isPublicShareEnabled;

	public AdvancedDocument(String docId, String name, String message, String date, String size, String fromUserId, String lastUpdatedBy, String isFolder, String description, String docType) {
		super(docId);
		this.id = docId;
		this.updatedAt = date;
		this.updatedAt = updatedAt.trim();
		this.message = message;
		// A 10-character value gets "000" appended, so "1234567890" becomes "1234567890000";
		// values of any other length are kept as given after trimming.
		if(this.updatedAt.length() == 10){
			this.updatedAt = this.updatedAt+"000";
		}

		this.fromUserId = fromUserId;

		this.name = Utility.decodeData(name);
		this.size = size;
		this.description = description;
		this.docType = docType;
		// Only the exact string "Y" marks a folder; null or any other value leaves isFolder false.
		if (isFolder != null && isFolder.equals("Y")) {
			this.isFolder = true;
		}

	}

	@Override
	public boolean equals(Object aThat) {

		// Ids are compared through the default-locale Collator rather than String.equals, and the
		// argument is cast to AdvancedDocument.
		return Collator.getInstance().equals(id, ((AdvancedDocument) aThat).id);

	}

	public boolean merge(AdvancedDocument aModel) {
		super.merge(aModel);
		mLink = aModel.mLink;
		name = aModel.name;
		fromUserId = aModel.fromUserId;
		updatedAt = aModel.updatedAt;
		message = aModel.message;
		parentDocID = aModel.parentDocID;
		// docRole is kept when the incoming copy has none; every other field here is overwritten,
		// even with null.
		if(aModel.docRole != null) {
			this.docRole = aModel.docRole;
		}
		this.isPinned = aModel.isPinned;
		this.isPublicShareEnabled = aModel.isPublicShareEnabled;
		this.publicLink = aModel.publicLink;
		this.autoDeleteFileDate = aModel.autoDeleteFileDate;
		this.visibility = aModel.visibility;
		this.conversationName = aModel.conversationName;
		return true;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public String getName() {
		return null;
	}

	public AdvancedDocument(String docId, String description){
		super(docId);
		this.id = docId;
		this.name = Utility.decodeData(description);;
	}


	/**
	 * Server keys are passed to the ten-argument constructor in parameter order; a missing key
	 * passes null.
	 */
	public AdvancedDocument(HashMap aDataSource) {
		this((String) aDataSource.get("IN"),
				(String) aDataSource.get("FQ"),
				(String) aDataSource.get("MX"),
				(String) aDataSource.get("SB"),
				(String) aDataSource.get("SZ"),
				(String) aDataSource.get("FD"),
				(String) aDataSource.get("LUB"),
				(String) aDataSource.get("IF"),
				(String) aDataSource.get("DK"),
				(String) aDataSource.get("FOT"));
	}
	
}
