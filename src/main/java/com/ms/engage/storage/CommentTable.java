/*
 * Stores comments in an SQLite table and reads them back as Comment objects. Rows from feeds and
 * rows from documents share the table, told apart by two integer flag columns that the delete and
 * filtered load methods select on. Saving a feed comment also saves its attachments under the new
 * row id, and loading by feed id reads them back through AttachmentTable. On load, titles may be
 * rebuilt from the owning feed's category, taken from the in-memory FeedsCache, so that cache
 * should be filled before comments are loaded.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.communication.LogUtils;
import com.ms.engage.utils.UiUtility;

import java.util.Vector;

import ms.imfusion.collection.MModelVector;

/**
 * Feed comment rows get isDocComment 0 and isDocSaved 0, while rows written by the document
 * overload of addRecord get isDocComment 1; the deletes and the filtered load pick rows by these
 * two flags.
 */
public class CommentTable implements BaseColumns {
	public static final String	 TABLE_COMMENT		   = "comment_table";

	public static final String	 COLUMN_COMMENT_ID		                    = "comment_id";
	public static final String	 COLUMN_FROM_USER_ID		                = "from_user_id";
	public static final String	 COLUMN_COMMENT			                    = "message";
	public static final String	 COLUMN_TITLE			                    = "title";
	public static final String	 COLUMN_PLATFORM		                    = "platform";
	public static final String	 COLUMN_NAME			                    = "name";
	public static final String	 COLUMN_COMMENT_MESSAGE		                = "feed_message";
	public static final String	 COLUMN_CREATED_AT			                = "created_at";
	public static final String	 COLUMN_UPDATED_AT			                = "updated_at";
	public static final String	 COLUMN_FEED_ID		                        = "feed_id";
	/**
	 * Holds 1 or 0 and, together with isDocSaved, splits the table into groups that can be cleared
	 * or read separately.
	 */
	public static final String	 COLUMN_IS_DOC_COMMENT		                = "isDocComment";
	public static final String	 COLUMN_IS_DOC_SAVED		                = "isDocSaved";
	public static final String	 COLUMN_I_LIKED				                = "i_like_it";
	public static final String	 COLUMN_LIKE_COUNT			                = "like_count";
	public static final String	 COLUMN_SENDER_IMAGE_URL	                = "sender_img_url";
	public static final String	 COLUMN_TITLE_FOR_FEED	      	            = "title_for_feed";
	public static final String	 COLUMN_COMMENT_TYPE	      	            = "comment_type";

	/**
	 * Adds a document comment.
	 * 
	 */
	public static long addRecord(final SQLiteDatabase database,
								 final String comment_id,
								 final String name,
								 final String message,
								 final String from_user_Id,
								 final String platfrom,
								 final String created_at,
								 final String updated_at,
								 final String feed_message,
								 final String feedId,
								 final int isDocComment,
								 final int isDocSaved,
								 final int like_count,
								 final boolean i_liked_it,
								 final String senderIconURL,
								 final String title,
								 final String titleForFeed,
								 final int commentType)
	{		
		// One row per call; no check is made for an existing row with the same comment id, so
		// calling twice stores two rows.
		final ContentValues values = new ContentValues();
		values.put(COLUMN_COMMENT_ID, comment_id);
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_COMMENT, message);
		values.put(COLUMN_COMMENT_MESSAGE, feed_message);
		values.put(COLUMN_FROM_USER_ID, from_user_Id);
		values.put(COLUMN_PLATFORM, platfrom);	
		// A null or empty timestamp leaves the column out of the insert, so it takes the table
		// default; a non-numeric string throws NumberFormatException before anything is written.
		if (created_at != null && created_at.length() > 0) {
			values.put(COLUMN_CREATED_AT, Long.parseLong(created_at));	
		}

		if (updated_at != null && updated_at.length() > 0) {
			values.put(COLUMN_UPDATED_AT, Long.parseLong(updated_at));	
		}

