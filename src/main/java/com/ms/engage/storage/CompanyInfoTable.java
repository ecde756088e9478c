/*
 * Persists company info pages in an SQLite table and rebuilds them into the in-memory page tree.
 * addRecord writes one page per row, storing flags as the text "true" or "false" and packing the
 * external-page flag with the sub-page count into one column. deleteCompanyInfoTable clears every
 * row, and loadCompanyInfoToCache reads all rows back, unpacks the combined column and attaches
 * each page under Cache.rootCompanyInfo.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.utils.UiUtility;

import java.util.ArrayList;

public class CompanyInfoTable implements BaseColumns {
	public static final String TABLE_NAME = "company_info_table";

	// Columns
	public static final String COLUMN_ID = "company_info_id";
	public static final String COLUMN_NAME = "company_info_name";
	public static final String COLUMN_SHORT_NAME = "company_info_short_name";
	public static final String COLUMN_POSITION = "company_info_position";
	public static final String COLUMN_NON_MEMBER_PAGE_ACCESS = "company_info_non_member_page_access";
	public static final String COLUMN_IS_SYSTEM = "company_info_is_system";
	public static final String COLUMN_HAS_SUB_PAGES = "company_info_has_sub_pages";
	public static final String COLUMN_PAGE_TYPE = "company_info_page_type";
	public static final String COLUMN_IS_NEWS_PAGE = "company_info_is_news_page";
	public static final String COLUMN_ICON_CLASS = "company_info_icon_class";
	public static final String COLUMN_ICON_COLOR = "company_info_icon_color";
	public static final String COLUMN_TILE_NAME = "company_info_tile_name";
	public static final String COLUMN_TILE_URL = "company_info_tile_url";
	public static final String COLUMN_COVER_COLOR = "company_info_cover_color";
	public static final String COLUMN_MOBILE_URL = "company_info_mobile_url";
	public static final String COLUMN_LANG = "company_info_lang";
	public static final String COLUMN_IS_EXTERNAL_PAGE = "is_external_page";
	public static final String COLUMN_EXTERNAL_PAGE_URL = "external_page_url";

	/**
	 * Projection for the loader; the row id column is not included because pages are identified by
	 * their own id column.
	 */
	protected static String[] getColumns() {
		return new String[] { 
				COLUMN_ID,
				COLUMN_NAME,
				COLUMN_SHORT_NAME,
				COLUMN_POSITION,
				COLUMN_NON_MEMBER_PAGE_ACCESS,
				COLUMN_IS_SYSTEM,
				COLUMN_HAS_SUB_PAGES,
				COLUMN_PAGE_TYPE,
				COLUMN_IS_NEWS_PAGE,
				COLUMN_ICON_CLASS,
				COLUMN_ICON_COLOR,
				COLUMN_TILE_NAME,
				COLUMN_TILE_URL,
				COLUMN_COVER_COLOR ,
				COLUMN_MOBILE_URL,
				COLUMN_LANG,
				COLUMN_IS_EXTERNAL_PAGE,
				COLUMN_EXTERNAL_PAGE_URL
				};
	}

	/**
	 * Add the given company info page to DB.
	 * 
	 * @param database
	 *            SQLiteDatabase
	 * @param companyInfo
	 *            CompanyInfoModel reference
	 * @return long
	 */
	public static long addRecord(final SQLiteDatabase database, final CompanyInfoModel companyInfo) {

		final ContentValues values = new ContentValues();
		values.put(COLUMN_ID, companyInfo.id);
		values.put(COLUMN_NAME, companyInfo.name);
		values.put(COLUMN_SHORT_NAME, companyInfo.shortName);
		values.put(COLUMN_POSITION, companyInfo.position);
		// Flags are stored as text, and the loader treats only the exact text "true" as set.
		values.put(COLUMN_NON_MEMBER_PAGE_ACCESS, companyInfo.nonMemberPageAccess ? "true" : "false");
		values.put(COLUMN_IS_SYSTEM, companyInfo.isSystem ? "true" : "false");
		values.put(COLUMN_HAS_SUB_PAGES, companyInfo.hasSubpage ? "true" : "false");		
		values.put(COLUMN_PAGE_TYPE, companyInfo.pageType);
		values.put(COLUMN_IS_NEWS_PAGE, companyInfo.isNewsPage ? "true" : "false");
		values.put(COLUMN_ICON_CLASS, companyInfo.iconClass);
		values.put(COLUMN_ICON_COLOR, companyInfo.iconColor);
		values.put(COLUMN_TILE_NAME, companyInfo.tileName);
		values.put(COLUMN_TILE_URL, companyInfo.tileImgUrl);
		values.put(COLUMN_COVER_COLOR, companyInfo.coverColor);
		values.put(COLUMN_MOBILE_URL, companyInfo.mobileUrl);
		values.put(COLUMN_LANG, companyInfo.lang);
		// The external-page flag and sub-page count share one column, joined by "||": an external
		// page with 3 sub-pages is stored as "true||3".
		values.put(COLUMN_IS_EXTERNAL_PAGE, (companyInfo.isExternalPage ? "true" : "false")+"||"+companyInfo.subPageCount);
		values.put(COLUMN_EXTERNAL_PAGE_URL, companyInfo.externalPageURL);
		
		// Returns the new row id, or -1 if the insert fails; rows are not checked for an existing
		// page id.
		return database.insert(TABLE_NAME, null, values);
	}



	public static void deleteCompanyInfoTable(final SQLiteDatabase database) {

		// Removes every row but keeps the table, so addRecord can refill it.
		database.execSQL("DELETE FROM " + TABLE_NAME);
	}

	public static void loadCompanyInfoToCache(final SQLiteDatabase database) {

		try {
			Log.d("CompanyInfoTable", "loadCompanyInfoToCache() - begin");

			// No selection and no ordering, so every stored page is read, in whatever order SQLite
			// returns.
			final Cursor cursor = database.query(TABLE_NAME, getColumns(), null, null, null, null,null, null);
			ArrayList<CompanyInfoModel> companyInfoList = new ArrayList<CompanyInfoModel>();

			if (cursor != null) try {
				int count = cursor.getCount();
				if (count > 0) {
					cursor.moveToFirst();
					// The data-available flag is set only when at least one page row exists; with
					// no rows it is left unchanged.
					Cache.setDataAvailable(true);
					do {
						CompanyInfoModel companyInfo = new CompanyInfoModel(
								cursor.getString(cursor.getColumnIndex(COLUMN_ID)),
								cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
								cursor.getString(cursor.getColumnIndex(COLUMN_POSITION)),
								cursor.getString(cursor.getColumnIndex(COLUMN_NON_MEMBER_PAGE_ACCESS)).equals("true"),
								cursor.getString(cursor.getColumnIndex(COLUMN_IS_SYSTEM)).equals("true"),
								cursor.getString(cursor.getColumnIndex(COLUMN_HAS_SUB_PAGES)).equals("true"),
								cursor.getString(cursor.getColumnIndex(COLUMN_IS_NEWS_PAGE)).equals("true"),
								cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE_URL)),						
								cursor.getString(cursor.getColumnIndex(COLUMN_SHORT_NAME))
								);

						// Fields outside the constructor are set afterwards, with both colour
						// columns read as integers.
						companyInfo.pageType = cursor.getString(cursor.getColumnIndex(COLUMN_PAGE_TYPE));
						companyInfo.iconClass = cursor.getString(cursor.getColumnIndex(COLUMN_ICON_CLASS));			
						companyInfo.iconColor = cursor.getInt(cursor.getColumnIndex(COLUMN_ICON_COLOR));
						companyInfo.tileName = cursor.getString(cursor.getColumnIndex(COLUMN_TILE_NAME));
						companyInfo.tileImgUrl = cursor.getString(cursor.getColumnIndex(COLUMN_TILE_URL));
						companyInfo.coverColor = cursor.getInt(cursor.getColumnIndex(COLUMN_COVER_COLOR));
						companyInfo.lang = cursor.getString(cursor.getColumnIndex(COLUMN_LANG));
						String isExtPage = cursor.getString(cursor.getColumnIndex(COLUMN_IS_EXTERNAL_PAGE));
						
						// "true||3" splits into "true" and "3", giving isExternalPage true and
						// subPageCount "3"; text without "||" sets only the flag and leaves
						// subPageCount as the model's default.
						if(isExtPage.contains("||")) {
							companyInfo.subPageCount = isExtPage.split("\\|\\|")[1];
							companyInfo.isExternalPage = isExtPage.split("\\|\\|")[0].equals("true");
						}else
							companyInfo.isExternalPage = isExtPage.equals("true") ;
						
						companyInfo.externalPageURL = cursor.getString(cursor.getColumnIndex(COLUMN_EXTERNAL_PAGE_URL));						
						// Every loaded page becomes a direct child of the root page, whatever
						// hierarchy it had on the server.
						companyInfo.parent = Cache.rootCompanyInfo;
						
						// A stored cover colour of -1 is replaced with the next colour from
						// UiUtility, so colours can differ between loads.
						if (companyInfo.coverColor == -1)
							companyInfo.coverColor = UiUtility.getNextCompanyPageColor();
						companyInfoList.add(companyInfo);

					} while (cursor.moveToNext());
				}
			} finally {
				// Closes the cursor even when building a page throws, before the exception reaches
				// the outer catch.
				cursor.close();
			}
			
			// Appends to the existing sub-page list without clearing it, so loading twice adds
			// every page twice; this is reached only when all rows were read without error.
			Cache.rootCompanyInfo.subpages.addAll(companyInfoList);
			Log.d("CompanyInfoTable", "loadCompanyInfoToCache() - end :: " + companyInfoList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
