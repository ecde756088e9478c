/*
 * Maps cached documents and folders (MFile and MFolder objects in DocsCache.masterDocsList) to
 * rows of one SQLite table and rebuilds that cache from the table. Writes go through
 * insertOrUpdateDocument, which tries an insert and falls back to an update matched on
 * document_id. addFile and addFolder each fill the columns the other kind does not use with fixed
 * empty, zero or "N" values. loadToCache reads every row back, clears the DocsCache singleton and
 * relinks each item to its parent folder by parentDocID, creating placeholder parents when a child
 * row is read before its parent. Flags are stored as "Y"/"N" strings, parent id "0" marks root
 * items, and "-1000" marks rows queued for deletion by deleteDocumentsWithTempParentID. The
 * comment and follower helpers look a document up in the cache by id and forward its data to
 * CommentTable and DocFollowingTable.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.communication.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds only static helpers and column-name constants, so every method takes the SQLiteDatabase to
 * work on; _ID comes from BaseColumns and is the row id used by getRecord and
 * getRecordIDfromDocID.
 */
public class AdvancedDocumentsTable implements BaseColumns {
    // Table Name
    public static final String TABLE_ADVANCED_DOCUMENTS = "advanced_documents_table";

    /* Column Names */
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PREVIEW_IMG_URL = "preview_img_url";
    public static final String COLUMN_DOCUMENT_ID = "document_id";
    public static final String COLUMN_CREATOR_ID = "creator_id";
    public static final String COLUMN_UPLOADED_BY = "uploaded_by";
    public static final String COLUMN_FOLLOWERS_COUNT = "followers_count";
    /**
     * Holds the document size even though the SQL column is named upload_access, so raw SQL must
     * use that string rather than "size".
     */
    public static final String COLUMN_SIZE = "upload_access";
    public static final String COLUMN_DOWNLOAD_URL = "download_url";
    /**
     * Stores the item's updatedAt value, which is also what loadToCache passes to AdvancedDocument
     * as the date.
     */
    public static final String COLUMN_DATE = "submission_date";
    public static final String COLUMN_CONVERSATION_ID = "conversation_id";
    public static final String COLUMN_LOCAL_STORAGE_PATH = "localStoragePath";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_MESSAGE = "message";
    /**
     * Stored as "Y" or "N"; loadToCache treats anything other than "Y" as a file.
     */
    public static final String COLUMN_IS_FOLDER = "isFolder";
    /**
     * Parent id "0" means the item sits directly under the root folder, and "-1000" means
     * updateParentDoc has queued it for deletion.
     */
    public static final String COLUMN_PARENT_DOCID = "parentDocID";
    public static final String COLUMN_CONTENT_TYPE = "contentType";
    public static final String COLUMN_DOC_FEEDID = "docFeedId";
    public static final String COLUMN_VERSION_NUM = "versionNumber";
    public static final String COLUMN_CARRIER_FEEDID = "carrierFeedId";
    /**
     * Read back as true only when the local storage path is also non-empty; see loadToCache.
     */
    public static final String COLUMN_IS_DOWNLOADED = "isDownloaded";
    public static final String COLUMN_IS_FAVOURITE = "isFavourite";
    public static final String COLUMN_FILE_COUNT = "fileCount";
    public static final String COLUMN_FOLDER_COUNT = "folderCount";
    public static final String COLUMN_IS_EXPLORED = "isExplored";
    public static final String COLUMN_IS_COLL_ENABLED = "isCollEnabled";
    public static final String COLUMN_DOC_DESCRIPTION = "doc_description";
    public static final String COLUMN_DOC_TYPE = "doc_type";
    public static final String COLUMN_FOLDER_REL = "folder_rel";
    public static final String COLUMN_FOLDER_CAN_UPLOAD = "can_upload";
    public static final String COLUMN_MLINK_URL = "mlink_url";
    public static final String COLUMN_DOC_ROLE = "doc_role";

