/*
 * Mirrors team Project objects in the teams_table SQLite table and restores them into the
 * MATeamsCache singleton. Boolean fields are stored as the strings Y and N and compared against Y
 * when loading. addRecord writes one team per call. loadToCache adds every stored team to the
 * cache and sorts the cache by name, and the update methods change a single column for one team
 * id.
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
import com.ms.engage.utils.Utility;

import ms.imfusion.model.MConversation;

public class MATeamsTable implements BaseColumns {
    public static final String TAG = "MATeamsTable";
    public static final String TABLE_TEAMS = "teams_table";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_HAS_DEFAULT_PHOTO = "has_default_photo";
    public static final String COLUMN_IS_DEFAULT_TEAM = "is_default";
    public static final String COLUMN_CAN_INVITE = "can_invite";
    public static final String COLUMN_TEAM_ID = "team_id";
    public static final String COLUMN_IMAGE_URL = "img_url";
    public static final String COLUMN_CREATOR_ID = "creator_id";
    public static final String COLUMN_UPDATED_TIME = "updated_at";


    /**
     * Returns the new row id, or -1 when the insert fails, since SQLiteDatabase.insert reports
     * errors that way rather than throwing.
     */
    public static long addRecord(SQLiteDatabase db, Project team) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TEAM_ID, team.id);
        values.put(COLUMN_NAME, team.name);
        values.put(COLUMN_IMAGE_URL, team.profileImageUrl);
        values.put(COLUMN_CREATOR_ID, team.creatorID);
        values.put(COLUMN_UPDATED_TIME , team.updatedTime);
        values.put(COLUMN_HAS_DEFAULT_PHOTO, team.hasDefaultPhoto ? "Y" : "N");
        values.put(COLUMN_IS_DEFAULT_TEAM, team.isDefaultTeam ? "Y" : "N");
        values.put(COLUMN_CAN_INVITE, team.canInviteMembers ? "Y" : "N");
        return db.insert(TABLE_TEAMS, COLUMN_NAME, values);
    }

    public static void deleteRecord(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_TEAMS);
    }

    /**
     * Members stored under this id are removed through MAConversationMembersTable before the team
     * row itself.
     */
    public static void deleteRecord(SQLiteDatabase db, String id) {
        MAConversationMembersTable.deleteRecord(db, id);
        db.execSQL("DELETE FROM " + TABLE_TEAMS + " WHERE " + COLUMN_TEAM_ID + "=?", new Object[]{id});
    }

    public static Cursor getRecord(SQLiteDatabase db) {
        return db.query(TABLE_TEAMS,
                new String[]{COLUMN_NAME, COLUMN_TEAM_ID, COLUMN_IMAGE_URL, COLUMN_CREATOR_ID, COLUMN_HAS_DEFAULT_PHOTO, COLUMN_IS_DEFAULT_TEAM, COLUMN_CAN_INVITE, COLUMN_UPDATED_TIME},
                null, null, null, null, null, null);
    }

    /**
     * Each row becomes a Project that is added to the shared cache. Sorting by name runs once,
     * after all rows are added, and only when at least one row exists.
     */
    public static void loadToCache(SQLiteDatabase db) {
        Log.d(TAG, "loadToCache() : BEGIN ");
        Cursor c = getRecord(db);
        if (c != null) {
            Log.d(TAG, "loadToCache() : c.getCount() :: " + c.getCount());
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        String id = c.getString(c.getColumnIndex(COLUMN_TEAM_ID));
                        String name = c.getString(c.getColumnIndex(COLUMN_NAME));
                        String profileImageUrl = c.getString(c.getColumnIndex(COLUMN_IMAGE_URL));
                        String userId = c.getString(c.getColumnIndex(COLUMN_CREATOR_ID));
                        Project teams = new Project(id, name);
                        teams.profileImageUrl = profileImageUrl;
                        teams.creatorID = userId;
                        teams.hasDefaultPhoto = c.getString(c.getColumnIndex(COLUMN_HAS_DEFAULT_PHOTO)).equals("Y");
                        // A colour is taken from UiUtility.getNextColor for each team, so colours
                        // follow cursor order and are never stored.
                        teams.bgColor = UiUtility.getNextColor();
                        teams.updatedTime = c.getString(c.getColumnIndex(COLUMN_UPDATED_TIME));
                        // When an image url is present, the result of Utility.isDefaultPhoto on
                        // that url replaces the stored has_default_photo flag. Only a null or
                        // empty url keeps the stored flag.
                        if (teams.profileImageUrl != null
                                && teams.profileImageUrl.length() > 0) {
                            teams.hasDefaultPhoto = Utility.isDefaultPhoto(teams.profileImageUrl);
                        }
                        teams.isDefaultTeam = c.getString(c.getColumnIndex(COLUMN_IS_DEFAULT_TEAM)).equals("Y");
                        teams.canInviteMembers = c.getString(c.getColumnIndex(COLUMN_CAN_INVITE)).equals("Y");
                        MATeamsCache cache = MATeamsCache.getInstance();
                        cache.addTeam(teams);
                    } while (c.moveToNext());
                }
                MATeamsCache cache = MATeamsCache.getInstance();
                cache.sortTeamsByName();
            }
            c.close();
        }
        MATeamsCache cache = MATeamsCache.getInstance();
        Log.d(TAG, "loadToCache() : TeamsCache" + cache.teamsList);
        Log.d(TAG, "loadToCache() : END ");
    }

    /**
     * Updates only has_default_photo on the team whose team_id equals the conversation id. Returns
     * the number of rows changed, which is 0 when no team matches.
     */
    public static int updateConverstaionHasDefaultPhotoFlag(SQLiteDatabase db, MConversation team) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_HAS_DEFAULT_PHOTO, team.hasDefaultPhoto ? "Y" : "N");
        return db.update(TABLE_TEAMS, values, COLUMN_TEAM_ID + "=?", new String[]{String.valueOf(team.id)});
    }

    /**
     * Renames the team with teamId and returns the number of rows updated.
     */
    public static int updateConverstaionName(SQLiteDatabase db, String name, String teamId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        return db.update(TABLE_TEAMS, values, COLUMN_TEAM_ID + "=?", new String[]{teamId});
    }
}
