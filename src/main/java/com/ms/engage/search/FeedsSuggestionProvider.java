/*
 * Serves search suggestions for feeds through a MatrixCursor, matching a lowercased, trimmed query
 * against SearchCache and emitting one row per Feed with its id, name and message. URI handling
 * mirrors the user suggestion provider: suggestion paths with or without a trailing query segment,
 * shortcut-refresh paths that return a null cursor, and rejection of selection, selection
 * arguments and sort order. Write calls are accepted but change nothing, returning null or 0.
 * processView separately looks up a feed's profile image in the colleagues cache.
 */
package com.ms.engage.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;

import java.util.List;

public class FeedsSuggestionProvider extends ContentProvider 
{
    /**
     * Row layout for suggestion cursors; columnValuesOfModel returns values in this order.
     */
    protected static final String[] COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA};
    protected UriMatcher sURIMatcher = buildUriMatcher();
    public static String AUTHORITY = "feed";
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
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        
        // shortcut refresh
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
        return matcher;
    }

    @Override
    public boolean onCreate() 
    { 
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
    {	
		
		// Logs the raw request before validation, so rejected requests are logged too.
		Log.d("FeedsSuggestionProvider", "uri :: " + uri);
		Log.d("FeedsSuggestionProvider", "selection :: " + selection);
		Log.d("FeedsSuggestionProvider", "uri.getPathSegments() :: " + uri.getPathSegments());
    	
		if (!TextUtils.isEmpty(selection)) 
		{
			throw new IllegalArgumentException("selection not allowed for " + uri);
		}
		if (selectionArgs != null && selectionArgs.length != 0) 
		{
			throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
		}
		if (!TextUtils.isEmpty(sortOrder)) 
		{
			throw new IllegalArgumentException("sortOrder not allowed for " + uri);
		}

		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			Log.d("FeedsSuggestionProvider", "uri.getPathSegments() :: " + uri.getPathSegments());
			// With only the suggestion path segment there is no query, and null is passed on.
			String query = uri.getPathSegments().size() > 1 ? uri
					.getLastPathSegment().toLowerCase() : null;
			return getSuggestions(query, projection);

		case SHORTCUT_REFRESH:
			if (uri.getPathSegments().size() > 1) {
				String shortcutId = uri.getLastPathSegment();
			}
			return null;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
    }
    
    public  Cursor getSuggestions(String query, String[] projection)
    {
    	Log.d("FeedsSuggestionProvider", "uri :: " + query);
    	if(query == null){
			query = "";
		} else{
			// Trimming here means a query of " Hello " reaches SearchCache as "hello"; a null
			// query becomes an empty string instead.
			query = query.toLowerCase().trim();
		}
    	
    	List<Feed> feeds = SearchCache.getFeedMatch(query);
    	MatrixCursor suggestionCursor = new MatrixCursor(COLUMNS);
		for (Feed feed : feeds) 
		{
			suggestionCursor.addRow(columnValuesOfModel(feed));
		}
    	
        return suggestionCursor;
    }
        
    
    /**
     * The feed id fills both the row id and the intent data, and the name and feed message are the
     * two display lines.
     */
    public Object[] columnValuesOfModel(Feed feed){
    	String[] columns = new String[4];
    	columns[0] = feed.id;
    	columns[1] = feed.name;
    	columns[2] = feed.feedMessage;
    	columns[3] = feed.id;
    	return columns;
    }
    
    /**
     * Returns the cached profile image of the feed's sender, or of its recipient when the category
     * is B, K or E; returns null when the colleague is not cached, has no image, or the lookup
     * throws.
     */
    public Drawable processView(Feed feed){  
    	String userId = feed.fromUserId;
    	String toUserId = feed.toUserId;
    	 
    	String widgetId = feed.category;
    	if(widgetId.equals("B") ||widgetId.equals("K") ||widgetId.equals("E")){
    		userId = toUserId;
    	}
    	Drawable bd = null;
    	try {
    		MAColleaguesCache colleaguesCache = MAColleaguesCache.getInstance();
    		  EngageUser userObj = colleaguesCache.getColleague(userId);
	  		  if (userObj != null && userObj.profileImage != null){        		 
	  			bd = userObj.profileImage;
	  		  
	  		  }
    	} catch (Exception e) {
    	}
    	
    	return bd;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) 
    {
    	// Write operations do nothing: insert returns null, and update and delete report zero
    	// rows.
    	return null;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
    {
    	return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) 
    {
    	return 0;
    }

    @Override
    public String getType(Uri uri) 
    {
        // Uses the same URI-to-MIME mapping as query's matcher, and unknown URIs throw.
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
