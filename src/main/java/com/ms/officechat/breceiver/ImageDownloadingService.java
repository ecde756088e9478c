/*
 * Handles queued work for one chat message named in the intent extras. It looks the conversation
 * and message up in the shared conversation cache. A sub-type 20 message gets its image fetched
 * through the Fresco pipeline; any other message gets a file download transaction queued. The
 * service passes itself as the download listener, so the transaction manager reports back through
 * onDownloadStarted and onFileHandled here. onFileHandled records the outcome on the message's
 * file and, while the app is in the background, posts a chat notification through
 * CreateCustomNotification. The extras bundle travels inside the transaction so that the callback
 * can read the conversation id, vibrate flag, reply-action flag and text.
 */
package com.ms.officechat.breceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.R;
import com.ms.officechat.cache.ConversationCache;
import com.ms.officechat.cache.TeamsCache;
import com.ms.officechat.ui.OCCustomNotification;
import com.ms.officechat.ui.OCNewHomeScreen;
import com.ms.officechat.util.OCUtility;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

public class ImageDownloadingService extends JobIntentService implements IFileDownloadListener{

    /**
     * Set to this service at the start of onHandleWork. getDownloadFileTransaction and
     * CreateCustomNotification read it, so they rely on onHandleWork having run first.
     */
    Context context = null;
    private String logTag = "ImageDownloadingService";

