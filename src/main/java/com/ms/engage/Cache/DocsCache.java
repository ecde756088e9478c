package com.ms.engage.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

/**
 * Cache of documents and folders: masterDocsList keyed by document id ("0" is the root folder),
 * search results, downloaded (offline) and viewed documents, and the current selection.
 */
public class DocsCache {
	public static HashMap<String, AdvancedDocument> masterDocsList = new HashMap<>();
	public static MModelVector searchDocsList = new MModelVector();
	public static MModelVector downloadDocuments = new MModelVector();
	public static MModelVector tempSavedDocuments = new MModelVector();
	public static MModelVector viewedDocuments = new MModelVector();
	public static LinkedHashMap<String, Object> tempSelection = new LinkedHashMap<>();
	public static MModel tempSelectionObj;
	/** 0 sorts by name, 1 by date. */
	public static int currentSortOrder = 0;
	public static int currentSortPos = 0;

	protected static DocsCache _instance;

	public static DocsCache getInstance() {
		if (_instance == null)
			_instance = new DocsCache();
		return _instance;
	}

	/**
	 * Makes sure the root folder stands in masterDocsList.
	 */
	public void init() {
		if (masterDocsList.get("0") == null) {
			MFolder root = new MFolder("0", "", "");
			root.isFolder = true;
			masterDocsList.put("0", root);
		}
	}

	/** Empties the document map only (used before it is reloaded from the database). */
	public void clear() {
		masterDocsList.clear();
	}

	/** Empties every list of this cache, e.g. at logout. */
	public void clearAll() {
		masterDocsList.clear();
		searchDocsList.clear();
		downloadDocuments.clear();
		tempSavedDocuments.clear();
		viewedDocuments.clear();
		tempSelection.clear();
		tempSelectionObj = null;
		currentSortOrder = 0;
		currentSortPos = 0;
	}

	/**
	 * Returns the folder of a team: by its folder id when it is cached, else the first cached
	 * folder whose conversation is the team.
	 */
	public MFolder getDocFromTeamId(String teamId, String folderId) {
		if (folderId != null) {
			Object doc = masterDocsList.get(folderId);
			if (doc instanceof MFolder)
				return (MFolder) doc;
		}
		if (teamId == null)
			return null;
		for (Object doc : masterDocsList.values()) {
			if (doc instanceof MFolder && teamId.equals(((MFolder) doc).convId))
				return (MFolder) doc;
		}
		return null;
	}

	/**
	 * Records a file that now has a local copy. A file downloaded from a chat is also kept in
	 * masterDocsList so its details can be opened.
	 */
	public void addDownloadedDocument(MFile file, boolean fromChatDownload) {
		if (file == null)
			return;
		MModel old = downloadDocuments.getElement(file.id);
		if (old != null)
			downloadDocuments.remove(old);
		downloadDocuments.add(file);
		if (fromChatDownload && masterDocsList.get(file.id) == null)
			masterDocsList.put(file.id, file);
	}

	public void addViewedDocument(MModel doc) {
		if (doc == null)
			return;
		if (viewedDocuments.getElement(doc.id) == null)
			viewedDocuments.add(doc);
	}

	/**
	 * Removes a document from every list and from the files of its parent folder.
	 */
	public void deleteDocument(String docId) {
		Object doc = masterDocsList.remove(docId);
		MModel element = searchDocsList.getElement(docId);
		if (element != null)
			searchDocsList.remove(element);
		element = downloadDocuments.getElement(docId);
		if (element != null)
			downloadDocuments.remove(element);
		element = viewedDocuments.getElement(docId);
		if (element != null)
			viewedDocuments.remove(element);
		element = tempSavedDocuments.getElement(docId);
		if (element != null)
			tempSavedDocuments.remove(element);
		tempSelection.remove(docId);
		if (doc instanceof AdvancedDocument) {
			Object parent = masterDocsList.get(((AdvancedDocument) doc).parentDocID);
			if (parent instanceof MFolder) {
				((MFolder) parent).files.remove(doc);
				((MFolder) parent).folders.remove(doc);
			}
		}
	}

	/**
	 * Adds the comments of a document answer (the maps under "COMMENT_LIST") to comments and
	 * returns it.
	 */
	public Vector addComments(Vector comments, HashMap params) {
		if (comments == null)
			comments = new Vector();
		Object list = params != null ? params.get("COMMENT_LIST") : null;
		if (list instanceof ArrayList) {
			for (Object item : (ArrayList) list) {
				if (item instanceof HashMap)
					comments.add(new Comment((HashMap) item));
			}
		}
		return comments;
	}

	/**
	 * Adds the cached colleagues named under "FOLLOWER_LIST" (ids, or maps with "id") to
	 * followers and returns it.
	 */
	public Vector addFollowers(Vector followers, HashMap params) {
		if (followers == null)
			followers = new Vector();
		Object list = params != null ? params.get("FOLLOWER_LIST") : null;
		if (list instanceof ArrayList) {
			for (Object item : (ArrayList) list) {
				String userId = item instanceof HashMap ? "" + ((HashMap) item).get("id") : "" + item;
				EngageUser user = MAColleaguesCache.getColleague(userId);
				if (user != null && !followers.contains(user))
					followers.add(user);
			}
		}
		return followers;
	}

	/**
	 * Puts the folders and files of a search answer (under "folders" and "files", in the
	 * server's short keys) into masterDocsList and searchDocsList. In the share flow only
	 * folders are listed.
	 */
	public void handleAddFilesAndFolderstoSearchList(MFolder parent, HashMap response, boolean isShareFlow) {
		if (response == null)
			return;
		Object folders = response.get("folders");
		if (folders instanceof ArrayList) {
			for (Object item : (ArrayList) folders) {
				if (!(item instanceof HashMap))
					continue;
				MFolder folder = new MFolder((HashMap) item);
				folder.isFolder = true;
				if (parent != null)
					folder.parentDocID = parent.id;
				Object cached = masterDocsList.get(folder.id);
				if (cached instanceof MFolder) {
					((MFolder) cached).merge(folder);
					folder = (MFolder) cached;
				} else
					masterDocsList.put(folder.id, folder);
				if (searchDocsList.getElement(folder.id) == null)
					searchDocsList.add(folder);
			}
		}
		if (isShareFlow)
			return;
		Object files = response.get("files");
		if (files instanceof ArrayList) {
			for (Object item : (ArrayList) files) {
				if (!(item instanceof HashMap))
					continue;
				MFile file = new MFile((HashMap) item);
				if (parent != null)
					file.parentDocID = parent.id;
				Object cached = masterDocsList.get(file.id);
				if (cached instanceof MFile) {
					((MFile) cached).merge((HashMap) item);
					file = (MFile) cached;
				} else
					masterDocsList.put(file.id, file);
				if (searchDocsList.getElement(file.id) == null)
					searchDocsList.add(file);
			}
		}
	}
}
