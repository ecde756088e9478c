/*
 * Opens the officechat_database SQLite file at schema version 4 and defines the seven tables the
 * storage classes read and write. onCreate builds all seven tables. onUpgrade drops all seven
 * tables, rebuilds them, and asks the running app instance, when there is one, to clean up its
 * state. It then reloads the profile image cache from a separate database and empties and
 * recreates the external profile image folder. No stored rows survive an upgrade.
 */
package com.ms.officechat.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.profileImageDownloader.ImageProcessor;
import com.ms.engage.profileImageDownloader.ProfileImageDB;
import com.ms.engage.profileImageDownloader.ProfileImageDBManager;
import com.ms.engage.utils.Utility;
import com.ms.officechat.R;

import java.io.File;

/**
 * SQLiteOpenHelper calls onCreate the first time the file is opened and onUpgrade when the stored
 * version is lower than DATABASE_VERSION.
 */
public class OCDBManager extends SQLiteOpenHelper implements BaseColumns {
	public static final String DATABASE_NAME = "officechat_database";
	/**
	 * Raising this number makes the next open run onUpgrade, which discards every table's data.
	 */
	public static final int DATABASE_VERSION = 4;
	/**
	 * Kept so onUpgrade can open the profile image database and read the profile image folder path
	 * from resources.
	 */
	public Context appcontext;

	public OCDBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.d("OCDBManager", "OCDBManager() - BEGIN ");
		this.appcontext = context;
		Log.d("OCDBManager", "OCDBManager() - END ");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("OCDBManager", "onCreate() - BEGIN ");

		// Column names in these statements must match the constants in the table classes; the
		// colleagues, conversation and members tables are named here by literal strings.
		db.execSQL("CREATE TABLE colleagues_table (_id INTEGER PRIMARY KEY, name TEXT,img_url TEXT,felix_id TEXT,email_id TEXT,conv_id TEXT,out_of_network INTEGER);");
		db.execSQL("CREATE TABLE conversation_table (_id INTEGER PRIMARY KEY, name TEXT, is_grp TEXT,is_open TEXT,last_msg TEXT,conv_img_url TEXT,last_msg_status INTEGER,last_msg_time LONG,updated_at LONG,is_unread TEXT,conv_id TEXT);");
		db.execSQL("CREATE TABLE members_table (_id INTEGER PRIMARY KEY, user_id TEXT,conversation_id TEXT);");
		db.execSQL("CREATE TABLE teams_table (_id INTEGER PRIMARY KEY, team_id TEXT,name TEXT,creator_id TEXT,img_url TEXT);");
		db.execSQL("CREATE TABLE message_table (_id INTEGER PRIMARY KEY, sender TEXT,id TEXT,conv_id TEXT,data TEXT,type TEXT,platform TEXT,time LONG,from_user_name TEXT,ack INTEGER,msg_ack_type INTEGER,have_i_acked INTEGER,att_id TEXT);");
		db.execSQL("CREATE TABLE attachment_table (_id INTEGER PRIMARY KEY, conv_id TEXT,att_id TEXT,att_name TEXT,download_url TEXT,preview_url TEXT,message_time TEXT,att_size TEXT,message_sender TEXT,att_type TEXT,from_user_name TEXT,isfolder TEXT,isfav_string TEXT,iscomment_enabled TEXT);");
		db.execSQL("CREATE TABLE thirdparty_colleagues_table (_id INTEGER PRIMARY KEY, name TEXT,img_url TEXT,felix_id TEXT,email_id TEXT,about_me TEXT,type TEXT);");


		Log.d("OCDBManager", "onCreate() - END ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("OCDBManager", "onUpgrade() " + DATABASE_NAME + "," + oldVersion + "," + newVersion);
		
		// Every table created in onCreate is dropped here; a table added to onCreate but not
		// dropped here would make the following onCreate fail with "table already exists".
		db.execSQL("DROP TABLE IF EXISTS colleagues_table");
		db.execSQL("DROP TABLE IF EXISTS " + TeamsTable.TABLE_TEAMS);		
		db.execSQL("DROP TABLE IF EXISTS members_table");
		db.execSQL("DROP TABLE IF EXISTS conversation_table");
		db.execSQL("DROP TABLE IF EXISTS " + OCAttachmentTable.TABLE_ATTACHMENT);
		db.execSQL("DROP TABLE IF EXISTS " + OCMessagesTable.TABLE_MESSAGE);
		db.execSQL("DROP TABLE IF EXISTS " + ThirdPartyColleaguesTable.THIRD_PARTY_TABLE_COLLEAGUES);

		// Rebuilds the empty schema at the new version inside the same upgrade call.
		onCreate(db);

		// Both the reference holder and the object it holds are checked for null, so an upgrade
		// with no live app instance skips the cleanup.
		if (Engage._instance != null && Engage._instance.get() != null)
			((Engage) Engage._instance.get()).appStateCleanUp();

		SQLiteDatabase profileDb = null;
		// Any exception while reading the profile image database is swallowed, so a failure there
		// never aborts the upgrade; the finally block still closes that database.
		try{
			profileDb = new ProfileImageDBManager(appcontext)
				.getReadableDatabase();
			ImageProcessor.imageCache = ProfileImageDB.loadToCache(profileDb, appcontext);
		}catch (Exception e) {}
		finally{
			if(profileDb != null)
				profileDb.close();
		}

		// The profile image folder is reset only when external storage is mounted; otherwise it is
		// left as it is.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			// delete existing files first then create folder again.
			Utility.deleteFolder(new File(appcontext.getResources().getString(
					R.string.sdcard_profile_images_path)));
			Utility.createDirectory(appcontext.getResources().getString(
					R.string.sdcard_profile_images_path));
		}

		Log.d("OCDBManager", "onUpgrade() - END ");
	}

}
