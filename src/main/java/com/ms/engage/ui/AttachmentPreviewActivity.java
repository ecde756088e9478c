/*
 * Lets the user review captured or picked attachments (images, videos, audio clips or other files)
 * and either hands the edited list back to the calling screen or, in share mode, uploads each item
 * into a chat conversation. Setup runs in callOnCreate once the push service is running. It reads
 * the intent flags, builds one of three preview views and an optional thumbnail grid. It then
 * calls showAttachment, which renders the item whose index is kept in the tag of attachmentLayout.
 * In share mode each item goes through sendAttachment, then an mHandler message that queues the
 * upload. Upload, transaction, ack and push callbacks update failureCount and successCount, and
 * handleUI closes the screen once their sum equals the list size.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IMSettingsPushNotifier;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MUser;
import ms.imfusion.utils.FileChooser;

/**
 * Implements the seek-bar, media-control, push, ack, IM-settings and feed-count callback
 * interfaces, so this one object receives all of those events. It also serves as the click
 * listener for every button it wires up.
 */
public class AttachmentPreviewActivity extends EngageBaseActivity implements SeekBar.OnSeekBarChangeListener, MediaController.MediaPlayerControl, IPushNotifier, IMsgAckUpdateNotifier, IMSettingsPushNotifier, IUpdateFeedCountListener {
    /**
     * Thumbnail grid adapter. It is created only in the branches that show the grid and stays null
     * otherwise, so every use is guarded with a null check.
     */
    private AttachmentPreviewAdapter previewAdapter;
    /**
     * Set in onCreate before callOnCreate runs. It supplies the context and listener for most
     * calls, so it must exist before any setup code uses it.
     */
    protected WeakReference<AttachmentPreviewActivity> _instance;
    /**
     * Result code returned to the caller when the screen was opened in share mode; other modes
     * return 2012, RESULT_OK or RESULT_CANCELED.
     */
    public static final int REQ_CODE_BACK = 3;
    private ImageLoader imageLoader;
    private static final String TAG = "AttachmentPreviewActivity";
    /**
     * Raw list of CustomGalleryItem objects. It is loaded from the "captured_list" extra, or from
     * "capturedList" when shareValue is 230. The preview, the grid, the sending loop and the
     * completion counters all share it.
     */
    private ArrayList capturedList = new ArrayList<>();
    /**
     * Chooses the preview layout by a case-insensitive match: "Audio" and "File" get their own
     * views, and any other value gets the image/video view.
     */
    private String headerName = "";
    private String convId = null;
    TextView headerTitleView;
    /**
     * Created when the activity is constructed, so it posts to the main thread; it drives the 100
     * ms audio progress polling.
     */
    private final Handler handler = new Handler();
    private LinearLayout headerLayout;
    private GridView mediaGrid;
    private ImageView mainPreviewImage;
    ImageView mainPlayImage;
    /**
     * The tag of this layout holds the index of the item currently shown. It is read back with
     * parseInt(getTag().toString()), starts at 0 in callOnCreate, and is kept in step by
     * showAttachment and removeAttachmentAt.
     */
    private RelativeLayout attachmentLayout;
    VideoView videoView;
    MediaController mediaController;
    /**
     * isAudioPlaying stays true while paused by onPause, so callOnResume knows to restart
     * playback. isAudioIdle is true when no data source is loaded, which makes the play button
     * call playAudio instead of resuming.
     */
    boolean isAudioPlaying = false;
    boolean isAudioIdle = true;
    SeekBar seekBar;
    TextView totalDurationText;
    ImageView playImage;
    ImageView micImage;
    private TextView recordTimeText;
    /**
     * A value of -1 means there is no video position to restore. Other values are milliseconds
     * saved on pause and consumed by callOnResume.
     */
    private int savedVideoPosition = -1;
    MediaPlayer mediaPlayer;
    private CustomProgressDialog progressDialog;
    /**
     * Set by errorListener and cleared at the start of showAttachment. While it is true, the main
     * play button does nothing.
     */
    boolean videoError = false;
    private boolean fromChat = true;
    private boolean fromShare = false;
    private boolean isFromGallery;
    private boolean isFromFile;
    private boolean fromCompose;
    private boolean fromMediaUpload;
    private boolean fromUploadFile;
    private boolean fromUploadNewVersion;
    private String userName;
    private String currentDocId = "";
    private boolean fromCamera = false;
    private boolean fromAudio = false;
    private boolean fromKeyboard = false;
    private MConversation conversation;
    private RelativeLayout rootLayout;
    private boolean isGroup = false;
    /**
     * Per-item outcomes in share mode. handleUI compares failureCount + successCount with
     * capturedList.size() to decide when every item has been accounted for.
     */
    private int failureCount = 0;
    private int successCount = 0;
    /**
     * Result code passed to setResult whenever a share run finishes, whatever the mix of successes
     * and failures.
     */
    private int shareResultCode = 2;
    private ImageView settingsImage;
    private View previewView;
    private TextView txtDateCreated;
    private TextView txtSize;
    private TextView txtDateModified;
    private TextView txtFileName;
    private TextView txtFileType;
    private ImageView fileImage;
    private TextView openButton;
    private DisplayImageOptions displayOptions;
    /**
     * Target folder for uploads. The value "0" counts as no folder chosen and blocks the
     * upload-file action; refreshDefaultFolder may replace it with a real id.
     */
    private String folderId = "0";
    public final int MSG_SEND_UNAUTHORIZED = -3;
    /**
     * Set by settingChange when the conversation's messaging permission changes; handleUI then
     * shows a permission error instead of the usual failure toast.
     */
    public boolean isImSettingChanged = false;
    TextView folderNameView;
    /**
     * Read from the "shareValue" extra. The value 230 forces upload-file mode, reads the list from
     * "capturedList" and marks the grid adapter as share.
     */
    int shareValue;
    /**
     * Shared by the grid and the adapter. A click on the imgDelete view removes that item; any
     * other click either shows the tapped item or, for an index past the list end, returns the
     * list to the caller.
     */
    private AdapterView.OnItemClickListener itemClickListener = (parent, view, position, rowId) -> {
        if (view.getId() == R.id.imgDelete) {
            // Stops a clip that is playing and cancels the polling, so the progress runnable never
            // reads a player whose item has just been removed.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                handler.removeCallbacks(this.progressRunnable);
            }
            // The caption typed so far is saved into the shown item before removal, because
            // showAttachment overwrites the caption field with the next item's stored caption.
            int selectedItem = Integer.parseInt(attachmentLayout.getTag().toString());
            String captionText = ((EditText)findViewById(R.id.caption)).getText().toString();
            ((CustomGalleryItem) capturedList.get(selectedItem)).caption = captionText;
            // Only image/video items have a cached thumbnail drawable, so only they ask
            // removeAttachmentAt to delete from Cache.attachmentDrawable.
            if (!headerName.equalsIgnoreCase("audio") && !headerName.equalsIgnoreCase("file")) {
                removeAttachmentAt(this, position, true);
            }else {
                removeAttachmentAt(this, position, false);
            }
        } else {
            int currentIndex = Integer.parseInt(attachmentLayout.getTag().toString());
            String captionText = ((EditText)findViewById(R.id.caption)).getText().toString();
            ((CustomGalleryItem) capturedList.get(currentIndex)).caption = captionText;

            // An index below the list size is a real item and is simply shown. A larger index is
            // not an item, so the edited list is returned to the caller with isFromAttachment set
            // to true.
            if (capturedList.size() > position) {
                showAttachment(position);
            } else {
                // When uploading to a server for which Utility.isCurrentSever is false, one
                // caption applies to the whole upload, so the current text is copied into every
                // item.
                if (fromUploadFile){
                    if((!Utility.isCurrentSever(_instance.get()))){
                        for (int i = 0; i < capturedList.size(); i++) {
                            ((CustomGalleryItem) capturedList.get(i)).caption = captionText;
                        }}
                }

                Intent intent = new Intent();
                intent.putExtra("captured_list", capturedList);
                intent.putExtra("isFromAttachment", true);
                // Share mode returns REQ_CODE_BACK (3); every other mode returns 2012 with the
                // same extras.
                if (fromShare) {
                    setResult(AttachmentPreviewActivity.REQ_CODE_BACK, intent);
                } else {
                    setResult(2012, intent);
                }
                handleBackKey();
            }
        }
    };

    /**
     * Removes the item at position and re-points the current-index tag so the same item stays on
     * screen, or its nearest neighbour if it was the one removed. For example, with 5 items and
     * item 3 shown: deleting 1 shows index 2, the same item; deleting 4 keeps 3; deleting 3 shows
     * the new item at 3. Removing the only item closes the screen with noImageSelected. The two
     * branches differ only in the cache removal.
     */
    static void removeAttachmentAt(AttachmentPreviewActivity activity, int position, boolean deleteFromCache) {
        if (!deleteFromCache) {
            if (activity.capturedList.size() != 0) {
                // Read before the list changes, because the comparisons below need the index of
                // the shown item as it was before removal.
                int mediaCurrentIndex = Integer.parseInt(activity.attachmentLayout.getTag().toString());
                if (position == mediaCurrentIndex) {
                    activity.capturedList.remove(position);
                    // Size 0 with position 0 means the last remaining item was deleted, so the
                    // empty list is returned with noImageSelected and the screen closes.
                    if ((activity.capturedList.size() == 0) && position == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("captured_list", activity.capturedList);
                        intent.putExtra("isFromAttachment", true);
                        intent.putExtra("noImageSelected", true);
                        if (activity.fromShare) {
                            activity.setResult(AttachmentPreviewActivity.REQ_CODE_BACK, intent);
                        } else {
                            activity.setResult(2012, intent);
                        }
                        activity.handleBackKey();
                    } else if (position < activity.capturedList.size()) {
                        activity.attachmentLayout.setTag(position);
                        activity.showAttachment(position);
                    } else {
                        // The removed item was the last one, so the view steps back to the new
                        // last index. For example, a list of 4 with index 3 removed leaves 3
                        // items, and index 2 is shown.
                        position--;
                        if (position <= activity.capturedList.size()) {
                            activity.attachmentLayout.setTag(position);
                            activity.showAttachment(position);
                        }
                    }
                } else if (position < mediaCurrentIndex) {
                    // Removing an item before the shown one shifts the shown item down by one, so
                    // the tag is decremented to keep pointing at it.
                    activity.capturedList.remove(position);
                    activity.attachmentLayout.setTag(mediaCurrentIndex - 1);
                    activity.showAttachment(mediaCurrentIndex - 1);
                } else {
                    // Removing an item after the shown one leaves its index unchanged;
                    // showAttachment still runs to refresh the grid.
                    activity.capturedList.remove(position);
                    activity.attachmentLayout.setTag(mediaCurrentIndex);
                    activity.showAttachment(mediaCurrentIndex);
                }
            }
        } else {
            if (activity.capturedList.size() != 0) {
                int mediaCurrentIndex = Integer.parseInt(activity.attachmentLayout.getTag().toString());
                // The path must be read from the list before the entry is removed. getIndexOfPath
                // returns -1 when no cached drawable exists, and then nothing is removed from the
                // cache.
                int index = new CustomDrawable().getIndexOfPath(((CustomGalleryItem) activity.capturedList.get(position)).sdcardPath);
                if (index != -1) {
                    Cache.attachmentDrawable.remove(index);
                }
                if (position == mediaCurrentIndex) {
                    activity.capturedList.remove(position);
                    if ((activity.capturedList.size() == 0) && position == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("captured_list", activity.capturedList);
                        intent.putExtra("isFromAttachment", true);
                        intent.putExtra("noImageSelected", true);
                        if (activity.fromShare) {
                            activity.setResult(AttachmentPreviewActivity.REQ_CODE_BACK, intent);
                        } else {
                            activity.setResult(2012, intent);
                        }
                        activity.handleBackKey();
                    } else if (position < activity.capturedList.size()) {
                        activity.attachmentLayout.setTag(position);
                        activity.showAttachment(position);
                    } else {
                        position--;
                        if (position <= activity.capturedList.size()) {
                            activity.attachmentLayout.setTag(position);
                            activity.showAttachment(position);
                        }
                    }
                } else if (position < mediaCurrentIndex) {
                    activity.capturedList.remove(position);
                    activity.attachmentLayout.setTag(mediaCurrentIndex - 1);
                    activity.showAttachment(mediaCurrentIndex - 1);
                } else {
                    activity.capturedList.remove(position);
                    activity.attachmentLayout.setTag(mediaCurrentIndex);
                    activity.showAttachment(mediaCurrentIndex);
                }
            }
        }
        // The title can be a count such as "3 selected", so it is rebuilt after every removal.
        if (activity.headerTitleView != null) {
            activity.headerTitleView.setText(activity.getHeaderBarName());
        }
    }

    /**
     * Takes the item index from the clicked view's tag, loads that file into the shared player and
     * prepares it synchronously. It then shows the seek bar and duration and starts the 100 ms
     * progress polling. The player must be in its idle state, which the reset in showAttachment
     * provides; otherwise setDataSource throws and the catch resets the player.
     */
    private void playAudio(View v) {
        try {
            int position = Utility.getViewTag(v);
            String filePath = ((CustomGalleryItem) capturedList.get(position)).sdcardPath;
            if (filePath != null) {
                isAudioPlaying = true;
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse("file://" + filePath));
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Sets the seek bar's range to the clip length in milliseconds, so
                        // seek-bar progress maps directly to player positions.
                        seekBar.setMax(mediaPlayer.getDuration());
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                });
                // prepare() is synchronous, so start() can follow it directly. Any failure is
                // caught, logged and leaves the player idle.
                mediaPlayer.prepare();
                mediaPlayer.start();
                seekBar.setVisibility(View.VISIBLE);
                totalDurationText.setVisibility(View.VISIBLE);
                micImage.setVisibility(View.INVISIBLE);
                playImage.setImageResource(R.drawable.pause);
                // Starts the polling loop; progressRunnable then reschedules itself while the clip
                // plays.
                handler.postDelayed(progressRunnable, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isAudioPlaying = false;
            mediaPlayer.reset();
        }
    }

    /**
     * Reposts itself every 100 ms only while the player is playing, so pausing or stopping ends
     * the loop on the next tick. The elapsed time is shown as minutes and seconds; for example,
     * 75,300 ms gives 75 s, shown as "01:15".
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int mCurrentPosition = mediaPlayer.getCurrentPosition();
                recordTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition) / 60, TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition) % 60));
                seekBar.setProgress(mCurrentPosition);
                handler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Marks the item at position as selected and renders it with the audio, file or media view,
     * restores its caption and re-feeds the grid. The previous selection is cleared through the
     * old tag value before setTag, so the order of these steps matters. Any exception is logged,
     * and the grid is still refreshed.
     */
    private void showAttachment(int position) {
        try {
            videoError = false;
            CustomGalleryItem galleryItem = (CustomGalleryItem) capturedList.get(position);
            ((CustomGalleryItem) capturedList.get(Integer.parseInt(attachmentLayout.getTag().toString()))).isSeleted = false;
            galleryItem.isSeleted = true;
            attachmentLayout.setTag(position);
            // Each audio item starts idle: the player is reset so the next play loads this file,
            // and the clip's duration text is shown in place of elapsed time.
            if (headerName.equalsIgnoreCase("Audio")) {
                isAudioIdle = true;
                micImage.setVisibility(View.VISIBLE);
                micImage.setTag(position);
                playImage.setTag(position);
                playImage.setImageResource(R.drawable.play_purple);
                seekBar.setVisibility(View.GONE);
                totalDurationText.setVisibility(View.GONE);
                totalDurationText.setText(galleryItem.duration);
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    recordTimeText.setText(galleryItem.duration);
                }
            }else if(headerName.equalsIgnoreCase("File")){
                txtFileType.setText(galleryItem.type);
                txtSize.setText(FileChooser.getFileSize(galleryItem.fileSize));
                txtFileName.setText(galleryItem.fileName);
                // Both the modified and the created label are filled from updatedAt, in "dd MMMM
                // yyyy" form.
                txtDateModified.setText(TimeUtility.changeDateFormat(galleryItem.updatedAt,"dd MMMM yyyy"));
                txtDateCreated.setText(TimeUtility.changeDateFormat(galleryItem.updatedAt,"dd MMMM yyyy"));
                openButton.setTag(position);
                // Chat and share flows use the chat icon set for file types; the other flows use
                // the general icon set.
                if (fromChat ||fromShare){
                    fileImage.setImageResource(FileUtility.getChatImageFromExtension(galleryItem.sdcardPath));
                }else{
                    fileImage.setImageResource(FileUtility.getImageForExtension(galleryItem.sdcardPath));
                }
            } else {
                // Ongoing playback is stopped and any saved position is dropped. Otherwise the
                // VideoView is looked up again from the activity layout.
                if ((videoView != null) && (videoView.isPlaying() || videoView.isActivated())) {
                    videoView.stopPlayback();
                    savedVideoPosition = -1;
                } else {
                    videoView = (VideoView) findViewById(R.id.videoView);
                }

                // Matches MIME types that begin with "video" as well as the bare value "Video" in
                // any case.
                if (galleryItem.mimeType.startsWith("video") || galleryItem.mimeType.equalsIgnoreCase("Video")) {
                    mainPlayImage.setVisibility(View.VISIBLE);
                    videoView.setMediaController(mediaController);
                    videoView.requestFocus();
                    // Uses the cached thumbnail drawable as the background when one exists for
                    // this path; otherwise it builds a MINI_KIND thumbnail from the file.
                    int index = new CustomDrawable().getIndexOfPath(galleryItem.sdcardPath);
                    if (index == -1) {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(galleryItem.sdcardPath, MediaStore.Video.Thumbnails.MINI_KIND);
                        BitmapDrawable draw = new BitmapDrawable(bitmap);
                        videoView.setBackgroundDrawable(draw);
                    } else {
                        videoView.setBackgroundDrawable(Cache.attachmentDrawable.get(index).mDrawable);
                    }
                    videoView.setVideoPath(galleryItem.sdcardPath);
                    mainPreviewImage.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    mainPlayImage.setOnClickListener(_instance.get());
                } else {
                    mainPlayImage.setVisibility(View.GONE);
                    imageLoader.displayImage("file://" + galleryItem.sdcardPath, mainPreviewImage, displayOptions);
                    mainPreviewImage.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                }
            }
            // When one caption covers the whole upload, the typed text is kept as it is instead of
            // being replaced by this item's own caption.
            if(fromUploadFile && (!Utility.isCurrentSever(_instance.get()))){
                String captionText = ((EditText)findViewById(R.id.caption)).getText().toString();
                ((EditText)findViewById(R.id.caption)).setText(captionText);
            }else {
                ((EditText)findViewById(R.id.caption)).setText(galleryItem.caption);
            }

            // Re-adding the list makes the grid redraw, so the selection highlight follows the
            // isSeleted flags changed above.
            if (previewAdapter != null) {
                previewAdapter.addAll(capturedList);
            }
        } catch (Exception e) {
            if (previewAdapter != null) {
                previewAdapter.addAll(capturedList);
            }
            e.printStackTrace();
        }
    }

    /**
     * Builds an outgoing EngageMMessage with the caption as its body and an MFile that describes
     * the file, picking a bubble type and preview by extension. If a conversation is set, it adds
     * the message and posts an upload request to mHandler. A blank file name, unmounted storage or
     * a missing conversation instead counts the item as failed, so every item ends up either
     * queued or counted.
     */
    private void sendAttachment(CustomGalleryItem item) {
        if ((item.fileName != null) && (item.fileName.trim().length() > 0)) {
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                long currentTimeMillis = System.currentTimeMillis();
                byte msgType = (item.caption.getBytes() == null) ? (byte) 16 : (byte) 2;
                // The message id and timestamp both come from the current time in milliseconds, so
                // items sent within the same millisecond share an id.
                EngageMMessage engMMessage = new EngageMMessage(Engage.felixId, "" + currentTimeMillis, item.caption.getBytes(), msgType, (byte) 1, currentTimeMillis, Engage.myFullName);
                // The ack type is copied from the current message setting: 1 and 3 are later sent
                // as ack types T and D. The analytics events below record which of the two was
                // used.
                engMMessage.messageAckType = Cache.messageSettings;
                if (Cache.messageSettings == 1) {
                    if ((engMMessage.conv != null) && engMMessage.conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "read_receipt_attachment");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "read_receipt_attachment");
                    }
                } else if (Cache.messageSettings == 3) {
                    if ((engMMessage.conv != null) && engMMessage.conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "time_bomb_attachment");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "time_bomb_attachment");
                    }
                }
                AnalyticsUtility.sendEventOnScreen("attachment", "conversation", "messages_stats", "shared_from_other_app");
                // The file record gets its own time-based id. The local path and the attachment
                // path from FileUtility are stored for the upload step.
                MFile fileDetails = new MFile("" + System.currentTimeMillis(), item.fileName, "", item.sdcardPath, FileUtility.getSdcardPathForAtt(item), "" + item.updatedAt, item.fileSize, "", "" + engMMessage.sender, "", "", "", engMMessage.fromUserName, "", "0", "", "", "N", "N", "N", "", "");
                // The extension decides the bubble: image 9, video 18, audio 16 and any other file
                // 14. Each case also sets the content type and preview it needs.
                if (FileUtility.isImage(FileUtility.getExtentionOfFile(item.sdcardPath))) {
                    try {
                        int index = new CustomDrawable().getIndexOfPath(item.sdcardPath);
                        if (index == -1) {
                            // The image is decoded and then scaled to fit within
                            // chat_image_max_width in both directions. The decoded source is
                            // recycled once the scaled copy is built. Failures are logged, and the
                            // message is still sent without a preview.
                            Bitmap bmp = FileUtility.decodeFile(item.sdcardPath, (int) getResources().getDimension(R.dimen.chat_image_max_width), (int) getResources().getDimension(R.dimen.chat_image_max_width));
                            Bitmap b = FileUtility.createScaledBitmap(bmp, (int) getResources().getDimension(R.dimen.chat_image_max_width), (int) getResources().getDimension(R.dimen.chat_image_max_width));
                            fileDetails.previewImage = new BitmapDrawable(getResources(), b);
                            if (bmp != null) {
                                bmp.recycle();
                            }
                        } else {
                            fileDetails.previewImage = Cache.attachmentDrawable.get(index).mDrawable;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fileDetails.contentType = "image";
                    fileDetails.localStorageViewPath = item.sdcardPath;
                    engMMessage.bubbleUIFileType = 9;
                } else if (FileUtility.isVideo(FileUtility.getExtentionOfFile(item.sdcardPath))) {
                    int index = new CustomDrawable().getIndexOfPath(item.sdcardPath);
                    if (index == -1) {
                        // Without a cached thumbnail, the shared attachment placeholder bitmap
                        // stands in as the video preview.
                        fileDetails.previewImage = new BitmapDrawable(getResources(), Cache.getAttachementPlaceHolder(_instance.get()));
                    } else {
                        fileDetails.previewImage = Cache.attachmentDrawable.get(index).mDrawable;
                    }
                    fileDetails.contentType = "video";
                    engMMessage.bubbleUIFileType = 18;
                } else if (FileUtility.isAudio(FileUtility.getExtentionOfFile(item.sdcardPath))) {
                    fileDetails.contentType = "audio";
                    fileDetails.duration = item.durationStr;
                    engMMessage.bubbleUIFileType = 16;
                } else {
                    engMMessage.bubbleUIFileType = 14;
                    if (fromChat||fromShare){
                        fileDetails.previewImage = getResources().getDrawable(FileUtility.getChatImageFromExtension(item.sdcardPath));
                    }else{
                        fileDetails.previewImage = getResources().getDrawable(FileUtility.getImageForExtension(item.sdcardPath));
                    }
                }
                engMMessage.mfile = fileDetails;
                if (conversation != null) {
                    engMMessage.conv = conversation;
                    // With auto-destruct on, the message is not added to the conversation's list,
                    // but it still becomes its last message.
                    if (!Engage.autoDestruct) {
                        conversation.addMessage(engMMessage);
                    }
                    conversation.lastMessage = engMMessage;
                    AnalyticsUtility.sendEventOnScreen("attachment", "conversation", "messages_stats", item.type);
                    // what 2 with arg1 -180 is picked up by handleUI, which builds the upload URL
                    // and queues the upload; the message object travels as obj.
                    Message msg = mHandler.obtainMessage(2, -180, -180, engMMessage);
                    mHandler.sendMessage(msg);
                } else {
                    countSkippedAttachment();
                }

            } else {
                // External storage must be mounted. Otherwise the item is skipped with a header
                // toast and counted as failed.
                Utility.showHeaderToast(_instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
                countSkippedAttachment();
            }
        } else {
            countSkippedAttachment();
        }
        Log.d(TAG, "sendAttachment(msgTobeSend) END");
    }

    /**
     * Records one failed item and posts the same failure message (what 1, arg1 12, arg2 4) that
     * upload errors use, so handleUI's completion check covers skipped items too.
     */
    private void countSkippedAttachment() {
        failureCount++;
        mHandler.sendMessage(mHandler.obtainMessage(1, 12, 4, ""));
    }

    /**
     * Builds the whole screen from the intent. It runs from onCreate only if the push service is
     * already running; otherwise onServiceStartCompleted runs it.
     */
    protected void callOnCreate() {
        setContentView(R.layout.attachment_preview_screen);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            headerName = bundle.getString("headerName", "");
            convId = bundle.getString("convId");
            // The list may be null if the extra is absent. Later steps check for null before use,
            // but the grid and click paths assume a list.
            capturedList = (ArrayList) intent.getSerializableExtra("captured_list");
            // A non-empty default message becomes the caption of the first item only.
            if (bundle.containsKey("defaultMessage") && bundle.getString("defaultMessage") != null && bundle.getString("defaultMessage").length() > 0) {
                if(capturedList != null && capturedList.size() > 0){
                    ((CustomGalleryItem) capturedList.get(0)).caption = bundle.getString("defaultMessage");
                }
            }
            fromChat = bundle.getBoolean("fromChat", false);
            fromMediaUpload = bundle.getBoolean("fromMediaUpload", false);
            fromKeyboard = bundle.getBoolean("fromKeyboard", false);
            fromShare = bundle.getBoolean("fromShare", false);
            isFromGallery = bundle.getBoolean("fromGallery", false);
            isFromFile = bundle.getBoolean("fromFile", false);
            // Share mode turns fromChat off, so the header, buttons and send path follow the share
            // branch even if fromChat was passed.
            if (fromShare) {
                userName = bundle.getString("userName", "");
                fromChat = false;
            }
            fromCompose = bundle.getBoolean("fromCompose", false);
            fromCamera = bundle.getBoolean("fromCamera", false);
            fromAudio = bundle.getBoolean("fromAudio", false);
            fromUploadFile = bundle.getBoolean("fromUploadFile", false);
            fromUploadNewVersion = bundle.getBoolean("fromUploadNewVersion", false);
            currentDocId = bundle.getString("currentSelDocID", "");
            folderId = bundle.getString("folderId", "");
            shareValue = bundle.getInt("shareValue");
        }
        // shareValue 230 turns on upload-file mode and replaces the list with the one stored under
        // the "capturedList" key.
        if (shareValue == 230){
            fromUploadFile = true;
            capturedList = (ArrayList) intent.getSerializableExtra("capturedList");
        }
        // For a new file version the caption field is disabled and shows a hint with the file
        // name. Its notify row and checkbox get their own listeners, and the action handler later
        // reads the checkbox.
        if (fromUploadNewVersion){
            findViewById(R.id.notify_new_file_version_layout).setVisibility(View.VISIBLE);
            if (capturedList != null && !capturedList.isEmpty()){
                ((EditText)findViewById(R.id.caption)).setHintTextColor(Color.LTGRAY);
                ((EditText)findViewById(R.id.caption)).setHint(getString(R.string.str_uploaded_new_version)+ " "+((CustomGalleryItem) capturedList.get(0)).fileName);
                findViewById(R.id.caption).setEnabled(false);
                findViewById(R.id.notify_new_file_version_layout).setOnClickListener(new NewVersionClickListener(this));
                CheckBox checkbox = (CheckBox) findViewById(R.id.notify_checkbox);
                checkbox.setOnCheckedChangeListener(new NotifyCheckChangeListener(this));
            }
        }
        try {
            // Images are decoded as RGB_565, cached in memory and on disc, and rotated by EXIF
            // data. The same options are the loader's defaults. The loader uses 10 threads, LIFO
            // order, a weak memory cache, 40 MB of memory cache, 100 MB of disc cache and
            // SmartUriDecoder. Setup errors are only logged.
            displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(null).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            SmartUriDecoder imageDecoder = new SmartUriDecoder(_instance.get(), getContentResolver(), new BaseImageDecoder(false));
            ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(_instance.get()).defaultDisplayImageOptions(displayOptions).threadPoolSize(10).memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.LIFO).threadPriority(Thread.NORM_PRIORITY - 2).discCacheSize(100 * 1024 * 1024).memoryCacheSize(40 * 1024 * 1024).imageDecoder(imageDecoder).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(imageLoaderConfiguration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        attachmentLayout = (RelativeLayout) findViewById(R.id.preview_attachment_layout);
        // Set before any showAttachment call, because showAttachment reads this tag to clear the
        // previous selection.
        attachmentLayout.setTag(0);
        // The audio view fills the parent with a 50 dp top margin. One MediaPlayer is created here
        // and reused for every clip through reset.
        if ((headerName != null) && (headerName.equalsIgnoreCase("Audio"))) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(0, UiUtility.dpToPx(_instance.get(), 50.0F), 0, 0);
            previewView = getLayoutInflater().inflate(R.layout.audio_preview, null);
            previewView.setLayoutParams(params);
            micImage = (ImageView) previewView.findViewById(R.id.mic_img);
            seekBar = (SeekBar) previewView.findViewById(R.id.seekBar);
            recordTimeText = (TextView) previewView.findViewById(R.id.record_time_txt);
            playImage = (ImageView) previewView.findViewById(R.id.img_play);
            totalDurationText = (TextView) previewView.findViewById(R.id.total_duration_txt);
            playImage.setOnClickListener(_instance.get());
            micImage.setOnClickListener(_instance.get());
            seekBar.setVisibility(View.GONE);
            totalDurationText.setVisibility(View.GONE);
            seekBar.setOnSeekBarChangeListener(_instance.get());
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // For every app type except 6, the play button, seek-bar track and thumb are tinted
            // with the theme color.
            if( EngageApp.getAppType() != 6){
                playImage.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color));
                seekBar.getProgressDrawable().setColorFilter(
                        new PorterDuffColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color),
                                PorterDuff.Mode.SRC_ATOP));
                seekBar.getThumb().setColorFilter(
                        new PorterDuffColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color),
                                PorterDuff.Mode.SRC_ATOP));
            }
            mediaPlayer.setOnCompletionListener(new AttachmentPreviewCompletionListener(this));
        } else if ((headerName != null) && (headerName.equalsIgnoreCase("File"))) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            previewView = getLayoutInflater().inflate(R.layout.file_preview, null);
            previewView.setLayoutParams(params);
            txtDateCreated = (TextView) previewView.findViewById(R.id.txtDateCreated);
            txtSize = (TextView) previewView.findViewById(R.id.txtsize);
            txtDateModified = (TextView) previewView.findViewById(R.id.txtDateModified);
            txtFileName = (TextView) previewView.findViewById(R.id.txtFileName);
            txtFileType = (TextView) previewView.findViewById(R.id.txtFileType);
            fileImage = (ImageView) previewView.findViewById(R.id.imgFile);
            openButton = (TextView) previewView.findViewById(R.id.btn_open);
            openButton.setOnClickListener(_instance.get());
            PressEffectHelper.attach(openButton);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            previewView = getLayoutInflater().inflate(R.layout.media_preview, null);
            previewView.setLayoutParams(params);
            videoView = (VideoView) previewView.findViewById(R.id.videoView);
            mainPreviewImage = (ImageView) previewView.findViewById(R.id.main_preview_image);
            mainPlayImage = (ImageView) previewView.findViewById(R.id.main_play_image);
            seekBar = (SeekBar) previewView.findViewById(R.id.seekBar);
            mediaController = new MediaController(_instance.get());
            mediaController.setAnchorView(videoView);
        }
        attachmentLayout.addView(previewView);
        folderNameView = (TextView)findViewById(R.id.folder_name_view);
        mediaGrid = (GridView) findViewById(R.id.gridMedia);
        headerLayout = (LinearLayout) findViewById(R.id.preview_header);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        // These entry points show the thumbnail grid unless the item came straight from the
        // camera, an audio recording, a new-version upload or the keyboard; in those cases a
        // divider replaces the grid.
        if (fromChat || fromUploadFile || fromCompose || isFromFile || fromUploadNewVersion || fromMediaUpload) {
            if (!fromCamera && !fromAudio && !fromUploadNewVersion && !fromKeyboard) {
                // Registered here and removed in onDestroy; it resizes the preview when the
                // keyboard opens.
                rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                previewAdapter = new AttachmentPreviewAdapter(getApplicationContext(), _instance.get(), imageLoader, itemClickListener);
                previewAdapter.setFromChatFlag(fromChat);
                mediaGrid.setOnItemClickListener(itemClickListener);
                previewAdapter.setHeaderName(headerName);
                mediaGrid.setVisibility(View.VISIBLE);
                // Runs after the grid is made visible, because in landscape it sizes the preview
                // by checking whether the grid is visible.
                applyOrientationLayout(getResources().getConfiguration().orientation);
                previewAdapter.addAll(capturedList);
                previewAdapter.setFromShareFlag(fromShare);
                // Value 230 marks the adapter as share even though fromShare itself is false.
                if (shareValue == 230){
                    previewAdapter.setFromShareFlag(true);
                }
                mediaGrid.setAdapter(previewAdapter);
            } else {
                mediaGrid.setVisibility(View.GONE);
                findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
                applyOrientationLayout(getResources().getConfiguration().orientation);
            }
            // A new-version upload hides the folder card. A plain upload shows the folder picker
            // and chooses a default folder before refreshDefaultFolder labels it.
            if(fromUploadNewVersion){
                findViewById(R.id.cardview).setVisibility(View.GONE);
            }else if (fromUploadFile){
                findViewById(R.id.select_folder_layout).setOnClickListener(_instance.get());
                findViewById(R.id.cardview).setVisibility(View.VISIBLE);
                findViewById(R.id.select_folder_layout).setVisibility(View.VISIBLE);
                // For app type 7 the default is the root entry's upload folder named "Network
                // Drive", matched without regard to case.
                if( EngageApp.getAppType() == 7) {
                    MFolder folderObj = (MFolder) DocsCache.masterDocsList.get("0");
                    if (folderObj != null && folderObj.uploadFolders != null && folderObj.uploadFolders.size() > 0) {
                        for (MFolder folder : folderObj.uploadFolders) {
                            if (folder.name.equalsIgnoreCase("Network Drive")) {
                                folderId = folder.id;
                                break;
                            }
                        }
                    }
                }else{
                    // && binds tighter than ||, so the Cache.lastUploadFolderId check applies only
                    // to the "0" and "OPPORTUNITY" comparisons.
                    if (folderId != null && folderId.equalsIgnoreCase("PROJECT") ||
                            (folderId.equalsIgnoreCase("GROUP")) ||
                            (folderId.equalsIgnoreCase("REPORTS_FOLDER_NAME") ||
                                    (folderId.equalsIgnoreCase("Network Drive")) ||
                                    (folderId.equalsIgnoreCase("0") && (Cache.lastUploadFolderId == null || Cache.lastUploadFolderId.equals("0")) ||
                                            folderId.equalsIgnoreCase("DEPARTMENT") ||
                                            folderId.equalsIgnoreCase("OPPORTUNITY") && Cache.lastUploadFolderId.equals("0")))) {
                        // Falls back to the root's "My Drive" upload folder when the current id is
                        // one of the generic names listed in the condition above.
                        MFolder folderObj = (MFolder) DocsCache.masterDocsList.get("0");
                        if (folderObj != null && folderObj.uploadFolders != null && folderObj.uploadFolders.size() > 0) {
                            for (MFolder folder : folderObj.uploadFolders) {
                                if (folder.name.equalsIgnoreCase("My Drive")) {
                                    folderId = folder.id;
                                    break;
                                }
                            }
                        }
                    } else if (folderId.equals("0")) {
                        folderId = Cache.lastUploadFolderId;
                    }
                }

                refreshDefaultFolder();

            }
            // Compose and media-upload flows take no caption, so the field is hidden.
            if ((fromCompose) ||(fromMediaUpload) ) {
                findViewById(R.id.caption).setVisibility(View.GONE);
            }
        } else if (fromShare) {
            // Share mode always shows the grid, whichever other flags were set.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            previewAdapter = new AttachmentPreviewAdapter(getApplicationContext(), _instance.get(), imageLoader, itemClickListener);
            mediaGrid.setOnItemClickListener(itemClickListener);
            previewAdapter.setHeaderName(headerName);
            applyOrientationLayout(getResources().getConfiguration().orientation);
            previewAdapter.addAll(capturedList);
            previewAdapter.setFromShareFlag(fromShare);
            mediaGrid.setAdapter(previewAdapter);
        }else{
            // Any other entry point shows no grid and no caption area.
            findViewById(R.id.preview_bottom_layout).setVisibility(View.GONE);
        }
        // Only the media layout has a VideoView, so its completion, touch and error listeners are
        // attached only there.
        if (!headerName.equalsIgnoreCase("audio") && !headerName.equalsIgnoreCase("file")) {
            videoView.setOnCompletionListener(new MediaCompletionListener(this));
            videoView.setOnTouchListener(new AttachmentPreviewTouchListener(this));
            videoView.setOnErrorListener(errorListener);
        }
        // Builds the custom header: the title comes from getHeaderBarName, and the cancel and
        // action buttons both report to onClick.
        LayoutInflater inflater = (LayoutInflater) _instance.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerBarView = inflater.inflate(R.layout.officechat_custom_headerbar, null);
        headerTitleView = (TextView) headerBarView.findViewById(R.id.activity_title);
        headerTitleView.setText(getHeaderBarName());
        headerTitleView.setTextColor(getResources().getColor(R.color.header_bar_title_txt_color));
        headerTitleView.setVisibility(View.VISIBLE);
        TextView cancelButton = (TextView) headerBarView.findViewById(R.id.action_cancel);
        cancelButton.setOnClickListener(_instance.get());
        cancelButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_with_arrow, 0, 0, 0);
        cancelButton.setVisibility(View.VISIBLE);
        Button actionButton = (Button) headerBarView.findViewById(R.id.action_btn);
        actionButton.setOnClickListener(_instance.get());
        actionButton.setTextColor(getResources().getColor(R.color.header_bar_icon_txt_color));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setAllCaps(false);
        PressEffectHelper.attach(actionButton);
        PressEffectHelper.attach(cancelButton);
        // The action button reads Send in chat, Share in share mode, Upload for file or
        // new-version uploads and Attach for compose or media upload. Camera and audio captures
        // relabel cancel as Retake.
        if (fromChat) {
            actionButton.setText(getResources().getString(R.string.str_send));
            if (fromCamera || fromAudio) {
                cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                cancelButton.setText(getResources().getString(R.string.str_retake));
            }
            // When message ack options are enabled, the header shows the self-destruct icon for
            // setting 3 or the read-receipt icon for setting 5; otherwise the icon is hidden.
            if(Utility.getChatMsgAckOptionSettings(_instance.get())){
                if (Cache.messageSettings == 3) {
                    settingsImage = (ImageView) headerBarView.findViewById(R.id.img_settings);
                    settingsImage.setImageResource(R.drawable.ic_self_destruct_selected);
                    settingsImage.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color), PorterDuff.Mode.SRC_IN);
                    settingsImage.setVisibility(View.VISIBLE);
                } else if (Cache.messageSettings == 5) {
                    settingsImage = (ImageView) headerBarView.findViewById(R.id.img_settings);
                    settingsImage.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
                    settingsImage.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color), PorterDuff.Mode.SRC_IN);
                    settingsImage.setVisibility(View.VISIBLE);
                }else{
                    headerBarView.findViewById(R.id.img_settings).setVisibility(View.GONE);
                }
            }else{
                headerBarView.findViewById(R.id.img_settings).setVisibility(View.GONE);
            }
        } else if(fromShare ){
            actionButton.setText(getResources().getString(R.string.str_share));
            if (Utility.getChatMsgAckOptionSettings(_instance.get())) {
                settingsImage = (ImageView) headerBarView.findViewById(R.id.img_settings);
                settingsImage.setVisibility(View.GONE);
            }else{
                headerBarView.findViewById(R.id.img_settings).setVisibility(View.GONE);
            }
        }else if((fromUploadFile) || (fromUploadNewVersion)){
            actionButton.setText(getResources().getString(R.string.actionbar_upload));
            if (fromCamera || fromAudio) {
                cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                cancelButton.setText(getResources().getString(R.string.str_retake));
            }
        }else if ((fromCompose)||(fromMediaUpload)) {
            actionButton.setText(getResources().getString(R.string.str_attach));
            if (fromCamera || fromAudio) {
                cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                cancelButton.setText(getResources().getString(R.string.str_retake));
            }else{
                cancelButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_with_arrow, 0, 0, 0);
            }
        }
        headerLayout.addView(headerBarView);
        // Outside chat, the caption is first filled from item 0; showAttachment below then
        // replaces it with the shown item's caption.
        if ((!fromChat) && (capturedList != null && !capturedList.isEmpty())) {
            ((EditText)findViewById(R.id.caption)).setText(((CustomGalleryItem) capturedList.get(0)).caption);
        }
        // Opens on the last item; for example, with 4 items index 3 is shown. showAttachment first
        // clears the selection at tag 0.
        if (capturedList != null && !capturedList.isEmpty()) {
            showAttachment(capturedList.size() - 1);
        }
        // Outside chat, emoji input is filtered from the caption.
        if (!fromChat){
            Utility.setEmojiFilter(((EditText)findViewById(R.id.caption)));
        }
    }

    /**
     * Restarts audio that was playing when onPause paused it, because onPause leaves
     * isAudioPlaying true. A saved video position is restored with seekTo before resume, and then
     * cleared.
     */
    private void callOnResume() {
        registerFeedCountListener((IUpdateFeedCountListener) _instance.get());
        if ((mediaPlayer != null) && isAudioPlaying) {
            mediaPlayer.start();
            handler.postDelayed(progressRunnable, 100);
        }
        if (savedVideoPosition != -1) {
            videoView.requestFocus();
            videoView.seekTo(savedVideoPosition);
            savedVideoPosition = -1;
            videoView.resume();
        }
    }

    /**
     * Makes this activity the receiver for push and message-ack callbacks; onStop removes both.
     */
    private void callOnStart() {
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(_instance.get());
            Cache.setIMsgAckNotifier(_instance.get());
        }
    }

    /**
     * Shows the name of folderId in the picker label and updates the caption hint. The root id "0"
     * shows the generic Files label. An unknown id falls back to the root's "My Drive" upload
     * folder. If that is missing too, folderId is left as the text "My Drive" and the label is not
     * changed.
     */
    private void refreshDefaultFolder() {
        AdvancedDocument folder = DocsCache.masterDocsList.get(folderId);
        if (folder!=null){
            String folderName = folder.id.equalsIgnoreCase("0") ? getString(R.string.str_files) : UiUtility.getFolderName(folder,_instance.get());
            folderNameView.setText(folderName);
            updateCaptionHint();
        }else{
            folderId = "My Drive";
            MFolder rootFolder = (MFolder) DocsCache.masterDocsList.get("0");
            if (rootFolder != null && rootFolder.uploadFolders != null && rootFolder.uploadFolders.size() > 0) {
                for (MFolder mFolder : rootFolder.uploadFolders) {
                    if (mFolder.name.equalsIgnoreCase("My Drive")) {
                        folderId = mFolder.id;
                        folder = mFolder;
                        break;
                    }
                }
            }
            if (folder !=null){
                String folderName = folder.id.equalsIgnoreCase("0") ? getString(R.string.str_files) : UiUtility.getFolderName(folder,_instance.get());
                folderNameView.setText(folderName);
                updateCaptionHint();
            }
        }

    }

    // Shrinks the preview while the soft keyboard takes up part of the screen
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The keyboard height is estimated as the root view height minus the layout height,
            // and compared with the content area's top offset. For example, 2000 − 1200 = 800,
            // which exceeds a top offset of about 72, so the keyboard counts as open. The preview
            // width is then three quarters of the screen, such as 1080 − 270 = 810.
            int rootViewHeight = rootLayout.getRootView().getHeight();
            int rootViewHeightLocation = rootLayout.getHeight();
            int keyboardHeight = rootViewHeight - rootViewHeightLocation;
            int statusBarHeight = getWindow().findViewById(android.R.id.content).getTop();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            width = width - width / 4;
            // Audio and file previews are not resized; the grid is only made visible again once
            // the keyboard is closed.
            if (headerName.equalsIgnoreCase("audio")
                || headerName.equalsIgnoreCase("File")) {
                if (keyboardHeight <= statusBarHeight) {
                    mediaGrid.setVisibility(View.VISIBLE);
                }
            } else {
                // With the keyboard open, media is narrowed and center-cropped. When it closes,
                // the preview goes back to wrap-content with center-inside and the grid reappears.
                if (keyboardHeight > statusBarHeight) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    videoView.setLayoutParams(params);
                    mainPreviewImage.setLayoutParams(params);
                    mainPreviewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    videoView.setLayoutParams(params);
                    mainPreviewImage.setLayoutParams(params);
                    mainPreviewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mediaGrid.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Sizes the preview and grid for the given orientation. In landscape the grid has 10 columns
     * of screenWidth/10, and the media preview becomes a square of screenWidth/4 when the grid is
     * visible; for example, 1920 px gives a 480 px square and 192 px columns. In portrait there
     * are 5 columns, such as 216 px each at 1080 px. Audio only moves the time label by 10 or 30
     * px, and the file view is left as it is.
     */
    private void applyOrientationLayout(int orientation) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams params;
            if (mediaGrid.getVisibility() == View.VISIBLE) {
                params = new RelativeLayout.LayoutParams(screenWidth / 4, screenWidth / 4);
            } else {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (headerName.equalsIgnoreCase("audio")) {
                RelativeLayout.LayoutParams otherParams = new RelativeLayout.LayoutParams(recordTimeText.getLayoutParams());
                otherParams.setMargins(0, 10, 0, 0);
                recordTimeText.setLayoutParams(otherParams);
            } else if (!headerName.equalsIgnoreCase("File")) {
                videoView.setLayoutParams(params);
                mainPreviewImage.setLayoutParams(params);
            }
            if (previewAdapter != null) {
                mediaGrid.setNumColumns(10);
                mediaGrid.setColumnWidth(screenWidth / 10);
                previewAdapter.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
                previewAdapter.notifyDataSetChanged();
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (headerName.equalsIgnoreCase("audio")) {
                RelativeLayout.LayoutParams otherParams = new RelativeLayout.LayoutParams(recordTimeText.getLayoutParams());
                otherParams.setMargins(0, 30, 0, 0);
                recordTimeText.setLayoutParams(otherParams);
            } else if (!headerName.equalsIgnoreCase("File")) {
                videoView.setLayoutParams(params);
                mainPreviewImage.setLayoutParams(params);
            }
            if (previewAdapter != null) {
                mediaGrid.setNumColumns(5);
                mediaGrid.setColumnWidth(screenWidth / 5);
                previewAdapter.setOrientation(Configuration.ORIENTATION_PORTRAIT);
                previewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the caption's maximum length. Removing earlier length filters first keeps an earlier
     * length limit from stacking with the new one, while other filters stay.
     */
    private void setCaptionLength(int length) {
        EditText showCaption = (EditText)findViewById(R.id.caption);
        ArrayList<InputFilter> kept = new ArrayList<>();
        for (InputFilter current : showCaption.getFilters()) {
            if (!(current instanceof InputFilter.LengthFilter)) {
                kept.add(current);
            }
        }
        showCaption.setFilters(kept.toArray(new InputFilter[0]));
        InputFilter.LengthFilter limit = new InputFilter.LengthFilter(length);
        // When removing the old length limits leaves no filters, the new limit becomes the only
        // one; otherwise it is added to the kept filters through Utility.addNewFilter.
        InputFilter[] filters = showCaption.getFilters();
        if(filters != null && filters.length == 0){
            showCaption.setFilters(new InputFilter[]{limit});
            return;
        }
        showCaption.setFilters(Utility.addNewFilter(filters,limit));
    }

    /**
     * Sets the caption hint and length limit from the chosen folder. A folder with a parent
     * document and a conversation id allows 250 characters. A folder with a parent but no
     * conversation, or no folder at all, allows 300. Without a parent the picker title also goes
     * back to "Select folder".
     */
    private void updateCaptionHint() {
        EditText showCaption = (EditText)findViewById(R.id.caption);
        MFolder folder = (MFolder) DocsCache.masterDocsList.get(folderId);
        showCaption.setHintTextColor(Color.GRAY);
        if(folder != null && folder.parentDocID!= null && !folder.parentDocID.isEmpty() ){
            if (folder.convId != null && !folder.convId.isEmpty()){
                showCaption.setHint(R.string.upload_doc_comment_hint_250);
                // The text already entered is cut to 250 characters and the cursor moved to the
                // end, so existing text obeys the tighter limit as well as new typing.
                if(showCaption.getText().length() > 250 ){
                    showCaption.setText(showCaption.getText().subSequence(0,250));
                    showCaption.setSelection(250);
                }
                setCaptionLength(250);
            }else{
                showCaption.setHint(R.string.upload_doc_description_hint);
                setCaptionLength(300);
            }
        }else{
            showCaption.setHint(R.string.upload_doc_description_hint);
            setCaptionLength(300);
            TextView title = (TextView)findViewById(R.id.select_folder);
            title.setText(getString(R.string.str_select_folder));
        }
    }

    /**
     * Title order: the conversation's name if it has one, then the recipient's name in share mode,
     * then "N selected" for gallery or file picks, and finally headerName. For example, 3 picked
     * items give "3 " followed by the selected string.
     */
    private String getHeaderBarName() {
        MConversation item = MAConversationCache.getInstance().getConversationFromMaster(convId);
        if ((item != null) && item.name.length() != 0) {
            return item.name;
        }
        if (fromShare) {
            return userName;
        }
        if (isFromGallery || isFromFile) {
            return (capturedList.size() != 0) ? (capturedList.size() + " " + getString(R.string.str_selected)) : "";
        }
        return headerName;
    }

    /**
     * Marks the activity as having performed an action (base-class flag), hides the keyboard,
     * finishes and plays the slide-to-bottom transition. Every exit path goes through here after
     * setting its result.
     */
    private void handleBackKey() {
        isActivityPerformed = true;
        Utility.hideKeyboard(_instance.get());
        this.finish();
        UiUtility.endActivityTransitionToBottom(_instance.get());
    }
    @Override
    protected void onDestroy() {
        // Stops and releases the player and clears it, so later code that checks for null will not
        // use a released player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                handler.removeCallbacks(progressRunnable);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isAudioPlaying = false;
        // rootLayout is assigned only in callOnCreate, so this line needs setup to have run.
        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_cancel) {
            // Camera and audio captures return 2012 with no data; every other flow returns
            // RESULT_CANCELED.
            if (!fromCamera && !fromAudio) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(2012, null);
            }
            handleBackKey();
        }else if (v.getId() == R.id.btn_open) {
            // The Open button's tag is the item index set by showAttachment.
            int position = Utility.getViewTag(v);
            String item = ((CustomGalleryItem) capturedList.get(position)).sdcardPath;
            isActivityPerformed = true;
            FileUtility.openAttachmentWithFileFormat(item, FileUtility.getExtentionOfFile(item), _instance.get(),0, mHandler, null);
        } else if (v.getId() == R.id.mic_img) {
            try {
                playAudio(v);
                // playAudio sets isAudioPlaying only after a successful start, so a failed start
                // leaves the player idle and the next tap tries again.
                isAudioIdle = !isAudioPlaying;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.img_play) {
            // When idle, a tap loads and plays the current item; otherwise taps toggle pause and
            // resume on the loaded clip, and the polling is stopped or restarted with it.
            if (isAudioIdle) {
                playAudio(v);
                isAudioIdle = !isAudioPlaying;
            } else {
                if (mediaPlayer.isPlaying()) {
                    isAudioPlaying = false;
                    mediaPlayer.pause();
                    playImage.setImageResource(R.drawable.play_purple);
                    handler.removeCallbacksAndMessages(progressRunnable);
                } else {
                    isAudioPlaying = true;
                    mediaPlayer.start();
                    handler.postDelayed(progressRunnable, 100);
                    playImage.setImageResource(R.drawable.pause);
                }
            }
        } else if (v.getId() == R.id.activity_title_logo) {
            isActivityPerformed = true;
            onBackPressed();
        } else if (v.getId() == R.id.main_play_image) {
            // Ignored after a playback error. Pausing stores the position. Starting clears the
            // thumbnail background so the video frames show, hides the overlay and shows the
            // controller.
            if ((videoView != null) && (mediaController != null) && !videoError) {
                if (videoView.isPlaying()) {
                    mainPlayImage.setVisibility(View.VISIBLE);
                    savedVideoPosition = videoView.getCurrentPosition();
                    videoView.pause();
                } else {
                    videoView.setBackgroundResource(0);
                    mainPlayImage.setVisibility(View.GONE);
                    videoView.start();
                    mediaController.show();
                    savedVideoPosition = -1;
                }
            }
        } else if (v.getId() == R.id.action_btn) {
            // The chosen folder is remembered on every action press, so the next upload screen can
            // default to it.
            Cache.lastUploadFolderId = folderId;
            // Share mode first saves the caption and checks connectivity: airplane mode posts -162
            // and no network posts -168. Otherwise it resolves or creates the conversation and
            // sends each item.
            if (fromShare) {
                if (capturedList.size() > 0) {
                    int currentIndex = Integer.parseInt(attachmentLayout.getTag().toString());
                    EditText caption = (EditText)findViewById(R.id.caption);
                    ((CustomGalleryItem) capturedList.get(currentIndex)).caption = caption.getText().toString();
                    boolean connectionStr = Utility.isNetworkAvailable(getApplicationContext());
                    if(Utility.isAirplaneMode(getApplicationContext()) && !connectionStr){
                        Message msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.in_airplane_mode) +" "+ getString(R.string.app_name));
                        mHandler.sendMessage(msg);
                    } else if(!connectionStr){
                        Message msg = mHandler.obtainMessage(2, -168, -168);
                        mHandler.sendMessage(msg);
                    } else {
                        Bundle bundle = getIntent().getExtras();
                        if (bundle != null) {
                            isGroup = bundle.getBoolean("isGroup", false);
                            // A one-to-one share with no conversation id starts a new-conversation
                            // request; when it succeeds, cacheModified (type 261) sends the items.
                            if ((convId == null) && !isGroup) {
                                String userId = bundle.getString("colleague_felix_id", "");
                                RequestUtility.startOCNewConversationRequest(_instance.get(), _instance.get(), userId, "", "", "", 1, "", "", "", getIHttpTransactionListener());
                            } else if (convId != null) {
                                // Looks up the conversation in the master cache. A missing
                                // one-to-one chat is created with both participants, and a missing
                                // group is searched for in the teams cache and then in the share
                                // search list.
                                conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
                                if ((conversation == null) && !isGroup) {
                                    String userId = bundle.getString("colleague_felix_id", "");
                                    MUser user = MAColleaguesCache.getInstance().getColleague(userId);
                                    conversation = MAConversationCache.getInstance().addChat(convId, new String[] { userId, Engage.felixId }, getApplicationContext(), true, true, ((user != null) ? user.name : ""));
                                    conversation.isGroup = isGroup;
                                } else if (conversation == null) {
                                    conversation = MATeamsCache.getTeam(convId);
                                    if (conversation == null) {
                                        conversation = (MConversation) MATeamsCache.searchListForShare.getElement(convId);
                                    }
                                    if(conversation != null) {
                                        conversation.isGroup = isGroup;
                                    }
                                }
                                // The dialog starts at "1 of N". Each item is then passed to
                                // sendAttachment in list order, and the replies move the counter
                                // on through handleUI.
                                showProgressDialog();
                                progressDialog.setProgress("1", "" + capturedList.size());
                                for (int i = 0; i < capturedList.size(); i++) {
                                    sendAttachment((CustomGalleryItem) capturedList.get(i));
                                }
                            }
                        }
                    }
                }
            } else {
                // Outside share mode, the caption is saved and the list is returned with
                // RESULT_OK, under keys that depend on the flow (compose, chat or media upload,
                // new version, or file upload).
                if (capturedList.size() > 0) {
                    int currentIndex = Integer.parseInt(attachmentLayout.getTag().toString());
                    String captionText = ((EditText)findViewById(R.id.caption)).getText().toString();
                    ((CustomGalleryItem) capturedList.get(currentIndex)).caption = captionText;
                    if((fromUploadFile ||fromUploadNewVersion) && (!Utility.isCurrentSever(_instance.get()))) {
                        for (int i = 0; i < capturedList.size(); i++) {
                            ((CustomGalleryItem) capturedList.get(i)).caption = captionText;
                        }
                    }
                    Intent intent = new Intent();
                        if (fromCompose) {
                            intent.putExtra("updated_list", capturedList);
                            intent.putExtra("mimetype", "image/video");
                        }else if (fromChat || fromMediaUpload) {
                            intent.putExtra("captured_list", capturedList);
                        }else if(fromUploadNewVersion){
                            // Asking to notify about a new version requires a message, so an empty
                            // caption with the checkbox ticked shows a toast and keeps the screen
                            // open.
                            if (captionText.isEmpty() && ((CheckBox) findViewById(R.id.notify_checkbox)).isChecked()){
                                MAToast.makeText(_instance.get(),getString(R.string.str_enter_message),Toast.LENGTH_SHORT);
                                return;
                            }
                            intent.putExtra("captured_list", capturedList);
                            intent.putExtra("notify_new_version", ((CheckBox) findViewById(R.id.notify_checkbox)).isChecked());
                            intent.putExtra("folderId", folderId);
                            intent.putExtra("currentSelDocID", currentDocId);
                            intent.putExtra("fromUploadNewVersion",fromUploadNewVersion);
                        } else if(fromUploadFile) {
                            // A plain upload needs a folder other than the root "0"; otherwise a
                            // toast is shown and the screen stays open.
                            if (folderId.equalsIgnoreCase("0")){
                                MAToast.makeText(this,getString(R.string.str_select_folder),Toast.LENGTH_SHORT);
                                return;
                            }
                            intent.putExtra("captured_list", capturedList);
                            intent.putExtra("folderId", folderId);
                            Cache.lastUploadFolderId = folderId;
                        }
                    setResult(RESULT_OK, intent);
                    handleBackKey();
                }
            }
        }else if(v.getId() == R.id.select_folder_layout){
            // Opens the folder chooser with request code 100; onActivityResult accepts its answer
            // only with result code 501.
            Intent intent = new Intent(_instance.get(), DocsListActivity.class);
            intent.putExtra("isShareFlow", true);
            intent.putExtra("intentDocId", folderId);
            intent.putExtra("fromFolderChooser", true);
            intent.putExtra("isFromUpload", true);
            isActivityPerformed = true;
            startActivityForResult(intent, 100);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The preview is resized for the new orientation before the base class handles the change.
        applyOrientationLayout(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 501 result for request 100 with data carries a folder choice; the label and hint
        // are then refreshed for it.
        if (resultCode == 501 && requestCode == 100 && data != null) {
                folderId = data.getStringExtra("folderId");
                refreshDefaultFolder();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must be set before callOnCreate, because setup uses it for context and listeners. The
        // progress dialog is built on the base activity instance.
        _instance = new WeakReference<>(this);
        progressDialog = new CustomProgressDialog(BaseActivity.baseIntsance.get(), R.layout.share_progress_component_layout);
        // If the push service is not running yet, setup waits for onServiceStartCompleted, which
        // runs the create, start and resume steps.
        if ((PushService.getPushService() != null) && PushService.isRunning) {
            callOnCreate();
        }
    }
    @Override
    public void onUploadFileHandled(Object object, Object message) {
        Log.d(TAG, "onUploadFileHandled() : BEGIN");
        String result = (String) message;
        if (object instanceof EngageMMessage) {
            EngageMMessage engageMsg = (EngageMMessage) object;
            Log.d(TAG, "onUploadFileHandled() engageMessage: " + engageMsg);
            if (result.equals("2")) {
                // Even with result "2", a file already marked with upload status 3 counts as a
                // failure.
                if (engageMsg.mfile.fileUploadStatus == 3) {
                    engageMsg.ackStatus = 1;
                    engageMsg.mfile.fileUploadStatus = 3;
                    failureCount++;
                    Message failed = mHandler.obtainMessage(1, 12, 4,
                        getResources().getString(R.string.EXP_MALFORMED_URL));
                    mHandler.sendMessage(failed);
                } else {
                    Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as success ");
                    engageMsg.mfile.fileUploadStatus = 2;
                    engageMsg.dateTime = System.currentTimeMillis();
                    if (engageMsg.conv != null) {
                        if (engageMsg.conv.isGroup) {
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_upload_success");
                        } else {
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_upload_success");
                        }
                    }
                    // A captioned message was uploaded without a conversation id, so the text and
                    // file id are now sent as a chat message. This branch counts nothing itself;
                    // the count comes from cacheModified, gotPush or messageAckUpdated.
                    if (engageMsg.data != null && engageMsg.data.length > 0) {
                        Log.d(TAG, "sendMessage() BEGIN ");
                        boolean connectionStr = Utility.isNetworkAvailable(getApplicationContext());
                        if (Utility.isAirplaneMode(getApplicationContext()) && !connectionStr) {
                            Message msg = mHandler.obtainMessage(-1, -162, 1,
                                getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
                            mHandler.sendMessage(msg);
                        } else if (!connectionStr) {
                            Message msg = mHandler.obtainMessage(2, -168, -168);
                            mHandler.sendMessage(msg);
                        }
                        // Ack type 1 is sent as "T" and 3 as "D", both with the ack flag set. Any
                        // non-zero ack type also marks the message as acknowledged by the sender.
                        int ackBit = 0;
                        String ackType = "";
                        if (engageMsg.messageAckType == 1) {
                            ackBit = 1;
                            ackType = "T";
                        } else if (engageMsg.messageAckType == 3) {
                            ackBit = 1;
                            ackType = "D";
                        }
                        if (engageMsg.messageAckType != 0) {
                            engageMsg.haveIAcked = true;
                        }

                        String mfileId = "";
                        if (engageMsg.mfile != null) {
                            mfileId = engageMsg.mfile.id;
                        }
                        // Order: session, conversation, sender, chat or groupchat, message id,
                        // sender name, text, ack flag, ack type, file id.
                        String[] params = {
                            Engage.sessionId,
                            convId,
                            Engage.felixId,
                            (isGroup) ? "groupchat" : "chat",
                            engageMsg.id,
                            Engage.myFullName,
                            new String(engageMsg.data),
                            (ackBit != 0) ? "true" : "false",
                            ackType,
                            mfileId
                        };
                        Utility.sendChatMessage(params, engageMsg, _instance.get());
                        Log.d(TAG, "sendMessage() END");
                    } else {
                        // Messages are not written to the database while auto-destruct is on.
                        if (!Engage.autoDestruct) {
                            Utility.addMessageToDB(engageMsg, conversation.id, _instance.get());
                        }
                        successCount++;
                        Message success = mHandler.obtainMessage(1, 12, 3, "");
                        mHandler.sendMessage(success);
                    }
                }
            } else {
                // Only results "0" and "3" add to failureCount here; any other result string still
                // goes through the removal below.
                if (result.equals("0")) {
                    Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as fail ");
                    engageMsg.mfile.fileUploadStatus = 3;
                    failureCount++;
                    Message failed = mHandler.obtainMessage(1, 12, 4, getResources().getString(R.string.EXP_MALFORMED_URL));
                    mHandler.sendMessage(failed);
                } else if (result.equals("3")) {
                    Log.d(TAG, "onUploadFileHandled() set engageMessage.mfile.fileUploadStatus as cancel ");
                    engageMsg.mfile.fileUploadStatus = 4;
                    failureCount++;
                    Message failed = mHandler.obtainMessage(1, 12, 4, getResources().getString(R.string.EXP_MALFORMED_URL));
                    mHandler.sendMessage(failed);
                }
                engageMsg.ackStatus = 1;
                if (engageMsg.conv != null) {
                    if (engageMsg.conv.isGroup) {
                        AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
                    } else {
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_upload_failure");
                    }
                }
                if (conversation != null) {
                    engageMsg.isDeleted = true;
                    conversation.convers.remove(engageMsg.id);
                    // The database cleanup runs on a background thread; the thread also resets
                    // lastMessage to the last message left in the list, if any remain.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, engageMsg.id);
                            if (conversation.convers.size() > 0) {
                                conversation.lastMessage = (MMessage) conversation.convers.get(conversation.convers.size() - 1);
                            }
                        }
                    };
                    thread.start();
                }
            }
        }
        Log.d(TAG, "onUploadFileHandled() : END");
    }
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d(TAG, "cacheModified() : BEGIN");
        MResponse response = super.cacheModified(transaction);
        int type = transaction.requestType;
        if (!response.isHandled) {
            if (response.isError) {
                // Any unhandled error closes the progress dialog, even though later items may
                // still report back.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String errorString = response.errorString;
                if(type == 256){
                    Message msg = mHandler.obtainMessage(1, type, 4, errorString);
                    mHandler.sendMessage(msg);
                }else if (type == 12) {
                    if ((transaction.extraInfo != null) && (transaction.extraInfo instanceof EngageMMessage)) {
                        EngageMMessage engageMsg = (EngageMMessage) transaction.extraInfo;
                        if (conversation != null) {
                            engageMsg.isDeleted = true;
                            conversation.convers.remove(engageMsg.id);
                            if (conversation.convers.size() > 0) {
                                conversation.lastMessage = (MMessage) conversation.convers.get(conversation.convers.size() - 1);
                            }
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, engageMsg.id);
                                }
                            };
                            thread.start();
                        }
                    }
                    failureCount++;
                    Message msg = mHandler.obtainMessage(1, type, 4, errorString);
                    mHandler.sendMessage(msg);
                }
            } else {
                if (type == 12) {
                    successCount++;
                    Message msg = mHandler.obtainMessage(1, type, 3, "");
                    mHandler.sendMessage(msg);
                }else if (type == 261) {
                    if ((transaction.extraInfo != null) && (transaction.extraInfo instanceof MConversation)) {
                        convId = ((MConversation) transaction.extraInfo).id;
                        if ((convId != null) && (convId.length() != 0)) {
                            conversation = (MConversation) transaction.extraInfo;
                            Message msg = mHandler.obtainMessage(1, type, 3);
                            mHandler.sendMessage(msg);
                            // Each item's id is set to a timestamp taken just before its send, so
                            // it roughly matches the ids sendAttachment generates.
                            for (int i = 0; i < capturedList.size(); i++) {
                                long timeStamp = System.currentTimeMillis();
                                sendAttachment((CustomGalleryItem) capturedList.get(i));
                                ((CustomGalleryItem) capturedList.get(i)).id = "" + timeStamp;
                            }
                            Log.d(TAG, "gotResponse START_CONVERSATION 2" + convId + conversation);
                        }
                    }
                }
            }
        }
        Log.d(TAG, "cacheModified() : END");
        return transaction.mResponse;
    }
    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            if (msg.arg1 == 12) {
                if (msg.arg2 == 4) {
                    if (failureCount != capturedList.size()) {
                        if ((failureCount + successCount) == capturedList.size()) {
                            // A conversation created during the share is added to the master cache
                            // before the screen closes.
                            if (MAConversationCache.getInstance().getConversationFromMaster(convId) == null) {
                                MAConversationCache.getInstance().addConversation(conversation, _instance.get(), true);
                            }
                            // After a permission change the generic messaging-permission error is
                            // shown instead of the failure count.
                            if (!isImSettingChanged){
                                if (failureCount == 1) {
                                    MAToast.makeText(_instance.get(), getResources().getString(R.string.str_failure_share_some_attachment), Toast.LENGTH_LONG);
                                } else {
                                    MAToast.makeText(_instance.get(), getResources().getString(R.string.str_failure_share_some_attachments) + " " + failureCount + " " + getResources().getString(R.string.str_attachments), Toast.LENGTH_LONG);
                                }
                            }else{
                                MAToast.makeText(_instance.get(), getString(R.string.im_error_msg), Toast.LENGTH_LONG);
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                setResult(shareResultCode);
                                handleBackKey();
                            }
                        } else {
                            // Nothing has finished yet, so the counter moves to the next item.
                            progressDialog.setProgress("" + (failureCount + successCount + 1), "" + capturedList.size());
                        }
                    } else {
                        if (!isImSettingChanged){
                            if (capturedList.size() == 1) {
                                MAToast.makeText(_instance.get(), getResources().getString(R.string.str_failure_share_attachment), Toast.LENGTH_LONG);
                            } else {
                                MAToast.makeText(_instance.get(),getResources().getString(R.string.str_failure_share_attachments),Toast.LENGTH_LONG);
                            }
                        }else{
                            MAToast.makeText(_instance.get(), getString(R.string.im_error_msg), Toast.LENGTH_LONG);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            setResult(shareResultCode);
                            handleBackKey();
                        }
                    }
                } else if (msg.arg2 == 3) {
                    if (successCount != capturedList.size()) {
                        if ((failureCount + successCount) == capturedList.size()) {
                            if (MAConversationCache.getInstance().getConversationFromMaster(convId) == null) {
                                MAConversationCache.getInstance().addConversation(conversation, _instance.get(), true);
                            }
                            if (failureCount == 1) {
                                MAToast.makeText(_instance.get(), getResources().getString(R.string.str_failure_share_some_attachment),Toast.LENGTH_LONG);
                            } else {
                                MAToast.makeText(_instance.get(), getResources().getString(R.string.str_failure_share_some_attachments) + " " + failureCount + " " + getResources().getString(R.string.str_attachments), Toast.LENGTH_LONG);
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                setResult(shareResultCode);
                                handleBackKey();
                            }
                        } else {
                            progressDialog.setProgress("" + (failureCount + successCount + 1), "" + capturedList.size());
                        }
                    } else {
                        // Every item succeeded, so a success toast is shown and the share result
                        // is returned.
                        MAConversationCache.getInstance();
                        Log.d("", "storing lastmsg before size" + MAConversationCache.master.size());
                        if (MAConversationCache.getInstance().getConversationFromMaster(convId) == null) {
                            MAConversationCache.getInstance().addConversation(conversation, _instance.get(), true);
                            MAConversationCache.getInstance();
                            Log.d("", "storing lastmsg after size" + MAConversationCache.master.size());
                        }
                        if (capturedList.size() == 1) {
                            MAToast.makeText(_instance.get(), getResources().getString(R.string.str_success_share_attachment), Toast.LENGTH_LONG);
                        } else {
                            MAToast.makeText(_instance.get(), getResources().getString(R.string.str_success_share_attachments), Toast.LENGTH_LONG);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            setResult(shareResultCode);
                            handleBackKey();
                        }
                    }
                } else {
                    super.handleUI(msg);
                }
            }
        } else if (msg.what == 2) {
            // arg1 4 shows the string in obj as a header toast.
            if (msg.arg1 == 4) {
                String message = (String) msg.obj;
                Utility.showHeaderToast(_instance.get(), message, Toast.LENGTH_LONG);
            } else if (msg.arg1 == -180) {
                EngageMMessage engageMsg = (EngageMMessage) msg.obj;
                synchronized (PushHandler.imPushLock) {
                    String path = engageMsg.mfile.documentUrl;
                    try {
                        // The uploaded file name is whatever follows the last slash of the file
                        // record's document path.
                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                        String ackType = "";
                        if (engageMsg.messageAckType == 1) {
                            ackType = "&is_ack_required=true&ack_type=T";
                        } else if (engageMsg.messageAckType == 3) {
                            ackType = "&is_ack_required=true&ack_type=D";
                        }
                        if (engageMsg.messageAckType != 0) {
                            engageMsg.haveIAcked = true;
                        }
                        // Messages without text are uploaded straight into the conversation
                        String uploadURL = "";
                        if ((engageMsg.data == null) || (engageMsg.data.length == 0)) {
                            uploadURL = "https://" + Engage.domain + "." + Engage.url + "/fu?attachment_type=IM&felix_id=" + Engage.felixId + "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8") + "&upload_type=UFO&get_response=Y&conversation_id=" + conversation.id + ackType;
                        } else {
                            uploadURL = "https://" + Engage.domain + "." + Engage.url + "/fu?attachment_type=IM&felix_id=" + Engage.felixId + "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8") + "&upload_type=UFO&get_response=Y";
                        }
                        Log.d(TAG, "handleUI  uploadURL " + uploadURL);
                        String[] params = {uploadURL, path, "DEADBEEF", fileName};
                        // Upload transaction type 32, with this activity as listener and the
                        // message as extra info. OnUploadStarted and onUploadFileHandled receive
                        // its progress.
                        UploadTransaction uploadTransaction = new UploadTransaction(32, params, _instance.get(), engageMsg);
                        TransactionQManager.getInstance().addUploadAttToQueue(uploadTransaction);
                        // Status 0 is set only after queuing succeeded; an exception while
                        // building the URL skips queuing and leaves the status unchanged.
                        engageMsg.ackStatus = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                super.handleUI(msg);
            }
        } else {
            super.handleUI(msg);
        }
    }
    @Override
    public void messageAckUpdated(final EngageMMessage message, int flag) {
        if (message == null || message.conv == null || message.conv.id == null || conversation == null
                || conversation.id == null || !(message.conv.id.equals(conversation.id))) {
            return;
        }

        if(progressDialog != null){
            progressDialog.dismiss();
        }

        failureCount++;
        if (conversation != null) {
            message.isDeleted = true;
            conversation.convers.remove(message.id);
            if (conversation.convers.size() > 0) {
                conversation.lastMessage = (MMessage) conversation.convers.get(conversation.convers.size() - 1);
            }
            Thread thread = new Thread() {
                @Override
                public void run() {
                    MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, message.id);
                }
            };
            thread.start();
        }

        Message msg = mHandler.obtainMessage(1, 12, 4, getResources()
                .getString(R.string.EXP_MALFORMED_URL));
        mHandler.sendMessage(msg);

    }

    /**
     * Marks the video as broken, shows a toast and clears the VideoView to a black background.
     * Returning true tells MediaPlayer the error was handled, so the completion listener is not
     * called for it.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            videoError = true;
            MAToast.makeText(_instance.get(), R.string.str_video_pay_error, Toast.LENGTH_LONG);
            if(videoView != null) {
                videoView.stopPlayback();
                savedVideoPosition = -1;
                videoView.setBackgroundDrawable(null);
                videoView.setVideoURI(null);
                videoView.setBackgroundColor(_instance.get().getResources().getColor(R.color.black));
            }
            return true;
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user move the audio position; progress set by the polling runnable
        // passes through without seeking.
        if ((mediaPlayer != null) && fromUser) {
            mediaPlayer.seekTo(progress);
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void seekTo(int pos) {
    }
    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }
    @Override
    public int getBufferPercentage() {
        return 0;
    }
    @Override
    public boolean canPause() {
        return false;
    }
    @Override
    public boolean canSeekBackward() {
        return false;
    }
    @Override
    public boolean canSeekForward() {
        return false;
    }
    @Override
    public int getAudioSessionId() {
        return 0;
    }
    @Override
    public void pause() {
        savedVideoPosition = videoView.getCurrentPosition();
    }
    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }
    @Override
    public int getDuration() {
        return videoView.getDuration();
    }
    @Override
    public void start() {
        savedVideoPosition = -1;
    }
    @Override
    public void OnUploadStarted(Object tObj, Object viewId) {
        ThreadTask threadTask = (ThreadTask) tObj;
        Object object = threadTask.threadModel.getTransaction().extraInfo;
        if ((object != null) && (object instanceof EngageMMessage)) {
            EngageMMessage engageMsg = (EngageMMessage) object;
            int thisViewId = (Integer) viewId;
            engageMsg.mfile.fileUploadStatus = 1;
            engageMsg.viewId = thisViewId;
            engageMsg.task = threadTask;
        }
    }

    @Override
    public void OnUploadFailure(String filePath) {
        // These upload callbacks only log.
        Log.d(TAG, "OnUploadFailure() : BEGIN");
        Log.d(TAG, "OnUploadFailure() : END");
    }
    @Override
    public void OnUploadCancel() {
        Log.d(TAG, "OnUploadCancel() : BEGIN");
        Log.d(TAG, "OnUploadCancel() : END");
    }
    @Override
    public void OnUploadSuccess(Object object) {
        Log.d(TAG, "OnUploadSuccess() : BEGIN");
        Log.d(TAG, "OnUploadSuccess() : END");
    }
    @Override
    protected void onPause() {
        // Drops the settings and feed-count listeners, pauses audio without clearing
        // isAudioPlaying and saves and suspends the video, so callOnResume can restore both.
        // Errors are logged and super.onPause still runs.
        try {
            unRegisterIMsettingsChange();
            unRegisterFeedCountListener();
            if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playImage.setImageResource(R.drawable.play_purple);
            }

            if (videoView != null) {
                savedVideoPosition = videoView.getCurrentPosition();
                videoView.suspend();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG, "onServiceStartCompleted() : BEGIN ");
        // Runs the setup that onCreate, onStart and onResume skipped while the push service was
        // not ready, in lifecycle order.
        super.onServiceStartCompleted();
        callOnCreate();
        callOnStart();
        callOnResume();
        Log.d(TAG, "onServiceStartCompleted() : END ");
    }

    @Override
    public void showProgressDialog() {
        // The dialog is shown only while the base activity instance is still alive.
        if (UiUtility.isActivityAlive(BaseActivity.baseIntsance.get())) {
            progressDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and resume do their work only while the push service runs; otherwise
        // onServiceStartCompleted performs it.
        if (PushService.isRunning) {
            callOnStart();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (PushService.isRunning) {
            registerIMsettingsChange(_instance.get());
            callOnResume();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Camera and audio captures return 2012 with no data and consume the key. A new-version
        // upload returns RESULT_CANCELED and then falls through to the base handling. Other flows
        // save the caption and return the list with isFromAttachment false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromCamera || fromAudio) {
                setResult(2012, null);
                handleBackKey();
                return true;
            } else if(fromUploadNewVersion){
                setResult(RESULT_CANCELED);
                handleBackKey();
            }
            else {
                if (capturedList.size() > 0) {
                    int currentIndex = Integer.parseInt(attachmentLayout.getTag().toString());
                    String captionText = ((EditText)findViewById(R.id.caption)).getText().toString();
                    ((CustomGalleryItem) capturedList.get(currentIndex)).caption = captionText;
                    if(fromUploadFile && (!Utility.isCurrentSever(_instance.get()))) {
                        for (int i = 0; i < capturedList.size(); i++) {
                            ((CustomGalleryItem) capturedList.get(i)).caption = captionText;
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("captured_list", capturedList);
                intent.putExtra("isFromAttachment", false);
                if (fromShare) {
                    setResult(AttachmentPreviewActivity.REQ_CODE_BACK, intent);
                } else {
                    setResult(2012, intent);
                }
                handleBackKey();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void updateWhatsNewChats() {}
    @Override
    public void updateCounts() {}
    @Override
    protected void onStop() {
        super.onStop();
        // Clears the ack and push receivers that callOnStart registered.
        Cache.setIMsgAckNotifier(null);
        if (PushService.getPushService() != null) {
            PushService.getPushService().unRegisterPushNotifier(_instance.get());
        }
    }
    /**
     * Cache holds a single IM-settings listener, so registering replaces any earlier one and
     * unregistering clears it for everyone.
     */
    public void registerIMsettingsChange(IMSettingsPushNotifier listener) {
        Cache.imSettingNotifier = listener;
    }
    public void unRegisterIMsettingsChange() {
        Cache.imSettingNotifier = null;
    }
    @Override
    public void settingChange(HashMap msgReceived) {
        if ((msgReceived != null) && msgReceived.containsKey("data")) {
            EngageMMessage msg = (EngageMMessage) msgReceived.get("data");
            if (msg != null && msg.conv != null && msg.conv == conversation) {
                isImSettingChanged = true;
                if(!(conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN)) &&
                        !(conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))){
                    msg.conv.imPermission = Constants.ONLY_ADMIN;
                    RequestUtility.sendOCGetConversationsRequest(_instance.get(), 0, _instance.get(), "0", getIHttpTransactionListener());
                }
            }
        }
    }
    @Override
    public void gotPush(HashMap hashmap) {
        try {
            Log.d(TAG, "gotPush() BEGIN " + hashmap);
            if ((hashmap != null) && hashmap.containsKey("pushType")) {
                // In share mode, push type 9 counts one item as sent and reports it to handleUI;
                // other push types are ignored, and errors are only logged.
                int code = ((Integer) hashmap.get("pushType")).intValue();
                if (code == 9) {
                    if(fromShare) {
                        successCount++;
                        Message success = mHandler.obtainMessage(1, 12, 3, "");
                        mHandler.sendMessage(success);
                    }
                }
            }
            Log.d(TAG, "gotPush() END ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
