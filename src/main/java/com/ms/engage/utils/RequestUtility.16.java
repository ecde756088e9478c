package com.ms.engage.utils;

import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Engage;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.model.ReviewsModel;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

import org.jetbrains.annotations.NotNull;

// Builds network requests for courses, notes, conversations, quizzes, feeds,
// teams and notifications, and queues them.
public class RequestUtility {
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
		String questionID = ((QuestionsModel) parentBO.questions.get(questionPos)).questionID;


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

		String questionID = ((QuestionsModel) parentBO.questions.get(questionPos)).questionID;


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
