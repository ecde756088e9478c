package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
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
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.ExpandCollapseAnimation;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, IPushNotifier,
        IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier, IMsgAckUpdateNotifier,
        IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener,
        IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {
    private ChatCustomEditText messageEditText;
    private boolean fromLandingPage;
    /**
     * Set when a message waits for a stale or empty conversation to load.
     */
    private boolean isMessageDeferred;
    private EngageMMessage pendingMessage;
    protected WeakReference _instance;
    protected MessageListRecyclerView adapter;
    protected EngageUser colleague;
    protected String colleagueFelixID;
    public MConversation conv;
    protected String convId;
    private MediaRecorder mediaRecorder;
    private File recordingFile;
    private boolean isRecording;
    protected boolean isRefreshRequired;
    private Chronometer recordingTimer;
    private Camera camera;
    EmptyRecyclerView messageRecyclerView;
    private Drawable attachmentDrawable;
    /**
     * While closing, the presence bar is only hidden.
     */
    private boolean isClosing;
    private final Handler recordHandler;
    private String lastMessageId;
    Handler uiHandler;
    private String audioFilePath;
    boolean hasPendingUpdate;
    private ArrayList selectedAttachments;

    private Runnable pendingRunnable;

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

                    setPresenceInfoIcon(presenceInfo);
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

                        setPresenceInfoIcon(presenceInfo);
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
                customGalleryItem.id = androidx.appcompat.widget.c.c(new StringBuilder(""));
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
                new DrawableThumbnailTask(null).execute(Integer.valueOf(Cache.attachmentDrawable.size()), customGalleryItem);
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
            PrintManager printManager = (PrintManager) ((MAComposeScreen) mainScreen._instance.get()).getSystemService(Context.PRINT_SERVICE);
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

    public static boolean onPresenceInfoTouch(MAComposeScreen mainScreen, TextView presenceInfo, View v, MotionEvent event) {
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

}
