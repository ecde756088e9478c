package com.ms.officechat.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;


import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.cache.ConversationCache;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.util.OCUtility;

import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MUser;

public class OCPushHandler extends PushHandler {

    public static final String TAG = "OCPushHandler";

    public OCPushHandler() {
    }

    public static OCPushHandler getInstance() {
        if (_instance == null || !(_instance instanceof OCPushHandler)) {
            _instance = new OCPushHandler();
        }

        return (OCPushHandler) _instance;
    }

    @Override
    protected void handlePushPresence(HashMap pushMap, Context context) {
        Log.d(TAG, "handlePushPresence() BEGIN");
        MAColleaguesCache.getInstance().updateOCColleaguePushPresence(pushMap);
        Log.d(TAG, "handlePushPresence() END");
    }

    @Override
    protected void handleConvMarkAsRead(HashMap pushMap, Context context) {
        String msgID = "";
        String count = "";
        if (pushMap.get("mark-as-read") != null) {
            StringBuilder sb1 = new StringBuilder("");
            msgID = CacheIntentUtils.appendMapValue((HashMap) pushMap.get("mark-as-read"), "to", sb1);
            StringBuilder sb2 = new StringBuilder("");
            count = CacheIntentUtils.appendMapValue((HashMap) pushMap.get("mark-as-read"), "count", sb2);
        }


        if (msgID != null && msgID.length() != 0) {
            MConversation conv = ConversationCache.getInstance().getConversationFromMaster(msgID);
            if (conv != null) {
                conv.isUnread = false;
                ConversationCache.getInstance().unreadConvList.remove(msgID);
                ConversationCache.getInstance().unreadImportnatConvList.remove(msgID);
            }
        }

        if (count != null && count.length() != 0) {
            Integer convUnreadCountTemp = Integer.parseInt(count);
            ConversationCache.getInstance().convUnreadCount = convUnreadCountTemp;
            Utility.addConvUnreadCountToPref(context);
            if (Cache.notifier != null) {
                Cache.notifier.updateCounts();
            }
        }
    }

    @Override
    protected void handleCustomPresence(HashMap pushMap) {
        if (pushMap.containsKey("custom_presence")) {
            String custom_presence = (String) pushMap.get("custom_presence");
            int presenceId = Integer.parseInt((String) pushMap.get("presence_id"));
            MUser myUser = MAColleaguesCache.getColleague(Engage.felixId);
            if (custom_presence == null || custom_presence.isEmpty()) {
                custom_presence = Utility.getMyPresenceStringFromValue(presenceId);
            }
            if (myUser != null) {
                myUser.presence = (byte) presenceId;
                myUser.presenceStr = custom_presence;
            }
            if (Engage.myUser != null) {
                Engage.myUser.presence = (byte) presenceId;
                Engage.myUser.presenceStr = custom_presence;
            }
            RequestUtility.sendColleaguesPresenceRequest(_instance, OCCache.responseHandler);

            SharedPreferences preferences = PushService.getPushService().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("self_presence", "Online");
            editor.commit();
        }

        ArrayList<MConversation> convs = MAConversationCache.getInstance().getUnreadConversations();
        String arrConvIds = "";
        if (convs != null && convs.size() > 0) {
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < convs.size(); i++) {
                MConversation mConv = convs.get(i);
                buff.append(mConv.id);
                buff.append(",");
            }
            arrConvIds = buff.substring(0, buff.lastIndexOf(","));
            if (arrConvIds != null && arrConvIds.trim().length() > 0) {
                Log.d(TAG, "handleCustomPresence() SOCKET CONNECTED send full ack D for convs" + arrConvIds);
                Utility.sendFullAck("0", "", "D", "", arrConvIds, "");
            }
        }

    }

    @Override
    protected void login(Context _context) {
        OCUtility.login(_context, _instance, null);
    }

    protected boolean processIM(HashMap pushMap) {

        if (pushMap.containsKey("count")) {
            String typeTemp = "";
            StringBuilder sb = new StringBuilder(typeTemp);
            sb.append(pushMap.get("count"));
            Integer convUnreadCountTemp = Integer.parseInt(sb.toString());
            if (convUnreadCountTemp != null) {
                ConversationCache.getInstance().convUnreadCount = convUnreadCountTemp;
                Utility.addConvUnreadCountToPref(EngageApp.baseAppIntsance.get().getApplicationContext());
                if (Cache.notifier != null) {
                    Cache.notifier.updateCounts();
                }
            }
        }
        if (pushMap.containsKey("msgSubType") && ((String) pushMap.get("msgSubType")).equalsIgnoreCase("VCC")) {
            StringBuilder sb = new StringBuilder("");
            String conversationID = CacheIntentUtils.appendMapValue(pushMap, "to", sb);
            if (conversationID.length() != 0 && !conversationID.equalsIgnoreCase("null")) {
                MConversation converstaion = ConversationCache.getInstance().getConversationFromMaster(conversationID);
                if (converstaion != null) {
                    String mId = "" + pushMap.get("msgID");
                }
            }
        }

        if (pushMap.containsKey("composing") || pushMap.containsKey("paused") || pushMap.containsKey("inactive")) {
            return false;
        }

        return !(pushMap.containsKey("msgSubType") && (((String) pushMap.get("msgSubType")).equalsIgnoreCase("USC") || ((String) pushMap.get("msgSubType")).equalsIgnoreCase("UUP") || (pushMap.get("type") != null && ((String) pushMap.get("type")).equalsIgnoreCase("huddle")) || ((String) pushMap.get("msgSubType")).equalsIgnoreCase("VCC")));
    }

    @Override
    protected void showNotification(HashMap pushMap) {
        if (PushService.getPushService() != null)
            PushService.getPushService().showNotification(pushMap);
    }

    @Override
    protected boolean processTypingText(HashMap pushMap) {
        return false;
    }
}
