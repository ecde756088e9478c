/*
 * Extends Feed with a message's recipients: their ids, the EngageUser objects found for those ids
 * in MAColleaguesCache, and their names. The map constructor reads recipients from a
 * comma-separated "to_users_list" string or, failing that, from a "TU" list. The field constructor
 * takes only comma-separated names. setUserIDList appends more ids from a comma-separated string
 * to the lists already built.
 */
package com.ms.engage.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class AppMessage extends Feed {
	
	public ArrayList<String> toUserIDList;
	public ArrayList<EngageUser> toUsers;
	public ArrayList<String> toUserNameList;

	public ArrayList<EngageUser> storyUsersList;
	
	public AppMessage(HashMap aDataSource) {
		super(aDataSource);

		// All four lists are created before parsing, so they are non-null even when the map has no
		// recipient key.
		toUsers = new ArrayList<EngageUser>();
		toUserIDList = new ArrayList<String>();
		toUserNameList = new ArrayList<String>();
		storyUsersList = new ArrayList<EngageUser>();
		
		String profileColleaguesIDList;
		
		// "to_users_list" wins when both keys are present. An id whose colleague is not cached
		// stays in toUserIDList but gets no entry in toUsers, so the two lists can differ in
		// length: "5,9" with only 9 cached gives ids [5,9] and one user.
		if(aDataSource.containsKey("to_users_list")){
			profileColleaguesIDList = (String) aDataSource.get("to_users_list");
			StringTokenizer tokens = new StringTokenizer(profileColleaguesIDList, ",");

			while (tokens.hasMoreTokens()) {
				String _userID = tokens.nextToken();
				toUserIDList.add(_userID);
				MAColleaguesCache.getInstance();
				EngageUser engageUser = MAColleaguesCache.getColleague(_userID);
				if (engageUser != null) {
					toUsers.add(engageUser);
				}
			}
		}else if(aDataSource.containsKey("TU")) {
			// The map's own list object becomes toUserIDList, replacing the empty list created
			// above.
			toUserIDList = (ArrayList<String>) aDataSource.get("TU");
			for(int i = 0; i < toUserIDList.size(); i++) {
				MAColleaguesCache.getInstance();
				EngageUser engageUser = MAColleaguesCache.getColleague(toUserIDList.get(i));
				if (engageUser != null) {
					toUsers.add(engageUser);
				}
			}
		}

	}
	
	/**
	 * Appends rather than replaces, so repeated calls can add the same id twice; null input does
	 * nothing. Empty tokens are skipped, so "a,,b" adds two ids.
	 */
	public void setUserIDList(String profileColleaguesIDList){
		if(profileColleaguesIDList != null)
		{
			StringTokenizer tokens = new StringTokenizer(profileColleaguesIDList, ",");
		
			while (tokens.hasMoreTokens()) 
			{
				String _userID = tokens.nextToken();
				toUserIDList.add(_userID);
				MAColleaguesCache.getInstance();
				EngageUser engageUser = MAColleaguesCache.getColleague(_userID);
				if (engageUser != null) {
					toUsers.add(engageUser);
				}
			}
		}
	}

	public AppMessage(String id, String clName, String appCode, String dateTime,String eventTime,
			String appId, String sender, String userIdStr, String heading,
			String message, String thumbnailUrl, String count,
			String localimagePath, String appName, String b64,
			String location, String category, boolean isTodayLableVisible,
			String createdTime, String newCreatedAt, String updatedAt,String orgName,String country,String festival,
			String toUserNames, int gamificationPoints, String localTplPath)
	{

		super( id,  clName,  appCode,  dateTime,eventTime,
				appId,  sender,  userIdStr,  heading,
				message,  thumbnailUrl,  count,
				localimagePath,  appName,  b64,
				location,  category,  isTodayLableVisible,  createdTime,
				newCreatedAt,  updatedAt,orgName,country,festival,gamificationPoints,localTplPath);

		toUsers = new ArrayList<EngageUser>();
		toUserIDList = new ArrayList<String>();
		toUserNameList = new ArrayList<String>();
		storyUsersList = new ArrayList<EngageUser>();
		
		// StringTokenizer skips empty tokens, so "a,,b" yields two names; null leaves the list
		// empty.
		if (toUserNames != null)
		{
			StringTokenizer tokens = new StringTokenizer(toUserNames,",");
		
			while (tokens.hasMoreTokens())
			{
				String userName = tokens.nextToken();
				toUserNameList.add(userName);
			}
		}
	}
}
