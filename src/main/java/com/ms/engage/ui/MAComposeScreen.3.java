package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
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
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MACustomMultiAutoCompleteTextView;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Chat compose screen for one conversation or a new one. Static helpers take the screen as a
 * parameter and reach its private state directly. _instance is cast to this screen's listener and
 * Context types, so it must point at this screen.
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity
        implements ViewTreeObserver.OnGlobalLayoutListener,IPushNotifier,IHttpResponseListener, ITypingTimeoutListener,
        IGotColleagueDetailsNotifier, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier,
        IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener,
        IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener,
        MessageListRecyclerView.EffectAnimationListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {

    EmptyRecyclerView messageRecyclerView;
    protected MessageListRecyclerView adapter;
    protected LinearLayoutManager linearLayoutManager;
    protected WeakReference _instance;
    private MACustomMultiAutoCompleteTextView recipientsTextView;
    private ChatCustomEditText messageEditText;
    ImageView specialMenuIcon;
    private String attachmentPath;
    private Drawable attachmentDrawable;
    private Dialog attachmentDialog;
    private Dialog optionsDialog;
    protected View chatHeaderView;
    protected EngageUser colleague;
    public MConversation conv;

    private BottomSheetBehavior attachmentSheetBehavior;

    private ArrayList pendingList;
    protected PopupWindow popupWindow;
    private SpecialMessageAdapter specialMessageAdapter;
    View specialMenuView;
    private SimpleDraweeView profileImageView;

    private final Handler recordHandler;
    private Runnable pendingRunnable;
    private MediaRecorder mediaRecorder;
    private String audioFilePath;
    private Chronometer recordingTimer;
    private File recordingFile;
    private boolean isRecording;
    boolean isRecordingActive;

    int cameraOrientation;

    public boolean isErrorInApiCalling;
    protected boolean isDelete;
    private boolean isSelectionMode 		= false;
    protected String 								convId;
    private String attachmentName;
    private Camera camera;
    private int lastScrollPosition;


    private String lastMessageId;
    Handler delayHandler;
    Handler errorHandler;
    boolean hasPendingUpdate;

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

        ma.specialMenuView.findViewById(R.ViewIds.title_special_menu).setSelected(false);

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
            chatHeaderView.findViewById(R.ViewIds.progress_loader).setVisibility(View.GONE);
            if (null != colleague && null != colleague.conversationId && null != conv) {
                if (colleague.conversationId.equals(conv.id)) {
                    (chatHeaderView.findViewById(R.ViewIds.status_text)).setVisibility(View.VISIBLE);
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
            findViewById(R.ViewIds.presence_info_view).setOnTouchListener(new PresenceInfoTouchListener(this, view));
        } else {
            view.setCompoundDrawables(null, null, null, null);
            findViewById(R.ViewIds.presence_info_view).setOnTouchListener(new PresenceViewTouchListener(this));
        }
    }

    private void updateComposeLayout()
    {
        // Delete mode replaces the compose bar. Otherwise the compose views are restored only if
        // the message list exists. The large progress view is hidden in every case.
        if (isDelete) {
            findViewById(R.ViewIds.text_compose_layout).setVisibility(View.GONE);
            findViewById(R.ViewIds.delete_message_layout).setVisibility(View.VISIBLE);
            updateDeleteCount();
        } else if (findViewById(R.ViewIds.chat_messages_list) != null) {
                findViewById(R.ViewIds.chat_messages_list).setVisibility(View.VISIBLE);
                findViewById(R.ViewIds.text_compose_layout).setVisibility(View.VISIBLE);

                findViewById(R.ViewIds.delete_message_layout).setVisibility(View.GONE);
                findViewById(R.ViewIds.delete_message_layout).setOnClickListener(null);
            }
        findViewById(R.ViewIds.progress_large).setVisibility(View.GONE);
    }

    private void handleNewConversation2(final String message) {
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
                user = (EngageUser) MAColleaguesCache.getColleague(((EngageUser) pendingList.get(0)).id);
                if (user != null && user.conversationId != null && !user.conversationId.isEmpty()) {
                    handleExistingConversation2(user, msgToBeSent);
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
                    user = (EngageUser) MAColleaguesCache.getColleague(user.id);
                }

                if (user != null && user.conversationId != null && !user.conversationId.isEmpty()) {
                    handleExistingConversation2(user, msgToBeSent);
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
        findViewById(R.ViewIds.edit_layout).setVisibility(View.VISIBLE);
        setTalkSelected(false);

        specialMenuView.findViewById(R.ViewIds.talk_divider_view).setVisibility(View.GONE);
        specialMenuView.findViewById(R.ViewIds.add_talk_layout).setBackgroundResource(0);
        BottomSheetBehavior.from(findViewById(R.ViewIds.layout_bottom_sheet)).setState(BottomSheetBehavior.STATE_HIDDEN);

        findViewById(R.ViewIds.divider_view).setVisibility(View.VISIBLE);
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
            messageRecyclerView.post(new ComposeScreenRunnable(this, 0));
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
                        ma.sendAudioMessage();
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

}
