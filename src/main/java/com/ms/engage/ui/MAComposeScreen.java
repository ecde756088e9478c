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
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import java.util.concurrent.TimeUnit;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MUser;
import android.os.Environment;
import android.widget.Toast;
import androidx.core.widget.ImageViewCompat;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.RequestUtility;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import ms.imfusion.comm.ICacheModifiedListener;
import android.net.Uri;
import android.os.Vibrator;
import com.ms.engage.service.AudioExoService;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.Cache.MFile;
import com.ms.engage.utils.AnalyticsUtility;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.PressEffectHelper;
import im.ene.toro.PlayerSelector;
import com.ms.engage.utils.StringUtils;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import androidx.appcompat.app.AlertDialog;
import java.util.Enumeration;
import java.util.Hashtable;
import ms.imfusion.model.MTypingIndicator;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.widget.Button;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import ms.imfusion.model.MMessage;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.utils.KUtility;
import android.database.sqlite.SQLiteDatabase;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import java.util.HashMap;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import android.app.NotificationManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import com.ms.engage.invitecontacts.SelectColleaguesScreen;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import ms.imfusion.comm.IHttpTransactionListener;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.ProjectsTable;
import android.telephony.TelephonyManager;
import android.content.res.AssetFileDescriptor;
import android.text.SpannableStringBuilder;
import android.widget.MultiAutoCompleteTextView;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import android.provider.MediaStore;
import androidx.cardview.widget.CardView;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.widget.AdapterView;
import androidx.core.app.ActivityCompat;
import com.ms.engage.utils.PermissionUtil;
import java.util.Arrays;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.webkit.WebViewClient;
import androidx.annotation.RequiresApi;
import com.ms.engage.widget.menudrawer.Position;
import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;
import java.util.Collections;
import android.provider.Browser;
import android.util.TypedValue;
import android.widget.ImageButton;
import androidx.appcompat.app.AppCompatActivity;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.TextAwesome;
import android.content.ClipData;
import android.content.ClipDescription;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.DragEvent;
import android.widget.BaseAdapter;
import java.io.Serializable;




/**
 * Chat compose screen for one conversation. It handles typing, the message selection action mode,
 * audio recording with a live wave form and seek bar, attachments, and the colleague presence
 * banner.
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
/**
 * Chat compose screen for one conversation or a new one. Static helpers take the screen as a
 * parameter and reach its private state directly. _instance is cast to this screen's listener and
 * Context types, so it must point at this screen.
 */
/**
 * Chat compose screen. Each method that reads _instance casts its referent to Context, Activity,
 * View.OnClickListener or MediaRecorder.OnInfoListener, so _instance must point at this activity.
 */
/**
 * Chat screen for one conversation held in conv. The activity passes itself, through _instance, to
 * the message adapter as its context, click listener and MessageListListener, so it must keep
 * implementing all of those interfaces.
 */
/**
 * Chat compose screen. It registers itself, through _instance, as the listener for typing
 * timeouts, message acks, delivery-status polls and incoming IMs, so every such callback lands
 * here.
 */
/**
 * Chat compose screen that receives pushes, HTTP responses and conversation callbacks. Most
 * handlers only post a message to mHandler, so the actual work runs wherever that handler is
 * bound.
 */
/**
 * A chat screen for one conversation. Results of HTTP transactions and UI events both arrive
 * through handleUI. In the branches shown, arg2 3 carries a result and arg2 4 an error.
 */
/**
 * Main Compose screen
 */
/**
 * Chat compose screen for one conversation. It also serves as the listener for push, typing,
 * acknowledgement, delivery-status and feed-count callbacks. It can run on its own or embedded in
 * a ProjectDetailsView, and several methods check getParent() for the embedded case.
 */
/**
 * Chat compose screen. It implements many callbacks and receives them through the weak
 * self-reference in _instance.
 */
