package com.ms.engage.utils;

import android.content.Context;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;

import ms.imfusion.comm.ICacheModifiedListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Static helpers that build remote request URLs and parameters for notes, office locations,
// trackers, posts, learning, to-dos and feeds, then queue each one as a transaction.
public class RequestUtility {

    public static void getMyLearning(ICacheModifiedListener caller) {
        String params[] = new String[0];
        String data = Constants.JSON_GET_URL + "v2/learn/my_learning.json";
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(),
                593, params, Cache.responseHandler, caller, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getMyNotes(ICacheModifiedListener caller, int requestLimit, String sortOrder) {
        int page = 1;
        if (requestLimit != 0) {
            // Page is requestLimit / 200 + 1, plus one more when requestLimit is not a multiple of
            // 200. For example, 0 gives page 1, 400 gives page 3 and 450 gives page 4. The same
            // formula is repeated in getPinnedNotes and getSharedNotes, so change all three
            // together.
            page = (requestLimit / 200) + 1;
            if (requestLimit % 200 != 0) page = page + 1;
        }
        String data = Constants.JSON_GET_URL + "v2/notes.json?note_filter=Created By Me" + "&note_sort=" + sortOrder + "&page=" + page + "&limit=200";
        String params[] = new String[5];
        params[0] = Engage.sessionId;
        params[1] = "" + requestLimit;
        params[2] = "20";
        params[3] = "2";
        params[4] = "Y";
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(),
                529, params, Cache.responseHandler, caller, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getNoteDetail(@Nullable ICacheModifiedListener noteDetailFrag,@NotNull String noteId,boolean retValueNeeded) {
        // When Engage.completeUrl is null, the call is a silent no-op. retValueNeeded rides along
        // as the transaction extra.
        if (Engage.completeUrl != null) {
            String data = Constants.JSON_GET_URL + "v2/notes/" + noteId + ".json";
            String params[] = new String[1];
            Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(),
                    532, params, Cache.responseHandler, noteDetailFrag,retValueNeeded,  1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getNoteShareUser(ICacheModifiedListener caller, @NotNull String noteId) {
        String data = Constants.JSON_GET_URL + "v2/notes/" + noteId + "/collaborators.json";
        String params[] = new String[0];
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(),
                549, params, Cache.responseHandler, caller, noteId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getOCGroupInviteColleagueRequest(ICacheModifiedListener caller, Context ctx, Project project) {
        // The request is skipped entirely while JSON_GET_URL is unset.
        if (Constants.JSON_GET_URL != null) {
            String params1[] = new String[0];
            String data = Constants.JSON_GET_URL + "conversations/" + project.id + "/settings.json";
            // This is the only request here that uses Utility.getresponseHandler() instead of
            // Cache.responseHandler. project must be non-null because project.id is read.
            Transaction transactionColleaguesInvite = new Transaction(1, "GET", data, Utility.getCookie(), 272, params1, Utility.getresponseHandler(), caller, project, 1);
            TransactionQManager.getInstance().addRoRToQueue(transactionColleaguesInvite);
        }
    }

    public static void getOfficeLocation(ICacheModifiedListener caller, int pageNo, String query) {
        // query is appended verbatim after "&", so it must already be in key=value form. A null
        // query adds nothing to the URL but still travels as params[0].
        String data = Constants.JSON_GET_URL + "v2/office_locations/get_office_location_list.json?limit="
                + Constants.LOCATION_LIMIT_SIZE + "&page=" + pageNo + (query != null ? "&" + query : "");
        String params[] = new String[1];
        params[0] = query;
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(), 459, params, Cache.responseHandler, caller, pageNo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getOfficeLocationDetails(ICacheModifiedListener caller, String locId) {
        String data = Constants.JSON_GET_URL + "v2/office_locations/get_office_location_details?id=" + locId;
        // params is null here, unlike the empty arrays used elsewhere. The section variant below
        // differs only by showSections=true and type 501.
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(), 460, null, Cache.responseHandler, caller, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getOfficeLocationDetailsWithSection(ICacheModifiedListener caller, String locId) {
        String data = Constants.JSON_GET_URL + "v2/office_locations/get_office_location_details?id=" + locId + "&showSections=true";
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(), 501, null, Cache.responseHandler, caller, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getOfficeLocationLite(ICacheModifiedListener caller, int pagerCurrentPage) {
        String data = Constants.JSON_GET_URL + "v2/office_locations/get_list_with_search.json?limit=" + Constants.LOCATION_LITE_LIMIT_SIZE + "&page=" + pagerCurrentPage;
        // The page number doubles as the extra so each response can be matched to its page.
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(), 469, null, Cache.responseHandler, caller, pagerCurrentPage, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getOtherLearning(ICacheModifiedListener caller, String Uuid) {
        String params[] = new String[0];
        String data1 = "P";
        // loc is always "P" for another user's profile courses.
        String data = Constants.JSON_GET_URL + "v2/learn/my_learning/profile_courses.json?profile_id=" + Uuid + "&loc=" + data1;
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(),
                598, params, Cache.responseHandler, caller, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getPendingToDoListOther(ICacheModifiedListener caller, String userId) {
        String params[] = new String[1];
        params[0] = Engage.sessionId;
        // This is the same pending endpoint as getPendingTodoList, scoped to one user and queued
        // under type 453.
        String data = Constants.JSON_GET_URL + "todos/pending.json" + "?share_user_id=" + userId;
        Transaction transactionTodos = new Transaction(1, "GET", data, Utility.getCookie(), 453, params, Cache.responseHandler, caller, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transactionTodos);
    }

    public static void getPendingTodoList(boolean forceReq, ICacheModifiedListener listener) {
        String params[] = new String[1];
        params[0] = Engage.sessionId;
        String todos_req_url = Constants.JSON_GET_URL + "todos/pending.json";
        // forceReq adds is_force_refresh=true. The transaction type 162 stays the same either way.
        Transaction transactionTodos = new Transaction(1, "GET", forceReq ? todos_req_url + "?is_force_refresh=true" : todos_req_url, Utility.getCookie(), 162, params, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transactionTodos);
    }

    public static void getPinnedNotes(ICacheModifiedListener caller, int requestLimit, String sortOrder) {
        int page = 1;
        if (requestLimit != 0) {
            page = (requestLimit / 200) + 1;
            if (requestLimit % 200 != 0) page = page + 1;
        }
        String data = Constants.JSON_GET_URL + "v2/notes.json?note_filter=Pinned By Me" + "&note_sort=" + sortOrder + "&page=" + page +"&limit=200";
        String params[] = new String[5];
        params[0] = Engage.sessionId;
        params[1] = "" + requestLimit;
        params[2] = "20";
        params[3] = "2";
        params[4] = "Y";
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(), 530, params, Cache.responseHandler, caller, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getPinnedTracker(@NotNull ICacheModifiedListener caller, int requestLimit) {
        int limit = 200;
        String params1 = "&filter=pinned&status=active&page=" + requestLimit + "&limit=" + limit;
        // requestLimit is sent as the page number, not a count. ConfigurationCache.trackerFilter 0
        // sorts ascending by name, and any other value sorts descending by last activity.
        String data = Constants.JSON_GET_URL + "v2/trackers.json?&order=" + (ConfigurationCache.trackerFilter == 0 ? "A" : "D") + "&order_by=" + (ConfigurationCache.trackerFilter == 0 ? "name" : "last_activity") + params1;
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(), 576, new String[0], Cache.responseHandler,
                caller, requestLimit, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getPodCastMetaData(String postId) {
        String data = Constants.JSON_GET_URL + "posts/" + postId + "/get_post_voice_data.json";
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(),
                495, new String[0], Cache.responseHandler, (ICacheModifiedListener) BaseActivity.getBaseInstance().get(), "POSTCATEGORY", 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getPostCategories(ICacheModifiedListener caller) {
        String params[] = new String[1];
        String data = Constants.JSON_GET_URL + "posts/get_post_categories.json";
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(),
                658, params, Cache.responseHandler, caller, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getProjectPostsOrWikis(ICacheModifiedListener caller, String convId, Context ctx, int transactionId, int pageNo, int limit) {
        String url = "";
        // The transaction id picks the endpoint. 176/182 are posts of one conversation, 175/181
        // are wikis of one conversation, 178/179 are posts across all conversations and 177/180
        // are wikis across all conversations. Any other id leaves url empty and still queues the
        // transaction.
        switch (transactionId) {
            case 176:
            case 182:
                url = Constants.JSON_GET_URL + "posts.json?all_post=T&conversation_id=" + convId + "&page=" + pageNo + "&limit=" + limit + "&allowEmoji=true";
                break;

            case 175:
            case 181:
                url = Constants.JSON_GET_URL + "wikis.json?conversation_id=" + convId + "&page=" + pageNo + "&limit=" + limit;
                break;
            case 178:
            case 179:
                url = Constants.JSON_GET_URL + "posts.json" + ("?all_post=T") + "&page=" + pageNo + "&limit=" + limit + "&allowEmoji=true";
                break;
            case 177:
            case 180:
                url = Constants.JSON_GET_URL + "wikis.json" + ("?page=") + pageNo + "&limit=" + limit;
                break;
        }
        // convId goes into params and the extra even for the ids whose URL does not use it.
        String params[] = { Engage.sessionId, convId, "" + pageNo };
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), transactionId,
                params, Cache.responseHandler, caller, convId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    // Fetches one page of players or audience of a quiz or survey
    public static void getQuizPlayer(ICacheModifiedListener caller, String quizId, int limit, Context ctx, String moduleType,
                                     boolean isAudience_ScoreList) {
        // Without a network connection nothing is queued and the caller gets no callback.
        if (Utility.isNetworkAvailable(ctx)) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(Constants.JSON_GET_URL);

            // Only "QZ", in any case, selects the quiz path. Every other moduleType, including an
            // empty one, selects survey. A null moduleType throws here.
            if (moduleType.equalsIgnoreCase("QZ")) {
                stringBuffer.append("v2/quiz/");
            } else {
                stringBuffer.append("v2/survey/");
            }

            stringBuffer.append(quizId);

            if (isAudience_ScoreList) {
                stringBuffer.append("/audience.json?limit=20&page=");
            } else {
                stringBuffer.append("/players.json?limit=20&page=");
            }

            // The argument named limit is sent as the page number, while the page size stays fixed
            // at 20. The same value is kept in extraInfo.
            stringBuffer.append(limit + "");
            String data = stringBuffer.toString();

            Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(),
                    394, null, Cache.responseHandler, caller, null, 1);

            transaction.extraInfo = limit;
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getRecentDirectMessagesRequest(ICacheModifiedListener caller, Context ctx, String[] direct_msg_ids) {
        String data = Constants.JSON_GET_URL + "feeds/direct_messages/check_append_msg.json";
        // The same id array is both the POST body parameters and the transaction extra.
        Transaction transaction = new Transaction(1, "POST", data, Utility.getCookie(),
                422, direct_msg_ids, Cache.responseHandler, caller, direct_msg_ids, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getRecentStatusList(ICacheModifiedListener caller) {
        String data = Constants.JSON_GET_URL + "v2/custom_status.json";
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(),
                580, new String[0], Cache.responseHandler, caller, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
    public static void getRecommendedLearning(ICacheModifiedListener caller) {
        String params[] = new String[0];
        String data = Constants.JSON_GET_URL + "v2/learn/my_learning.json";
        // The URL is identical to getMyLearning. Only transaction type 597, versus 593, separates
        // the two requests.
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(),
                597, params, Cache.responseHandler, caller, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getReviewVoteList(ICacheModifiedListener caller, String courseId, int voteCount, int currentPage) {
        String params[] = new String[1];
        params[0] = courseId;
        String url = Constants.JSON_GET_URL + "v2/learn/reviews/" + courseId + "/votings.json?vote=";
        url = url + voteCount;
        // A voteCount of 1 uses transaction type 631 and any other value uses 632. The raw value
        // is also sent as the vote query parameter.
        Transaction transactiongPostVoteuser = new Transaction(1, "GET", url, Utility.getCookie(), voteCount == 1 ? 631 : 632, params, Cache.responseHandler, caller, currentPage, 1);
        TransactionQManager.getInstance().addRoRToQueue(transactiongPostVoteuser);
    }

    public static void getSharedNotes(ICacheModifiedListener caller, int requestLimit, String sortOrder) {
        int page = 1;
        if (requestLimit != 0) {
            page = (requestLimit / 200) + 1;
            if (requestLimit % 200 != 0) page = page + 1;
        }
        String data = Constants.JSON_GET_URL + "v2/notes.json?note_filter=Shared With Me" + "&note_sort=" + sortOrder  + "&page=" + page +"&limit=200";
        String params[] = new String[5];
        params[0] = Engage.sessionId;
        params[1] = "" + requestLimit;
        params[2] = "20";
        params[3] = "2";
        params[4] = "Y";
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(),
                531, params, Cache.responseHandler, caller, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getSubWikisById(ICacheModifiedListener caller, String wikiId, Context ctx, int offset,int viewMoreClicked) {
        String data = Constants.JSON_GET_URL + "v2/wikis/get_children_wikis.json?hierarchy=lru&parent_id="+wikiId+"&mode=all";
        String params[] = new String[1];
        params[0] = offset + "";
        // Like getQuizPlayer, this queues nothing when offline. The offset travels only in params,
        // not in the URL.
        if (Utility.isNetworkAvailable(ctx)) {
            Transaction transactionGetSubWikis = new Transaction(1, "GET", data, Utility.getCookie(),
                    384, params, Cache.responseHandler, caller, null, 1);
            // wikiId is kept on the transaction so the children in the response can be tied to
            // their parent.
            transactionGetSubWikis.extraInfo = wikiId;
            TransactionQManager.getInstance().addRoRToQueue(transactionGetSubWikis);
        }
    }

    public static void getTeamLearning(ICacheModifiedListener caller, String teamId) {
        String params[] = new String[0];
        String data = Constants.JSON_GET_URL + "v2/learn/teams/" + teamId + "/courses.json";
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(),
                599, params, Cache.responseHandler, caller, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getTeamTracker(@NotNull ICacheModifiedListener caller, int requestLimit, String groupId , int filter) {
        int limit = 200;
        String params1 = "&status=active&page=" + requestLimit + "&limit=" + limit+"&conversation_id="+groupId;
        // This uses the same ordering rule as getPinnedTracker, but it takes the filter from the
        // argument instead of ConfigurationCache.
        String data = Constants.JSON_GET_URL + "v2/trackers.json?&order=" + (filter == 0 ? "A" : "D") + "&order_by=" + (filter  == 0 ? "name" : "last_activity") + params1;
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(), 577, new String[0], Cache.responseHandler,
                caller, requestLimit, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getTempMediaGalleryItems(ICacheModifiedListener caller, String id, String query, String onlyMedia /*linkpreview,onlyfiles*/, int sortinge, int requestLimit) {
        int newLimitNo = 200;
        String url = Constants.JSON_GET_URL + "v2/media_gallery/media.json" + ("?page=") + requestLimit + "&limit=" + newLimitNo;

        // Only sortinge 1 adds pinned sorting. Every other value uses the server default.
        if (sortinge == 1) {
            url += "&sort_by=pinned";
        }
        // A null id lists media outside any single conversation.
        if (id != null) {
            url += "&conversation_id=" + id;
        }
        // An empty or null query is skipped. A non-empty query is appended verbatim, so it must
        // already be key=value encoded.
        if (query != null && !query.isEmpty()) {
            url += "&" + query;
        }

        if (onlyMedia != null && !onlyMedia.isEmpty()) {
            url += "&mlink=" + onlyMedia;
        }

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 565, null, Cache.responseHandler, caller, requestLimit, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getToDoShareUserRequest(ICacheModifiedListener caller) {
        // The flag is set before the request is queued, so it stays true even if the request later
        // fails.
        ToDosCache.isShareUserReqSend = true;
        String todos_share_user_req_url = Constants.JSON_GET_URL + "todos/get_shared_to.json";
        Transaction transactionGetShareUsers = new Transaction(1, "GET", todos_share_user_req_url, Utility.getCookie(), 452, new String[0], Cache.responseHandler, caller, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transactionGetShareUsers);
    }

    public static void getTrackerDetails(ICacheModifiedListener caller, String trackerId) {
        String data = Constants.JSON_GET_URL + "v2/trackers/"+trackerId+".json";
        String params[] = new String[0];
        // trackerId is kept as the extra so the response can be matched to its tracker.
        Transaction transaction = new Transaction(1, "GET", data, Utility.getCookie(), 578, params, Cache.responseHandler, caller, trackerId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getUnreadDirectMessageRequest(ICacheModifiedListener caller) {
        String params;
        // The cached unread count feeds the URL branch below and params1[1], so both always carry
        // the same number.
        int lastUpdatedCount = FeedsCache.unreadDirectMessagesList.size();
        params = Constants.JSON_GET_URL + "feeds/direct_messages.json" + ("?all_comments=N");

        if(lastUpdatedCount != 0)
        {
            // updated_from is added only when at least two unread messages are cached. It takes
            // updatedAt from the last cached entry. With exactly one entry, only the offset is
            // sent.
            if(lastUpdatedCount != 0 && lastUpdatedCount > 1)
            {
                Feed lastUpdatedFeed = (Feed) FeedsCache.unreadDirectMessagesList.get(lastUpdatedCount - 1);
                params += "&updated_from=" + lastUpdatedFeed.updatedAt;
            }
            // The offset is the current size of the unread list. For example, 5 cached messages
            // give offset=5 and updated_from from the fifth entry.
            params += "&offset="+lastUpdatedCount+"&filter=U";
        } else {
            params += "&filter=U";
        }
        String params1[] = new String[5];
        params1[0] = Engage.sessionId;
        params1[1] = "" + lastUpdatedCount;
        params1[2] = "20";
        params1[3] = "2";
        params1[4] = "Y";
        Transaction transactionDirectMessages = new Transaction(1, "GET", params, Utility.getCookie(), 301, params1, Cache.responseHandler, caller, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transactionDirectMessages);
    }

    public static void getUserNotificationSettingRequest(ICacheModifiedListener caller, String[] userUUID) {
        String data = Constants.JSON_GET_URL + "v2/users/notifications/get_settings.json";
        Transaction transaction = new Transaction(1, "POST", data, Utility.getCookie(),
                417, userUUID, Cache.responseHandler, caller, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

}
