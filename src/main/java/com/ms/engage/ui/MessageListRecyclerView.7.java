package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import java.util.ArrayList;
import java.util.Timer;
import java.util.Vector;
import ms.imfusion.model.MConversation;

public class MessageListRecyclerView extends RecyclerView.Adapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier {
    protected Context context;
    private boolean audioPlaying;
    protected Activity activity;
    /**
     * The list starts with capacity 1 and grows 100 slots at a time.
     */
    protected Vector messageList = new Vector(1, 100);
    protected MConversation chat;
    EmptyRecyclerView recyclerView;
    Timer playbackTimer;
    private LinearLayoutManager layoutManager;
    private ArrayList toBeDeletedMessages;
    int selectedIndex;
    private boolean hasHeader = false;
    private boolean isAutoPlay = false;
    private MediaPlayer mediaPlayer;
    View playingView;
    Rect visibleRect;

    @Override
    public int getItemViewType(int position) {
        if (this.hasHeader) {
            if (position == 0) {
                // Position 0 is the header only when hasHeader is set. Otherwise position 0 is a
                // message.
                return 19;
            }
        }
        EngageMMessage message = this.getItem(position);
        // A file type of 0 is reported as view type 7, so 0 is never returned.
        if (message.bubbleUIFileType == 0)
            return 7;
        else
            return message.bubbleUIFileType;
    }

    public EngageMMessage getLastItem() {
        // On an empty list the index is -1, and Vector.get throws.
        return (EngageMMessage) messageList.get(messageList.size() - 1);
    }

    public ArrayList getToBeDeleteMessage() {
        return toBeDeletedMessages;
    }

    public int getVisibilityPercents() {
        int percents = 100;
        visibleRect = new Rect();
        // playingView must be set before this is called.
        playingView.getLocalVisibleRect(visibleRect);
        int height = playingView.getHeight();
        if (visibleRect.top > 0) {
            // Multiplying before dividing keeps integer precision. Example: height 200, top 50
            // gives 100*150/200 = 75.
            percents = 100 * (height - visibleRect.top) / height;
        } else {
            Log.e("", "viewIsPartiallyHiddenBottom: viewIsPartiallyHiddenBottom");
            if (visibleRect.bottom > 0 && visibleRect.bottom < height) {
                // A view cut off at the bottom, with bottom 80 of height 200, gives 40. A fully
                // visible view keeps 100.
                percents = 100 * visibleRect.bottom / height;
            }
        }
        return percents;
    }

    protected void handleDownloadCancelFlow(View view) {
        if (view.getTag() != null && view.getTag() instanceof EngageMMessage) {
            EngageMMessage message = (EngageMMessage) view.getTag();
            TransactionQManager.getInstance().removeDownloadMessage(message);
        }
    }

