/*
 * Serves read-only search suggestions for people: the last path segment of a suggestion URI is
 * lowercased and matched against SearchCache, and each matching EngageUser becomes one
 * MatrixCursor row. Queries that carry a selection, selection arguments or a sort order are
 * rejected. Shortcut-refresh URIs yield a null cursor, and insert, update and delete throw
 * UnsupportedOperationException.
 */
package com.ms.engage.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.ms.engage.Cache.EngageUser;

import java.util.List;

public class DynamicUserSearchProvider extends ContentProvider 
{
    /**
     * Row layout for suggestion cursors; columnValuesOfModel fills values in this same order.
     */
    public static final String[] COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA};
    /**
     * Built at construction from the value AUTHORITY has at that time, so later changes to
     * AUTHORITY do not affect matching.
     */
    protected UriMatcher sURIMatcher = buildUriMatcher();
    public static String AUTHORITY = "dynamicuser";
    protected static final int SEARCH_SUGGEST = 0;
	protected static final int SHORTCUT_REFRESH = 1;
    
    /**
     * Builds up a UriMatcher for search suggestion and shortcut refresh queries.
     */
    public UriMatcher buildUriMatcher() 
    {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // suggestion queries
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // The wildcard form carries the typed text as one extra path segment.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        
        // shortcut refresh
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
        return matcher;
    }

    @Override
    public boolean onCreate() 
    {
    	Log.d("SuggestionsProvider", "OnCreate");
        getContext().getResources();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
    {
		if (!TextUtils.isEmpty(selection)) 
		{
			throw new IllegalArgumentException("selection not allowed for " + uri);
		}
		if (selectionArgs != null && selectionArgs.length != 0) 
		{
			throw new IllegalArgumentException(
					"selectionArgs not allowed for " + uri);
		}
		if (!TextUtils.isEmpty(sortOrder)) 
		{
			throw new IllegalArgumentException("sortOrder not allowed for " + uri);
		}

		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			Log.d("DynamicUserSearchProvider", "uri.getPathSegments() :: " + uri.getPathSegments());
			// For a path of search_suggest_query/Ann there are two segments, so the query becomes
			// "ann"; with the bare path the query is null, which getSuggestions turns into an
			// empty string.
			String query = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment().toLowerCase(): null;
			return getSuggestions(query, projection);

		case SHORTCUT_REFRESH:
			if (uri.getPathSegments().size() > 1) {
				String shortcutId = uri.getLastPathSegment();
			}
			// Shortcut refresh is answered with no cursor.
			return null;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
    }

    public Cursor getSuggestions(String query, String[] projection) {
    	if(query == null){
			query = "";
		}
    	// The match itself is done by SearchCache, and an empty query is passed through as an
    	// empty string.
    	List<EngageUser> users = SearchCache.getDynamicUserMatch(query.toLowerCase());

    	MatrixCursor suggestionCursor = new MatrixCursor(COLUMNS);
		for (EngageUser user : users) 
		{
			suggestionCursor.addRow(columnValuesOfModel(user));
		}
    	
        return suggestionCursor;
    }
    
    /**
     * The user id fills both the row id and the intent data, and the name and presence text are
     * the two display lines.
     */
    public Object[] columnValuesOfModel(EngageUser user){
    	String[] columns = new String[4];
    	columns[0] = user.id;
    	columns[1] = user.name;
    	columns[2] = user.presenceStr;
    	columns[3] = user.id;
    	return columns;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) 
    {
    	// Writes are not supported by this provider.
    	throw new UnsupportedOperationException();
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
    {
    	throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) 
    {
    	throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) 
    {
        // Maps each matched URI kind to the standard SearchManager MIME type; unknown URIs throw
        // as they do in query.
        switch (sURIMatcher.match(uri)) 
        {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case SHORTCUT_REFRESH:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }
    
    
}
