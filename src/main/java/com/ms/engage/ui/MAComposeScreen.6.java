package com.ms.engage.ui;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.ITypingTimeoutListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CameraPreview;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import im.ene.toro.PlayerSelector;
import java.lang.ref.WeakReference;
import java.util.Vector;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
@SuppressWarnings("deprecation")
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, IPushNotifier,
        IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.MessageListCallback, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {

    private LinearLayout sendButtonLayout;
    private MACustomMultiAutoCompleteTextView recipientsTextView;

    protected boolean isFromInfo;//set when opened from the info screen
    protected boolean isRefreshRequired;

    View specialMenuView;
    protected WeakReference _instance;

    private ChatCustomEditText messageEditText;
    private TypingIndicatorHandler typingIndicatorHandler;
    private CameraPreview cameraPreview;
    private boolean isClosing, fromLandingPage, deleteAllEnabled;
    private boolean hasPendingRefresh, isMessageDeferred;
    private String pendingText;
    public MConversation conv;
    ImageView specialMenuIcon;

    Drawable defaultIcon;


    private boolean isBackPressed;
    protected MessageListRecyclerView adapter;
    public boolean isErrorInApiCalling;
    boolean isLoadingOlder;

    private LinearLayout newMessageLayout;
    private View contentRootView;


    private BottomSheetBehavior bottomSheetBehavior, attachmentSheetBehavior;
    private String attachmentName, attachmentPath;
    private String attachmentTitle, attachmentDescription;

    private Intent activityIntent;
    protected LinearLayoutManager linearLayoutManager;
    Toolbar toolbar;
    EmptyRecyclerView messageRecyclerView;
    protected String convId;
    boolean isRecordingActive;
    protected EngageUser colleague;
    protected String colleagueFelixID;
    private int lastScrollPosition, ackCounter;
    Handler uiHandler;
    boolean hasPendingUpdate;


    // Custom class extending LinearLayoutManager to handle IndexOutOfBoundsException
    private class SafeLinearLayoutManager extends LinearLayoutManager {

        public SafeLinearLayoutManager(Context context) {
            super(context);
        }

        /**
         * Layout exceptions are swallowed here instead of crashing the screen. After one, a scroll
         * to position 0 is posted and a warning is logged, so the list recovers on the next frame.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                if (messageRecyclerView != null) {
                    messageRecyclerView.post(() ->
                            messageRecyclerView.smoothScrollToPosition(0));
                }
                Log.w("MRV","IndexOutOfBoundsException");
            }
        }
    }
    /**
     * Requires _instance to be set beforehand and to point at an object that is a Context, a
     * View.OnClickListener and a ViewTreeObserver.OnGlobalLayoutListener. Every cast below relies
     * on that, and a cleared reference fails with a NullPointerException.
     */
    private void callOnCreate() {
        // The server version check decides isRecordingActive, and app type 6 forces it on
        // regardless.
        isRecordingActive = Utility.isServerVersion13_2((Context) _instance.get());
        if( EngageApp.getAppType() == 6 ) {
            isRecordingActive = true;
        }
        isBackPressed = true;

        // Missing extras leave the booleans false and the ids null. isClosing takes the
        // "isNewConversation" extra and selects the recipient-entry branch further down.
        activityIntent = getIntent();
        Bundle bundle = activityIntent.getExtras();
        if (bundle != null) {
            isClosing = bundle.getBoolean("isNewConversation");
            isFromInfo = bundle.getBoolean("fromInfo");
            fromLandingPage = bundle.getBoolean("FROM_NOTIFICATION");
            convId = bundle.getString("conv_id");
            colleagueFelixID = bundle.getString("colleague_felix_id");
            hasPendingRefresh = bundle.getBoolean("SCROLL_TO_END");
        }

        // Views are looked up only after setScreenView().
        readIntent();
        setScreenView();
        isRefreshRequired=false;

        specialMenuView = (View) findViewById(R.id.attachment_option_root_layout);

        newMessageLayout = (LinearLayout) findViewById(R.id.lyt_new_message);
        newMessageLayout.setVisibility(View.GONE);

        messageRecyclerView = findViewById(R.id.chat_messages_list);
        messageRecyclerView.setAnimation(null);
        linearLayoutManager = new SafeLinearLayoutManager((Context) _instance.get());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        messageRecyclerView.setLayoutManager(linearLayoutManager);

        messageRecyclerView.setPlayerSelector(PlayerSelector.DEFAULT);
        messageRecyclerView.setEmptyView(findViewById(R.id.messenger_empty_list_label));

        // The overlay stays hidden until the bottom sheet expands. It is shown and hidden by the
        // sheet callback below.
        findViewById(R.id.oc_overlap_for_talk).setOnTouchListener(new OverlapTouchListener(this, 0));//this will be used when expanded

        linearLayoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();


        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stores the scroll state passed as newState, not an item position.
                lastScrollPosition = newState;
            }

            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastItem = linearLayoutManager.findLastVisibleItemPosition();
                int firsttItem = linearLayoutManager.findFirstVisibleItemPosition();

                // Pairs with the branch below. The flag set there is cleared on the first scroll
                // that leaves row 0 off screen, and the list is then sent to the last item again.
                if (firsttItem != 0) {
                    if (isErrorInApiCalling) {
                        isErrorInApiCalling = false;
                        if (adapter != null) {
                            messageRecyclerView.post(() ->
                                    messageRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1));
                        }
                    }
                }

                // Loads older messages only when scrolling up with the top row visible and the
                // list non-empty. isLoadingOlder stays true until something else clears it, and
                // while it is set no second ChatDataLoadTask starts. No load happens in delete-all
                // mode.
                if (dy < 0 && firsttItem == 0 && totalItemCount != 0 && !isLoadingOlder && !deleteAllEnabled) {
                    isLoadingOlder = true;
                    new ChatDataLoadTask().execute();
                    updateChatHeaderLoader();
                    if (adapter != null) {
                        // Posted so it runs after the load has started. It pins the first visible
                        // row at its current pixel offset so the list does not jump. For example,
                        // a row top of 40 px with 0 padding restores offset 40. A missing view
                        // gives offset 0.
                        messageRecyclerView.post(() -> {
                            int currentPosition = linearLayoutManager.findFirstVisibleItemPosition();
                            View firstView = linearLayoutManager.findViewByPosition(currentPosition);
                            int offset = (firstView == null) ? 0 : (firstView.getTop() - messageRecyclerView.getPaddingTop());
                            linearLayoutManager.scrollToPositionWithOffset(currentPosition, offset);
                            if (currentPosition == 0) {
                                messageRecyclerView.smoothScrollToPosition(0);
                            }
                        });
                    }
                } else if (firsttItem == 0 && totalItemCount - 1 == lastItem) {
                    if (11 <= totalItemCount && adapter != null) {
                        isErrorInApiCalling = true;
                        messageRecyclerView.post(() ->
                                messageRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1));
                    }
                }
                if (adapter != null) {
                    // Playback state is reset once the playing video is at most 10 percent
                    // visible.
                    if (adapter.playingView != null && adapter.getVisibilityPercents() <= 10) {
                        adapter.resetVideoFlag();
                    }
                }
                // Reaching the last row hides the new-message banner with a 700 ms animation and
                // removes its click handler.
                if (lastItem == totalItemCount - 1) {
                    if (newMessageLayout.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation((Context) _instance.get(), R.anim.bottom_down);
                        animation.setDuration(700);
                        newMessageLayout.startAnimation(animation);
                        newMessageLayout.setVisibility(View.GONE);
                        newMessageLayout.setOnClickListener(null);
                    }
                }
            }
        });
        contentRootView = findViewById(R.id.oc_conv_main_layout);
        contentRootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(((ViewTreeObserver.OnGlobalLayoutListener) _instance.get()));

        // The shared selection is static, so it is cleared on every entry to avoid carrying over
        // recipients from an earlier screen.
        Cache.selectedComposeUsers.clear();

        recipientsTextView = findViewById(R.id.to_edit_text);

        View bottomsheet = findViewById(R.id.layout_bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomsheet);

        resetEditLayout();

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState)
            {
                switch (newState)
                {
                    // Dragging, collapsed and settling states need no change to the layout.
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        break;
                    // Expanded sheet: bottom padding of 320 dp keeps the last messages above the
                    // sheet. The orientation is locked to portrait, and the touch overlay from
                    // above is shown.
                    case BottomSheetBehavior.STATE_EXPANDED:
                    {
                        if (messageRecyclerView != null) {
                            messageRecyclerView.setPadding(0, 0, 0, UiUtility.dpToPx((Context) _instance.get(), 320.0F));
                            messageRecyclerView.invalidate();
                        }
                        findViewById(R.id.edit_layout).setVisibility(View.INVISIBLE);
                        findViewById(R.id.divider_view).setVisibility(View.GONE);
                        specialMenuView.findViewById(R.id.add_talk_layout).setBackgroundResource(R.drawable.talk_anchor_layout);

                        specialMenuView.findViewById(R.id.talk_divider_view).setVisibility(View.VISIBLE);
                        MAComposeScreen.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        findViewById(R.id.oc_overlap_for_talk).setVisibility(View.VISIBLE);

                        break;
                    }
                    // Hidden sheet: padding drops back to 80 dp, the edit bar returns, the
                    // orientation is released and the overlay is removed.
                    case BottomSheetBehavior.STATE_HIDDEN:
                    {
                        findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
                        if (messageRecyclerView != null)
                            messageRecyclerView.setPadding(0, 0, 0, UiUtility.dpToPx((Context) _instance.get(), 80.0F));

                        resetEditLayout();
                        MAComposeScreen.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        findViewById(R.id.oc_overlap_for_talk).setVisibility(View.GONE);
                        break;
                    }
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset)
            {
            }
        });

        typingIndicatorHandler = new TypingIndicatorHandler();
        messageEditText = (ChatCustomEditText) findViewById(R.id.message_edit_text);
        messageEditText.setRichContentInstertedListener(this);
        messageEditText.setOnEditorActionListener(new ComposeEditorActionListener(this));

        // conv is bound only further down in this method, so the typing watcher is attached here
        // only if conv was already set before this point.
        if (messageEditText != null && conv != null) {
            messageEditText.setText("");
            if (EngageApp.supportHyperRealTimeIndicator
                    || EngageApp.supportTypingIndicator)
            {
                typingIndicatorHandler.setTextWatcher(messageEditText, (Context) _instance.get(), conv);
            }
        }

        sendButtonLayout = (LinearLayout) findViewById(R.id.send_btn_lyt);
        sendButtonLayout.setOnClickListener((View.OnClickListener) _instance.get());
        sendButtonLayout.setSelected(false);
        sendButtonLayout.setTag("send");
        PressEffectHelper.attach(sendButtonLayout);
        defaultIcon = new FontDrawable.Builder((Context) _instance.get(), '\uf1f6', Utility.getBrandingFont((Context) _instance.get())).setColor(getResources().getColor(R.color.header_bar_icon_txt_color)).setSizeDp(24).build();

        // Existing conversation: the list and gallery are shown, and the keyboard stays hidden
        // unless opened from the info screen. New conversation: the recipient field takes focus
        // and touch handling, and the gallery is hidden.
        if (!isClosing) {
            findViewById(R.id.list_container).setVisibility(View.VISIBLE);
            findViewById(R.id.gallery_container).setVisibility(View.VISIBLE);

            if (!isFromInfo) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }else {
            recipientsTextView.setMovementMethod(new ScrollingMovementMethod());
            recipientsTextView.setOnFocusChangeListener(new ToFieldFocusListener(this, 1));
            recipientsTextView.setOnTouchListener(new ToFieldTouchListener(this, 1));
            findViewById(R.id.gallery_container).setVisibility(View.GONE);
            AnalyticsUtility.sendScreenName("a_new_conversation");
        }

        toolbar = findViewById(R.id.oc_header_layout);

        Log.d("MAComposeScreen","updateChatMessagesList() BEGIN");


        Log.d("MAComposeScreen","updateChatMessagesList() END");
        updateHeader();

        // Resolution order: an explicit convId is looked up in the master cache. If that finds
        // nothing, a colleague id creates a one-to-one chat, and otherwise a team with that id is
        // added to the conversation cache. Newly made conversations are marked stale, which defers
        // any pending message below.
        if (convId != null) {
            bindConversation(MAConversationCache.getInstance().getConversationFromMaster(convId));
            if (colleagueFelixID != null) {
                colleague = MAColleaguesCache.getColleague(colleagueFelixID);
                if (colleague!=null && colleague.conversationId == null) colleague.conversationId = convId;
            }

            if(conv == null)
            {
                //A colleague id means a one-to-one chat has to be created
                if(colleagueFelixID != null)
                {
                    bindConversation(MAConversationCache.getInstance().addChat(convId, new String[]{colleagueFelixID, Engage.felixId}, getApplicationContext(), true, true,(colleague != null ?colleague.name:"")));
                    conv.isDataStale = true;
                }
                else
                {
                    bindConversation(MATeamsCache.getTeam(convId));
                    if(conv != null)
                    {
                        MAConversationCache.getInstance().addConversationAtPosition(conv, getApplicationContext(), true);
                        conv.isDataStale = true;
                    }
                }

            }

        } else if (colleagueFelixID != null) {
            colleague = MAColleaguesCache.getColleague(colleagueFelixID);

            if (colleague != null) {
                convId = colleague.conversationId;

                RecentCache.INSTANCE.getRecentlyAccessedPeople().add(colleague);
                if (convId != null && conv == null) {
                    bindConversation(MAConversationCache.getInstance().getConversationFromMaster(convId));

                    //If no recent conversation is found create a new conversation
                    if(conv == null)
                    {
                        Log.d("MAComposeScreen", "onServiceStartCompleted() :: Engage.myUser "+ Engage.myUser);
                        bindConversation(MAConversationCache.getInstance().addChat(convId, new String[]{colleagueFelixID, ((MModel) Engage.myUser).id}, getApplicationContext(), true, true, colleague.name));
                        if(conv != null)
                            conv.isDataStale = true;

                    }
                }
            }
        }


        if (colleague != null) {
            RecentCache.INSTANCE.getRecentlyAccessedPeople().add(colleague);
        }

        // fetch conversation from master cache
        MConversation tempConv = MAConversationCache.getInstance().getConversationFromMaster(convId);
        if (tempConv != null) {
            Vector convers = tempConv.convers;
            // Refreshes from the server when nothing is cached, when messages arrived in the
            // background, or when fewer than 11 are cached. The background flag is cleared so the
            // next open does not refresh again for the same reason.
            if (convers != null && (convers.size() == 0 || this.conv.isMsgReceivedInBG || tempConv.convers.size() < 11)) {
                new ConversationRefreshThread(this).start();
                tempConv.isMsgReceivedInBG = false;
                // Only team conversations go into the recent-team list. Ad hoc groups and
                // single-user conversations are left out.
                if (!Utility.isAdhocGroup(this.conv) && !(tempConv instanceof SingleUserConversation))
                    RecentCache.INSTANCE.getRecentlyAccessedTeam().add((Project) tempConv);
            }
        }

        // The screen name depends on the cached conversation type. The new-conversation branch
        // above may already have sent its own name.
        if(tempConv != null)
            if (tempConv.isGroup) //If the conversation is of group type
                AnalyticsUtility.sendScreenName("a_team_conversation");
            else   //One-to-one conversation
                AnalyticsUtility.sendScreenName("a_coworker_conversation");

        updatePresenceInfo();

        // A message carried in the extras is sent or deferred. "ackType" must be present whenever
        // "message" is, because casting it to int fails on a missing or non-integer value.
        if ( bundle != null && bundle.get("message") != null){
            pendingText = (String)bundle.get("message");
            ackCounter = (int)bundle.get("ackType");
            if ( bundle.get("tempFilePath") != null) {
                attachmentPath = (String)bundle.get("tempFilePath");
                attachmentName = (String)bundle.get("tempFileName");
                attachmentDescription = (String)bundle.get("tempFileSize");
                attachmentTitle = (String)bundle.get("tempFileDate");
            }

            // Sends at once only when cached messages exist and the conversation is not stale.
            // Otherwise the text stays in pendingText with isMessageDeferred set. conv must be
            // non-null here.
            if ( conv.convers.size() != 0 && !conv.isDataStale) {
                sendMessageToExistingConv2(pendingText);
                isMessageDeferred = false; //we can try to send now
            }else{
                isMessageDeferred = true;
            }
        }

        // Cache.messageSettings survives only when reopening the same conversation as last time.
        // No conversation, or a different id, resets it to 0.
        if (conv == null) {
            Cache.messageSettings = 0;
        } else if (convId == null) {
            convId = conv.id;
            if (!convId.equalsIgnoreCase(Cache.getPreviousConversationID())) {
                Cache.messageSettings = 0;
            }
        } else if (!convId.equalsIgnoreCase(Cache.getPreviousConversationID())) {
            Cache.messageSettings = 0;
        } else if ((convId.equalsIgnoreCase(Cache.getPreviousConversationID()))) { //If pending settings exist
            String settings_to_l = conv.isGroup ? Engage.teamChatSettings : Engage.privateChatSettings;
            // When the settings string for this chat type is "N", a stored value of 3 is dropped.
            if (settings_to_l.equalsIgnoreCase("N")) {
                if (Cache.messageSettings == 3)
                    Cache.messageSettings = 0;
            }

            // Values 1, 3 and 5 each show the ack icon with their own drawable and mark the
            // special menu as selected. Any other value leaves them untouched. hasPendingUpdate
            // records that a setting was restored.
            if (Cache.messageSettings == 1) {
                ImageView albumIcon = (ImageView) findViewById(R.id.img_ack);
                albumIcon.setVisibility(View.VISIBLE);
                albumIcon.setOnClickListener((View.OnClickListener) _instance.get());
                albumIcon.setImageResource(R.drawable.ic_important_selected);
                ImageViewCompat.setImageTintList(albumIcon, ContextCompat.getColorStateList((Context) _instance.get(), R.color.theme_color));

                ((ImageView) specialMenuView.findViewById(R.id.icon_spcl_menu)).setImageResource(R.drawable.ic_special_message_attachment_selected);
                ImageViewCompat.setImageTintList((ImageView) specialMenuView.findViewById(R.id.icon_spcl_menu),
                        ColorStateList.valueOf(ContextCompat.getColor((Context) _instance.get(),
                                R.color.theme_color)));

                specialMenuView.findViewById(R.id.title_special_menu).setSelected(true);


                hasPendingUpdate = true;
            } else if (Cache.messageSettings == 3) {
                final ImageView albumIcon = (ImageView) findViewById(R.id.img_ack);
                albumIcon.setVisibility(View.VISIBLE);
                albumIcon.setImageResource(R.drawable.ic_self_destruct_selected_attachment);
                albumIcon.setOnClickListener((View.OnClickListener) _instance.get());

                ImageViewCompat.setImageTintList(albumIcon, ContextCompat.getColorStateList((Context) _instance.get(), R.color.theme_color));
                ((ImageView) specialMenuView.findViewById(R.id.icon_spcl_menu)).setImageResource(R.drawable.ic_special_message_attachment_selected);
                ImageViewCompat.setImageTintList((ImageView) specialMenuView.findViewById(R.id.icon_spcl_menu),
                        ColorStateList.valueOf(ContextCompat.getColor((Context) _instance.get(),
                                R.color.theme_color)));

                specialMenuView.findViewById(R.id.title_special_menu).setSelected(true);

                hasPendingUpdate = true;
            } else if (Cache.messageSettings == 5) {
                ImageView albumIcon = (ImageView) findViewById(R.id.img_ack);
                albumIcon.setVisibility(View.VISIBLE);
                albumIcon.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
                albumIcon.setOnClickListener((View.OnClickListener) _instance.get());

                ImageViewCompat.setImageTintList(albumIcon, ContextCompat.getColorStateList((Context) _instance.get(), R.color.theme_color));
                ((ImageView) specialMenuView.findViewById(R.id.icon_spcl_menu)).setImageResource(R.drawable.ic_special_message_attachment_selected);
                ImageViewCompat.setImageTintList((ImageView) specialMenuView.findViewById(R.id.icon_spcl_menu),
                        ColorStateList.valueOf(ContextCompat.getColor((Context) _instance.get(),
                                R.color.theme_color)));

                specialMenuView.findViewById(R.id.title_special_menu).setSelected(true);


                hasPendingUpdate = true;
            }
        }
        updateAttachMenuState();


        updateImportantMessageBanner();

        SurfaceView cameraSurface = (SurfaceView) findViewById(R.id.camera_view);
        cameraPreview = new CameraPreview((Context) _instance.get(), cameraSurface);
        FrameLayout previewFrame = (FrameLayout) findViewById(R.id.camera_frame);
        previewFrame.addView(cameraPreview);

        specialMenuIcon = (ImageView) specialMenuView.findViewById(R.id.icon_spcl_menu);
        specialMenuView.findViewById(R.id.add_special_message).setOnClickListener(this);
        View attSheet = findViewById(R.id.layout_special_message);
        // A second, separate sheet holds the special-message options, with its own callback.
        attachmentSheetBehavior = BottomSheetBehavior.from(attSheet);
        attachmentSheetBehavior.addBottomSheetCallback(new SpecialMessageSheetCallback(this));

        // Runs after both sheet callbacks are registered, so any state change it causes reaches
        // them.
        collapseBottomSheet();

    }

}
