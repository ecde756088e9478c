package com.ms.engage.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Engage;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers that each build one Transaction for a server call and put it on a
 * TransactionQManager queue. Most hand the response to Cache.responseHandler and report back
 * through the listener that is passed in.
 */
public class RequestUtility {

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
        PulsePreferencesUtility pulsePreferencesUtility = PulsePreferencesUtility.INSTANCE.get((Context) BaseActivity.getBaseInstance().get());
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
}
