package com.ms.engage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.menudrawer.Position;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;

import org.jetbrains.annotations.NotNull;

/**
 * Chat compose screen. It implements many callbacks and receives them through the weak
 * self-reference in _instance.
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier,
        IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener,
        IGotConversationsListener, IMSettingsPushNotifier,
        SpecialMessageAdapter.OnSpecialMenuItemClickListener,
        MessageListRecyclerView.MessageListListener,
        ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {

    @Override
    public void onUploadFileHandled(Object object, Object result) {
        Log.d("MAComposeScreen", "onUploadFileHandled() : BEGIN");
        String hashObject = (String) result;
        if (object instanceof EngageMMessage engageMessage) {
            Log.d("MAComposeScreen", "onUploadFileHandled() engageMessage: " + engageMessage);
            // Result codes map to upload status: "2" is success (status 2), "0" is failure (3) and
            // "3" is cancel (4). Any other string leaves the status unchanged but still sets
            // ackStatus 1.
            if (hashObject.equals("2")) {
                {
                    // An upload already marked failed (status 3) stays failed even when the result
                    // is "2". ackStatus becomes 1, as in the failure branch below, and nothing is
                    // sent.
                    if (engageMessage.mfile.fileUploadStatus == 3) {
                        engageMessage.ackStatus = 1;
                        engageMessage.mfile.fileUploadStatus = 3;
                    } else {
                        Log.d("MAComposeScreen", "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
                        engageMessage.mfile.fileUploadStatus = 2;
                        // dateTime is replaced with the moment the upload succeeded.
                        engageMessage.dateTime = System.currentTimeMillis();
                        if (engageMessage.conv != null) {
                            if (engageMessage.conv.isGroup) {
                                AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment",
                                        "server_response_success", "attachment_upload_success");
                            } else {
                                AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment",
                                        "server_response_success", "attachment_upload_success");
                            }
                            if (engageMessage.data != null && engageMessage.data.length > 0) {
                                Log.d("MAComposeScreen", "sendMessage() BEGIN ");
                                boolean isConnected = Utility.isNetworkAvailable(getApplicationContext());
                                // These notices do not stop the send. The message is still handed
                                // to Utility.sendChatMessage below, with or without a connection.
                                if (Utility.isAirplaneMode(getApplicationContext()) && !isConnected) {
                                    Message msg = mHandler.obtainMessage(-1,
                                            -162, 1, getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
                                    mHandler.sendMessage(msg);
                                } else if (!isConnected) {
                                    Message msg = mHandler.obtainMessage(2, -168, -168);
                                    mHandler.sendMessage(msg);
                                }
                                int messageAckType = engageMessage.messageAckType;
                                boolean hasAck = false;
                                String ackFlag = "";
                                // Only types 1, 3 and 5 carry an ack flag ("T", "D", "R"). Every
                                // other type sends "false" with an empty flag.
                                if (messageAckType == 1) {
                                    ackFlag = "T";
                                    hasAck = true;
                                } else if (messageAckType == 3) {
                                    ackFlag = "D";
                                    hasAck = true;
                                } else if (messageAckType == 5) {
                                    ackFlag = "R";
                                    hasAck = true;
                                }
                                String anim = engageMessage.anim;
                                if (anim == null) {
                                    anim = "";
                                }

                                // Any nonzero ack type marks the message as acked by the sender,
                                // even a type with no flag. Type 2 gives hasAck false but
                                // haveIAcked true.
                                if (messageAckType != 0) {
                                    engageMessage.haveIAcked = true;
                                }

                                String mfileId = "";
                                if (engageMessage.mfile != null) {
                                    mfileId = engageMessage.mfile.id;
                                }

                                String prop = this.conv == null || this.conv.isGroup ? "groupchat" : "chat";
                                // These are eleven values in fixed positions. anim is never null
                                // here, and the text bytes are turned into a String with the
                                // platform default charset.
                                String[] params = {Engage.sessionId, this.convId, Engage.felixId, prop, engageMessage.id, Engage.myFullName,
                                        new String(engageMessage.data), hasAck ? "true" : "false", ackFlag, mfileId, anim};
                                androidx.media.b_2.a(android.support.v4.media.g.a("sendMessage() msgObj.id "), engageMessage.id,
                                        "MAComposeScreen");
                                Utility.sendChatMessage(params, engageMessage, (ICacheModifiedListener) _instance.get());

                                Log.d("MAComposeScreen", "sendMessage() END");
                            } else {
                                // With no text to send, ackStatus is set to 2 and the row is
                                // redrawn without any send.
                                engageMessage.ackStatus = 2;
                                if (adapter != null) {
                                    adapter.setMessageData(this.conv);
                                    adapter.notifyListItemChanged(engageMessage);
                                }
                            }
                            // In the background, only type 16 messages are written to the database
                            // here. The write reads this.conv.id, so this.conv must be set.
                            if (Utility.isAppInBG((Context) _instance.get())) {
                                if (engageMessage.type == 16)
                                    Utility.addMessageToDB(engageMessage, this.conv.id, (Context) _instance.get());
                            }
                        }
                        // This fires on every success path, including when the message has no
                        // conversation.
                        sendFBEventForUploadFileSuccess();
                    }
                }
            } else {
                if (hashObject.equals("0")) {
                    Log.d("MAComposeScreen", "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
                    engageMessage.mfile.fileUploadStatus = 3;
                } else if (hashObject.equals("3")) {
                    Log.d("MAComposeScreen", "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
                    engageMessage.mfile.fileUploadStatus = 4;
                }
                engageMessage.ackStatus = 1;
                if (adapter != null) {
                    adapter.setMessageData(this.conv);
                    adapter.notifyListItemChanged(engageMessage);
                }
                if (engageMessage.conv != null) {
                    if (engageMessage.conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment",
                                "server_response_failure", "attachment_upload_failure");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment",
                                "server_response_failure", "attachment_upload_failure");
                    }
                }
                if (adapter != null) {
                    adapter.notifyListItemChanged(engageMessage);
                }
            }
        } else if (hashObject != null && hashObject.equalsIgnoreCase("hashtable")) {
            handleUploadDoc((Hashtable) object);
        }
        Log.d("MAComposeScreen", "onUploadFileHandled() : END");
    }

    /**
     * This holds this activity. Several casts to listener interfaces depend on it.
     */
    protected WeakReference _instance;
    public MConversation conv;
    protected int index;
    protected MessageListRecyclerView adapter;
    protected EngageUser colleague;
    protected String convId;
    protected View chatHeaderView;
    protected LinearLayoutManager linearLayoutManager;
    protected PopupWindow popupWindow;


    private TextView addCoworkerButton;
    private View contentRootView;
    private ChatCustomEditText messageEditText;
    private TypingIndicatorHandler typingIndicatorHandler;
    private EngageMMessage pendingMessage;
    private LottieAnimationView lottieAnimationView;
    private MenuDrawer menuDrawer;
    private ListView drawerOptionsList;
    private TextView profileNameView;
    private SimpleDraweeView profileImageView;

    EmptyRecyclerView messageRecyclerView;
    Handler uiHandler;
    boolean hasPendingUpdate;
    private Runnable pendingRunnable;
    View specialMenuView;
    ImageView specialMenuIcon;
    private BottomSheetBehavior bottomSheetBehavior;


    @Override
    protected void onStop() {
        Log.d("MAComposeScreen", "onStop() BEGIN");
        super.onStop();
        if (messageRecyclerView != null) {
            // Only players that are playing at this moment are released.
            List<ToroPlayer> activePlayers = messageRecyclerView.filterBy(Container.Filter.PLAYING);
            for (ToroPlayer player : activePlayers) {
                player.release();
            }
        }
        if (typingIndicatorHandler != null)
            typingIndicatorHandler.screenInBackground();
        if (bottomSheetBehavior != null) {
            // Any sheet state other than hidden resets the edit layout and collapses the sheet.
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                resetEditLayout();
                collapseBottomSheet();
            }
        }
        releaseMediaRecorder();
        releaseCamera();

        Cache.removeTypingTimeoutListener();

        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.stopMessagePollStatusChecking();
        }
        new UpdateLastMessageThread(this).start();

        // The save thread is skipped when autoDestruct is set. The last-message update above runs
        // on every stop.
        if (!Engage.autoDestruct)
            new SaveMessagesThread(this).start();
        // The listener is removed by the object held in _instance, so that reference must point to
        // this activity for the removal to match.
        if (contentRootView != null)
            contentRootView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) _instance.get());

        PushService pushService1 = PushService.getPushService();
        if (pushService1 != null) {
            pushService1.unRegisterPushNotifier((IPushNotifier) _instance.get());
            pushService1.unRegisterGotColleagueDataNotifier((IGotColleagueDetailsNotifier) _instance.get());
        }
        Cache.setIMsgAckNotifier(null);
        if (this.conv != null) {
            // The conversation is marked closed on every stop, whatever state it was in.
            this.conv.isOpen = false;
        }
        Log.d("MAComposeScreen", "onStop() END");
    }

    @Override
    public boolean onTouch(View v, @NotNull MotionEvent event) {
        if (v.getId() == R.ViewIds.compose_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    com.google.android.exoplayer2.audio.a_2.d(0.5f, 1, v);
                    break;
                case MotionEvent.ACTION_UP:
                    int id = com.google.android.gms.common.a_2.a(1, 0.5f, v);
                    // The compose dialog opens only when the returned id equals compose_btn.
                    if (id == R.ViewIds.compose_btn) {
                        String[] preferredApps = Utility.getAppsRelatedShareActions((Context) _instance.get(), "MangoTalk", false);
                        Utility.openComposeDialog((Activity) _instance.get(), new ArrayList<>(Arrays.asList(preferredApps))).show();
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    com.google.android.exoplayer2.audio.a_2.d(1, 0.5f, v);
                    break;
                default:
                    break;
            }
        } else super.onTouch(v, event);
        // Every event is reported as consumed, including those passed on to the superclass.
        return true;
    }

    @Override
    public void playEffectAnimation(String effectType){

        lottieAnimationView = findViewById(R.ViewIds.lottie_view);
        // Any other effect type keeps the animation the view already had.
        if(effectType.equals("effectBalloons")){
            lottieAnimationView.setAnimation(R.raw.balloons_animation);
        }else if(effectType.equals("effectConfetti")){
            lottieAnimationView.setAnimation(R.raw.party_popper_confetti);
        }

        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {

            @Override

            public void onAnimationStart(Animator animation) {
                // swallow touches while the effect is playing
                findViewById(R.ViewIds.touch_event_consumer).setOnTouchListener((view, motionEvent) -> true);
                lottieAnimationView.setVisibility(View.VISIBLE);
                if (adapter != null){
                    // Scrolling happens only while an adapter exists. Touches stay blocked until
                    // onAnimationEnd.
                    messageRecyclerView.post(new ComposeScrollRunnable(this, 0));
                }
            }

            @Override

            public void onAnimationEnd(Animator animation) {
                findViewById(R.ViewIds.touch_event_consumer).setOnTouchListener((view, motionEvent) -> false);
                if(adapter != null){
                    adapter.activeReplayBtn();
                    messageRecyclerView.post(new DispatchRunnable(this, 0));
                }
                lottieAnimationView.setVisibility(View.GONE);
            }

        });
        lottieAnimationView.playAnimation();
    }

    @Override
    public void pollBegin() {
        Message msg = mHandler.obtainMessage(2, -207, -207);
        mHandler.sendMessage(msg);
    }

    @Override
    public void pollEnd() {
        // This touches views directly, so it must run on the UI thread, and chatHeaderView must
        // already be set.
        chatHeaderView.findViewById(R.ViewIds.progress_loader)
                .setVisibility(View.GONE);
        chatHeaderView.findViewById(R.ViewIds.status_text)
                .setVisibility(View.VISIBLE);
        findViewById(R.ViewIds.presence_info_container).setVisibility(View.VISIBLE);
    }

    public void registerIMsettingsChange(IMSettingsPushNotifier imSettingNotifier) {
        Cache.imSettingNotifier = imSettingNotifier;
    }


    @Override
    public void removePreviewIcon() {
        hasPendingUpdate = false;
        // The global message settings are cleared to 0 together with the preview icon state.
        Cache.messageSettings = 0;
        updateAttachMenuState();
        specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment);
        ImageViewCompat.setImageTintList(specialMenuIcon, null);
        specialMenuView.findViewById(R.ViewIds.title_special_menu).setSelected(false);
        findViewById(R.ViewIds.img_ack).setVisibility(View.GONE);

    }

    public void resetNotificationPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void sendChatForPrint() {
        isActivityPerformed = true;
        WebView webView = new WebView(MAComposeScreen.this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("TAGGER", "page finished loading " + url);
                // Printing starts only after the page has finished loading. The WebView is never
                // added to the layout.
                printWebView(MAComposeScreen.this, view);
            }
        });
        String htmlDocument = getHtmlStringForChat();
        webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);
    }

    protected void setEditTextBackground() {
        messageEditText.setBackgroundResource(R.drawable.edittext_selector);
    }

    @Override
    protected void setMenuDrawer(int layoutID) {
        // The drawer opens from the right and is attached to the activity held by
        // BaseActivity.baseIntsance.
        menuDrawer = MenuDrawer.attach((Activity) BaseActivity.baseIntsance.get(), 1, Position.RIGHT);
        menuDrawer.setContentView(layoutID);
        View layout = getLayoutInflater().inflate(R.layout.compose_right_drawer, null);
        profileNameView = layout.findViewById(R.ViewIds.profileName);
        profileImageView = layout.findViewById(R.ViewIds.profile_image);
        addCoworkerButton = layout.findViewById(R.ViewIds.add_coworker_btn);
        menuDrawer.setMenuView(layout);
        menuDrawer.setOnDrawerStateChangeListener(new ComposeDrawerStateListener(this, 0));

        drawerOptionsList = menuDrawer.findViewById(R.ViewIds.options_list_id);
        // This cast throws ClassCastException unless the object in _instance implements
        // AdapterView.OnItemClickListener.
        drawerOptionsList.setOnItemClickListener((AdapterView.OnItemClickListener) _instance.get());
    }

    protected void setPresenceTextColor() {
        // Presence 2 with any string other than "Offline" leaves the text color unchanged.
        if (colleague.presence != 2) {
            ((TextView) chatHeaderView.findViewById(R.ViewIds.status_text))
                    .setTextColor(UiUtility.getTextColorForUserPresence((Context) _instance.get(), colleague.presenceStr, colleague.presence));
        } else if (colleague.presence == 2 && colleague.presenceStr.equalsIgnoreCase("Offline")) {
            ((TextView) chatHeaderView.findViewById(R.ViewIds.status_text))
                    .setTextColor(getResources().getColor(R.color.header_bar_title_txt_color));
        }
    }

    protected void setProfileImage(EngageUser engageUser) {
        // With a null user, profileImageView must already be set, because only the non-null branch
        // inflates one.
        if (engageUser != null) {
            // Without a drawer, a detached layout is inflated only so that profileImageView is not
            // null.
            if (profileImageView == null) {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.compose_right_drawer, null);
                profileImageView = layout.findViewById(R.ViewIds.profile_image);
            }
            ((GenericDraweeHierarchy) profileImageView.getHierarchy())
                    .setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) _instance.get(), engageUser, (int) getResources().getDimension(R.dimen.profile_image_width)));
            String uri = engageUser.imageUrl;
            // A user with a default photo gets an empty URI so the placeholder shows, and its
            // click listener is removed.
            if (!engageUser.hasDefaultPhoto) {
                if (uri != null && uri.length() != 0) {
                    // Only spaces are encoded, so "my photo.png" becomes "my%20photo.png" and
                    // other characters pass unchanged.
                    uri = uri.replaceAll(" ", "%20");
                    profileImageView.setImageURI(Uri.parse(uri));
                } else {
                    profileImageView.setImageURI(Uri.EMPTY);
                }
            } else {
                profileImageView.setImageURI(Uri.EMPTY);
                profileImageView.setOnClickListener(null);
            }
        } else {
            // user is null
            ((GenericDraweeHierarchy) profileImageView.getHierarchy())
                    .setPlaceholderImage(ContextCompat.getDrawable((Context) _instance.get(), R.drawable.blank_profile));
            profileImageView.setImageURI(Uri.EMPTY);
            profileImageView.setOnClickListener(null);
        }
    }

    protected void setRightDrawerProfileName(String profileName) {
        if (profileNameView != null)
            profileNameView.setText(profileName);
    }

    protected void setScreenView() {

        MAConversationCache cache = MAConversationCache.getInstance();
        // The conversation is bound first because the layout choice below reads conv.
        bindConversation(cache.getConversationFromMaster(convId));

        // A missing or empty convId, or an adhoc conversation that is not a group, gets the plain
        // layout. An adhoc group gets the right drawer, and everything else gets the project
        // drawer.
        if (convId == null || convId.isEmpty() || Utility.isAdhocGroup(conv)) {
            if (this.conv != null && this.conv.isGroup && Utility.isAdhocGroup(conv)) {
                this.setMenuDrawer(R.layout.conversation_main_layout);
            } else {
                this.setContentView(R.layout.conversation_main_layout);
            }
        } else {
            // Only the presence of the fromProject key counts, not its value.
            boolean fromProject = getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromProject");
            setProjectMenuDrawer(R.layout.conversation_main_layout_navigation, fromProject);
        }
    }

    @Override
    public void settingChange(HashMap hashtable) {
        if (hashtable != null && hashtable.containsKey("data")) {
            EngageMMessage message = (EngageMMessage) hashtable.get("data");
            // This is a reference comparison. Only the conversation object this screen holds
            // counts, not another object with the same id.
            if (message != null && message.conv != null && message.conv == conv) {
                // Permissions are tightened only when they are not already admin-only, so an
                // admin-only conversation triggers no notice and no refetch.
                if (!conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) && !conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
                    message.conv.imPermission = Constants.ONLY_ADMIN;
                    Message msg = mHandler.obtainMessage(2, -3, -3, "CONV_004");
                    mHandler.sendMessage(msg);
                    RequestUtility.sendOCGetConversationsRequest((ICacheModifiedListener) _instance.get(), 0, (Context) _instance.get(), "0", getIHttpTransactionListener());
                }
            } else if (message != null && message.conv != null) {

                Message msg = mHandler.obtainMessage(-1, -162,
                        1, this.getString(R.string.str_not_allow_to_share, message.conv.name));
                mHandler.sendMessage(msg);
            }
        }
    }


    protected void shareToInternalApp() {
        // The first visible position is saved in index before leaving the screen.
        index = linearLayoutManager.findFirstVisibleItemPosition();

        Intent intent = getShareIntent();
        intent.putExtra("isInternalShare", true);

        ArrayList<String> msgIds = new ArrayList<>();
        ArrayList<EngageMMessage> toBeDeleteMessage = adapter.getToBeDeleteMessage();
        // The adapter's own list is sorted in place, so the ids go out in message time order.
        Collections.sort(toBeDeleteMessage, Cache.getInstance().new ChatMessageTimeComparer());
        int size = toBeDeleteMessage.size();
        for (int i = 0; i <= size - 1; i++) {
            msgIds.add(toBeDeleteMessage.get(i).id);
        }
        intent.putStringArrayListExtra("msgIds", msgIds);
        intent.putExtra("convId", conv.id);

        isActivityPerformed = true;
        startActivityForResult(intent, 700);
    }

}