    /**
     * Builds one full row from the arguments and returns the new _ID when the insert succeeds. On
     * a constraint failure it returns the number of rows updated instead, normally 1, or 0 if the
     * clash was not on document_id. So the result is a row id only on the insert path. Every
     * column is written on both paths, so an update overwrites stored values with whatever the
     * caller passes, including empty strings.
     */
    private static long insertOrUpdateDocument(SQLiteDatabase db, String name, String preview,
                                               String downloadUrl, String uploadedBy, String size, int follwerCount,
                                               String fromUserId, String date, String convId, String docId,
                                               String localStoragePath, String type, String message, boolean isFolder,
                                               String parentDocID, String contentType, String docFeedId,
                                               String versionNumber, String carrierFeedId, boolean isDownloaded, boolean isFavourite,
                                               int fileCount, int folderCount, boolean isExplored, boolean isCollEnabled,
                                               String description, String docType, String folderRel, boolean canUpload,
                                               String mLink, String docRole) {
        //create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME, name);
        values.put(COLUMN_PREVIEW_IMG_URL, preview);
        values.put(COLUMN_DOWNLOAD_URL, downloadUrl);
        // Uploaded-by and the follower count are written through CacheIntentUtils.putStringAndInt,
        // which is given both values and both column names.
        CacheIntentUtils.putStringAndInt(values, COLUMN_UPLOADED_BY, uploadedBy, follwerCount,
                COLUMN_FOLLOWERS_COUNT);
        values.put(COLUMN_SIZE, size);
        values.put(COLUMN_CREATOR_ID, fromUserId);
        values.put(COLUMN_DATE, date);
        values.put(COLUMN_DOCUMENT_ID, docId);
        values.put(COLUMN_CONVERSATION_ID, convId);
        values.put(COLUMN_LOCAL_STORAGE_PATH, localStoragePath);
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_MESSAGE, message);
        // All five boolean flags are written as "Y"/"N" strings because loadToCache compares the
        // stored text with "Y" when reading them back.
        values.put(COLUMN_IS_FOLDER, isFolder ? "Y" : "N");
        values.put(COLUMN_PARENT_DOCID, parentDocID);
        values.put(COLUMN_CONTENT_TYPE, contentType);
        values.put(COLUMN_DOC_FEEDID, docFeedId);
        values.put(COLUMN_VERSION_NUM, versionNumber);
        values.put(COLUMN_CARRIER_FEEDID, carrierFeedId);
        values.put(COLUMN_IS_DOWNLOADED, isDownloaded ? "Y" : "N");
        values.put(COLUMN_IS_FAVOURITE, isFavourite ? "Y" : "N");
        values.put(COLUMN_FILE_COUNT, fileCount);
        values.put(COLUMN_FOLDER_COUNT, folderCount);
        values.put(COLUMN_IS_EXPLORED, isExplored ? "Y" : "N");
        values.put(COLUMN_IS_COLL_ENABLED, isCollEnabled ? "Y" : "N");
        values.put(COLUMN_DOC_DESCRIPTION, description);
        values.put(COLUMN_DOC_TYPE, docType);
        values.put(COLUMN_FOLDER_REL, folderRel);
        values.put(COLUMN_FOLDER_CAN_UPLOAD, canUpload ? "Y" : "N");
        values.put(COLUMN_MLINK_URL, mLink);
        values.put(COLUMN_DOC_ROLE, docRole);

        long newDocRowId;
        try {
            // insertOrThrow is used instead of insert so that a constraint clash surfaces as an
            // exception that can switch this call to the update path below.
            newDocRowId = db.insertOrThrow(TABLE_ADVANCED_DOCUMENTS, null, values);
        } catch (SQLiteConstraintException e) {
            // Row already exists: update it instead
            newDocRowId = db.update(TABLE_ADVANCED_DOCUMENTS, values, COLUMN_DOCUMENT_ID + " = ?", new String[]{docId});
        }

