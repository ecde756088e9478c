package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

/**
 * Static helpers that each build one Transaction and queue it; URLs are rooted at
 * Constants.JSON_GET_URL, and the integer after the cookie differs per request kind
 * (sendCompanyInfoRequest picks 330, 327 or 328 by URL shape).
 */
public class RequestUtility {
    public static void sendAnsweredQuestionFeedRequest(final ICacheModifiedListener cacheModifiedListener,final int offset,final Context context, String tt, String param) {

        // Nothing is queued while Engage.completeUrl is null.
        if(Engage.completeUrl!=null){

            String url = Constants.JSON_GET_URL + "feeds/get_questions.json" + "?filter=" + "ANSWERED_QUES";

            // The first page (offset 0) carries no paging parameters.
            if(offset!=0){
                url = url + "&" + "?limit=20&offset="+offset;
            }

            final Transaction transaction = new Transaction(1, "GET",
                    url, Utility.getCookie(), 75, null,
                    Cache.responseHandler, cacheModifiedListener, null,1);

            TransactionQManager.getInstance().addRoRToQueue(transaction);

        }
    }

    public static void sendApprovalRequestToManager(ICacheModifiedListener cacheModifiedListener,boolean isCheckedCoworkers,String projectId,String recogId,String comment,String isPoint,String managerIds,
                                                    String divisionId,
                                                    String groupId,String screenType) {

        // "T" when coworkers are checked, otherwise "C".
        String coWorkers = isCheckedCoworkers?"T":"C";
        // Request parameters are positional, so this order is what gets sent.
        String[] requestParam = new String[]{
                coWorkers,
                projectId,
                recogId,
                comment,
                isPoint,
                managerIds,
                divisionId,
                groupId,
                screenType
        };

        int tagValue = isCheckedCoworkers ? R.string.share_with_team : R.string.to_all_my_followers;

        String url = Constants.JSON_GET_URL + "v2/recognitions/send_approval_request_to_manager.json";
        HashMap<String,Object> extraInfo = new HashMap<>();

        extraInfo.put("tagValue",tagValue);
        // The "ProjectID" key carries recogId, not projectId.
        extraInfo.put("ProjectID",recogId);

        final Transaction transaction = new Transaction(1, "POST",
                url, Utility.getCookie(), 524, requestParam,
                Cache.responseHandler, cacheModifiedListener, extraInfo,1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendArchiveUnarchiveDirectMessageRequest(final ICacheModifiedListener cacheModifiedListener, Feed extraInfo, final Context context) {

        // Offline calls do nothing, and the archive flag stays unchanged.
        if(Utility.isNetworkAvailable(context)){
            DirectMessage message = (DirectMessage) extraInfo;
            // The flag is the current state, so the request asks for the opposite: an archived
            // message sends "Unarchived".
            String str_extra = message.isArchived?"&archive_me=Unarchived":"&archive_me=Archived";
            String url = Constants.JSON_GET_URL + "feeds/direct_messages/archived_msg.json?feed_id=" + message.id+str_extra;

            final Transaction transaction = new Transaction(1, "PUT",
                    url, Utility.getCookie(), 467, new String[]{},
                    Cache.responseHandler, cacheModifiedListener, extraInfo,1);

            TransactionQManager.getInstance().addRoRToQueue(transaction);

            // The local flag flips as soon as the request is queued, before any response, and is
            // not reverted here.
            message.isArchived = !message.isArchived;
        }

    }

    public static void sendAwardApprovedRequest(ICacheModifiedListener cacheModifiedListener,String awardId){
        String url = Constants.JSON_GET_URL + "v2/recognitions/award_request_approved.json?id="+awardId;
        final Transaction transaction = new Transaction(1, "POST",
                url, Utility.getCookie(), 525, null,
                Cache.responseHandler, cacheModifiedListener, null,1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendAwardCategoryListRequest(final ICacheModifiedListener cacheModifiedListener,boolean isRefresh) {
        String url = Constants.JSON_GET_URL + "v2/recognitions/get_award_categories.json";

        final Transaction transaction = new Transaction(1, "GET",
                url, Utility.getCookie(), 77, new String[]{},
                Cache.responseHandler, cacheModifiedListener, isRefresh,1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void sendAwardDeclinedRequest(ICacheModifiedListener cacheModifiedListener,String awardId, String comment){
        String url = Constants.JSON_GET_URL + "v2/recognitions/award_request_declined.json?id="+awardId;
        final Transaction transaction = new Transaction(1, "POST",
                url, Utility.getCookie(), 526, new String[]{comment},
                Cache.responseHandler, cacheModifiedListener, null,1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendAwardSubCategoryListRequest(final ICacheModifiedListener cacheModifiedListener,String categoryId,boolean isRefresh) {
        String url = Constants.JSON_GET_URL + "v2/recognitions/get_awards_list" + "?category_id=" + categoryId + ".json";
        HashMap<String,Object> extraInfo = new HashMap<>();
        extraInfo.put("isRefresh", isRefresh);
        extraInfo.put("awardCategoryId", categoryId);


        final Transaction transaction = new Transaction(1, "GET",
                url, Utility.getCookie(), 78, new String[]{},
                Cache.responseHandler, cacheModifiedListener, extraInfo,1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendChatMsgOverHttp(String[] requestParam,EngageMMessage mMsgObj,ICacheModifiedListener cacheModifiedListener) {

        String url = Constants.JSON_GET_URL + "httpsMessaging";
        // The message is encoded as request 12 and then wrapped with the session identifiers;
        // requestParam must have at least five entries because [1] and [4] are forwarded.
        String requestContent = RequestEncoder.getInstance().encode(12, requestParam);

        String[] newRequestParam = new String[] {
                Engage.felixId,
                Engage.sessionId,
                requestContent, requestParam[1], requestParam[4] };

        final Transaction transaction = new Transaction(1, "POST",
                url, Utility.getCookie(), 12, newRequestParam, Utility.getresponseHandler(),
                cacheModifiedListener, mMsgObj,1);

        // Chat messages go to the HTTP message queue, not the queue used for the other requests
        // here.
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);

    }

    public static void sendChatMsgOverHttpInBackground(String[] requestParam,EngageMMessage mMsgObj,ICacheModifiedListener cacheModifiedListener,IHttpTransactionListener tranListener) {

        String url = Constants.JSON_GET_URL + "httpsMessaging";
        // The background variant encodes with -210 but still sends transaction 12, and it reports
        // to the caller's listener instead of Utility.getresponseHandler().
        String requestContent = RequestEncoder.getInstance().encode(-210, requestParam);

        String[] newRequestParam = new String[] {
                Engage.felixId,
                Engage.sessionId,
                requestContent, requestParam[1], requestParam[4] };

        final Transaction transaction = new Transaction(1, "POST",
                url, Utility.getCookie(), 12, newRequestParam, tranListener,
                cacheModifiedListener, mMsgObj,1);

        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);

    }

    public static void sendColleagueAwardsListRequest(ICacheModifiedListener cacheModifiedListener, EngageUser extraInfo,Context context,int pageNo) {
        String jsonLoginUrl = Constants.JSON_GET_URL + "v2/recognitions/get_profile_awards" + ".json?user_id=" + extraInfo.id +"&page="+ pageNo;
        // Restore the server address from preferences when it is missing
        if(Engage.domain == null || Engage.domain.trim().length() == 0 || Engage.url == null || Engage.url.trim().length() == 0){

            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(context);

            Engage.domain = preferences.getString("domain","");
            Engage.url = preferences.getString("server_url","");
            Constants.JSON_GET_URL = "https://" + Engage.domain + "." + Engage.url + "/api/";
            // The URL is rebuilt because the one above used the old base.
            jsonLoginUrl = Constants.JSON_GET_URL + "v2/recognitions/get_profile_awards" + ".json?user_id=" + extraInfo.id +"&page="+ pageNo;

        }
        if(!Cache.selectedCoreValues.isEmpty()){
            // For selected values 3 and 7, this appends "&tag_ids=3,7".
            jsonLoginUrl += "&tag_ids="+TextUtils.join(",",Cache.selectedCoreValues);
        }

        final Transaction transaction = new Transaction(1, "GET",
                jsonLoginUrl , Utility.getCookie(), 485, new String[]{},
                Utility.getresponseHandler(), cacheModifiedListener, extraInfo,1);
        HashMap<String,Object> extra = new HashMap<>();

        extra.put("user",extraInfo);

        extra.put("pageNo",pageNo);

        // This replaces the EngageUser given to the constructor, so handlers receive the map with
        // "user" and "pageNo".
        transaction.extraInfo = extra;

        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendColleagueWallRequest (String msgObjectType, String myMsg, String colleagueId, String tempFeedId, String logenTime, String myMsgXML, ICacheModifiedListener cacheModifiedListener ) {
        // The second slot is always sent empty.
        String[] param = new String[] {msgObjectType, "", myMsg, logenTime, myMsgXML};
        String url = Constants.JSON_GET_URL + "users/" + colleagueId + "/wall.json";
        final Transaction transaction = new Transaction(1, "POST",
                url, Utility.getCookie(), 203, param,
                Cache.responseHandler, cacheModifiedListener, null,1);
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("myMsg", myMsg);
        extra.put("colleagueId", colleagueId);
        extra.put("tempFeedId", tempFeedId);
        transaction.extraInfo = extra;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }


    public static void sendColleaguesPresenceRequest(ICacheModifiedListener cacheModifiedListener,IHttpTransactionListener tranListener) {
        // App type 6 has its own online-colleagues endpoint; other types filter the following list
        // by "online".
        String url = Constants.JSON_GET_URL + (EngageApp.getAppType() == 6 ? "users/colleagues/online_colleagues.json" :"users/following.json" + "?filter=" +"online");
        String[] param = {};

        final Transaction transaction = new Transaction(1, "GET",
                url, Utility.getCookie(), 51, param, tranListener, cacheModifiedListener, null,1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendColleaguesRequest(ICacheModifiedListener cacheModifiedListener,Context context) {
        String[] param = new String[]{Engage.sessionId};
        String url = Constants.JSON_GET_URL + "users/following.json";

        final Transaction transaction = new Transaction(1, "GET",
                url, Utility.getCookie(), 14, param, Cache.responseHandler, cacheModifiedListener, null,1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
        // Set to 1 only after the request is queued.
        Cache.colleaguesRequestResponse = 1;

    }

    public static void sendCompanyInfoRequest(String pageUrl, String conversation_id ,ICacheModifiedListener colleCacheModifiedListener, CompanyInfoModel extraInfo,boolean isTemp,boolean isSubPageRequest) {

        String jsonLoginUrl ;
        int requestId;
        if(conversation_id == null){

            // When conversation_id is null, pageUrl must be non-null; "-1" and "-2" both select
            // the intranet root.
            if (pageUrl.trim().equals("-1") || pageUrl.trim().equals("-2")) {
                jsonLoginUrl = Constants.JSON_GET_URL+"intranet" + "."+"json";
                requestId = 330;
            } else {

                jsonLoginUrl = Constants.JSON_GET_URL+"site_pages" + "/";
                if(pageUrl.contains("?")) {
                    // The '?' is escaped because split takes a regex. "about?x=1" becomes
                    // "site_pages/about.json?x=1"; "about?" splits to one part and gives
                    // "about.json"; with more than one '?', only the part before the first is
                    // kept.
                    String data[] = pageUrl.split("\\?");
                    if(data.length==2) {
                        jsonLoginUrl = jsonLoginUrl + data[0] + "." + "json" + "?" + data[1];
                    }else{
                        jsonLoginUrl = jsonLoginUrl + data[0] + "." + "json";
                    }
                }
                else{
                    jsonLoginUrl = jsonLoginUrl + pageUrl + "." + "json";
                }
                if(extraInfo != null && extraInfo.lang != null && !extraInfo.lang.isEmpty()) {
                    // The separator depends on whether the page URL already carries a query.
                    jsonLoginUrl = jsonLoginUrl + (jsonLoginUrl.contains("?") ? "&lang=" : "?lang=") + extraInfo.lang;
                }
                requestId = 327;

            }

        }else{
            jsonLoginUrl = Constants.JSON_GET_URL+"site_pages"+"."+"json"+"?conversation_id="+conversation_id;
            if(extraInfo != null && extraInfo.lang != null && !extraInfo.lang.isEmpty()) {
                // A query already exists here, so lang always follows '&'.
                jsonLoginUrl = jsonLoginUrl + "&lang=" + extraInfo.lang;
            }
            requestId = 328;
        }
        final Transaction transaction = new Transaction(1, "GET",
                jsonLoginUrl, Utility.getCookie(), requestId, new String[0],
                Cache.responseHandler, colleCacheModifiedListener,extraInfo,1);
        HashMap<String,Object> extra = new HashMap<>();
        extra.put("parent", extraInfo);
        extra.put("isTemp", isTemp);
        extra.put("isSubPageRequest", isSubPageRequest);
        transaction.extraInfo = extra;
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendCompanyNewsServerRequest(
            ICacheModifiedListener cacheModifiedListener,
            Context context,int offset,boolean forceRefresh,int filterType,String conversationId) {


        String param[] = new String[] { Engage.sessionId };

        String url;
        // Filter type 2 loads the intranet feed and ignores conversationId; every other value
        // filters by conversation.
        if(filterType == 2) {
            url = Constants.JSON_GET_URL + "posts/get_post_feeds" + ".json?"
                + "intranet=true&all_comments=N&offset=" + offset;
        }else {
            url = Constants.JSON_GET_URL + "posts/get_post_feeds" + ".json?"
                + "&conversation_id=" + conversationId
                + "&all_comments=N&offset="+offset;
        }
        final Transaction transaction = new Transaction(1, "GET",
                url, Utility.getCookie(), 324, param, Cache.responseHandler, cacheModifiedListener, offset,1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }



    public static void sendConfigurationRequest(ICacheModifiedListener cacheModifiedListener,Context context,boolean isResetRequired) {

        String jsonLoginUrl = Constants.JSON_GET_URL + "configuration.json";

        final Transaction transaction = new Transaction(1, "GET",
                jsonLoginUrl, Utility.getCookie(), 135, new String[0],
                Cache.responseHandler, cacheModifiedListener, isResetRequired,1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendCoreValuesRequest(ICacheModifiedListener cacheModifiedListener) {
        String url = Constants.JSON_GET_URL+"/v2/recognitions/get_core_value_tags"+".json";
        final Transaction transaction = new Transaction(1, "GET",
                url, Utility.getCookie(), 100, null,
                Cache.responseHandler, cacheModifiedListener, null,1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendCreateFolderRequest(ICacheModifiedListener cacheModifiedListener,String folderTitle,String colorCode) {
        String jsonLoginUrl = Constants.JSON_GET_URL + "folders"+".json";
        String param[] = new String[] {folderTitle, colorCode};

        final Transaction transaction = new Transaction(1, "POST",
                jsonLoginUrl, Utility.getCookie(), 372, param,
                Cache.responseHandler, cacheModifiedListener, null,1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendCreatePollFeedRequest(String myMsg,
                                                 ArrayList<String> feedGroupIDs, String visibility, String mediaObject, String eventObject, String eventType, String projectVisibility,String tagVisibility,String feedType,int tagValue,String tempFeedId,
                                                 ICacheModifiedListener cacheModifiedListener,
                                                 String option,String questionCategoryId) {

        String[] param = new String[] { myMsg,
                "",
                "",
                visibility,
                mediaObject, eventObject, eventType, projectVisibility,tagVisibility,feedType, option,questionCategoryId};

        // This changes only the value later put into extraParam; param[3] already holds the
        // original visibility.
        if(visibility == null || visibility.equals("null"))
            visibility = "DEFAULT";


        HashMap<String,Object> extraParam = new HashMap<>();
        // Only these two tag values send anything; any other value returns without a request.
        if(tagValue == R.string.to_all_my_followers || tagValue == R.string.share_with_team){
            if(feedGroupIDs != null && !feedGroupIDs.isEmpty()){
                // With groups, the ids are joined by commas and the post type is "project"; with
                // none, it is "status".
                param[1] = TextUtils.join(",", feedGroupIDs);
                param[2] = "project";
                extraParam.put("visibility", visibility);
                extraParam.put("ProjectID", TextUtils.join(",", feedGroupIDs));
            }else{
                param[2] = "status";
            }

            String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS_CREATE_POLL_URL;

            final Transaction transaction = new Transaction(1, "POST",
                    url, Utility.getCookie(), 331, param,
                    Cache.responseHandler, cacheModifiedListener, null,1);
            extraParam.put("tagValue", tagValue);
            extraParam.put("myMsg", myMsg);
            extraParam.put("tempFeedId", tempFeedId);

            transaction.extraInfo = extraParam;

            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }

    }

    public static void sendCreateTaskRequest(AdvancedTask taskObj,
                                             ICacheModifiedListener callbackListener,String visibility,String tagVisibility) {
        // This uses the constructor without the trailing argument. The parameter array is replaced
        // below because its first entry needs transaction.id, which exists only after
        // construction.
        Transaction transaction = new Transaction(1, "POST", Constants.JSON_ADD_TASK_URL, Utility.getCookie(),
                103, new String[1], Cache.responseHandler, callbackListener, taskObj);
        String reviewListIds;
        ArrayList<String> assigneeIds = new ArrayList<>();
        // Reviewer ids are collected only when the colleagues list is loaded; null or empty ids
        // are skipped, and an empty list is still encoded.
        if(taskObj.reviewerList != null && taskObj.reviewerList.size()>0 && MAColleaguesCache.getInstance().colleaguesList!=null){


            Enumeration<EngageUser> assigneeUser = taskObj.reviewerList.elements();
            while(assigneeUser.hasMoreElements()){

                EngageUser assignee = assigneeUser.nextElement();
                if(assignee!=null && assignee.id != null && !assignee.id.isEmpty()){
                    assigneeIds.add(assignee.id);
                }

            }
        }
        reviewListIds = UiUtility.encodeData(assigneeIds);
        transaction.requestParam = new String[] { transaction.id + "" ,taskObj.title, taskObj.notes,
                taskObj.bestCase==-1?"":taskObj.bestCase+"", taskObj.bestCaseUnit,
                taskObj.worstCase==-1?"":taskObj.worstCase+"", taskObj.worstCaseUnit, taskObj.assigneeId, taskObj.taskDue, taskObj.date, taskObj.type, taskObj.taskVisibility, reviewListIds, taskObj.projectId, taskObj.feedId,
                taskObj.priorityID,taskObj.mileStoneID,visibility,tagVisibility};
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendCreateTeam(String type, ArrayList<String> team, ICacheModifiedListener callbackListener) {
        String url = Constants.JSON_GET_URL;
        // Type matching ignores case.
        if(type != null && type.equalsIgnoreCase("GRP")){
            url = url + "groups" +".json";
            // The caller's list is changed: the kind label is inserted at index 0. An unrecognised
            // or null type posts to the bare base URL with no label.
            team.add(0, "group");
        }else if(type != null && type.equalsIgnoreCase("PRJ")){
            url = url + "projects" +".json";
            team.add(0, "project");
        }else if(type != null && type.equalsIgnoreCase("DEP")){
            url = url + "departments" +".json";
            team.add(0, "department");
        }

        String param[] = new String[team.size()];

        param = team.toArray(param);

        final Transaction transaction = new Transaction(1, "POST",
                url, Utility.getCookie(), 433, param,
                Cache.responseHandler, callbackListener, type,1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendCreateWikiRequest(String contributers, String title, String desc, String projectID,ICacheModifiedListener cacheModifiedListener,boolean isCreateDraft,String draftId,boolean isDraftAction) {
        // Status is "D" only when creating a draft outside a draft action; every other combination
        // publishes with "P".
        String status = (isCreateDraft && !isDraftAction) ?"D":"P";

        String[] param = new String[] { title,
                desc,
                ((projectID != null && !projectID.isEmpty())? projectID : ""), contributers,status };

        String url = Constants.JSON_GET_URL+"wikis.json";

        // draftId must be non-null. An empty id creates a new wiki; a non-empty id either
        // publishes the draft (draft action) or updates it.
        if(!draftId.isEmpty() && isDraftAction) {
            url = Constants.JSON_GET_URL + "wikis/" + draftId+"/publish.json";
        }else if(!draftId.isEmpty() && !isDraftAction){
            url = Constants.JSON_GET_URL + "wikis/" + draftId+".json";
        }

        HashMap<String,Object> extraParam = new HashMap<>();
        extraParam.put("projectID", projectID);
        extraParam.put("isDraft", isCreateDraft);
        extraParam.put("wikiDraftId", draftId);
        extraParam.put("name", title );
        extraParam.put("status", status);

        Transaction transaction;
        // Updating an existing draft is the only case that uses PUT; create and publish use POST.
        if(!draftId.isEmpty() && !isDraftAction) {
            transaction = new Transaction(1, "PUT",
                    url, Utility.getCookie(), 537, param,
                    Cache.responseHandler, cacheModifiedListener, extraParam,1);
        } else{
            transaction = new Transaction(1, "POST",
                    url, Utility.getCookie(), 537, param,
                    Cache.responseHandler, cacheModifiedListener, extraParam,1);

        }

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendCustomEventSettingsRequest(ICacheModifiedListener cacheModifiedListener, boolean isEventModified) {
        String url = Constants.JSON_GET_URL + "events/get_event_setting_details" + ".json";
        final Transaction transaction = new Transaction(1, "GET",
                url, Utility.getCookie(), 497, new String[0],
                Cache.responseHandler, cacheModifiedListener, isEventModified,1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendCustomStatusOverHttp(String[] requestParam,ICacheModifiedListener cacheModifiedListener,IHttpTransactionListener tranListener) {

        String url = Constants.JSON_GET_URL + "httpsMessaging";
        String requestContent = RequestEncoder.getInstance().encode(214, requestParam);

        // requestParam needs at least eight entries, because index 7 is forwarded beside the
        // encoded content.
        String[] newRequestParam = new String[] {
                Engage.felixId,
                Engage.sessionId,
                requestContent, requestParam[7] };

        final Transaction transaction = new Transaction(1, "POST",
                url, Utility.getCookie(), 214, newRequestParam, tranListener,
                cacheModifiedListener, null,1);

        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);

    }


}
