/*
 * Plays a chat message's audio attachment from a custom expanded notification that carries
 * play/pause, reply and dismiss controls. onStartCommand reads the conversation id, notification
 * id, message id and text from the intent extras and resolves the message through the conversation
 * cache. It then either queues a download and shows a progress-bar notification, or decrypts the
 * stored file into a temporary copy and prepares a MediaPlayer on it. Download results come back
 * through onFileHandled, which prepares playback when the finished message is still the current
 * one. The fields hold the playback state that these calls share, and onCreate must run first
 * because it sets the context and notification manager that every other path uses.
 */
package com.ms.officechat.breceiver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.R;
import com.ms.officechat.cache.ConversationCache;
import com.ms.officechat.cache.TeamsCache;
import com.ms.officechat.ui.OCCustomNotification;
import com.ms.officechat.ui.OCNewHomeScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;

public class MusicServiceIntent extends IntentService implements IFileDownloadListener {
    /**
     * Set to the service itself in onCreate. It is used for every resource and path lookup, and
     * getDownloadFileTransaction casts it to IFileDownloadListener so that download callbacks
     * return to this service.
     */
    private static Context appContext;
    NotificationManager notificationManager;
    /**
     * Null while nothing is loaded. A player is created on a successful download or on the first
     * play of a stored file, and it is released on completion, destroy, "isKill" and "isappOpen".
     */
    private MediaPlayer mediaPlayer = null;
    private EngageMMessage currentMessage;
    private String conversationId;
    MConversation conversation;
    /**
     * Notification id of the last message that onStartCommand handled. Zero means there is none
     * yet, so the switching branch is only taken once a first message has been handled.
     */
    private int previousNotifId = 0;
    private String contentText;
    /**
     * Posting id of the live notification, also used as the request code of its play, reply and
     * dismiss PendingIntents so those of different notifications do not overwrite each other.
     */
    private int notifId;
    /**
     * Last intent action received. CreateCustomNotification shows a pause button when it is
     * "ACTION_PLAY" and a play button for any other value.
     */
    private String action;
    private String logTag = "MusicServiceIntent";
    /**
     * Public no-argument constructor that the system uses to create the service. It passes an
     * empty worker-thread name.
     */
    public MusicServiceIntent() {
        super("");
    }
    public MusicServiceIntent(String name) {
        super(name);
    }
    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * Precondition: mediaPlayer is non-null and the attachment file exists under the downloaded
     * path with the name mfile.name. The method decrypts that file into a uniquely named plain
     * copy, points the player at it, sets a completion handler and prepares synchronously. If
     * anything fails while decrypting, the error is printed and the method returns before prepare,
     * so the player stays unprepared.
     */
    private void prepareDownloadedAudio() {
        try {
            String ext = FileUtility.getFileExtention(currentMessage.mfile.name);
            // The temp name is the temp_file string, then the current millis, then the
            // attachment's extension, so each call writes to a new file.
            String tempfile = appContext.getString(R.string.temp_file)+System.currentTimeMillis()+ext;
            // Encrypted source file, located by the attachment name inside the downloaded
            // directory.
            File file =new File(PushService.getPushService().getApplicationContext().getResources().getString(R.string.sdcard_docs_downloaded_path),currentMessage.mfile.name);
            // Prefixes the downloaded directory so the plain copy sits beside the encrypted file.
            tempfile =appContext.getString(R.string.sdcard_docs_downloaded_path)+tempfile;
            // Decrypt the stored file into a temporary copy the player can read
            try (InputStream is = new FileInputStream(file)) {
                long filesize = file.length();
                // Files longer than Integer.MAX_VALUE bytes are rejected here. The IOException is
                // caught by the generic handler below, so no copy is written and the method
                // returns.
                if ( filesize > Integer.MAX_VALUE ) {
                    throw new IOException("Could not completely read file "+file.getName()+" as it is too long ("+filesize+" bytes, max supported "+Integer.MAX_VALUE+")");
                }
                // Copy buffer: the plaintext is streamed in chunks of up to 2048 bytes, so the
                // whole file is never held in memory.
                byte[] decrypt = new byte[2048];
                // The AES key is not stored anywhere. It is produced by a 128-bit KeyGenerator fed
                // by a random object seeded with the bytes of getFelixID, and a cipher with that
                // key is opened in decrypt mode.
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                SecureRandom secureRandomObject = Utility.getSecureRandomObject();
                secureRandomObject.setSeed(Utility.getFelixID(appContext).getBytes());
                keyGenerator.init( 128, secureRandomObject );
                byte[] keyBytes = keyGenerator.generateKey().getEncoded();
                SecretKeySpec key = new SecretKeySpec( keyBytes, "AES");
                Cipher cipher =  Cipher.getInstance( "AES");
                cipher.init(Cipher.DECRYPT_MODE, key);
                // Calls deleteFile with the downloaded directory and the bare temp_file name
                // before the new copy is written.
                EncryptDecryptUtility.deleteFile(appContext.getString(R.string.sdcard_docs_downloaded_path),appContext.getString(R.string.temp_file));
                int readcount;
                // Only runs when the timestamped temp path is absent, which is the usual case
                // because the name contains the current millis.
                if(!new File(tempfile).exists()) {
                    FileUtility.getFile(appContext,appContext.getString(R.string.sdcard_docs_temp_path),currentMessage.mfile.name,true);
                }
                // The streams are closed by try-with-resources before setDataSource below runs, so
                // the output is flushed and complete when the player opens it.
                try (InputStream cipherStream = new CipherInputStream(is,cipher);
                     OutputStream outstream = new FileOutputStream(tempfile)) {
                    // read returns -1 at end of stream, which ends the loop. Each chunk is written
                    // with its real length, and a read of 0 writes nothing and continues.
                    while( ( readcount = cipherStream.read(decrypt) ) >= 0 ) {
                        outstream.write(decrypt, 0, readcount);
                    }
                }
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse("file://" + tempfile));
                // When playback ends, the service asks to stop and the player is reset, released
                // and nulled. As a result, the next "ACTION_PLAY" builds a new player and decrypts
                // the file again. The action is set to "ACTION_PAUSE" before redrawing, so the
                // notification shows the play button again.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopSelf();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer=null;
                        action ="ACTION_PAUSE";
                        CreateCustomNotification();

                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Reached only when decryption and setDataSource both succeeded.
            Log.d("file name", file.getAbsolutePath());
        } catch (IllegalArgumentException | IllegalStateException e) {
        }
        // prepare() blocks until the player is ready. An IllegalStateException, for example when
        // setDataSource was never reached, is ignored, and an IOException is printed.
        try {
            mediaPlayer.prepare();
            // Registers a handler that, when invoked, logs the duration, starts playback and
            // redraws the notification so the pause button and duration appear.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.e("mMediaPlayer.g", "" + mediaPlayer.getDuration());
                    mp.start();
                    CreateCustomNotification();
                }
            });
        } catch (IllegalStateException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts or replaces the notification under notifId for the current state. It uses the fields
     * action, conversationId, contentText, currentMessage and mediaPlayer, so they must already be
     * set for the current message. Tapping the body opens the home screen for the conversation,
     * the reply action opens OCCustomNotification, the round button sends a play or pause intent
     * back to the service, and dismissing broadcasts to NotificationReceiver. Any exception is
     * printed and nothing is posted.
     */
    public void CreateCustomNotification() {
        try {
            Log.d("Notification","CreateCustomNotification  start"+action);
            int id = notifId;
            RemoteViews expandedView = new RemoteViews(appContext.getPackageName(), R.layout.notification_view);
            Intent notificationIntent =  new Intent(appContext, OCNewHomeScreen.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Called only for its effect. Its return value is dropped before the static unread
            // count is read.
            ConversationCache.getInstance();
            notificationIntent.putExtra("unread_count", MAConversationCache.convUnreadCount);
            notificationIntent.putExtra("isRedirect", true);
            notificationIntent.putExtra("conv_id", conversationId);
            notificationIntent.putExtra("FROM_NOTIFICATION", true);
            notificationIntent.putExtra("notifid", id);
            notificationIntent.putExtra("content", contentText);
            notificationIntent.putExtra("engageMessage", currentMessage.id);
            // PendingIntent matching ignores extras. Because every content intent here shares
            // request code 0, a unique action per call keeps each notification's extras from being
            // overwritten by the next one.
            notificationIntent.setAction("" + System.currentTimeMillis());
            TeamsCache.getInstance();
            String felixId = null;
            // Done only for conversations that are not teams. The loop keeps the last member whose
            // id differs from the static felixId, so members [self, A, B] give B, and a list
            // holding only self leaves null.
            if (MATeamsCache.getTeam(conversationId) == null && currentMessage.conv != null) {
                for (int ia = 0; ia < currentMessage.conv.members.size(); ia++) {
                    if (!((MMember) currentMessage.conv.members.get(ia)).user.id.equals(Engage.felixId))
                        felixId = ((MMember) currentMessage.conv.members.get(ia)).user.id;
                }
            }
            notificationIntent.putExtra("colleague_felix_id", felixId);
            expandedView.setTextViewText(R.id.txt_message, this.contentText);
            PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, KUtility.INSTANCE.getPendingIntentFlag());
            // Copies the saved notification sound URI into the static cache field. The value is
            // null when no sound was ever chosen.
            Cache.notifSoundPath = appContext.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getString("notification_sound_uri", null);

            Intent intent = new Intent(appContext, OCCustomNotification.class);
            intent.putExtra("messageId", currentMessage.id);
            intent.putExtra("senderId", currentMessage.sender);
            intent.putExtra("convId", conversationId);
            intent.putExtra("appId", "OfficeChat");
            intent.putExtra("notifyId", id);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The notification id is used as the request code so that each notification's reply
            // intent stays distinct.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, id, intent, KUtility.INSTANCE.getChatMessagePendingIntentFlag());
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(R.drawable.oc_app_icon)
                    .setAutoCancel(true)
                    .setContentTitle(Utility.getApplicationName(appContext))
                    .setContentIntent(contentIntent)
                    .setPriority(Notification.PRIORITY_HIGH);
            // "ACTION_PLAY" means audio is playing, so the button shows the pause icon and sends
            // "ACTION_PAUSE". Every other action, including "ACTION_PAUSE" and the completion
            // state, shows the play icon and sends "ACTION_PLAY". The match ignores case.
            if(action.equalsIgnoreCase("ACTION_PLAY")) {
                Intent pauseIntent = new Intent("ACTION_PAUSE");
                pauseIntent.putExtra("notifid", id);
                pauseIntent.putExtra("content", this.contentText);
                pauseIntent.putExtra("conID", conversationId);
                pauseIntent.putExtra("engageMessage", currentMessage.id);
                expandedView.setOnClickPendingIntent(R.id.img_play,
                        PendingIntent.getService(appContext, id, pauseIntent, KUtility.INSTANCE.getChatMessagePendingIntentFlag()));
                expandedView.setImageViewResource(R.id.img_play, R.drawable.pause);
            }
            else
            {
                Intent playIntent = new Intent("ACTION_PLAY");
                playIntent.putExtra("notifid", id);
                playIntent.putExtra("content", this.contentText);
                playIntent.putExtra("conID", conversationId);
                playIntent.putExtra("engageMessage", currentMessage.id);
                expandedView.setOnClickPendingIntent(R.id.img_play,
                        PendingIntent.getService(appContext, id, playIntent, KUtility.INSTANCE.getChatMessagePendingIntentFlag()));
                expandedView.setImageViewResource(R.id.img_play, R.drawable.play_purple);
            }
            Intent dismissIntent = new Intent(appContext, NotificationReceiver.class);
            dismissIntent.putExtra("notifid", id);
            dismissIntent.putExtra("content", this.contentText);
            dismissIntent.putExtra("conID", conversationId);
            dismissIntent.putExtra("engageMessage", currentMessage.id);
            // Built with a broadcast intent so that swiping the notification away reaches
            // NotificationReceiver with this notification's ids and text.
            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(appContext, id, dismissIntent, KUtility.INSTANCE.getPendingIntentFlag());
            notificationBuilder.setDeleteIntent(dismissPendingIntent);

            // Default layout: the button is shown and the duration and progress bar are hidden.
            // The duration is only revealed below when there is a downloaded file and a player.
            expandedView.setViewVisibility(R.id.img_play, View.VISIBLE);
            expandedView.setViewVisibility(R.id.total_duration_txt, View.GONE);
            expandedView.setViewVisibility(R.id.progress_bar, View.GONE);
            if(currentMessage.mfile!=null && currentMessage.mfile.isDownloaded && mediaPlayer!=null) {
                expandedView.setViewVisibility(R.id.total_duration_txt, View.VISIBLE);
                // MediaPlayer reports -1 when no duration is available. In that case the duration
                // view is shown but its text is not set.
                if (mediaPlayer.getDuration() != -1) {
                    // Milliseconds are converted to whole seconds and split into minutes and
                    // seconds. For example, 125000 ms gives 125 s and "02:05". Minutes are not
                    // capped, so 3725000 ms gives "62:05".
                    String hms = String.format("%02d:%02d", TimeUnit.SECONDS.convert(mediaPlayer.getDuration(), TimeUnit.MILLISECONDS) / 60, (TimeUnit.SECONDS.convert(mediaPlayer.getDuration(), TimeUnit.MILLISECONDS)) % 60);
                    expandedView.setTextViewText(R.id.total_duration_txt, hms);
                }
            }
            notificationBuilder.setContentText(contentText);
            notificationBuilder.setCustomBigContentView(expandedView);
            notificationBuilder.addAction(R.drawable.ic_notification_reply, appContext.getString(R.string.reply), pendingIntent);
            notificationBuilder.setLights(Color.GREEN, 300, 1000);
            Notification notification = notificationBuilder.build();
            // Marks the chat notification as visible in the shared cache before posting.
            Cache.isChatNotificationVisible = true;
            notificationManager.notify(id,
                    notification);
            Log.d("Notification","CreateCustomNotification  End"+action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the same notification under notifId in its "busy" form, with the button hidden, the
     * duration hidden and the progress bar shown. It is used while a download is queued and also
     * just before decrypting a stored file. The play intent is still attached to the hidden
     * button. Unlike CreateCustomNotification, that intent uses getPendingIntentFlag rather than
     * the chat-message flag.
     */
    public void CreateCustomNotificationWithDownloading() {
        try {
            Log.d("Notification","CreateCustomNotification  start"+action);
            int id = notifId;
            RemoteViews expandedView = new RemoteViews(appContext.getPackageName(), R.layout.notification_view);
            Intent notificationIntent =  new Intent(appContext, OCNewHomeScreen.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ConversationCache.getInstance();
            notificationIntent.putExtra("unread_count", MAConversationCache.convUnreadCount);
            notificationIntent.putExtra("isRedirect", true);
            notificationIntent.putExtra("conv_id", conversationId);
            notificationIntent.putExtra("FROM_NOTIFICATION", true);
            notificationIntent.putExtra("notifid", id);
            notificationIntent.putExtra("content", contentText);
            notificationIntent.putExtra("engageMessage", currentMessage.id);
            notificationIntent.setAction("" + System.currentTimeMillis());
            TeamsCache.getInstance();
            String felixId = null;
            if (MATeamsCache.getTeam(conversationId) == null && currentMessage.conv != null) {
                for (int ia = 0; ia < currentMessage.conv.members.size(); ia++) {
                    if (!((MMember) currentMessage.conv.members.get(ia)).user.id.equals(Engage.felixId))
                        felixId = ((MMember) currentMessage.conv.members.get(ia)).user.id;
                }
            }
            notificationIntent.putExtra("colleague_felix_id", felixId);
            expandedView.setTextViewText(R.id.txt_message, this.contentText);
            PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, KUtility.INSTANCE.getPendingIntentFlag());
            Cache.notifSoundPath = appContext.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getString("notification_sound_uri", null);

            Intent intent = new Intent(appContext, OCCustomNotification.class);
            intent.putExtra("messageId", currentMessage.id);
            intent.putExtra("senderId", currentMessage.sender);
            intent.putExtra("convId", conversationId);
            intent.putExtra("appId", "OfficeChat");
            intent.putExtra("notifyId", id);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, id, intent, KUtility.INSTANCE.getChatMessagePendingIntentFlag());
            Intent playIntent = new Intent("ACTION_PLAY");
            playIntent.putExtra("notifid", id);
            playIntent.putExtra("content", this.contentText);
            playIntent.putExtra("conID", conversationId);
            playIntent.putExtra("engageMessage", currentMessage.id);
            expandedView.setOnClickPendingIntent(R.id.img_play, PendingIntent.getService(appContext, id, playIntent, KUtility.INSTANCE.getPendingIntentFlag()));
            expandedView.setImageViewResource(R.id.img_play, R.drawable.play_purple);
            // The button is hidden in this layout, so the user cannot send a play request until a
            // later redraw shows it again.
            expandedView.setViewVisibility(R.id.img_play, View.GONE);
            expandedView.setViewVisibility(R.id.total_duration_txt, View.GONE);
            expandedView.setViewVisibility(R.id.progress_bar, View.VISIBLE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(R.drawable.oc_app_icon)
                    .setAutoCancel(true)
                    .setContentTitle(Utility.getApplicationName(appContext))
                    .setContentIntent(contentIntent)
                    .setPriority(Notification.PRIORITY_HIGH);
            Intent dismissIntent = new Intent(appContext, NotificationReceiver.class);
            dismissIntent.putExtra("notifid", id);
            dismissIntent.putExtra("content", this.contentText);
            dismissIntent.putExtra("conID", conversationId);
            dismissIntent.putExtra("engageMessage", currentMessage.id);
            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(appContext, id, dismissIntent, KUtility.INSTANCE.getPendingIntentFlag());
            notificationBuilder.setDeleteIntent(dismissPendingIntent);
            notificationBuilder.setContentText(contentText);
            notificationBuilder.setCustomBigContentView(expandedView);
            notificationBuilder.addAction(R.drawable.ic_notification_reply, appContext.getString(R.string.reply), pendingIntent);
            notificationBuilder.setLights(Color.GREEN, 300, 1000);
            Notification notification = notificationBuilder.build();
            Cache.isChatNotificationVisible = true;
            notificationManager.notify(id,
                    notification);
            Log.d("Notification","CreateCustomNotification  End"+action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Must run before any start command. Every path depends on appContext and notificationManager
     * being set here.
     */
    @Override
    public void onCreate() {
        appContext = this;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }
    /**
     * Packs the message and the soft reference into the extra objects. onDownloadStarted and
     * onFileHandled read the message back from index 0 of that array. The temp and downloaded
     * paths are passed in that order, isPopup goes in the last status slot, and the listener is
     * this service through appContext.
     */
    protected DownloadTransaction getDownloadFileTransaction(EngageMMessage engageMessage, SoftReference<Object> arraySoftRef, boolean isPopup) {
        String[] paths = { appContext.getString(R.string.sdcard_docs_temp_path), appContext.getString(R.string.sdcard_docs_downloaded_path) };
        boolean[] status = { false,false,true, false, isPopup};
        Object[] objects = {engageMessage, arraySoftRef};
        return new DownloadTransaction(284, paths, (IFileDownloadListener) appContext, objects, status);
    }
    /**
     * The cancel, failure and success callbacks are left empty. Status changes in this service are
     * recorded through onDownloadStarted and onFileHandled.
     */
    @Override
    public void OnDownloadCancel() {
    }
    @Override
    public void OnDownloadFailure(String fileName) {
    }
    @Override
    public void OnDownloadSuccess() {
    }
    @Override
    public void onDownloadStarted(Object task, Object view) {
        EngageMMessage engageMessage = (EngageMMessage) ((Object[]) ((ThreadTask) task).threadModel.getTransaction().extraInfo)[0];
        engageMessage.mfile.fileDownloadStatus = 1;
    }
    @Override
    public void onFileHandled(Object info, String filePath) {
        Log.d(logTag, "onFileHandled()  BEGIN");
        Object[] objectsInfo = (Object[]) info;
        EngageMMessage engageMessage = (EngageMMessage) objectsInfo[0];
        Log.d(logTag, "onFileHandled() engageMessage: " + engageMessage);
        if (filePath != null) {
            int operationType = Integer.parseInt(filePath);
            if (operationType == 2) {
                Log.d(logTag, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as success ");
                engageMessage.mfile.fileDownloadStatus = 2;
                // This is a reference comparison. Only the same cached instance that is still
                // current gets a fresh player and is decrypted and prepared. A download of an
                // older message only has its status updated.
                if (engageMessage==currentMessage)
                {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    prepareDownloadedAudio();
                }
            }
            if ((operationType == 3) || (operationType == 1) || (operationType == 1003)) {
                Log.d(logTag, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as failure ");
                engageMessage.mfile.fileDownloadStatus = 3;
            }
            if (operationType == 4) {
                Log.d(logTag, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as cancel");
                engageMessage.mfile.fileDownloadStatus = 4;
            }
        }
    }
    @Override
    public void onFileOpened() {
    }
    /**
     * Left empty. onStartCommand is overridden without calling super, so intents never reach the
     * worker thread and all handling runs on the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }
    /**
     * Chooses one of three modes from the extras: "isKill" stops playback for a notification,
     * "isappOpen" stops audio when the app opens, and anything else plays, pauses or switches
     * messages. An intent without extras does nothing. START_NOT_STICKY keeps the system from
     * recreating the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intentReceived, int flags,
                              int startId) {
        final Bundle extras = intentReceived.getExtras();
        if (extras != null) {
            if (extras.containsKey("isKill")) {
                // Only acts when the kill request is for the notification currently tracked.
                // stopSelf only requests the stop, so the cleanup below still runs during this
                // call.
                if (notifId==extras.getInt("notifid")) {
                    stopSelf();
                    conversationId = extras.getString("conID");
                    MAConversationCache.getInstance();
                    conversation = MAConversationCache.master.get(conversationId);
                    EngageMMessage engageMessage = (EngageMMessage) conversation.getMessageById(extras.getString("engageMessage"));
                    // Only cleans up when the killed notification's message is the current one. A
                    // download still in progress (status 1) is removed from the queue, the player
                    // is stopped if playing and then released, and the ids and current message are
                    // cleared. Clearing them means the next tap starts in the first-message
                    // branch.
                    if (this.currentMessage.equals(engageMessage)) {
                        if (this.currentMessage.mfile.fileDownloadStatus == 1)
                            TransactionQManager.getInstance().removeDownloadMessage(this.currentMessage);

                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying())
                                mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        previousNotifId = 0;
                        notifId = 0;
                        currentMessage = null;
                    }
                }
            }
            else if (extras.containsKey("isappOpen")) {
                // Cancels a running download and releases the player, but keeps the message and
                // ids. A later "ACTION_PLAY" for the same notification therefore builds a new
                // player.
                if (this.currentMessage.mfile.fileDownloadStatus == 1)
                    TransactionQManager.getInstance().removeDownloadMessage(this.currentMessage);

                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            else {
                // Play, pause or switch request. The conversation comes from the master map by
                // conID.
                conversationId = extras.getString("conID");
                notifId = extras.getInt("notifid");
                MAConversationCache.getInstance();
                conversation = MAConversationCache.master.get(conversationId);
                // Switches messages when a different notification is tapped after an earlier one.
                // For example, previous 7 and tap 9 switch; a tap on 7 again, or the very first
                // tap while previous is 0, goes to the branch at the end.
                if (notifId != previousNotifId && previousNotifId!=0) {
                    // The outgoing message was not downloaded, so only its download may need
                    // cancelling. There is no loaded file for it to stop.
                    if (!currentMessage.mfile.isDownloaded)
                    {
                        if (this.currentMessage.mfile.fileDownloadStatus == 1)
                            TransactionQManager.getInstance().removeDownloadMessage(this.currentMessage);
                        MAConversationCache.getInstance();
                        conversation = MAConversationCache.master.get(conversationId);
                        // This must run before currentMessage and contentText are reassigned,
                        // because it redraws the old notification from their old values. The old
                        // notification is left idle with a play button.
                        updatePreviousNotificationNotification(previousNotifId, contentText,currentMessage);
                        currentMessage = (EngageMMessage) conversation.getMessageById(extras.getString("engageMessage"));
                        contentText = extras.getString("content");

                        action = intentReceived.getAction();
                        previousNotifId=notifId;

                        // A new message that is not downloaded is queued, and onFileHandled
                        // prepares it later. A stored one gets a player, reused or created, and is
                        // decrypted and prepared right away. Both cases show the busy layout.
                        if (!currentMessage.mfile.isDownloaded)
                        {
                            MAConversationCache.getInstance();
                            MConversation conversation = MAConversationCache.master.get(conversationId);
                            DownloadTransaction transaction = getDownloadFileTransaction(currentMessage, null,false);
                            TransactionQManager.getInstance().addDownloadAttToQueue(transaction, conversation);
                            CreateCustomNotificationWithDownloading();
                        }
                        else
                        {
                            CreateCustomNotificationWithDownloading();
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            }
                            prepareDownloadedAudio();
                        }
                        // Posts the busy layout again after either branch, including after a
                        // synchronous prepare.
                        CreateCustomNotificationWithDownloading();
                    }
                    else
                    {
                        // The outgoing message was downloaded, so a player may exist for it. The
                        // old notification is redrawn idle before the fields move to the new
                        // message.
                        MAConversationCache.getInstance();
                        conversation = MAConversationCache.master.get(conversationId);
                        updatePreviousNotificationNotification(previousNotifId, contentText,currentMessage);
                        currentMessage = (EngageMMessage) conversation.getMessageById(extras.getString("engageMessage"));
                        contentText = extras.getString("content");

                        action = intentReceived.getAction();
                        previousNotifId=notifId;
                        MFile mfile = currentMessage.mfile;
                        // An existing player is stopped and reset to the idle state so that it can
                        // take a new data source. Otherwise a new player is created, without the
                        // stream type that other paths set.
                        if (mediaPlayer!=null)
                        {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                        else
                        {
                            mediaPlayer = new MediaPlayer();
                        }
                        // A new message that is not downloaded is queued. When it finishes,
                        // onFileHandled replaces the player with a new one. A stored file is
                        // decrypted and prepared into the reset player.
                        if ( !mfile.isDownloaded) {
                            MAConversationCache.getInstance();
                            MConversation conversation = MAConversationCache.master.get(conversationId);
                            DownloadTransaction transaction = getDownloadFileTransaction(currentMessage, null,false);
                            TransactionQManager.getInstance().addDownloadAttToQueue(transaction, conversation);
                            CreateCustomNotificationWithDownloading();
                        } else {

                            CreateCustomNotificationWithDownloading();
                            prepareDownloadedAudio();
                        }
                    }
                } else {
                    // Same notification or first tap: the fields are refreshed from the extras and
                    // this notification becomes the previous one for the next comparison.
                    currentMessage = (EngageMMessage) conversation.getMessageById(extras.getString("engageMessage"));
                    contentText = extras.getString("content");
                    action = intentReceived.getAction();
                    previousNotifId=notifId;
                    // This check is case-sensitive, unlike the one in CreateCustomNotification.
                    // Every action other than exactly "ACTION_PLAY" pauses.
                    if(action.equals("ACTION_PLAY")) {
                        {
                            // No local file yet: the message is queued for download and the busy
                            // layout is shown.
                            if (!currentMessage.mfile.isDownloaded) {
                                DownloadTransaction transaction = getDownloadFileTransaction(currentMessage, null,false);
                                TransactionQManager.getInstance().addDownloadAttToQueue(transaction, conversation);
                                CreateCustomNotificationWithDownloading();
                            } else {
                                // A surviving player is resumed. One that was released, for
                                // example after completion or an app open, is rebuilt by
                                // decrypting and preparing again.
                                if (mediaPlayer!=null)
                                {
                                    startMusic();
                                }
                                else {
                                    CreateCustomNotificationWithDownloading();
                                    mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    prepareDownloadedAudio();
                                }
                            }
                        }
                    }else {
                        pauseMusic();
                    }
                }
            }
        }
        return START_NOT_STICKY;
    }
    /**
     * Does nothing when there is no player. Otherwise it pauses and redraws. Since the stored
     * action is not "ACTION_PLAY" on this path, the notification shows the play button.
     */
    public void pauseMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            CreateCustomNotification();
        }
    }
    /**
     * Callers must check that mediaPlayer is non-null and prepared. The action is "ACTION_PLAY"
     * here, so the redraw shows the pause button.
     */
    public void startMusic() {
        mediaPlayer.start();
        CreateCustomNotification();
    }

    /**
     * Redraws the notification with id idd in its idle form, with a play button that sends
     * "ACTION_PLAY" for message. The duration test reads currentMessage and mediaPlayer rather
     * than message. Because the caller runs it before switching, those fields still describe the
     * outgoing message at that point.
     */
    public void updatePreviousNotificationNotification(int idd, String contentText, EngageMMessage message) {
        try {
            Log.d("Notification","updatePreviousNotificationNotification  start");
            int id = idd;
            RemoteViews expandedView = new RemoteViews(appContext.getPackageName(), R.layout.notification_view);
            Intent notificationIntent =  new Intent(appContext, OCNewHomeScreen.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ConversationCache.getInstance();
            notificationIntent.putExtra("unread_count", MAConversationCache.convUnreadCount);
            notificationIntent.putExtra("isRedirect", true);
            notificationIntent.putExtra("conv_id", conversationId);
            notificationIntent.putExtra("FROM_NOTIFICATION", true);
            notificationIntent.putExtra("engageMessage", message.id);
            notificationIntent.putExtra("content", contentText);
            notificationIntent.putExtra("notifyId", id);
            // A unique action keeps this content intent separate from the others that share
            // request code 0, as in CreateCustomNotification.
            notificationIntent.setAction("" + System.currentTimeMillis());
            TeamsCache.getInstance();
            String felixId = null;
            // Same counterpart lookup as the other builders, applied to the message passed in
            // rather than the current one.
            if (MATeamsCache.getTeam(conversationId) == null && message.conv != null) {
                for (int ia = 0; ia < message.conv.members.size(); ia++) {
                    if (!((MMember) message.conv.members.get(ia)).user.id.equals(Engage.felixId))
                        felixId = ((MMember) message.conv.members.get(ia)).user.id;
                }
            }
            notificationIntent.putExtra("colleague_felix_id", felixId);
            expandedView.setTextViewText(R.id.txt_message, contentText);
            PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, KUtility.INSTANCE.getPendingIntentFlag());
            Cache.notifSoundPath = appContext.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getString("notification_sound_uri", null);

            Intent intent = new Intent(appContext, OCCustomNotification.class);
            intent.putExtra("messageId", message.id);
            intent.putExtra("senderId", message.sender);
            intent.putExtra("convId", conversationId);
            intent.putExtra("appId", "OfficeChat");
            intent.putExtra("notifyId", id);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, id, intent, KUtility.INSTANCE.getChatMessagePendingIntentFlag());
            Intent playIntent = new Intent("ACTION_PLAY");
            playIntent.putExtra("notifid", id);
            playIntent.putExtra("conID", conversationId);
            playIntent.putExtra("engageMessage", message.id);
            playIntent.putExtra("content", contentText);
            expandedView.setOnClickPendingIntent(R.id.img_play, PendingIntent.getService(appContext, id, playIntent, KUtility.INSTANCE.getPendingIntentFlag()));
            expandedView.setImageViewResource(R.id.img_play, R.drawable.play_purple);
            expandedView.setViewVisibility(R.id.img_play, View.VISIBLE);
            expandedView.setViewVisibility(R.id.total_duration_txt, View.GONE);
            expandedView.setViewVisibility(R.id.progress_bar, View.GONE);
            // Shows the duration only when the outgoing message's file is stored and its player
            // still exists, using the same minutes and seconds format as CreateCustomNotification.
            if(currentMessage.mfile!=null && currentMessage.mfile.isDownloaded && mediaPlayer!=null) {
                expandedView.setViewVisibility(R.id.total_duration_txt, View.VISIBLE);
                if (mediaPlayer.getDuration() != -1) {
                    String hms = String.format("%02d:%02d", TimeUnit.SECONDS.convert(mediaPlayer.getDuration(), TimeUnit.MILLISECONDS) / 60, (TimeUnit.SECONDS.convert(mediaPlayer.getDuration(), TimeUnit.MILLISECONDS)) % 60);
                    expandedView.setTextViewText(R.id.total_duration_txt, hms);
                }
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(R.drawable.oc_app_icon)
                    .setAutoCancel(true)
                    .setContentTitle(Utility.getApplicationName(appContext))
                    .setContentIntent(contentIntent)
                    .setPriority(Notification.PRIORITY_HIGH);
            notificationBuilder.setCustomBigContentView(expandedView);
            Intent dismissIntent = new Intent(appContext, NotificationReceiver.class);
            // The dismiss extras come from the fields contentText and currentMessage. Because of
            // the call order in onStartCommand, they still hold the message whose notification is
            // being redrawn.
            dismissIntent.putExtra("notifid", idd);
            dismissIntent.putExtra("content", this.contentText);
            dismissIntent.putExtra("conID", conversationId);
            dismissIntent.putExtra("engageMessage", currentMessage.id);
            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(appContext, idd, dismissIntent, KUtility.INSTANCE.getPendingIntentFlag());
            notificationBuilder.setDeleteIntent(dismissPendingIntent);
            notificationBuilder.addAction(R.drawable.ic_notification_reply, appContext.getString(R.string.reply), pendingIntent);
            notificationBuilder.setLights(Color.GREEN, 300, 1000);
            Notification notification = notificationBuilder.build();
            // Reposting under idd replaces the earlier notification in place instead of adding a
            // new one.
            notificationManager.notify(idd,
                    notification);
            Cache.isChatNotificationVisible = true;
            Log.d("Notification", "updatePreviousNotificationNotification  End");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
