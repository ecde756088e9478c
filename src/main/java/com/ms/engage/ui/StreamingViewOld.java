/*
 * Resolves a media attachment's address through the server, then passes the resolved URL to the
 * newer StreamingView screen. It also keeps a local video and audio player. onCreate reads url,
 * content type, file name and the group flag from the intent, with a videoMobileURL extra taking
 * the place of url. It then shows a progress dialog and asks CommunicationManager for the
 * redirection, with this activity as listener. gotResponse either posts an error message through
 * mHandler or starts StreamingView and finishes, and logs server success or failure to analytics
 * by team or coworker conversation. handleUI and the MediaPlayerControl methods drive local
 * playback through the static _instance reference.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.R;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.exoplyer2.StreamingView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;

public class StreamingViewOld extends EngageBaseActivity implements IHttpListener,IPushNotifier,MediaController.MediaPlayerControl,MediaPlayer.OnPreparedListener {
    VideoView videoView;
    private MediaPlayer mediaPlayer;
    MediaController mediaController;

    private String streamUrl;
    String contentType="";
    String fileName="";
    /**
     * Static, so it is shared across instances of this screen. The teardown paths dismiss it and
     * set it to null.
     */
    static ProgressDialog progressDialog;
    private boolean isGroup;
    public static WeakReference<Context> _instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before anything else here, because the dialog, the request listener, the
        // push notifier and the prepared listener are all reached through it.
        _instance=new WeakReference<Context>(StreamingViewOld.this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.streaming_view_layout);

        Intent i = getIntent();
        if(i.getExtras()!=null){
            streamUrl=i.getExtras().getString("url");
            contentType=i.getExtras().getString("content_type");
            fileName=i.getExtras().getString("file_name");
            // Created only when extras exist; a screen finished for missing extras never builds a
            // controller.
            mediaController=new MediaController(_instance.get());
            isGroup = i.getExtras().getBoolean("isGrp");

            Log.d("Streamignview: onCreate","streaming path is short url -- "+streamUrl);
            if(i.getExtras().getString("videoMobileURL")!=null){
                streamUrl=i.getExtras().getString("videoMobileURL");
                Log.d("Streamignview: onCreate","video url is  -- "+streamUrl);
            }

            // Only an empty string ends the screen here; a null URL still goes on to the
            // redirection request.
            if(streamUrl!=null && streamUrl.isEmpty()){
                isActivityPerformed=true;
                finish();
                return;
            }

            // The dialog is tagged "1", the tag gotResponse uses to dismiss it.
            if (UiUtility.isActivityAlive((Activity) _instance.get())) {
                ProgressDialogHandler.show(((FragmentActivity) _instance.get()),getString(R.string.processing_str), true, false,"1");
            }
            CommunicationManager mgr = new CommunicationManager();
            // The activity is the IHttpListener, so the server's reply comes back through
            // gotResponse.
            mgr.sendRequestForRedirection(fileName,contentType,streamUrl, ((IHttpListener) _instance.get()));
        }else{
            isActivityPerformed=true;
            finish();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public MResponse gotResponse(HashMap map) {
        // Dismissed before the reply is examined, so it closes on every outcome.
        ProgressDialogHandler.dismiss(((FragmentActivity) _instance.get()),"1");
        String status;
        // A "200" key marks a reply from the server. When it is missing, the failure is logged and
        // the malformed-URL message is posted, but the screen stays open.
        if (map.containsKey("200")) {
            String response = CacheIntentUtils.appendMapValue(map, "response_code",new StringBuilder(""));
            Log.d("Streamignview:", "Response from server -- "+response);
            status = FileUtility.getStatus(response);
            Log.d("StreamingViewOld","info "+response);
            // A 304 status in the response_code text is treated as an error. Its info field, or
            // the malformed-URL text when info is absent, is posted with what -1 and the screen
            // finishes without analytics.
            if (status.equals("304")) {
                String statusInfo = FileUtility.getJSONValue(response, "info");
                if (statusInfo != null) {
                    Message msg = mHandler.obtainMessage(-1, 0, 0,statusInfo);
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage(-1, 0, 0,((StreamingViewOld)_instance.get()).getString(R.string.EXP_MALFORMED_URL));
                    mHandler.sendMessage(msg);
                }
                isActivityPerformed=true;
                finish();
            } else {
                // The value under "200" is the resolved address, passed to StreamingView as "url".
                // This screen finishes right after starting it.
                streamUrl = CacheIntentUtils.appendMapValue(map, "200",new StringBuilder(""));
                Intent i = new Intent(StreamingViewOld.this,StreamingView.class);
                i.putExtra("url", streamUrl);
                startActivity(i);
                isActivityPerformed=true;
                finish();
                // Group attachments log under team conversation, others under coworker
                // conversation.
                if (isGroup) {
                    AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_success", "attachment_download_success");
                } else {
                    AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_success", "attachment_download_success");
                }
            }
        } else {
            if (isGroup) {
                AnalyticsUtility.sendEventOnScreen("a_team_conversation", "attachment", "server_response_failure", "attachment_download_failure");
            } else {
                AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "attachment", "server_response_failure", "attachment_download_failure");
            }
            Message msg = mHandler.obtainMessage(-1, 0, 0,((StreamingViewOld)_instance.get()).getString(R.string.EXP_MALFORMED_URL));
            mHandler.sendMessage(msg);
        }
        // Always null; the reply is handled here and nothing is returned to the caller.
        return null;
    }

    // Starts playback: video content goes to the VideoView, anything else is played as audio.
    @Override
    public void handleUI(final Message msg) {
        switch (msg.what) {
            case 2:
                // -188 is the arg1 that onPrepared sends once audio playback has begun, so the
                // controller is enabled and shown.
                if(msg.arg1==-188){
                    mediaController.setEnabled(true);
                    mediaController.show();
                }else if(msg.arg1==3){
                    Log.v("StreamingViewOld","Streaming url is--- "+streamUrl+"content_type---"+contentType);
                    // A content type such as video/mp4, or the code "6", takes the VideoView path.
                    // Anything else, for example audio/mpeg, goes to MediaPlayer.
                    if (contentType.startsWith("video") || contentType.equalsIgnoreCase("6")) {
                        videoView = (VideoView) findViewById(R.id.videoview);
                        if(UiUtility.isActivityAlive(((Activity)_instance.get()))) {
                            progressDialog = ProgressDialog.show(_instance.get(), "", getString(R.string.loading_str), true);
                            progressDialog.setCancelable(true);
                        }
                        videoView.setVisibility(View.VISIBLE);
                        mediaController.setAnchorView(videoView);
                        Uri uri=Uri.parse(streamUrl);
                        if(uri!=null){
                            videoView.setMediaController(mediaController);
                            videoView.setVideoURI(uri);
                            videoView.start();
                        }
                        // Listeners are attached after start(); each is a separate class built
                        // around this activity.
                        videoView.setOnPreparedListener(new StreamingPreparedListener(StreamingViewOld.this));
                        videoView.setOnCompletionListener(new VideoCompletionListener(StreamingViewOld.this));
                        videoView.setOnErrorListener(new VideoErrorListener(StreamingViewOld.this));
                    } else {
                        findViewById(R.id.videoview).setVisibility(View.GONE);
                        findViewById(R.id.audioview).setVisibility(View.VISIBLE);
                        if(UiUtility.isActivityAlive(((Activity)_instance.get()))) {
                            progressDialog = ProgressDialog.show(_instance.get(), "", getString(R.string.loading_str), true);
                            progressDialog.setCancelable(true);
                        }
                        final TextView nowPlayingView=(TextView)findViewById(R.id.now_playing_text);
                        nowPlayingView.setText(fileName);
                        mediaPlayer=new MediaPlayer();
                        // The activity is its own prepared listener, so onPrepared closes the
                        // loading dialog and starts the audio.
                        mediaPlayer.setOnPreparedListener((MediaPlayer.OnPreparedListener) _instance.get());
                        mediaPlayer.setOnCompletionListener(new StreamingCompletionListener(StreamingViewOld.this));
                        try {
                            mediaPlayer.setDataSource(streamUrl);
                            // prepareAsync returns at once; playback begins only when onPrepared
                            // is called.
                            mediaPlayer.prepareAsync();
                        }catch (IOException e){
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Message errMsg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.EXP_MALFORMED_URL));
                            mHandler.sendMessage(errMsg);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The outer catch keeps an exception during teardown from skipping super.onDestroy.
        try {

            if(videoView!=null)
                videoView.stopPlayback();

            // stop() throws IllegalStateException when the player is in a state that can't be
            // stopped. Catching it here lets reset and release still run.
            try {
                if(mediaPlayer!=null)
                    mediaPlayer.stop();
            } catch (IllegalStateException e) {
            }

            if(mediaPlayer!=null)
                mediaPlayer.reset();

            if(mediaPlayer!=null)
                mediaPlayer.release();

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered while in front and unregistered in onStop. gotPush is empty, so pushes
        // received meanwhile are ignored.
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier((IPushNotifier) _instance.get());
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (PushService.getPushService() != null) {
            PushService.getPushService().unRegisterPushNotifier((IPushNotifier) _instance.get());
        }
    }

    @Override
    public void gotPush(HashMap map) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back releases the players and the shared dialog before the default back handling runs.
        // onDestroy repeats the cleanup inside its own try.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
            try {
                if(videoView!=null)
                    videoView.stopPlayback();

                if(mediaPlayer!=null)
                    mediaPlayer.stop();

                if(mediaPlayer!=null)
                    mediaPlayer.reset();

                if(mediaPlayer!=null)
                    mediaPlayer.release();

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
            }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no child consumed shows the controller; returning false leaves the event
        // marked unhandled.
        mediaController.show();
        return false;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        // Buffering is not reported, so the controller's buffer indicator stays at 0.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // These control calls use mediaPlayer, which is created only in the audio branch. On the
        // video branch, setMediaController makes the VideoView the controller's player instead.
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    /**
     * Used on the audio path only; the video path uses StreamingPreparedListener.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if(progressDialog!=null)
            progressDialog.dismiss();
        // The controller is bound to this activity here, once the player is ready, and anchored to
        // the whole layout.
        mediaController.setMediaPlayer((MediaController.MediaPlayerControl) _instance.get());
        mediaController.setAnchorView(findViewById(R.id.streaming_layout));
        mp.start();
        // what 2 with arg1 -188 makes handleUI enable and show the controller.
        Message msg=mHandler.obtainMessage(2,-188,-188);
        mHandler.sendMessage(msg);

    }

    @Override
    public int getAudioSessionId() {
        // Reports 0 instead of the player's session id.
        return 0;
    }

    @Override
    public void onLowMemory() {
        Log.d("StreamingViewOld","onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("StreamingViewOld","onLowMemory : END");
    }

}
