package com.ms.engage.utils;

import android.content.Context;
import android.text.TextUtils;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.LearnModel;
import com.ms.engage.model.ReviewsModel;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers that each build one Transaction and add it to the TransactionQManager queue.
 * Every request carries the current cookie and is answered through Cache.responseHandler. The int
 * after the cookie is the transaction id.
 */
public class RequestUtility {

    /**
     * Queues one page of wikis. The URL is chosen in this order: fromMyDocs first, then a
     * non-empty pid, then the ALL_WIKIS_ID tree, and otherwise the default built below.
     */
    public static void getWikisById(ICacheModifiedListener listener, String docs_tab_type, String pid, Context context, int startIndex, int type, boolean fromMyDocs) {
        String[] param=null;
        String url;

        // The transaction id defaults to 384, and only the pid branch changes it to 389.
        int tID = 384;
        // The recent tab carries no limit or offset, so every startIndex yields the same URL.
        if (docs_tab_type.equalsIgnoreCase(Constants.RECENT_WIKI_ID)) {
            url = Constants.JSON_GET_URL + "v2/wikis.json?&hierarchy=lru&mode=" + docs_tab_type;
        } else {
            url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + docs_tab_type + "&limit=" + Constants.WIKIS_LIMIT
                    + "&hierarchy=lru&offset=" + startIndex;
        }

        // When offline, nothing is queued and the listener gets no callback.
        if (!Utility.isNetworkAvailable(context)) {
            return;
        }

        // In the My Docs case docs_tab_type holds the project id, and mode is fixed to all.
        if (fromMyDocs) {
            url = Constants.JSON_GET_URL + "v2/wikis.json?mode=all&project_id=" + docs_tab_type + "&hierarchy=lru&limit="
                    + Constants.WIKIS_LIMIT + "&offset=" + startIndex;
        } else if (pid != null && !pid.isEmpty()) {
            // Recent within a project is also unpaged.
            if (!docs_tab_type.equalsIgnoreCase(Constants.RECENT_WIKI_ID)) {
                url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + docs_tab_type + "&hierarchy=lru&project_id=" + pid + "&limit="
                        + Constants.WIKIS_LIMIT + "&offset=" + startIndex;
            } else {
                url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + docs_tab_type + "&hierarchy=lru&project_id=" + pid;
            }

            tID = 389;
        } else if (docs_tab_type.equalsIgnoreCase(Constants.ALL_WIKIS_ID)) {
            url = Constants.JSON_GET_URL + "v2/wikis/conversation_for_tree.json?limit=" + Constants.WIKIS_LIMIT
                    + "&offset=" + startIndex;
        }

        // Holds the offset as text and the pid, which may be null, so startIndex 40 gives {"40",
        // pid}.
        param = new String[]{startIndex + "", pid};
        Transaction transaction = new Transaction(1, "GET",
                url, Utility.getCookie(), tID, param,
                Cache.responseHandler, listener, null,
                1);
        // The tab type travels with the request in extraInfo.
        transaction.extraInfo=docs_tab_type;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Uses the same URL selection as getWikisById, but the caller supplies the transaction id. Any
     * non-empty pid with fromMyDocs false still overrides it with 389.
     */
    public static void getWikisByIdType(ICacheModifiedListener listener, String docs_tab_type, String pid, Context context, int tID, int startIndex, int type, boolean fromMyDocs) {
        String[] param=null;
        String url;

        if (docs_tab_type.equalsIgnoreCase(Constants.RECENT_WIKI_ID)) {
            url = Constants.JSON_GET_URL + "v2/wikis.json?&hierarchy=lru&mode=" + docs_tab_type;
        } else {
            url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + docs_tab_type + "&limit=" + Constants.WIKIS_LIMIT
                    + "&hierarchy=lru&offset=" + startIndex;
        }

        if (!Utility.isNetworkAvailable(context)) {
            return;
        }

        if (fromMyDocs) {
            url = Constants.JSON_GET_URL + "v2/wikis.json?mode=all&project_id=" + docs_tab_type + "&hierarchy=lru&limit="
                    + Constants.WIKIS_LIMIT + "&offset=" + startIndex;
        } else if (pid != null && !pid.isEmpty()) {
            if (!docs_tab_type.equalsIgnoreCase(Constants.RECENT_WIKI_ID)) {
                url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + docs_tab_type + "&hierarchy=lru&project_id=" + pid + "&limit="
                        + Constants.WIKIS_LIMIT + "&offset=" + startIndex;
            } else {
                url = Constants.JSON_GET_URL + "v2/wikis.json?mode=" + docs_tab_type + "&hierarchy=lru&project_id=" + pid;
            }

            tID = 389;
        } else if (docs_tab_type.equalsIgnoreCase(Constants.ALL_WIKIS_ID)) {
            url = Constants.JSON_GET_URL + "v2/wikis/conversation_for_tree.json?limit=" + Constants.WIKIS_LIMIT
                    + "&offset=" + startIndex;
        }

        param = new String[]{startIndex + "", pid};
        Transaction transaction = new Transaction(1, "GET",
                url, Utility.getCookie(), tID, param,
                Cache.responseHandler, listener, null,
                1);
        transaction.extraInfo=docs_tab_type;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * The params are the rating text (may be null), the tag-encoded type, and anonymous as "true"
     * or "false". courseId is also the tag object.
     */
    public static void giveRatingCourse(@NotNull ICacheModifiedListener listener, @NotNull String type, @Nullable String text, String courseId, boolean anonymous) {
        Transaction transaction = new Transaction(1, "POST",
                Constants.JSON_GET_URL + "v2/learn/courses/" + courseId + "/learn_ratings.json", Utility.getCookie(),
                606,
                new String[]{text, Utility.encodeTags(type), String.valueOf(anonymous)},
                Cache.responseHandler, listener, courseId,
                1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * inviteType 1, 2 and 3 target a project, group and department. Any other value leaves type
     * and url as empty strings, and the PUT is still queued.
     */
    public static void inviteGuestUsers(ICacheModifiedListener listener, String comma_separated_members, String pid, int inviteType, String tempgroupID) {
        String type = "";
        String url = "";
        if (inviteType == 1) {
            type = "project";
            url = Constants.JSON_GET_URL + "projects/" + pid + "/members" + "/manage.json?send_member_list=false";
        } else if (inviteType == 2) {
            type = "group";
            url = Constants.JSON_GET_URL + "groups/" + pid + "/members" + "/manage.json?send_member_list=false";
        } else if (inviteType == 3) {
            type = "department";
            url = Constants.JSON_GET_URL + "departments/" + pid + "/members" + "/manage.json?send_member_list=false";
        }

        // extraInfo starts with an empty colleague list plus the team id.
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("selectedColleagueList", new ArrayList<>());
        extra.put("project_id", pid);
        // The params are, in order: team kind, an empty slot, the comma-separated members, and
        // tempgroupID.
        Transaction transaction = new Transaction(1, "PUT",
                url, Utility.getCookie(), 456,
                new String[]{type, "", comma_separated_members, tempgroupID},
                Cache.responseHandler,
                listener, extra, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }


    /**
     * isArchived is the current state: true sends unarchive with id 656, false sends archive with
     * id 655.
     */
    public static void makePostArchiveUnarchiveRequest(ICacheModifiedListener listener, String convID, boolean isArchived) {
        String url;
        int tID = 0;
        StringBuilder urlBuilder = new StringBuilder()
                .append(Constants.JSON_GET_URL)
                .append("posts/")
                .append(convID);
        if (isArchived) {
            tID = 656;
            urlBuilder.append("/unarchive.json");
            url = urlBuilder.toString();
        } else {
            tID = 655;
            urlBuilder.append("/archive.json");
            url = urlBuilder.toString();
        }
        // An empty param array is passed instead of null.
        Transaction transaction = new Transaction(1, "PUT",
                url, Utility.getCookie(),
                tID,
                new String[0],
                Cache.responseHandler, listener,
                convID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * item must be non-null because its id is read, and the item itself becomes the tag object.
     */
    public static void markAsCompleteTodo(ToDoItem item, ICacheModifiedListener listener) {
        Transaction transaction = new Transaction(
                1, "GET", Constants.JSON_GET_URL + "todos/" + item.id + "/mark_completed.json",
                Utility.getCookie(),
                164,
                new String[]{Engage.sessionId},
                Cache.responseHandler, listener,
                item, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Returns silently when offline. feedId is appended to the query as is.
     */
    public static void markDMAsUnread(String feedId, ICacheModifiedListener listener, Context context){
        if (!Utility.isNetworkAvailable(context)) {
            return;
        }
        String url = Constants.JSON_GET_URL + "feeds/direct_messages/mark_as_unread.json?feed_id=" + feedId + "&mark_as=Unread";
        Transaction transaction = new Transaction(1, "PUT",
                url, Utility.getCookie(), 472,
                null, Cache.responseHandler,
                listener, feedId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void pinUnpinCourse(ICacheModifiedListener listener, LearnModel model) {
        Transaction transaction = new Transaction(1, "POST",
                Constants.JSON_GET_URL + "v2/learn/my_learning/pin_unpin_course.json", Utility.getCookie(),
                602,
                new String[]{model.getId()},
                Cache.responseHandler, listener, model, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Does nothing while Engage.completeUrl is null. A true type pins via POST with id 533, and
     * false unpins via DELETE with id 534.
     */
    public static void pinUnpinNote(@Nullable ICacheModifiedListener listener, boolean type, @NotNull String postId) {

        if (Engage.completeUrl != null) {
            String url;
            int requestCode;
            String requestMethod;

            if(type){
                requestMethod="POST";
                url = Constants.JSON_GET_URL + "v2/notes/" + postId + "/pin.json";
                requestCode=533;
            }else{
                requestMethod="DELETE";
                url = Constants.JSON_GET_URL + "v2/notes/" + postId + "/unpin.json";
                requestCode=534;
            }

            Transaction transaction = new Transaction(1, requestMethod,
                    url, Utility.getCookie(),
                    requestCode,
                    new String[1],
                    Cache.responseHandler, listener, postId,
                    1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * Does nothing while Engage.completeUrl is null. Pin and unpin both use PUT with id 579, and
     * only the path differs.
     */
    public static void pinUnpinTracker(@Nullable ICacheModifiedListener listener, boolean type, @NotNull String postId) {
        if (Engage.completeUrl != null) {
            String url;
            if(type){
                //pin
                url = Constants.JSON_GET_URL + "v2/trackers/" + postId + "/pin.json";
            }else{
                //unpin
                url = Constants.JSON_GET_URL + "v2/trackers/" + postId + "/unpin.json";
            }
            Transaction transaction = new Transaction(1, "PUT",
                    url, Utility.getCookie(), 579, new String[1],
                    Cache.responseHandler, listener, postId, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void refreshColleaguesRequest(ICacheModifiedListener listener) {
        Transaction transaction = new Transaction(1, "GET", Constants.JSON_GET_URL + "users/following.json",
                Utility.getCookie(), 54,
                new String[]{Engage.sessionId}, Cache.responseHandler,
                listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * With convID null, companyInfoModel must be non-null because its id is read before any null
     * check. An id of "-1" or "-2" (after trimming) loads intranet.json, and any other id loads
     * that site page.
     */
    public static void refreshCompanyInfoData(String convID, ICacheModifiedListener listener, CompanyInfoModel companyInfoModel, boolean isFromTemp) {

        // Both entries travel as extraInfo: the parent model and whether the refresh came from
        // temporary data.
        HashMap<String, Object> params = new HashMap<>();
        params.put("parent", companyInfoModel);
        params.put("isTemp", isFromTemp);
        String url;
        if (convID == null) {
            if (companyInfoModel.id.trim().equals("-1") || companyInfoModel.id.trim().equals("-2"))
                url = Constants.JSON_GET_URL + "intranet.json";
            else {
                url = Constants.JSON_GET_URL + "site_pages/" + companyInfoModel.id + ".json";
                if (companyInfoModel != null) {
                    if (companyInfoModel.lang != null && !companyInfoModel.lang.isEmpty()) {
                        url = url + "?lang=" + companyInfoModel.lang;
                    }
                }
            }

        } else {
            // When a conversation id is given, the page is looked up by conversation rather than
            // by the model's id.
            url = Constants.JSON_GET_URL + "site_pages.json?conversation_id=" + convID;
            if (companyInfoModel != null) {
                if (companyInfoModel.lang != null && !companyInfoModel.lang.isEmpty()) {
                    url = url + "&lang=" + companyInfoModel.lang;
                }
            }
        }
        if (companyInfoModel != null) {
            if (companyInfoModel.lang != null && !companyInfoModel.lang.isEmpty()) {
                url = url + "?lang=" + companyInfoModel.lang;
            }
        }
        Transaction transaction = new Transaction(1, "GET",
                url,
                Utility.getCookie(),
                69,
                new String[]{},
                Cache.responseHandler,
                listener, companyInfoModel, 1);
        transaction.extraInfo=params;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * The params are the session id followed by "0", "20", "2" and "Y".
     */
    public static void refreshDirectMessageRequest(ICacheModifiedListener listener) {
        Transaction transaction = new Transaction(1, "GET", Constants.JSON_GET_URL + "feeds/direct_messages.json?all_comments=N",
                Utility.getCookie(), 49,
                new String[]{Engage.sessionId, "0", "20", "2",
                        "Y"},
                Cache.responseHandler,
                listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * The flag is cleared before the request is queued. The tag object is Boolean true.
     */
    public static void refreshFeeds(ICacheModifiedListener listener, Context context) {
        Cache.refreshFeedsRequestNotSent = false;

        Transaction transaction = new Transaction(1, "GET", Constants.JSON_GET_URL + "feeds.json?all_comments=N",
                Utility.getCookie(), 46,
                new String[]{},
                Cache.responseHandler,
                listener, true, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * The limit is the count already cached for this type, or 1000 when none is cached, and
     * everything is fetched as page 1. For example, 35 cached teams gives limit=35&page=1.
     */
    public static void refreshPinnedTeamsRequest(ICacheModifiedListener listener, String type) {
        int size = MATeamsCache.getInstance().getSizeByType(type);
        if (size == 0) {
            size = 1000;
        }
        String url = Constants.JSON_GET_URL + "teams/get_all_teams.json?conv_sub_type=" + type
                + "&limit=" + size
                + "&page=1&all_pinned=true";
        // A category filter is added only for groups, depts or projects, and only when the
        // selected category is not "0".
        if (type != null && !type.isEmpty()) {
            String category_id = "0";
            if (type.equalsIgnoreCase("groups")) {
                category_id = Cache.selectedGroupCategoryID;
            } else if (type.equalsIgnoreCase("depts")) {
                category_id = Cache.selectedDepartmentCategoryID;
            } else if (type.equalsIgnoreCase("projects")) {
                category_id = Cache.selectedProjectCategoryID;
            }

            if (!category_id.equals("0")) {
                url = url + "&category_id=" + category_id;
            }
        }

        Transaction transaction = new Transaction(1, "GET", url,
                Utility.getCookie(), 429,
                new String[]{Engage.sessionId, 20 + "", 2 + "", "teams"},
                Cache.responseHandler,
                listener, type, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void refreshTeamsRequest(ICacheModifiedListener listener) {
        Transaction transaction = new Transaction(1, "GET", Constants.JSON_GET_URL + "teams" + ".json",
                Utility.getCookie(), 53,
                new String[]{Engage.sessionId, 20 + "", 2 + "", "teams"},
                Cache.responseHandler,
                listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * This is the direct-messages request with filter=U and transaction id 302.
     */
    public static void refreshUnreadDirectMessageRequest(ICacheModifiedListener listener) {
        Transaction transaction = new Transaction(
                1, "GET",
                Constants.JSON_GET_URL + "feeds/direct_messages.json?all_comments=N" + "&filter=U",
                Utility.getCookie(), 302,
                new String[]{Engage.sessionId, 0 + "", 20 + "", 2 + "",
                        "Y"},
                Cache.responseHandler,
                listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * ids is both the only param and the tag object.
     */
    public static void reorderPriorityRequest(ICacheModifiedListener listener, String ids) {
        Transaction transaction = new Transaction(
                1, "POST",
                Constants.JSON_GET_URL + "todos/save_reordered_priorities.json",
                Utility.getCookie(), 451,
                new String[]{ids},
                Cache.responseHandler,
                listener, ids,
                1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Removes the user's own vote on an answer, using id 637 when type is 1 and 638 otherwise.
     */
    public static void revertAnswerVote(ICacheModifiedListener listener, AnswersModel model, int type) {
        Transaction transaction;
        transaction = new Transaction(
                1, "DELETE", Constants.JSON_GET_URL + "v2/learn/course_answers/" + model.getId() + "/votings.json",
                Utility.getCookie(),
                type == 1 ? 637 : 638,
                new String[]{model.getId(), String.valueOf(type)},
                Cache.responseHandler,
                listener, model,
                1);
        // lastVote is read now, before the request is sent, so it holds the vote as it was before
        // this revert.
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("model", model);
        extra.put("lastVote", model.getSelfVote());
        transaction.extraInfo=extra;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Removes the user's own vote on a review, using id 628 when type is 1 and 629 otherwise.
     * lastVote is likewise captured before sending.
     */
    public static void revertReviewVote(ICacheModifiedListener listener, ReviewsModel model, int type) {
        Transaction transaction;
        transaction = new Transaction(
                1, "DELETE", Constants.JSON_GET_URL + "v2/learn/reviews/" + model.getId() + "/votings.json",
                Utility.getCookie(),
                type == 1 ? 628 : 629,
                new String[]{model.getId(), String.valueOf(type)},
                Cache.responseHandler,
                listener, model,
                1);
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("model", model);
        extra.put("lastVote", model.getSelfVote());
        transaction.extraInfo=extra;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * order is both the only param and the tag object.
     */
    public static void saveCommentOrderConfiguration(ICacheModifiedListener listener, String order) {
        Transaction transaction = new Transaction(
                1, "PUT",
                Constants.JSON_GET_URL + "v2/feeds/save_comment_order.json",
                Utility.getCookie(),
                586,
                new String[]{order},
                Cache.responseHandler,
                listener, order,
                1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void saveDraftWikiOrPublishRequest(ICacheModifiedListener listener, String index) {
        Transaction transaction = new Transaction(1, "PUT", Constants.JSON_GET_URL + "wikis/{id}.json",
                Utility.getCookie(), 570,
                new String[]{Engage.sessionId},
                Cache.responseHandler, listener, index, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Both config lists are read at call time and joined with commas, so [a, b] gives "a,b".
     */
    public static void saveFeedConfiguration(ICacheModifiedListener listener) {
        Transaction transaction = new Transaction(
                1, "PUT",
                Constants.JSON_GET_URL + "v2/feeds/save_primary_secondary_config.json",
                Utility.getCookie(),
                584,
                new String[]{TextUtils.join(",", Cache.primaryConfigItems), TextUtils.join(",", Cache.secondaryConfigItems)},
                Cache.responseHandler,
                listener, null,
                1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * The first param is "MY_FEEDS" or "PRIMARY_SECONDARY" depending on the flag, followed by
     * itemId, the new name and then the old name.
     */
    public static void saveFeedRenameTabsConfiguration(ICacheModifiedListener listener, String newName,String oldName, String itemId, boolean isMyFeedsRename) {
        Transaction transaction = new Transaction(
                1, "PUT",
                Constants.JSON_GET_URL + "v2/feeds/rename_tab.json",
                Utility.getCookie(),
                585,
                new String[]{ isMyFeedsRename ? "MY_FEEDS" : "PRIMARY_SECONDARY",itemId, newName, oldName},
                Cache.responseHandler,
                listener, null,
                1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }
}
