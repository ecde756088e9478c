package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;

/**
 * Each method builds a Transaction and hands it to TransactionQManager. None of them waits for a
 * response; replies come back through the handler and listener passed to the transaction.
 */
public class RequestUtility
{
    /**
     * Slot 3 fixes the page size at "10", and slot 4 carries startIndex as text, so 20 becomes
     * "20".
     */
    public static void sendSearchCollegueRequestXML(final int transactionType, final String string, final String searchText, final int startIndex, final ICacheModifiedListener cache) {

        String[] arrayOfString = new String[5];
        arrayOfString[0] = Engage.sessionId;
        arrayOfString[1] = string;
        arrayOfString[2] = searchText;
        arrayOfString[3] = "10";
        arrayOfString[4] = (startIndex + "");

        Transaction localTransaction = new Transaction(transactionType, "POST",
                Engage.completeUrl, Utility.getCookie(),
                38, arrayOfString, Cache.responseHandler, cache,searchText,0);

        TransactionQManager.getInstance().addRoRToQueue(localTransaction);
    }

    public static void sendSearchHashTagsRequest(String searchString, ICacheModifiedListener cache, Context context) {
        // With no network the method returns without queuing anything, so the listener is never
        // called.
        if (Utility.isNetworkAvailable(context)) {
            String postUrl = Constants.JSON_GET_URL + "hash_tags/search.json?query=" + searchString + "&limit=10";
            // The replacement runs on the finished URL. A query of "q a" is sent as "q%20a".
            postUrl = postUrl.replaceAll(" ", "%20");
            HashMap<String, Object> paramsToValidate = new HashMap<>();
            paramsToValidate.put("searchString", searchString);
            Transaction transaction = new Transaction(1, "GET", postUrl, Utility.getCookie(), 611, null, Cache.responseHandler, cache, paramsToValidate, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendSearchIdeaCampaignRequest(String searchString, ICacheModifiedListener cache, Context context, String conversationId) {
        if (Utility.isNetworkAvailable(context)) {
            String url = Constants.JSON_GET_URL + "campaigns.json?filter=minimal";
            url += "&query=" + searchString;

            // The conversation filter is added only for a non-empty id.
            if (conversationId != null && !conversationId.isEmpty())
                url += "&conversation_id=" + conversationId;

            // Spaces are replaced only after every part is appended, so a conversation id with
            // spaces is covered too. For example, "big plan" becomes "big%20plan".
            url = url.replaceAll(" ", "%20");

            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 366, null, Cache.responseHandler, cache, searchString, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendSearchProjectRequest(final String searchType, final String searchString, final ICacheModifiedListener cache, final Context context, boolean isFromCompose)
    {
        if (Utility.isNetworkAvailable(context))
        {
            String url = Constants.JSON_GET_URL + "teams/search.json?query=" + searchString + "&team_type="+searchType;

            url = url.replaceAll(" ", "%20");

            HashMap<String, Object> extraInfo=new HashMap<String, Object>();
            extraInfo.put("fromCompose",isFromCompose);
            extraInfo.put("strToBeSearch",searchString);
            boolean isServerVersion13_1 = Utility.isServerVersion13_1(context);
            extraInfo.put("showByGroup",isServerVersion13_1);
            // The showByGroup entry and the show_by=group parameter are decided by the same check,
            // so the flag always matches the URL. The parameter is appended after the spaces are
            // replaced, which is harmless because it contains none.
            if (isServerVersion13_1) {
                url += "&show_by=group";
            }
            Transaction transaction = new Transaction(1, "GET",
                    url, Utility.getCookie(), 291, null,
                    Cache.responseHandler, cache,extraInfo,1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);

        }
    }

    public static void sendSearchProjectRequestForCompose(final String searchString, final ICacheModifiedListener cache, final Context context, String filterString) {
        if (Utility.isNetworkAvailable(context)) {
            String url = Constants.JSON_GET_URL + "teams/search.json?query=" + searchString;
            url = url.replaceAll(" ", "%20");

            HashMap<String, Object> extraInfo=new HashMap<String, Object>();
            extraInfo.put("FilterString",filterString);
            extraInfo.put("searchString",searchString);
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 539, null, Cache.responseHandler, cache,extraInfo,1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendSearchTeamForShareRequest(final String searchString, final ICacheModifiedListener cache) {
        // These share lookups are limited to 250 results. The team and colleague versions differ
        // only in search_type and the transaction id.
        String url = Constants.JSON_GET_URL + "conversations/get_teams_colleagues.json?limit=250&search_type=teams" + "&search_query=" + searchString + "&sub_type=A";
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 423, null, Cache.responseHandler, cache, searchString, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendSearchUserForShareRequest(final String searchString, final ICacheModifiedListener cache) {
        String url = Constants.JSON_GET_URL + "conversations/get_teams_colleagues.json?limit=250&search_type=colleagues" + "&search_query=" + searchString + "&sub_type=A";
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 424, null, Cache.responseHandler, cache, searchString, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendSecondaryFeedRequest(final ICacheModifiedListener cache, Context context,int offset,int TransactionId,String  updatedFrom) {
        // The 15 slots are positional, with session in 0, page size "20" in 2 and domain in 8.
        // Keep the order if you add values.
        String[] arrayOfString = new String[15];
        arrayOfString[0] = Engage.sessionId;
        arrayOfString[1] = "0";
        arrayOfString[2] = "20";
        arrayOfString[3] = "2";
        arrayOfString[4] = "";
        arrayOfString[5] = "";
        arrayOfString[6] = "";
        arrayOfString[7] = "";
        arrayOfString[8] = Engage.domain;
        arrayOfString[9] = "";
        arrayOfString[10] = "";
        arrayOfString[11] = "N";
        arrayOfString[12] = "";
        arrayOfString[13] = "";
        arrayOfString[14] = "";
        String urlWithParams =Constants.JSON_GET_URL+"feeds.json?all_comments=N" + "&feed_status_type=S";
        // The team filter is added only when teams are selected and the filter feature is on. Ids
        // 12 and 34 give "&conversation_ids=12,34".
        if ((Cache.selectedFilterTeam.size() > 0) && Engage.isFeedTeamFilterEnable) {
            urlWithParams = urlWithParams + "&conversation_ids="
                    + TextUtils.join(",", Cache.selectedFilterTeam);
        }

        // An offset of 0 requests the first page and adds neither offset nor updated_from.
        // Otherwise both are added, and a null updatedFrom is appended as the text "null".
        if(offset!=0){
            urlWithParams=urlWithParams +"&offset=" + offset +"&updated_from=" +updatedFrom+ "";
        }

        Transaction localTransaction = new Transaction(1, "GET", urlWithParams, Utility.getCookie(),TransactionId, arrayOfString,
                Cache.responseHandler, cache,null, 1);
        TransactionQManager.getInstance().addRoRToQueue(localTransaction);
    }

    /**
     * This matches sendSecondaryFeedRequest except for the whats_new endpoint and feeds_only=true.
     * The array slots and the paging rules are the same.
     */
    public static void sendSecondaryUnreadFeedRequest(final ICacheModifiedListener cache, Context context,int offset,int TransactionId,String  updatedFrom) {
        String[] arrayOfString = new String[15];
        arrayOfString[0] = Engage.sessionId;
        arrayOfString[1] = "0";
        arrayOfString[2] = "20";
        arrayOfString[3] = "2";
        arrayOfString[4] = "";
        arrayOfString[5] = "";
        arrayOfString[6] = "";
        arrayOfString[7] = "";
        arrayOfString[8] = Engage.domain;
        arrayOfString[9] = "";
        arrayOfString[10] = "";
        arrayOfString[11] = "N";
        arrayOfString[12] = "";
        arrayOfString[13] = "";
        arrayOfString[14] = "";
        String urlWithParams =Constants.JSON_GET_URL+"feeds/whats_new.json?all_comments=N&feeds_only=true"+ "&feed_status_type=S";
        if ((Cache.selectedFilterTeam.size() > 0) && Engage.isFeedTeamFilterEnable) {
            urlWithParams = urlWithParams + "&conversation_ids="
                    + TextUtils.join(",", Cache.selectedFilterTeam);
        }

        // This follows the same offset rule as the secondary feed: zero means the first page and
        // sends no paging parameters.
        if(offset!=0){
            urlWithParams=urlWithParams +"&offset=" + offset +"&updated_from=" +updatedFrom+ "";
        }

        Transaction localTransaction = new Transaction(1, "GET", urlWithParams, Utility.getCookie(),TransactionId, arrayOfString,
                Cache.responseHandler, cache,null, 1);
        TransactionQManager.getInstance().addRoRToQueue(localTransaction);
    }

    public static void sendShareDocumentRequest(final ICacheModifiedListener cache, String fileId, Context context, String[] arrayOfString, boolean isFolder) {
        if (Utility.isNetworkAvailable(context)) {
            String url;
            // Folders and files use separate share paths that are otherwise the same.
            if (isFolder) {
                url = Constants.JSON_GET_URL + "v2/folders/" + fileId + "/share.json";
            } else {
                url = Constants.JSON_GET_URL + "v2/files/" + fileId + "/share.json";
            }
            Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 120, arrayOfString, Cache.responseHandler, cache, fileId, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendSkillsRequest(final ICacheModifiedListener cache, boolean isRefresh, int offset) {
        String url = Constants.JSON_GET_URL + "v2/skills/get_skills.json?limit=20";
        // Offset 0 leaves the parameter out and asks for the first page of 20.
        if (offset != 0) {
            url += "&offset=" + offset;
        }
        // The refresh flag rides along as a boxed Boolean in the extra information.
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 83, new String[0], Cache.responseHandler, cache, Boolean.valueOf(isRefresh), 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    //Special Notifications
    public static void sendSpecialNotificationsRequest(final ICacheModifiedListener cache) {
        // Nothing is queued until completeUrl is set.
        if (Engage.completeUrl != null) {
            String postUrl = Constants.JSON_GET_URL
                    + "users/notifications/get_important_dates.json";

            Transaction transaction = new Transaction(1, "GET",
                    postUrl, Utility.getCookie(),346, new String[1],
                    Cache.responseHandler, cache,null, 1);

            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }




    /**
     * This request goes on the HTTP message queue rather than the queue the other requests here
     * use.
     */
    public static void sendSubscribeOverHttp(String device_type,String identifier)
    {
        Log.d("RequestUtility", "sendSubscribeOverHttp : BEGIN");

        String str = Constants.JSON_GET_URL +"httpsMessaging";
        // The order is felixId, sessionId, then device type.
        String[] arrayOfString = { Engage.felixId, Engage.sessionId, device_type };
        Transaction transaction = new Transaction(1, "POST", str,
                Utility.getCookie(), 4, arrayOfString, Utility.getresponseHandler(),identifier, 1);

        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
    }


    public static void sendSubscribePodcastRequest(final ICacheModifiedListener cache, final String string, String filterType) {
        String url = Constants.JSON_GET_URL + "posts/subscribe_podcasts.json" + "?subscribe_to="
                + string + "&filter_by="+filterType;
        Transaction transaction = new Transaction(1, "POST",
                url, Utility.getCookie(), 496, new String[0],
                Utility.getresponseHandler(), cache,null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    // apply recognition validation for share with team / all
    public static void sendSufficientRewardPointsRequest(ICacheModifiedListener cache, boolean isTeamShare,String feedID, String projectID, String rewardPoint, String count, String core_value_id, String tempEntityId, String challengeId) {

        String[] arrayOfString2 = new String[8];
        // "T" marks a team share and "C" marks a share with all followers.
        arrayOfString2[0] = isTeamShare ? "T" : "C";
        arrayOfString2[1] = feedID;
        arrayOfString2[2] = projectID;
        arrayOfString2[3] = rewardPoint;
        arrayOfString2[4] = count;
        arrayOfString2[5] = core_value_id;
        arrayOfString2[6] = tempEntityId;
        arrayOfString2[7] = challengeId;

        String sufficientRewardUrl = Constants.JSON_GET_URL + "v2/recognitions/sufficient_rewards_points_available.json";

        HashMap<String, Object> mHashMap = new HashMap<>();
        // applyFor holds a string resource id, not text. It defaults to the followers label and
        // becomes the team label for team shares.
        int applyFor = R.string.to_all_my_followers;
        if (isTeamShare)
        {
            applyFor = R.string.share_with_team;
        }
        mHashMap.put("tagValue", applyFor);
        mHashMap.put("ProjectID", projectID);

        Transaction mTransaction = new Transaction(1, "POST", sufficientRewardUrl, Utility.getCookie(), 523, arrayOfString2, Cache.responseHandler, cache, mHashMap, 1);

        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }

    public static void sendSurveyDetailRequest(final ICacheModifiedListener cache, final String surveyID, IHttpTransactionListener listener, String token)
    {
        // The response goes to the listener the caller passes in, not to Cache.responseHandler as
        // in most requests here. The token is sent in the third slot.
        String url = Constants.JSON_GET_URL + "v2/survey/" + surveyID + "/play.json";

        Transaction mTransaction = new Transaction(1, "GET",
                url, Utility.getCookie(),
                398, new String[]{Engage.sessionId , surveyID, token}, listener, cache, surveyID, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }

    public static void sendTOSAccept(final ICacheModifiedListener cache) {
        String url = Constants.JSON_GET_URL + "users/tos.json";
        // accept the tos
        String[] arrayOfString = { "true" };
        Transaction localTransaction = new Transaction(1, "PUT", url, Utility.getCookie(),
                443, arrayOfString, Cache.responseHandler, cache,null,1);
        TransactionQManager.getInstance().addRoRToQueue(localTransaction);
    }


    public static void sendTaskActions(String action, String strFileId, String actionDate, String bucket, ICacheModifiedListener cache) {
        // The slots are positional: file id, then action, then action date.
        String[] arrayOfString = { strFileId, action, actionDate };
        HashMap<String, Object> extraInfo = new HashMap<String, Object>();
        extraInfo.put("bucket", bucket);
        extraInfo.put("action", action);
        String url = Constants.JSON_ACTION_TASK_URL + strFileId
                + "/lifecycle.json";
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 106, arrayOfString, Cache.responseHandler, cache, extraInfo);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendTeamAwardListRequest(ICacheModifiedListener cache, MConversation conversation, Context context, int pageNo) {
        String url = Constants.JSON_GET_URL + "v2/recognitions/get_team_awards.json?project_id=" + conversation.id+ "&page=" + pageNo;

        if(Engage.domain == null || Engage.domain.trim().length() == 0 || Engage.url == null || Engage.url.trim().length() == 0)
        {
            SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(context);
            Engage.domain = pref.getString("domain", "");
            Engage.url = pref.getString("server_url", "");
            Constants.JSON_GET_URL = "https://" + Engage.domain + "." + Engage.url + "/api/";
            // The URL has to be built again here because the first one was made from the old base
            // URL.
            url = Constants.JSON_GET_URL + "v2/recognitions/get_team_awards.json?project_id=" + conversation.id+ "&page=" + pageNo;
        }

        // tag wise filter
        if (!Cache.selectedCoreValues.isEmpty()) {
            url += "&tag_ids=" + TextUtils.join(",", Cache.selectedCoreValues);
        }

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(),484, new String[0], Utility.getresponseHandler(), cache, conversation,1);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("conv", conversation);
        params.put("pageNo", pageNo);

        // The map assigned here is what extraInfo holds when the transaction is queued. Whatever
        // was passed to the constructor as extra information is replaced.
        transaction.extraInfo = params;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }


    /**
     * <p>This method sends team details request.</p>
     * The parameter Conversation is used to find the team ID
     * @param cache
     * @param conversation
     * @param context
     * @param isFromLink
     * <i>isFromLink</i>is flag which is passed from the link navigation
     */
    public static void sendTeamDetailsRequest(ICacheModifiedListener cache, MConversation conversation, Context context, boolean isFromLink)
    {
        String url = Constants.JSON_GET_URL + "teams/" + conversation.id+".json";

        // This is the same fallback as for team awards. It reloads domain and server URL from
        // preferences and rewrites the shared JSON_GET_URL before the URL is rebuilt.
        if(Engage.domain == null || Engage.domain.trim().length() == 0 || Engage.url == null || Engage.url.trim().length() == 0)
        {
            SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(context);
            Engage.domain = pref.getString("domain", "");
            Engage.url = pref.getString("server_url", "");
            Constants.JSON_GET_URL = "https://" + Engage.domain + "." + Engage.url + "/api/";
            url = Constants.JSON_GET_URL + "teams/" + conversation.id+".json";
        }
        // The query parameters are added after any rebuild, so they appear exactly once whichever
        // branch ran.
        url += "?skip_member_check=true&send_details=true";

        boolean isServerVersion13_1 = Utility.isServerVersion13_1(context);
        if (isServerVersion13_1) {
            url += "&include_all_modules=true";
        }
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(),121, new String[0], Utility.getresponseHandler(), cache, conversation, 1);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("conv", conversation);
        params.put("isFromLink", isFromLink);

        // The conversation and the link flag travel together in this map, which replaces the extra
        // information given to the constructor.
        transaction.extraInfo = params;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendTeamJoinRequest(ICacheModifiedListener cache, Project conversation, int TransID)
    {
        // teamType 1 selects projects and 3 selects departments. Every other value falls back to
        // groups.
        String url = Constants.JSON_GET_URL + "groups/"+ conversation.id +"/members.json";

        if(conversation.teamType == 1)
        {
            url = Constants.JSON_GET_URL + "projects/"+ conversation.id +"/members.json";
        }else if(conversation.teamType == 3)
        {
            url = Constants.JSON_GET_URL + "departments/"+ conversation.id +"/members.json";
        }

        Transaction localTransaction = new Transaction(1, "POST", url, Utility.getCookie(),TransID, new String[]{Engage.sessionId,conversation.id},
                Cache.responseHandler, cache,conversation,1);
        TransactionQManager.getInstance().addRoRToQueue(localTransaction);
    }

    public static void sendTeamMembersRequest(ICacheModifiedListener cache, String limit, String offset, Project project, int transId, Object extraInfo) {
        String url = Constants.JSON_GET_URL + "groups/" + project.id + "/members.json";
        // teamType 4 produces the same groups path as the default.
        if (project.teamType == 1) {
            url = Constants.JSON_GET_URL + "projects/" + project.id + "/members.json";
        } else if (project.teamType == 3) {
            url = Constants.JSON_GET_URL + "departments/" + project.id + "/members.json";
        } else if (project.teamType == 4) {
            url = Constants.JSON_GET_URL + "groups/" + project.id + "/members.json";
        }

        Transaction transaction;
        // The empty parameter array is used only when both limit and offset are null. If just one
        // of them is null, the two-slot array still goes out with a null in that slot.
        if (limit == null && offset == null) {
            transaction = new Transaction(1, "GET", url, Utility.getCookie(), transId,
                    new String[0], Cache.responseHandler, cache,extraInfo);
        } else {
            transaction = new Transaction(1, "GET", url, Utility.getCookie(), transId,
                    new String[]{limit, offset}, Cache.responseHandler, cache,extraInfo);
        }
        HashMap<String, Object> extraInfoMap = new HashMap<>();
        extraInfoMap.put("ProjectId", project.id);
        extraInfoMap.put("original", extraInfo);
        // a non-zero offset marks a follow-up page request
        if (offset != null && !offset.equalsIgnoreCase("0")) {
            extraInfoMap.put("offset", true);
        }
        transaction.extraInfo = extraInfoMap;
        appendPagingParams(transaction);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendTeamMembersSearchRequest(ICacheModifiedListener cache, Project proj, String searchStr) {
        String url = Constants.JSON_GET_URL + "groups/" + proj.id + "/members.json";
        if (proj.teamType == 1) {
            url = Constants.JSON_GET_URL + "projects/" + proj.id + "/members.json";
        } else if (proj.teamType == 3) {
            url = Constants.JSON_GET_URL + "departments/" + proj.id + "/members.json";
        } else if (proj.teamType == 4) {
            url = Constants.JSON_GET_URL + "groups/" + proj.id + "/members.json";
        }

        // A null search string sends no query. An empty one sends "?search=".
        if (searchStr != null) {
            url += "?search=" + searchStr;
        }

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 412, new String[0], Cache.responseHandler, cache,null);
        HashMap<String, Object> extraInfoMap = new HashMap<>();
        extraInfoMap.put("ProjectId", proj.id);
        extraInfoMap.put("searchString", searchStr);
        transaction.extraInfo = extraInfoMap;
        appendPagingParams(transaction);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendTeamModule(String projectType, ICacheModifiedListener cache, Project proj)
    {
        String postUrl = Constants.JSON_GET_URL;

        // The type is matched without regard to case. A null or unmatched type leaves postUrl as
        // the bare base URL, and the request is still queued.
        if (projectType != null && projectType.equalsIgnoreCase("GRP"))
        {
            postUrl = postUrl + "groups" + "/" + proj.id + "/modules.json";
        } else if (projectType != null && projectType.equalsIgnoreCase("PRJ"))
        {
            postUrl = postUrl + "projects" + "/" + proj.id + "/modules.json";
        } else if (projectType != null && projectType.equalsIgnoreCase("DEP"))
        {
            postUrl = postUrl +Constants.PROFILE_ABOUT_ME_DEPARTMENTS + "/" + proj.id
                    + "/modules.json";
        }

        Transaction tran = new Transaction(1, "GET", postUrl, Utility.getCookie(), 434, null, Cache.responseHandler, cache, projectType, 1);
        TransactionQManager.getInstance().addRoRToQueue(tran);
    }


    public static void sendTeamRequest(String strModule, String shareMessage, int transactionID, ArrayList<String> toProjectss,
                                       String tempFeedId, String strFrom, String hashtags,ICacheModifiedListener cache, boolean isAnnouncement, String forwardPostId)
    {
        // apply_rule is "true" or "false" only when the server is version 13.1. For older servers
        // it is sent as an empty string.
        String apply_rule = Utility.isServerVersion13_1(((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext())
                ? String.valueOf(isAnnouncement) : "";
        // The slots are positional. The project ids are joined with commas, so ["5","9"] becomes
        // "5,9", and an empty list gives "".
        String[] arrayOfString = { strModule, "project", TextUtils.join(",", toProjectss), strFrom, shareMessage, hashtags, apply_rule, forwardPostId };
        String str = Constants.JSON_GET_URL + "feeds.json";
        Transaction localTransaction = new Transaction(1, "POST", str, Utility.getCookie(), transactionID,
                arrayOfString, Cache.responseHandler, cache, null, 1);
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("myMsg", shareMessage);
        // This uses the same join as slot 2, so the extra information records exactly the ids that
        // were sent.
        extraInfo.put("projectid", TextUtils.join(",", toProjectss));
        extraInfo.put("tempFeedId", tempFeedId);
        localTransaction.extraInfo = extraInfo;

        TransactionQManager.getInstance().addRoRToQueue(localTransaction);
    }

}
