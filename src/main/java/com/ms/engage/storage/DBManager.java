/*
 * Creates and upgrades the app's SQLite database. onCreate runs every statement in CREATE_TABLES,
 * then one feed table for each name in FeedTable.FEED_TABLES, all sharing the FeedTable schema.
 * onUpgrade reads every user table name from sqlite_master, drops each one and calls onCreate
 * again. Version changes therefore lose all stored rows. createUsersTable lets callers remake the
 * users table alone without touching the rest.
 */
package com.ms.engage.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Opens the app's database. The CREATE statements must use the same table and column names as
 * the constants of the table classes. An upgrade drops every table and starts empty: the tables
 * only keep a copy of what the server holds.
 */
public class DBManager extends SQLiteOpenHelper implements BaseColumns {
	/**
	 * This is the name of the database file in the app's private storage.
	 */
	public static final String DATABASE_NAME = "engage_database";
	/**
	 * When this number is higher than the version stored on the device, SQLiteOpenHelper calls
	 * onUpgrade, which wipes every table.
	 */
	public static final int DATABASE_VERSION = 1;
	/**
	 * The context given to the constructor is kept as passed.
	 */
	public Context appcontext;

	/**
	 * Unlike the other statements, this one has IF NOT EXISTS, so createUsersTable runs without
	 * error when the table is still there.
	 */
	static final String CREATE_USERS_TABLE = "CREATE TABLE IF NOT EXISTS users_table (_id INTEGER PRIMARY KEY, user_id TEXT, user_name TEXT, about_me TEXT, aka TEXT, conversation_id TEXT, contact_id TEXT, email_id TEXT, server_email_id TEXT, platform INTEGER, image_url TEXT, following_count INTEGER, follower_count INTEGER, im_following TEXT, following_me TEXT, presence INTEGER, presence_str TEXT, user_type TEXT, mention_name TEXT, human_mention TEXT, active_at INTEGER);";

