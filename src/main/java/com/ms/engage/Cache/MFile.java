/*
 * Represents a document file on top of AdvancedDocument, adding download, upload, streaming, like,
 * version and comment state. An instance can be built from explicit fields, from a payload map
 * whose short keys feed the long constructor, from another document, or from an id and name alone.
 * merge(MFile) folds fresh data into an existing instance, overwriting most fields but keeping
 * some local state, while merge(HashMap) refreshes only the comment flag and comment list.
 * Equality goes by id.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

import com.ms.engage.communication.ThreadTask;
import com.ms.engage.utils.Utility;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class MFile extends AdvancedDocument{
	
	public MFile(String id, String name, String message, String updatedAt, String size, String fromUserId,
			String updatedBy, String isFolder, String description, String docType) {
		super(id, name, message, updatedAt, size, fromUserId, updatedBy, isFolder, description, docType);
	}
	public MFile(String id, String name, String message, String documentUrl, String docPreviewUrl,
			String updatedAt, String size, String followerCount, String fromUserId, String accountId, String selfId,
			String contentType, String uploadedBy, String docFeedId, String versionNumber, String carrierFeedId,
			String updatedBy, String isFolder, String isFavourite, String commentFlag, String description, String docType) {
		super(id, name, message, updatedAt, size, fromUserId, updatedBy, isFolder, description, docType);
		
		this.contentType = contentType;
		this.uploadedBy = uploadedBy; 
		this.docFeedId = docFeedId;
		this.versionNumber = versionNumber;
		this.carrierFeedId = carrierFeedId;
		this.docPreviewUrl = docPreviewUrl;
		this.documentUrl = documentUrl;
		this.docType = docType;
		
		// Only the exact string "Y" turns a flag on; null, "N" or "y" leave it false.
		if(isFavourite != null && isFavourite.equals("Y")){
			this.isFavourite = true;
		}
		if(commentFlag != null && commentFlag.equals("Y")){
			this.isCommentEnabled = true;
		}
		// A null or empty count keeps 0. Any other text must be a decimal integer, or
		// Integer.valueOf throws NumberFormatException: "12" gives 12, "n/a" throws.
		if(followerCount != null && followerCount.length()>0)
		{
			this.followerCount = Integer.valueOf(followerCount).intValue();
		}
	}
	public boolean equals(Object obj){
		// Collator.equals compares ids by the default locale's collation rather than
		// String.equals. The cast has no type check, so a non-document argument throws
		// ClassCastException.
		if(Collator.getInstance().equals(id, ((AdvancedDocument)obj).id))
			return true ;
		return false ;
	 }
	/**
	 * Returns the comment with this id, or null when no comment matches.
	 */
	public Comment getComment(String id)
	{
		// Scans comments in order and casts each element, so comments must hold only Comment
		// objects with non-null ids; the first matching id wins.
		int size = comments.size();
		Comment comment = null;
		for(int i=0; i<size; i++)
		{
			comment = (Comment)comments.get(i);
			if(comment.id.equals(id))
			{
				return comment;
			}
		}
		return null;
	}
	public Vector comments = new Vector();
	public Vector followers = new Vector();
	public String contentType;
	public String uploadedBy;
	public String docFeedId;
	public int followerCount;
	public String carrierFeedId;
	public String documentUrl;
	public String docPreviewUrl;
	/**
	 * Gson skips transient fields by default, so previewImage and task live only in memory.
	 */
	public transient Drawable previewImage;
	public boolean isFavourite = false;
	/**
	 * is Docs comment enable flag 
	 */
	public boolean isCommentEnabled = false;
	public int fileUploadStatus = -1;
	public int fileDownloadStatus = -1;
	public long resumePosition = 0l;
	public String duration = "0";
	public boolean isLiked;
	public int likeCount;
	public int viewId;
	public boolean hasActivity;
	public String videoUrl;
	public String mobileStreamingUrl;
	public boolean isFileDownloadingFromNotification = false;
	public String boxURL;
	public boolean isDownloaded;
	public String localStorageViewPath;
	public String localStorageDownloadedPath;
	
	public transient ThreadTask task;
	public boolean isNewVersion;
	public boolean isSavedOnly;
	public String versionNumber;
	public boolean isViewed;
	public ArrayList fileVersions = new ArrayList();
	public ArrayList hashtagList = new ArrayList();
	public String oldVersionDocId;
	public String videoMobileURL;
	public String tags;
	public boolean merge(MFile obj)
	{
		// comments, followers and fileVersions take obj's own objects, so both instances share
		// them afterwards. hashtagList and subfields are instead refilled into this instance's
		// lists.
		this.comments = obj.comments;
		this.followers = obj.followers;
		this.contentType = obj.contentType;
		this.uploadedBy = obj.uploadedBy;
		this.docFeedId = obj.docFeedId;
		this.followerCount = obj.followerCount;
		this.carrierFeedId = obj.carrierFeedId;
		this.documentUrl = obj.documentUrl;
		this.docPreviewUrl = obj.docPreviewUrl;
		this.previewImage = obj.previewImage;
		this.isFavourite = obj.isFavourite;
		this.isCommentEnabled = obj.isCommentEnabled;
		this.message = obj.message;
		this.parentDocID = obj.parentDocID;
		this.updatedAt = obj.updatedAt;
		this.description = obj.description ;
		this.docType = obj.docType ;
		// When a local view copy exists and the version changed, the flag stays true if that file
		// is still on disk. E.g. version "2" to "3" with the file present keeps isDownloaded true;
		// otherwise obj's flag wins. versionNumber must be non-null whenever a view path is set.
		if(localStorageViewPath!=null && localStorageViewPath.trim().length()>0 && !versionNumber.equals(obj.versionNumber)){
			File file = new File(localStorageViewPath);
			if(file.exists()){
				this.isDownloaded = true;
			}else{
				this.isDownloaded = obj.isDownloaded;
			}
		}else{
			this.isDownloaded = obj.isDownloaded;
		}
		
		this.versionNumber = obj.versionNumber;
		this.isViewed = obj.isViewed;
		// A null or blank incoming name keeps the current one.
		if(obj.name!=null && obj.name.trim().length()>0)
			this.name = obj.name;
		this.size = obj.size;
		this.updatedAt = obj.updatedAt;
		this.videoMobileURL = obj.videoMobileURL;
		// A like already recorded here is kept: true stays true even when obj says false, while
		// likeCount is always taken from obj.
		if(!isLiked)
			this.isLiked = obj.isLiked;
		this.likeCount = obj.likeCount;
		this.hasActivity = obj.hasActivity;
		
		// boxURL, task and docRole are only overwritten by non-null values, so a running task
		// survives a merge with data that has none.
		if(obj.boxURL != null)
			this.boxURL = obj.boxURL;
		this.mLink = obj.mLink;
		
		if(obj.task != null) {
			this.task = obj.task;
		}
		
		if(obj.docRole != null) 
			this.docRole = obj.docRole;
		this.isPinned = obj.isPinned ;
		
		mobileStreamingUrl = obj.mobileStreamingUrl;
		videoUrl = obj.videoUrl;
		
		fileVersions = obj.fileVersions;
		if(obj.hashtagList != null){
			hashtagList.clear();
			hashtagList.addAll(obj.hashtagList);
		}
		// Refilling reads obj.subfields, so that list must be non-null.
		if(subfields != null){
			subfields.clear();
			subfields.addAll(obj.subfields);
		}
		this.canEdit = obj.canEdit;
		this.autoDeleteFileDate = obj.autoDeleteFileDate;
		this.visibility = obj.visibility;
		this.conversationName = obj.conversationName;
		
		return true;
	}
	
	/**
	 * Only the "CE" flag and comments change; any value other than "Y", including a missing key,
	 * turns comments off. DocsCache rebuilds the comment list from params into a new Vector, which
	 * replaces the old list rather than extending it.
	 */
	public boolean merge(HashMap params) {
		String isCommentEnabled = (String) params.get("CE");
		if(isCommentEnabled != null && isCommentEnabled.equals("Y"))
			this.isCommentEnabled = true;
		else
			this.isCommentEnabled = false;
		comments = DocsCache.getInstance().addComments(new Vector(), params);// parse comments
		return true;
		
	}
	
	public ArrayList subfields = new ArrayList();
    public boolean canEdit;
    public ArrayList viewOnlySubFields = new ArrayList();
    
    /*
    *   creates a file from a document
    * */
    public MFile(AdvancedDocument obj)
    {
        // Copies only base document fields. fromUserId is passed as both sender and updater, and
        // the boolean isFolder is turned back into "Y" or "N". MFile-specific fields keep their
        // initial values.
        super(obj.id,obj.name,obj.message,obj.updatedAt,obj.size,obj.fromUserId,
                obj.fromUserId,obj.isFolder?"Y":"N",obj.description,obj.docType);
    }
    

	
	public MFile(HashMap payload) {
		// Payload values fill the long constructor by position, e.g. "IN" becomes id and "FOT"
		// docType. Each is cast to String, so a non-String value throws ClassCastException and a
		// missing key passes null. "OU" must be numeric or empty because it becomes followerCount.
		this ( (String) payload.get("IN") , (String) payload.get("FQ"), 
				(String)payload.get("MX"), (String)payload.get("AU"), 
				(String)payload.get("SL"), (String)payload.get("SB"), 
				(String)payload.get("SZ"), (String)payload.get("OU"), (String)payload.get("FD"), 
				(String)payload.get("AID"), (String)payload.get("URL") ,
				(String)payload.get("CT") , (String)payload.get("UB"),
				(String)payload.get("DFI"),(String)payload.get("VN"),
				(String)payload.get("CFI") ,(String)payload.get("LUB"),
				(String)payload.get("IF"), (String)payload.get("IC"),
				(String)payload.get("CE"), (String)payload.get("DK"),
				(String) payload.get("FOT"));
	}
	public MFile(String id, String name){
    	super(id, name);
     	this.id = id;
     	// The name is stored through Utility.decodeData, and versionNumber starts at "0" so merge
     	// has a non-null version to compare.
     	this.name = Utility.decodeData(name);
    	this.documentUrl = "";
    	this.versionNumber = "0";
    	this.docFeedId = "";
    	this.carrierFeedId = "";
    	this.description = "";
    	this.docType = "";
    }
}
