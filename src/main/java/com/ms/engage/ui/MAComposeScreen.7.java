package com.ms.engage.ui;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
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
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.StringUtils;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;

@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, IPushNotifier, IHttpResponseListener,
        ITypingTimeoutListener, IGotColleagueDetailsNotifier, IMsgAckUpdateNotifier,
        IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier,
        SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.MessageListListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {

    protected MessageListRecyclerView adapter;
    protected LinearLayoutManager linearLayoutManager;
    Toolbar toolbar;
    ArrayList pendingAttachments;
    ArrayList actionItemIds;
    public MConversation conv;
    EmptyRecyclerView messageRecyclerView;
    private String lastDraftText;

    private EngageMMessage pendingMessage;

    private Runnable pendingRunnable;
    private final Handler recordHandler;

    protected boolean isDelete;
    boolean stateFlag;

    protected String convId;

    private SpecialMessageAdapter specialMessageAdapter;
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
            specialMenuView.findViewById(R.ViewIds.add_camera_layout).setAlpha(1.0f);
            specialMenuView.findViewById(R.ViewIds.gallery_view_layout).setAlpha(1.0f);
            specialMenuView.findViewById(R.ViewIds.add_file_layout).setAlpha(1.0f);
            specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setAlpha(0.5f);


            specialMenuView.findViewById(R.ViewIds.add_camera_layout).setOnClickListener((View.OnClickListener) _instance.get());
            specialMenuView.findViewById(R.ViewIds.gallery_view_layout).setOnClickListener((View.OnClickListener) _instance.get());
            specialMenuView.findViewById(R.ViewIds.add_file_layout).setOnClickListener((View.OnClickListener) _instance.get());

            if (Engage.isGIFEnabled) {
                    specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setVisibility(View.VISIBLE);
                    specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setOnClickListener(null);
                } else {
                    specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setVisibility(View.GONE);
                }

        } else if (Cache.messageSettings == 1) {
                // Setting 1 disables all five entries but leaves the GIF entry's visibility as it
                // was.
                specialMenuView.findViewById(R.ViewIds.add_camera_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.ViewIds.gallery_view_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.ViewIds.add_file_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.ViewIds.add_talk_layout).setOnClickListener(null);
                specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setOnClickListener(null);

                specialMenuView.findViewById(R.ViewIds.add_camera_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.ViewIds.add_file_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.ViewIds.gallery_view_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.ViewIds.add_talk_layout).setAlpha(0.5f);
                specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setAlpha(0.5f);
        }
        else {
                //Otherwise Normal message tap listeners

                specialMenuView.findViewById(R.ViewIds.add_camera_layout).setOnClickListener((View.OnClickListener) _instance.get());
                specialMenuView.findViewById(R.ViewIds.gallery_view_layout).setOnClickListener((View.OnClickListener) _instance.get());
                specialMenuView.findViewById(R.ViewIds.add_file_layout).setOnClickListener((View.OnClickListener) _instance.get());
                specialMenuView.findViewById(R.ViewIds.add_talk_layout).setOnClickListener((View.OnClickListener) _instance.get());

                specialMenuView.findViewById(R.ViewIds.add_camera_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.ViewIds.add_file_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.ViewIds.gallery_view_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.ViewIds.add_talk_layout).setAlpha(1.0f);
                specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setAlpha(1.0f);
                // The GIF entry is shown and clickable only when GIFs are enabled; otherwise it is
                // removed from the layout.
                if (Engage.isGIFEnabled) {
                    specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setVisibility(View.VISIBLE);
                    specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setOnClickListener((View.OnClickListener) _instance.get());
                } else {
                    specialMenuView.findViewById(R.ViewIds.add_giphy_layout).setVisibility(View.GONE);

                }
            }
    }
}
    View specialMenuView;
    ActionMode actionMode;
    private MediaRecorder mediaRecorder;
    private File recordingFile;
    private Chronometer recordingTimer;

    private File capturedFile;
    private String attachmentPath;
    private String attachmentTitle;
    private String attachmentDescription;
    private String attachmentName;

    ImageView specialMenuIcon;

    boolean isRecordingActive;

    // Once 30 seconds of recording have passed, show the release hint and animate it
    public static void onRecordingTick(MAComposeScreen screen, Chronometer chronometer) {
        // Elapsed time is measured against the chronometer base on the elapsedRealtime clock, and
        // toSeconds truncates. For example, base 10000 and now 39999 gives 29999 ms, which is 29 s
        // and no hint; 40000 gives 30 s, which triggers it. It runs again on every tick after
        // that.
        if (TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - screen.recordingTimer.getBase()) >= 30L) {
            screen.findViewById(R.ViewIds.lyt_release_ro_send).getLayoutParams().height = UiUtility.dpToPx((Context) screen._instance.get(), 120.0F);
            screen.findViewById(R.ViewIds.transparent_bubble_view_audio).setVisibility(View.VISIBLE);
            screen.onMaxRecordingReached();
            // Slides the release text down by 50 dp over one second. fillAfter keeps it at the
            // moved position once the animation ends.
            Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
                    UiUtility.dpToPx((Context) screen._instance.get(), 50.0F));
            animation.setDuration(1000L);
            animation.setFillAfter(true);
            TextView releaseText = (TextView) screen.findViewById(R.ViewIds.txt_release);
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
     * Held weakly; each get() cast in this class yields null once the activity has been collected.
     */
    protected WeakReference _instance;

    Handler errorHandler;


    /**
     * Builds a text or GIF message from messageForServer and posts it to the list. When conv is
     * set, it also sends it. A null text builds nothing, but the special-menu reset further down
     * still runs.
     */
    private void sendChatMessage2(String messageForServer,boolean isMessageFromGIF)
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
            specialMenuView.findViewById(R.ViewIds.title_special_menu).setSelected(false);
            if (specialMessageAdapter != null) {
                specialMessageAdapter.refreshList();
            }
        }
        Log.d("MAComposeScreen", "sendChatMessage() END");
    }

  public static void scrollToBottom3(MAComposeScreen act)
    {
        RecyclerView mRecyclerView = act.messageRecyclerView;
        if (mRecyclerView != null){
        	// No scroll is requested while the RecyclerView is in the middle of a layout pass.
        	// With an empty adapter the target position is -1.
        	if(!mRecyclerView.isComputingLayout())
            	act.linearLayoutManager.scrollToPosition(act.adapter.getItemCount() - 1);
            }

    }

    /**
     * Without an attachment this falls through to a plain text send. With one, it needs a network
     * and non-blank text; blank text with an attachment does nothing.
     */
    private void sendMessageToExistingConv2(String message)
    {
        Log.d("MAComposeScreen", "sendMessageToExistingConv() : BEGIN ");
        if(attachmentPath!=null) {
            if((Utility.isNetworkAvailable(getApplicationContext()))) {
                if(message != null && message.trim().length() > 0)
                {
                    Log.d("MAComposeScreen", "uploadAttachment() BEGIN");
                    // pendingMessage is created only when the attachment has a non-blank name and
                    // external storage is mounted.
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
                        }
                    }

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
            sendChatMessage2(message,false);
        }

        Log.d("MAComposeScreen", "sendMessageToExistingConv() : END ");
    }

    public static void startRecording2(MAComposeScreen screen) {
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
                if(Build.VERSION.SDK_INT <= 17) {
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
        screen.performClickAction();
    }
}
