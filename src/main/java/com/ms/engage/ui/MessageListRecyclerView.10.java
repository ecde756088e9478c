package com.ms.engage.ui;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.R.ViewIds;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.widget.CustomImageView;
import com.ms.engage.widget.DottedProgressBar;
import com.ms.engage.widget.WaveFormView;
import java.util.Timer;
import java.util.Vector;
import ms.imfusion.model.MConversation;

/**
 * Adapter for one conversation's messages. It also receives file download, file upload and
 * image-ready callbacks. All audio playback state lives on the adapter, not on a row, so only one
 * message can play at a time.
 */
public class MessageListRecyclerView extends RecyclerView.Adapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {

    /**
     * Owned by this adapter. stopAudioPlay releases it and sets it to null, so a non-null value
     * means a player that has not been released yet.
     */
    private MediaPlayer mediaPlayer;
    Timer playbackTimer;
    /**
     * stopAudioPlay compares this with 16 to decide whether the restored wave icon is left
     * untinted or tinted orange.
     */
    int audioPosition;

    private WaveFormView waveFormView;
    private CustomImageView attachmentImageView;
    private ImageView playButton;
    /**
     * Its isPlaying flag is cleared when playback stops, unless the stop is caused by deleting the
     * message.
     */
    private EngageMMessage playingMessage;
    private RecyclerView.ViewHolder currentHolder;
    private int animationState;
    private boolean audioPlaying;

    /** Holds the messages of the current conversation.*/
    protected Vector messageList = new Vector<>(1,100);
    protected MConversation chat;
    protected Context context;
    /**
     * Used as both the width and the height limit for attachment previews, so a preview is bounded
     * by a square with this side.
     */
    protected int ATTACHMENT_IMAGE_MAX_WIDTH;


    /**
     * Replaces the adapter's rows with the elements of chat.convers. The chat must not be null.
     * The elements are copied into this adapter's own Vector, so later changes to chat.convers are
     * not seen until this is called again. This method does not notify the adapter; the caller has
     * to.
     */
    public void setMessageData(MConversation chat) {
        this.chat = null;
        this.chat = chat;

        // The field is protected and can be reassigned outside this method, so it is recreated
        // here before use.
        if (messageList == null) {
            messageList = new Vector<EngageMMessage>();
        }
        messageList.clear();
        messageList.addAll(chat.convers);
    }

    /**
     * Stops the one active audio playback and puts the row's views back in their idle state. Each
     * view reference is set to null after it is restored, so a second call does not touch those
     * views again.
     */
    public void stopAudioPlay( boolean isDeleted)
    {

        if(null!=waveFormView)
        {
            waveFormView.setVisibility(View.INVISIBLE);
            waveFormView=null;
        }
        if(null!=playButton)
        {
            playButton.setImageResource(R.drawable.play_grey);
            playButton.setImageResource(R.drawable.play_grey);
        }

        // Puts the static wave icon back and makes it visible again, in place of the wave form
        // that is now hidden.
        if(null!=attachmentImageView)
        {
            // row type 16 shows the wave without a tint
            if(audioPosition== 16){
                attachmentImageView.setImageResource(R.drawable.small_wave);
                attachmentImageView.clearColorFilter();
            }
            else{
                attachmentImageView.setImageResource(R.drawable.small_wave);
                attachmentImageView.setColorFilter(ContextCompat.getColor(context, R.color.wave_orange_color));
            }
            attachmentImageView.setVisibility(View.VISIBLE);
            attachmentImageView=null;
        }
        // Only a playing player is stopped and reset, but release() runs in every state, so a
        // paused or idle player also gives up its native resources. The field is then set to null
        // so the released player is never reused.
        if(null!=mediaPlayer)
        {
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            mediaPlayer=null;
        }
        // purge() drops cancelled tasks from the queue, and cancel() discards all scheduled ones;
        // a task already running is allowed to finish. A cancelled Timer accepts no new tasks, so
        // the next playback needs a new Timer.
        if(null!=playbackTimer)
        {
            playbackTimer.purge();
            playbackTimer.cancel();
        }

        // When the message is being deleted, its isPlaying flag is left as it is.
        if(!isDeleted)
        {
            if(null!=playingMessage)
            {
                playingMessage.isPlaying=0;
            }
        }

    }

