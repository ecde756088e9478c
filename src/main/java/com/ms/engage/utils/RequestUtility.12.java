package com.ms.engage.utils;

import android.content.Context;
import android.text.TextUtils;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

/**
 * Each helper builds one Transaction with its own request code and hands it to
 * TransactionQManager. None of them wait for or return a result.
 */
public class RequestUtility {

    public static void sendProjectCategoryRequest(ICacheModifiedListener listener, Context context, String category){
        String url = Constants.JSON_GET_URL +"projects/get_project_categories.json";
        int requestCode = 475;
        // Matching is case-insensitive. A null or unknown category falls back to project
        // categories with request code 475.
        if (null != category && category.equalsIgnoreCase("GRP")) {
            url = Constants.JSON_GET_URL+"groups/get_groups_categories.json";
            requestCode = 476;
        } else if (null != category && category.equalsIgnoreCase("DEP")) {
            url = Constants.JSON_GET_URL+"departments/get_departments_categories.json";
            requestCode = 477;
        }
        // The category type string is passed where other requests pass an id, whatever the
        // category was.
        Transaction transObj = new Transaction(1, "GET", url, Utility.getCookie(), requestCode, new String[]{}, Cache.responseHandler, listener, "TEAMCATEGORY",1);
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendProjectTaskMileStoneRequest(ICacheModifiedListener listener, Context context, String projectId){
        String method = "GET";
        String url = Constants.JSON_GET_URL+"projects/" + projectId + Constants.JSON_GET_TASK_MILESTONE_URL;
        int requestCode = 344;
        Transaction transObj = new Transaction(1, method, url, Utility.getCookie(), requestCode, new String[] {}, Cache.responseHandler, listener, projectId,1);
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendProviderUrl(ICacheModifiedListener listener, String url, String blobUrl){
        String method = "GET";
        int requestCode = 458;
        Transaction transObj = new Transaction(1, method, url, Utility.getCookie(), requestCode, null, Cache.responseHandler, listener, blobUrl,1);
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendQuestionFeedRequest(String sessionId, String myMsg, int tagValue, ArrayList selectedProjectsList, String visibilityText, String tempFeedId, String groupId, String finalWorkspaceId, ICacheModifiedListener listener){
        // The slots at index 1 to 3 are filled below: the post type, the joined project ids and
        // the visibility. A status post leaves slots 2 and 3 empty.
        String[] params = new String[]{sessionId,"","","",myMsg,groupId,finalWorkspaceId};
        // A null visibility and the literal text "null" are treated alike and both become
        // "DEFAULT".
        if (null != visibilityText && visibilityText.equals("null")) {
            visibilityText = "DEFAULT";
        } else if (null == visibilityText) {
            visibilityText = "DEFAULT";
        }
        String strTemp = "";
        HashMap<String, Object> map = new HashMap<>();
        // Only these two tags queue a request. Any other tagValue returns without sending
        // anything.
        if (tagValue == R.string.to_all_my_followers || tagValue == R.string.share_with_team) {
            String url = null;
            if (selectedProjectsList != null && !selectedProjectsList.isEmpty()) {
                params[1] = "project";
                // The ids are joined with commas, so ["12", "34"] becomes "12,34".
                strTemp = TextUtils.join(",", selectedProjectsList);
                params[2] = strTemp;
                params[3] = visibilityText;
                url = Constants.JSON_GET_URL + Constants.JSON_FEEDS_ASK_QUESTION_URL;
                map.put("visibility", visibilityText);
                map.put("ProjectID", TextUtils.join(",", selectedProjectsList));
            } else {
                params[1] = "status";
                url = Constants.JSON_GET_URL + Constants.JSON_FEEDS_ASK_QUESTION_URL;
            }
            Transaction transObj = new Transaction(1, "POST", url, Utility.getCookie(), 68, params, Cache.responseHandler, listener, null,1);
            map.put("tagValue", tagValue);
            map.put("myMsg", myMsg);
            map.put("tempFeedId", tempFeedId);
            transObj.extraInfo = map;

            TransactionQManager.getInstance().addRoRToQueue( transObj);
        }
    }

    public static void sendQuizDetailRequest(ICacheModifiedListener listener, String quizId, IHttpTransactionListener notifier, String url){
        String method = "GET";
        String quizUrl = Constants.JSON_GET_URL +"v2/quiz/"+quizId+"/play.json";
        int requestCode = 395;
        String[] params = new String[] {Engage.sessionId, quizId, url};
        Transaction transObj = new Transaction(1, method, quizUrl, Utility.getCookie(), requestCode, params, notifier, listener, quizId,1);
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendQuizResultRequest(ICacheModifiedListener listener, String quizId, IHttpTransactionListener notifier){
        String method = "GET";
        String url = Constants.JSON_GET_URL + "v2/quiz/" + quizId + "/results.json";
        int requestCode = 397;
        String[] params = new String[] {Engage.sessionId, quizId};
        Transaction transObj = new Transaction(1, method, url, Utility.getCookie(), requestCode, params, notifier, listener, quizId,1);
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendReInviteColleagueRequest(ICacheModifiedListener listener, Context context, String type, EngageUser userProfileObj, IHttpTransactionListener notifier){
        String method = "POST";
        String url = Constants.JSON_GET_URL +"users/resend_invite.json";
        int requestCode = 336;
        // userProfileObj must not be null, because its id is read directly.
        String[] params = new String[] {userProfileObj.id, type};
        Transaction transObj = new Transaction(1, method, url, Utility.getCookie(), requestCode, params, notifier, listener, userProfileObj,1);
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendReactionCommentRequest(Comment comment, ICacheModifiedListener listener, String reactionType){
        String method = "POST";
        String number = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL + comment.id + Constants.JSON_LIKE_URL;
        // "ALL" posts a plain like without a reaction type
        if (!reactionType.equals("ALL"))
            number += "?type=" + reactionType;

        Transaction transObj = new Transaction(1, method, number, Utility.getCookie(), 123, new String[] {}, Cache.responseHandler, listener, null,1);
        // The comment's flag and counter change here, before the request is queued, so the object
        // already shows the reaction while the request is pending. "ALL" and "Like" both set
        // iLiked. An unknown type changes no counter but is still sent as "?type=". The
        // reactionType must not be null, because equals is called on it.
        if (reactionType.equals("Like")) {
            comment.iLiked = true;
            comment.likeCount++;
        }else if (reactionType.equals("SuperLike")) {
            comment.isSuperliked = true;
            comment.superlikeCount++;
        }else if (reactionType.equals("Haha")) {
            comment.isHaha = true;
            comment.hahaCount++;
        }else if (reactionType.equals("Yay")) {
            comment.isYay = true;
            comment.yayCount++;
        }else if (reactionType.equals("Wow")) {
            comment.isWow = true;
            comment.wowCount++;
        }else if (reactionType.equals("Sad")) {
            comment.isSad = true;
            comment.sadCount++;
        } else if (reactionType.equals("ALL")) {
            comment.iLiked = true;
            comment.likeCount++;
        }

        // The comment and the reaction type ride along in extraInfo so the response handler can
        // find which comment and reaction the request was about.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("comment", comment);
        hashMap.put("type", reactionType);
        transObj.extraInfo = hashMap;

        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendRecentActiveTeamRequest(ICacheModifiedListener listener, Context context){
        String method = "GET";
        String url = Constants.JSON_GET_URL +"v2/news_feed_conversations.json";
        int requestCode = 432;
        String spaceType = "teams";
        String[] params = new String[] {Engage.sessionId, String.valueOf(20), String.valueOf(2), spaceType};
        Transaction transObj = new Transaction(1, method, url, Utility.getCookie(),
                requestCode,
                params,
                Cache.responseHandler,
                listener,
                null,1);

        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendRecognition(ICacheModifiedListener listener, boolean isSendingToTeam, String titleName, String message, String groupId, String conversationId, String imageBlobURL, String recognitionConfigImageURL, String shareOnFeed, String isPublic){
        String method = "POST";
        // "T" is sent when the recognition goes to a team, and "C" otherwise.
        String req_type = !isSendingToTeam ? "C" : "T";
        int requestCode = 473;
        String[] params = new String[] {req_type, titleName, message, groupId, conversationId, imageBlobURL, recognitionConfigImageURL, shareOnFeed, isPublic};
        String url = Constants.JSON_GET_URL +"v2/recognitions.json";

        HashMap<String, Object> map = new HashMap<>();
        // The same tag values as the question feed mark whether this went to a team or to
        // followers.
        map.put("tagValue", isSendingToTeam ? R.string.share_with_team : R.string.to_all_my_followers);
        map.put("ProjectID", groupId);
        Transaction transObj = new Transaction(1, method, url, Utility.getCookie(), requestCode, params, Cache.responseHandler, listener, map,1);
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendRecognitionFeedRequest(ICacheModifiedListener listener, int actualStartFrom, Context context, String sender_Id, String receiver_Id){
        String method = "GET";
        if (Engage.completeUrl != null) {
            String url = Constants.JSON_GET_URL + "v2/recognitions/get_award_feeds.json";
            // The offset is added only after the first page. A start of 40 gives
            // "?limit=20&offset=40", while 0 gives just "?limit=20". When Engage.completeUrl is
            // null, nothing is queued.
            if (actualStartFrom != 0)
                url+="?limit=20&offset=" + actualStartFrom;
            else
                url+="?limit=20";

            Transaction transaction = new Transaction(1, method, url, Utility.getCookie(), 479, null, Cache.responseHandler, listener, sender_Id,1);
            TransactionQManager.getInstance().addRoRToQueue( transaction);
        }
    }

    public static void sendRecognitionLeaderBoardRequest(ICacheModifiedListener listener, int boardType, Context context, int monthFilter, String sender_Id){
        String method = "GET";
        if (Engage.completeUrl != null) {
            String url = Constants.JSON_GET_URL + "v2/recognitions/get_leaderboard_info.json";
            int  requestCode = 481;

            // Any boardType other than 1 or 2 keeps request code 481 and the URL without a type.
            if (boardType == 1) {
                requestCode = 482;
                url = Constants.JSON_GET_URL + "v2/recognitions/get_leaderboard_info.json?type=user";
            } else if (boardType == 2) {
                url = Constants.JSON_GET_URL + "v2/recognitions/get_leaderboard_info.json?type=team";
                requestCode = 483;
            }
            if (monthFilter == 0) {
                // Board type 0 has no query string yet, so its period starts with "?", while types
                // 1 and 2 already carry "?type=" and need "&". For example, boardType 2 with
                // monthFilter 3 gives ".../get_leaderboard_info.json?type=team&period=this_month".
                // A monthFilter outside 0 to 4 adds no period at all.
                url+=(boardType==0 ? "?period=last_one_year" : "&period=last_one_year");
            } else if (monthFilter == 1){
                url+=(boardType==0 ? "?period=last_six_months" : "&period=last_six_months");
            }else if (monthFilter == 2){
                url+=(boardType==0 ? "?period=last_three_months" : "&period=last_three_months");
            }
            else if (monthFilter == 3){
                url+=(boardType==0 ? "?period=this_month" : "&period=this_month");
            }
            else if (monthFilter == 4){
                url+=(boardType==0 ? "?period=this_week" : "&period=this_week");
            }

            Transaction transaction = new Transaction(1, method, url, Utility.getCookie(), requestCode, null, Cache.responseHandler, listener, boardType,1);
            TransactionQManager.getInstance().addRoRToQueue( transaction);
        }
    }

    public static void sendRenameFileRequest(ICacheModifiedListener listener, String fileAttachmentId, String newFileName){
        String method = "PUT";
        String url = Constants.JSON_GET_URL + "files/" + fileAttachmentId + ".json";
        int requestCode = 371;
        String[] params = new String[] {newFileName};
        Transaction transObj = new Transaction(1,
                method, url, Utility.getCookie(), requestCode, params,
                Cache.responseHandler, listener, fileAttachmentId,1);
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendRenameFolderRequest(ICacheModifiedListener listener, String id, String newFolderName){
        String method = "PUT";
        String url = Constants.JSON_GET_URL + "folders/"+id+".json";
        int requestCode = 376;
        String[] params = new String[] {newFolderName};
        Transaction transObj = new Transaction(1,
                method, url, Utility.getCookie(), requestCode,
                params, Cache.responseHandler,
                listener, id,1);
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendRenamePost(ICacheModifiedListener listener, String postID, String newName, Context context){
        // When there is no network, nothing is queued and the caller gets no signal.
        if (Utility.isNetworkAvailable(context)) {
            String[] params = new String[] {postID, newName};
            String url = Constants.JSON_GET_URL +"v2/wikis/rename.json";
            Transaction transObj = new Transaction(1,
                    "PUT", url, Utility.getCookie(),
                    386, params, Cache.responseHandler,
                    listener, postID,1);
            TransactionQManager.getInstance().addRoRToQueue( transObj);
        }
    }

    public static void sendReopenClosePollRequest(String postId, int reqCode, ICacheModifiedListener listener){
        Feed feedObj = FeedsCache.getInstance().getFeed(postId);
        // The stored close time is sent when the feed is cached and has one. Otherwise an empty
        // string is sent.
        String[] params = new String[] {  feedObj != null && feedObj.pollCloseTime != null ? feedObj.pollCloseTime : "" };
        // Request code 333 closes the poll. Every other code reopens it, and the same code is
        // passed on to the transaction.
        String url = Constants.JSON_GET_URL+Constants.JSON_FEEDS + "poll/" + postId + (reqCode == 333 ? "/close" : "/reopen") + ".json";
        Transaction transObj = new Transaction(1, "GET", url, Utility.getCookie(), reqCode, params, Cache.responseHandler, listener, postId,1);
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendReplyOnCommentRequest(String fileName, String feedId, Comment dummyDummyComment, Comment parentComment, ICacheModifiedListener listener, String gifLocalURI, String pinnedGroupId){
        // The param order is fixed: pinned group, message, parent id, first gif, local gif URI.
        // Missing gifs become "". The gifList on the dummy comment must not be null.
        String[] params = new String[] { pinnedGroupId,
                                         fileName,
                                         dummyDummyComment.parentID,
                                         (dummyDummyComment.gifList.isEmpty() ? "" : (String) dummyDummyComment.gifList.get(0)),
                                         (gifLocalURI != null) ? gifLocalURI :""};
        String url = Constants.JSON_GET_URL+Constants.JSON_FEEDS+feedId+Constants.JSON_COMMENT_REQUEST_URL;
        Transaction transObj = new Transaction(1, "POST", url, Utility.getCookie(), 323, params, Cache.responseHandler, listener, null,1);
        // The dummy and parent comments go in extraInfo so the response can be matched back to the
        // reply being posted.
        HashMap<String, Object> map = new HashMap<>();
        map.put("feedId", feedId);
        map.put("myMsg", fileName);
        map.put("dummyComment", dummyDummyComment);
        map.put("parentComment", parentComment);
        transObj.extraInfo = map;
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendRequestForWatchUnwatchFeed(String isWatchedForAll, String watchNotificationStatus, Feed feedObject, ICacheModifiedListener listener){
        String email_Notification = "Y";
        // Only "N", in any case, turns email notification off. Every other value, including an
        // empty one, sends "Y".
        if (isWatchedForAll.equalsIgnoreCase("N")) {
            email_Notification = "N";
        }
        String[] params = new String[] { Engage.sessionId, "" + feedObject.id, email_Notification, watchNotificationStatus};
        Hashtable<String,Object> hashtableObject = new Hashtable<>();
        hashtableObject.put("watch_status",watchNotificationStatus);
        hashtableObject.put("watch_category", isWatchedForAll);
        hashtableObject.put("FJ", feedObject);
        // A watch status of "N" (any case) selects DELETE on the bookmark URL. Anything else POSTs
        // to the bookmark-feeds URL. The URL uses feedObject.feedId, while the params carry
        // feedObject.id.
        String url = Constants.JSON_GET_URL+Constants.JSON_FEEDS+ feedObject.feedId +( watchNotificationStatus.equalsIgnoreCase("N") ? Constants.JSON_BOOKMARK_URL :Constants.JSON_BOOKMARK_FEEDS_URL);

        Transaction transObj = new Transaction(1,
                watchNotificationStatus.equalsIgnoreCase("N")?"DELETE":"POST", url,
                Utility.getCookie(), 44, params,
                Cache.responseHandler, listener,
                hashtableObject,1);
        TransactionQManager.getInstance().addRoRToQueue(transObj);
    }

    public static void sendRequestToGetIdeaCampaignDetails(ICacheModifiedListener listener, String ideaCampaignId, boolean isRefresh){
        String method = "GET";
        String url = Constants.JSON_GET_URL +"campaigns/"+ideaCampaignId+".json";
        int requestCode = 364;
        Transaction transObj = new Transaction(1, method, url, Utility.getCookie(), requestCode, new String[] {}, Cache.responseHandler, listener, isRefresh,1);
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendRequestToGetIdeaDetails(ICacheModifiedListener listenerActivity, String ideaId, boolean isRefreshRequested){
        String method = "GET";
        String url = Constants.JSON_GET_URL +"ideas/"+ideaId+".json";
        int requestCode = 362;
        Transaction transObj = new Transaction(1, method, url, Utility.getCookie(), requestCode, new String[] {}, Cache.responseHandler, listenerActivity, isRefreshRequested,1);
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendRequestToGetIdeas(ICacheModifiedListener listener, int actualStartFrom, int limit, boolean isRefreshRequested, String conversationID) {
        String method = "GET";
        if (limit < 20) {
            limit = 20;
        }
        // Pages are 1-based, so a start of 0 is sent as page 1. The limit was raised to at least
        // 20 above, so limit 5 with start 0 gives "?limit=20&filter=all_ideas&page=1".
        String url = Constants.JSON_GET_URL +"ideas/"+"get_ideas.json?limit="+limit+"&filter=all_ideas"+"&page="+(actualStartFrom == 0 ? 1 :actualStartFrom);
        int requestCode = 357;

        // A conversation filter also switches the request code from 357 to 404, so the same
        // endpoint's two uses get different codes.
        if (conversationID != null && !conversationID.isEmpty()) {
            url += "&conversation_id="+conversationID;
            requestCode = 404;
        }

        Transaction transObj = new Transaction(1, method, url, Utility.getCookie(), requestCode, new String[] {}, Cache.responseHandler, listener, isRefreshRequested,1);
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendRequestToGetIdeasUnderIdeaCampaign(ICacheModifiedListener listener, int actualStartFrom, int limit, boolean isRefreshRequested, String campaignID){
        String method = "GET";
        // The page is mapped the same way as in sendRequestToGetIdeas, but the limit here is used
        // as given, with no minimum of 20.
        String url = Constants.JSON_GET_URL +"campaigns/"+campaignID+"/ideas.json?limit="+limit+"&page="+(actualStartFrom == 0 ? 1 :actualStartFrom);
        int requestCode = 365;
        Transaction transObj = new Transaction(1, method, url, Utility.getCookie(), requestCode, new String[] {}, Cache.responseHandler, listener, null,1);
        HashMap<String, Object> map = new HashMap<>();
        map.put("isRefresh", isRefreshRequested);
        map.put("ideaCampId", campaignID);
        transObj.extraInfo = map;
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendRootDocRequest(ICacheModifiedListener listener, Context context) {
        Hashtable masterDocsList = DocsCache.masterDocsList;
        if (masterDocsList != null && !masterDocsList.isEmpty()) {
            // The root folder is kept under key "0". Its requestStatus is set to 1 before the
            // request is queued. Nothing is sent when the list is empty or has no root entry.
            MFolder rootFolder = (MFolder) DocsCache.masterDocsList.get("0");
            if(rootFolder!=null) {
                rootFolder.requestStatus = 1;
                String url = Constants.JSON_GET_URL + "folders.json";
                Transaction transactionObj = new Transaction(1, "GET",
                        url, Utility.getCookie(), 277,
                        new String [] {},Cache.responseHandler, listener,"0",1);
                TransactionQManager.getInstance().addRoRToQueue( transactionObj);
            }
        }
    }

    public static void sendSaveMetaDataRequest(final String fAttachmentId, ICacheModifiedListener listener, final String desc, final String tags, final String rooms) {
        String url = null;
        url = Constants.JSON_GET_URL +"v2/files/"+fAttachmentId+"/save_metedata.json";
        String params[] = new String[] {desc, tags, rooms};
        int rqTypSaveMetaData = 87;
        Transaction transObj = new Transaction(1, "PUT", url, Utility.getCookie(), rqTypSaveMetaData,
                params, Cache.responseHandler, listener,fAttachmentId,1);
        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendSchedulePostRequest(ICacheModifiedListener listener, final int actualStartFrom) {
        String method = "GET";
        int requestCode = 545;
        String[] params = new String[] {Engage.sessionId};
        // The offset is always sent, even 0. Only the request code tells the first page (545) from
        // later pages (546).
        String url = Constants.JSON_GET_URL + "posts/scheduled_posts.json?offset="+actualStartFrom;
        if (actualStartFrom != 0) {
            requestCode = 546;
        }
        Transaction transObj;
        transObj = new Transaction(1, method, url, Utility.getCookie(), requestCode, params, Cache.responseHandler, listener, actualStartFrom,1);

        TransactionQManager.getInstance().addRoRToQueue( transObj);
    }

    public static void sendSearchColleagueRequest(String userName, ICacheModifiedListener listener, Context context, boolean isTeam, String filters) {
        if (Utility.isNetworkAvailable(context)) {
            // The filters argument must not be null, and an empty one leaves out the location
            // filter. Spaces anywhere in the URL, in the query and the filter alike, become %20 on
            // the next line.
            String searchURl = Constants.JSON_GET_URL +"users/colleagues.json?query="+userName +(filters.isEmpty()?"":"&filter_by_location=" + filters);
            searchURl = searchURl.replaceAll(" ","%20");

            // The team flag is added only when the server version check passes, even if isTeam is
            // true.
            if (Utility.isServerVersion13_1(context) && isTeam) {
                searchURl += "&team_included=true";
            }
            HashMap<String, Object> mp = new HashMap<>();
            mp.put("searchString", userName);
            mp.put("teamMention", isTeam);
            // This flag is the only difference from sendSearchColleagueRequestforToField. Both
            // searches share request code 290.
            mp.put("fromTo", false);
            Transaction transObj = new Transaction(1,  "GET", searchURl, Utility.getCookie(),
                    290, null, Cache.responseHandler, listener, mp,1);
            TransactionQManager.getInstance().addRoRToQueue( transObj);
        }
    }

    public static void sendSearchColleagueRequestforToField(String userName, ICacheModifiedListener listener, Context context, boolean isTeam, String filters) {
        if(Utility.isNetworkAvailable(context)) {
            String searchURl = Constants.JSON_GET_URL +"users/colleagues.json?query="+userName +(filters.isEmpty()?"":"&filter_by_location=" + filters);
            searchURl = searchURl.replaceAll(" ","%20");

            if (Utility.isServerVersion13_1(context) && isTeam) {
                searchURl += "&team_included=true";
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("searchString", userName);
            map.put("teamMention", isTeam);
            map.put("fromTo", true);
            Transaction transObj = new Transaction(1,  "GET", searchURl, Utility.getCookie(),
                    290, null, Cache.responseHandler, listener, map,1);
            TransactionQManager.getInstance().addRoRToQueue( transObj);
        }
    }

}
