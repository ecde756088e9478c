package com.ms.engage.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.model.Transaction;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

public class RequestUtility {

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
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 258, req, tListener, (ICacheModifiedListener) mListener, chatId, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendOlderCommentsRequest(ICacheModifiedListener mListener, String feedObjectID, int recordCount) {

        // A null feed ID returns without queuing anything.
        if(feedObjectID==null)
            return;

        String url = Constants.JSON_GET_URL + "feeds/" + feedObjectID + "/comments.json";
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), recordCount, new String[]{}, Cache.responseHandler, (ICacheModifiedListener) mListener, feedObjectID, 1);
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
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), recordCount, reqArray, Cache.responseHandler, (ICacheModifiedListener) mListener, objectID, 1);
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

            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 61, new String[]{}, Cache.responseHandler, (ICacheModifiedListener) listener, false, 1);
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

            Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 61, new String[]{}, Cache.responseHandler, (ICacheModifiedListener) listener, false, 1);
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
        Transaction transaction = new Transaction(1, "POST", url, Utility.getCookie(), 657, reqArray, Cache.responseHandler, (ICacheModifiedListener) mListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(transaction);
    }

    public static void sendPersonalTaskMileStoneRequest(ICacheModifiedListener mListener, Context context) {
        String url = Constants.JSON_GET_URL + Constants.JSON_GET_TASK_MILESTONE_URL;
        Transaction transaction = new Transaction(1, "GET", url, Utility.getCookie(), 345, new String[]{}, Cache.responseHandler, (ICacheModifiedListener) mListener, "", 1);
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
            Transaction transaction = new Transaction(1, feed.isWatched ? "DELETE" : "POST", url, Utility.getCookie(), 385, request, Cache.responseHandler, (ICacheModifiedListener) mListener, pinnedInfo, 1);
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

            Transaction transaction = new Transaction(1, gridDataItem.isPinned ? "DELETE" : "PUT", url, Utility.getCookie(), 430, null, Cache.responseHandler, (ICacheModifiedListener) mListener, gridDataItem, 1);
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

            Transaction transaction = new Transaction(1, post.isPinned ? "DELETE" : "POST", url, Utility.getCookie(), 385, request, Cache.responseHandler, (ICacheModifiedListener) mListener, info, 1);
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
}
