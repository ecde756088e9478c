/*
 * Mirrors the app grid into the SQLite table apps_table and rebuilds the in-memory grid from it.
 * addRecord writes one row per app name and replaces any earlier row for that name. The delete,
 * query and update helpers work on rows through the app_id column. loadToCache reads every row,
 * resets GridData, turns each row into a BaseGridModel and places it on its screen with
 * GridData.addGridItem. The reset happens only when the table has rows, so an empty table leaves
 * the cached grid as it was.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.GridData;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.LogUtils;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.exception.MSException;
import ms.imfusion.model.BaseGridModel;

public class AppsTable implements BaseColumns
{
    public static final String TABLE_APPS = "apps_table";
    public static final String COLUMN_NAME = "app_name";
    /**
     * Holds the same value as app_name, because addRecord writes the name into both columns, so
     * lookups by app id are lookups by name.
     */
    public static final String COLUMN_APP_ID = "app_id";
    public static final String COLUMN_ICON_ID = "icon_id";
    public static final String COLUMN_UPDATE_ICON_ID = "update_icon_id";
    public static final String COLUMN_ACTION_CLASS = "app_action_class";
    public static final String COLUMN_APP_SCREEN_NUMBER = "app_screen_number";
    public static final String COLUMN_APP_TYPE = "app_type";
    public static final String COLUMN_APP_LEVEL = "app_level";
    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_APP_INDEX = "app_index";
    /**
     * loadToCache reads 1 as a conversation shortcut carrying a bundle id and -1 as an entry with
     * stored key/value extras. Any other value gets no intent extras.
     */
    public static final String COLUMN_IS_SHORTCUT = "is_shortcut";
    public static final String COLUMN_BUNDLE_ID = "bundle_id";
    public static final String COLUMN_MENU_ICON = "menu_icon";
    /**
     * This column and menu_values hold two comma-separated lists that are paired by position to
     * rebuild a Bundle in loadToCache.
     */
    public static final String COLUMN_BUNDLE_KEYS = "bundle_keys";
    public static final String COLUMN_BUNDLE_VALUES = "menu_values";
    public static final String COLUMN_APP_MODEL_ID = "app_model_id";
    public static final String COLUMN_APP_MODEL_PARENT_ID = "app_parent_id";
    /**
     * Stored as the text "true" or "false" from String.valueOf, and read back by comparing the
     * text with "true".
     */
    public static final String COLUMN_APP_HAS_CHILD = "app_has_child";

    /**
     * Builds the full row from the arguments and stores isCategory as text. It returns the new row
     * id from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public static long addRecord(SQLiteDatabase sqLiteDatabase, String name, int iconID, int updateIconId, String actionClass,
                                 int screenNumber, int appType, int appLevel, String displayName, int appIndex, int isShortcut, String bundleID,
                                 String menuIconURL, String bundleKeys, String bundleValues, String appModelID, String parentModelID, boolean isCategory)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_APP_ID, name);
        contentValues.put(COLUMN_NAME, name);
        contentValues.put(COLUMN_ACTION_CLASS, actionClass);
        contentValues.put(COLUMN_ICON_ID, iconID);
        contentValues.put(COLUMN_UPDATE_ICON_ID, updateIconId);
        contentValues.put(COLUMN_APP_SCREEN_NUMBER, screenNumber);
        contentValues.put(COLUMN_APP_TYPE, appType);
        contentValues.put(COLUMN_APP_LEVEL, appLevel);
        contentValues.put(COLUMN_DISPLAY_NAME, displayName);
        contentValues.put(COLUMN_APP_INDEX, appIndex);
        contentValues.put(COLUMN_IS_SHORTCUT, isShortcut);
        contentValues.put(COLUMN_BUNDLE_ID, bundleID);
        contentValues.put(COLUMN_MENU_ICON, menuIconURL);
        contentValues.put(COLUMN_BUNDLE_KEYS, bundleKeys);
        contentValues.put(COLUMN_BUNDLE_VALUES, bundleValues);
        contentValues.put(COLUMN_APP_MODEL_ID, appModelID);
        contentValues.put(COLUMN_APP_MODEL_PARENT_ID, parentModelID);
        contentValues.put(COLUMN_APP_HAS_CHILD, String.valueOf(isCategory));
        // Removes any earlier row with the same app id before inserting, so a repeated name
        // replaces the old row instead of adding a second one. The name is quoted with
        // sqlEscapeString, so a name containing a quote still forms a valid literal.
        sqLiteDatabase.execSQL("DELETE FROM " + TABLE_APPS + " WHERE " + COLUMN_APP_ID + "=" + DatabaseUtils.sqlEscapeString(name));
        return sqLiteDatabase.insert(TABLE_APPS, null, contentValues);
    }

    /**
     * Deletes the rows whose app_id equals the argument, passed as a bound parameter, and logs how
     * many rows were removed. The count is 0 when nothing matches.
     */
    public static void deleteApp(SQLiteDatabase sqLiteDatabase, String app_id)
    {
        String where = COLUMN_APP_ID + " = ?";
        String[] args = new String[]{app_id};
        int isDeleted = sqLiteDatabase.delete(TABLE_APPS,where,args);
        LogUtils.logMessage("deleteShortcut() isDeleted :: ", isDeleted, "AppShortcutTable");

    }

    /**
     * Empties the whole table and leaves its structure in place.
     */
    public static void deleteApps(SQLiteDatabase sqLiteDatabase)
    {
        Log.d("AppsTable","deleteApps() - begin");
        sqLiteDatabase.execSQL("DELETE FROM " + TABLE_APPS);
    }

    public static void deleteShortcut(SQLiteDatabase sqLiteDatabase, String app_id)
    {
        String where = COLUMN_APP_ID + " = ?";
        String[] args = new String[]{app_id};
        int isDeleted = sqLiteDatabase.delete(TABLE_APPS,where,args);
        LogUtils.logMessage("deleteShortcut() isDeleted :: ", isDeleted, "AppShortcutTable");

    }

    /**
     * Returns every row with all eighteen data columns, without _id and in no fixed order. The
     * caller must close the cursor.
     */
    public static Cursor getAllApps(SQLiteDatabase sqLiteDatabase)
    {
        String[] columns = new String[]{COLUMN_APP_ID, COLUMN_NAME, COLUMN_ICON_ID, COLUMN_UPDATE_ICON_ID,
                COLUMN_ACTION_CLASS, COLUMN_APP_SCREEN_NUMBER, COLUMN_APP_TYPE, COLUMN_APP_LEVEL, COLUMN_DISPLAY_NAME,
                COLUMN_APP_INDEX, COLUMN_IS_SHORTCUT, COLUMN_BUNDLE_ID, COLUMN_MENU_ICON, COLUMN_BUNDLE_KEYS, COLUMN_BUNDLE_VALUES,
                COLUMN_APP_MODEL_ID, COLUMN_APP_MODEL_PARENT_ID, COLUMN_APP_HAS_CHILD};
        return sqLiteDatabase.query(TABLE_APPS, columns, null, null, null, null, null);
    }

    /**
     * Matches only rows whose is_shortcut is 1, so rows flagged -1 are left out.
     */
    public static Cursor getAllShortcutApps(SQLiteDatabase sqLiteDatabase)
    {
        String selectQuery = "SELECT * FROM " + TABLE_APPS + " WHERE " + AppsTable.COLUMN_IS_SHORTCUT + " = 1";
        return sqLiteDatabase.rawQuery(selectQuery, null);
    }

    /**
     * Unlike getAllApps, this also selects _id. The id is escaped and inlined into the WHERE
     * clause rather than bound as an argument.
     */
    public static Cursor getRecord(SQLiteDatabase sqLiteDatabase, String appID)
    {
        String[] sqlSelect = new String[]{_ID, COLUMN_APP_ID, COLUMN_NAME, COLUMN_ICON_ID, COLUMN_UPDATE_ICON_ID,
                COLUMN_ACTION_CLASS, COLUMN_APP_SCREEN_NUMBER, COLUMN_APP_TYPE, COLUMN_APP_LEVEL, COLUMN_DISPLAY_NAME,
                COLUMN_APP_INDEX, COLUMN_IS_SHORTCUT, COLUMN_BUNDLE_ID, COLUMN_MENU_ICON, COLUMN_BUNDLE_KEYS, COLUMN_BUNDLE_VALUES,
                COLUMN_APP_MODEL_ID, COLUMN_APP_MODEL_PARENT_ID, COLUMN_APP_HAS_CHILD};
        String sqlTables = TABLE_APPS;
        String WHERE = COLUMN_APP_ID + "=" + DatabaseUtils.sqlEscapeString(appID);
        return sqLiteDatabase.query(sqlTables, sqlSelect, WHERE, null, null, null, null, null);
    }

    /**
     * Reads the column names from an unfiltered query on the table and matches them
     * case-insensitively. For example, "APP_NAME" matches app_name. The cursor is closed on both
     * return paths.
     */
    public static boolean isExistColumn(String colName,SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = sqLiteDatabase.query(TABLE_APPS, null, null, null, null, null, null);

       String[] columnNames = cursor.getColumnNames();
        for (String name : columnNames)
        {
            if(name.equalsIgnoreCase(colName))
            {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
     }

    /**
     * The cursor is read in the column order of getAllApps, but every value is looked up by column
     * name, so that order does not matter.
     */
    public static void loadToCache(SQLiteDatabase sqLiteDatabase)
    {
        Cursor cursor = AppsTable.getAllApps(sqLiteDatabase);
        if (cursor != null )
        {
            // With no rows, neither GridData.init nor the clearing of Cache.appList runs.
            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();

                BaseGridModel baseGridModel;

                // App type 1 only re-initialises GridData. Every other type also clears
                // Cache.appList, which Utility.setApp below is then called for again on each row.
                if (EngageApp.getAppType() == 1)
                {
                    GridData.init();

                }
                else
                {
                    Cache.appList.clear();
                    GridData.init();
                }
                do
                {
                    String appName = cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_NAME));
                    baseGridModel = new BaseGridModel(appName);

                    baseGridModel.iconResourceId = cursor.getInt(cursor.getColumnIndex(AppsTable.COLUMN_ICON_ID));
                    // The stored update_icon_id is not read here; every loaded model starts with
                    // 0.
                    baseGridModel.updateIconResourceId = 0;
                    baseGridModel.type = cursor.getInt(cursor.getColumnIndex(AppsTable.COLUMN_APP_TYPE));
                    baseGridModel.level = cursor.getInt(cursor.getColumnIndex(AppsTable.COLUMN_APP_LEVEL));
                    baseGridModel.displayName = cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_DISPLAY_NAME));
                    baseGridModel.index = cursor.getInt(cursor.getColumnIndex(AppsTable.COLUMN_APP_INDEX));
                    baseGridModel.isShortcut = cursor.getInt(cursor.getColumnIndex(AppsTable.COLUMN_IS_SHORTCUT));
                    baseGridModel.menuIcon = cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_MENU_ICON));

                    // For a shortcut, the stored bundle_id is exposed to the opened screen under
                    // the key "conv_id".
                    if(baseGridModel.isShortcut == 1)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("conv_id", cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_BUNDLE_ID)));
                        baseGridModel.intentData = bundle;
                    }
                    else if(baseGridModel.isShortcut == -1)
                    {
                        String key = cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_BUNDLE_KEYS));
                        String vals = cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_BUNDLE_VALUES));

                        // The values list must have at least as many entries as the keys list,
                        // since entry i of each is paired.
                        Vector<String> k = Utility.decodeString(key,",");

                        if(!k.isEmpty())
                        {
                            Bundle bundle = new Bundle();
                            Vector<String> v = Utility.decodeString(vals,",");
                            for(int i = 0 ; i < k.size() ; i++)
                            {
                                String _key = k.get(i);
                                String _val = v.get(i);

                                // "true" and "false" become boolean extras, a lone ":" becomes an
                                // empty string, and any other text stays a string. For example,
                                // keys "a,b" with values "true,:" give a=true as a boolean and
                                // b="" as a string.
                                if(_val.equals("true"))
                                {
                                    bundle.putBoolean(_key, true);
                                }
                                else if(_val.equals("false")) {

                                    bundle.putBoolean(_key, false);
                                }
                                else if(_val.equals(":"))
                                {
                                    bundle.putString(_key, "");
                                }
                                else {
                                    bundle.putString(_key, _val);
                                }
                            }
                            baseGridModel.intentData = bundle;
                        }
                    }

                    String modelID = cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_APP_MODEL_ID));
                    baseGridModel.modelID = modelID;

                    // A missing parent id defaults to "-1". If reading app_has_child throws, for
                    // example on a null value, the exception is swallowed and hasChild keeps its
                    // default, while the parent id set just before it is kept.
                    try
                    {
                        String parentID = cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_APP_MODEL_PARENT_ID));
                        if(parentID == null)
                            parentID ="-1";
                        baseGridModel.modelParentID =parentID;
                        baseGridModel.hasChild = cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_APP_HAS_CHILD)).equals("true");
                    }
                    catch (Exception e){}

                    if(baseGridModel.type == 1)
                        baseGridModel.extraIntentInfo = 1;

                    Class actionClass = null;

                    try {
                        // The stored text is a fully qualified class name. If it cannot be loaded,
                        // the name is logged and the model keeps a null actionClass instead of
                        // stopping the load.
                        actionClass = Class.forName(cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_ACTION_CLASS)));
                    } catch (ClassNotFoundException e) {
                        Log.e("AT","loadToCache:: c.getString(c.getColumnIndex(COLUMN_ACTION_CLASS): " + cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_ACTION_CLASS)));
                    }
                    baseGridModel.actionClass = actionClass;

                    // Both branches place the model on its stored screen number. An MSException
                    // from GridData.addGridItem is printed and the loop moves on to the next row.
                    if (EngageApp.getAppType() == 1)
                    {
                        try {
                            baseGridModel.screenNumber = cursor.getInt(cursor.getColumnIndex(AppsTable.COLUMN_APP_SCREEN_NUMBER));
                            GridData.addGridItem(baseGridModel, baseGridModel.screenNumber);
                        } catch (MSException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        try {
                            baseGridModel.screenNumber = cursor.getInt(cursor.getColumnIndex(AppsTable.COLUMN_APP_SCREEN_NUMBER));
                            GridData.addGridItem(baseGridModel, baseGridModel.screenNumber);
                        } catch (MSException e) {
                            e.printStackTrace();
                        }
                        // Runs even when addGridItem threw, so the app name is still registered
                        // for non-type-1 apps.
                        Utility.setApp(baseGridModel.name);
                    }
                }
                while(cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Expects data.get(0) to be the app id and data.get(1) the new display name, both Strings.
     * Only display_name changes, and an unknown id updates no rows.
     */
    public static void updateAppDisplayName(SQLiteDatabase sqLiteDatabase,ArrayList data)
    {
        String[] colId = new String[]{(String) data.get(0)};

        ContentValues contentValues = new ContentValues();
        contentValues.put(AppsTable.COLUMN_DISPLAY_NAME, (String) data.get(1));

        String where = AppsTable.COLUMN_APP_ID + " = ?";
        sqLiteDatabase.update(AppsTable.TABLE_APPS, contentValues, where, colId);
    }
}
