package com.ms.engage.ui;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewTreeObserver;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Hashtable;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Chat compose screen that receives pushes, HTTP responses and conversation callbacks. Most
 * handlers only post a message to mHandler, so the actual work runs wherever that handler is
 * bound.
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity  implements ViewTreeObserver.OnGlobalLayoutListener,IPushNotifier,IHttpResponseListener,ITypingTimeoutListener,
        IGotColleagueDetailsNotifier, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier,IUpdateFeedCountListener, MediaRecorder.OnInfoListener,IGotConversationsListener,IMSettingsPushNotifier,SpecialMessageAdapter.OnSpecialMenuItemClickListener,
MessageListRecyclerView.EffectAnimationListener,ChatCustomEditText.OnRichContentInsertedListener,OnComposeActionTouch{

    protected WeakReference _instance;
    Handler uiHandler;

    private File recordingFile;


    protected EngageUser colleague;
    protected String colleagueFelixID;
    protected String convId;
    public MConversation conv;

    protected MessageListRecyclerView adapter;

    boolean hasPendingUpdate;




    /**
     * Dispatches on "pushType". A map without it is only checked for "preview_medium". The
     * "msgSubType" check runs in every case.
     */
    @Override
    public void gotPush(HashMap hashMapObj) {
        try {

            Log.d("MAComposeScreen","gotPush() BEGIN "+hashMapObj);

            if (null != hashMapObj && hashMapObj.containsKey("pushType")) {

                // A non-Integer value throws ClassCastException here, and the catch at the end of
                // this method swallows it.
                int pushType = (Integer) hashMapObj.get("pushType") ;

                switch (pushType){

                    // Error push when it carries a code, connection push otherwise
                    case -1:
                    {
                        if (hashMapObj.containsKey("code")) {
                            String errorCode = (String) hashMapObj.get("code");
                            if(errorCode.equalsIgnoreCase("CONV_003")) {
                                String from = (String) hashMapObj.get("from");
                                MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(from);
                                // This is a reference comparison, so it matches only when the
                                // cache returns the same instance this screen holds.
                                if(conversation != null && conversation == conv) {
                                    Message msg = mHandler.obtainMessage(2, -3, -3, errorCode);
                                    mHandler.sendMessage(msg);
                                }
                                else if(conversation != null) {
                                    Message msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.str_not_allow_to_share, conversation.name));
                                    mHandler.sendMessage(msg);
                                }

                            }
                            // The else below pairs with this CONV_004 test only. Every other code,
                            // CONV_003 included, also goes through the presence reset.
                            if(errorCode.equalsIgnoreCase("CONV_004")) {
                                String from = (String) hashMapObj.get("from");
                                MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(from);
                                if(conversation != null && conversation == conv) {
                                    Message msg = mHandler.obtainMessage(2, -3, -3, errorCode);
                                    mHandler.sendMessage(msg);
                                }
                            }
                            else
                            {
                                SharedPreferences settings =  PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
                                SharedPreferences.Editor editor = settings.edit();
                                int presenceRequest=0;
                                // A missing value reads as "Offline", which gives request 3. Only
                                // "Busy", in any letter case, gives 4.
                                String presence = settings.getString("self_presence", "Offline");
                                if(presence.equalsIgnoreCase("Busy"))
                                    presenceRequest=4;
                                else
                                    presenceRequest=3;
                                Log.d("MAComposeScreen","gotPush() : presenceRequest "+presenceRequest);
                                setMyPresence(presenceRequest);
                                editor.putBoolean("isReconnect",false);
                                // commit() writes synchronously, so "isReconnect" is already
                                // stored when the handler message is posted.
                                editor.commit();
                                Message msg = mHandler.obtainMessage(2, -1, -1);
                                mHandler.sendMessage(msg);
                            }
                        }
                        else
                        {
                            SharedPreferences settings =  PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
                            SharedPreferences.Editor editor = settings.edit();
                            int presenceRequest=0;
                            String presence = settings.getString("self_presence", "Offline");
                            if(presence.equalsIgnoreCase("Busy"))
                                presenceRequest=4;
                            else
                                presenceRequest=3;
                            Log.d("MAComposeScreen","gotPush() : presenceRequest "+presenceRequest);
                            setMyPresence(presenceRequest);
                            editor.putBoolean("isReconnect",false);
                            editor.commit();
                            Message msg = mHandler.obtainMessage(2, -1, -1);
                            mHandler.sendMessage(msg);

                            // Group conversations, or a colleague without a Felix ID, send "0" as
                            // the peer ID in the full ack.
                            String strFelixID = colleagueFelixID;
                            if(conv.isGroup || strFelixID == null)
                            {
                                strFelixID = "0";
                            }
                            Utility.sendFullAck(strFelixID, "", "F", "", conv.id, "");
                        }
                    }
                    break;

                    case 12: {
                        // String concatenation turns a missing "to" into the text "null" instead
                        // of throwing. Such a push then simply fails the convId match.
                        String to = ""+hashMapObj.get("to");
                        if (null != convId && to.equals(convId)) {
                            String msgID = (String) hashMapObj.get("msgID");
                            if (null != msgID) {
                                Message msg = mHandler.obtainMessage(2, -214, -214, (EngageMMessage) conv.getMessageById(msgID));
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                    break;
                    case 8: {
                        String from = (String) hashMapObj.get("from");
                        if (hashMapObj.containsKey("presence_pushed")) {
                            // The push must carry a Boolean here. The colleague update is posted
                            // only when the pusher is this screen's colleague and that colleague's
                            // conversation is the open one.
                            boolean isPresencePushed = (Boolean) hashMapObj.get("presence_pushed");
                            if (isPresencePushed && null != colleague && from.equals(colleague.id)) {
                                if (null != colleague.conversationId && colleague.conversationId.equals(conv.id)) {
                                    Message msg = mHandler.obtainMessage(2, -139, -139, colleague);
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                    }
                    break;
                }
                // Checked after the switch, so pushType 9 is handled even though no case lists it.
                // A message ID not found in conv still posts, with a null object.
                if(pushType == 9) {
                    Log.d("MAComposeScreen","gotpush original pushedString--gotPush()");
                    String pushedMessage = (String)hashMapObj.get("message_id");
                    Message msg = mHandler.obtainMessage(2, -214, -214, (EngageMMessage)conv.getMessageById(pushedMessage));
                    mHandler.sendMessage(msg);
                }
            }
            else if(null != hashMapObj && hashMapObj.containsKey("preview_medium")){
                // Reached only when the map has no "pushType". The adapter is refreshed from the
                // current conversation, not from the push.
                if(adapter != null)
                    adapter.setData(conv);
            }

            // The value is cast to String, and a non-String value ends in the catch.
            if(null != hashMapObj && hashMapObj.containsKey("msgSubType"))
                if(((String) hashMapObj.get("msgSubType")).equalsIgnoreCase("UUP"))
                    {
                        Message msg = mHandler.obtainMessage(2, -197, -197);
                        mHandler.sendMessage(msg);
                    }

            Log.d("MAComposeScreen","gotPush() END");
        }catch (Exception e){
            // Any failure stops processing of this push without notifying the user.
            e.printStackTrace();
        }

    }


    /**
     * Every response is forwarded the same way, whatever requestType is. The handler must tell
     * responses apart from the table.
     */
    @Override
    public void gotResponse(Hashtable responseObj, String requestType) {
        Log.d("MAComposeScreen","gotResponse() : BEGIN ");
        Log.d("MAComposeScreen","requestType "+requestType);
        Message msg = mHandler.obtainMessage(2, -173, -173, responseObj);
        mHandler.sendMessage(msg);

        Log.d("MAComposeScreen","gotResponse() : END ");
    }


    @Override
    protected void handleLeaveConversation(EngageMMessage callBackMsg)
    {
        // The base handling runs first. The screen then closes only if the left conversation is
        // the one shown here, matched case-insensitively.
        super.handleLeaveConversation(callBackMsg);

        if(convId != null && ((MModel) callBackMsg.conv).id.equalsIgnoreCase(convId))
        {
            // Result 1015 tells the caller this screen closed because its conversation was left.
            setResult(1015);
            finish();
        }
    }
}
