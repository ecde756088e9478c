package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

/**
 * Builds and queues server requests. Each method sends a Transaction through TransactionQManager.
 * The header or pair array of each request is positional, so its order and length must stay as
 * written.
 */
public class RequestUtility {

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

        SharedPreferences pControl = context.getSharedPreferences(Constants.PULSE_PREF, 0);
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
        if (Utility.isServerVersion13_2(BaseActivity.getBaseInstance().get())) {
            String scheduleText = "";
            String markAs = "";
            if (isSchedule) {
                // "N" marks a schedule with no team id and "D" one with a team id. scheduleTeamID
                // must be non-null when isSchedule is true.
                markAs = scheduleTeamID.isEmpty() ? "N" : "D";
                scheduleText = scheduleTeamID;
            }
            // Below server 14_4 the last pair is null, even if scheduleTeamData was supplied.
            String scheduleModel = !Utility.isServerVersion14_4(BaseActivity.getBaseInstance().get()) ? null : scheduleTeamData;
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

}
