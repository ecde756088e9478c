/*
 * Saves the user's teams to SQLite and reads them back into MATeamsCache. addRecord appends
 * without checking for an existing project_id, so deleteProjects or deleteProject must run first
 * or one team is stored twice. loadToCache reads rows in insertion order, rebuilds each Project,
 * marks it as the user's own, gives it the next colour from UiUtility and adds it to the cache.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.utils.UiUtility;

import ms.imfusion.model.MConversation;

/**
 * The user's teams, groups and departments (MATeamsCache.projects), kept for offline loading.
 * Boolean fields are stored as "Y" or "N".
 */
public class ProjectsTable implements BaseColumns {
	public static final String TAG = "ProjectsTable";
	public static final String TABLE_PROJECTS = "projects_table";
	public static final String COLUMN_PROJECT_ID = "project_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_IMAGE_URL = "img_url";
	public static final String COLUMN_CREATOR_ID = "creator_id";
	public static final String COLUMN_TEAM_TYPE = "team_type";
	public static final String COLUMN_IS_PRIVATE = "is_private";
	public static final String COLUMN_CAN_INVITE = "can_invite";
	public static final String COLUMN_HAS_DEFAULT_PHOTO = "has_default_photo";
	public static final String COLUMN_FOLDER_ID = "folder_id";
	public static final String COLUMN_UPDATED_TIME = "updated_at";

	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_PROJECTS + " (" + _ID + " INTEGER PRIMARY KEY, "
			+ COLUMN_PROJECT_ID + " TEXT," + COLUMN_NAME + " TEXT," + COLUMN_IMAGE_URL + " TEXT," + COLUMN_CREATOR_ID + " TEXT,"
			+ COLUMN_TEAM_TYPE + " INTEGER," + COLUMN_IS_PRIVATE + " TEXT," + COLUMN_CAN_INVITE + " TEXT,"
			+ COLUMN_HAS_DEFAULT_PHOTO + " TEXT," + COLUMN_FOLDER_ID + " TEXT," + COLUMN_UPDATED_TIME + " TEXT);";

	public static long addRecord(SQLiteDatabase db, Project project) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_PROJECT_ID, project.id);
		values.put(COLUMN_NAME, project.name);
		values.put(COLUMN_IMAGE_URL, project.profileImageUrl);
		values.put(COLUMN_CREATOR_ID, project.creatorID);
		values.put(COLUMN_TEAM_TYPE, project.teamType);
		// is_private and can_invite go back to the Project constructor as raw "Y"/"N" strings,
		// while has_default_photo is compared with "Y" in loadToCache.
		values.put(COLUMN_IS_PRIVATE, project.isPrivate ? "Y" : "N");
		values.put(COLUMN_CAN_INVITE, project.canInviteMembers ? "Y" : "N");
		values.put(COLUMN_HAS_DEFAULT_PHOTO, project.hasDefaultPhoto ? "Y" : "N");
		values.put(COLUMN_FOLDER_ID, project.folderID);
		// Stored as TEXT, not a number, and returned as the same string.
		values.put(COLUMN_UPDATED_TIME, project.updatedTime);
		return db.insert(TABLE_PROJECTS, COLUMN_NAME, values);
	}

	public static void deleteProjects(SQLiteDatabase db) {
		db.execSQL("DELETE FROM " + TABLE_PROJECTS);
	}

	public static void deleteProject(SQLiteDatabase db, String projectId) {
		db.execSQL("DELETE FROM " + TABLE_PROJECTS + " WHERE " + COLUMN_PROJECT_ID + "=?", new Object[] { projectId });
	}

	/**
	 * Renames the team whose conversation (same id) was renamed.
	 */
	public static int updateConverstaionName(SQLiteDatabase db, MConversation conv) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, conv.name);
		// Returns the number of rows changed; 0 when the conversation id matches no team.
		return db.update(TABLE_PROJECTS, values, COLUMN_PROJECT_ID + "=?", new String[] { conv.id });
	}

	/**
	 * Returns true when at least one team was read.
	 */
	public static boolean loadToCache(SQLiteDatabase db) {
		// Ordered by _ID, so teams come back in insertion order and colours are handed out in that
		// order.
		Cursor c = db.query(TABLE_PROJECTS, null, null, null, null, null, _ID);
		if (c == null)
			return false;
		boolean loaded = false;
		try {
			// The cursor starts before the first row, so moveToNext visits every row, the first
			// included.
			while (c.moveToNext()) {
				Project project = new Project(c.getString(c.getColumnIndex(COLUMN_PROJECT_ID)), c.getString(c.getColumnIndex(COLUMN_NAME)),
						c.getString(c.getColumnIndex(COLUMN_IS_PRIVATE)), c.getString(c.getColumnIndex(COLUMN_IMAGE_URL)),
						c.getInt(c.getColumnIndex(COLUMN_TEAM_TYPE)), c.getString(c.getColumnIndex(COLUMN_CREATOR_ID)),
						c.getString(c.getColumnIndex(COLUMN_CAN_INVITE)));
				project.hasDefaultPhoto = "Y".equals(c.getString(c.getColumnIndex(COLUMN_HAS_DEFAULT_PHOTO)));
				project.folderID = c.getString(c.getColumnIndex(COLUMN_FOLDER_ID));
				project.updatedTime = c.getString(c.getColumnIndex(COLUMN_UPDATED_TIME));
				project.isMyGroup = true;
				// Colours are not stored; each load assigns them again.
				project.bgColor = UiUtility.getNextColor();
				MATeamsCache.addProject(project);
				loaded = true;
			}
		} finally {
			c.close();
		}
		// The count is of the whole cache, so it includes teams that were there before this load.
		Log.d(TAG, "loadToCache() : " + MATeamsCache.projects.size());
		return loaded;
	}
}
