package com.ms.engage.communication;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MapStringAppender;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.processor.PushQProcessor;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;

/**
 * Applies HTTP transaction responses to the in-memory caches, shared preferences and the
 * conversation table.
 */
public class HttpResponseHandler implements IHttpTransactionListener {

    private static String logTag = "HRH";

    protected void handleAddColleagueToChat(MTransaction transaction) {
        Log.d(logTag, "handleAddColleagueToChat() BEGIN");
        // extraInfo carries the conversation the request was made for, and it is updated in place.
        MConversation conversation = (MConversation) transaction.extraInfo;
        if (transaction.mResponse.response.containsKey("data")) {
            HashMap M = (HashMap) transaction.mResponse.response.get("data");
            // A full "members" list replaces the current members and wins if both keys are
            // present. "updated_members_list" is applied incrementally.
            if (M.containsKey("members")) {
                ArrayList memberList = (ArrayList) M.get("members");
                // A null or empty list changes nothing and sends no analytics event; only a
                // missing key sends the failure event.
                if (memberList != null && !memberList.isEmpty()) {
                    conversation.members.clear();
                    conversation.members.addAll(memberList);
                    // For example, 5 members in the list store a memberTotalCount of 4.
                    conversation.memberTotalCount = conversation.members.size() - 1;
                    AnalyticsUtility.sendEventOnScreen("a_add_coworker_to_team", "team_actions", "server_response_success", "add_more_coworkers_to_team_success");
                }
            } else if (M.containsKey("updated_members_list")) {
                ArrayList updatedList = (ArrayList) M.get("updated_members_list");
                if (updatedList != null && !updatedList.isEmpty()) {
                    for (MMember updatedMember : (ArrayList<MMember>) updatedList) {

                        // Members are matched through equals. New ones are appended, and known
                        // ones are merged into the existing object, so holders of that instance
                        // see the change.
                        if (!conversation.members.contains(updatedMember)) {
                            conversation.members.add(updatedMember);
                        } else {
                            MMember member = (MMember) conversation.members.get(conversation.members.indexOf(updatedMember));
                            if (member != null) {
                                member.merge(updatedMember);
                                // Role and location fields are copied only when both sides are
                                // EngageUser; otherwise merge alone applies.
                                if (member.user instanceof EngageUser && updatedMember.user instanceof EngageUser) {
                                    ((EngageUser) member.user).userRole = ((EngageUser) updatedMember.user).userRole;
                                    ((EngageUser) member.user).locationName = ((EngageUser) updatedMember.user).locationName;
                                    ((EngageUser) member.user).isSameLocation = ((EngageUser) updatedMember.user).isSameLocation;
                                }
                            }
                        }
                    }
                    conversation.memberTotalCount = conversation.members.size() - 1;
                    AnalyticsUtility.sendEventOnScreen("a_add_coworker_to_team", "team_actions", "server_response_success", "add_more_coworkers_to_team_success");
                }
            } else {
                AnalyticsUtility.sendEventOnScreen("a_add_coworker_to_team", "team_actions", "server_response_failure", "add_more_coworkers_to_team_failure");
            }
        } else {
            AnalyticsUtility.sendEventOnScreen("a_add_coworker_to_team", "team_actions", "server_response_failure", "add_more_coworkers_to_team_failure");
        }
        Log.d(logTag, "handleAddColleagueToChat() END");
    }

    protected void handleCanViewGroupListSettings(MTransaction transaction) {
        Log.d(logTag, "handleGroupImSettings() BEGIN");
        Project project = (Project) transaction.extraInfo;
        // The value sent in the request is applied locally; the response body is not read.
        String value = transaction.requestParam[0];
        project.canViewMember = value;
        Log.d(logTag, "handleGroupImSettings() END");
    }

    protected void handleConversationRename(MTransaction transaction) {
        Log.d(logTag, "handleConversationRename() BEGIN");
        HashMap data = (HashMap) transaction.mResponse.response.get("data");
        if (data != null && data.get("success") != null) {
            HashMap success = (HashMap) data.get("success");
            String message = (String) success.get("message");
            showToastOnMainThread(message);
        }
        // The new name comes from the request parameters, not the response, and is applied even
        // when the response carries no success message.
        String name = transaction.requestParam[0];
        MConversation conv = (MConversation) transaction.extraInfo;
        conv.name = name;
        // The teams cache may hold a separate object for the same id, so it is renamed too.
        MConversation topConversation = MATeamsCache.getInstance().getTeam(conv.id);
        if (topConversation != null) {
            topConversation.name = name;
        }
        // Teams are re-sorted because the name is their sort key.
        MATeamsCache.getInstance().sortTeamsByName();
        Log.d(logTag, "handleConversationRename() END");
    }

