package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.exoplyer2.StreamingView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Adapter for a conversation's message list. It also receives file download and upload callbacks
 * and image-availability notices, and it owns the single audio player shared by all rows.
 */
public class MessageListRecyclerView extends
        RecyclerView.Adapter implements 
        IFileDownloadListener,
        IFileUploadListener, ImageAvailableNotifier {
    protected Activity activity;
    protected Context context;
    EmptyRecyclerView recyclerView;
    protected View.OnClickListener clickListener;
    protected MConversation chat;
    private EffectAnimationListener effectListener;
    /**
     * Static, so the value is shared by every adapter instance.
     */
    public static int timerCounter;
    private MediaPlayer mediaPlayer;
    public int currentVideoPlayingPostion = 0;
    private boolean audioPlaying;
    private EngageMMessage playingMessage;
    private CustomImageView attachmentImageView;
    private ImageView playButton;
    private WaveFormView waveFormView;
    Timer playbackTimer;
    int audioPosition ;
    boolean isLongPressed;
    private LayoutTransition layoutTransition;

    private RecyclerView.ViewHolder currentHolder;

    /**
     * All three touch phases do the same thing: play the message's anim through effectListener.
     * effectListener must be set before any of them is called.
     */
    public static void onMessageEffectTap(MessageListRecyclerView messageListRecyclerView, EngageMMessage chatObjectMeMessage, View rootView) {
        messageListRecyclerView.effectListener.playEffectAnimation(chatObjectMeMessage.anim);
    }

    public static void onMessageEffectLongTap(MessageListRecyclerView messageListRecyclerView, EngageMMessage chatObjectMeMessage, View rootView) {
        messageListRecyclerView.effectListener.playEffectAnimation(chatObjectMeMessage.anim);
    }

    public static void onMessageEffectRelease(MessageListRecyclerView messageListRecyclerView, EngageMMessage chatObjectMeMessage, View rootView) {
        messageListRecyclerView.effectListener.playEffectAnimation(chatObjectMeMessage.anim);
    }

    private void setSenderName(final TextView senderNameText, EngageMMessage message) {

        if (chat != null) {
            if(chat.isGroup) {
                senderNameText.setVisibility(View.VISIBLE);
                // Group senders get their colour from the conversation's colour table; senders not
                // in the table get a default blue.
                if(MAConversationCache.getInstance().colorTable.containsKey(message.sender)) {
                    senderNameText.setTextColor((Integer) MAConversationCache.getInstance().colorTable.get(message.sender));
                } else {
                    senderNameText.setTextColor(context.getResources().getColor(R.color.blue_about));
                }
                if (message.sender != null && message.sender.equals(Engage.felixId)) {
                    senderNameText.setText(context.getString(R.string.you_txt));
                    // The current user's own messages override the colour picked above.
                    senderNameText.setTextColor(context.getResources().getColor(R.color.chat_msg_text_color));
                } else {
                    // fromUserName must not be null. Only its first word is shown: "First Last"
                    // shows "First", and a name with no space shows whole.
                    if (message.fromUserName.length() > 0) {
                        int index = message.fromUserName.indexOf(" ");
                        String name = (index != -1) ? message.fromUserName.substring(0, index) : message.fromUserName;
                        senderNameText.setText(name);
                    } else {
                        // An empty name falls back to the platform's unknown-name string.
                        senderNameText.setText(context.getResources().getString(android.R.string.unknownName));
                    }
                }
            } else {
                // INVISIBLE rather than GONE keeps the name's space, so bubble layout matches
                // group chats.
                senderNameText.setVisibility(View.INVISIBLE);
            }
        } else {
            senderNameText.setVisibility(View.INVISIBLE);
        }
    }

    private void setSenderAvatar(EngageMMessage message, final SimpleDraweeView avatarView, EngageUser colleague){
        if(colleague != null){

            ((GenericDraweeHierarchy)avatarView.getHierarchy()).setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context, colleague));
            if (!colleague.hasDefaultPhoto &&(colleague.imageUrl != null)) {
                // Uri.parse does not encode its input, so spaces are turned into %20 first.
                avatarView.setImageURI(Uri.parse(colleague.imageUrl.replaceAll(" ", "%20")));

            } else {
                // Setting Uri.EMPTY clears any image left from a recycled row, so the placeholder
                // shows instead.
                avatarView.setImageURI(Uri.EMPTY);
            }
        } else {
            EngageUser newUser = new EngageUser(message.sender, message.fromUserName);
            // A sender not yet in the colleague cache is added to it, so later lookups for this
            // sender find an entry.
            MAColleaguesCache.getInstance().addColleaguetoMaster(newUser);
            ((GenericDraweeHierarchy)avatarView.getHierarchy()).setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context, newUser));
            if (message.senderImageUrl != null) {
                if (!Utility.isDefaultPhoto(message.senderImageUrl)) {
                    // The encoded URL is written back onto the message. Running this again is
                    // harmless because no spaces remain to replace.
                    message.senderImageUrl = message.senderImageUrl.replaceAll(" ", "%20");
                    avatarView.setImageURI(Uri.parse(message.senderImageUrl));
                } else {
                    avatarView.setImageURI(Uri.EMPTY);
                }
            } else {
                avatarView.setImageURI(Uri.EMPTY);
            }
        }
    }

    // Swallows the touch-up that ends a long press so it does not also count as a click
    private void setupTextLongPress(final TextView textView){

        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongPressed = true;
                // Returning false leaves the long click unconsumed, so the view's default
                // long-press handling still runs.
                return false;
            }
        });

        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP && isLongPressed){
                    isLongPressed = false;
                    // Consuming the ACTION_UP that ends a long press stops the view's own click
                    // from firing as well. The flag is cleared first so the next tap behaves
                    // normally.
                    return true;
                } else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    // Each new gesture starts clean. A flag left over from a gesture that never
                    // delivered ACTION_UP would otherwise swallow the next ordinary tap.
                    isLongPressed = false;
                }
                // All other events go to the view's own handler, which is also what detects the
                // long press that sets the flag.
                return v.onTouchEvent(event);
            }
        });
    }

    private void setFormattedTime(TextView timeText, long dateTime){
        timeText.setText(TimeUtility.formatMessegeTime(dateTime));
    }

    private void updateAckStatus(EngageMMessage message, LinearLayout msgPlayerLayout, TextView ackCountText, LinearLayout ackCountLayout,
                                 TextView messageBottomTextView, TextView messageText, TextView ackCountTimeText){

        // The message id goes on the ack layout so the shared click listener can tell which
        // message was tapped.
        ackCountLayout.setTag(message.id);
        // The ack row shows only for messages with an ack type whose ackStatus is 2 or 3; every
        // other case falls to the reset branch below.
        if (message.messageAckType != 0 && (message.ackStatus == 2 || message.ackStatus == 3)) {

            msgPlayerLayout.setVisibility(View.VISIBLE);
            if(chat.isGroup) {
                ackCountLayout.setOnClickListener(clickListener);
                // With no acks and no member count there is nothing to show, so the count text is
                // hidden.
                if (message.messageAckCount == 0 && chat.memberTotalCount==0) {
                    ackCountText.setVisibility(View.GONE);
                } else {
                    ackCountLayout.setVisibility(View.VISIBLE);
                    ackCountText.setVisibility(View.VISIBLE);
                    int ackType = message.messageAckType;
                    if (ackType == 1) {
                        msgPlayerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                        // Drawables are cleared first because holders are reused, and a previous
                        // message's icon could otherwise remain.
                        ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        if (message.messageAckCount == chat.memberTotalCount) {
                            ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                            ackCountText.setText(context.getString(R.string.str_read_by_all));
                        } else if (message.messageAckCount > 0) {
                            StringBuilder str = new StringBuilder();
                            str.append(context.getString(R.string.str_read_by)).append("\n");
                            // For example, 3 acks gives "<read by>\n3/"; FeedUtils.appendAndShow
                            // then adds the member total and shows the result.
                            str.append(message.messageAckCount).append("/");
                            FeedUtils.appendAndShow(str,chat.memberTotalCount,ackCountText);
                        } else {
                            if(message.dateTime != 0) {
                                ackCountText.setText(context.getString(R.string.str_sent_at));
                                ackCountTimeText.setVisibility(View.VISIBLE);
                                ackCountTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        }
                        messageBottomTextView.setVisibility(View.GONE);
                    } else if(ackType == 5){
                        msgPlayerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                        ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_read_receipt_selected_unfilled_attachment, 0, 0);
                        ackCountText.setSelected(true);
                        if (message.messageAckCount == chat.memberTotalCount) {
                            ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_read_recipt_selected_attachment, 0, 0);
                            ackCountText.setText(context.getString(R.string.str_read_by_all));
                        } else if (message.messageAckCount > 0) {
                            StringBuilder str = new StringBuilder();
                            str.append(context.getString(R.string.str_read_by)).append("\n");
                            str.append(message.messageAckCount).append("/");
                            FeedUtils.appendAndShow(str,chat.memberTotalCount,ackCountText);
                        } else {
                            if(message.dateTime != 0) {
                                ackCountText.setText(context.getString(R.string.str_sent_at));
                                ackCountTimeText.setVisibility(View.VISIBLE);
                                ackCountTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        }
                        messageBottomTextView.setVisibility(View.GONE);
                    } else if (ackType == 3) {
                        ackCountTimeText.setVisibility(View.GONE);
                        if (message.messageAckCount == chat.memberTotalCount) {
                            ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            ackCountText.setSelected(true);
                            ackCountText.setText(context.getString(R.string.str_read_by_all));
                            messageBottomTextView.setText(context.getString(R.string.refresh_auto_delete_txt));
                            messageBottomTextView.setVisibility(View.VISIBLE);
                        } else if (message.messageAckCount > 0) {
                            ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_delete, 0, 0);
                            ackCountText.setSelected(false);
                            StringBuilder str = new StringBuilder().append(message.messageAckCount).append("/");
                            FeedUtils.appendAndShow(str,chat.memberTotalCount,ackCountText);
                            messageBottomTextView.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        } else {
                            ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            ackCountText.setSelected(false);
                            StringBuilder str = new StringBuilder().append(message.messageAckCount).append("/");
                            FeedUtils.appendAndShow(str,chat.memberTotalCount,ackCountText);
                            messageBottomTextView.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        }
                        messageBottomTextView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ackCountLayout.setVisibility(View.VISIBLE);
                int ackT = message.messageAckType;
                if (ackT == 3) {
                    ackCountTimeText.setVisibility(View.GONE);
                    ackCountLayout.setOnClickListener(clickListener);
                    messageBottomTextView.setVisibility(View.VISIBLE);
                    ackCountText.setVisibility(View.VISIBLE);
                    ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                    if (message.messageAckCount == 0) {
                        messageBottomTextView.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                        ackCountText.setSelected(false);
                        messageBottomTextView.setVisibility(View.VISIBLE);
                        String str = message.messageAckCount + "/";
                        // One-to-one chats have a single recipient, so the denominator is fixed:
                        // an unread message shows "0/1".
                        ackCountText.setText(str + 1);
                    }else {
                        ackCountText.setSelected(true);
                        String str = context.getString(R.string.str_read_by)
                                        + " "
                                        + (message.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt));
                        ackCountText.setText(str);
                        messageBottomTextView.setText(context.getString(R.string.refresh_auto_delete_txt));
                        messageBottomTextView.setVisibility(View.VISIBLE);
                    }
                } else if (ackT == 1) {
                    ackCountLayout.setOnClickListener(null);
                    msgPlayerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    messageBottomTextView.setVisibility(View.GONE);
                    ackCountText.setVisibility(View.VISIBLE);
                    ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (message.messageAckCount == 0) {
                        ackCountText.setSelected(false);
                        if (message.ackStatus == 2) {
                            if (message.dateTime != 0) {
                                ackCountText.setText(context.getString(R.string.str_sent_at));
                                ackCountTimeText.setVisibility(View.VISIBLE);
                                ackCountTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        } else {
                            if (message.updatedAt != null && message.updatedAt.length() != 0) {
                                ackCountText.setText(context.getString(R.string.str_delivered_at));
                                ackCountTimeText.setVisibility(View.VISIBLE);
                                // updatedAt must hold only digits here; any other non-empty value
                                // makes Long.parseLong throw NumberFormatException.
                                ackCountTimeText.setText(TimeUtility.getAckFormatTime(Long.parseLong(message.updatedAt)));
                            }
                        }
                    } else {
                        if (message.lastTimeMsgAcked != 0) {
                            String str = context.getString(R.string.str_read_by) + "\n";
                            ackCountText.setText(str + Utility.getUserFirstName(chat.name));
                            ackCountTimeText.setVisibility(View.VISIBLE);
                            ackCountTimeText.setText(TimeUtility.getAckFormatTime(message.lastTimeMsgAcked));
                        }
                    }
                } else if(ackT == 5){
                    ackCountLayout.setOnClickListener(null);
                    msgPlayerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    messageBottomTextView.setVisibility(View.GONE);
                    ackCountText.setVisibility(View.VISIBLE);
                    ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_read_receipt_selected_unfilled_attachment, 0, 0);
                    if (message.messageAckCount == 0) {
                        ackCountText.setSelected(false);
                        if (message.ackStatus == 2) {
                            if (message.dateTime != 0) {
                                ackCountText.setText(context.getString(R.string.str_sent_at));
                                ackCountTimeText.setVisibility(View.VISIBLE);
                                ackCountTimeText.setText(TimeUtility.getAckFormatTime(message.dateTime));
                            }
                        } else {
                            if (message.updatedAt != null && message.updatedAt.length() != 0) {
                                ackCountText.setText(context.getString(R.string.str_delivered_at));
                                ackCountTimeText.setVisibility(View.VISIBLE);
                                ackCountTimeText.setText(TimeUtility.getAckFormatTime(Long.parseLong(message.updatedAt)));
                            }
                        }
                    } else {
                        if (message.lastTimeMsgAcked != 0) {
                            String str = context.getString(R.string.str_read_by) + "\n";
                            ackCountText.setText(str + Utility.getUserFirstName(chat.name));
                            ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_read_recipt_selected_attachment, 0, 0);
                            ackCountTimeText.setVisibility(View.VISIBLE);
                            ackCountTimeText.setText(TimeUtility.getAckFormatTime(message.lastTimeMsgAcked));
                        }
                    }
                }
            }
        } else {
            // Resetting to GONE and removing the listener matters because a reused row may have
            // shown ack details for another message.
            ackCountTimeText.setVisibility(View.GONE);
            ackCountLayout.setOnClickListener(null);
            msgPlayerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            msgPlayerLayout.setVisibility(View.GONE);
            ackCountLayout.setVisibility(View.GONE);
        }
        // This runs after all the branches above, so the width adjustment sees the final
        // bottom-text state. It is skipped for bubbleUIFileType 13 and 14.
        if(message.messageAckType == 3){
            if(message.bubbleUIFileType != 14 && message.bubbleUIFileType != 13){
                adjustBubbleWidth(message, msgPlayerLayout, messageText, messageBottomTextView);
            }
        }
    }

    private void setFileInfo(EngageMMessage message, TextView documentText, TextView documentExt) {
        try {
            String documentname;
            String res = FileUtility.getFileSize(message.mfile.size);
            documentText.setText(message.mfile.name);
            // A null size string hides the size view; otherwise the size S is shown as "(S)".
            if (res == null) {
                documentExt.setVisibility(View.GONE);
            } else {
                documentname = "(" + res + ")";
                documentExt.setText(documentname);
                documentExt.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    private void playAudio(WaveFormView wavePlay, CustomImageView progress, ImageView playButton, EngageMMessage message, int position, RecyclerView.ViewHolder viewHolder) {

        final File file;
        try {
            // A null download path makes the File constructor throw. The play icon is then reset
            // and nothing else changes.
            file = new File(message.mfile.localStorageDownloadedPath);
        } catch (Throwable e) {
            playButton.setImageResource(R.drawable.play_grey);
            e.printStackTrace();
            return;
        }
        // These fields point at the new row before the permission check. If permission is missing,
        // the method returns with them already set.
        currentHolder = viewHolder;
        playingMessage = message;
        waveFormView = wavePlay;
        waveFormView.setVisibility(View.VISIBLE);
        attachmentImageView = progress;
        waveFormView.setVisibility(View.VISIBLE);
        attachmentImageView.setVisibility(View.GONE);

        this.playButton = playButton;

        audioPosition = position ;
        try{
            if (!PermissionUtil.checkStoragePermission(context))
                return;
            file.exists();
            Uri uri;
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = Utility.getFileProvider(context, file);
            } else {
                uri = Uri.fromFile(file);
            }
            // Any timer from a previous playback is stopped before a new one can start.
            if (playbackTimer != null){
                playbackTimer.purge();
                playbackTimer.cancel();
            }

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                // Only one player exists at a time. The old one is released to free its native
                // resources before a new one is created.
                mediaPlayer.release();
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(final MediaPlayer mp) {
                    mp.seekTo(playingMessage.playtime);
                    link(mp);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                   // Auto-delete (type 3) audio received from someone else, shown in a left audio
                   // holder, is marked with status 6 once fully played, and its countdown starts.
                   if (playingMessage != null) {
                       if (playingMessage.messageAckType == 3) {
                           if(!playingMessage.sender.equals(Engage.felixId)) {
                               if(currentHolder instanceof LeftAudioChatItemHolder) {
                                   playingMessage.mfile.fileDownloadStatus = 6;
                                   final LeftAudioChatItemHolder holder = (LeftAudioChatItemHolder)currentHolder;
                                   handleCountDown(holder.ackCountText, playingMessage, holder.rootView, currentVideoPlayingPostion);
                                   holder.ackCountText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                                   holder.ackCountText.setVisibility(View.VISIBLE);
                                   holder.bottomText.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                                   holder.bottomText.setVisibility(View.VISIBLE);
                                   holder.ackCountText.setSelected(false);
                                   holder.ackCountText.setVisibility(View.VISIBLE);
                               }
                           }
                       }
                   }
                    // Playback state is cleared and the whole list is refreshed, so every audio
                    // row redraws in its stopped state.
                    resetAllAudioFlag();
                    stopAudioPlay(false);
                    notifyDataSetChangedSafely();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setupVideoFullscreenButton(com.google.android.exoplayer2.ui.PlayerView  playerView, EngageMMessage message){

        playerView.setVisibility(View.VISIBLE);
        playerView.requestFocus();
        int fullscreenButtonId = R.ViewIds.exo_full_screen;

        playerView.findViewById(fullscreenButtonId).setVisibility(View.VISIBLE);
        // The message is kept in the button's tag and read back at click time. A recycled row
        // rebinds the tag, so the click always opens the message currently shown rather than one
        // captured earlier.
        playerView.findViewById(fullscreenButtonId).setTag(message);
        playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);


        playerView.findViewById(fullscreenButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is read from the tag, not from the bind-time parameter.
                EngageMMessage curMessage =  (EngageMMessage)v.getTag();
                curMessage.isPlaying =0;
                Intent intent = new Intent (activity.getApplicationContext(), StreamingView.class);
                intent.putExtra("videoURL", curMessage.mfile.videoUrl);
                intent.putExtra("url", curMessage.mfile.documentUrl);
                intent.putExtra("content_type", curMessage.mfile.contentType);
                intent.putExtra("file_name", curMessage.mfile.name);
                intent.putExtra("streamingUrl", curMessage.mfile.mobileStreamingUrl);
                intent.putExtra("convId", ((MModel) curMessage.conv).id);
                intent.putExtra("messageId", curMessage.id);
                intent.putExtra("previewURL", curMessage.mfile.docPreviewUrl);
                // The base activity instance, if it is still alive, is marked as having launched
                // an activity.
                if(BaseActivity.baseIntsance!=null && BaseActivity.baseIntsance.get()!=null)
                    ((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
                // The result comes back to this activity's onActivityResult with request code
                // 4000.
                activity.startActivityForResult(intent, 4000);
                // The inline player is released so it does not keep playing alongside the
                // full-screen view.
                releasePlayer();
            }
        });
    }

}