		values.put(COLUMN_FEED_ID, feedId);	
		// Every row from this overload is marked as a document comment with 1.
		values.put(COLUMN_IS_DOC_COMMENT, 1);
		values.put(COLUMN_IS_DOC_SAVED, Integer.valueOf(isDocSaved));	
		values.put(COLUMN_LIKE_COUNT, like_count);
		values.put(COLUMN_I_LIKED, i_liked_it ? 1 : 0);
		values.put(COLUMN_SENDER_IMAGE_URL, senderIconURL);
		values.put(COLUMN_TITLE, title);
		CacheIntentUtils.putStringAndInt(values, COLUMN_TITLE_FOR_FEED, titleForFeed, commentType, COLUMN_COMMENT_TYPE);

		// Returns the new row id, or -1 if SQLite rejects the insert; the updated_at column is
		// only the null-column hack used if the values were empty.
		return database.insert(TABLE_COMMENT, COLUMN_UPDATED_AT, values);
	}

	/**
	 * The attachment pass and the final row delete both select comments by isdoc and isDocSaved.
	 */
	public static void deleteAllComments(final SQLiteDatabase database, final int isdoc, final int isDocSaved) 
	{

		Log.d("CommentTable", "deleteAllComments() - begin");

		// The flag values are concatenated into the selection as integers, so only rows with
		// exactly these two flag values are visited.
		Cursor cursor = database.query(TABLE_COMMENT,new String[] { _ID, COLUMN_COMMENT_ID},COLUMN_IS_DOC_COMMENT+"="+isdoc +" AND "+COLUMN_IS_DOC_SAVED+"="+isDocSaved, null, null, null, null, null);
		Log.d("CommentsTable::deleteAllComments----", "" + cursor.getCount());
		if (cursor.moveToFirst()) {
			int j = cursor.getCount();
			for (int i = 0; i < j; i++) {
				// Attachments of each matching comment are removed before the comment rows
				// themselves, since the delete below leaves no row left to find them by.
				AttachmentTable.deleteAllCommentAttachments(database, cursor.getColumnIndex(_ID), cursor.getString(cursor.getColumnIndex(COLUMN_COMMENT_ID)));
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		// Uses the same selection as the query above, so the rows whose attachments were just
		// cleared are the ones removed; the count is logged.
		final int rows = database.delete(TABLE_COMMENT, COLUMN_IS_DOC_COMMENT+"="+isdoc +" AND "+COLUMN_IS_DOC_SAVED+"="+isDocSaved , null);
		
		LogUtils.logMessage("deleteAllComments() - end:::", rows, "CommentTable");
	}
	
	public static void deleteComment(SQLiteDatabase database,long feedId,String comment_id,int isdoc,int isDocSaved)
	{
		// The comment id is quoted and escaped by sqlEscapeString, while feedId and both flags are
		// plain numbers, so the row must match all four values.
		database.delete(TABLE_COMMENT, COLUMN_FEED_ID+"="+feedId+" AND "+COLUMN_COMMENT_ID+"="+DatabaseUtils.sqlEscapeString(comment_id)+" AND "
		+COLUMN_IS_DOC_COMMENT+"="+isdoc +" AND "+COLUMN_IS_DOC_SAVED+"="+isDocSaved , null);
		// Closes the handle that was passed in, so the caller cannot use that database object
		// after this call.
		database.close();
		
	}

	/**
	 * Shared projection for both loadComments methods; the two flag columns are not read back
	 * because callers select on them instead.
	 */
	private static String[] getColumns()
	{
		return new String[] {
				_ID,
				COLUMN_FEED_ID,
				COLUMN_FROM_USER_ID,
				COLUMN_COMMENT,
				COLUMN_PLATFORM,
				COLUMN_CREATED_AT,
				COLUMN_UPDATED_AT,
				COLUMN_COMMENT_ID,
				COLUMN_COMMENT_MESSAGE,
				COLUMN_NAME,
				COLUMN_I_LIKED,
				COLUMN_LIKE_COUNT,
				COLUMN_SENDER_IMAGE_URL,
				COLUMN_TITLE,
				COLUMN_TITLE_FOR_FEED,
				COLUMN_COMMENT_TYPE
		};
	}


	public static MModelVector loadComments(   final SQLiteDatabase database,
											   final String feedId )
	{
		// The feed id goes into the selection unquoted, so it must be text SQLite reads as a
		// literal, such as a numeric id; all rows for the feed are returned whatever their flags.
		final Cursor cursor = database.query(CommentTable.TABLE_COMMENT,getColumns(), COLUMN_FEED_ID + "=" + feedId , null, null, null, null, null);
		MModelVector comments = new MModelVector();

		if (cursor != null) {
			int count = cursor.getCount();
			Log.d("FeedTable", "loadToCache() :: size : " + count + " , with id: " + feedId);
			if(count > 0) {
				cursor.moveToFirst();

				do {
					// The constructor takes seven columns; like state, type, sender image and
					// creation time are set on the object afterwards.
					Comment comment = new Comment(cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_COMMENT_ID)),
							cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_COMMENT)),
							cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_FROM_USER_ID)),
							cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_PLATFORM)),
							cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_UPDATED_AT)),
							cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_NAME)),
							cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_COMMENT_MESSAGE)));

					// Load the comment's attachments
					comment.attachments = AttachmentTable.loadAttachments(database, feedId, cursor.getLong(cursor.getColumnIndex(_ID)));
					// The flag is stored as 1 or 0, so any other value reads as not liked.
					comment.iLiked = cursor.getShort(cursor.getColumnIndex(COLUMN_I_LIKED)) == 1;
					comment.likeCount = cursor.getInt(cursor.getColumnIndex(COLUMN_LIKE_COUNT));
					comment.senderImgURL = cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_SENDER_IMAGE_URL));
					comment.commentType = cursor.getInt(cursor.getColumnIndex(COLUMN_COMMENT_TYPE));
					// The creation time is stored as an integer and read back as its decimal text,
					// so a stored 12345 becomes "12345".
					comment.createdAt = cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_CREATED_AT));

					// If the feed is not in FeedsCache, or has no category, the titles stay as the
					// constructor set them.
					Feed feed = FeedsCache.getInstance().getFeed(cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ID)));

					if(null != feed && feed.category != null ) {
						if (feed.category.equals("Z")) {
							// Feeds with category "Z" get both titles rebuilt from the sender id
							// and name.
							comment.commentTitle = comment.getTitleForZendesk(comment.fromUserId, comment.senderName);
							comment.titleForFeed = UiUtility.getCommentTitleForZendesk(comment, comment.fromUserId, comment.senderName);

						}else if (feed.category.equals("TR")) {
							// For category "TR" the title changes only when the comment has extra
							// properties and its message contains "<br>".
							if(null != comment.extraPropertiesMap
									&& !comment.extraPropertiesMap.isEmpty()
									&& null != comment.message
									&& !comment.message.isEmpty()
									&& comment.message.contains("<br>")) {
								// The text before the first "<br>" is appended to the existing
								// title: a title "T" with message "Done<br>more" becomes "T Done",
								// and the feed title is set to the same text.
								comment.commentTitle =  comment.commentTitle+" "+comment.message.substring(0, comment.message.indexOf("<br>"));
								comment.titleForFeed =  comment.commentTitle;
							}
						}
					}

					// A comment already in the list, as judged by MModelVector.contains, is
					// dropped, so repeated rows for the same comment appear once.
					if (!comments.contains(comment)) {
						comments.add(comment);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return comments;
	}

	/**
	 * Adds a feed comment and its attachments.
	 * 
	 */
	public static long addRecord(	final SQLiteDatabase database,
									final Comment comment,
									final String feedId )
	{
		// Feed comment overload: fields are copied from the Comment and the row is tagged as a
		// non-document comment.
		final String comment_id = comment.id;
		final String name = comment.senderName;
		final String message = comment.message;
		final String from_user_Id = comment.fromUserId;
		final String platfrom = comment.platform;
		final String created_at = comment.createdAt;
		final String updated_at = comment.updatedAt;
		final String feed_message = comment.fullMessage;
		final int like_count = comment.likeCount;
		final boolean i_liked_it = comment.iLiked ;
		final String senderIconURL = comment.senderImgURL;
		final String title = comment.commentTitle;
		final String titleForFeed = comment.titleForFeed;
		final int commentType = comment.commentType;


		final ContentValues values = new ContentValues();
		values.put(COLUMN_COMMENT_ID, comment_id);
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_COMMENT, message);
		values.put(COLUMN_COMMENT_MESSAGE, feed_message);
		values.put(COLUMN_FROM_USER_ID, from_user_Id);
		values.put(COLUMN_PLATFORM, platfrom);
		// Unlike the document overload, both timestamps are parsed without an empty check, so a
		// null, empty or non-numeric value throws before the insert.
		values.put(COLUMN_CREATED_AT, Long.parseLong(created_at));	
		values.put(COLUMN_UPDATED_AT, Long.parseLong(updated_at));
		values.put(COLUMN_FEED_ID, feedId);	
		// Both flags are 0, which places the row in the group deleteAllComments(database, 0, 0)
		// clears.
		values.put(COLUMN_IS_DOC_COMMENT, 0);	
		values.put(COLUMN_IS_DOC_SAVED, 0);
		values.put(COLUMN_LIKE_COUNT, like_count);
		values.put(COLUMN_I_LIKED, i_liked_it ? 1 : 0);
		values.put(COLUMN_SENDER_IMAGE_URL, senderIconURL);
		values.put(COLUMN_TITLE, title);
		CacheIntentUtils.putStringAndInt(values, COLUMN_TITLE_FOR_FEED, titleForFeed, commentType, COLUMN_COMMENT_TYPE);

		long rowId = database.insert(TABLE_COMMENT, COLUMN_UPDATED_AT, values);

		// Each attachment is stored against rowId, the value loadComments later uses to find it; a
		// failed insert gives -1, and the attachments are still written with it.
		if (comment.attachments.size() > 0)	{
			int attachmentsCount = comment.attachments.size();
			for (int index = 0; index < attachmentsCount; index++)	{

				AttachmentTable.addRecord(database, comment.attachments.get(index), feedId, rowId);
			}
		}
		return rowId;
	}


	public static Vector<Comment> loadComments ( final SQLiteDatabase database,
												 final String filterId,
												 final int isdoc,
												 final int isCommentSaved) {
		StringBuilder query = new StringBuilder();
		// Selects rows for one feed and one pair of flag values; filterId is inserted unquoted, as
		// in the other loader.
		query.append(COLUMN_FEED_ID).append("=").append(filterId).append(" AND ").append(COLUMN_IS_DOC_COMMENT).append("=").append(isdoc).append(" AND ").append(COLUMN_IS_DOC_SAVED).append("=").append(isCommentSaved);
		Cursor cursor = database.query(CommentTable.TABLE_COMMENT, CommentTable.getColumns(), query.toString(), null, null, null, null, null);


		Vector<Comment> notifications = new Vector<>();

		if (cursor != null) {
			int count = cursor.getCount();
			if(count > 0) {
				cursor.moveToFirst();

				do {

					Comment comment = new Comment(cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_COMMENT_ID)),
							cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_COMMENT)),
							cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_FROM_USER_ID)),
							cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_PLATFORM)),
							cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_UPDATED_AT)),
							cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_NAME)),
							cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_COMMENT_MESSAGE)));


					comment.iLiked = cursor.getShort(cursor.getColumnIndex(COLUMN_I_LIKED)) == 1;
					comment.likeCount = cursor.getInt(cursor.getColumnIndex(COLUMN_LIKE_COUNT));
					comment.senderImgURL = cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_SENDER_IMAGE_URL));
					comment.commentType = cursor.getInt(cursor.getColumnIndex(COLUMN_COMMENT_TYPE));
					comment.createdAt = cursor.getString(cursor.getColumnIndex(CommentTable.COLUMN_CREATED_AT));
					// Only category "Z" changes the titles here; the "TR" rule of the other loader
					// does not apply.
					Feed feed = FeedsCache.getInstance().getFeed(cursor.getString(cursor.getColumnIndex(COLUMN_FEED_ID)));
					if (feed != null && null != feed.category && feed.category.equals("Z")) {
						comment.commentTitle = comment.getTitleForZendesk(comment.fromUserId,comment.senderName);
						comment.titleForFeed = UiUtility.getCommentTitleForZendesk(comment, comment.fromUserId, comment.senderName);

					}

					// Every row is added with no duplicate check, and attachments are not loaded,
					// unlike the feed-id loader.
					notifications.add(comment);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return notifications;
	}
}