    /**
     * Every enqueue for this service uses job id 1010; JobIntentService requires the same id for
     * all work of one service class.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ImageDownloadingService.class, 1010, work);
    }
    /**
     * Runs on the JobIntentService background thread. Extras carry "conID" (the conversation id)
     * and "engageMessage" (a message id). If the conversation is missing from the cache, or the
     * conversation has no such message, the job ends without doing anything.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        context = this;
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            DownloadTransaction downloadTransaction;
            String convId = extras.getString("conID");
            MAConversationCache.getInstance();
            // master maps conversation ids to cached conversations; a missing entry ends the job
            // here.
            MConversation newCol = MAConversationCache.master.get(convId);
            if (newCol == null) {
                return;
            }
            EngageMMessage engageMessage = (EngageMMessage) newCol.getMessageById(extras.getString("engageMessage"));

            if(null != engageMessage){
                // Sub-type 20 messages take the image path. The decoded image goes to
                // ImageNotificationSubscriber together with the extras and conversation id, and no
                // download transaction is queued.
                if(engageMessage.subType == 20){
                    if (engageMessage.subType == 20) {
                        try {
                            ImageRequest imageRequest = ImageRequestBuilder
                                    .newBuilderWithSource(Uri.parse(engageMessage.toString()))
                                    .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build())
                                    .setRequestPriority(Priority.HIGH)
                                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                                    .build();
                            // CallerThreadExecutor runs the subscriber callbacks on whichever
                            // thread completes the fetch instead of handing them to another
                            // executor.
                            Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context)
                                    .subscribe(new ImageNotificationSubscriber(ImageDownloadingService.this, engageMessage, extras, convId), CallerThreadExecutor.getInstance());

                        } catch (Throwable ignored) {
                        }
                        // The job returns here whether or not the fetch started; anything thrown
                        // while building or submitting the request is swallowed.
                        return;
                    }
                }
            }

            if (engageMessage == null) {
                return;
            }
            // Other messages get a download transaction. It carries the message and the whole
            // extras bundle, which onFileHandled reads back later.
            downloadTransaction = getDownloadFileTransaction(engageMessage, true, extras);

            TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, newCol);

            // Marks the file as being fetched on behalf of a notification; onFileHandled clears
            // the flag when the transaction reports back.
            engageMessage.mfile.isFileDownloadingFromNotification = true;
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds and posts the notification for a conversation. The posted id is the conversation id
     * parsed as an int, so a newer message replaces the earlier notification for the same
     * conversation. A tap opens OCNewHomeScreen with the conversation id; the optional reply
     * action opens OCCustomNotification. Any exception, such as a non-numeric conversation id, is
     * caught and logged, and then nothing is posted.
     */
    public void CreateCustomNotification(EngageMMessage engageMessage, boolean shouldVibrate, String conversationId, boolean addAction, String notificationText, Bitmap icon) {
        try {
            Log.d("Notification", "CreateCustomNotification  start");

            // The message id is parsed as a long and cast to int; for example, 4294967297 becomes
            // 1. It falls back to the current time when there is no message. The value is the
            // request code for the reply PendingIntent and is passed to OCCustomNotification as
            // notifyId.
            int mNotificationId = (int) (engageMessage != null ? Long.parseLong(engageMessage.id) : System.currentTimeMillis());

            Intent resultIntent = new Intent(context, OCNewHomeScreen.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ConversationCache.getInstance();
            resultIntent.putExtra("unread_count", MAConversationCache.convUnreadCount);

            resultIntent.putExtra("isRedirect", true);

            resultIntent.putExtra("conv_id", conversationId);
            resultIntent.putExtra("FROM_NOTIFICATION", true);

            // unique action keeps each PendingIntent distinct
            resultIntent.setAction(System.currentTimeMillis()+"");

            Project team = null;
            TeamsCache.getInstance();
            team = MATeamsCache.getTeam(conversationId);

            // Channel selector: 2 for a team conversation and 1 otherwise, with 9 overriding both
            // when messageAckType is 1. The chosen value is passed to getNotificationChannel.
            int notificationIdToBeSet = 0;
            String coleague = null;
            if (team != null) {
                notificationIdToBeSet = 2;
            } else {
                if(engageMessage.conv!=null) {
                    // For a conversation that is not a team, this keeps the id of a member other
                    // than Engage.felixId. When there are several such members, the last one in
                    // the list wins. The id is sent to the home screen as colleague_felix_id.
                    for (int i = 0; i < engageMessage.conv.members.size(); i++) {
                        if (!((MModel) ((MMember) engageMessage.conv.members.get(i)).user).id.equals(Engage.felixId))
                            coleague = ((MModel) ((MMember) engageMessage.conv.members.get(i)).user).id;
                    }

                }
                notificationIdToBeSet = 1;
            }
            if(engageMessage != null && engageMessage.messageAckType == 1){
                notificationIdToBeSet = 9;
            }
            resultIntent.putExtra("colleague_felix_id" , coleague);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, KUtility.INSTANCE.getPendingIntentFlag());

            Intent deleteIntent = new Intent(context,OCCustomNotification.class);
            deleteIntent.putExtra("messageId", engageMessage.id);
            deleteIntent.putExtra("senderId", engageMessage.sender);
            deleteIntent.putExtra("convId", conversationId);
            deleteIntent.putExtra("appId", "OfficeChat");
            deleteIntent.putExtra("notifyId", mNotificationId);
            deleteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent chatPendingIntent = PendingIntent.getActivity(context, mNotificationId, deleteIntent, KUtility.INSTANCE.getChatMessagePendingIntentFlag());


            NotificationCompat.Builder mBuilder ;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O a channel id is required, so channels are built before the builder is
            // tied to the channel chosen above. The package name decides whether the Engage
            // channel helpers or the OfficeChat ones are used.
            if (Utility.isAndroidO(context))
            {
                Log.d("ImageDownloadingService", notificationIdToBeSet+"");

                if (context.getPackageName().equals("com.ms.engage")){
                    Utility.buildNotificationChannels(context,notificationManager);
                    mBuilder = new NotificationCompat.Builder(context,Utility.getNotificationChannel(notificationIdToBeSet));
                } else {
                    OCUtility.buildNotificationChannels(context,notificationManager);
                    mBuilder = new NotificationCompat.Builder(context,OCUtility.getNotificationChannel(notificationIdToBeSet));
                }

                mBuilder.setSmallIcon(OCUtility.getNotificationIcon())
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(context, R.color.theme_color))
                        .setContentTitle(Utility.getApplicationName(context))
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
            }
            else
            {
                // The pre-O builder has no channel, so priority, lights and defaults decide how it
                // alerts.
                mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(OCUtility.getNotificationIcon())
                        .setColor(ContextCompat.getColor(context, R.color.theme_color))
                        .setAutoCancel(true)
                        .setContentTitle(Utility.getApplicationName(context))
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
            }
            // With a bitmap, the expanded view shows the picture with the text as its summary;
            // without one, the notification is text only.
            if(icon != null) {
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(icon).setSummaryText(notificationText);
                mBuilder.setStyle(style);
            }

            mBuilder.setContentText(notificationText);

            if (addAction) {
                mBuilder.addAction(R.drawable.ic_notification_reply, context.getString(R.string.reply), chatPendingIntent);
            }

            mBuilder.setLights(Color.GREEN, 300, 1000);

            Notification notif = mBuilder.build();
            // vibrateOrPlaySound returns the notification to post, so its result replaces notif.
            // Otherwise defaults is cleared so that no default sound, vibration or lights are
            // applied.
            if (shouldVibrate) {
                notif = OCUtility.vibrateOrPlaySound(context,notif,false, engageMessage);
            } else {
                notif.defaults = 0;
            }

            notif.flags |= Notification.FLAG_SHOW_LIGHTS;

            // Stays true until NotificationReceiver sets it back to false.
            Cache.isChatNotificationVisible = true;
            int notificationId = Integer.parseInt(conversationId);
            notificationManager.notify(notificationId, notif);


            if (conversationId != null) {
                // Stores the id just posted, which equals the parsed conversation id, in the cache
                // under that conversation id.
                Cache.addNotificationIDToCache(conversationId, Integer.parseInt(conversationId));
            }
            Log.d("Notification", "CreateCustomNotification  End");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the file's preview drawable as the big picture when there is one. The drawable must be
     * a BitmapDrawable; otherwise the cast throws, and this overload has no try block, so the
     * exception reaches its caller.
     */
    public void CreateCustomNotification(EngageMMessage engageMessage, boolean shouldVibrate, String conversationId, boolean addAction, String notificationText) {
        if(engageMessage.mfile.previewImage != null) {
            BitmapDrawable drawable = (BitmapDrawable) engageMessage.mfile.previewImage;
            Bitmap icon = drawable.getBitmap();
            CreateCustomNotification(engageMessage, shouldVibrate, conversationId, addAction, notificationText, icon);
        }else {
            CreateCustomNotification(engageMessage, shouldVibrate, conversationId, addAction, notificationText, null);
        }
    }

    /**
     * Fills the positional arrays that DownloadTransaction takes. The two paths are the temp and
     * downloaded-docs string resources. Of the five flags, index 2 is true and index 4 is
     * isThumnail. extraInfo holds the message at index 0 and the bundle at index 1.
     * onDownloadStarted and onFileHandled read those indexes back, so the order must stay the
     * same.
     */
    protected DownloadTransaction getDownloadFileTransaction(EngageMMessage mMessage, boolean isThumnail, Bundle bundle) {
        String[] args = new String[2];
        args[0] = context.getString(R.string.sdcard_docs_temp_path);
        args[1] = context.getString(R.string.sdcard_docs_downloaded_path);

        boolean[] booleans = new boolean[5];
        booleans[0] = false;
        booleans[1] = false;
        booleans[2] = true;
        booleans[3] = false;
        booleans[4] = isThumnail;

        Object[] objects = new Object[2];
        objects[0] = mMessage;
        objects[1] = bundle;

        // context is this service, set in onHandleWork, so the transaction's callbacks come back
        // to this object.
        return new DownloadTransaction(284, args, (IFileDownloadListener) context, objects, booleans);

    }

    @Override
    public void OnDownloadSuccess() {
    }

    @Override
    public void OnDownloadCancel() {
    }

    @Override
    public void OnDownloadFailure(String result) {
    }

    @Override
    public void onFileOpened() {
    }

    /**
     * Takes the message from extraInfo index 0 and sets its download status to 1. onFileHandled
     * later sets 2 or 3.
     */
    @Override
    public void onDownloadStarted(Object threadTask, Object transactionObject) {
        EngageMMessage transactionChatMessage;
        ThreadTask task = (ThreadTask) threadTask;
        Object[] object = (Object[]) task.threadModel.getTransaction().extraInfo;
        transactionChatMessage = (EngageMMessage) object[0];
        transactionChatMessage.mfile.fileDownloadStatus = 1;
    }

    /**
     * passedObj is the extraInfo array built by getDownloadFileTransaction. The message is read
     * only when the bundle at index 1 is non-null. A result of 2 sets status 2, and 1, 3 and 1003
     * all set status 3. Any other code only clears the downloading flag. In the two handled cases,
     * a notification built from the bundle's shouldVibrate, addAction and content values is posted
     * only while the app is in the background.
     */
    @Override
    public void onFileHandled(Object passedObj, String result) {
        EngageMMessage engageMessage = null ;
        Object[] object = (Object[]) passedObj;
        Bundle bundle = (Bundle) object[1];
        String conVId = null;
        if (bundle != null) {
            conVId = bundle.getString("conID");
            engageMessage = (EngageMMessage) object[0];
        }

        engageMessage.mfile.isFileDownloadingFromNotification = false;
        if( result != null) {
            // A non-numeric result makes parseInt throw out of this callback.
            switch (Integer.parseInt(result)) {

                case 2: {
                    Log.d(logTag, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as success ");
                    engageMessage.mfile.fileDownloadStatus = 2;
                    if(Utility.isAppInBG(context)) {
                        CreateCustomNotification(engageMessage, bundle.getBoolean("shouldVibrate"), conVId, bundle.getBoolean("addAction"), bundle.getString("content"));
                    }
                    break;
                }
                case 3:
                case 1:
                case 1003: {
                    Log.d(logTag, "onFileHandled()  set engageMessage.mfile.fileDownloadStatus as failure ");
                    engageMessage.mfile.fileDownloadStatus = 3;
                    if(Utility.isAppInBG(context)) {
                        CreateCustomNotification(engageMessage, bundle.getBoolean("shouldVibrate"), conVId, bundle.getBoolean("addAction"), bundle.getString("content"));
                    }
                    break;
                }
            }
        }
    }
}