/**
 * Lint checks for null-root inflation, touch listeners without performClick, and SharedPreferences
 * commit() are silenced class-wide, so new code here gets no warnings for them either.
 */
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier,
        IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener,
        IGotConversationsListener, IMSettingsPushNotifier,
        SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {
    public final static int RESULT_SPECIAL_EFFECT_PREVIEW = 3001;
    protected final static int SELECT_COLLEAGUE = 1;
    private ChatCustomEditText messageEditText;
    private LinearLayout sendButtonLayout;
    private ArrayList selectedAttachments = new ArrayList();
    private Intent activityIntent;
    private Dialog attachmentDialog;
    private TypingIndicatorHandler typingIndicatorHandler;
    private boolean fromLandingPage;
    /**
     * When set, each chat-list setup posts message 2 (with arg1 and arg2 both -137) to mHandler.
     * Neither setup method resets it, so the message is posted again on every call.
     */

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
    /**
     * Held weakly; each get() cast in this class yields null once the activity has been collected.
     */

    /**
     * Every use casts get() to Context, Activity or a listener. Once the referent is cleared,
     * those calls receive null.
     */

    /**
     * Holds this screen weakly. Callers cast get() to Context, Activity, MAComposeScreen or
     * ICacheModifiedListener as each call needs.
     */

    /**
     * Weak reference to this screen, cast to Context, Activity or click listener as needed. Most
     * methods dereference get() without a null check and so assume the screen is still alive.
     */


    /**
     * Every _instance.get() below is cast to a listener, context or activity type, so the referent
     * must implement all of them. Once the reference is cleared, get() returns null.
     */

	// Cast to Context or Activity wherever it is read.

	/**
	 * Every cast of _instance.get() in onClick, to Activity, Context, View.OnClickListener,
	 * IPushNotifier or ICacheModifiedListener, expects the referent to be this screen.
	 */

    // Weak self-reference handed to dialogs, listeners and utilities in place of "this". It is set
    // first in onCreate, because the setup that follows reads it.


    /**
     * This holds this activity. Several casts to listener interfaces depend on it.
     */

    /**
     * The referent is cast to Context, BaseActivity, MAComposeScreen and View.OnTouchListener
     * below, so it must point to an object of all those types while any of these tasks or
     * listeners run.
     */

    protected WeakReference<MAComposeScreen> _instance;
    private BottomSheetBehavior attachmentSheetBehavior;
    protected View chatHeaderView;
    public String clPresenceString;
    protected EngageUser colleague;
    protected String colleagueFelixID;
    protected String convId;
    private MediaRecorder mediaRecorder;
    Toolbar toolbar;
    private boolean isRecording;
	/**
	 * index and top hold the first visible position and its pixel offset, for restoring the scroll
	 * position.
	 */

    protected int index;
    protected boolean isFromInfo;
    private Chronometer recordChronometer;
    Drawable defaultIcon;
    private CameraPreview cameraPreview;
    // For Action Mode Implementation

    ActionMode actionMode;
    private Camera camera;
    protected LinearLayoutManager linearLayoutManager;
    Menu menu;
    public EngageUser mConUser;
    EmptyRecyclerView messageRecyclerView;

	// for setting email ids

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
    public final Vector videoAttchmentsList = new Vector();
    public final int MSG_SEND_UNAUTHORIZED = -3;
    /**
     * This is distinct from SELECT_COLLEAGUE (1), so the two colleague pickers return on different
     * request codes.
     */
    protected final int SELECT_COLLEAGUES = 100;
    /**
     * Final, so the same handler that posts pendingRunnable is the one that removes it on stop.
     */

    private final Handler recordHandler = new Handler();
    public byte clPresence = -1;
    public boolean isErrorInApiCalling = false;
    // true if messages are being deleted

    protected boolean isDelete = false;
    boolean isLoadingBottom = false;
    int cameraOrientation = 0;
    boolean hasPendingUpdate = false;
    ArrayList actionItemIds = new ArrayList();
    /**
     * Action item ids valid for every currently selected message.
     */

    ArrayList pendingAttachments = new ArrayList();
    private boolean isSelectionMode = true;
    /**
     * "0" is the starting last message id before any message is known.
     */
    private String lastMessageId = "0";
	/**
	 * Holds the media kind from the last pick; -1 means none.
	 */

    private int lastRequestCode = -1;
    private int unreadCount = 0;
    private boolean isPaused = false;
    private boolean isScrolling = false;
    private int recordQuality = 2;
    // Feeds recorder amplitudes to the wave form while recording
    Handler amplitudeHandler = new Handler() {
        @Override
        public void handleMessage(@NotNull Message message) {
            // Messages that arrive after recording has stopped are dropped, so a late amplitude
            // never reaches the wave form.
            if (isRecording) {
                float amplitude = (Float) message.obj;
                waveForm.updateAmplitude(amplitude, true);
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
                    showDeleteMessagesDialog(false);
                    return false;
                }
                if (itemId == R.id.item_delete_All) {
                    showDeleteMessagesDialog(true);
                    return false;
                }
                if (itemId == R.id.item_copy) {
                    if (adapter != null && adapter.getToBeDeleteMessage().size() == 1
                            && Utility.copytext(((EngageMMessage) adapter.getToBeDeleteMessage().get(0)).toString(),
                            (Context) _instance.get())) {
                        MAToast.makeText((Context) _instance.get(), getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT);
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
            clearSelection(MAComposeScreen.this);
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
                // Amplitude is only sampled while pendingCount is 0 (an audio recording). For a
                // video the wave form gets no new values but the ticks keep running.
                if (mediaRecorder != null && pendingCount == 0) {
                    Message message = new Message();
                    // The value is boxed as a Float because amplitudeHandler unboxes message.obj
                    // with a Float cast. Any other type would throw there.
                    message.obj = (float) mediaRecorder.getMaxAmplitude();
                    amplitudeHandler.sendMessage(message);
                }
                if (progressBar != null) {
                    // While pendingCount is 0 and progress equals exactly 26355, progress is held
                    // at that value instead of advancing.
                    if (pendingCount == 0 && progressBar.getProgress() == 26355) {
                        progressBar.setProgress(progressBar.getProgress());
                    } else {
                        progressBar.setProgress(progressBar.getProgress() + 100);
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

    /**
     * A click on the presence banner, or a touch beside its info icon, closes the banner.
     */
    void handlePresenceInfoClick() {
        collapsePresenceInfo();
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
            setupPresenceInfo(presenceInfoView);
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

    /**
     * bindConversation clears this even when it is given a null conversation.
     */

    /**
     * Set when a message waits for a stale or empty conversation to load.
     */
    private boolean isMessageDeferred;
    private EngageMMessage pendingMessage;
    private Chronometer recordingTimer;
    private String audioFilePath;

    private Runnable pendingRunnable = recordProgressRunnable;

    /**
     * The bar is shown only for a one-to-one chat whose colleague is not online. An online
     * colleague's bar is refreshed only if it is already visible, otherwise it is hidden. The
     * colleague is looked up from the members when not yet known.
     */
    private void updatePresenceInfo() {
        if (!isClosing) {
            if ((conv != null && !conv.isGroup) || colleague != null) {
                if (null == colleague) {
                    colleague = getColleagueFromConversation();
                }
                // Presence 3 is "online"; for any other presence the info bar is shown
                if (null != colleague && colleague.presence != 3) {
                    findViewById(R.id.gallery_container).setVisibility(View.GONE);
                    RelativeLayout view = (RelativeLayout) findViewById(R.id.presence_info_container);
                    // The expand animation runs only when the bar is hidden, so repeated refreshes
                    // do not replay it.
                    if (view.getVisibility() != View.VISIBLE) {
                        ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(
                                view, getResources().getInteger(android.R.integer.config_longAnimTime), 0, (Activity) _instance.get());
                        findViewById(R.id.presence_info_container).startAnimation(expandCollapseAnimation);
                    }
                    updatePresenceInfoBackground();
                    TextView presenceInfo = (TextView) findViewById(R.id.presence_info_view);

                    // With app type 6 and activeAt of -1, the message is the invited text and the
                    // icon drawables are cleared.
                    if (EngageApp.getAppType() == 6) {
                        if (colleague.activeAt == -1) {
                            presenceInfo.setCompoundDrawables(null, null, null, null);
                            String name = Utility.getUserFirstName(colleague.name);
                            String altText = getPresenceMessage(colleague);
                            SpannableString stringSpan = new SpannableString(altText);
                            // The bold span runs from 0 to the first name's length, so the
                            // presence message must begin with that name and be at least as long.
                            stringSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
                            presenceInfo.setText(stringSpan);
                        } else {
                            presenceInfo.setMaxLines(3);
                            presenceInfo.setText(getPresenceMessage(colleague));
                        }
                    } else {
                        presenceInfo.setMaxLines(3);
                        presenceInfo.setText(getPresenceMessage(colleague));
                    }

                    ImageView presenceStatusView = (ImageView) findViewById(R.id.presence_icon_view);
                    updatePresenceIcon(colleague, presenceStatusView);

                    findViewById(R.id.presence_info_close).setOnClickListener(v ->
                            findViewById(R.id.presence_info_container).setVisibility(View.GONE));

                    findViewById(R.id.presence_info_container).setOnClickListener(v -> onComposeViewClick(this, v));

                    setupPresenceInfo(presenceInfo);
                    return;
                }
                Log.w("MC", "col: " + colleague);
                // Refresh path for a bar that is already open. A closed bar stays closed.
                if (null != colleague) {
                    if (findViewById(R.id.presence_info_container).getVisibility() == View.VISIBLE) {
                        updatePresenceInfoBackground();
                        TextView presenceInfo = (TextView) findViewById(R.id.presence_info_view);
                        if (EngageApp.getAppType() == 6) {
                            if (colleague.activeAt == -1) {
                                presenceInfo.setCompoundDrawables(null, null, null, null);
                                String name = Utility.getUserFirstName(colleague.name);
                                String altText = getPresenceMessage(colleague);
                                SpannableString stringSpan = new SpannableString(altText);
                                stringSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
                                presenceInfo.setText(stringSpan);
                            } else {
                                presenceInfo.setMaxLines(3);
                                presenceInfo.setText(getPresenceMessage(colleague));
                            }
                        } else {
                            presenceInfo.setMaxLines(3);
                            presenceInfo.setText(getPresenceMessage(colleague));
                        }

                        ImageView presenceStatusView = (ImageView) findViewById(R.id.presence_icon_view);
                        updatePresenceIcon(colleague, presenceStatusView);

                        findViewById(R.id.presence_info_close).setOnClickListener(v ->
                                findViewById(R.id.presence_info_container).setVisibility(View.GONE));
                        findViewById(R.id.presence_info_container).setOnClickListener(v -> onComposeViewClick(this, v));

                        setupPresenceInfo(presenceInfo);
                        return;
                    }
                    findViewById(R.id.presence_info_container).setVisibility(View.GONE);
                    return;
                }
                findViewById(R.id.presence_info_container).setVisibility(View.GONE);
                return;
            }
        }
        findViewById(R.id.presence_info_container).setVisibility(View.GONE);
    }

    private void sendVideoMessage() {
        long millis = SystemClock.elapsedRealtime() - recordingTimer.getBase();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        // Recordings under 2 whole seconds are dropped. A base of 10000 ms with elapsedRealtime
        // 11900 ms gives 1 s, so nothing is sent. An empty or missing file is dropped as well.
        if (seconds >= 2) {
            if (audioFilePath != null && audioFilePath.length() > 0 && new File(audioFilePath).length() != 0) {
                CustomGalleryItem customGalleryItem = new CustomGalleryItem();
                customGalleryItem.id = new StringBuilder("").append(System.currentTimeMillis()).toString();
                customGalleryItem.sdcardPath = audioFilePath;
                customGalleryItem.mimeType = "video";
                customGalleryItem.updatedAt = System.currentTimeMillis();
                customGalleryItem.fileName = audioFilePath.substring(audioFilePath.lastIndexOf('/') + 1);
                customGalleryItem.type = FileUtility.getExtentionOfFile(customGalleryItem.fileName);
                File file = new File(audioFilePath);
                if (!audioFilePath.startsWith("file://")) {
                    audioFilePath = "file://" + audioFilePath;
                }
                if (file.exists()) {
                    customGalleryItem.fileSize = "" + file.length();
                }
                new DrawableThumbnailTask().execute(Integer.valueOf(Cache.attachmentDrawable.size()), customGalleryItem);
                // Clearing the path stops a second call from queuing the same recording again.
                audioFilePath = "";
            }
        }
    }

    private void setMyPresence(int presence) {
        String presenceStr = Utility.getMyPresenceStringFromValue(presence);
        MUser col = MAColleaguesCache.getColleague(Engage.felixId);
        // commit() writes the preference synchronously before the in-memory models change.
        SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).edit();
        editor.putString("self_presence", presenceStr);
        editor.commit();
        if (null != col) {
            col.presence = (byte) presence;
            col.presenceStr = presenceStr;
        }

        if (null != Engage.myUser) {
            Engage.myUser.presence = (byte) presence;
            Engage.myUser.presenceStr = Utility.getMyPresenceStringFromValue(presence);
            // The UI is told to refresh only when Engage.myUser exists.
            Message msg = mHandler.obtainMessage(2, -167, -167);
            mHandler.sendMessage(msg);
        }
    }

    private void updateLastMessageId() {
        if (conv.convers.size() > 0) {
            // The message at index 0 is taken as the latest.
            lastMessageId = ((MModel) conv.getMessage(0)).id;
        }
        if (null != conv) {
            Message msg = mHandler.obtainMessage(2, -176, -176);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Audio is capped at 30 seconds: the recorder stops and the timer shows "completed", so
     * releasing the button sends what was recorded (as stopRecording does for video).
     */
    private void onMaxRecordingReached() {
        if (mediaRecorder != null) {
            recordingTimer.stop();
            recordingTimer.setText(getString(R.string.completed));
            isRecording = false;
            recordHandler.removeCallbacks(pendingRunnable);
            releaseMediaRecorder();
        }
    }

    private void stopRecording() {
        if (mediaRecorder != null) {
            try {
                // The timer is stopped and pending callbacks removed before the recorder is
                // released. The camera is then stopped and locked so the app owns it again. Any
                // failure here is only logged, so stopping never crashes the screen.
                recordingTimer.stop();
                recordingTimer.setText(getString(R.string.completed));
                recordHandler.removeCallbacks(pendingRunnable);
                isRecording = false;
                recordHandler.removeCallbacks(pendingRunnable);
                releaseMediaRecorder();
                camera.stopPreview();
                camera.lock();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A structured custom status takes precedence over the plain customStatus text. The until time
     * is appended only for do-not-disturb with a nonzero expiry.
     */
    private String getCustomStatusText(EngageUser model) {
        String customStatusStr = "";
        if (model.customStatusModel != null) {
            customStatusStr = customStatusStr + model.customStatusModel.getDisplayStatus() + " ";
            if (model.customStatusModel.isDND()) {
                customStatusStr = customStatusStr + "| ";
                customStatusStr = customStatusStr + getString(R.string.str_do_not_distrub_until);
                if (model.customStatusModel.getStatusExpireTime() != 0) {
                    customStatusStr = customStatusStr + " " + String.format(getString(R.string.str_until_format), TimeUtility.getAckFormatTime(model.customStatusModel.getStatusExpireTime()));
                }
            }
        } else {
            customStatusStr = model.customStatus;
        }

        return customStatusStr;
    }

    /**
     * Target of the deferred header-row runnables (kind 0 of RunnableDispatcher, NotifyRunnable and
     * DeferredActionRunnable): the compose screen whose header row they add or remove.
     */
    public static class HeaderUpdateTask {
        public final MAComposeScreen screen, composeScreen;

        public HeaderUpdateTask(MAComposeScreen screen) {
            this.screen = screen;
            this.composeScreen = screen;
        }
    }

    /**
     * Listener of the effect animation: the runnables it posts (ComposeScrollRunnable and
     * DispatchRunnable, kind 0) turn the reply button of this screen's adapter off and on again.
     */
    public abstract class ReplayButtonHandler extends AnimatorListenerAdapter {
        public final MAComposeScreen screen = MAComposeScreen.this, composeScreen = MAComposeScreen.this;
    }

    public static void hideHeaderBar(MAComposeScreen mainScreen) {
        if (mainScreen.adapter != null) {
            if (mainScreen.adapter.getHeaderbar()) {
                // Changing items while the list is computing its layout is not allowed
                if (mainScreen.messageRecyclerView != null && !mainScreen.messageRecyclerView.isComputingLayout()) {
                    // The flag is cleared before notifying so the adapter's count already excludes
                    // the header. The new first row is then rebound.
                    mainScreen.adapter.setHeaderbar(false);
                    mainScreen.adapter.notifyItemRemoved(0);
                    mainScreen.adapter.notifyItemChanged(0);
                }
            }
        }
    }

    /**
     * Returns the member other than the current user: the first member, or the second if the first
     * is the current user. Fewer than two members gives null.
     */
    private EngageUser getColleagueFromConversation() {
        if (conv.members != null && !conv.members.isEmpty() && conv.members.size() >= 2) {
            MMember member = (MMember) conv.members.get(0);
            MModel model = (MModel) member.user;
            if (model.id.equals(Engage.felixId)) {
                member = (MMember) conv.members.get(1);
            }

            model = member.user;
            if (model != null) {
                return MAColleaguesCache.getColleague(model.id);
            }
        }
        return null;
    }

    public static void onComposeViewClick(MAComposeScreen mainScreen, View v) {
        mainScreen.handlePresenceInfoClick();
    }

    /**
     * Presence 3 maps to online or on-mobile text, 6 to idle, and 4 to do-not-disturb. Any other
     * value maps to offline, or to invited for app type 6 when activeAt is -1.
     */
    private String getPresenceMessage(EngageUser model) {
        byte availability = model.presence;
        String presenceStr = model.presenceStr;
        String message;
        String username = Utility.getUserFirstName(model.name);

        if (availability == 3) {
            // "On mobile" and "Online on mobile" are matched ignoring case.
            if ((presenceStr.length() != 0 && presenceStr.equalsIgnoreCase("On mobile")) || presenceStr.equalsIgnoreCase("Online on mobile")) {
                message = String.format(getString(R.string.str_user_onmobile_msg), username);
            } else {
                message = String.format(getString(R.string.str_user_online_msg), username);
            }
        } else if (availability == 6) {
            message = String.format(getString(R.string.str_user_idle_msg), username);
        } else if (availability == 4) {
            String expireTime = "";

            if (model.customStatusModel != null) {
                if (model.customStatusModel.getStatusExpireTime() != 0) {
                    expireTime = TimeUtility.getAckFormatTime(model.customStatusModel.getStatusExpireTime());
                }
            }

            String formatExpireTime = "";
            if (!expireTime.isEmpty()) {
                formatExpireTime = String.format(getString(R.string.str_until_format), expireTime);
            }
            // With no expiry time the until part is an empty string, so the format still gets both
            // arguments.
            message = String.format(getString(R.string.str_user_dnd_msg), username, formatExpireTime);
        } else {
            if (EngageApp.getAppType() == 6) {
                // The invited check reads the screen's colleague field, not the model passed in.
                if (colleague.activeAt == -1) {
                    message = String.format(getString(R.string.str_user_invited_msg), username);
                } else {
                    message = String.format(getString(R.string.str_user_offline_msg), username);
                }
            } else {
                message = String.format(getString(R.string.str_user_offline_msg), username);
            }
        }
        return message;
    }

    private void showProgressError(String _message) {
        if (progressDialog_new != null) {
            progressDialog_new.cancel();
        }
        // The error text travels as the message object with arg1 -162.
        Message msg = mHandler.obtainMessage(-1, -162, 0, _message);
        mHandler.sendMessage(msg);
    }

    public static void onSendConfirmed(MAComposeScreen mainScreen, Dialog dialog, CheckBox cbNeverShowDialog, View _v) {
        dialog.dismiss();

        if (cbNeverShowDialog.isChecked()) {
            // Only settings 1, 3 and 5 record a "never show" choice. Any other value just sends.
            switch (Cache.messageSettings) {
                case 1:
                    Utility.updateNeverShowImportantDialog((Context) mainScreen._instance.get());
                    break;
                case 3:
                    Utility.updateNeverShowSelfDestructDialog((Context) mainScreen._instance.get());
                    break;
                case 5:
                    Utility.updateNeverShowReadReceiptDialog((Context) mainScreen._instance.get());
                    break;
            }
        }
        // Only non-blank text is sent, and it is trimmed first.
        if (mainScreen.messageEditText.getText().toString().trim().length() != 0) {
            mainScreen.sendChatMessage(mainScreen.messageEditText.getText().toString().trim(), false);
        }
    }

    private void updateAutoDestructLayout() {
        if (Engage.autoDestruct && Utility.isautodestructionkLayoutVisible((Context) _instance.get())) {
            findViewById(R.id.auto_destruct_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.auto_destruct_cancel).setOnClickListener((View.OnClickListener) _instance.get());
            // The stored value defaults to "n". "r" means deleted once read by all.
            String isEnableAutoDestructItem = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getString("auto_destruct_value", "n");
            TextView selfDestructmsg = (TextView) findViewById(R.id.txt_auto_destrucation_message);

            if (isEnableAutoDestructItem.equalsIgnoreCase("r")) {
                selfDestructmsg.setText(getString(R.string.str_auto_destrucation_read_by_all));
            } else {
                // Any value other than "r" must be a whole number of hours. Integer division sets
                // the unit: "12" gives 0 and shows "12 hours", "36" gives 1 and shows "1 day",
                // "72" gives 3 and shows "3 days".
                int time = Integer.parseInt(isEnableAutoDestructItem) / 24;
                if (time < 1)//Show Hours message
                {
                    // Only the exact value "1" gets the singular hour text.
                    if (isEnableAutoDestructItem.equalsIgnoreCase("1")) {
                        selfDestructmsg.setText(String.format(getString(R.string.str_auto_destrucation), getString(R.string.str_hour)));
                    } else {
                        selfDestructmsg.setText(String.format(getString(R.string.str_auto_destrucation), isEnableAutoDestructItem + " " + getString(R.string.str_hours)));
                    }
                } else if (time == 1)//Show 1 day
                {
                    selfDestructmsg.setText(String.format(getString(R.string.str_auto_destrucation), getString(R.string.str_day)));
                } else {
                    //Show Days message.
                    selfDestructmsg.setText(String.format(getString(R.string.str_auto_destrucation), time + " " + getString(R.string.str_days)));
                }
            }
        } else {
            findViewById(R.id.auto_destruct_layout).setVisibility(View.GONE);
        }
    }

    //To print WebView
    @SuppressLint("NewApi")
    static void printWebView(MAComposeScreen mainScreen, WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PrintManager printManager = (PrintManager) mainScreen._instance.get().getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            String jobName = mainScreen.getString(R.string.app_name) + " Document";
            // The print job is kept in selectedAttachments.
            PrintJob printJob = printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());
            mainScreen.selectedAttachments.add(printJob);
        }
    }

    private void finishWithResult(int code) {
        if (code == Activity.RESULT_OK) {
            if (conv != null) {
                // A conversation with no messages, no last message and no update time ("0" or
                // null) is removed from the cache and deleted on a background thread.
                if (conv.convers.size() == 0 && conv.lastMessage == null) {
                    if (conv.updatedTime == null || conv.updatedTime.equals("0")) {
                        // An empty conversation is dropped when leaving the screen
                        MAConversationCache.getInstance().removeConversation(convId);
                        DeleteConversationThread deleteConversationTask = new DeleteConversationThread(this);
                        deleteConversationTask.start();
                    }
                }
            }
        } else {
            // Only non-OK results return the conversation id to the caller.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("convId", convId);
            setResult(code, returnIntent);
        }
        // Returning from a landing-page launch restores the saved drawer index, except for app
        // type 6.
        if(EngageApp.getAppType() != 6){
            if(fromLandingPage){
                MenuDrawer.setSelectedIndex(PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION));
            }
        }
        finish();
        UiUtility.endActivityTransition((Activity) _instance.get());
    }

    public static void updateRecordingUi(MAComposeScreen mainScreen, Chronometer chronometer) {
        long millis = SystemClock.elapsedRealtime() - mainScreen.recordingTimer.getBase();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        // Recording is capped at 30 seconds. At 30000 ms elapsed the recorder is stopped and the
        // release hint slides down 80dp and stays there.
        if (seconds >= 30) {
            mainScreen.findViewById(R.id.lyt_release_ro_send).getLayoutParams().height = UiUtility.dpToPx((Context) mainScreen._instance.get(),
                    180.0F);
            mainScreen.findViewById(R.id.transparent_bubble_view_video).setVisibility(View.VISIBLE);
            mainScreen.stopRecording();
            TranslateAnimation animation = new TranslateAnimation(
                    0f, 0f, 0f, UiUtility.dpToPx((Context) mainScreen._instance.get(), 80.0F));
            animation.setDuration(1000L);
            animation.setFillAfter(true);
            TextView txtRelease = (TextView) mainScreen.findViewById(R.id.txt_release);
            txtRelease.startAnimation(animation);
            txtRelease.setTextColor(mainScreen.getResources().getColor(R.color.white));
        }
    }

    private void handleExistingConversation(EngageUser colleague, String msg) {
        Log.d("MAComposeScreen", "handleExistingConversation() : BEGIN ");
        convId = colleague.conversationId;
        this.colleague = colleague;
        colleagueFelixID = colleague.id;
        bindConversation(MAConversationCache.getInstance().getConversationFromMaster(convId));
        if (conv == null) {
            // A missing conversation is created with both member ids and marked stale so its
            // history is fetched before anything is sent.
            bindConversation(MAConversationCache.getInstance().addChat(convId, new String[]{colleagueFelixID, Engage.myUser.id},
                    getApplicationContext(), true, true, this.colleague.name));
            if (conv != null) {
                conv.isDataStale = true;
                isRefreshRequired = false;
            }
        } else {
            // An existing but empty conversation is also treated as stale.
            if (!conv.isDataStale && conv.convers.size() == 0) {
                conv.isDataStale = true;
                isRefreshRequired = false;
            }
        }
        // The view is built before updateLastMessageId, which reads the bound conversation.
        initConversationView();
        updateLastMessageId();

        // A new, empty or stale conversation holds the message back (isMessageDeferred) instead of
        // sending it. It is sent at once only when cached messages exist and are current.
        if (conv.convers.size() == 0 || conv.isDataStale) {
            isMessageDeferred = true;
        } else {
            sendMessageToExistingConv(msg);
            isMessageDeferred = false;
        }
        Log.d("MAComposeScreen", "handleExistingConversation() : END ");
    }

    public static boolean onPresenceDrawableTouch(MAComposeScreen mainScreen, TextView presenceInfo, View v, MotionEvent event) {
        if (presenceInfo.getCompoundDrawables()[2] != null) {
            // A touch on the right-hand drawable opens the presence info screen
            boolean isDrawableClicked = event.getX() > presenceInfo.getWidth() - presenceInfo.getPaddingRight() - mainScreen.attachmentDrawable.getIntrinsicWidth();
            if (isDrawableClicked) {
                // Only ACTION_DOWN inside the drawable area opens the screen. Outside it, every
                // action, including MOVE and UP, calls handlePresenceInfoClick. All events are
                // consumed because the method always returns true.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent myIntent = new Intent((Context) mainScreen._instance.get(), PresenceInfoActivity.class);
                    mainScreen.isActivityPerformed = true;
                    mainScreen.startActivity(myIntent);
                    UiUtility.startActivityTransition((Activity) mainScreen._instance.get());
                }
            } else {
                mainScreen.handlePresenceInfoClick();
            }
        } else {
            mainScreen.handlePresenceInfoClick();
        }
        return true;
    }
    private Dialog optionsDialog;
	// Holds the EngageUser objects picked in request 1, in the order they were returned.


    private ArrayList pendingList;
    View specialMenuView;
    boolean isRecordingActive;
    /**
     * addMessageToList auto-scrolls to a new message only while this is 0 or -1. Any other stored
     * position keeps the user's place.
     */

	// A value of 0 or -1 makes attachment results 2 and 6 scroll toward the end before sending.

    private int lastScrollPosition;
    Handler delayHandler;
    // after a recording is sent, dropped or fails, the recording area goes back to idle
    Handler errorHandler = new Handler(message -> { resetRecordingViews(); return true; });

    /**
     * An offset of 0 puts the item at the top edge of the list.
     */
    public static void scrollToPosition(final MAComposeScreen ma, final int position) {
        ma.linearLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    public static void scrollToBottom(final MAComposeScreen ma) {
        if (ma.messageRecyclerView != null && ma.messageRecyclerView.getAdapter() != null) {
            // The layout manager is read again from the view before scrolling, and selection mode
            // is cleared.
            ma.linearLayoutManager = (LinearLayoutManager) ma.messageRecyclerView.getLayoutManager();
            ma.linearLayoutManager.scrollToPosition(ma.messageRecyclerView.getAdapter().getItemCount() - 1);
            ma.isSelectionMode = false;
        }
    }

    public static void showApiErrorHeader(final MAComposeScreen ma) {
        if (ma.adapter != null) {
            // RecyclerView throws if the adapter is notified while it is computing layout. In that
            // case the header update is skipped, and isErrorInApiCalling is left unchanged.
            if (ma.messageRecyclerView != null && !ma.messageRecyclerView.isComputingLayout()) {
                ma.isErrorInApiCalling = true;
                ma.adapter.setHeaderbar(true);
                // The header occupies position 0, so it is announced as an inserted row and then
                // refreshed.
                ma.adapter.notifyItemInserted(0);
                ma.adapter.notifyItemChanged(0);
            }
        }
    }

    static void fetchOldMessages(final MAComposeScreen ma) {
        Log.d("MAComposeScreen", "fetchOldMessages() BEGIN");

        // The id of the message at index 0 becomes the paging anchor. With no messages, the
        // previous lastMessageId is kept and may be null. Each request asks for 50 messages.
        if (ma.conv.convers.size() > 0) {
            MModel latestMessage = (MModel) ma.conv.getMessage(0);
            String messageId = latestMessage.id;
            ma.lastMessageId = messageId;
        }

        RequestUtility.sendOlderChatsRequest((ICacheModifiedListener) ma._instance.get(), ma.convId, ma.lastMessageId, 50, (Context) ma._instance.get(), ma.getIHttpTransactionListener());
        Log.d("MAComposeScreen", "fetchOldMessages() END");
    }

    public static void showHeaderBar(final MAComposeScreen ma) {
        if (ma.adapter != null && !ma.messageRecyclerView.isComputingLayout()) {
            ma.adapter.setHeaderbar(true);
            ma.adapter.notifyItemInserted(0);
        }
    }

    public static void onRemoveSpecialMenuClick(final MAComposeScreen ma, final Dialog dialog, final View view) {
        dialog.dismiss();
        ma.onSpecialMenuItemRemoved();
        ma.specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment);
        ImageViewCompat.setImageTintList(ma.specialMenuIcon, null);

        ma.specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);

        ma.specialMessageAdapter.refreshList();
    }

    public static void onResendMessageClick(final MAComposeScreen ma, final EngageMMessage message, final Dialog dialog, final View view) {
        if (Utility.isNetworkAvailable((Context) ma._instance.get())) {
            byte type = message.type;
            // Types 2 and 16 are retried through mHandler, after any queued file upload for the
            // message is removed. Other types are resent only when ackStatus is 1. Without a
            // network, the dialog just closes.
            if (type == 2 || type == 16) {
                if (message.mfile != null) {
                    TransactionQManager.getInstance().removeMessage(message);
                }
                Message mMessage = ma.mHandler.obtainMessage(2, -178, -178);
                ma.mHandler.sendMessage(mMessage);
            } else {
                if (message.ackStatus == 1) {
                    ma.resendMessage(message);
                }
            }
        }
        dialog.dismiss();
    }

    private void openAttachmentWithType(final int msgType) {
        if (attachmentPath != null) {
            String mimeType = "";
            // Codes 1000, 1001, 1002 and 1006 map to image, video, audio and any MIME type. Any
            // other code passes an empty type.
            if (msgType == 1000) {
                mimeType = "image/*";
            } else if (msgType == 1001) {
                mimeType = "video/*";
            } else if (msgType == 1002) {
                mimeType = "audio/*";
            } else if (msgType == 1006) {
                mimeType = "*/*";
            }
            FileUtility.openAttachmentWithFileFormat(attachmentPath, mimeType, (Context) _instance.get(), mHandler);
        }
    }

    private void deleteConversationAndFinish() {
        if (conv != null) {
            Utility.deleteConv((Context) BaseActivity.baseIntsance.get(), conv.id);
            if (null != colleague && null != colleague.conversationId) {
                if (colleague.conversationId.equals(conv.id)) {
                    MAColleaguesCache.getInstance().deleteUser(colleague.id, (Context) _instance.get());
                }
            }
        }
        // setResult must come before finish for the caller to receive 1015. The colleague entry is
        // removed only when its conversationId matches the deleted conversation.
        setResult(1015);
        isActivityPerformed = true;
        finish();
    }

    private void updateChatHeaderStatus() {
        if (chatHeaderView != null) {
            chatHeaderView.findViewById(R.id.progress_loader).setVisibility(View.GONE);
            if (null != colleague && null != colleague.conversationId && null != conv) {
                if (colleague.conversationId.equals(conv.id)) {
                    (chatHeaderView.findViewById(R.id.status_text)).setVisibility(View.VISIBLE);
                }
            }
        }
        hideDecryptingLoader();
    }

    public static void onCloseClick(final MAComposeScreen ma, final View view) {
        ma.toggleBottomSheet();
    }

    public static void onAttachClick(final MAComposeScreen ma, final View view) {
        ma.toggleBottomSheet();
    }

    /**
     * Returning true consumes the event, so the view's own touch handling does not run.
     */
    public static boolean onAttachTouch(final MAComposeScreen ma, final View view, final MotionEvent motionEvent) {
        ma.toggleBottomSheet();
        return true;
    }

    /**
     * Returning false lets the touch continue to the view's own handling after the keyboard is
     * shown.
     */
    public static boolean onComposeTouch(final MAComposeScreen ma, final View view, final MotionEvent motionEvent) {
        ma.showKeyBoardForNewConversation();
        return false;
    }

    // Shows the info icon on the presence view, or removes it, and sets the matching touch handler
    private void setupPresenceInfo(final TextView view) {
        if (!isRecordingActive) {
            // Index 2 of getCompoundDrawables is the right-hand drawable. When the view has none,
            // the info icon is used. While recording, the drawables are cleared and a different
            // touch handler is attached.
            if ((attachmentDrawable = view.getCompoundDrawables()[2]) == null) {
                attachmentDrawable = ContextCompat.getDrawable((Context) _instance.get(), R.drawable.info_icon);
            }
            findViewById(R.id.presence_info_view).setOnTouchListener(new ComposeTextTouchListener(this, view));
        } else {
            view.setCompoundDrawables(null, null, null, null);
            findViewById(R.id.presence_info_view).setOnTouchListener(new PresenceViewTouchListener(this));
        }
    }

    private void updateComposeLayout()
    {
        // Delete mode replaces the compose bar. Otherwise the compose views are restored only if
        // the message list exists. The large progress view is hidden in every case.
        if (isDelete) {
            findViewById(R.id.text_compose_layout).setVisibility(View.GONE);
            findViewById(R.id.delete_message_layout).setVisibility(View.VISIBLE);
            updateDeleteCount();
        } else if (findViewById(R.id.chat_messages_list) != null) {
                findViewById(R.id.chat_messages_list).setVisibility(View.VISIBLE);
                findViewById(R.id.text_compose_layout).setVisibility(View.VISIBLE);

                findViewById(R.id.delete_message_layout).setVisibility(View.GONE);
                findViewById(R.id.delete_message_layout).setOnClickListener(null);
            }
        findViewById(R.id.progress_large).setVisibility(View.GONE);
    }

    private void handleNewConversation(final String message) {
        Log.d("MAComposeScreen", "handleNewConversation() : BEGIN ");
        pendingList = recipientsTextView.getSelectedUsers();

        if (pendingList == null || pendingList.isEmpty()) {
            Utility.showHeaderToast((Context) _instance.get(), getResources().getString(R.string.str_enter_colleagues), Toast.LENGTH_SHORT);
            Log.d("MAComposeScreen", "handleNewConversation() : END ");
            return;
        }

        // Whitespace-only text stops here with a toast, even when an attachment is pending. The
        // attachment branch is reached only through this check.
        String msgToBeSent = messageEditText.getText().toString();
        if (msgToBeSent.trim().length() > 0) {

            EngageUser user = null;
            if (pendingList.size() == 1) {
                // The conversationId is read from the cached colleague, not from the selected
                // entry. An existing one-to-one conversation is reused instead of a new one being
                // created.
                user = MAColleaguesCache.getColleague(((EngageUser) pendingList.get(0)).id);
                if (user != null && user.conversationId != null && !user.conversationId.isEmpty()) {
                    handleExistingConversation(user, msgToBeSent);
                    return;
                }
            } else if (pendingList.size() == 2) {
                //check if the other person is the current user
                String myEmail = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getString("my email", "");
                if (((EngageUser) pendingList.get(0)).emailId.equals(myEmail)) {
                    user = (EngageUser) pendingList.get(1);
                } else if (((EngageUser) pendingList.get(1)).emailId.equals(myEmail)) {
                    user = (EngageUser) pendingList.get(0);
                }

                if (user != null) {
                    user = MAColleaguesCache.getColleague(user.id);
                }

                if (user != null && user.conversationId != null && !user.conversationId.isEmpty()) {
                    handleExistingConversation(user, msgToBeSent);
                    return;
                }
            }

            if (Utility.isNetworkAvailable(getApplicationContext())) {
                // The progress dialog depends on the message parameter, not on the edit text
                // checked above.
                if (message.trim().length() == 0) {
                    showProgressDialog();
                }
                if (attachmentPath != null) {
                    Log.d("MAComposeScreen", "sendAttachment new conversation() BEGIN");
                    // A blank attachment name queues nothing and shows a toast. If external
                    // storage is not mounted, nothing is queued and no message is shown.
                    if (attachmentName == null || !(attachmentName.trim().length() > 0)) {
                        Utility.showHeaderToast((Context) _instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
                    } else if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                        UploadTransaction uploadTransaction = null;
                        try {
                            // The user name is URL-encoded as UTF-8. Java always supports UTF-8,
                            // so the catch below is not expected to run; if it did, nothing would
                            // be queued.
                            String fUrl = "https://" + Engage.domain + "." + Engage.url + "/fu?attachment_type=IM&felix_id=" + Engage.felixId + "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8") + "&upload_type=UFO&get_response=Y";
                            String[] fileInfo = {fUrl, attachmentPath, "DEADBEEF", attachmentName};
                            uploadTransaction = new UploadTransaction(32, fileInfo, (IFileUploadListener) _instance.get(), null);
                            TransactionQManager.getInstance().addUploadAttToQueue(uploadTransaction);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("MAComposeScreen", "sendAttachment new conversation () END");
                } else {
                    String colleagueIdsList;
                    String participantsEmailList;
                    StringBuilder ids = new StringBuilder();
                    StringBuilder emails = new StringBuilder();
                    // Recipients with a positive numeric id, or found in colleaguesList, are sent
                    // by id. All others are sent by email. For example, ids 12 and 34 plus one
                    // user with an empty id give "12:34" in the id list and that user's email in
                    // the email list.
                    for (int i = 0; i < pendingList.size(); i++) {
                        long colleagueID = 0;
                        if (((EngageUser) pendingList.get(i)).id != null && !((EngageUser) pendingList.get(i)).id.isEmpty()) {
                            colleagueID = Long.parseLong(((EngageUser) pendingList.get(i)).id);
                        }
                        if (colleagueID > 0 || MAColleaguesCache.getUserFromList(MAColleaguesCache.colleaguesList, ((EngageUser) pendingList.get(i)).id) != null) {
                            ids.append(((EngageUser) pendingList.get(i)).id);
                            ids.append(":");
                        } else {
                            emails.append(((EngageUser) pendingList.get(i)).emailId);
                            emails.append(":");
                        }
                    }

                    colleagueIdsList = ids.toString();
                    // Drops the trailing separator, so "12:34:" becomes "12:34". An empty list
                    // stays empty.
                    if (!colleagueIdsList.isEmpty()) {
                        colleagueIdsList = colleagueIdsList.substring(0, colleagueIdsList.length() - 1);
                    }
                    participantsEmailList = emails.toString();
                    if (!participantsEmailList.isEmpty()) {
                        participantsEmailList = participantsEmailList.substring(0, participantsEmailList.length() - 1);
                    }
                    String completeMsgToSend = messageEditText.getText().toString();
                    RequestUtility.startOCNewConversationRequest((ICacheModifiedListener) _instance.get(), (Context) _instance.get(), colleagueIdsList, participantsEmailList, completeMsgToSend, message, pendingList.size(), "", "", "", getIHttpTransactionListener());
                }
            } else {
                handleNoNetworkMessage("");
            }
        } else {
            Utility.showHeaderToast((Context) _instance.get(), getResources().getString(R.string.str_enter_message), Toast.LENGTH_SHORT);
        }
        Log.d("MAComposeScreen", "handleNewConversation() : END ");
    }

    private void resetEditLayout() {
        findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
        setTalkSelected(false);

        specialMenuView.findViewById(R.id.talk_divider_view).setVisibility(View.GONE);
        specialMenuView.findViewById(R.id.add_talk_layout).setBackgroundResource(0);
        BottomSheetBehavior.from(findViewById(R.id.layout_bottom_sheet)).setState(BottomSheetBehavior.STATE_HIDDEN);

        findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
    }

    private void hideAttachmentPopup() {
        Log.d("MAComposeScreen", "hideAttachmentPopup() BEGIN");
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        Log.d("MAComposeScreen", "hideAttachmentPopup() BEGIN");
    }

    private void postMessageListUpdate() {
        if (messageRecyclerView != null) {
            // Posting to the list runs the update on the UI thread after the work already queued
            // there. Nothing is posted before the list exists.
            messageRecyclerView.post(new MAComposeRefreshRunnable(this, 0));
        }
    }

    private boolean prepareVideoRecorder() {
        try {
            if (mediaRecorder != null) {
                List<Camera.Size> videoSize;
                // getSupportedVideoSizes returns null on devices with no separate video sizes, so
                // preview sizes are used instead.
                if (camera.getParameters().getSupportedVideoSizes() != null) {
                    videoSize = camera.getParameters().getSupportedVideoSizes();
                } else {
                    videoSize = camera.getParameters().getSupportedPreviewSizes();
                }

                // The camera must be unlocked before setCamera so MediaRecorder can take it over.
                // The catch blocks lock it again so the preview keeps working after a failed
                // prepare.
                camera.unlock();
                mediaRecorder.setCamera(camera);
                mediaRecorder.setOnInfoListener((MediaRecorder.OnInfoListener) _instance.get());
                // MediaRecorder needs this order: sources, then output format, then encoders, size
                // and frame rate, then output file, then prepare. Any other order throws
                // IllegalStateException, which the first catch block handles.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediaRecorder.setOrientationHint(this.cameraOrientation);

                // The target is 1920 by 720. Its width and height go straight to setVideoSize, so
                // the chosen size must not be null.
                Camera.Size mSize = Utility.getOptimalPreviewSize(videoSize, 1920, 720);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // At 1,500,000 bits per second, a full 30-second clip is about 45,000,000 bits,
                // roughly 5.6 MB of video before audio and container overhead.
                mediaRecorder.setVideoEncodingBitRate(1500000);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setVideoSize(mSize.width, mSize.height);
                mediaRecorder.setVideoFrameRate(30);

                // The limit is 30000 ms, which is 30 seconds. When it or the file-size cap is
                // reached, the recorder reports to the OnInfoListener set above, which is this
                // screen.
                mediaRecorder.setMaxDuration(30000);
                mediaRecorder.setMaxFileSize(Constants.MAX_FILE_SIZE_RECORD);

                File videoFile = FileUtility.getCameraDocsFolder((Activity) _instance.get(), 2);

                if (!videoFile.exists()) {
                    videoFile.mkdirs();
                }

                // audioFilePath holds the video output path here as well. stopVideoRecording sets
                // it to an empty string when the clip is discarded.
                audioFilePath = (videoFile.getAbsolutePath() + "/" + FileUtility.getAttachmentFileName(2));
                mediaRecorder.setOutputFile(audioFilePath);
                mediaRecorder.prepare();
            } else {
                mediaRecorder = null;
                MAToast.makeText((Context) _instance.get(), R.string.str_error_camera_start, Toast.LENGTH_LONG);
                Message message = new Message();
                errorHandler.sendMessage(message);
            }
            return true;
        } catch (IllegalStateException e) {
            MAToast.makeText((Context) _instance.get(), R.string.str_error_camera_start, Toast.LENGTH_LONG);
            releaseMediaRecorder();
            if (this.camera != null) {
                this.camera.lock();
            }

            Message message = new Message();
            errorHandler.sendMessage(message);
            return false;
        } catch (IOException e) {
            MAToast.makeText((Context) _instance.get(), R.string.str_error_camera_start, Toast.LENGTH_LONG);
            releaseMediaRecorder();
            if (this.camera != null) {
                this.camera.lock();
            }
            Message message = new Message();
            errorHandler.sendMessage(message);
            return false;
        }
    }

    public static void scrollToLastPosition(final MAComposeScreen ma) {
        int lastScrollPosition = ma.lastScrollPosition;
        if (lastScrollPosition == 0 || lastScrollPosition == -1) {
            if (ma.messageRecyclerView != null) {
                int lastVisibleItemPosition = ma.adapter.getItemCount() - 1;
                if (lastVisibleItemPosition < 0) {
                    ma.messageRecyclerView.smoothScrollToPosition(ma.adapter.getItemCount());
                }
            }
        }
    }

    static void stopAudioRecording(final MAComposeScreen ma, final boolean send) {
        Log.d("MAComposeScreen", "stopAudioRecording() - START ");
        try {
            if (ma.mediaRecorder != null) {
                ma.isRecording = false;
                // stop recording and release the recorder
                ma.releaseMediaRecorder();

                // Removes any pending recordHandler callback so it cannot fire after the recorder
                // has been released.
                ma.recordHandler.removeCallbacks(ma.pendingRunnable);
                ma.recordingTimer.stop();

                // Elapsed time is measured from the chronometer base and truncated to whole
                // seconds. For example, base 10,000 ms and stop at 10,800 ms gives 800 ms, which
                // is 0 s, so the clip is not sent and errorHandler gets a message instead.
                long timeWhenStopped = SystemClock.elapsedRealtime() - ma.recordingTimer.getBase();
                long seconds = TimeUnit.MILLISECONDS.toSeconds(timeWhenStopped);

                // A clip is sent only when send is set, the file exists with non-zero length, and
                // it lasted at least one whole second. Every other case goes to the discard branch
                // below.
                if (send && ma.recordingFile != null && ma.recordingFile.length() != 0) {
                    if (seconds >= 1) {
                        ma.attachRecordedAudio();
                    } else {
                        Message message = new Message();
                        ma.errorHandler.sendMessage(message);
                    }
                } else {
                    if (ma.recordingFile.exists()) {
                        ma.recordingFile.delete();
                    }
                    ma.recordingFile = null;
                    ma.animateDeleteIcon(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("MAComposeScreen", "stopAudioRecording() - END ");
    }

    static void stopVideoRecording(final MAComposeScreen ma, final boolean send) {
        if (ma.mediaRecorder != null) {

            // stop recording and release camera
            try {
                // The recorder is released before the preview is stopped and the camera is locked
                // again. This reverses the unlock done in prepareVideoRecorder.
                ma.isRecording = false;
                ma.recordingTimer.stop();
                ma.recordHandler.removeCallbacks(ma.pendingRunnable);
                ma.releaseMediaRecorder();
                ma.camera.setPreviewCallback(null);
                ma.camera.stopPreview();
                ma.camera.lock();

                if (send) {
                    ma.sendVideoMessage();
                } else {
                    ma.audioFilePath = "";
                    ma.animateDeleteIcon(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This hides the sheet completely rather than leaving a collapsed peek.
     */
    private void collapseBottomSheet() {
        attachmentSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    View rootView;
    private SeekBar progressBar;
    private WaveFormView waveForm;
    private int pendingCount;
    boolean stateFlag;

    /**
     * Builds one share payload from the messages chosen in the adapter. Message texts are joined
     * with "\n": two texts "a" and "b" plus one downloaded file give "a\nb", count 3 and one URI.
     */
    static void shareSelectedMessages(MAComposeScreen activity) {
        MessageListRecyclerView adapter = activity.adapter;
        if (adapter != null) {
            ArrayList<EngageMMessage> msgs = adapter.getToBeDeleteMessage();
            int size = msgs.size();
            int count = 0;
            String textData = "";
            ArrayList<Uri> mFileUri = new ArrayList<>();
            ArrayList<String> fileLocalUri = new ArrayList<>();
            boolean isBulkDownloadRequired = false;
            for (int i = 0; i <= size - 1; i++) {
                EngageMMessage mMessage = msgs.get(i);
                // The type groups differ in what they add. 6, 7, 11 and 12 add text only, 9 and 10
                // add text plus a URI once downloaded, and 13 to 16 add text plus a local path.
                // Any other type is ignored and not counted.
                switch (mMessage.bubbleUIFileType) {
                    case 6:
                    case 7:
                    case 12:
                    case 11:
                        if (mMessage.toString() != null && mMessage.toString().length() != 0) {
                            if (textData.length() == 0) {
                                textData = mMessage.toString();
                            } else {
                                textData = textData + "\n" + mMessage.toString();
                            }
                        }
                        count = count + 1;
                        break;

                    case 10:
                    case 9:
                        if (mMessage.toString() != null && mMessage.toString().length() != 0) {
                            if (textData.length() == 0) {
                                textData = mMessage.toString();
                            } else {
                                textData = textData + "\n" + mMessage.toString();
                            }
                        }
                        // Text is appended even when the file is not downloaded, but the message
                        // is only counted when its file URI is added.
                        if (mMessage.mfile.isDownloaded) {
                            File mFile = new File(mMessage.mfile.localStorageDownloadedPath);
                            Uri contentUri;
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                contentUri = Utility.getFileProvider((Context) activity._instance.get(), mFile);
                            } else {
                                contentUri = Uri.fromFile(mFile);
                            }
                            mFileUri.add(contentUri);
                            count = count + 1;
                        }
                        break;
                    case 15:
                    case 16:
                    case 13:
                    case 14:
                        // Messages in this group without a local path add neither text nor count.
                        if (mMessage.mfile.localStorageDownloadedPath != null && mMessage.mfile.localStorageDownloadedPath.length() != 0) {
                            String attachmentMsg = mMessage.toString();
                            if (attachmentMsg != null && attachmentMsg.length() != 0) {
                                if (textData.length() == 0) {
                                    textData = mMessage.toString();
                                } else {
                                    textData = textData + "\n" + mMessage.toString();
                                }
                            }
                            fileLocalUri.add(mMessage.mfile.localStorageDownloadedPath);
                            count = count + 1;
                            isBulkDownloadRequired = true;
                        }
                        break;

                }
            }

            // The bulk flag is set only in the path-collecting group, so it is always false on
            // this direct share branch.
            if (fileLocalUri.size() == 0)
                activity.shareConversation(count, textData, mFileUri, isBulkDownloadRequired);
            else {
                // The task gets its inputs by position: text, URI list, bulk flag, path list,
                // count. Changing this order changes what each index holds.
                ArrayList<Object> obj = new ArrayList<>();
                obj.add(textData);
                obj.add(mFileUri);
                obj.add(isBulkDownloadRequired);
                obj.add(fileLocalUri);
                obj.add(count);
                activity.new AttachmentPreparationTask().execute(obj);
            }
        }
    }
	
	/**
	 * Listeners are detached before reset and release, so no info or error callback reaches the
	 * activity during teardown. Clearing the field makes repeat calls no-ops and forces a new
	 * recorder next time.
	 */
	private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
        	mediaRecorder.setOnErrorListener(null);
        	mediaRecorder.setOnInfoListener(null);
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Group conversations render their own header. Otherwise the other member is resolved and the
     * colleague header is drawn. conv is read here before any null check, so it must be set before
     * this is called.
     */
    public static void renderHeader(MAComposeScreen activity) {
        if (activity.conv.isGroup) {
            activity.renderConversationHeader(activity.conv);
        } else {
            activity.loadColleagueForConversation(activity.conv);
        }
        if (activity.conv != null && activity.isDelete) {

        } else {

        }
        activity.updateTypingIndicators();
    }

    /**
     * Fills the status line and presence icon for a one-to-one chat. When the app type is 6, the
     * right drawer is filled too. A null colleague only hides the status line.
     */
    private void renderColleagueHeader(EngageUser colleague) {
        Log.d("MAComposeScreen", "renderHeaderContents(colleague) BEGIN");
        if (chatHeaderView != null) {
            TextView txt = chatHeaderView.findViewById(R.id.status_text);
            if (colleague == null) {
                txt.setVisibility(View.GONE);
                if (EngageApp.getAppType() == 6) {
                    setRightDrawerPresenceText(8, "", null);
                }
            } else {
                // The conversation name wins over the colleague name when it is non-empty, so
                // conv.name must not be null here.
                if (conv != null && conv.name.length() != 0) {
                    ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setText(conv.name);
                } else {
                    ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setText(colleague.name);
                }
                chatHeaderView.findViewById(R.id.progress_loader).setVisibility(View.GONE);
                txt.setVisibility(View.VISIBLE);
                String presenceFlash = getResources().getString(R.string.str_active_now);
                // An activeAt of -1 means no activity time, and a separate branch handles that
                // case.
                if (colleague.activeAt != -1) {
                    String tempString = TimeUtility.formatActiveAtTime(colleague.activeAt, true);
                    // With this flag set, a custom status (model or non-empty string) takes
                    // priority over the activity time. Without either, presenceStr is used.
                    if (isRecordingActive) {
                        String customStatusData = colleague.presenceStr;
                        if (colleague.customStatusModel != null) {
                            customStatusData = getCustomStatusText(colleague);
                        } else if (colleague.customStatus != null && !colleague.customStatus.isEmpty()) {
                            customStatusData = getCustomStatusText(colleague);
                        } else if (tempString.length() != 0) {
                            String activeTime = TimeUtility.formatActiveAtTime(colleague.activeAt, false);
                            if (colleague.presence == 2) {
                                // For presence 2 the "ago" word is removed first, so the time fits
                                // inside the offline-since format string.
                                activeTime = activeTime.replace(getString(R.string.str_ago), "");

                                customStatusData = String.format(getString(R.string.str_offline_since), activeTime);
                            } else if (colleague.presence == 6) {
                                customStatusData = getString(R.string.str_active) + " " + activeTime;
                            }
                        }
                        txt.setText(customStatusData);
                        if (EngageApp.getAppType() == 6) {
                            if (tempString.length() != 0) {
                                customStatusData = getString(R.string.str_active) + " " + TimeUtility.formatActiveAtTime(colleague.activeAt, false);
                                setRightDrawerPresenceText(0, customStatusData, ContextCompat.getDrawable((Context) _instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                            } else if ((colleague.presence == 2) || (colleague.presence == 6) || (colleague.presence == -1)) {
                                setRightDrawerPresenceText(0, colleague.presenceStr, ContextCompat.getDrawable((Context) _instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                            } else {
                                setRightDrawerPresenceText(0, presenceFlash, ContextCompat.getDrawable((Context) _instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                            }
                        }
                    } else {
                        // When a formatted time exists, this path leaves the status text unchanged
                        // and only updates the drawer.
                        if (tempString.length() != 0) {
                            if (EngageApp.getAppType() == 6) {
                                setRightDrawerPresenceText(0, getString(R.string.str_active) + " " + TimeUtility.formatActiveAtTime(colleague.activeAt, false), ContextCompat.getDrawable((Context) _instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                            }
                        } else if ((colleague.presence == 2) || (colleague.presence == 6) || (colleague.presence == -1)) {
                            txt.setText(colleague.presenceStr);
                            if (EngageApp.getAppType() == 6) {
                                setRightDrawerPresenceText(0, colleague.presenceStr, ContextCompat.getDrawable((Context) _instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                            }
                        } else {
                            txt.setText(presenceFlash);
                            if (EngageApp.getAppType() == 6) {
                                setRightDrawerPresenceText(0, presenceFlash, ContextCompat.getDrawable((Context) _instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                            }
                        }
                    }
                } else {
                    if (EngageApp.getAppType() == 6) {
                        if (colleague.presence == 2) {
                            // In this branch, presence 2 is shown with the invited string.
                            if (colleague.activeAt == -1) {
                                txt.setText(getString(R.string.str_invited));
                                setRightDrawerPresenceText(0, getString(R.string.str_invited), ContextCompat.getDrawable((Context) _instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                            } else {
                                txt.setText(colleague.presenceStr);
                                setRightDrawerPresenceText(0, colleague.presenceStr, ContextCompat.getDrawable((Context) _instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                            }
                        } else if (colleague.presence == 6) {
                            txt.setText(colleague.presenceStr);
                            setRightDrawerPresenceText(0, colleague.presenceStr, ContextCompat.getDrawable((Context) _instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                        } else {
                            txt.setText(presenceFlash);
                            setRightDrawerPresenceText(0, presenceFlash, ContextCompat.getDrawable((Context) _instance.get(), UiUtility.getPresenceStatusIcon(colleague)));
                        }
                    } else {
                        if (colleague.presence == 2 || colleague.presence == 6) {
                            txt.setText(colleague.presenceStr);
                        } else {
                            txt.setText(presenceFlash);
                        }
                    }
                }
                setPresenceTextColor();
                Drawable mDrawable;
                mDrawable = ContextCompat.getDrawable((Context) _instance.get(), UiUtility.getPresenceStatusIcon(colleague));
                // The presence icon is scaled to a square of presence_width on both sides.
                mDrawable = Utility.scaleDrawable(mDrawable, (int) getResources().getDimension(R.dimen.presence_width),
                        (int) getResources().getDimension(R.dimen.presence_width));
                // With the flag set, the icon sits to the right of the name. Otherwise it sits to
                // the left of the status text.
                if (isRecordingActive) {
                    ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setCompoundDrawables(null, null, mDrawable, null);

                } else {
                    txt.setCompoundDrawables(mDrawable, null, null, null);
                }
            }
        }

        // The drawer is refreshed for app type 6 or ad-hoc groups even when colleague is null, so
        // it clears stale data.
        if (EngageApp.getAppType() == 6 || (conv != null && Utility.isAdhocGroup(conv))) {
            setProfileImage(colleague);
            if (colleague != null) {
                setRightDrawerCustomStatus();
                if (conv != null && conv.name.length() != 0) {
                    setRightDrawerProfileName(conv.name);
                } else {
                    setRightDrawerProfileName(colleague.name);
                }
            } else {
                setRightDrawerCustomStatus();
            }
        }
        Log.d("MAComposeScreen", "renderHeaderContents(colleague) END");
    }


    public static void onViewClick(MAComposeScreen activity, View view) {
        activity.onClick(view);
    }

    /**
     * Switches the recording overlay to the audio layout. The card grows to 190x160 dp, the audio
     * delete target and bubble are shown, and video controls are hidden. pendingCount restarts at
     * 0.
     */
    static void setupRecordingLayout(final MAComposeScreen activity) {
        activity.pendingCount = 0;
        View cardView = activity.findViewById(R.id.card_view);
        cardView.getLayoutParams().width = UiUtility.dpToPx((Context) activity._instance.get(), 190);
        cardView.getLayoutParams().height = UiUtility.dpToPx((Context) activity._instance.get(), 160);
        activity.findViewById(R.id.preview).setPadding(0, UiUtility.dpToPx((Context) activity._instance.get(), 40), 0, 0);
        activity.findViewById(R.id.lyt_delete_audio).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.lyt_delete_video).setVisibility(View.GONE);
        activity.findViewById(R.id.start_video_recording).setVisibility(View.GONE);
        // Both invisible zones need a drag listener, so a drag released over either is handled.
        activity.findViewById(R.id.invisible_audio).setOnDragListener(activity.new InvisibleDragListener());
        activity.findViewById(R.id.invisible_video).setOnDragListener(activity.new InvisibleDragListener());
        activity.findViewById(R.id.lyt_audio_bubble).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.lyt_video_bubble).setVisibility(View.GONE);
        ((ImageView) activity.findViewById(R.id.start_audio_recording)).setImageResource(R.drawable.audio_pressed);
        ImageView imgDrag = (ImageView) activity.findViewById(R.id.img_drag);
        imgDrag.setVisibility(View.VISIBLE);
        imgDrag.setRotation(180);
        imgDrag.setPadding(0, 0, 0, UiUtility.dpToPx((Context) activity._instance.get(), 10));
        activity.findViewById(R.id.txt_record_hint).setVisibility(View.GONE);
        activity.findViewById(R.id.txt_msg_typ).setVisibility(View.GONE);
        activity.findViewById(R.id.lyt_release_ro_send).setBackgroundColor(activity.getResources().getColor(R.color.translucent_100));
        TextView txtRecord = ((TextView) activity.findViewById(R.id.txt_release));
        txtRecord.setAnimation(null);
        txtRecord.setTextColor(activity.getResources().getColor(R.color.gray_holo_dark));
        activity.findViewById(R.id.transparent_bubble_view_video).setVisibility(View.GONE);
        activity.findViewById(R.id.transparent_bubble_view_audio).setVisibility(View.GONE);
    }

    /**
     * The real conversation name is shown for app type 6, ad-hoc groups, or when opened with
     * "fromInfo" or "FROM_NOTIFICATION" extras. Every other case shows the generic messenger
     * title.
     */
    private void renderConversationHeader(MConversation conv) {
        Log.d("MAComposeScreen", "renderHeaderContents(MConversation) BEGIN");
        Log.d("MAComposeScreen", "renderHeaderContents(MConversation) conv " + conv);
        if (conv != null && chatHeaderView != null) {
            if (EngageApp.getAppType() == 6) {
                ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setText(conv.name);
            } else if (Utility.isAdhocGroup(conv)) {
                ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setText(conv.name);
            } else if (getIntent() != null && getIntent().getExtras() != null &&
                    (getIntent().getExtras().containsKey("fromInfo") || getIntent().getExtras().containsKey("FROM_NOTIFICATION"))) {
                ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setText(conv.name);
            } else {
                ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setText(getString(R.string.str_messenger));
            }
            Log.i("MAComposeScreen", "renderHeaderContents :: conv url ---" + conv.profileImageUrl);
            // The mute icon appears only for muted groups. Its clicks go to this activity.
            if (conv.isGroup && conv.isMute) {
                chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.VISIBLE);
                chatHeaderView.findViewById(R.id.mute_img).setOnClickListener((View.OnClickListener) _instance.get());
            } else {
                chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
            }
        }
        // Conversation headers never show a status line, even when conv is null.
        if (chatHeaderView != null) {
            ((TextView) chatHeaderView.findViewById(R.id.status_text)).setVisibility(View.GONE);
        }

        if (EngageApp.getAppType() == 6 || (conv != null && Utility.isAdhocGroup(conv))) {
            setProfileImage(conv);
            setRightDrawerPresenceText(8, null, null);
            setRightDrawerCustomStatus();
            if (conv != null) {
                setRightDrawerProfileName(conv.name);
            }
        }
        Log.d("MAComposeScreen", "renderHeaderContents(MConversation) END");
    }

    /**
     * Rebinds the whole list to conv, for changes that may touch any row (a removed message, a
     * merged history). Skipped while the list computes its layout, as the other refreshes are.
     */
    void refreshConversation() {
        if (adapter != null && messageRecyclerView != null && !messageRecyclerView.isComputingLayout()) {
            adapter.setMessageData(conv);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Listener of the recording preview's delete animation; ClearImageFilterRunnable reaches the
     * screen through it to reset the recording views.
     */
    abstract class ComposeScreenAnimationListener implements Animation.AnimationListener {
        final MAComposeScreen composeScreen = MAComposeScreen.this;
    }

    /** Hides the special-message sheet; the same button opens it again. */
    private void closeSpecialMenuSheet() {
        attachmentSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /** Leaves message selection: empties the selection lists and restores the footer. */
    private void exitDeleteMode() {
        clearSelection(this);
    }

    /** Scrolls to the newest message once the list has laid out its rows. */
    void scrollAfterLayout() {
        if (messageRecyclerView != null && adapter != null) {
            messageRecyclerView.post(() -> scrollToBottomUnlessComputingLayout(this));
        }
    }

    private void handleListRefresh() {
        refreshConversation();
    }

    private void onMessageSent() {
        scrollAfterLayout();
    }

    private void onTextMessageSent() {
        clearMessageEditText();
    }

    /** Drops the special-message choice made for the message just sent. */
    private void clearComposeExtras() {
        onSpecialMenuItemRemoved();
    }

    /** An attachment screen came back without a file: nothing stays attached. */
    private void clearUnsentAttachment() {
        clearAttachment();
    }

    private void hideAttachmentSheet() {
        closeAttachmentSheet();
    }

    private void initConversationView() {
        setupChatList();
    }

    private void refreshPresenceIndicator() {
        showPresenceInfo();
    }

    /** The attach button and the sheet's close button: opens a hidden sheet, else closes it. */
    void toggleBottomSheet() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            collapseBottomSheet();
        }
    }

    /** The conversation was reloaded from the master cache: bind the list to it. */
    private void updateConversation(MConversation updated) {
        if (updated != null) {
            conv = updated;
            refreshConversation();
        }
    }

    /** The header's menu depends on the colleague just loaded. */
    private void updateHeaderOptions() {
        invalidateOptionsMenu();
    }

    /**
     * The conversation can no longer be used here (deleted, or this user was removed): the screen
     * closes with result 1015, as it does when the user leaves the conversation.
     */
    private void leaveConversation() {
        isActivityPerformed = true;
        setResult(1015);
        finish();
    }

    /**
     * An error answer that carries a status (the conversation was deleted, or this user can no
     * longer post in it): after the toast, the screen leaves the conversation.
     */
    private void handleErrorStatus() {
        leaveConversation();
    }

    /** Nothing typed or attached stays in the composer after leaving. */
    private void resetComposer() {
        clearAttachment();
    }

    /** The header opens the conversation's details in the right drawer. */
    private void handleToolbarClick() {
        toggleRightDrawer();
    }

    public static void refreshMessages(MAComposeScreen activity) {
        // Notifying a RecyclerView while it computes layout throws IllegalStateException, so the
        // refresh is skipped in that state.
        if (!activity.messageRecyclerView.isComputingLayout()) {
            activity.adapter.setMessageData(activity.conv);
            activity.adapter.notifyItemInserted(activity.adapter.getItemCount());
        }
    }

    private void loadColleagueForConversation(MConversation conv) {
        // At least two members are needed. If the first member is the current user, the second one
        // is taken as the colleague.
        if (conv != null && conv.members != null && !conv.members.isEmpty()) {
            if (conv.members.size() < 2)
                return;
            MMember mem = (MMember) conv.members.get(0);
            if (((MModel) mem.user).id.equals(Engage.felixId))
                mem = (MMember) conv.members.get(1);

            // The colleague comes from the cache and may be null, which renderColleagueHeader
            // handles by hiding the status.
            colleague = (EngageUser) MAColleaguesCache.master.get(((MModel) mem.user).id);
            renderColleagueHeader(colleague);
            colleagueFelixID = ((MModel) mem.user).id;
        }
    }

    /**
     * Starts a voice recording. Playback is stopped, the timer and waveform are reset and shown,
     * and the recorder is configured, prepared and started.
     */
    static void startAudioRecording(final MAComposeScreen activity) {
        try {
            // Any audio playing is stopped first, so playback and recording do not run together.
            AudioExoService.Companion.stopPlaying((Activity) activity._instance.get());
            activity.progressBar = activity.findViewById(R.id.seekBar);
            activity.recordingTimer = activity.findViewById(R.id.txt_timer_start);
            activity.recordingTimer.setVisibility(View.VISIBLE);
            activity.recordingTimer.stop();
            // Setting the base to now makes the chronometer start from zero.
            activity.recordingTimer.setBase(SystemClock.elapsedRealtime());
            activity.pendingCount = 0;
            activity.waveForm = (WaveFormView) activity.findViewById(R.id.wave);
            activity.waveForm.setBackgroundColor(activity.getResources().getColor(R.color.white));
            TextView siz = activity.findViewById(R.id.txt_timer_end);
            Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(20);
            activity.waveForm.setVisibility(View.VISIBLE);
            activity.progressBar.setVisibility(View.VISIBLE);
            siz.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.preview).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.arrow_up).setVisibility(View.VISIBLE);
            activity.mediaRecorder = new MediaRecorder();
            activity.mediaRecorder.reset();
            activity.isRecording = true;

            // After 30 000 ms the recorder stops itself and reports it to the info listener set
            // below, which is this activity.
            activity.mediaRecorder.setMaxDuration(30 * 1000);
            activity.progressBar.setMax(26355);
            activity.progressBar.setProgress(0);
            activity.mediaRecorder.setOnInfoListener((MediaRecorder.OnInfoListener) activity._instance.get());
            activity.recordingFile = new File(FileUtility.getTempDocsFolder((Activity) activity._instance.get()), FileUtility.getAttachmentFileName(3));
            // Source, format and output file must be set before prepare(), and prepare() must come
            // before start(), per the MediaRecorder state order.
            Utility.setAudioRecording(activity.recordingFile, activity.mediaRecorder);
            activity.mediaRecorder.prepare();
            activity.recordingTimer.setOnChronometerTickListener(new ComposeChronometerTickListener(activity, 0));
            activity.mediaRecorder.start();
            // The pending runnable first runs 100 ms after recording starts.
            activity.recordHandler.postDelayed(activity.pendingRunnable, 100L);
            activity.recordingTimer.start();

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	private MediaRecorder recorder;
	private File file;
	private Handler recordAudioHandler;
	private int audioSlot = 1; // pendingCount while a video records (an audio recording's is 0): the two apart
	Handler messageHandler;

	static void showVideoRecordingLayout(final MAComposeScreen instance) {
		instance.pendingCount = instance.audioSlot;
		ViewGroup.LayoutParams params = instance.findViewById(R.id.card_view).getLayoutParams();
		// The preview card is set to 150 x 200 dp.
		params.width = UiUtility.dpToPx((Context) instance._instance.get(), 150.0F);
		params.height = UiUtility.dpToPx((Context) instance._instance.get(), 200.0F);

		instance.findViewById(R.id.preview).setPadding(0, 0, 0, 0);
		instance.findViewById(R.id.lyt_delete_video).setVisibility(View.VISIBLE);
		instance.findViewById(R.id.lyt_delete_audio).setVisibility(View.GONE);
		instance.findViewById(R.id.start_audio_recording).setVisibility(View.GONE);
		instance.findViewById(R.id.lyt_audio_bubble).setVisibility(View.GONE);
		instance.findViewById(R.id.lyt_video_bubble).setVisibility(View.VISIBLE);

		// Both invisible drop targets get a new drag listener each time this layout is shown.
		instance.findViewById(R.id.invisible_audio).setOnDragListener(instance.new InvisibleDragListener());
		instance.findViewById(R.id.invisible_video).setOnDragListener(instance.new InvisibleDragListener());
		((ImageView) instance.findViewById(R.id.start_video_recording)).setImageResource(R.drawable.video_pressed);
		ImageView mimgDrag = (ImageView) instance.findViewById(R.id.img_drag);
		mimgDrag.setVisibility(View.VISIBLE);
		mimgDrag.setRotation(0.0F);
		mimgDrag.setPadding(0, UiUtility.dpToPx((Context) instance._instance.get(), 10.0F), 0, 0);
		instance.findViewById(R.id.txt_record_hint).setVisibility(View.GONE);
		instance.findViewById(R.id.txt_msg_typ).setVisibility(View.GONE);
		// The preview stays hidden until startRecording makes it visible.
		instance.findViewById(R.id.preview).setVisibility(View.INVISIBLE);
		instance.findViewById(R.id.arrow_up).setVisibility(View.INVISIBLE);
		instance.findViewById(R.id.lyt_release_ro_send).setBackgroundResource(R.drawable.talk_video_gradient);
		TextView mTxt_release = (TextView) instance.findViewById(R.id.txt_release);
		mTxt_release.setTextColor(instance.getResources().getColor(R.color.white));
		mTxt_release.setAnimation(null);

		instance.findViewById(R.id.transparent_bubble_view_video).setVisibility(View.GONE);
		instance.findViewById(R.id.transparent_bubble_view_audio).setVisibility(View.GONE);
	}

	private void resendMessage(EngageMMessage message) {
		// A null creatorID counts as not mine.
		boolean isMine = conv.creatorID != null && conv.creatorID.equals(Utility.getFelixID((Context) _instance.get()));
		// Resending needs two gates to pass: the conversation's IM permission and its
		// important-message permission. Each passes for a domain admin, for ANY_USER, or for
		// ONLY_ADMIN_GROUP_CREATOR when the user created the conversation or is a team admin.
		// Otherwise nothing happens and the ack status stays as it was.
		if (Utility.isDomainAdmin((Context) _instance.get()) || conv.imPermission.equalsIgnoreCase(Constants.ANY_USER) || (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isMine || conv.isTeamAdmin))) {
			if (Utility.isDomainAdmin((Context) _instance.get()) || conv.importantMsgPermission.equalsIgnoreCase(Constants.ANY_USER) || (conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isMine || conv.isTeamAdmin))) {
				// The ack status is reset to 0 and the row redrawn before the send starts.
				message.ackStatus = 0;
				if (adapter != null) adapter.notifyListItemChanged(message);
				// The payload bytes are turned back into a string with the platform default
				// charset, the same one used by getBytes when the message was built.
				sendMessageToServer(new String(message.data), message);
			}
		}
	}

	public static void scrollToBottomUnchecked(MAComposeScreen instance) {
		instance.linearLayoutManager = (LinearLayoutManager) instance.messageRecyclerView.getLayoutManager();
		// An empty adapter yields position -1.
		instance.linearLayoutManager.scrollToPosition(instance.adapter.getItemCount() - 1);
	}

	static void startRecording(MAComposeScreen instance) {
		try {
			// Any audio playing through AudioExoService stops before capture starts.
			AudioExoService.Companion.stopPlaying((Activity) instance._instance.get());
			instance.cameraPreview.setKeepScreenOn(true);
			instance.cameraPreview.addCallback();
			// Without a camera only a toast is shown, and isRecording stays false.
			if (Utility.hasCamera((Context) instance._instance.get())) {
				instance.isRecording = true;
				instance.mediaRecorder = new MediaRecorder();
				instance.findViewById(R.id.preview).setVisibility(View.VISIBLE);
				instance.findViewById(R.id.arrow_up).setVisibility(View.VISIBLE);
				instance.recordingTimer = (Chronometer) instance.findViewById(R.id.txt_timer_start);
				instance.recordingTimer.setVisibility(View.VISIBLE);
				// Stopping and rebasing makes the timer count from this recording, not from an
				// earlier one.
				instance.recordingTimer.stop();
				instance.recordingTimer.setBase(SystemClock.elapsedRealtime());

				instance.progressBar = (SeekBar) instance.findViewById(R.id.seekBar);
				// The bar restarts at 0 on a 0..30000 scale.
				instance.progressBar.setMax(30000);
				instance.progressBar.setProgress(0);
				instance.progressBar.setVisibility(View.VISIBLE);
				final int index = Utility.findFrontFacingCamera();
				Vibrator vibrator = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(20L);
				instance.recordingTimer.setOnChronometerTickListener(new ComposeChronometerTickListener(instance,1));
				// The camera is opened only once and reused while it is non-null.
				if (instance.camera == null) {
					instance.camera = Camera.open(index);
					// On a camera error the held instance is released and the same front-facing
					// index is opened again. If reopening throws, the exception is dropped and
					// only the log line follows.
					instance.camera.setErrorCallback((i, camera) -> {
						instance.camera.release();
						try {
							instance.camera = Camera.open(index);
						} catch (Exception ignored) {
						}
						Log.d("CameraActivity", "error camera");
					});
				}
				if (instance.camera != null) {
					instance.camera.setPreviewDisplay(instance.cameraPreview.getHolder());
					instance.cameraOrientation = Utility.setCameraDisplayOrientation((Activity) instance._instance.get(), index, instance.camera);
					instance.cameraPreview.setCamera(instance.camera, (Activity) instance._instance.get(), instance.cameraOrientation, false);
					instance.camera.startPreview();
					// Every preview frame is handed to onCameraDataReceived.
					instance.camera.setPreviewCallback((bytes, camera) -> {
						onCameraDataReceived(instance, bytes, camera);
					});
				}
			} else {
				MAToast.makeText((Context) instance._instance.get(), R.string.str_no_camera_device, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			instance.mediaRecorder = null;
			MAToast.makeText((Context) instance._instance.get(), R.string.str_error_camera_start, Toast.LENGTH_LONG);
			Message msg = new Message();
			instance.errorHandler.sendMessage(msg);
		}
	}

	private void sendAttachment(final CustomGalleryItem item) {
		Log.d("MAComposeScreen", "sendAttachment(msgTobeSend) BEGIN");
		Log.d("MAComposeScreen", "sendAttachment  item.fileName " + item.fileName);

		// A null or blank file name sends nothing.
		if (item.fileName != null && item.fileName.trim().length() > 0) {
			if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				// One timestamp serves as the message id and its dateTime. The MFile id below
				// reads the clock again, so the two can differ.
				long tst = System.currentTimeMillis();
				byte bubbleType = 0;
				// A caption such as "hi" gives bubble type 2. A null or empty caption gives 16 and
				// an empty byte array.
				if (item.caption != null && item.caption.length() != 0) {
					bubbleType = 2;
				} else {
					bubbleType = 16;
				}
				byte[] captionBytes = (item.caption != null ? item.caption : "").getBytes();
				EngageMMessage msgTobeSend = new EngageMMessage(Engage.felixId, "" + tst, captionBytes, bubbleType, (byte) 1, Long.parseLong("" + tst), Engage.myFullName);
				msgTobeSend.messageAckType = Cache.messageSettings;
				// Self-destructing attachment
				if (msgTobeSend.messageAckType == 3) {
					if(msgTobeSend.conv != null && msgTobeSend.conv.isGroup)
						AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "time_bomb_attachment");
					else
						AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "time_bomb_attachment");
				}
				MFile mFile = new MFile("" + System.currentTimeMillis(), item.fileName, "", item.sdcardPath, "", "" + item.updatedAt, item.fileSize, "", "" + msgTobeSend.sender, "", "", "", msgTobeSend.fromUserName, "", "0", "", "", "N", "N", "N", "", "");

				// UI file types: image 9, video 18, audio 16, any other file 14 with an icon
				// chosen by extension.
				byte bubbleUIFileType = 0;

				if (FileUtility.isImage(FileUtility.getExtentionOfFile(item.sdcardPath))) {
					try {
						int index = new CustomDrawable().getIndexOfPath(item.sdcardPath);
						// An index of -1 means no cached drawable exists for this path. The image
						// is then decoded and scaled within a square of chat_image_max_width.
						if (index == -1) {
							Bitmap tempBitmap = FileUtility.decodeFile(item.sdcardPath, (int) getResources().getDimension(R.dimen.chat_image_max_width), (int) getResources().getDimension(R.dimen.chat_image_max_width));
							Bitmap scaledBitmap = FileUtility.createScaledBitmap(tempBitmap, (int) getResources().getDimension(R.dimen.chat_image_max_width), (int) getResources().getDimension(R.dimen.chat_image_max_width));
							mFile.previewImage = new BitmapDrawable(getResources(), scaledBitmap);
							if (tempBitmap != null) {
								tempBitmap.recycle();
							}
						} else {
							mFile.previewImage = Cache.attachmentDrawable.get(index).mDrawable;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mFile.contentType = "image";
					mFile.localStorageViewPath = item.sdcardPath;
					bubbleUIFileType = 9;
				} else if (FileUtility.isVideo(FileUtility.getExtentionOfFile(item.sdcardPath))) {
					int index = new CustomDrawable().getIndexOfPath(item.sdcardPath);
					if (index == -1) {
						Bitmap bmpVideoScaledThumbnail = Cache.getAttachementPlaceHolder((Context) _instance.get());
						mFile.previewImage = new BitmapDrawable(getResources(), bmpVideoScaledThumbnail);
					} else {
						mFile.previewImage = Cache.attachmentDrawable.get(index).mDrawable;
					}
					mFile.contentType = "video";
					bubbleUIFileType = 18;
				} else if (FileUtility.isAudio(FileUtility.getExtentionOfFile(item.sdcardPath))) {
						mFile.contentType = "audio";
						mFile.duration = item.durationStr;
						bubbleUIFileType = 16;
				} else {
					bubbleUIFileType = 14;
					mFile.previewImage = ContextCompat.getDrawable((Context) _instance.get(), FileUtility.getChatImageFromExtension(item.sdcardPath));
				}
				msgTobeSend.mfile = mFile;
				msgTobeSend.bubbleUIFileType = bubbleUIFileType;
				// Special message types are cleared once used
				if(Cache.messageSettings == 1 || Cache.messageSettings == 3 || Cache.messageSettings == 5){
					onSpecialMenuItemRemoved();
					specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment);
					ImageViewCompat.setImageTintList(specialMenuIcon,null);
					specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
					specialMessageAdapter.refreshList();
				}

				resetEditLayout();

				// With no conversation the edit layout is still reset, but the message is neither
				// stored nor posted.
				if (conv != null) {
					conv.addMessage(msgTobeSend);
					conv.lastMessage = msgTobeSend;
					conv.setLastActiveAt(msgTobeSend.dateTime);
					msgTobeSend.conv = msgTobeSend.conv = conv;
					AnalyticsUtility.sendEventOnScreen("attachment", "conversation", "messages_stats", item.type);
					// The handler gets what 2, both args -180, and the message as obj.
					Message message = mHandler.obtainMessage(2, -180, -180, msgTobeSend);
					mHandler.sendMessage(message);
				}
			} else
				Utility.showHeaderToast((Context) _instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
		}
		Log.d("MAComposeScreen", "sendAttachment(msgTobeSend) END");
	}
    private boolean deleteAllEnabled;
    private String pendingText;


    private boolean isBackPressed;
    private int ackCounter;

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

        specialMenuView = findViewById(R.id.attachment_option_root_layout);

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
        findViewById(R.id.attachment_icon).setOnClickListener(new SwitchClickListener(this, 3));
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
            recipientsTextView.setOnFocusChangeListener(new FocusChangeDispatcher(this, 1));
            recipientsTextView.setOnTouchListener(new ComposeTouchListener(this, 1));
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
                sendMessageToExistingConv(pendingText);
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
        attachmentSheetBehavior.addBottomSheetCallback(new ComposeBottomSheetCallback(this));

        // Runs after both sheet callbacks are registered, so any state change it causes reaches
        // them.
        collapseBottomSheet();

    }
    private String lastDraftText = ""; // no effect picked (sendChatMessage compares it with "")
/**
 * Enables or dims the attachment menu entries for the current message setting. An entry that is
 * disabled gets alpha 0.5 and a null click listener; an enabled one gets alpha 1.0 and the
 * activity as its listener. Does nothing until specialMenuView exists.
 */
private void  updateAttachMenuState()
{
    if(specialMenuView !=null) {
        if (Cache.messageSettings == 3)//For Time Bomb restrict certain menus
        {
            // Under setting 3, camera, gallery and file stay usable and GIF is dimmed with no
            // listener. The talk entry is not touched, so it keeps whatever state the previous
            // setting left it in.
            specialMenuView.findViewById(R.id.add_camera_layout).setAlpha(1.0f);
            specialMenuView.findViewById(R.id.gallery_view_layout).setAlpha(1.0f);
            specialMenuView.findViewById(R.id.add_file_layout).setAlpha(1.0f);
            specialMenuView.findViewById(R.id.add_giphy_layout).setAlpha(0.5f);


            specialMenuView.findViewById(R.id.add_camera_layout).setOnClickListener((View.OnClickListener) _instance.get());
            specialMenuView.findViewById(R.id.gallery_view_layout).setOnClickListener((View.OnClickListener) _instance.get());
            specialMenuView.findViewById(R.id.add_file_layout).setOnClickListener((View.OnClickListener) _instance.get());

            if (Engage.isGIFEnabled) {
                    specialMenuView.findViewById(R.id.add_giphy_layout).setVisibility(View.VISIBLE);
                    specialMenuView.findViewById(R.id.add_giphy_layout).setOnClickListener(null);
                } else {
                    specialMenuView.findViewById(R.id.add_giphy_layout).setVisibility(View.GONE);
                }

        } else if (Cache.messageSettings == 1) {
                // Setting 1 disables all five entries but leaves the GIF entry's visibility as it
                // was.
                specialMenuView.findViewById(R.id.add_camera_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.id.gallery_view_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.id.add_file_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.id.add_talk_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.id.add_giphy_layout).setOnClickListener(null);

                specialMenuView.findViewById(R.id.add_camera_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.id.add_file_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.id.gallery_view_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.id.add_talk_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.id.add_giphy_layout).setAlpha(0.5f);
        }
        else {
                //Otherwise Normal message tap listeners

                specialMenuView.findViewById(R.id.add_camera_layout).setOnClickListener((View.OnClickListener) _instance.get());
                specialMenuView.findViewById(R.id.gallery_view_layout).setOnClickListener((View.OnClickListener) _instance.get());
                specialMenuView.findViewById(R.id.add_file_layout).setOnClickListener((View.OnClickListener) _instance.get());
                specialMenuView.findViewById(R.id.add_talk_layout).setOnClickListener((View.OnClickListener) _instance.get());

                specialMenuView.findViewById(R.id.add_camera_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.id.add_file_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.id.gallery_view_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.id.add_talk_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.id.add_giphy_layout).setAlpha(1.0f);
                // The GIF entry is shown and clickable only when GIFs are enabled; otherwise it is
                // removed from the layout.
                if (Engage.isGIFEnabled) {
                    specialMenuView.findViewById(R.id.add_giphy_layout).setVisibility(View.VISIBLE);
                    specialMenuView.findViewById(R.id.add_giphy_layout).setOnClickListener((View.OnClickListener) _instance.get());
                } else {
                    specialMenuView.findViewById(R.id.add_giphy_layout).setVisibility(View.GONE);

                }
            }
    }
}

    // Once 30 seconds of recording have passed, show the release hint and animate it
    public static void showReleaseHint(MAComposeScreen screen, Chronometer chronometer) {
        // Elapsed time is measured against the chronometer base on the elapsedRealtime clock, and
        // toSeconds truncates. For example, base 10000 and now 39999 gives 29999 ms, which is 29 s
        // and no hint; 40000 gives 30 s, which triggers it. It runs again on every tick after
        // that.
        if (TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - screen.recordingTimer.getBase()) >= 30L) {
            screen.findViewById(R.id.lyt_release_ro_send).getLayoutParams().height = UiUtility.dpToPx((Context) screen._instance.get(), 120.0F);
            screen.findViewById(R.id.transparent_bubble_view_audio).setVisibility(View.VISIBLE);
            screen.onMaxRecordingReached();
            // Slides the release text down by 50 dp over one second. fillAfter keeps it at the
            // moved position once the animation ends.
            Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
                    UiUtility.dpToPx((Context) screen._instance.get(), 50.0F));
            animation.setDuration(1000L);
            animation.setFillAfter(true);
            TextView releaseText = (TextView) screen.findViewById(R.id.txt_release);
            releaseText.startAnimation(animation);
            releaseText.setTextColor(screen.getResources().getColor(R.color.white));
        }
    }

    public static void clearSelection(MAComposeScreen activity) {
        // Selection lists are emptied before updateFooterBar and updateDeleteCount run, so both
        // read the empty state.
        activity.pendingAttachments.clear();
        activity.actionItemIds.clear();
        activity.actionMode = null;
        activity.isDelete = false;
        activity.adapter.setIsDeleted(false);
        activity.updateFooterBar();
        activity.updateDeleteCount();
        activity.scrollAfterLayout();
    }
    /**
     * Hands the message to Utility.sendChatMessage even when there is no network. The two offline
     * branches only post a notice to the user through mHandler.
     */
    private void sendMessageToServer(String message,EngageMMessage msgObj)

    {
        Log.d("MAComposeScreen", "sendMessage() BEGIN ");
        // Internet connection is not present or not enabled
        boolean networkAvailable = Utility.isNetworkAvailable(getApplicationContext());

        if(Utility.isAirplaneMode(getApplicationContext()) && !networkAvailable)
        {
            // Information for user
            Message UIMsg = mHandler.obtainMessage(-1, -162, 1,
                    getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
            mHandler.sendMessage(UIMsg);
        }
        else if(!networkAvailable)
        {
            Message UIMsg = mHandler.obtainMessage(2, -168, -168);
            mHandler.sendMessage(UIMsg);
        }
        // Send the message to server
        boolean sendPushAlert = false;
        String m2TypeStr = "";
        int messageAckType = msgObj.messageAckType;
        // Ack type 1 maps to "T", 3 to "D" and 5 to "R", and each of these turns on the push
        // alert. Any other value sends "false" with an empty type string.
        if (messageAckType != 0) {
            if (messageAckType == 1) {
                sendPushAlert = true;
                m2TypeStr = "T";
            } else if (messageAckType == 3) {
                sendPushAlert = true;
                m2TypeStr = "D";
            } else if (messageAckType == 5) {
                sendPushAlert = true;
                m2TypeStr = "R";
            }
        }
        if(msgObj.messageAckType!=0)
            msgObj.haveIAcked = true;
        // subType 20 marks a GIF message. It is the only case that adds a twelfth parameter,
        // "GIF"; the first eleven are laid out the same in both branches.
        if(msgObj.subType == 20){
            final String[] params = new String[12];
            params[0] = Engage.sessionId;// sessionId
            params[1] = convId;
            params[2] = Engage.felixId;
            // A null conv is sent as "groupchat".
            params[3] = conv == null||conv.isGroup ? "groupchat" : "chat";// type
            params[4] = msgObj.id;// id
            params[5] = Engage.myFullName;
            params[6] = message;// body
            params[7] = sendPushAlert == true ? "true" : "false";
            params[8] = m2TypeStr;
            params[9] = msgObj.mfile != null ? msgObj.mfile.id : "";
            params[10] = msgObj.anim;
            params[11] = "GIF";
            Log.d("MAComposeScreen", "sendMessage() msgObj.id "+msgObj.id);
            Utility.sendChatMessage(params, msgObj, (ICacheModifiedListener) _instance.get());
        }else{
            final String[] params = new String[11];
            params[0] = Engage.sessionId;// sessionId
            params[1] = convId;
            params[2] = Engage.felixId;
            params[3] = conv == null||conv.isGroup ? "groupchat" : "chat";// type
            params[4] = msgObj.id;// id
            params[5] = Engage.myFullName;
            params[6] = message;// body
            params[7] = sendPushAlert == true ? "true" : "false";
            params[8] = m2TypeStr;
            params[9] = msgObj.mfile != null ? msgObj.mfile.id : "";
            params[10] = msgObj.anim;
            Log.d("MAComposeScreen", "sendMessage() msgObj.id "+msgObj.id);
            Utility.sendChatMessage(params, msgObj, (ICacheModifiedListener) _instance.get());
        }
        // The ack state is reset only after the send has been handed off, so it does not carry
        // over to the next message.
        resetAckState();
        Log.d("MAComposeScreen", "sendMessage() END");

    }

    /**
     * A failed prepare only shows a toast. An exception releases the recorder before the camera
     * and posts an empty message (what 0) to errorHandler.
     */
    public static void onCameraDataReceived(MAComposeScreen com, byte[] data, Camera camera) {
        try {
            // check whether the recorder could be prepared
            if( !com.prepareVideoRecorder() ) {
                MAToast.makeText((Context) com._instance.get(), "Fail in prepareMediaRecorder()!\n - Ended -", Toast.LENGTH_LONG);
            }
            else {
                com.runOnUiThread(new MAComposeRefreshRunnable(com, 1));
            }
        } catch (Exception ex) {
            MAToast.makeText((Context) com._instance.get(), R.string.str_error_camera_start, Toast.LENGTH_LONG);
            com.releaseMediaRecorder();
            com.releaseCamera();

            Message msg = new Message();
            com.errorHandler.sendMessage(msg);
        }
    }


    /**
     * Builds a text or GIF message from messageForServer and posts it to the list. When conv is
     * set, it also sends it. A null text builds nothing, but the special-menu reset further down
     * still runs.
     */
    private void sendChatMessage(String messageForServer,boolean isMessageFromGIF)
    {
        Log.d("MAComposeScreen", "sendChatMessage() BEGIN");
        if(messageForServer != null)
        {
            final long currentTime = System.currentTimeMillis();
            // The current time in milliseconds is used both as the message id (as a string) and as
            // its timestamp.
            final EngageMMessage msgObj = new EngageMMessage(Engage.felixId,currentTime+"",messageForServer.getBytes(),(byte)0,(byte)1,currentTime,Engage.myFullName);
            msgObj.strDateTime = TimeUtility.formatTime(msgObj.dateTime);
            // GIF messages never take the current special setting, so they are sent without a
            // special ack type or its analytics event.
            if(!isMessageFromGIF) {
                msgObj.messageAckType= Cache.messageSettings;

                if (msgObj.messageAckType==1){
                    MConversation conversation = msgObj.conv;
                    if (conversation != null && conversation.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "important_msg");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "important_msg");
                    }
                }else if (msgObj.messageAckType==3){
                    MConversation conversation = msgObj.conv;
                    if (conversation != null && conversation.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "time_bomb_msg");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "time_bomb_msg");
                    }
                }else if (msgObj.messageAckType==5){
                    MConversation conversation = msgObj.conv;
                    if (conversation != null && conversation.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "read_receipt_msg");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "read_receipt_msg");
                    }
                }
            }
            if (msgObj.messageAckType != 0) {
                msgObj.haveIAcked = true;
            }
            // This is a nested if without braces. The first else belongs to the inner if and the
            // second else to the outer one. An effect is attached only when special effects are
            // allowed and the setting is 0; otherwise anim is "".
            if(canSendSpecialEffectMessage() && Cache.messageSettings == 0)
            if (lastDraftText.equals("") ) {

                // Keywords are checked only when no effect was picked. A picked effect in
                // lastDraftText always wins. Birthday is checked first, so text that contains both
                // phrases gets balloons.
                if (StringUtils.containsIgnoreCase(messageForServer, Constants.HAPPY_BIRTHDAY)) {
                    msgObj.anim = "effectBalloons";
                } else if (StringUtils.containsIgnoreCase(messageForServer, Constants.CONGRATULATION)) {
                    msgObj.anim = "effectConfetti";
                } else if (StringUtils.containsIgnoreCase(messageForServer, Constants.CONGRATS)) {
                    msgObj.anim = "effectConfetti";
                } else {
                    msgObj.anim = lastDraftText;
                }
            }
            else {
                msgObj.anim = lastDraftText;
            }
            else{
                msgObj.anim = "";
            }
            if(isMessageFromGIF){
                MConversation conversation = msgObj.conv;
                if (conversation != null && conversation.isGroup) {
                    AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "send_msg_gif");
                } else {
                    AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "send_msg_gif");
                }
                // Bubble type 12 with subType 20 marks a GIF; plain text uses bubble type 7.
                msgObj.bubbleUIFileType = 12;
                msgObj.subType = 20;
            }else{
                msgObj.bubbleUIFileType = 7;
            }
            if (conv != null) {
                msgObj.conv = conv;
                synchronized (PushHandler.imPushLock) { // held before it is sent: its ack (MAConversationCache.markAck) may come before the bubble's turn
                    MAConversationCache.master.get(convId).addMessage(msgObj);
                }

                // The bubble is queued for display before the server send starts.
                Message uiMsg = mHandler.obtainMessage(2,
                        -177, -177, msgObj);
                mHandler.sendMessage(uiMsg);
                // Only the body sent to the server has "&" escaped; the local msgObj keeps the raw
                // text.
                sendMessageToServer(messageForServer.replaceAll("&", "&amp;"), msgObj);
                conv.lastMessage = msgObj;
                conv.setLastActiveAt(msgObj.dateTime);
                if(!isMessageFromGIF) {
                    onTextMessageSent();
                }
                Log.d("MAComposeScreen", "last message assigned "+conv.lastMessage);
            }
        }
        // Special types 1, 3 and 5 apply to one message only, so the menu icon, tint and selection
        // are reset after each send.
        int messageAckType = Cache.messageSettings;
        if (messageAckType == 1 || messageAckType == 3 || messageAckType == 5) {
            onSpecialMenuItemRemoved();
            specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment);
            ImageViewCompat.setImageTintList(specialMenuIcon, null);
            specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
            if (specialMessageAdapter != null) {
                specialMessageAdapter.refreshList();
            }
        }
        Log.d("MAComposeScreen", "sendChatMessage() END");
    }

  public static void scrollToBottomUnlessComputingLayout(MAComposeScreen act)
    {
        RecyclerView mRecyclerView = act.messageRecyclerView;
        if (mRecyclerView != null){
        	// No scroll is requested while the RecyclerView is in the middle of a layout pass.
        	// With an empty adapter the target position is -1.
        	if(!mRecyclerView.isComputingLayout())
            	act.linearLayoutManager.scrollToPosition(act.adapter.getItemCount() - 1);
            }

    }

    /** Posted once an attachment upload is queued: shows its bubble and scrolls to it. */
    static void runQueuedAction(MAComposeScreen screen) {
        refreshMessages(screen);
        scrollToBottomUnlessComputingLayout(screen);
    }

    /** Posted when a message of this conversation arrives: the sender's typing state is redrawn. */
    static void runQueuedUpdate(MAComposeScreen screen) {
        screen.updateTypingIndicators();
    }

    /** The special-message sheet opened: the keyboard gives way to it. */
    void onSheetExpanded() {
        Utility.hideKeyboard((Activity) _instance.get());
    }

    /**
     * Without an attachment this falls through to a plain text send. With one, it needs a network
     * and non-blank text; blank text, a blank attachment name or unmounted storage sends nothing.
     */
    private void sendMessageToExistingConv(String message)
    {
        Log.d("MAComposeScreen", "sendMessageToExistingConv() : BEGIN ");
        if(attachmentPath!=null) {
            if((Utility.isNetworkAvailable(getApplicationContext()))) {
                if(message != null && message.trim().length() > 0)
                {
                    Log.d("MAComposeScreen", "uploadAttachment() BEGIN");
                    // pendingMessage is created only when the attachment has a non-blank name and
                    // external storage is mounted; otherwise nothing is sent.
                    if(attachmentName != null && attachmentName.trim().length() > 0)
                    {
                        if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
                        {
                            final long currentTime = System.currentTimeMillis();
                            pendingMessage = new EngageMMessage(Engage.felixId, currentTime + "", "".getBytes(), (byte) 2, (byte) 1, currentTime, Engage.myFullName);
                            String strBuddyID = "" + pendingMessage.sender;
                            MFile mfile=new MFile( "" + System.currentTimeMillis(), attachmentName, "",
                                    attachmentPath, "", attachmentTitle, attachmentDescription, "", strBuddyID, "",
                                    "", "", pendingMessage.fromUserName, "", "0", "", "", "N", "N", "N", "", "");

                            // Bubble types by file kind are image 9, video 18, audio 16 and other
                            // 14. Only image, video and audio set a contentType.
                            if(FileUtility.isImage(FileUtility.getExtentionOfFile(attachmentPath)))
                            {

                                try {
                                    // The preview is decoded and scaled to chat_image_max_width in
                                    // both dimensions. The decoded source is recycled only after
                                    // the scaled copy exists. Any failure is swallowed, and the
                                    // message goes out without a preview.
                                    Bitmap bm = FileUtility.decodeFile(attachmentPath, (int) getResources().getDimension(R.dimen.chat_image_max_width), (int) getResources().getDimension(R.dimen.chat_image_max_width));
                                    Bitmap bm1 = FileUtility.createScaledBitmap(bm, (int) getResources().getDimension(R.dimen.chat_image_max_width), (int) getResources().getDimension(R.dimen.chat_image_max_width));
                                    mfile.previewImage = new BitmapDrawable(getResources(), bm1);
                                    if (bm != null) {
                                        bm.recycle();
                                    }
                                }catch (Exception e){e.printStackTrace();}

                                mfile.contentType = "image";
                                pendingMessage.bubbleUIFileType = 9;
                            }
                            else if(FileUtility.isVideo(FileUtility.getExtentionOfFile(attachmentPath)))
                            {
                                // Videos get the cached placeholder image rather than a frame from
                                // the file.
                                BitmapDrawable videoImage = new BitmapDrawable(getResources(), Cache.getAttachementPlaceHolder((Context) _instance.get()));
                                mfile.previewImage = videoImage;
                                mfile.contentType = "video";
                                pendingMessage.bubbleUIFileType = 18;
                            }
                            else if(FileUtility.isAudio(FileUtility.getExtentionOfFile(attachmentPath)))
                            {
                                mfile.contentType = "audio";
                                pendingMessage.bubbleUIFileType = 16;
                            }
                            else
                            {
                                Drawable drawable = ContextCompat.getDrawable((Context) _instance.get(), FileUtility.getImageForExtension(attachmentPath));
                                mfile.previewImage = drawable;
                                pendingMessage.bubbleUIFileType = 14;
                            }
                            pendingMessage.mfile = mfile;

                            // The attachment bubble is posted only when a conversation is open.
                            if (conv != null) {
                                Message UIMessage = mHandler.obtainMessage(2, -180, -180);
                                mHandler.sendMessage(UIMessage);
                            }
                        }
                        else
                        {
                            Utility.showHeaderToast((Context) _instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);// If user sd card is not mounted that file will not be sent
                            return;
                        }
                    }
                    else
                        return;

                    Log.d("MAComposeScreen", "uploadAttachment() END");
                    // If message is not empty then attach it to the pending message
                    if(message.trim().length()!=0){
                        pendingMessage.data = message.getBytes();

                    }


                    Log.d("MAComposeScreen", "sendMessage() BEGIN");

                    // Fetch the conversation from the cache
                    MConversation fetchConv = MAConversationCache.getInstance().getConversationFromMaster(convId);
                    // The conversation is taken from the master cache by convId, so it can be
                    // posted even when conv is null.
                    if(fetchConv!=null){
                        Message UIMessage = mHandler.obtainMessage(2, -181, -181, fetchConv);
                        mHandler.sendMessage(UIMessage);
                    }


                    Log.d("MAComposeScreen", "sendMessage() END");

                }
            }else{
                handleNoNetworkMessage("");
            }
        } else{
            sendChatMessage(message,false);
        }

        Log.d("MAComposeScreen", "sendMessageToExistingConv() : END ");
    }

    public static void startPreparedVideoRecorder(MAComposeScreen screen) {
        try {
            // The current orientation is locked for the length of the recording, so a rotation
            // does not restart the activity mid-recording. A value of 1 is
            // Configuration.ORIENTATION_PORTRAIT.
            int orientation = screen.getResources().getConfiguration().orientation;
            if(orientation==1) {
                screen.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else {
                // SCREEN_ORIENTATION_USER_LANDSCAPE exists from API 18, so API 17 and below fall
                // back to fixed landscape.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    screen.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else {
                    screen.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                }
            }
            // The recorder starts first. The tick runnable follows 100 ms later and the
            // chronometer starts last. On any failure only the recorder is released; the
            // orientation lock stays as set.
            screen.mediaRecorder.start();
            screen.recordHandler.postDelayed(screen.pendingRunnable, 100);
            screen.recordingTimer.start();
        } catch (Exception e){
            e.printStackTrace();
            screen.releaseMediaRecorder();
        }

    }

    public static void handleClick(MAComposeScreen screen, View view) {
        screen.onClick(view);
    }
    boolean autoPlayEnabled;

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
                clearAttachment();
                handleNewConversation(mModel.id);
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

        final View preview = findViewById(R.id.preview);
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
            finalImgDelete = findViewById(R.id.img_delete_audio);
            // The audio delete icon is mirrored horizontally and the video one is not. Both are
            // set explicitly because each branch uses a different view.
            finalImgDelete.setScaleX(-1);
        } else {
            finalImgDelete = findViewById(R.id.img_delete_video);
            finalImgDelete.setScaleX(1);
        }
        finalImgDelete.setImageResource(R.drawable.delete_red_open);

        as.setAnimationListener(new ComposeScreenAnimationListener() {

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ImageView finalImg;
                if (isAudio)
                    finalImg = findViewById(R.id.img_delete_audio);
                else {
                    finalImg = findViewById(R.id.img_delete_video);
                }

                preview.clearAnimation();

                finalImg.setImageResource(R.drawable.delete_grey);
                finalImg.setColorFilter(ContextCompat.getColor((Context) _instance.get(), R.color.red));
                findViewById(R.id.preview)
                        .setVisibility(View.INVISIBLE);
                findViewById(R.id.arrow_up)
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
            findViewById(R.id.messenger_empty_list_label)
                    .setVisibility(View.GONE);
            messageRecyclerView.setEmptyView(findViewById(R.id.messenger_empty_list_label));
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
            messageRecyclerView = findViewById(R.id.chat_messages_list);
            linearLayoutManager = new SafeLinearLayoutManager((Context) _instance.get());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            messageRecyclerView.setLayoutManager(linearLayoutManager);
            // A null item animator means inserts and changes apply without animation.
            messageRecyclerView.setItemAnimator(null);
            messageRecyclerView.setPlayerSelector(PlayerSelector.DEFAULT);
            messageRecyclerView.setEmptyView(findViewById(R.id.messenger_empty_list_label));
        }
        messageRecyclerView.setVisibility(View.VISIBLE);

        if (adapter == null) {
            adapter = new MessageListRecyclerView(messageRecyclerView, (Context) _instance.get(), conv,
                    (View.OnClickListener) _instance.get(), (Activity) _instance.get(), mHandler, typingIndicatorHandler,
                    (MessageListRecyclerView.EffectAnimationListener) _instance.get());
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
            findViewById(R.id.gallery_container)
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
            final TextView latestImpMsgTextView = findViewById(R.id.important_message);
            if (conv == null || conv.hasImportantMessage != 1) {
                findViewById(R.id.important_layout)
                        .setOnClickListener(null);
                findViewById(R.id.important_layout)
                        .setVisibility(View.GONE);
            } else {
                findViewById(R.id.important_layout)
                        .setVisibility(View.VISIBLE);
                if (conv != null) {
                    findViewById(R.id.important_layout).setOnClickListener((View.OnClickListener) _instance.get());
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
            findViewById(R.id.important_layout).setOnClickListener(null);
            findViewById(R.id.important_layout).setVisibility(View.GONE);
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
            messageRecyclerView = findViewById(R.id.chat_messages_list);
            linearLayoutManager = new SafeLinearLayoutManager((Context) _instance.get());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            messageRecyclerView.setLayoutManager(linearLayoutManager);
            messageRecyclerView.setItemAnimator(null);
            messageRecyclerView.setEmptyView(findViewById(R.id.messenger_empty_list_label));
            messageRecyclerView.setPlayerSelector(PlayerSelector.DEFAULT);
        }
        messageRecyclerView.setVisibility(View.VISIBLE);

        if (adapter == null) {
            adapter = new MessageListRecyclerView(messageRecyclerView, (Context) _instance.get(), conv,
                    (View.OnClickListener) _instance.get(), (Activity) _instance.get(), mHandler, typingIndicatorHandler,
                    (MessageListRecyclerView.EffectAnimationListener) _instance.get());
            adapter.setHeaderbar(false);
            messageRecyclerView.setAdapter(adapter);
        }
        adapter.setAutoPlay(autoPlayEnabled);
        updateAutoDestructLayout();

        if (conv != null && conv.typingTable != null
                && conv.typingTable.size() > 0)
            updateTypingIndicators();
        else
            findViewById(R.id.gallery_container)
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
                findViewById(R.id.gallery_container)
                        .setVisibility(View.GONE);
                findViewById(R.id.typing_text_view_layout)
                        .setVisibility(View.GONE);
                return;
            } else {
                if (conv.typingString == null
                        || conv.typingString.trim().length() <= 0) {
                    findViewById(R.id.gallery_container)
                            .setVisibility(View.GONE);
                    findViewById(R.id.typing_text_view_layout)
                            .setVisibility(View.GONE);
                    return;
                }
            }
        }
        // The typing views stay hidden while the presence info bar is visible.
        if (conv == null || findViewById(R.id.presence_info_container)
                .getVisibility() == View.VISIBLE) {
            findViewById(R.id.gallery_container)
                    .setVisibility(View.GONE);
            findViewById(R.id.typing_text_view_layout)
                    .setVisibility(View.GONE);
        } else {
            findViewById(R.id.gallery_container)
                    .setVisibility(View.VISIBLE);

            Hashtable typingTable = conv.typingTable;
            Activity act = (Activity) _instance.get();
            if (typingTable != null && typingTable.size() > 0) {
                LinearLayout linearColleagues = findViewById(R.id.linear_typing_colleagues);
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
                    SimpleDraweeView typingImage = layoutInflater.findViewById(R.id.typing_img);
                    ImageView typingPenImage = layoutInflater.findViewById(R.id.typing_pen_icon);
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
                findViewById(R.id.typing_bubble)
                        .setVisibility(View.VISIBLE);

                // In a one-to-one chat with hyper-real typing, the text decides what shows. An
                // empty string hides everything, including the avatars just added. Groups keep the
                // avatars.
                if (!conv.isGroup) {
                    if (conv.isHyperRealComing) {
                        if (conv.typingString == null
                                || conv.typingString.length() <= 0) {
                            findViewById(R.id.typing_icon)
                                    .setVisibility(View.GONE);
                            findViewById(
                                    R.id.typing_text_view_layout)
                                    .setVisibility(View.GONE);
                            linearColleagues.removeAllViews();
                            findViewById(R.id.typing_bubble)
                                    .setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.typing_icon)
                                    .setVisibility(View.GONE);
                            TextView typing_text_view = findViewById(R.id.typing_text_view);
                            typing_text_view.setVisibility(View.VISIBLE);
                            findViewById(
                                    R.id.typing_text_view_layout)
                                    .setVisibility(View.VISIBLE);
                            typing_text_view
                                    .setText(conv.typingString);
                            findViewById(R.id.typing_bubble)
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                LinearLayout linearColleagues = findViewById(R.id.linear_typing_colleagues);
                linearColleagues.removeAllViews();
                findViewById(R.id.typing_bubble)
                        .setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires colleague to be non-null. For app type 6 with presence 2 and activeAt of -1, the
     * presence colour is overridden with busy_bg_color.
     */
    private void updatePresenceInfoBackground() {
        final TextView presence_info_text_view = findViewById(R.id.presence_info_view);
        presence_info_text_view.setTextColor(getResources().getColor(
                R.color.black));
        findViewById(R.id.presence_info_container)
                .setBackgroundColor(
                        UiUtility
                                .getBackgroundTextColorForUserPresence(
                                        (Context) _instance.get(),
                                        colleague.presenceStr,
                                        colleague.presence));
        if (EngageApp.getAppType() == 6) {
            if (colleague.presence == 2) {

                if (colleague.activeAt == -1) {
                    findViewById(R.id.presence_info_container)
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
        activity.specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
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


    private String pendingDocumentUrl;


    /**
     * Value 3 shows the self-destruct label and 5 the read-receipt label. Any other value hides
     * the label.
     */
    private void updateMessageSettingsLabel() {
        TextView txtMsgType = findViewById(R.id.txt_msg_typ);
        if (Cache.messageSettings == 3) {
            txtMsgType.setText(R.string.str_self_destruct_enable);
            txtMsgType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable((Context) _instance.get(), R.drawable.ic_self_destruct_selected_attachment), null, null, null);
            txtMsgType.setVisibility(View.VISIBLE);
        } else if (Cache.messageSettings == 5) {
            txtMsgType.setText(R.string.read_receipt_enabled);
            txtMsgType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable((Context) _instance.get(), R.drawable.ic_read_recipt_selected_attachment), null, null, null);
            txtMsgType.setVisibility(View.VISIBLE);
        } else {
            txtMsgType.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes the delete dialog has already been created.
     */
    public static void dismissDeleteDialog(MAComposeScreen composeScreen, View view) {
        composeScreen.deleteDialog.dismiss();
    }

    /**
     * Decides from the team or private chat setting whether the selected message may be deleted. A
     * null setting throws. Under "A", only an app admin, the conversation creator or a team admin
     * may delete, and only for ackStatus 1, 2 or 3. Anyone else under "A" falls through to the "U"
     * check, which does not match, so they get false.
     */
    private boolean canDeleteMessage(EngageMMessage message) {
        String deleteAccess = conv.isGroup ? Engage.teamChatSettings : Engage.privateChatSettings;
        // Allow All
        if (deleteAccess.equals("A")) {
            if ((Engage.isAdmin)) {// Admin
                return message.ackStatus == 2
                        || message.ackStatus == 3
                        || message.ackStatus == 1;
            } else if ((conv.creatorID != null && conv.creatorID.equals(Engage.felixId)) || conv.isTeamAdmin) { // Owner
                return message.ackStatus == 2
                        || message.ackStatus == 3
                        || message.ackStatus == 1;
            }
        }
        // Allow Own
        if (deleteAccess.equals("U")) {

            if (message.ackStatus == 2
                    || message.ackStatus == 3
                    || message.ackStatus == 1) {

                // Under "U", a group's app admin or creator may delete anyone's message.
                // isTeamAdmin is not checked here, so a team admin who is neither can only delete
                // their own messages.
                if (conv.isGroup && (Engage.isAdmin || (conv.creatorID != null && conv.creatorID.equals(Engage.felixId)))) {
                    return true;
                }


                // Throws if sender is null.
                return message.sender.equals(Engage.felixId);
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the recording area to its idle state. Drag targets are detached and fresh long-click
     * listeners are attached, so a new recording starts from a long press.
     */
    final void resetRecordingViews() {
        LinearLayout ll = findViewById(R.id.lyt_release_ro_send);
        ll.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // -1 marks that no recording count is pending.
        pendingCount = -1;

        findViewById(R.id.lyt_delete_audio).setVisibility(View.GONE);
        findViewById(R.id.lyt_delete_video).setVisibility(View.GONE);

        findViewById(R.id.invisible_audio).setOnDragListener(null);

        findViewById(R.id.invisible_video).setOnDragListener(null);

        findViewById(R.id.start_audio_recording).setOnLongClickListener(new RecordingLongClickListener());
        findViewById(R.id.start_video_recording).setOnLongClickListener(new RecordingLongClickListener());

        findViewById(R.id.start_audio_recording).setAlpha(1.0f);
        findViewById(R.id.start_video_recording).setAlpha(1.0f);

        findViewById(R.id.wave).setVisibility(View.GONE);
        findViewById(R.id.lyt_audio_bubble).setVisibility(View.GONE);
        findViewById(R.id.lyt_video_bubble).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.start_audio_recording)).setImageResource(R.drawable.audio_talk);
        ((ImageView) findViewById(R.id.start_video_recording)).setImageResource(R.drawable.video_talk);


        findViewById(R.id.img_drag).setVisibility(View.GONE);
        findViewById(R.id.txt_record_hint).setVisibility(View.VISIBLE);

        // Re-applies the message-type label, which the recording state may have hidden.
        updateMessageSettingsLabel();

        findViewById(R.id.start_video_recording).setVisibility(View.VISIBLE);
        findViewById(R.id.start_audio_recording).setVisibility(View.VISIBLE);
        findViewById(R.id.preview).setVisibility(View.INVISIBLE);
        findViewById(R.id.arrow_up).setVisibility(View.INVISIBLE);
        findViewById(R.id.transparent_bubble_view_video).setVisibility(View.GONE);
        findViewById(R.id.transparent_bubble_view_audio).setVisibility(View.GONE);

        findViewById(R.id.txt_release).setVisibility(View.VISIBLE);

        // Drops any queued recording step so it cannot fire after the views are reset.
        recordHandler.removeCallbacks(pendingRunnable);


    }

    /**
     * Skipped while the RecyclerView is computing layout, because notifying the adapter then
     * throws IllegalStateException.
     */
    public static void refreshAdapterHeader(MAComposeScreen composeScreen) {
        if (composeScreen.adapter != null && composeScreen.messageRecyclerView != null && (!composeScreen.messageRecyclerView.isComputingLayout())) {
            composeScreen.adapter.setHeaderbar(false);
            composeScreen.adapter.notifyDataSetChanged();
        }

    }


    /**
     * False for a missing conversation or a one-to-one chat. Otherwise true for an app admin, the
     * creator or a team admin.
     */
    private boolean isCurrentUserGroupAdmin() {
        if (conv == null || !conv.isGroup) {
            return false;
        }
        return Engage.isAdmin || (conv.creatorID != null && conv.creatorID.equals(Engage.felixId)) || conv.isTeamAdmin;
    }


    /**
     * With no uris and empty text, nothing is started. Text is attached as EXTRA_TEXT whenever
     * present, including alongside files.
     */
    private void shareConversation(int count, String buffer, ArrayList uris, boolean isAttachment) {

        AnalyticsUtility.sendEventOnScreen("a_chat_share", "conversation", count + "_message", "share_chat");

        Intent secretIntent = new Intent();

        if (buffer.length() != 0) secretIntent.putExtra(Intent.EXTRA_TEXT, buffer);
        if (uris == null || uris.size() == 0) {
            if (buffer.length() != 0) {
                secretIntent.setType("text/plain");
                secretIntent.setAction(Intent.ACTION_SEND);
                startActivity(Intent.createChooser(secretIntent, getString(R.string.str_share)));
            }
        } else {


            // Attachments use a wildcard type so any target app is offered. Otherwise the stream
            // is treated as images.
            if (isAttachment)
                secretIntent.setType("*/*");
            else
                secretIntent.setType("image/*");

            // A single uri uses ACTION_SEND with one EXTRA_STREAM. More than one needs
            // ACTION_SEND_MULTIPLE with an ArrayList extra.
            if (uris.size() > 1) {
                secretIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                secretIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                secretIntent.setAction(Intent.ACTION_SEND);
                secretIntent.putExtra(Intent.EXTRA_STREAM, (Parcelable) uris.get(0));
            }
            startActivity(Intent.createChooser(secretIntent, getString(R.string.str_share)));
        }
    }


    public static void onToolbarClick(MAComposeScreen composeScreen, View view) {
        composeScreen.handleToolbarClick();
    }

    /**
     * Outside sharing needs app type 6, the share permission and auto-destruct off. The message
     * must be non-system, not subType 17, and have ack type 0, or ack type 1 already acked by the
     * user. It must also have ackStatus 2 or 3.
     */
    private boolean canExternalShareMessage(EngageMMessage message) {

        if (EngageApp.getAppType() != 6) return false;
        if (!Engage.canExternalShare) return false;
        if (Engage.autoDestruct) return false;

        if (message.type == 1) return false;
        if (message.subType == 17) return false;
        if (message.messageAckType == 3) return false;
        if (message.messageAckType == 1 && !message.haveIAcked)
            return false;


        if (!(message.messageAckType == 0 || message.messageAckType == 1))
            return false;

        if (!(message.ackStatus == 2 || message.ackStatus == 3))
            return false;

        int bubbleType = message.bubbleUIFileType;
        // These bubble types share with no file check.
        if (bubbleType == 6 || bubbleType == 7 || bubbleType == 12 || bubbleType == 11) {
            return true;
        }

        // These file types can be shared only once downloaded
        if (bubbleType == 10 || bubbleType == 9) {
            return message.mfile.isDownloaded;
        }

        // Only 13 to 16 reach here, and they need a non-empty local path. Every other bubble type
        // cannot be shared. mfile must be non-null for types 9, 10 and 13 to 16.
        if (!(bubbleType == 15 || bubbleType == 16 || bubbleType == 13 || bubbleType == 14)) {
            return false;
        }
        String localPath = message.mfile.localStorageDownloadedPath;
        return localPath != null && localPath.length() != 0;
    }

    /**
     * Both flags are set before the premium check, so they stay set even when the premium screen
     * is shown instead.
     */
    private void openAckMessageScreen() {
        isActivityPerformed = true;
        isRefreshRequired = true;
        SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
        // Only app type 6 is gated on the premium preference. Other app types open the composer
        // regardless.
        if (!sharedPreferences.getBoolean("premium_subscribe_pref", false)) {
            if (EngageApp.getAppType() == 6) {
                showPremiumPlanUI();
                return;
            }
        }
        Intent ackIntent = new Intent((Context) _instance.get(), CreateAckMsgScreen.class);
        // The composer index is one less than ackCounter, floored at 0. For example, 3 gives 2,
        // and both 0 and 1 give 0. The result comes back under request code 1023.
        ackIntent.putExtra("selectedIndex", ackCounter == 0 ? 0 : ackCounter - 1);
        startActivityForResult(ackIntent, 1023);

        UiUtility.startActivityTransitionFromBottom((Activity) _instance.get());
    }


    public static void refreshMessageData(MAComposeScreen composeScreen) {
        // Also skipped during layout. Unlike the header refresh, this does not check
        // messageRecyclerView for null.
        if (composeScreen.adapter != null && (!composeScreen.messageRecyclerView.isComputingLayout())) {
            composeScreen.adapter.setMessageData(composeScreen.conv);
            // Notifies an insert at the position equal to the current item count after the data is
            // replaced.
            composeScreen.adapter.notifyItemInserted(composeScreen.adapter.getItemCount());
        }
    }

    /**
     * Uses the same message gates as outside sharing, without the app type, share permission or
     * file type checks.
     */
    private boolean canShowReadStatus(EngageMMessage message) {

        if (Engage.autoDestruct) return false;

        if (message.type == 1) return false;
        if (message.subType == 17) return false;
        if (message.messageAckType == 3) return false;
        if (message.messageAckType == 1 && !message.haveIAcked)
            return false;

        if (!(message.messageAckType == 0 || message.messageAckType == 1))
            return false;


        return (message.ackStatus == 2 || message.ackStatus == 3);
    }

    /**
     * Not cancelable, so the dialog only closes through OK. For msgId 279, OK only dismisses. Any
     * other id also deletes the conversation and closes the screen.
     */
    private void showConfirmDialog(String message, int msgId) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder((Context) BaseActivity.baseIntsance.get(), R.style.customMaterialDialogNoTiitle);
        dlgAlert.setMessage(message);
        dlgAlert.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            if (msgId != 279) deleteConversationAndFinish();
        });
        dlgAlert.setCancelable(false);
        dlgAlert.create().show();
    }

    private void cancelUploadTransaction() {
        TransactionQManager.getInstance().removeUploadTransaction(null);
        // Clears the pending URL so a cancelled upload is not reused later.
        this.pendingDocumentUrl = null;
    }

    private void showDeleteMessagesDialog(boolean isDeleteAll) {
        // Stored in a field so the static dismiss helper and the button handlers close the same
        // dialog.
        deleteDialog = UiUtility.getDialogBox((Activity) _instance.get(), null, R.string.str_delete_all, R.string.str_delete_all_comformation);
        deleteDialog.findViewById(R.id.title).setVisibility(View.GONE);
        deleteDialog.findViewById(R.id.message_txt).setPadding(Utility.convertPixelsToDP(20, (Context) _instance.get()), Utility.convertPixelsToDP(20, (Context) _instance.get()), Utility.convertPixelsToDP(20, (Context) _instance.get()), Utility.convertPixelsToDP(10, (Context) _instance.get()));
        if (isDeleteAll) {
            ((TextView) deleteDialog.findViewById(R.id.message_txt)).setText(getString(R.string.str_delete_all_comformation));
            ((Button) deleteDialog.findViewById(R.id.signout_yes_btn_id)).setText(_instance.get().getString(R.string.str_delete_all));
        } else {
            ((Button) deleteDialog.findViewById(R.id.signout_yes_btn_id)).setText(_instance.get().getString(R.string.str_delete));
            if (adapter != null) {
                int arraySize = adapter.getToBeDeleteMessage().size();
                if (!conv.isGroup) {
                    if (arraySize > 1)
                        ((TextView) deleteDialog.findViewById(R.id.message_txt)).setText(String.format(getString(R.string.str_multi_delete_comformation), conv.name));
                    else
                        ((TextView) deleteDialog.findViewById(R.id.message_txt)).setText(String.format(getString(R.string.str_single_delete_comformation), conv.name));
                } else {
                    if (arraySize > 1)
                        ((TextView) deleteDialog.findViewById(R.id.message_txt)).setText(getString(R.string.str_grp_multi_delete_comformation));
                    else
                        ((TextView) deleteDialog.findViewById(R.id.message_txt)).setText(getString(R.string.str_grp_single_delete_comformation));
                }
            }
        }

        deleteDialog.setOnDismissListener(DialogInterface::dismiss);
        deleteDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new SwitchClickListener3(this, 3));
        // The airplane-mode branch is tested first, so with no network it shows the airplane
        // notice rather than the generic offline one. Both offline branches undo the pending marks
        // and leave selection mode without sending anything.
        deleteDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(v -> {

            deleteDialog.dismiss();

            boolean isConnected = Utility.isNetworkAvailable(getApplicationContext());
            if (Utility.isAirplaneMode(getApplicationContext()) && !isConnected) {
                Message message = mHandler.obtainMessage(-1, -162, 1, getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
                mHandler.sendMessage(message);
                if (adapter != null) {
                    ArrayList array = adapter.getToBeDeleteMessage();
                    int arraySize = array.size();
                    for (int i = 0; i < arraySize; i++) {
                        EngageMMessage mMessage = (EngageMMessage) array.get(i);
                        if (mMessage != null) mMessage.isDeleted = false;
                    }
                    adapter.setIsDeleted(false);
                    scrollAfterLayout();
                    if (adapter != null) adapter.clearToBeDeleteMessage();
                }
                isDelete = false;
                if (actionMode != null) actionMode.finish();
                updateChatHeaderButtons();
                updateFooterBar();
            } else if (!isConnected) {

                Message message = mHandler.obtainMessage(2, -168, -168);
                mHandler.sendMessage(message);
                if (adapter != null) {
                    ArrayList array = adapter.getToBeDeleteMessage();
                    int arraySize = array.size();
                    for (int i = 0; i < arraySize; i++) {
                        EngageMMessage mMessage = (EngageMMessage) array.get(i);
                        if (mMessage != null) mMessage.isDeleted = false;
                    }
                    adapter.setIsDeleted(false);
                    scrollAfterLayout();
                    if (adapter != null) adapter.clearToBeDeleteMessage();
                }
                isDelete = false;
                if (actionMode != null) actionMode.finish();
                updateChatHeaderButtons();
                updateFooterBar();
            } else {
                // Each selected message either goes into the server request or is removed locally
                // at once. Any message with messageAckType 3, subType 10, 15 or 16, or ackStatus 1
                // leaves the first path.
                if (!isDeleteAll) {
                    StringBuilder msgIds = new StringBuilder();
                    for (int i = 0; i < adapter.getToBeDeleteMessage().size(); i++) {

                        EngageMMessage mMessage = (EngageMMessage) adapter.getToBeDeleteMessage().get(i);
                        if (mMessage != null) {
                            if (mMessage.messageAckType != 3 && mMessage.subType != 10 && mMessage.subType != 16 && mMessage.subType != 15 && mMessage.ackStatus != 1) {
                                mMessage.isDeleted = true;
                                // Ids are joined with a trailing comma. For example, ids 12 and 15
                                // give "12,15,".
                                msgIds.append(mMessage.id).append(",");
                                continue;
                            }

                            if (conv.isGroup) {

                                // In a group, a message not yet acknowledged by every member is
                                // still sent to the server unless its subType or ackStatus
                                // excludes it. The rest are removed locally.
                                if (mMessage.messageAckCount != conv.memberTotalCount) {
                                    if (mMessage.subType != 10 && mMessage.subType != 16 && mMessage.subType != 15 && mMessage.ackStatus != 1) {
                                        mMessage.isDeleted = true;
                                        msgIds.append(mMessage.id).append(",");
                                        continue;
                                    }
                                }

                                // Removed locally instead of being sent for deletion on the server
                                mMessage.isDeleted = true;

                                // The local removal clears both the in-memory map and the stored
                                // copy, so the message does not come back on reload.
                                this.conv.convers.remove(mMessage.id);
                                MAConversationCache.getInstance().cleanMessageFromDB(((MModel) conv).id, mMessage.id);
                                if (this.conv.lastMessage != null && ((MModel) this.conv.lastMessage).id.equals(mMessage.id)) {
                                    // lastMessage moves to the newest remaining message. With none
                                    // left it keeps pointing at the removed message until the empty
                                    // check below.
                                    if (this.conv.convers.size() > 0) {
                                        this.conv.lastMessage = (MMessage) PreferenceHtmlUtils.getFromEnd(this.conv.convers, 1);
                                    }
                                }
                            } else {
                                // In a one-to-one chat, only a message with no acknowledgements
                                // and an ackStatus other than 1 goes to the server.
                                if (mMessage.messageAckCount == 0 && mMessage.ackStatus != 1) {
                                    mMessage.isDeleted = true;
                                    msgIds.append(mMessage.id).append(",");
                                } else {
                                    mMessage.isDeleted = true;
                                    this.conv.convers.remove(mMessage.id);
                                    MAConversationCache.getInstance().cleanMessageFromDB(((MModel) conv).id, mMessage.id);
                                    if (this.conv.lastMessage != null && ((MModel) this.conv.lastMessage).id.equals(mMessage.id)) {
                                        if (this.conv.convers.size() > 0)
                                            this.conv.lastMessage = (MMessage) PreferenceHtmlUtils.getFromEnd(this.conv.convers, 1);
                                    }
                                }
                            }

                        }
                    }
                    // The progress dialog and request run only when at least one id was collected.
                    // If every message was removed locally, selection is reset here instead.
                    if (msgIds.length() > 0) {
                        showProgressDialog();
                        RequestUtility.sendDeleteConversationMultipleMessageRequest(convId, msgIds.toString(), false, (ICacheModifiedListener) _instance.get());
                    } else {
                        isDelete = false;
                        if (adapter != null)
                            adapter.setIsDeleted(false);
                        scrollAfterLayout();
                        // Runs even when adapter is null, which would throw.
                        adapter.clearToBeDeleteMessage();
                        updateChatHeaderButtons();
                        updateFooterBar();
                        // Clears lastMessage once the conversation has no messages left.
                        if (conv.convers.size() == 0)
                            conv.lastMessage = null;
                    }
                    if (conv != null && conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "multi_msg_delete");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "multi_msg_delete");
                    }

                } else { // Delete all
                    showProgressDialog();
                    // Delete-all sends an empty id list with the all flag set, and keeps no local
                    // state until the response arrives.
                    RequestUtility.sendDeleteConversationMultipleMessageRequest(convId, "", true, (ICacheModifiedListener) _instance.get());

                    if (conv != null && conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "all_msg_delete");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "all_msg_delete");
                    }

                }

            }
        });
        deleteDialog.show();


    }

    /**
     * Only dismisses when the dialog exists and is showing.
     */
    private void dismissPhotoDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    private Chronometer chronometer;
    private File pendingFile;
    private File outputFile;
    private LottieAnimationView lottieView;
    boolean isStickerLoaded;
    private ArrayList itemList;

    /**
     * Returns true when the touch is consumed. If the main sheet is expanded or collapsed, the
     * edit layout is reset. Otherwise the main sheet is never collapsed in the else branch, so
     * only the attachment sheet decides: if it is hidden, the touch passes through (false), else
     * the sheet collapses. Both behaviors must already be set, since neither is null-checked here.
     */
    public static boolean handleBottomSheetTouch(MAComposeScreen screen, View view, MotionEvent event) {
        boolean ret = true;
        if (screen.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED || screen.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            screen.resetEditLayout();
        } else {
            if (screen.attachmentSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN && screen.bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                ret = false;
            } else {
                screen.collapseBottomSheet();
            }
        }
        return ret;
    }

    /**
     * Only acts when the main sheet is set and not hidden. A hidden sheet needs no reset.
     */
    private void closeAttachmentSheet() {
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            resetEditLayout();
        }
    }

    @SuppressLint("ApplySharedPref")
    private void hideDecryptingLoader() {
        // Reads preferences through _instance, so _instance must be set before this runs.
        Log.d("MAComposeScreen", "showHideDecryptingLoaderInUI---BEGIN"+PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getString("current_plan","")+"false");
        findViewById(R.id.decrypt_container_view).setVisibility(View.GONE);
        Log.d("MAComposeScreen", "showHideDecryptingLoaderInUI---END");
    }

    /**
     * Returns quietly once the weak reference is cleared, so no keyboard is requested for a
     * finished screen.
     */
    private void showKeyBoardForNewConversation() {
        if (_instance == null || _instance.get() == null)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this.recipientsTextView, InputMethodManager.SHOW_IMPLICIT);
            this.recipientsTextView.setCursorVisible(true);
        }
    }

    /**
     * Does nothing unless a recorder exists. The pending runnable is removed before the recorder
     * is released so it cannot run against a released recorder. Any exception is logged and
     * swallowed, and if one is thrown part way, isRecording keeps its old value.
     */
    private void stopAudioRecordingOnPause() {

        Log.d("MAComposeScreen", "stopAudioRecording() - START ");


        try {
            if(recorder!=null) {

                chronometer.stop();
                chronometer.setText(getString(R.string.completed));
                recordHandler.removeCallbacks(pendingRunnable);
                releaseMediaRecorder(); // release the MediaRecorder object
                waveForm.stopWave();
                isRecording=false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("MAComposeScreen", "stopAudioRecording() - END ");

    }
    /**
     * Group conversations are cast to Project, so every group conversation must be a Project. With
     * uploadAccess 1, only the creator, a domain admin or a team admin may upload. Anyone else
     * gets an alert and false. A null or one-to-one conversation always allows upload.
     */
    private boolean canUploadToProject() {
        if (conv != null && conv.isGroup) {
            Project project = (Project) conv;
            if (project.uploadAccess == 1) {
                if (Engage.felixId == null || !Engage.felixId.equals(conv.creatorID)) {
                    if (!Utility.isDomainAdmin((Context) _instance.get()) && !project.isTeamAdmin) {
                        UiUtility.showAlertDialog((Activity) _instance.get(), getString(R.string.str_project_upload_disabled), "");
                        return false;
                    }
                }
            }
        }

        return true;
    }
    /**
     * isActivityPerformed is set even when nothing is started. Guest users get no profile screen,
     * so the tap does nothing for them. Groups use request code 100 so the result comes back to
     * this screen.
     */
    private void openConversationDetails() {
        isActivityPerformed = true;
        Intent intent = null;
        if (conv != null && conv.isGroup) {
            Project project = (Project) conv;
            intent = new Intent((Context) _instance.get(), ProjectDetailsView.class);
            if(Utility.isAdhocGroup(conv)) {
                intent.putExtra("isAdhoc", true);
            } else {
                intent.putExtra("isAdhoc", false);
            }
            intent.putExtra("fromChat", true);
            intent.putExtra("projectId", project.id);
            startActivityForResult(intent,100);
        } else if (colleagueFelixID != null) {
            Cache.getInstance().buildColleaguesActionList((Context) _instance.get());

            // The user's own id opens the self profile; any other id opens the colleague profile.
            if (colleagueFelixID.equals(Engage.felixId)) {
                if(!Engage.isGuestUser){
                    intent = new Intent((Context) _instance.get(), SelfProfileView.class);
                }

            } else {
                if(!Engage.isGuestUser){
                    intent = new Intent((Context) _instance.get(), ColleagueProfileView.class);
                }

            }

            if (intent != null) {
                intent.putExtra("fromChat", true);
                intent.putExtra("felixId", colleagueFelixID);
                intent.putExtra("currentTabNumber", 1);
                _instance.get().startActivity(intent);
            }
        }
    }

    /**
     * For groups, exactly one of the permission notice and the compose wrapper ends up visible. An
     * imPermission that matches none of the three constants leaves both views as they were.
     * imPermission must be non-null for group conversations.
     */
    private void updateImSettingsVisibility() {
        if(conv!=null && conv.isGroup) {
            boolean isUserCreator = false;

            if (conv.creatorID != null && conv.creatorID.equals(Engage.felixId))
                isUserCreator = true;

            // Only an app admin may post. Everyone else sees the notice instead of the compose
            // area.
            if (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN)) {
                if (Engage.isAdmin) {
                    findViewById(R.id.lyt_im_settings).setVisibility(View.GONE);
                    findViewById(R.id.wrapper).setVisibility(View.VISIBLE);
                } else {

                    findViewById(R.id.lyt_im_settings).setVisibility(View.VISIBLE);
                    findViewById(R.id.wrapper).setVisibility(View.GONE);
                    TextView img_permit_msg = findViewById(R.id.img_permission_msg);


                    img_permit_msg.setText(KUtility.INSTANCE.fromHtml(String.format(getString(R.string.str_IM_settings_tooltip_chat), getString(R.string.str_domain_admin))));

                    img_permit_msg.setOnClickListener((View.OnClickListener) _instance.get());
                }
            } else if (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)) {
                if (Engage.isAdmin || isUserCreator || conv.isTeamAdmin) {
                    findViewById(R.id.lyt_im_settings).setVisibility(View.GONE);
                    findViewById(R.id.wrapper).setVisibility(View.VISIBLE);
                } else {

                    findViewById(R.id.lyt_im_settings).setVisibility(View.VISIBLE);
                    findViewById(R.id.wrapper).setVisibility(View.GONE);
                    TextView img_permit_msg = findViewById(R.id.img_permission_msg);
                    img_permit_msg.setText(KUtility.INSTANCE.fromHtml(String.format(getString(R.string.str_IM_settings_tooltip_chat), getString(R.string.str_domain_admin_group_admin))));

                    img_permit_msg.setOnClickListener((View.OnClickListener) _instance.get());
                }

            } else if (conv.imPermission.equalsIgnoreCase(Constants.ANY_USER)) {
                findViewById(R.id.lyt_im_settings).setVisibility(View.GONE);
                findViewById(R.id.wrapper).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.lyt_im_settings).setVisibility(View.GONE);
            findViewById(R.id.wrapper).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message list is hidden behind a loader only if the list exists in this layout. The
     * enterprise plan shows the decrypting message; other plans show a plain progress bar.
     */
    private void showDecryptingProgress() {
        if(findViewById(R.id.chat_messages_list)!=null) {
            findViewById(R.id.chat_messages_list).setVisibility(View.GONE);
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);


            if (PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getString("current_plan", "").equals("enterprise")) {
                findViewById(R.id.progress_msg_decrypting_view).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_bar_view).setVisibility(View.GONE);
            } else {
                findViewById(R.id.progress_msg_decrypting_view).setVisibility(View.GONE);
                findViewById(R.id.progress_bar_view).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only acts when the attachment sheet is set and not hidden.
     */
    private void closeOptionsSheet() {
        if (attachmentSheetBehavior != null && attachmentSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            collapseBottomSheet();
        }
    }

    private void updateChatHeaderLoader() {
        if (chatHeaderView != null) {
            chatHeaderView.findViewById(R.id.progress_loader).setVisibility(View.VISIBLE);
            chatHeaderView.findViewById(R.id.status_text).setVisibility(View.GONE);
        }
    }

    /**
     * Only acts when auto-destruct is on. Cached messages are dropped and the conversation is
     * marked stale so it is loaded again. The shared master docs list is cleared for every
     * conversation, not just this one.
     */
    private void clearAutoDestructMessages() {
        if (Engage.autoDestruct) {
            if (conv != null && conv.convers != null) {
                conv.convers.clear();
                conv.isDataStale = true;
            }

            DocsCache.masterDocsList.clear();
        }
    }

    /**
     * The header and tap text are picked from Cache.messageSettings values 5, 3 and 1. Any other
     * value keeps the texts from the layout. Both buttons pass action code 2 to their listeners.
     */
    @SuppressLint({"Recycle","CutPasteId"})
    private void showMessageSettingDialog() {
        Dialog dialog = new Dialog((Context) _instance.get(), R.style.nobackgroudDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_setting_dialog);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        TextView txt_dialog_header = dialog.findViewById(R.id.txt_dialog_header);
        TextView txt_tap_here = dialog.findViewById(R.id.txt_tap_here);

        switch (Cache.messageSettings) {
            case 5:

                txt_dialog_header.setText(getString(R.string.str_request_rr));
                txt_tap_here.setText(getString(R.string.str_message_rr));

                break;
            case 3:
                txt_dialog_header.setText(getString(R.string.str_self_destruct_alert_header));
                txt_tap_here.setText(getString(R.string.str_self_destruct_alert));

                break;
            case 1:
                txt_dialog_header.setText(getString(R.string.str_important_alert_title));
                txt_tap_here.setText(getString(R.string.str_important_send_alert));

                break;


        }

        TextView txt_send = dialog.findViewById(R.id.txt_send);
        TextView txt_cancel = dialog.findViewById(R.id.txt_cancel);
        CheckBox check_do_not_show = dialog.findViewById(R.id.check_do_not_show);
        dialog.setOnDismissListener(DialogInterface::dismiss);
        txt_cancel.setOnClickListener(new DialogActionClickListener(this, dialog, 2));
        txt_send.setOnClickListener(new MultiActionViewClickListener(this,dialog,check_do_not_show,2));
        dialog.show();
    }

    /**
     * The counter restarts at 0, and the typing indicator's ack flag is cleared when a handler
     * exists.
     */
    private void resetAckState() {
        ackCounter = 0;
        if (typingIndicatorHandler != null)
            typingIndicatorHandler.setAck(false);
    }

    /**
     * The theme color tint marks the talk item as selected. A null tint restores the image's own
     * colors.
     */
    private void setTalkSelected(boolean bool) {
        TextView txt_talk = specialMenuView.findViewById(R.id.txt_talk);

        if (bool) {
            ImageViewCompat.setImageTintList(((ImageView) specialMenuView.findViewById(R.id.talk_image)),ContextCompat.getColorStateList((Context) _instance.get(),R.color.theme_color));
            txt_talk.setSelected(true);
        } else {
            txt_talk.setSelected(false);
            ImageViewCompat.setImageTintList(((ImageView) specialMenuView.findViewById(R.id.talk_image)), null);
        }
    }
    /**
     * The attachment fields are cleared, and the icon goes back to the default selector if present
     * in this layout.
     */
    private void clearAttachment() {
        Log.d("MAComposeScreen", "clearAttachment() BEGIN");
        attachmentName = null;
        attachmentPath = null;
        attachmentDescription = null;
        attachmentTitle = null;
        ImageView attachment = findViewById(R.id.attachment_icon);
        if (attachment != null) {
            attachment.setImageResource(R.drawable.attachment_selector);
        }
        Log.d("MAComposeScreen", "clearAttachment() END");
    }
    /**
     * The title is the selected count in brackets followed by the selected label. With 3 messages
     * marked, it starts with "(3)".
     */
    private void updateDeleteCount() {
        StringBuilder buff = new StringBuilder();

        buff.append("(");
        buff.append(adapter.getToBeDeleteMessage().size());
        buff.append(")");
        buff.append(getString(R.string.str_selected));

        TextView myTitle = findViewById(R.id.txtDelete);
        myTitle.setText(buff.toString());
    }
    /**
     * The preview's callback is removed first, and the camera's preview callback is cleared before
     * stopPreview, so no frame arrives during release. Exceptions are ignored. camera is set to
     * null only when release completes, so a failed release leaves it set.
     */
    private void releaseCamera() {
        if (cameraPreview != null) {
            cameraPreview.removeCallback();
        }
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception e) {
            }
            Log.d("Camera", "release");
        }
    }
    /**
     * In delete mode, the group creator, app admins and team admins get the text action in place
     * of the drawer button. Others get INVISIBLE rather than GONE, so the header keeps its layout.
     * Only the non-6 branch checks chatHeaderView for null; the type 6 branch needs it already
     * inflated.
     */
    private void updateChatHeaderButtons() {
        if (EngageApp.getAppType() == 6) {
            if (isDelete) {
                if (conv != null && conv.isGroup) {

                    if (Engage.isAdmin || (conv.creatorID != null && conv.creatorID.equals(Engage.felixId)) || conv.isTeamAdmin) {
                        chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.VISIBLE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener((View.OnClickListener) _instance.get());

                    }
                    else {
                        chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.INVISIBLE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                    }
                } else {
                    chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.INVISIBLE);
                    chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                }

                chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
            } else {

                if (conv != null && conv.isGroup && conv.isMute) {
                    chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.VISIBLE);
                } else {
                    chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                }
                View btnDrawer = chatHeaderView.findViewById(R.id.drawer_btn);
                chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener(null);
                btnDrawer.setVisibility(View.VISIBLE);
                PressEffectHelper.attach(btnDrawer);
                btnDrawer.setOnClickListener((View.OnClickListener) _instance.get());

            }

        } else {
            if (chatHeaderView != null) {
                if (isDelete) {
                    if (conv != null && conv.isGroup) {
                        if (Engage.isAdmin || (conv.creatorID != null && conv.creatorID.equals(Engage.felixId)) || conv.isTeamAdmin) {
                            chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
                            chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.VISIBLE);
                            chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener((View.OnClickListener) _instance.get());
                            chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);
                        }
                        else {
                            chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.INVISIBLE);
                            chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                            chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.INVISIBLE);
                        }

                    } else {
                        chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.INVISIBLE);
                        chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.INVISIBLE);

                    }
                    chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                } else {


                    ImageView image = chatHeaderView.findViewById(R.id.mute_img);
                    image.setImageDrawable(defaultIcon);
                    if (conv != null && conv.isGroup && conv.isMute) {
                        chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.VISIBLE);
                    } else {
                        chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
                    }
                     // Chats opened with the fromProject extra show the drawer button. Otherwise
                     // only ad hoc groups show the info button.
                     if (conv != null && conv.isGroup && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromProject")) {
                        chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.VISIBLE);
                         chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);
                        chatHeaderView.findViewById(R.id.drawer_btn).setOnClickListener((View.OnClickListener) _instance.get());
                     } else {
                        PressEffectHelper.attach(chatHeaderView.findViewById(R.id.info_btn));
                        chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                        if(Utility.isAdhocGroup(conv)) {

                            chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.VISIBLE);
                        } else {
                            chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);
                        }
                         chatHeaderView.findViewById(R.id.info_btn).setOnClickListener((View.OnClickListener) _instance.get());
                     }
                }
            }
        }
    }
    /**
     * Upload cancel, failure and success are only logged here. Upload state is set only in
     * OnUploadStarted.
     */
    @Override
    public void OnUploadCancel() {
        Log.d("MAComposeScreen", "OnUploadCancel() : BEGIN");

        Log.d("MAComposeScreen", "OnUploadCancel() : END");
    }

    @Override
    public void OnUploadFailure(String error) {
        Log.d("MAComposeScreen", "OnUploadFailure() : BEGIN");

        Log.d("MAComposeScreen", "OnUploadFailure() : END");

    }

    /**
     * viewID must be an Integer, or the unboxing cast throws. Only transactions carrying an
     * EngageMMessage are tracked. Status 1, the view id and the task are stored on the message so
     * the matching row can be found later.
     */
    @Override
    public void OnUploadStarted(Object obj, Object viewID) {

        ThreadTask mobj = (ThreadTask) obj;

        Object object = mobj.threadModel.getTransaction().extraInfo;
        if (object != null && object instanceof EngageMMessage) {
            EngageMMessage engageMMessage = (EngageMMessage) object;
            int id = ((Integer) viewID).intValue();
            engageMMessage.mfile.fileUploadStatus = 1;
            engageMMessage.viewId = id;
            engageMMessage.task = mobj;

        }
    }

    @Override
    public void OnUploadSuccess(Object obj) {
        Log.d("MAComposeScreen", "OnUploadSuccess() : BEGIN");
        Log.d("MAComposeScreen", "OnUploadSuccess() : END");
    }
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
    public MConversation conv = null;
    protected MessageListRecyclerView adapter = null;
    private File recordingFile = null;//set when opened from the info screen

    protected boolean isRefreshRequired = false;
    /**
     * While closing, the presence bar is only hidden.
     */

    private boolean isClosing = false;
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
                            sendMessageToExistingConv(pendingText != null ? pendingText : text);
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
                            int flag = FollowingColleaguesTable.updateConverstaionID(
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
                findViewById(R.id.to_layout).setVisibility(View.VISIBLE);
            }
            Log.d("MAComposeScreen", "startConversation() :: END");
        }

        // remove the conv from the push notificationlist if we are in this conv
        Cache.removeConvFromPushNotif(convId);
        registerFeedCountListener((IUpdateFeedCountListener) _instance.get());

        Log.d("MAComposeScreen", "callOnResume() : END ");

    }
	/**
	 * Runs each time the screen starts. It reloads messages if needed, sends the read ack, sets up
	 * the header and input, and restarts polling and auto-play settings.
	 */
	protected void callOnStart () {

		deleteAllEnabled = false;

		MConversation con2 =    MAConversationCache.getInstance().getConversationFromMaster(convId);

		// reload messages when the cached conversation is empty, short or got messages in background
		if ( null != con2 && null != con2.convers && (con2.convers.size() == 0 ||  (( null != this.conv && this.conv.isMsgReceivedInBG)  ||
				con2.convers.size()<11)))
		{
			// The reload is started before the flag is cleared, and the flag is cleared on the
			// cached copy con2, not on this.conv.
			new LoadMessagesThread(this).start();
			con2.isMsgReceivedInBG = false;
		}

		contentRootView = findViewById(R.id.oc_conv_main_layout);

		if (null != contentRootView)
			contentRootView.getViewTreeObserver().addOnGlobalLayoutListener(	((ViewTreeObserver.OnGlobalLayoutListener)_instance.get()));

		if (null != conv)
		{
			conv.isOpen = true;

			if (conv.isUnread &&  Utility.isNetworkAvailable(getApplicationContext()))
			{
				// "0" is the sender sent for group chats or when no colleague id is known.
				String unreadFrom = "0";

				if ( !conv.isGroup && null != colleagueFelixID )
					unreadFrom = colleagueFelixID;

				// Mark the conversation stale before the full ack so it is refetched afterwards.
				conv.isDataStale =true;
				Utility.sendFullAck(unreadFrom, "", "F", "", conv.id, "");
			}
		}

		if(colleague != null) {
			renderColleagueHeader(colleague);
		} else if(this.conv != null) {
			renderConversationHeader(this.conv);
		}

		if (EngageApp.getAppType() == 6){
			initRightDrawer();
		}

		if ( null != messageEditText && null != conv)
		{
			typingIndicatorHandler.screenBackInForeground();
		}

		if (null != messageEditText)
		{
			messageEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {}

				@Override
				public void afterTextChanged(Editable s)
				{
					// Whitespace-only text counts as empty and leaves the send button unselected.
					// The tag stays "send" either way.
					if (messageEditText.getText().toString().trim().length()==0) {
						sendButtonLayout.setSelected(false);
						sendButtonLayout.setTag("send");
					
					} else {
						sendButtonLayout.setSelected(true);
						sendButtonLayout.setTag("send");
					}
				}
			});

			messageEditText.setOnClickListener(
					new ActionClickListener3(this, 2));
		}

		// for cancelling the push notification
		cancelNotification();

		Cache.setTypingTimeoutListener(((ITypingTimeoutListener) _instance.get()));

		// The recipient picker is only filled when the recipients field exists and isClosing is
		// set.
		if ( null != recipientsTextView && isClosing)
		{
			// The address book is read only when the cached list is empty, so later starts reuse
			// it.
			if(MAColleaguesCache.addressBookcolleaguesList.isEmpty())
				MAColleaguesCache.addressBookcolleaguesList = Utility.fetchContactsFromAddressBook((Context)_instance.get());

			// Copy first so the additions below do not change the cached address-book list.
			ArrayList<EngageUser> list = new ArrayList<>(MAColleaguesCache.addressBookcolleaguesList);

			// Google contacts are included by default. The order is address book, then Google,
			// then colleagues, with no duplicate removal.
			boolean valueGmailIncludePref =   SettingPreferencesUtility.INSTANCE.get(((Context)_instance.get())).getBoolean("gmail_contacts_int_pref_key",true);
			if(valueGmailIncludePref)
				list.addAll(MAColleaguesCache.googleContactsColleagueList);

			list.addAll(MAColleaguesCache.colleaguesList);

			final UserPickerAdapter adapter = new UserPickerAdapter(((Context)_instance.get()), android.R.layout.simple_list_item_1, list, R.layout.ma_contact_item_layout);
			recipientsTextView.setAdapter(adapter, list);
			recipientsTextView.updateQuickContactList();
			recipientsTextView.requestFocus();

		} else if(isFromInfo && messageEditText != null && this.conv != null){
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				messageEditText.setCursorVisible(true);
			}

		}

		Cache.setIMsgAckNotifier((IMsgAckUpdateNotifier) _instance.get());

		if(Cache.isHTTPFallback) {
			if(null != PushService.getPushService()) {
				PushService ps = PushService.getPushService();
				// Times are milliseconds. With no stored poll time, diff is about 0 and the delay
				// about 7500.
				long lastUnreadConvPollTime = PulsePreferencesUtility.INSTANCE.get(((Context)_instance.get())).getLong("last_unread_poll_time", System.currentTimeMillis() );
				long freqTime = 7500; // 7.5 sec
				long diff = System.currentTimeMillis() - lastUnreadConvPollTime;
				// Example: the last poll was 3000 ago, so the delay is 7500 - 3000 = 4500.
				long SECS = freqTime - diff;
				Log.d("MAComposeScreen", "lastUnreadConvPollTime() request for poll"+lastUnreadConvPollTime);
				Log.d("MAComposeScreen", "getDelayedTime() request for poll"+diff);
				// A diff strictly between 7500 and 10000 polls at once.
				if (diff > 7500 && diff <10000 )
					SECS = 0;
				else if (diff > 10000)
					SECS = lastUnreadConvPollTime + freqTime * 2 - System.currentTimeMillis() + freqTime;
				ps.startMessagePollStatusChecking(SECS,((IMsgDeliveryStatusPollNotifier) _instance.get()));
			}
		}


		// A failure here is swallowed so auto-play setup below still runs.
		try {
			updateImSettingsVisibility();
		}catch (Exception ex){}
		SharedPreferences sharedPreferences = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		// 0 means always, and 1 (the default) means only on Wi-Fi with a network. Other values
		// leave autoPlayEnabled unchanged. This method only ever sets it to true.
		int value = sharedPreferences.getInt("is_auto_play_video",1);
		if (value == 0) {
			autoPlayEnabled = true;
		} else if (value == 1) {
			if(NetWorkInfoUtility.isNetWorkAvailableNow(((Context)_instance.get())) &&(NetWorkInfoUtility.isWifiEnable()) )
				autoPlayEnabled = true;
		}
		if (adapter != null)
			adapter.setAutoPlay(autoPlayEnabled);

	}
	protected void cancelNotification() {
		NotificationManager mNotificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id used is the chat layout resource id.
		mNotificationManager.cancel(R.layout.chat_main_layout);
		Cache.removeNotificationFromCache(mNotificationManager,convId);
	}

	/**
	 * Settings "A" and "N" forbid self-destructing messages. Groups read the team setting,
	 * one-to-one chats the private one. With no conversation, this returns true.
	 */
	public boolean canSendSelfDestructMessage(){

		if (null != conv) {
			String chatSettings = Engage.privateChatSettings;
			if(conv.isGroup)
				chatSettings = Engage.teamChatSettings;
			switch (chatSettings){
				case "A":
				case "N":
					return false;
			}
			return true;
		}
		return true;
	}

	public boolean canSendSpecialEffectMessage(){
		return Engage.canSendSpecialMessage;
	}


	@Override
	protected IHttpTransactionListener getIHttpTransactionListener() {
		return Cache.responseHandler;
	}


	protected void dismissRightDrawer() {
		if (menuDrawer != null) {
			int drawerState = menuDrawer.getDrawerState();
			if (drawerState == MenuDrawer.STATE_OPEN
					|| drawerState == MenuDrawer.STATE_OPENING) {
				menuDrawer.closeMenu();
			}
		}
	}

	protected void dismissRightDrawerWithAnimation() {
		if (menuDrawer != null) {
			int drawerState = menuDrawer.getDrawerState();
			if (drawerState == MenuDrawer.STATE_OPEN
					|| drawerState == MenuDrawer.STATE_OPENING) {
				menuDrawer.closeMenu(true);
			}
		}
	}

	/**
	 * Any exception during dispatch is swallowed and the event is reported as not consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			ev.getX();
			ev.getY();
			View currentFocus = getCurrentFocus();

			// Dispatch first, then force the cursor visible on the initials field if it held
			// focus.
			boolean ret = super.dispatchTouchEvent(ev);
			if (currentFocus instanceof EditText) {
				int id = currentFocus.getId();

				if (id == R.id.add_initials_view) {
					((EditText) currentFocus).setCursorVisible(true);
				}
			}

			return ret;
		} catch (Exception e) {
		}

		return false;
	}

	protected void emailUser() {
		Log.d("MAComposeScreen", "emailUser() : BEGIN");

		final Intent emailIntent = new Intent(Intent.ACTION_SEND);

		// Needs mConUser to be set. The body is the sms_body text plus the app name.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mConUser.emailId });
		// set the type to 'email'
		emailIntent.setType("message/rfc822");

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sms_body)+" "+ Utility.getApplicationName((Context)_instance.get()));
		startActivity(emailIntent);
		UiUtility.startActivityTransition((Activity) _instance.get());
		Log.d("MAComposeScreen", "emaillUser() : END");
	}

	protected Intent getAudioRecordingIntent() {
		return new Intent(((Context) _instance.get()),AudioRecordingForAttachment.class);
	}

	protected Intent getCameraIntent() {
		return new Intent((Context) _instance.get(), CameraActivity.class);
	}

	protected Intent getComposeIntent(Context mContext) {
		return new Intent(mContext, MAComposeScreen.class);
	}

	protected Intent getFileChooserIntent() {
		return new Intent((Context) _instance.get(),
				FileChooserView.class);
	}

	protected Intent getGalleryIntent() {
		return new Intent(((Context) _instance.get()),CustomGalleryActivity.class);

	}

	protected Intent getGifImageIntent() {
		return new Intent(((Context) _instance.get()), GifListActivity.class);
	}

	protected Intent getGifViewerIntent(Context mContext) {
		return new Intent(mContext,
				ImagePageViewerActivity.class);
	}

	/**
	 * Builds a printable HTML chat history. It needs conv and adapter to be set. Names and message
	 * text are HTML-encoded, and String.valueOf makes a null show as "null".
	 */
	public String  getHtmlStringForChat() {
		Date noteTS = new Date(Calendar.getInstance().getTimeInMillis());
		// hh gives 12-hour time with a leading zero, plus an AM/PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM d, hh:mm aaa");
		StringBuilder htmlData = new StringBuilder();
		htmlData.append("<html><body>");
		htmlData.append("<div style=\"font-size:25px;color:#585858;float:left;\">");
		htmlData.append("Chat History").append(" ");
		htmlData.append(conv.isGroup?"in":"with").append(" ");
		htmlData.append(TextUtils.htmlEncode(String.valueOf(conv.name))).append("</div>");
		htmlData.append("<div style=\"clear:both;\"></div>");
		htmlData.append("<div style=\"font-size:12px;color:#585858;margin-bottom:16px\">");
		htmlData.append("Printed on").append(" ");
		htmlData.append(sdf.format(noteTS));
		htmlData.append("</div>");

		// html body
		htmlData.append("<div style=\"clear:both;\"></div>");
		for (EngageMMessage mm : (java.util.List<EngageMMessage>) adapter.messageList) {
			htmlData.append("<div style=\"font-size:12px;display:inline-block;width:83.5%;word-wrap:break-word;\">");
			htmlData.append("<span style=\"font-size:12;font-weight:bold;\">").append(TextUtils.htmlEncode(String.valueOf(mm.fromUserName))).append("</span>");
			htmlData.append(" : ");
			htmlData.append(TextUtils.htmlEncode(String.valueOf(mm)));
			htmlData.append("</div>");
			htmlData.append("<div style=\"font-size:10px;color:#595959;float:right;display:inline-block;width:15%;\">");
			htmlData.append(sdf.format(new Date(mm.dateTime)));
			htmlData.append("</div>");
			htmlData.append("<div style=\"clear:both;\"></div>");
		}
		//html end
		htmlData.append("</body></html>");

		return  htmlData.toString();
	}

	protected Intent getImportantIntent() {
		return new Intent(((Context) _instance.get()),
				ImportantMessageListScreen.class);
	}

	protected Intent getSelectColleaguesScreenIntent() {
		return new Intent(((Context) _instance.get()),
				SelectColleaguesScreen.class);
	}

	protected Intent getShareIntent() {
		return new Intent(((Context) _instance.get()),
				MAColleagueListForShare.class);
	}

	@Override
	public void gotColleagueDetails() {
		// Work is handed to mHandler so it runs on the handler's thread instead of the caller's.
		Message mMsg = mHandler.obtainMessage(2, -166, -166);
		mHandler.sendMessage(mMsg);
	}

	@Override
	public void gotConversationsList(int iSync) {
		Message mMsg = mHandler.obtainMessage(2, -164, -164, iSync);
		mHandler.sendMessage(mMsg);
	}


	/**
	 * Routes a pushed message by subType. Subtype 5 always goes to the parent, whatever its
	 * conversation. Subtypes 12, 13, 15, 18, 19 and own 11 act only for this conversation, except
	 * that 12 for another conversation starts a leave action.
	 */
	@Override
	public void gotIM(final EngageMMessage mMsg) {
		Log.d("MAComposeScreen", "gotIM() BEGIN");
		Cache.removeConvFromPushNotif(convId);

		if (mMsg.subType == 5)
		{

			super.gotIM(mMsg);

		}else if (mMsg.subType == 12)
		{
			if(mMsg.conv != null && convId!=null && mMsg.conv.id.equals(convId))
			{
				super.gotIM(mMsg);
			}else if (mMsg.conv != null){
				mHandler.post(new LeaveConversationRunnable(this, mMsg));
			}

		}else if (mMsg.subType == 13)
		{
			if(mMsg.conv != null && convId!=null && mMsg.conv.id.equals(convId))
			{
				Message mMsg1 = mHandler.obtainMessage(2, -214, -214, mMsg);
				mHandler.sendMessage(mMsg1);
			}

		}else if (mMsg.subType == 18 || mMsg.subType == 19)
		{
			if(mMsg.conv != null && convId!=null && mMsg.conv.id.equals(convId))
			{
				adapter.setData(conv);
				Message mMsg1 = mHandler.obtainMessage(2, -213, mMsg.subType);
				mHandler.sendMessage(mMsg1);
			}

		}else if (mMsg.subType == 15)
		{
			if(mMsg.conv != null && convId!=null && mMsg.conv.id.equals(convId))
			{
				Message mMsg1 = mHandler.obtainMessage(2, -202, -202);
				mHandler.sendMessage(mMsg1);
			}

		}else 	if (mMsg.sender != null && mMsg.sender.equals(Engage.felixId)
				&& mMsg.subType == 11) {

			if(mMsg.conv != null && convId!=null && mMsg.conv.id.equals(convId)) {
				mHandler.post(new SelfLeaveConversationRunnable(this, mMsg));
			}

		} else{

			// ignore messages of other conversations
			if (mMsg.conv != null && (conv==null || !mMsg.conv.id.equalsIgnoreCase(conv.id)) )
			{
				Log.d("MAComposeScreen", "gotIM() END");
				return;
			}

			mHandler.post(new MAComposeActionRunnable(this, 1));

			if(adapter != null){
				messageRecyclerView.setVisibility(View.VISIBLE);
				messageRecyclerView.post(new RunnableDispatcher(this, 1));
			}

			if (null != conv)
			{
				mHandler.post(new DeferredActionRunnable2(this, 5));
			}
			if(null!=messageRecyclerView && messageRecyclerView.getLayoutManager()!=null){
				linearLayoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();
				// The position and item count are captured now, before the posted runnable runs,
				// so the bottom check uses the state at arrival.
				int scrollPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
				if(messageRecyclerView.getAdapter()!=null){
					int lastPos  = messageRecyclerView.getAdapter().getItemCount();
					mHandler.post(() -> {
						int scrollPosition1 = linearLayoutManager.findLastVisibleItemPosition();
						// show the new message indicator for incoming messages while not at the bottom
						if(!mMsg.sender.equalsIgnoreCase(Engage.felixId) && (!mMsg.toString().isEmpty() || null != mMsg.mfile)) {

							if(null != _instance.get()){

								// The indicator appears only while the last item is not visible.
								if (scrollPosition1 != (adapter.getItemCount() - 1)) {

									// Animate only when it is hidden, so a burst of messages does
									// not restart the slide-up.
									if (newMessageLayout.getVisibility() == View.GONE) {
										Animation fade_in_slide_up = AnimationUtils.loadAnimation((Context) _instance.get(), R.anim.bottom_up);
										fade_in_slide_up.setDuration(700);
										newMessageLayout.startAnimation(fade_in_slide_up);
										newMessageLayout.setVisibility(View.VISIBLE);
										newMessageLayout.setOnClickListener(((View.OnClickListener) _instance.get()));
									}

								}
							}
						}

						// Example: 20 items with item 18 fully visible gives 2, so the list
						// follows the new message. Farther up, the position is kept.
						if (lastPos - scrollPosition <=2) {
							if (null != messageRecyclerView.getLayoutManager()) {
								linearLayoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();

								// Auto-scroll only when no scroll position is remembered (0 or
								// -1).
								if (linearLayoutManager != null && (lastScrollPosition == 0 || lastScrollPosition == -1)) {
									linearLayoutManager.scrollToPosition(messageRecyclerView.getAdapter().getItemCount() - 1);
								}
							}
						}
					});
				}
			}

		}

		Log.d("MAComposeScreen", "gotIM() END");
	}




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
    private boolean isListUpdatePending;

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
                    Utility.showHeaderToast((Context) _instance.get(), getResources().getString(R.string.str_mute_response_success), Toast.LENGTH_SHORT);
                }

            } else if (msg.arg1 == 111) {

                if (msg.arg2 == 4) {
                    HashMap map = (HashMap) msg.obj;
                    String status = (String) map.get("status");
                    String errString = (String) map.get("err");
                    // the error is shown only when the response has no status
                    if (status == null && errString != null && errString.trim().length() > 0) {
                        Utility.showHeaderToast((Context) _instance.get(), errString, Toast.LENGTH_SHORT);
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
                    Utility.showHeaderToast((Context) _instance.get(), getResources().getString(R.string.str_unmute_response_success), Toast.LENGTH_SHORT);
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
                        Utility.showHeaderToast((Context) _instance.get(), err, Toast.LENGTH_SHORT);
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
                        Utility.showHeaderToast((Context) _instance.get(), err, Toast.LENGTH_LONG);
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
                        Utility.showHeaderToast((Context) _instance.get(), err, Toast.LENGTH_LONG);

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
                                errString, Toast.LENGTH_SHORT);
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
                                                .post(() -> scrollToPosition(
                                                        MAComposeScreen.this, size));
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

                        sendMessageToExistingConv(smsg);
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
                                        errString, Toast.LENGTH_SHORT);
                            } else if (status.equals("INVALID_MESSAGE")) {
                                showConfirmDialog(getString(R.string.str_no_ack_msg_found), msg.arg1);
                            }
                        } else if (errString != null
                                && errString.trim().length() != 0) {
                            Utility.showHeaderToast((Context) _instance.get(),
                                    errString, Toast.LENGTH_SHORT);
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
                                success, Toast.LENGTH_SHORT);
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
                    MAToast.makeText((Context) _instance.get(), errString, Toast.LENGTH_LONG);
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
                        sendMessageToExistingConv(messageEditText.getText().toString().trim());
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
                    conv = MAConversationCache.master.get(convId);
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
                    clearAttachment();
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
                    clearAttachment();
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
    EmptyRecyclerView emptyRecyclerView;

    @Override
    public void hideComposeBtn() {
        // Alpha 0 hides the button visually but keeps its space in the layout.
        findViewById(R.id.compose_btn).setAlpha(0);
    }

    protected void initRightDrawer() {
        updateRightDrawerOptionsList(colleague, conv);
    }

    protected boolean isMangoAppsServerUpdated() {
        // Counts as available when the stored-version comparison returns above -1, with "0.0"
        // given as the fallback value.
        boolean isMangoAppAvailable = PreferenceHtmlUtils.compareStoredString(PulsePreferencesUtility.INSTANCE, (Context) _instance.get(), "mangoapps_current_version", "0.0", "12.8") > -1;

        // App type 6 counts as available whatever the stored version.
        if (EngageApp.getAppType() == 6)
            isMangoAppAvailable = true;
        return isMangoAppAvailable;
    }

    public boolean isRecyclerScrollable(RecyclerView recycle) {
        // True when the content extends past the view's bounds in either direction.
        return recycle.computeHorizontalScrollRange() > recycle.getWidth()
                || recycle.computeVerticalScrollRange() > recycle.getHeight();
    }

    @Override
    public void messageAckUpdated(EngageMMessage message, int ackType) {
        // Only acks for the conversation open here trigger a refresh. Any null id skips it.
        if (message != null && message.conv != null && message.conv.id != null && conv != null
                && conv.id != null && message.conv.id.equals(conv.id))
            mHandler.sendMessage(mHandler.obtainMessage(2, -132, -132));
    }

    /**
     * Rebuilds the action menu for the whole selection by intersecting the actions each selected
     * message allows.
     */
    public void messageRemoveNotifyActionItem() {
        updateDeleteCount();
        ArrayList localActionItemIds = new ArrayList<>();
        ArrayList toBeDeleteMessage = adapter.getToBeDeleteMessage();
        int size = toBeDeleteMessage.size();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                EngageMMessage engageMMessage = (EngageMMessage) toBeDeleteMessage.get(i);
                // actionItemIds is reused for every message, so it starts empty each time.
                actionItemIds.clear();
                // Action Item Ids added here
                if (canDeleteMessage(engageMMessage)) {

                    actionItemIds.add(R.id.item_delete);
                    if (isCurrentUserGroupAdmin()) {
                        actionItemIds.add(R.id.item_delete_All);
                    }
                    if (!actionItemIds.contains(R.id.item_menu_delete))
                        actionItemIds.add(R.id.item_menu_delete);
                }

                //show copy option
                if (adapter != null && adapter.getToBeDeleteMessage().size() == 1 && shouldDisplayMessage(engageMMessage)) {
                    actionItemIds.add(R.id.item_copy);
                    // Resend is offered only for messages whose sender is Engage.felixId.
                    if (TextUtils.equals(engageMMessage.sender,Engage.felixId)) {
                        actionItemIds.add(R.id.item_resend_message);
                    }

                }

                // list read status option
                if (adapter != null && adapter.getToBeDeleteMessage().size() == 1 && (conv.isGroup && engageMMessage.messageAckType == 1 || (engageMMessage.messageAckType == 3 && engageMMessage.sender.equalsIgnoreCase(Engage.felixId)))) {
                    // Info is offered only for a single selected message with ack status 2 or 3
                    // that this user has acked.
                    if ((engageMMessage.ackStatus == 2 || engageMMessage.ackStatus == 3) && engageMMessage.haveIAcked) {
                        actionItemIds.add(R.id.item_info);
                    }
                }
                if (canExternalShareMessage(engageMMessage)) {
                    actionItemIds.add(R.id.item_share);
                }
                if (canShowReadStatus(engageMMessage)) {
                    actionItemIds.add(R.id.item_forward);
                }
                // The first message seeds the set, and each later message removes the ids it does
                // not allow, so only actions valid for every selected message survive. For
                // example, {delete, copy, share} followed by {delete, share} leaves {delete,
                // share}.
                if (localActionItemIds.size() == 0) {
                    localActionItemIds.addAll(actionItemIds);
                } else {
                    int localActionItemSize = localActionItemIds.size();
                    // Removals go to a copy so the indexed loop over localActionItemIds keeps its
                    // positions.
                    ArrayList tempList = new ArrayList<>(localActionItemIds);
                    for (int j = 0; j < localActionItemSize; j++) {
                        if (!actionItemIds.contains(localActionItemIds.get(j))) {
                            tempList.remove(localActionItemIds.get(j));
                        }
                    }
                    localActionItemIds = tempList;
                }


            }
            int actionItemSize = localActionItemIds.size();
            for (int i = 0; i < actionItemSize; i++) {
                // Items are only made visible here. Ids outside the set are not hidden by this
                // loop.
                menu.findItem((Integer) localActionItemIds.get(i)).setVisible(true);
            }
            // pendingAttachments holds the actions currently offered for the whole selection.
            pendingAttachments = localActionItemIds;

        } else {
            // An empty selection ends action mode and resets the delete state before the footer
            // and scroll position are refreshed.
            actionMode.finish();
            this.adapter.clearToBeDeleteMessage();
            pendingAttachments.clear();
            actionItemIds.clear();
            actionMode = null;
            isDelete = false;
            adapter.setIsDeleted(false);
            updateFooterBar();
            updateDeleteCount();
            scrollAfterLayout();
        }

    }

    protected void mobileUser() {
        Log.d("MAComposeScreen", "mobileUser() : BEGIN");
        TelephonyManager tm_ = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (tm_ != null) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            String contact = null;
            // The work mobile is preferred and the home mobile is the fallback. With neither,
            // nothing is opened.
            if (mConUser.getWorkMobile() != null)
                contact = mConUser.getWorkMobile();
            else
                contact = mConUser.getHomeMobile();

            if (contact != null) {
                callIntent.setData(Uri.parse("tel:" + contact));
                // Without an app to handle the intent, startActivity would throw
                // ActivityNotFoundException.
                if (callIntent.resolveActivity(this.getPackageManager()) != null) {

                    startActivity(callIntent);
                } else {
                    Log.d("MAComposeScreen", "No Intent available to handle action");
                }
            }
        }

        Log.d("MAComposeScreen", "mobileUser() : END");
    }

    /**
     * Narrows the offered actions when a message joins the selection. Actions the new message does
     * not allow are hidden and dropped from pendingAttachments.
     */
    public void notifyActionItem(EngageMMessage message) {
        updateDeleteCount();
        actionItemIds.clear();
        // Action Item Ids added here
        if (canDeleteMessage(message)) {

            actionItemIds.add(R.id.item_delete);
            if (isCurrentUserGroupAdmin()) {
                actionItemIds.add(R.id.item_delete_All);
            }
            if (!actionItemIds.contains(R.id.item_menu_delete))
                actionItemIds.add(R.id.item_menu_delete);
        }

        if (adapter != null && adapter.getToBeDeleteMessage().size() == 1 && shouldDisplayMessage(message)) {

            actionItemIds.add(R.id.item_copy);
            if (TextUtils.equals(message.sender,Engage.felixId)) {
                actionItemIds.add(R.id.item_resend_message);
            }
        }
        if (adapter != null && adapter.getToBeDeleteMessage().size() == 1 && (conv.isGroup && message.messageAckType == 1 || (message.messageAckType == 3 && message.sender.equalsIgnoreCase(Engage.felixId)))) {
            if ((message.ackStatus == 2 || message.ackStatus == 3) && message.haveIAcked) {
                actionItemIds.add(R.id.item_info);
            }
        }
        if (canExternalShareMessage(message)) {
            actionItemIds.add(R.id.item_share);
        }
        if (canShowReadStatus(message)) {
            actionItemIds.add(R.id.item_forward);
        }


        // Removals go to a copy so the loop over pendingAttachments is not shifted.
        ArrayList tempList = new ArrayList<>(pendingAttachments);
        for (int i = 0; i < pendingAttachments.size(); i++) {
            if (!actionItemIds.contains(pendingAttachments.get(i))) {
                menu.findItem((Integer) pendingAttachments.get(i)).setVisible(false);
                tempList.remove(pendingAttachments.get(i));
            }

        }
        pendingAttachments = tempList;
        // When no action fits every selected message, an alert says so, but only while the
        // activity is still alive.
        if (pendingAttachments.size() == 0) {
            if (UiUtility.isActivityAlive((Activity) _instance.get()))
                UiUtility.showAlertDialog((Activity) _instance.get(), getString(R.string.action_selection_error_msg), getString(R.string.app_name));
        }


    }

    protected void notifyRightDrawer() {

        // The options list is rebuilt only while the drawer reports state 8.
        if (menuDrawer != null && menuDrawer.getDrawerState() == 8)
            updateRightDrawerOptionsList(colleague, conv);

    }
	private static final String TAG = "MAComposeScreen";
	// Negative marker sent as both args of a what-2 message to mHandler, so that handler can tell
	// this request apart.
	private static final int UPDATE_RSB_ICONS = -182;
	private static final int UPDATE_ATTACH_PROGRESS = -197;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult() BEGIN");

		if (requestCode == 1023) {

			if (resultCode == 0) {
				findViewById(R.id.ack_status_visibility_icon).setVisibility(View.VISIBLE);
				registerForContextMenu(findViewById(R.id.ack_status_visibility_icon));
				// ackCounter records which of the two results came back: 1 for result 0, 2 for
				// result 1.
				ackCounter = 1;
				if (typingIndicatorHandler != null)
					typingIndicatorHandler.setAck(true);
				isFromInfo = true;
			} else if (resultCode == 1) {
				findViewById(R.id.ack_status_visibility_icon).setVisibility(View.VISIBLE);
				registerForContextMenu(findViewById(R.id.ack_status_visibility_icon));
				ackCounter = 2;
				if (typingIndicatorHandler != null)
					typingIndicatorHandler.setAck(true);
				isFromInfo = true;
			}
		} else if (requestCode == 1024) {
			Message msg = mHandler.obtainMessage(2, UPDATE_ATTACH_PROGRESS, UPDATE_ATTACH_PROGRESS);
			mHandler.sendMessage(msg);
		}

		if (requestCode == 1000) {
			if (resultCode == 10) {
				if (data != null && data.getExtras().getString("error") != null)
					Utility.showHeaderToast((Context) _instance.get(), data.getExtras().getString("error"), Toast.LENGTH_SHORT);
				setupChatList();
			} else {
				scrollAfterLayout();
			}
		}

		// This is keyed on resultCode alone, whatever the request was. The effect rides in
		// lastDraftText only for this one send and is reset afterwards, so later messages do not
		// carry it.
		if (resultCode == 3001 && data != null) {
			lastDraftText = data.getStringExtra("selectedEffect");
			sendChatMessage(messageEditText.getText().toString().trim(), false);
			lastDraftText = "";
		}

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:
				case 3:
				case 5:
				case 7: {
					messageEditText.setText("");
					Log.d(TAG, "onActivityResult() data " + data);
					if (data != null) {
						ArrayList<CustomGalleryItem> capturedGalleryItemsList = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
						ackCounter = 0;
						for (int i = 0; i < capturedGalleryItemsList.size(); i++) {
							sendAttachment(capturedGalleryItemsList.get(i));
						}
					}
					break;
				}
				case 700: {
					if (data != null && data.getExtras().containsKey("convID")) {
						String conversationId = (String) data.getExtras().get("convID");
						MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
						Intent intent = getComposeIntent((Context) _instance.get());
						intent.putExtra("isNewConversation", false);
						intent.putExtra("fromInfo", false);
						if (!conversation.isGroup) {
							MModel colleagueUser = null;
							for (int i = 0; i < conversation.members.size(); i++) {
								// A one-to-one conversation opens with the first member whose id
								// differs from the signed-in user.
								if (((MMember) conversation.members.get(i)) != null && ((MMember) conversation.members.get(i)).user != null && ((MMember) conversation.members.get(i)).user.id != null && Engage.myUser != null && !((MMember) conversation.members.get(i)).user.id.equals(Engage.myUser.id)) {
									colleagueUser = (EngageUser) ((MMember) conversation.members.get(i)).user;
									break;
								}
							}
							intent.putExtra("colleague_felix_id", colleagueUser.id);
							intent.putExtra("conv_id", conversation.id);
						} else {
							intent.putExtra("conv_id", conversation.id);
							if (!conversation.isDataStale) {
								intent.putExtra("SCROLL_TO_END", true);
							}
						}
						intent.putExtra("SCROLL_TO_END", true);
						isActivityPerformed = true;
						startActivity(intent);
					}
					break;
				}
				case 2: {
					Log.d(TAG, "onActivityResult() data " + data);
					messageEditText.setText("");
					if (data != null) {
						ArrayList<CustomGalleryItem> capturedGalleryItemsList = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
						ackCounter = 0;
						isBackPressed = true;
						linearLayoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();
						if (lastScrollPosition == 0 || lastScrollPosition == -1) {
							if (messageRecyclerView != null && (adapter.getItemCount() - 1) < 0) {
								messageRecyclerView.smoothScrollToPosition(adapter.getItemCount());
							}
						}

						for (int i = 0; i < capturedGalleryItemsList.size(); i++) {
							sendAttachment(capturedGalleryItemsList.get(i));
						}
					}
					break;
				}
				case 6: {
					Log.d(TAG, "onActivityResult() data " + data);
					messageEditText.setText("");
					if (data != null && adapter != null) {
						ArrayList<CustomGalleryItem> capturedGalleryItemsList = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
						ackCounter = 0;
						linearLayoutManager = (LinearLayoutManager) messageRecyclerView.getLayoutManager();
						if (lastScrollPosition == 0 || lastScrollPosition == -1) {
							linearLayoutManager.scrollToPosition(adapter.getItemCount() - 1);
						}

						for (int i = 0; i < capturedGalleryItemsList.size(); i++) {
							sendAttachment(capturedGalleryItemsList.get(i));
						}
						isBackPressed = true;
					}
					break;
				}

				case 1: {

					if (data != null && data.getStringArrayListExtra("data") != null) {
						ArrayList<String> selectedContacts = data.getStringArrayListExtra("data");
						pendingList = new ArrayList<>();
						recipientsTextView.setText("");

						for (int i = 0; i < selectedContacts.size(); i++) {
							EngageUser user = MAColleaguesCache.getColleague(selectedContacts.get(i));
							pendingList.add(user);
						}

						EngageUser user = null;
						// Each name is appended with a trailing space and the cursor is moved to
						// the end before addChip, so every chip follows the name just added.
						for (int i = 0, size = pendingList.size(); i < size; i++) {
							user = (EngageUser) pendingList.get(i);
							SpannableStringBuilder dummyString = new SpannableStringBuilder(recipientsTextView.getText());
							dummyString.append(user.name).append(" ");
							recipientsTextView.setText(dummyString, MultiAutoCompleteTextView.BufferType.SPANNABLE);
							recipientsTextView.setCursorVisible(true);
							recipientsTextView.resetFlags();
							recipientsTextView.setSelection(recipientsTextView.getText().toString().length());
							recipientsTextView.addChip("", user);
							user = null;
						}
					}
					break;
				}

				case 4: {// Record Video
					if (capturedFile != null) {
						// The camera may leave the target file empty; copy the last captured video into it
						if (capturedFile.length() == 0) {
							try {
								String lastImagePath = FileUtility.getLastCapturedVideoPath((Activity) _instance.get());
								if (lastImagePath.length() != 0) {
									Uri srcUri = null;
									if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
										srcUri = Utility.getFileProvider((Context) _instance.get(), new File(lastImagePath));
									} else {
										srcUri = Uri.fromFile(new File(lastImagePath));
									}
									AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(srcUri, "r");
									FileInputStream fis = videoAsset.createInputStream();
									FileOutputStream fos = new FileOutputStream(capturedFile);

									// Copies in 1024-byte chunks until read reports no more data.
									byte[] buf = new byte[1024];
									int len;

									while ((len = fis.read(buf)) > 0) {
										fos.write(buf, 0, len);
									}

									fis.close();
									fos.close();
									videoAsset.close();

									Uri tempUri = null;
									if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
										tempUri = Utility.getFileProvider((Context) _instance.get(), new File(lastImagePath));
									} else {
										tempUri = Uri.fromFile(new File(lastImagePath));
									}
									// Removes the source video once it has been copied, so it is
									// not kept twice.
									getContentResolver().delete(tempUri, null, null);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						attachmentName = capturedFile.getName();
						attachmentPath = capturedFile.getPath();

						attachmentTitle = new StringBuilder("").append(System.currentTimeMillis()).toString();
						// The description is the file size in bytes as text, e.g. a 52428-byte
						// video gives "52428".
						attachmentDescription = new StringBuilder("").append(capturedFile.length()).toString();
						cancelUploadTransaction();
					}
					break;
				}
				case 8: {
					Log.d(TAG, "onActivityResult() data " + data);
					if (data != null && data.getExtras() != null && data.getExtras().containsKey("captured_list")) {
						messageEditText.setText("");

						if (data.getExtras().containsKey("captured_list")) {
							ArrayList<CustomGalleryItem> capturedGalleryItemsList = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
							ackCounter = 0;
							for (int i = 0; i < capturedGalleryItemsList.size(); i++) {
								sendAttachment(capturedGalleryItemsList.get(i));
							}
						}
					}
					break;
				}
				case 10: {
					if (data != null) {
						isBackPressed = true;
						messageRecyclerView.post(new ScreenActionRunnable(this, 0));
						ArrayList<CustomGalleryItem> capturedGalleryItemsList = new ArrayList<>((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));
						ackCounter = 0;
						// Only the first returned item is used. Its path is sent as the message
						// body with the flag true, and it is added to the recent GIFs along with
						// its small URL.
						sendChatMessage(capturedGalleryItemsList.get(0).sdcardPath, true);
						Utility.addGifUrlToRecent((Context) _instance.get(), capturedGalleryItemsList.get(0).sdcardPath, capturedGalleryItemsList.get(0).gifSmallUrl);
					}
					break;
				}
				case 100: {
					isFromInfo = true;
					// -1 and null mean no presence was stored. The screen refreshes only when the
					// stored presence no longer matches the colleague's.
					if (colleague != null && (clPresence != -1 || clPresenceString != null) && (clPresence != colleague.presence || !clPresenceString.equals(colleague.presenceStr))) {
						updatePresenceInfo();
					}
					scrollAfterLayout();
					break;
				}
				case 300: {
					Message msg = mHandler.obtainMessage(2, UPDATE_RSB_ICONS, UPDATE_RSB_ICONS);
					mHandler.sendMessage(msg);
					break;
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
				case 2:
				case 4:
				case 6:
					clearUnsentAttachment();
					break;

				case 100: {
					if (colleague != null && (clPresence != -1 || clPresenceString != null) && (clPresence != colleague.presence || clPresenceString.equals(colleague.presenceStr))) {
						updatePresenceInfo();
					}
					break;
				}

				// Cancelling the special-message screen resets the menu icon, its tint and its
				// selected state, and refreshes the list.
				case 3001:
					onSpecialMenuItemRemoved();
					specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment);
					ImageViewCompat.setImageTintList(specialMenuIcon, null);
					specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
					if (specialMessageAdapter != null) {
						specialMessageAdapter.refreshList();
					}
					break;
			}
		} else if (resultCode == 1015) {
			if (requestCode == 1) {
				isActivityPerformed = !isTaskRoot();
				Utility.hideKeyboard((Activity) _instance.get());
			}
			finishWithResult(1015);
		} else if (resultCode == 1020) {
			setResult(1020);
			finish();
		} else {
			if (requestCode == 1) {
				if (colleague != null && (clPresence != -1 || clPresenceString != null) && (clPresence != colleague.presence || clPresenceString.equals(colleague.presenceStr))) {
					updatePresenceInfo();
				}
				scrollAfterLayout();
			}
		}
		// super runs after all handling, so the base activity sees every result as well.
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult() END");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	boolean isSpecialMessageSelected;

	/**
	 * Dispatches clicks by view id. Ids not handled here fall through to the superclass.
	 */
	@Override
	public void onClick(View v) {
		Log.d("MAComposeScreen", "onClick() BEGIN");
		int id = v.getId();
		if (id == R.id.left_ack_visibility_layout
				|| id == R.id.left_audio_ack_visibility_layout
				|| id == R.id.left_file_ack_visibility_layout
				|| id == R.id.left_image_ack_visibility_layout
				|| id == R.id.left_video_ack_visibility_layout
				|| id == R.id.right_ack_visibility_layout
				|| id == R.id.right_audio_ack_visibility_layout
				|| id == R.id.right_file_ack_visibility_layout
				|| id == R.id.right_image_ack_visibility_layout
				|| id == R.id.right_video_ack_visibility_layout) {
			// Ack reports are not opened while messages are being selected for deletion.
			if(!isDelete){
			index = linearLayoutManager.findFirstVisibleItemPosition();
			showAckReport((String)v.getTag());
			}
		} else if (id == R.id.old_chat_message_id || id == R.id.old_chat_message_list_layout_id) {
			if(id==R.id.old_chat_message_id){
				// The error flag is cleared before reloading so a previous failed load does not
				// block this one.
				isErrorInApiCalling = false;
				// The scroll is posted to the list so it runs after the pending layout pass, not
				// against stale children.
				messageRecyclerView.post(new ComposeScrollRunnable(this, 1));

				new ChatDataLoadTask().execute();
				updateChatHeaderLoader();
			} else {
				updateChatHeaderLoader();
				// The first child's top offset is saved before reloading so the position can be
				// restored afterwards. An empty list yields 0.
				View view = messageRecyclerView.getChildAt(0);
				top = (view == null) ? 0 : view.getTop();
				new ChatDataLoadTask().execute();
				if (null != adapter) {

					messageRecyclerView.post(new ComposeScrollRunnable(this, 1));

				}
			}
		} else if (id == R.id.important_layout) {
				index = linearLayoutManager.findFirstVisibleItemPosition();
				Intent intent = getImportantIntent();
				intent.putExtra("convId", convId);
				isActivityPerformed = true;
				startActivityForResult(intent, 1024);
		} else if (id == R.id.info_btn || id == R.id.drawer_btn || id == R.id.conv_name_text) {
			if (!isDelete) {
				// For app type 6 the drawer toggles for every conversation kind, and conv is not
				// consulted.
				if (EngageApp.getAppType() == 6) {
					toggleRightDrawer();
				} else {
					if (null != conv) {
						if (conv.isGroup) {
							if(Utility.isAdhocGroup(conv)){
								if (conv.members == null || conv.members.size() == 0)
									RequestUtility.sendOCGetTeamMembersRequest((ICacheModifiedListener) _instance.get(), (Context) _instance.get(), conv, getIHttpTransactionListener());
								toggleRightDrawer();
							}else if(isFromInfo){
									toggleDrawerLayoutNew();
							} else
							    openConversationDetails();
						}else if(isFromInfo){
							isActivityPerformed = true;
							finish();
						} else{
							openConversationDetails();
						}
					}

				}
			}
		} else if (id == R.id.mute_img) {
			// The unmute dialog reuses attachmentDialog. Its yes and no buttons route back into
			// this method under the signout button ids.
			if(null != conv && conv.isMute){
				attachmentDialog = UiUtility.getDialogBox((Activity)_instance.get(),(View.OnClickListener)_instance.get(),R.string.str_unmute,R.string.str_unmute_notif_title);

				((Button) attachmentDialog.findViewById(R.id.signout_yes_btn_id)).setText(R.string.str_unmute);
				((Button) attachmentDialog.findViewById(R.id.signout_no_btn_id)).setText(R.string.cancel_txt);
				attachmentDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener((View.OnClickListener)_instance.get());
				attachmentDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener((View.OnClickListener)_instance.get());
				attachmentDialog.show();
			}
		} else if (id == R.id.header_back_btn) {
			// Header back
			isBackPressed = true;
			clearAutoDestructMessages();
			// In delete mode, back only leaves delete mode, stops and releases audio, and clears
			// the marked messages. The screen stays open.
			if (isDelete) {
				isDelete = false;
				if(adapter!=null) {
					adapter.setIsDeleted(false);
					adapter.stopAudioPlay(false);
					adapter.releasePlayer();
					adapter.clearToBeDeleteMessage();
					exitDeleteMode();
				}
				updateFooterBar();
				updateChatHeaderButtons();
			} else {
				Log.d("MAComposeScreen", "uploadmsg is added to convers so don't cancel the upload!!!");
				// isActivityPerformed is false only when this is the task root.
				isActivityPerformed = !isTaskRoot();
				Utility.hideKeyboard((Activity) _instance.get());
				finishWithResult(RESULT_OK);
			}
		} else if (id == R.id.send_btn_lyt) {
			if (PushService.getPushService() != null) {
				// The push notifier is re-registered before any send so push callbacks reach this
				// screen.
				PushService.getPushService().registerPushNotifier((IPushNotifier)_instance.get());
			}
			closeAttachmentSheet();
			closeOptionsSheet();
			if (null != v.getTag()) {
				String tag = (String) v.getTag();

				if (null != tag) {
					if (tag.equals("camera")) {
						Intent intent = getCameraIntent();
						isActivityPerformed = true;
						intent.putExtra("convId", convId);
						startActivityForResult(intent, 2);
						UiUtility.startActivityTransitionFromBottom((Activity)_instance.get());

						lastRequestCode = 1000;
					} else if (tag.equals("send")) {
						// Without a conversation id there is nothing to send into. While closing,
						// the new-conversation path runs with empty text. Otherwise a new
						// conversation is requested for colleagueFelixID, with this screen as the
						// cache listener.
						if ((null == convId ) || (convId.length() == 0)) {
							if (isClosing) {
								Utility.hideKeyboard((Activity)_instance.get());
								handleNewConversation("");
							}
							else {
								RequestUtility.startNewConversation(colleagueFelixID, getApplicationContext(),
										((ICacheModifiedListener) _instance.get()));
							}
						} else {
							if (adapter != null){
								if(adapter.getItemCount() > 0){
									// The delayed scroll runs only for a non-empty list whose last
									// recorded scroll position is 0 or -1. It is posted 100 ms
									// later so the send can update the list first.
									if(lastScrollPosition == 0 || lastScrollPosition == -1){
										new Handler().postDelayed(new DelayedSendRunnable(this, 2),100);
									}
								}
							}
							// Text is trimmed and whitespace-only input is never sent. For
							// settings 1, 3 and 5, when the matching Utility check returns true,
							// the settings dialog is shown in place of sending.
							if (messageEditText.getText().toString().trim().length() != 0) {
								if(Cache.messageSettings == 1 && Utility.isNeverShowImportantDialog(((Context)_instance.get()))){
									showMessageSettingDialog();
								}else if(Cache.messageSettings == 3 && Utility.isNeverShowSelfDestructDialog(((Context)_instance.get()))){
									showMessageSettingDialog();
								}else if(Cache.messageSettings == 5 && Utility.isNeverShowReadReceiptDialog(((Context)_instance.get()))){
									showMessageSettingDialog();
								}else {
									sendChatMessage(messageEditText.getText().toString().trim(), false);
								}
							}
						}
						if (null != conv && !conv.isGroup)
							typingIndicatorHandler.resetTypingTextAttributes();
					}

				}
			}
		} else if (id == R.id.img_ack) {
			showSpecialMessagePreview();
		} else if (id == R.id.gallery_view_layout) {
				index = linearLayoutManager.findFirstVisibleItemPosition();
				closeAttachmentSheet();
				closeOptionsSheet();
				// Cache.messageSettings is shared state. Gallery and camera reset setting 1 to 0
				// and hide its icon before launching.
				if(Cache.messageSettings == 1){
					findViewById(R.id.img_ack).setVisibility(View.GONE);
					Cache.messageSettings = 0;
				}
				if (canUploadToProject()) {
					activityIntent = getGalleryIntent();
					activityIntent.putExtra("convId", convId);
					activityIntent.putExtra("mediatType", "gallery");
					activityIntent.putExtra("fromChat", true);
					activityIntent.putExtra("defaultMessage", messageEditText.getText().toString().trim());
					activityIntent.putExtra("selected_list", new ArrayList<String>());
					isActivityPerformed = true;
					startActivityForResult(activityIntent, 0);
					UiUtility.startActivityTransitionFromBottom((Activity)_instance.get());
					lastRequestCode = 1007;
				}
		} else if (id == R.id.add_camera_layout) {
			if(Cache.messageSettings == 1){
				findViewById(R.id.img_ack).setVisibility(View.GONE);
				Cache.messageSettings = 0;
			}
			index = linearLayoutManager.findFirstVisibleItemPosition();
			closeAttachmentSheet();
			closeOptionsSheet();

			// Release the camera if it is still held
			if (camera != null)
				releaseCamera();

			if (canUploadToProject()) {
					Intent intent = getCameraIntent();
					intent.putExtra("defaultMessage", messageEditText.getText().toString().trim());
					intent.putExtra("fromChat", true);
					intent.putExtra("convId", convId);
					isActivityPerformed = true;
					startActivityForResult(intent, 2);
					UiUtility.startActivityTransitionFromBottom((Activity) _instance.get());
				lastRequestCode = 1000;
			}
		} else if (id == R.id.add_talk_layout) {
			Utility.hideKeyboard((Activity)_instance.get());
			index = linearLayoutManager.findFirstVisibleItemPosition();
			if(adapter!=null)
				adapter.notifyListItemChangedForPlayer();

			updateMessageSettingsLabel();
			closeAttachmentSheet();
			closeOptionsSheet();

			CardView mSelectedMainLayout = (CardView) findViewById(R.id.card_view);
			// Cards get a 20 px corner radius on API 21 and later, and none below.
			if (android.os.Build.VERSION_CODES.LOLLIPOP <= android.os.Build.VERSION.SDK_INT){
				mSelectedMainLayout.setRadius(20);
			}else {
				mSelectedMainLayout.setRadius(0);
			}

			View dividerView = findViewById(R.id.divider_view);
			dividerView.setVisibility(View.GONE);

			View recordView = findViewById(R.id.start_audio_recording);
			recordView.setTag("audio");

			recordView = findViewById(R.id.start_video_recording);
			recordView.setTag("video");
			setTalkSelected(true);

			findViewById(R.id.start_audio_recording).setOnLongClickListener(new RecordingLongClickListener());
			findViewById(R.id.start_video_recording).setOnLongClickListener(new RecordingLongClickListener());

			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			specialMenuView.findViewById(R.id.add_talk_layout).setBackgroundResource(R.drawable.talk_anchor_layout);
			specialMenuView.findViewById(R.id.talk_divider_view).setVisibility(View.VISIBLE);
			// Measuring with UNSPECIFIED must come before getMeasuredHeight below. Otherwise the
			// talk layout's bottom margin would use a stale or zero height and sit under the
			// sheet.
			specialMenuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

			findViewById(R.id.edit_layout).setVisibility(View.INVISIBLE);

			RelativeLayout rl = (RelativeLayout) findViewById(R.id.talk_layout);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rl.getLayoutParams();
			// This pushes the talk layout up by exactly the sheet's measured height, so it sits
			// directly above the expanded sheet.
			p.bottomMargin = specialMenuView.getMeasuredHeight();
			rl.setLayoutParams(p);
		} else if (id == R.id.add_special_message) {
			Utility.hideKeyboard((Activity)_instance.get());
			closeAttachmentSheet();
			// The same button toggles the menu: an open sheet is closed, and a hidden one is
			// rebuilt and expanded.
			if (attachmentSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
				closeSpecialMenuSheet();
			} else {
				ArrayList<String> menuItems = new ArrayList<>();
				boolean canSendImportant;
				// Important messages are offered only when the feature flag is on and a
				// conversation exists. A one-to-one chat always allows them. In a group,
				// ONLY_ADMIN in imPermission requires an admin. ONLY_ADMIN_GROUP_CREATOR or
				// ANY_USER defers to importantMsgPermission. Any other imPermission value allows
				// them.
				if (Engage.canSendImportantMessage && conv != null) {
					if (conv.isGroup) {
						boolean isCreator = conv.creatorID != null && conv.creatorID.equals(Engage.felixId);
						if (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN)) {
							canSendImportant = Engage.isAdmin;
						} else if (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)
								|| conv.imPermission.equalsIgnoreCase(Constants.ANY_USER)) {
							// The creator check also admits team admins. For example, a non-admin
							// creator passes under ONLY_ADMIN_GROUP_CREATOR but not under
							// ONLY_ADMIN.
							if ((conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) && Engage.isAdmin)
									|| (conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)
									&& (Engage.isAdmin || isCreator || conv.isTeamAdmin))) {
								canSendImportant = true;
							} else {
								canSendImportant = conv.importantMsgPermission.equalsIgnoreCase(Constants.ANY_USER);
							}
						} else {
							canSendImportant = true;
						}
					} else {
						canSendImportant = true;
					}
				} else {
					canSendImportant = false;
				}
				if (canSendImportant)
					menuItems.add("important");
				// Read receipt is always offered, whatever the permission outcome. The special
				// item depends only on canSendSpecialEffectMessage.
				menuItems.add("read_recipt");
				if (canSendSpecialEffectMessage())
					menuItems.add("special");

				RecyclerView specialMessageList = (RecyclerView) findViewById(R.id.special_message_rv);
				specialMessageAdapter = new SpecialMessageAdapter(menuItems, this);
				specialMessageList.setAdapter(specialMessageAdapter);
				specialMessageList.setLayoutManager(new LinearLayoutManager((Context)_instance.get()));

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.setMargins(UiUtility.dpToPx((Context)_instance.get(), 8),
						UiUtility.dpToPx((Context)_instance.get(), 16),
						UiUtility.dpToPx((Context)_instance.get(), 8),
						findViewById(R.id.wrapper).getHeight() - 2);
				specialMessageList.setLayoutParams(params);

				if (isSpecialMessageSelected) {
					specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment_selected);
				} else {
					specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment);
				}
				ImageViewCompat.setImageTintList(specialMenuIcon,
						ColorStateList.valueOf(ContextCompat.getColor((Context)_instance.get(), R.color.theme_color)));
				specialMenuView.findViewById(R.id.title_special_menu).setSelected(true);
				attachmentSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			}
		} else if (id == R.id.add_giphy_layout) {
			index = linearLayoutManager.findFirstVisibleItemPosition();
			closeAttachmentSheet();
			// Giphy and file picking hide the settings icon in every case, but reset only setting
			// 1.
			findViewById(R.id.img_ack).setVisibility(View.GONE);
			if(Cache.messageSettings == 1){
				Cache.messageSettings = 0;
			}
			Intent intent = getGifImageIntent();
			intent.putExtra("convId", convId);
			intent.putExtra("isChat", true);
			intent.putExtra("fromChat", true);
			intent.putExtra("defaultMessage", messageEditText.getText().toString().trim());
			isActivityPerformed = true;
			startActivityForResult(intent, 10);
		} else if (id == R.id.add_file_layout) {
			index = linearLayoutManager.findFirstVisibleItemPosition();
			closeAttachmentSheet();
			closeOptionsSheet();
			findViewById(R.id.img_ack).setVisibility(View.GONE);
			if(Cache.messageSettings == 1){
				Cache.messageSettings = 0;
			}

			isActivityPerformed = true;
			String state = Environment.getExternalStorageState();

			// Check if sdcard is mounted
			if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
				hideAttachmentSheet();
				if (canUploadToProject()) {
					try {
						Intent intent = getFileChooserIntent();
						intent.putExtra("defaultMessage", messageEditText.getText().toString());
						intent.putExtra("isMultipleSelection", true);
						intent.putExtra("convId", convId);
						intent.putExtra("fromChat", true);
						isActivityPerformed = true;
						startActivityForResult(intent, 8);
					} catch (Exception e) {
						e.printStackTrace();
					}
					lastRequestCode = 1006;
				}
			} else {
				Utility.showHeaderToast((Context)_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
			}
		} else if (id == R.id.option_one) {
				// Option tags hold string resource ids, and -1 means no tag, in which case nothing
				// happens.
				int value = -1;
				if (v.getTag() != null)
					value = (Integer) v.getTag();

				if (value != -1) {
					dismissPhotoDialog();

					if (value == R.string.take_photo_txt) {
						String state = Environment.getExternalStorageState();

						// Check if sdcard is mounted
						if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
							photoFile = new File(FileUtility.getTempDocsFolder((Activity)_instance.get()),
									FileUtility.getAttachmentFileName(1));
							Intent i = Utility.getImageCaptureIntent((Context)_instance.get(), photoFile);
							isActivityPerformed = true;
							startActivityForResult(i, 2);
						} else {
							Utility.showHeaderToast((Context)_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
						}
						// lastRequestCode records the last media kind picked: 1000 photo, 1001
						// video, 1002 audio, 1006 file, 1007 gallery. "View" reopens by that kind.
						lastRequestCode = 1000;
					} else if (value == R.string.take_video_txt) {
						String state = Environment.getExternalStorageState();

						// Check if sdcard is mounted
						if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
							capturedFile = null;
							capturedFile = new File(FileUtility.getTempDocsFolder((Activity)_instance.get()),
									FileUtility.getAttachmentFileName(2));
							Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
							// The capture app is asked to stop after 30 seconds.
							i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
							Uri videoFileUri= Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? Utility.getFileProvider((Context)_instance.get(), capturedFile) :  Uri.fromFile(capturedFile);
							i.putExtra(MediaStore.EXTRA_OUTPUT, videoFileUri);
							isActivityPerformed = true;
							startActivityForResult(i, 4);
						} else {
							Utility.showHeaderToast((Context)_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
						}

						lastRequestCode = 1001;
					} else if (value == R.string.record_audio_txt) {
						startAudioRecordingIntent();
						lastRequestCode = 1002;
					} else if (value == R.string.view_txt) {
						// -1 means nothing has been picked yet, so there is nothing to view.
						if (lastRequestCode != -1)
							openAttachmentWithType(lastRequestCode);
					}else if(value == R.string.edit_ack_txt){
						openAckMessageScreen();
					}
				}
		} else if (id == R.id.option_two) {
				int value = -1;
				if (v.getTag() != null)
					value = (Integer) v.getTag();

				if (value != -1) {
					dismissPhotoDialog();
					if (value == R.string.choose_photo_txt) {
						activityIntent =  new Intent((Context)_instance.get(), CustomGalleryActivity.class);
						activityIntent.putExtra("mediatType", "image");
						activityIntent.putExtra("selected_list", new ArrayList<String>());
						isActivityPerformed = true;
						activityIntent.setAction("mangoapps.ACTION_PICK");
						startActivityForResult(activityIntent, 3);
						UiUtility.startActivityTransitionFromBottom((Activity)_instance.get());
						lastRequestCode = 1000;
					} else if (value == R.string.choose_video_txt) {
						activityIntent =  new Intent((Context)_instance.get(), CustomGalleryActivity.class);
						activityIntent.putExtra("mediatType", "video");
						activityIntent.putExtra("selected_list", new ArrayList<String>());
						isActivityPerformed = true;
						activityIntent.setAction("mangoapps.ACTION_PICK");
						startActivityForResult(activityIntent, 5);
						UiUtility.startActivityTransitionFromBottom((Activity)_instance.get());
						lastRequestCode = 1001;
					} else if (value == R.string.select_audio_txt) {
						activityIntent =  new Intent((Context)_instance.get(), CustomGalleryActivity.class);
						activityIntent.putExtra("mediatType", "audio");
						activityIntent.putExtra("selected_list", new ArrayList<String>());
						isActivityPerformed = true;
						activityIntent.setAction("mangoapps.ACTION_PICK");
						startActivityForResult(activityIntent, 7);
						UiUtility.startActivityTransitionFromBottom((Activity) _instance.get());
						lastRequestCode = 1002;
					}
					else if(value == R.string.str_remove){
						// The upload is cancelled before the attachment is cleared.
						cancelUploadTransaction();
						clearAttachment();
					}
					else if(value == R.string.delete_ack_txt){
						resetAckState();
					}
				}
		} else if (id == R.id.option_cancel) {
			dismissPhotoDialog();
		} else if (id == R.id.discard_btn_id) {
			// The pending upload is cancelled, and the caller receives RESULT_CANCELED with the
			// conversation id.
			cancelUploadTransaction();
			isActivityPerformed = true;
			Intent mIntent = new Intent();
			mIntent.putExtra("convId", convId);
			setResult(RESULT_CANCELED, mIntent);
			finish();
		} else if (id == R.id.ack_layout) {
			if (v.getTag() != null) {
				Object obj = v.getTag();
				if (obj instanceof EngageMMessage) {
					EngageMMessage message = (EngageMMessage) obj;
					pendingMessage = message;
					// Only messages with ackStatus 1 are acted on. Types 2 and 16 are routed
					// through mHandler with what 2; all other types are resent directly.
					if (message.ackStatus == 1) {
						if (message.type == 2 || message.type == 16) {
							Message msg = mHandler.obtainMessage(2, -178, -178);
							mHandler.sendMessage(msg);
						} else {
							if (message.ackStatus == 1) {
								resendMessage(message);
							}
						}
					}
				}
			}
		} else if (id == R.id.fail_visibility_layout
				|| id == R.id.right_audio_fail_visibility_layout
				|| id == R.id.right_fail_visibility_layout
				|| id == R.id.right_file_fail_visibility_layout
				|| id == R.id.right_gif_fail_visibility_layout
				|| id == R.id.right_image_fail_visibility_layout
				|| id == R.id.right_video_fail_visibility_layout) {
			if (v.getTag() != null) {
				Object obj = v.getTag();
				if (obj instanceof EngageMMessage) {
					EngageMMessage message = (EngageMMessage) obj;
					pendingMessage = message;
					// The retry dialog appears only for ackStatus 1. Its delete and resend actions
					// work on this message, and cancel only dismisses.
					if (message.ackStatus == 1) {
						final Dialog alertDialog = new Dialog((Context)_instance.get(), R.style.nobackgroudDialog);
						alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alertDialog.setContentView(R.layout.message_retry_dialog);
						alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.setCancelable(true);
						Window window = alertDialog.getWindow();
						window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						alertDialog.setOnDismissListener(dialog -> dialog.dismiss());

						TextView textDelete = alertDialog.findViewById(R.id.txtDelete);
						TextView textResend = alertDialog.findViewById(R.id.txtRetry);
						TextView textCancel = alertDialog.findViewById(R.id.txtCancel);
						TextView textErrorMsg = alertDialog.findViewById(R.id.txt_retry_error);
						textErrorMsg.setText(String.format(getString(R.string.retry_msg_error), getString(R.string.app_name)));

						//Handle the Cancel,delete,Resend Button Click Listener on the Dialog

						textDelete.setOnClickListener(new RetryDeleteListener(this, message, alertDialog, 1));
						textResend.setOnClickListener(new ViewClickListener2(this, message, alertDialog, 1));
						textCancel.setOnClickListener(clicked -> alertDialog.dismiss());
						alertDialog.show();
					}
				}
			}
		} else if (id == R.id.signout_yes_btn_id) {
			// Unmuting is requested only with a network connection and a muted conversation. The
			// dialog is dismissed in every case.
			if(Utility.isNetworkAvailable((Context)_instance.get())) {
				if(conv.isMute){
					updateChatHeaderLoader();
					RequestUtility.sendUnmuteConversationRequest(((MModel)conv).id,(ICacheModifiedListener)_instance.get(), getIHttpTransactionListener());
				}
			}
			attachmentDialog.dismiss();
		} else if (id == R.id.signout_no_btn_id) {
			if(attachmentDialog !=null){
				attachmentDialog.dismiss();
			}
		} else if (id == R.id.add_coworker_btn) {
			addColleagues();
		} else if (id == R.id.drawer_txt) {
			showDeleteMessagesDialog(true);
		} else if (id == R.id.lyt_new_message) {
			// Scrolls to the last item only when the list has at least one item.
			if (null != messageRecyclerView && adapter.getItemCount() - 1 >= 0) {
				messageRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
			}

			Animation bottomDown = AnimationUtils.loadAnimation((Context)_instance.get() , R.anim.bottom_down);
			bottomDown.setDuration(700);
			newMessageLayout.startAnimation(bottomDown);
			// The slide-down animation is started and the view is set GONE immediately after.
			newMessageLayout.setVisibility(View.GONE);
		} else if (id == R.id.auto_destruct_cancel) {
			// Hiding the auto-destruct notice is stored through Utility as well as applied to the
			// layout.
			Utility.updateautodestructionVisibility((Context)_instance.get(), false);
			findViewById(R.id.auto_destruct_layout).setVisibility(View.GONE);
		} else if (id == R.id.img_permission_msg) {
			Intent mInt = new Intent((Context)_instance.get(), MAWebView.class);
			mInt.putExtra("url",_instance.get().getString(R.string.str_learn_more_link));
			mInt.putExtra("title","");
			isActivityPerformed = true;
			startActivity(mInt);
			overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_top);
		} else {
			super.onClick(v);
		}
		Log.d("MAComposeScreen", "onClick() END");
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        resetNotificationPopupWindow();

        if (EngageApp.getAppType() == 6)
            dismissRightDrawer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MAComposeScreen", "onCreate() BEGIN");
        super.onCreate(savedInstanceState);
        // Must come before callOnCreate, since the rest of the screen dereferences
        // _instance.get().
        _instance = new WeakReference(this);

        callOnCreate();
        Log.d("MAComposeScreen", "onCreate() END");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Long-press on the acknowledgement icon opens a sub-menu instead of entering message
        // selection.
        if (v.getId() == R.id.ack_status_visibility_icon) {
            isActivityPerformed = true;
            hideAttachmentPopup();
            progressDialog = UiUtility.showSubMenu(1005, (Activity) _instance.get());
        } else if (actionMode == null) {
            adapter.clearToBeDeleteMessage();
            EngageMMessage message = (EngageMMessage) v.getTag();
            adapter.addToBeDeleteMessage(message);
            actionItemIds = new ArrayList();
            if ( canDeleteMessage( message ) ) {
                actionItemIds.add(R.id.item_delete);
                if (isCurrentUserGroupAdmin()) {
                    actionItemIds.add(R.id.item_delete_All);
                }
                // The guard keeps item_menu_delete from being listed twice.
                if(!actionItemIds.contains(R.id.item_menu_delete)) {
                    actionItemIds.add(R.id.item_menu_delete );
                }
            }
            // Copy and resend are offered only when exactly one message is selected. Resend
            // additionally requires that the current user sent it.
            if (adapter != null && adapter.getToBeDeleteMessage().size() == 1 && shouldDisplayMessage(message)) {
                actionItemIds.add(R.id.item_copy);
                if (TextUtils.equals(message.sender, Engage.felixId)) {
                    actionItemIds.add(R.id.item_resend_message);
                }
            }
            if (adapter != null && adapter.getToBeDeleteMessage().size() == 1) {
                // Info is shown for a group message with ack type 1, or for the user's own message
                // with ack type 3. In both cases the user must have acked it and its ack status
                // must be 2 or 3.
                if ((conv.isGroup && message.messageAckType == 1) || (message.messageAckType == 3 && message.sender.equalsIgnoreCase(Engage.felixId))) {
                    if ((message.ackStatus == 2 || message.ackStatus == 3) && message.haveIAcked)
                        actionItemIds.add(R.id.item_info);
                }
            }
            if (canExternalShareMessage(message)) {
                actionItemIds.add(R.id.item_share);
            }
            if (canShowReadStatus(message)) {
                actionItemIds.add(R.id.item_forward);
            }
            // pendingAttachments is filled only when empty, so the first computed action set is
            // kept. The alert below therefore fires only when both were empty, meaning no action
            // applies to the pressed message.
            if (pendingAttachments.size() == 0)
                pendingAttachments.addAll(actionItemIds);
            isDelete = true;
            adapter.setIsDeleted(true);
            updateFooterBar();
            updateDeleteCount();
            scrollAfterLayout();
            // When embedded, the action mode is started on the parent activity so the action bar
            // belongs to the host screen.
            if (getParent() != null && getParent() instanceof ProjectDetailsView) {
                actionMode = getParent().startActionMode(actionModeCallback);
            } else{
                actionMode = startActionMode(actionModeCallback);
            }

            if (pendingAttachments.size() == 0 && UiUtility.isActivityAlive((Activity) _instance.get())) {
                UiUtility.showAlertDialog((Activity) _instance.get(), getString(R.string.action_selection_error_msg), getString(R.string.app_name));
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("MAComposeScreen", "onDestroy() BEGIN");

        // Selection and sharing state on the adapter is reset before super.onDestroy, while the
        // adapter is still referenced. It is nulled further down.
        isDelete = false;
        if (adapter != null) {
            adapter.setHeaderbar(false);
            adapter.setIsDeleted(false);
            adapter.setInternalExternalShare(false);
            adapter.stopAudioPlay(false);
        }
        super.onDestroy();
        if( conv != null ) {
            conv.isOpen = false;
        }
        clearAttachment();
        ackCounter = 0;
        videoAttchmentsList.clear();

        if (progressDialog_new != null) {
            progressDialog_new.cancel();
            progressDialog_new = null;
        }


        // Cache.attachmentDrawable is static and shared, so it is emptied here rather than left to
        // the activity's lifetime.
        Cache.attachmentDrawable.clear();

        popupWindow = null;
        recipientsTextView = null;
        contentRootView = null;
        photoFile = null;
        capturedFile = null;
        adapter = null;
        messageRecyclerView= null;
        colleague=null;
        messageEditText = null;
        sendButtonLayout = null;
        pendingList = null;
        if (typingIndicatorHandler != null)
            typingIndicatorHandler.cancelTimer();
        typingIndicatorHandler = null;
        pendingMessage = null;
        Log.d("MAComposeScreen", "onDestroy() END");
    }

    @Override
    public void onGlobalLayout() {
        // An embedded screen with an empty parent list hides the parent's compose button and skips
        // keyboard detection entirely.
        if(getParent()!=null && getParent() instanceof ProjectDetailsView && ((ProjectDetailsView) getParent()).list.isEmpty()){
            ((ProjectDetailsView) getParent()).findViewById(R.id.compose_btn).setVisibility(View.GONE);
            return;
        }
        // The listener is added only on the first call. After that contentRootView is non-null, so
        // it is never registered twice.
        if (contentRootView == null) {
            contentRootView = findViewById(R.id.oc_conv_main_layout);
            contentRootView.getViewTreeObserver().addOnGlobalLayoutListener(_instance.get());
        }
        int heightDiff = 0;
        int navigationBarHeight = 0;
        int statusBarHeight = 0;
        boolean isKeyBoardOpened;

        // getIdentifier returns 0 when the system dimension is missing. The bar height then stays
        // 0 and the keyboard test below still works.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        final Rect r = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        // The keyboard is considered open when the visible frame plus both system bars is shorter
        // than the root view. For example, root 2400 with frame 1500, status 80 and nav 130 gives
        // 2400 - 1710 = 690, which is open. With frame 2190 the difference is 0, which is closed.
        heightDiff = contentRootView.getRootView().getHeight() - (r.height() + statusBarHeight + navigationBarHeight);
        isKeyBoardOpened = heightDiff > 0;
        if(getParent()!=null && getParent() instanceof ProjectDetailsView) {
            if (isKeyBoardOpened) {
                ((ProjectDetailsView) getParent()).findViewById(R.id.compose_btn).setVisibility(View.GONE);
            } else {
                ((ProjectDetailsView) getParent()).findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            }
        }
        
        // After the keyboard has been closed once, each opening schedules a DispatchRunnable with
        // code 2. It runs 100 ms later rather than inside the layout callback.
        if (isKeyBoardOpened && isSelectionMode) {
            new Handler().postDelayed(new DispatchRunnable3(this, 2), 100);
        }
        if(!isKeyBoardOpened)
            isSelectionMode = true;

       
    }
    @Override
    public void onInfo(MediaRecorder arg0, int arg1, int arg2) {
        Log.d("CHATAudioRecording", "onInfo() - START ");
        Log.d("AudioRecording", "onInfo() - END ");
    }

    @Override
    public void onItemClick(@NotNull AdapterView<?> parent, View v, int position, long id) {
        Log.d("MAComposeScreen", "onItemClick() BEGIN");
        
        // The tag string is compared against localized resource strings. Any other tag falls
        // through to the base handler.
        String name = v.getTag().toString();
       
       
        if (name.equals(getString(R.string.tab_members_str))) {
            showTeamMembers();
           
        } else if (name.equals(getString(R.string.settings_str))) {
            // Settings apply only to group conversations. For one-to-one chats the tap does
            // nothing.
            if (conv != null && conv.isGroup) {
                showGroupSettings();
               
            }
        }else{
        	super.onItemClick(parent, v, position, id);
        }

        Log.d("MAComposeScreen", "onItemClick() END");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MAComposeScreen", "onKeyDown() BEGIN");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is swallowed while an effect animation plays, so the screen cannot close
                // mid-animation.
                if (lottieAnimationView != null && lottieAnimationView.isAnimating()) {
                    return true;
                }
                // The order matters. Open bottom sheets are closed first, then selection mode,
                // then a popup, then the drawer. Only after all of these is the screen finished.
                if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    resetEditLayout();
                    return true;
                } else if (attachmentSheetBehavior != null && attachmentSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    collapseBottomSheet();
                    return true;
                }
                // Set before clearAutoDestructMessages runs, and set on every back press that gets
                // past the sheets.
                isBackPressed = true;
                clearAutoDestructMessages();
                if (isDelete) {
                    isDelete = false;
                    if (adapter != null) {
                        adapter.setIsDeleted(false);
                        adapter.stopAudioPlay(false);
                        adapter.releasePlayer();
                        adapter.clearToBeDeleteMessage();
                    }
                    updateFooterBar();
                    updateChatHeaderButtons();
                    scrollAfterLayout();

                    // Leaving selection mode returns false without calling super and without
                    // finishing the screen.
                    return false;
                } else if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                } else if (isTaskRoot()) {
                    isActivityPerformed = false;

                }
                
                if (menuDrawer != null) {
                    int drawerState = menuDrawer.getDrawerState();
                    // open or opening
                    if (drawerState == 8
                            || drawerState == 4) {
                        menuDrawer.closeMenu();
                        return true;
                    }
                }
                
                Log.d("MAComposeScreen", "uploadmsg is added to convers so don't cancel the upload!!!");
                // The result is set before super handles back, so the caller receives RESULT_OK.
                finishWithResult(RESULT_OK);
                return super.onKeyDown(keyCode, event);
            default:
                break;
        }
        Log.d("MAComposeScreen", "onKeyDown() END");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMoreClick() {
        String[] actions = Utility.getAppsRelatedShareActions((Context) _instance.get(), "MangoTalk", true);
        ArrayList<String> originalItems = new ArrayList<>(Arrays.asList(actions));
        Utility.openComposeDialog((Activity) _instance.get(), originalItems).show();
    }

    @Override
    public void onNetworkConnected() {
        Log.d("MAComposeScreen", "onNetworkConnected() : START ");
        super.onNetworkConnected();
        Log.d("MAComposeScreen", "onNetworkConnected() : END ");
    }

    @Override
    public void onNetworkDisconnected() {
        Log.d("MAComposeScreen", "onNetworkDisconnected() : START ");
        super.onNetworkDisconnected();
        Log.d("MAComposeScreen", "onNetworkDisconnected() : END ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("MAComposeScreen", "onNewIntent() BEGIN");
        super.onNewIntent(intent);
        // Without a running PushService the new intent is not applied and the current screen is
        // kept.
        if (PushService.getPushService() != null) {
            setIntent(intent);
            // Conversation state is nulled before callOnCreate runs again, so nothing from the
            // previous conversation carries over.
            messageRecyclerView = null;
            adapter = null;
            conv = null;
            index = 0;
            colleague = null;
            callOnCreate();
            if (_instance != null && _instance.get() != null) {
                registerFeedCountListener((IUpdateFeedCountListener) _instance.get());
            }
            callOnStart();
            if (_instance != null && _instance.get() != null) {
                Utility.hideKeyboard((Activity) _instance.get());
                hideAttachmentPopup();
            }
        }
        Log.d("MAComposeScreen", "onNewIntent() END");
    }
    

   

    @Override
    protected void onPause() {
        Log.d("MAComposeScreen", "onPause() BEGIN");

        super.onPause();
        isDelete = false;
        unRegisterIMsettingsChange();
       
        // A video recording (pendingCount audioSlot) or an audio one (0) is stopped. A recorder
        // that is not recording is simply released.
        if (isRecording && pendingCount == audioSlot) {
            stopRecording();
            resetRecordingViews();
        } else if (isRecording && pendingCount == 0) {
            stopAudioRecordingOnPause();
            resetRecordingViews();

        } else {
            releaseMediaRecorder();
        }
        // The conversation id is remembered so message settings can be matched to it later.
        Cache.prevConvIDForMessageSettings = convId;
        if (adapter != null) {
            adapter.setIsDeleted(false);
            //clear internal/External Sharing Flag
            adapter.setInternalExternalShare(false);
            adapter.setHeaderbar(false);
            adapter.stopAudioPlay(false);
            adapter.releasePlayer();
        }
        if (deleteDialog != null)
            deleteDialog.dismiss();

        // The IM listener is cleared while paused so incoming messages are not delivered to a
        // screen in the background.
        if (PushService.getPushService() != null)
            PushService.getPushService().setGotIMListener(null);
        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
        // A minimized app is treated like a back press for the isBackPressed flag.
        if (prefs.getBoolean("isMinimized", false)) {
            isBackPressed = true;
        }

        unRegisterFeedCountListener();
        Log.d("MAComposeScreen", "onPause() END");
    }

   

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000:
                // Only permissions that are denied with no rationale to show get the settings
                // dialog. The break limits this to the first such permission.
                for (String per : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, per) && ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED){
                        PermissionUtil.showPermissionDialogSetting((BaseActivity) _instance.get(), per, false);
                        break;
                    }
            }
                break;
            default:
        	}
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onResume() {
        Log.d("MAComposeScreen", "onResume() BEGIN");
        super.onResume();

        if (PushService.getPushService() != null) {
            // An action mode left from before the pause is closed and the selection is cleared,
            // since onPause already dropped delete mode.
            if (actionMode != null) {
                actionMode.finish();
            }

            if (adapter != null) {
                adapter.setHeaderbar(false);
                adapter.clearToBeDeleteMessage();
            }
            callOnResume();
            if (conv != null && conv.isGroup) {
                dismissRightDrawerWithAnimation();
            }
            registerIMsettingsChange(_instance.get());
            updateAttachMenuState();
            updateFooterBar();
            updateChatHeaderButtons();
            updateFooterBarForForward();

        }
        Log.d("MAComposeScreen", "onResume() END");
    }

    @Override
    public void onRichContentInserted(File file) {
        // The current draft text travels with the file as defaultMessage, so the preview screen
        // can send both together.
        String message = messageEditText.getText().toString();
        String path = convId;
        ArrayList<CustomGalleryItem> listOFSelectedItems = new ArrayList<>();
        CustomGalleryItem item = new CustomGalleryItem();
        item.id = new StringBuilder("").append(System.currentTimeMillis()).toString();
        item.sdcardPath = file.getPath();
        item.fileName = file.getName();
        item.isSeleted = true;
        item.fileSize = String.valueOf(file.length());
        // Keyboard-inserted content is always sent as a single generic "file" item, with request
        // code 0.
        item.mimeType = "file";
        item.updatedAt = file.lastModified();
        item.type = FileUtility.getFileExtention(item.sdcardPath);
        listOFSelectedItems.add(item);
        // Manually Start Attachment Activity for checked file
        Intent intent = new Intent((Context) _instance.get(), AttachmentPreviewActivity.class);
        intent.putExtra("headerName", "File");
        intent.putExtra("captured_list", listOFSelectedItems);
        intent.putExtra("convId", path);
        intent.putExtra("fromKeyboard", true);
        intent.putExtra("fromChat", true);
        if (message != null) {
            intent.putExtra("defaultMessage", message);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("MAComposeScreen", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        if (conv != null) {
            // Groups use "0" as the tag. A one-to-one chat uses the colleague id, falling back to
            // "0" when it is null.
            String tagStr = conv.isGroup ? "0" : colleagueFelixID != null ? colleagueFelixID : "0";
            Utility.sendFullAck(tagStr, "", "F", "", conv.id, "");
            callOnResume();
        }
        Log.d("MAComposeScreen", "onServiceStartCompleted() : END ");
    }

    @Override
    public void onSpecialMenuItemClicked(String menuItem) {
        // Every option except "special" marks an update as pending.
        hasPendingUpdate = true;
        switch (menuItem) {
            case "important":
                switchToImportantMessage();
                break;

            case "special":
                hasPendingUpdate = false;
                switchToEffectMessage();
                break;
            case "read_recipt":
                closeAttachmentSheet();
                closeOptionsSheet();
                ImageView msgAck = (ImageView) findViewById(R.id.img_ack);
                msgAck.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
                msgAck.setVisibility(View.VISIBLE);
                msgAck.setOnClickListener(_instance.get());
                ImageViewCompat.setImageTintList(msgAck, ContextCompat.getColorStateList((Context) _instance.get(), R.color.theme_color));
                // Read receipt is recorded as message setting 5 and tied to this conversation's
                // id.
                Cache.messageSettings = 5;

                if (conv != null)
                    Cache.prevConvIDForMessageSettings = conv.id;
                break;
            case "self_destroy":
                switchToSelfDestruct();
                break;
            default:
                break;
        }
        // The special-menu icon is marked selected for any menuItem, including unknown ones that
        // reach the default branch.
        specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment_selected);
        ImageViewCompat.setImageTintList(specialMenuIcon, ColorStateList.valueOf(ContextCompat.getColor((Context) _instance.get(), R.color.theme_color)));
        specialMenuView.findViewById(R.id.title_special_menu).setSelected(true);
        collapseBottomSheet();
    }

    @Override
    public void onSpecialMenuItemRemoved() {
        hasPendingUpdate = false;
        // Setting 0 clears any special-message mode chosen in onSpecialMenuItemClicked.
        Cache.messageSettings = 0;
        updateAttachMenuState();
        specialMenuIcon.setImageResource(R.drawable.ic_special_message_attachment);
        ImageViewCompat.setImageTintList(specialMenuIcon, null);
        specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
        findViewById(R.id.img_ack).setVisibility(View.GONE);
        collapseBottomSheet();
    }

    @Override
    protected void onStart() {
        Log.d("MAComposeScreen", "onStart() BEGIN");
        super.onStart();
        if (PushService.getPushService() != null) {
            callOnStart();
        }
        // When embedded, the parent activity is passed to the permission request so it is raised
        // from the host screen.
        if (!PermissionUtil.checkStoragePermission((Context) _instance.get())) {
            PermissionUtil.askStorageStatePermission((BaseActivity) (getParent() == null ? _instance.get() : getParent()));
            
        }
        Log.d("MAComposeScreen", "onStart() END");
    }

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
                                Log.d("MAComposeScreen", "sendMessage() msgObj.id " + engageMessage.id);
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
        if (v.getId() == R.id.compose_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(0.5f).scaleY(0.5f).alpha(1);
                    break;
                case MotionEvent.ACTION_UP:
                    v.animate().scaleX(1).scaleY(1).alpha(0.5f);
                    int id = v.getId();
                    // The compose dialog opens only when the returned id equals compose_btn.
                    if (id == R.id.compose_btn) {
                        String[] preferredApps = Utility.getAppsRelatedShareActions((Context) _instance.get(), "MangoTalk", false);
                        Utility.openComposeDialog((Activity) _instance.get(), new ArrayList<>(Arrays.asList(preferredApps))).show();
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1).scaleY(1).alpha(0.5f);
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

        lottieAnimationView = findViewById(R.id.lottie_view);
        // Any other effect type keeps the animation the view already had.
        if(effectType.equals("effectBalloons")){
            lottieAnimationView.setAnimation(R.raw.balloons_animation);
        }else if(effectType.equals("effectConfetti")){
            lottieAnimationView.setAnimation(R.raw.party_popper_confetti);
        }

        lottieAnimationView.addAnimatorListener(new ReplayButtonHandler() {

            @Override

            public void onAnimationStart(Animator animation) {
                // swallow touches while the effect is playing
                findViewById(R.id.touch_event_consumer).setOnTouchListener((view, motionEvent) -> true);
                lottieAnimationView.setVisibility(View.VISIBLE);
                if (adapter != null){
                    // Scrolling happens only while an adapter exists. Touches stay blocked until
                    // onAnimationEnd.
                    messageRecyclerView.post(new ComposeScrollRunnable(this, 0));
                }
            }

            @Override

            public void onAnimationEnd(Animator animation) {
                findViewById(R.id.touch_event_consumer).setOnTouchListener((view, motionEvent) -> false);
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
        chatHeaderView.findViewById(R.id.progress_loader)
                .setVisibility(View.GONE);
        chatHeaderView.findViewById(R.id.status_text)
                .setVisibility(View.VISIBLE);
        findViewById(R.id.presence_info_container).setVisibility(View.VISIBLE);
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
        specialMenuView.findViewById(R.id.title_special_menu).setSelected(false);
        findViewById(R.id.img_ack).setVisibility(View.GONE);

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
        profileNameView = layout.findViewById(R.id.profileName);
        profileImageView = layout.findViewById(R.id.profile_image);
        addCoworkerButton = layout.findViewById(R.id.add_coworker_btn);
        menuDrawer.setMenuView(layout);
        menuDrawer.setOnDrawerStateChangeListener(new DrawerStateChangeListener(this, 0));

        drawerOptionsList = menuDrawer.findViewById(R.id.options_list_id);
        // This cast throws ClassCastException unless the object in _instance implements
        // AdapterView.OnItemClickListener.
        drawerOptionsList.setOnItemClickListener((AdapterView.OnItemClickListener) _instance.get());
    }

    protected void setPresenceTextColor() {
        // Presence 2 with any string other than "Offline" leaves the text color unchanged.
        if (colleague.presence != 2) {
            ((TextView) chatHeaderView.findViewById(R.id.status_text))
                    .setTextColor(UiUtility.getTextColorForUserPresence((Context) _instance.get(), colleague.presenceStr, colleague.presence));
        } else if (colleague.presence == 2 && colleague.presenceStr.equalsIgnoreCase("Offline")) {
            ((TextView) chatHeaderView.findViewById(R.id.status_text))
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
                profileImageView = layout.findViewById(R.id.profile_image);
            }
            profileImageView.getHierarchy()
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
            profileImageView.getHierarchy()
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
    private boolean isNewChat;

    protected void showAckReport(String msgId) {
        // isActivityPerformed is set before every launch from this screen, as in the other
        // launchers here. isRefreshRequired asks for a reload when the user comes back.
        isActivityPerformed = true;
        isFromInfo = false;
        isRefreshRequired = true;
        Intent intent = new Intent(getApplicationContext(),
                MessageAckMembersList.class);
        intent.putExtra("msgId", msgId);
        intent.putExtra("convId", convId);
        startActivityForResult(intent, 1000);
        // The transition is applied after the launch so it animates the activity just started.
        UiUtility.startActivityTransition((Activity) _instance.get());
    }

    /**
     * The share runs only from the OK button. Dismissing the dialog any other way leaves the
     * conversation unshared.
     */
    public AlertDialog showAlertDialog(final int shareType, String conversationId, ArrayList selectedItems, boolean isGroup) {
        final String conversationIdNew = conversationId;
        final ArrayList selectedItemsNew = selectedItems;
        final boolean isUserCreatedGroupNew = isGroup;
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.str_error_external_share));
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            shareConversation(shareType, conversationIdNew, selectedItemsNew, isUserCreatedGroupNew);
            dialog.dismiss();
        });
        AlertDialog alert = builder.create();
        alert.show();
        // The framework title is looked up by name, and the lookup can find nothing, so both text
        // views are null-checked before resizing.
        TextView alertTitle = alert.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
        if (null != alertTitle) {
            alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        }
        TextView alertMessage = (TextView) alert.findViewById(android.R.id.message);
        if (null != alertMessage) {
            alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        }

        return alert;
    }

    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1.0f);
    }

    protected void showGroupSettings() {
        isActivityPerformed = true;
        Intent intent = new Intent(getApplicationContext(),
                MAGroupSettingsScreen.class);
        intent.putExtra("projectId", ((MModel) conv).id);
        intent.putExtra("canInvite", conv.invitationSettings);
        startActivityForResult(intent, 1);
        UiUtility.startActivityTransition((Activity) _instance.get());
    }

    protected void showLearnMoreScreen() {
        // Without a network, nothing happens and no feedback is shown.
        if (Utility.isNetworkAvailable((Context) _instance.get())) {
            final Intent viewIntent = new Intent((Context) _instance.get(), BaseWebView.class);
            isActivityPerformed = true;
            viewIntent.putExtra("url", new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).append("/mangoapps/security_levels").toString());

            viewIntent.putExtra("showHeaderBar", true);
            startActivity(viewIntent);
            overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
        }
    }

    protected void showPlanDialog(View dropdownanchor) {

        // Width is the screen width minus 40 raw pixels, not dp. For example, 1080 px becomes 1040
        // px.
        int screenWidth = getResources().getDisplayMetrics().widthPixels - 40;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.plan_dialog_info_layout, null, false);
        popupWindow = new PopupWindow(popUpView, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background is needed for setOutsideTouchable to dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
        popupWindow.setTouchInterceptor(new ComposeTouchListener(this, 0));
        popUpView.findViewById(R.id.btnClose).setOnClickListener(new ViewActionClickListener(this, 4));
        if (EngageApp.getAppType() == 6) {
            popUpView.findViewById(R.id.learn_more_view).setVisibility(View.VISIBLE);
            popUpView.findViewById(R.id.learn_more_view).setOnClickListener(new MultiTargetClickListener(this, 1));
        } else {
            popUpView.findViewById(R.id.learn_more_view).setVisibility(View.GONE);
        }
        // get the preferences
        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());

        // A missing preference reads as "", so the basic plan is the fallback. Any value other
        // than "enterprise" or "premium" shows basic text.
        String plan = prefs.getString("current_plan", "");

        String planName = getString(R.string.str_security_level) + " " + getString(R.string.str_security_basic);
        String planDesc = getString(R.string.str_plan_basic_text);

        if (plan != null && plan.equals("enterprise")) {
            planName = getString(R.string.str_security_level) + " " + getString(R.string.str_security_enterprise);
            planDesc = getString(R.string.str_plan_enterprise_text);
        } else {
            if (plan.equals("premium")) {
                planName = getString(R.string.str_security_level) + " " + getString(R.string.str_security_premium);
                planDesc = getString(R.string.str_plan_premium_text);
            }
        }
        ((TextView) popUpView.findViewById(R.id.title)).setText(planName);
        ((TextView) popUpView.findViewById(R.id.msg_text)).setText(planDesc);
        float xOffSet = getResources().getDimension(
                R.dimen.popup_xOffset);
        // Both offsets are negated when shown, so the popup shifts left and up from the anchor.
        // The vertical shift gets an extra 17 px on top of the dimension.
        float yOffSet = getResources().getDimension(
                R.dimen.popup_yOffset) + 17;

        popupWindow.showAsDropDown(dropdownanchor, (int) -xOffSet, (int) -yOffSet);

        Utility.showPopupAtLocation((Context) _instance.get(), popupWindow, popUpView, dropdownanchor, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
    }

    public void showSpecialMessagePreview() {
        View v = LayoutInflater.from((Context) _instance.get()).inflate(R.layout.dialog_special_message_preview, null);
        // Only settings 1, 3 and 5 pick a preview. Any other value leaves all three preview
        // layouts at their layout defaults.
        switch (Cache.messageSettings) {
            case 1: // Important Message
                v.findViewById(R.id.important_msg_preview_layout).setVisibility(View.VISIBLE);
                v.findViewById(R.id.self_destruct_msg_preview_layout).setVisibility(View.GONE);
                v.findViewById(R.id.read_reciept_msg_preview_layout).setVisibility(View.GONE);
                TextView tv_right = (TextView) v.findViewById(R.id.right_msg_txt);
                // Empty input shows a placeholder, so the preview bubble is never blank.
                if (messageEditText.getText().toString().isEmpty() || messageEditText.getText().toString().equals("")) {
                    tv_right.setText(getString(R.string.str_your_text_here));
                } else {
                    tv_right.setText(messageEditText.getText().toString());
                }
                break;
            case 3: //Self Destruct Message
                v.findViewById(R.id.self_destruct_msg_preview_layout).setVisibility(View.VISIBLE);
                v.findViewById(R.id.important_msg_preview_layout).setVisibility(View.GONE);
                v.findViewById(R.id.read_reciept_msg_preview_layout).setVisibility(View.GONE);
                break;
            case 5: //Read Reciept Message
                v.findViewById(R.id.read_reciept_msg_preview_layout).setVisibility(View.VISIBLE);
                v.findViewById(R.id.self_destruct_msg_preview_layout).setVisibility(View.GONE);
                v.findViewById(R.id.important_msg_preview_layout).setVisibility(View.GONE);
                break;
            default:
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get());
        builder.setView(v);
        final Dialog dialog = builder.create();
        dialog.show();
        // The rounded background is applied to the dialog window after show(), replacing the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable((Context) _instance.get(), R.drawable.dialog_ack_msg_preview_bg));
        v.findViewById(R.id.dialog_remove_btn).setOnClickListener(new DialogActionClickListener(this, dialog, 1));
        v.findViewById(R.id.dialog_close_btn).setOnClickListener(new MultiTargetClickListener(dialog, 2));
    }

    protected void showTeamMembers() {
        Intent intent = new Intent(getApplicationContext(),
                ProjectMembersScreen.class);
        intent.putExtra("projectId", ((MModel) conv).id);
        intent.putExtra("FROM_LINK", false);
        intent.putExtra("showHeader", true);
        isActivityPerformed = true;
        startActivityForResult(intent, 1);
        UiUtility.startActivityTransition((Activity) _instance.get());
    }

    @Override
    protected void socketConnected() {
        Log.d("MAComposeScreen", "socketConnected() : START");
        if (conv != null) {
            conv.isDataStale = true;
            isRefreshRequired = false;
            // The conversation is marked stale on every reconnect. The last-message update and the
            // colleague presence request are skipped when the screen was opened from the landing
            // page.
            if (!fromLandingPage)
                updateLastMessageId();
        }
        // stop checking message delivery status on long poll
        PushService pushService = PushService.getPushService();
        if (pushService != null)
            pushService.stopMessagePollStatusChecking();

        if (!fromLandingPage) {
            RequestUtility.sendColleaguesPresenceRequest((ICacheModifiedListener) _instance.get(), getIHttpTransactionListener());
        }
        Log.d("MAComposeScreen", "socketConnected() : END");
    }

    @Override
    public void startActivity(Intent intent) {
        boolean isValueHandled = false;
        // Link clicks in this app's text carry the app's own package in
        // Browser.EXTRA_APPLICATION_ID. Those are offered to the in-app link handler first, and
        // the system launch is skipped only if the handler reports the link as handled. Any other
        // intent, or an ACTION_VIEW from elsewhere, goes straight to the platform.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String packageName = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);

            if (TextUtils.equals(getApplicationContext().getPackageName(), packageName)) {
                LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps((Context) _instance.get(), intent);
                isValueHandled = linkifyWithMangoApps.handleLinkifyText();
            }
        }

        if (!isValueHandled)
            super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Routed through the parent only when hosted inside a ProjectDetailsView, so the result
        // comes back to that parent rather than to this embedded screen. With no parent, or any
        // other parent, this activity starts the request itself.
        if (getParent() == null || !(getParent() instanceof ProjectDetailsView))
            super.startActivityForResult(intent, requestCode);
        else
            getParent().startActivityForResult(intent, requestCode);
    }


    public void switchToEffectMessage() {
        closeAttachmentSheet();
        closeOptionsSheet();
        String text = messageEditText.getText().toString().trim();
        isActivityPerformed = true;
        SpecialEffectPreviewActivity.start((EngageBaseActivity) _instance.get(), text);
    }

    public void switchToImportantMessage() {
        closeAttachmentSheet();
        closeOptionsSheet();
        ImageView imgAck = findViewById(R.id.img_ack);
        imgAck.setImageResource(R.drawable.ic_important_selected);
        imgAck.setVisibility(View.VISIBLE);
        imgAck.setOnClickListener((View.OnClickListener) _instance.get());
        ImageViewCompat.setImageTintList(imgAck, ContextCompat.getColorStateList((Context) _instance.get(), R.color.theme_color));
        // Message settings live in the global Cache, and recording the conversation id ties them
        // to this conversation. This path reads conv.id without a null check, so conv must already
        // be set.
        Cache.messageSettings = 1;
        Cache.prevConvIDForMessageSettings = ((MModel) conv).id;

        updateAttachMenuState();
    }

    public void switchToSelfDestruct() {
        closeAttachmentSheet();
        closeOptionsSheet();
        ImageView imgAck = findViewById(R.id.img_ack);
        imgAck.setImageResource(R.drawable.ic_self_destruct_selected_attachment);
        imgAck.setVisibility(View.VISIBLE);
        imgAck.setOnClickListener((View.OnClickListener) _instance.get());
        ImageViewCompat.setImageTintList(imgAck, ContextCompat.getColorStateList((Context) _instance.get(), R.color.theme_color));
        // Same flow as the important message, but the conversation id is stored only when conv
        // exists.
        Cache.messageSettings = 3;
        if (conv != null) {
            Cache.prevConvIDForMessageSettings = ((MModel) conv).id;
        }

        updateAttachMenuState();
    }

    protected void toggleRightDrawer() {
        if (menuDrawer != null)
            menuDrawer.toggleMenu();
    }

    @Override
    public void typingTimedOut(String userId) {
        // The user id is not forwarded; the handler gets message 2 with fixed arg1 and arg2
        // values. Posting through mHandler moves the work onto that handler's looper instead of
        // running it in the caller of this callback.
        Message msg = mHandler.obtainMessage(2, -175, -175);
        mHandler.sendMessage(msg);
    }

    public void unRegisterIMsettingsChange() {
        // The IM settings notifier is a single global slot. Clearing it drops whatever listener is
        // registered, even one from another screen.
        Cache.imSettingNotifier = null;
    }


    @Override
    public void updateComposeActions() {
        View v = findViewById(R.id.compose_btn);
        // The compose button shows only on a standalone screen opened with the "fromProject"
        // extra. When embedded in a parent or opened any other way, it is hidden.
        if (getParent() == null && v != null && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromProject")) {
            super.updateComposeActions();
        } else {
            if (v != null)
                v.setVisibility(View.GONE);
        }
    }

    protected void updateFooterBar() {
        // Delete mode hides the compose, gallery and typing views and turns off drawer swiping, so
        // only the delete bar can be used.
        if (isDelete) {
            if (menuDrawer != null)
                menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
            findViewById(R.id.delete_message_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.text_compose_layout).setVisibility(View.GONE);
            findViewById(R.id.delete_message_layout).setOnClickListener((View.OnClickListener) _instance.get());
            findViewById(R.id.gallery_container).setVisibility(View.GONE);
            findViewById(R.id.typing_text_view_layout).setVisibility(View.GONE);
            if (menuDrawer != null)
                menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
        } else {
            ViewGroup temp = findViewById(R.id.delete_message_layout);
            // The delete bar's listener is cleared only if the bar was showing. The compose layout
            // is made visible either way, and bezel swiping comes back.
            if (temp != null && temp.getVisibility() == View.VISIBLE) {
                findViewById(R.id.delete_message_layout).setVisibility(View.GONE);
                findViewById(R.id.text_compose_layout).setVisibility(View.VISIBLE);
                temp.setOnClickListener(null);
            }
            if (findViewById(R.id.text_compose_layout) != null)
                findViewById(R.id.text_compose_layout).setVisibility(View.VISIBLE);
            if (menuDrawer != null)
                menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
        }
    }

    protected void updateHeader() {
        Log.d("MAComposeScreen", "updateHeader() BEGIN");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (chatHeaderView == null) // one header: a later run (a screen's result) sets up the one in the bar
            chatHeaderView = inflater.inflate(R.layout.chat_header_layout, null);
        ImageButton headerBackBtn = chatHeaderView.findViewById(R.id.header_back_btn);
        headerBackBtn.setOnClickListener((View.OnClickListener) _instance.get());
        headerBackBtn.setBackgroundResource(UiUtility.getHeaderBarSelector());
        headerBackBtn.setImageResource(R.drawable.logo_with_arrow);
        headerBackBtn.setColorFilter(ContextCompat.getColor((Context) _instance.get(), R.color.header_bar_icon_txt_color), PorterDuff.Mode.SRC_IN);
        PressEffectHelper.attach(chatHeaderView.findViewById(R.id.header_back_btn));
        TextView drawerBtn = chatHeaderView.findViewById(R.id.drawer_btn);
        drawerBtn.setText(R.string.far_fa_list_ul);
        chatHeaderView.findViewById(R.id.conv_name_text).setOnClickListener((View.OnClickListener) _instance.get());
        // Checks run in a fixed order: a new chat wins, then the app type check, then a group
        // opened from a project, then the default. Reordering them changes which header buttons a
        // conversation gets.
        if (isNewChat) {
            chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.INVISIBLE);
            ((TextView) chatHeaderView.findViewById(R.id.conv_name_text)).setText(R.string.str_new_chat);
            chatHeaderView.findViewById(R.id.status_text).setVisibility(View.GONE);

        } else if (EngageApp.getAppType() == 6) {
            if (isDelete) {
                if (conv != null && conv.isGroup) {
                    chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
                    chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.VISIBLE);
                    chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener((View.OnClickListener) _instance.get());
                } else {
                    chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
                    chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                }
                chatHeaderView.findViewById(R.id.mute_img).setVisibility(View.GONE);
            } else {
                View drawerBtnView = chatHeaderView.findViewById(R.id.drawer_btn);
                chatHeaderView.findViewById(R.id.drawer_txt).setVisibility(View.GONE);
                chatHeaderView.findViewById(R.id.drawer_txt).setOnClickListener(null);
                drawerBtnView.setVisibility(View.VISIBLE);
                PressEffectHelper.attach(drawerBtnView);
                drawerBtnView.setOnClickListener((View.OnClickListener) _instance.get());
            }
        } else if (conv != null && conv.isGroup && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromProject")) {
            chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.VISIBLE);
            chatHeaderView.findViewById(R.id.drawer_btn).setOnClickListener((View.OnClickListener) _instance.get());
            chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);
        } else {
            PressEffectHelper.attach(chatHeaderView.findViewById(R.id.info_btn));
            if (Utility.isAdhocGroup(conv))
                chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.VISIBLE);
            else
                chatHeaderView.findViewById(R.id.info_btn).setVisibility(View.GONE);

            if (conv != null && conv.isGroup)
                ((TextAwesome) chatHeaderView.findViewById(R.id.info_btn)).setText(R.string.far_fa_list_ul);
            chatHeaderView.findViewById(R.id.drawer_btn).setVisibility(View.GONE);
            PressEffectHelper.attach(chatHeaderView.findViewById(R.id.info_btn));
        }

        MAToolBar toolBar = new MAToolBar((AppCompatActivity) _instance.get(), toolbar);
        if (chatHeaderView.getParent() == null)
            toolBar.toolbar.addView(chatHeaderView);

        // The support action bar is hidden only when this screen is hosted inside a parent
        // activity.
        if (getParent() != null)
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();

        Log.d("MAComposeScreen", "updateHeader() END");
    }

    /**
     * For a group, a members entry is added when member viewing isn't limited to "G" (any case),
     * or for an admin, a team admin or the creator. Settings are always added for a group. A
     * one-to-one conversation gets an empty list, and a null conversation leaves the current
     * adapter in place.
     */
    protected void updateRightDrawerOptionsList(EngageUser object, MConversation obj) {

        ArrayList imgs = new ArrayList<Integer>();
        ArrayList<String> optionsList = new ArrayList<String>();
        if (obj != null) {
            MConversation model = obj;
            if (model.isGroup) {
                if (model.canViewMember.equalsIgnoreCase("G")) {
                    if (Engage.isAdmin || model.isTeamAdmin || model.creatorID.equalsIgnoreCase(Engage.felixId)) {
                        // Labels and icons are always added in pairs, so their positions line up
                        // in the adapter.
                        optionsList.add(getString(R.string.tab_members_str));
                        imgs.add(R.drawable.project_member);
                    }
                } else {
                    optionsList.add(getString(R.string.tab_members_str));
                    imgs.add(R.drawable.project_member);
                }

                optionsList.add(getString(R.string.settings_str));
                imgs.add(R.drawable.project_settings);
            }

            MAComposeScreen.CustomOptionAdapter adapter = new MAComposeScreen.CustomOptionAdapter(optionsList, imgs);

            drawerOptionsList.setAdapter(adapter);
        }
    }
    private Dialog confirmDialog;
    boolean isInitialized;
    private boolean isUpdatePending;



    /**
     * Runs fetchOldMessages2 off the main thread; any exception is printed and swallowed, so
     * onPostExecute still runs with a null result.
     */
    private class ChatDataLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            Log.d("MAComposeScreen", "GetChatDataTask doInBackground() BEGIN");
            try {
                fetchOldMessages(MAComposeScreen.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("MAComposeScreen", "GetChatDataTask doInBackground() END");
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.d("MAComposeScreen", "onPostExecute() - BEGIN");

            super.onPostExecute(result);

            Log.d("MAComposeScreen", "onPostExecute() - END");
        }
    }

    /**
     * params[0] must be an Integer attachment tag and params[1] a CustomGalleryItem. Only video
     * MIME types get a cached thumbnail, but sendAttachment runs for every item.
     */
    private class DrawableThumbnailTask extends AsyncTask implements Serializable {
        CustomGalleryItem galleryItem;

        @Override
        protected Object doInBackground(Object[] params) {
            int attachmentTag = (int) params[0];

            galleryItem = (CustomGalleryItem) params[1];

            Bitmap mBitmap;
            BitmapDrawable bmpDrawable = null;

            try {
                if (galleryItem.mimeType.startsWith("video")) {
                    mBitmap = ThumbnailUtils.createVideoThumbnail(galleryItem.sdcardPath, 2);

                    // Both bounds use chat_image_max_width, so the thumbnail is fitted within a
                    // square of that size.
                    Bitmap mThumbnailBitmap = FileUtility.createScaledBitmap(mBitmap,
                            (int) getResources().getDimension(R.dimen.chat_image_max_width),
                            (int) getResources().getDimension(R.dimen.chat_image_max_width));
                    // The unscaled frame is released once the scaled copy exists; the null check
                    // covers videos whose frame could not be read.
                    if (mBitmap != null) mBitmap.recycle();

                    bmpDrawable = new BitmapDrawable(_instance.get().getResources(), mThumbnailBitmap);
                }

                if (bmpDrawable != null) {
                    Cache.attachmentDrawable.add(new CustomDrawable(attachmentTag, bmpDrawable, galleryItem.sdcardPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Void) result);

            // galleryItem was set in doInBackground; this runs on the main thread even when no
            // drawable was cached.
            sendAttachment(galleryItem);
        }
    }

    @Override
    public void updateWhatsNewChats() {

    }

    @Override
    public void updateCounts() {

    }

    /**
     * Long-pressing a record button starts recording and a drag from a hidden view, so the user
     * can cancel by dragging or send by releasing.
     */
    private final class RecordingLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            View dragViewRef = null;
            if (v.getId() == R.id.start_audio_recording) {
                // Without permission it only asks, through the parent activity when hosted in one,
                // and consumes the long click without recording.
                if (!PermissionUtil.checkAudioPermission((Context) _instance.get())) {
                    PermissionUtil.askAudioPermission((BaseActivity) (getParent() == null ? _instance.get() : getParent()));
                    return true;
                } else {
                    setupRecordingLayout(MAComposeScreen.this);
                    startAudioRecording(MAComposeScreen.this);
                    dragViewRef = findViewById(R.id.invisible_audio);
                    dragViewRef.setTag("audio");
                }
            } else if (v.getId() == R.id.start_video_recording) {
                if (!PermissionUtil.checkVideoPermission((BaseActivity) _instance.get())) {
                    PermissionUtil.askVideoPermission((BaseActivity) (getParent() == null ? _instance.get() : getParent()));
                    return true;
                } else {
                    showVideoRecordingLayout(MAComposeScreen.this);
                    startRecording(MAComposeScreen.this);
                    dragViewRef = findViewById(R.id.invisible_video);
                    dragViewRef.setTag("video");
                }
            }

            // The tag "audio" or "video" becomes both the clip label and the item text.
            ClipData.Item item = new ClipData.Item("" + dragViewRef.getTag());
            String[] clipDescription = { ClipDescription.MIMETYPE_TEXT_PLAIN };
            ClipData dragData = new ClipData((CharSequence) dragViewRef.getTag(), clipDescription, item);
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(dragViewRef);

            // The drag view is passed as local state; ACTION_DRAG_ENDED reads it back to make it
            // visible again.
            dragViewRef.startDrag(dragData, myShadow, dragViewRef, 0);
            return true;
        }
    }

    /**
     * Views are looked up when the listener is built, so it must be created after the content view
     * is set.
     */
    class InvisibleDragListener implements View.OnDragListener {
        ImageView videoButton = (ImageView) findViewById(R.id.start_video_recording);
        ImageView audioButton = (ImageView) findViewById(R.id.start_audio_recording);
        TextView audioDeleteLabel = (TextView) findViewById(R.id.txt_audio_delete);
        TextView videoDeleteLabel = (TextView) findViewById(R.id.txt_video_delete);

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();

            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    if (v.getId() == R.id.invisible_video) {
                        audioDeleteLabel.setSelected(false);
                        audioDeleteLabel.setText(R.string.str_drag_to_cancel);
                    } else if (v.getId() == R.id.invisible_audio) {
                        videoDeleteLabel.setText(R.string.str_drag_to_cancel);
                        videoDeleteLabel.setSelected(false);
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // The audio controls react only when pendingCount is 0 and the event view is
                    // invisible_video. The video controls react only when pendingCount equals
                    // audioSlot and the view is invisible_audio.
                    if (pendingCount == 0 && v.getId() == R.id.invisible_video) {
                        // Red filter and half alpha show that releasing here cancels; the branches
                        // below restore full alpha and clear the filter.
                        audioDeleteLabel.setSelected(true);
                        audioDeleteLabel.setText(R.string.str_cancel_recording);
                        ((ImageView) findViewById(R.id.img_delete_audio)).setColorFilter(ContextCompat.getColor((Context) _instance.get(), R.color.red));
                        audioButton.setImageResource(R.drawable.audio_talk);
                        audioButton.setAlpha(0.5f);
                    } else if (pendingCount == audioSlot && v.getId() == R.id.invisible_audio) {
                        videoDeleteLabel.setSelected(true);
                        videoDeleteLabel.setText(R.string.str_cancel_recording);
                        ((ImageView) findViewById(R.id.img_delete_video)).setColorFilter(ContextCompat.getColor((Context) _instance.get(), R.color.red));
                        videoButton.setImageResource(R.drawable.video_talk);
                        videoButton.setAlpha(0.5f);
                    } else if (pendingCount == 0 && v.getId() == R.id.invisible_audio) {
                        ((ImageView) findViewById(R.id.img_delete_audio)).clearColorFilter();
                        audioButton.setImageResource(R.drawable.audio_pressed);
                        audioButton.setAlpha(1.0f);
                    } else if (pendingCount == audioSlot && v.getId() == R.id.invisible_video) {
                        ((ImageView) findViewById(R.id.img_delete_video)).clearColorFilter();
                        videoButton.setImageResource(R.drawable.video_pressed);
                        videoButton.setAlpha(1.0f);
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Nothing to do while the drag moves
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    if (pendingCount == 0 && v.getId() == R.id.invisible_video) {
                        audioDeleteLabel.setText(R.string.str_drag_to_cancel);
                        audioDeleteLabel.setSelected(false);
                        ((ImageView) findViewById(R.id.img_delete_audio)).clearColorFilter();
                        audioButton.setImageResource(R.drawable.audio_pressed);
                        audioButton.setAlpha(1.0f);
                    } else if (pendingCount == audioSlot && v.getId() == R.id.invisible_audio) {
                        videoDeleteLabel.setText(R.string.str_drag_to_cancel);
                        videoDeleteLabel.setSelected(false);
                        ((ImageView) findViewById(R.id.img_delete_video)).clearColorFilter();
                        videoButton.setImageResource(R.drawable.video_pressed);
                        videoButton.setAlpha(1.0f);
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    // If the timer already reads the completed text, recording has ended and the
                    // file is deleted. Otherwise the recorder is stopped with false.
                    if (pendingCount == 0 && v.getId() == R.id.invisible_video) {
                        if (recordingTimer.getText().toString().equalsIgnoreCase(getString(R.string.completed))) {
                            // Delete audio if any
                            if (recordingFile.exists()) {
                                recordingFile.delete();
                            }
                            animateDeleteIcon(true);
                        } else {
                            stopAudioRecording(MAComposeScreen.this, false);
                        }
                    } else if (pendingCount == audioSlot && v.getId() == R.id.invisible_audio) {
                        if (recordingTimer.getText().toString().equalsIgnoreCase(getString(R.string.completed))) {
                            // Delete video if any
                            File file = new File(audioFilePath);
                            if (file.exists()) {
                                file.delete();
                            }
                            animateDeleteIcon(false);
                        } else {
                            stopVideoRecording(MAComposeScreen.this, false);
                        }
                    }
                    break;
                // Android sends DRAG_ENDED to every view that got DRAG_STARTED, including after a
                // drop. The file checks below stop sending a recording that the drop just deleted.
                case DragEvent.ACTION_DRAG_ENDED:
                    if (pendingCount == 0 && v.getId() == R.id.invisible_video) {
                        ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                        if (recordingTimer.getText().toString().equalsIgnoreCase(getString(R.string.completed))) {
                            // An empty audio file is never sent; the video path only checks that
                            // the file exists.
                            if (recordingFile.exists() && recordingFile.length() != 0) {
                                attachRecordedAudio();
                                // An empty Message goes to errorHandler after every send or stop
                                // on this path.
                                Message message = new Message();
                                errorHandler.sendMessage(message);
                            }
                        } else if (mediaRecorder != null) {
                            stopAudioRecording(MAComposeScreen.this, true);
                            Message message = new Message();
                            errorHandler.sendMessage(message);
                        }
                    } else if (pendingCount == audioSlot && v.getId() == R.id.invisible_audio) {
                        ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                        if (recordingTimer.getText().toString().equalsIgnoreCase(getString(R.string.completed))) {
                            if ((new File(audioFilePath)).exists()) {
                                sendVideoMessage();
                                Message message = new Message();
                                errorHandler.sendMessage(message);
                            }
                        } else if (mediaRecorder != null) {
                            stopVideoRecording(MAComposeScreen.this, true);
                            Message message = new Message();
                            errorHandler.sendMessage(message);
                        }
                    }
                    break;
            }
            return true;
        }
    }

    protected void sendFBEventForUploadFileSuccess() {
    }

    protected void sendFBEventForNewChat() {
    }

    protected void setUserInfo() {

    }

    protected void setRightDrawerPresenceText(int currentMyPresenceStatus, String txtPresenceStatus, Drawable bgDrawable) {

    }

    protected void setRightDrawerCustomStatus() {

    }

    protected void updateFooterBarForForward() {
    }

    protected void showPremiumPlanUI() {

    }

    /**
     * params[0] is an ArrayList: index 0 title, 1 URI list, 2 Boolean flag, 3 file paths, 4
     * Integer mode.
     */
    class AttachmentPreparationTask extends AsyncTask {
        String title;
        boolean flag;
        ArrayList uris = new ArrayList();
        ArrayList filePaths = new ArrayList();
        int mode = 0;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ArrayList data = (ArrayList) params[0];
            title = (String) data.get(0);
            // The URI list is the caller's object, so each decrypted file's URI is appended to
            // that list, after any it already held.
            uris = (ArrayList) data.get(1);
            flag = (Boolean) data.get(2);
            filePaths = (ArrayList) data.get(3);
            mode = (Integer) data.get(4);

            for (int i = 0; i <= filePaths.size() - 1; i++) {
                File originalFile = new File((String) filePaths.get(i));
                String decryptedPath = FileUtility.dycripFile(originalFile, ((Context) _instance.get()));
                if (decryptedPath == null)
                    continue;
                File decryptedFile = new File(decryptedPath);
                Uri urI = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? Utility.getFileProvider((Context) _instance.get(), decryptedFile) : Uri.fromFile(decryptedFile);
                uris.add(urI);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The dialog is dismissed before sharing starts, so it never covers the share UI.
            dismissProgressDialog();
            shareConversation(mode, title, uris, flag);
            super.onPostExecute(result);
        }

    }

    /**
     * Maps a bottom-sheet slide offset to alpha as (offset + 10) / 10: -1 gives 0.9, 0 gives 1.0,
     * 1 gives 1.1.
     */
    public float getAlphaForSlideOffset(float slideOffset) {
        return (slideOffset + 10) * 1.0F / 10;
    }

    public static void callUpdateImportantMessageBanner(MAComposeScreen activity) {
        activity.updateImportantMessageBanner();
    }

    @Override
    public void updateUniversalComposeOptions() {
        // Hidden when no share actions exist. When some exist, it is shown and given a touch
        // listener only if hosted in a parent activity; otherwise its visibility is left
        // unchanged.
        String[] listOfShareActions = Utility.getAppsRelatedShareActions((Context) _instance.get(), "MangoTalk", false);

        if (new ArrayList<>(Arrays.asList(listOfShareActions)).isEmpty()) {
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        } else {
            if (getParent() != null) {
                findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.compose_btn).setOnTouchListener((View.OnTouchListener) _instance.get());
            }
        }
    }

    protected void startAudioRecordingIntent() {
    }

    /**
     * A null conversation resets to the blank profile placeholder with no image or click action.
     */
    protected void setProfileImage(MConversation conv) {
        if (conv != null) {

            // When no view exists yet, one is taken from a freshly inflated compose_right_drawer
            // that this method never attaches.
            if (profileImageView == null) {
                View vi = getLayoutInflater().inflate(R.layout.compose_right_drawer, null);

                profileImageView = (SimpleDraweeView) vi.findViewById(R.id.profile_image);
            }

            profileImageView.getHierarchy()
                    .setPlaceholderImage(Cache.getDefaultDrawableFromConvName((Context) _instance.get(), conv, (int) getResources().getDimension(R.dimen.profile_image_width)));

            String profileImageUrl = conv.profileImageUrl;
            // A default photo wins over any URL and also drops the click action.
            if (conv.hasDefaultPhoto) {
                profileImageView.setImageURI(Uri.EMPTY);
                profileImageView.setOnClickListener(null);
            } else if (profileImageUrl != null && profileImageUrl.length() != 0) {
                // Only spaces are escaped; other characters in the URL pass through unchanged.
                String url = profileImageUrl.replaceAll(" ", "%20");
                profileImageView.setImageURI(Uri.parse(url));
            } else {
                // Uri.EMPTY clears the image, so the placeholder set above shows.
                profileImageView.setImageURI(Uri.EMPTY);
            }

        } else {
            profileImageView.getHierarchy()
                    .setPlaceholderImage(ContextCompat.getDrawable((Context) _instance.get(), R.drawable.blank_profile));
            profileImageView.setImageURI(Uri.EMPTY);
            profileImageView.setOnClickListener(null);
        }
    }

    /**
     * titles and icons are parallel lists; icons must hold Integer drawable ids and be at least as
     * long as titles.
     */
    class CustomOptionAdapter extends BaseAdapter {
        private final ArrayList titles;
        private final ArrayList icons;

        public CustomOptionAdapter(ArrayList titles, ArrayList icons) {
            this.titles = titles;
            this.icons = icons;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int arg0) {
            return this.titles.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            View row = v;
            ViewHolder holder;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();

                row = inflater.inflate(R.layout.compose_right_drawer_item, parent, false);
                holder.title = (TextView) row.findViewById(R.id.option_text_id);
                holder.img = (ImageView) row.findViewById(R.id.option_icon_id);
                holder.arrView = (ImageView) row.findViewById(R.id.arrow);
                holder.subTitleView = (TextView) row.findViewById(R.id.option_subtext_view);

                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Subtitle and arrow are reset on every bind because rows are reused.
            holder.subTitleView.setVisibility(View.GONE);
            holder.arrView.setVisibility(View.VISIBLE);
            holder.title.setText((CharSequence) titles.get(position));
            holder.img.setImageResource((Integer) icons.get(position));
            return row;
        }

        public class ViewHolder {
            public TextView title;
            public TextView subTitleView;
            public ImageView img;
            public ImageView arrView;

            @NotNull
            @Override
            public String toString() {
                // Returns the row title for debugging or accessibility, or an empty string before
                // binding.
                return title != null ? title.getText().toString() : "";
            }
        }
    }
}
