package com.ms.engage.utils;

import android.content.Context;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.Transaction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each method builds one server URL and a parameter array and then queues the request through
 * TransactionQManager. None of them waits for the response.
 */
public class RequestUtility {

    // Appends the limit and offset query parameters to paged course requests.
    static void appendPagingParams(MTransaction mTransaction) {
        if (mTransaction.requestParam != null && mTransaction.requestParam.length > 0) {
            int requestType = mTransaction.requestType;

            // Only request types 110 and 112 get paging. Every other type keeps its URL unchanged
            // even when it has parameters.
            if (requestType == 110 || requestType == 112) {
                try {
                    // requestParam[0] is the limit and requestParam[1] the offset. With ["20",
                    // "40"] the URL becomes url + "?limit=20&offset=40".
                    String limit = URLEncoder.encode(mTransaction.requestParam[0]);
                    String offset = URLEncoder.encode(mTransaction.requestParam[1], "UTF-8");
                    String params = String.format("limit=%s&offset=%s", limit, offset);
                    // A "?" is always added, so the URL must not already carry a query string.
                    mTransaction.url = mTransaction.url + "?" + params;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static void acceptCourseAnswer(ICacheModifiedListener listener,
                                          String question_id,
                                          String answer_id) {

        // The course answer id is sent both in the path and as the only parameter.
        String[] obj = new String[1];
        obj[0] = answer_id;

        String urlString;

        urlString = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/course_questions/")
                .append(question_id).append("/course_answers/")
                .append(answer_id).append("/accept_answer.json").toString();

        Transaction transaction = new Transaction(1, "PUT", urlString, Utility.getCookie(), 639, obj, Cache.responseHandler, listener, question_id, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void acceptRejectTeamJoinRequest(ICacheModifiedListener listener,
                                                   boolean isAccept,
                                                   EngageNotification notification) {

        StringBuilder stringBuilder = new StringBuilder();
        // The conversation id is read from the notification's extra map under "conversation_id".
        String conversationId = CacheIntentUtils.appendMapValue(notification.extra, "conversation_id", stringBuilder);

        String[] params = new String[5];
        // isAccept is sent as the text "true" or "false". Slot order is: accept flag, unique user
        // id, notification id, "N", sender id.
        params[0] = isAccept + "";
        params[1] = notification.uniueUserID;
        params[2] = notification.id;
        params[3] = "N";
        params[4] = notification.senderID;

        String urlString = Constants.JSON_GET_URL + "v2/conversations/" + conversationId + "/join_request.json";

        Transaction transaction = new Transaction(1, "PUT", urlString, Utility.getCookie(), 457, params, Cache.responseHandler, listener, notification, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void addEditHashtag(ICacheModifiedListener listener, HashtagModel hashtagModel) {

        String[] obj = new String[0];

        String urlString = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("v2/hashtag/").toString();

        Transaction transaction;
        transaction = new Transaction(1, "POST", urlString, Utility.getCookie(),
                620, obj, Cache.responseHandler, listener, hashtagModel, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void addPriorityRequest(ICacheModifiedListener listener, String[] params) {
        String[] request_params = params;

        String urlString = Constants.JSON_GET_URL + "todos/create_section.json";

        Transaction transaction = new Transaction(1, "POST", urlString, Utility.getCookie(), 449, request_params, Cache.responseHandler, listener, request_params, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void addToDo(ToDoItem item, ICacheModifiedListener listener) {
        String[] obj = new String[3];

        // Slot order is session id, title, then "0".
        obj[0] = Engage.sessionId;
        obj[1] = item.title;
        obj[2] = "0";

        String urlString = Constants.JSON_GET_URL + "todos.json";

        Transaction mTransaction = new Transaction(1, "POST", urlString, Utility.getCookie(), 163, obj, Cache.responseHandler, listener, item, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
        // The item goes into the pending list only after its request is queued. The index is one
        // less than the current pending size, so with no pending to-dos it is -1.
        ToDosCache.insertToPending(item, ToDosCache.pendingToDos.size() - 1);
    }

    public static void answerCourseQuestion(@NotNull ICacheModifiedListener listener,
                                            @NotNull String answerText,
                                            @Nullable String courseQuestionID,
                                            String courseId) {
        String[] obj = new String[2];
        obj[0] = courseQuestionID;
        obj[1] = answerText;

        String urlString;

        urlString = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("v2/learn/courses/").append(courseId).append("/course_questions/")
                .append(courseQuestionID).append("/course_answers.json").toString();

        Transaction transaction = new Transaction(1, "POST",
                urlString, Utility.getCookie(), 605, obj, Cache.responseHandler, listener, courseId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void askCourseQuestion(@NotNull ICacheModifiedListener listener,
                                         @NotNull String question,
                                         @Nullable String courseId) {
        String[] request_params = new String[1];
        request_params[0] = question;

        String urlString = Constants.JSON_GET_URL + "v2/learn/courses/" + courseId + "/course_questions.json";

        Transaction mTransaction = new Transaction(1, "POST", urlString, Utility.getCookie(), 604, request_params, Cache.responseHandler, listener, courseId, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }

    // Page size to request: the total when no limit is set and it is at least 20, else 20.
    private static String getPageLimit(int total, String isLimit) {
        String limit = "20";
        // isLimit must not be null, because equals is called on it. Any value other than "0"
        // always gives "20".
        if (isLimit.equals("0")) {
            if (total == 0) {
                return limit;
            } else if (total < 20) {
                return limit;
            }

            // Examples: with isLimit "0", a total of 0 gives "20", a total of 15 gives "20" and a
            // total of 35 gives "35".
            return "" + total;
        }

        return limit;
    }

    public static void cancelWikiEditRequest(ICacheModifiedListener listener, String attachmentID) {
        String[] request_params = new String[1];

        // The session id is the only parameter sent when the wiki lock is released.
        request_params[0] = Engage.sessionId;
        String urlString = Constants.JSON_GET_URL + "wikis/" + attachmentID + "/release_lock.json";

        Transaction transaction = new Transaction(1, "PUT", urlString, Utility.getCookie(), 571, request_params, Cache.responseHandler, listener, attachmentID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void clearCustomStatus(ICacheModifiedListener listener) {

        String urlString = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("v2/custom_status").toString();

        String[] obj = new String[0];

        Transaction transaction = new Transaction(1, "DELETE", urlString, Utility.getCookie(), 582, obj, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

        // Local status is cleared as soon as the DELETE is queued, without waiting for the
        // server's answer.
        Engage.myUser.customStatusModel = null;

        // The status is held in three places: the own user, this user's entry in the colleague
        // cache and Engage. All three are cleared so every view shows the same state. The
        // colleague entry may be missing from the cache, hence the null check.
        EngageUser colleague = MAColleaguesCache.getColleague(Engage.felixId);
        if (colleague != null) {
            colleague.customStatusModel = null;
        }

        Engage.customStatusModel = null;
    }

    public static void colleaguesOlderMessagesRequest(String colleagueId, int offset, String updated_from, String sortOrder, ICacheModifiedListener listener, String feedTypeParam) {

        final String OFFSET = "&offset=";
        String urlString = new StringBuilder()
                .append(Constants.JSON_GET_URL)
                .append("feeds/wall.json?all_comments=N&wall_user_id=")
                .append(colleagueId)
                .append(OFFSET)
                .append(offset)
                .toString();

        // feedTypeParam is appended exactly as given, so it must carry its own leading "&". It
        // must not be null.
        if (!feedTypeParam.isEmpty()) {
            urlString = new StringBuilder()
                    .append(urlString)
                    .append(feedTypeParam).toString();
        }

        // The first page (offset 0) has no updated_from. Later pages add it, e.g.
        // "...&wall_user_id=7&offset=20&updated_from=<value>".
        if (offset != 0) {
            urlString = new StringBuilder().append(urlString).append("&updated_from=").append(updated_from).toString();
        }

        // Slot order matters: session, offset, page size 20, "2", then the sort order.
        String[] request_params = new String[5];
        request_params[0] = Engage.sessionId;
        request_params[1] = offset + "";
        request_params[2] = "20";
        request_params[3] = "2";
        request_params[4] = sortOrder;

        Transaction mTransaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 58, request_params, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }

    public static void createDocumentPublicLinkRequest(ICacheModifiedListener listener, Context con, String sub_id, boolean isLink) {

        // With no network the method returns without queuing anything or notifying the listener.
        if (Utility.isNetworkAvailable(con)) {
            String urlString;

            // isLink true targets a folder and false targets a file. Both use the same make_public
            // endpoint shape.
            if (isLink) {
                urlString = new StringBuilder()
                        .append(Constants.JSON_GET_URL)
                        .append("v2/folders/")
                        .append(sub_id)
                        .append("/make_public.json")
                        .toString();
            } else {
                urlString = new StringBuilder()
                        .append(Constants.JSON_GET_URL)
                        .append("v2/files/")
                        .append(sub_id)
                        .append("/make_public.json")
                        .toString();
            }

            Transaction transaction = new Transaction(1, "POST", urlString, Utility.getCookie(),
                    447, null, Cache.responseHandler, listener, sub_id, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void deleteAdvanceTask(String taskId, ICacheModifiedListener listener, AdvancedTask task) {
        String params[] = new String[1];
        String urlString = new StringBuilder().append(Constants.JSON_DELETE_TASK_URL)
                .append(taskId).append(".json").toString();

        Transaction transaction = new Transaction(1, "DELETE", urlString, Utility.getCookie(), 105, params, Cache.responseHandler, listener, task);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deleteCourseAnswer(ICacheModifiedListener listener,
                                          String courseId,
                                          String questionId,
                                          String answerId) {
        String[] obj = new String[1];
        obj[0] = answerId;

        String urlString;

        urlString = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("v2/learn/courses/").append(courseId).append("/course_questions/")
                .append(questionId).append("/course_answers/")
                .append(answerId).toString();

        Transaction transaction;
        transaction = new Transaction(1, "DELETE",
                urlString, Utility.getCookie(), 634, obj, Cache.responseHandler, listener, questionId, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deleteCourseQuestion(ICacheModifiedListener listener,
                                            String courseId,
                                            String questionId) {
        String[] obj = new String[1];
        obj[0] = questionId;

        String urlString;

        urlString = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("v2/learn/courses/").append(courseId).append("/course_questions/")
                .append(questionId).append(".json").toString();

        Transaction transaction;
        transaction = new Transaction(1, "DELETE",
                urlString, Utility.getCookie(), 644, obj, Cache.responseHandler, listener, questionId, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deleteCourseReview(ICacheModifiedListener listener,
                                          String courseId,
                                          String reviewId) {
        String[] params = new String[1];
        params[0] = reviewId;

        String urlString = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("v2/learn/courses/")
                .append(courseId)
                .append("/learn_ratings/")
                .append(reviewId)
                .append(".json")
                .toString();

        Transaction mTransaction = new Transaction(1,
                "DELETE", urlString, Utility.getCookie(), 625, params, Cache.responseHandler, listener, courseId, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }

    public static void deleteCustomStatusList(ICacheModifiedListener listener, CustomStatusModel customStatusModel, int position) {

        String urlString = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("v2/custom_status/").append(customStatusModel.getId()).append(".json").toString();

        String[] obj = new String[0];

        Transaction transaction = new Transaction(1, "DELETE", urlString, Utility.getCookie(), 582, obj, Cache.responseHandler, listener, customStatusModel, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void deletePriorityRequest(ICacheModifiedListener listener, ToDoItem.Priority priority) {
        String urlString = new StringBuilder().append(Constants.JSON_GET_URL).append("todos/")
                .append(priority.id).append("/delete_section.json").toString();

        Transaction transaction = new Transaction(1, "DELETE", urlString, Utility.getCookie(), 448, null, Cache.responseHandler, listener, priority, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void downloadVCard(DownloadTransaction mTransaction, String userID, MFile attachment) {
        // The URL and content type are written onto the attachment before the status check, so the
        // attachment is changed even when no download is queued.
        attachment.documentUrl = new StringBuilder().append(Constants.JSON_GET_URL).append("/v2/users/").append(userID).append(".json?get_vcard=true").toString();
        attachment.contentType = "text/x-vcard";

        int fileDownloadStatus = attachment.fileDownloadStatus;
        // A download is queued only when the status is neither 0 nor 1. Any other status,
        // including negative values, starts a new download with isSavedOnly reset.
        if (fileDownloadStatus != 1 && fileDownloadStatus != 0) {
            attachment.isSavedOnly = false;
            TransactionQManager.getInstance().addDownloadAttToQueue(mTransaction, attachment);
        }
    }

    public static void editCourseAnswer(ICacheModifiedListener listener,
                                        String courseId,
                                        String questionId,
                                        String answerId,
                                        String answerText) {

        String[] obj = new String[1];
        obj[0] = answerText;

        String urlString;

        urlString = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("v2/learn/courses/").append(courseId).append("/course_questions/")
                .append(questionId).append("/course_answers/")
                .append(answerId).append(".json").toString();

        Transaction transaction;
        transaction = new Transaction(1, "PUT",
                urlString, Utility.getCookie(), 633, obj, Cache.responseHandler, listener, questionId, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void editCourseQuestion(ICacheModifiedListener listener,
                                          String courseId,
                                          String questionId,
                                          String questionText) {

        String[] obj = new String[1];
        obj[0] = questionText;

        String urlString;

        urlString = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("v2/learn/courses/").append(courseId).append("/course_questions/")
                .append(questionId).append(".json").toString();

        Transaction transaction;
        transaction = new Transaction(1, "PUT",
                urlString, Utility.getCookie(), 643, obj, Cache.responseHandler, listener, questionId, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void editTeamRequest(String teamId, ICacheModifiedListener listener, HashMap jobj, String TeamName, String TeamDesc, boolean isPrivate, boolean allowInvites, int teamTypePos) {

        String urlString = new StringBuilder()
                .append(Constants.JSON_GET_URL)
                .append("conversations/")
                .append(teamId)
                .append(".json").toString();

        String[] params = new String[5];
        params[0] = TeamName;
        params[1] = TeamDesc;
        // Wire codes: private "R" or public "P", invites "Y" or "N", and team type "E" only for
        // position 0, with "A" for every other position.
        params[2] = isPrivate ? "R" : "P";
        params[3] = allowInvites ? "Y" : "N";
        params[4] = teamTypePos == 0 ? "E" : "A";

        Transaction transaction = new Transaction(1, "PUT", urlString, Utility.getCookie(),
                30, params, Cache.responseHandler, listener, jobj, 1);

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void flagCourseAnswer(ICacheModifiedListener listener,
                                        String reason,
                                        String courseId,
                                        String answerId) {

        String[] obj = new String[3];
        obj[0] = courseId;
        // The reason is trimmed before sending and must not be null. Slot order is course id,
        // reason, answer id.
        obj[1] = reason.trim();
        obj[2] = answerId;

        String urlString = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/course_answers/")
                .append(answerId).append("/flagged.json").toString();

        Transaction transaction = new Transaction(1, "POST", urlString, Utility.getCookie(), 640, obj, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void flagCourseReview(ICacheModifiedListener listener,
                                        String reason,
                                        String courseId,
                                        String reviewId) {

        String[] obj = new String[3];
        obj[0] = courseId;
        // Same layout as an answer flag, with the review id in the last slot. The reason must not
        // be null.
        obj[1] = reason.trim();
        obj[2] = reviewId;

        String urlString = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/reviews/")
                .append(reviewId).append("/flagged.json").toString();

        Transaction transaction = new Transaction(1, "POST", urlString, Utility.getCookie(), 630, obj, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getAWSCredentials(ICacheModifiedListener listener) {

        // Nothing is queued while Engage.completeUrl is null, and the listener gets no call in
        // that case.
        if (Engage.completeUrl != null) {
            String url = Constants.JSON_GET_URL + "aws_creds.json?_token=" + ConfigurationCache.translationCode;

            String[] params = new String[1];

            Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 645, params, Cache.responseHandler, listener, null, 1);

            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getAckList(ICacheModifiedListener listener, String feedID, String type, int offset) {
        String urlString = new StringBuilder().append(Constants.JSON_GET_URL).append("posts/")
                .append(feedID).append("/audience.json?type=")
                .append(type)
                .append("&limit=")
                .append(50)
                .append(offset != 0 ? "&offset=" + offset : "")
                .toString();

        String[] request_params = new String[2];

        request_params[0] = feedID;
        request_params[1] = type;


        Transaction transaction;

        // The type is compared without regard to case. "ack" or "ACK" selects request type 618,
        // and every other type selects 619.
        if (type.equalsIgnoreCase("ack")) {
            transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 618, request_params, Cache.responseHandler, listener, offset, 1);
        } else {
            transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 619, request_params, Cache.responseHandler, listener, offset, 1);
        }
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getAdvancedTaskRequest(String taskId, ICacheModifiedListener listener) {
        String params[] = new String[1];
        String urlString = new StringBuilder().append(Constants.JSON_GET_TASK_URL)
                .append(taskId).append(".json").toString();

        Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 107, params, Cache.responseHandler, listener, null);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getAllCertificates(ICacheModifiedListener listener, String status, Boolean isInterviewEnabled, String user_id) {

        // A null user_id falls back to the signed-in user's felixId. isInterviewEnabled must not
        // be null, because it is unboxed. When it is true, the status filter is left out.
        String urlString = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("v2/learn/certificates.json?profile_id=")
                .append((user_id == null) ? Engage.felixId : user_id)
                .append(isInterviewEnabled ? "" : "&status=" + status)
                .toString();

        String[] request_params = new String[1];

        Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 651, request_params, Cache.responseHandler, listener, isInterviewEnabled, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getAllMySubmissionsList(ICacheModifiedListener mListener, String trackerID, int offset) {

        // Without a completeUrl nothing is queued. Otherwise up to 500 submissions are asked for
        // from the given offset.
        if (Engage.completeUrl != null) {
            String urlString = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/tracker_views/").append(trackerID)
                    .append("/get_submissions.json?limit=500&offset=")
                    .append(offset).toString();

            String[] request_params = new String[1];

            Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 648, request_params, Cache.responseHandler, mListener, offset, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void getAllNotes(ICacheModifiedListener listener, int totalcount, String sort) {

        final int limit = 200;
        String urlString = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("v2/notes.json?note_filter=All Notes")
                .append("&note_sort=")
                .append(sort).toString();
        int page = 1;
        if (totalcount != 0) {
            // Pages hold 200 notes each. The page is one past the full pages already loaded, plus
            // one more when a partial page remains: 0 loaded gives page 1, 200 gives page 2, and
            // 250 gives 200/200+1 = 2, then 3 because 50 are left over.
            page = totalcount / limit + 1;
            if (totalcount % limit != 0)
                page = page + 1;
        }
        urlString = new StringBuilder().append(urlString)
                .append("&page=").append(page)
                .append("&limit=").append(limit).toString();

        String[] request_params = new String[5];
        request_params[0] = Engage.sessionId;
        request_params[1] = totalcount + "";
        request_params[2] = "20";
        request_params[3] = "2";
        request_params[4] = "Y";

        // The computed page number travels with the transaction, so the response can be matched to
        // the page that was asked for.
        Transaction mTransaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 528, request_params, Cache.responseHandler, listener, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }

    public static void getAllQuestion(ICacheModifiedListener listener,
                                      String courseId,
                                      int pageNo) {

        // Questions are fetched 200 per page, and pageNo is passed along with the transaction.
        String urlString = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/courses/")
                .append(courseId).append("/course_questions.json?page=")
                .append(pageNo).append("&")
                .append("per_page=").append(200).toString();

        String[] request_params = new String[1];

        request_params[0] = courseId;

        Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 603, request_params, Cache.responseHandler, listener, pageNo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getAllReviews(ICacheModifiedListener listener, String courseId, int pageNo) {
        // Reviews are fetched 200 per page, and pageNo is passed along with the transaction.
        String urlString = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/learn/courses/")
                .append(courseId).append("/learn_ratings.json?page=")
                .append(pageNo).append("&")
                .append("per_page=").append(200).toString();

        String[] request_params = new String[1];
        request_params[0] = courseId;


        Transaction transaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 601, request_params, Cache.responseHandler, listener, pageNo, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void getAllStoryRequest(ICacheModifiedListener listener, String feedId, int offset) {

        String mStoryUrl = new StringBuilder().append(Constants.JSON_GET_URL)
                .append("v2/story_collection_requests/view_all_stories.json?feed_id=")
                .append(feedId).append("&limit=")
                .append(10).append("&offset=")
                .append(offset).toString();

        String[] request_params = new String[1];
        request_params[0] = feedId;

        // The offset and feed id travel with the transaction in a map, so the response can be tied
        // to the page and the feed it belongs to. Pages hold 10 stories.
        HashMap<String, Object> map = new HashMap<>();
        map.put("offset", offset);
        map.put("feedId", feedId);

        Transaction transaction = new Transaction(1, "GET", mStoryUrl, Utility.getCookie(), 574, request_params, Cache.responseHandler, listener, map, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void getAllTracker(@NotNull ICacheModifiedListener listener, int pageNo) {
        String sortOrder;
        String sortColumn;

        // trackerFilter 0 sorts active trackers by name in ascending order. Any other value sorts
        // them by last activity in descending order.
        if (ConfigurationCache.trackerFilter == 0) {
            sortOrder = "A";
            sortColumn = "name";
        } else {
            sortOrder = "D";
            sortColumn = "last_activity";
        }

        String urlString = new StringBuilder().append(Constants.JSON_GET_URL).append("v2/trackers.json?&order=")
                .append(sortOrder).append("&order_by=")
                .append(sortColumn).append("&status=active&page=")
                .append(pageNo).append("&limit=")
                .append(200).toString();

        String[] request_params = new String[0];

        Transaction mTransaction = new Transaction(1, "GET", urlString, Utility.getCookie(), 575, request_params, Cache.responseHandler, listener, pageNo, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }
}
