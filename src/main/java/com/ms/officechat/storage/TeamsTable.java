/*
 * Keeps teams in teams_table as id, name, image URL and creator id, and loads them into the shared
 * MATeamsCache as Project objects flagged as groups. Teams can be added, renamed by team id, and
 * removed one at a time or all together. Removing a single team first removes its member rows
 * through ConversationMembersTable.
 */
package com.ms.officechat.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.officechat.cache.TeamsCache;

public class TeamsTable implements BaseColumns {

	public static final String TAG = "TeamsTable";
	public static final String TABLE_TEAMS = "teams_table";
	public static final String COLUMN_TEAM_ID = "team_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_IMAGE_URL = "img_url";
	public static final String COLUMN_CREATOR_ID = "creator_id";
	
	/**
	 * Insert a record in teams table
	 * @param team
	 */

	public static long addRecord(SQLiteDatabase db, Project team) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_TEAM_ID, team.id);
		cv.put(COLUMN_NAME, team.name);
		cv.put(COLUMN_IMAGE_URL, team.profileImageUrl);
		cv.put(COLUMN_CREATOR_ID, team.creatorID);
		
		// Returns the new row id or -1. team_id is not unique, so adding a team that is already
		// stored creates a duplicate row.
		long insertedRow = db.insert(TABLE_TEAMS, COLUMN_NAME, cv);
		return insertedRow;
	}
	
	/**
	 * Delete the records from teams table
	 */

	public static void deleteRecord(SQLiteDatabase db){
		db.execSQL("DELETE FROM " + TABLE_TEAMS);
	}
	
	/**
	 * Return the team's record from the teams table
	 */

	public static Cursor getRecord(SQLiteDatabase db) {
		// Returns every team with no filter or ordering; loadToCache sorts after loading.
		return db.query(TABLE_TEAMS, new String[] {
						COLUMN_NAME, COLUMN_TEAM_ID, COLUMN_IMAGE_URL, COLUMN_CREATOR_ID }, null, null, null,
						null, null, null);
	}
	
	/**
	 * Load the teams to feed the TeamsCache
	 */

	public static void loadToCache(SQLiteDatabase db){
		Log.d(TAG, "loadToCache() : BEGIN ");

		// load teams to cache 

		Cursor c = TeamsTable.getRecord(db);
		if (c != null) {
			Log.d(TAG, "loadToCache() : c.getCount() :: " + c.getCount());

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						String id = c.getString(c
								.getColumnIndex(TeamsTable.COLUMN_TEAM_ID));
						String name = c.getString(c
								.getColumnIndex(TeamsTable.COLUMN_NAME));
						String imgUrl = c.getString(c
								.getColumnIndex(TeamsTable.COLUMN_IMAGE_URL));
						String creator_id = c.getString(c
								.getColumnIndex(TeamsTable.COLUMN_CREATOR_ID));

						// Rows carry no group flag, so every loaded Project is marked as a group
						// here.
						Project project = new Project(id, name);
						project.profileImageUrl = imgUrl;
						project.isGroup = true;
						project.creatorID = creator_id;
					
						// The TeamsCache.getInstance() call is made only for its effect; its
						// return value is unused, and the team goes into the static MATeamsCache.
						TeamsCache.getInstance();
						MATeamsCache.addTeam(project);

					} while (c.moveToNext());
				}
				TeamsCache.getInstance();
				// Sorting runs once after all teams are added, and only when the table had rows.
				MATeamsCache.sortTeamsByName();
			}
			c.close();
		}

		TeamsCache.getInstance();
		// Logs the list object itself, not its size.
		Log.d(TAG,
				"loadToCache() : TeamsCache.size() "
						+ MATeamsCache.teamsList);
		Log.d(TAG, "loadToCache() : END ");
	}
	
	/**
	 * Update the name of a team in teams table
	 * 
	 * @param convName
	 * @param convId
	 */
	public static int updateConverstaionName(SQLiteDatabase db, String convName,
			String convId) {
		// Changes only the name column and returns the number of rows updated, which is 0 when no
		// row has that team id.
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME, convName);
		return db
				.update(TABLE_TEAMS, cv,
						COLUMN_TEAM_ID + "=?", new String[] { String.valueOf(convId) });
	}
	
	/**
	 * Delete the team record from teams table
	 * @param teamId
	 */

	public static void deleteRecord(SQLiteDatabase db, String teamId) {
		// The team id is passed as the conversation id to ConversationMembersTable, so member rows
		// are removed before the team row.
		ConversationMembersTable.deleteRecord(db, teamId);
		db.execSQL("DELETE FROM " + TABLE_TEAMS + " WHERE "
				+ COLUMN_TEAM_ID + "=?", new Object[] { teamId });
	}

}
