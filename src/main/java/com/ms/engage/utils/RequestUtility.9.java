package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.ListMemberReactionFragmentNew;
import com.ms.engage.ui.PreferenceAppender;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

/**
 * Builds and queues network requests.
 */
public class RequestUtility {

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
}
