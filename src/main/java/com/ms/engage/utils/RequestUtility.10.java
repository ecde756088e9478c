package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;

import org.jetbrains.annotations.NotNull;

/**
 * Builds server requests as Transaction objects and queues them on the shared TransactionQManager.
 * The integer request code separates requests that share a URL or method.
 */
public class RequestUtility {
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
                    // compareTo compares the version strings character by character, not
                    // numerically, and "> -1" means "equal or later". The stored default "0.0"
                    // sorts below "12.4", so a missing preference never picks the v2 profile
                    // request.
                    if ((appVersion.compareTo("12.4") > -1)) {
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

}
