/*
 * Stores one row per user in users_table and rebuilds the in-memory colleague lists from it.
 * addRecord writes the profile fields, while addresses, faxes, phones and emails live in their own
 * tables and are joined back by user id only during loadToCache. loadToCache walks every row,
 * clears and refills the MAColleaguesCache lists, registers mention tags, adds users the current
 * user follows to the colleague list and sorts that list by presence. Cache.colleaguesCached is
 * false while loading and is set true only after a cursor was obtained.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Address;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Fax;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Phone;
import com.ms.engage.communication.LogUtils;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.Vector;

public class UsersTable implements BaseColumns {

	public static final String TABLE_USERS = "users_table";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_USER_NAME = "user_name";
	public static final String COLUMN_ABOUT_ME = "about_me";
	public static final String COLUMN_AKA = "aka";
	public static final String COLUMN_CONVERSATION_ID = "conversation_id";
	public static final String COLUMN_CONTACT_ID = "contact_id";
	public static final String COLUMN_EMAIL_ID = "email_id";
	public static final String COLUMN_SERVER_EMAIL_ID = "server_email_id";
	public static final String COLUMN_PLATFORM = "platform";
	public static final String COLUMN_IMAGE_URL = "image_url";
	public static final String COLUMN_FOLLOWING_COUNT = "following_count";
	public static final String COLUMN_FOLLOWER_COUNT = "follower_count";
	public static final String COLUMN_IM_FOLLOWING = "im_following";
	public static final String COLUMN_FOLLOWING_ME = "following_me";
	public static final String COLUMN_PRESENCE = "presence";
	public static final String COLUMN_PRESENCE_STR = "presence_str";
	public static final String COLUMN_USER_TYPE = "user_type";
	public static final String COLUMN_USER_MENTION_NAME = "mention_name";
	public static final String COLUMN_USER_HUMAN_MENTION_NAME= "human_mention";
	/**
	 * Stored as a number and read back with getLong.
	 */
	public static final String COLUMN_ACTIVE_AT = "active_at";

	public static long addRecord(SQLiteDatabase db, String entityId, String username, String imageUrl, String entityType, String contactId, String emailId, String aboutMe, String aka,
	                             String platform, String iamFollowing, String followingMe, String followersCount, String followingCount, String presenceStr, String presence,
	                             Vector<Address> addressVect, Vector<Fax> faxVect, Vector<Phone> phoneVect, String userType, String userMentionName, String userHumanMentionName, long activeAt,  String serverEmailId) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_USER_ID, entityType);
		values.put(COLUMN_USER_NAME, username);
		values.put(COLUMN_IMAGE_URL, imageUrl);
		values.put(COLUMN_CONVERSATION_ID, entityId);
		values.put(COLUMN_CONTACT_ID, contactId);
		values.put(COLUMN_EMAIL_ID, emailId);
		values.put(COLUMN_SERVER_EMAIL_ID, serverEmailId);
		values.put(COLUMN_ABOUT_ME, aboutMe);
		values.put(COLUMN_AKA, aka);
		values.put(COLUMN_PLATFORM, platform);
		values.put(COLUMN_IM_FOLLOWING, iamFollowing);
		values.put(COLUMN_FOLLOWING_ME, followingMe);
		values.put(COLUMN_FOLLOWER_COUNT, followersCount);
		values.put(COLUMN_FOLLOWING_COUNT, followingCount);
		values.put(COLUMN_PRESENCE, presence);
		values.put(COLUMN_PRESENCE_STR, presenceStr);
		values.put(COLUMN_USER_TYPE, userType);
		values.put(COLUMN_USER_MENTION_NAME, userMentionName);
		values.put(COLUMN_USER_HUMAN_MENTION_NAME, userHumanMentionName);
		values.put(COLUMN_ACTIVE_AT, activeAt);
		// Passing COLUMN_USER_NAME as the null-column hack lets SQLite insert a row even if every
		// value were empty. The result is the row id, or -1 on failure.
		return db.insert(TABLE_USERS, COLUMN_USER_NAME, values);
	}

	public static void deleteRecord(SQLiteDatabase db, String entityId) {
		// The entity id is bound as a parameter and matched against conversation_id.
		// String.valueOf turns a null id into the text "null", which is what gets compared.
		String strQuery = "DELETE FROM " + TABLE_USERS + " WHERE " + COLUMN_CONVERSATION_ID + "=?";
		db.execSQL(strQuery, new Object[] { String.valueOf(entityId) });
	}

	public static void deleteRecord(SQLiteDatabase db) {
		// Deletes every user row. The address, fax, phone and email tables are left as they are.
		String strQuery = "DELETE FROM " + TABLE_USERS;
		db.execSQL(strQuery);
	}

	public static Cursor getRecord(SQLiteDatabase db, String entityId) {
		Cursor cursor = null;
		try {
			// Selects the user rows whose user_id equals the bound id. Any exception from the
			// query is swallowed, so the result is null and the caller must check for that and
			// close a returned cursor.
			cursor = db.query(TABLE_USERS, new String[] { COLUMN_USER_NAME, COLUMN_USER_ID, COLUMN_CONVERSATION_ID,
			                                              COLUMN_IMAGE_URL, COLUMN_CONTACT_ID, COLUMN_EMAIL_ID, COLUMN_CONTACT_ID, COLUMN_ABOUT_ME, COLUMN_AKA, COLUMN_PLATFORM,
			                                              COLUMN_IM_FOLLOWING, COLUMN_FOLLOWING_ME, COLUMN_FOLLOWER_COUNT, COLUMN_FOLLOWING_COUNT, COLUMN_PRESENCE,
			                                              COLUMN_PRESENCE_STR, COLUMN_USER_TYPE, COLUMN_USER_MENTION_NAME, COLUMN_USER_HUMAN_MENTION_NAME, COLUMN_ACTIVE_AT, COLUMN_SERVER_EMAIL_ID},
			                            COLUMN_USER_ID + "=?",
			                            new String[] { String.valueOf(entityId) }, null, null, null, null);
		} catch (Exception e) {
		}
		return cursor;
	}

	public static Cursor getAllRecords(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			// Same columns as getRecord but with no filter and no ordering. The cursor follows
			// SQLite's row order and is null if the query throws.
			cursor = db.query(TABLE_USERS,
			                  new String[] {
					                  COLUMN_USER_NAME, COLUMN_USER_ID, COLUMN_CONVERSATION_ID,
					                  COLUMN_IMAGE_URL, COLUMN_CONTACT_ID, COLUMN_EMAIL_ID, COLUMN_CONTACT_ID, COLUMN_ABOUT_ME, COLUMN_AKA, COLUMN_PLATFORM,
					                  COLUMN_IM_FOLLOWING, COLUMN_FOLLOWING_ME, COLUMN_FOLLOWER_COUNT, COLUMN_FOLLOWING_COUNT, COLUMN_PRESENCE,
					                  COLUMN_PRESENCE_STR, COLUMN_USER_TYPE, COLUMN_USER_MENTION_NAME, COLUMN_USER_HUMAN_MENTION_NAME, COLUMN_ACTIVE_AT, COLUMN_SERVER_EMAIL_ID},
			                  null, null, null, null, null, null);
		} catch (Exception e) {
		}
		return cursor;
	}

	public static void loadToCache(SQLiteDatabase database) {
		Log.d("UsersTable", "loadToCache :: BEGIN  ");
		EngageUser user;
		// load users from the database into the cache
		Cursor cursor = getAllRecords(database);
		// Marks the colleague cache as not ready for the whole load.
		Cache.colleaguesCached = false;
		if(cursor != null) {
			int total = cursor.getCount();
			LogUtils.logMessage("loadToCache :: size : ", total, "UsersTable");
			// The lists are cleared only when at least one row exists. An empty table therefore
			// leaves whatever colleagues were already in memory.
			if (total > 0) {
				if (cursor.moveToFirst()) {
					MAColleaguesCache.getInstance().allColleagues.clear();
					MAColleaguesCache.getInstance().colleaguesList.clear();
					MAColleaguesCache.getInstance().followers.clear();
					do {
						// The user_id column and the user name seed the EngageUser. The remaining
						// columns are copied onto its fields below.
						user = new EngageUser(cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_USER_ID)), cursor.getString(cursor
								.getColumnIndex(UsersTable.COLUMN_USER_NAME)));
						user.imageUrl = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_IMAGE_URL)));
						user.aboutMe = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_ABOUT_ME)));
						user.aka = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_AKA)));
						user.conversationId = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_CONVERSATION_ID)));
						user.contactId = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_CONTACT_ID)));
						user.emailId = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_EMAIL_ID)));
						user.serverEmailId = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_SERVER_EMAIL_ID)));
						user.followerCount = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_FOLLOWER_COUNT)));
						user.followingCount = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_FOLLOWING_COUNT)));
						user.IAmFollowing = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_IM_FOLLOWING)));
						user.followingMe = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_FOLLOWING_ME)));
						// Presence is kept as text and parsed into a byte, for example "2" becomes
						// 2.
						user.presence = (Byte.parseByte(cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_PRESENCE))));
						user.presenceStr = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_PRESENCE_STR)));
						user.platform = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_PLATFORM)));
						// Each row costs four more queries, for addresses, faxes, phones and
						// emails, all looked up by user.id.
						user.address = UserAddressTable.loadUserAddress(database, user.id);
						user.fax = UserFaxTable.loadUserFax(database, user.id);
						user.phone = UserPhoneTable.loadUserPhoneList(database, user.id);
						user.userType = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_USER_TYPE)));
						user.userMentionName = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_USER_MENTION_NAME)));
						user.email = (UserEmailTable.loadUserEmailList(database, user.id));
						// Worked out from the image URL rather than stored in the table.
						user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
						user.userHumanMentionName = (cursor.getString(cursor.getColumnIndex(UsersTable.COLUMN_USER_HUMAN_MENTION_NAME)));
						user.activeAt = cursor.getLong(cursor.getColumnIndex(UsersTable.COLUMN_ACTIVE_AT));
						//add to all colleagues
						MAColleaguesCache.getInstance().addColleaguetoMasterAll(user);
						// For caching mentions
						if (user.userMentionName != null && user.userHumanMentionName != null && user.userMentionName.length() > 0 && user.userHumanMentionName.length() > 0) {
							// A mention is registered only when both mention names are non-empty
							// and the tag set exists and lacks this name. A null tag set skips
							// registration entirely.
							if (Cache.userMentionTags != null && !Cache.userMentionTags.contains(user.userMentionName)) {
								UiUtility.addMentionToTable(user.userMentionName, user.userHumanMentionName, user.id, true);
							}
						}

						// Catching here keeps one user's failure from stopping the rest of the
						// load.
						try{
							// Only the value "Y" adds the user to colleaguesList. "N" or null
							// leaves the user only in the master list, and the contains check
							// stops duplicates.
							if(user.IAmFollowing != null && user.IAmFollowing.equals("Y")){
								if(MAColleaguesCache.getInstance().colleaguesList != null && !MAColleaguesCache.getInstance().colleaguesList.contains(user)) {
									MAColleaguesCache.getInstance().addColleague(user);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					} while (cursor.moveToNext());
					// Sorting happens once, after every row has been added.
					Cache.sortColleaguesByPresence(MAColleaguesCache.getInstance().colleaguesList);
				}
			}
			// Reached whenever the cursor was obtained, even for an empty table. It stays false if
			// the query failed.
			Cache.colleaguesCached = true;
		}
		
		if(cursor != null) {
			// The cursor is closed after the cache work, including when it held no rows.
			cursor.close();
		}
		// Logs the master and colleague list sizes after the load, which may still hold earlier
		// entries if nothing was loaded.
		Log.d("UsersTable", "load to cache : "+MAColleaguesCache.getInstance().allColleagues.size()+" "+MAColleaguesCache.getInstance().colleaguesList.size());
	}

	public static void updateUserIMFollowingFlag(SQLiteDatabase database, String userId) {
		try {
			// Sets im_following to 'N' for every row whose user_id matches. No match is not an
			// error, and an SQLException is printed and then dropped.
			database.execSQL("UPDATE " + TABLE_USERS + " SET " + COLUMN_IM_FOLLOWING + "= 'N' WHERE " + COLUMN_USER_ID + "=?", new Object[] { String.valueOf(userId) });
				} catch (SQLException e) {
					e.printStackTrace();
				}

	}
}
