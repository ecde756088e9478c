package com.ms.engage.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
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
import com.ms.engage.service.AudioExoService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ChatCustomEditText;
import com.ms.engage.widget.WaveFormView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

/**
 * Chat compose screen. Each method that reads _instance casts its referent to Context, Activity,
 * View.OnClickListener or MediaRecorder.OnInfoListener, so _instance must point at this activity.
 */
@SuppressLint("InflateParams,ClickableViewAccessibility,ApplySharedPref")
public class MAComposeScreen extends ProjectBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener,
		IPushNotifier, IHttpResponseListener, ITypingTimeoutListener,
		IGotColleagueDetailsNotifier, IMsgAckUpdateNotifier, IMsgDeliveryStatusPollNotifier,
        IUpdateFeedCountListener, MediaRecorder.OnInfoListener, IGotConversationsListener, IMSettingsPushNotifier, SpecialMessageAdapter.OnSpecialMenuItemClickListener, MessageListRecyclerView.EffectAnimationListener, ChatCustomEditText.OnRichContentInsertedListener, OnComposeActionTouch {

    View rootView;
    private BottomSheetBehavior bottomSheetBehavior;
    protected WeakReference _instance;
    private BottomSheetBehavior attachmentSheetBehavior;
    protected MessageListRecyclerView adapter;
    protected View chatHeaderView;
    protected EngageUser colleague;
    protected String colleagueFelixID;
    public MConversation conv;
    private MediaRecorder mediaRecorder;
    private File recordingFile;
    private SeekBar progressBar;
    private WaveFormView waveForm;
    private boolean isRecording;
    private Chronometer recordingTimer;
    private Camera camera;
    EmptyRecyclerView messageRecyclerView;
    boolean isRecordingActive;
    private final Handler recordHandler;
    protected boolean isDelete;
    private int pendingCount;
    Handler uiHandler;
    boolean stateFlag;
    private Runnable pendingRunnable;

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
                            if (Build.VERSION.SDK_INT > 23) {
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
        activity.handleViewClick();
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
}