	/**
	 * These are plain CREATE TABLE statements, which fail if the table already exists, so they
	 * only run on an empty database. That happens on first open or after onUpgrade has dropped
	 * everything. The entries taken from other table classes are read when this class is loaded,
	 * and their table names must stay distinct from one another and from the feed tables.
	 */
	static final String[] CREATE_TABLES = {
			"CREATE TABLE advanced_documents_table (_id INTEGER PRIMARY KEY, name TEXT, preview_img_url TEXT, document_id TEXT UNIQUE, creator_id TEXT, uploaded_by TEXT, followers_count INTEGER, upload_access TEXT, download_url TEXT, submission_date TEXT, conversation_id TEXT, localStoragePath TEXT, type TEXT, message TEXT, isFolder TEXT, parentDocID TEXT, contentType TEXT, docFeedId TEXT, versionNumber TEXT, carrierFeedId TEXT, isDownloaded INTEGER, isFavourite INTEGER, fileCount INTEGER, folderCount INTEGER, isExplored INTEGER, isCollEnabled INTEGER, doc_description TEXT, doc_type TEXT, folder_rel TEXT, can_upload INTEGER, mlink_url TEXT, doc_role TEXT);",
			"CREATE TABLE apps_table (_id INTEGER PRIMARY KEY, app_name TEXT, app_id TEXT, icon_id TEXT, update_icon_id TEXT, app_action_class TEXT, app_screen_number INTEGER, app_type TEXT, app_level INTEGER, display_name TEXT, app_index INTEGER, is_shortcut INTEGER, bundle_id TEXT, menu_icon TEXT, bundle_keys TEXT, menu_values TEXT, app_model_id TEXT, app_parent_id TEXT, app_has_child INTEGER);",
			"CREATE TABLE attachment_table (_id INTEGER PRIMARY KEY, col_id TEXT, repositoryType TEXT, feed_id TEXT, comment_id TEXT, name TEXT, size TEXT, short_url TEXT, att_download_flag INTEGER);",
			"CREATE TABLE comment_table (_id INTEGER PRIMARY KEY, comment_id TEXT, from_user_id TEXT, message TEXT, title TEXT, platform INTEGER, name TEXT, feed_message TEXT, created_at INTEGER, updated_at INTEGER, feed_id TEXT, isDocComment INTEGER, isDocSaved INTEGER, i_like_it INTEGER, like_count INTEGER, sender_img_url TEXT, title_for_feed TEXT, comment_type TEXT);",
			"CREATE TABLE company_info_table (_id INTEGER PRIMARY KEY, company_info_id TEXT, company_info_name TEXT, company_info_short_name TEXT, company_info_position TEXT, company_info_non_member_page_access TEXT, company_info_is_system TEXT, company_info_has_sub_pages TEXT, company_info_page_type TEXT, company_info_is_news_page TEXT, company_info_icon_class TEXT, company_info_icon_color TEXT, company_info_tile_name TEXT, company_info_tile_url TEXT, company_info_cover_color TEXT, company_info_mobile_url TEXT, company_info_lang TEXT, is_external_page TEXT, external_page_url TEXT);",
			"CREATE TABLE doc_follow_colleagues_table (_id INTEGER PRIMARY KEY, doc_id TEXT, felix_id TEXT);",
			"CREATE TABLE documents_table (_id INTEGER PRIMARY KEY, name TEXT, upload_access TEXT, uploaded_by TEXT, submission_date TEXT, document_id TEXT, creator_id TEXT, download_url TEXT, preview_img_url TEXT, followers TEXT, conversation_id TEXT, url TEXT);",
			"CREATE TABLE advanced_download_documents_table (_id INTEGER PRIMARY KEY, name TEXT, upload_access TEXT, uploaded_by TEXT, submission_date TEXT, document_id TEXT, creator_id TEXT, download_url TEXT, preview_img_url TEXT, conversation_id TEXT, localStoragePath TEXT, message TEXT, parentDocID TEXT, contentType TEXT, docFeedId TEXT, versionNumber TEXT, carrierFeedId TEXT, isFavourite INTEGER, isCollEnabled INTEGER, followers_count INTEGER, doc_description TEXT, doc_type TEXT);",
			"CREATE TABLE downloaded_attachment_table (_id INTEGER PRIMARY KEY, attachment_id TEXT, feedID TEXT, commentID TEXT, name TEXT, size TEXT, short_url TEXT, downloaded_at INTEGER);",
			"CREATE TABLE downloaded_document_table (_id INTEGER PRIMARY KEY, doc_id TEXT, doc_name TEXT, download_url TEXT, downloaded_path TEXT, url TEXT);",
			"CREATE TABLE follow_colleagues_table (_id INTEGER PRIMARY KEY, name TEXT, felix_id TEXT, img_url TEXT, image TEXT, email_id TEXT, server_email_id TEXT, conv_id TEXT, has_default_photo TEXT, active_at INTEGER, custom_status TEXT);",
			"CREATE TABLE integration_user_table (_id INTEGER PRIMARY KEY, name TEXT, label TEXT, icon TEXT);",
			"CREATE TABLE like_table (_id INTEGER PRIMARY KEY, felix_id TEXT, feed_id TEXT);",
			"CREATE TABLE ma_attachment_table (_id INTEGER PRIMARY KEY, conv_id TEXT, att_id TEXT, att_name TEXT, download_url TEXT, preview_url TEXT, message_time INTEGER, att_size TEXT, message_sender TEXT, att_type TEXT, from_user_name TEXT, isfolder TEXT, isfav_string TEXT, iscomment_enabled TEXT, ack INTEGER);",
			"CREATE TABLE members_table (_id INTEGER PRIMARY KEY, user_id TEXT, conversation_id TEXT);",
			"CREATE TABLE message_table (_id INTEGER PRIMARY KEY, sender TEXT, id TEXT UNIQUE, conv_id TEXT, data TEXT, type TEXT, platform INTEGER, time INTEGER, from_user_name TEXT, att_id TEXT, ack INTEGER, integration_url TEXT, external_title TEXT, msg_ack_type INTEGER, have_i_acked INTEGER, workflow_participants_count INTEGER, message_sub_type INTEGER);",
			"CREATE TABLE recent_gif_table (_id INTEGER PRIMARY KEY, small_img_url TEXT, img_url TEXT);",
			"CREATE TABLE teams_table (_id INTEGER PRIMARY KEY, name TEXT, has_default_photo TEXT, is_default TEXT, can_invite TEXT, team_id TEXT, img_url TEXT, creator_id TEXT, updated_at INTEGER);",
			"CREATE TABLE user_address_table (_id INTEGER PRIMARY KEY, felix_id TEXT, address TEXT, address_type TEXT);",
			"CREATE TABLE user_email_table (_id INTEGER PRIMARY KEY, felix_id TEXT, email_id TEXT, email_type TEXT);",
			"CREATE TABLE user_fax_table (_id INTEGER PRIMARY KEY, felix_id TEXT, fax_number TEXT, fax_type TEXT);",
			"CREATE TABLE user_phone_table (_id INTEGER PRIMARY KEY, felix_id TEXT, phone_number TEXT, phone_type TEXT);",
			CREATE_USERS_TABLE,
			MAConversationTable.CREATE_TABLE,
			CustomStatusTable.CREATE_TABLE,
			ProjectsTable.CREATE_TABLE,
			MAThirdPartyColleaguesTable.CREATE_TABLE,
			SavedDocsTables.CREATE_TABLE,
			DelegatedTasksTable.CREATE_TABLE,
			TasksTable.CREATE_TABLE,
			PostTable.CREATE_TABLE,
			ReminderWidgetTable.createTableSql(),
	};

	public DBManager(Context context) {
		// SQLiteOpenHelper opens the file lazily: onCreate or onUpgrade runs on the first
		// getReadableDatabase or getWritableDatabase call, not here.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.appcontext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("DBManager", "onCreate() - BEGIN ");
		// SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement rolls back
		// the whole schema.
		for (String sql : CREATE_TABLES)
			db.execSQL(sql);
		// Each feed table gets the same columns from FeedTable.createTableSql, differing only in
		// name.
		for (String table : FeedTable.FEED_TABLES)
			db.execSQL(FeedTable.createTableSql(table));
		Log.d("DBManager", "onCreate() - END ");
	}

	/**
	 * Makes the users table again when it was dropped (e.g. after a failed read).
	 */
	public void createUsersTable(SQLiteDatabase db) {
		db.execSQL(CREATE_USERS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DBManager", "onUpgrade() " + DATABASE_NAME + "," + oldVersion + "," + newVersion);
		// The filter skips SQLite's internal tables and Android's android_metadata table, which
		// must not be dropped.
		android.database.Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
		java.util.ArrayList<String> tables = new java.util.ArrayList<>();
		// Every name is collected and the cursor closed before any table is dropped, so the schema
		// does not change under an open query.
		while (c.moveToNext())
			tables.add(c.getString(0));
		c.close();
		for (String table : tables)
			db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
		// Recreates the full current schema, empty, as on a fresh install.
		onCreate(db);
	}
}
