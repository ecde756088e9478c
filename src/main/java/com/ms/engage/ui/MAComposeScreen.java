package com.ms.engage.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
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
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CameraPreview;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.ExpandCollapseAnimation;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

/**
 * Chat compose screen for one conversation. It handles typing, the message selection action mode,
 * audio recording with a live wave form and seek bar, attachments, and the colleague presence
 * banner.
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier,
        IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener,
        IGotConversationsListener, IMSettingsPushNotifier,
        SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.MessageListListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {
    public final static int RESULT_SPECIAL_EFFECT_PREVIEW = 3001;
    protected final static int SELECT_COLLEAGUE = 1;
    private ChatCustomEditText messageEditText;
    private LinearLayout sendButtonLayout;
    private ArrayList selectedAttachments;
    private Intent activityIntent;
    private Dialog attachmentDialog;
    private TypingIndicatorHandler typingIndicatorHandler;
    private boolean fromLandingPage;
    private boolean hasPendingRefresh;
    private boolean isMessageEdited;
    private EngageMMessage selectedMessage;
    private String recipientsText;
    private String attachmentTitle;
    private Dialog deleteDialog;
    private MenuDrawer menuDrawer;
    private ListView drawerOptionsList;
    private TextView profileNameView;
    private SimpleDraweeView profileImageView;
    private TextView addCoworkerButton;
    private Dialog progressDialog;
    View pendingView;
    private LinearLayout newMessageLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    protected WeakReference _instance;
    private BottomSheetBehavior attachmentSheetBehavior;
    protected MessageListRecyclerView adapter;
    protected View chatHeaderView;
    public String clPresenceString;
    protected EngageUser colleague;
    protected String colleagueFelixID;
    public MConversation conv;
    protected String convId;
    private MediaRecorder mediaRecorder;
    private File recordingFile;
    private SeekBar recordSeekBar;
    Toolbar toolbar;
    private WaveFormView waveFormView;
    private boolean isRecording;
    protected int index;
    protected boolean isFromInfo;
    protected boolean isRefreshRequired;
    private Chronometer recordChronometer;
    Drawable defaultIcon;
    private CameraPreview cameraPreview;
    ActionMode actionMode;
    private Camera camera;
    protected LinearLayoutManager linearLayoutManager;
    Menu menu;
    public EngageUser mConUser;
    EmptyRecyclerView messageRecyclerView;
    private MACustomMultiAutoCompleteTextView recipientsTextView;
    protected PopupWindow popupWindow;
    private SpecialMessageAdapter specialMessageAdapter;
    private View contentRootView;
    ImageView specialMenuIcon;
    private File capturedFile;
    private File photoFile;
    protected int top;
    private String attachmentDescription;
    private LottieAnimationView lottieAnimationView;
    private String attachmentName;
    private String attachmentPath;
    private Drawable attachmentDrawable;
    private String attachmentMimeType;
    boolean isKeyboardOpen;
    private boolean isClosing;
    public final Vector videoAttchmentsList = new Vector();
    public final int MSG_SEND_UNAUTHORIZED = -3;
    /**
     * This is distinct from SELECT_COLLEAGUE (1), so the two colleague pickers return on different
     * request codes.
     */
    protected final int SELECT_COLLEAGUES = 100;
    private final Handler recordHandler = new Handler();
    public byte clPresence = -1;
    public boolean isErrorInApiCalling = false;
    protected boolean isDelete = false;
    boolean isLoadingBottom = false;
    int cameraOrientation = 0;
    boolean hasPendingUpdate = false;
    ArrayList actionItemIds = new ArrayList();
    ArrayList pendingAttachments = new ArrayList();
    private boolean isSelectionMode = true;
    /**
     * "0" is the starting last message id before any message is known.
     */
    private String lastMessageId = "0";
    private int lastRequestCode = -1;
    private int unreadCount = 0;
    private boolean isPaused = false;
    private boolean isScrolling = false;
    /**
     * The value -1 is the initial state. The progress runnable treats only 0 as active recording.
     */
    private int recordState = -1;
    private int recordQuality = 2;
    // Feeds recorder amplitudes to the wave form while recording
    Handler amplitudeHandler = new Handler() {
        @Override
        public void handleMessage(@NotNull Message message) {
            // Messages that arrive after recording has stopped are dropped, so a late amplitude
            // never reaches the wave form.
            if (isRecording) {
                float amplitude = (Float) message.obj;
                waveFormView.updateAmplitude(amplitude, true);
                super.handleMessage(message);
            }
        }
    };
    private String capturedMediaPath = "";
    private boolean isAudioPlaying = false;
    private int selectedEffectPosition = -1;
    boolean isSpecialMenuShown = false;
    private String selectedEffectName = "";
    private ArrayList specialEffectList = new ArrayList();
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.item_info) {
                if (adapter != null && adapter.getToBeDeleteMessage().size() == 1) {
                    showAckReport(((EngageMMessage) adapter.getToBeDeleteMessage().get(0)).id);
                }
            } else {
                if (itemId == R.id.item_delete) {
                    // Both delete variants return at once. Only the mark-as-ack branch finishes
                    // the action mode itself.
                    deleteSelectedMessages(false);
                    return false;
                }
                if (itemId == R.id.item_delete_All) {
                    deleteSelectedMessages(true);
                    return false;
                }
                if (itemId == R.id.item_copy) {
                    if (adapter != null && adapter.getToBeDeleteMessage().size() == 1
                            && Utility.copytext(((EngageMMessage) adapter.getToBeDeleteMessage().get(0)).toString(),
                            (Context) _instance.get())) {
                        MAToast.makeText((Context) _instance.get(), getString(R.string.copied_to_clipboard), 0);
                    }
                } else if (itemId == R.id.item_resend_message) {
                    if (adapter != null && adapter.getToBeDeleteMessage().size() == 1) {
                        messageEditText.setText(((EngageMMessage) adapter.getToBeDeleteMessage().get(0)).toString());
                    }
                } else if (itemId == R.id.item_share) {
                    shareSelectedMessages(MAComposeScreen.this);
                } else if (itemId == R.id.item_forward) {
                    shareToInternalApp();
                } else if (itemId == R.id.item_mark_as_ack) {
                    if (adapter != null && adapter.getToBeDeleteMessage().size() == 1) {
                        messageEditText.setText(((EngageMMessage) adapter.getToBeDeleteMessage().get(0)).toString());
                        // Marks the next send as requiring acknowledgement. Storing the
                        // conversation id ties that setting to this conversation only.
                        Cache.messageSettings = 1;
                        ImageView ackView = (ImageView) findViewById(R.id.img_ack);
                        ackView.setVisibility(View.VISIBLE);
                        ackView.setImageResource(R.drawable.ic_important_selected);
                        ackView.setOnClickListener((View.OnClickListener) _instance.get());
                        ackView.setColorFilter(ContextCompat.getColor((Context) _instance.get(), R.color.theme_color),
                                PorterDuff.Mode.SRC_IN);
                        Cache.prevConvIDForMessageSettings = ((MModel) conv).id;
                    }
                    if (actionMode != null) {
                        // Finishing the mode runs onDestroyActionMode, which clears the selection.
                        actionMode.finish();
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu actionMenu) {
            mode.getMenuInflater().inflate(R.menu.menu_chat, actionMenu);
            menu = actionMenu;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, including the back button, so no selection outlives the
            // action bar.
            clearMessageSelection(MAComposeScreen.this);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu actionMenu) {
            // Each colors entry pairs with the states entry at the same index. ColorStateList uses
            // the first state set that matches, so the catch-all "not selected, pressed or
            // focused" entry must stay first: it gives theme_selector, and every other state gives
            // white.
            int[] colors = new int[4];
            colors[0] = ContextCompat.getColor((Context) _instance.get(), R.color.theme_selector);
            colors[1] = ContextCompat.getColor((Context) _instance.get(), R.color.white);
            colors[2] = ContextCompat.getColor((Context) _instance.get(), R.color.white);
            colors[3] = ContextCompat.getColor((Context) _instance.get(), R.color.white);
            int[][] states = {{-android.R.attr.state_selected, -android.R.attr.state_pressed,
                    -android.R.attr.state_focused}, {android.R.attr.state_selected}, {android.R.attr.state_pressed},
                    {android.R.attr.state_focused}};
            new Paint().setColor(Color.argb(100, 255, 255, 255));
            // Only ids collected in actionItemIds are shown. Each id must exist in menu_chat, or
            // findItem returns null and setVisible throws.
            for (int i = 0; i < actionItemIds.size(); i++) {
                actionMenu.findItem((Integer) actionItemIds.get(i)).setVisible(true);
            }
            actionMenu.findItem(R.id.item_menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionMenu.findItem(R.id.item_info).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionMenu.findItem(R.id.item_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionMenu.findItem(R.id.item_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionMenu.findItem(R.id.item_forward).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            actionMenu.findItem(R.id.item_mark_as_ack).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            actionMenu.findItem(R.id.item_resend_message).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            ColorStateList tintList = new ColorStateList(states, colors);
            // The icon is wrapped before tinting and set back on the item, so the tint applies to
            // the icon the menu actually draws.
            Drawable copyIcon = DrawableCompat.wrap(actionMenu.findItem(R.id.item_copy).getIcon());
            DrawableCompat.setTintList(copyIcon, tintList);
            actionMenu.findItem(R.id.item_copy).setIcon(copyIcon);
            Drawable infoIcon = DrawableCompat.wrap(actionMenu.findItem(R.id.item_info).getIcon());
            DrawableCompat.setTintList(infoIcon, tintList);
            actionMenu.findItem(R.id.item_info).setIcon(infoIcon);
            Drawable shareIcon = DrawableCompat.wrap(actionMenu.findItem(R.id.item_share).getIcon());
            DrawableCompat.setTintList(shareIcon, tintList);
            actionMenu.findItem(R.id.item_share).setIcon(shareIcon);
            Drawable forwardIcon = DrawableCompat.wrap(actionMenu.findItem(R.id.item_forward).getIcon());
            DrawableCompat.setTintList(forwardIcon, tintList);
            actionMenu.findItem(R.id.item_forward).setIcon(forwardIcon);
            Drawable deleteIcon = DrawableCompat.wrap(actionMenu.findItem(R.id.item_menu_delete).getIcon());
            DrawableCompat.setTintList(deleteIcon, tintList);
            actionMenu.findItem(R.id.item_menu_delete).setIcon(deleteIcon);
            Drawable ackIcon = DrawableCompat.wrap(actionMenu.findItem(R.id.item_mark_as_ack).getIcon());
            DrawableCompat.setTintList(ackIcon, tintList);
            actionMenu.findItem(R.id.item_mark_as_ack).setIcon(ackIcon);
            Drawable resendIcon = DrawableCompat.wrap(actionMenu.findItem(R.id.item_resend_message).getIcon());
            DrawableCompat.setTintList(resendIcon, tintList);
            actionMenu.findItem(R.id.item_resend_message).setIcon(resendIcon);
            return true;
        }
    };
    // Polls the recorder amplitude and advances the seek bar every 100 ms while recording
    private Runnable recordProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRecording) {
                // Amplitude is only sampled while recordState is 0. In any other state the wave
                // form gets no new values but the ticks keep running.
                if (mediaRecorder != null && recordState == 0) {
                    Message message = new Message();
                    // The value is boxed as a Float because amplitudeHandler unboxes message.obj
                    // with a Float cast. Any other type would throw there.
                    message.obj = (float) mediaRecorder.getMaxAmplitude();
                    amplitudeHandler.sendMessage(message);
                }
                if (recordSeekBar != null) {
                    // While recordState is 0 and progress equals exactly 26355, progress is held
                    // at that value instead of advancing.
                    if (recordState == 0 && recordSeekBar.getProgress() == 26355) {
                        recordSeekBar.setProgress(recordSeekBar.getProgress());
                    } else {
                        recordSeekBar.setProgress(recordSeekBar.getProgress() + 100);
                    }
                    recordHandler.postDelayed(this, 100L);
                }
            } else {
                recordHandler.removeCallbacks(this);
            }
        }
    };
    /**
     * Every message, whatever its what value, triggers a full refreshConversation.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NotNull Message message) {
            refreshConversation();
            super.handleMessage(message);
        }
    };

    /**
     * Finds the edit text lazily if it is not bound yet. The typing watcher is attached there only
     * when a conversation exists and a typing indicator feature is enabled.
     */
    private void clearMessageEditText() {
        if (messageEditText == null) {
            messageEditText = (ChatCustomEditText) findViewById(R.id.message_edit_text);
            setEditTextBackground();
            if (messageEditText != null && conv != null) {
                messageEditText.setText("");
                if (EngageApp.supportHyperRealTimeIndicator
                        || EngageApp.supportTypingIndicator) {
                    typingIndicatorHandler.setTextWatcher(messageEditText, (Context) _instance.get(), conv);
                }
            }
        }
        // The watcher is removed before clearing and added back after, so emptying the field is
        // not reported as typing activity. typingIndicatorHandler must already be set, or this
        // throws.
        typingIndicatorHandler.removeTextWatcher(messageEditText);
        messageEditText.setText("");
        typingIndicatorHandler.addTextWatcher(messageEditText);
    }

    private void openConversation() {
        // Reset so a screen that was closing can be reused for this conversation.
        isClosing = false;
        updateHeader();

        findViewById(R.id.list_container).setVisibility(View.VISIBLE);

        findViewById(R.id.gallery_container).setVisibility(View.VISIBLE);

        // Group headers render straight from the conversation. One-to-one chats must first load
        // the colleague, and only those are flagged open here.
        if (conv.isGroup) {
            renderConversationHeader(conv);
        } else {
            loadColleagueForConversation(conv);

            conv.isOpen = true;
        }
    }

    final void collapsePresenceInfo() {
        // Collapses over the platform's long animation duration rather than hiding at once.
        ExpandCollapseAnimation animation = new ExpandCollapseAnimation(findViewById(R.id.presence_info_container),
                getResources().getInteger(android.R.integer.config_longAnimTime), 1, (Activity) _instance.get());
        findViewById(R.id.presence_info_container).startAnimation(animation);
    }

    private void showPresenceInfo() {
        // Presence 3 never opens the banner. The gallery is hidden while the banner is shown.
        if (colleague != null && colleague.presence != 3) {
            findViewById(R.id.presence_info_container).setVisibility(View.VISIBLE);
            findViewById(R.id.gallery_container).setVisibility(View.GONE);
            updatePresenceInfoBackground();
            TextView presenceInfoView = (TextView) findViewById(R.id.presence_info_view);
            if (EngageApp.getAppType() == 6) {
                if (colleague.activeAt == -1) {
                    presenceInfoView.setCompoundDrawables(null, null, null, null);
                    String name = Utility.getUserFirstName(colleague.name);
                    SpannableString spannableString = new SpannableString(getPresenceMessage(colleague));
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    // Bolds the first name at the start of the presence message. This assumes the
                    // message begins with that name and is at least as long, or setSpan throws.
                    spannableString.setSpan(boldSpan, 0, name.length(), 0);
                    presenceInfoView.setText(spannableString);
                } else {
                    presenceInfoView.setMaxLines(3);
                    presenceInfoView.setText(getPresenceMessage(colleague));
                }
            } else {
                presenceInfoView.setMaxLines(3);
                presenceInfoView.setText(getPresenceMessage(colleague));
            }
            updatePresenceIcon(colleague, (ImageView) findViewById(R.id.presence_icon_view));
            findViewById(R.id.presence_info_close).setOnClickListener(v -> collapsePresenceInfo());
            findViewById(R.id.presence_info_container).setOnClickListener(v -> collapsePresenceInfo());
            setPresenceInfoIcon(presenceInfoView);
            // Schedules message 2 on mHandler after 5000 ms with both args -172.
            Message msg = mHandler.obtainMessage(2, -172, -172);
            mHandler.sendMessageDelayed(msg, 5000);

        } else {
            // A banner left visible from an earlier call still gets a delayed message 2, even when
            // the new presence would not show it.
            if (findViewById(R.id.presence_info_container).getVisibility() == View.VISIBLE) {
                Message msg2 = mHandler.obtainMessage(2, -172, -172);
                mHandler.sendMessageDelayed(msg2, 5000);
            }
        }

    }

    private void attachRecordedAudio() {
        CustomGalleryItem file = new CustomGalleryItem();

        // recordingFile must be set, or this throws before anything is sent.
        file.sdcardPath = recordingFile.getPath();
        file.mimeType = "audio";
        // The id comes from File.hashCode, which depends on the path, so re-sending the same file
        // path gives the same id.
        file.id = String.valueOf(recordingFile.hashCode());
        file.fileName = recordingFile.getName();
        file.fileSize = String.valueOf(recordingFile.length());
        file.updatedAt = System.currentTimeMillis();
        file.isSeleted = false;
        // The type is the file name's extension, while mimeType is the generic "audio".
        file.type = FileUtility.getExtentionOfFile(file.fileName);
        sendAttachment(file);
    }

}