    /**
     * The chat must have been set through setMessageData before this is called, because
     * chat.isGroup is read without a null check.
     */
    public void updateSettings(){
        // reads the chat settings for the conversation type; the values are not applied here

        if(chat.isGroup){
            String settings = Engage.teamChatSettings;

        }else{
            String settings = Engage.privateChatSettings;
        }
    }

    /**
     * Caches the views of one left-side row so that binding does not have to repeat findViewById.
     * Several lookups are stored only in constructor locals.
     */
    private class LeftAvcItemHolder extends RecyclerView.ViewHolder  {
        View rootView;
        TextView replayButton;
        SimpleDraweeView profileImage;
        TextView messageText;
        TextView timeText;
        TextView bottomText;
        TextView senderNameText;
        LinearLayout ackLayout;
        CheckBox checkBox;
        CardView bubbleLayout;
        TextView videoCallJoinText;


        public LeftAvcItemHolder(View v) //Constructor
        {
            super(v);
            rootView=v;
            messageText = (TextView) v.findViewById(ViewIds.left_msg_txt);
            timeText = (TextView) v.findViewById(ViewIds.left_time_txt);
            bottomText = (TextView) v.findViewById(ViewIds.left_txt_bottom);

            TextView ackText = (TextView) v.findViewById(ViewIds.left_ack_count_text);
            TextView importantAckText = (TextView) v.findViewById(ViewIds.left_important_ack_count_text);
            LinearLayout ackVisibilityLayout = (LinearLayout) v.findViewById(ViewIds.left_ack_visibility_layout);
            LinearLayout lytAckNote = (LinearLayout) v.findViewById(ViewIds.left_lyt_ack_note);

            ackLayout = (LinearLayout)v.findViewById(ViewIds.left_ack_layout);
            bubbleLayout=(CardView)v.findViewById(ViewIds.left_bubble_inner_layout);
            profileImage = v.findViewById(ViewIds.left_profile_image);
            senderNameText = (TextView) v.findViewById(ViewIds.left_sender_name_txt);
            checkBox=(CheckBox) v.findViewById(ViewIds.left_chat_check);
            final ImageView decisionIcon = (ImageView) v.findViewById(ViewIds.left_decision_icon);
            final LinearLayout decisionLayout = (LinearLayout) v.findViewById(ViewIds.left_decision_layout);
            final LinearLayout chatImportant = (LinearLayout) v.findViewById(ViewIds.left_chat_important_notes);
            final LinearLayout markAsRead = (LinearLayout)v.findViewById(ViewIds.chat_mark_as_read);


            final ProgressBar ackProgressBar = (ProgressBar) v.findViewById(ViewIds.left_chat_ack_progress_bar);
            final TextView ackTime = (TextView)v.findViewById(ViewIds.left_ack_time);
            replayButton = (TextView) v.findViewById(ViewIds.replay_btn_spl_msg);
            Drawable drawable=AppCompatResources.getDrawable(v.getContext(),R.drawable.ic_replay_black_18dp);

            // SRC_IN keeps only the icon's shape and fills it with the theme color.
            drawable.setColorFilter(new PorterDuffColorFilter(v.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN));
            replayButton.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);