        return newDocRowId;
    }

    /**
     * Requires docId to be present in masterDocsList, since adDoc is dereferenced without a null
     * check. Folders get no comment rows. The comment is stored against adDoc.id rather than
     * feedId.
     */
    public static void addComment(SQLiteDatabase db, long feedId, String docId, Comment comment) {
        AdvancedDocument adDoc = DocsCache.masterDocsList.get(docId);
        if (!adDoc.isFolder) {
            // The same 1, 0 pair is passed here, in addComments, in deleteComment and in
            // deleteDocuments, so all four address the same set of comment rows.
            CommentTable.addRecord(db, comment.id, comment.getName(), comment.message, comment.fromUserId,
                    comment.platform, comment.createdAt, comment.updatedAt, comment.fullMessage, adDoc.id,
                    1, 0, comment.likeCount, comment.iLiked, comment.senderImgURL,
                    comment.commentTitle, comment.titleForFeed, comment.commentType);
        }
    }

    /**
     * Copies every comment already held by the cached file into CommentTable one by one. Unlike
     * addComment, an unknown docId or a folder simply does nothing.
     */
    public static void addComments(SQLiteDatabase db, long feedId, String docId) {
        AdvancedDocument adDoc = DocsCache.masterDocsList.get(docId);
        if (adDoc != null) {
            if (!adDoc.isFolder) {
                // The cast is valid because only non-folder entries reach this line, and
                // loadToCache stores non-folders as MFile.
                MFile file = (MFile) adDoc;
                int size = file.comments.size();

                Comment comment;
                for (int i = 0; i < size; i++) {
                    comment = (Comment) file.comments.get(i);
                    CommentTable.addRecord(db, comment.id, comment.getName(), comment.message, comment.fromUserId,
                            comment.platform, comment.createdAt, comment.updatedAt, comment.fullMessage, file.id,
                            1, 0, comment.likeCount, comment.iLiked, comment.senderImgURL, comment.commentTitle,
                            comment.titleForFeed, comment.commentType);
                }
            }
        }
    }

    /**
     * Writes one DocFollowingTable row per cached follower, keyed by feedId turned into a string
     * rather than by docId. An unknown id or a folder writes nothing.
     */
    public static void addFollowers(SQLiteDatabase db, long feedId, String docId) {
        AdvancedDocument adDoc = DocsCache.masterDocsList.get(docId);
        if (adDoc != null) {
            if (!adDoc.isFolder) {
                MFile file = (MFile) adDoc;
                int size = file.followers.size();
                for (int i = 0; i < size; i++) {
                    String userID = ((EngageUser) file.followers.get(i)).id;
                    DocFollowingTable.addRecord(db, feedId + "", userID);
                }
            }
        }
    }

    /**
     * Saves only the direct subfolders of the root entry "0" through addFolder. Files under the
     * root and deeper folders are not walked, and the root entry must already be in masterDocsList
     * as an MFolder.
     */
    public static void addRootFolderstoDB(SQLiteDatabase db) {
        String methodName = "addRootFolderstoDB()";
        Log.d("AdvDocTable", methodName + " - size");
        MFolder asset = (MFolder) DocsCache.masterDocsList.get("0");
        int size = asset.folders.size();
        for (int i = 0; i < size; i++) {
            MFolder file = (MFolder) asset.folders.get(i);
            addFolder(file, db);
        }
    }

    /**
     * Fills the folder-only columns with fixed values: file and folder counts 0, explored false,
     * folder_rel "", can_upload false, and conversation id "". The isDownloaded column receives
     * file.isViewed, and isFavourite receives file.isPinned. Returns whatever
     * insertOrUpdateDocument returns.
     */
    public static long addFile(MFile file, SQLiteDatabase db) {
        long newFileRowId = insertOrUpdateDocument(db, file.name, file.docPreviewUrl, file.documentUrl, file.uploadedBy,
                file.size, file.followerCount, file.fromUserId, file.updatedAt, "", file.id,
                file.localStorageViewPath, file.type, file.message, file.isFolder, file.parentDocID,
                file.contentType, file.docFeedId, file.versionNumber, file.carrierFeedId, file.isViewed,
                file.isPinned, 0, 0, false, file.isCommentEnabled, file.description, file.docType, "",
                false, file.mLink, file.docRole);

        return newFileRowId;
    }

    /**
     * Fills the file-only columns with "", 0 or false, for example preview and download URLs,
     * follower count, content type, feed ids and comment-enabled flag. A null folderRel is stored
     * as "" so the column never holds NULL for folders saved here.
     */
    public static long addFolder(MFolder file, SQLiteDatabase db) {
        long newFileRowId = insertOrUpdateDocument(db, file.name, "", "", "",
                file.size, 0, file.fromUserId, file.updatedAt, file.convId, file.id,
                "", file.type, file.message, file.isFolder, file.parentDocID, "", "", "", "",
                false, file.isPinned, file.fileCount, file.folderCount, file.isExplored,
                false, "", file.docType, file.folderRel == null ? "" : file.folderRel,
                file.canUpload, file.mLink, file.docRole);

        return newFileRowId;
    }

    /**
     * Only comment.id and feedId reach CommentTable; docId is not used to narrow the delete.
     */
    public static void deleteComment(SQLiteDatabase db, long feedId, String docId, Comment comment) {
        CommentTable.deleteComment(db, feedId, comment.id, 1, 0);
    }

    /**
     * Removes only the matching document row. Comments and followers tied to it are left in their
     * own tables.
     */
    public static void deleteDocument(SQLiteDatabase db, String docID) {
        Log.d("AdvancedDocumentsTable", "deleteDocument()" + " - size");
        db.execSQL("DELETE FROM " + TABLE_ADVANCED_DOCUMENTS + " WHERE " + COLUMN_DOCUMENT_ID + " = ?", new Object[]{docID});
    }

    public static void deleteDocumentsOnRoot(SQLiteDatabase db) {
        Log.d("AdvancedDocumentsTable", "deleteDocumentsOnRoot() - begin");
        // Clears the root level, meaning rows whose parent is "0". Rows deeper in the tree stay.
        int count = db.delete(TABLE_ADVANCED_DOCUMENTS, COLUMN_PARENT_DOCID + " = " + "'0'", null);
        LogUtils.logMessage("deleteDocumentsOnRoot() - rootrowdeleted", count, "AdvancedDocumentsTable");
    }

    public static void deleteDocumentsExceptRoot(SQLiteDatabase db) {
        Log.d("AdvancedDocumentsTable", "deleteDocumentsExceptRoot()" + " - size");
        // Together with deleteDocumentsOnRoot this covers every row with a non-null parent id; a
        // NULL parent id matches neither "= '0'" nor "!= '0'" in SQL, so such rows survive both
        // calls.
        int count = db.delete(TABLE_ADVANCED_DOCUMENTS, COLUMN_PARENT_DOCID + " != " + "'0'", null);
        LogUtils.logMessage("deleteDocumentsExceptRoot() - rowdeleted", count, "AdvancedDocumentsTable");
    }

    public static void deleteDocumentsWithTempParentID(SQLiteDatabase db) {
        // Removes the rows that updateParentDoc re-parented to "-1000".
        int count = db.delete(TABLE_ADVANCED_DOCUMENTS, COLUMN_PARENT_DOCID + " = " + "'-1000'", null);
        LogUtils.logMessage("deleteDocumentsWithTempParentID() - rowdeleted", count, "AdvancedDocumentsTable");
    }

    /**
     * Empties the whole table and then the comment rows addressed with the 1, 0 pair. Followers in
     * DocFollowingTable are not touched.
     */
    public static void deleteDocuments(SQLiteDatabase db) {
        Log.d("AdvancedDocumentsTable", "deleteDocuments() - begin");
        db.execSQL("DELETE FROM " + TABLE_ADVANCED_DOCUMENTS);
        CommentTable.deleteAllComments(db, 1, 0);
    }

    /**
     * Deletes file rows (isFolder 'N') under one folder whose ids are not in the server's list.
     * Subfolders are never removed here. Each list element becomes a string through
     * String.valueOf, so the elements may be any type whose text is the document id.
     */
    public static void deleteFilesNotInServerList(SQLiteDatabase db, ArrayList files, MFolder folder) {
        Object[] fileIds = files.toArray();
        String[] placeholders = new String[fileIds.length];
        Arrays.fill(placeholders, "?");
        // One "?" per id keeps the ids out of the SQL text; for example two ids give "(?, ?)".
        String idString = "(" + String.join(", ", placeholders) + ")";
        String[] args = new String[fileIds.length + 1];
        // The folder id must come first because its "?" appears before the NOT IN list in the
        // WHERE clause. Example: folder "5" and files [11, 12] give args ["5", "11", "12"], and
        // every file in folder 5 except 11 and 12 is deleted. An empty list gives "()", and SQLite
        // accepts an empty NOT IN list as always true, so every file in that folder is removed.
        args[0] = folder.id;
        for (int i = 0; i < fileIds.length; i++) {
            args[i + 1] = String.valueOf(fileIds[i]);
        }
        int count = db.delete(TABLE_ADVANCED_DOCUMENTS, COLUMN_IS_FOLDER + "=" + "'N'" + " AND " +
                COLUMN_PARENT_DOCID + "=?" + " AND " + COLUMN_DOCUMENT_ID
                + " NOT IN " + idString, args);
        LogUtils.logMessage("deleteFilesNotInServerList() - rowdeleted", count, "AdvancedDocumentsTable");
    }

    /**
     * Returns an open cursor with the same projection as getAllRecords, holding zero or one row
     * for the _ID. The caller must close it.
     */
    public static Cursor getRecord(SQLiteDatabase mSqLiteDatabase, long rowId) {
        String where = _ID + "=" + rowId;
        Cursor cursor = mSqLiteDatabase.query(TABLE_ADVANCED_DOCUMENTS,
                new String[]{_ID, COLUMN_NAME, COLUMN_PREVIEW_IMG_URL, COLUMN_DOWNLOAD_URL, COLUMN_DOCUMENT_ID,
                        COLUMN_UPLOADED_BY, COLUMN_SIZE, COLUMN_DATE, COLUMN_CONVERSATION_ID, COLUMN_LOCAL_STORAGE_PATH,
                        COLUMN_TYPE, COLUMN_MESSAGE, COLUMN_IS_FOLDER, COLUMN_PARENT_DOCID, COLUMN_CONTENT_TYPE,
                        COLUMN_DOC_FEEDID, COLUMN_VERSION_NUM, COLUMN_CARRIER_FEEDID, COLUMN_IS_DOWNLOADED,
                        COLUMN_IS_FAVOURITE, COLUMN_FILE_COUNT, COLUMN_FOLDER_COUNT, COLUMN_IS_EXPLORED,
                        COLUMN_IS_COLL_ENABLED, COLUMN_CREATOR_ID, COLUMN_FOLLOWERS_COUNT, COLUMN_DOC_DESCRIPTION,
                        COLUMN_DOC_TYPE, COLUMN_FOLDER_REL, COLUMN_FOLDER_CAN_UPLOAD, COLUMN_MLINK_URL,
                        COLUMN_DOC_ROLE},
                where, null, null, null, null, null);
        return cursor;
    }
    /**
     * Returns every row with the full projection in SQLite's default order. loadToCache depends on
     * this order not mattering, because it creates placeholders for parents it has not reached
     * yet.
     */
    public static Cursor getAllRecords(SQLiteDatabase mSqLiteDatabase) {
        Cursor cursor = mSqLiteDatabase.query(TABLE_ADVANCED_DOCUMENTS,
                new String[]{_ID, COLUMN_NAME, COLUMN_PREVIEW_IMG_URL, COLUMN_DOWNLOAD_URL, COLUMN_DOCUMENT_ID,
                        COLUMN_UPLOADED_BY, COLUMN_SIZE, COLUMN_DATE, COLUMN_CONVERSATION_ID, COLUMN_LOCAL_STORAGE_PATH,
                        COLUMN_TYPE, COLUMN_MESSAGE, COLUMN_IS_FOLDER, COLUMN_PARENT_DOCID, COLUMN_CONTENT_TYPE,
                        COLUMN_DOC_FEEDID, COLUMN_VERSION_NUM, COLUMN_CARRIER_FEEDID, COLUMN_IS_DOWNLOADED,
                        COLUMN_IS_FAVOURITE, COLUMN_FILE_COUNT, COLUMN_FOLDER_COUNT, COLUMN_IS_EXPLORED,
                        COLUMN_IS_COLL_ENABLED, COLUMN_CREATOR_ID, COLUMN_FOLLOWERS_COUNT, COLUMN_DOC_DESCRIPTION,
                        COLUMN_DOC_TYPE, COLUMN_FOLDER_REL, COLUMN_FOLDER_CAN_UPLOAD, COLUMN_MLINK_URL,
                        COLUMN_DOC_ROLE},
                null, null, null, null, null, null);
        return cursor;
    }

    /**
     * Returns the _ID of the first row whose document_id matches, or -1 when there is none. The
     * cursor is closed here, before returning.
     */
    public static long getRecordIDfromDocID(SQLiteDatabase db, String docId) {
        long rowId = -1;

        String where = COLUMN_DOCUMENT_ID + "=?";
        Cursor cursor = db.query(TABLE_ADVANCED_DOCUMENTS, new String[]{_ID}, where, new String[]{docId}, null, null, null, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                rowId = cursor.getLong(cursor.getColumnIndex(_ID));
            }
        }
        cursor.close();

        return rowId;
    }

    /**
     * Rebuilds the in-memory document tree from the table. The cache is cleared only when at least
     * one row exists, so an empty table leaves the current cache as it is. Any exception, for
     * example a null flag column or a non-numeric file id, is printed and stops the loop. The
     * cache then keeps only the rows read before the failure.
     */
    public static void loadToCache(SQLiteDatabase database) {
        Cursor allRows = getAllRecords(database);
        if (allRows != null) {
            try {
                int size = allRows.getCount();
                Log.d("AdvDocTable loadToCache", "size" + " ---" + size);
                if (size > 0) {
                    if (allRows.moveToFirst()) {
                        DocsCache cache = DocsCache.getInstance();
                        // After clear() this method still expects a root MFolder under id "0" in
                        // masterDocsList, because root folders are added to it without a null
                        // check.
                        cache.clear();
                        String docId;
                        String docName;
                        String docPath;
                        String type;
                        String date;
                        String size1;
                        String from;
                        String isFolder;
                        String docDescription;
                        String docType;
                        String mLink;
                        String docRole;
                        do {
                            docId = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOCUMENT_ID));
                            docName = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_NAME));
                            docPath = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_MESSAGE));
                            date = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_DATE));
                            size1 = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_SIZE));
                            from = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_CREATOR_ID));
                            // The local named type is filled from the uploaded-by column. For
                            // folders, the type column goes to folderType further down.
                            type = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_UPLOADED_BY));
                            // Any stored value other than "Y" becomes "N", so the AdvancedDocument
                            // always receives one of the two strings.
                            isFolder = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_IS_FOLDER)).equals("Y") ? "Y" : "N";
                            docDescription = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_DESCRIPTION));
                            docType = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_TYPE));

                            AdvancedDocument doc = new AdvancedDocument(docId, docName, docPath, date,
                                    size1, from, type, isFolder, docDescription, docType);

                            if (doc.isFolder) {
                                // An entry can already exist when a child row read earlier created
                                // a placeholder for this folder. merge(doc) is used on it rather
                                // than replacing it, so the children already attached to that
                                // object stay linked.
                                MFolder adFolder = (MFolder) DocsCache.masterDocsList.get(doc.id);

                                if (adFolder == null) {
                                    adFolder = new MFolder(doc);
                                } else {
                                    adFolder.merge(doc);
                                }

                                mLink = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_MLINK_URL));
                                docRole = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_ROLE));
                                adFolder.mLink = mLink;
                                adFolder.docRole = docRole;

                                adFolder.isExplored = (allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_IS_EXPLORED)).equals("Y"));
                                adFolder.fileCount = allRows.getInt(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_FILE_COUNT));
                                adFolder.folderCount = allRows.getInt(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_FOLDER_COUNT));
                                adFolder.convId = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_CONVERSATION_ID));
                                adFolder.folderType = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_TYPE));
                                adFolder.docType = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_TYPE));
                                adFolder.parentDocID = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_PARENT_DOCID));
                                adFolder.folderRel = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_FOLDER_REL));
                                String canUpload = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_FOLDER_CAN_UPLOAD));
                                adFolder.canUpload = canUpload.equals("Y") ? true : false;
                                adFolder.isPinned = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_IS_FAVOURITE)).equals("Y");

                                // Root folders are listed under "0", and also in its uploadFolders
                                // when canUpload is "Y". Any other non-null parent gets this
                                // folder in its lists. A folder with a NULL parent is stored in
                                // masterDocsList but linked to no parent.
                                if ("0".equals(adFolder.parentDocID)) {
                                    ((MFolder) cache.masterDocsList.get("0")).folders.add(adFolder);
                                    if (adFolder.canUpload)
                                        ((MFolder) cache.masterDocsList.get("0")).uploadFolders.add(adFolder);
                                } else {
                                    if (adFolder.parentDocID != null) {
                                        MFolder parent = (MFolder) cache.masterDocsList.get(adFolder.parentDocID);
                                        if (parent == null) {
                                            // A placeholder with only the id and folder flag "Y"
                                            // stands in for a parent whose row comes later in the
                                            // cursor. When that row arrives, the merge branch
                                            // above fills it in.
                                            parent = new MFolder(adFolder.parentDocID, "", "Y");
                                            cache.masterDocsList.put(adFolder.parentDocID, parent);
                                        }
                                        parent.folders.add(adFolder);
                                        if (adFolder.canUpload)
                                            parent.uploadFolders.add(adFolder);
                                    }
                                }

                                // The folder is put back even when it already existed, so a
                                // placeholder created under this id is replaced by the same, now
                                // merged, object.
                                cache.masterDocsList.put(adFolder.id, adFolder);
                            } else {
                                MFile adFile = new MFile(doc);

                                adFile.contentType = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_CONTENT_TYPE));
                                adFile.uploadedBy = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_UPLOADED_BY));
                                adFile.docFeedId = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_FEEDID));
                                adFile.followerCount = allRows.getInt(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_FOLLOWERS_COUNT));
                                adFile.versionNumber = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_VERSION_NUM));
                                adFile.carrierFeedId = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_CARRIER_FEEDID));
                                adFile.documentUrl = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOWNLOAD_URL));
                                adFile.docPreviewUrl = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_PREVIEW_IMG_URL));
                                adFile.isDownloaded = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_IS_DOWNLOADED)).equals("Y");
                                adFile.localStorageViewPath = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_LOCAL_STORAGE_PATH));
                                // A download counts only if a local path is stored. For example
                                // "Y" with path "" loads as not downloaded, while "Y" with a real
                                // path also sets isViewed and copies the path to
                                // localStorageDownloadedPath.
                                if (adFile.isDownloaded && adFile.localStorageViewPath != null && !adFile.localStorageViewPath.isEmpty()) {
                                    adFile.isViewed = adFile.isDownloaded;
                                    adFile.localStorageDownloadedPath = adFile.localStorageViewPath;
                                } else
                                    adFile.isDownloaded = false;
                                adFile.isPinned = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_IS_FAVOURITE)).equals("Y");
                                adFile.isCommentEnabled = (allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_IS_COLL_ENABLED)).equals("Y"));
                                adFile.description = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_DESCRIPTION));
                                adFile.docType = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_TYPE));
                                adFile.parentDocID = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_PARENT_DOCID));
                                adFile.mLink = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_MLINK_URL));
                                adFile.docRole = allRows.getString(allRows.getColumnIndex(AdvancedDocumentsTable.COLUMN_DOC_ROLE));
                                // Positive ids are files known to the server; others are pending local uploads
                                if (Integer.parseInt(adFile.id) > 0)
                                    adFile.fileUploadStatus = 2;
                                else
                                    adFile.fileUploadStatus = 3;

                                // Files are registered before their parent lookup, so a file is
                                // reachable by id even when its parent is the root.
                                cache.masterDocsList.put(adFile.id, adFile);

                                // Root files (parent "0") are not added to the root folder's files
                                // list here; they can only be found through masterDocsList.
                                if (adFile.parentDocID != null && !adFile.parentDocID.equalsIgnoreCase("0")) {
                                    MFolder fold = (MFolder) cache.masterDocsList.get(adFile.parentDocID);
                                    if (fold == null) {
                                        fold = new MFolder(adFile.parentDocID, "", "Y");
                                        cache.masterDocsList.put(adFile.parentDocID, fold);
                                    }
                                    fold.files.add(adFile);
                                }
                            }
                        } while (allRows.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on both the normal and the exception path.
                allRows.close();
            }
        }
    }

    /**
     * Overwrites every column of the row matched by docID with values from adFile and returns the
     * number of rows changed, not a row id. Because document_id is set from adFile.id while the
     * row is found by docID, passing an old id such as "-3" with adFile.id "845" re-keys that row
     * to 845. Unlike addFile, the downloaded flag comes from adFile.isDownloaded, not isViewed.
     */
    public static long updateFileRecord(SQLiteDatabase db, MFile adFile, String docID) {
        ContentValues values = new ContentValues();

        String fileName = adFile.name;
        values.put(AdvancedDocumentsTable.COLUMN_NAME, fileName);
        values.put(COLUMN_PREVIEW_IMG_URL, adFile.docPreviewUrl);
        values.put(COLUMN_DOWNLOAD_URL, adFile.documentUrl);
        values.put(AdvancedDocumentsTable.COLUMN_UPLOADED_BY, adFile.uploadedBy);
        values.put(AdvancedDocumentsTable.COLUMN_FOLLOWERS_COUNT, adFile.followerCount);
        values.put(AdvancedDocumentsTable.COLUMN_SIZE, adFile.size);
        values.put(AdvancedDocumentsTable.COLUMN_CREATOR_ID, adFile.fromUserId);
        values.put(AdvancedDocumentsTable.COLUMN_DATE, adFile.updatedAt);
        values.put(AdvancedDocumentsTable.COLUMN_DOCUMENT_ID, adFile.id);
        values.put(AdvancedDocumentsTable.COLUMN_CONVERSATION_ID, "");
        values.put(AdvancedDocumentsTable.COLUMN_LOCAL_STORAGE_PATH, adFile.localStorageViewPath);
        values.put(AdvancedDocumentsTable.COLUMN_TYPE, adFile.type);
        values.put(AdvancedDocumentsTable.COLUMN_MESSAGE, adFile.message);
        values.put(AdvancedDocumentsTable.COLUMN_IS_FOLDER, adFile.isFolder ? "Y" : "N");
        values.put(AdvancedDocumentsTable.COLUMN_PARENT_DOCID, adFile.parentDocID);
        values.put(AdvancedDocumentsTable.COLUMN_CONTENT_TYPE, adFile.contentType);
        values.put(AdvancedDocumentsTable.COLUMN_DOC_FEEDID, adFile.docFeedId);
        values.put(AdvancedDocumentsTable.COLUMN_VERSION_NUM, adFile.versionNumber);
        values.put(AdvancedDocumentsTable.COLUMN_CARRIER_FEEDID, adFile.carrierFeedId);
        values.put(AdvancedDocumentsTable.COLUMN_IS_DOWNLOADED, adFile.isDownloaded ? "Y" : "N");
        values.put(AdvancedDocumentsTable.COLUMN_IS_FAVOURITE, adFile.isPinned ? "Y" : "N");
        // File rows always get the folder-only columns reset to 0, "N" and "" here, the same
        // values addFile writes.
        values.put(AdvancedDocumentsTable.COLUMN_FILE_COUNT, 0);
        values.put(AdvancedDocumentsTable.COLUMN_FOLDER_COUNT, 0);
        values.put(AdvancedDocumentsTable.COLUMN_IS_EXPLORED, "N");
        values.put(AdvancedDocumentsTable.COLUMN_IS_COLL_ENABLED, adFile.isCommentEnabled ? "Y" : "N");
        values.put(AdvancedDocumentsTable.COLUMN_DOC_DESCRIPTION, adFile.description);
        values.put(AdvancedDocumentsTable.COLUMN_DOC_TYPE, adFile.docType);
        values.put(AdvancedDocumentsTable.COLUMN_FOLDER_REL, "");
        values.put(AdvancedDocumentsTable.COLUMN_FOLDER_CAN_UPLOAD, "N");
        values.put(AdvancedDocumentsTable.COLUMN_MLINK_URL, adFile.mLink);
        values.put(AdvancedDocumentsTable.COLUMN_DOC_ROLE, adFile.docRole);
        long newRowId = db.update(AdvancedDocumentsTable.TABLE_ADVANCED_DOCUMENTS, values,
                AdvancedDocumentsTable.COLUMN_DOCUMENT_ID + " = ?", new String[]{docID});
        return newRowId;
    }

    /**
     * Writes only the download flag and the local path, together, because loadToCache keeps the
     * flag "Y" only when the path is non-empty. Returns the row count, which is 0 if file.id is
     * not stored.
     */
    public static int updateDocForDownloadFlag(SQLiteDatabase db, MFile file) {
        ContentValues cv = new ContentValues();
        cv.put(AdvancedDocumentsTable.COLUMN_IS_DOWNLOADED, file.isDownloaded ? "Y" : "N");
        cv.put(AdvancedDocumentsTable.COLUMN_LOCAL_STORAGE_PATH, file.localStorageViewPath);
        int rowsaffected = db.update(AdvancedDocumentsTable.TABLE_ADVANCED_DOCUMENTS, cv, AdvancedDocumentsTable.COLUMN_DOCUMENT_ID + "=?", new String[]{file.id});
        return rowsaffected;
    }

    /**
     * Changes only the name column and returns the number of rows matched by docID, so 0 means the
     * document is not in the table.
     */
    public static int updateDocForNewName(SQLiteDatabase db, String docID, String docName) {
        ContentValues cv = new ContentValues();
        cv.put(AdvancedDocumentsTable.COLUMN_NAME, docName);
        int rowsaffected = db.update(AdvancedDocumentsTable.TABLE_ADVANCED_DOCUMENTS, cv, AdvancedDocumentsTable.COLUMN_DOCUMENT_ID + "=?", new String[]{docID});
        return rowsaffected;
    }

    /**
     * Moves the row under the "-1000" parent so that deleteDocumentsWithTempParentID can remove it
     * later. Until then, loadToCache would attach it under a placeholder folder with id "-1000".
     * Returns the number of rows changed.
     */
    public static int updateParentDoc(SQLiteDatabase database, String docID) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(AdvancedDocumentsTable.COLUMN_PARENT_DOCID, "-1000");
        int rowsaffected = database.update(AdvancedDocumentsTable.TABLE_ADVANCED_DOCUMENTS, contentValues, AdvancedDocumentsTable.COLUMN_DOCUMENT_ID + "=?", new String[]{docID});
        LogUtils.logMessage("updateParentDocwithTempParentID() - updatedRows", rowsaffected, "AdvancedDocumentsTable");
        return rowsaffected;
    }
}
