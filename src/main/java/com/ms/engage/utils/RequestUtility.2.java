package com.ms.engage.utils;

import android.content.Context;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.LibraryCategoryModel;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.model.Transaction;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * Static helpers that build and queue network requests for courses, documents, feeds,
 * direct messages, hash tags, libraries and media gallery items.
 */
public class RequestUtility {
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
}
