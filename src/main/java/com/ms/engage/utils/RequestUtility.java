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
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.model.LibraryCategoryModel;
import com.ms.engage.model.MediaGalleryItem;
import java.util.Hashtable;
import ms.imfusion.model.MModel;
import com.ms.engage.Cache.Project;
import com.ms.engage.ui.BaseActivity;
import android.text.TextUtils;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.LearnModel;
import com.ms.engage.model.ReviewsModel;
import java.util.ArrayList;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.communication.RequestEncoder;
import ms.imfusion.comm.IHttpTransactionListener;
import android.content.SharedPreferences;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import java.util.Enumeration;
import android.util.Log;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFolder;
import android.os.Build;
import android.util.Base64;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.ui.ListMemberReactionFragmentNew;
import com.ms.engage.ui.PreferenceAppender;
import java.util.List;
import ms.imfusion.model.MConversation;
import com.ms.engage.Cache.Post;
import androidx.core.app.NotificationManagerCompat;
import com.ms.engage.communication.PushService;
import java.util.Map;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import java.util.Vector;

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


    // ---- from part.2.java
    /*
     * Static helpers that build and queue network requests for courses, documents, feeds,
     * direct messages, hash tags, libraries and media gallery items.
     */

    public static void getDocumentPublicLinkRequest(ICacheModifiedListener response,
                                                    Context context, String url, boolean isFolder) {
        // When the network is unavailable, nothing is queued and the listener is never called.
        if (!Utility.isNetworkAvailable(context)) {
            return;
        }
        String linkUrl;
        if (isFolder) {
            linkUrl = Constants.JSON_GET_URL + "v2/folders/" + url + "/get_links.json";
        } else {
            linkUrl = Constants.JSON_GET_URL + "v2/files/" + url + "/get_links.json";
        }
        // Files and folders share type 446. The id is passed as the tag so the response can be
        // matched to the item.
        Transaction trans = new Transaction(1, "GET", linkUrl, Utility.getCookie(), 446,
                null, Cache.responseHandler, response, url, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);

    }

    public static void getDocumentAccessRoles(ICacheModifiedListener response, String fileId, Context context, boolean isFolder) {

        if (!Utility.isNetworkAvailable(context)) {
            return;
        }
        String url;
        if (isFolder) {
            url = Constants.JSON_GET_URL + "v2/folders/" + fileId + "/share.json";
        } else {
            url = Constants.JSON_GET_URL + "v2/files/" + fileId + "/share.json";
        }
        // Files and folders share type 378, and the id is the tag.
        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), 378,
                null, Cache.responseHandler, response, fileId, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);

    }

    public static void getDocumentAccessHistory(ICacheModifiedListener response, String documentId, Context context, int offset, boolean isFolder) {
        if (!Utility.isNetworkAvailable(context)) {
            return;
        }
        String url;
        if (isFolder) {
            url = Constants.JSON_GET_URL + "v2/folders/" + documentId + "/access_history.json?limit=20&offset=" + offset;
        } else {
            url = Constants.JSON_GET_URL + "v2/files/" + documentId + "/access_history.json?limit=20&offset=" + offset;
        }
        // Pages are fixed at 20 entries. The offset is the tag, so the handler can tell a first
        // page (offset 0) from a later one.
        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), 377,
                null, Cache.responseHandler, response, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);

    }

    public static void getDocumentRelatedActionsRequest(ICacheModifiedListener response, Context context, String fileId, boolean isFolder) {

        if (!Utility.isNetworkAvailable(context)) {
            return;
        }
        String url;
        if (isFolder) {
            url = Constants.JSON_GET_URL + "v2/folders/" + fileId + "/user_actions.json";
        } else {
            url = Constants.JSON_GET_URL + "v2/files/" + fileId + "/user_actions.json";
        }
        // Files and folders share type 381, and the id string is the tag.
        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), 381,
                null, Cache.responseHandler, response, fileId, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);

    }

    public static void getDocumentComments(ICacheModifiedListener response,
                                           String url, Context context, int pageNo) {
        if (!Utility.isNetworkAvailable(context)) {
            return;
        }
        int limit = 20;
        String commentsUrl = Constants.JSON_GET_URL + "files/" + url + "/comments.json?limit=" + limit + "&page=" + pageNo;
        // The page number also goes in the extra data as a string. Pages hold 20 comments.
        Transaction trans = new Transaction(1, "GET", commentsUrl, Utility.getCookie(), 370,
                new String[]{pageNo + ""}, Cache.responseHandler, response, url, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);

    }

    //Mediagallry
    public static void getMediaGalleryFilters(ICacheModifiedListener response, String containerId) {
        // projectId may be null, which requests the gallery-wide filters.json; a non-null id
        // inserts "<id>/" before filters.json. filterDataChanged always starts as false for this
        // request.
        HashMap<String, Object> map = new HashMap<>();
        map.put("projectId", containerId);
        map.put("filterDataChanged", false);
        String url = Constants.JSON_GET_URL + "v2/media_gallery/" + (containerId != null ? containerId + "/" : "") + "filters.json";
        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), 650,
                new String[1], Cache.responseHandler, response, map, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getMediaGalleryItems(ICacheModifiedListener response, String conversationId,
                                            String custom_media_gallery_filter, int sortType, int pageNo, String refineId) {
        String url = Constants.JSON_GET_URL + "v2/media_gallery/media.json" + "?page=" + pageNo + "&limit=" + 200;
        // Plain gallery pages use type 562, conversation galleries use 564, and refined requests
        // use 649.
        int req = 562;
        if (conversationId != null) {
            req = 564;
        }

        if (sortType == 1) {
            url += "&sort_by=pinned";
        }
        if (conversationId != null) {
            url += "&conversation_id=" + conversationId;
        }
        // A refine id overrides both earlier types and sets 649, so this check has to stay after
        // the conversation check. Otherwise 564 could replace 649.
        if (refineId != null) {
            url += "&refine=" + refineId;
            req = 649;
        }

        // The custom filter is appended as it is after "&", so it must already be a query fragment
        // such as "key=value".
        if (custom_media_gallery_filter != null && !custom_media_gallery_filter.isEmpty()) {
            url += "&" + custom_media_gallery_filter;
        }

        // The page number is the tag. The refine id is passed as extra data only when one was
        // given.
        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), req,
                refineId != null ? new String[]{refineId} : null, Cache.responseHandler, response, pageNo, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getMediaGalleryItemRelatedActionsRequest(ICacheModifiedListener response, Context context, MediaGalleryItem item) {

        if (!Utility.isNetworkAvailable(context)) {
            return;
        }
        String url;
        url = Constants.JSON_GET_URL + "v2/files/" + item.id + "/user_actions.json";
        // This uses the same type 381 as the document variant, but the whole item is the tag
        // instead of an id string. item must be non-null because its id builds the URL.
        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), 381,
                null, Cache.responseHandler, response, item, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);

    }

    //end mediagallry

    public static void getDataForAlertPost(@Nullable ICacheModifiedListener response,
                                           @Nullable String postId) {
        String url = Constants.JSON_GET_URL + "posts/" + postId + "/get_alert_post_details.json";
        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(),
                617, new String[]{},
                Cache.responseHandler, response, postId, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getAttachmentBoxUrlRequest(MModel msgModel, ICacheModifiedListener response) {
        // msgModel must be non-null because its id builds the URL. The model itself is the tag.
        String url = Constants.JSON_GET_URL + "files/" + msgModel.id + "/get_box_view_url.json";
        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), 350, new String[]{},
                Cache.responseHandler, response, msgModel, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getDirectMessageRequest(ICacheModifiedListener response) {
        // The offset is the number of direct messages already parsed, so the next call continues
        // after them. Before the first parse it stays 0 and no paging parameters are added.
        int offset = 0;
        if (FeedsCache.directMessagesParsed) {
            offset = FeedsCache.directMessagesList.size();
        }

        String whatstapp_url = Constants.JSON_GET_URL + "feeds/direct_messages.json?all_comments=N";
        if (offset != 0) {
            // A single cached message sends only the offset; from two messages on, the last one's
            // updatedAt is sent as updated_from as well. For example, 25 parsed messages give
            // "&updated_from=<updatedAt of item 24>&offset=25".
            if (offset != 0 && offset > 1) {
                whatstapp_url += "&updated_from=" + ((Feed) FeedsCache.directMessagesList.get(offset - 1)).updatedAt;
            }
            whatstapp_url += "&offset=" + offset;
        }
        String[] directMessageRequest = {Engage.sessionId, offset + "", "20", "2", "Y"};

        Transaction trans = new Transaction(1, "GET", whatstapp_url, Utility.getCookie(),
                41, directMessageRequest,
                Cache.responseHandler, response, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);

    }

    public static void getFeedSetting(ICacheModifiedListener response) {
        String feed_setting_url = Constants.JSON_GET_URL + "v2/feeds/get_settings.json";
        // Same URL as getFeedFilterValues, but sent as type 589 instead of 440, so the two
        // responses are handled separately.
        Transaction trans = new Transaction(1, "GET", feed_setting_url, Utility.getCookie(),
                589, new String[]{}, Cache.responseHandler, response, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);


    }

    public static void getDMUserList(ICacheModifiedListener response, String dmId, int page) {
        // Members are requested 200 per page, and the page number is the tag.
        String url = Constants.JSON_GET_URL + "feeds/direct_messages/" + dmId + "/members.json?page=" + page + "&limit=" + 200;
        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(),
                652, new String[1],
                Cache.responseHandler, response, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getFileLikeList(String url, ICacheModifiedListener response) {
        String likeUrl = Constants.JSON_GET_URL + "likes.json?likeable_type=Attachment&likeable_id=" + url;
        Transaction trans = new Transaction(1, "GET", likeUrl, Utility.getCookie(), 348,
                new String[1], Cache.responseHandler, response, url, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getFeedConfiguration(ICacheModifiedListener response) {
        String url = Constants.JSON_GET_URL + "v2/feeds/get_primary_secondary_list.json";
        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(),
                583, new String[]{},
                Cache.responseHandler, response, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);

    }

    public static void getFeedFilterValues(ICacheModifiedListener response) {

        String whatstapp_url = Constants.JSON_GET_URL + "v2/feeds/get_settings.json";
        // Same URL as getFeedSetting, but sent as type 440.
        Transaction trans = new Transaction(1, "GET", whatstapp_url,
                Utility.getCookie(),
                440,
                new String[]{},
                Cache.responseHandler,
                response,
                null, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);

    }

    public static void getHashTagCategories(@NotNull ICacheModifiedListener listener,
                                            @NotNull String type, int page) {
        String url = Constants.JSON_GET_URL + "hash_tags/filter.json";
        // Page 0 is sent as type 614 and any later page as 615. The page number is sent as the
        // offset value, and type must be non-null because equalsIgnoreCase is called on it.
        int transactionId = 614;
        if (page != 0) {
            url = url + "?limit=50&offset=" + page;
            transactionId = 615;
        } else {
            // POPULAR is left without a query string here because the POPULAR branch below begins
            // one with "?type=P". A page-0 POPULAR call gives
            // "hash_tags/filter.json?type=P&limit=20", and a page-0 SUPER call gives
            // "hash_tags/filter.json?limit=50&type=S".
            if (!type.equalsIgnoreCase("POPULAR")) {
                url = url + "?limit=50";
            }
        }
        if (type.equalsIgnoreCase("SUPER")) {
            url = url + "&type=S";
        } else if (type.equalsIgnoreCase("POPULAR")) {
            url = url + "?type=P&limit=20";
        }

        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(),
                transactionId, new String[]{type}, Cache.responseHandler, listener, type, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getFeedAdvanceTaskRequest(String postId, ICacheModifiedListener response, AdvancedTask task) {
        String whatstapp_url = Constants.JSON_GET_TASK_FEED_URL + postId + "/feed.json?comment_limit=15";
        Transaction trans = new Transaction(1, "GET", whatstapp_url, Utility.getCookie(), 108,
                new String[1], Cache.responseHandler, response, task);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    /**
     * The extra data holds the felix id, conversation id, session id and user ids, in that order.
     */
    public static void getChatMsgAckOverHttp(String userIds, ICacheModifiedListener response, Hashtable h, String conversationId) {
        String url = Constants.JSON_GET_URL + "httpsMessaging";
        Transaction trans = new Transaction(1, "POST", url, Utility.getCookie(),
                299, new String[]{Engage.felixId,
                conversationId, Engage.sessionId, userIds},
                Utility.getresponseHandler(), response, h, 1);
        // This POST goes to the HTTP message queue with the handler from Utility, unlike the other
        // requests, which go to the RoR queue with Cache.responseHandler.
        TransactionQManager.getInstance().addHttpMsgToQueue(trans);

    }

    public static void getAssociatedLocation(String officeId, ICacheModifiedListener response,
                                             Context context, int page, String dimensionName) {
        if (!Utility.isNetworkAvailable(context)) {
            return;
        }
        String locationUrl = Constants.JSON_GET_URL + "v2/office_locations/get_associated_office_locations?id="
                + officeId + "&limit=" + Constants.LOCATION_ASSOCIATE_SIZE + "&page=" + page + "&dimension_name=" + dimensionName;
        Transaction trans = new Transaction(1, "GET", locationUrl, Utility.getCookie(), 471,
                null, Cache.responseHandler, response, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getAnswerVoteList(ICacheModifiedListener response, String answerId, int voteP, int offset) {
        String voteUrl = Constants.JSON_GET_URL + "v2/learn/course_answers/" + answerId + "/votings.json?vote=" + voteP;
        // 641 lists up-voters, any other vote value lists down-voters
        int msg = 641;
        if (voteP != 1) {
            msg = 642;
        }
        Transaction trans = new Transaction(1, "GET", voteUrl, Utility.getCookie(), msg,
                new String[]{answerId}, Cache.responseHandler, response, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getCompletedTodoList(boolean forced, ICacheModifiedListener response) {
        String url = Constants.JSON_GET_URL + "todos/completed.json";
        // A forced call adds is_force_refresh=true.
        if (forced) {
            url = url + "?is_force_refresh=true";
        }
        String[] CompletedTODOIdRequest = {Engage.sessionId};

        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), 169,
                CompletedTODOIdRequest, Cache.responseHandler, response, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getCompletedTodoListOther(ICacheModifiedListener response, String userId) {
        String url = Constants.JSON_GET_URL + "todos/completed.json";
        url = url + "?share_user_id=" + userId;
        String[] CompletedTODOIdRequest = {Engage.sessionId};

        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), 454,
                CompletedTODOIdRequest, Cache.responseHandler, response, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getCourseMembers(ICacheModifiedListener response, String trim, int stage, int page) {

        String url = Constants.JSON_GET_URL + "v2/learn/courses/" + trim + "/course_users.json?filter_by_stage="
                + stage + "&page=" + page + "&per_page=" + 10;
        // Stage 0 is sent as type 607 and any other stage as 608. Members are paged 10 at a time.
        int msg = 607;
        if (stage != 0) {
            msg = 608;
        }
        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), msg,
                new String[]{trim}, Cache.responseHandler, response, page, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getCourseRatings(ICacheModifiedListener response, String id) {
        String ratingUrl = Constants.JSON_GET_URL + "v2/learn/courses/" + id + "/learn_ratings.json?no_reviews=true";
        Transaction trans = new Transaction(1, "GET", ratingUrl, Utility.getCookie(), 622,
                new String[0], Cache.responseHandler, response, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getCoursePreRequisiteList(ICacheModifiedListener response, String id) {
        String preReqUrl = Constants.JSON_GET_URL + "v2/learn/courses.json?id=" + id + "&filter=prerequisite";
        Transaction trans = new Transaction(1, "GET", preReqUrl, Utility.getCookie(), 621,
                new String[0], Cache.responseHandler, response, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getCourseListOfSection(ICacheModifiedListener response, String categoryId
            , String categoryCode, String categoryDescription) {
        // The category filter is taken from Cache.selectedCourseCategoryID, and "0" means no
        // filter. That field must be non-null. categoryId only travels as the transaction tag.
        String coursesList = Constants.JSON_GET_URL + "v2/learn/course_catalog.json" +
                (Cache.selectedCourseCategoryID.equals("0") ? "" : "?category=" + Cache.selectedCourseCategoryID);
        Transaction trans = new Transaction(1, "GET", coursesList, Utility.getCookie(), 596,
                new String[0], Cache.responseHandler, response, categoryId, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getCourseCategories(ICacheModifiedListener response) {

        String file_list_url = Constants.JSON_GET_URL + "v2/learn/course_categories.json";
        Transaction trans = new Transaction(1, "GET", file_list_url, Utility.getCookie(), 595,
                new String[0], Cache.responseHandler, response, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    /**
     * lite is a Boolean and is unboxed below, so it must not be null. A lite request adds
     * "?lite=true" and uses type 660 instead of 659.
     */
    public static void getCurriculumContent(ICacheModifiedListener response, String id, Boolean lite) {
        String curriculumUrl = Constants.JSON_GET_URL + "v2/learn/courses/" + id + "/curriculum_details.json" + ((lite) ? "?lite=true" : "");
        int msg = 659;
        if (lite) {
            msg = 660;
        }
        Transaction trans = new Transaction(1, "GET", curriculumUrl, Utility.getCookie(), msg,
                new String[0], Cache.responseHandler, response, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getCourseDetail(ICacheModifiedListener response, String id, boolean isdeeplink) {
        // A deep-link request fetches the lite course detail and uses type 624 instead of 600.
        String courseUrl = Constants.JSON_GET_URL + "v2/learn/courses/" + id + ".json" + ((isdeeplink) ? "?lite=true" : "");
        int msg = 600;
        if (isdeeplink) {
            msg = 624;
        }
        Transaction trans = new Transaction(1, "GET", courseUrl, Utility.getCookie(), msg,
                new String[0], Cache.responseHandler, response, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getCourseCatalog(ICacheModifiedListener response, String id, int offset) {
        // An id of null or "" adds no category, "-1" adds "&uncategorized=true", and any other id
        // adds "&category=<id>". For example, id "7" with offset 2 gives
        // "course_catalog.json?page=2&limit=500&category=7".
        String courseUrl = Constants.JSON_GET_URL + "v2/learn/course_catalog.json?page=" + offset + "&limit=" + 500 + (((id != null && !id.equals("") && !id.equals("-1")) ? "&category=" + id : "")) + ((id != null && id.equals("-1")) ? "&uncategorized=true" : "");
        Transaction trans = new Transaction(1, "GET", courseUrl, Utility.getCookie(), 594,
                new String[]{id}, Cache.responseHandler, response, offset, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getLibraryList(ICacheModifiedListener response) {
        // Nothing is queued while Engage.completeUrl is null.
        if (Engage.completeUrl == null) {
            return;
        }
        String url = Constants.JSON_GET_URL + "users/libraries" + "/get_libraries.json";

        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), 646, new String[1]
                , Cache.responseHandler, response, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    public static void getLibraryItemsList(ICacheModifiedListener response, String libId, LibraryCategoryModel libraryItem, boolean isRefresh) {
        // Library requests are not queued while Engage.completeUrl is null.
        if (Engage.completeUrl == null) {
            return;
        }

        // On a refresh the list is fetched from offset 0. Otherwise the offset is the number of
        // items already held, so 200 held items fetch the next page from offset 200. libraryItem
        // must be non-null in both cases, because its id is part of the URL.
        int offset = 0;
        if (!isRefresh) {
            offset = libraryItem.getItemList().size();
        }

        String url = Constants.JSON_GET_URL + "users/libraries/" + libId + "/categories/" + libraryItem.getId() + "/library_items/get_library_items.json?limit=" + 200 + "&offset=" + offset;
        // The handler gets both the category model and the offset it was fetched from. The offset
        // is stored under the "page" key.
        HashMap<String, Object> map = new HashMap<>();
        map.put("model", libraryItem);
        map.put("page", offset);
        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(), 647, new String[1]
                , Cache.responseHandler, response, map, 1);
        TransactionQManager.getInstance().addRoRToQueue(trans);
    }

    // ---- from part.3.java
    // Static helpers that build remote request URLs and parameters for notes, office locations,
    // trackers, posts, learning, to-dos and feeds, then queue each one as a transaction.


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

    // ---- from part.4.java
    /*
     * Static helpers that each build one Transaction and add it to the TransactionQManager queue.
     * Every request carries the current cookie and is answered through Cache.responseHandler. The int
     * after the cookie is the transaction id.
     */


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

    // ---- from part.5.java
    // Builds server requests and queues them as transactions.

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

    // ---- from part.6.java
    /*
     * Static helpers that each build one Transaction and queue it; URLs are rooted at
     * Constants.JSON_GET_URL, and the integer after the cookie differs per request kind
     * (sendCompanyInfoRequest picks 330, 327 or 328 by URL shape).
     */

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

    // ---- from part.7.java
    /*
     * Static helpers that each build one Transaction and add it to the TransactionQManager queue. None
     * of them waits for a reply; results arrive through the handler and listener passed into the
     * Transaction.
     */

	/**
	 * Request types come in pairs per filter: 337/338 pinned, 521/522 approvals, 463/465 archived
	 * and 462/464 drafts. Any other type falls back to the pinned filter and never adds an offset
	 * to the URL.
	 */
	public static void sendDMWatchedFeedRequest(ICacheModifiedListener iCacheModifiedListener, Context context, int requestType) {
			// Only Engage.completeUrl is checked, but the URL itself is built from
			// Constants.JSON_GET_URL. When completeUrl is null, nothing is queued and the listener
			// is not called.
			String strurl= Engage.completeUrl;
			if(strurl != null) {
				String strUrl = Constants.JSON_GET_URL;
				int nextOffset = 0;
				strUrl = strUrl + "feeds/direct_messages.json?all_comments=" + "N";
				// The second request type of each pair reloads from the start, without an offset
				if (requestType == 337 || requestType == 338) {
					strUrl = strUrl + "&filter=P";
					nextOffset = FeedsCache.pinnedDirectMessagesList.size();
					// The URL gets an offset only for the first type of the pair and only when
					// more than one feed is cached. For example, with 20 pinned feeds and type 337
					// it gains "&updated_from=<updatedAt of item 19>&offset=20". With 0 or 1
					// cached feeds it stays unpaged.
					if (nextOffset != 0 && requestType != 338 && nextOffset > 1) {
						String lastFeedUpdatedAt = FeedsCache.pinnedDirectMessagesList.get(nextOffset - 1).updatedAt;
						strUrl = strUrl + "&updated_from=" + lastFeedUpdatedAt + "&offset=" + nextOffset;
					}
				} else if (requestType == 521 || requestType == 522) {
					strUrl = strUrl + "&filter=AR";
					nextOffset = FeedsCache.approvalsDirectMessagesList.size();
					if (nextOffset != 0 && requestType != 522 && nextOffset > 1) {
						String lastFeedUpdatedAt = ((Feed) FeedsCache.approvalsDirectMessagesList.get(nextOffset - 1)).updatedAt;
						strUrl = strUrl + "&updated_from=" + lastFeedUpdatedAt + "&offset=" + nextOffset;
					}
				} else if (requestType == 463 || requestType == 465) {
					strUrl = strUrl + "&filter=R";
					nextOffset = FeedsCache.archivedDirectMessagesList.size();
					if (nextOffset != 0 && requestType != 465 && nextOffset > 1) {
						String lastFeedUpdatedAt = ((Feed) FeedsCache.archivedDirectMessagesList.get(nextOffset - 1)).updatedAt;
						strUrl = strUrl + "&updated_from=" + lastFeedUpdatedAt + "&offset=" + nextOffset;
					}
				} else if (requestType == 462 || requestType == 464) {
					strUrl = strUrl + "&filter=D";
					nextOffset = FeedsCache.draftDirectMessagesList.size();
					if (nextOffset != 0 && requestType != 464 && nextOffset > 1) {
						String lastFeedUpdatedAt = ((Feed) FeedsCache.draftDirectMessagesList.get(nextOffset - 1)).updatedAt;
						strUrl = strUrl + "&updated_from=" + lastFeedUpdatedAt + "&offset=" + nextOffset;
					}
				} else {
					strUrl = strUrl + "&filter=P";
					nextOffset = FeedsCache.pinnedDirectMessagesList.size();
				}
				// This is the cached list size even when the URL carries no offset, so params and
				// URL can disagree for the reload types.
				String nextOffsetStr = "" + nextOffset;
				String strpublicMessage = "2";
				String isTeam = "";
				String isSync = "Y";

				// Params are positional: session, offset, page size 20, message kind "2", empty
				// team and sync "Y". Keep this order when adding fields.
				String[] params = new String[]{Engage.sessionId, nextOffsetStr, "20", strpublicMessage, isTeam, isSync};
				Transaction objTrans;
				objTrans = new Transaction(1, "GET", strUrl, Utility.getCookie(), requestType, params, Cache.responseHandler, iCacheModifiedListener, null, 1);
				TransactionQManager.getInstance().addRoRToQueue(objTrans);
			}
	}
    public static void sendDeactivateUserRequest(String mUserIds, ICacheModifiedListener iCacheModifiedListener) {
        String userURLLabel = "users/change_user_state.json?user_ids=";
        // The ids go into the query string as given, so the caller must pass them already joined.
        // The state is fixed to "S". The same id string is also the transaction tag.
        String url = Constants.JSON_GET_URL + userURLLabel + mUserIds + "&new_state=" + "S";
        Transaction objTrans;
        objTrans = new Transaction(1, "PUT", url, Utility.getCookie(), 282, new String[0], Cache.responseHandler, iCacheModifiedListener,mUserIds, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDeclineStoryRequest(ICacheModifiedListener iCacheModifiedListener, String sID) {
        String[] params = new String[]{sID};
        String url = Constants.JSON_GET_URL + "v2/story_collection_requests/decline_story_request.json";
        Transaction objTrans;
        objTrans = new Transaction(1, "POST", url, Utility.getCookie(), 573, params, Cache.responseHandler, iCacheModifiedListener, sID, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDeleteAllNotifications(ICacheModifiedListener iCacheModifiedListener) {
        String nitificationURL = "users/notifications/delete_all.json";
        String url = Constants.JSON_GET_URL+ nitificationURL;
        Transaction objTrans;
        objTrans = new Transaction(1, "DELETE", url, Utility.getCookie(), 592, null, Cache.responseHandler, iCacheModifiedListener,null, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);

    }


    public static void sendDeleteCommentRequest(Comment deletedComment, ICacheModifiedListener iCacheModifiedListener, String strCount) {
        String url = Constants.JSON_GET_URL+ Constants.JSON_COMMENT_URL+deletedComment.id+ ".json";
        // Positional order is option id, count, then parent id.
        String[] params = new String[] {deletedComment.optionID, strCount, deletedComment.parentID};
        Transaction objTrans;
        objTrans = new Transaction(1, "DELETE", url, Utility.getCookie(), 9, params, Cache.responseHandler, iCacheModifiedListener, deletedComment.id, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDeleteConversationMessageRequest(String teamID, String msgID,
                                                            ICacheModifiedListener iCacheModifiedListener) {
        String strurl= Constants.JSON_GET_URL;
        // In Java a null base would be concatenated as the text "null". The check skips queuing
        // instead, with no callback.
        if(strurl != null) {
            String[] params = new String[] {msgID, teamID};
            String url = Constants.JSON_GET_URL + "conversations/" + teamID + "/delete_conv_msg.json";
            Transaction objTrans;
            // The same params array is passed both as request params and as the transaction tag.
            objTrans = new Transaction(1, "POST", url, Utility.getCookie(), 285, params, Utility.getresponseHandler(), iCacheModifiedListener, params, 1);
            TransactionQManager.getInstance().addRoRToQueue(objTrans);
        }
    }

    public static void sendDeleteConversationMultipleMessageRequest(String teamID, String messageIDs, boolean isDeleteLocal, ICacheModifiedListener iCacheModifiedListener) {
        String strurl = Constants.JSON_GET_URL;
        if (strurl != null) {
            // The flag travels as the text "true" or "false".
            String[] params = new String[]{messageIDs, teamID, (isDeleteLocal ? "true" : "false")};
            String url = Constants.JSON_GET_URL + "conversations/" + teamID + "/delete_conv_msgs.json";
            Transaction objTrans;
            objTrans = new Transaction(1, "POST", url, Utility.getCookie(), 353, params, Utility.getresponseHandler(), iCacheModifiedListener, params, 1);
            TransactionQManager.getInstance().addRoRToQueue(objTrans);
        }
    }

    public static void sendDeleteConversationRequest(String teamID, ICacheModifiedListener iCacheModifiedListener, IHttpTransactionListener iHttpTransactionListener) {
        String url = Constants.JSON_GET_URL + "teams/" + teamID + ".json";

        Transaction objTrans;
        // This one replies to the caller's transaction listener instead of Cache.responseHandler.
        objTrans = new Transaction(1, "DELETE", url, Utility.getCookie(), 283, new String[0], iHttpTransactionListener, iCacheModifiedListener, teamID, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDeleteFeedRequest(Feed deletedFeed, final String strCount, ICacheModifiedListener iCacheModifiedListener) {
        String url = Constants.JSON_GET_URL+Constants.JSON_FEEDS+deletedFeed.feedId+".json";
        String[] params = new String[] {strCount};
        Transaction objTrans;
        objTrans = new Transaction(1, "DELETE", url, Utility.getCookie(), 7, params, Cache.responseHandler, iCacheModifiedListener, deletedFeed.feedId, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }
    public static void sendDeleteFolderFileRequest(ICacheModifiedListener iCacheModifiedListener, String elementId, boolean isFolder) {
        String strBaseUrl = Constants.JSON_GET_URL;
        String url = "";
        Transaction objTrans;
        if(isFolder) {
            url = strBaseUrl + "folders/" + elementId + ".json";
        } else {
            url = strBaseUrl + "files/" + elementId + ".json";
        }

        // Folders and files share request type 368. The element id is only in params, and the tag
        // is null.
        objTrans = new Transaction(1, "DELETE", url, Utility.getCookie(), 368, new String[]{elementId}, Cache.responseHandler, iCacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDeleteNotification(ICacheModifiedListener iCacheModifiedListener, EngageNotification notification, int position) {
        String nitificationURL = "users/notifications/";
        String url = Constants.JSON_GET_URL + nitificationURL + notification.id + ".json";
        Transaction objTrans;
        // The notification and its list position travel in extraInfo, not in params or the tag.
        objTrans = new Transaction(1, "DELETE", url, Utility.getCookie(), 413, null, Cache.responseHandler, iCacheModifiedListener, null, 1);
        HashMap<String,Object> extraInfo = new HashMap<String,Object>();
        extraInfo.put("notification", notification);
        extraInfo.put("position",position);

        objTrans.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDeletePost(ICacheModifiedListener iCacheModifiedListener, String postID, Context applicationContext, boolean isWiki, String feedrefID, String mProjectID) {
        // When offline, nothing is queued and the listener is not told.
        if (Utility.isNetworkAvailable(applicationContext)) {
            // The wiki URL is the default and is replaced by the posts URL when isWiki is false.
            String url = Constants.JSON_GET_URL+ "v2/wikis/"+postID+ ".json";
            if(!isWiki){
                url = Constants.JSON_GET_URL+ "posts/"+postID+ ".json";
            }
            Transaction objTrans = new Transaction(1, "DELETE", url, Utility.getCookie(), 387, null, Cache.responseHandler, iCacheModifiedListener, postID, 1);
            HashMap<String,Object> extraInfo = new HashMap<String,Object>();
            extraInfo.put("postID", postID);
            extraInfo.put("feedID", feedrefID);
            extraInfo.put("projectID",mProjectID);
            objTrans.extraInfo = extraInfo;
            TransactionQManager.getInstance().addRoRToQueue(objTrans);
        }
    }

    public static void sendDeviceWipedOut(ICacheModifiedListener iCacheModifiedListener, Context context, String accessToken, String refreshToken) {
        // This URL is built from the domain and host directly over https, not from
        // Constants.JSON_GET_URL.
        String url = "https://" + Engage.domain + "." + Engage.url + "/api/access.json";
        String deviceId = Utility.getDeviceId(context);

        String[] params = new String[]{deviceId, accessToken, refreshToken};
        Transaction objTrans;
        objTrans = new Transaction(1, "PUT", url, Utility.getCookie(), 57, params, Utility.getresponseHandler(), iCacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDirectMessageRequest(String strMessage, String groupID, ArrayList<EngageUser> arrayList, String title, String allowComment, String time, boolean asDraft, ICacheModifiedListener iCacheModifiedListener, String wikiID, boolean extraFields) {
        String strDraft = "";
        String idsList = "";
        StringBuffer ids = new StringBuffer();
        // Recipient ids are joined with ":" and the trailing colon is cut. Users 5 and 7 give
        // "5:7". An empty list gives "".
        for (int i = 0; i < arrayList.size(); i++) {
            ids.append(arrayList.get(i).id);
            ids.append(":");
        }
        idsList = ids.toString();
        if(!idsList.isEmpty())
        {
            idsList = idsList.substring(0, idsList.length()-1);
        }
        if (asDraft) strDraft = "Draft";
        Transaction objTrans;
        String tempFeedID = groupID;

        String strFTypePublicMessage = "direct";
        wikiID = wikiID != null ? wikiID : "";
        // On servers failing this version check, hasPriority is sent as "". Otherwise extraFields
        // is sent as "true" or "false".
        boolean enableDMPriority = Utility.isServerVersion13_1(EngageApp.baseAppIntsance.get().getApplicationContext());
        String hasPriority = enableDMPriority ? String.valueOf(extraFields) : "";
        // Nine positional params. The draft marker is "Draft" or "".
        String[] params = new String[]{strMessage, idsList, strFTypePublicMessage, title, allowComment, time, strDraft, wikiID, hasPriority};
        // An existing draft id is updated with PUT on its own URL. Any other group id creates a
        // message with POST. Both use request type 42.
        if (FeedsCache.isDraftFeedID(groupID))
        {
                String url = Constants.JSON_GET_URL + "feeds/direct_messages/" + groupID + "/send_or_draft_msg.json";
                objTrans = new Transaction(1, "PUT", url, Utility.getCookie(), 42, params, Cache.responseHandler, iCacheModifiedListener, null, 1);
        }
        else
        {
            String url = Constants.JSON_GET_URL + "feeds/direct_messages.json";
            objTrans = new Transaction(1, "POST", url, Utility.getCookie(), 42, params, Cache.responseHandler, iCacheModifiedListener, null, 1);
        }

        HashMap<String,Object> extraInfo = new HashMap<String,Object>();
        // The original groupID is kept under tempFeedId, because the server reply carries its own
        // feed id.
        extraInfo.put("tempFeedId",tempFeedID);
        extraInfo.put("isDraft",asDraft);
        Log.d("RequestUtility","sendDMasDraft::"+asDraft);
        objTrans.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

	public static void sendDiscardDraftWikiRequest(ICacheModifiedListener iCacheModifiedListener, String wikiIDRef) {
		String[] params = new String[] {Engage.sessionId};
		String url = Constants.JSON_GET_URL + "wikis/" + wikiIDRef+ "/discard_draft.json";
		Transaction objTrans;

		objTrans = new Transaction(1, "POST", url, Utility.getCookie(), 569, params,
				Cache.responseHandler, iCacheModifiedListener, wikiIDRef, 1);

		TransactionQManager.getInstance().addRoRToQueue(objTrans);
	}
    public static void sendDocDetailsRequest(String documentId, String projectId, ICacheModifiedListener iCacheModifiedListener) {
        String url = Constants.JSON_GET_URL + "files/"+documentId+".json";
        String[] params = new String[] {Engage.sessionId, documentId, projectId};
        Transaction objTrans;
        objTrans = new Transaction(1, "GET", url, Utility.getCookie(), 124, params, Cache.responseHandler, iCacheModifiedListener, documentId, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDocFolderRequestWithTeamID(ICacheModifiedListener iCacheModifiedListener, String teamID, Context context) {
        String url = Constants.JSON_GET_URL + "folders/" + teamID + "/files.json?include_folders=1&list_view=1&order_by=updated_at&order=desc";
        Transaction objTrans;
        objTrans = new Transaction(1, "GET", url, Utility.getCookie(), 278, new String[0], Cache.responseHandler, iCacheModifiedListener, teamID, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDocMetaDataDetailsRequest(String url, String strFullURL, ICacheModifiedListener iCacheModifiedListener) {
        String strUrl = Constants.JSON_GET_URL + "files/" + url + ".json?with_subfield=true";
        Transaction objTrans;
        objTrans = new Transaction(1, "GET", strUrl, Utility.getCookie(), 86, new String[0], Cache.responseHandler, iCacheModifiedListener, url, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDocumentComment(ICacheModifiedListener iCacheModifiedListener, String fileID, String spannedMsg, String message, String taggedUsers, Comment comment, Comment parent, Context context) {
        if (Utility.isNetworkAvailable(context)) {

            String strUrl = Constants.JSON_GET_URL+ "files/"+fileID+ "/comments.json";

            // A null message is sent as a JSON array holding one empty string.
            if (message == null) {
                message = "[\"\"]";
            }
            String strAttachment = "";
            int requestType = 33;
            // Tagged users switch the request type from 33 to 323 and are sent in the attachment
            // slot.
            if (taggedUsers != null && !taggedUsers.isEmpty()) {
                strAttachment = taggedUsers;
                requestType = 323;
            }

            // Only the first gif is sent. Unlike the edit paths, comment and its gifList are used
            // without a null check.
            String gifData = comment.gifList.isEmpty() ? "" : comment.gifList.get(0);

            String[] params = new String[] {message, spannedMsg, strAttachment, gifData};
            Transaction objTrans;
            objTrans = new Transaction(1, "POST", strUrl, Utility.getCookie(), requestType, params, Cache.responseHandler, iCacheModifiedListener, fileID, 1);
            HashMap<String,Object> extraInfo = new HashMap<String,Object>();
            extraInfo.put("dummyComment", comment);
            extraInfo.put("parentComment", parent);
            objTrans.extraInfo = extraInfo;
            TransactionQManager.getInstance().addRoRToQueue(objTrans);
        }
    }

    public static void sendDocumentFeedRequest(ICacheModifiedListener iCacheModifiedListener, int startindex, Context context, String date_for_doc) {
        String Url = Engage.completeUrl;
        if (Url != null) {
            String strUrl = Constants.JSON_GET_URL;
            strUrl = strUrl + "files/get_document_feeds.json?all_comments=" + "N";

            // The first page (index 0) omits offset and updated_from. Later pages send both, with
            // date_for_doc as the anchor.
            if (startindex != 0) {
                strUrl = strUrl + "&offset=" + startindex + "&updated_from=" + date_for_doc;
            }

            String nextOffsetStr = "" + startindex;
            String strpublicMessage = "2";
            String isTeam = "";
            String isSync = "Y";
            String[] params = new String[]{Engage.sessionId, nextOffsetStr, "20", strpublicMessage, isTeam, isSync};
            Transaction objTrans;
            objTrans = new Transaction(1, "GET", strUrl, Utility.getCookie(), 119, params, Cache.responseHandler, iCacheModifiedListener,null, 1);
            TransactionQManager.getInstance().addRoRToQueue(objTrans);
        }
    }

    public static void sendDownvoteMembersRequest(ICacheModifiedListener iCacheModifiedListener, String commentId, Object obj) {
        // The shared like list is cleared before the null check, so it is emptied even when no
        // request is sent.
        Cache.likeList.clear();
        String addUrl="";
        if(commentId != null)
        {
            addUrl = Constants.JSON_GET_URL + "comments/" + commentId + "/dislikes.json";
        }
        // A null commentId leaves the URL empty, and nothing is queued. The constructor here takes
        // no trailing argument, unlike most calls in this class.
        if (addUrl.trim().length() != 0)
        {
            String strUrl = addUrl;
            Transaction objTrans;
            objTrans = new Transaction(1, "GET", strUrl, Utility.getCookie(), 320, new String[0], Cache.responseHandler, iCacheModifiedListener, obj);
            TransactionQManager.getInstance().addRoRToQueue(objTrans);
        }
    }

    public static void sendDownvoteRequest(ICacheModifiedListener iCacheModifiedListener, String commentId, Object obj) {
        String addUrl="";
        if(commentId != null)
        {
            addUrl=Constants.JSON_GET_URL+"comments/"+commentId+"/dislike.json";

        }
        if (addUrl.trim().length() != 0) {
            String strUrl = addUrl;
            Transaction objTrans;
            // Dislike is sent as a GET, not a POST or PUT.
            objTrans = new Transaction(1, "GET", strUrl, Utility.getCookie(), 319, new String[0], Cache.responseHandler, iCacheModifiedListener,obj);
            TransactionQManager.getInstance().addRoRToQueue(objTrans);

        }
    }

    public static void sendDraftPostRequest(ICacheModifiedListener _listener, int offset) {
        String[] params = new String[] {Engage.sessionId};
        String url = Constants.JSON_GET_URL + "posts/get_drafts.json?offset=" + offset;

        int requestType = 540;
        // Offset 0 is reported as 540 (first page) and any other offset as 541. The offset is also
        // the tag, boxed as an Integer.
        if (offset != 0) {
            requestType = 541;
        }

        Transaction objTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestType, params, Cache.responseHandler, _listener, Integer.valueOf(offset), 1);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendDuplicateWiki(ICacheModifiedListener iCacheModifiedListener, String feedRefId, Context context) {

        if (Utility.isNetworkAvailable(context)) {

            String[] params = new String[]{feedRefId};
            String url = Constants.JSON_GET_URL + "v2/wikis/create_duplicate_wiki.json";
            Transaction objTransaction = new Transaction(1, "POST", url, Utility.getCookie(), 393, params, Cache.responseHandler, iCacheModifiedListener, null, 1);
            // extraInfo here is the bare feed reference string, not a map as in the other senders.
            objTransaction.extraInfo = feedRefId;
            TransactionQManager.getInstance().addRoRToQueue(objTransaction);
        }
    }
	public static void sendEditCommentRequest(Comment editedComment, String fileId, String oldMessage, String message,
											  boolean isEdited, ICacheModifiedListener iCacheModifiedListener, String taggedUsers) {
		HashMap<String,Object> extraInfo = new HashMap<String,Object>();
		String strGif = "";
		// Only the first gif is sent. A null or empty list sends "".
		if(editedComment.gifList != null && !editedComment.gifList.isEmpty())
		{
			strGif = editedComment.gifList.get(0);
		}
		String[] params;
		// Null tagged users are sent as "", so the array always has four entries.
		if(taggedUsers != null) {
			 params = new String[] {fileId, message, strGif, taggedUsers};
		} else {
			 params = new String[] {fileId, message, strGif, ""};
		}

		String url = Constants.JSON_GET_URL+ Constants.JSON_COMMENT_URL+editedComment.id+".json";
		Transaction objTrans;
		objTrans = new Transaction(1, "PUT", url, Utility.getCookie(), 219, params, Cache.responseHandler, iCacheModifiedListener, null, 1);
		extraInfo.put("comment", editedComment);
		extraInfo.put("oldMessage", oldMessage);
		extraInfo.put("isEdited", isEdited);
		objTrans.extraInfo = extraInfo;
		TransactionQManager.getInstance().addRoRToQueue(objTrans);
	}

	public static void sendEditFeedRequest(Feed editedFeed, String subject, String oldMessage, String message, String allowComments,
										   String scheduledTime, String location, boolean isEdited, ICacheModifiedListener iCacheModifiedListener, String taggedUser) {
		HashMap<String,Object> extraInfo = new HashMap<String,Object>();
		String strGif = "";
		if(editedFeed.gifList != null && !editedFeed.gifList.isEmpty())
		{
			strGif = (String) editedFeed.gifList.get(0);
		}

		String[] params;

		// taggedUser must not be null. Empty gives six params, otherwise a seventh is appended.
		if(taggedUser.isEmpty()) {
			params = new String[]{subject,message, allowComments, scheduledTime, location, strGif};
		} else {
			params = new String[]{subject, message, allowComments, scheduledTime, location, strGif, taggedUser};
		}

		String url = Constants.JSON_GET_URL+ Constants.JSON_FEEDS+editedFeed.feedId+ ".json";
		Transaction objTrans;
		objTrans = new Transaction(1, "PUT", url, Utility.getCookie(), 216, params, Cache.responseHandler, iCacheModifiedListener, null, 1);
		extraInfo.put("feed", editedFeed);
		extraInfo.put("oldMessage", oldMessage);
		extraInfo.put("isEdited", isEdited);
		objTrans.extraInfo = extraInfo;
		TransactionQManager.getInstance().addRoRToQueue(objTrans);
	}

	public static void sendEditPollRequest(Feed pollFeed, String subject, String oldMessage, String message, String prevMessage, String prevTime,
										   String prevAllowComment, ICacheModifiedListener iCacheModifiedListener, String taggedUsers) {
        // The first param is oldMessage, not the subject.
        String[] params = new String[]{oldMessage, subject, message, taggedUsers};

        String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + "poll/" + pollFeed.feedId + ".json";

		HashMap<String,Object> extraInfo = new HashMap<String,Object>();
		extraInfo.put("feed", pollFeed);
		extraInfo.put("prevMessage", prevMessage);
		extraInfo.put("prevTime", prevTime);
		extraInfo.put("prevAllowComment", prevAllowComment);
		Transaction objTrans;
		// The previous values go in the tag object, and objTrans.extraInfo is left unset.
		objTrans = new Transaction(1, "PUT", url, Utility.getCookie(), 332, params, Cache.responseHandler, iCacheModifiedListener, extraInfo, 1);
		TransactionQManager.getInstance().addRoRToQueue(objTrans);
	}
    public static void sendEditProfileRequest(String[] params, HashMap<String, Object> sendData, ICacheModifiedListener iCacheModifiedListener) {
        String url = Constants.JSON_GET_URL+ "users.json";
        Transaction objTrans;
        // The caller builds params. sendData only travels as the tag.
        objTrans = new Transaction(1, "PUT", url, Utility.getCookie(), 35, params, Utility.getresponseHandler(), iCacheModifiedListener, sendData, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    // ---- from part.8.java
    /*
     * Builds request URLs and queues a Transaction for each on TransactionQManager. The request code
     * picked here tells Cache.responseHandler how to handle the reply. Several methods use one code
     * for a first page and another for later pages.
     */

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
			String guid = dummyComment.gifList.get(0);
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
			AdvancedDocument	parentFolder 		= DocsCache.masterDocsList.get(folderRefId);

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

    // ---- from part.9.java
    /*
     * Builds and queues network requests.
     */


    public static void sendIdeaRequest(String ideaMssg, String ideaType,
                                   String ideaUserTeamID, String tempFeedMessage, String tempFeedId,
                                   ICacheModifiedListener listener, String notified_user_ids, String otherInfo) {

        // The one-slot array is a placeholder that is always replaced below. Every branch yields
        // eight entries: the transaction id as text first, an always-empty fourth entry, and ""
        // standing in for a missing notified_user_ids or otherInfo.
        Transaction rbTrx = new Transaction( 1, "POST", Constants.JSON_POST_IDEA_URL, Utility.getCookie(), 60, new String[1], Cache.responseHandler, listener, null, 1 );

        if (notified_user_ids != null && !notified_user_ids.isEmpty()) {
            if (otherInfo!= null && !otherInfo.isEmpty()) {
                rbTrx.requestParam = new String[]{rbTrx.id + "",ideaUserTeamID, tempFeedMessage,"",ideaType, ideaMssg, notified_user_ids,otherInfo};
            } else {
                rbTrx.requestParam = new String[]{rbTrx.id + "",ideaUserTeamID, tempFeedMessage,"",ideaType, ideaMssg, notified_user_ids,""};
            }
        } else {
            if (otherInfo != null && !otherInfo.isEmpty()) {
                rbTrx.requestParam = new String[]{rbTrx.id + "",ideaUserTeamID, tempFeedMessage,"",ideaType, ideaMssg, "",otherInfo};
            } else {
                rbTrx.requestParam = new String[]{rbTrx.id + "",ideaUserTeamID, tempFeedMessage,"",ideaType, ideaMssg, "",""};
            }
        }

        // Unlike requestParam, these entries keep null when notified_user_ids or otherInfo are
        // null. The key names do not match their values ("myMsg" holds ideaUserTeamID), so readers
        // of extraInfo must use these exact keys.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("myMsg", ideaUserTeamID);
        hashMap.put("tempFeedId", tempFeedId);
        hashMap.put("ideaCampId",notified_user_ids);
        hashMap.put("projectid", otherInfo);
        rbTrx.extraInfo = hashMap;

        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }



public static void sendImportantChatsRequest(ICacheModifiedListener listener,String conversationId, Context context,IHttpTransactionListener mListener) {

        String url = Constants.JSON_GET_URL + "conversations/" + conversationId+"/message/get_important_messages.json";
        String[] params = {Engage.sessionId,conversationId};
        Transaction rbTrx = new Transaction( 1, "GET", url, Utility.getCookie(), 445, params,mListener,listener,conversationId, 1);
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
}

public static void sendInviteColleagueRequest(ICacheModifiedListener listener,Context context,String emails,String message,IHttpTransactionListener mListener) {

        String url = Constants.JSON_GET_URL + "users.json";
        String[] params = {emails, message};
        Transaction rbTrx = new Transaction( 1, "POST", url, Utility.getCookie(), 134, params,mListener,listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

    public static void sendLast1yrGreetingRequest(ICacheModifiedListener listener,int offSetValue) {
        String[] params = {Engage.sessionId};
        String url = Constants.JSON_GET_URL+"v2/greetings/get_greeting_feeds.json?time="+"1year";

        Transaction rbTrx;

        // A first page (offset 0) and later pages are queued under different request ids, 502 and
        // 503. offSetValue 40 gives "...time=1year&limit=20&offset=40", while 0 omits offset. The
        // page size is fixed at 20.
        if (offSetValue!= 0) {
            url = url +"&limit=20&offset=" + offSetValue;
            rbTrx = new Transaction( 1, "GET", url, Utility.getCookie(), 503, params, Cache.responseHandler, listener,offSetValue, 1  );
        } else {
            url = url +"&limit=20";
            rbTrx = new Transaction( 1, "GET", url, Utility.getCookie(), 502, params, Cache.responseHandler, listener, offSetValue, 1 );
        }

        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

public static void sendLast3MonthsGreetingRequest(ICacheModifiedListener listener,int offSetValue) {

        String[] params = {Engage.sessionId};
        String url = Constants.JSON_GET_URL+"v2/greetings/get_greeting_feeds.json?time="+"3month";

        Transaction rbTrx;

        // Same scheme as the one-year request, using ids 506 and 507.
        if (offSetValue!= 0) {
            url = url +"&limit=20&offset="+offSetValue;
            rbTrx = new Transaction( 1, "GET", url, Utility.getCookie(), 507, params, Cache.responseHandler, listener, offSetValue, 1  );
        } else {
            url = url +"&limit=20";
            rbTrx = new Transaction( 1, "GET", url, Utility.getCookie(), 506, params, Cache.responseHandler, listener, offSetValue, 1 );
        }

        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

    public static void sendLast6MonthsGreetingRequest(ICacheModifiedListener listener,int offSetValue) {
        String[] params = {Engage.sessionId};
        String url = Constants.JSON_GET_URL+"v2/greetings/get_greeting_feeds.json?time="+"6month";

        Transaction rbTrx;

        // Same scheme, using ids 504 and 505.
        if (offSetValue!= 0) {
            url = url +"&limit=20&offset="+offSetValue;
            rbTrx = new Transaction( 1, "GET", url, Utility.getCookie(), 505, params, Cache.responseHandler, listener,offSetValue, 1  );
        } else {
            url = url +"&limit=20";
            rbTrx = new Transaction( 1, "GET", url, Utility.getCookie(), 504, params, Cache.responseHandler, listener, offSetValue, 1 );
        }

        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }
    public static void sendLikeCommentRequest(Comment comment, ICacheModifiedListener listener) {
        String url = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL + comment.id + Constants.JSON_LIKE_URL;
        String[] params = {};

        Transaction rbTrx = new Transaction( 1, "POST", url, Utility.getCookie(), 123, params, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);

        // The comment is changed in place after queuing. Each call adds one to likeCount
        // regardless of iLiked.
        comment.iLiked = true;
        comment.likeCount = comment.likeCount + 1;

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("comment", comment);
        hashMap.put("type", "Like");
        rbTrx.extraInfo = hashMap;
    }

    /**
     * type must be non-null. "ALL" sends no ?type= query but is counted locally as a Like. Any
     * other unlisted type is still sent as ?type=<value>, yet no local counter changes.
     */
    public static void sendLikeFeedRequest(Feed feed, ICacheModifiedListener listener, String type) {
        String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feed.feedId + Constants.JSON_LIKE_URL;

        if(!type.equals("ALL"))
            url = url + "?type=" + type;
        // The matching post, if cached, gets the same optimistic flag and count as the feed, so
        // both views agree before the server answers. Each call adds one again, so two calls raise
        // the count by two.
        PostPageBaseModel model = Cache.getInstance().getPostFromFeedID(feed.feedId);

        String[] params = {};
        Transaction rbTrx = new Transaction( 1, "POST", url, Utility.getCookie(), 6, params, Cache.responseHandler, listener, null, 1);

        // Local state is updated before the request is queued and is not rolled back here if the
        // request fails.
        if(type.equals("Like")) {
            feed.isLiked = true;
            feed.likeCount = feed.likeCount + 1;
            if (model != null) {
                model.isLiked = true;
                model.likeCount = model.likeCount + 1;
            }

        }  else if(type.equals("SuperLike")) {
            feed.isSuperliked = true;
            feed.superlikeCount = feed.superlikeCount + 1;
            if (model != null) {
                model.isSuperliked = true;
                model.superlikeCount = model.superlikeCount + 1;
            }

        } else if(type.equals("Haha")) {
            feed.isHaha = true;
            feed.hahaCount = feed.hahaCount + 1;
            if (model != null) {
                model.isHaha = true;
                model.hahaCount = model.hahaCount + 1;
            }

        }else if(type.equals("Yay")) {
            feed.isYay = true;
            feed.yayCount = feed.yayCount + 1;
            if (model != null) {
                model.isYay = true;
                model.yayCount = model.yayCount + 1;
            }

        }else if(type.equals("Wow")) {
            feed.isWow = true;
            feed.wowCount = feed.wowCount + 1;
            if (model != null) {
                model.isWow = true;
                model.wowCount = model.wowCount + 1;
            }

        }else if(type.equals("Sad")) {
            feed.isSad = true;
            feed.sadCount = feed.sadCount + 1;
            if (model != null) {
                model.isSad = true;
                model.sadCount = model.sadCount + 1;
            }

        }else if(type.equals("ALL")) {
            feed.isLiked = true;
            feed.likeCount = feed.likeCount + 1;
            if (model != null) {
                model.isLiked = true;
                model.likeCount = model.likeCount + 1;
            }

        }

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("feed", feed);
        hashMap.put("type", type);

        rbTrx.extraInfo = hashMap;

        TransactionQManager.getInstance().addRoRToQueue(rbTrx);

    }

    public static void sendLikeFileRequest(MFile file, ICacheModifiedListener listener) {

        String url = Constants.JSON_GET_URL + "likes.json";
        String[] params = {file.id, "Attachment"};

        Transaction rbTrx = new Transaction( 1, "POST", url, Utility.getCookie(), 347, params, Cache.responseHandler, listener, file, 1);

        // Optimistic local update. The file itself is the transaction's extra object, so the
        // response can find it.
        file.isLiked = true;
        file.likeCount = file.likeCount + 1;

        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

    /**
     * Both shared like lists are cleared before the URL is checked. A call with neither id still
     * empties them and then queues nothing. reactionType must be non-null, and an empty value
     * lists every reaction.
     */
    public static void sendLikeMembersRequest(ICacheModifiedListener listener, String feedId, String commentId, int requestId, Object object, String reactionType) {

        Cache.likeList.clear();
        if (Cache.allLikeList.get(ListMemberReactionFragmentNew.getReactionTypeRequest(reactionType)) != null)
            ((List) Cache.allLikeList.get(ListMemberReactionFragmentNew.getReactionTypeRequest(reactionType))).clear();
        String url = "";

        // commentId wins when both ids are given.
        if (commentId != null) {
            if (reactionType.isEmpty()) {
                url = Constants.JSON_GET_URL + "comments/" + commentId + "/likes.json";
            } else {
                url = Constants.JSON_GET_URL + "comments/" + commentId + "/likes.json?type=" + reactionType;
            }

        } else if (feedId != null) {
            if (reactionType.isEmpty()) {
                url = Constants.JSON_GET_URL + "feeds/" + feedId + "/likes.json";
            } else {
                url = Constants.JSON_GET_URL + "feeds/" + feedId + "/likes.json?type=" + reactionType;
            }
        }

        // The url stays "" only when commentId and feedId are both null.
        if (url.trim().length() == 0) return;

        String[] params = {};

        Transaction rbTrx = new Transaction( 1, "GET", url, Utility.getCookie(), requestId, params, Cache.responseHandler, listener, object);
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

    /**
     * Mirror of sendLikeFeedRequest keyed by post.assocFeedID. The post is always updated, and the
     * feed from FeedsCache only when it is cached. Like there, it uses the same request id 6 and
     * the same "ALL" and unknown-type rules.
     */
    public static void sendLikeWikiRequest(PostPageBaseModel post, ICacheModifiedListener listener, String type) {
        String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + post.assocFeedID + Constants.JSON_LIKE_URL;

        if(!type.equals("ALL"))
            url = url + "?type=" + type;

        String[] params = {};

        Feed feed = FeedsCache.getInstance().getFeed(post.assocFeedID);
        Transaction rbTrx = new Transaction(1, "POST", url, Utility.getCookie(), 6, params, Cache.responseHandler, listener, null, 1);

        if(type.equals("Like")) {
            post.isLiked = true;
            post.likeCount = post.likeCount + 1;

            if (feed != null) {
                feed.isLiked = true;
                feed.likeCount = feed.likeCount + 1;
            }

        } else  if(type.equals("SuperLike")) {
            post.isSuperliked = true;
            post.superlikeCount = post.superlikeCount + 1;

            if (feed != null) {
                feed.isSuperliked = true;
                feed.superlikeCount = feed.superlikeCount + 1;
            }

        } else if(type.equals("Haha")) {
            post.isHaha = true;
            post.hahaCount = post.hahaCount + 1;

            if (feed != null) {
                feed.isHaha = true;
                feed.hahaCount = feed.hahaCount + 1;
            }

        }else if(type.equals("Yay")) {
            post.isYay = true;
            post.yayCount = post.yayCount + 1;

            if (feed != null) {
                feed.isYay = true;
                feed.yayCount = feed.yayCount + 1;
            }

        }else if(type.equals("Wow")) {
            post.isWow = true;
            post.wowCount = post.wowCount + 1;

            if (feed != null) {
                feed.isWow = true;
                feed.wowCount = feed.wowCount + 1;
            }

        }else if(type.equals("Sad")) {
            post.isSad = true;
            post.sadCount = post.sadCount + 1;

            if (feed != null) {
                feed.isSad = true;
                feed.sadCount = feed.sadCount + 1;
            }

        }else if(type.equals("ALL")) {
            post.isLiked = true;
            post.likeCount = post.likeCount + 1;

            if (feed != null) {
                feed.isLiked = true;
                feed.likeCount = feed.likeCount + 1;
            }

        }

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("post", post);
        hashMap.put("type", type);

        rbTrx.extraInfo = hashMap;
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

    /**
     * Sets the login flag and starts the queue's executor before anything is queued, so the login
     * transaction is added to a running queue. The password is only Base64-encoded (NO_WRAP keeps
     * it on one line), not encrypted, and getBytes() uses the platform default charset.
     */
    public static void sendLoginRequest(ICacheModifiedListener listener, Context context, String username, String password) {
        Cache.isLoginReqSend = true;
        TransactionQManager.getInstance().startThreadExecutor();
        String url = "https://" + Engage.domain+"." + Engage.url + "/api/" + "login.json";

        password = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
        SharedPreferences pref = SettingPreferencesUtility.INSTANCE.get(context);
        String temp = PreferenceAppender.appendPreference(pref, "push_notification_pref", true, new StringBuilder());

        // Positional body, eleven entries. The receiving side reads by index, so entries must not
        // be reordered or dropped. temp holds the push-notification preference as built by
        // PreferenceAppender.
        String[] sRequestBody = {"MangoMobile", username, Utility.getAppVersion( context ), password.trim(),
                Utility.getDeviceId( context ),
                Utility.getDeviceToken( context ),"android",Utility.getAppID(),temp,"Android", Build.VERSION.RELEASE};

        Transaction rbTrx = new Transaction(1, "POST", url, Utility.getCookie(),
                1, sRequestBody, Cache.responseHandler, listener, null, 1 );
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

    public static void sendLogoutRequest(ICacheModifiedListener listener, Context context) {
        Log.e("RequestUtility","listener is:: "+listener+":: Context is "+context);
        String[] sRequestBody = new String[]{"MangoMobile",Utility.getDeviceId( context ),Utility.getDeviceToken( context ),"android",Utility.getAppID()};
        String logoutURL = Constants.JSON_GET_URL + "logout.json";
        Transaction rbTrx = new Transaction( 1, "POST", logoutURL,
                Utility.getCookie(), 10, sRequestBody, Cache.responseHandler, listener,1);
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

    /**
     * Both passwords are Base64-encoded with NO_WRAP. The plain newPassword is passed as the
     * transaction's extra object.
     */
    public static void sendMAChangePasswordRequest(ICacheModifiedListener listener, Context context, String currentPassword, String newPassword) {
        String url = Constants.JSON_GET_URL + "users/change_password.json";

        String encodedNewPassword = Base64.encodeToString(newPassword.getBytes(), Base64.NO_WRAP);
        currentPassword = Base64.encodeToString(currentPassword.getBytes(), Base64.NO_WRAP);

        // App type 6 logs in as "OfficeChat" and every other type as "MangoMobile". The server
        // expects this first entry before the two passwords.
        String login_type=EngageApp.getAppType() == 6 ? "OfficeChat" : "MangoMobile";
        String[] params = {login_type,currentPassword, encodedNewPassword};

        Transaction rbTrx = new Transaction( 1, "PUT", url, Utility.getCookie(), 288, params, Utility.getresponseHandler(), listener, newPassword, 1);
                TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }
    public static void sendMADomainAvailableRequest(ICacheModifiedListener listener, Context context, String sEmailText,boolean isForCreateAccountScreen) {

        // When offline, this returns without queuing and without calling the listener.
        if (!Utility.isNetworkAvailable( context )){
           return;
        }

        // Falls back to 2 when no domain preference is stored. No cookie is sent, since this runs
        // before login. params doubles as the extra object.
        SharedPreferences pref = SettingPreferencesUtility.INSTANCE.get(context);
        int domainUrl = pref.getInt(Constants.DOMAIN_URL_PREF, 2);
        String url = "";
        if (isForCreateAccountScreen){
            url = "https://" + Utility.getSignUpUrl(domainUrl) + "/api/v2/find_your_domain.json";
        }else {
            url = "https://" + Utility.getSignUpUrl(domainUrl) + "/api/v2/find_your_domain.json";
        }

        String[] params = {sEmailText};
        Transaction rbTrx = new Transaction(1, "POST", url, null, 442, params, Cache.responseHandler, listener, params, 1);
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

    public static void sendMAForgotPasswordRequest(ICacheModifiedListener listener, Context context, String sEmailText, String sHost) {

        // A null or blank host queues nothing.
        if(sHost==null || sHost.trim().length()<=0) return;

        String url = "https://"+sHost + "/api/forgot_password.json";
        String[] params = {sEmailText};
        Transaction rbTrx = new Transaction(1, "POST", url, null, 252, params, Cache.responseHandler, listener, sEmailText, 1);
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);

    }

    public static void sendMarkChatsAsUnreadRequest(ICacheModifiedListener listener, String sConversationID) {

        // Nothing is queued until a complete URL is known.
        if(Engage.completeUrl == null) return;

        String url = Constants.JSON_GET_URL + "httpsMessaging";
        String felixId = Engage.felixId;
        String[] params = {felixId,sConversationID};

        Transaction rbTrx = new Transaction( 1, "POST", url, Utility.getCookie(), 535, params, Cache.responseHandler, listener, sConversationID, 1);
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

    public static void sendMarkEverythingAsReadRequest(ICacheModifiedListener listener, Context context) {
        if (!Utility.isNetworkAvailable(context)) return;
        String url = Constants.JSON_GET_URL + "feeds/mark_all_unread_as_read.json";
        Transaction rbTrx = new Transaction(1, "PUT", url, Utility.getCookie(), 380, null, Cache.responseHandler, listener,null, 1 );
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

    public static void sendMarkFeedAsReadRequest(ICacheModifiedListener listener, Context context, String feedId, Hashtable response) {

        String[] params = {Engage.sessionId,feedId};

        String url = Constants.JSON_GET_URL+Constants.JSON_UNREAD_FEEDS_URL+feedId;

        Transaction rbTrx = new Transaction( 1, "GET", url, Utility.getCookie(), 63, params, Cache.responseHandler, listener, response, 1);
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

    /** Marks the comment (a must-read response) as read, as sendMarkFeedAsReadRequest does for a feed. */
    public static void markRead(Comment comment, ICacheModifiedListener listener) {
        String[] params = {Engage.sessionId, comment.id};
        String url = Constants.JSON_GET_URL + Constants.JSON_UNREAD_FEEDS_URL + comment.id;
        Transaction rbTrx = new Transaction(1, "GET", url, Utility.getCookie(), 63, params, Cache.responseHandler, listener, comment.id, 1);
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

    /** Performs the action a feed-action comment asks for, on the given feed. */
    public static void performAction(Comment comment, ICacheModifiedListener listener, String feedId) {
        String[] params = {feedId, comment.id};
        String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feedId + "/comments/" + comment.id + "/perform_action.json";
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 84, params, Cache.responseHandler, listener, feedId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /** Asks the post's owner for access to a restricted post on behalf of the user. */
    public static void requestPostAccess(ICacheModifiedListener listener, Context context, String postId, String userId) {
        if (!Utility.isNetworkAvailable(context))
            return;
        String[] params = {postId, userId};
        String url = Constants.JSON_GET_URL + "posts/" + postId + "/request_access.json?user_id=" + userId;
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 84, params, Cache.responseHandler, listener, postId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendMarkFeedAsUnreadRequest(ICacheModifiedListener listener, Context context, String feedId, Hashtable response) {

        String[] params = {Engage.sessionId,feedId};
        // The feed leaves the local unread list before the request is queued, whatever the
        // outcome.
        FeedsCache.unreadFeedsList.remove(feedId);
        String url = Constants.JSON_GET_URL + Constants.JSON_MARK_AS_UNREAD_FEEDS_URL + feedId;

        Transaction rbTrx = new Transaction(
                1, "PUT", url, Utility.getCookie(), 84, params, Cache.responseHandler, listener, feedId, 1);
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

    public static void sendMarkNotificationAsReadRequest(ICacheModifiedListener listener, String notificationIds, boolean markAllAsRead) {

        // Defaults to marking the given ids. markAllAsRead switches the id to 415 and drops the
        // ids from the URL, but notificationIds is still passed as the extra object.
        int callID = 414;
        String url = Constants.JSON_GET_URL+"users/notifications/mark_as_read.json?ids="+notificationIds;
        if (markAllAsRead){
            callID = 415;
            url = Constants.JSON_GET_URL+"users/notifications/mark_all_as_read.json";
        }

        // Flag set before queuing, for every call.
        Cache.isNotificationReqSend =true;
        Transaction rbTrx = new Transaction(1, "PUT", url, Utility.getCookie(), callID, null, Cache.responseHandler, listener, notificationIds, 1 );
        TransactionQManager.getInstance().addRoRToQueue(rbTrx);
    }

    public static void sendMentionedFeedRequest(ICacheModifiedListener listener, int offSetValue, int requestId, Context context, String offset) {
        if(Engage.completeUrl == null) return;

        String limit = "20";
        String mobile = "2";
        String hashtag = "";

        // The second entry carries offSetValue. The sixth entry "Y" differs from the
        // all_comments=N query.
        String[] request =  {Engage.sessionId, String.valueOf(offSetValue), limit,mobile,hashtag,"Y"};
        String url = Constants.JSON_GET_URL + "feeds/mentions.json"+"?all_comments=N";
        // The team filter applies only when teams are selected and the feature flag is on. Ids
        // become a comma list, e.g. "12,40".
        if (!Cache.selectedFilterTeam.isEmpty() && Engage.isFeedTeamFilterEnable) {
            url = url + "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }

        // offset is the updated_from value, used only for later pages. When offSetValue is 0 it is
        // ignored.
        if (offSetValue!= 0) {
            url = url +"&offset="+offSetValue+"&updated_from="+offset;
        }

        Transaction rbTrx = new Transaction(1, "GET", url, Utility.getCookie(), requestId, request, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue( rbTrx);
    }

    public static void sendMentionsUnreadFeedRequest(ICacheModifiedListener listener, Context context, int offSetValue, int reqId, String updatedFrom) {
        String limit = "20";
        String mobile = "2";
        String hashtag = "";
        String fromDate = "";
        String toDate = "";

        String ALL_COMMENTS = "N";
        String filter = "unread";
        String feedType = "";
        String postExpirtPeriod = "";
        String subject = "";
        String locEnglish = "";
        String siteName = Engage.domain;

        String sortType = "";
        String sortField = "";

        // The offset entry is always "0". Paging is carried only by the URL query below. siteName
        // is the current domain, and empty strings fill unused positions.
        String[] params = {Engage.sessionId, "0", limit,mobile,hashtag, fromDate, toDate, subject, siteName, locEnglish, feedType, ALL_COMMENTS,postExpirtPeriod, sortType, sortField};

        String url = Constants.JSON_GET_URL + "feeds/mentions.json"+"?all_comments="+ALL_COMMENTS +"&filter="+filter;

        if (!Cache.selectedFilterTeam.isEmpty() && Engage.isFeedTeamFilterEnable) {
            url = url + "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }
        // updatedFrom is sent only for later pages.
        if (offSetValue!= 0) {
            url = url +"&offset="+offSetValue+ "&updated_from=" + updatedFrom;
        }

        Transaction rbTrx = new Transaction(1, "GET", url, Utility.getCookie(), reqId, params, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue( rbTrx);
    }

    // ---- from part.10.java
    /*
     * Builds server requests as Transaction objects and queues them on the shared TransactionQManager.
     * The integer request code separates requests that share a URL or method.
     */

    public static void sendMoveFileRequest(ICacheModifiedListener cacheModifiedListener, ArrayList ids, String targetFolderId, String folderId) {
        String url = Constants.JSON_GET_URL + "files/move.json";

        // params carry the encoded ids. extraInfo keeps the original list and the source folder id
        // so both travel with the transaction.
        String ids2 = Utility.encodeData(ids);
        String params[] = {ids2, targetFolderId};
        // Code 369 marks file moves. Folder moves use 373 on their own endpoint with the same
        // params and extraInfo layout.
        Transaction trans = new Transaction(1, "PUT", url, Utility.getCookie(),
                369, params, Cache.responseHandler, cacheModifiedListener, null, 1);

        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("ids", ids);
        extraInfo.put("fromId", folderId);
        trans.extraInfo = extraInfo;

        TransactionQManager tqm = TransactionQManager.getInstance();
        tqm.addRoRToQueue(trans);
    }

    public static void sendMoveFolderRequest(ICacheModifiedListener cacheModifiedListener, ArrayList ids, String targetFolderId, String folderId) {
        String url = Constants.JSON_GET_URL + "folders/move.json";

        String ids2 = Utility.encodeData(ids);
        String params[] = {ids2, targetFolderId};
        Transaction trans = new Transaction(1, "PUT", url, Utility.getCookie(),
                373, params, Cache.responseHandler, cacheModifiedListener, null,
                1);

        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("ids", ids);
        extraInfo.put("fromId", folderId);
        trans.extraInfo = extraInfo;

        TransactionQManager tqm = TransactionQManager.getInstance();
        tqm.addRoRToQueue(trans);
    }

    public static void sendMoveWiki(ICacheModifiedListener cacheModifiedListener, String sourceFolderId,
                                             String pageId, String targetFolderId, Context context) {
        // When offline the move is dropped without being queued.
        if (Utility.isNetworkAvailable(context)) {
            String[] params = {sourceFolderId, pageId, targetFolderId};
            String url = Constants.JSON_GET_URL + "v2/wikis/move_wiki_page.json";
            Transaction trans = new Transaction(1, "PUT", url,
                    Utility.getCookie(), 392, params, Cache.responseHandler, cacheModifiedListener,
                    null, 1);

            TransactionQManager tqm = TransactionQManager.getInstance();
            tqm.addRoRToQueue(trans);
        }
    }

    public static void sendMustReadRequest(ICacheModifiedListener listener, int offset) {
        String[] params = {Engage.sessionId};
        String url = Constants.JSON_GET_URL + "posts/get_all_posts.json" + "?" + "filter_by=" + "must_read" +
                "&" + "offset=" + offset;
        int requestCode;
        // Offset 0 is the first page and uses code 493; any later offset uses 494. The offset is
        // also passed as the transaction tag.
        if (offset == 0) {
            requestCode = 493;
        } else {
            requestCode = 494;
        }
        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(),
                requestCode, params, Cache.responseHandler, listener, offset, 1);
        TransactionQManager tqm = TransactionQManager.getInstance();
        tqm.addRoRToQueue(trans);
    }

    public static void sendMuteConversationRequest(String conversationId, String muteUnmute, String timeStamp,
                                                         String source, ICacheModifiedListener cacheModifiedListener,
                                                         IHttpTransactionListener mHttpTransactionListener) {
        // Nothing is queued while the base URL is unset. Responses go to the given transaction
        // listener, not to Cache.responseHandler.
        if (Constants.JSON_GET_URL != null) {
            String[] params = {muteUnmute, timeStamp, source};
            String url = Constants.JSON_GET_URL + "conversations/" + conversationId + "/mute.json";
            Transaction trans = new Transaction(1, "POST", url,
                    Utility.getCookie(), 286, params, mHttpTransactionListener,
                    cacheModifiedListener, conversationId, 1);

            TransactionQManager tqm = TransactionQManager.getInstance();
            tqm.addRoRToQueue(trans);
        }
    }

    public static void sendMuteUnMuteDirectMessageRequest(ICacheModifiedListener cacheModifiedListener, Feed feed,
                                                                Context context) {
        // When offline nothing is queued and isMute stays unchanged.
        if (Utility.isNetworkAvailable(context)) {
            // This cast throws ClassCastException if feed is not a DirectMessage.
            DirectMessage feed1 = (DirectMessage) feed;
            String url = Constants.JSON_GET_URL + "feeds/direct_messages/mute_my_msg.json?feed_id=" + feed1.id +
                    (feed1.isMute ? "&mute_me=Unmute" : "&mute_me=Mute");
            Transaction trans = new Transaction(1, "PUT", url, Utility.getCookie(),
                    466, new String[0], Cache.responseHandler, cacheModifiedListener,
                    feed, 1);

            TransactionQManager tqm = TransactionQManager.getInstance();
            tqm.addRoRToQueue(trans);
            // The local mute flag is flipped right after queueing, before any response, so the URL
            // above is built from the old value: a muted message sends Unmute and an unmuted one
            // sends Mute.
            feed1.isMute = !feed1.isMute;
        }
    }

    public static void sendMyFollowersRequest(ICacheModifiedListener cacheModifiedListener,
                                                    String userId, String callingFunction, boolean is_followers) {
        String params[] = {Engage.sessionId};
        int requestType;
        // is_followers picks code 356; otherwise 110 is sent to the same followers URL.
        if (is_followers) {
            requestType = 356;
        } else {
            requestType = 110;
        }

        String url = Constants.JSON_GET_URL + "users/followers.json";
        Transaction trans;
        // If either userId or callingFunction is set, both go into params and one of them may be
        // null. Only when both are null is the array empty.
        if (userId != null || callingFunction != null) {
            params = new String[]{userId, callingFunction};
            trans = new Transaction(1, "GET", url, Utility.getCookie(),
                    requestType, params, Cache.responseHandler, cacheModifiedListener, null);
        } else
            trans = new Transaction(1, "GET", url, Utility.getCookie(),
                    requestType, new String[]{}, Cache.responseHandler, cacheModifiedListener, null);

        appendPagingParams(trans);
        // The follower flag is set before the request is queued.
        Cache.myFollowerPplReqSend = 1;
        TransactionQManager tqm = TransactionQManager.getInstance();
        tqm.addRoRToQueue(trans);
    }

    public static void sendNewDocsDetails(ICacheModifiedListener cacheModifiedListener, String folderId, Context context, int pageNo) {
        if (Utility.isNetworkAvailable(context)) {
            // Pages hold 50 items. pageNo appears both in the query and, as a string, in params.
            String url = Constants.JSON_GET_URL + "v2/folders/" + folderId + ".json" + "?" + "limit=50" + "&" + "page=" + pageNo;
            String[] params = {"" + pageNo};
            Transaction trans = new Transaction(1, "GET", url,
                    Utility.getCookie(), 382, params,
                    Cache.responseHandler, cacheModifiedListener, folderId, 1);
            TransactionQManager tqm = TransactionQManager.getInstance();
            tqm.addRoRToQueue(trans);
        }
    }

    public static void sendNoteCURD(@NotNull String jsonParams,
                                          ICacheModifiedListener cacheModifiedListener,
                                          String id, int requestCode) {
        String url = "", type = "";

        // Only codes 538, 543, 542 and 544 map to a URL and method, so callers must pass one of
        // them. Create (538) leaves id out of the URL, but id still travels as the transaction
        // tag.
        switch (requestCode) {
            case 538:
                url = Constants.JSON_GET_URL + "v2/notes.json";
                type = "POST";
                break;
            case 543:
                url = Constants.JSON_GET_URL + "v2/notes/" + id + "/duplicate.json";
                type = "POST";
                break;
            case 542:
                url = Constants.JSON_GET_URL + "v2/notes/" + id + "/rename.json";
                type = "PUT";
                break;
            case 544:
                url = Constants.JSON_GET_URL + "v2/notes/" + id + ".json";
                type = "DELETE";
                break;
        }
        Transaction trans = new Transaction(1, type, url,
                Utility.getCookie(), requestCode, new String[]{jsonParams}, Cache.responseHandler,
                cacheModifiedListener, id, 1);

        TransactionQManager qManager = TransactionQManager.getInstance();
        qManager.addRoRToQueue(trans);
    }

    public static void sendNoteLinkSharing(ICacheModifiedListener cacheModifiedListener, boolean isLinkSharingEnable,
                                           @NotNull String id, boolean isPublic) {

        String url = Constants.JSON_GET_URL + "v2/notes/" + id + "/on_off_link_sharing.json";
        // Link sharing goes as "ON" or "OFF", and isPublic as "true" or "false".
        String[] params = {isLinkSharingEnable ? "ON" : "OFF", "" + isPublic};
        Transaction trans = new Transaction(1, "PUT", url, Utility.getCookie(),
                547, params, Cache.responseHandler, cacheModifiedListener, id,
                1);

        TransactionQManager tqm = TransactionQManager.getInstance();
        tqm.addRoRToQueue(trans);

    }

    public static void sendNotificationsFeedRequest(ICacheModifiedListener cacheModifiedListener,
                                                          Context context, int mNotificationType, String fromTime) {
        String url =  Constants.JSON_GET_URL + "feeds.json?" + "all_comments=" + 'N';
        // mNotificationType doubles as the offset. Zero fetches the first page without offset or
        // updated_from, so fromTime is ignored then. The char 'N' concatenates as a letter, giving
        // all_comments=N.
        if (mNotificationType != 0) {
            url =  url + "&offset=" +(mNotificationType) + "&updated_from=" + fromTime;
        }

        Transaction trans = new Transaction(1, "GET", url,
                Utility.getCookie(), 341, new String[]{},
                Cache.responseHandler, cacheModifiedListener, mNotificationType, 1);

        TransactionQManager tqm = TransactionQManager.getInstance();
        tqm.addRoRToQueue(trans);
    }

    public static void sendNotificationsFlagsRequest(ICacheModifiedListener cacheModifiedListener) {
        if (Engage.completeUrl != null) {
            String url = Constants.JSON_GET_URL + "v2/users/notifications/check_bell_notification.json";
            // params is a one-element array whose only entry is null.
            Transaction trans = new Transaction(1, "GET", url,
                    Utility.getCookie(), 517, new String[1],
                    Cache.responseHandler, cacheModifiedListener, null, 1);
            TransactionQManager tqm = TransactionQManager.getInstance();
            tqm.addRoRToQueue(trans);
        }
    }

    public static void sendNotificationsRequest(ICacheModifiedListener cacheModifiedListener, int offset,
                                                      Context context) {
        if (Engage.completeUrl != null) {
            String url = Constants.JSON_GET_URL + "users/notifications.json?limit=10";
            int requestType;
            // Offset 0 leaves the offset parameter out and uses 137. Later pages add it and use
            // 138. Each page is 10 items.
            if (offset != 0) {
                url += "&offset=" + offset;
                requestType = 138;
            } else {
                requestType = 137;
            }

            Transaction trans = new Transaction(1, "GET", url,
                    Utility.getCookie(), requestType, new String[1], Cache.responseHandler,
                    cacheModifiedListener, null, 1);

            TransactionQManager tqm = TransactionQManager.getInstance();
            tqm.addRoRToQueue(trans);
        }
    }

    public static void sendOCAddColleaguesToChat(ICacheModifiedListener cacheModifiedListener, Context context,
                                                       String action, String members, MConversation schedule,
                                                       IHttpTransactionListener mHttpTransactionListener) {
        // The add, make-admin, remove-admin and remove-member requests all POST to this manage
        // URL. Codes 267, 427, 431 and 273 tell them apart.
        String url = Constants.JSON_GET_URL + "conversations/" + schedule.id + "/manage.json?send_member_list=false";

        String[] params = {action, members};
        Transaction trans = new Transaction(1, "POST",
                url, Utility.getCookie(), 267, params,
                mHttpTransactionListener, cacheModifiedListener, schedule, 1);

        TransactionQManager tqm = TransactionQManager.getInstance();
        tqm.addRoRToQueue(trans);
    }

    public static void sendOCCanViewMemberListGroupRequest(ICacheModifiedListener cacheModifiedListener,
                                                                 IHttpTransactionListener mHttpTransactionListener,
                                                                 String action, Project project) {
        if (Constants.JSON_GET_URL != null) {
            String[] params = {action};
            // Four requests PUT to this same conversation URL: 441, 271, 419 and 444. Only the
            // request code and params tell them apart, so those codes must stay distinct.
            String url = Constants.JSON_GET_URL + "conversations/" + project.id + ".json";
            Transaction trans = new Transaction(1, "PUT", url,
                    Utility.getCookie(), 441, params,
                    mHttpTransactionListener, cacheModifiedListener, project, 1);

            TransactionQManager tqm = TransactionQManager.getInstance();
            tqm.addRoRToQueue(trans);
        }
    }

    public static void sendOCColleaguesRequest(ICacheModifiedListener cacheModifiedListener,
                                                     Context context,
                                                     IHttpTransactionListener mHttpTransactionListener) {
        // The colleagues flag is set before queueing. The teams request sets the same flag, and
        // both ask for 250 users.
        Cache.colleaguesRequestResponse = 1;
        String url = Constants.JSON_GET_URL + "users.json?limit=250";

        String[] params = {};
        Transaction trans = new Transaction(1, "GET", url,
                Utility.getCookie(), 289, params,
                mHttpTransactionListener, cacheModifiedListener, null, 1);
        TransactionQManager tqm = TransactionQManager.getInstance();

        tqm.addRoRToQueue(trans);
    }

    public static void sendOCColleaguesTeamsRequest(ICacheModifiedListener cacheModifiedListener,
                                                          Context context,
                                                          IHttpTransactionListener mHttpTransactionListener,
                                                          int teamId) {
        Cache.colleaguesRequestResponse = 1;
        String url = Constants.JSON_GET_URL + "conversations/get_teams_colleagues.json?limit=250";

        String[] params = {};
        Transaction trans = new Transaction(1, "GET", url,
                Utility.getCookie(), 256, params,
                mHttpTransactionListener, cacheModifiedListener, teamId, 1);
        TransactionQManager tqm = TransactionQManager.getInstance();

        tqm.addRoRToQueue(trans);
    }

    public static void sendOCEditProfileRequest(ICacheModifiedListener cacheModifiedListener,
                                                      Context context, String[] params,
                                                      IHttpTransactionListener mHttpTransactionListener) {
        String url = Constants.JSON_GET_URL + "users.json";

        // params go through unchanged, so their order is set by the caller.
        Transaction trans = new Transaction(1, "PUT", url,
                Utility.getCookie(), 266, params,
                mHttpTransactionListener, cacheModifiedListener, null, 1);
        TransactionQManager tqm = TransactionQManager.getInstance();

        tqm.addRoRToQueue(trans);
    }

    public static void sendOCGetConversationsRequest(ICacheModifiedListener cacheModifiedListener,
                                                           int mInboxRequestType, Context context, String fromTime,
                                                           IHttpTransactionListener mHttpTransactionListener) {
        if (Constants.JSON_GET_URL != null) {
            String[] params = {};
            String url = Constants.JSON_GET_URL + "conversations.json?limit=" + getPageLimit(mInboxRequestType, fromTime);

            // fromTime is dereferenced here only when the request type is nonzero, so type 0 never
            // reads it. A fromTime of "0" also leaves out updated_from.
            if ((mInboxRequestType != 0 && !fromTime.equals("0")))
                url = url + "&updated_from=" + fromTime;

            Transaction trans = new Transaction(1, "GET", url,
                    Utility.getCookie(), 263, params,
                    mHttpTransactionListener, cacheModifiedListener, mInboxRequestType, 1);
            TransactionQManager tqm = TransactionQManager.getInstance();

            tqm.addRoRToQueue(trans);
            // The inbox flag is set only after queueing, and only when the base URL exists.
            Cache.inboxRequestResponse = 1;
        }
    }

    public static void sendOCGetTeamMembersRequest(ICacheModifiedListener cacheModifiedListener, Context context,
                                                         MConversation schedule,
                                                         IHttpTransactionListener mHttpTransactionListener) {
        if (Constants.JSON_GET_URL != null) {
            String[] params = {};
            String url = Constants.JSON_GET_URL + "conversations/" + schedule.id + "/members.json";
            Transaction trans = new Transaction(1, "GET", url,
                    Utility.getCookie(), 268, params,
                    mHttpTransactionListener, cacheModifiedListener, schedule, 1);
            TransactionQManager tqm = TransactionQManager.getInstance();

            tqm.addRoRToQueue(trans);
        }
    }

    public static void sendOCGetUnreadConversationsRequest(ICacheModifiedListener cacheModifiedListener,
                                                                 int mInboxRequestType, Context context,
                                                                 String fromTime,
                                                                 boolean isInitialRequest,
                                                                 IHttpTransactionListener mHttpTransactionListener) {
        if (Constants.JSON_GET_URL != null) {
            // isInitialRequest travels as the string "true" or "false".
            String[] params = {String.valueOf(isInitialRequest)};
            String url = Constants.JSON_GET_URL + "conversations/unread.json?limit=" + getPageLimit(mInboxRequestType, fromTime);

            // Same rule as the conversations request: updated_from is added only for a nonzero
            // type with a fromTime other than "0".
            if (mInboxRequestType != 0 && !fromTime.equals("0"))
                url = url + "&updated_from=" + fromTime;

            Transaction trans = new Transaction(1, "GET", url,
                    Utility.getCookie(), 275, params,
                    mHttpTransactionListener, cacheModifiedListener, mInboxRequestType, 1);
            TransactionQManager tqm = TransactionQManager.getInstance();

            tqm.addRoRToQueue(trans);
            // The unread flag is set only after queueing, and only when the base URL exists.
            Cache.unreadInboxRequestResponse = 1;
        }
    }

    public static void sendOCGroupInviteColleagueRequest(ICacheModifiedListener cacheModifiedListener,
                                                               IHttpTransactionListener mHttpTransactionListener,
                                                               String members, Project project) {
        if (Constants.JSON_GET_URL != null) {
            String[] params = {members};
            // Same URL as the member-list, IM-sending and important-message requests; code 271
            // marks this one as an invite.
            String url = Constants.JSON_GET_URL + "conversations/" + project.id + ".json";
            Transaction trans = new Transaction(1, "PUT", url,
                    Utility.getCookie(), 271, params,
                    mHttpTransactionListener, cacheModifiedListener, project, 1);

            TransactionQManager tqm = TransactionQManager.getInstance();
            tqm.addRoRToQueue(trans);
        }
    }

    public static void sendOCIMSendingInGroupRequest(ICacheModifiedListener cacheModifiedListener,
                                                           IHttpTransactionListener mHttpTransactionListener,
                                                           String action, Project project) {
        if (Constants.JSON_GET_URL != null) {
            String[] params = {action};
            String url = Constants.JSON_GET_URL + "conversations/" + project.id + ".json";
            Transaction trans = new Transaction(1, "PUT", url,
                    Utility.getCookie(), 419, params,
                    mHttpTransactionListener, cacheModifiedListener, project, 1);

            TransactionQManager tqm = TransactionQManager.getInstance();
            tqm.addRoRToQueue(trans);
        }
    }

    public static void sendOCImportantMessageRequest(ICacheModifiedListener cacheModifiedListener,
                                                           IHttpTransactionListener mHttpTransactionListener,
                                                           String action, Project project) {
        if (Constants.JSON_GET_URL != null) {
            String[] params = {action};
            String url = Constants.JSON_GET_URL + "conversations/" + project.id + ".json";
            Transaction trans = new Transaction(1, "PUT", url,
                    Utility.getCookie(), 444, params,
                    mHttpTransactionListener, cacheModifiedListener, project, 1);

            TransactionQManager tqm = TransactionQManager.getInstance();
            tqm.addRoRToQueue(trans);
        }
    }

    public static void sendOCLeaveConversationRequest(ICacheModifiedListener cacheModifiedListener,
                                                            Context context, MConversation schedule,
                                                            IHttpTransactionListener mHttpTransactionListener) {
        if (Constants.JSON_GET_URL != null) {
            String[] params = {};
            String url = Constants.JSON_GET_URL + "conversations/" + schedule.id + "/leave.json";
            // Unlike the other conversation requests, the tag here is the id string, not the
            // MConversation.
            Transaction trans = new Transaction(1, "DELETE", url,
                    Utility.getCookie(), 269, params,
                    mHttpTransactionListener, cacheModifiedListener, schedule.id, 1);
            TransactionQManager tqm = TransactionQManager.getInstance();

            tqm.addRoRToQueue(trans);
        }
    }

    public static void sendOCMakeGroupAdmin(ICacheModifiedListener cacheModifiedListener, Context context,
                                                  String usersList, MConversation schedule,
                                                  IHttpTransactionListener mHttpTransactionListener) {
        String url = Constants.JSON_GET_URL + "conversations/" + schedule.id + "/manage.json?send_member_list=false";

        String[] params = {usersList};
        Transaction trans = new Transaction(1, "POST",
                url, Utility.getCookie(), 427, params,
                mHttpTransactionListener, cacheModifiedListener, schedule, 1);

        TransactionQManager tqm = TransactionQManager.getInstance();
        tqm.addRoRToQueue(trans);
    }

    public static void sendOCRemoveGroupAdmin(ICacheModifiedListener cacheModifiedListener, Context context,
                                                    String userId, MConversation schedule,
                                                    IHttpTransactionListener mHttpTransactionListener) {
        String url = Constants.JSON_GET_URL + "conversations/" + schedule.id + "/manage.json?send_member_list=false";
        String[] params = {userId};

        Transaction trans = new Transaction(1, "POST", url,
                Utility.getCookie(), 431, params,
                mHttpTransactionListener, cacheModifiedListener, schedule, 1);
        TransactionQManager tqm = TransactionQManager.getInstance();

        tqm.addRoRToQueue(trans);
    }

    public static void sendOCRenameConversationRequest(ICacheModifiedListener cacheModifiedListener, Context context,
                                                             MConversation schedule, String data,
                                                             IHttpTransactionListener mHttpTransactionListener) {
        // The conversation id goes in params after the new name, not in the URL path.
        String url = Constants.JSON_GET_URL + "groups/rename.json";

        String[] params = {data, schedule.id};
        Transaction trans = new Transaction(1, "POST",
                url, Utility.getCookie(), 262, params,
                mHttpTransactionListener, cacheModifiedListener, schedule, 1);
        TransactionQManager tqm = TransactionQManager.getInstance();

        tqm.addRoRToQueue(trans);
    }

    public static void sendOCSetPasswordRequest(ICacheModifiedListener cacheModifiedListener, Context context,
                                                      String password) {
        String url = Constants.JSON_GET_URL + "users/change_password.json";

        // Base64 with NO_WRAP yields one line with no trailing newline. This is encoding, not
        // encryption. getBytes uses the platform default charset.
        String cnfmPassEnc = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
        // The stored key is decrypted and then Base64-encoded the same way. The params order is
        // source, key, password.
        String key = EncryptDecryptUtility.getDecryptedValue("password_key", context);
        String reKeyEnc = Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);

        String sourceType = "MangoMobile";
        // App type 6 sends a different source string; every other type sends the default.
        if (EngageApp.getAppType() == 6)
            sourceType = "OfficeChat";
        String params[] = {sourceType, reKeyEnc, cnfmPassEnc};

        // This request uses Utility.getresponseHandler() instead of Cache.responseHandler, and the
        // plain password rides along as the transaction tag.
        Transaction trans = new Transaction(1, "PUT", url,
                Utility.getCookie(), 253, params,
                Utility.getresponseHandler(), cacheModifiedListener, password, 1);
        TransactionQManager tqm = TransactionQManager.getInstance();

        tqm.addRoRToQueue(trans);
    }

    public static void sendOCremoveColleaguesFromChat(ICacheModifiedListener cacheModifiedListener, Context context,
                                                            String userId, MConversation schedule,
                                                            IHttpTransactionListener mHttpTransactionListener) {
        String url = Constants.JSON_GET_URL + "conversations/" + schedule.id + "/manage.json?send_member_list=false";
        String[] params = {userId};

        Transaction trans = new Transaction(1, "POST", url,
                Utility.getCookie(), 273, params,
                mHttpTransactionListener, cacheModifiedListener, schedule, 1);

        TransactionQManager tqm = TransactionQManager.getInstance();
        tqm.addRoRToQueue(trans);
    }

    public static void sendOfficeCardRequest(ICacheModifiedListener cacheModifiedListener, String userId,
                                                   boolean isFromLink, boolean isFromProfile,
                                                   IHttpTransactionListener mHttpTransactionListener,
                                                   Context context) {
        String url = Constants.JSON_GET_URL + "users/" + userId + ".json";
        int requestCode;
        // App type 6 always uses request 111 on the bare user URL with no query string, whatever
        // isFromLink and isFromProfile say.
        if (EngageApp.getAppType() == 6) {
            requestCode = 111;
        } else {
            if (isFromProfile) {
                requestCode = 111;
                boolean shouldSendRequestVersion = false;
                if (context != null) {
                    SharedPreferences mPrefs = PulsePreferencesUtility.INSTANCE.get(context);
                    String appVersion = mPrefs.getString("mangoapps_current_version", "0.0");
                    // Versions are compared part by part as numbers, "equal or later". The stored
                    // default "0.0" is below 12.4, so a missing preference never picks the v2
                    // profile request.
                    if (Utility.compareVersion(appVersion, "12.4")) {
                        shouldSendRequestVersion = true;
                    }
                    if ((appVersion.compareTo("12.6") > -1)) {
                        // do Nothing
                    }
                }
                // Only the profile path with a qualifying stored version switches to request 437
                // and rebuilds the whole URL on the v2 endpoint. A null context keeps request 111
                // with show_full_profile.
                if (shouldSendRequestVersion) {
                    requestCode = 437;
                    url = Constants.JSON_GET_URL + "v2/" + "users/" + userId + ".json?is_edit_mode=true";
                } else {
                    url = url + "?" + "show_full_profile=yes";
                }
            } else {
                url = url + "?" + "business_card=yes";
                requestCode = 111;
            }
        }

        // This uses the nine-argument Transaction constructor, without the trailing 1 that most
        // requests here pass.
        Transaction trans = new Transaction(1, "GET", url, Utility.getCookie(),
                requestCode, new String[]{}, mHttpTransactionListener, cacheModifiedListener, userId);

        // isFromLink reaches the transaction only through extraInfo; it never changes the URL or
        // the request code.
        HashMap<String, Object> data = new HashMap<>();
        data.put("felixId", userId);
        data.put("isFromLink", isFromLink);
        trans.extraInfo = data;

        TransactionQManager tqm = TransactionQManager.getInstance();
        tqm.addRoRToQueue(trans);
    }

    // ---- from part.11.java


    public static void sendOfficeCardRequestNewV2(ICacheModifiedListener mListener, String felixID,
                                                  boolean isFromLink, boolean isFromCache, IHttpTransactionListener tListener,
                                                  Context context) {
        String url = Constants.JSON_GET_URL + "v2/users/" + felixID + ".json?new_profile=true";
        // extraInfo replaces the object passed to the constructor. The felixId is carried again in
        // the map alongside isFromLink.
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 474, new String [] {}, tListener, mListener, felixID);
        HashMap<String, Object> info = new HashMap<>();
        info.put("felixId", felixID);
        info.put("isFromLink", isFromLink);
        transaction.extraInfo = info;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendOlderChatsRequest(ICacheModifiedListener mListener, String chatId,  String beforeTimeStamp, int pageSize, Context context, IHttpTransactionListener tListener) {
        // The limit is sent negated, so a pageSize of 20 becomes "limit=-20". The request array
        // carries the same "-20".
        String url = Constants.JSON_GET_URL + "chats/get_history.json" + "?conversation_id=" + chatId + "&created_at=" + beforeTimeStamp + "&limit=-" + pageSize;
        String[] req = new String[]{Engage.sessionId, chatId, "" + beforeTimeStamp, "-" + pageSize};
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 258, req, tListener, mListener, chatId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendOlderCommentsRequest(ICacheModifiedListener mListener, String feedObjectID, int recordCount) {

        // A null feed ID returns without queuing anything.
        if(feedObjectID==null)
            return;

        String url = Constants.JSON_GET_URL + "feeds/" + feedObjectID + "/comments.json";
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), recordCount, new String[]{}, Cache.responseHandler, mListener, feedObjectID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendOlderMyFeedsRequest(ICacheModifiedListener listener, int offset, String last_updated_time) {
        // The offset is carried both here and in the URL, and the page size in this array is fixed
        // at "20".
        String[] request = new String[]{Engage.sessionId, offset + "", "20", "2", "", "", Engage.loginId, "", Engage.domain, "", "", "N", "", "", ""};
        String url = Constants.JSON_GET_URL + "feeds.json?all_comments=N&offset=" + offset + "&updated_from=" + last_updated_time;
        // An empty team selection sends no conversation_ids, so all teams are included.
        if (!Cache.selectedFilterTeam.isEmpty()) {
            url += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }

        // With both filters on, or both off, the URL stays unfiltered. With only the primary
        // filter on, P is sent, and with only the secondary, S.
        if (ConfigurationCache.myFeedsPrimaryFilterEnabled && ConfigurationCache.myFeedsSecondaryFilterEnabled) {
            // Keep Default URL
        } else if (ConfigurationCache.myFeedsPrimaryFilterEnabled) {
            url += "&feed_status_type=P";
        } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled) {
            url += "&feed_status_type=S";
        }

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 2, request, Cache.responseHandler, listener, false, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendOlderTrackerEntryCommentsRequest(ICacheModifiedListener mListener, String objectID, int recordCount, int pageNumber) {
        // A null object ID returns without queuing anything. Pages are fixed at 20 entries.
        if(objectID==null)
            return;

        String url = Constants.JSON_GET_URL + "v2/tracker_data/" + objectID + "/activities.json?limit=" + 20 + "&page=" + pageNumber;
        String[] reqArray = new String[1];
        // The page number is passed along in the request array as well as in the URL.
        reqArray[0] = "" + pageNumber;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), recordCount, reqArray, Cache.responseHandler, mListener, objectID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendOlderWhatsNewRequest(ICacheModifiedListener listener, int offset, String last_updated_time, boolean isPrimaryFeed) {

        // Both branches queue type 61. Only a nonzero offset adds offset and updated_from to the
        // URL.
        if (0 != offset) {
            String url = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N&feeds_only=true" + "&offset=" + offset + "&updated_from=" + last_updated_time;
            if (!Cache.selectedFilterTeam.isEmpty()) {
                url += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
            }

            // The status filter applies only to the primary feed. With both filters on, or both
            // off, no feed_status_type is sent. With only one on, P or S is sent.
            if (isPrimaryFeed) {
                if (ConfigurationCache.myFeedsPrimaryFilterEnabled && ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                    // Keep Default URL
                } else if (ConfigurationCache.myFeedsPrimaryFilterEnabled) {
                    url += "&feed_status_type=P";
                } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                    url += "&feed_status_type=S";
                }
            }

            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 61, new String[]{}, Cache.responseHandler, listener, false, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        } else {
            String url = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N&feeds_only=true";
            if (!Cache.selectedFilterTeam.isEmpty()) {
                url += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
            }

            if (isPrimaryFeed) {
                if (ConfigurationCache.myFeedsPrimaryFilterEnabled && ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                    // Keep Default URL
                } else if (ConfigurationCache.myFeedsPrimaryFilterEnabled) {
                    url += "&feed_status_type=P";
                } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                    url += "&feed_status_type=S";
                }
            }

            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 61, new String[]{}, Cache.responseHandler, listener, false, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }


    }

    public static void sendOnUpgradeRequest(ICacheModifiedListener mListener, Context context) {
        // The login request flag is set and the executor started before queuing, so this request
        // can run before any login exists.
        Cache.isLoginReqSend = true;
        TransactionQManager.getInstance().startThreadExecutor();
        String url = Constants.JSON_GET_URL + "configuration.json";
        // The six entries are client name, OS release, platform, app version, platform again in
        // lower case, and device ID.
        String[] reqArray = new String[6];
        reqArray[0] = "ExampleClient";
        reqArray[1] = Build.VERSION.RELEASE;
        reqArray[2] = "Android";
        reqArray[3] = Utility.getAppVersion(context);
        reqArray[4] = "android";
        reqArray[5] = Utility.getDeviceId(context);
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 657, reqArray, Cache.responseHandler, mListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendPersonalTaskMileStoneRequest(ICacheModifiedListener mListener, Context context) {
        String url = Constants.JSON_GET_URL + Constants.JSON_GET_TASK_MILESTONE_URL;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 345, new String[]{}, Cache.responseHandler, mListener, "", 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendPinAttemptsSurpassedRequest(ICacheModifiedListener mListener, int attemptCount) {
        // Nothing is sent when Engage.completeUrl is null. The attempt count goes only in the
        // query string.
        if (Engage.completeUrl != null) {
            String url = Constants.JSON_GET_URL + "v2/users/" + Engage.felixId + "/mpin_attempt.json?attempt_count=" + attemptCount;
            Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 520, new String[1], Cache.responseHandler, mListener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    public static void sendPinDocumentRequest(ICacheModifiedListener mListener, AdvancedDocument gridDataItem, Context context, String booleanSentValue) {
        // When offline, nothing is queued and the local pin state is left unchanged.
        if (Utility.isNetworkAvailable(context)) {
            String url;
            if (gridDataItem.isFolder) {
                url = Constants.JSON_GET_URL + "v2/folders/" + gridDataItem.id;
            } else {
                url = Constants.JSON_GET_URL + "v2/files/" + gridDataItem.id;
            }
            // The URL and HTTP method come from isPinned before the flip below. A pinned item gets
            // unpin_it.json with DELETE, and an unpinned one gets pin_it.json with POST. Moving
            // the flip above this line would send the opposite action.
            url = gridDataItem.isPinned ? url + "/unpin_it.json" : url + "/pin_it.json";

            String[] request = new String[0];
            HashMap<String, Object> pinnedInfo = new HashMap<String, Object>();
            // Records the state before the toggle, so watch_status here is the old pin state.
            pinnedInfo.put("watch_status", gridDataItem.isPinned);
            pinnedInfo.put("documentID", gridDataItem.id);

            Transaction transaction = new Transaction(1, gridDataItem.isPinned ? "DELETE" : "POST", url, Utility.getCookie(), 420, request, Cache.responseHandler, mListener, pinnedInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);

            // Local state flips as soon as the request is queued, without waiting for the
            // response. A failed request leaves the item showing the new state unless the listener
            // restores it.
            gridDataItem.isPinned = !gridDataItem.isPinned;

            MFolder pinnedfolder = (MFolder) DocsCache.masterDocsList.get("PINNED");

            // The cached PINNED folder is mirrored only when it is loaded and the caller did not
            // pass "PINNED". The contains checks keep an item from being added twice, and removing
            // an absent item does nothing.
            if (pinnedfolder != null && !booleanSentValue.equals("PINNED")) {
                if (gridDataItem.isPinned) {
                    if (gridDataItem.isFolder) {
                        if(!pinnedfolder.folders.contains(gridDataItem))
                            pinnedfolder.folders.add((MFolder)gridDataItem);
                    } else {
                        if(!pinnedfolder.files.contains(gridDataItem))
                            pinnedfolder.files.add((MFile)gridDataItem);
                    }
                } else {
                    if (gridDataItem.isFolder) {
                        if(pinnedfolder.folders.contains(gridDataItem))
                            pinnedfolder.folders.remove(gridDataItem);
                    } else {
                        if(pinnedfolder.files.contains(gridDataItem))
                            pinnedfolder.files.remove(gridDataItem);
                    }
                }
            }
        }
    }

    public static void sendPinGalleryItemRequest(ICacheModifiedListener mListener, MediaGalleryItem gridDataItem, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            String url;
            url = Constants.JSON_GET_URL + "v2/files/" + gridDataItem.id;
            // This is decided before the flip below, so an already pinned item gets unpin_it.json
            // with DELETE.
            url = gridDataItem.isPinned ? url + "/unpin_it.json" : url + "/pin_it.json";

            String[] request = new String[0];
            HashMap<String, Object> pinnedInfo = new HashMap<String, Object>();
            pinnedInfo.put("watch_status", gridDataItem.isPinned);
            pinnedInfo.put("GalleryItemID", gridDataItem.id);

            Transaction transaction = new Transaction(1, gridDataItem.isPinned ? "DELETE" : "POST", url, Utility.getCookie(), 563, request, Cache.responseHandler, mListener, pinnedInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);

            gridDataItem.isPinned = !gridDataItem.isPinned;
        }
    }

    public static void sendPinPostRequest(ICacheModifiedListener mListener, Feed feed, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            // newWatchStatus is the inverse of the current state. Unlike the document pin,
            // extraInfo carries the new status, not the old one.
            String newWatchStatus = (feed.isWatched) ? "N" : "Y";
            String[] request = new String[]{Engage.sessionId, "" + feed.id, newWatchStatus, "U"};
            HashMap<String, Object> pinnedInfo = new HashMap<String, Object>();
            pinnedInfo.put("watch_status", newWatchStatus);
            pinnedInfo.put("Feed", feed);

            String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feed.id + Constants.JSON_BOOKMARK_URL;

            // The method follows the old isWatched: DELETE when it was watched, POST otherwise.
            // isWatched is flipped only after queuing.
            Transaction transaction = new Transaction(1, feed.isWatched ? "DELETE" : "POST", url, Utility.getCookie(), 385, request, Cache.responseHandler, mListener, pinnedInfo, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);

            feed.isWatched = newWatchStatus.equals("Y");
        }
    }

    public static void sendPinProjectRequest(ICacheModifiedListener mListener, Project gridDataItem, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            String newStatus;
            // The pinned teams cache is updated before the request is queued. isPinned still holds
            // the old value, and the URL and method below depend on that.
            if (gridDataItem.isPinned) {
                MATeamsCache.removeProjectFromPinned(gridDataItem);
                newStatus = "N";
            } else {
                MATeamsCache.addProjectToPinned(gridDataItem);
                newStatus = "Y";
            }

            String url;
            url = Constants.JSON_GET_URL + "teams/" + gridDataItem.id;
            // A pinned team gets unpin.json with DELETE, and an unpinned one gets pin.json with
            // PUT. The request body is null.
            url = gridDataItem.isPinned ? url + "/unpin.json" : url + "/pin.json";

            Transaction transaction = new Transaction(1, gridDataItem.isPinned ? "DELETE" : "PUT", url, Utility.getCookie(), 430, null, Cache.responseHandler, mListener, gridDataItem, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);

            // Sets the new state only after the URL and method have been built from the old one.
            gridDataItem.isPinned = newStatus.equals("Y");
        }
    }

    public static void sendPinWikiRequest(ICacheModifiedListener mListener, Post post, Context context) {
        if (Utility.isNetworkAvailable(context)) {
            String newWatchStatus;
            // The pinned wiki list is changed before the request is queued. post.isPinned stays
            // old until the end of this method, and the URL and method depend on that.
            if (post.isPinned) {
                Utility.removeWikiFromPinnedList(post);
                newWatchStatus = "N";
            } else {
                Utility.addWikiToPinnedList(post);
                newWatchStatus = "Y";
            }
            String[] request = new String[]{Engage.sessionId, "" + post.assocFeedID, newWatchStatus, "U"};
            HashMap<String, Object> info = new HashMap<>();
            info.put("watch_status", newWatchStatus);
            info.put("POST", post);
            String url;
            // Only type 3 posts switch endpoints: a pinned one uses JSON_BOOKMARK_URL, an unpinned
            // one JSON_BOOKMARK_FEEDS_URL. Every other type always uses JSON_BOOKMARK_URL.
            if (post.type == 3) {
                url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + post.assocFeedID + ((post.isPinned) ? Constants.JSON_BOOKMARK_URL : Constants.JSON_BOOKMARK_FEEDS_URL);
            } else {
                url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + post.assocFeedID + Constants.JSON_BOOKMARK_URL;
            }

            Transaction transaction = new Transaction(1, post.isPinned ? "DELETE" : "POST", url, Utility.getCookie(), 385, request, Cache.responseHandler, mListener, info, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);

            post.isPinned = newWatchStatus.equals("Y");
        }
    }

    public static void sendPinnedGroupsRequest(ICacheModifiedListener mListener, Context context, String filterBy) {
        String categoryId = "0";
        // A null, empty or unrecognised filterBy keeps categoryId at "0", which means no category
        // filter.
        if (filterBy != null && !filterBy.isEmpty()) {
            if (filterBy.equalsIgnoreCase("groups")) {
                categoryId = Cache.selectedGroupCategoryID;
            } else if (filterBy.equalsIgnoreCase("depts")) {
                categoryId = Cache.selectedDepartmentCategoryID;
            } else if (filterBy.equalsIgnoreCase("projects")) {
                categoryId = Cache.selectedProjectCategoryID;
            }
        }

        int nexPageNumber;

        // Pages hold 1000 teams each
        if (categoryId.equals("0")) {
            // Pages hold 1000 teams, and the page number is the cached count divided by 1000, plus
            // one. An exact multiple moves one page on, so 0 cached gives page 1 and 2000 gives
            // page 3. Any remainder adds one more page.
            nexPageNumber = MATeamsCache.getInstance().getPinnedSizeByType(filterBy) / 1000 + 1;
            if ((MATeamsCache.getInstance().getPinnedSizeByType(filterBy) % 1000) != 0) {
                nexPageNumber++;
            }
        } else {
            // Uses the same page arithmetic as above, but counts the filtered project list when a
            // category is selected.
            nexPageNumber = MATeamsCache.allFilteredProjects.size() / 1000 + 1;
            if ((MATeamsCache.allFilteredProjects.size() % 1000) != 0) {
                nexPageNumber++;
            }
        }

        // The flag is set before the request is queued.
        Cache.projectsRequestResponse = 1;
        String url = Constants.JSON_GET_URL + "teams/get_all_teams.json?" + "conv_sub_type=" + filterBy + "&" + "limit=" + 1000 + "&" + "page=" + nexPageNumber + "&all_pinned=" + "true";

        // category_id is appended only when a category is selected.
        if (!categoryId.equals("0")) {
            url = url + "&category_id=" + categoryId;
        }

        String[] req = new String[]{Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 428, req, Cache.responseHandler, mListener, filterBy, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendPinnedPostRequest(ICacheModifiedListener mListener, int offset) {
        String[] request = new String[]{Engage.sessionId};
        String url = Constants.JSON_GET_URL + "posts/get_all_posts.json?" + "filter_by=" + "pinned" + "&offset=" + offset;
        // Offset 0 loads the first page as type 489, and any other offset is type 490. The offset
        // goes along as extraInfo.
        int requestType = (offset == 0 ? 489 : 490);
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), requestType, request, Cache.responseHandler, mListener, Integer.valueOf(offset), 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendPinnedQuestionsFeedRequest(ICacheModifiedListener mListener, int offset, Context context, String locale_language, String loginId) {
        if (Engage.completeUrl != null) {
            String url = Constants.JSON_GET_URL + "feeds/get_questions.json";
            url += "?filter=PINNED_QUES";
            // At offset 0 the URL carries no limit or offset, so only later pages add them.
            if (0 != offset) {
                url += "&?limit=20&offset=" + offset;
            }

            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(),
                    81, null, Cache.responseHandler, mListener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);

        }
    }

    public static void sendPostCategoryRequest(ICacheModifiedListener mListener) {
        String url = Constants.JSON_GET_URL + "posts/get_post_categories.json";
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 488, new String[]{}, Cache.responseHandler, mListener, "POSTCATEGORY", 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendPostDescriptionRequest(ICacheModifiedListener mListener, String postID) {
        String[] request = new String[]{Engage.sessionId};
        String url = Constants.JSON_GET_URL + "posts/" + postID + "/get_description.json";
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 566, request, Cache.responseHandler, mListener, postID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendPostDiscardDraftRequest(ICacheModifiedListener mListener, String postID) {
        String[] request = new String[]{Engage.sessionId};
        String url = Constants.JSON_GET_URL + "posts/" + postID + "/discard_draft.json";
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 567, request, Cache.responseHandler, mListener, postID, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    public static void sendPostFeedLikeRequest(String feedObjectID, ICacheModifiedListener mListener) {
        String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feedObjectID + Constants.JSON_LIKE_URL;
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 6, new String[]{}, Cache.responseHandler, mListener, null, 1);

        // When the feed is cached, it is marked liked and its count rises by one before the server
        // answers. extraInfo is then a map holding the feed and "Like". When the feed is not
        // cached, extraInfo is the bare ID string, so the listener must handle both types.
        Feed feed = FeedsCache.getInstance().getFeed(feedObjectID);
        if (feed != null) {
            feed.isLiked = true;
            feed.likeCount += 1;
            HashMap<String, Object> info = new HashMap<String, Object>();
            info.put("feed", feed);
            info.put("type", "Like");
            // The "type" entry tells the response handler that this transaction was a like.
            transaction.extraInfo = info;
        } else
            transaction.extraInfo = feedObjectID;

        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendPrimaryFeedRequest(ICacheModifiedListener listener, Context context, int offset, int rr, String last_updated_time) {

        String[] reqArray = new String[]{Engage.sessionId, "0", "20", "2", "", "", "", "", Engage.domain, "", "", "N", "", "", ""};
        String url = Constants.JSON_GET_URL + "feeds.json?all_comments=N" + "&feed_status_type=P";
        if (!Cache.selectedFilterTeam.isEmpty()) {
            url += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }

        // Offset 0 leaves out offset and updated_from, while the request array always carries "0".
        if (offset != 0) {
            url += "&offset=" + offset + "&updated_from=" + last_updated_time;
        }

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), rr, reqArray, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendPrimaryUnreadFeedRequest(ICacheModifiedListener listener, Context context, int offset, int rr, String last_updated_time) {

        String[] reqArray = new String[]{Engage.sessionId, "0", "20", "2", "", "", "", "", Engage.domain, "", "", "N", "", "", ""};
        String url = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N&feeds_only=true" + "&feed_status_type=P";
        // Unlike the primary feed request, team filtering here also requires
        // Engage.isFeedTeamFilterEnable.
        if (!Cache.selectedFilterTeam.isEmpty() && Engage.isFeedTeamFilterEnable) {
            url += "&conversation_ids=" + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }

        if (offset != 0) {
            url += "&offset=" + offset + "&updated_from=" + last_updated_time;
        }

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), rr, reqArray, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendPrivacyPolicyAccept(ICacheModifiedListener iCacheModifiedListener) {
        String url = Constants.JSON_GET_URL + "users/accept_privacy_policy.json";
        String[] request = new String[1];
        request[0] = "true";
        Transaction transaction = new Transaction(1, "PUT", url, Utility.getCookie(), 478, request, Cache.responseHandler, iCacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    // ---- from part.12.java
    /*
     * Each helper builds one Transaction with its own request code and hands it to
     * TransactionQManager. None of them wait for or return a result.
     */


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
                                         (dummyDummyComment.gifList.isEmpty() ? "" : dummyDummyComment.gifList.get(0)),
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
        HashMap masterDocsList = DocsCache.masterDocsList;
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

    // ---- from part.13.java
    /*
     * Each method builds a Transaction and hands it to TransactionQManager. None of them waits for a
     * response; replies come back through the handler and listener passed to the transaction.
     */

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
        String apply_rule = Utility.isServerVersion13_1(EngageApp.baseAppIntsance.get().getApplicationContext())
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

    // ---- from part.14.java
    /*
     * Static helpers that each build one Transaction for a server call and put it on a
     * TransactionQManager queue. Most hand the response to Cache.responseHandler and report back
     * through the listener that is passed in.
     */


    /**
     * Fetches the mentions view of a team wall as transaction type 402. Types 590 (my feeds), 498
     * (pinned), 400 (primary), 401 (secondary) and 591 (unread) follow the same pattern.
     */
    public static void sendTeamWallMentionTypeRequest(String entityId, int entityType, ICacheModifiedListener transactionListener, int offset, String updatedFrom) {
        // Five slots filled in order: session id, "0", "20", "2", entity id. Every team wall
        // request uses this same layout.
        String[] params = new String[5];
        int i = 0;
        params[i++] = Engage.sessionId;
        params[i++] = "0";
        params[i++] = "20";
        params[i++] = "2";
        params[i++] = entityId;

        // entity type 1 is a project, 3 a department, anything else a group
        String url = Constants.JSON_GET_URL + "groups/" + entityId + "/wall/mentions.json?all_comments=N";
        if (entityType == 1) {
            url = Constants.JSON_GET_URL + "projects/" + entityId + "/wall/mentions.json?all_comments=N";
        } else if (entityType == 3) {
            url = Constants.JSON_GET_URL + "departments/" + entityId + "/wall/mentions.json?all_comments=N";
        }

        // Offset 0 means the first page, and no paging parameters are added. A later page sends
        // updated_from as well, and a null updatedFrom is appended as the text "null".
        if (offset != 0) {
            url += "&offset=" + offset + "&updated_from=" + updatedFrom;
        }

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 402, params, Cache.responseHandler, transactionListener, null, 1);
        // The offset rides along, boxed as an Integer, so the response for a first page can be
        // told apart from one for a later page.
        transaction.extraInfo = offset;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendTeamWallMyFeedsRequest(String entityId, int entityType, ICacheModifiedListener transactionListener, int offset, String updatedFrom) {
        String[] params = new String[5];
        int i = 0;
        params[i++] = Engage.sessionId;
        params[i++] = "0";
        params[i++] = "20";
        params[i++] = "2";
        params[i++] = entityId;

        String url = Constants.JSON_GET_URL + "groups/" + entityId + "/wall/my_feeds.json?all_comments=N";
        if (entityType == 1) {
            url = Constants.JSON_GET_URL + "projects/" + entityId + "/wall/my_feeds.json?all_comments=N";
        } else if (entityType == 3) {
            url = Constants.JSON_GET_URL + "departments/" + entityId + "/wall/my_feeds.json?all_comments=N";
        }

        if (offset != 0) {
            url += "&offset=" + offset + "&updated_from=" + updatedFrom;
        }

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 590, params, Cache.responseHandler, transactionListener, null, 1);
        transaction.extraInfo = offset;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendTeamWallPinnedStatusTypeRequest(String entityId, int entityType, ICacheModifiedListener transactionListener, int offset, String updatedFrom) {
        String[] params = new String[5];
        int i = 0;
        params[i++] = Engage.sessionId;
        params[i++] = "0";
        params[i++] = "20";
        params[i++] = "2";
        params[i++] = entityId;

        // The pinned URL has no query string yet, so paging must begin with '?', not '&' as in the
        // other wall requests.
        String url = Constants.JSON_GET_URL + "groups/" + entityId + "/wall/pinned.json";
        if (entityType == 1) {
            url = Constants.JSON_GET_URL + "projects/" + entityId + "/wall/pinned.json";
        } else if (entityType == 3) {
            url = Constants.JSON_GET_URL + "departments/" + entityId + "/wall/pinned.json";
        }

        if (offset != 0) {
            url += "?offset=" + offset + "&updated_from=" + updatedFrom;
        }

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 498, params, Cache.responseHandler, transactionListener, null, 1);
        transaction.extraInfo = offset;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendTeamWallPrimaryStatusTypeRequest(String entityId, int entityType, ICacheModifiedListener transactionListener, int offset, String updatedFrom) {
        String[] params = new String[5];
        int i = 0;
        params[i++] = Engage.sessionId;
        params[i++] = "0";
        params[i++] = "20";
        params[i++] = "2";
        params[i++] = entityId;

        String url = Constants.JSON_GET_URL + "groups/" + entityId + "/wall.json?all_comments=N";
        if (entityType == 1) {
            url = Constants.JSON_GET_URL + "projects/" + entityId + "/wall.json?all_comments=N";
        } else if (entityType == 3) {
            url = Constants.JSON_GET_URL + "departments/" + entityId + "/wall.json?all_comments=N";
        }

        // The status filter is added on every page, before any paging parameters. Primary differs
        // from secondary only by P versus S and by type 400 versus 401.
        url += "&feed_status_type=P";

        if (offset != 0) {
            url += "&offset=" + offset + "&updated_from=" + updatedFrom;
        }

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 400, params, Cache.responseHandler, transactionListener, null, 1);
        transaction.extraInfo = offset;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * First page only: there are no paging parameters and no extraInfo, and the transaction type
     * is 56.
     */
    public static void sendTeamWallRequest(String entityId, int entityType, ICacheModifiedListener transactionListener) {
        String[] params = new String[5];
        int i = 0;
        params[i++] = Engage.sessionId;
        params[i++] = "0";
        params[i++] = "20";
        params[i++] = "2";
        params[i++] = entityId;

        String url = Constants.JSON_GET_URL + "groups/" + entityId + "/wall.json?all_comments=N";
        if (entityType == 1) {
            url = Constants.JSON_GET_URL + "projects/" + entityId + "/wall.json?all_comments=N";
        } else if (entityType == 3) {
            url = Constants.JSON_GET_URL + "departments/" + entityId + "/wall.json?all_comments=N";
        }

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 56, params, Cache.responseHandler, transactionListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendTeamWallSecondaryStatusTypeRequest(String entityId, int entityType, ICacheModifiedListener transactionListener, int offset, String updatedFrom) {
        String[] params = new String[5];
        int i = 0;
        params[i++] = Engage.sessionId;
        params[i++] = "0";
        params[i++] = "20";
        params[i++] = "2";
        params[i++] = entityId;

        String url = Constants.JSON_GET_URL + "groups/" + entityId + "/wall.json?all_comments=N";
        if (entityType == 1) {
            url = Constants.JSON_GET_URL + "projects/" + entityId + "/wall.json?all_comments=N";
        } else if (entityType == 3) {
            url = Constants.JSON_GET_URL + "departments/" + entityId + "/wall.json?all_comments=N";
        }

        url += "&feed_status_type=S";

        if (offset != 0) {
            url += "&offset=" + offset + "&updated_from=" + updatedFrom;
        }

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 401, params, Cache.responseHandler, transactionListener, null, 1);
        transaction.extraInfo = offset;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendTeamWallUnreadFeedRequest(String entityId, int entityType, ICacheModifiedListener transactionListener, int offset, String updatedFrom) {
        String[] params = new String[5];
        int i = 0;
        params[i++] = Engage.sessionId;
        params[i++] = "0";
        params[i++] = "20";
        params[i++] = "2";
        params[i++] = entityId;

        String url = Constants.JSON_GET_URL + "groups/" + entityId + "/wall/unread.json?all_comments=N";
        if (entityType == 1) {
            url = Constants.JSON_GET_URL + "projects/" + entityId + "/wall/unread.json?all_comments=N";
        } else if (entityType == 3) {
            url = Constants.JSON_GET_URL + "departments/" + entityId + "/wall/unread.json?all_comments=N";
        }

        if (offset != 0) {
            url += "&offset=" + offset + "&updated_from=" + updatedFrom;
        }

        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 591, params, Cache.responseHandler, transactionListener, null, 1);
        transaction.extraInfo = offset;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Limit 20 on every page. The first page is type 508 and later pages are 509, with the offset
     * passed as the transaction extra. Example: offset 40 gives
     * "...time=1month&limit=20&offset=40".
     */
    public static void sendThisMonthsGreetingRequest(ICacheModifiedListener transactionListener, int offset) {
        String params[] = new String[1];
        int i = 0;
        params[i++] = Engage.sessionId;
        String url = Constants.JSON_GET_URL + "v2/greetings/get_greeting_feeds.json?time=1month";
        int transactionType;
        if (offset != 0) {
            url += "&limit=20&offset=" + offset;
            transactionType = 509;
        } else {
            url += "&limit=20";
            transactionType = 508;
        }
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), transactionType, params, Cache.responseHandler, transactionListener, Integer.valueOf(offset), 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    /**
     * Weekly version of the greeting request, using type 510 for the first page and 511 for later
     * pages.
     */
    public static void sendThisWeekGreetingRequest(ICacheModifiedListener transactionListener, int offset) {
        String params[] = new String[1];
        int i = 0;
        params[i++] = Engage.sessionId;
        String url = Constants.JSON_GET_URL + "v2/greetings/get_greeting_feeds.json?time=1week";
        int transactionType;
        if (offset != 0) {
            url += "&limit=20&offset=" + offset;
            transactionType = 511;
        } else {
            url += "&limit=20";
            transactionType = 510;
        }
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), transactionType, params, Cache.responseHandler, transactionListener, Integer.valueOf(offset), 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    /**
     * Typing status goes out only when "last_logged_in" is false. If the preference is missing it
     * reads as true, and nothing is sent. With HTTP fallback on, it is posted over HTTP; otherwise
     * it goes through the push service and is dropped if there is no push service.
     */
    public static void sendTypingStatus(EngageMMessage message, String[] params) {
        SharedPreferences pulsePreferencesUtility = PulsePreferencesUtility.INSTANCE.get((Context) BaseActivity.getBaseInstance().get());
        boolean isLastLoggedIn = pulsePreferencesUtility.getBoolean("last_logged_in", true);
        if (!isLastLoggedIn) {
            if (Cache.isHTTPFallback) {
                RequestUtility.sendTypingStatusOverHttp(params, message);
            } else {
                PushService pushService = PushService.getPushService();
                if (pushService != null) {
                    pushService.sendTypingStatus(params, message);
                }
            }
        }
    }

    /**
     * Encodes the params as a type 264 message and posts it to httpsMessaging. The slots are felix
     * id, session id and the encoded body, in that order. It goes on the HTTP message queue rather
     * than the RoR queue, and the message travels with the transaction.
     */
    public static void sendTypingStatusOverHttp(String[] params, EngageMMessage message) {
        String url = Constants.JSON_GET_URL + "httpsMessaging";
        String msgBody = RequestEncoder.getInstance().encode(264, params);
        String httpParams[] = new String[3];
        int countHttpParams = 0;
        httpParams[countHttpParams++] = Engage.felixId;
        httpParams[countHttpParams++] = Engage.sessionId;
        httpParams[countHttpParams++] = msgBody;

        Transaction transaction = new Transaction(1,
                "POST", url, Utility.getCookie(), 264, httpParams,
                Utility.getresponseHandler(), message, 1);
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
    }

    /**
     * Unlike typing status, there is no HTTP fallback here. The text is dropped when no push
     * service exists.
     */
    public static void sendTypingText(EngageMMessage message, String[] params) {
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.sendTypingText(params, message);
        }
    }

    /**
     * A DELETE request. A null hashTagId ends up in the path as "null". The tag id travels as the
     * extra.
     */
    public static void sendUnFollowHashTag(@Nullable ICacheModifiedListener transactionListener, @Nullable String hashTagId) {
        String[] params = new String[1];
        int i = 0;
        params[i++] = Engage.sessionId;
        String url = Constants.JSON_GET_URL + "hash_tags/" + hashTagId + "/unfollow.json";
        Transaction transaction = new Transaction(1, "DELETE", url, Utility.getCookie(), 613, params, Cache.responseHandler, transactionListener, hashTagId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Sends no params. The feed id is put straight into the query string and also travels as the
     * extra.
     */
    public static void sendUnHideFeedReedRequest(String feedId, ICacheModifiedListener transactionListener) {
        String url = Constants.JSON_GET_URL + "feeds/unhide_entity?entity=feed&entityVal=" + feedId;
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 99, new String[0], Cache.responseHandler, transactionListener, feedId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Encodes a type 293 message with ten fields in a fixed order. Whether notifications are
     * enabled is read when the call is made. The encoded body is then wrapped in the same
     * three-slot httpsMessaging POST used for typing status.
     */
    public static void sendUnSubscribeOverHttp(Context mContext, IHttpTransactionListener transactionListener) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
        String msgBody = RequestEncoder
                .getInstance()
                .encode(293, new String[]{Engage.felixId,
                                Engage.sessionId,
                                Engage.myFullName,
                                Utility.getDeviceId(mContext),
                                Utility.getDeviceToken(mContext),
                                "true", Utility.getAppID(),
                                Utility.getAppVersion(mContext),
                                String.valueOf(notificationManagerCompat.areNotificationsEnabled()),
                                "true"
                        }
                );
        String url = Constants.JSON_GET_URL + "httpsMessaging";
        String[] params = new String[3];
        int countParams = 0;
        params[countParams++] = Engage.felixId;
        params[countParams++] = Engage.sessionId;
        params[countParams++] = msgBody;
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 293, params, transactionListener, null, 1);
        TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
        // The subscribed flag is cleared as soon as the request is queued, whatever the server
        // answers.
        Cache.isPushSubscribedSuccessfully = false;
    }

    /**
     * Queues nothing, and so never calls the listener, when Engage.completeUrl is null. Params
     * stay null.
     */
    public static void sendUnansweredQuestionFeedRequest(ICacheModifiedListener transactionListener, int offset, Context context, String entityId, String questionStatus) {
        if (Engage.completeUrl != null) {
            String[] params = null;
            String url = Constants.JSON_GET_URL + "feeds/get_questions.json" + "?filter=" + "UNANSWERED_QUES";
            if (offset != 0) {
                url += "&?limit=20&offset=" + offset;
            }
            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 79, params, Cache.responseHandler, transactionListener, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * Updates the local state before the request is sent: the flags and counts change at once, and
     * are not restored here if the call fails. "ALL" sends no type parameter and changes no local
     * counts. Any other unlisted reaction type also leaves local state unchanged.
     */
    public static void sendUndoLikeFeedRequest(Feed feed, ICacheModifiedListener transactionListener, String reactionType) {
        String[] params = new String[0];
        String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feed.feedId + Constants.JSON_UNDO_LIKE_URL;

        if (!reactionType.equals("ALL")) {
            url += "?type=" + reactionType;
        }

        Cache.getInstance();
        PostPageBaseModel post = Cache.getPostFromFeedID(feed.feedId);

        // The transaction is built before the local counts change, but it is queued only at the
        // end, after extraInfo has been set.
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 342, params, Cache.responseHandler, transactionListener, null, 1);
        if (reactionType.equals("Like")) {
            feed.isLiked = false;
            feed.likeCount--;// decrement like count
            // The post is looked up by the feed id and may not be cached. Only the post's counts
            // are kept from going below zero.
            if (post != null) {
                post.isLiked = false;
                if (post.likeCount != 0) {
                    post.likeCount--;
                }
            }
        } else if (reactionType.equals("SuperLike")) {
            feed.isSuperliked = false;
            feed.superlikeCount--;// decrement superlike count
            if (post != null) {
                post.isSuperliked = false;
                if (post.superlikeCount != 0) {
                    post.superlikeCount--;
                }
            }
        } else if (reactionType.equals("Haha")) {
            feed.isHaha = false;
            feed.hahaCount--;// decrement haha count

            if (post != null) {
                post.isHaha = false;
                if (post.hahaCount != 0) {
                    post.hahaCount--;
                }
            }
        } else if (reactionType.equals("Yay")) {
            feed.isYay = false;
            feed.yayCount--;// decrement yay count
            if (post != null) {
                post.isYay = false;
                if (post.yayCount != 0) {
                    post.yayCount--;
                }
            }
        } else if (reactionType.equals("Wow")) {
            feed.isWow = false;
            feed.wowCount--;// decrement wow count

            if (post != null) {
                post.isWow = false;
                if (post.wowCount != 0) {
                    post.wowCount--;
                }
            }
        } else if (reactionType.equals("Sad")) {
            feed.isSad = false;
            feed.sadCount--;// decrement sad count

            if (post != null) {
                post.isSad = false;
                if (post.sadCount != 0) {
                    post.sadCount--;
                }
            }
        }

        // Sends the feed and the reaction type along with the transaction, under the keys "feed"
        // and "type", so the response handler gets them back.
        HashMap<String, Object> mapExtraObjecs = new HashMap<>();
        mapExtraObjecs.put("feed", feed);
        mapExtraObjecs.put("type", reactionType);
        transaction.extraInfo = mapExtraObjecs;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Wiki counterpart of the feed undo: the post is the primary object, and the feed linked
     * through assocFeedID may not be cached. Like and SuperLike post counts stop at zero; the
     * other post counts are decremented without a check.
     */
    public static void sendUndoLikeWikiRequest(PostPageBaseModel post, ICacheModifiedListener transactionListener, String reactionType) {
        String[] params = new String[0];
        String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + post.assocFeedID + Constants.JSON_UNDO_LIKE_URL;

        if (!reactionType.equals("ALL")) {
            url += "?type=" + reactionType;
        }
        FeedsCache fc = FeedsCache.getInstance();
        Feed feed = fc.getFeed(post.assocFeedID);

        // Uses the same transaction type, 342, as the feed undo. The extras map carries "post"
        // instead of "feed".
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 342, params, Cache.responseHandler, transactionListener, null, 1);
        if (reactionType.equals("Like")) {
            post.isLiked = false;
            if (post.likeCount != 0) {
                post.likeCount--;// decrement like count
            }
            if (feed != null) {
                feed.isLiked = false;
                if (feed.likeCount != 0) {
                    feed.likeCount--;// decrement like count
                }
            }
        } else if (reactionType.equals("SuperLike")) {
            post.isSuperliked = false;
            if (post.superlikeCount != 0) {
                post.superlikeCount--;// decrement superlike count
            }
            if (feed != null) {
                feed.isSuperliked = false;
                if (feed.superlikeCount != 0) {
                    feed.superlikeCount--;// decrement superlike count
                }
            }
        } else if (reactionType.equals("Haha")) {
            post.isHaha = false;

            post.hahaCount--;// decrement haha count

            if (feed != null) {
                feed.isHaha = false;
                if (feed.hahaCount != 0) {
                    feed.hahaCount--;// decrement haha count
                }
            }
        } else if (reactionType.equals("Yay")) {
            post.isYay = false;
            post.yayCount--;// decrement yay count

            if (feed != null) {
                feed.isYay = false;
                if (feed.yayCount != 0) {
                    feed.yayCount--;// decrement yay count
                }
            }
        } else if (reactionType.equals("Wow")) {
            post.isWow = false;
            post.wowCount--;// decrement wow count

            if (feed != null) {
                feed.isWow = false;
                if (feed.wowCount != 0) {
                    feed.wowCount--;// decrement wow count
                }
            }
        } else if (reactionType.equals("Sad")) {
            post.isSad = false;
            post.sadCount--;// decrement sad count

            if (feed != null) {
                feed.isSad = false;
                if (feed.sadCount != 0) {
                    feed.sadCount--;// decrement sad count
                }
            }
        }

        HashMap<String, Object> mapExtraObjecs = new HashMap<>();
        mapExtraObjecs.put("post", post);
        mapExtraObjecs.put("type", reactionType);
        transaction.extraInfo = mapExtraObjecs;
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    /**
     * Comment undo, type 351. Every matching count is decremented without a zero check, and "ALL"
     * or an unknown type changes nothing locally.
     */
    public static void sendUndoReactionCommentRequest(Comment comment, ICacheModifiedListener transactionListener, String reactionType) {
        String[] params = new String[0];
        String url = Constants.JSON_GET_URL + Constants.JSON_COMMENT_URL + comment.id + Constants.JSON_UNDO_LIKE_URL;
        if (!reactionType.equals("ALL")) {
            url += "?type=" + reactionType;
        }
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 351, params, Cache.responseHandler, transactionListener, null, 1);
        if (reactionType.equals("Like")) {
            comment.iLiked = false;
            comment.likeCount--;// decrement like count
        } else if (reactionType.equals("SuperLike")) {
            comment.isSuperliked = false;
            comment.superlikeCount--;// decrement superlike count
        } else if (reactionType.equals("Haha")) {
            comment.isHaha = false;
            comment.hahaCount--;// decrement haha count
        } else if (reactionType.equals("Yay")) {
            comment.isYay = false;
            comment.yayCount--;// decrement yay count
        } else if (reactionType.equals("Wow")) {
            comment.isWow = false;
            comment.wowCount--;// decrement wow count
        } else if (reactionType.equals("Sad")) {
            comment.isSad = false;
            comment.sadCount--;// decrement sad count
        }
        HashMap<String, Object> mapExtraObjecs = new HashMap<>();
        mapExtraObjecs.put("comment", comment);
        mapExtraObjecs.put("type", reactionType);
        transaction.extraInfo = mapExtraObjecs;
        TransactionQManager.getInstance().addRoRToQueue(transaction);

    }

    /**
     * Queues nothing when JSON_GET_URL is null. The response goes to httpListener instead of
     * Cache.responseHandler, with the conversation id as the extra.
     */
    public static void sendUnmuteConversationRequest(String conversationId, ICacheModifiedListener transactionListener, IHttpTransactionListener httpListener) {
        if (Constants.JSON_GET_URL != null) {
            String[] params = new String[0];
            String url = Constants.JSON_GET_URL + "conversations/" + conversationId + "/unmute.json";
            Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 287, params, httpListener, transactionListener, conversationId, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    // ---- from part.15.java
    /*
     * Builds and queues server requests. Each method sends a Transaction through TransactionQManager.
     * The header or pair array of each request is positional, so its order and length must stay as
     * written.
     */


    /**
     * Sends the device token and push notification state to the server.
     */
    public static void sendUpdateDeviceTokenRequest(Context mContext) {

        String url = Constants.JSON_GET_URL + "users/update_mobile_device.json";

        String server_type = null;
        // App type 6 reports "OfficeChat". Every other app type reports "MangoMobile".
        if (EngageApp.getAppType() == 6) {
            server_type = "OfficeChat";
        } else {
            server_type = "MangoMobile";
        }
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(mContext);
        boolean mIsDisabled;
        // On KitKat and later the system-level notification switch decides the flag. Older
        // releases fall back to the app's own preference, which defaults to enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mIsDisabled = !notificationManagerCompat.areNotificationsEnabled();
        } else {
            SharedPreferences pControl = SettingPreferencesUtility.INSTANCE.get(mContext);
            mIsDisabled = !pControl.getBoolean("push_notification_pref", true);
        }
        String pushEnabled = "true";
        if (mIsDisabled) {
            pushEnabled = "false";
        }

        // Seven positional headers. pushEnabled is the string "true" or "false", not a boolean.
        String[] headers = {server_type, Utility.getAppVersion(mContext),
                Utility.getDeviceId(mContext), Utility.getDeviceToken(mContext), "android", pushEnabled, Utility.getAppID()};

        Transaction mTransaction = new Transaction(1, "PUT", url, Utility.getCookie(),
                303, headers, Utility.getresponseHandler(), null, null, 1);

        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }

    /*
     * Sends the feed action message text.
     */
    public static void sendUpdateFeedActionMessageRequest(ICacheModifiedListener listener, String uin, String message) {

        String url = Constants.JSON_GET_URL + "v2/recognitions/update_feed_action_message.json?id=" + uin;
        String[] headers = {message};
        // The message is the only header.
        Transaction mTransaction = new Transaction(1, "POST", url, Utility.getCookie(),
                527, headers, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);

    }

    public static void sendUpdateNotificationRequest(Context context, ICacheModifiedListener listener, boolean isOn, IHttpTransactionListener httpListener) {

        String[] headers;
        // Turning notifications off sends only the four identity entries plus "false". The
        // per-category preferences are sent only when turning on.
        if (!isOn) {
            headers = new String[]{Utility.getDeviceToken(context), Utility.getAppID(), Utility.getDeviceId(context.getApplicationContext()), "" + isOn};

        } else {
            SharedPreferences pControl = SettingPreferencesUtility.INSTANCE.get(context);

            // Each category defaults to true when the preference was never saved.
            boolean onOffStatus = pControl.getBoolean("status_updates_val_pref", true);
            boolean onOffColleagueWall = pControl.getBoolean("colleague_wall_updates_val_pref", true);
            boolean onOffDM = pControl.getBoolean("send_direct_messages", true);
            boolean onOffTeamWall = pControl.getBoolean("team_wall_updates_val_pref", true);
            boolean onOffTask = pControl.getBoolean("task_updates_val_pref", true);
            boolean onOffAppFeed = pControl.getBoolean("app_feeds_val_pref", true);
            boolean onOffFiles = pControl.getBoolean("file_updates_val_pref", true);
            boolean onOffTeamChats = pControl.getBoolean("team_chats_val_pref", true);
            boolean onOffOneOnOne = pControl.getBoolean("one_o_one_val_pref", true);

            boolean onOffPrimary = pControl.getBoolean("primary_updates_val_pref", true);
            boolean onOffSecondary = pControl.getBoolean("secondary_updates_val_pref", true);
            boolean onOffMention = pControl.getBoolean("mention_updates_val_pref", true);

            // Positional layout of 21 entries. 0-2 are token, app id and device id. 3 is isOn. 4-7
            // are status, colleague wall, DM and team wall. 8 is fixed "false". 9-13 are task, app
            // feed, files, team chats and one-on-one. 14 is fixed "false". 15-17 are empty. 18-20
            // are primary, secondary and mention. Adding a preference means keeping every later
            // index in place.
            headers = new String[]{Utility.getDeviceToken(context), Utility.getAppID(), Utility.getDeviceId(context.getApplicationContext()),
                    "" + isOn, "" + onOffStatus, "" + onOffColleagueWall, "" + onOffDM, "" + onOffTeamWall, "false",
                    "" + onOffTask, "" + onOffAppFeed, "" + onOffFiles,
                    "" + onOffTeamChats, "" + onOffOneOnOne, "false",
                    "", "", "", "" + onOffPrimary, "" + onOffSecondary, "" + onOffMention
            };

        }
        Transaction mTransaction = new Transaction(1, "POST",
                Constants.JSON_UPDATE_NOTIFICATION_SETTINGS, Utility.getCookie(), 132, headers, httpListener, listener, null, 1);

        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }

    public static void sendUpdateProfile(ICacheModifiedListener listener, String key, String data,
                                         boolean hasRecoveryEmail, Object tag, String mKey, Context context) {

        String[] headers;
        // With a recovery email a third, empty header is appended after data and key.
        if (hasRecoveryEmail) {
            headers = new String[]{data, key, ""};
        } else {
            headers = new String[]{data, key};
        }
        String url;
        // Newer servers take profile edits on update_profile.json. Older ones take them on the
        // user resource itself.
        if (Utility.isServerVersionLatest(context)) {
            url = Constants.JSON_GET_URL + "v2/" + "users/" + Engage.felixId + "/update_profile.json";
        } else {
            url = Constants.JSON_GET_URL + "v2/" + "users/" + Engage.felixId + ".json";
        }
        Transaction mTransaction = new Transaction(1, "PUT", url, Utility.getCookie(),
                438, headers, Cache.responseHandler, listener, tag, 1);
        // The response side gets mKey and the tag back through extraInfo, under "key" and "data".
        Map<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("key", mKey);
        extraInfo.put("data", tag);
        mTransaction.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);

    }

    public static void sendUpdateStoryRequest(ICacheModifiedListener iResponseHandler, String storyId, String message, String storyCollectionName, String messageId) {

        String[] mPairs = new String[]{storyId, message, storyCollectionName, messageId};
        String url = Constants.JSON_GET_URL + "v2/story_collection_requests/share_story_reply.json";
        Transaction mTransaction = new Transaction(1, "POST", url, Utility.getCookie(),
                572, mPairs, Cache.responseHandler, iResponseHandler, storyId, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);

    }

    public static void sendUpdateTeam(String type, ArrayList<String> headList, ICacheModifiedListener listener, Project team) {

        String url = Constants.JSON_GET_URL;
        // headList is changed in place: the type label is inserted at index 0. Reusing the same
        // list for a second call adds a second label. A null or unknown type leaves the URL at the
        // bare base and adds no label. team must be non-null for the three known types.
        if (type != null && type.equalsIgnoreCase("GRP")) {
            url += "groups/" + team.id + ".json";
            headList.add(0, "group");
        } else if (type != null && type.equalsIgnoreCase("PRJ")) {
            url += "projects/" + team.id + ".json";
            headList.add(0, "project");
        } else if (type != null && type.equalsIgnoreCase("DEP")) {
            url += "departments/" + team.id + ".json";
            headList.add(0, "department");
        }

        String[] headers = new String[headList.size()];
        headers = headList.toArray(headers);

        Transaction mTransaction = new Transaction(1, "PUT", url, Utility.getCookie(),
                433, headers, Cache.responseHandler, listener, type, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);

    }

    public static void sendUploadFilesRequest(String id, String fileName, String description, String tag, ICacheModifiedListener listener) {

        String url = Constants.JSON_GET_URL + "files/assign_file_metadata.json";
        // The fifth pair is always empty.
        String[] mPairs = new String[]{id, fileName, description, tag, ""};

        Transaction mTransaction = new Transaction(1, "POST", url, Utility.getCookie(),
                352, mPairs, Cache.responseHandler, listener, id, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }

    public static void sendUploadNewVersionOfFileNotifyRequest(ICacheModifiedListener iResponseHandler, Context context, String fid, String fName) {

        String url = Constants.JSON_GET_URL + "v2/files/" + fid + "/replace.json";
        String[] mPairs = new String[]{fName};
        Transaction mTransaction = new Transaction(1, "POST", url, Utility.getCookie(),
                421, mPairs, Cache.responseHandler, iResponseHandler, fid, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);

    }

    public static void sendUserNotificationSettingRequest(ICacheModifiedListener iResponseHandler, String[] headers) {

        String url = Constants.JSON_GET_URL + "v2/users/notifications/save_settings.json";
        Transaction mTransaction = new Transaction(1, "POST", url, Utility.getCookie(),
                418, headers, Cache.responseHandler, iResponseHandler, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);

    }

    public static void sendViewFileActivityRequest(MFile mFile, ICacheModifiedListener iResponseHandler) {
        String url = Constants.JSON_GET_URL + "files/" + mFile.id + "/feed.json";

        Transaction mTransaction = new Transaction(1, "GET", url, Utility.getCookie(),
                349, new String[]{}, Cache.responseHandler, iResponseHandler, mFile, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }

    public static void sendWallFeedRequest(ICacheModifiedListener listener, Context context) {

        String url = Constants.JSON_GET_URL + "feeds/wall.json?all_comments=N&wall_user_id=" + Engage.felixId;

        String[] mPairs = new String[]{Engage.sessionId, "0", "20", "2", Engage.felixId};

        Transaction mTransaction = new Transaction(1, "GET", url, Utility.getCookie(),
                174, mPairs, Cache.responseHandler, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);

    }

    public static void sendWatchedFeedRequest(ICacheModifiedListener listener, int offset, Context context, String mTag,
                                              String mUpdatedFrom) {

        // Nothing is sent while Engage.completeUrl is null, and the listener is not called.
        if (null != Engage.completeUrl) {
            String[] mPairs = new String[]{Engage.sessionId, "" + offset, "20", "2", "", "Y"};

            String url = Constants.JSON_GET_URL + "feeds/watched.json?all_comments=N" + "&exclude_dm=true";

            // Offset 0 is the first page and adds neither offset nor updated_from. Any other
            // offset adds both.
            if (offset != 0) {
                url = url + "&offset=" + offset + "&updated_from=" + mUpdatedFrom;
            }

            // A null or blank tag adds no marked_as filter.
            if (mTag != null && mTag.trim().length() != 0) {
                url = url + "&marked_as=" + mTag;
            }

            // Selected teams are joined with commas. For example, ids 12 and 34 give
            // "&conversation_ids=12,34".
            if (!Cache.selectedFilterTeam.isEmpty()) {
                url = url + "&conversation_ids=";
                url = url + TextUtils.join(",", Cache.selectedFilterTeam.toArray());
            }

            Transaction mTransaction = new Transaction(1, "GET", url, Utility.getCookie(),
                    43, mPairs, Cache.responseHandler, listener, mTag, 1);
            TransactionQManager.getInstance().addRoRToQueue(mTransaction);
        }
    }

    public static void sendWhatsNewChatRequest(ICacheModifiedListener iResponseHandler, Context context) {

        // The flag is cleared before queuing, so it stays false until a response arrives.
        Cache.whatsnewChatRequestResponse = false;

        SharedPreferences pControl = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        long whatsnewTime = System.currentTimeMillis();
        // With no stored time, the current time is used. A first request then asks only for chats
        // from now on.
        String time = pControl.getString("whats_new_time", "" + whatsnewTime);

        String url = Constants.JSON_GET_URL + "chats/whats_new.json?time=" + time;

        String[] mPairs = new String[]{};

        Transaction mTransaction = new Transaction(1, "GET", url, Utility.getCookie(),
                67, mPairs, Cache.responseHandler, iResponseHandler, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }

    public static void sendWhatsNewRefreshRequest(IHttpTransactionListener listener, Context context) {

        Cache.whatsnewFeedRequestResponse = false;

        String url = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N&feeds_only=true";

        String[] mPairs = new String[]{Engage.sessionId, "0", "20", "2", "", "Y"};

        Transaction mTransaction = new Transaction(1, "GET", url, Utility.getCookie(),
                62, mPairs, listener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);

    }

    public static void sendWhatsNewRequest(ICacheModifiedListener listener, Context context, boolean isRefresh, boolean isFeedFilter) {
        // The flag is cleared before queuing, so it stays false until a response arrives.
        Cache.whatsnewFeedRequestResponse = false;
        String url = Constants.JSON_GET_URL + "feeds/whats_new.json?all_comments=N&feeds_only=true";

        if (!Cache.selectedFilterTeam.isEmpty()) {
            url += "&conversation_ids=";
            url += TextUtils.join(",", Cache.selectedFilterTeam.toArray());
        }

        // feed_status_type is added only when filtering and not both filters are enabled. Primary
        // only gives P. Secondary only gives S. Neither enabled adds nothing, which has the same
        // effect as both enabled.
        if (isFeedFilter && (!ConfigurationCache.myFeedsPrimaryFilterEnabled || !ConfigurationCache.myFeedsSecondaryFilterEnabled)) {
            if (ConfigurationCache.myFeedsPrimaryFilterEnabled) {
                url += "&feed_status_type=P";
            } else if (ConfigurationCache.myFeedsSecondaryFilterEnabled) {
                url += "&feed_status_type=S";
            }
        }


        Transaction mTransaction;

        mTransaction = new Transaction(1, "GET", url, Utility.getCookie(),
                61, new String[]{}, Cache.responseHandler, listener, isRefresh, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);

    }

    public static void sendWikiAction(ICacheModifiedListener listener, Post wiki, Context context) {

        // Offline, this returns without queuing and without calling the listener.
        if (Utility.isNetworkAvailable(context)) {

            String url = Constants.JSON_GET_URL + "v2/wikis/get_permissions.json?wiki_id=" + wiki.id;

            Transaction mTransaction = new Transaction(1, "GET", url, Utility.getCookie(),
                    390, null, Cache.responseHandler, listener, null, 1);
            // The wiki id goes into extraInfo because the transaction tag is null here.
            mTransaction.extraInfo = wiki.id;
            TransactionQManager.getInstance().addRoRToQueue(mTransaction);

        }
    }

    public static void sendWikiCheckOrAssignLockRequest(ICacheModifiedListener listener, String wID) {

        String[] mPairs = new String[]{Engage.sessionId};

        String url = Constants.JSON_GET_URL + "wikis/" + wID + "/check_or_assign_lock.json";

        Transaction mTransaction = new Transaction(1, "GET", url, Utility.getCookie(),
                568, mPairs, Cache.responseHandler, listener, wID, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);


    }

    public static void sendWikiInfoRequest(ICacheModifiedListener listener, Post wiki, Context context) {

        // Offline, this returns without queuing and without calling the listener.
        if (Utility.isNetworkAvailable(context)) {

            String url = Constants.JSON_GET_URL + "v2/wikis/get_info.json?wiki_id=" + wiki.id;

            Transaction mTransaction = new Transaction(1, "GET", url, Utility.getCookie(),
                    391, null, Cache.responseHandler, listener, wiki.id, 1);
            mTransaction.extraInfo = wiki.id;
            TransactionQManager.getInstance().addRoRToQueue(mTransaction);


        }
    }

    public static void sendWikiPostRequest(ICacheModifiedListener listener, Context mContext, int tag, String id) {

        String url = Constants.JSON_GET_URL;
        switch (tag) {
            case 314: // post
                url += "posts/" + id + ".json?allowEmoji=true";
                break;
            case 315: // wiki
                // Current servers use the v2 wiki endpoint with emoji allowed. Older ones use the
                // plain wiki path.
                if (Utility.isCurrentSever(mContext))
                    url += "v2/wikis/" + id + ".json?allowEmoji=true";
                else
                    url += "wikis/" + id + ".json";
                break;
            case 316: // site page
                url += "site_pages/" + id + ".json";
                break;
        }


        Transaction mTransaction = new Transaction(1, "GET", url, Utility.getCookie(),
                tag, new String[1], Cache.responseHandler, listener, id, 1);

        // Set only for older servers, so the stored value is always Boolean false. For current
        // servers extraInfo stays unset.
        if (!Utility.isCurrentSever(mContext))
            mTransaction.extraInfo = Utility.isCurrentSever(mContext);

        TransactionQManager.getInstance().addRoRToQueue(mTransaction);


    }

    public static void sendWikiViewers(ICacheModifiedListener listener, String filePath, String fileId, Context mContext, int offset) {

        // Offline, this returns without queuing and without calling the listener.
        if (Utility.isNetworkAvailable(mContext)) {

            String url = Constants.JSON_GET_URL + "v2/analytics/get_object_views?resource=" + filePath + "&resource_id=" + fileId + ".json?limit=20&offset=" + offset;

            Transaction mTransaction = new Transaction(1, "GET", url, Utility.getCookie(),
                    388, null, Cache.responseHandler, listener, null, 1);

            TransactionQManager.getInstance().addRoRToQueue(mTransaction);

        }
    }

    public static void sendWritePostRequest(String userId, String message, int tag, Project projectId, String visibility,
                                            String tempFeedId, String Subject, String attachment1, String attachment2, String attachment3, String attachment4, String attachment5,
                                            String attachment6, ICacheModifiedListener listener, String ccTeamIDs, String inReplyTo, String replyTo, String feedStatus, String feedActionType,
                                            String scheduleTime, boolean isDraft, String draftFeedID, boolean isPublish, boolean isSchedule, String scheduleTeamID, String scheduleTeamData) {

        // The final status depends on the draft/publish flags. Neither flag set: feedStatus as
        // given. feedStatus "Scheduled": publish+draft gives "Published", publish only gives
        // "Scheduled", draft only keeps "Scheduled". Any other feedStatus: publish gives
        // "Published", otherwise "Draft".
        String status;
        if (!isDraft && !isPublish) {
            status = feedStatus;
        } else {
            // feedStatus must be non-null whenever isDraft or isPublish is true, or this call
            // throws.
            if (feedStatus.equalsIgnoreCase("Scheduled")) {
                if (isPublish) {
                    if (isDraft)
                        status = "Published";
                    else
                        status = "Scheduled";
                } else {
                    status = feedStatus;
                }

            } else {
                if (isPublish)
                    status = "Published";
                else
                    status = "Draft";
            }
        }

        String[] mPairs;
        // Servers at 13_2 get 19 pairs, which add the reply target, status, action type, schedule
        // time and schedule fields. Older servers get only the first 12 pairs.
        if (Utility.isServerVersion13_2((Context) BaseActivity.getBaseInstance().get())) {
            String scheduleText = "";
            String markAs = "";
            if (isSchedule) {
                // "N" marks a schedule with no team id and "D" one with a team id. scheduleTeamID
                // must be non-null when isSchedule is true.
                markAs = scheduleTeamID.isEmpty() ? "N" : "D";
                scheduleText = scheduleTeamID;
            }
            // Below server 14_4 the last pair is null, even if scheduleTeamData was supplied.
            String scheduleModel = !Utility.isServerVersion14_4((Context) BaseActivity.getBaseInstance().get()) ? null : scheduleTeamData;
            mPairs = new String[]{userId, Subject, message, "", attachment1, attachment2, attachment3, attachment4, attachment5, attachment6, ccTeamIDs,
                    (inReplyTo != null ? inReplyTo : ""), replyTo, status, feedActionType, scheduleTime, markAs, scheduleText, scheduleModel};
        } else
            mPairs = new String[]{userId, Subject, message, "", attachment1, attachment2, attachment3, attachment4, attachment5, attachment6, ccTeamIDs, (inReplyTo != null ? inReplyTo : "")};

        // A literal "null" string is treated like a missing value, so both become "DEFAULT".
        if (visibility == null || visibility.equals("null")) {
            visibility = "DEFAULT";
        }

        Map<String, Object> extraInfo = new HashMap<>();

        // Only these three tags queue a request. Any other tag returns without sending anything
        // and without calling the listener.
        if (tag == R.string.to_everyone || tag == R.string.share_with_team || tag == R.string.to_all_my_followers) {
            if (projectId != null) {
                // Index 3 is the team slot, left "" in both layouts. It is filled only for team
                // shares with a project. Other tags keep it empty but still record visibility and
                // ProjectID.
                if (tag == R.string.share_with_team)
                    mPairs[3] = projectId.id;
                extraInfo.put("visibility", visibility);
                extraInfo.put("ProjectID", projectId.id);
            }

            String url = Constants.JSON_GET_URL + Constants.JSON_WRITE_POST_URL;
            // draftFeedID must be non-null. An empty id creates a new post with POST. A non-empty
            // one updates that draft in place with PUT on posts/<id>.json.
            if (!draftFeedID.isEmpty()) {
                url = Constants.JSON_GET_URL + "posts/" + draftFeedID + ".json";
            }

            String method;
            if (draftFeedID.isEmpty())
                method = "POST";
            else
                method = "PUT";

            Transaction mTransaction = new Transaction(1, method, url, Utility.getCookie(),
                    340, mPairs, Cache.responseHandler, listener, null, 1);
            extraInfo.put("tagValue", tag);
            extraInfo.put("myMsg", message);
            extraInfo.put("tempFeedId", tempFeedId);
            extraInfo.put("CCTeamIDs", ccTeamIDs);

            extraInfo.put("isDraft", isDraft);
            extraInfo.put("draftID", draftFeedID);

            extraInfo.put("isPublish", isPublish);
            // Taken from the computed status, not the isSchedule argument. A scheduled draft that
            // is being published therefore reports false.
            extraInfo.put("isSchedule", "Scheduled".equalsIgnoreCase(status));
            mTransaction.extraInfo = extraInfo;
            TransactionQManager.getInstance().addRoRToQueue(mTransaction);
        }
    }

    /*
     * Saves the user's custom status.
     */
    public static void setCustomStatusList(ICacheModifiedListener listener, CustomStatusModel customStatusObject) {

        String url = Constants.JSON_GET_URL + "v2/custom_status.json";

        // Five positional headers. DND and clear-after are sent as their string forms, and the
        // last entry is always "false".
        String[] headers = new String[]{customStatusObject.getEmoji(),
                customStatusObject.getName(), customStatusObject.isDND() + "",
                customStatusObject.getClearAfter() + "", "false"};

        Transaction mTransaction = new Transaction(1, "POST", url, Utility.getCookie(),
                581, headers, Cache.responseHandler, listener, null, 1);

        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }

    /*
     * This method allows to enable/disable feed filter
     */
    public static void setFeedFilterChange(ICacheModifiedListener listener, boolean isDNDEnabled) {
        String url = Constants.JSON_GET_URL + "v2/feeds/save_settings.json";

        // The boolean is sent as "true" or "false" and also kept as the tag for the response
        // handler.
        String[] headers = new String[]{isDNDEnabled + ""};

        Transaction mTransaction = new Transaction(1, "POST", url, Utility.getCookie(),
                439, headers, Cache.responseHandler, listener, isDNDEnabled, 1);

        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }


    /**
     * Sets the user's notification setting for a team.
     */
    public static void setGroupNotificationSetting(ICacheModifiedListener iResponseHandler, String groupId, String teamType) {
        String[] mPairs = new String[]{groupId};

        // teamType appears in the URL path and is also the tag, so the response can be matched to
        // the team type.
        String url = Constants.JSON_GET_URL + "teams/" + teamType + "/create_notification_setting_for_user.json";

        Transaction mTransaction = new Transaction(1, "POST", url, Utility.getCookie(),
                455, mPairs, Cache.responseHandler, iResponseHandler, teamType, 1);
        TransactionQManager.getInstance().addRoRToQueue(mTransaction);
    }

    // ---- from part.16.java
    // Builds network requests for courses, notes, conversations, quizzes, feeds,
    // teams and notifications, and queues them.

	public static void setFeedFilterChange(ICacheModifiedListener listener, boolean allMassages, boolean myNetwork, boolean projects, boolean groups, boolean departments, boolean conversation, boolean forums) {
		String url = Constants.JSON_GET_URL + "v2/feeds/save_settings.json";

		// The flags are sent as "true"/"false" text in the same order as the parameters.
		String[] str = {
				allMassages + "",
				myNetwork + "",
				projects + "",
				groups + "",
				departments + "",
				conversation + "",
				forums + ""
		};

		// allMassages is passed as the transaction's tag object.
		Transaction trans = new Transaction(1, "POST", url, Utility.getCookie(),
				439, str, Cache.responseHandler, listener,
				allMassages, 1);

		TransactionQManager.getInstance().addRoRToQueue(trans);
	}
	public static void shareNoteSharableType(ICacheModifiedListener listener, @NotNull String noteId, String sharableType) {
		String url = Constants.JSON_GET_URL + "v2/notes/" + noteId + "/link_permission_change.json";

		Transaction trans = new Transaction(1, "PUT", url, Utility.getCookie(),
				561,
				new String[]{sharableType}, Cache.responseHandler, listener,
				noteId, 1);

		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void shareNoteUserUpdateRole(ICacheModifiedListener listener, @NotNull String noteId, String role, String userId) {
		String url = Constants.JSON_GET_URL + "v2/notes/" + noteId + "/update_role.json";

		Transaction trans = new Transaction(1, "PUT", url, Utility.getCookie(),
				560,
				new String[]{userId, role}, Cache.responseHandler, listener,
				noteId, 1);

		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void shareNoteWithUsers(ICacheModifiedListener listener, @NotNull String noteId, String role, String message, String userId, String metaData) {
		String url = Constants.JSON_GET_URL + "v2/notes/" + noteId + "/share_note.json";

		Transaction trans = new Transaction(1, "POST", url, Utility.getCookie(),
				548,
				new String[]{userId, metaData, role, message}, Cache.responseHandler, listener,
				noteId, 1);

		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void startCurriculumCourse(ICacheModifiedListener listener, String id) {
		String url = Constants.JSON_GET_URL + "v2/learn/curriculum/" + id + "/course_users/start.json";

		Transaction trans = new Transaction(1, "POST", url, Utility.getCookie(),
				661,
				new String[]{}, Cache.responseHandler, listener,
				id, 1);

		TransactionQManager.getInstance().addRoRToQueue(trans);
	}
	public static void startNewConversation(String userIDsForCon, Context context, ICacheModifiedListener listener) {
		final String urlStr = Constants.JSON_GET_URL + "chats.json";
		// A null id list queues nothing.
		if(userIDsForCon != null){
			String[] str = {Engage.sessionId, userIDsForCon};
			Transaction trans = new Transaction(1, "POST", urlStr,
					Utility.getCookie(), 257, str, Utility.getresponseHandler(),
					listener, userIDsForCon, 1);
			TransactionQManager.getInstance().addRoRToQueue(trans);
		}
	}

	public static void startOCNewConversationRequest(ICacheModifiedListener listener, Context context, String userIDsForCon, String message, String taggedStr, String text, int msg_TS, String type, String filePath, String reference_type, IHttpTransactionListener mIRequestObserver) {
		// Tags are encoded before being placed in the post parameters.
		taggedStr = Utility.encodeTags(taggedStr);
		final String urlStr = Constants.JSON_GET_URL + "conversations.json";
		String[] str = {userIDsForCon, message, taggedStr, text, type, filePath, reference_type};

		// The message timestamp is the tag, so the response can be matched to the pending message.
		final Transaction trans = new Transaction(1, "POST", urlStr,
				Utility.getCookie(), 261,
				str, mIRequestObserver, listener, msg_TS, 1);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void startOCNewGroupConversationRequest(ICacheModifiedListener listener, Context context, String otherParticipants, String plain_text, String message, String tagged_str, String conversation_id, int timeStamp, String group_name,
														  String assigneeId,String parent_conv_id, IHttpTransactionListener iHttpTransactionListener) {

		// Tags are encoded before being placed in the post parameters.
		tagged_str = Utility.encodeTags(tagged_str);
		String urlStr = Constants.JSON_GET_URL + "conversations.json";

		// "-1" means no existing conversation and is sent as an empty string. conversation_id and
		// assigneeId must not be null.
		if (conversation_id.equals("-1")) {
			conversation_id = "";
		}

		if (assigneeId.equals("-1"))
			assigneeId = "";

		final String[] strArr = {otherParticipants, plain_text, message, tagged_str, conversation_id, group_name, assigneeId,parent_conv_id};
		// The timestamp is the tag, so the response can be matched to the pending message.
		final Transaction trans = new Transaction(1, "POST", urlStr,
				Utility.getCookie(), 335, strArr, iHttpTransactionListener,
				listener, timeStamp, 1);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void submitQuizAnswerRequest(ICacheModifiedListener listener, QuizSurveyModel parentBO, int questionPos, String answers, boolean isSkipped) {
		final HashMap hashMap = new HashMap();
		hashMap.put("quiz", parentBO);
		hashMap.put("questionPos", questionPos);

		// questionPos must be a valid index into parentBO.questions, and that element must be a
		// QuestionsModel.
		String questionID = parentBO.questions.get(questionPos).questionID;


		final String urlStr = Constants.JSON_GET_URL + "v2/quiz/" + parentBO.id + "/question/" + questionID + "/answer.json";
		final String[] strArr = {questionID, answers, isSkipped + "",parentBO.id};

		final Transaction trans = new Transaction(1, "POST", urlStr,
				Utility.getCookie(), 396, strArr, Cache.responseHandler,
				listener, hashMap, 1);
		TransactionQManager.getInstance().addRoRToQueue(trans);

	}

	public static void submitSurveyAnswerRequest(ICacheModifiedListener listener, QuizSurveyModel parentBO, int questionPos, String answers, boolean isSkipped) {
		final HashMap hashMap = new HashMap();
		hashMap.put("quiz", parentBO);
		hashMap.put("questionPos", questionPos);
		// This flag comes from the marker text inside answers, not from the isSkipped argument.
		// The argument is what gets posted.
		hashMap.put("isSkipped", answers.contains("\"::skipped::"));

		String questionID = parentBO.questions.get(questionPos).questionID;


		final String urlStr = Constants.JSON_GET_URL + "v2/survey/" + parentBO.id + "/question/" + questionID + "/answer.json";
		final String[] strArr = {questionID, answers, isSkipped + "",parentBO.id};

		final Transaction trans = new Transaction(1, "POST", urlStr,
				Utility.getCookie(), 399, strArr, Cache.responseHandler,
				listener, hashMap, 1);
		TransactionQManager.getInstance().addRoRToQueue(trans);

	}

	public static void unmarkAsCompleteTodo(ToDoItem todoItem, ICacheModifiedListener listener) {
		final String [] str = {Engage.sessionId};
		// Undoing completion is sent as a GET with the session id as its only parameter.
		final String undoCompletedUrl = Constants.JSON_GET_URL + "todos/" + todoItem.id + "/undo_complete.json";
		final Transaction trans = new Transaction(1,
				"GET", undoCompletedUrl, Utility.getCookie(),
				165,
				str, Cache.responseHandler,
				listener, todoItem, 1);

		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void updatePriorityRequest(ICacheModifiedListener listener, String[] stringArr) {
		String todoUrl = Constants.JSON_GET_URL + "todos/update_section.json";

		// The same array is both the post parameters and the tag, so changes to it after queuing
		// reach both.
		final Transaction trans = new Transaction(1,
				"PUT", todoUrl, Utility.getCookie(),
				450,
				stringArr, Cache.responseHandler,
				listener, stringArr, 1);

		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void upvoteDownvoteAnswer(ICacheModifiedListener listener, AnswersModel model, int voteState) {
		String[] strArr = {model.getId(), String.valueOf(voteState)};
		String urlStr = Constants.JSON_GET_URL + "v2/learn/course_answers/" + model.getId() + "/votings.json";

		Transaction trans = null;
		// A voteState of 1 uses code 635. Every other value, including 0, uses 636.
		if (voteState == 1)
			trans = new Transaction(1, "POST", urlStr, Utility.getCookie(),
					635, strArr, Cache.responseHandler,
					listener, model, 1);
		else
			trans = new Transaction(1, "POST", urlStr, Utility.getCookie(),
					636, strArr, Cache.responseHandler,
					listener, model, 1);

		HashMap objectHashMap = new HashMap();
		objectHashMap.put("model", model);
		// Captures the vote as it was before this request, since the transaction is queued only
		// after this point.
		objectHashMap.put("lastVote", model.getSelfVote());
		trans.extraInfo = objectHashMap;

		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void upvoteDownvoteReview(ICacheModifiedListener listener, ReviewsModel model, int voteState) {
		String[] strArr = {model.getId(), String.valueOf(voteState)};
		String urlStr = Constants.JSON_GET_URL + "v2/learn/reviews/" + model.getId() + "/votings.json";
		Transaction trans = null;
		// A voteState of 1 uses code 626. Any other value uses 627.
		if (voteState == 1)
			trans = new Transaction(1, "POST", urlStr, Utility.getCookie(),
                            626, strArr, Cache.responseHandler,
                            listener, model, 1);
        else
			trans = new Transaction(1, "POST", urlStr, Utility.getCookie(),
					627, strArr, Cache.responseHandler,
					listener, model, 1);
		HashMap objectHashMap = new HashMap();
		objectHashMap.put("model", model);
		// Captures the vote as it was before this request is queued.
		objectHashMap.put("lastVote", model.getSelfVote());
		trans.extraInfo = objectHashMap;
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void setLanguageChange(ICacheModifiedListener listener, String langStr) {
		String url = Constants.JSON_GET_URL + "users/language_settings.json";

		String[] str = {
				langStr
		};

		Transaction trans = new Transaction(1, "POST", url, Utility.getCookie(),
				425, str, Cache.responseHandler, listener,
				langStr, 1);

		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void sendDeleteFeedRequest(Feed feed, ICacheModifiedListener listener) {
		// The feed id alone forms the resource path. An empty id would hit the feeds collection
		// itself.
		String urlStr = Constants.JSON_GET_URL + Constants.JSON_FEEDS + feed.feedId + ".json";

		Transaction trans = new Transaction(1, "DELETE", urlStr, Utility.getCookie(),
				7, new String[]{}, Cache.responseHandler,
				listener, feed.feedId, 1);

		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void sendUploadFilesRequest(String folderId, String attachmentIds, ArrayList arrayTags, ArrayList arrayDescriptions, ICacheModifiedListener listener) {
		Log.e("", "sendUploadFilesRequest() folderId: " + folderId + ", attachmentIds: " + attachmentIds + ", description: " + arrayTags);
		String urlStr = Constants.JSON_GET_URL + "files/assign_file_metadata.json?multiple_dimention=1";
		Vector attachmentList = Utility.decodeString(attachmentIds, ",");
		String JSON_Object1 = "";
		String JSON_Object2 = "";

		// Tags take precedence. When both lists are non-empty, descriptions are ignored. Each list
		// is indexed by attachment position, so it needs at least as many entries as attachmentIds
		// has comma-separated ids.
		if (!arrayTags.isEmpty()) {
			StringBuffer jsonString = new StringBuffer();
			int count = attachmentList.size();
			jsonString.append("[");
			for (int index = 0; index < count; ++index) {
				// Builds one object per attachment, keyed by its id, with "tag" empty and the
				// encoded tag text under "description". Two ids give
				// [{"id1":{...}},{"id2":{...}}].
				jsonString.append("{\"" + (String) attachmentList.get(index) + "\":{\"tag\":\"\",\"description\":")
						.append("\"" + Utility.encodeTags((String) arrayTags.get(index)) + "\"");
				jsonString.append("}}");
				// Adds a comma between entries but none after the last, so the array stays valid
				// JSON.
				if (index != count - 1)
					jsonString.append(",");
			}
			jsonString.append("]");
			JSON_Object1 = jsonString.toString();
		} else if (!arrayDescriptions.isEmpty()) {
			StringBuffer jsonString = new StringBuffer();
			int count = attachmentList.size();
			jsonString.append("[");
			for (int index = 0; index < count; ++index) {
				// Descriptions use a flatter shape, the id mapped straight to the encoded text, as
				// in {"id1":"text"}.
				jsonString.append("{\"" + (String) attachmentList.get(index) + "\":")
						.append("\"" + Utility.encodeTags((String) arrayDescriptions.get(index)) + "\"");
				jsonString.append("}");
				if (index != count - 1)
					jsonString.append(",");
			}
			jsonString.append("]");
			JSON_Object2 = jsonString.toString();
		}

		// At most one of the two JSON strings is non-empty. Both stay empty when neither list has
		// entries.
		final String[] str = {folderId, attachmentIds, JSON_Object1, JSON_Object2};
		final Transaction trans = new Transaction(1, "POST", urlStr, Utility.getCookie(),
				352, str, Cache.responseHandler,
				listener, folderId, 1);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void refreshTeamsRequest(ICacheModifiedListener listener, String requestType) {
		int teamCount = MATeamsCache.getInstance().getSizeByType(requestType);

		// An empty cache for this type would send limit=0, so 1000 is used to fetch the first load
		// in one page.
		if (teamCount == 0)
			teamCount = 1000;
		String urlStr = Constants.JSON_GET_URL + "teams/get_all_teams.json?conv_sub_type=" + requestType + "&limit=" + teamCount + "&page=1&order=alphabetical";

		if (requestType != null && !requestType.isEmpty()) {

			String categoryId = "0";
			if (requestType.equalsIgnoreCase("groups"))
				categoryId = Cache.selectedGroupCategoryID;
			else if (requestType.equalsIgnoreCase("depts"))
				categoryId = Cache.selectedDepartmentCategoryID;
			else if (requestType.equalsIgnoreCase("projects"))
				categoryId = Cache.selectedProjectCategoryID;

			// "0" means no category is selected, so the filter is added only for groups,
			// departments or projects that have a chosen category.
			if (!categoryId.equals("0"))
				urlStr += "&category_id=" + categoryId;
		}

		// This parameter list matches the one used for the plain teams request.
		final String[] str = {Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};
		final Transaction trans = new Transaction(1,
				"GET", urlStr, Utility.getCookie(),
				53, str, Cache.responseHandler,
				listener, requestType, 1);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}
	public static void sendOlderCommentsRequest(ICacheModifiedListener listener, String fID, int requestCode, int pagedCommentsCount) {
		// A null feed id queues nothing and gives no callback.
		if (fID != null) {
			// The page size is fixed at 20. pagedCommentsCount is the page number, not an item
			// count.
			String urlStr = Constants.JSON_GET_URL + "feeds/" + fID + "/comments.json?limit=" + 20 + "&page=" + pagedCommentsCount;
			final String[] str = {pagedCommentsCount + ""};
			final Transaction trans = new Transaction(1,
					"GET", urlStr, Utility.getCookie(),
					requestCode, str, Cache.responseHandler, listener, fID, 1);
			TransactionQManager.getInstance().addRoRToQueue(trans);
		}
	}
	public static void getDocumentRelatedActionsRequest(ICacheModifiedListener listener, Context context, AdvancedDocument document) {
		// Nothing is queued when offline, and the listener is not notified.
		if (Utility.isNetworkAvailable(context)) {
			String urlStr = Constants.JSON_GET_URL + "v2/files/" + document.id + "/user_actions.json";

			final Transaction trans = new Transaction(1, "GET", urlStr, Utility.getCookie(),
					381, null, Cache.responseHandler,
					listener, document, 1);

			TransactionQManager.getInstance().addRoRToQueue(trans);
		}
	}
	public static void sendAllNotificationsRequest(ICacheModifiedListener listener, int offset, Context context, String ocConversations) {

		// Nothing is queued until the full server URL is known.
		if (Engage.completeUrl != null) {
			String urlStr = Constants.JSON_GET_URL + "v2/users/notifications.json?limit=10";

			if (ocConversations != null && !ocConversations.isEmpty()) {
				urlStr += "&conversation_ids=" + ocConversations;
			}

			// Code 410 marks a first-page load and 411 a later page. The offset decides which, not
			// the page number.
			int requestCode;
			if (offset != 0) {
				// Pages hold 10 notifications, so the offset maps to a page: offset 10 gives page
				// 2 and offset 25 gives page 3. Any offset below 10 other than 0, such as 5, still
				// requests page 1 but under code 411, not 410.
				urlStr += "&page=" + (offset / 10 + 1);
				requestCode = 411;
			} else {
				urlStr += "&page=" + 1;
				requestCode = 410;
			}
			// This is a one-element array whose element is null.
			final String[] str = new String[1];

			final Transaction trans = new Transaction(1, "GET", urlStr, Utility.getCookie(),
					requestCode, str, Cache.responseHandler,
					listener, ocConversations, 1);

            TransactionQManager.getInstance().addRoRToQueue(trans);
		}
	}

    public static void sendDirectMsgNotificationsRequest(ICacheModifiedListener src, int offset, Context context) {
    }

	public static void sendColleagueWallRequest(String colleague_id, String colleagueName, ICacheModifiedListener listener, String feedToRefresh) {
		String urlStr = Constants.JSON_GET_URL + "feeds/wall.json?all_comments=N&wall_user_id=" + colleague_id;

		// feedToRefresh is appended as-is after wall_user_id, so it has to carry its own "&" to
		// form a separate parameter. It must not be null.
		if (!feedToRefresh.isEmpty())
			urlStr += feedToRefresh;

		final String[] str = {Engage.sessionId, "0", "20", "2", colleagueName};
		final Transaction trans = new Transaction(1, "GET", urlStr, Utility.getCookie(),
				20, str, Cache.responseHandler, listener, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void sendTeamModule(String type, ICacheModifiedListener listener, ArrayList selected_arr, String id) {
		String urlStr = Constants.JSON_GET_URL;

		// Only GRP, PRJ and DEP, matched case-insensitively, add a path. Any other type leaves the
		// URL as the bare base.
		if (type != null && type.equalsIgnoreCase("GRP")) {
			urlStr += "groups/" + id + "/manage_modules.json";
		} else if (type != null && type.equalsIgnoreCase("PRJ")) {
			urlStr += "projects/" + id + "/manage_modules.json";
		} else if (type != null && type.equalsIgnoreCase("DEP")) {
			urlStr += Constants.PROFILE_ABOUT_ME_DEPARTMENTS + "/" + id + "/manage_modules.json";
		}

		// Every element of selected_arr must be a String, or toArray throws ArrayStoreException.
		String[] str = (String[]) selected_arr.toArray(new String[selected_arr.size()]);

		Transaction trans = new Transaction(1, "PUT", urlStr, Utility.getCookie(),
				435, str, Cache.responseHandler, listener,
				type, 1);

		TransactionQManager.getInstance().addRoRToQueue(trans);
	}


	public static void sendFeedRequest(String userfullname, String finalMsg, String tempFeedID, String feedtype, String feedsubType, ICacheModifiedListener listener) {
		// The fixed "status" value sits second. Keep this order when adding fields.
		String[] str = {userfullname, "status", finalMsg, feedtype, feedsubType};
		String urlStr = Constants.JSON_GET_URL + "feeds.json";
		Transaction trans = new Transaction(1, "POST", urlStr, Utility.getCookie(),
				200, str, Cache.responseHandler, listener, null,
				1);
		// The temporary feed id is kept with the message so a response can be tied to the locally
		// shown entry.
		HashMap objectHashMap = new HashMap();
		objectHashMap.put("myMsg", finalMsg);
		objectHashMap.put("tempFeedId", tempFeedID);
		trans.extraInfo = objectHashMap;
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}

	public static void sendUpdateCheckRequest(ICacheModifiedListener listener, Context mrequestObserver) {
	}

	public static void sendUnSubscribeOverHttp(Context context, String deviceId) {

		// The current system notification permission is sent with the request.
		final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		final boolean isNotifiEnabled = notificationManagerCompat.areNotificationsEnabled();

		String[] loginMsgStr = {Engage.felixId, Engage.sessionId, Engage.myFullName,
				Utility.getDeviceId(context), Utility.getDeviceToken(context), "false",
				Utility.getAppID(), Utility.getAppVersion(context), String.valueOf(isNotifiEnabled), "true"};

		// The encoder code 5 matches the transaction code used below. The parameter order must
		// stay as the encoder expects.
		String msg = RequestEncoder.getInstance().encode(5, loginMsgStr);

		String urlStr = Constants.JSON_GET_URL + "httpsMessaging";
		String[] postParams = {Engage.felixId, Engage.sessionId, msg};

		Transaction transaction = new Transaction(1, "POST", urlStr,
				Utility.getCookie(), 5, postParams,
				Utility.getresponseHandler(), null, 1);
		// HTTP messaging goes through its own queue, not the RoR queue.
		TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
		// The flag is cleared as soon as the request is queued, before any response arrives.
		Cache.isPushSubscribedSuccessfully = false;
	}

	public static void sendGroupsRequest(IHttpTransactionListener mrequestObserver, Context context) {
		// Marked before queuing, so the state is set even if the request never completes.
		Cache.projectsRequestResponse = 1;
		String urlStr = Constants.JSON_GET_URL + "teams" + ".json";
		String[] str = {Engage.sessionId, String.valueOf(20), String.valueOf(2), "teams"};

		Transaction transaction = new Transaction(1, "GET", urlStr, Utility.getCookie(),
				24, str, mrequestObserver, null, 1);
		TransactionQManager.getInstance().addRoRToQueue(transaction);
	}

	public static void sendAckMsgOverHttp(String[] ackMessageFromThread, EngageMMessage mmessage) {
		String postMsg = RequestEncoder.getInstance().encode(66, ackMessageFromThread);

		String urlStr = Constants.JSON_GET_URL + "httpsMessaging";
		// ackMessageFromThread must hold at least 8 elements, because indexes 3, 5 and 7 are read
		// directly.
		String[] postParams = {Engage.felixId, Engage.sessionId, postMsg, ackMessageFromThread[5], ackMessageFromThread[3], ackMessageFromThread[7]};

		// The message encoded with code 66 travels inside the post body alongside the session ids.
		Transaction transaction = new Transaction(1, "POST", urlStr,
				Utility.getCookie(), 66, postParams,
				Utility.getresponseHandler(), mmessage, 1);
		TransactionQManager.getInstance().addHttpMsgToQueue(transaction);
	}

	public static void stopPushNotification(String deviceId, Context context) {
    }
}
