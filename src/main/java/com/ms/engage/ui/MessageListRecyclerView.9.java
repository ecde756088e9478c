package com.ms.engage.ui;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.lang.ref.SoftReference;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * Adapter for the message bubbles of one conversation. It also receives file download and upload
 * callbacks, so it can update each message's file status and redraw its bubble.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    public class ChatHeaderItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView headerText;

        public ChatHeaderItemHolder(View view) {
            super(view);
            this.rootView = view;
            this.headerText = view.findViewById(R.id.old_chat_message_id);
        }
    }

    public class SystemItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout infoLayout;
        TextView timeText;
        TextView messageText;
        CheckBox selectCheckBox;
        View rootView;

        public SystemItemHolder(View view) {
            super(view);
            this.infoLayout = view.findViewById(R.id.chat_system_msg_info_main);
            this.timeText = view.findViewById(R.id.time_txt);
            this.messageText = view.findViewById(R.id.system_msg_txt);
            this.selectCheckBox = view.findViewById(R.id.system_check);
            this.rootView = view;
        }
    }

    protected static final String TAG;
    protected MConversation chat;
    protected Handler handler;
    protected Activity activity;
    /**
     * Starts with capacity 1 and grows by 100 slots each time it fills, so adding a second message
     * raises the capacity to 101.
     */
    protected Vector messageList = new Vector(1, 100);
    protected ICacheModifiedListener cacheListener;
    protected Context context;
    boolean deleteMode = false, ackSelectionMode = false;
    EmptyRecyclerView recyclerView;
    private boolean hasHeader = false;
    private RecyclerView.ViewHolder currentHolder;
    private LinearLayoutManager layoutManager;
    private boolean isAutoPlay = false;
    private LayoutInflater inflater;
    private EffectAnimationListener effectListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each view type number selects one layout and holder, so getItemViewType must return one
        // of these values. Type 19 is the "load earlier messages" header row.
        if (viewType == 5) {
            return new SystemItemHolder(inflater.inflate(R.layout.chat_system_message_layout, viewGroup, false));
        } else if (viewType == 4) {
            return new IntegrationItemHolder(inflater.inflate(R.layout.chat_bubble_integration_layout, viewGroup, false));
        } else if (viewType == 7) {
            return new RightChatItemHolder(inflater.inflate(R.layout.right_chat_layout, viewGroup, false));
        } else if (viewType == 6) {
            return new LeftChatItemHolder(inflater.inflate(R.layout.left_chat_layout, viewGroup, false));
        } else if (viewType == 8) {
            return new AckChatItemHolder(inflater.inflate(R.layout.ack_msg_bubble_layout, viewGroup, false));
        } else if (viewType == 9) {
            return new RightImageChatItemHolder(inflater.inflate(R.layout.right_image_layout, viewGroup, false));
        } else if (viewType == 10) {
            return new LeftImageChatItemHolder(inflater.inflate(R.layout.left_image_layout, viewGroup, false));
        } else if (viewType == 11) {
            return new LeftGifChatItemHolder(inflater.inflate(R.layout.left_gif_layout, viewGroup, false));
        } else if (viewType == 12) {
            return new RightGifChatItemHolder(inflater.inflate(R.layout.right_gif_layout, viewGroup, false));
        } else if (viewType == 14) {
            return new RightFileChatItemHolder(inflater.inflate(R.layout.right_file_layout, viewGroup, false));
        } else if (viewType == 13) {
            return new LeftFileChatItemHolder(inflater.inflate(R.layout.left_file_layout, viewGroup, false));
        } else if (viewType == 16) {
            return new RightAudioChatItemHolder(inflater.inflate(R.layout.right_audio_layout, viewGroup, false));
        } else if (viewType == 15) {
            return new LeftAudioChatItemHolder(inflater.inflate(R.layout.left_audio_layout, viewGroup, false));
        } else if (viewType == 18) {
            return new RightVideoChatItemHolder(inflater.inflate(R.layout.right_video_layout, viewGroup, false));
        } else if (viewType == 17) {
            return new LeftVideoChatItemHolder(inflater.inflate(R.layout.left_video_layout, viewGroup, false));
        } else if (viewType == 19) {
            return new ChatHeaderItemHolder(inflater.inflate(R.layout.load_earlier_message_layout, viewGroup, false));
        } else if (viewType == 20) {
            return new LeftAvcItemHolder(inflater.inflate(R.layout.left_avc_layout, viewGroup, false));
        } else if (viewType == 21) {
            return new RightAvcItemHolder(inflater.inflate(R.layout.right_avc_layout, viewGroup, false));
        }

        return null;
    }


    /**
     * API to notify the begin of file download process.
     */
    @Override
    public void onDownloadStarted(Object taskObject, Object object) {
        // extraInfo's first element must be the EngageMMessage. object must be an Integer, or the
        // unboxing cast throws ClassCastException.
        Log.d(TAG, "onDownloadStarted() BEGIN");
        Object[] objs;
        ThreadTask task = (ThreadTask) taskObject;
        objs = (Object[]) task.threadModel.getTransaction().extraInfo;

        EngageMMessage engageMessage = (EngageMMessage) objs[0];
        // Status 1 is the value set when a download starts.
        engageMessage.mfile.fileDownloadStatus = 1;
        engageMessage.viewId = (int) object;
        engageMessage.task = task;
        handleCancelUI();
        Log.d(TAG, "onDownloadStarted() END");
    }

    /**
     * API calls after file download success/failure to update the list item view
     */
    @Override
    public void onFileHandled(Object obj, String msg) {
        Log.d(TAG, "onFileHandled()  BEGIN");
        // obj[0] is the message and obj[1] an optional SoftReference to its image view. msg is a
        // numeric code sent as text. A null or non-numeric msg changes no status but still
        // triggers the refresh at the end.
        Object[] objs = (Object[]) obj;
        EngageMMessage engageMessage = (EngageMMessage) objs[0];
        Log.d(TAG, "onFileHandled() engageMessage: " + engageMessage);
        if (msg != null) {
            try {
                int responseCode = Integer.parseInt(msg);
                if (responseCode == 2) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as success ");
                    engageMessage.mfile.fileDownloadStatus = 2;
                    if (objs[1] != null) {
                        SoftReference<CustomImageView> sr = (SoftReference<CustomImageView>) objs[1];
                        // The referenced view may already be cleared, so get() is checked before
                        // use.
                        if (sr != null && sr.get() != null) {
                            CustomImageView im = sr.get();
                            if (engageMessage.mfile != null) {
                                im.setImageDrawable(engageMessage.mfile.previewImage);
                            }
                            im.setTag(engageMessage);
                        }
                    }
                    //analytics
                    if (engageMessage.conv != null) {
                        if (engageMessage.conv.isGroup) {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_download_success");
                        } else {
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_download_success");
                        }
                    }
                }

                // Codes 3, 1 and 1003 all set failure status 3. Only 1003 and 3 also post error
                // text to the handler.
                if (responseCode == 3 || responseCode == 1 || responseCode == 1003) {//FAILED
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as failure ");
                    engageMessage.mfile.fileDownloadStatus = 3;
                    //analytics
                    if (engageMessage.conv != null) {
                        if (engageMessage.conv.isGroup) {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_download_failure");
                        } else {
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_download_failure");
                        }
                    }

                    if (msg.equals("1003")) {//EXP_MALFORMED_URL
                        Message message = handler.obtainMessage(-1, -162, 0, context.getString(R.string.EXP_MALFORMED_URL));
                        handler.sendMessage(message);
                    } else if (msg.equalsIgnoreCase("3")) {
                        Message message = handler.obtainMessage(-1, -162, 0, context.getString(R.string.str_ssl_exception));
                        handler.sendMessage(message);
                    }
                }

                // Both 4 and -1 are treated as a cancel.
                if (responseCode == 4 || responseCode == -1) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as cancel");
                    engageMessage.mfile.fileDownloadStatus = 4;
                }
                if (responseCode == 5) {
                    Log.d(TAG, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as fileOpened");
                    engageMessage.mfile.fileDownloadStatus = 5;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Sent on every path, including an unparsed msg. It carries the instance held by chat for
        // this id rather than the callback's object.
        Message message = handler.obtainMessage(2, -214, -214, (EngageMMessage) chat.getMessageById(engageMessage.id));
        handler.sendMessage(message);
    }

    /**
     * API invoke after file upload process success/failure.
     */
    @Override
    public void onUploadFileHandled(Object obj, Object msg) {
        // The code "2" means success. Every other code takes the failure branch, but only "0" and
        // "3" change fileUploadStatus there.
        EngageMMessage engageMessage = (EngageMMessage) obj;
        Log.d(TAG, "onUploadFileHandled() engageMessage: " + engageMessage);
        String responseCode = (String) msg;
        if (engageMessage == null) return;
        if (responseCode.equals("2")) {
            Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
            // A success reported for a message already at upload status 3 keeps that status and
            // only sets ackStatus to 1. It sends nothing and triggers no refresh.
            if (engageMessage.mfile.fileUploadStatus == 3) {
                engageMessage.ackStatus = 1;
                engageMessage.mfile.fileUploadStatus = 3;
            } else {
                engageMessage.mfile.fileUploadStatus = 2;
                engageMessage.dateTime = System.currentTimeMillis();
                ((MAComposeScreen) activity).sendFBEventForUploadFileSuccess();
                // Ack type 1 sets read with "T", 3 sets delivered with "D", and 5 sets read with
                // "R". Any other type leaves both flags 0 and the ack code empty.
                int ackType = engageMessage.messageAckType, read = 0, delivered = 0;
                String ackString = "";
                if (ackType == 1) {
                    read = 1;
                    ackString = "T";
                } else if (ackType == 3) {
                    delivered = 1;
                    ackString = "D";
                } else if (ackType == 5) {
                    read = 1;
                    ackString = "R";
                }
                // Every nonzero ack type marks the message as acked by me, including types with no
                // ack code above.
                if (ackType != 0)
                    engageMessage.haveIAcked = true;
                byte[] data = engageMessage.data;
                // The chat message goes out only when the upload carries text. An attachment with
                // no text sends nothing here.
                if (data != null && data.length > 0) {
                    // The slots hold, in order: session, conversation id, own id, chat kind,
                    // message id, sender name, text, ack flag, ack code and the file's model id.
                    String[] messageObj = new String[10];
                    messageObj[0] = Engage.sessionId;
                    messageObj[1] = engageMessage.conv.id;
                    messageObj[2] = Engage.felixId;
                    messageObj[3] = engageMessage.conv != null && !engageMessage.conv.isGroup ? "chat" : "groupchat";
                    messageObj[4] = engageMessage.id;
                    messageObj[5] = Engage.myFullName;
                    // The bytes are decoded with the platform default charset.
                    messageObj[6] = new String(data);
                    messageObj[7] = read != 0 || delivered != 0 ? "true" : "false";
                    messageObj[8] = ackString;
                    messageObj[9] = ((MModel) engageMessage.mfile).id;
                    Utility.sendChatMessage(messageObj, engageMessage, cacheListener);
                }
                // The message is written to the database only while the app is in the background
                // and its type is 16.
                if (Utility.isAppInBG(context)) {
                    if (engageMessage.type == 16) {
                        Utility.addMessageToDB(engageMessage, chat.id, context);
                    }
                }

                if (engageMessage.conv != null) {
                    if (engageMessage.conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_upload_success");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_upload_success");
                    }
                }
                // Only the fresh success path redraws the single bubble. The failure path goes
                // through handleCancelUI instead.
                notifyListItemChanged(engageMessage);
            }
        } else {
            if (responseCode.equals("0")) {//failed
                Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
                engageMessage.mfile.fileUploadStatus = 3;
            } else if (responseCode.equals("3")) {//cancel
                Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
                engageMessage.mfile.fileUploadStatus = 4;
            }
            if (engageMessage.conv != null) {
                if (engageMessage.conv.isGroup) {
                    AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
                } else {
                    AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
                }
            }
            // Any non-success code, including unrecognised ones, sets ackStatus 1 and logs an
            // upload failure.
            engageMessage.ackStatus = 1;
            handleCancelUI();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        try {
            // An unbound holder reports position -1, which passes this check. Vector.get(-1) then
            // throws ArrayIndexOutOfBoundsException, which the catch below absorbs.
            if (holder.getAdapterPosition() < messageList.size()) {
                EngageMMessage engageMessage
                        = (EngageMMessage) messageList.get(holder.getAdapterPosition());
                // Effects play only for the last item and only when anim is non-empty. Left
                // bubbles play at any ack status; right bubbles play only at ackStatus 2.
                if (engageMessage.anim != null
                        && holder.getAdapterPosition() == messageList.size() - 1
                        && !engageMessage.anim.equals("")) {
                    if (holder instanceof LeftChatItemHolder) {
                        Log.d(TAG, "Animation: Message Id " + engageMessage.id);
                        Log.d(TAG, "Animation: Left Database Last Id "
                                + Utility.getLastAnimatedMessageIDForConv(
                                engageMessage.conv, (((LeftChatItemHolder) holder).rootView.getContext())));
                        Log.d(TAG, "Animation: Conv last Message "
                                + engageMessage.conv.lastAnimatedMsgId);
                        // The last animated id is stored per conversation. An effect plays when
                        // none is stored or the stored id differs, and this id is then recorded,
                        // so scrolling the same bubble back into view does not replay it.
                        if (Utility.getLastAnimatedMessageIDForConv(engageMessage.conv, ((LeftChatItemHolder) holder).rootView.getContext()) == null) {
                            effectListener.playEffectAnimation(engageMessage.anim);
                            engageMessage.conv.lastAnimatedMsgId = engageMessage.id;
                            Utility.updateLastAnimatedIdForConv(engageMessage.conv, ((LeftChatItemHolder) holder).rootView.getContext());
                        } else if (!Utility.getLastAnimatedMessageIDForConv(engageMessage.conv, ((LeftChatItemHolder) holder).rootView.getContext()).equals(engageMessage.id)) {
                            effectListener.playEffectAnimation(engageMessage.anim);
                            engageMessage.conv.lastAnimatedMsgId = engageMessage.id;
                            Utility.updateLastAnimatedIdForConv(engageMessage.conv, ((LeftChatItemHolder) holder).rootView.getContext());
                        }
                    }
                    if (holder instanceof RightChatItemHolder
                            && engageMessage.ackStatus == 2) {
                        Log.d(TAG, "Animation: Message Id " + engageMessage.id);
                        Log.d(TAG, "Animation: Right Database Last Id "
                                + Utility.getLastAnimatedMessageIDForConv(
                                engageMessage.conv, (((RightChatItemHolder) holder).rootView.getContext())));
                        Log.d(TAG, "Animation: Conv last Message "
                                + engageMessage.conv.lastAnimatedMsgId);
                        if (Utility.getLastAnimatedMessageIDForConv(engageMessage.conv, ((RightChatItemHolder) holder).rootView.getContext()) == null) {
                            effectListener.playEffectAnimation(engageMessage.anim);
                            engageMessage.conv.lastAnimatedMsgId = engageMessage.id;
                            Utility.updateLastAnimatedIdForConv(engageMessage.conv, ((RightChatItemHolder) holder).rootView.getContext());
                        } else if (!Utility.getLastAnimatedMessageIDForConv(engageMessage.conv, ((RightChatItemHolder) holder).rootView.getContext()).equals(engageMessage.id)) {
                            effectListener.playEffectAnimation(engageMessage.anim);
                            engageMessage.conv.lastAnimatedMsgId = engageMessage.id;
                            Utility.updateLastAnimatedIdForConv(engageMessage.conv, ((RightChatItemHolder) holder).rootView.getContext());
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // The base call runs after the effect check and also on the exception path.
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Stores the first visible position on the compose screen before the viewer opens. The flag on
     * the base activity is set before startActivity here, and after it in redirectToWeb.
     */
    protected void openGifImage(Context context, EngageMMessage message) {
        if (recyclerView != null) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            ((MAComposeScreen) activity).index = layoutManager.findFirstVisibleItemPosition();
        }
        Intent gifIntent = ((MAComposeScreen) activity).getGifViewerIntent(this.context);
        gifIntent.putExtra("name", "");
        // The message text itself is passed as the image URL.
        gifIntent.putExtra("image_url", message.toString());
        gifIntent.putExtra("fromChat", true);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            ((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
        this.context.startActivity(gifIntent);

    }

    public void redirectToWeb(EngageMMessage message) {
        Intent intent = new Intent(context, MAWebView.class);
        intent.putExtra("url", message.integrationMessage.integrationUrl);
        intent.putExtra("title", message.integrationMessage.externalUserName);
        intent.putExtra("isRefresh", false);
        context.startActivity(intent);

        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            ((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
    }

    protected void resetAllAudioFlag() {
        Log.d("Reset audio flag", "true");
        // Every element must be an EngageMMessage, or the cast throws ClassCastException. All
        // messages are reset whatever their type, and then the player is released and playback
        // stopped.
        for (MMessage mMessage : (Vector<MMessage>) messageList) {
            EngageMMessage engageMessage = (EngageMMessage) mMessage;
            engageMessage.isPlaying = 0;
            engageMessage.playtime = 0;
        }
        releasePlayer();
        stopAudioPlay(false);
    }

    protected void resetVideoAudioFlag() {
        Log.d("Reset audio/Video flag", "true");
        for (MMessage mMessage : (Vector<MMessage>) messageList) {
            EngageMMessage engageMessage = (EngageMMessage) mMessage;
            // Cases 15 and 16 clear both the play state and the play time. Cases 17 and 18 set
            // isPlaying to 2 and keep playtime. Other types are left unchanged.
            switch (engageMessage.bubbleUIFileType) {
                case 15:
                case 16:
                    engageMessage.isPlaying = 0;
                    engageMessage.playtime = 0;
                    break;
                case 17:
                case 18:
                    engageMessage.isPlaying = 2;
                    break;
            }
        }
        // Unlike resetAllAudioFlag, this does not release the player.
        stopAudioPlay(false);
    }

    protected void resetVideoFlag() {
        Log.d("Reset video flag", "true");
        for (MMessage mMessage : (Vector<MMessage>) messageList) {
            EngageMMessage engageMessage = (EngageMMessage) mMessage;
            switch (engageMessage.bubbleUIFileType) {
                case 17:
                case 18:
                    engageMessage.isPlaying = 0;
                    break;
            }
        }
    }

    /**
     * Audio flags are reset on the old list before the conversation is swapped. chat changes at
     * once, but messageList changes only in the posted task, so the two differ until that task
     * runs.
     */
    public void setData(final MConversation chat) {
        resetAllAudioFlag();

        this.chat = null;
        this.chat = chat;
        recyclerView.post(new Runnable() {
            public void run() {
                // If a layout pass is still running when the task runs, the update is skipped
                // entirely and the old list stays shown.
                if (!recyclerView.isComputingLayout()) {
                    if (messageList == null) {
                        messageList = new Vector();
                    }
                    messageList.clear();

                    messageList.addAll(chat.convers);
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setHeaderbar(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setInternalExternalShare(boolean ackSelectionMode) {
        this.ackSelectionMode = ackSelectionMode;
    }

    public void setIsDeleted(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    /**
     * For ack type 3, the auto-delete note takes a line, so the preview drops to 2 lines. The
     * divider shows only when there is text and the type is not 16.
     */
    public void setAckBottomMessage(EngageMMessage engageMessage, TextView bottomTextView
            , TextView previewText, View divider) {
        String msg = Utility.decodeTags(engageMessage.toString());
        if (engageMessage.messageAckType == 3) {
            bottomTextView.setVisibility(View.VISIBLE);
            bottomTextView.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
            previewText.setMaxLines(2);
            if ((msg == null) || (msg.length() == 0)
                    || (engageMessage.type == 16)) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        } else {
            bottomTextView.setVisibility(View.GONE);
            previewText.setMaxLines(3);
            divider.setVisibility(View.GONE);
        }
    }

    public void setLeftBottomMessage(EngageMMessage engageMessage, TextView bottomTextView
            , TextView previewTextView, View divider, LinearLayout bubble) {
        String msg = Utility.decodeTags(engageMessage.toString());
        if (!engageMessage.haveIAcked || engageMessage.messageAckType == 0) {
            bottomTextView.setVisibility(View.GONE);
            previewTextView.setMaxLines(3);
            divider.setVisibility(View.GONE);
        } else {
            previewTextView.setMaxLines(2);
            if (engageMessage.messageAckType == 3) {
                bottomTextView.setVisibility(View.VISIBLE);
                bottomTextView.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                adjustBubbleWidth(engageMessage, bubble, previewTextView, bottomTextView);

                if ((msg == null) || (msg.length() == 0) || (engageMessage.type == 16)) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            } else if (engageMessage.messageAckType == 1) {
                bubble.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                bottomTextView.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                bottomTextView.setVisibility(View.GONE);
                previewTextView.setMaxLines(3);
                divider.setVisibility(View.GONE);
            }
        }
    }
}