    protected void handleDownloadFlow(View view) {

        if ((view instanceof ImageView || view instanceof LinearLayout || view instanceof WaveFormView) && view.getTag() != null && view.getTag() instanceof EngageMMessage) {
            if (recyclerView != null) {
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                ((MAComposeScreen) activity).index = layoutManager.findFirstVisibleItemPosition();
            }
            EngageMMessage message = (EngageMMessage) view.getTag();
            // With Box storage enabled, every attachment opens in the web viewer and the stream
            // and download handling below is skipped.
            if (Utility.isBoxStorageEnabled(context)) {
                if (message.mfile == null) {
                    MAToast.makeText(context, context.getResources().getString(R.string.EXP_MALFORMED_URL), 1);
                    return;
                } else {
                    Intent intent = new Intent(context, MAWebView.class);
                    intent.putExtra("url", "https://" + Engage.domain + "." + Engage.url + "/mobile/files/box_viewer?file_id=" + message.mfile.id);
                    intent.putExtra("title", message.mfile.name);
                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                        ((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
            }
            if (Utility.canStream(message.mfile)) {
                String videoSource = message.mfile.docPreviewUrl;
                if (null == videoSource || videoSource.length() == 0) {
                    message.isVideoConversionShow = true;
                } else {
                    // The current state is read before the reset below, because the reset may
                    // clear this message's flag too. Reading it afterwards would lose whether it
                    // was playing.
                    boolean isPlaying = message.isPlaying == 1;
                    selectedIndex = 2;
                    // While auto play is on, only the video flags are reset.
                    if (isAutoPlay) {
                        resetVideoAudioFlag();
                    } else {
                        resetAllAudioFlag();
                    }
                    // The toggle works like this: playing (1) becomes 2; otherwise auto play sets
                    // 0 and manual play sets 1.
                    if (isPlaying) {
                        message.isPlaying = 2;
                    } else if (isAutoPlay) {
                        message.isPlaying = 0;
                    } else {
                        message.isPlaying = 1;
                    }
                }
                notifyDataSetChangedSafely();
            } else {
                // The shared cache entry is preferred over the message's own file. A missing entry
                // is filled from the message, so later lookups return the same object.
                MFile mfile = (MFile) DocsCache.masterDocsList.get(message.mfile.id);

                if (mfile == null) {
                    mfile = message.mfile;
                    DocsCache.masterDocsList.put(mfile.id, mfile);
                }

                int playTime = 0;
                // An image opens directly only when it is downloaded and has a local view path.
                // Any other image takes the download branch at the end.
                if (mfile.contentType != null && mfile.contentType.startsWith("image") && null != mfile.localStorageViewPath && mfile.localStorageViewPath.length() > 0 && mfile.isDownloaded) {
                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                        ((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
                    }
                    if (PermissionUtil.checkStoragePermission(context)) {
                        FileUtility.openAttachmentWithFileFormat(mfile.localStorageViewPath, FileUtility.getExtentionOfFile(mfile.name),
                                context, 0, null,mfile.contentType);
                    } else {
                        // This cast requires context to be a BaseActivity.
                        PermissionUtil.askStorageStatePermission((BaseActivity) context);
                    }
                    return;
                } else if (mfile.contentType != null && mfile.contentType.contains("audio")) {
                    // Audio plays only from a local copy. Without one, it is queued for download
                    // first.
                    if (mfile.localStorageDownloadedPath != null && !mfile.localStorageDownloadedPath.isEmpty()) {
                        if (message.isPlaying == 1) {
                            // The position is captured before the reset and stopAudioPlay, so a
                            // later resume can start from message.playtime. If the player is null,
                            // playback restarts from 0.
                            playTime = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
                            if (isAutoPlay) {
                                resetVideoAudioFlag();
                            } else {
                                resetAllAudioFlag();
                            }
                            message.isPlaying = 2;
                            message.playtime = playTime;
                            stopAudioPlay(true);
                        } else if (message.isPlaying == 2) {
                            if (isAutoPlay) {
                                resetVideoAudioFlag();
                            } else {
                                resetAllAudioFlag();
                            }
                            if (isAutoPlay) {
                                resetVideoAudioFlag();
                            } else {
                                resetAllAudioFlag();
                            }
                            message.isPlaying = 1;
                        } else {
                            if (isAutoPlay) {
                                resetVideoAudioFlag();
                            } else {
                                resetAllAudioFlag();
                            }
                            message.isPlaying = 1;
                        }
                        notifyDataSetChangedSafely();
                    } else {
                        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                            ((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
                        }
                        if (PermissionUtil.checkStoragePermission(context)) {
                            DownloadTransaction downloadObj = getDownloadFileTransaction(message, null, false);
                            TransactionQManager.getInstance().addDownloadAttToQueue(downloadObj, chat);
                        } else {
                            PermissionUtil.askStorageStatePermission((BaseActivity) context);
                        }
                    }
                } else {
                    if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                        ((BaseActivity) BaseActivity.baseIntsance.get()).isActivityPerformed = true;
                    }
                    if (PermissionUtil.checkStoragePermission(context)) {
                        DownloadTransaction downloadObj = getDownloadFileTransaction(message, null, false);
                        TransactionQManager.getInstance().addDownloadAttToQueue(downloadObj, chat);
                    } else {
                        PermissionUtil.askStorageStatePermission((BaseActivity) context);
                    }
                }
            }
        }
    }

    protected void handleUploadCancelFlow(View view) {
        if (view.getTag() != null && view.getTag() instanceof EngageMMessage) {
            EngageMMessage message = (EngageMMessage) view.getTag();
            TransactionQManager.getInstance().removeMessage(message);
        }
    }

    public void link(MediaPlayer player) {
        if (PermissionUtil.checkAudioPermission(this.context)) {
            // Without audio permission, no visualizer or timer is created and the permission is
            // requested instead.
            Visualizer mVizualizer = new Visualizer(player.getAudioSessionId()); // getAudioSessionId() is a method from MediaPlayer Class
            mVizualizer.setScalingMode(Visualizer.SCALING_MODE_AS_PLAYED);
            mVizualizer.setEnabled(false);
            // Visualizer only accepts a capture-size change while disabled, hence the disable,
            // set, enable order. Index 0 of the range is the smallest supported size.
            mVizualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            mVizualizer.setEnabled(true);
            playbackTimer = new Timer();
            // VisualizerTask runs immediately and then every 100 ms until playbackTimer is
            // cancelled.
            playbackTimer.scheduleAtFixedRate(new VisualizerTask(this, mVizualizer), 0, 100);
        } else {
            PermissionUtil.askAudioPermission((BaseActivity) this.activity);
        }
    }

    public void notifyListItemChanged(EngageMMessage message) {
        Log.d("MessageListRecyclerView", "notifyListItemChanged:BEGIN");
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int pos = -1;
        // Only on-screen holders are scanned, and the start is the first completely visible item,
        // so a partly hidden top row is missed. Matching is by reference, and the last match wins.
        for (int pos1 = firstVisibleItemPosition; pos1 <= lastVisibleItemPosition; pos1++) {
            final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pos1);
            if (viewHolder != null) {
                View view = viewHolder.itemView;
                EngageMMessage msg = (EngageMMessage) view.getTag();
                if (msg == message) {
                    pos = pos1;
                }
            }
        }
        if (pos != -1) {
            Log.d("MessageListRecyclerView", "Pos is===>" + pos);
            int finalPos = pos;

            recyclerView.post(new Runnable() {
                public void run() {
                    // The change is posted because notifying during a layout pass is not allowed.
                    // If layout is still running when the post executes, this update is skipped.
                    if (!recyclerView.isComputingLayout()) {
                        notifyItemChanged(finalPos);
                    }
                }
            });


        } else {
            // A message that is not on screen falls back to a full refresh.
            notifyDataSetChangedSafely();
        }
        Log.d("MessageListRecyclerView", "notifyListItemChanged:END");
    }

    public void notifyListItemChangedForPlayer() {
        Log.d("MessageListRecyclerView", "notifyListItemChanged:BEGIN");
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int pos = -1;
        for (int pos1 = firstVisibleItemPosition; pos1 <= lastVisibleItemPosition; pos1++) {
            final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pos1);
            if (viewHolder != null) {
                View view = viewHolder.itemView;
                EngageMMessage msg = (EngageMMessage) view.getTag();
                // Types 16 and 15 are picked only while playing (isPlaying 1), but types 18 and 17
                // are always forced to 2.
                if (msg != null && msg.isPlaying == 1 && (msg.bubbleUIFileType == 16 || msg.bubbleUIFileType == 15)) {
                    pos = pos1;
                } else if (msg != null && (msg.bubbleUIFileType == 18 || msg.bubbleUIFileType == 17)) {
                    msg.isPlaying = 2;
                    pos = pos1;
                }

                if (pos != -1) {
                    Log.d("MessageListRecyclerView", "Pos is===>" + pos);
                    stopAudioPlay(false);
                    releasePlayer();
                    int finalPos = pos;
                    recyclerView.post(new Runnable() {
                        public void run() {
                            if (!recyclerView.isComputingLayout()) {
                                notifyItemChanged(finalPos);
                            }
                        }
                    });
                }
            }
        }

        Log.d("MessageListRecyclerView", "notifyListItemChanged:END");
    }
}
