package com.ms.engage.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CameraPreview;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * A chat screen for one conversation. Results of HTTP transactions and UI events both arrive
 * through handleUI. In the branches shown, arg2 3 carries a result and arg2 4 an error.
 */
@SuppressLint(value = {"InflateParams,ClickableViewAccessibility,ApplySharedPref"})
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, IPushNotifier,
        IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier,
        IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier,
        SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {
    private ChatCustomEditText messageEditText;
    private TypingIndicatorHandler typingIndicatorHandler;
    private boolean isListUpdatePending;
    private boolean isMessageDeferred;
    private EngageMMessage pendingMessage;
    private String pendingDocumentUrl;
    private String pendingText;
    protected WeakReference _instance;
    protected MessageListRecyclerView adapter;
    protected View chatHeaderView;
    protected EngageUser colleague;
    protected String colleagueFelixID;
    public MConversation conv;
    protected String convId;
    private File recordingFile;
    protected int index;
    protected boolean isRefreshRequired;
    private Chronometer recordingTimer;
    private CameraPreview cameraPreview;
    ActionMode actionMode;
    private Camera camera;
    protected LinearLayoutManager linearLayoutManager;
    public EngageUser mConUser;
    EmptyRecyclerView messageRecyclerView;
    private LottieAnimationView lottieAnimationView;
    boolean isRecordingActive;
    public final Vector videoAttchmentsList = new Vector();
    public boolean isErrorInApiCalling;
    private String lastMessageId;
    private int ackCounter;
    private boolean hasNoOlderMessages;
    private boolean isBackPressed;
    Handler errorHandler;
    private boolean deleteAllEnabled;
    private int lastScrollPosition;
    boolean hasPendingUpdate;
    private ActionMode.Callback actionModeCallback;
    Handler uiHandler;

    // Dispatches on msg.what (1 for HTTP responses, 2 for UI messages) and then on arg1. Unmatched
    // UI messages go to the base class. Unmatched responses are ignored.
    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            // responses of http transactions
            if (msg.arg1 == 286) {
                if (msg.arg2 == 3) {
                    updateChatHeaderStatus();
                    chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.VISIBLE);
                    // Clicks on the mute icon are handled by this activity.
                    chatHeaderView.findViewById(R.id.mute_img).setOnClickListener((View.OnClickListener) _instance.get());
                    Utility.showHeaderToast((Context) _instance.get(), getResources().getString(R.string.str_mute_response_success), 0);
                }

            } else if (msg.arg1 == 111) {

                if (msg.arg2 == 4) {
                    HashMap map = (HashMap) msg.obj;
                    String status = (String) map.get("status");
                    String errString = (String) map.get("err");
                    // the error is shown only when the response has no status
                    if (status == null && errString != null && errString.trim().length() > 0) {
                        Utility.showHeaderToast((Context) _instance.get(), errString, 0);
                    }
                    if (msg.arg1 == 111) {
                        mConUser = colleague;
                        setUserInfo();
                    }
                } else if (msg.arg2 == 3) {
                    mConUser = colleague;
                    setUserInfo();
                }

            } else if (msg.arg1 == 287) {
                if (msg.arg2 == 3) {
                    updateChatHeaderStatus();
                    chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                    // Setting isDataStale and clearing isRefreshRequired is the exact pair that
                    // makes the next -176 message reload the conversation from its newest message.
                    conv.isDataStale = true;
                    isRefreshRequired = false;
                    updateLastMessageId();
                    Utility.showHeaderToast((Context) _instance.get(), getResources().getString(R.string.str_unmute_response_success), 0);
                }
            } else if (msg.arg1 == 270) {
                if (msg.arg2 == 4) {
                    String errString = (String) msg.obj;
                    // On failure, msg.obj carries the key used in videoAttchmentsList. -1 means it
                    // was not found, so nothing is removed.
                    int index = Utility.getObjectLocationinVector(
                            videoAttchmentsList,
                            errString);
                    if (index != -1) {
                        videoAttchmentsList.remove(index);
                    }
                } else if (msg.arg2 == 3) {
                    EngageMMessage message = (EngageMMessage) msg.obj;

                    // The row is refreshed only when the uploaded file belongs to the conversation
                    // on screen. Rows whose isPlaying is 1 are left untouched.
                    if (message.conv != null) {
                        String concurrent_conv_id = ((MModel) message.conv).id;
                        if (conv != null
                                && ((MModel) conv).id
                                .equalsIgnoreCase(concurrent_conv_id)) {
                            String url = message.mfile.docPreviewUrl;

                            if (url != null && url.length() != 0 && message.isPlaying != 1) {
                                adapter.setMessageData(conv);
                                adapter.notifyListItemChanged(message);
                            }
                        }
                    }
                    // The pending entry is removed even when the conversation doesn't match, so
                    // the list can't keep finished uploads.
                    String currentId = ((MModel) message.mfile).id;
                    int concurrent_index = Utility
                            .getObjectLocationinVector(
                                    videoAttchmentsList,
                                    currentId);
                    if (concurrent_index != -1) {
                        videoAttchmentsList.remove(concurrent_index);
                    }

                }

            } else if (msg.arg1 == 262) {
                if (msg.arg2 == 4) {
                    String err = (String) msg.obj;
                    if (err != null && err.trim().length() > 0)
                        Utility.showHeaderToast((Context) _instance.get(), err, 0);
                    renderConversationHeader(conv);
                } else if (msg.arg2 == 3) {

                    String conv_name = (String) msg.obj;
                    Utility.hideKeyboard((Activity) _instance.get());

                    // Database writes are serialized with other cache users on Cache.lock, and
                    // try-with-resources closes the database. Both tables read the new name from
                    // conv, so conv must already hold it. conv_name only decides whether anything
                    // is written.
                    synchronized (Cache.lock) {
                        try (SQLiteDatabase db = new DBManager(getApplicationContext()).getWritableDatabase()) {
                            if (conv_name != null) {
                                int res = ProjectsTable
                                        .updateConverstaionName(db,
                                                conv);
                                int res1 = MAConversationTable
                                        .updateConverstaionName(db,
                                                conv);
                                Log.d("MAComposeScreen",
                                        "team renamed updated in team table and saved "
                                                + res + "::"
                                                + res1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (msg.arg1 == 285) {
                if (msg.arg2 == 4) {
                    String err = (String) msg.obj;
                    if (err != null && err.trim().length() > 0)
                        Utility.showHeaderToast((Context) _instance.get(), err, 1);
                    scrollAfterLayout();
                    // Item animations are switched off, so later list changes aren't animated.
                    messageRecyclerView.setItemAnimator(null);
                }
            } else if (msg.arg1 == 353) {

                // The action mode closes on both outcomes.
                if (actionMode != null) {
                    actionMode.finish();
                }
                if (msg.arg2 == 4) {
                    String err = (String) msg.obj;
                    if (err != null && err.trim().length() > 0)
                        Utility.showHeaderToast((Context) _instance.get(), err, 1);

                    scrollAfterLayout();
                } else if (msg.arg2 == 3) {
                    updateComposeLayout();
                    updateChatHeaderStatus();
                    conv.isDataStale = true;
                    isRefreshRequired = false;
                    updateImportantMessageBanner();
                    setupChatList();
                    messageRecyclerView.setItemAnimator(null);
                }

            } else if (msg.arg1 == 251 || msg.arg1 == 1) {

                if (msg.arg2 == 4) {
                    String errString = (String) msg.obj;
                    if (errString != null
                            && errString.trim().length() > 0) {
                        Utility.showHeaderToast((Context) _instance.get(),
                                errString, 0);
                    }

                    // A failed 251 or 1 request logs the device out. Result code 1020 is set
                    // before finish so the caller can see why the screen closed.
                    Utility.logoutOnDeviceDisabledForService((Context) _instance.get(),
                            getIHttpTransactionListener(), "");
                    setResult(1020);
                    finish();
                    showLoginScreenUI();
                }
            } else if (msg.arg1 == 258) {
                // The conversation is reloaded from the master cache before either outcome is
                // handled.
                updateConversation(MAConversationCache.getInstance()
                        .getConversationFromMaster(convId));

                if (msg.arg2 == 4) {
                    updateImportantMessageBanner();
                    setupChatList();
                    notifyRightDrawer();
                    isErrorInApiCalling = true;
                    linearLayoutManager = (LinearLayoutManager) messageRecyclerView
                            .getLayoutManager();
                    if (adapter != null) {
                        // After a failure, only the top row is rebound, and only while it is on
                        // screen.
                        if (linearLayoutManager
                                .findFirstVisibleItemPosition() == 0) {
                            adapter.notifyItemChanged(0);
                        }
                    }
                } else if (msg.arg2 == 3) {
                    updateAttachMenuState();
                    updateImportantMessageBanner();
                    ArrayList msgList = (ArrayList) msg.obj;
                    if (msgList != null && msgList.size() > 0) {
                        int size = msgList.size();

                        synchronized (Cache.lock) {
                            if (messageRecyclerView != null) {
                                linearLayoutManager = (LinearLayoutManager) messageRecyclerView
                                        .getLayoutManager();
                                // After older messages are put in front of the list, the row that
                                // was first on screen has moved down by the number of messages
                                // added. For example, first visible row 2 plus 10 new messages
                                // gives index 12. The -176 handler scrolls back to this index, so
                                // the same message stays on top.
                                index = linearLayoutManager
                                        .findFirstVisibleItemPosition()
                                        + size;
                            }

                            // A lastMessageId of "0" marks a load of the newest page, as sent by
                            // sendOlderChatsRequest with "0" and a page size of 10. Any other
                            // value means an older page is being added in front of messages
                            // already shown.
                            if (!lastMessageId.equals("0")) {
                                messageRecyclerView
                                        .post(new ScreenActionRunnable(
                                                MAComposeScreen.this, 1));
                                setupChatList();
                                // The list scrolls only when lastScrollPosition is 0 or -1. Any
                                // other value leaves the user's reading position alone. The same
                                // rule applies at every scroll in this method.
                                if (linearLayoutManager
                                        .findFirstVisibleItemPosition() == 0) {
                                    if (lastScrollPosition == 0
                                            || lastScrollPosition == -1) {

                                        messageRecyclerView
                                                .post(new com.google.android.exoplayer2.audio.f(
                                                        MAComposeScreen.this, size, 1));
                                    }
                                } else {
                                    if (lastScrollPosition == 0
                                            || lastScrollPosition == -1) {
                                        messageRecyclerView
                                                .post(new ComposeScrollRunnable(
                                                        MAComposeScreen.this, 1));
                                    }
                                }
                            } else {
                                setupChatList();
                                if (isBackPressed)
                                {
                                    isBackPressed = false;
                                }

                                try {
                                    // 10 is the page size requested for the newest page. A full
                                    // page that still doesn't fill the screen can't be scrolled,
                                    // so no scroll gesture can ask for more; this posts the
                                    // follow-up directly. It applies only to the newest-page load.
                                    if (!isRecyclerScrollable(messageRecyclerView)
                                            && lastMessageId.equals("0")
                                            && size == 10) {
                                        messageRecyclerView
                                                .post(new DispatchRunnable4(
                                                        MAComposeScreen.this, 0));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (lastScrollPosition == 0
                                        || lastScrollPosition == -1) {
                                    messageRecyclerView
                                            .post(new DispatchRunnable(
                                                    MAComposeScreen.this, 3));
                                }
                            }

                            if (conv.isGroup) {
                                renderConversationHeader(conv);
                            } else {
                                loadColleagueForConversation(conv);
                                if (lastMessageId.equals("0")
                                        && !hasNoOlderMessages)
                                    updatePresenceInfo();
                            }

                            // send the pending full acks of received messages
                            if (lastMessageId.equals("0")) {
                                // The loop runs from newest to oldest. It sends a full ack for
                                // each message from someone else that is still at ackStatus 2.
                                // Moving the status to 3 keeps a later newest-page load from
                                // acking the same message twice.
                                for (int i = conv.convers.size() - 1; i >= 0; i--) {
                                    EngageMMessage msg4ID = (EngageMMessage) conv.convers
                                            .get(i);
                                    if (!msg4ID.sender
                                            .equals(Engage.felixId)
                                            && msg4ID.ackStatus == 2) {
                                        String senderId = msg4ID.sender;

                                        if (senderId == null)
                                            senderId = "0";

                                        Utility.sendFullAck(senderId,
                                                "", "F", "",
                                                ((MModel) conv).id,
                                                msg4ID.id);
                                        msg4ID.ackStatus = 3;
                                    }
                                }
                            }
                        }
                    } else {
                        if (adapter != null && messageRecyclerView != null) {

                            // RecyclerView rejects adapter notifications while it is computing a
                            // layout. If that is happening, the header row is left as it is rather
                            // than risking the exception.
                            if (!messageRecyclerView.isComputingLayout()) {
                                adapter.setHeaderbar(false);
                                adapter.notifyItemRemoved(0);
                                adapter.notifyItemChanged(0);
                            }
                        }
                        // An empty page means there is nothing older to fetch. The list is rebuilt
                        // with deleteAllEnabled set.
                        deleteAllEnabled = true;
                        setupChatList();
                    }
                    // A message typed before the conversation finished loading is sent here, after
                    // the response. pendingText takes priority over what is in the editor. The
                    // flag is cleared so the message goes out only once.
                    if (isMessageDeferred
                            && msg.arg1 == 258) {
                        String msgcontent = messageEditText
                                .getText().toString().trim();
                        String smsg = pendingText != null ? pendingText : msgcontent;

                        sendMessageToExistingConv2(smsg);
                        isMessageDeferred = false;
                    }
                    notifyRightDrawer();
                }
            } else if (msg.arg1 == 279 || msg.arg1 == 280) {
                updateImportantMessageBanner();
                HashMap map = (HashMap) msg.obj;

                if (msg.arg2 == 4) {
                    String status = "";

                    if (map.containsKey("status"))
                        status = (String) map.get("status");
                    String errString = (String) map.get("err");

                    if (adapter != null
                            && msg.arg1 == 279) {

                        // For 279, a status takes priority over err. MSG_DELETED shows a toast
                        // with err, INVALID_MESSAGE asks for confirmation, and any other status
                        // shows nothing. For 280, only the banner is updated.
                        if (status != null
                                && status.trim().length() != 0) {
                            if (status.equals("MSG_DELETED")) {
                                Utility.showHeaderToast((Context) _instance.get(),
                                        errString, 0);
                            } else if (status.equals("INVALID_MESSAGE")) {
                                showConfirmDialog(getString(R.string.str_no_ack_msg_found), msg.arg1);
                            }
                        } else if (errString != null
                                && errString.trim().length() != 0) {
                            Utility.showHeaderToast((Context) _instance.get(),
                                    errString, 0);
                        }
                        setupChatListView();
                        EngageMMessage mMessage = null;
                        // The message object in the map is preferred, and its entry is dropped
                        // from ackRequestedMap. Otherwise the message is looked up in conv by
                        // message_id. If neither finds it, no row is refreshed.
                        if (map.containsKey(
                                "engagemessage")
                                && map.get("engagemessage") instanceof EngageMMessage) {
                            mMessage = (EngageMMessage) map
                                    .get("engagemessage");
                            adapter.ackRequestedMap
                                    .remove(mMessage.id);
                        } else if (map.containsKey("message_id")) {
                            String messageID = (String) map
                                    .get("message_id");

                            mMessage = (EngageMMessage) conv
                                    .getMessageById(messageID);
                        }
                        if (mMessage != null) {
                            adapter.setMessageData(conv);
                            updateEmptyListLabel();
                            adapter.notifyListItemChanged(mMessage);
                        }
                    }

                } else if (msg.arg2 == 3 && msg.arg1 == 279) {

                    setupChatListView();
                    EngageMMessage mMessage = null;
                    if (map.containsKey("engagemessage")
                            && map.get("engagemessage") instanceof EngageMMessage) {
                        mMessage = (EngageMMessage) map
                                .get("engagemessage");
                        adapter.ackRequestedMap
                                .remove(mMessage.id);
                    } else if (map.containsKey("message_id")) {
                        String messageID = (String) map
                                .get("message_id");

                        mMessage = (EngageMMessage) conv
                                .getMessageById(messageID);
                    }
                    if (mMessage != null) {
                        adapter.setMessageData(conv);
                        updateEmptyListLabel();
                        adapter.notifyListItemChanged(mMessage);
                    }
                }

            } else if (msg.arg1 == 257) {
                updateAttachMenuState();

                // The state is updated only while the activity is still alive.
                if (msg.arg2 == 3
                        && UiUtility.isActivityAlive((Activity) _instance.get())) {
                    conv.isDataStale = true;

                    if (conv.isGroup) {
                        renderConversationHeader(conv);
                    } else {
                        loadColleagueForConversation(conv);
                        if (lastMessageId.equals("0")
                                && !hasNoOlderMessages)
                            updatePresenceInfo();
                    }
                    updateLastMessageId();
                }

            } else if (msg.arg1 == 261) {
                messageEditText.setText("");
                onMessageSent();
                // The conversation is re-placed in the conversation cache after a send.
                MAConversationCache.getInstance()
                        .addConversationAtPosition(conv,
                                (Context) _instance.get(), true);
                if (UiUtility.isActivityAlive((Activity) _instance.get())) {
                    conv.isDataStale = true;
                    updateLastMessageId();
                }

            } else if (msg.arg1 == 12) {
                scrollAfterLayout();
            } else if (msg.arg1 == 282 || msg.arg1 == 281) {
                if (msg.arg2 == 3) {

                    HashMap map = (HashMap) msg.obj;
                    // The success text sits in a nested map under "success" and then "message".
                    if (map != null && map.get("success") != null) {
                        String success = (String) ((HashMap) map
                                .get("success")).get("message");
                        Utility.showHeaderToast((Context) _instance.get(),
                                success, 0);
                    }
                    initRightDrawer();

                }

            }
        }
        else if (msg.what == 2)
        {
            // ui messages
            if (msg.arg1 == -202) {
                if (conv != null) {
                    chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                    conv.isDataStale = true;
                    isRefreshRequired = false;
                    updateLastMessageId();
                }
            } else if (msg.arg1 == -168) {
                handleNoNetworkMessage("");
            } else if (msg.arg1 == -169) {
                if (!Utility.canShowImage((Context) _instance.get())) {
                    UiUtility.showAlertDialog((Activity) _instance.get(),
                            getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                }
            } else if (msg.arg1 == -149) {
                updateComposeLayout();
                updateChatHeaderStatus();
            } else if (msg.arg1 == 4) {
                if (msg.obj instanceof String) {
                    showConfirmDialog((String) msg.obj, msg.arg1);
                } else if (msg.obj instanceof HashMap) {
                    // A missing errString still shows a toast, because "" + null gives the text
                    // "null".
                    String errString = "" + ((HashMap) msg.obj).get("errString");
                    MAToast.makeText((Context) _instance.get(), errString, 1);
                    if (((HashMap) msg.obj).containsKey("status")) {
                        handleErrorStatus();
                    }
                }
            } else if (msg.arg1 == 258) {
                if (msg.arg2 == 4) {
                    updateImportantMessageBanner();
                    updateComposeLayout();
                    updateChatHeaderStatus();
                    conv.isDataStale = true;
                    isRefreshRequired = false;
                    // This deferred send uses only the editor text, not pendingText.
                    if (isMessageDeferred && msg.arg1 == 258) {
                        sendMessageToExistingConv2(messageEditText.getText().toString().trim());
                        isMessageDeferred = false;
                    }
                    setupChatList();
                }
            } else if (msg.arg1 == -137) {
                if (adapter != null) {
                    linearLayoutManager = (LinearLayoutManager) messageRecyclerView
                            .getLayoutManager();
                }
                isListUpdatePending = false;
            } else if (msg.arg1 == -132) {
                scrollAfterLayout();
                if (!conv.isGroup) {
                    loadColleagueForConversation(conv);
                    refreshPresenceIndicator();
                    if (chatHeaderView != null) {
                        chatHeaderView.findViewById(R.id.progress_loader).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.id.status_text).setVisibility(View.VISIBLE);
                    }
                }
            } else if (msg.arg1 == -197) {
                updateImportantMessageBanner();
                scrollAfterLayout();
            } else if (msg.arg1 == -214) {
                updateImportantMessageBanner();
                if (adapter != null) {
                    Log.d("MAComposeScreen", "gotpush original pushedString--Notified adapter");
                    EngageMMessage refreshMsg = (EngageMMessage) msg.obj;
                    if (refreshMsg != null) {
                        adapter.notifyListItemChanged(refreshMsg);
                    } else {
                        scrollAfterLayout();
                    }
                }
            } else if (msg.arg1 == -213) {
                if (adapter != null) {
                    scrollAfterLayout();
                    if (msg.arg2 == 19) {
                        updateComposeLayout();
                        updateChatHeaderStatus();
                        conv.isDataStale = true;
                        isRefreshRequired = false;
                        setupChatList();
                        messageRecyclerView.setItemAnimator(null);
                    } else {
                        // The first page is requested again only when the conversation holds no
                        // messages at all.
                        if (conv != null && conv.convers != null && conv.convers.size() == 0) {
                            updateChatHeaderLoader();
                            lastMessageId = "0";
                            conv.isDataStale = false;
                            findViewById(R.id.messenger_empty_list_label)
                                    .setVisibility(View.GONE);

                            RequestUtility.sendOlderChatsRequest((ICacheModifiedListener) _instance.get(), convId, "0", 10, (Context) _instance.get(), getIHttpTransactionListener());
                        }
                    }
                }
            } else if (msg.arg1 == -212) {
                hideDecryptingLoader();
                setupChatList();
                updateComposeLayout();
            } else if (msg.arg1 == 287 || msg.arg1 == 286) {
                if (msg.arg2 == 4) {
                    updateChatHeaderStatus();
                }
            } else if (msg.arg1 == -170) {
                isRefreshRequired = false;

                if (chatHeaderView != null) {
                    TextView status = (TextView) chatHeaderView
                            .findViewById(R.id.status_text);

                    // The offline look is applied only while the status line is visible. The base
                    // class then handles the message as well.
                    if (status != null && status.getVisibility() == View.VISIBLE) {
                        Drawable dotImg1 = ContextCompat.getDrawable((Context) _instance.get(), R.drawable.offline_bullet);
                        status.setCompoundDrawables(
                                Utility.scaleDrawable(
                                        dotImg1,
                                        (int) getResources()
                                                .getDimension(
                                                        R.dimen.presence_width),
                                        (int) getResources()
                                                .getDimension(
                                                        R.dimen.presence_width)),
                                null, null, null);
                        status.setText(getString(R.string.presence_offline));
                        status.setTextColor(getResources().getColor(
                                R.color.black));
                    }
                }

                super.handleUI(msg);
            } else if (msg.arg1 == -172) {
                // The indicator is refreshed only for presence 3 when the presence text isn't "On
                // Mobile".
                if (colleague != null && colleague.presence == 3
                        && !colleague.presenceStr.equalsIgnoreCase("On Mobile")) {
                    refreshPresenceIndicator();
                }
            } else if (msg.arg1 == -171) {
                if (colleague == null && colleagueFelixID != null) {
                    // The colleague is loaded from the cache on demand, only when it is missing
                    // and its felix id is known.
                    renderColleagueHeader(colleague = MAColleaguesCache.getColleague(colleagueFelixID));
                }
                if (conv != null) {
                    conv.isDataStale = true;
                    isRefreshRequired = false;
                }
                super.handleUI(msg);
            } else if (msg.arg1 == -166) {
                if (conv != null) {
                    if (conv.isGroup) {
                        renderConversationHeader(conv);
                    } else {
                        loadColleagueForConversation(conv);
                        updatePresenceInfo();
                    }
                }
            } else if (msg.arg1 == -173) {
                handleUploadDoc((Hashtable) msg.obj);
            } else if (msg.arg1 == -174) {
                EngageMMessage mfile = (EngageMMessage) msg.obj;

                if (adapter != null) {
                    RequestUtility
                            .sendDeleteConversationMessageRequest(((MModel) conv).id, mfile.id, (ICacheModifiedListener) _instance.get());

                    // The message is flagged deleted locally as soon as the request is sent,
                    // without waiting for the response. Nothing happens while there is no adapter.
                    mfile.isDeleted = true;
                    scrollAfterLayout();
                }
            } else if (msg.arg1 == -175) {
                handleListRefresh();
            } else if (msg.arg1 == -176) {
                // A reload from the newest message happens only when conv.isDataStale is true and
                // isRefreshRequired is false. Every handler that sets that pair depends on this
                // branch. The else branch only rebuilds the list and restores the scroll position.
                if (conv.isDataStale && !isRefreshRequired) {

                    if (conv.convers.size() > 0
                            && !hasNoOlderMessages) {

                        setupChatList();
                        linearLayoutManager = (LinearLayoutManager) messageRecyclerView
                                .getLayoutManager();
                        updateChatHeaderLoader();
                        if (isBackPressed) {

                            // After a back press, the list jumps to its last item instead of
                            // index. The flag is then cleared so only one restore uses it.
                            if (lastScrollPosition == 0
                                    || lastScrollPosition == -1)
                                linearLayoutManager.scrollToPosition(adapter
                                        .getItemCount() - 1);
                            isBackPressed = false;
                        }
                    } else if (!hasNoOlderMessages) {
                        showDecryptingProgress();
                    } else {
                        updateChatHeaderLoader();
                    }

                    // The reset must come before the request. lastMessageId "0" makes the 258
                    // response take the newest-page path, and clearing isDataStale stops a second
                    // -176 from sending the same request again.
                    lastMessageId = "0";
                    conv.isDataStale = false;
                    findViewById(R.id.messenger_empty_list_label)
                            .setVisibility(View.GONE);

                    RequestUtility.sendOlderChatsRequest((ICacheModifiedListener) _instance.get(), convId, "0", 10, (Context) _instance.get(), getIHttpTransactionListener());

                } else {
                    setupChatList();
                    linearLayoutManager = (LinearLayoutManager) messageRecyclerView
                            .getLayoutManager();
                    if (!isBackPressed) {
                        if (lastScrollPosition == 0
                                || lastScrollPosition == -1) {
                            Log.e("scroll to pos1", "" + index);

                            linearLayoutManager.scrollToPosition(index);
                        }
                    } else {
                        isBackPressed = false;

                        if (lastScrollPosition == 0
                                || lastScrollPosition == -1) {
                            linearLayoutManager.scrollToPosition(adapter
                                    .getItemCount() - 1);
                        }
                    }
                }

            } else if (msg.arg1 == -177) {
                EngageMMessage mMessage = (EngageMMessage) msg.obj;
                // imPushLock serializes these changes to the cached conversation with push
                // handling. conv is fetched again from the master cache so the message goes into
                // the shared instance.
                synchronized (PushHandler.imPushLock) {
                    conv = (MConversation) MAConversationCache.master.get(convId);
                    conv.addMessage(mMessage);
                    typingIndicatorHandler.setStatusAsInactive();

                    messageRecyclerView.setVisibility(View.VISIBLE);

                    if (adapter != null) {
                        messageRecyclerView.post(new ScrollRecoveryRunnable(MAComposeScreen.this, 1));
                    } else {
                        setupChatList();
                    }

                    linearLayoutManager = (LinearLayoutManager) messageRecyclerView
                            .getLayoutManager();
                    if ((lastScrollPosition == 0 || lastScrollPosition == -1) && messageRecyclerView.getAdapter() != null) {
                        linearLayoutManager.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            } else if (msg.arg1 == -178) {
                synchronized (PushHandler.imPushLock) {
                    MFile mfile = pendingMessage.mfile;
                    // Retrying a pending attachment first sets fileUploadStatus to -1. A local
                    // path, meaning anything not starting with "http" or "www", is uploaded again.
                    // A remote URL instead triggers a resend, but only when ackStatus is 1.
                    String documentUrl = pendingDocumentUrl = mfile.documentUrl;
                    mfile.fileUploadStatus = -1;
                    if (!documentUrl.startsWith("http")
                            && !pendingDocumentUrl.startsWith("www")) {
                        try {
                            // The file name is everything after the last '/'. For example,
                            // "/sdcard/pics/b.jpg" gives "b.jpg". A path with no '/' is used
                            // whole, because lastIndexOf returns -1.
                            String fileName = pendingMessage.mfile.documentUrl
                                    .substring(pendingDocumentUrl
                                            .lastIndexOf("/") + 1);

                            String uploadURL = "";
                            // conversation_id is added to the upload query only when the message
                            // has no text data. The user name is URL-encoded as UTF-8, so "first
                            // last" becomes "first+last".
                            if (pendingMessage.data != null
                                    && pendingMessage.data.length != 0) {
                                uploadURL = "https://"
                                        + Engage.domain
                                        + "."
                                        + Engage.url
                                        + "/fu?attachment_type="
                                        + "IM"
                                        + "&felix_id="
                                        + Engage.felixId
                                        + "&user_name="
                                        + URLEncoder.encode(Engage.myFullName,
                                        "UTF-8")
                                        + "&upload_type="
                                        + "UFO"
                                        + "&get_response=Y";
                            } else {
                                uploadURL = "https://"
                                        + Engage.domain
                                        + "."
                                        + Engage.url
                                        + "/fu?attachment_type="
                                        + "IM"
                                        + "&felix_id="
                                        + Engage.felixId
                                        + "&user_name="
                                        + URLEncoder.encode(Engage.myFullName,
                                        "UTF-8")
                                        + "&upload_type="
                                        + "UFO"
                                        + "&get_response=Y&"
                                        + "conversation_id="
                                        + ((MModel) conv).id;
                            }
                            // All upload paths in this method build the same four entries: upload
                            // URL, local path, the fixed third string and the file name.
                            String[] arrStr = {
                                    uploadURL,
                                    pendingDocumentUrl,
                                    "DEADBEEF",
                                    fileName
                            };
                            // Here the adapter receives the upload callbacks. The -180 path passes
                            // the activity instead.
                            UploadTransaction transaction = new UploadTransaction(
                                    32,
                                    arrStr, adapter,
                                    pendingMessage);
                            TransactionQManager.getInstance()
                                    .addUploadAttToQueue(transaction);
                            adapter.notifyListItemChanged(pendingMessage);

                            // ackStatus is reset to 0 only after the upload has been queued and
                            // the row refreshed. If building the URL throws, the message keeps its
                            // old status.
                            pendingMessage.ackStatus = 0;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        EngageMMessage messageFile = pendingMessage;
                        if (messageFile.ackStatus == 1) {
                            resendMessage(messageFile);
                        }
                    }
                }
            } else if (msg.arg1 == -179) {
                EngageMMessage messageFile = (EngageMMessage) msg.obj;
                synchronized (PushHandler.imPushLock) {
                    String documentUrl = messageFile.mfile.documentUrl;
                    pendingDocumentUrl = documentUrl;
                    try {
                        String fileName = documentUrl.substring(documentUrl
                                .lastIndexOf("/") + 1);

                        String uploadURL = "https://"
                                + Engage.domain
                                + "."
                                + Engage.url
                                + "/fu?attachment_type="
                                + "IM"
                                + "&felix_id="
                                + Engage.felixId
                                + "&user_name="
                                + URLEncoder.encode(Engage.myFullName,
                                "UTF-8")
                                + "&upload_type="
                                + "UFO&get_response=Y";
                        String[] arrStr = {
                                uploadURL,
                                pendingDocumentUrl,
                                "DEADBEEF",
                                fileName
                        };
                        UploadTransaction transaction = new UploadTransaction(
                                32,
                                arrStr,
                                adapter,
                                messageFile);
                        TransactionQManager.getInstance()
                                .addUploadAttToQueue(transaction);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The message is added to the conversation and shown right away. It does not
                    // wait for the upload to finish.
                    messageFile.conv = conv;
                    conv.addMessage(messageFile);
                    conv.lastMessage = messageFile;
                    conv.setLastActiveAt(messageFile.dateTime);
                    typingIndicatorHandler.setStatusAsInactive();

                    messageRecyclerView.setVisibility(View.VISIBLE);

                    if (adapter != null) {
                        adapter.setData(conv);
                    }

                    linearLayoutManager = (LinearLayoutManager) messageRecyclerView
                            .getLayoutManager();
                    if (lastScrollPosition == 0 || lastScrollPosition == -1) {
                        linearLayoutManager.scrollToPosition(adapter.getItemCount() - 1);
                    }

                    // The attachment, compose extras and ack choice are cleared together, so the
                    // next message starts with nothing attached. pendingDocumentUrl is dropped
                    // last.
                    clearAttachment2();
                    clearComposeExtras();
                    resetAckState();

                    pendingDocumentUrl = null;
                }
            } else if (msg.arg1 == -180) {
                EngageMMessage messageFile = (EngageMMessage) msg.obj;
                synchronized (PushHandler.imPushLock) {
                    String documentUrl = messageFile.mfile.documentUrl;
                    try {
                        String fileName = documentUrl.substring(documentUrl
                                .lastIndexOf("/") + 1);

                        String uploadURL = "";
                        String attachmentString = "";
                        // Ack type 1 maps to "T", 3 to "D" and 5 to "R". Other values add no ack
                        // parameters. The parameters reach the URL only in the branch without text
                        // data.
                        if (messageFile.messageAckType == 1) {
                            attachmentString = "&is_ack_required=true&ack_type=T";
                        } else if (messageFile.messageAckType == 3) {
                            attachmentString = "&is_ack_required=true&ack_type=D";
                        } else if (messageFile.messageAckType == 5) {
                            attachmentString = "&is_ack_required=true&ack_type=R";
                        }
                        // Any ack-required message counts as already acked by its sender.
                        if (messageFile.messageAckType != 0)
                            messageFile.haveIAcked = true;

                        if (messageFile.data != null
                                && messageFile.data.length != 0) {
                            uploadURL = "https://"
                                    + Engage.domain
                                    + "."
                                    + Engage.url
                                    + "/fu?attachment_type="
                                    + "IM"
                                    + "&felix_id="
                                    + Engage.felixId
                                    + "&user_name="
                                    + URLEncoder.encode(Engage.myFullName,
                                    "UTF-8")
                                    + "&upload_type="
                                    + "UFO&get_response=Y";

                        } else {
                            uploadURL = "https://"
                                    + Engage.domain
                                    + "."
                                    + Engage.url
                                    + "/fu?attachment_type="
                                    + "IM"
                                    + "&felix_id="
                                    + Engage.felixId
                                    + "&user_name="
                                    + URLEncoder.encode(Engage.myFullName,
                                    "UTF-8")
                                    + "&upload_type="
                                    + "UFO&get_response=Y&"
                                    + "conversation_id="
                                    + ((MModel) conv).id
                                    + attachmentString;

                        }
                        Log.d("MAComposeScreen", "handleUI  uploadURL "
                                + uploadURL);
                        String[] arrStr = {
                                uploadURL,
                                documentUrl,
                                "DEADBEEF",
                                fileName
                        };
                        UploadTransaction transaction = new UploadTransaction(
                                32,
                                arrStr,
                                (IFileUploadListener) _instance.get(),
                                messageFile);
                        TransactionQManager.getInstance()
                                .addUploadAttToQueue(transaction);
                        if (adapter != null) {
                            messageRecyclerView
                                    .post(new MAComposeActionRunnable(MAComposeScreen.this, 0));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else if (msg.arg1 == -181) {
                MConversation temp_conv = (MConversation) msg.obj;
                synchronized (PushHandler.imPushLock) {

                    EngageMMessage messageFile = pendingMessage;
                    messageFile.conv = temp_conv;
                    // ackCounter sets the ack type. 1 sends "T" and 2 sends "S", both with acks
                    // required. Any other value sends no ack request.
                    messageFile.messageAckType = ackCounter;
                    if (ackCounter != 0)
                        messageFile.haveIAcked = true;
                    temp_conv.addMessage(messageFile);
                    conv.lastMessage = pendingMessage;
                    conv.setLastActiveAt(pendingMessage.dateTime);

                    String messageAckDesc = "";
                    boolean isAckRequired = false;

                    if (ackCounter == 1) {
                        isAckRequired = true;
                        messageAckDesc = "T";
                    } else if (ackCounter == 2) {
                        isAckRequired = true;
                        messageAckDesc = "S";
                    }

                    // the message is sent only once its attachment is uploaded
                    if (pendingMessage.mfile.fileUploadStatus == 2) {
                        pendingMessage.messageAckType = ackCounter;
                        // The ten entries, in order: session id, conversation id, own felix id,
                        // "chat" or "groupchat", message id, own full name, message text, ack
                        // flag, ack letter and uploaded file id.
                        String[] arrstr = new String[10];

                        arrstr[0] = Engage.sessionId;
                        arrstr[1] = ((MModel) conv).id;
                        arrstr[2] = Engage.felixId;

                        String mCon_Type = "";

                        // pendingMessage.conv was just set to temp_conv, so the type follows that
                        // conversation's isGroup flag.
                        if (pendingMessage.conv != null && !pendingMessage.conv.isGroup) {
                            mCon_Type = "chat";
                        } else
                            mCon_Type = "groupchat";

                        arrstr[3] = mCon_Type;
                        arrstr[4] = pendingMessage.id;
                        arrstr[5] = Engage.myFullName;
                        arrstr[6] = new String(pendingMessage.data);
                        if (isAckRequired)
                            arrstr[7] = "true";
                        else
                            arrstr[7] = "false";
                        arrstr[8] = messageAckDesc;
                        arrstr[9] = ((MModel) pendingMessage.mfile).id;
                        typingIndicatorHandler.setStatusAsInactive();

                        Utility.sendChatMessage(arrstr, pendingMessage, (ICacheModifiedListener) _instance.get());
                    }

                    messageRecyclerView.setVisibility(View.VISIBLE);

                    if (adapter != null) {
                        adapter.setData(conv);
                    }

                    // The compose state is cleared whether or not the message was sent on this
                    // pass.
                    clearAttachment2();
                    clearComposeExtras();
                    resetAckState();

                    pendingDocumentUrl = null;

                }
            } else if (msg.arg1 == -139) {
                renderColleagueHeader((EngageUser) msg.obj);
                updatePresenceInfo();
                updateHeaderOptions();

            } else if (msg.arg1 == -201) {
                super.handleUI(msg);
            } else if (msg.arg1 == -207) {
                updateChatHeaderLoader();
            } else if (msg.arg1 == -1) {
                super.handleUI(msg);
            } else if (msg.arg1 == -182) {
                // The custom status in the right drawer is set only for app type 6.
                if (EngageApp.getAppType() == 6) {
                    setRightDrawerCustomStatus();
                }
            } else if (msg.arg1 == -211) {
                updateDeleteCount();
            } else if (msg.arg1 == -3) {
                Utility.hideKeyboard((Activity) _instance.get());
                scrollAfterLayout();
                // CONV_003 shows an alert and leaves the conversation. CONV_004 only refreshes the
                // attach menu and important-message banner. In both cases, and for any other
                // value, the listener is registered again below.
                if (msg.obj != null && ((String) msg.obj).equalsIgnoreCase("CONV_003")) {
                    if (UiUtility.isActivityAlive((Activity) _instance.get())) {
                        UiUtility.showAlertDialog((Activity) _instance.get(), getString(R.string.im_error_msg),
                                getString(R.string.app_name));
                    }
                    leaveConversation();
                    resetComposer();
                } else if (msg.obj != null && ((String) msg.obj).equalsIgnoreCase("CONV_004")) {
                    if (UiUtility.isActivityAlive((Activity) _instance.get())) {
                        UiUtility.showAlertDialog((Activity) _instance.get(),
                                getString(R.string.str_important_im_sending_error),
                                getString(R.string.app_name));
                    }
                    updateAttachMenuState();
                    updateImportantMessageBanner();
                }
                Cache.registerGotConversationsListener((IGotConversationsListener) _instance.get());
            } else if (msg.arg1 == -164) {
                // The conversations listener is dropped before leaving, so no updates arrive for
                // this screen afterwards.
                Cache.unregisterGotConversationsListener();
                leaveConversation();
            } else {
                super.handleUI(msg);
            }
        }
    }

}