    protected void handleConversations(MTransaction transaction) {
        Log.d(logTag, "handleConversations() BEGIN");
        ArrayList<?> partners = null;
        ArrayList<?> convList = new ArrayList<Object>();
        ArrayList<?> importantList = new ArrayList<Object>();
        SharedPreferences settings = ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext().getSharedPreferences(Constants.PULSE_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();
        if (!transaction.mResponse.isError) {
            // The outcome is recorded as 2 after a non-error response and 3 after an error.
            Cache.inboxRequestResponse = 2;
            if (transaction.mResponse.response.get("data") != null) {
                HashMap data = (HashMap) transaction.mResponse.response.get("data");
                partners = (ArrayList<?>) data.get("conversations");
                if (partners != null && partners.size() >= 0) {
                    convList = MAConversationCache.getInstance().handleConversations(transaction, partners);
                    Cache.setDataAvailable(true);
                    // Both lists are re-sorted after the cache merge so their order reflects new
                    // update times.
                    MAConversationCache.getInstance().sortConversationsByUpdatedTime();
                    MAConversationCache.getInstance().sortImportantConversationsByUpdatedTime();
                }
            }
            if (partners != null) {
                // extraInfo is replaced by the conversation count, which gotConversationsList
                // below reads back as an Integer.
                transaction.extraInfo = partners.size();
            }
            HashMap unreadCount = (HashMap) transaction.mResponse.response.get("unread_count");
            if (unreadCount != null && !unreadCount.isEmpty()) {
                Integer COUNT = (Integer) unreadCount.get("unread_count");
                if (COUNT != null) {
                    MAConversationCache.getInstance();
                    MAConversationCache.convUnreadCount = COUNT;
                    Utility.addConvUnreadCountToPref(((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext());
                    // The unread flag is only cleared here, never set.
                    if (COUNT == 0) {
                        Cache.isUnreadConv = false;
                    }
                    IUpdateFeedCountListener listener = Cache.notifier;
                    if (listener != null) {
                        listener.updateCounts();
                    }
                }
            }
            HashMap planValue = (HashMap) transaction.mResponse.response.get("domain_plan");
            if (planValue != null && !planValue.isEmpty()) {
                String value = (String) planValue.get("domain_plan");
                if (value != null) {
                    Utility.setCurrentPlanValue(((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext(), value);
                }
            }
            if (transaction.mResponse.response.get("private_chat_setting") != null) {
                Object privateChatValue = transaction.mResponse.response.get("private_chat_setting");
                // The flattened string is kept both in Engage and in preferences under the same
                // key, so it survives a restart.
                Engage.privateChatSettings = MapStringAppender.appendMapValueWithSuffix((HashMap) privateChatValue, "private_chat_setting", new StringBuilder(), "");
                editor.putString("private_chat_setting", Engage.privateChatSettings);
            }
            if (transaction.mResponse.response.get("team_chat_setting") != null) {
                Object teamChatValue = transaction.mResponse.response.get("team_chat_setting");
                Engage.teamChatSettings = MapStringAppender.appendMapValueWithSuffix((HashMap) teamChatValue, "team_chat_setting", new StringBuilder(), "");
                editor.putString("team_chat_setting", Engage.teamChatSettings);
            }
            if (transaction.mResponse.response.get("adhoc_group_create_permission") != null) {
                Object teamCreationValue = transaction.mResponse.response.get("adhoc_group_create_permission");
                Engage.teamCreationSettings = MapStringAppender.appendMapValueWithSuffix((HashMap) teamCreationValue, "adhoc_group_create_permission", new StringBuilder(), "");
                editor.putString("adhoc_group_create_permission", Engage.teamCreationSettings);
            }
            if (transaction.mResponse.response.get("is_gif_enabled") != null) {
                Object GIFValue = transaction.mResponse.response.get("is_gif_enabled");
                // Concatenating with "" turns a missing value into "null", so the flag becomes
                // false instead of failing. Any casing of "true" enables it.
                String isGIFEnabled = "" + ((HashMap) GIFValue).get("is_gif_enabled");
                Engage.isGIFEnabled = isGIFEnabled.equalsIgnoreCase("true");
                editor.putBoolean("is_gif_enabled", Engage.isGIFEnabled);
            }
            if (transaction.mResponse.response.get("can_external_share") != null) {
                Object externalShareValue = transaction.mResponse.response.get("can_external_share");
                Engage.canExternalShare = (Boolean) ((HashMap) externalShareValue).get("can_external_share");
                editor.putBoolean("can_external_share", Engage.canExternalShare);
            }
            if (transaction.mResponse.response.get("oc_version") != null) {
                Object ocVersionKey = transaction.mResponse.response.get("oc_version");
                String ocVersionValue = "" + ((HashMap) ocVersionKey).get("oc_version");
                editor.putString("oc_version", ocVersionValue);
            } else {
                // Without a server value the stored version is reset to "0.0" on every successful
                // response.
                editor.putString("oc_version", "0.0");
            }
            if (transaction.mResponse.response.get("enable_special_effects") != null) {
                Object specialEffectValue = transaction.mResponse.response.get("enable_special_effects");
                String isEffectEnabled = "" + ((HashMap) specialEffectValue).get("enable_special_effects");
                Engage.canSendSpecialMessage = isEffectEnabled.equalsIgnoreCase("true");
                editor.putBoolean("enable_special_effects", Engage.canSendSpecialMessage);
            }

            if (transaction.mResponse.response.get("important_message_enabled") != null) {
                Object importantMessageValue = transaction.mResponse.response.get("important_message_enabled");
                String isImportantMessageAllowed = "" + ((HashMap) importantMessageValue).get("important_message_enabled");
                Engage.canSendImportantMessage = isImportantMessageAllowed.equalsIgnoreCase("true");
                editor.putBoolean("important_message_enabled", Engage.canSendImportantMessage);
            }

            if (transaction.mResponse.response.get("show_upgrade") != null) {
                Object domainUpgradeValue = transaction.mResponse.response.get("show_upgrade");
                String isDomainUpgrade = "" + ((HashMap) domainUpgradeValue).get("show_upgrade");
                Engage.isDomainUpgrade = isDomainUpgrade.equalsIgnoreCase("true");
                editor.putBoolean("show_upgrade", Engage.isDomainUpgrade);
            }

            if (transaction.mResponse.response.get("invitation_privacy") != null) {
                Object inviteOtherEmployeesValue = transaction.mResponse.response.get("invitation_privacy");
                Engage.inviteOtherEmployeesAccess = MapStringAppender.appendMapValueWithSuffix((HashMap) inviteOtherEmployeesValue, "invitation_privacy", new StringBuilder(), "");
                editor.putString("invitation_privacy", Engage.inviteOtherEmployeesAccess);
            }

            if (transaction.mResponse.response.get("enable_mobile_pin") != null) {
                Object pinSettingValue = transaction.mResponse.response.get("enable_mobile_pin");
                String settingValue = MapStringAppender.appendMapValueWithSuffix((HashMap) pinSettingValue, "enable_mobile_pin", new StringBuilder(), "");
                if (settingValue != null) {
                    // This comparison is case-sensitive, unlike the boolean flags above.
                    editor.putBoolean("pin_required", settingValue.equals("true"));
                    Utility.updateLocalPinCodeFlag(settingValue.equals("true"), ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext());
                    // The current value is written back so the key exists afterwards, defaulting
                    // to false.
                    editor.putBoolean("ENTER_PIN_SHOWN", settings.getBoolean("ENTER_PIN_SHOWN", false));
                }
            }

            if (transaction.mResponse.response.get("mobile_pin_setting_value") != null) {
                Object pinRequirementValue = transaction.mResponse.response.get("mobile_pin_setting_value");
                String pinRequired = MapStringAppender.appendMapValueWithSuffix((HashMap) pinRequirementValue, "mobile_pin_setting_value", new StringBuilder(), "");
                if (pinRequired != null) {
                    SharedPreferences prefs = ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
                    // A server value of NEVER is stored as ALWAYS while isLocalPINSet is true in
                    // the separate settings preference file; any other value is stored as
                    // received.
                    if (pinRequired.equalsIgnoreCase(Constants.NEVER) && prefs.getBoolean("isLocalPINSet", false)) {
                        editor.putString("pin_value", Constants.ALWAYS);
                    } else {
                        editor.putString("pin_value", pinRequired);
                    }
                }
            }
            // All preference writes land in this one synchronous commit, and only on the non-error
            // path. An error response writes no preferences.
            editor.commit();
        } else {
            Cache.inboxRequestResponse = 3;
            if (MAConversationCache.getInstance().importnatConvList != null && MAConversationCache.getInstance().convList != null && MAConversationCache.getInstance().convList.isEmpty()) {
            }
        }
        String status = settings.getString("self_presence", "Online");
        // For app type 6 without a push subscription, subscription is retried over HTTP. Otherwise
        // push and auto-refresh start only for an Activity listener, with no HTTP fallback and no
        // subscription.
        if (EngageApp.getAppType() == 6 && !Cache.isPushSubscribedSuccessfully) {
            Utility.handleSuscribeOverHTTP();
        } else {
            ICacheModifiedListener listener = transaction.cacheModifiedListener;
            if (listener != null && listener instanceof Activity && !Cache.isHTTPFallback && !Cache.isPushSubscribedSuccessfully) {
                Utility.handlePushAndAutorefresh(status, listener, ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext());
            }
        }

            boolean isMinimised = false;
        // isMinimised stays false when no push service exists, so acknowledgements are still sent.
        if (PushService.getPushService() != null) {
            isMinimised = settings.getBoolean("isMinimized", false);
            Log.w(logTag, "min " + isMinimised);
        }
        IGotConversationsListener gotConvListener = Cache.conversationsListener;
        // Listeners are told the count only after a non-error response.
        if (gotConvListener != null && !transaction.mResponse.isError) {
            gotConvListener.gotConversationsList((Integer) transaction.extraInfo);
        }
        final ArrayList<?> convJsonArray = partners;
        // The database is rewritten only when the server returned at least one conversation; an
        // empty or missing list leaves stored rows untouched.
        if (convJsonArray != null && convJsonArray.size() > 0) {
            // Persist the cached conversations to the database in the background
            new Thread() {
                @Override
                public void run() {
                    // Background priority keeps the database rewrite from competing with the UI
                    // thread.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // The thread holds Cache.lock for the whole rewrite. The table is emptied and
                    // then refilled from both cached lists, so it mirrors the cache and not just
                    // this response. Nothing is written when no push service exists.
                    synchronized (Cache.lock) {
                        SQLiteDatabase db = null;
                        try {
                            Service service = PushService.getPushService();
                            if (service != null) {
                                DBManager dbManager = new DBManager(service.getApplicationContext());
                                db = dbManager.getWritableDatabase();

                                // Deleting first is what keeps rows from both lists from piling up
                                // across refreshes. Important conversations go into the same table
                                // after the regular ones.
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
            }.start();
        }

        // Conversation ids are acknowledged only when this response added conversations and the
        // app is not minimised.
        if ((convList != null && convList.size() > 0) && (!isMinimised)) {
            final StringBuffer buffer = new StringBuffer();
            for (int feedsCount = 0; feedsCount < convList.size(); feedsCount++) {
                MConversation feed = (MConversation) convList.get(feedsCount);
                buffer.append(feed.id);
                buffer.append(",");

            }
            for (int feedsCount = 0; feedsCount < importantList.size(); feedsCount++) {
                MConversation feed = (MConversation) importantList.get(feedsCount);
                buffer.append(feed.id);
                buffer.append(",");
            }
            // This strips the trailing comma, so ids 12 and 34 give "12,34," and then "12,34". A
            // comma always exists here because convList is non-empty.
            String feedIds = buffer.substring(0, buffer.lastIndexOf(","));
            if (feedIds != null && feedIds.trim().length() > 0) {
                // The acknowledgement goes out only over a successful push subscription.
                if (Cache.isPushSubscribedSuccessfully) {
                    Utility.sendFullAck("0", "", "D", "", feedIds, "");
                }
            }
            Log.d(logTag, "handleConversations() SOCKET status" + PushQProcessor.getSocketConnectStatus());
        }
        if (EngageApp.getAppType() == 6) {
            if (EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null) {
                Utility.setPasscodeScreen((Context) EngageApp.baseAppIntsance.get());
            }
            if (Cache.loginRequestSend == 1) {
                Cache.loginRequestSend = -1;
            }
        }
        Log.d(logTag, "handleConversations() END");
    }

    /**
     * Only HI and URL come from M. Every other field is fixed or taken from Engage, and UU is
     * added only when the current user's image URL is known.
     */
    protected HashMap handleDirectMessageDS(HashMap M, String message) {
        Log.d(logTag, "handleDirectMessageDS() - begin");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("HI", (String) M.get("HI"));
        map.put("MX", message);
        map.put("ME", Engage.myName);
        // The send time is in milliseconds since the epoch, as text.
        map.put("SB", System.currentTimeMillis() + "");
        map.put("PF", "Android");
        map.put("OI", "0");
        map.put("ON", "");
        map.put("IZ", "N");
        map.put("HO", "");
        map.put("FD", Engage.felixId + "");
        map.put("HT", "FAV");
        map.put("TE", "");
        map.put("FTG", "");
        map.put("URL", (String) M.get("URL"));
        map.put("WC", "N");
        map.put("LC", "0");
        map.put("ILC", "N");
        if (Engage.myUser != null && Engage.myUser.imageUrl != null) {
            map.put("UU", Engage.myUser.imageUrl);
        }

        Log.d(logTag, "handleDirectMessageDS() - end");
        return map;

    }
}
