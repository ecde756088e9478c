package com.ms.engage.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

/**
 * This class is used to Show the conversation between the colleague and the
 * user like Chat with friends
 *
 */

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, IPushNotifier,
        IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier,
        IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener,
        MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {

    private ChatCustomEditText messageEditText;
    private boolean isMessageDeferred;
    private String pendingText;
    private TextView addCoworkerButton;

    /**
     * Every _instance.get() below is cast to a listener, context or activity type, so the referent
     * must implement all of them. Once the reference is cleared, get() returns null.
     */
    protected WeakReference _instance;
    @Override
    public void UIStale(int id) {
        // Case 275 acts only for an unread conversation, in HTTP fallback, with the network up. It
        // marks the data stale and stops older-message loading before updateLastMessageId runs.
        switch (id) {
            case 4:
                socketConnected();
                break;

            case 275:
                if (conv != null && conv.isUnread && Cache.isHTTPFallback && Utility.isNetworkAvailable(getApplicationContext())) {
                    Log.d("MAComposeScreen", "Handling response of OC_GET_UNREAD_CONVERSATIONS request");
                    conv.isDataStale = true;
                    isRefreshRequired = false;
                    hasNoOlderMessages = true;
                    updateLastMessageId();
                }
                break;
        }
    }

    protected String convId;
    protected EngageUser colleague;
    protected String colleagueFelixID;
    public MConversation conv = null;
    protected MessageListRecyclerView adapter = null;
    private File recordingFile = null;
    protected boolean isRefreshRequired = false;
    ActionMode actionMode;
    private boolean isClosing = false;
    boolean hasPendingUpdate;
    protected boolean isDelete = false;
    boolean isLoadingOlder = false;
    private boolean hasNoOlderMessages = false;

    /**
     * The button is shown only for group conversations that allow inviting members. Its click
     * listener is whatever _instance refers to.
     */
    protected void addCoworkerView() {
        if (conv != null && conv.isGroup && conv.canInviteMembers) {
            addCoworkerButton.setVisibility(View.VISIBLE);
            addCoworkerButton.setOnClickListener((View.OnClickListener) _instance.get());
        } else {
            addCoworkerButton.setVisibility(View.GONE);
        }
    }

    /**
     * conv must be bound, because its id is passed as projectId. The result returns with request
     * code 100.
     */
    protected void addColleagues() {
        // code to handle add coworkers
        isActivityPerformed = true;
        Intent intent = new Intent((Context) _instance.get(), AddCoworkerScreen.class);
        intent.putExtra("projectId", conv.id);
        intent.putExtra("fromInvite", true);
        intent.putExtra("action", 1);
        intent.putExtra("canServerSearch", true);
        intent.putExtra("list_type", 4);
        intent.putExtra("isAdhoc", true);

        startActivityForResult(intent, 100);
        UiUtility.startActivityTransition((Activity) _instance.get());
    }

    /**
     * Process the request
     *
     * @param transaction
     * @return MResponse, which is used for further processing
     */

    @NotNull
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d("MAComposeScreen", "cacheModified() : BEGIN");
        HashMap mData = transaction.mResponse.response;
        // The base class sees the response first. If it reports the response as handled, nothing
        // below runs except the error message for requests 258, 286 and 287 while a conversation
        // is bound.
        MResponse mResponse = super.cacheModified(transaction);
        int requestType = transaction.requestType;

        if (progressDialog_new != null) {
            progressDialog_new.cancel();
        }

        if (mResponse.isHandled) {
            // arg2 is 4 here, the same value used by the other error messages in this method.
            if (mResponse.isError && (requestType == 258 || requestType == 286 || requestType == 287) && conv != null) {
                Message msg = mHandler.obtainMessage(2, requestType, 4);
                mHandler.sendMessage(msg);
            }
            return mResponse;
        }

        boolean isNetwork;
        String errString, status = "";

        // isNetwork is just mResponse.isError. Every error path returns at the end of its branch,
        // so code after that return only handles successful responses.
        if (mResponse.isError)
            isNetwork = true;
        else
            isNetwork = false;

        if (isNetwork) {
            errString = mResponse.errorString;
            // Every error posts this what=2, -149 message before any request-specific message.
            Message msg1 = mHandler.obtainMessage(2, -149, -149);
            mHandler.sendMessage(msg1);
        } else {
            errString = null;
        }
        if (isNetwork) {
            if (requestType == 270) {
                // For 270, extraInfo must be an EngageMMessage whose mfile is an MModel. The
                // handler gets that model's id, not the error text.
                String id = ((MModel) ((EngageMMessage) transaction.extraInfo).mfile).id;
                Message msg = mHandler.obtainMessage(1, requestType, 4, id);
                mHandler.sendMessage(msg);
            } else if (requestType == 262) {
                Message msg = mHandler.obtainMessage(1, requestType, 4, errString);
                mHandler.sendMessage(msg);
            } else if (requestType == 353) {
                if (transaction.extraInfo != null) {
                    // For 353, extraInfo is a String array with at least three entries, and index
                    // 2 holds a "true"/"false" flag. Delete mode stays on only when error_code is
                    // present and not "200" and the flag is "false". Otherwise pending deletions
                    // are cleared.
                    String value = ((String[]) transaction.extraInfo)[2];
                    if (transaction.mResponse.response.containsKey("error_code") && !(transaction.mResponse.response.get("error_code").toString().equalsIgnoreCase("200")) && (value.equalsIgnoreCase("false"))) {
                        isDelete = true;
                        if (adapter != null) {
                            adapter.setIsDeleted(true);
                        }
                    } else {
                        isDelete = false;
                        if (adapter != null) {
                            adapter.clearToBeDeleteMessage();
                        }
                        if (adapter != null) {
                            adapter.setIsDeleted(false);
                        }
                    }

                    Message msg = mHandler.obtainMessage(1, requestType, 4, errString);
                    mHandler.sendMessage(msg);

                    updateFooterBar();
                    updateChatHeaderButtons();
                }
            } else if (requestType == 285) {
                Message msg = mHandler.obtainMessage(1, requestType, 4, errString);
                mHandler.sendMessage(msg);
            } else if (requestType == 1 || requestType == 251) {
                Message msg = mHandler.obtainMessage(1, requestType, 4, errString);
                mHandler.sendMessage(msg);
            } else if (requestType == 269 || requestType == 283 || requestType == 282 || requestType == 281) {
                // For 269, 281, 282 and 283, only the message inside the error map is shown. The
                // common status handling in the else branch is skipped.
                HashMap errorCodeStatus = (HashMap) mData.get("error");
                if (errorCodeStatus != null) {
                    String message = (String) errorCodeStatus.get("message");
                    Message msg = mHandler.obtainMessage(-1, -162, 0, message);
                    mHandler.sendMessage(msg);
                }
            } else {
                if (mData != null && mData.get("error") != null) // for all the request adding common error
                {
                    status = CacheIntentUtils.appendMapValue((HashMap) mData
                            .get("error"), "status", new StringBuilder(""));

                    // These three statuses empty the loaded messages before notifying. Only
                    // USER_DEACTIVATED sends a map with both status and error text; the other two
                    // send the error text alone.
                    if (status.trim().length() != 0 && (status.equals("USER_DEACTIVATED") || status.equals("CONV_DELETED") || status.equals("INAPPROPRIATE_USER"))) {
                        if (conv != null) {
                            conv.convers.clear();
                        }

                        if (status.equals("USER_DEACTIVATED")) {
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("status", status);
                            data.put("errString", errString);
                            Message msg = mHandler.obtainMessage(2, 4, 4, data);
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = mHandler.obtainMessage(2, 4, 4, errString);
                            mHandler.sendMessage(msg);
                        }
                    } else if (errString != null && !errString.isEmpty()) {
                        Message msg = mHandler.obtainMessage(-1, -162, 0, errString);
                        mHandler.sendMessage(msg);
                    }
                }

                // Request 258 falls through to the generic error text below when no conversation
                // is bound.
                if (requestType == 258) {
                    if (conv != null) {
                        conv.isDataStale = true;
                        isLoadingOlder = false;
                        // A failed 258 still sends a deferred message once. pendingText wins over
                        // the trimmed editor text, and the flag is cleared afterwards. The early
                        // return skips the generic error message further down.
                        if (isMessageDeferred) {
                            String text = messageEditText.getText().toString().trim();
                            sendMessageToExistingConv2(pendingText != null ? pendingText : text);
                            isMessageDeferred = false;
                        }

                        Message msg = mHandler.obtainMessage(1, requestType, 4);
                        mHandler.sendMessage(msg);
                        return mResponse;
                    }
                }
                if (requestType == 279 || requestType == 280) {
                    HashMap<String, Object> data = new HashMap<>();
                    if (mData != null && mData.get("error") != null) {
                        data.put("status", new StringBuilder("")
                                .append(((HashMap) mData.get("error")).get("status"))
                                .toString());
                    }

                    // extraInfo is either an EngageMMessage or a String array whose first entry is
                    // the message id. Any other type fails the cast.
                    if (transaction.extraInfo instanceof EngageMMessage)
                        data.put("engagemessage", (EngageMMessage) transaction.extraInfo);
                    else
                        data.put("message_id", ((String[]) transaction.extraInfo)[0]);

                    data.put("err", errString);

                    Message msg = mHandler.obtainMessage(1, requestType, 4, data);
                    mHandler.sendMessage(msg);

                } else if (requestType == 111) {
                    if (mData != null && mData.get("error") != null) {
                        status = CacheIntentUtils.appendMapValue((HashMap) mData
                                .get("error"), "status", new StringBuilder(""));
                    }

                    // The map sent for 111 always carries both keys. status stays empty when the
                    // response has no error map.
                    HashMap<String, Object> m = new HashMap<>();
                    m.clear();
                    m.put("status", status);

                    m.put("err", errString);
                    Message msg = mHandler.obtainMessage(1, requestType, 4, m);
                    mHandler.sendMessage(msg);
                } else if (requestType == 12) {
                    Message msg = mHandler.obtainMessage(1, requestType, 4, errString);
                    mHandler.sendMessage(msg);
                } else {
                    if (errString != null && errString.trim().length() != 0) {
                        Message msg = mHandler.obtainMessage(-1, -162, -162, errString);
                        mHandler.sendMessage(msg);
                    }
                }
            }

            return mResponse;
        }
        if (requestType == 279) {
            HashMap<String, Object> data = new HashMap<>();
            if (transaction.extraInfo instanceof EngageMMessage)
                data.put("engagemessage", (EngageMMessage) transaction.extraInfo);
            else
                data.put("message_id", ((String[]) transaction.extraInfo)[0]);
            Message msg = mHandler.obtainMessage(1, requestType, 3, data);
            mHandler.sendMessage(msg);
            return mResponse;
        } else if ((requestType == 353)) {
            if (transaction.extraInfo != null) {
                // When the flag at index 2 is "true", the important-message markers and unread and
                // important entries are cleared. The conversation is added to convList only if
                // absent, which keeps the list free of duplicates.
                if (((String[]) transaction.extraInfo)[2].equalsIgnoreCase("true")) {
                    if (conv != null) {
                        // set it as read
                        conv.hasImportantMessage = 0;
                        conv.importantMessageCount = 0;
                        MAConversationCache.unreadConvList.remove(conv.id);
                        MAConversationCache.unreadImportnatConvList.remove(conv.id);
                        MAConversationCache.importnatConvList.remove(conv.id);
                        if (!MAConversationCache.convList.contains(conv)) {
                            MAConversationCache.convList.add(conv);
                        }
                    }
                    Message msg = mHandler.obtainMessage(1, requestType, 3);
                    mHandler.sendMessage(msg);
                } else {
                    // If no messages remain after the delete, any open action mode is finished and
                    // a -176 message is posted instead of the normal success message.
                    if (conv != null && conv.convers != null && conv.convers.size() == 0) {
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        Message msg = mHandler.obtainMessage(2, -176, -176);
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = mHandler.obtainMessage(1, requestType, 3);
                        mHandler.sendMessage(msg);
                    }
                }
                // Both outcomes leave delete mode off and refresh the footer and header.
                if (adapter != null) {
                    adapter.clearToBeDeleteMessage();
                }
                isDelete = false;
                if (adapter != null) {
                    adapter.setIsDeleted(false);
                }
                updateFooterBar();
                updateChatHeaderButtons();
            }
            return mResponse;
        } else if (requestType == 257) {
            if (!(transaction.mResponse.response != null && transaction.mResponse.response.get("data") != null)) {
                Message msg = mHandler.obtainMessage(2, -149, -149);
                mHandler.sendMessage(msg);
                return mResponse;
            }
            String grpId = ((HashMap) transaction.mResponse.response.get("data")).get("group_id").toString();
            // This local conv hides the field. The checks that follow read this.conv after
            // bindConversation, not this local.
            MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(grpId);
            bindConversation(conv);
            convId = grpId;
            sendFBEventForNewChat();
            if (this.conv != null) {

                String felixID = null;
                if (!this.conv.isGroup) {
                    // In a one-to-one conversation, extraInfo is the colleague's felix id. The new
                    // convId is stored on the cached colleague and in FollowingColleaguesTable.
                    felixID = (String) transaction.extraInfo;
                    EngageUser colleague = MAColleaguesCache
                            .getColleague(felixID);
                    if (colleague != null) {
                        colleague.conversationId = convId;
                    }
                }

                // The screen is notified before the database write, so the UI does not wait on it.
                Message msg = mHandler.obtainMessage(1, requestType, 3);
                mHandler.sendMessage(msg);

                // store in db
                try {
                    // The database is closed in finally even when the update fails. Any exception,
                    // including one from opening the database, is printed and then ignored.
                    DBManager dbManager = new DBManager(getApplicationContext());
                    SQLiteDatabase db = dbManager.getWritableDatabase();
                    try {
                        if (felixID != null) {
                            boolean flag = FollowingColleaguesTable.updateConverstaionID(
                                    db, felixID, convId);
                            Log.d("MAComposeScreen", "conv to coll table saved " + flag);
                        }
                    } finally {
                        if (db != null)
                            db.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Message msg = mHandler.obtainMessage(2, -149, -149);
                mHandler.sendMessage(msg);
            }
            AnalyticsUtility.sendScreenName("a_coworker_conversation");

            Log.d("MAComposeScreen", "gotResponse START_CONVERSATION 2" + grpId + this.conv);

        } else if (requestType == 258) {
            isLoadingOlder = false;
            // On success, mData is replaced by its "data" sub-map. CHATMESSAGELIST stays null when
            // the list is missing, and is posted as null.
            mData = (HashMap) mData.get("data");
            ArrayList CHATMESSAGELIST = null;
            if (mData != null && mData.get("CHAT_MESSAGE_LIST") != null) {
                CHATMESSAGELIST = (ArrayList) mData.get("CHAT_MESSAGE_LIST");
                Log.d("MAComposeScreen", "cacheModified()----" + CHATMESSAGELIST);
            }

            // handling other custom status in the response
            if (transaction.mResponse.response.containsKey("other_custom_status")) {
                // A custom status is applied only to a one-to-one conversation. A null or invalid
                // status clears the colleague's current one.
                if (conv != null && conv instanceof SingleUserConversation) {
                    EngageUser user = getColleagueFromConversation();
                    if (user != null) {
                        CustomStatusModel customStatusModel = ((CustomStatusModel) transaction.mResponse.response.get("other_custom_status"));
                        if (customStatusModel != null && customStatusModel.isValidStatus()) {
                            user.customStatusModel = customStatusModel;
                        } else {
                            user.customStatusModel = null;
                        }
                    }
                }
            }
            Message msg = mHandler.obtainMessage(1, requestType, 3, CHATMESSAGELIST);
            mHandler.sendMessage(msg);

            // Success of 258 also posts the same what=2, -149 message that the error path posts.
            msg = mHandler.obtainMessage(2, -149, -149);
            mHandler.sendMessage(msg);

            return mResponse;
        } else if ((requestType == 261)) {
            // Nothing is bound or posted unless extraInfo is an MConversation with a non-empty id.
            if (transaction.extraInfo instanceof MConversation) {
                String convid = ((MConversation) transaction.extraInfo).id;

                if (convid != null && convid.length() != 0) {
                    bindConversation((MConversation) transaction.extraInfo);
                    convId = convid;
                    Message msg = mHandler.obtainMessage(1, requestType, 3);
                    mHandler.sendMessage(msg);
                }
            }

            return mResponse;
        } else if ((requestType == 262)) {
            mData = (HashMap) mData.get("data");
            if (mData != null && mData.get("success") != null) {
                String message = (String) ((HashMap) mData.get("success")).get("message");
                Message msg = mHandler.obtainMessage(-1, -162, 0, message);
                mHandler.sendMessage(msg);
            }
            // This is posted whether or not a success message was present. requestParam must have
            // at least one entry.
            Message msg = mHandler.obtainMessage(1, requestType, 3, transaction.requestParam[0]);
            mHandler.sendMessage(msg);
            return mResponse;
        } else if (requestType == 269 || requestType == 283) {
            // A successful 269 or 283 closes the screen with result code 1015.
            setResult(1015);
            finish();
            return mResponse;
        } else if (requestType == 12) {
            Message msg = mHandler.obtainMessage(1, requestType, 3, "");
            mHandler.sendMessage(msg);
            return mResponse;
        } else if (requestType == 111) {
            Message msg = mHandler.obtainMessage(1, requestType, 3);
            mHandler.sendMessage(msg);
            return mResponse;
        } else if (requestType == 286 || requestType == 287) {
            Message msg = mHandler.obtainMessage(1, requestType, 3);
            mHandler.sendMessage(msg);
            return mResponse;
        } else if ((requestType == 282) || (requestType == 281)) {
            mData = (HashMap) mData.get("data");
            Message msg = mHandler.obtainMessage(1, requestType, 3, mData);
            mHandler.sendMessage(msg);
            return mResponse;
        } else if ((requestType == 270)) {
            // Unlike the other branches, 270 does not return here; it reaches the final return.
            Message msg = mHandler.obtainMessage(1, requestType, 3, (transaction.extraInfo));
            mHandler.sendMessage(msg);
        } else {
            // Any other request type is ignored on success.
            return mResponse;
        }

        return mResponse;

    }

    /**
     * Push listeners are registered only when the push service exists. With no conversation bound,
     * a new one is requested unless the screen is closing; when closing, the to_layout view is
     * shown instead.
     */
    protected void callOnResume() {
        Log.d("MAComposeScreen", "callOnResume() : BEGIN ");
        Log.d("MAComposeScreen", "callOnResume() : PushService.getPushService() " + PushService.getPushService());
        if (PushService.getPushService() != null) {
            PushService.getPushService().setGotIMListener((IGotIMPushCallback) _instance.get());
            Log.d("MAComposeScreen", "gotpush original::push listener registered: start");
            PushService.getPushService().registerPushNotifier((IPushNotifier) _instance.get());
        }
        if (PushService.getPushService() != null && _instance != null) {
            PushService.getPushService().registerGotColleagueDataNotifier((IGotColleagueDetailsNotifier) _instance.get());
        }

        if (conv != null) {
            updateLastMessageId();
        } else {
            Log.d("MAComposeScreen", "startConversation() :: BEGIN");
            if (!isClosing) {
                showDecryptingProgress();
                RequestUtility.startNewConversation(colleagueFelixID, getApplicationContext(), (ICacheModifiedListener) _instance.get());
            } else {
                findViewById(R.ViewIds.to_layout).setVisibility(View.VISIBLE);
            }
            Log.d("MAComposeScreen", "startConversation() :: END");
        }

        // remove the conv from the push notificationlist if we are in this conv
        Cache.removeConvFromPushNotif(convId);
        registerFeedCountListener((IUpdateFeedCountListener) _instance.get());

        Log.d("MAComposeScreen", "callOnResume() : END ");

    }

}
