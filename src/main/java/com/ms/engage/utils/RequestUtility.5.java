package com.ms.engage.utils;

import android.content.Context;
import android.text.TextUtils;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import org.jetbrains.annotations.Nullable;

// Builds server requests and queues them as transactions.
public class RequestUtility
{
	public static void saveFeedSetting(ICacheModifiedListener cacheModifiedListener, String postFeeds, String scheduledPostFeeds,
                                       String EmailandEventsFeeds, String FollowedUnfollowedPostFeeds, String AddedToNewGroupFeeds,
                                       String AddedToNewProjectFeeds, String NewApp, String MilestoneFeeds, String Greetings) 
	{
		// These values are positional. Reordering them changes which setting each value is sent
		// as.
		String[] strParams ={postFeeds, scheduledPostFeeds, EmailandEventsFeeds,FollowedUnfollowedPostFeeds,AddedToNewGroupFeeds,AddedToNewProjectFeeds,NewApp,MilestoneFeeds,Greetings};
		String url = Constants.JSON_GET_URL+"v2/feeds/save_settings.json";

		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 588,  strParams, Cache.responseHandler, cacheModifiedListener, null,1);
		
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}


	public static void saveUnreadTabConfiguration(ICacheModifiedListener cacheModifiedListener, String unreadStatusType)
	{
		String[] strParams = {unreadStatusType};
		String url = Constants.JSON_GET_URL+"v2/feeds/save_unread_feed_appearence.json";

		// The status type is sent both as a parameter and as the parsing object handed back with
		// the response.
		Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 587,  strParams, Cache.responseHandler, cacheModifiedListener, unreadStatusType,1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void searchAdvancedDocsRequest(ICacheModifiedListener cacheModifiedListener, int doc_request , String searchString, Context ctx, String docID, boolean isShareFlow)
	{

		String url = "";

		// When offline, nothing is queued and the listener gets no callback.
		if(Utility.isNetworkAvailable(ctx))
		{
			// Folder id "0", in any case, searches every file instead of one folder. docID must be
			// non-null.
			if(docID.equalsIgnoreCase("0"))
			{
				url = Constants.JSON_GET_URL+"files.json?search="+searchString+"&limit=50";
			}
			else
			{
				url = Constants.JSON_GET_URL+"folders/"+docID+"/files.json?include_folders=1&list_view=1&order_by=updated_at&order=desc"+"&search="+searchString;
			}

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("isShareFlow", isShareFlow);
			params.put("searchString",searchString);
			params.put("searchDocID",docID);

			Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), doc_request, new String[1], Cache.responseHandler, cacheModifiedListener, params);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}

	}

	public static void searchAdvancedDocsRequestPage(ICacheModifiedListener cacheModifiedListener, int doc_request , String searchString, Context ctx, String docID, boolean isShareFlow,int page)
	{

		String url = "";

		if(Utility.isNetworkAvailable(ctx))
		{
			if(docID.equalsIgnoreCase("0"))
			{
				url = Constants.JSON_GET_URL+"files.json?search="+searchString+"&limit=50&page="+page;
			}
			else
			{
				url = Constants.JSON_GET_URL+"folders/"+docID+"/files.json?include_folders=1&list_view=1&order_by=updated_at&order=desc"+"&search="+searchString+"&limit=50&page="+page;
			}

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("isShareFlow", isShareFlow);
			params.put("searchString",searchString);
			params.put("searchDocID",docID);

			Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), doc_request, new String[1], Cache.responseHandler, cacheModifiedListener, params);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}

	}

	public static void searchAdvancedTaskRequest(ICacheModifiedListener cacheModifiedListener, int task_request , String filter, int pageNum, String searchString, String projectId)
	{
		String url = null;

		// A blank or whitespace-only projectId searches tasks across all projects. A null
		// projectId throws.
		if(projectId.trim().length() == 0)
			url = Constants.JSON_GET_URL+"tasks/new_index.json";

		else
			url = Constants.JSON_GET_URL+"projects/"+projectId+"/"+"tasks/new_index.json";

		url += "?filter="+filter;
		url += "&limit=50";
		url += "&page="+(pageNum);
		url += "&global_like_search=Y";
		url += "&query="+searchString;
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("bucket", filter);
		params.put("searchString",searchString);

		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), task_request, new String[1], Cache.responseHandler, cacheModifiedListener, params);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void searchCoworkerRequest(String sessionID , String searchType, int searchKey, int limit, ICacheModifiedListener mCacheModifiedListener)
	{
		// The global session id goes first and the caller's sessionID second. The count "10" is
		// fixed, and limit is passed to Transaction rather than sent as a parameter.
		String[] strParams = {Engage.sessionId, sessionID, searchType , "10", ""+searchKey};

		Transaction transaction = new Transaction(limit, "POST", Engage.completeUrl, Utility.getCookie(), 38, strParams, Cache.responseHandler, mCacheModifiedListener,null, 0);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void searchOfficeLocation(String query, ICacheModifiedListener mCacheModifiedListener, Context context) {
		// The query doubles as the parsing object, so each response can be matched to the text it
		// was searched for.
		String mParsingType = query;

		if(Utility.isNetworkAvailable(context))
		{
			String url = null;

			url = Constants.JSON_GET_URL+"v2/office_locations/get_office_location_list?query=" +query;

			Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 461, null, Cache.responseHandler, mCacheModifiedListener,mParsingType, 1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void searchOfficeLocationLite(String query, ICacheModifiedListener mCacheModifiedListener, Context context) {
		String mParsingType = query;

		if(Utility.isNetworkAvailable(context))
		{
			String url = Constants.JSON_GET_URL+"v2/office_locations/get_list_with_search?query=" +query;

			Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 470, null, Cache.responseHandler, mCacheModifiedListener,mParsingType, 1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void searchProjectPostsOrWikis(ICacheModifiedListener  cacheModifiedListener, String convID, Context context, int requestType,  int page, int limit, String searchString)
	{
		String url ="";

		// 294 and 296 search posts, 295 and 297 search wikis. The first two are limited to convID,
		// the last two are not.
		switch (requestType) {
			case 295:
				url = Constants.JSON_GET_URL+"wikis.json?conversation_id="+convID+"&page="+page+"&limit="+limit+"&search_string="+searchString ;
				break;
			case 294:
				url = Constants.JSON_GET_URL+"posts.json?all_post=T&conversation_id="+convID+"&page="+page+"&limit="+limit+"&search_string="+searchString ;
				break;
			case 297:
				url = Constants.JSON_GET_URL+"wikis.json?page="+page+"&limit="+limit+"&search_string="+searchString;
				break;
			case 296:
				url = Constants.JSON_GET_URL+"posts.json"+"?all_post=T"+"&page="+page+"&limit="+limit+"&search_string="+searchString ;
				break;
		}

		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestType,  new String[0], Cache.responseHandler, cacheModifiedListener, searchString,1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendAcceptRejectAnswerRequest(ICacheModifiedListener cacheModifiedListener, int baseRequestID, String answerID, Object object)
	{
		String url = "";

		if (answerID != null) {
			// Only 321 selects accept. Any other request id sends the undo request.
			if (baseRequestID == 321)
				url = Constants.JSON_GET_URL + "comments/" + answerID + "/accept_ans.json";
			else
				url = Constants.JSON_GET_URL + "comments/" + answerID + "/undo_accepted_ans.json";
		}

		// A null answerID leaves the URL empty, so no transaction is queued.
		if (url.trim().length() != 0) {
			Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), baseRequestID, new String[0], Cache.responseHandler, cacheModifiedListener, object);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void sendAckForAlertPost(@Nullable ICacheModifiedListener cacheModifiedListener, @Nullable String postID) {
		String[] strParams ={};
		// A null postID is concatenated into the URL as the text "null".
		String url = Constants.JSON_GET_URL+"posts/"+postID+"/ack_alert_post.json";

		Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 616,  strParams, Cache.responseHandler, cacheModifiedListener, postID,1);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}


    public static void sendAckMsgOverHttp(String[] params,EngageMMessage messageObj,IHttpTransactionListener callbackObject){
        int requestType = 66;

        String url = Constants.JSON_GET_URL+"httpsMessaging";

        //Construct the string in the format expected from server.
        int  messageID = requestType;
        String str = RequestEncoder.getInstance().encode(messageID, params);

        // params must hold at least 8 entries, because indexes 3, 5 and 7 are read. The encoded
        // message is sent next to the session ids.
        String[] strParams ={Engage.felixId,Engage.sessionId,str,params[5],params[3],params[7]};
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), requestType,
                                                strParams, callbackObject, messageObj, 1);
        // Acks go on the HTTP message queue, not the RoR queue used by the other requests.
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
    }
	
	public static void sendAckPostRequest(ICacheModifiedListener cacheModifiedListener, Context ctx , String postID, String userID) 
	{
		int mRequestType = 343;
		String mParsingType = postID;

		String url = "";

		url = Constants.JSON_GET_URL+"posts/post_acknowledgement.json"+"?post_id="+postID+"&user_id="+userID;

		Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), mRequestType, new String[1], Cache.responseHandler, cacheModifiedListener, mParsingType,1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);

	}

	public static void sendActivateUserRequest(String id,ICacheModifiedListener cacheModifiedListener)
	{
		String url = Constants.JSON_GET_URL+"users/change_user_state.json?user_ids="+id+"&new_state=A";
		Transaction trans = new Transaction(1, "PUT", url, Utility.getCookie(),281, new String[0], Cache.responseHandler, cacheModifiedListener, id,1);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}
	public static void sendAddCoworkerRequest(String sessionID,String UserID,String reqToConnect,Feed feedCache,Comment tempComment,ICacheModifiedListener cacheListener)
	{
		HashMap<String, Object> transObjects = new HashMap<>();
		transObjects.put("selectedColleagueList", UserID);
		// feedCache must be non-null and a DirectMessage. Its id is read for the URL, and the cast
		// throws for any other Feed type.
		transObjects.put("directMessage", (DirectMessage) feedCache);
		transObjects.put("tempComment", tempComment);

		String[] strParams ={sessionID, UserID, "direct", reqToConnect};
		String url = Constants.JSON_GET_URL+"feeds/direct_messages/"+feedCache.id+"/invite.json";
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 220,  strParams, Cache.responseHandler, cacheListener, transObjects,1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendAdvancedProjectTaskRequest(ICacheModifiedListener cacheModifiedListener, int task_request , String statusType, int pageNum, String projectId,int perPageCount)
	{
		String url = Constants.JSON_GET_URL+"projects/"+projectId+"/"+"tasks/new_index.json";
		url += "?filter="+statusType;
		url += "&limit="+perPageCount;
		url += "&page="+(pageNum);

		// statusType is passed back as the parsing object, so the response handler knows which
		// filter the page belongs to.
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), task_request, new String[1], Cache.responseHandler, cacheModifiedListener, statusType);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	public static void sendAdvancedTaskRequest(ICacheModifiedListener cacheModifiedListener, int task_request , String statusType, int pageNum,int perPageCount)
	{
		String url = Constants.JSON_GET_URL+"tasks/new_index.json";

		url += "?filter="+statusType;
		url += "&limit="+perPageCount;
		url += "&page="+(pageNum);
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), task_request, new String[1], Cache.responseHandler, cacheModifiedListener, statusType);
		TransactionQManager.getInstance().addRoRToQueue(transaction);

	}
	public static void sendAllGreetingRequest(ICacheModifiedListener  cacheModifiedListener, int nextPageNumber)
	{
		int requestType = 499;

		String httpRequestType = "GET";
		String[] strParams ={Engage.sessionId};
		
		String time="all";
		String url = Constants.JSON_GET_URL+"v2/greetings/get_greeting_feeds.json?time="+time;
		// nextPageNumber is used directly as the offset. Later pages switch the request id to 500
		// so they can be told apart from the first page.
		if(nextPageNumber != 0){
			url += "&limit=20&offset="+nextPageNumber;
			requestType = 500;
		}
		else
			url += "&limit=20";

		Transaction transaction = new Transaction(1, httpRequestType, url, Utility.getCookie(), requestType, strParams, Cache.responseHandler, cacheModifiedListener, nextPageNumber,1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
		
	}

	public static void sendAllGroupsRequest(ICacheModifiedListener  cacheModifiedListener, Context ctx, String pfConvSubType)
	{
		String url = "";
		int page_limit = 200;

		int requestType = 24;
		String httpRequestType = "GET";
		String categoryId = "0";
		int page = 1;

		String mParsingType = pfConvSubType;
		
		// A null, empty or unrecognised subtype keeps categoryId "0", which means no category
		// filter.
		if(pfConvSubType != null && !pfConvSubType.isEmpty())
		{
			if(pfConvSubType.equalsIgnoreCase("groups"))
			{
				categoryId = Cache.selectedGroupCategoryID;
			}
			else if(pfConvSubType.equalsIgnoreCase("depts"))
			{
				categoryId = Cache.selectedDepartmentCategoryID;
			}
			else if(pfConvSubType.equalsIgnoreCase("projects"))
			{
				categoryId = Cache.selectedProjectCategoryID;
			}
		}

		if(categoryId.equals("0")){
			int count = MATeamsCache.getInstance().getSizeByType(pfConvSubType);
			if(count < 1000){
				page = 1;
			}
			else{
				// Worked example of this count-based paging: 1000 items give 1000/200 = 5, plus 1
				// gives page 6, and no remainder, so page stays 6. 1100 items give 5 + 1 + 1 =
				// page 7. Counts under 1000 always request page 1.
				page = count/200;
				page++;
				if(count % 200 != 0)
					page++;
			}
		}
		else{
			// With a category selected, paging uses blocks of 1000. 0 filtered projects give page
			// 1, 500 give 0 + 1 + 1 = page 2, and 2000 give 2 + 1 = page 3.
			page = MATeamsCache.allFilteredProjects.size()/1000;
			page++;
			if(MATeamsCache.allFilteredProjects.size() % 1000 != 0)
				page++;
		}
		// Only page 1 asks for 1000 items. Every later page keeps the limit of 200 set above.
		if(page == 1){
			page_limit = 1000;
		}

		// The flag is set before the request is queued, so it already reads 1 when the response is
		// handled.
		Cache.projectsRequestResponse = 1;
		
		url = Constants.JSON_GET_URL+"teams/get_all_teams.json?conv_sub_type="+pfConvSubType+"&limit="+page_limit+"&page="+page+"&order=alphabetical";

		// The category parameter is sent only for a real category, matching the paging branch
		// chosen above.
		if(!categoryId.equals("0"))
			url += "&category_id="+categoryId;
		
		String[] strParams ={Engage.sessionId, ""+20, ""+2, "teams"};

		Transaction transaction = new Transaction(1, httpRequestType, url, Utility.getCookie(), requestType, strParams, Cache.responseHandler, cacheModifiedListener, mParsingType,1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendAllGroupsRequestNew(ICacheModifiedListener  cacheModifiedListener, Context ctx, String pfConvSubType)
	{
		String url = "";
		int page_limit = 200;

		int requestType = 519;
		String httpRequestType = "GET";
		String categoryId = "0";
		int page = 1;

		String showBy = "group";

		if(pfConvSubType != null && !pfConvSubType.isEmpty())
		{
			if(pfConvSubType.equalsIgnoreCase("groups"))
			{
				categoryId = Cache.selectedGroupCategoryID;
			}
			else if(pfConvSubType.equalsIgnoreCase("depts"))
			{
				categoryId = Cache.selectedDepartmentCategoryID;
			}
			else if(pfConvSubType.equalsIgnoreCase("projects"))
			{
				categoryId = Cache.selectedProjectCategoryID;
			}
		}

		if(categoryId.equals("0")){
			// The count is taken from all projects including pinned ones, whatever pfConvSubType
			// is.
			int count = MATeamsCache.getAllProjectsWithPinned().size();
			if(count < 1000){
				page = 1;
			}
			else{
				// This version adds no extra 1 before the remainder check. 1000 items give page 5,
				// 1100 give 5 + 1 = page 6.
				page = count/200;
				if(count % 200 != 0)
					page++;
			}
		}
		else{
			// Here 0 filtered projects give page 0, 500 give page 1 with limit 1000, and 2500 give
			// 2 + 1 = page 3.
			page = MATeamsCache.allFilteredProjects.size()/1000;
			if(MATeamsCache.allFilteredProjects.size() % 1000 != 0)
				page++;
		}
		if(page == 1){
			page_limit = 1000;
		}

		Cache.projectsRequestResponse = 1;
		
		url = Constants.JSON_GET_URL+"teams/get_all_teams.json?conv_sub_type="+pfConvSubType+"&limit="+page_limit+"&page="+page+"&order=alphabetical&show_by="+showBy;

		if(!categoryId.equals("0"))
			url += "&category_id="+categoryId;
		
		String[] strParams ={Engage.sessionId, ""+20, ""+2, "teams"};

		// Subtype, computed page and category travel with the transaction, so the response can be
		// tied to the request that produced it.
		Transaction transaction = new Transaction(1, httpRequestType, url, Utility.getCookie(), requestType, strParams, Cache.responseHandler, cacheModifiedListener, new String[]{pfConvSubType,page+"",categoryId},1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	
	public static void sendAllNotificationsRequest(ICacheModifiedListener  cacheModifiedListener, int nextPageNumber, Context ctx)
	{
		int requestType = 410;
		String httpRequestType = "GET";
		// Without a complete URL the method returns quietly. Nothing is queued and the listener is
		// not called.
		if(Engage.completeUrl == null)
			return;

		String url = Constants.JSON_GET_URL+"v2/users/notifications.json?limit=10";
		// The conversation filter is added only for server version 13.2 and only when at least one
		// team is selected. Ids are joined with commas.
		if(Utility.isServerVersion13_2(ctx) && !Cache.selectedFilterTeam.isEmpty()){
			url += "&conversation_ids="+TextUtils.join(",",Cache.selectedFilterTeam.toArray());
		}
		if(nextPageNumber != 0){
			requestType = 411;
			// nextPageNumber arrives as an item count and is turned into a 1-based page of 10. For
			// example, 20 loaded items ask for page 3, and 15 ask for page 2.
			nextPageNumber = (nextPageNumber / 10) + 1;
			url += "&page="+nextPageNumber;
		}
		else
			url += "&page="+1;

		Transaction transaction = new Transaction(1, httpRequestType, url, Utility.getCookie(), requestType, new String[1], Cache.responseHandler, cacheModifiedListener, null,1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendAllPostRequest(ICacheModifiedListener  cacheModifiedListener, int nextPageNumber)
	{
		int parsingType = 486;
		String httpRequestType = "GET";
		String[] strParams ={Engage.sessionId};
		
		String filterBy="all";

		String post_category = "";
		// Category "0" means every category, so no category_id is added.
		if(!Cache.selectedPostCategoryID.equals("0"))
			post_category = "&category_id="+Cache.selectedPostCategoryID;


		// The offset is always sent, including 0 on the first page.
		String url = Constants.JSON_GET_URL+"posts/get_all_posts.json?"+"filter_by="+filterBy +"&offset="+nextPageNumber+post_category+ "&allowEmoji=true";

		// Later pages switch the parsing type to 487 so their results can be told apart from the
		// first page.
		if(nextPageNumber != 0)
			parsingType = 487;

		Transaction transaction = new Transaction(1, httpRequestType, url, Utility.getCookie(), parsingType, strParams, Cache.responseHandler, cacheModifiedListener, nextPageNumber,1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendAllQuestionRequest(ICacheModifiedListener  cacheModifiedListener, int nextPageNumber, Context ctx, String filterType, String searchString)
	{
		int requestType = 73;
		String httpRequestType = "GET";
		if(Engage.completeUrl == null)
			return;

		String url = Constants.JSON_GET_URL+"feeds/get_questions.json";

		// The first page sends no query string at all. Only later pages carry limit and offset.
		if(nextPageNumber != 0){
			url += "?limit=20&offset="+nextPageNumber;
		}

		// filterType goes only as the parsing object and is not part of the URL.
		Transaction transaction = new Transaction(1, httpRequestType, url, Utility.getCookie(), requestType, null, Cache.responseHandler, cacheModifiedListener, filterType,1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
	
	public static void sendAnnouncementPostRequest(ICacheModifiedListener  cacheModifiedListener, int nextPageNumber)
	{
		int parsingType = 491;
		String httpRequestType = "GET";
		String[] strParams ={Engage.sessionId};
		
		String filterBy="announcements";		
		
		String url = Constants.JSON_GET_URL+"posts/get_all_posts.json?"+"filter_by="+filterBy+"&offset="+nextPageNumber;
			
		// Same paging split as the all-posts request, using 491 for the first page and 492 for
		// later ones.
		if(nextPageNumber != 0)
			parsingType = 492;

		Transaction transaction = new Transaction(1, httpRequestType, url, Utility.getCookie(), parsingType, strParams, Cache.responseHandler, cacheModifiedListener, nextPageNumber,1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
		
	}
}
