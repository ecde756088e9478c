package com.ms.engage.communication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MapStringAppender;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class HttpResponseHandler implements IHttpTransactionListener {

    private static String logTag = "HRH";



    /**
     * The second request param is the conversation id, and the third selects first page ("0") or a
     * later page. Nothing is merged when the conversation is not in the master cache.
     */
    protected void handleOldChatMessages(MTransaction transaction) {
        Log.d(logTag, "handleOldChatMessages() BEGIN");

        HashMap<String, Object> response = transaction.mResponse.response;
        HashMap<String, Object> data = (HashMap<String, Object>) response.get("data");

        String cnvId = transaction.requestParam[1];
        MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(cnvId);

        //Calculate important message count
        if(response.containsKey("important_messages_count") && conv != null) {
            // The count is applied whenever the key is present, even with an empty message list. A
            // non-numeric value makes parseInt throw.
            conv.importantMessageCount = Integer.parseInt(response.get("important_messages_count").toString());
        }

        if(data != null && data.get("CHAT_MESSAGE_LIST") != null){
            ArrayList<MMessage> MArrayList = (ArrayList<MMessage>) data.get("CHAT_MESSAGE_LIST");
            String requestParam = transaction.requestParam[2];

            if(MArrayList != null && MArrayList.size()>0 && conv != null){

                // Takes Cache.lock before PushHandler.imPushLock. Any other code that holds both
                // must take them in the same order, or the two threads can deadlock.
                synchronized (Cache.lock) {
                    synchronized (PushHandler.imPushLock) {
                        // A third request param of "0" asks for the first page, so the message
                        // list is rebuilt. The messages are merged by time, the stored rows are
                        // cleared, and the list is added fresh. Any other value adds the page to
                        // the messages already held.
                        if (requestParam.equals("0")) {
                            data = MAConversationCache.getInstance().mergeMessageListBasedOnTime(data);
                            //Remove records from local db before adding new one's
                            MAConversationCache.getInstance().cleanMessagesFromDB(conv);
                            MAConversationCache.getInstance().addMessagesToConversation(data, false);
                        } else
                            MAConversationCache.getInstance().addMessagesToConversation(data, true);

                        if (conv != null && conv.convers != null && conv.convers.size() > 0) {
                            // The last element of convers becomes the last message, and its time
                            // becomes the conversation's last-active time.
                            conv.lastMessage = (MMessage) conv.convers.get(conv.convers.size() - 1);
                            conv.setLastActiveAt(conv.lastMessage.dateTime);
                        }

                        if (conv.isGroup && data.get("member_count") != null) {
                            conv.memberTotalCount = (Integer) data.get("member_count");
                        }
                        if (conv.isGroup && data.get("group_name") != null) {
                            conv.name = Utility.decodeTags(data.get("group_name") + "");
                            Log.d(logTag, "handleOldChatMessages()conv name ---" + conv.name);
                        }
                    }
                }

            } else {
                // The server sent no messages for a first-page request. Stored rows are still
                // cleared, and only messages whose ackStatus is 0, 4 or 1 are kept in memory.
                if(conv != null && requestParam.equals("0")) {
                    MAConversationCache.getInstance().cleanMessagesFromDB(conv);
                    //clear conv.convers and add only un ack message
                    MModelVector tempVector = new MModelVector();
                    for(int i=0 ;i<conv.convers.size(); i++) {
                        EngageMMessage mMessage = (EngageMMessage) conv.convers.get(i);
                        if(mMessage.ackStatus == 0 ||
                                mMessage.ackStatus == 4 ||
                                mMessage.ackStatus == 1) {
                            tempVector.add(mMessage);
                        }
                    }
                    conv.convers.clear();
                    conv.convers.addAll(tempVector);
                }
            }

        } else {
            if(conv != null && transaction.requestParam[2].equals("0")) {
                MAConversationCache.getInstance().cleanMessagesFromDB(conv);
                //clear conv.convers and add only un ack message
                MModelVector tempVector = new MModelVector();
                for(int i=0 ;i<conv.convers.size(); i++) {
                    EngageMMessage mMessage = (EngageMMessage) conv.convers.get(i);
                    if(mMessage.ackStatus == 0 ||
                            mMessage.ackStatus == 4 ||
                            mMessage.ackStatus == 1) {
                        tempVector.add(mMessage);
                    }
                }
                conv.convers.clear();
                conv.convers.addAll(tempVector);
            }
        }
        Log.d(logTag, "handleOldChatMessages() END");
    }

    /**
     * Applies a conversation-list response to the cache. It records the outcome in
     * Cache.unreadInboxRequestResponse (2 on success, 3 on error). It then applies domain
     * settings, acks unread conversations that are not open, and writes the lists to the database.
     */
    protected void handleUnreadConversations(MTransaction transaction) {
        Log.d(logTag, "handleUnreadConversations() BEGIN");
        ArrayList<MConversation> unreadConvetList = new ArrayList<>();
        ArrayList<MConversation> convers = null;
        if (!transaction.mResponse.isError) {
            SharedPreferences prefs = EngageApp.baseAppIntsance.get().getApplicationContext().getSharedPreferences(Constants.PULSE_PREF,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Cache.unreadInboxRequestResponse = 2;
            if (transaction.mResponse.response.get("data") != null) {
                HashMap<String, Object> dataObj = (HashMap<String, Object>) transaction.mResponse.response.get("data");
                convers = (ArrayList<MConversation>) dataObj.get("conversations");
                if (convers != null && convers.size() >= 0){

                    // Only a full fetch (a URL without "&updated_from=") prunes cached
                    // conversations against the server list. An incremental fetch only adds to
                    // what is cached. Request type 275 prunes against the unread lists, and every
                    // other type prunes against the full lists.
                    if (!transaction.url.contains("&updated_from=")) {

                        if (transaction.requestType == 275) {
                            MModelVector oldInboxList = new MModelVector();
                            oldInboxList.addAll(MAConversationCache.getInstance().unreadConvList);
                            oldInboxList.addAll(MAConversationCache.getInstance().unreadImportnatConvList);
                            clearConversationCacheServerData(convers, oldInboxList);
                        } else {
                            MModelVector oldInboxList = new MModelVector();
                            oldInboxList.addAll(MAConversationCache.getInstance().convList);
                            oldInboxList.addAll(MAConversationCache.getInstance().importnatConvList);
                            clearConversationCacheServerData(convers, oldInboxList);
                        }
                    }

                    Cache.setDataAvailable(true);
                    MAConversationCache.getInstance().sortUnreadConversationsByUpdatedTime();
                    MAConversationCache.getInstance().sortImportantUnreadConversationsByUpdatedTime();
                    unreadConvetList = convers;
                }
            }
    // The listener call below reads this count back through the Integer cast.
    if (convers != null) {
                transaction.extraInfo = convers.size();
            }

            HashMap<String, Object> unreadCountHashMap = (HashMap<String, Object>) transaction.mResponse.response.get("unread_count");
            if (unreadCountHashMap != null && !unreadCountHashMap.isEmpty()) {
                Integer unCount = (Integer) unreadCountHashMap.get("unread_count");
                if (unCount != null) {
                    MAConversationCache.getInstance().convUnreadCount = unCount;
                    Utility.addConvUnreadCountToPref(EngageApp.baseAppIntsance.get().getApplicationContext());
                    // Only a zero count clears the flag. A non-zero count leaves
                    // Cache.isUnreadConv as it was.
                    if (unCount == 0) {
                        Cache.isUnreadConv = false;
                    }
                    //Refresh the Inbox and feed counts
                    if (Cache.notifier != null) {
                        Cache.notifier.updateCounts();
                    }
                }
            }

            HashMap domainplanHashMap = (HashMap) transaction.mResponse.response.get("domain_plan");
            if (domainplanHashMap != null && !domainplanHashMap.isEmpty()) {
                String domainValue = (String) domainplanHashMap.get("domain_plan");
                if (domainValue != null) {
                    Utility.setCurrentPlanValue(EngageApp.baseAppIntsance.get().getApplicationContext(), domainValue);
                }
            }

            // Every setting below is optional. An absent key leaves both the Engage field and its
            // stored preference unchanged. All of them go through one editor, committed once at
            // the end.
            if (transaction.mResponse.response.get("private_chat_setting") != null) {
                Engage.privateChatSettings = MapStringAppender.appendMapValueWithSuffix((HashMap) transaction.mResponse.response.get("private_chat_setting"),
                        "private_chat_setting", new StringBuilder(), "");
                editor.putString("private_chat_setting", Engage.privateChatSettings);
            }

            if (transaction.mResponse.response.get("team_chat_setting") != null) {
                Engage.teamChatSettings = MapStringAppender.appendMapValueWithSuffix((HashMap) transaction.mResponse.response.get("team_chat_setting"),
                        "team_chat_setting", new StringBuilder(), "");
                editor.putString("team_chat_setting", Engage.teamChatSettings);
            }

            if (transaction.mResponse.response.get("adhoc_group_create_permission") != null) {
                Engage.teamCreationSettings = MapStringAppender.appendMapValueWithSuffix((HashMap) transaction.mResponse.response.get("adhoc_group_create_permission"),
                        "adhoc_group_create_permission", new StringBuilder(), "");
                editor.putString("adhoc_group_create_permission", Engage.teamCreationSettings);
            }

            if (transaction.mResponse.response.get("is_gif_enabled") != null) {
                String isGifSupport = ((HashMap<String, Object>) transaction.mResponse.response.get("is_gif_enabled")).get("is_gif_enabled") + "";
                Engage.isGIFEnabled = isGifSupport.equalsIgnoreCase("true");
                editor.putBoolean("is_gif_enabled", Engage.isGIFEnabled);
            }

            if (transaction.mResponse.response.get("can_external_share") != null) {
                Engage.canExternalShare = (Boolean) ((HashMap<String, Object>) transaction.mResponse.response.get("can_external_share")).get("can_external_share");
                editor.putBoolean("can_external_share", Engage.canExternalShare);
            }

            if(transaction.mResponse.response.get("important_message_enabled") != null) {
                String isImportantMsg = ((HashMap<String, Object>) transaction.mResponse.response.get("important_message_enabled")).get("important_message_enabled") + "";
                Engage.canSendImportantMessage = isImportantMsg.equalsIgnoreCase("true");
                editor.putBoolean("important_message_enabled", Engage.canSendImportantMessage);
            }

            if(transaction.mResponse.response.get("invitation_privacy")!=null){
                Engage.inviteOtherEmployeesAccess = MapStringAppender.appendMapValueWithSuffix((HashMap) transaction.mResponse.response.get("invitation_privacy"),
                        "invitation_privacy",new StringBuilder(),"");
                editor.putString("invitation_privacy", Engage.inviteOtherEmployeesAccess);

            }
            if (transaction.mResponse.response.get("show_upgrade") != null){
                String isDomainUpagred = ((HashMap<String, Object>) transaction.mResponse.response.get("show_upgrade")).get("show_upgrade")+"";
                Engage.isDomainUpgrade = isDomainUpagred.equalsIgnoreCase("true");
                editor.putBoolean("show_upgrade", Engage.isDomainUpgrade);
            }

            if (transaction.mResponse.response.get("enable_mobile_pin") != null) {
                String pinValue = MapStringAppender.appendMapValueWithSuffix((HashMap) transaction.mResponse.response.get("enable_mobile_pin"),
                        "enable_mobile_pin", new StringBuilder(), "");
                if (pinValue != null) {
                    editor.putBoolean("pin_required", pinValue.equals("true"));

                    Utility.updateLocalPinCodeFlag((pinValue.equals("true")), EngageApp.baseAppIntsance.get().getApplicationContext());
                    editor.putBoolean("ENTER_PIN_SHOWN", prefs.getBoolean("ENTER_PIN_SHOWN", false));
                }
            }

            if (transaction.mResponse.response.get("mobile_pin_setting_value") != null) {
                String pinSettingValue = MapStringAppender.appendMapValueWithSuffix((HashMap) transaction.mResponse.response.get("mobile_pin_setting_value"),
                        "mobile_pin_setting_value", new StringBuilder(), "");
                if (pinSettingValue != null) {
                    SharedPreferences settingPreferences = EngageApp.baseAppIntsance.get().getApplicationContext().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);

                    // The server says NEVER, but a local PIN is set, so ALWAYS is stored instead.
                    // This keeps the local PIN from being switched off.
                    if (pinSettingValue.equalsIgnoreCase(Constants.NEVER) && settingPreferences.getBoolean("isLocalPINSet", false)) {
                        editor.putString("pin_value", Constants.ALWAYS);
                    } else {
                        editor.putString("pin_value", pinSettingValue);
                    }
                }
            }

            // commit() writes synchronously, so the settings are on disk before the acks and the
            // database work below.
            editor.commit();
        } else {
            Cache.unreadInboxRequestResponse = 3;

            if (MAConversationCache.getInstance().convList != null && MAConversationCache.getInstance().convList.isEmpty()) {
            }
        }

        // Only reached after a successful response with at least one conversation, which is also
        // when extraInfo holds the list size.
        if (unreadConvetList.size() > 0 && Cache.conversationsListener != null && !transaction.mResponse.isError) {
            Cache.conversationsListener.gotConversationsList((Integer) transaction.extraInfo);
        }

        // Acknowledge the unread conversations that are not open
        StringBuffer idsToSendSingleAck = new StringBuffer();
        for (int i = 0; i < unreadConvetList.size(); i++) {
            MConversation conver = MAConversationCache.getInstance().getConversationFromMaster(unreadConvetList.get(i).id);

            if (conver != null && !conver.isOpen) {
                idsToSendSingleAck.append(unreadConvetList.get(i).id);
                idsToSendSingleAck.append(",");
            }
        }
        // Trims the trailing comma: "a,b," has its last comma at index 3, giving "a,b". With no
        // ids there is no comma, so the index falls back to the length 0 and the result is "",
        // which sends no ack.
        int lastCommaIndex = idsToSendSingleAck.lastIndexOf(",") != -1 ? idsToSendSingleAck.lastIndexOf(",") : idsToSendSingleAck.length();
        String toContackIds = idsToSendSingleAck.substring(0, lastCommaIndex);
        if (toContackIds != null && toContackIds.trim().length() > 0 && Cache.isPushSubscribedSuccessfully) {
            Utility.sendFullAck("0", "", "D", "", toContackIds, "");
        }

        // A request with a single param goes on to push subscription or auto-refresh. Any other
        // request records the poll time instead.
        if(transaction.requestParam.length == 1) {

            SharedPreferences prefs = EngageApp.baseAppIntsance.get().getSharedPreferences(Constants.PULSE_PREF,
                    Context.MODE_PRIVATE);
            prefs.edit();

            String presenceKey = prefs.getString("self_presence", "Online");

            // In app type 6, without a push subscription, the client subscribes over HTTP.
            // Otherwise push and auto-refresh start only when the listener is an Activity and
            // neither HTTP fallback nor a subscription is active.
            if(EngageApp.getAppType() == 6 && !Cache.isPushSubscribedSuccessfully) {
                Utility.handleSuscribeOverHTTP();
            } else if(transaction.cacheModifiedListener != null && transaction.cacheModifiedListener instanceof Activity &&
                    !Cache.isHTTPFallback && !Cache.isPushSubscribedSuccessfully) {
                Utility.handlePushAndAutorefresh(presenceKey, transaction.cacheModifiedListener, EngageApp.baseAppIntsance.get().getApplicationContext());
            }

        } else {
            SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_unread_poll_time", System.currentTimeMillis());

            editor.commit();
        }

        //insert data to cache
        if ( unreadConvetList!= null && unreadConvetList.size() > 0 ) {
            // Rewrites the whole conversation table on a background thread while holding
            // Cache.lock. All rows are deleted, then every cached conversation is added, important
            // ones included, not just the unread ones. Nothing is written when PushService is not
            // running. Errors are printed, and the database is always closed.
            Thread updateConversationListCacheDb = new Thread() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    synchronized (Cache.lock) {
                        SQLiteDatabase db = null;
                        try {
                            if(PushService.getPushService() != null) {
                                DBManager manager = new DBManager(PushService.getPushService().getApplicationContext());
                                db = manager.getWritableDatabase();
                                MAConversationTable.deleteRecord(db);

                                for (int i = 0; i < MAConversationCache.getInstance().convList.size(); i++) {
                                    MAConversationTable.addRecord(db, (MConversation) MAConversationCache.getInstance().convList.get(i));
                                }
                                for (int i = 0; i < MAConversationCache.getInstance().importnatConvList.size(); i++) {
                                        MAConversationTable.addRecord(db, (MConversation) MAConversationCache.getInstance().importnatConvList.get(i));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (db != null)
                                db.close();
                        }
                    }
                }
            };
            updateConversationListCacheDb.start();
        }

        if (EngageApp.getAppType() == 6 && EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null) {
            Utility.setPasscodeScreen(EngageApp.baseAppIntsance.get());
        }

        // In app type 6, a pending login marker of 1 is reset to -1 once the list has been
        // handled.
        if (EngageApp.getAppType() == 6 && Cache.loginRequestSend == 1) {
            Cache.loginRequestSend = -1;
        }

        Log.d(logTag, "handleUnreadConversations() END");

    }

    /**
     * extraInfo must be the EngageMMessage whose file is being updated. Any missing level of the
     * response marks the transaction as an error.
     */
    protected void handlemsgVideoThumbnail(MTransaction transaction) {
        Log.d(logTag, "handlemsgVideoThumbnail() BEGIN");
        if (transaction.mResponse.response.containsKey("data")) {
            HashMap<String, Object> data = (HashMap<String, Object>) transaction.mResponse.response.get("data");
            if (data != null) {
                if (data.containsKey("preview_medium")) {
                    EngageMMessage mMessage = (EngageMMessage) transaction.extraInfo;
                    if (data.get("preview_medium") != null) {
                        String previewm = data.get("preview_medium").toString();
                        // A preview under "/file_type_icons/" is a generic icon. It is applied
                        // only when a streaming URL came with it. Any other preview is always
                        // applied.
                        if (!previewm.isEmpty() && previewm.contains("/file_type_icons/")) {
                            if(data.get("mobile_streaming_url")!=null){
                                mMessage.mfile.mobileStreamingUrl = MapStringAppender.appendMapValueWithSuffix((HashMap) data, "mobile_streaming_url",
                                        new StringBuilder(), "");
                                mMessage.mfile.docPreviewUrl = previewm;
                                if (mMessage.conv != null) {
                                    // Once the media URLs change, playback state is reset for
                                    // every message in the conversation. This stops stale
                                    // isPlaying and playtime values from being used against the
                                    // new URL.
                                    for (Object message : MAConversationCache.getInstance().getConversationFromMaster(((MModel) mMessage.conv).id).convers) {

                                        ((EngageMMessage) message).isPlaying = 0;
                                        ((EngageMMessage) message).playtime = 0;

                                    }
                                }
                            }
                        } else{
                            mMessage.mfile.mobileStreamingUrl = MapStringAppender.appendMapValueWithSuffix((HashMap) data, "mobile_streaming_url",
                                    new StringBuilder(), "");
                            mMessage.mfile.docPreviewUrl = previewm;
                            if (mMessage.conv != null) {
                                for (Object message : MAConversationCache.getInstance().getConversationFromMaster(((MModel) mMessage.conv).id).convers) {

                                    ((EngageMMessage) message).isPlaying = 0;
                                    ((EngageMMessage) message).playtime = 0;
                                }
                            }
                        }

                    } else {
                        transaction.mResponse.isError = true;
                    }
                } else{
                    transaction.mResponse.isError = true;
                }
            } else{
                transaction.mResponse.isError = true;
            }

        } else{
            transaction.mResponse.isError = true;
        }

        Log.d(logTag, "handleAddColleagueToChat() END");
    }

    /**
     * extraInfo must be the MConversation being edited. A full "members" list replaces the members
     * outright. Otherwise removed_users is applied. Nothing happens when "data" is absent.
     */
    protected void handleremoveColleagueFromChat(MTransaction transaction) {
        Log.d(logTag, "handleremoveColleagueFromChat() BEGIN");
        MConversation mConversation = (MConversation) transaction.extraInfo;
        if (transaction.mResponse.response.containsKey("data")) {
            HashMap<String, Object> data = (HashMap<String, Object>) transaction.mResponse.response.get("data");
            if(data.containsKey("members")){
                ArrayList tempMember = (ArrayList) data.get("members");
                mConversation.members.clear();
                mConversation.members.addAll(tempMember);
                // The total is one fewer than the member list, so a list of 5 gives 4.
                mConversation.memberTotalCount = mConversation.members.size() - 1;
            }else if(data.containsKey("removed_users")) {
                // removed_users is a comma-separated string of ids. Each matching member is
                // removed from the list.
                Vector<String> removedUsers = (Vector<String>) Utility.decodeString((String) data.get(("removed_users")), ",");
                if (removedUsers != null && !removedUsers.isEmpty()) {
                    for (String userId : removedUsers){
                        mConversation.members.remove(mConversation.getMemberByFelixId(userId));
                    }
                    mConversation.memberTotalCount = mConversation.members.size() - 1;
                    AnalyticsUtility.sendEventOnScreen("a_add_coworker_to_team", "team_actions",
                            "server_response_success", "add_more_coworkers_to_team_success");
                }
            } else {
                // The failure event is sent only when neither key is present. An empty
                // removed_users list sends no event.
                AnalyticsUtility.sendEventOnScreen("a_add_coworker_to_team", "team_actions",
                        "server_response_failure", "add_more_coworkers_to_team_failure");
            }
        }

        Log.d(logTag, "handleremoveColleagueFromChat() END");
    }

    protected void login(Context context, ICacheModifiedListener cacheModifiedListener, FragmentActivity baseActivity) {

        Utility.login(context, cacheModifiedListener, baseActivity);
        // Temporary files are deleted after the login call has returned.
        FileUtility.deleteTempFiles(context);
    }

    protected void processLogoutRequest(Context context, boolean isHttpError) {
        if(isHttpError) {
            Utility.handleLogoutFailure(context);
        } else {
            Utility.handleLogoutSuccess(context);
        }
    }

    /**
     * Sends a logout only when the device is neither disabled nor wiped out and last_logged_in is
     * false. A missing last_logged_in defaults to true, so no logout is sent.
     */
    protected void processUnsubRequest(Context context) {
        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());
        boolean isWipedOut = prefs.getBoolean("device_wiped_out", false);
        boolean isDisabled = prefs.getBoolean("device_disabled", false);
        boolean lastLoggedIn = prefs.getBoolean("last_logged_in", true);
        if(!isDisabled && !isWipedOut && !lastLoggedIn) {
            RequestUtility.sendLogoutRequest(null, context);
        }
    }

    /**
     * A null or empty error string shows no toast.
     */
    public void showErrorToast(MTransaction transaction) {
        String errorString = transaction.mResponse.errorString;
        if (errorString != null && ! errorString.isEmpty()) {
            showToastOnMainThread(errorString);
        }
    }

    protected void handleOCLogin(MTransaction transaction) {


    }

    protected void handleOCTeams(MTransaction transaction) {


    }

    /**
     * Writes the colleague cache to the database under Cache.lock. Request type 256 also writes
     * the teams cache. The returned string is not used.
     */
    class ColleagueCacheUpdateTask extends AsyncTask<Void, Void, String> {

        private int requestType;
        ColleagueCacheUpdateTask(int requestType){
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(Void... params) {

            synchronized (Cache.lock) {
                /*write team and colleague cache to db*/
                MAColleaguesCache.getInstance().addColleaguesToDB();
                if(requestType == 256) {
                    MATeamsCache.getInstance().addTeamsToDB();
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {}
    }
}
