package com.ms.engage.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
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
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CameraPreview;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import im.ene.toro.PlayerSelector;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MTypingIndicator;

/**
 * Chat screen for one conversation held in conv. The activity passes itself, through _instance, to
 * the message adapter as its context, click listener and MessageListListener, so it must keep
 * implementing all of those interfaces.
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements
        ViewTreeObserver.OnGlobalLayoutListener, IPushNotifier,
        IHttpResponseListener, ITypingTimeoutListener,
        IGotColleagueDetailsNotifier, IMsgAckUpdateNotifier,
        IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener,
        MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener,
        MessageListRecyclerView.MessageListListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {

    protected MessageListRecyclerView adapter;
    public MConversation conv;
    private ChatCustomEditText messageEditText;

    private TypingIndicatorHandler typingIndicatorHandler;
    View specialMenuView;
    EmptyRecyclerView messageRecyclerView;
    protected EngageUser colleague;
    private SpecialMessageAdapter specialMessageAdapter;
    ImageView specialMenuIcon;

    private ActionMode.Callback actionModeCallback;
    protected LinearLayoutManager linearLayoutManager;
    /**
     * Every use casts get() to Context, Activity or a listener. Once the referent is cleared,
     * those calls receive null.
     */
    protected WeakReference _instance;
    private CameraPreview cameraPreview;
    /**
     * addMessageToList auto-scrolls to a new message only while this is 0 or -1. Any other stored
     * position keeps the user's place.
     */
    private int lastScrollPosition;
    private Camera camera;
    Handler uiHandler;
    Drawable defaultIcon;
    boolean isRecordingActive;
    int cameraOrientation;
    private String audioFilePath;
    private Chronometer recordingTimer;

    ActionMode actionMode;
    /**
     * When set, each chat-list setup posts message 2 (with arg1 and arg2 both -137) to mHandler.
     * Neither setup method resets it, so the message is posted again on every call.
     */
    private boolean hasPendingRefresh;
    Menu menu;
    private boolean isBackPressed;
    boolean autoPlayEnabled;

    /**
     * bindConversation clears this even when it is given a null conversation.
     */
    private boolean isMessageDeferred;

    // Guards against IndexOutOfBoundsException raised when the adapter data changes during layout.
    private class SafeLinearLayoutManager extends LinearLayoutManager {

        public SafeLinearLayoutManager(Context context) {
            super(context);
        }

        /**
         * Catches IndexOutOfBoundsException from a layout pass that runs while the adapter data is
         * changing. It posts a fresh requestLayout so layout is retried on a later frame. Without
         * a recycler view there is no retry and only a warning is logged.
         */
        @Override
        public void onLayoutChildren(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException exception) {
                if (messageRecyclerView != null) {
                    messageRecyclerView.post(() -> SafeLinearLayoutManager.this.requestLayout());
                }
                Log.w("MRV", "IndexOutOfBoundsException");
            }
        }
    }

    /**
     * A null conversation keeps the current conv. The typing watcher is attached only when the
     * edit text exists and either indicator feature flag is on.
     */
    private void bindConversation(MConversation conversation) {
        if (conversation != null) {
            this.conv = conversation;

            if (messageEditText != null && (EngageApp.supportHyperRealTimeIndicator || EngageApp.supportTypingIndicator))
                typingIndicatorHandler.setTextWatcher(messageEditText, (Context) _instance.get(), this.conv);
        }
        isMessageDeferred = false;
    }

    /**
     * Reads the upload reply JSON from "extra_info" and resets the ack state whatever the outcome.
     * Only a status of "200" or "true" counts as success. Missing or blank JSON shows the generic
     * upload error.
     */
    private void handleUploadDoc(Hashtable oMessage) {
        Log.d("MAComposeScreen",
                "handleUploadDoc() : BEGIN ");

        MModel mModel;
        String jsonData = (String) oMessage
                .get("extra_info");
        String errorDescription = getString(R.string.unable_to_upload_file);
        resetAckState();
        if (jsonData != null && jsonData.trim().length() > 0) {

            String statusValue = FileUtility.getStatus(jsonData);
            if (statusValue.equals("200") || statusValue.equals("true")) {

                mModel = Utility.formAttachment(jsonData);

                // The attachment is cleared before the conversation is started with the uploaded
                // item's id.
                clearAttachment2();
                handleNewConversation2(mModel.id);
            } else {
                // A non-blank "info" value from the server replaces the generic error text.
                String temp = FileUtility.getJSONValue(jsonData, "info");

                if (temp != null && temp.trim().length() != 0) {
                    errorDescription = temp;
                }
                showProgressError(errorDescription);
            }
        } else {
            showProgressError(errorDescription);
        }
        Log.d("MAComposeScreen",
                "handleUploadDoc() : END ");
    }
    /**
     * Returns without changes while the list is computing layout, because RecyclerView rejects
     * adapter notifications during layout.
     */
    public static void addMessageToList(MAComposeScreen activity) {

        if (activity.adapter == null || activity.messageRecyclerView.isComputingLayout()) {
            return;
        }
        activity.adapter.setMessageData(activity.conv);
        activity.adapter.notifyItemInserted(activity.adapter.getItemCount());
        activity.isBackPressed = true;
        if ((activity.lastScrollPosition == 0 || activity.lastScrollPosition == -1) && activity.messageRecyclerView != null && (activity.adapter.getItemCount() - 1) >= 0) {
            activity.messageRecyclerView.smoothScrollToPosition(activity.adapter.getItemCount() - 1);
        }
    }

    private void animateDeleteIcon(final boolean isAudio) {

        final View preview = findViewById(R.ViewIds.preview);
        AnimationSet as = new AnimationSet(true);
        as.setFillAfter(false);
        as.setDuration(500);

        // Arguments are (fromX, toX, fromY, toY, pivotXType, pivotX, pivotYType, pivotY), with
        // pivot type 1 meaning relative to the view. For audio the preview shrinks to 4.5% toward
        // a point 25% across and 123% down, below its bottom edge. For video it shrinks to 5% by
        // 6% toward 85% across.
        Animation aIn = (isAudio) ? new ScaleAnimation(1, 0.045f, 1, 0.045f, 1, 0.25f, 1, 1.23f) : new ScaleAnimation(1, 0.05f, 1, 0.06f, 1, 0.85f, 1, 1.23f);

        as.addAnimation(aIn);

        aIn = new AlphaAnimation(1, 0.2f);
        aIn.setInterpolator(new AccelerateInterpolator());
        // The fade starts 400 ms into the set and runs alongside the end of the shrink.
        aIn.setStartOffset(400);
        aIn.setDuration(400);

        as.addAnimation(aIn);
        preview.startAnimation(as);

        final ImageView finalImgDelete;
        if (isAudio) {
            finalImgDelete = findViewById(R.ViewIds.img_delete_audio);
            // The audio delete icon is mirrored horizontally and the video one is not. Both are
            // set explicitly because each branch uses a different view.
            finalImgDelete.setScaleX(-1);
        } else {
            finalImgDelete = findViewById(R.ViewIds.img_delete_video);
            finalImgDelete.setScaleX(1);
        }
        finalImgDelete.setImageResource(R.drawable.delete_red_open);

        as.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ImageView finalImg;
                if (isAudio)
                    finalImg = findViewById(R.ViewIds.img_delete_audio);
                else {
                    finalImg = findViewById(R.ViewIds.img_delete_video);
                }

                preview.clearAnimation();

                finalImg.setImageResource(R.drawable.delete_grey);
                finalImg.setColorFilter(ContextCompat.getColor((Context) _instance.get(), R.color.red));
                findViewById(R.ViewIds.preview)
                        .setVisibility(View.INVISIBLE);
                findViewById(R.ViewIds.arrow_up)
                        .setVisibility(View.INVISIBLE);
                finalImg.setImageResource(R.drawable.delete_grey);
                // Here "this" is the animation listener, not the activity.
                finalImg.postDelayed(new ClearImageFilterRunnable(this, finalImg), 200);
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

        });
    }

    /**
     * Acts only for an existing conversation with no messages. The label is hidden and then handed
     * to the list as its empty view.
     */
    private void updateEmptyListLabel() {
        if (conv != null && conv.convers != null
                && conv.convers.size() == 0) {
            findViewById(R.ViewIds.messenger_empty_list_label)
                    .setVisibility(View.GONE);
            messageRecyclerView.setEmptyView(findViewById(R.ViewIds.messenger_empty_list_label));
        }
    }

    /**
     * The recycler view and its layout manager are built once. Later calls only show the list and
     * rebind the existing adapter to the current conv.
     */
    private void setupChatList() {
        Log.d("MAComposeScreen",
                "buildChatList() BEGIN");
        if (messageRecyclerView == null) {
            messageRecyclerView = findViewById(R.ViewIds.chat_messages_list);
            linearLayoutManager = new SafeLinearLayoutManager((Context) _instance.get());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            messageRecyclerView.setLayoutManager(linearLayoutManager);
            // A null item animator means inserts and changes apply without animation.
            messageRecyclerView.setItemAnimator(null);
            messageRecyclerView.setPlayerSelector(PlayerSelector.DEFAULT);
            messageRecyclerView.setEmptyView(findViewById(R.ViewIds.messenger_empty_list_label));
        }
        messageRecyclerView.setVisibility(View.VISIBLE);

        if (adapter == null) {
            adapter = new MessageListRecyclerView(messageRecyclerView, (Context) _instance.get(), conv,
                    (View.OnClickListener) _instance.get(), (Activity) _instance.get(), mHandler, typingIndicatorHandler,
                    (MessageListRecyclerView.MessageListListener) _instance.get());
            adapter.setHeaderbar(false);
            messageRecyclerView.setAdapter(adapter);

        } else {
            adapter.setData(conv);
        }
        // Applied on every call so a changed autoplay setting also reaches an adapter that already
        // exists.
        adapter.setAutoPlay(autoPlayEnabled);
        updateEmptyListLabel();
        updateAutoDestructLayout();

        // The typing area is refreshed only when someone is in the typing table. Otherwise its
        // container is hidden.
        if (conv != null && conv.typingTable != null
                && conv.typingTable.size() > 0)
            updateTypingIndicators();
        else
            findViewById(R.ViewIds.gallery_container)
                    .setVisibility(View.GONE);

        if (hasPendingRefresh) {
            Message msg = mHandler.obtainMessage(
                    2,
                    -137,
                    -137);
            mHandler.sendMessage(msg);
        }
        Log.d("MAComposeScreen",
                "buildChatList() END");
    }

    /**
     * The banner shows only when isMangoAppsServerUpdated() returns true and
     * conv.hasImportantMessage is 1. Its click listener is removed whenever it is hidden.
     */
    private void updateImportantMessageBanner() {
        if (isMangoAppsServerUpdated()) {
            final TextView latestImpMsgTextView = findViewById(R.ViewIds.important_message);
            if (conv == null || conv.hasImportantMessage != 1) {
                findViewById(R.ViewIds.important_layout)
                        .setOnClickListener(null);
                findViewById(R.ViewIds.important_layout)
                        .setVisibility(View.GONE);
            } else {
                findViewById(R.ViewIds.important_layout)
                        .setVisibility(View.VISIBLE);
                if (conv != null) {
                    findViewById(R.ViewIds.important_layout).setOnClickListener((View.OnClickListener) _instance.get());
                    // A count of 1 uses the single form and more than 1 the multiple form. Zero or
                    // a negative count gets the generic text. The count is passed as a String, so
                    // both format strings must use %s.
                    if (conv.importantMessageCount == 1) {
                        String format = getString(R.string.str_important_messages_toaster_single);
                        latestImpMsgTextView.setText(String.format(format, conv.importantMessageCount + ""));
                    } else if (conv.importantMessageCount > 1) {
                        String format = getString(R.string.str_important_messages_toaster_multiple);
                        latestImpMsgTextView.setText(String.format(format, conv.importantMessageCount + ""));
                    } else {
                        latestImpMsgTextView.setText(getString(R.string.str_important_messages_toaster_generic));
                    }
                }
            }
        } else {
            findViewById(R.ViewIds.important_layout).setOnClickListener(null);
            findViewById(R.ViewIds.important_layout).setVisibility(View.GONE);
        }
    }
    /**
     * Only gaining focus does anything. Losing focus is ignored.
     */
    public static void onConversationFocusChange(MAComposeScreen activity, View v, boolean hasFocus) {
        if (hasFocus)
            activity.showKeyBoardForNewConversation();
    }

    /**
     * Same one-time setup as setupChatList. It neither rebinds an existing adapter to conv nor
     * updates the empty label.
     */
    private void setupChatListView() {
        Log.d("MAComposeScreen",
                "buildChatList() BEGIN");
        if (messageRecyclerView == null) {
            messageRecyclerView = findViewById(R.ViewIds.chat_messages_list);
            linearLayoutManager = new SafeLinearLayoutManager((Context) _instance.get());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            messageRecyclerView.setLayoutManager(linearLayoutManager);
            messageRecyclerView.setItemAnimator(null);
            messageRecyclerView.setEmptyView(findViewById(R.ViewIds.messenger_empty_list_label));
            messageRecyclerView.setPlayerSelector(PlayerSelector.DEFAULT);
        }
        messageRecyclerView.setVisibility(View.VISIBLE);

        if (adapter == null) {
            adapter = new MessageListRecyclerView(messageRecyclerView, (Context) _instance.get(), conv,
                    (View.OnClickListener) _instance.get(), (Activity) _instance.get(), mHandler, typingIndicatorHandler,
                    (MessageListRecyclerView.MessageListListener) _instance.get());
            adapter.setHeaderbar(false);
            messageRecyclerView.setAdapter(adapter);
        }
        adapter.setAutoPlay(autoPlayEnabled);
        updateAutoDestructLayout();

        if (conv != null && conv.typingTable != null
                && conv.typingTable.size() > 0)
            updateTypingIndicators();
        else
            findViewById(R.ViewIds.gallery_container)
                    .setVisibility(View.GONE);

        if (hasPendingRefresh) {
            Message msg = mHandler.obtainMessage(
                    2,
                    -137,
                    -137);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The icon comes from the colleague parameter, but the visibility rule reads the field
     * this.colleague. For app type 6 with presence 2, the icon is hidden only when activeAt is -1.
     */
    private void updatePresenceIcon(EngageUser colleague,
                                    ImageView presenceIcon) {
        presenceIcon
                .setImageResource(UiUtility.getPresenceStatusIcon((colleague)));

        if (EngageApp.getAppType() == 6 && this.colleague
                .presence == 2) {

            if (this.colleague.activeAt == -1)
                presenceIcon.setVisibility(View.GONE);
            else
                presenceIcon.setVisibility(View.VISIBLE);
        } else {
            presenceIcon.setVisibility(View.VISIBLE);
        }
    }

    public static void onSpecialMenuButtonClick(MAComposeScreen activity, View view) {
        activity.collapseBottomSheet();
    }

    /**
     * Early exit when nobody is typing. Groups hide the typing views at once. A one-to-one chat
     * hides them only when typingString is blank, and otherwise continues so the text can be
     * shown.
     */
    private void updateTypingIndicators() {

        if (conv != null
                && (conv.typingTable == null || conv.typingTable
                .size() <= 0)) {
            if (conv.isGroup) {
                findViewById(R.ViewIds.gallery_container)
                        .setVisibility(View.GONE);
                findViewById(R.ViewIds.typing_text_view_layout)
                        .setVisibility(View.GONE);
                return;
            } else {
                if (conv.typingString == null
                        || conv.typingString.trim().length() <= 0) {
                    findViewById(R.ViewIds.gallery_container)
                            .setVisibility(View.GONE);
                    findViewById(R.ViewIds.typing_text_view_layout)
                            .setVisibility(View.GONE);
                    return;
                }
            }
        }
        // The typing views stay hidden while the presence info bar is visible.
        if (conv == null || findViewById(R.ViewIds.presence_info_container)
                .getVisibility() == View.VISIBLE) {
            findViewById(R.ViewIds.gallery_container)
                    .setVisibility(View.GONE);
            findViewById(R.ViewIds.typing_text_view_layout)
                    .setVisibility(View.GONE);
        } else {
            findViewById(R.ViewIds.gallery_container)
                    .setVisibility(View.VISIBLE);

            Hashtable typingTable = conv.typingTable;
            Activity act = (Activity) _instance.get();
            if (typingTable != null && typingTable.size() > 0) {
                LinearLayout linearColleagues = findViewById(R.ViewIds.linear_typing_colleagues);
                // The avatars are rebuilt from scratch on every call, one inflated view per typing
                // user.
                linearColleagues.removeAllViews();
                String typingUserId;

                LayoutInflater mLayoutInflater = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
                View layoutInflater;
                Enumeration<?> E = conv.typingTable.keys();
                MTypingIndicator typingIndicator;
                while (E.hasMoreElements()) {
                    typingUserId = (String) E.nextElement();
                    typingIndicator = (MTypingIndicator) conv.typingTable.get(typingUserId);
                    layoutInflater = mLayoutInflater.inflate(R.layout.oc_typing_img_layout, null);
                    SimpleDraweeView typingImage = layoutInflater.findViewById(R.ViewIds.typing_img);
                    ImageView typingPenImage = layoutInflater.findViewById(R.ViewIds.typing_pen_icon);
                    typingPenImage.setVisibility(View.VISIBLE);

                    EngageUser coll = MAColleaguesCache.getColleague(typingUserId);

                    typingImage.setVisibility(View.VISIBLE);
                    Drawable drawable;
                    if (coll != null) {
                        drawable = Cache.getDefaultDrawableFromUserName(act, coll);
                    } else
                        drawable = ContextCompat.getDrawable((Context) _instance.get(), R.drawable.blank_profile);
                    typingImage.getHierarchy().setPlaceholderImage(drawable);

                    if (coll != null) {
                        if (!coll.hasDefaultPhoto) {
                            if (typingIndicator != null) {
                                if (typingIndicator.profileImgUrl != null) {
                                    // Spaces are encoded as %20 before parsing, and the
                                    // indicator's stored URL is overwritten with the encoded form.
                                    // The indicator's image is preferred over the colleague's own
                                    // imageUrl.
                                    typingIndicator.profileImgUrl = typingIndicator.profileImgUrl.replaceAll(" ", "%20");
                                    typingImage.setImageURI(Uri.parse(typingIndicator.profileImgUrl));
                                } else
                                    typingImage.setImageURI(Uri.EMPTY);
                            } else {
                                if (coll.imageUrl != null)
                                    typingImage.setImageURI(coll.imageUrl
                                            .replaceAll(" ", "%20"));
                                else
                                    typingImage.setImageURI(Uri.EMPTY);
                            }
                        } else {
                            // Uri.EMPTY leaves the placeholder drawable set above in view.
                            typingImage.setImageURI(Uri.EMPTY);
                        }
                    } else {
                        typingImage.setImageURI(Uri.EMPTY);
                    }

                    if (typingIndicator != null) {
                        // Start is posted so the animation begins after the view has been added to
                        // the layout.
                        if (typingIndicator.state == 10001) {

                            typingPenImage
                                    .setBackgroundResource(R.drawable.typing_text_animation);

                            AnimationDrawable penAnimation = (AnimationDrawable) typingPenImage
                                    .getBackground();
                            typingPenImage.post(penAnimation::start);
                        }

                        // State 10002 stops the pen animation and dims the avatar to half opacity.
                        // Every other state, or a missing indicator, shows it at full opacity.
                        if (typingIndicator.state == 10002) {
                            typingPenImage
                                    .setBackgroundResource(R.drawable.typing_text_animation);
                            AnimationDrawable penAnimation = (AnimationDrawable) typingPenImage
                                    .getBackground();
                            if (penAnimation != null) {
                                penAnimation.stop();
                            }
                            if (typingImage.getVisibility() == View.VISIBLE) {
                                typingImage.setAlpha(0.5f);
                            }
                        } else {
                            if (typingImage.getVisibility() == View.VISIBLE) {
                                typingImage.setAlpha(1.0f);
                            }
                        }
                    } else {
                        if (typingImage.getVisibility() == View.VISIBLE) {
                            typingImage.setAlpha(1.0f);
                        }
                    }
                    linearColleagues.addView(layoutInflater);
                }
                ((View) linearColleagues.getParent()).setBackground(new BitmapDrawable());
                ((View) linearColleagues.getParent()).getBackground().setAlpha(240);
                findViewById(R.ViewIds.typing_bubble)
                        .setVisibility(View.VISIBLE);

                // In a one-to-one chat with hyper-real typing, the text decides what shows. An
                // empty string hides everything, including the avatars just added. Groups keep the
                // avatars.
                if (!conv.isGroup) {
                    if (conv.isHyperRealComing) {
                        if (conv.typingString == null
                                || conv.typingString.length() <= 0) {
                            findViewById(R.ViewIds.typing_icon)
                                    .setVisibility(View.GONE);
                            findViewById(
                                    R.ViewIds.typing_text_view_layout)
                                    .setVisibility(View.GONE);
                            linearColleagues.removeAllViews();
                            findViewById(R.ViewIds.typing_bubble)
                                    .setVisibility(View.GONE);
                        } else {
                            findViewById(R.ViewIds.typing_icon)
                                    .setVisibility(View.GONE);
                            TextView typing_text_view = findViewById(R.ViewIds.typing_text_view);
                            typing_text_view.setVisibility(View.VISIBLE);
                            findViewById(
                                    R.ViewIds.typing_text_view_layout)
                                    .setVisibility(View.VISIBLE);
                            typing_text_view
                                    .setText(conv.typingString);
                            findViewById(R.ViewIds.typing_bubble)
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                LinearLayout linearColleagues = findViewById(R.ViewIds.linear_typing_colleagues);
                linearColleagues.removeAllViews();
                findViewById(R.ViewIds.typing_bubble)
                        .setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires colleague to be non-null. For app type 6 with presence 2 and activeAt of -1, the
     * presence colour is overridden with busy_bg_color.
     */
    private void updatePresenceInfoBackground() {
        final TextView presence_info_text_view = findViewById(R.ViewIds.presence_info_view);
        presence_info_text_view.setTextColor(getResources().getColor(
                R.color.black));
        findViewById(R.ViewIds.presence_info_container)
                .setBackgroundColor(
                        UiUtility
                                .getBackgroundTextColorForUserPresence(
                                        (Context) _instance.get(),
                                        colleague.presenceStr,
                                        colleague.presence));
        if (EngageApp.getAppType() == 6) {
            if (colleague.presence == 2) {

                if (colleague.activeAt == -1) {
                    findViewById(R.ViewIds.presence_info_container)
                            .setBackgroundColor(
                                    getResources()
                                            .getColor(R.color.busy_bg_color));
                }
            }
        }

    }

    /**
     * Restores the default special-menu icon, clears its tint and deselects the title. The dialog
     * is dismissed only after the list refresh.
     */
    public static void onSpecialMenuRemoveConfirmed(MAComposeScreen activity, AlertDialog alertDialog, View view) {
        activity.onSpecialMenuItemRemoved();
        activity.specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment);
        ImageViewCompat.setImageTintList(activity.specialMenuIcon, null);
        activity.specialMenuView.findViewById(R.ViewIds.title_special_menu).setSelected(false);
        if (activity.specialMessageAdapter != null)
            activity.specialMessageAdapter.refreshList();
        alertDialog.dismiss();
    }


    /**
     * Always false while Engage.autoDestruct is on. Also false for type 16 or 1, subtype 17, ack
     * type 3, or when the decoded text is null or empty.
     */
    private boolean shouldDisplayMessage(EngageMMessage eMessage) {
        return !(Engage.autoDestruct || eMessage.type == 16 || eMessage.type == 1 || eMessage.subType == 17 || eMessage.messageAckType == 3 || Utility.decodeTags(eMessage.toString()) == null || Utility.decodeTags(eMessage.toString()).length() == 0);
    }

}
