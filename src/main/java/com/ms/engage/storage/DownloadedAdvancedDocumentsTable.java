/*
 * Keeps a local SQLite record of downloaded documents, with their comments and followers, and
 * restores them into DocsCache on load. Writing starts from an MFile already in
 * DocsCache.masterDocsList: addFile maps its fields onto addRecord, which inserts the document row
 * and then copies the file's comments into CommentTable and its followers into DocFollowingTable.
 * loadToCache reverses this: it rebuilds each MFile from its row, reads followers back by the row
 * id and comments by the document id, and caches only files whose local copy still exists. Every
 * CommentTable call here passes 1, 1 as the last two arguments, and writes, loads and deletes must
 * all use that same pair to see the same comments.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MFile;

import java.io.File;

import ms.imfusion.model.MModel;

public class DownloadedAdvancedDocumentsTable implements BaseColumns {

    public static final String TABLE_DOWNLOAD_ADVANCED_DOCUMENTS          = "advanced_download_documents_table";
    public static final String COLUMN_NAME                                = "name";
    /**
     * Named for size but stored in the upload_access column; addRecord fills it from its size
     * parameter.
     */
    public static final String COLUMN_SIZE                                = "upload_access";
    public static final String COLUMN_UPLOADED_BY                         = "uploaded_by";
    public static final String COLUMN_DATE                                = "submission_date";
    public static final String COLUMN_DOCUMENT_ID                         = "document_id";
    public static final String COLUMN_CREATOR_ID                          = "creator_id";
    public static final String COLUMN_DOWNLOAD_URL                        = "download_url";
    public static final String COLUMN_PREVIEW_IMG_URL                     = "preview_img_url";
    public static final String COLUMN_CONVERSATION_ID                     = "conversation_id";
    public static final String COLUMN_LOCAL_STORAGE_PATH                  = "localStoragePath";
    public static final String COLUMN_MESSAGE                             = "message";
    public static final String COLUMN_PARENT_DOCID                        = "parentDocID";
    public static final String COLUMN_CONTENT_TYPE                        = "contentType";
    public static final String COLUMN_DOC_FEEDID                          = "docFeedId";
    public static final String COLUMN_VERSION_NUM                         = "versionNumber";
    public static final String COLUMN_CARRIER_FEEDID                      = "carrierFeedId";
    /**
     * Booleans are stored as the strings Y and N, not as integers.
     */
    public static final String COLUMN_IS_FAVOURITE                        = "isFavourite";
    public static final String COLUMN_IS_COLL_ENABLED                     = "isCollEnabled";
    public static final String COLUMN_FOLLOWERS_COUNT                     = "followers_count";
    public static final String COLUMN_DOC_DESCRIPTION                     = "doc_description";
    public static final String COLUMN_DOC_TYPE                            = "doc_type";

    /**
     * The two flags are written as Y or N, and followersCount as an integer. After the insert, the
     * returned row id is handed to addComments and addFollowers. The insert must come first
     * because followers are linked to that new row id. If the insert fails, -1 is returned and the
     * followers are still stored under the key -1.
     */
    public static long addRecord(SQLiteDatabase db, String name, String previewImgUrl, String documentURL, String uploadedBy, String size, int followersCount, String creatorId, String uploadDate, String conversationId, String documentId, String localStoragePath,String message,String parentDocID, String contentType, String docFeedId, String versionNumber, String carrierFeedId, boolean isFavourite, boolean isCollEnabled, String description, String docType)
    {
        ContentValues cv = new ContentValues();

        cv.put(COLUMN_NAME, name);
        cv.put(COLUMN_PREVIEW_IMG_URL, previewImgUrl);
        cv.put(COLUMN_DOWNLOAD_URL, documentURL);

        cv.put(COLUMN_UPLOADED_BY, uploadedBy);
        cv.put(COLUMN_FOLLOWERS_COUNT, followersCount);
        cv.put(COLUMN_SIZE, size);
        cv.put(COLUMN_CREATOR_ID, creatorId);

        cv.put(COLUMN_DATE, uploadDate);
        cv.put(COLUMN_DOCUMENT_ID, documentId);
        cv.put(COLUMN_CONVERSATION_ID, conversationId);
        cv.put(COLUMN_LOCAL_STORAGE_PATH, localStoragePath);
        cv.put(COLUMN_MESSAGE, message);
        cv.put(COLUMN_PARENT_DOCID, parentDocID);
        cv.put(COLUMN_CONTENT_TYPE, contentType);
        cv.put(COLUMN_DOC_FEEDID, docFeedId);
        cv.put(COLUMN_VERSION_NUM, versionNumber);
        cv.put(COLUMN_CARRIER_FEEDID, carrierFeedId);
        cv.put(COLUMN_IS_FAVOURITE, isFavourite ? "Y" : "N");
        cv.put(COLUMN_IS_COLL_ENABLED, isCollEnabled ? "Y" : "N");
        cv.put(COLUMN_DOC_DESCRIPTION, description);
        cv.put(COLUMN_DOC_TYPE, docType);

        long retValue = db.insert(TABLE_DOWNLOAD_ADVANCED_DOCUMENTS, null, cv);

        Log.d("DownloadedAdvancedDocumentsTable" ,"addComments::docID::start");

        // Both helpers look the file up again in DocsCache.masterDocsList by documentId, so
        // nothing is copied unless the document is cached and is not a folder.
        addComments(db, retValue, documentId);
        addFollowers(db , retValue , documentId);

        Log.d("DownloadedAdvancedDocumentsTable" ,"addComments::docID::end");

        return retValue;
    }

    public static long addFile(MFile file, SQLiteDatabase dbhelperObj) {
        // Maps an MFile onto addRecord: fromUserId becomes the creator id, updatedAt becomes the
        // stored date, and the conversation id is always the empty string. The file should already
        // be in DocsCache.masterDocsList under file.id, or its comments and followers are not
        // saved.
        return addRecord(dbhelperObj, file.name, file.docPreviewUrl, file.documentUrl, file.uploadedBy, file.size, file.followerCount, file.fromUserId, file.updatedAt, "", file.id, file.localStorageViewPath,file.message,file.parentDocID,file.contentType , file.docFeedId, file.versionNumber, file.carrierFeedId, file.isFavourite, file.isCommentEnabled, file.description, file.docType);
    }

    public static void addFollowers(SQLiteDatabase db, long docID, String docLocalKey) {

        AdvancedDocument doc = DocsCache.masterDocsList.get(docLocalKey);

        // Missing documents and folders have no followers to save, and the cast to MFile below
        // relies on this check.
        if(doc == null || doc.isFolder)
            return;

        MFile file = (MFile) doc;

        int count = file.followers.size();

        for(int i = 0; i < count; i++)
        {
            // Each follower is cast to EngageUser and null entries are skipped. The link stores
            // docID, the local row id, as text, which is the key loadToCache later uses to read
            // followers back.
            MModel user = (EngageUser) file.followers.get(i);
            if(user != null)
            {
                String felixID = user.id;
                DocFollowingTable.addRecord(db, "" + docID, felixID);
            }
        }
    }

    public static void addComments(SQLiteDatabase db, long docID, String docLocalKey) {

        AdvancedDocument doc = DocsCache.masterDocsList.get(docLocalKey);

        if(doc == null || doc.isFolder)
            return;

        MFile file = (MFile) doc;

        Log.d("DownloadedAdvancedDocumentsTable" ,"addComments::doc::" + file);

        int count = file.comments.size();

        for(int i = 0; i < count; i++)
        {
            Comment comment = (Comment) file.comments.get(i);

            Log.d("DownloadedAdvancedDocumentsTable" ,"addComments::docID::" + docID);
            // Comments are stored under file.id, the server document id, not under docID, which is
            // only logged. The 1, 1 pair must match loadComments and deleteAllComments, and the
            // returned value is only logged.
            long itemCount = CommentTable.addRecord(db, comment.id, comment.getName(), comment.message, comment.fromUserId, comment.platform, comment.createdAt, comment.updatedAt, comment.fullMessage, file.id, 1,1, comment.likeCount,comment.iLiked,comment.senderImgURL ,comment.commentTitle,comment.titleForFeed, comment.commentType);
            Log.d("DownloadedAdvancedDocumentsTable" ,"addComments::" + itemCount);
        }
    }

    public static void addComment(SQLiteDatabase db, long docID, String docLocalKey, Comment comment) {

        AdvancedDocument doc = DocsCache.masterDocsList.get(docLocalKey);

        // Unlike addComments there is no null check, so docLocalKey must be present in
        // masterDocsList or this throws a NullPointerException. Folders are ignored.
        if(doc.isFolder)
            return;

        CommentTable.addRecord(db, comment.id, comment.getName(), comment.message, comment.fromUserId, comment.platform, comment.createdAt, comment.updatedAt, comment.fullMessage, doc.id, 1, 1,comment.likeCount,comment.iLiked,comment.senderImgURL, comment.commentTitle, comment.titleForFeed, comment.commentType );

    }

    /**
     * docLocalKey must be numeric, because Long.parseLong throws NumberFormatException otherwise.
     * For example, the key 42 deletes comment.id stored under document 42.
     */
    public static void deleteComment(SQLiteDatabase db, long docID, String docLocalKey, Comment comment) {

        // Comments are keyed by the server document id, which is docLocalKey, not the row id.
        CommentTable.deleteComment(db, Long.parseLong(docLocalKey), comment.id, 1, 1);

    }

    public static void deleteDownloadedDocument(SQLiteDatabase db, String id) {
        Log.d("DownloadedAdvancedDocumentsTable", "deleteDocument() - begin");
        // A null id becomes document_id=NULL, which matches no row in SQL, so nothing is deleted;
        // other ids are quoted by sqlEscapeString. Comments and follower links for the document
        // are left in place.
        db.execSQL("DELETE FROM " + TABLE_DOWNLOAD_ADVANCED_DOCUMENTS+" WHERE document_id="+(id == null ? "NULL" : DatabaseUtils.sqlEscapeString(id)));
    }

    public static void deleteDownloadedDocuments(SQLiteDatabase db) {
        Log.d("DownloadedAdvancedDocumentsTable", "deleteDocuments() - begin");
        db.execSQL("DELETE FROM " + TABLE_DOWNLOAD_ADVANCED_DOCUMENTS);

        // Also drops every comment in the 1, 1 scope, so comments saved by addComments go with the
        // documents. Follower links in DocFollowingTable are not touched.
        CommentTable.deleteAllComments(db, 1, 1);
    }

    public static Cursor getAllRecords(SQLiteDatabase db) {
        // Returns every column loadToCache reads, including _ID, which it needs to fetch
        // followers. The caller must close the cursor.
        Cursor c = db.query(TABLE_DOWNLOAD_ADVANCED_DOCUMENTS, new String[] { DownloadedAdvancedDocumentsTable._ID, COLUMN_NAME, COLUMN_PREVIEW_IMG_URL, COLUMN_DOWNLOAD_URL, COLUMN_DOCUMENT_ID, COLUMN_UPLOADED_BY, COLUMN_SIZE, COLUMN_DATE, COLUMN_CONVERSATION_ID, COLUMN_LOCAL_STORAGE_PATH, COLUMN_MESSAGE, COLUMN_PARENT_DOCID, COLUMN_CONTENT_TYPE, COLUMN_DOC_FEEDID, COLUMN_VERSION_NUM, COLUMN_CARRIER_FEEDID, COLUMN_IS_FAVOURITE, COLUMN_IS_COLL_ENABLED, COLUMN_CREATOR_ID, COLUMN_FOLLOWERS_COUNT, COLUMN_DOC_DESCRIPTION, COLUMN_DOC_TYPE }, null, null, null, null, null, null);
        return c;
    }

    public static Cursor getRecord(SQLiteDatabase db, long id) {
        // Same columns as getAllRecords, limited to the row whose _ID equals id.
        Cursor c = db.query(TABLE_DOWNLOAD_ADVANCED_DOCUMENTS, new String[] { DownloadedAdvancedDocumentsTable._ID, COLUMN_NAME, COLUMN_PREVIEW_IMG_URL, COLUMN_DOWNLOAD_URL, COLUMN_DOCUMENT_ID, COLUMN_UPLOADED_BY, COLUMN_SIZE, COLUMN_DATE, COLUMN_CONVERSATION_ID, COLUMN_LOCAL_STORAGE_PATH, COLUMN_MESSAGE, COLUMN_PARENT_DOCID, COLUMN_CONTENT_TYPE, COLUMN_DOC_FEEDID, COLUMN_VERSION_NUM, COLUMN_CARRIER_FEEDID, COLUMN_IS_FAVOURITE, COLUMN_IS_COLL_ENABLED, COLUMN_CREATOR_ID, COLUMN_FOLLOWERS_COUNT ,COLUMN_DOC_DESCRIPTION, COLUMN_DOC_TYPE }, DownloadedAdvancedDocumentsTable._ID + "=" + id, null, null, null, null, null);
        return c;
    }

    public static long getRecordIDfromDocID(SQLiteDatabase db, String docId) {
        // Returns the _ID of the first row whose document_id matches, or -1 when there is none. A
        // null docId is compared with NULL and so always yields -1.
        Cursor c = db.query(TABLE_DOWNLOAD_ADVANCED_DOCUMENTS, new String[]{DownloadedAdvancedDocumentsTable._ID}, COLUMN_DOCUMENT_ID + "=" + (docId == null ? "NULL" : DatabaseUtils.sqlEscapeString(docId)), null, null, null, null, null);

        long recID = -1;

        if (c.getCount() > 0 && c.moveToFirst()) {
            recID = c.getLong(c.getColumnIndex(DownloadedAdvancedDocumentsTable._ID));
        }
        c.close();

        return recID;
    }

    public static void loadToCache(SQLiteDatabase db) {

        Cursor c = getAllRecords(db);
        if (c != null) {

            try
            {
                int count = c.getCount();
                Log.d("DownloadedAdvancedDocumentsTable::loadtocache----" ,""+count);
                // viewedDocuments is cleared only when at least one row exists, so an empty table
                // keeps the current list.
                if (count > 0 && c.moveToFirst()) {
                    DocsCache.getInstance();
                    DocsCache.viewedDocuments.clear();
                    do {
                        // The eighth constructor argument is always the literal N; every other
                        // value comes straight from the row.
                        AdvancedDocument doc = new AdvancedDocument(c.getString(c.getColumnIndex(COLUMN_DOCUMENT_ID)), c.getString(c.getColumnIndex(COLUMN_NAME)), c.getString(c.getColumnIndex(COLUMN_MESSAGE)), c.getString(c.getColumnIndex(COLUMN_DATE)), c.getString(c.getColumnIndex(COLUMN_SIZE)), c.getString(c.getColumnIndex(COLUMN_CREATOR_ID)), c.getString(c.getColumnIndex(COLUMN_UPLOADED_BY)), "N",c.getString(c.getColumnIndex(COLUMN_DOC_DESCRIPTION)),
                                c.getString(c.getColumnIndex(COLUMN_DOC_TYPE)));
                        MFile docObj = new MFile(doc);
                        docObj.contentType = c.getString(c.getColumnIndex(COLUMN_CONTENT_TYPE));
                        docObj.uploadedBy = c.getString(c.getColumnIndex(COLUMN_UPLOADED_BY));
                        docObj.docFeedId = c.getString(c.getColumnIndex(COLUMN_DOC_FEEDID));
                        docObj.followerCount = c.getInt(c.getColumnIndex(COLUMN_FOLLOWERS_COUNT));
                        docObj.versionNumber = c.getString(c.getColumnIndex(COLUMN_VERSION_NUM));
                        docObj.carrierFeedId = c.getString(c.getColumnIndex(COLUMN_CARRIER_FEEDID));
                        docObj.documentUrl = c.getString(c.getColumnIndex(COLUMN_DOWNLOAD_URL));
                        docObj.docPreviewUrl = c.getString(c.getColumnIndex(COLUMN_PREVIEW_IMG_URL));
                        docObj.isViewed = true;
                        docObj.localStorageViewPath = c.getString(c.getColumnIndex(COLUMN_LOCAL_STORAGE_PATH));
                        // The stored Y or N is turned back into a boolean. A null value here
                        // throws, is caught below, and stops loading the remaining rows.
                        docObj.isFavourite = c.getString(c.getColumnIndex(COLUMN_IS_FAVOURITE)).equals("Y") ? true : false;
                        docObj.isCommentEnabled = c.getString(c.getColumnIndex(COLUMN_IS_COLL_ENABLED)).equals("Y") ? true : false;
                        docObj.description = c.getString(c.getColumnIndex(COLUMN_DOC_DESCRIPTION));
                        docObj.docType = c.getString(c.getColumnIndex(COLUMN_DOC_TYPE));
                        // Followers are keyed by this row's _ID as text, matching what
                        // addFollowers wrote. Comments are keyed by the document id, matching
                        // addComments.
                        docObj.followers = DocFollowingTable.getRecord(db, "" + c.getLong(c.getColumnIndex(DownloadedAdvancedDocumentsTable._ID)));
                        docObj.comments = CommentTable.loadComments(db, docObj.id, 1, 1);
                        Log.d("DownloadedAdvancedDocumentsTable::loadtocache----" ,"comments of file" + docObj.comments);

                        // Only cache documents whose downloaded copy is still on disk
                        boolean fileExists = false;
                        String localPath = docObj.localStorageViewPath;
                        // An empty or null path counts as missing. For example, if the file at the
                        // stored path was deleted from storage, the document is left out of
                        // DocsCache even though its row, comments and followers stay in the
                        // database.
                        if(localPath != null && localPath.length() > 0) {
                            File file = new File(localPath);
                            fileExists = file.exists();
                        }

                        if (fileExists) {
                            DocsCache.getInstance().addViewedDocument(docObj);
                            DocsCache.masterDocsList.put(docObj.id, docObj);
                            Log.d("DownloadedAdvancedDocumentsTable::loadtocache----" ,"file added"+docObj.id);
                        }

                    } while (c.moveToNext());

                }

            }
            catch (Exception e){
                // Any exception ends the loop early, and documents already added to DocsCache stay
                // there.
                e.printStackTrace();
            }
        finally {
                // Closes the cursor on both normal and exceptional exit.
                if(c != null)
                    c.close();
            }

        }
    }
}
