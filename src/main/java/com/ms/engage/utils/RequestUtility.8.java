package com.ms.engage.utils;

import android.content.Context;
import android.text.TextUtils;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;
import org.jetbrains.annotations.Nullable;

/**
 * Builds request URLs and queues a Transaction for each on TransactionQManager. The request code
 * picked here tells Cache.responseHandler how to handle the reply. Several methods use one code
 * for a first page and another for later pages.
 */
public class RequestUtility {
	public static void sendEveryoneFilterUserRequest(ICacheModifiedListener cacheModifiedListener,
													 String limit, String offset, String filter)
	{
		// A non-empty filter is appended after an added "&", so it must not start with "&" itself.
		// A null filter throws here.
		String	url = Constants.JSON_GET_URL 	+ "users.json" +
				"?limit=" 		+ limit +
				"&offset=" 		+ offset +
				"&order_by=" + "name" + ((filter.isEmpty())?"" : "&")+filter;


		// A first page ("0") uses code 515 and any other offset uses 516. The comparison is
		// textual, so "00" counts as a later page.
		int requestCode = offset.equalsIgnoreCase("0") ? 515 : 516;
		Transaction transaction = new Transaction(1, "GET", url,
				Utility.getCookie(), requestCode , new String[]{limit,offset}, Cache.responseHandler, cacheModifiedListener,null);

		appendPagingParams(transaction);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendEveryoneRequest(ICacheModifiedListener cacheModifiedListener,
										   String limit, String offset, ArrayList onNowLocationId)
	{
		StringBuilder sbUrl = new StringBuilder();

		sbUrl.append(Constants.JSON_GET_URL)
				.append("users.json")
				.append("?limit=")
				.append(limit)
				.append("&offset=")
				.append(offset)
				.append("&order_by=")
				.append("name");

		String filter = "";
		// Location ids are comma-joined only when the list has entries. For example, [3, 7] gives
		// "&filter_by_location=3,7".
		if (onNowLocationId != null && !onNowLocationId.isEmpty()) {
			filter = "&filter_by_location=";
			filter += TextUtils.join(",", onNowLocationId);
			sbUrl.append(filter);
		}

		// Offset "0" uses code 354 and any other offset uses 355.
		int requestCode = offset.equalsIgnoreCase("0") ? 354 : 355;
		Transaction transaction = new Transaction(1, "GET", sbUrl.toString(),
				Utility.getCookie(), requestCode , new String[]{limit,offset}, Cache.responseHandler, cacheModifiedListener,null);

		appendPagingParams(transaction);

		// The flag is set before queuing, so it is already 1 while the request is pending.
		Cache.everyonePplReqSend = 1;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendFeedAsUnreadRequest(ICacheModifiedListener listener, Feed feed, Context context)
	{
		// With no network nothing is queued and the listener is never called.
		if (Utility.isNetworkAvailable(context))
		{
			String url = Constants.JSON_GET_URL + "feeds/direct_messages/mark_as_unread.json" + "?feed_id=" + feed.id +"&mark_as=Unread";
			Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 84, null, Cache.responseHandler, listener, feed.id, 1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void sendFeedCommentRequest(String feedId, String commentMsg, String destId, Comment dummyComment, ICacheModifiedListener listener, String msgId)
	{
		// Comment type 1 maps to code 65 and is sent as "A". Every other type is sent as "C".
		int	msgType = dummyComment.commentType == 1 ? 65 : 67;
		String varFile	= "";
		// Only the first GIF guid is sent. With no GIFs the file field stays "".
		if (!dummyComment.gifList.isEmpty())
		{
			String guid = (String) dummyComment.gifList.get(0);
			varFile = guid;
		}
		// A null message id is replaced by "" so the parameter array holds no nulls.
		if(msgId == null){
			msgId = "";
		}
		String par[] 	= new String[]{feedId, commentMsg, (msgType == 65) ? "A" : "C", varFile, msgId};
		String url 		= Constants.JSON_GET_URL + Constants.JSON_FEEDS + destId + Constants.JSON_COMMENT_REQUEST_URL;
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 8, par, Cache.responseHandler, listener, null, 1);
		HashMap<String, Object> extraInfo = new HashMap<>();
		extraInfo.put("feedId", destId);
		extraInfo.put("myMsg", commentMsg);
		extraInfo.put("dummyComment", dummyComment);
		transaction.extraInfo = extraInfo;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendFeedFlagRequest(String feedId, ICacheModifiedListener listener, String comment, String title)
	{
		String url 		= Constants.JSON_GET_URL + Constants.JSON_FEEDS + "flag.json";
		String par[] 	= new String[]{feedId, title, comment};
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 367, par, Cache.responseHandler, listener, feedId, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendFeedRequest(ICacheModifiedListener listener, Context caller, boolean isEncoded)
	{
		String	url 			= Constants.JSON_GET_URL + "feeds.json" + "?all_comments=N";

		String[] par 	= new String[] {Engage.sessionId, "0", String.valueOf(20),"2", "", "",
				"", "", Engage.domain,"", "","N",
				"","",""};

		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 2, par, Cache.responseHandler, listener, isEncoded, 1);
		// The URL is extended after the Transaction is built. This works only because the
		// transaction is not queued until the end of the method.
		if(!Cache.selectedFilterTeam.isEmpty()){
			transaction.url += "&conversation_ids="+ TextUtils.join(",",Cache.selectedFilterTeam.toArray());
		}

		// feed_status_type is added only when exactly one of the two filters is on. With both on
		// or both off, the parameter is left out.
		if(ConfigurationCache.myFeedsPrimaryFilterEnabled && !ConfigurationCache.myFeedsSecondaryFilterEnabled) {
			transaction.url += "&feed_status_type=P";
		} else if(!ConfigurationCache.myFeedsPrimaryFilterEnabled && ConfigurationCache.myFeedsSecondaryFilterEnabled) {
			transaction.url += "&feed_status_type=S";
		}

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendFolderDocRequest(String folderRefId, ICacheModifiedListener listener, Context caller, int offset)
	{
		// Nothing is sent while masterDocsList is null or empty, even if the folder exists in
		// searchDocsList. If the id is found in neither list, no request is queued either.
		if (DocsCache.masterDocsList != null && !DocsCache.masterDocsList.isEmpty())
		{
			AdvancedDocument	parentFolder 		= (AdvancedDocument) DocsCache.masterDocsList.get(folderRefId);

			if (parentFolder == null)
			{
				parentFolder 	= (MFolder) DocsCache.searchDocsList.getElement(folderRefId);
			}

			String	sortUrl 	= "";
			// currentSortPos 1 sorts by filename and any other value by updated_at.
			// currentSortOrder 1 means descending and anything else ascending.
			if (DocsCache.currentSortPos  == 1)
				sortUrl = "/files.json?include_folders=1&list_view=1&order_by=filename";
			else
				sortUrl = "/files.json?include_folders=1&list_view=1&order_by=updated_at";

			if (DocsCache.currentSortOrder == 1)
				sortUrl += "&order=desc";
			else
				sortUrl += "&order=asc";

			MFolder folder = (MFolder) parentFolder;
			if (folder != null)
			{
				// The folder is marked with requestStatus 1 before the request is queued, so the
				// mark is already set when the reply arrives.
				folder.requestStatus = 1;

				String[] par  = new String[]{offset + ""};

				String requestUrl	= Constants.JSON_GET_URL + "folders" + "/" + folderRefId + sortUrl;
				// Paging is by page number, 50 per page. For example, offset 3 gives
				// "&limit=50&page=3".
				requestUrl += "&limit=50&page=" + offset;

				Transaction transaction = new Transaction(1, "GET", requestUrl, Utility.getCookie(), 278, par, Cache.responseHandler, listener, folderRefId, 1);
				TransactionQManager.getInstance().addRoRToQueue(transaction);
			}
		}
	}

	public static void sendFollowHashTag(@Nullable ICacheModifiedListener listener, @Nullable String hashTagId){
		String url 		= Constants.JSON_GET_URL + "hash_tags/"+ hashTagId +"/follow.json";
		String par[] 	= new String[]{Engage.sessionId};
		Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 612, par, Cache.responseHandler, listener, hashTagId, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendForgotPasswordRequest(ICacheModifiedListener listener, Context caller, String emailId, String domain)
	{
		// A blank domain sends nothing. The URL is built straight from the given domain, and no
		// cookie is sent.
		if (domain != null && domain.trim().length() > 0)
		{
			String url 		= "https://" + domain + "/api/forgot_password.json";
			String par[] 	= new String[]{emailId};
			Transaction transaction = new Transaction(1, "POST", url, null, 252, par, Cache.responseHandler, listener, emailId, 1);
			TransactionQManager.getInstance().addRoRToQueue(transaction);
		}
	}

	public static void sendGetAckMsgRequest(String sessionId, EngageMMessage engageMMessage, String msgType, ICacheModifiedListener listener)
	{
		String url 			= Constants.JSON_GET_URL + "workflows/acknowledge_message.json";
		String [] params	= new String[]{engageMMessage.id, msgType, "false", sessionId};
		// Under HTTP fallback the third parameter becomes "true". The rest of the array is
		// unchanged.
		if (Cache.isHTTPFallback)
		{
			params = new String[]{engageMMessage.id, msgType, "true", sessionId};
		}
		String [] reqObj	= new String[]{engageMMessage.id, sessionId};
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 279, params, Utility.getresponseHandler(), listener, reqObj, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGetArchivedPostListRequest(ICacheModifiedListener cacheModifiedListener, int pagesNo){
		String par[] 	= new String[]{Engage.sessionId};

		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(Constants.JSON_GET_URL)
				.append("posts/get_all_posts.json?")
				.append("filter_by=")
				.append("archived")
				.append("&offset=")
				.append(pagesNo);

		// Page 0 uses code 653 and any other page 654.
		int requestCode = pagesNo != 0 ? 654 : 653;

		Transaction transaction = new Transaction(1, "GET", sbUrl.toString(), Utility.getCookie(), requestCode, par, Cache.responseHandler, cacheModifiedListener, pagesNo, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGetFeedDetailsRequest(ICacheModifiedListener listener, Context caller, String feedId, boolean isEncoded)
	{
		String	url 			= Constants.JSON_GET_URL + "feeds/" + feedId + ".json?all_comments=N";
		String[] parLogin 	= new String[] {feedId};

		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 136 , parLogin, Cache.responseHandler, listener, isEncoded, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGetIdeaCampaignRequest(ICacheModifiedListener listener, int offset, int limit, boolean isTrending, String conversationID){

		// Limits below 20 are raised to 20. For example, limit 5 sends "limit=20".
		if (limit < 20){
			limit = 20;   // Min
		}

		String url = Constants.JSON_GET_URL + "campaigns.json" + "?limit="+limit;
		// Pages start at 1, so offsets 0 and 1 both request page 1.
		if (offset == 0){
			offset++;
		}
		int requestCode = 363;
		// A conversation id narrows the list and switches the request code from 363 to 405.
		if ((conversationID != null) && !conversationID.isEmpty()) {
			url += "&conversation_id=" + conversationID;
			requestCode = 405;
		}

		url = url + "&page=" + offset;

		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[]{}, Cache.responseHandler, listener, isTrending, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGetIdeaCampaignRequestLite(ICacheModifiedListener listener, int offset, int limit, boolean isTrending, String conversationID){

		if (limit < 20){
			limit = 20;   // Min
		}

		String url = Constants.JSON_GET_URL + "campaigns.json?filter=minimal" + "&limit="+limit;
		if (offset == 0){
			offset++;
		}
		int requestCode = 406;
		// Same rule as the full campaign request, using codes 406/407 for the minimal filter.
		if ((conversationID != null) && !conversationID.isEmpty()) {
			url += "&conversation_id=" + conversationID;
			requestCode = 407;
		}

		url = url + "&page=" + offset;

		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[]{}, Cache.responseHandler, listener, isTrending, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGetMsgAckMembersRequest(String sessionId, String msgId, ICacheModifiedListener listener)
	{
		String url 			= Constants.JSON_GET_URL + "workflows/get_acknowledge_report.json?conversation_msg_id="+ msgId;
		String[] reqObj = new String[]{msgId, sessionId};

		String par[] 	= new String[]{};
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 280, par, Utility.getresponseHandler(), listener, reqObj, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGetVideoStreamingURLRequest(ICacheModifiedListener listener, String guid, Object extraInfo)
	{
		// The host is assembled from Engage.domain and Engage.url, not taken from JSON_GET_URL.
		String url 			= "https://" + Engage.domain + "." + Engage.url + "/ce/pulse/files/video_status.json?id=" + guid + "&include_convertion_status=true";
		String par[] 		= new String[]{};
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 403, par, Utility.getresponseHandler(), listener, extraInfo, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGetVideoThumbnailUrlRequest(ICacheModifiedListener listener, final Context caller, EngageMMessage engageMessage)
	{
		// The message's mfile is cast to MModel for its id, so a null mfile throws here.
		String url 			= Constants.JSON_GET_URL + "files/"+((MModel)engageMessage.mfile).id+"/video_thumbnail.json";
		// The parameter array has one slot that is left null.
		String[] parLogin 	= new String[1];
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 270 , parLogin, Utility.getresponseHandler(), listener, engageMessage, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGreeting(ICacheModifiedListener listener, final boolean isPublic, String userMessage, String pValue,
									String projectType, String greetingName, String getGreetingUrl, String getGreetingGuid) {
		// Public greetings are sent as "T" and all others as "C". The string resource id matching
		// the choice travels in extraInfo.
		String publicValue = isPublic ? "T" : "C";
		String url 		= Constants.JSON_GET_URL + "v2/greetings.json";
		String par[] 	= new String[]{publicValue, userMessage, pValue, projectType, greetingName, getGreetingUrl, getGreetingGuid};

		HashMap<String, Object> extraInfo = new HashMap<>();
		extraInfo.put("tagValue", isPublic ? R.string.share_with_team : R.string.to_all_my_followers);
		extraInfo.put("ProjectID", pValue);

		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 514, par, Cache.responseHandler, listener, extraInfo, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGreetingCategoryListRequest(ICacheModifiedListener listener, final boolean isRefresh) {
		String url 		= Constants.JSON_GET_URL +  "v2/greetings/get_greeting_categories.json";
		String[] parLogin 	= new String[] {};
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 512 , parLogin, Cache.responseHandler, listener, isRefresh, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);

	}

	public static void sendGreetingSubCategoryListRequest(ICacheModifiedListener listener, String greetingCategoryId, final boolean isRefresh) {
		String url 		= Constants.JSON_GET_URL +"v2/greetings/get_greetings_list.json" + "?category_id=" + greetingCategoryId;
		String[] parLogin 	= new String[] {};
		HashMap<String, Object> extraInfo = new HashMap<>();

		// The category id is stored under the key "awardCategoryId".
		extraInfo.put("isRefresh", isRefresh);
		extraInfo.put("awardCategoryId", greetingCategoryId);
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 513 , parLogin, Cache.responseHandler, listener, extraInfo, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGroupsRequest(ICacheModifiedListener listener, Context caller, String filterType, boolean fromMorePage)
	{
		Cache.projectsRequestResponse = 1;
		String url			= Constants.JSON_GET_URL + "teams" + ".json";
		if (fromMorePage){
			url			= Constants.JSON_GET_URL + "teams" + ".json?show_by=group";
		}
		String categoryId = "0";
		if (filterType != null && !filterType.isEmpty()) {
			if (filterType.equalsIgnoreCase("groups")) {
				categoryId = Cache.selectedGroupCategoryID;
			} else if (filterType.equalsIgnoreCase("depts")) {
				categoryId = Cache.selectedDepartmentCategoryID;
			} else if (filterType.equalsIgnoreCase("projects")) {
				categoryId = Cache.selectedProjectCategoryID;
			} else {
				categoryId = "0";
			}
			// A categoryId of "0" means no category filter. This covers unknown filter types as
			// well as a stored "0".
			if(!categoryId.equals("0")) {
				// With fromMorePage the URL already holds "?show_by=group", so the category joins
				// with "&". Otherwise it starts the query with "?".
				String queryStr = (fromMorePage ? "&category_id=" : "?category_id=") + categoryId;
				url += queryStr;
			}
		}

		String[] par  = new String[]{Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
		// The more page uses code 518 and carries {categoryId, filterType} to the handler. The
		// normal list uses code 24 and carries nothing.
		Transaction transaction	= new Transaction(1, "GET", url, Utility.getCookie(), (fromMorePage ? 518 : 24), par, Cache.responseHandler, listener, fromMorePage ? new String[]{categoryId ,filterType} : null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendGroupsRequestCache(ICacheModifiedListener listener, Context caller)
	{
		Cache.projectsRequestResponse = 1;
		String url			= Constants.JSON_GET_URL + "teams" + ".json";
		String[] par  = new String[]{Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
		Transaction transaction	= new Transaction(1, "GET", url, Utility.getCookie(), 24, par, Cache.responseHandler, listener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendHashTagsRequest(ICacheModifiedListener listener, String id, int offset) {
		// The tag id is recorded before any check, so a null or empty id is recorded too.
		Cache.lastReqForHashTag = id;
		String par[] 	= new String[]{Engage.sessionId};
		String url = Constants.JSON_GET_URL + "hash_tags/feeds.json";
		if(id != null && !id.isEmpty()) {
			// The literal "ALL_SUPER_TAG" asks for super tags (type=S) instead of a single tag id.
			if (id.equalsIgnoreCase("ALL_SUPER_TAG")) {
				url += "?type=S";
			} else {
				url += "?tag_id=" + id;
			}
		}

		// The query is started with "?" only if the tag branch did not already add one.
		if(url.contains("?")){
			url += "&";
		} else{
			url += "?";
		}
		int requestCode;
		// The first page (offset 0) uses code 609 and sends no offset. Later pages use 610, for
		// example "limit=20&offset=40".
		if (offset != 0) {
			url += "limit=20&offset=" + offset;
			requestCode = 610;
		} else {
			url += "limit=20";
			requestCode = 609;
		}

		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, par, Cache.responseHandler, listener, offset, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendHashtagRequest(ICacheModifiedListener listener, boolean isFromNotification, int hashTagId, String searchQuery)
	{
		String url 		= Constants.JSON_GET_URL + "hash_tags" + ".json" + "?limit=" + "100";

		// An empty query leaves out search_by. A null query throws here.
		if (!searchQuery.isEmpty()) {
			url += "&search_by=" + searchQuery;
		}

		String par[] 	= new String[]{searchQuery};
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 85, par, Cache.responseHandler, listener, isFromNotification, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendHideFeedReedRequest(Feed dataFeed, ICacheModifiedListener listener)
	{
		String url 		= Constants.JSON_GET_URL + "feeds/hide_entity" + "?entity=feed&" + "entityVal=" + dataFeed.feedId;
		String[] parLogin 	= new String[] {};
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 88 , parLogin, Cache.responseHandler, listener, dataFeed.feedId, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendIdeaCampaignRequest(String ideaCampaignTitle, String ideaCampaignCoverPicGUID, String ideaCampaignThemeID, String conversationId, ICacheModifiedListener listener) {
		String url 		= Constants.JSON_GET_URL + "campaigns.json";
		// A null conversation id becomes "". The same array is passed both as request parameters
		// and as extra info.
		if (conversationId == null || conversationId.isEmpty()){
			conversationId = "";
		}
		String par[] 	= new String[]{ideaCampaignCoverPicGUID, ideaCampaignThemeID, conversationId, ideaCampaignTitle};
		Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 536, par, Cache.responseHandler, listener, par, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendIdeaLikeMembersRequest(ICacheModifiedListener listener, String ideaID, int mode, Object extraInfo) {
		// Both like lists are cleared before the request, so they stay empty until the reply fills
		// them. The caller's mode is used directly as the request code.
		Cache.likeList.clear();
		Cache.allLikeList.clear();
		String url 		= Constants.JSON_GET_URL + "ideas/get_idea_votes.json?id=" + ideaID;
		Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), mode, new String[]{}, Cache.responseHandler, listener, extraInfo);

		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendIdeaLikeRequest(String ideaId, ICacheModifiedListener listener, boolean isLike){
		String url 		= Constants.JSON_GET_URL + "ideas/"+ideaId;

		int reqMode;
		// A like uses upvote with code 360. An unlike uses downvote with code 361.
		if(isLike){
			url += "/upvote_idea.json";
			reqMode = 360;
		} else{
			url += "/downvote_idea.json";
			reqMode = 361;
		}

		Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), reqMode, new String[]{}, Cache.responseHandler, listener, null, 1);
		// The idea id is attached after construction, replacing the null passed to the
		// constructor.
		transaction.extraInfo = ideaId;
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}
}