            videoCallJoinText = v.findViewById(ViewIds.video_call_join);
        }
    }

    /**
     * Static, unlike the other holders, so it holds no reference to the adapter and cannot reach
     * its fields.
     */
    public static class LeftGifChatItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        SimpleDraweeView previewImage;
        SimpleDraweeView profileImage;
        TextView timeText;
        TextView senderNameText;
        CheckBox checkBox;
        CardView innerLayout;
        TextView tenorIcon;
        public LeftGifChatItemHolder(View v) {
            super(v);
            rootView = v;
            timeText = (TextView) v.findViewById(ViewIds.left_gif_time_txt);
            LinearLayout ackLayout = (LinearLayout)v.findViewById(ViewIds.left_gif_ack_layout);
            previewImage = v.findViewById(ViewIds.left_gif_priview_img);
            tenorIcon =  v.findViewById(ViewIds.left_tenor_icon);
            profileImage = v.findViewById(ViewIds.left_gif_profile_image);
            senderNameText = (TextView) v.findViewById(ViewIds.left_gif_sender_name_txt);
            checkBox=(CheckBox) v.findViewById(ViewIds.left_gif_check);
            innerLayout=(CardView) v.findViewById(ViewIds.left_gif_inner_layout);
            final ImageView decisionIcon = (ImageView) v.findViewById(ViewIds.left_gif_decision_icon);
            final LinearLayout decisionLayout = (LinearLayout) v.findViewById(ViewIds.left_gif_decision_layout);
        }
    }

    /**
     * An inner class, so each instance keeps a reference to the enclosing adapter.
     */
    public class RightGifChatItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        SimpleDraweeView previewImage;
        LinearLayout failVisibilityLayout;
        ImageView acknowledgeIcon;
        TextView timeText;
        CheckBox checkBox;
        CardView innerLayout;
        TextView tenorIcon;
        public RightGifChatItemHolder(View v) {
            super(v);
            rootView = v;
            timeText = (TextView) v.findViewById(ViewIds.right_gif_time_txt);
            LinearLayout ackLayout = (LinearLayout)v.findViewById(ViewIds.right_image_ack_layout);
            failVisibilityLayout = (LinearLayout)v.findViewById(ViewIds.right_gif_fail_visibility_layout);
            acknowledgeIcon = (ImageView)v.findViewById(ViewIds.right_gif_acknowledge);
            previewImage = v.findViewById(ViewIds.right_gif_priview_img);
            tenorIcon =  v.findViewById(ViewIds.right_tenor_icon);
            checkBox=(CheckBox) v.findViewById(ViewIds.right_gif_check);
            innerLayout=(CardView) v.findViewById(ViewIds.right_gif_inner_layout);
            final ImageView failMessageIcon = (ImageView) v.findViewById(ViewIds.right_gif_fail_msg);
        }
    }


    /**
     * Holder for acknowledgement rows. It shows progress with a DottedProgressBar instead of a
     * ProgressBar.
     */
    public class AckChatItemHolder extends RecyclerView.ViewHolder {
        CardView bubbleLayout;
        SimpleDraweeView profileImage;
        TextView timeText;
        TextView bottomText;
        TextView senderNameText;
        CheckBox checkBox;
        View rootView;
        LinearLayout decisionLayout;
        DottedProgressBar progressBar;

        public AckChatItemHolder(View v) //Constructor
        {
            super(v);
            rootView = v;
            timeText = (TextView) v.findViewById(ViewIds.ack_time_txt);
            bottomText = (TextView) v.findViewById(ViewIds.ack_txt_bottom);

            LinearLayout ackNote = (LinearLayout) v.findViewById(ViewIds.lyt_ack_note);
            LinearLayout ackLayout = (LinearLayout) v.findViewById(ViewIds.left_ack_layout);
            profileImage = v.findViewById(ViewIds.ack_profile_image);
            bubbleLayout = v.findViewById(ViewIds.ack_bubble_main_layout);
            senderNameText = (TextView) v.findViewById(ViewIds.ack_sender_name_txt);
            progressBar = v.findViewById(ViewIds.ack_progress_bar);
            checkBox=(CheckBox) v.findViewById(ViewIds.ack_check);
            decisionLayout = (LinearLayout) v.findViewById(ViewIds.ack_decision_layout);

        }
    }

    /**
     * Holder for left-side text rows. The ack, decision, important-note and mark-as-read views are
     * kept as fields so binding can show or hide them.
     */
    public class LeftChatItemHolder extends RecyclerView.ViewHolder {
        CardView bubbleLayout;
        SimpleDraweeView profileImage;
        TextView messageText;
        ProgressBar ackProgressBar;
        TextView ackTimeText;
        TextView timeText;
        TextView bottomText;
        TextView ackText;
        LinearLayout ackVisibilityLayout;
        TextView senderNameText;
        CheckBox checkBox;
        View rootView;
        LinearLayout decisionLayout;
        LinearLayout chatImportant;
        LinearLayout markAsRead;
        TextView replayButton;
        TextView importantAckText;
        LinearLayout lytAckNote;
        LinearLayout ackLayout;

        public LeftChatItemHolder(View v) //Constructor
        {
            super(v);
            rootView = v;
            messageText = (TextView) v.findViewById(ViewIds.left_msg_txt);
            timeText = (TextView) v.findViewById(ViewIds.left_time_txt);
            ackTimeText = (TextView) v.findViewById(ViewIds.left_ack_time);
            bottomText = (TextView) v.findViewById(ViewIds.left_txt_bottom);

            ackText = (TextView) v.findViewById(ViewIds.left_ack_count_text);
            importantAckText = (TextView) v.findViewById(ViewIds.left_important_ack_count_text);
            ackVisibilityLayout = (LinearLayout) v.findViewById(ViewIds.left_ack_visibility_layout);
            lytAckNote = (LinearLayout) v.findViewById(ViewIds.left_lyt_ack_note);

            ackLayout = (LinearLayout)v.findViewById(ViewIds.left_ack_layout);
            bubbleLayout = v.findViewById(ViewIds.left_bubble_inner_layout);
            profileImage = v.findViewById(ViewIds.left_profile_image);
            senderNameText = (TextView) v.findViewById(ViewIds.left_sender_name_txt);
            checkBox = (CheckBox) v.findViewById(ViewIds.left_chat_check);
            final ImageView decisionIcon = (ImageView) v.findViewById(ViewIds.left_decision_icon);
            decisionLayout = (LinearLayout) v.findViewById(ViewIds.left_decision_layout);
            chatImportant = (LinearLayout) v.findViewById(ViewIds.left_chat_important_notes);
            markAsRead = (LinearLayout)v.findViewById(ViewIds.chat_mark_as_read);

            ackProgressBar = (ProgressBar) v.findViewById(ViewIds.left_chat_ack_progress_bar);
            replayButton = (TextView) v.findViewById(ViewIds.replay_btn_spl_msg);
            Drawable drawable=AppCompatResources.getDrawable(v.getContext(),R.drawable.ic_replay_black_18dp);

            // With an opaque theme color, SRC_ATOP gives the same pixels as the SRC_IN used in
            // LeftAvcItemHolder, because both keep the icon's alpha and paint the color over it.
            // The two modes differ only if the color is translucent.
            drawable.setColorFilter(new PorterDuffColorFilter(v.getContext().getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
            replayButton.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }
    }

    /**
     * Holder for right-side audio rows. The play button, wave form and preview image are the views
     * that get swapped while audio plays.
     */
    public class RightAudioChatItemHolder  extends RecyclerView.ViewHolder  {
        View rootView;
        TextView messageText;
        LinearLayout msgTextLayout;
        TextView timeText;
        TextView bottomText;
        CheckBox checkBox;
        CardView innerLayout;
        CustomImageView previewImage;
        ImageView playButton,cancelButton;
        WaveFormView waveForm;
        LinearLayout attachmentProgress;
        View separatorView;

        TextView ackCountText;
        LinearLayout ackVisibilityLayout;
        LinearLayout ackLayout;
        LinearLayout failVisibilityLayout;
        ImageView acknowledgeIcon;
        LinearLayout importantNotesLayout;
        TextView ackTimeText;
        public RightAudioChatItemHolder(View v)
        {
            super(v);
            rootView=v;
            messageText = (TextView) v.findViewById(ViewIds.right_audio_msg_txt);
            timeText = (TextView) v.findViewById(ViewIds.right_audio_time_txt);
            bottomText = (TextView) v.findViewById(ViewIds.right_audio_txt_bottom);

            ackCountText = (TextView) v.findViewById(ViewIds.right_audio_ack_count_text);
            ackVisibilityLayout = (LinearLayout) v.findViewById(ViewIds.right_audio_ack_visibility_layout);
            ackLayout = (LinearLayout) v.findViewById(ViewIds.right_audio_ack_layout);
            failVisibilityLayout = (LinearLayout)v.findViewById(ViewIds.right_audio_fail_visibility_layout);
            acknowledgeIcon = (ImageView)v.findViewById(ViewIds.right_audio_acknowledge);

            separatorView = (View) v.findViewById(ViewIds.right_audio_separator);
            attachmentProgress = (LinearLayout)v.findViewById(ViewIds.right_audio_attachment_progress);
            cancelButton =  (ImageView)v.findViewById(ViewIds.right_audio_cancel_btn);
            msgTextLayout=(LinearLayout) v.findViewById(ViewIds.right_audio_msg_txt_layout);
            previewImage = (CustomImageView) v.findViewById(ViewIds.right_audio_preview);
            LinearLayout chatInnerLayout = (LinearLayout)v.findViewById(ViewIds.right_inner_layout);
            playButton=(ImageView) v.findViewById(ViewIds.right_audio_play_btn);
            waveForm=(WaveFormView) v.findViewById(ViewIds.right_waveView);
            checkBox=(CheckBox) v.findViewById(ViewIds.right_audio_check);
            innerLayout=(CardView) v.findViewById(ViewIds.right_audio_inner_layout);
            final ImageView failMessageIcon = (ImageView) v.findViewById(ViewIds.right_audio_fail_msg);

            importantNotesLayout =(LinearLayout)v.findViewById(ViewIds.right_audio_important_notes);
            ackTimeText = (TextView)v.findViewById(ViewIds.right_audio_ack_time);
        }
    }


    /**
     * Left-side counterpart of RightAudioChatItemHolder. It adds the profile image, sender name,
     * decision, mark-as-read and ack progress views.
     */
    public class LeftAudioChatItemHolder  extends RecyclerView.ViewHolder  {
        View rootView;
        TextView messageText;
        LinearLayout msgTextLayout;
        TextView timeText;
        TextView bottomText;
        CheckBox checkBox;
        CardView innerLayout;
        CustomImageView previewImage;
        ImageView playButton,cancelButton;
        WaveFormView waveForm;
        LinearLayout attachmentProgress;
        View separatorView;

        SimpleDraweeView profileImage;
        TextView senderNameText;
        TextView ackCountText;
        LinearLayout ackVisibilityLayout;
        LinearLayout ackLayout;
        LinearLayout decisionLayout;
        LinearLayout importantNotesLayout;
        LinearLayout markAsRead;
        ProgressBar ackProgressBar;

        public LeftAudioChatItemHolder(View v)
        {
            super(v);
            rootView=v;
            messageText = (TextView) v.findViewById(ViewIds.left_audio_msg_txt);
            timeText = (TextView) v.findViewById(ViewIds.left_audio_time_txt);
            bottomText = (TextView) v.findViewById(ViewIds.left_audio_txt_bottom);

            ackCountText = (TextView) v.findViewById(ViewIds.left_audio_ack_count_text);
            ackVisibilityLayout = (LinearLayout) v.findViewById(ViewIds.left_audio_ack_visibility_layout);
            ackLayout = (LinearLayout) v.findViewById(ViewIds.left_audio_ack_layout);

            separatorView = (View) v.findViewById(ViewIds.left_audio_separator);
            attachmentProgress = (LinearLayout)v.findViewById(ViewIds.left_audio_attachment_progress);
            cancelButton =  (ImageView)v.findViewById(ViewIds.left_audio_cancel_btn);
            msgTextLayout=(LinearLayout) v.findViewById(ViewIds.left_audio_msg_txt_layout);
            previewImage = (CustomImageView) v.findViewById(ViewIds.left_audio_preview);
            LinearLayout chatInnerLayout = (LinearLayout)v.findViewById(ViewIds.left_inner_layout);
            playButton=(ImageView) v.findViewById(ViewIds.left_audio_play_btn);
            waveForm=(WaveFormView) v.findViewById(ViewIds.left_waveView);

            profileImage = v.findViewById(ViewIds.left_audio_profile_image);
            senderNameText = (TextView) v.findViewById(ViewIds.left_audio_sender_name_txt);
            checkBox=(CheckBox) v.findViewById(ViewIds.left_audio_check);
            innerLayout=(CardView) v.findViewById(ViewIds.left_audio_inner_layout);
            final ImageView decisionIcon = (ImageView) v.findViewById(ViewIds.left_audio_decision_icon);
            decisionLayout = (LinearLayout) v.findViewById(ViewIds.left_audio_decision_layout);
            importantNotesLayout =(LinearLayout)v.findViewById(ViewIds.left_audio_important_notes);
            markAsRead = (LinearLayout)v.findViewById(ViewIds.audio_mark_as_read);
            ackProgressBar = (ProgressBar) v.findViewById(ViewIds.left_audio_ack_progress_bar);
        }
    }

    /**
     * Holder for left-side image rows. It includes the download and progress layouts and a cancel
     * button for attachments that are still transferring.
     */
    public class LeftImageChatItemHolder extends RecyclerView.ViewHolder {
        CardView innerLayout;
        SimpleDraweeView profileImage;
        TextView messageText;
        LinearLayout msgTextLayout;
        TextView timeText;
        TextView bottomText;
        TextView senderNameText;
        CheckBox checkBox;
        View rootView;

        TextView ackCountText;
        LinearLayout ackVisibilityLayout;
        LinearLayout ackLayout;

        CustomImageView previewImage;
        LinearLayout downloadAttachmentLayout;
        LinearLayout attachmentProgress;
        ImageView fileCancelButton;

        LinearLayout decisionLayout;
        LinearLayout importantNotesLayout;

        View separatorView;
        LinearLayout markAsRead;
        ProgressBar ackProgressBar;

        public LeftImageChatItemHolder(View v) //Constructor
        {
            super(v);
            rootView = v;
            messageText = (TextView) v.findViewById(ViewIds.left_image_msg_txt);
            msgTextLayout = (LinearLayout) v.findViewById(ViewIds.left_image_msg_txt_layout);
            timeText = (TextView) v.findViewById(ViewIds.left_image_time_txt);
            bottomText = (TextView) v.findViewById(ViewIds.left_image_txt_bottom);
            innerLayout = (CardView)v.findViewById(ViewIds.left_image_inner_layout);

            ackCountText = (TextView) v.findViewById(ViewIds.left_image_ack_count_text);
            ackVisibilityLayout = (LinearLayout) v.findViewById(ViewIds.left_image_ack_visibility_layout);
            ackLayout = (LinearLayout) v.findViewById(ViewIds.left_image_ack_layout);

            separatorView = (View) v.findViewById(ViewIds.left_image_separator);
            previewImage = (CustomImageView) v.findViewById(ViewIds.left_attachment_preview);
            downloadAttachmentLayout = (LinearLayout) v.findViewById(ViewIds.left_image_download_attachment);
            attachmentProgress = (LinearLayout)v.findViewById(ViewIds.left_image_attachment_progress);
            fileCancelButton =  (ImageView)v.findViewById(ViewIds.left_image_file_cancel_btn);

            profileImage = v.findViewById(ViewIds.left_image_profile_image);
            senderNameText = (TextView) v.findViewById(ViewIds.left_image_sender_name_txt);
            checkBox=(CheckBox) v.findViewById(ViewIds.left_image_check);
            final ImageView decisionIcon = (ImageView) v.findViewById(ViewIds.left_image_decision_icon);
            decisionLayout = (LinearLayout) v.findViewById(ViewIds.left_image_decision_layout);
            importantNotesLayout =(LinearLayout)v.findViewById(ViewIds.left_image_important_notes);
            markAsRead = (LinearLayout)v.findViewById(ViewIds.image_mark_as_read);
            ackProgressBar = (ProgressBar) v.findViewById(ViewIds.left_image_ack_progress_bar);
        }
    }

    public void releasePlayer(){

    }

    /**
     * Callback that receives the uuid of the message whose effect animation should play.
     */
    interface EffectAnimationListener{
        void playEffectAnimation(String uuid);
    }

    public void releaseVideoPlayer(){

    }

    /**
     * Called when a requested image file is ready on disk. Only requests of type -100 are handled
     * here. All other types, a null holder, an unknown id or a null path are ignored.
     */
    @Override
    public void ImageAvailableFor(ModelDataHolder data, String filePath) {
        if (data!=null){
            // -100 marks a file preview request
            if (data.type==-100){
                // Looks up the file by the holder's id. If the id is not in the cache, nothing
                // happens.
                MFile file= (MFile) DocsCache.masterDocsList.get(data.id);
                if (file!=null){
                    if(null!=filePath)
                    {
                        // The bitmap is decoded already bounded by ATTACHMENT_IMAGE_MAX_WIDTH in
                        // both dimensions, which keeps memory low before scaling. If decoding
                        // fails, the preview is left unchanged.
                        Bitmap bm = FileUtility.decodeFile(filePath, ATTACHMENT_IMAGE_MAX_WIDTH, ATTACHMENT_IMAGE_MAX_WIDTH);
                        if (bm != null) {
                            // The scaled copy must be made before the source is recycled, because
                            // a recycled bitmap can no longer be read.
                            Bitmap scaled = FileUtility.createScaledBitmap(bm, ATTACHMENT_IMAGE_MAX_WIDTH, ATTACHMENT_IMAGE_MAX_WIDTH);
                            file.previewImage = new BitmapDrawable(context.getResources(),scaled);
                            bm.recycle();
                            // The whole list is refreshed, because the row that shows this file is
                            // not tracked here.
                            notifyDataSetChangedSafely();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFileOpened() {

    }
}
