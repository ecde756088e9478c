/*
 * Records a voice clip into a temp file and hands it to the attachment preview screen. The record
 * button's tag holds a string resource id that decides whether a tap starts a recording or stops
 * and sends it; a four-minute cap makes onInfo send the clip on its own. Sending packs the file
 * into a CustomGalleryItem and starts AttachmentPreviewActivity with request code 1.
 * onActivityResult then either passes the result back and finishes, leaves the screen, or clears
 * the list to record again on result code 2012. View setup in callOnCreate and callOnStart runs
 * from onCreate and onStart only when PushService is already running, otherwise from
 * onServiceStartCompleted.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AudioRecordingForAttachment extends EngageBaseActivity implements OnInfoListener {

    /**
     * Items handed to the preview screen; emptied when the preview returns result code 2012.
     */
    private final ArrayList<CustomGalleryItem> capturedList = new ArrayList<>();
    private ImageView micImage, micImageInside;
    private ImageButton recordButton;
    private MediaRecorder mediaRecorder;
    private File audioFile;
    private Chronometer recordTimer;
    /**
     * System.nanoTime() captured when a recording starts; sendRecordedAudio subtracts it from the
     * stop time to get the clip length.
     */
    private long recordStartTime = 0;
    /**
     * Copied from the launching intent's extras in callOnCreate and forwarded to the preview
     * screen.
     */
    private boolean isChat, fromMediaUpload;
    private String convId = "";
    MAToolBar toolBar;
    /**
     * Weak reference to this activity, set first in onCreate and used throughout as the Context,
     * the Activity and the click and info listener.
     */
    protected WeakReference _instance;
    /**
     * Set from the data of a 2012 result; while true and the list is non-empty, back and cancel
     * only reset the recorder view instead of leaving.
     */
    private boolean isFromAttachment = false;
    /**
     * Read from the extras and sent with the first preview only; sendRecordedAudio sets it to null
     * afterwards, so later sends omit the extra.
     */
    private String defaultMessage = "";

    /**
     * True only between a successful start() in onClick and stopAudioRecording; onKeyDown uses it
     * to decide whether to show the discard dialog.
     */
    private boolean isRecording;

    /**
     * Dialog shown by the back key while recording; its yes and no buttons come back through
     * onClick.
     */
    AppCompatDialog discardDialog;

    /**
     * Does nothing while no recorder exists. Exceptions from stop() are only logged, so exit paths
     * that call this still go on to finish. The recorder is released and the field cleared even
     * when stop() fails, so repeated calls are harmless.
     */
    private void stopAudioRecording() {
        Log.d("AudioRecordingForAttachment", "stopAudioRecording() - START ");
        try {
            if (mediaRecorder != null) {
                Log.d("AudioRecording", "Stop Audio Recording!!!");
                try {
                    mediaRecorder.stop();
                } finally {
                    mediaRecorder.release();
                    mediaRecorder = null;
                    isRecording = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("AudioRecordingForAttachment", "stopAudioRecording() - END ");
    }

    /**
     * Sets the header title to the voice message string for chats and the audio string otherwise.
     * It reads toolBar, so it must run after callOnCreate.
     */
    private void callOnStart() {
        TextView headerTitleTextView = (TextView) toolBar.getTitleView();
        if (isChat) {
            headerTitleTextView.setText(getString(R.string.voice_message));
        } else {
            headerTitleTextView.setText(getString(R.string.audio));
        }
    }

    /**
     * Sets the base class's isActivityPerformed flag before finishing, as the other exits in this
     * class do, then plays the slide-to-bottom transition.
     */
    private void handleBackKey() {
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransitionToBottom((Activity) _instance.get());
    }

    /**
     * Returns the screen to idle: the recorder is stopped and released, the timer halts and
     * rewinds to zero, the spinning ring is hidden, and the tag goes back to tap_to_record so the
     * next tap starts a new recording. Used after a failed start, on pause, and by back or cancel
     * after a return from the preview.
     */
    private void resetRecordingView() {
        stopAudioRecording();
        recordTimer.stop();
        micImage.setVisibility(View.GONE);
        micImageInside.setVisibility(View.VISIBLE);
        recordTimer.setTextColor(getResources().getColor(R.color.gray_holo_light));
        micImage.setAnimation(null);
        micImageInside.setImageResource(R.drawable.icon_audio_mic);
        recordButton.setTag(Integer.valueOf(R.string.tap_to_record));
        recordButton.setImageResource(R.drawable.capture);
        recordTimer.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Stops the recorder, builds one gallery item for the finished file and opens the preview with
     * it. Called from the stop tap and from onInfo when the four-minute cap is reached.
     */
    private void sendRecordedAudio() {
        stopAudioRecording();
        recordTimer.stop();

        final CustomGalleryItem item = new CustomGalleryItem();

        // The length comes from nanoTime deltas rather than the Chronometer, so it counts from
        // just before the recorder was set up in onClick.
        final long timeStartStop = System.nanoTime();
        final long diffStartStopTime = timeStartStop - recordStartTime;
        final long diffInSeconds = TimeUnit.SECONDS.convert(diffStartStopTime, TimeUnit.NANOSECONDS);

        String duration;
        long timeInSec = TimeUnit.SECONDS.convert(diffStartStopTime, TimeUnit.NANOSECONDS);
        // Readable duration: 42 s gives "00:42 sec", and 75 s gives 75 / 60 = 1 and 75 % 60 = 15,
        // so "01:15 min". Both branches print minutes and seconds; only the suffix differs.
        if (timeInSec >= 60) {
            timeInSec = TimeUnit.SECONDS.convert(diffStartStopTime, TimeUnit.NANOSECONDS);
            long timeInMin = TimeUnit.MINUTES.convert(diffStartStopTime, TimeUnit.NANOSECONDS);
            if (timeInMin > 60) {
                duration = String.format("%02d:%02d", timeInSec / 60, timeInSec % 60) + " hrs";
            } else {
                duration = String.format("%02d:%02d", timeInSec / 60, timeInSec % 60) + " min";
            }
        } else {
            duration = String.format("%02d:%02d", timeInSec / 60, timeInSec % 60) + " sec";
        }
        item.durationStr = duration;

        // Same idle UI as resetRecordingView, except that the Chronometer base is not rewound, so
        // the final time stays on screen.
        micImage.setVisibility(View.GONE);
        micImageInside.setVisibility(View.VISIBLE);
        recordTimer.setTextColor(getResources().getColor(R.color.gray_holo_light));
        micImage.setAnimation(null);
        micImageInside.setImageResource(R.drawable.icon_audio_mic);
        recordButton.setTag(Integer.valueOf(R.string.tap_to_record));
        recordButton.setImageResource(R.drawable.capture);

        // Path, name and size come from the just-recorded file; the id is the File's hashCode,
        // which java.io.File derives from its path.
        item.sdcardPath = audioFile.getPath();
        item.mimeType = "audio";
        item.id = String.valueOf(audioFile.hashCode());
        item.fileName = audioFile.getName();
        item.fileSize = String.valueOf(audioFile.length());
        item.updatedAt = System.currentTimeMillis();
        item.isSeleted = false;
        item.type = FileUtility.getExtentionOfFile(item.fileName);
        // Plain mm:ss form without a suffix: 75 s gives min 1 and sec 15, so "01:15".
        long min = TimeUnit.SECONDS.toMinutes(diffInSeconds);
        long sec = diffInSeconds % 60;
        item.duration = String.format("%02d:%02d", min, sec);

        // An item equal, by CustomGalleryItem's equals, to one already listed is not added a
        // second time.
        if (!capturedList.contains(item)) {
            capturedList.add(item);
        }

        // Every item, including any left from earlier sends, reaches the preview unselected.
        for (int i = 0; i < capturedList.size(); i++) {
            capturedList.get(i).isSeleted = false;
        }

        // Request code 1 lets onActivityResult close this screen when the preview is cancelled.
        isActivityPerformed = true;
        Intent intent = attachmentPreviewIntent();
        intent.putExtra("headerName", "Audio");
        intent.putExtra("captured_list", capturedList);
        intent.putExtra("convId", convId);
        intent.putExtra("fromAudio", true);
        intent.putExtra("fromChat", isChat);
        intent.putExtra("fromMediaUpload", fromMediaUpload);
        // Upload-context extras from the launching intent are passed on with defaults, so the
        // preview gets false or empty values for keys that were absent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtra("fromCompose", extras.getBoolean("fromCompose", false));
            intent.putExtra("fromUploadFile", extras.getBoolean("fromUploadFile", false));
            intent.putExtra("folderId", extras.getString("folderId", ""));
            intent.putExtra("currentSelDocID", extras.getString("currentSelDocID", ""));
            intent.putExtra("fromUploadNewVersion", extras.getBoolean("fromUploadNewVersion", false));
        }
        if (defaultMessage != null) {
            intent.putExtra("defaultMessage", defaultMessage);
        }
        defaultMessage = null;
        startActivityForResult(intent, 1);
        UiUtility.startActivityTransition((Activity) _instance.get());

        // After sending, the toolbar shows an attach text button whose clicks go to this
        // activity's onClick.
        toolBar.removeAllActionViews();
        toolBar.setTextButtonAction(R.string.str_attach, getString(R.string.str_attach), (OnClickListener) _instance.get());
    }

    /**
     * Protected and overridable; sendRecordedAudio builds its preview intent from this.
     */
    protected Intent attachmentPreviewIntent() {
        return new Intent((Context) _instance.get(), AttachmentPreviewActivity.class);
    }

    /**
     * Builds the toolbar, reads the launch extras and wires the record button. Without extras the
     * screen closes at once and the remaining views are never bound.
     */
    protected void callOnCreate() {
        final Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar((AppCompatActivity) _instance.get(), toolbar);
        toolBar.setActivityName("", (AppCompatActivity) _instance.get(), true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getString without a default returns null when the key is absent, so convId
            // can be null here.
            convId = extras.getString("convId");
            defaultMessage = extras.getString("defaultMessage", "");
            isChat = extras.getBoolean("isChat");
            fromMediaUpload = extras.getBoolean("fromMediaUpload");
        } else {
            handleBackKey();
            return;
        }
        recordTimer = findViewById(R.id.record_time_txt);
        recordTimer.setVisibility(View.VISIBLE);
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordButton = findViewById(R.id.record_btn);
        recordButton.setImageResource(R.drawable.capture);
        recordButton.setTag(Integer.valueOf(R.string.tap_to_record));
        PressEffectHelper.attach(recordButton);
        micImage = findViewById(R.id.mic_img);
        micImageInside = findViewById(R.id.mic_img_inside);
        micImage = findViewById(R.id.mic_img);
        micImageInside.setVisibility(View.VISIBLE);
        micImage.setVisibility(View.GONE);

        LinearLayout recordingHeader = findViewById(R.id.headerbar_lyt);

        micImageInside.setImageResource(R.drawable.icon_audio_mic);

        // The tooltip shows until a recording starts; onClick then hides it and calls
        // Utility.updateToolTipVisibility.
        boolean isToolTipVisible = Utility.isToolTipVisible((Context) _instance.get());
        if (isToolTipVisible) {
            findViewById(R.id.lyt_tooltip).setVisibility(View.VISIBLE);
            findViewById(R.id.tooltip_arrow).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
            findViewById(R.id.tooltip_arrow).setVisibility(View.GONE);
        }

        recordButton.setOnClickListener((OnClickListener) _instance.get());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RESULT_OK from the preview is forwarded unchanged, with its data, to this screen's
        // caller, and this screen closes.
        if (resultCode == Activity.RESULT_OK) {
            isActivityPerformed = true;
            Log.d("AudioRecorder", "onActivityResult() data - " + data);
            setResult(resultCode, data);
            finish();
            UiUtility.endActivityTransitionToBottom((Activity) _instance.get());
            isFromAttachment = false;
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    handleBackKey();
                    break;
                default:
                    break;
            }
            isFromAttachment = false;
        }

        // Result code 2012 keeps the screen open to record again: the list is emptied and the
        // timer rewound, and isFromAttachment is read from the data when there is any.
        if (resultCode == 2012) {
            if (data != null) {
                capturedList.clear();
                isFromAttachment = data.getBooleanExtra("isFromAttachment", false);
                recordTimer.setBase(SystemClock.elapsedRealtime());
            } else {
                capturedList.clear();
                recordTimer.setBase(SystemClock.elapsedRealtime());
            }
            if (!isChat) {
                recordTimer.setBase(SystemClock.elapsedRealtime());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.record_btn) {
            // The tag is the button's state: tap_to_record means idle, so this tap starts
            // recording; any other tag means a recording is running and the tap sends it.
            if (Integer.parseInt(v.getTag().toString()) == R.string.tap_to_record) {

                // Outside chats, and unless the app type is 6, no recording starts once
                // Cache.SELECTED_ATTACHMENT_COUNT reaches 10; a dialog explains and the tap is
                // dropped.
                if (EngageApp.getAppType() != 6 && !isChat && (Cache.SELECTED_ATTACHMENT_COUNT >= 10)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get(), R.style.customMaterialDialogNoTiitle);
                    builder.setMessage(R.string.str_max_attachment_reached);

                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                    return;
                }

                // The UI switches to recording mode before the recorder is set up; both catch
                // blocks below undo it with resetRecordingView.
                micImage.setVisibility(View.VISIBLE);
                micImageInside.setImageResource(R.drawable.microphone_unfill);
                recordTimer.setTextColor(getResources().getColor(R.color.gray_holo_dark));
                recordButton.setImageResource(R.drawable.start_record);
                recordButton.setTag(Integer.valueOf(R.string.tap_to_stop));
                recordTimer.setBase(SystemClock.elapsedRealtime());
                recordTimer.start();

                // A new File in the temp docs folder is created for each recording and replaces
                // the audioFile reference that cancel and discard delete.
                audioFile = new File(FileUtility.getTempDocsFolder((Activity) _instance.get()), FileUtility.getAttachmentFileName(3));

                final File finalAudioFile = audioFile;

                recordStartTime = System.nanoTime();

                Log.d("AudioRecordingForAttachment", "startAudioRecording() - START");
                try {

                    // Other playback is stopped first. setAudioRecording receives the recorder and
                    // file between reset() and prepare(), the window in which MediaRecorder
                    // accepts its source, format and output settings.
                    AudioExoService.Companion.stopPlaying((Activity) _instance.get());
                    audioFile = finalAudioFile;
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.reset();
                    mediaRecorder.setOnInfoListener((OnInfoListener) _instance.get());
                    Utility.setAudioRecording(finalAudioFile, mediaRecorder);
                    // 240000 ms is four minutes; when it is reached, onInfo gets
                    // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED and sends the clip.
                    mediaRecorder.setMaxDuration(240000);
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    isRecording = true;
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                    resetRecordingView();
                    return;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    resetRecordingView();
                    return;
                }

                Log.d("AudioRecordingForAttachment", "startAudioRecording() - END");

                // The outer mic ring spins about its centre, one full turn every 1200 ms, until
                // resetRecordingView or sendRecordedAudio clears the animation.
                RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setDuration(1200);
                micImage.setAnimation(anim);
                micImage.startAnimation(anim);

                // Reached only after a successful start; a failed start returns above and leaves
                // the tooltip shown.
                Utility.updateToolTipVisibility((Context) _instance.get());
                findViewById(R.id.lyt_tooltip).setVisibility(View.GONE);
                findViewById(R.id.tooltip_arrow).setVisibility(View.GONE);

            } else {
                sendRecordedAudio();
            }
        } else if (v.getId() == R.id.action_cancel) {

            // Same choice as the back key, except that a running recording is discarded without
            // asking.
            if (isFromAttachment && capturedList.size() > 0) {
                isFromAttachment = false;
                resetRecordingView();
            } else {
                if (audioFile != null) {
                    audioFile.delete();
                }
                stopAudioRecording();
                handleBackKey();
            }
        } else if (v.getId() == R.id.signout_yes_btn_id) {
            if (discardDialog != null) {
                discardDialog.dismiss();
            }
            stopAudioRecording();
            if (audioFile != null) {
                audioFile.delete();
            }
            handleBackKey();
        } else if (v.getId() == R.id.signout_no_btn_id) {
            if (discardDialog != null) {
                discardDialog.dismiss();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before content is added, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_audio_recorder_layout);
        Log.d("AudioRecordingForAttachment", "onCreate() - BEGIN ");

        // Set before callOnCreate, which reads it for its context and listeners.
        _instance = new WeakReference<>(this);


        // Until PushService runs, view setup is postponed to onServiceStartCompleted.
        if (PushService.isRunning) {
            callOnCreate();
        }
        Log.d("AudioRecordingForAttachment", "onCreate() - END ");
    }

    @Override
    protected void onDestroy() {
        Log.d("AudioRecording", "onDestroy() - START");
        super.onDestroy();
        Log.d("AudioRecording", "onDestroy() - END");
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.d("CHATAudioRecording", "onInfo() - START ");
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Log.d("CHATAudioRecording", "onInfo() - MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ");
            sendRecordedAudio();
        }
        Log.d("AudioRecording", "onInfo() - END ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same choice as the cancel action. While recording, the discard dialog asks first.
            // The temp file is deleted only once the screen is left without sending.
            if (isFromAttachment && capturedList.size() > 0) {
                isFromAttachment = false;
                resetRecordingView();
            } else {
                if (isRecording) {
                    discardDialog = UiUtility.getDialogBox((Activity) _instance.get(), (OnClickListener) _instance.get(),
                            getString(R.string.discard), getString(R.string.stop_recording));
                    discardDialog.show();
                } else {
                    if (audioFile != null) {
                        audioFile.delete();
                    }
                    stopAudioRecording();
                    handleBackKey();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only this item id leaves the screen; every item is reported as handled by returning
        // true.
        if (item.getItemId() == 16908332) {
            handleBackKey();
        }
        return true;
    }

    @Override
    protected void onPause() {
        Log.d("AudioRecording", "onPause() - START ");
        super.onPause();
        // Going to the background stops and releases an active recorder and resets the view; the
        // file is kept and nothing is sent.
        if (mediaRecorder != null) {
            resetRecordingView();
        }
        Log.d("AudioRecording", "onPause() - END ");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request 1000 the loop stops at the first permission that needs attention: if a
        // rationale should be shown, the screen closes; otherwise, if it is still not granted, the
        // settings dialog opens.
        if (requestCode == 1000) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions.length > 0) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        isActivityPerformed = true;
                        finish();
                        break;
                    } else if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtil.showPermissionDialogSetting((BaseActivity) _instance.get(), permissions[i], true);
                        break;
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        Log.d("AudioRecordingForAttachment", "onResume() - START ");
        super.onResume();
        // toolBar is created in callOnCreate, which may not have run yet.
        if (toolBar != null) {
            toolBar.removeAllActionViews();
        }
        Log.d("AudioRecordingForAttachment", "onResume() - END ");
    }


    @Override
    public void onServiceStartCompleted() {
        Log.d("AudioRecordingForAttachment", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        callOnCreate();
        callOnStart();
        Log.d("AudioRecordingForAttachment", "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("AudioRecordingForAttachment", "onStart() - START ");

        // The title needs the toolbar, so it is set here only when callOnCreate already ran in
        // onCreate.
        if (PushService.isRunning) {
            callOnStart();
        }

        // Without audio permission the screen asks again on every start; the answer arrives in
        // onRequestPermissionsResult.
        if (!PermissionUtil.checkAudioPermission((Context) _instance.get())) {
            PermissionUtil.askAudioPermission((BaseActivity) _instance.get());
            return;
        }
        Log.d("AudioRecordingForAttachment", "onStart() - END ");
    }

    @Override
    protected void onStop() {
        Log.d("AudioRecording", "onStop() - START");
        super.onStop();
        Log.d("AudioRecording", "onStop() - END");
    }
}
