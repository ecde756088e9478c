package com.ms.engage.ui;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomDrawable;
import com.ms.engage.Cache.CustomGalleryItem;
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
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;

import org.jetbrains.annotations.NotNull;

/**
 * Lint checks for null-root inflation, touch listeners without performClick, and SharedPreferences
 * commit() are silenced class-wide, so new code here gets no warnings for them either.
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        IPushNotifier, IHttpResponseListener, ITypingTimeoutListener, IGotColleagueDetailsNotifier,
        IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier, IUpdateFeedCountListener,
        MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier,
        SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationListener,
        ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {

    private Dialog optionsDialog;
    private SimpleDraweeView profileImageView;
    private Dialog confirmDialog;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * The referent is cast to Context, BaseActivity, MAComposeScreen and View.OnTouchListener
     * below, so it must point to an object of all those types while any of these tasks or
     * listeners run.
     */
    protected WeakReference _instance;
    private BottomSheetBehavior attachmentSheetBehavior;
    private MediaRecorder mediaRecorder;
    private File recordingFile;
    private Chronometer recordingTimer;
    EmptyRecyclerView messageRecyclerView;
    boolean isInitialized;
    private int pendingCount;
    private int audioSlot;
    Handler uiHandler;
    private String audioFilePath;
    private boolean isUpdatePending;
    Handler errorHandler;

    /**
     * LinearLayoutManager that catches IndexOutOfBoundsException thrown while laying out children.
     */
    private class SafeLinearLayoutManager extends LinearLayoutManager {
        public SafeLinearLayoutManager(Context context) {
            super(context);
        }

        /**
         * An IndexOutOfBoundsException during layout is logged, not rethrown, and this layout pass
         * is dropped.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // The list field may not be assigned yet; the ScrollToEndRunnable is posted, so it
                // runs only after this layout call returns.
                if (messageRecyclerView != null) {
                    messageRecyclerView.post(new ScrollToEndRunnable(this, 0));
                }
                Log.w("MRV", "IndexOutOfBoundsException");
            }
        }
    }



    /**
     * Runs fetchOldMessages2 off the main thread; any exception is printed and swallowed, so
     * onPostExecute still runs with a null result.
     */
    private class ChatDataLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            Log.d("MAComposeScreen", "GetChatDataTask doInBackground() BEGIN");
            try {
                fetchOldMessages2(MAComposeScreen.this);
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
     * MIME types get a cached thumbnail, but sendAttachment3 runs for every item.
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

                    bmpDrawable = new BitmapDrawable(((MAComposeScreen) _instance.get()).getResources(), mThumbnailBitmap);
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
            sendAttachment3(galleryItem);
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
            if (v.getId() == R.ViewIds.start_audio_recording) {
                // Without permission it only asks, through the parent activity when hosted in one,
                // and consumes the long click without recording.
                if (!PermissionUtil.checkAudioPermission((Context) _instance.get())) {
                    PermissionUtil.askAudioPermission((BaseActivity) (getParent() == null ? _instance.get() : getParent()));
                    return true;
                } else {
                    setupRecordingLayout(MAComposeScreen.this);
                    onLongClickStartRecordingAudio(MAComposeScreen.this);
                    dragViewRef = findViewById(R.ViewIds.invisible_audio);
                    dragViewRef.setTag("audio");
                }
            } else if (v.getId() == R.ViewIds.start_video_recording) {
                if (!PermissionUtil.checkVideoPermission((BaseActivity) _instance.get())) {
                    PermissionUtil.askVideoPermission((BaseActivity) (getParent() == null ? _instance.get() : getParent()));
                    return true;
                } else {
                    showVideoRecordingLayout(MAComposeScreen.this);
                    onLongClickStartRecordingVideo(MAComposeScreen.this);
                    dragViewRef = findViewById(R.ViewIds.invisible_video);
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
        ImageView videoButton = (ImageView) findViewById(R.ViewIds.start_video_recording);
        ImageView audioButton = (ImageView) findViewById(R.ViewIds.start_audio_recording);
        TextView audioDeleteLabel = (TextView) findViewById(R.ViewIds.txt_audio_delete);
        TextView videoDeleteLabel = (TextView) findViewById(R.ViewIds.txt_video_delete);

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();

            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    if (v.getId() == R.ViewIds.invisible_video) {
                        audioDeleteLabel.setSelected(false);
                        audioDeleteLabel.setText(R.string.str_drag_to_cancel);
                    } else if (v.getId() == R.ViewIds.invisible_audio) {
                        videoDeleteLabel.setText(R.string.str_drag_to_cancel);
                        videoDeleteLabel.setSelected(false);
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // The audio controls react only when pendingCount is 0 and the event view is
                    // invisible_video. The video controls react only when pendingCount equals
                    // audioSlot and the view is invisible_audio.
                    if (pendingCount == 0 && v.getId() == R.ViewIds.invisible_video) {
                        // Red filter and half alpha show that releasing here cancels; the branches
                        // below restore full alpha and clear the filter.
                        audioDeleteLabel.setSelected(true);
                        audioDeleteLabel.setText(R.string.str_cancel_recording);
                        ((ImageView) findViewById(R.ViewIds.img_delete_audio)).setColorFilter(ContextCompat.getColor((Context) _instance.get(), R.color.red));
                        audioButton.setImageResource(R.drawable.audio_talk);
                        audioButton.setAlpha(0.5f);
                    } else if (pendingCount == audioSlot && v.getId() == R.ViewIds.invisible_audio) {
                        videoDeleteLabel.setSelected(true);
                        videoDeleteLabel.setText(R.string.str_cancel_recording);
                        ((ImageView) findViewById(R.ViewIds.img_delete_video)).setColorFilter(ContextCompat.getColor((Context) _instance.get(), R.color.red));
                        videoButton.setImageResource(R.drawable.video_talk);
                        videoButton.setAlpha(0.5f);
                    } else if (pendingCount == 0 && v.getId() == R.ViewIds.invisible_audio) {
                        ((ImageView) findViewById(R.ViewIds.img_delete_audio)).clearColorFilter();
                        audioButton.setImageResource(R.drawable.audio_pressed);
                        audioButton.setAlpha(1.0f);
                    } else if (pendingCount == audioSlot && v.getId() == R.ViewIds.invisible_video) {
                        ((ImageView) findViewById(R.ViewIds.img_delete_video)).clearColorFilter();
                        videoButton.setImageResource(R.drawable.video_pressed);
                        videoButton.setAlpha(1.0f);
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Nothing to do while the drag moves
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    if (pendingCount == 0 && v.getId() == R.ViewIds.invisible_video) {
                        audioDeleteLabel.setText(R.string.str_drag_to_cancel);
                        audioDeleteLabel.setSelected(false);
                        ((ImageView) findViewById(R.ViewIds.img_delete_audio)).clearColorFilter();
                        audioButton.setImageResource(R.drawable.audio_pressed);
                        audioButton.setAlpha(1.0f);
                    } else if (pendingCount == audioSlot && v.getId() == R.ViewIds.invisible_audio) {
                        videoDeleteLabel.setText(R.string.str_drag_to_cancel);
                        videoDeleteLabel.setSelected(false);
                        ((ImageView) findViewById(R.ViewIds.img_delete_video)).clearColorFilter();
                        videoButton.setImageResource(R.drawable.video_pressed);
                        videoButton.setAlpha(1.0f);
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    // If the timer already reads the completed text, recording has ended and the
                    // file is deleted. Otherwise the recorder is stopped with false.
                    if (pendingCount == 0 && v.getId() == R.ViewIds.invisible_video) {
                        if (recordingTimer.getText().toString().equalsIgnoreCase(getString(R.string.completed))) {
                            // Delete audio if any
                            if (recordingFile.exists()) {
                                recordingFile.delete();
                            }
                            animateDeleteIcon(true);
                        } else {
                            stopAudioRecording4(MAComposeScreen.this, false);
                        }
                    } else if (pendingCount == audioSlot && v.getId() == R.ViewIds.invisible_audio) {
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
                    if (pendingCount == 0 && v.getId() == R.ViewIds.invisible_video) {
                        ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                        if (recordingTimer.getText().toString().equalsIgnoreCase(getString(R.string.completed))) {
                            // An empty audio file is never sent; the video path only checks that
                            // the file exists.
                            if (recordingFile.exists() && recordingFile.length() != 0) {
                                sendAudioRecording();
                                // An empty Message goes to errorHandler after every send or stop
                                // on this path.
                                Message message = new Message();
                                errorHandler.sendMessage(message);
                            }
                        } else if (mediaRecorder != null) {
                            stopAudioRecording4(MAComposeScreen.this, true);
                            Message message = new Message();
                            errorHandler.sendMessage(message);
                        }
                    } else if (pendingCount == audioSlot && v.getId() == R.ViewIds.invisible_audio) {
                        ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                        if (recordingTimer.getText().toString().equalsIgnoreCase(getString(R.string.completed))) {
                            if ((new File(audioFilePath)).exists()) {
                                sendVideoRecording();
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

    public static final int RESULT_SPECIAL_EFFECT_PREVIEW;

    /**
     * params[0] is an ArrayList: index 1 title, 2 URI list, 3 Boolean flag, 4 file paths, 5
     * Integer mode; index 0 is not read.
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
            title = (String) data.get(1);
            // The URI list is the caller's object, so each decrypted file's URI is appended to
            // that list, after any it already held.
            uris = (ArrayList) data.get(2);
            flag = (Boolean) data.get(3);
            filePaths = (ArrayList) data.get(4);
            mode = (Integer) data.get(5);

            for (int i = 0; i <= filePaths.size() - 1; i++) {
                File originalFile = new File((String) filePaths.get(i));
                File decryptedFile = new File(FileUtility.dycripFile(originalFile, ((Context) _instance.get())));
                Uri urI = Build.VERSION.SDK_INT > 23 ? Utility.getFileProvider((Context) _instance.get(), decryptedFile) : Uri.fromFile(decryptedFile);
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
            findViewById(R.ViewIds.compose_btn).setVisibility(View.GONE);
        } else {
            if (getParent() != null) {
                findViewById(R.ViewIds.compose_btn).setVisibility(View.VISIBLE);
                findViewById(R.ViewIds.compose_btn).setOnTouchListener((View.OnTouchListener) _instance.get());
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

                profileImageView = (SimpleDraweeView) vi.findViewById(R.ViewIds.profile_image);
            }

            ((GenericDraweeHierarchy) profileImageView.getHierarchy())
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
            ((GenericDraweeHierarchy) profileImageView.getHierarchy())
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
                holder.title = (TextView) row.findViewById(R.ViewIds.option_text_id);
                holder.img = (ImageView) row.findViewById(R.ViewIds.option_icon_id);
                holder.arrView = (ImageView) row.findViewById(R.ViewIds.arrow);
                holder.subTitleView = (TextView) row.findViewById(R.ViewIds.option_subtext_view);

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
