/*
 * Turns each finished MTransaction into changes to the app's shared static caches and preferences.
 * gotResponse turns an offline marker into an error, sends failures to handleErrors and successes
 * to a handler chosen by the numeric requestType, then calls the transaction's
 * cacheModifiedListener. Handlers read the server answer from mResponse.response (mostly its
 * "data" map), the requestParam strings and the extraInfo object the sender attached. Error
 * handlers mostly undo optimistic local changes with old values kept in extraInfo, and post
 * errorString as a toast on the main looper. Some handlers replace extraInfo with a result the
 * listener reads afterwards, so they must finish before cacheModified runs.
 */
package com.ms.engage.communication;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.MapStringAppender;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.LearnModel;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.ReviewsModel;
import com.ms.engage.model.TrackerModel;
import com.ms.engage.processor.PushQProcessor;
import com.ms.engage.storage.ConfigurationPreferencesManager;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MSGridModel;

/**
 * Listener the transaction layer calls with each finished request. Its own state is only the
 * main-thread Handler used for toasts and the commentParams map; everything else it reads or
 * writes lives in static caches and preferences. getIHttpTransactionListener hands out
 * Cache.responseHandler as the listener for the domain suspension check.
 */
public class HttpResponseHandler implements IHttpTransactionListener {

    private static String logTag = "HRH";
    /**
     * Bound to the main looper, so the toast runnables run on the UI thread whatever thread a
     * handler method is called on; Android only shows a Toast from a looper thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    boolean isProcessing = false;

    boolean isEnabled = true;

    /**
     * Set by handleErrors for failed comment requests (8, 33, 323) to that request's extraInfo
     * map; each later failure of those types overwrites it.
     */
    private HashMap commentParams;


    
    /**
     * Applies a successful pin toggle (385) to a wiki post. extraInfo is a map with the Post under
     * "POST" and the status that was sent under "watch_status". Only posts of type 3 change: "N"
     * marks the post pinned and adds it to the pinned wiki list, "Y" unpins it and removes it, and
     * any other status leaves it alone. A type 3 post needs a non-null watch_status, since
     * equalsIgnoreCase is called on it.
     */
    private void updateWikiPinStatus(MTransaction currentTransaction) {
        HashMap tempInfo =  (HashMap) currentTransaction.extraInfo;
        Post wikiPost = (Post) tempInfo.get("POST");
        String watchStatus = (String) tempInfo.get("watch_status");
        if(wikiPost != null && wikiPost.type == 3){
            if(watchStatus.equalsIgnoreCase("N"))
            {
                wikiPost.isPinned = true;
                Utility.addWikiToPinnedList(wikiPost);
            }
            else if(watchStatus.equalsIgnoreCase("Y"))
            {
                wikiPost.isPinned = false;
                Utility.removeWikiFromPinnedList(wikiPost);
            }

        }
    }


    /**
     * Entry point for every finished transaction (called on the main thread by ThreadManager).
     * A failed transaction goes to handleErrors, a successful one to the handler of its request
     * type; then the screen that asked is told through cacheModified.
     */
    @Override
    public void gotResponse(MTransaction transaction) {
        Log.d(logTag, "gotResponse() BEGIN " + transaction.requestType);
        MResponse mResponse = transaction.mResponse;
        HashMap response = mResponse.response;

        // TransactionRunnable leaves the offline reason under "gotResponse" without failing the
        // transaction; it is reported as the error string the screens look for.
        if (!mResponse.isError && response != null && response.get("gotResponse") != null) {
            mResponse.isError = true;
            mResponse.errorString = (String) response.get("gotResponse");
        }

        // handleErrors runs first, so its rollbacks are finished before the logout path. A failed
        // logout (265) still calls processLogoutRequest, with isHttpError true, so the local
        // failure handling for logout runs.
        if (mResponse.isError) {
            handleErrors(transaction);
            if (transaction.requestType == 265)
                processLogoutRequest((Context) BaseActivity.getBaseInstance().get(), true);
        } else {
            // The suspension check casts the requester to Activity, so it only runs when the
            // requester is one; service or null listeners skip it.
            if (transaction.cacheModifiedListener instanceof Activity)
                checkForDomainSuspensionJSONResponse(response, transaction, (Activity) transaction.cacheModifiedListener, this);
            // Request types without a case fall to default and still reach cacheModified below, so
            // a screen can act on answers this class does not store itself.
            switch (transaction.requestType) {
                case 251:
                    handleOCLogin(transaction);
                    break;
                case 265:
                    processLogoutRequest((Context) BaseActivity.getBaseInstance().get(), false);
                    break;
                case 132:
                case 133: {
                    // The notification settings, saved (132) or asked for (133, also after a log in,
                    // which wipes a new user's settings): stored as the login's notifData is.
                    Context context = (Context) EngageApp.baseAppIntsance.get();
                    SharedPreferences settings = SettingPreferencesUtility.INSTANCE.get(context);
                    if (response.get("data") instanceof HashMap)
                        Utility.saveNotificationSettingsPrefsFromResponse((HashMap) response.get("data"), settings, settings.edit(), context);
                    break;
                }
                // One handler serves all four types and branches on requestType: 424 fills the
                // colleague search list for sharing and 423 the team search list for sharing,
                // while 256 and 289 fill the colleague cache (256 also the teams).
                case 256:
                case 289:
                case 423:
                case 424:
                    handleOCColleagues(transaction);
                    break;
                case 51:
                    handleOCColleaguesPresence(transaction);
                    break;
                case 354:
                case 355:
                    handleEveryoneColleagues(transaction);
                    break;
                case 580:
                    handleCustomStatusList(transaction);
                    break;
                case 111:
                    handleGetColleagueOfficeCard(transaction);
                    break;
                case 266:
                    handleOCEditProfile(transaction);
                    break;
                case 263:
                    handleConversations(transaction);
                    break;
                case 275:
                    handleUnreadConversations(transaction);
                    break;
                case 258:
                    handleOldChatMessages(transaction);
                    break;
                case 445:
                    handleImportantChatMessages(transaction);
                    break;
                case 261:
                case 335:
                    handleOCNewConversation(transaction);
                    break;
                case 257:
                    handleNewConversation(transaction);
                    break;
                case 267:
                    handleAddColleagueToChat(transaction);
                    break;
                case 273:
                    handleremoveColleagueFromChat(transaction);
                    break;
                case 268:
                    handleGetTeamMembers(transaction);
                    break;
                case 262:
                    handleConversationRename(transaction);
                    break;
                case 272:
                    handleOCGetGroupInviteColleagueSettings(transaction);
                    break;
                case 419:
                    handleGroupImSettings(transaction);
                    break;
                case 444:
                    handleImportantMessageSettings(transaction);
                    break;
                case 441:
                    handleCanViewGroupListSettings(transaction);
                    break;
                case 286:
                    handleConvMuted(transaction);
                    break;
                case 287:
                    handleConvUnmuted(transaction);
                    break;
                case 269:
                case 283:
                    handleConvDeletion(transaction);
                    break;
                case 279:
                    handleMessageAck(transaction);
                    break;
                case 270:
                    handlemsgVideoThumbnail(transaction);
                    break;
                case 35:
                    handleProfileUpdate(transaction);
                    break;
                // Both hand on the answer's data map. For 103 showTaskSuccessToast then looks for
                // a further "data" map with a "task" entry inside it before showing anything.
                case 103:
                case 104:
                    showTaskSuccessToast(transaction.requestType, getResponseData(response));
                    break;
                case 327:
                case 328:
                    handleCompanyInfoResponse(transaction);
                    break;
                // The same handler also stores the banner flag and cover image URL from this
                // answer in the pulse preferences.
                case 330:
                    handleIntranetPagesResponse(transaction, PulsePreferencesUtility.INSTANCE.get(EngageApp.baseAppIntsance.get().getApplicationContext()));
                    break;
                case 385:
                    updateWikiPinStatus(transaction);
                    break;
                // 567 carries the draft id as extraInfo; the draft leaves the master map and both
                // draft lists.
                case 567:
                    removeDraftPost((String) transaction.extraInfo);
                    break;
                // Ideas, idea campaigns, office locations, quiz players (handlers at the end of this class)
                case 357:
                case 404:
                case 362:
                    handleIdeas(transaction);
                    break;
                case 363:
                case 405:
                case 364:
                case 365:
                    handleIdeaCampaigns(transaction);
                    break;
                case 459:
                case 460:
                case 501:
                    handleOfficeLocations(transaction);
                    break;
                case 394:
                    handleQuizPlayers(transaction);
                    break;
                case 562:
                case 564:
                case 649:
                    handleMediaGallery(transaction);
                    break;
                case 410:
                case 411:
                case 137:
                case 138:
                    handleNotifications(transaction);
                    break;
                case 112: // a page of a team's members (handler at the end of this class)
                    handleTeamMembersPage(transaction);
                    break;
                case 121: // a team's details (handler at the end of this class)
                    handleTeamDetails(transaction);
                    break;
                case 24: // the lists of teams (handler at the end of this class)
                case 518:
                case 519:
                    handleTeamLists(transaction);
                    break;
                case 4: // subscribed over httpsMessaging: the queued stanzas may go (getNextTransaction); the error path clears it
                    Cache.isPushSubscribedSuccessfully = true;
                    break;
                default:
                    break;
            }
        }

        // Runs after both paths, so the listener sees caches that are already updated or rolled
        // back, and any extraInfo a handler replaced (a count, a model, a Boolean).
        if (transaction.cacheModifiedListener != null)
            transaction.cacheModifiedListener.cacheModified(transaction);
        Log.d(logTag, "gotResponse() END " + transaction.requestType);
    }

    /**
     * A failed poll edit puts back the text, close time and comment permission kept in extraInfo
     * ("feed", "prevMessage", "prevTime", "prevAllowComment"), then shows the error.
     */
    private void handlePollEditError(MTransaction transaction) {
        HashMap extraInfoMap = (HashMap) transaction.extraInfo;
        if (extraInfoMap != null) {
            Feed feed = (Feed) extraInfoMap.get("feed");
            String prevAllowComment = (String) extraInfoMap.get("prevAllowComment");
            if (feed != null) {
                feed.feedMessage = (String) extraInfoMap.get("prevMessage");
                feed.pollCloseTime = (String) extraInfoMap.get("prevTime");
                // A missing permission reads as false; only "YES", in any case, turns comments
                // back on.
                feed.pollCommentAllowed = prevAllowComment != null && prevAllowComment.equalsIgnoreCase("YES");
            }
        }
        showErrorToast(transaction);
    }

    /**
     * A failed pin or unpin of a team (430): sendPinProjectRequest already flipped isPinned and the
     * pinned list, so both are put back, then the error is shown.
     */
    private void handleProjectRequestError(MTransaction transaction) {
        Project project = (Project) transaction.extraInfo;
        if (project != null) {
            // isPinned already holds the flipped value, so true means a pin failed and is undone,
            // and false means an unpin failed and the pin is restored.
            if (project.isPinned) {
                project.isPinned = false;
                MATeamsCache.removeProjectFromPinned(project);
            } else {
                project.isPinned = true;
                MATeamsCache.addProjectToPinned(project);
            }
        }
        showErrorToast(transaction);
    }

    /**
     * Decides whether a redirect target is acceptable by reducing it to a bare host and asking
     * that host over HTTPS for mangosso.json; only an HTTP 200 answer passes. The calling thread
     * blocks until the check finishes.
     */
    private boolean isValidRedirectUrl(String redirectUrl) {
        redirectUrl = redirectUrl.toLowerCase();
        // Keep only the host part of a full URL
        if (redirectUrl.startsWith("http") && redirectUrl.indexOf("/") != -1)
            redirectUrl = redirectUrl.split("/")[2];

        // A value without a scheme, such as "h/p", keeps only the part before its first slash.
        if (redirectUrl.contains("/"))
            redirectUrl = redirectUrl.substring(0, redirectUrl.indexOf("/"));

        // A colon left at this point means a port or similar part, as in "h:8443", and the value
        // is refused without any network call.
        if (redirectUrl.contains(":"))
            return false;

        final String checkUrl = "https://"+redirectUrl+"/mangosso.json";
        Log.e("HttpResponseHandler", "isValidaRedirectUrl: "+checkUrl);

        // One-element arrays serve as mutable boxes that the inner Runnable can write, because
        // captured locals must be effectively final.
        final boolean[] isCompleted = {false};
        final boolean[] isValidUrl = {false};

        Runnable urlCheck = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(checkUrl);
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                        // Only status 200 counts. Any other status, an I/O failure or a malformed
                        // URL leaves isValidUrl false but still sets isCompleted, so the waiting
                        // loop below ends.
                        if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                            isValidUrl[0] = true;

                        isCompleted[0] = true;
                    } catch (IOException ex) { ex.printStackTrace();
                        isCompleted[0] = true;
                    }
                } catch (MalformedURLException ex) {
                    isCompleted[0] = true;
                    ex.printStackTrace();
                }
            }
        };

        // The request runs on its own thread because Android forbids network calls on the main
        // thread.
        Thread urlCheckThread = new Thread(urlCheck);
        urlCheckThread.start();

        // Wait for the background check to finish
        try {
            // The loop sleeps before its first test, so the result arrives at least 500 ms after
            // the call, even from a fast server. An interrupt while sleeping returns false.
            do {
                Thread.sleep(500);
            } while (!isCompleted[0]);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            return false;
        }
        return isValidUrl[0];
    }

    /**
     * Builds "<task name> <added> <successfully>" for 103 or "<task name> <edited> <successfully>"
     * from TaskCache.taskNameSingular and string resources, and posts it as a toast. For 103 the
     * toast appears only when formData has a "data" map holding a "task" entry; 104 shows its text
     * without any check; other types do nothing.
     */
    private void showTaskSuccessToast(int requestType, HashMap formData) {
        StringBuilder sb = new StringBuilder();

        if (requestType == 103) {
            if(formData.get("data") != null && ((HashMap) formData.get("data")).get("task") != null) {
                sb.append(TaskCache.taskNameSingular).append(" ").append(
                        EngageApp.baseAppIntsance
                                .get().getApplicationContext()
                                .getString(R.string.added)).append(" ");
                sb.append(EngageApp.baseAppIntsance
                        .get().getApplicationContext()
                        .getString(R.string.successfully));
                showToastOnMainThread(sb.toString());
            }

        } else if (requestType == 104) {
            sb.append(TaskCache.taskNameSingular).append(" ").append(
                    EngageApp.baseAppIntsance.get()
                            .getApplicationContext().getString(
                            R.string.str_edited)).append(" ");
            sb.append(EngageApp.baseAppIntsance.get()
                    .getApplicationContext().getString(
                    R.string.successfully));
            showToastOnMainThread(sb.toString());
        }
    }

    /**
     * Drops one feed from every unread list it can be in. The my-unread and unread-mentioned lists
     * are checked for every feed; the primary or secondary unread list is chosen by statusType 1
     * or 2; a DirectMessage also leaves the unread direct messages. Finally isUnseen is cleared so
     * the item stops showing as new.
     */
    private void markFeedAsRead(Feed feed) {
        FeedsCache.getInstance().removeFeedFromCollection(feed.id, FeedsCache.myUnreadFeedsList);
        FeedsCache.getInstance().removeFeedFromCollection(feed.id, FeedsCache.unreadmyMentionedFeedsList);
        if (feed.statusType == 1) {
            FeedsCache.getInstance().removeFeedFromCollection(feed.id, FeedsCache.unreadPrimaryFeedsList);
        } else if (feed.statusType == 2)
            FeedsCache.getInstance().removeFeedFromCollection(feed.id, FeedsCache.unreadSecondaryFeedsList);

        if (feed instanceof DirectMessage) {
            FeedsCache.getInstance().removeUnreadDirectMessage(feed.id);
        }
        feed.isUnseen = false;
    }

    /**
     * Removes a draft by id from masterPostDraftList, and by object from the draftPost and
     * schedulePost lists. An id that is not in the master map changes nothing, so repeating the
     * call has no further effect.
     */
    private void removeDraftPost(String postId) {
        Post removePost = (Post) Cache.masterPostDraftList.get(postId);
        if (removePost != null) {
            Cache.draftPost.remove(removePost);
            Cache.schedulePost.remove(removePost);
            Cache.masterPostDraftList.remove(postId);
        }
    }

    /**
     * Removes a wiki draft from the master map, and removes the first post with the same id from
     * Cache.draftWikis.posts when that list exists.
     */
    private void removeDraftWiki(String postId) {
        Post removePost = (Post) Cache.masterPostDraftList.get(postId);
        if (removePost != null) {
            Cache.masterPostDraftList.remove(postId);
            int index = 0;
            if (Cache.draftWikis != null) {
                for (Post post : Cache.draftWikis.posts) {
                    if (post.id.equals(removePost.id)) {
                        // The loop breaks right after removing by index, so the for-each iterator
                        // is never advanced over the changed list, which would throw
                        // ConcurrentModificationException.
                        Cache.draftWikis.posts.remove(index);
                        break;
                    }
                    index++;
                }
            }
        }
    }



    /**
     * Marks the project task list of one kind as requested: 154 and 158 set the pending flag, 155
     * and 159 the completed flag, 156 and 160 the delegated flag. Other types are ignored, and a
     * flag is only ever set to true here.
     */
    private void resetProjectTaskRequestFlag(int requestType) {
        switch (requestType) {

            case 154:
                TaskCache.isPendingProjectTaskRequestSent = true;
                break;

            case 155:
                TaskCache.isCompletedProjectTaskRequestSent = true;
                break;

            case 156:
                TaskCache.isDelegatedProjectTaskRequestSent = true;
                break;

            case 158:
                TaskCache.isPendingProjectTaskRequestSent = true;
                break;
            case 159:
                TaskCache.isCompletedProjectTaskRequestSent = true;
                break;
            case 160:
                TaskCache.isDelegatedProjectTaskRequestSent = true;
                break;

        }
    }

    /**
     * Same idea for personal task lists: 141 and 147 set the completed flag, 142 and 148 the
     * pending flag, 152 and 153 the delegated flag; other types change nothing.
     */
    private void resetTaskRequestFlag(int requestType) {
        switch (requestType) {
            case 141:
                TaskCache.isCompletedTaskRequestSent = true;
                break;

            case 142:
                TaskCache.isPendingTaskRequestSent = true;
                break;

            case 152:
                TaskCache.isDelegatedTaskRequestSent = true;
                break;

            case 148:
                TaskCache.isPendingTaskRequestSent = true;
                break;

            case 147:
                TaskCache.isCompletedTaskRequestSent = true;
                break;

            case 153:
                TaskCache.isDelegatedTaskRequestSent = true;
                break;


        }
    }


    /**
     * Stores under "notify_date" the date one week from now, formatted as "dd MMM yyyy" in the
     * device's default locale, in the settings preferences.
     */
    private void saveNotifyDate() {
        Context mContext = EngageApp.baseAppIntsance.get()
                .getApplicationContext();
        SharedPreferences.Editor prefs = mContext.getSharedPreferences(
                Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();

        long timeNow = System.currentTimeMillis();
        // One week from now
        Date date = new Date(timeNow + 60 * 60 * 24 * 7 * 1000);
        SimpleDateFormat DateFormat = new SimpleDateFormat("dd MMM yyyy");
        String notifyDateString = DateFormat.format(date);
        prefs.putString("notify_date", notifyDateString);
        // commit writes synchronously, so the date is on disk when the method returns.
        prefs.commit();
    }


    /**
     * code is a string resource id; ToastIntRunnable resolves it with getString only when it runs
     * on the main thread.
     */
    private void postCodeOnMainThread(int code) {
        mainHandler.post(new ToastIntRunnable(code));
    }

    /**
     * Shows the string resource resId as a toast on the main thread.
     */
    private void showToastResource(int resId) {
        postCodeOnMainThread(resId);
    }

    /**
     * Carries a string resource id to the main thread. run builds the toast with the application
     * context, so it does not depend on any Activity still being alive.
     */
    private class ToastIntRunnable implements Runnable {
        private int code;

        public ToastIntRunnable(int code) {
            this.code = code;
        }

        @Override
        public void run() {
            Context context = EngageApp.baseAppIntsance.get().getApplicationContext();
            Toast.makeText(context, context.getString(code), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used for a failed request that must end the session. It closes the current BaseActivity's
     * progress dialog, runs the logout failure path and shows the transaction's error. Without a
     * live BaseActivity, nothing happens at all.
     */
    public static void handleErrorResponse(HttpResponseHandler httpResponseHandler,MTransaction errorTransaction){
        if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
            BaseActivity.getBaseInstance().get().dismissProgressDialog();
        }
        if(BaseActivity.getBaseInstance() !=null && BaseActivity.getBaseInstance().get() != null) {
            httpResponseHandler.processLogoutRequest((Context) BaseActivity.getBaseInstance().get(),true);
            httpResponseHandler.showErrorToast(errorTransaction);
        }
    }

    /**
     * A null message is dropped. Posting to mainHandler lets handler code running off the main
     * thread show a toast.
     */
    private void showToastOnMainThread(String msg) {
        if (msg != null)
            mainHandler.post(new ToastStringRunnable(msg));
    }

    /**
     * Carries a ready message string to the main thread; run shows it with the application
     * context.
     */
    private class ToastStringRunnable implements Runnable {
        private String msg;

        public ToastStringRunnable(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            Toast.makeText(EngageApp.baseAppIntsance.get().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Merges one page of comments (listobj) into feed.comments. A requestParam[0] of "1", or no
     * requestParam at all, starts a fresh vector; any other page keeps the vector and remembers
     * its size in commentCount, which becomes the insertion point. The order comes from
     * Engage.commentsOrder, or from ConfigurationCache.dmRepliesOrder for a DirectMessage, and
     * "NTO" is filled differently from the other orders. Question feeds ("Q") keep the accepted
     * answer first, and poll feeds ("O") get their vote counts rebuilt afterwards.
     */
    private void updateFeedComments(Feed feed, MTransaction currentTransaction, ArrayList listobj) {
        int i, commentCount = 0;
        if (currentTransaction.requestParam != null) {
            // A later page needs an existing comments vector, because its size is read here.
            if (currentTransaction.requestParam[0].equals("1")) {
                feed.comments = new MModelVector();
            } else {
                commentCount = feed.comments.size();
            }

        } else {
            feed.comments = new MModelVector();
        }

        boolean commentFound = false;
        int commentIndex = -1;
        // Question feeds: the accepted answer goes to index 0. With "NTO" the other comments go to
        // index 1 once the accepted answer is placed, and to commentCount before that. With cached
        // x, y, z and a page a, b (accepted), c: a goes to 3, b to 0 and c to 1, giving b, c, x,
        // y, z, a.
        if (feed.category != null && feed.category.equalsIgnoreCase("Q")) {
            for (i = 0; i < listobj.size(); i++) {
                Comment fcomment = (Comment) listobj.get(i);
                if (fcomment.isAcceptedAnswer) {
                    feed.comments.add(0, fcomment);
                    commentIndex = i;
                    commentFound = true;
                } else if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                    if (commentFound)
                        feed.comments.add(1, fcomment);
                    else
                        feed.comments.add(commentCount, fcomment);
                } else {
                    // In the other orders, single comments are added only on a first page
                    // (commentCount 0), in page order; later pages are inserted as one block after
                    // the loop.
                    if (commentCount == 0)
                        feed.comments.add(fcomment);
                }

                // This sits inside the loop, so for a question the expand state is only recomputed
                // when the page has at least one comment.
                feed.viewProperty.showCommentView = UiUtility.showExpandableView(feed);
            }

            // For a later page in a non-NTO order, the block goes before the cached comments but
            // after an accepted answer.
            if (!Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                if (commentCount != 0) {
                    if (commentFound) {

                        // The accepted answer was already put at 0 inside the loop; removing it
                        // from listobj stops addAll from adding it a second time. This also
                        // changes the caller's list.
                        if (commentIndex != -1)
                            listobj.remove(commentIndex);

                        feed.comments.addAll(1, listobj);
                    } else {
                        // commentCount is not 0 here, so index 0 exists. A cached accepted answer
                        // stays ahead of the new block; otherwise the block goes first.
                        Comment acceptedcomment = (Comment) feed.comments.get(0);
                        if (acceptedcomment.isAcceptedAnswer)
                            feed.comments.addAll(1, listobj);
                        else
                            feed.comments.addAll(0, listobj);
                    }
                }
            }
        } else {
            // Non-question feeds: with "NTO" the page is reversed in place, changing the caller's
            // list, and inserted at commentCount, the end of the cached comments. Cached x, y and
            // a page a, b give x, y, b, a. Other orders append a first page and put later pages in
            // front at index 0.
            String comOder = feed instanceof DirectMessage ? ConfigurationCache.dmRepliesOrder : Engage.commentsOrder;
            if (comOder.equalsIgnoreCase("NTO")) {
                Collections.reverse(listobj);
                feed.comments.addAll(commentCount, listobj);
            } else {
                if (commentCount == 0)
                    feed.comments.addAll(listobj);
                else
                    feed.comments.addAll(0, listobj);
            }

            feed.viewProperty.showCommentView = UiUtility.showExpandableView(feed);
        }

        // Poll feeds: every option count is reset and rebuilt from each comment with a non-blank
        // optionID. updatePoll's flag is true when the comment's author is Engage.felixId, the own
        // user.
        if (feed.category != null && feed.category.equalsIgnoreCase("O")) {
            feed.resetAllPollVoteCount();
            for (i = 0; i < feed.comments.size(); i++) {

                if (((Comment) feed.comments.get(i)).optionID != null && ((Comment) feed.comments.get(i)).optionID.trim().length() > 0) {
                    if (((Comment) feed.comments.get(i)).fromUserId.equals(Engage.felixId))
                        feed.updatePoll(((Comment) feed.comments.get(i)).optionID, true);
                    else
                        feed.updatePoll(((Comment) feed.comments.get(i)).optionID, false);

                }
            }
        }

    }

    /**
     * Works out which unread lists a feed counts in and passes the flags to
     * Utility.updateUnreadFeedInDB. A seen feed passes all three flags as false. An unseen feed
     * without a tab counts in all feeds, and also in primary or secondary by statusType 1 or 2.
     * "tab1" gives primary only, "tab2" all feeds only, "tab3" secondary only, and any other tab
     * id gives no flag.
     */
    private void updateUnreadFeedStatus(Feed feed, String feedID, String tabId, boolean isSeen) {
        boolean isPrimary = false, isSecondary = false, isAllFeeds = false;
        if (!isSeen) {
            if (tabId == null || tabId.isEmpty()) {
                // Without a tab the feed is always counted in the all-feeds list
                isAllFeeds = true;
                if (feed.statusType == 1)
                    isPrimary = true;
                else if (feed.statusType == 2)
                    isSecondary = true;

            } else if (tabId.equalsIgnoreCase("tab1"))
                isPrimary = true;
            else if (tabId.equalsIgnoreCase("tab2"))
                isAllFeeds = true;
            else if (tabId.equalsIgnoreCase("tab3"))
                isSecondary = true;
        }

        Utility.updateUnreadFeedInDB(feedID, isPrimary, isSecondary, isAllFeeds, isSeen);
    }

    /**
     * Drops selected filters the server no longer offers: from Cache.teamSelectedFilterHashMap
     * when teamId is set, otherwise from Cache.selectedFilterHashMap. availableFilters holds both
     * filter keys and filter values in one list. The "hashtags" and "media_types" keys are never
     * checked. Returns whether a key or a value was removed.
     */
    private Boolean removeStaleFilters(String teamId, ArrayList availableFilters) {
        boolean isChanged = false;
        if (teamId != null) {
            if (!Cache.teamSelectedFilterHashMap.isEmpty()) {
                // The loop walks a copy of the map, so keys can be removed from the cached map
                // without breaking the iteration. putAll copies only references, so each value
                // list in the copy is the same object as in the cache.
                HashMap filterMap = new HashMap<>();
                filterMap.putAll(Cache.teamSelectedFilterHashMap);
                for (String filterKey : (Set<String>) filterMap.keySet()) {
                    if (!filterKey.equalsIgnoreCase("hashtags") && !filterKey.equalsIgnoreCase("media_types")) {
                        if (!availableFilters.contains(filterKey)) {
                            Cache.teamSelectedFilterHashMap.remove(filterKey);
                            isChanged = true;
                            continue;
                        }
                        ArrayList selectedValues = (ArrayList) filterMap.get(filterKey);
                        if (selectedValues != null) {
                            ArrayList valuesCopy = new ArrayList<>();
                            valuesCopy.addAll(selectedValues);
                            for (String value : (ArrayList<String>) valuesCopy) {
                                // The list fetched from the copy is shared with the cached map, so
                                // removing from it removes the value from the cached selection
                                // too; the loop walks valuesCopy, so this removal does not disturb
                                // it.
                                if (!availableFilters.contains(value)) {
                                    ((ArrayList) filterMap.get(filterKey)).remove(value);
                                    isChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if (!Cache.selectedFilterHashMap.isEmpty()) {
            HashMap filterMap = new HashMap<>();
            filterMap.putAll(Cache.selectedFilterHashMap);
            for (String filterKey : (Set<String>) filterMap.keySet()) {
                if (!filterKey.equalsIgnoreCase("hashtags") && !filterKey.equalsIgnoreCase("media_types")) {
                    if (!availableFilters.contains(filterKey)) {
                        Cache.selectedFilterHashMap.remove(filterKey);
                        isChanged = true;
                        continue;
                    }
                    ArrayList selectedValues = (ArrayList) filterMap.get(filterKey);
                    if (selectedValues != null) {
                        ArrayList valuesCopy = new ArrayList<>();
                        valuesCopy.addAll(selectedValues);
                        for (String value : (ArrayList<String>) valuesCopy) {
                            if (!availableFilters.contains(value)) {
                                ((ArrayList) filterMap.get(filterKey)).remove(value);
                                isChanged = true;
                            }
                        }
                        // Only the general filters drop a key whose values all went away; a team
                        // filter key can stay behind with an empty list.
                        if (((ArrayList) filterMap.get(filterKey)).isEmpty()) {
                            Cache.selectedFilterHashMap.remove(filterKey);
                        }
                    }
                }
            }
        }
        return isChanged;
    }

    /**
     * Deletes cached conversations that are not in the server list and are not open.
     *
     * @param serverColList server data
     * @param cacheListCache Cache data
     */
    public static void clearConversationCacheServerData(ArrayList serverColList, MModelVector cacheListCache) {
        // Walks a separate vector holding the cached entries, so the cached vector itself is not
        // iterated while conversations are deleted.
        Vector localCacheList = new MModelVector();
        localCacheList.addAll(cacheListCache);

        int totalLocalList = localCacheList.size();
        for (int i = 0; i < totalLocalList; i++) {
            MConversation localCollection = (MConversation) localCacheList.get(i);
            boolean matchFound = false;
            int totalServerList = serverColList.size();
            for (int j = 0; j < totalServerList; j++) {
                MConversation response = (MConversation) serverColList.get(j);
                // Server ids are turned into strings ("" + id) before being compared with the
                // cached id.
                String id = "" + response.id;
                if (localCollection.id.equals(id)) {
                    matchFound = true;
                    break;
                }
            }

            // An open conversation is kept even when the server no longer lists it. Deletion takes
            // its context from the running PushService.
            if (!matchFound && localCollection != null && !localCollection.isOpen) {
                Utility.deleteConv(PushService.getPushService().getApplicationContext(),localCollection.id);

            }
        }
    }

    /**
     * Copies curriculum settings from formData into the LearnModel whose id is extraInfo.
     * enforceStepSequence and stage must be present because they are unboxed; a null or empty
     * stepsList keeps the existing steps. Nothing happens without extraInfo, or when the model is
     * not in Cache.learnMasterMap.
     */
    private void updateLearnModel(MTransaction currentTransaction, HashMap formData) {
        if (currentTransaction.extraInfo != null) {
            ArrayList stepsList = (ArrayList) formData.get("stepsList");
            boolean enforceStepSequence = (boolean) formData.get("enforceStepSequence");
            int stage = (int) formData.get("stage");
            String id = (String) currentTransaction.extraInfo;
            LearnModel model = (LearnModel) Cache.learnMasterMap.get(id);
            if (model != null) {
                model.setSequential(enforceStepSequence);
                model.setStage(stage);
                if(stepsList != null && !stepsList.isEmpty()){
                    model.setCurriculumStepsList(stepsList);
                }

            }
        }

    }

    /**
     * Returns the answer's "data" map, or null when the answer has none.
     */
    private HashMap getResponseData(HashMap response) {
        return (HashMap) response.get("data");
    }

    /**
     * Turns a failed group request into the group-not-available error. For 121, 136, 395 and 398
     * it sets params' "CO" to HANDLE_INVALID_SESSION and replaces errorString. For other requests
     * whose URL names a project, group, department or conversation, it does the same and also
     * marks the response as an error. Anything else is left alone; url must be non-null to reach
     * the second test.
     */
    private void applyGroupInfoError(MTransaction currentTransaction, HashMap params) {
        String url = currentTransaction.url;
        int requestType = currentTransaction.requestType;
        if (requestType == 121 || requestType == 136
                || requestType == 395 || requestType == 398) {
            params.put("CO", "HANDLE_INVALID_SESSION");
            currentTransaction.mResponse.errorString = EngageApp.baseAppIntsance
                    .get().getApplicationContext().getString(R.string.group_info_not_available);
        } else if (url.contains("/projects/") || url.contains("/groups/") ||
                url.contains("project_id=") || url.contains("/departments/=") || url.contains("conversation_id=")) {

            params.put("CO", "HANDLE_INVALID_SESSION");
            currentTransaction.mResponse.isError = true;
            currentTransaction.mResponse.errorString = EngageApp.baseAppIntsance
                    .get().getApplicationContext().getString(R.string.group_info_not_available);
        }
    }

    /**
     * Applies a company info page answer (327, 328). extraInfo is a map with isSubPageRequest, and
     * for a full page also isTemp and the parent model on screen. A sub-page request appends the
     * returned subpages to the cached page with the same id in masterCompanyInfo, which must exist
     * there. A full page is merged into the parent.
     */
    private void handleCompanyInfoResponse(MTransaction currentTransaction) {
        HashMap response = currentTransaction.mResponse.response;
        HashMap tempInfo = (HashMap) currentTransaction.extraInfo;
        boolean isSubPageRequest = (boolean) tempInfo.get("isSubPageRequest");
        HashMap formData = getResponseData(response);


        if (formData != null) {

            CompanyInfoModel companyModel = (CompanyInfoModel) formData.get("model");
            if (isSubPageRequest) {
                ArrayList<CompanyInfoModel> subPagesList = companyModel.subpages;
                ((CompanyInfoModel) Cache.masterCompanyInfo.get(companyModel.id)).subpages.addAll(subPagesList);
            } else {
                if (companyModel != null) {
                    ArrayList<CompanyInfoModel> subPagesList = companyModel.subpages;
                    HashMap extraInfo = (HashMap) currentTransaction.extraInfo;
                    boolean isTemp = (boolean) extraInfo.get("isTemp");
                    CompanyInfoModel parentModel = (CompanyInfoModel) extraInfo.get("parent");
                    // Before the merge, each returned subpage takes the coverColor of the parent's
                    // current subpage with the same id, so a color already assigned carries over.
                    for (int i = 0; i < subPagesList.size(); i++) {
                        for (int j = 0; j < parentModel.subpages.size(); j++) {
                            CompanyInfoModel model1 = subPagesList.get(i);
                            CompanyInfoModel model2 = (CompanyInfoModel) parentModel.subpages.get(j);
                            if (model1.id.equals(model2.id))
                                model1.coverColor = model2.coverColor;
                        }
                    }
                    parentModel.merge(companyModel);

                    // The page's linked feed takes the page's comment permission and recomputes
                    // its expand state.
                    if (parentModel.assocFeedID != null) {
                        Feed feed = FeedsCache.getInstance().getFeed(parentModel.assocFeedID);
                        if (feed != null) {
                            feed.areCommentsEnabled = parentModel.canComment;
                            feed.viewProperty.showCommentView = UiUtility.showExpandableView(feed);
                        }
                    }
                    // A permanent page is registered with all its descendants through
                    // addToHashTable; a temporary page goes only into tempPagePostHashMap, without
                    // its subpages.
                    if (!isTemp) {
                        addToHashTable(parentModel.id, parentModel);
                        Log.d("HTTPRESPONSE HANDLER", "id added is :" + parentModel.id);
                    } else {
                        Cache.tempPagePostHashMap.put(parentModel.id, parentModel);
                    }
                }
            }
        }
    }

    /**
     * Applies the intranet page tree (330) to the parent model from extraInfo. Its subpages are
     * replaced by data.intranet_pages after cover colors are carried over by id. hasSubpage turns
     * true when the list is non-empty and is not reset otherwise. The linked feed's comment state
     * is then refreshed.
     */
    private void handleIntranetPagesResponse(MTransaction currentTransaction, SharedPreferences prefs) {
        HashMap response = currentTransaction.mResponse.response;
        HashMap formData = getResponseData(response);

        if (formData != null) {

            ArrayList<CompanyInfoModel> subPagesList = (ArrayList<CompanyInfoModel>) formData.get("intranet_pages");
            HashMap extraInfo = (HashMap) currentTransaction.extraInfo;
            boolean isTemp = (boolean) extraInfo.get("isTemp");
            CompanyInfoModel companyModel = (CompanyInfoModel) extraInfo.get("parent");
            if (subPagesList != null) {

                for (int i = 0; i < subPagesList.size(); i++) {
                    for (int j = 0; j < companyModel.subpages.size(); j++) {
                        CompanyInfoModel model1 = subPagesList.get(i);
                        CompanyInfoModel model2 = (CompanyInfoModel) companyModel.subpages.get(j);
                        if (model1.id.equals(model2.id) && currentTransaction.requestType == 330)
                            model1.coverColor = model2.coverColor;
                    }
                }

                companyModel.subpages.clear();
                companyModel.subpages.addAll(subPagesList);
            }
            if(subPagesList!=null && !subPagesList.isEmpty())
                companyModel.hasSubpage = true;
            if (companyModel.assocFeedID != null) {
                Feed feed = FeedsCache.getInstance().getFeed(companyModel.assocFeedID);
                if (feed != null) {
                    feed.areCommentsEnabled = companyModel.canComment;
                    feed.viewProperty.showCommentView = UiUtility.showExpandableView(feed);
                }
            }

            if (!isTemp) {
                // A permanent answer empties masterCompanyInfo first, so afterwards the map holds
                // only this tree.
                Cache.masterCompanyInfo.clear();
                addToHashTable(companyModel.id, companyModel);
                Log.d("handleCompanyResponse", "id added is :" + companyModel.id);
            } else {
                Cache.tempPagePostHashMap.put(companyModel.id, companyModel);
            }

            boolean isBannerShow = false;
            // The flag arrives as a string. Boolean.valueOf reads "true" in any case as true, and
            // anything else, or a missing key, as false.
            if (response.containsKey("show_banner_flag"))
                isBannerShow = Boolean.valueOf((String) response.get("show_banner_flag")).booleanValue();

            String coverImageURL = (String) response.get(Constants.COVER_IMAGE_URL);

            // The two values are written with separate commits. A missing cover URL means
            // putString receives null, which removes the stored entry.
            prefs.edit().putBoolean("show_banner_flag", isBannerShow).commit();
            prefs.edit().putString(Constants.COVER_IMAGE_URL, coverImageURL).commit();
        }
    }

    /**
     * Removes a deleted comment locally. requestParam[1] is the feed id, requestParam[2] the
     * parent comment id or "-1" for a top-level comment, and extraInfo the comment id. A reply is
     * taken out of its parent's childCommentList; a top-level comment loses its attachments and is
     * deleted through FeedsCache. Without a cached feed or tempFeed, Cache.tempCommentList is
     * searched instead.
     */
    private void removeCommentLocally(MTransaction currentTransaction) {
        String parentFeedId = currentTransaction.requestParam[1];

        String commentId = (String) currentTransaction.extraInfo;
        String parentCommentId = currentTransaction.requestParam[2];
        if (parentFeedId != null && commentId != null) {
            Feed feed = FeedsCache.getInstance().getFeed(parentFeedId);
            if (feed == null) {
                if (FeedsCache.getInstance().tempFeed != null)
                    feed = FeedsCache.getInstance().tempFeed;
            }

            if (feed != null) {
                // Exceptions are logged and swallowed, so a failed local removal does not stop the
                // answer from reaching its listener.
                try {

                    Comment comment = feed.getComment(commentId);
                    if (!parentCommentId.equals("-1")) {

                        Comment parentcomment = feed.getComment(parentCommentId);
                        if (parentcomment != null)
                            parentcomment.childCommentList.remove(commentId);
                    } else {
                        if (comment != null) {
                            comment.attachments.clear();
                            FeedsCache.getInstance().deleteComment(feed, commentId);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(logTag, "deleteColumnCommentDatabase" + e);
                }
            } else {

                if (parentCommentId != null && !parentCommentId.equals("-1")) {
                    Comment parentcomment = (Comment) Cache.tempCommentList.getElement(parentCommentId);
                    if (parentcomment != null)
                        parentcomment.childCommentList.remove(commentId);

                } else {
                    Comment comment = (Comment) Cache.tempCommentList.getElement(commentId);
                    if (comment != null) {
                        Cache.tempCommentList.remove(commentId);
                    }
                }

            }
        } else {

            // Without a feed id, only Cache.tempCommentList is searched, by the reply's parent or
            // by the comment itself.
            if (commentId != null) {
                if (parentCommentId != null && !parentCommentId.equals("-1")) {
                    Comment parentcomment = (Comment) Cache.tempCommentList.getElement(parentCommentId);
                    if (parentcomment != null)
                        parentcomment.childCommentList.remove(commentId);
                } else {
                    Comment comment = (Comment) Cache.tempCommentList.getElement(commentId);
                    if (comment != null) {
                        Cache.tempCommentList.remove(commentId);
                    }
                }
            }
        }
    }

    /**
     * Counts a vote locally on a poll feed. requestParam[0] lists the chosen option ids separated
     * by commas, requestParam[1] is the feed id, and extraInfo is the vote comment id. For "3,5",
     * options 3 and 5 each go up by one, and the same string becomes the feed's yourVote and the
     * comment's optionID. Every listed id must already be a key of pollOptionsValuesMap, since its
     * count is unboxed.
     */
    private void updatePollVote(MTransaction currentTransaction) {
        String feedID = currentTransaction.requestParam[1];
        String commentID = (String) currentTransaction.extraInfo;
        if (feedID != null && commentID != null) {

            Feed feed = FeedsCache.getInstance().getFeed(feedID);
            if (feed != null && feed.category != null && feed.category.equalsIgnoreCase("O")) {
                Comment comment = (Comment) feed.comments.getElement(commentID);
                if (comment != null) {

                    Vector pollOptionId = Utility.decodeString(currentTransaction.requestParam[0], ",");
                    for (int i = 0; i < pollOptionId.size(); i++) {
                        int optionID = Integer.parseInt(new StringBuilder("").append(pollOptionId.get(i)).toString());
                        int optionCount = ((Integer) feed.pollOptionsValuesMap.get(optionID)).intValue();
                        feed.pollOptionsValuesMap.put(optionID, Integer.valueOf(optionCount + 1));
                    }
                    feed.yourVote = currentTransaction.requestParam[0];
                    comment.optionID = currentTransaction.requestParam[0];

                }
            }
        }
    }




    /**
     * Applies a follow change. requestParam[1] is the colleague id, and the new IAmFollowing is
     * the opposite of requestParam[2]: "Y" becomes "N", anything else becomes "Y". With
     * Cache.getColleaguesGridModel(3) present, following adds the colleague to colleaguesList,
     * re-sorts it by presence and shows the unfollow label. Unfollowing removes the colleague from
     * colleaguesList, clears the flag in the users table and shows the follow label. Without that
     * grid model, only the flag changes.
     */
    private void updateColleagueFollowing( MTransaction iEntry ) {
        MAColleaguesCache.getInstance();
        EngageUser pojColleague = MAColleaguesCache.getColleague(iEntry.requestParam[1]);
        if(pojColleague != null) {
            if(iEntry.requestParam[2].trim().equals("Y")) {
                pojColleague.IAmFollowing   = "N";
            }else {
                pojColleague.IAmFollowing   = "Y";
            }
            MSGridModel pojGridModel =Cache.getColleaguesGridModel(3);
            if(pojGridModel != null) {
                if(pojColleague.IAmFollowing.equals("Y")) {
                    MAColleaguesCache.getInstance();
                    MAColleaguesCache.addColleague(pojColleague);
                    MAColleaguesCache.getInstance();
                    Cache.sortColleaguesByPresence(MAColleaguesCache.colleaguesList);
                    pojGridModel.showUpdateIcon = true;
                    pojGridModel.displayName =EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.un_follow_txt);
                }
                else {
                    MAColleaguesCache.getInstance();
                	MModel   conv=MAColleaguesCache.getColleague(pojColleague.id);
                    if(conv != null) {
                        MAColleaguesCache.getInstance();
                    	MAColleaguesCache.colleaguesList.remove(conv.id);
                    	// The database is opened, written and closed within this one step.
                    	DBManager dbManager =new DBManager(EngageApp.baseAppIntsance.get().getApplicationContext());
                        SQLiteDatabase database = dbManager.getWritableDatabase();
                        UsersTable.updateUserIMFollowingFlag(database, conv.id);
                        database.close();
                    }
                    pojGridModel.showUpdateIcon = false;
                    pojGridModel.displayName =EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.follow_txt);
                }
            }
        }
    }

    /**
     * Applies the answer to acknowledging a chat message (279). extraInfo is {message id,
     * conversation id}; an empty array, an unknown conversation or an unknown message skips all
     * updates.
     */
    private void handleMessageAck( MTransaction iEntry ) {
        String[] strArray  = (String[]) iEntry.extraInfo;
        MConversation conv=null;
        EngageMMessage message = null;
        if(strArray.length != 0) {
            String convid = strArray[1];
            String message_id = strArray[0];
            conv=(MAConversationCache.getInstance()).getConversationFromMaster(convid);
            if(conv != null) {
                message = (EngageMMessage)conv.getMessageById(message_id);
            }
        }
        if(message != null) {
            // An important message (ackType 1) lowers importantMessageCount once:
            // pushAckMsgIdTable records the id, so a second answer for the same message is not
            // counted again. At zero, the conversation leaves both important lists and is put back
            // into convList if it is missing there.
            if(message.messageAckType == 1 && !Cache.pushAckMsgIdTable.containsKey(message.id)) {
                Log.e("http response","count reduce");
                Cache.pushAckMsgIdTable.put(message.id,message);
                conv.importantMessageCount--;
                if(conv.importantMessageCount <=0) {
                    conv.hasImportantMessage = 0;
                    MAConversationCache.importnatConvList.remove(conv.id);
                    MAConversationCache.unreadImportnatConvList.remove(conv.id);
                    if(!MAConversationCache.convList.contains(conv))
                    	MAConversationCache.convList.add(conv);
                }
            }
            HashMap map = (HashMap)iEntry.mResponse.response.get("data");
            if(map != null) {
                EngageMMessage mgs = (EngageMMessage)map.get("conversation_msg");
                // Type 16 content is blanked when either the cached message is type 16 or the
                // server returns type 16 with subType 14; otherwise the server's data replaces the
                // local data.
                if(message.type == 16 || (mgs.type == 16 && mgs.subType == 14))
                    message.data = "".getBytes();
                else
                    message.data = mgs.data;
                // lastTimeMsgAcked is kept in seconds: milliseconds divided by 1000.
                message.lastTimeMsgAcked = System.currentTimeMillis()/1000;
                message.haveIAcked = true;
                message.messageAckCount = mgs.messageAckCount;
                if(mgs.conv != null) {
                    conv.memberTotalCount = mgs.conv.memberTotalCount;
                }
                message.subType = mgs.subType;
                message.type = mgs.type;
                message.mfile = mgs.mfile;
                message.bubbleUIFileType = mgs.bubbleUIFileType;
                // bubbleUIFileType follows the file's content type: "image..." gives 10,
                // "video..." 17, anything containing "audio" 15, other files 13. Without a file, a
                // type 0 message gets 11 for subType 20 and 6 otherwise. type was already
                // overwritten from the server above, so this test uses the server's type.
                if(mgs.mfile != null && mgs.mfile.contentType != null) {
                    if(mgs.mfile.contentType.startsWith("image"))
                        message.bubbleUIFileType =10;
                    else if(mgs.mfile.contentType.startsWith("video"))
                        message.bubbleUIFileType =17;
                    else if(mgs.mfile.contentType.contains("audio"))
                        message.bubbleUIFileType =15;
                    else
                        message.bubbleUIFileType =13;
                }
                else if(message.type ==0)
                {
                    if(mgs.subType==20)
                        message.bubbleUIFileType =11;
                    else
                        message.bubbleUIFileType =6;
                }
                message.isDataStoredInDB = 2;
                message.isReadShow = true;
                // ackType 3 messages are deleted from the database again and marked with
                // isDataStoredInDB 1 instead of 2.
                if(message.messageAckType == 3) {
                    Utility.deleteSingleMessagesFromDB(((MModel)message.conv).id,EngageApp.baseAppIntsance.get().getApplicationContext(),message.id);
                    message.isDataStoredInDB = 1;
                }
            }
        }
    }


    /**
     * Extra failure handling for message requests; handleErrors calls it when
     * Utility.isHttpMsgRequest accepts the type. 214 stores requestParam[3], with null or empty
     * turned into "", as the own custom status in memory and under "my_status". 12 shows the
     * error, or str_reply_failed, when requestParam[2] marks a background send and PushService
     * runs, then updates the acknowledgement when requestParam[3] is a single id other than "-1".
     * 4 clears the HTTP fallback and push subscription flags and stops the unread poll check.
     */
    private void handleSpecialRequest(MTransaction iEntry ) {
        Log.w(logTag,"HTPER"+iEntry.requestType);
        if(iEntry.requestType == 214 ) {
            String status = iEntry.requestParam[3];
            if(status == null||status.length() ==0)
                status="";
            EngageUser myUser = Engage.myUser;
            if(myUser != null) {
                myUser.customStatus = status;
                Engage.myCustomStatus = status;
                PulsePreferencesUtility.INSTANCE.get((Context) BaseActivity.baseIntsance.get()).edit().putString("my_status", status).commit();
            }
        } else if(iEntry.requestType == 12)  {
            String versionString = iEntry.requestParam[4];
            String latestVersion = iEntry.requestParam[3];
            String data = iEntry.requestParam[2];
            if(PushService.getPushService() != null && data.contains("from_bg=\"true\"")) {
                String alertText = iEntry.mResponse.errorString;
                if(alertText == null) {
                	alertText =EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.str_reply_failed);
                }
                showToastOnMainThread(alertText);
            }
            if(latestVersion != null && latestVersion.trim().length()>0 && !latestVersion.equals("-1") && !latestVersion.contains(",")) {
            	MAConversationCache.getInstance().updateAckTranscationWithMessageId(versionString,1,latestVersion,versionString);
            }
        } else if(iEntry.requestType == 4) {
            Cache.isHTTPFallback = false;
            Cache.isPushSubscribedSuccessfully = false;
            PushService pushService = PushService.getPushService();
            if(pushService != null) {
                pushService.stopUnreadConvPollStatusChecking();
            }
        }
    }

    /**
     * Removes a deleted conversation (269) or team (283), whose id is extraInfo, from the recent
     * team list, the team filter and the conversation cache. For a team, its feeds, its entry in
     * every team list (chosen by teamType) and, for a non-empty folderID, its document folder also
     * go; the team must still be in MATeamsCache. Then data.unreadchatcount, trimmed and
     * non-empty, becomes the new unread chat count and is saved to preferences; it must be a plain
     * integer.
     */
    private void handleConvDeletion( MTransaction iEntry ) {
        String strConvId = ""+iEntry.extraInfo;
        if(strConvId != null) {
        	MATeamsCache.recentActiveTeam.remove(strConvId);
            Cache.selectedFilterTeam.remove(strConvId);
            MAConversationCache.getInstance().deleteConv(strConvId ,EngageApp.baseAppIntsance.get().getApplicationContext());
            if(iEntry.requestType == 283) {
            	FeedsCache.getInstance().deleteTeamFeedsFromMaster(strConvId);
                MConversation team =MATeamsCache.getProject(strConvId);
                String documentId = team.folderID;
                MATeamsCache.getInstance();
                MATeamsCache.removeProjectFromAllList(strConvId,team.teamType);
                if(documentId != null && !documentId.isEmpty()) {
                    DocsCache.getInstance().deleteDocument(documentId);
                }
            }
        }
        HashMap map = iEntry.mResponse.response;
        if(map.get("data") != null) {
            String convUnreadCount = (String)((HashMap)map.get("data")).get("unreadchatcount");
            if(convUnreadCount != null)
                convUnreadCount = convUnreadCount.trim();
            if(convUnreadCount != null && convUnreadCount.length() != 0 ) {
                MAConversationCache.getInstance();
                MAConversationCache.convUnreadCount = Integer.parseInt(convUnreadCount);
                Utility.addConvUnreadCountToPref(EngageApp.baseAppIntsance.get().getApplicationContext());
            }
        }
    }


    /**
     * Reached from handleErrors for 15. A Project holding only the id and name of extraInfo's
     * project is added to both the project and team caches and to the projects table, and its
     * conversation, when cached, is appended to Cache.chatList. The database is closed in finally
     * whether or not the insert throws.
     */
    private void handleProjectCreated( MTransaction iEntry ) {
        SQLiteDatabase database = null;
        Project newProject = (Project)iEntry.extraInfo;
        Project project = new Project(newProject.id,newProject.name);
        MATeamsCache.getInstance();
        MATeamsCache.addProject(project);
        MATeamsCache.getInstance();
        MATeamsCache.addTeam(project);
        try {
            DBManager dbManager = new DBManager(EngageApp.baseAppIntsance.get().getApplicationContext());
            database = dbManager.getReadableDatabase();
            ProjectsTable.addRecord(database, project);
        }catch(Exception exception) {
            exception.printStackTrace();
        }finally {
            if(database != null && database.isOpen()){
                database.close();
            }
        }
        MConversation conversation = Cache.getConversation(project.id);
        if(conversation != null) {
            Cache.chatList.add(conversation);
        }
    }

    /**
     * Applies a profile update (35). data is merged into the own user together with the stored
     * self presence ("Offline" when none). When extraInfo carries isEmailEditAllow, the stored
     * login id can be replaced by extraInfo's newEmail in encrypted form, but only when editing is
     * allowed and the login id differs from the own employeeId. Finally the answer's successMsg is
     * shown, or str_name_changed when it is missing or empty.
     */
    private void handleProfileUpdate( MTransaction iEntry ) {
        HashMap map = (HashMap)iEntry.mResponse.response.get("data");
        if(map != null) {
            String my_presence = PulsePreferencesUtility.INSTANCE.get((Context) BaseActivity.baseIntsance.get()).getString("self_presence", "Offline");
            MAColleaguesCache.getInstance();
            MAColleaguesCache.mergeSelfColleague(map, my_presence, Engage.myUser, EngageApp.baseAppIntsance.get().getApplicationContext());
            Object extraInfo = iEntry.extraInfo;
            if (extraInfo != null)
                if (((HashMap)extraInfo).containsKey("isEmailEditAllow"))
                {
                    HashMap ex = (HashMap)iEntry.extraInfo;
                    boolean emailEditAllow = (Boolean)ex.get("isEmailEditAllow");
                    String is = Engage.loginId;
                    // A null in-memory login id is first restored from the stored value before the
                    // comparison.
                    if (is == null)
                    {
                        is = EncryptDecryptUtility.getDecryptedValue("login_key", EngageApp.baseAppIntsance.get().getApplicationContext());
                        Engage.loginId = EncryptDecryptUtility.getEncryptedValue("login_key", is, EngageApp.baseAppIntsance.get().getApplicationContext());
                    }
                    String s = (Engage.myUser != null ? Engage.myUser.employeeId : "");
                    if (emailEditAllow && !is.equals(s))
                    {
                        Engage.loginId = EncryptDecryptUtility.getEncryptedValue("login_key", MapStringAppender.appendMapValue(ex, "newEmail", new StringBuilder("")), EngageApp.baseAppIntsance.get().getApplicationContext());
                        EncryptDecryptUtility.storeEncryptedValue("login_key", Engage.loginId, "YOUR_ENCRYPTION_KEY".getBytes(), (Context) EngageApp.baseAppIntsance.get());
                    }
                }
        }
        String successMsg = (String)iEntry.mResponse.response.get("successMsg");
        if(successMsg != null && successMsg.length()>0){
            showToastOnMainThread(successMsg);
        }
        else
            postCodeOnMainThread(R.string.str_name_changed);
    }


    /**
     * Marks every feed as seen after a mark-all request. On success, the four unread counters go
     * to 0, the four unread lists are emptied, isUnseen is cleared in six feed lists, the success
     * message is shown, and allUnreadNotifyCount takes unread_notification_count when it is given.
     * On error, only that notification count is taken over.
     */
    private void markFeedsSeen( MTransaction iEntry ) {
        MResponse response = iEntry.mResponse;
        
        if(!response.isError) {
            Cache.feedUnreadCount = 0;
            Cache.secondaryUnreadFeedCount = 0;
            Cache.primaryUnreadFeedCount =0;
            Cache.mentionFeedCount =0;
            FeedsCache.unreadPrimaryFeedsList.clear();
            FeedsCache.unreadSecondaryFeedsList.clear();            
            FeedsCache.unreadmyMentionedFeedsList.clear();                        
            FeedsCache.myUnreadFeedsList.clear();
            
            for (Object feed : FeedsCache.primaryFeedsList) {
            	((Feed) feed).isUnseen = false;
			}
             for (Object feed : FeedsCache.secondaryFeedsList) {
            	((Feed) feed).isUnseen = false;
			}
             for (Object feed : FeedsCache.myMentionedFeedsList) {
            	((Feed) feed).isUnseen = false;
			}
             for (Object feed : FeedsCache.myFeedsList) {
            	((Feed) feed).isUnseen = false;
			}
             
             for (Object feed : FeedsCache.myWatchedFeedsList) {
            	((Feed) feed).isUnseen = false;
			}
             for (Object feed : FeedsCache.allQuestions) {
            	((Feed) feed).isUnseen = false;
			}

            HashMap map = (HashMap) iEntry.mResponse.response.get("data");
            if(map != null && map.get("success") != null ) {
                showToastOnMainThread((String) ((HashMap) map.get("success")).get("message"));
                if (((HashMap) map.get("success")).get("unread_notification_count") != null)
                    Cache.allUnreadNotifyCount = (Integer) ((HashMap) map.get("success")).get("unread_notification_count");
            }
        }
        else{
            HashMap map = (HashMap) response.response.get("data");
            if(map != null && map.get("success") != null ) {
                if (((HashMap) map.get("success")).get("unread_notification_count") != null)
                    Cache.allUnreadNotifyCount = (Integer) ((HashMap) map.get("success")).get("unread_notification_count");
            }
        }



    }


    /**
     * A successful mute (286) sets isMute on the cached conversation whose id is extraInfo; an
     * unknown id is ignored.
     */
    private void handleConvMuted( MTransaction iEntry) {
        String strConvId = (String)iEntry.extraInfo;
        MConversation mConversation = (MAConversationCache.getInstance()).getConversationFromMaster(strConvId);
        if(mConversation != null)
            mConversation.isMute = true;
    }


    /**
     * Rolls back a failed document pin (385). The cached document's isPinned is flipped back, and
     * the document is taken out of the "PINNED" folder's folder or file list. The document id must
     * be in DocsCache.masterDocsList.
     */
    private void handleDocPinToggle( MTransaction iEntry ) {
        HashMap map = (HashMap) iEntry.extraInfo;
        if(map != null && map.get("documentID") != null) {
            String sourceItemId = (String) map.get("documentID");
            AdvancedDocument advancedDocument = DocsCache.masterDocsList.get(sourceItemId);
            advancedDocument.isPinned = !advancedDocument.isPinned;
            MFolder pinnedFolder = (MFolder) DocsCache.masterDocsList.get("PINNED");
            if(pinnedFolder != null) {
                if(advancedDocument.isFolder) {
                    if(pinnedFolder.folders.contains(advancedDocument)) {
                        pinnedFolder.folders.remove(advancedDocument);
                    }
                }else {
                    if(pinnedFolder.files.contains(advancedDocument)) {
                        pinnedFolder.files.remove(advancedDocument);
                    }
                }
            }
        }
    }


    /**
     * Rolls back a failed visibility change (420): requestParam[0] is the feed id and
     * requestParam[2] the visibility written back. The feed must be cached.
     */
    private void handleFeedVisibility( MTransaction iEntry ) {
        String [] strParam = iEntry.requestParam;
        Feed feed = (FeedsCache.getInstance().getFeed(strParam[0]));
        feed.prjFeedVisibility = (strParam[2]);
    }

    /**
     * Replaces the subpages of extraInfo's parent node, and of Cache.tempRootCompanyInfo, with
     * data.site_pages, registers the node tree in masterCompanyInfo and syncs the linked feed's
     * comment state. site_pages must be present, since addAll rejects null.
     */
    private void handleCompanyPagesResponse( MTransaction transaction ) {

        HashMap data = getResponseData(transaction.mResponse.response);
            if(data != null ) {
                    ArrayList list = (ArrayList)data.get("site_pages");
                    HashMap dict =(HashMap)transaction.extraInfo;
                    boolean isTemp=(Boolean)dict.get("isTemp");
                        CompanyInfoModel currentNode =(CompanyInfoModel)dict.get("parent");
                        Log.d("http response handler","current model name:"+currentNode.toString());
                        currentNode.subpages.clear();
                        currentNode.subpages.addAll(list);
                        Log.d("http response handler","current model name:"+currentNode.id);
                        addToHashTable(currentNode.id,currentNode);
                        if(currentNode.assocFeedID != null) {
                            Feed feed = FeedsCache.getInstance().getFeed(currentNode.assocFeedID);
                            if(feed != null) {
                                feed.areCommentsEnabled = currentNode.canComment;
                                feed.viewProperty.showCommentView = UiUtility.showExpandableView(feed);
                            }
                        }

                    Cache.tempRootCompanyInfo.subpages.clear();
                    Cache.tempRootCompanyInfo.subpages.addAll(list);
                    Log.d("HTTPRESPONSE HANDLER","id added is :"+currentNode.id);
            }

    }

    /**
     * Rolls back a failed RSVP (130). requestParam[3] is the feed id. The value from
     * requestParam[1] is overwritten at once, so the feed ends with extraInfo's feed_event_status
     * after Unicode decoding.
     */
    private void handleEventRsvp( MTransaction iEntry ) {
        String [] strParam = iEntry.requestParam;
        Feed feed = (FeedsCache.getInstance().getFeed(strParam[3]));
        feed.feedEventRSVPValue =(strParam[1]);
        HashMap dict =(HashMap)iEntry.extraInfo;
        feed.feedEventRSVPValue = Utility.decodeUnicode((String)dict.get("feed_event_status"));
    }


    /**
     * A successful unmute (287) clears isMute and the mute end time on the cached conversation.
     */
    private void handleConvUnmuted( MTransaction iEntry) {
        String strConvId = (String)iEntry.extraInfo;
        MConversation message = (MAConversationCache.getInstance()).getConversationFromMaster(strConvId);
        if(message != null) {
            message.isMute = false;
            message.muteEndTime="";
        }
    }


 /**
  * Rolls back a failed vote (129). requestParam[3] is the feed id and extraInfo is the vote
  * comment, which is removed while commentCount drops by one. Each option id in the comment's
  * optionID loses one vote, with empty pieces such as the middle of "3,,5" skipped. yourVote ends
  * null, because the requestParam[1] value is overwritten at the end.
  */
 private void handlePollVoteRemoved( MTransaction iEntry ) {
    String[] requestParam = iEntry.requestParam;
    Feed pojFeed = (FeedsCache.getInstance().getFeed(requestParam[3]));
    Comment comment = (Comment) iEntry.extraInfo;
    if(pojFeed != null) {
        if (comment != null) {
            pojFeed.comments.remove(comment.id);
            pojFeed.commentCount--;
            pojFeed.yourVote = requestParam[1];
            Vector v =Utility.decodeString(comment.optionID, ",");
            for(int i=0; i<v.size(); i++) {
                String s=""+v.get(i);
                if(s.isEmpty())
                    continue;
                int optId =Integer.parseInt(s);
                pojFeed.pollOptionsValuesMap.put(optId, ((Integer) pojFeed.pollOptionsValuesMap.get(optId)).intValue()-1);
            }
            pojFeed.yourVote=null;
        }
    }
}
    /**
     * Rolls back a failed watch change (44). extraInfo is a Hashtable with the feed under "FJ",
     * the status to put back under "watch_status" and the watch category. "Y" puts the feed back
     * at the front of its category list (a new list when there is none) and of the watched list;
     * "N" removes it. The error toast is only shown when the feed is present.
     */
    private void handleFeedWatchStatus( MTransaction iEntry ) {
        Hashtable hastable = (Hashtable) iEntry.extraInfo;
        Feed feed = (Feed) hastable.get("FJ");
        String watchStatus = (String)hastable.get("watch_status");
        String watch_category =(String) hastable.get("watch_category");
        if(feed != null) {
            ArrayList watchedList;
            if(watchStatus.equalsIgnoreCase("Y")) {
                (FeedsCache.getInstance()).removeFilteredWatchedFeed(feed);
                feed.isWatched  = true;
                feed.watchedSubCategory=watch_category;
                watchedList =(ArrayList)FeedsCache.filterWatchedFeedsList.get(watch_category);
                if(watchedList == null) {
                    watchedList=new ArrayList();
                }
                (FeedsCache.getInstance()).addFilteredWatchedFeed(feed, watchedList,0);
                (FeedsCache.getInstance()).addWatchedFeed(feed,0);
            } else if(watchStatus.equalsIgnoreCase("N")) {
                (FeedsCache.getInstance()).removeWatchedFeed(feed);
                feed.isWatched  = false;
                feed.watchedSubCategory = null;
            }
            showErrorToast(iEntry);
        }
    }


    /**
     * Rolls back a failed team pin (27) by flipping isPinned and the pinned list, but only for
     * teams with isMyGroup set.
     */
    private void handleProjectPinToggle( MTransaction iEntry ) {
        Project project = (Project) iEntry.extraInfo;
        if (project != null) {
            if(project.isMyGroup) {
                if (project.isPinned) {
                    project.isPinned = false;
                    MATeamsCache.removeProjectFromPinned(project);

                } else {
                    project.isPinned = true;
                    MATeamsCache.addProjectToPinned(project);
                }
            }
        }
    }

    /**
     * Registers a page and, recursively, every subpage in masterCompanyInfo by id, so a lookup by
     * id works at any depth. A root with two subpages that have one child each adds five entries;
     * an id met twice keeps the model registered last.
     */
    public void addToHashTable(String uid,CompanyInfoModel pojCompanyInfoModel)
    {
        Cache.masterCompanyInfo.put(uid,pojCompanyInfoModel);
        int size = pojCompanyInfoModel.subpages.size();
        if(size ==0)
            return ;
        for(int index =0;index<size;index++)
        {
            CompanyInfoModel subPage = (CompanyInfoModel) pojCompanyInfoModel.subpages.get(index);
            addToHashTable(subPage.id,subPage);
        }
    }

    /**
     * Device checks in this order: suspension, then storing the secure-request flag, then logout
     * for a disabled device. The requester is cast to Activity, so it must be one.
     */
    protected void checkForDeviceDisabled(HashMap map, MTransaction transaction, IHttpTransactionListener listener) {
        Utility.handleDeviceSuspension(map, (Activity) transaction.cacheModifiedListener, listener);
        Utility.storeSecureRequestFlag(map, EngageApp.baseAppIntsance.get().getApplicationContext());
        Utility.logoutOnDeviceDisabledJSONResponse(map, transaction, (Activity) transaction.cacheModifiedListener, listener);
    }

    /**
     * Variant for a service requester: the requester is cast to Context, and only the
     * disabled-device logout runs.
     */
    protected void checkForDeviceDisabledService(HashMap map, MTransaction transaction, IHttpTransactionListener listener) {
        Utility.logoutOnDeviceDisabledJSONResponseService(map, transaction, (Context) transaction.cacheModifiedListener, listener);
    }

    /**
     * Passes the transaction's own requester and the listener from getIHttpTransactionListener to
     * Utility.checkForDomainSuspension.
     */
    protected void checkForDomainSuspensionJSONResponse(HashMap map, MTransaction transaction, Activity activity, IHttpTransactionListener listener) {
        Utility.checkForDomainSuspension(map, transaction, (Activity) transaction.cacheModifiedListener, getIHttpTransactionListener());
    }

    /**
     * Returns Cache.responseHandler. Because the method is protected, a subclass can hand a
     * different listener to the suspension check.
     */
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return Cache.responseHandler;
    }





    /**
     * Applies an add-members answer (267) to extraInfo's conversation. A full "members" list
     * replaces the members. An "updated_members_list" adds new members and merges existing ones
     * found by equals, copying role, location name and same-location flag for EngageUser members.
     * memberTotalCount is the member count minus one, so six members give 5. An empty list changes
     * nothing and sends no event; a missing data map or list sends the failure event.
     */
    protected void handleAddColleagueToChat(MTransaction transaction) {
        Log.d(logTag, "handleAddColleagueToChat() BEGIN");
        MConversation conversation = (MConversation) transaction.extraInfo;
        if (transaction.mResponse.response.containsKey("data")) {
            HashMap M = (HashMap) transaction.mResponse.response.get("data");
            if (M.containsKey("members")) {
                ArrayList memberList = (ArrayList) M.get("members");
                if (memberList != null && !memberList.isEmpty()) {
                    conversation.members.clear();
                    conversation.members.addAll(memberList);
                    conversation.memberTotalCount = conversation.members.size() - 1;
                    AnalyticsUtility.sendEventOnScreen("a_add_coworker_to_team", "team_actions", "server_response_success", "add_more_coworkers_to_team_success");
                }
            } else if (M.containsKey("updated_members_list")) {
                ArrayList updatedList = (ArrayList) M.get("updated_members_list");
                if (updatedList != null && !updatedList.isEmpty()) {
                    for (MMember updatedMember : (ArrayList<MMember>) updatedList) {

                        if (!conversation.members.contains(updatedMember)) {
                            conversation.members.add(updatedMember);
                        } else {
                            MMember member = (MMember) conversation.members.get(conversation.members.indexOf(updatedMember));
                            if (member != null) {
                                member.merge(updatedMember);
                                if (member.user instanceof EngageUser && updatedMember.user instanceof EngageUser) {
                                    ((EngageUser) member.user).userRole = ((EngageUser) updatedMember.user).userRole;
                                    ((EngageUser) member.user).locationName = ((EngageUser) updatedMember.user).locationName;
                                    ((EngageUser) member.user).isSameLocation = ((EngageUser) updatedMember.user).isSameLocation;
                                }
                            }
                        }
                    }
                    conversation.memberTotalCount = conversation.members.size() - 1;
                    AnalyticsUtility.sendEventOnScreen("a_add_coworker_to_team", "team_actions", "server_response_success", "add_more_coworkers_to_team_success");
                }
            } else {
                AnalyticsUtility.sendEventOnScreen("a_add_coworker_to_team", "team_actions", "server_response_failure", "add_more_coworkers_to_team_failure");
            }
        } else {
            AnalyticsUtility.sendEventOnScreen("a_add_coworker_to_team", "team_actions", "server_response_failure", "add_more_coworkers_to_team_failure");
        }
        Log.d(logTag, "handleAddColleagueToChat() END");
    }

    /**
     * 441: requestParam[0], the value that was sent, becomes extraInfo's canViewMember.
     */
    protected void handleCanViewGroupListSettings(MTransaction transaction) {
        Log.d(logTag, "handleGroupImSettings() BEGIN");
        Project project = (Project) transaction.extraInfo;
        String value = transaction.requestParam[0];
        project.canViewMember = value;
        Log.d(logTag, "handleGroupImSettings() END");
    }

    /**
     * 262: the server's success message is shown. Then requestParam[0] becomes the name of
     * extraInfo's conversation and of the matching team, and the teams are re-sorted by name.
     */
    protected void handleConversationRename(MTransaction transaction) {
        Log.d(logTag, "handleConversationRename() BEGIN");
        HashMap data = (HashMap) transaction.mResponse.response.get("data");
        if (data != null && data.get("success") != null) {
            HashMap success = (HashMap) data.get("success");
            String message = (String) success.get("message");
            showToastOnMainThread(message);
        }
        String name = transaction.requestParam[0];
        MConversation conv = (MConversation) transaction.extraInfo;
        conv.name = name;
        MConversation topConversation = MATeamsCache.getInstance().getTeam(conv.id);
        if (topConversation != null) {
            topConversation.name = name;
        }
        MATeamsCache.getInstance().sortTeamsByName();
        Log.d(logTag, "handleConversationRename() END");
    }

    /**
     * Applies the full conversation list (263), and also runs on error. On success, the
     * conversations go through MAConversationCache and are sorted, extraInfo becomes their count,
     * the unread count and the plan and chat settings are stored, and the conversation table is
     * rewritten on a background thread. Both paths then start the push subscription or auto
     * refresh when needed, acknowledge the received conversations and, for app type 6, show the
     * passcode screen.
     */
    protected void handleConversations(MTransaction transaction) {
        Log.d(logTag, "handleConversations() BEGIN");
        ArrayList<?> partners = null;
        ArrayList<?> convList = new ArrayList<Object>();
        ArrayList<?> importantList = new ArrayList<Object>();
        SharedPreferences settings = EngageApp.baseAppIntsance.get().getApplicationContext().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (!transaction.mResponse.isError) {
            // inboxRequestResponse records the last result: 2 for success, 3 for failure.
            Cache.inboxRequestResponse = 2;
            if (transaction.mResponse.response.get("data") != null) {
                HashMap data = (HashMap) transaction.mResponse.response.get("data");
                partners = (ArrayList<?>) data.get("conversations");
                if (partners != null && partners.size() >= 0) {
                    convList = MAConversationCache.getInstance().handleConversations(transaction, partners);
                    Cache.setDataAvailable(true);
                    MAConversationCache.getInstance().sortConversationsByUpdatedTime();
                    MAConversationCache.getInstance().sortImportantConversationsByUpdatedTime();
                }
            }
            if (partners != null) {
                // The count replaces extraInfo; gotConversationsList below reads it as an Integer.
                transaction.extraInfo = partners.size();
            }
            HashMap unreadCount = (HashMap) transaction.mResponse.response.get("unread_count");
            if (unreadCount != null && !unreadCount.isEmpty()) {
                Integer COUNT = (Integer) unreadCount.get("unread_count");
                if (COUNT != null) {
                    MAConversationCache.getInstance();
                    MAConversationCache.convUnreadCount = COUNT;
                    Utility.addConvUnreadCountToPref(EngageApp.baseAppIntsance.get().getApplicationContext());
                    // A count of 0 clears isUnreadConv, and Cache.notifier, when set, refreshes
                    // the displayed counts.
                    if (COUNT == 0) {
                        Cache.isUnreadConv = false;
                    }
                    IUpdateFeedCountListener listener = Cache.notifier;
                    if (listener != null) {
                        listener.updateCounts();
                    }
                }
            }
            HashMap planValue = (HashMap) transaction.mResponse.response.get("domain_plan");
            if (planValue != null && !planValue.isEmpty()) {
                String value = (String) planValue.get("domain_plan");
                if (value != null) {
                    Utility.setCurrentPlanValue(EngageApp.baseAppIntsance.get().getApplicationContext(), value);
                }
            }
            // Each setting below is written to the PULSE_PREF editor only when the answer has it,
            // and all are stored by the single commit at the end.
            if (transaction.mResponse.response.get("private_chat_setting") != null) {
                Object privateChatValue = transaction.mResponse.response.get("private_chat_setting");
                Engage.privateChatSettings = MapStringAppender.appendMapValueWithSuffix((HashMap) privateChatValue, "private_chat_setting", new StringBuilder(), "");
                editor.putString("private_chat_setting", Engage.privateChatSettings);
            }
            if (transaction.mResponse.response.get("team_chat_setting") != null) {
                Object teamChatValue = transaction.mResponse.response.get("team_chat_setting");
                Engage.teamChatSettings = MapStringAppender.appendMapValueWithSuffix((HashMap) teamChatValue, "team_chat_setting", new StringBuilder(), "");
                editor.putString("team_chat_setting", Engage.teamChatSettings);
            }
            if (transaction.mResponse.response.get("adhoc_group_create_permission") != null) {
                Object teamCreationValue = transaction.mResponse.response.get("adhoc_group_create_permission");
                Engage.teamCreationSettings = MapStringAppender.appendMapValueWithSuffix((HashMap) teamCreationValue, "adhoc_group_create_permission", new StringBuilder(), "");
                editor.putString("adhoc_group_create_permission", Engage.teamCreationSettings);
            }
            if (transaction.mResponse.response.get("is_gif_enabled") != null) {
                Object GIFValue = transaction.mResponse.response.get("is_gif_enabled");
                String isGIFEnabled = "" + ((HashMap) GIFValue).get("is_gif_enabled");
                Engage.isGIFEnabled = isGIFEnabled.equalsIgnoreCase("true");
                editor.putBoolean("is_gif_enabled", Engage.isGIFEnabled);
            }
            if (transaction.mResponse.response.get("can_external_share") != null) {
                Object externalShareValue = transaction.mResponse.response.get("can_external_share");
                Engage.canExternalShare = (Boolean) ((HashMap) externalShareValue).get("can_external_share");
                editor.putBoolean("can_external_share", Engage.canExternalShare);
            }
            if (transaction.mResponse.response.get("oc_version") != null) {
                Object ocVersionKey = transaction.mResponse.response.get("oc_version");
                String ocVersionValue = "" + ((HashMap) ocVersionKey).get("oc_version");
                editor.putString("oc_version", ocVersionValue);
            } else {
                // A missing oc_version is stored as "0.0", so an older value does not linger.
                editor.putString("oc_version", "0.0");
            }
            if (transaction.mResponse.response.get("enable_special_effects") != null) {
                Object specialEffectValue = transaction.mResponse.response.get("enable_special_effects");
                String isEffectEnabled = "" + ((HashMap) specialEffectValue).get("enable_special_effects");
                Engage.canSendSpecialMessage = isEffectEnabled.equalsIgnoreCase("true");
                editor.putBoolean("enable_special_effects", Engage.canSendSpecialMessage);
            }

            if (transaction.mResponse.response.get("important_message_enabled") != null) {
                Object importantMessageValue = transaction.mResponse.response.get("important_message_enabled");
                String isImportantMessageAllowed = "" + ((HashMap) importantMessageValue).get("important_message_enabled");
                Engage.canSendImportantMessage = isImportantMessageAllowed.equalsIgnoreCase("true");
                editor.putBoolean("important_message_enabled", Engage.canSendImportantMessage);
            }

            if (transaction.mResponse.response.get("show_upgrade") != null) {
                Object domainUpgradeValue = transaction.mResponse.response.get("show_upgrade");
                String isDomainUpgrade = "" + ((HashMap) domainUpgradeValue).get("show_upgrade");
                Engage.isDomainUpgrade = isDomainUpgrade.equalsIgnoreCase("true");
                editor.putBoolean("show_upgrade", Engage.isDomainUpgrade);
            }

            if (transaction.mResponse.response.get("invitation_privacy") != null) {
                Object inviteOtherEmployeesValue = transaction.mResponse.response.get("invitation_privacy");
                Engage.inviteOtherEmployeesAccess = MapStringAppender.appendMapValueWithSuffix((HashMap) inviteOtherEmployeesValue, "invitation_privacy", new StringBuilder(), "");
                editor.putString("invitation_privacy", Engage.inviteOtherEmployeesAccess);
            }

            if (transaction.mResponse.response.get("enable_mobile_pin") != null) {
                Object pinSettingValue = transaction.mResponse.response.get("enable_mobile_pin");
                String settingValue = MapStringAppender.appendMapValueWithSuffix((HashMap) pinSettingValue, "enable_mobile_pin", new StringBuilder(), "");
                if (settingValue != null) {
                    editor.putBoolean("pin_required", settingValue.equals("true"));
                    Utility.updateLocalPinCodeFlag(settingValue.equals("true"), EngageApp.baseAppIntsance.get().getApplicationContext());
                    editor.putBoolean("ENTER_PIN_SHOWN", settings.getBoolean("ENTER_PIN_SHOWN", false));
                }
            }

            if (transaction.mResponse.response.get("mobile_pin_setting_value") != null) {
                Object pinRequirementValue = transaction.mResponse.response.get("mobile_pin_setting_value");
                String pinRequired = MapStringAppender.appendMapValueWithSuffix((HashMap) pinRequirementValue, "mobile_pin_setting_value", new StringBuilder(), "");
                if (pinRequired != null) {
                    SharedPreferences prefs = EngageApp.baseAppIntsance.get().getApplicationContext().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
                    // A server value of NEVER is stored as ALWAYS while isLocalPINSet is true, so
                    // a PIN the user set keeps being asked for.
                    if (pinRequired.equalsIgnoreCase(Constants.NEVER) && prefs.getBoolean("isLocalPINSet", false)) {
                        editor.putString("pin_value", Constants.ALWAYS);
                    } else {
                        editor.putString("pin_value", pinRequired);
                    }
                }
            }
            editor.commit();
        } else {
            Cache.inboxRequestResponse = 3;
            if (MAConversationCache.getInstance().importnatConvList != null && MAConversationCache.getInstance().convList != null && MAConversationCache.getInstance().convList.isEmpty()) {
            }
        }
        String status = settings.getString("self_presence", "Online");
        // App type 6 without a push subscription subscribes over HTTP. Otherwise an Activity
        // requester starts push or auto refresh when neither the HTTP fallback nor a push
        // subscription is active.
        if (EngageApp.getAppType() == 6 && !Cache.isPushSubscribedSuccessfully) {
            Utility.handleSuscribeOverHTTP();
        } else {
            ICacheModifiedListener listener = transaction.cacheModifiedListener;
            if (listener != null && listener instanceof Activity && !Cache.isHTTPFallback && !Cache.isPushSubscribedSuccessfully) {
                Utility.handlePushAndAutorefresh(status, listener, EngageApp.baseAppIntsance.get().getApplicationContext());
            }
        }

            boolean isMinimised = false;
        // The minimised flag is only read while PushService runs; acknowledgements below are
        // skipped while it is set.
        if (PushService.getPushService() != null) {
            isMinimised = settings.getBoolean("isMinimized", false);
            Log.w(logTag, "min " + isMinimised);
        }
        IGotConversationsListener gotConvListener = Cache.conversationsListener;
        if (gotConvListener != null && !transaction.mResponse.isError) {
            gotConvListener.gotConversationsList((Integer) transaction.extraInfo);
        }
        final ArrayList<?> convJsonArray = partners;
        // Rewrites the whole conversation table from convList and importnatConvList under
        // Cache.lock at background priority. It needs PushService for a context and closes the
        // database in finally.
        if (convJsonArray != null && convJsonArray.size() > 0) {
            // Persist the cached conversations to the database in the background
            new Thread() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    synchronized (Cache.lock) {
                        SQLiteDatabase db = null;
                        try {
                            Service service = PushService.getPushService();
                            if (service != null) {
                                DBManager dbManager = new DBManager(service.getApplicationContext());
                                db = dbManager.getWritableDatabase();

                                MAConversationTable.deleteRecord(db);

                                for (int i = 0; i < MAConversationCache.getInstance().convList.size(); i++) {
                                    MAConversationTable.addRecord(db, (MConversation) MAConversationCache.getInstance().convList.get(i));
                                }
                                for (int i = 0; i < MAConversationCache.getInstance().importnatConvList.size(); i++) {
                                    MAConversationTable.addRecord(db, (MConversation) MAConversationCache.getInstance().importnatConvList.get(i));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (db != null)
                                db.close();
                        }
                    }
                }
            }.start();
        }

        // Acknowledges the conversations in this answer when push is subscribed. Ids are joined
        // with commas and the trailing comma is cut, so ids 7 and 9 give "7,9".
        if ((convList != null && convList.size() > 0) && (!isMinimised)) {
            final StringBuffer buffer = new StringBuffer();
            for (int feedsCount = 0; feedsCount < convList.size(); feedsCount++) {
                MConversation feed = (MConversation) convList.get(feedsCount);
                buffer.append(feed.id);
                buffer.append(",");

            }
            for (int feedsCount = 0; feedsCount < importantList.size(); feedsCount++) {
                MConversation feed = (MConversation) importantList.get(feedsCount);
                buffer.append(feed.id);
                buffer.append(",");
            }
            String feedIds = buffer.substring(0, buffer.lastIndexOf(","));
            if (feedIds != null && feedIds.trim().length() > 0) {
                if (Cache.isPushSubscribedSuccessfully) {
                    Utility.sendFullAck("0", "", "D", "", feedIds, "");
                }
            }
            Log.d(logTag, "handleConversations() SOCKET status" + PushQProcessor.getSocketConnectStatus());
        }
        if (EngageApp.getAppType() == 6) {
            if (EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null) {
                Utility.setPasscodeScreen((Context) EngageApp.baseAppIntsance.get());
            }
            // loginRequestSend 1 is reset to -1 once the list has arrived.
            if (Cache.loginRequestSend == 1) {
                Cache.loginRequestSend = -1;
            }
        }
        Log.d(logTag, "handleConversations() END");
    }

    /**
     * Builds the string map for a direct message entry. "HI" and "URL" are copied from M, the text
     * goes under "MX", the own name and felixId are filled in, "SB" holds the current time in
     * milliseconds as a string, the remaining keys get fixed defaults, and "UU" is added only when
     * the own image URL is known.
     */
    protected HashMap handleDirectMessageDS(HashMap M, String message) {
        Log.d(logTag, "handleDirectMessageDS() - begin");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("HI", (String) M.get("HI"));
        map.put("MX", message);
        map.put("ME", Engage.myName);
        map.put("SB", System.currentTimeMillis() + "");
        map.put("PF", "Android");
        map.put("OI", "0");
        map.put("ON", "");
        map.put("IZ", "N");
        map.put("HO", "");
        map.put("FD", Engage.felixId + "");
        map.put("HT", "FAV");
        map.put("TE", "");
        map.put("FTG", "");
        map.put("URL", (String) M.get("URL"));
        map.put("WC", "N");
        map.put("LC", "0");
        map.put("ILC", "N");
        if (Engage.myUser != null && Engage.myUser.imageUrl != null) {
            map.put("UU", Engage.myUser.imageUrl);
        }

        Log.d(logTag, "handleDirectMessageDS() - end");
        return map;

    }



    /**
     * Rolls back or reports a failed request, chosen by requestType. Most cases restore a value
     * the sender changed before the answer came, using the old state kept in extraInfo or
     * requestParam, and show errorString as a toast; some save settings the server sent back in
     * its error map. Message requests then also go through handleSpecialRequest.
     */
    protected void handleErrors(MTransaction object) {
        Log.d("HttpResponseHandler","handleErrors() : BEGIN");

        switch (object.requestType) {
            // Failed reaction on a feed or page post. extraInfo holds the feed, the reaction
            // "type" and the post model. The reaction flag is cleared and its count lowered on the
            // post, then on the cached feed; "ALL" is handled like "Like". The post's assocFeedID
            // takes precedence over the feed's feedId.
            case 6: {
                Object obj = object.extraInfo;

                if (obj instanceof HashMap) {
                    HashMap hashMap = (HashMap) obj;
                    Feed postFeed = (Feed) hashMap.get("feed");
                    String likeType = (String) hashMap.get("type");
                    PostPageBaseModel postModel = (PostPageBaseModel) hashMap.get("post");
                    String feedId = "";
                    if (postFeed != null)
                        feedId = postFeed.feedId;

                    if (postModel != null) {
                        feedId = postModel.assocFeedID;
                        if (likeType.equals("Like")) {
                            postModel.isLiked = false;
                            postModel.likeCount--;
                        } else if (likeType.equals("SuperLike")) {
                            postModel.isSuperliked = false;
                            postModel.superlikeCount--;
                        } else if (likeType.equals("Haha")) {
                            postModel.isHaha = false;
                            postModel.hahaCount--;
                        } else if (likeType.equals("Yay")) {
                            postModel.isYay = false;
                            postModel.yayCount--;
                        } else if (likeType.equals("Wow")) {
                            postModel.isWow = false;
                            postModel.wowCount--;
                        } else if (likeType.equals("Sad")) {
                            postModel.isSad = false;
                            postModel.sadCount--;
                        } else if (likeType.equals("ALL")) {
                            postModel.isLiked = false;
                            postModel.likeCount--;
                        }
                    }

                    if (feedId != null && FeedsCache.getInstance().getFeed(feedId) != null) {
                        Feed feed = FeedsCache.getInstance().getFeed(feedId);
                        if (likeType.equals("Like")) {
                            feed.isLiked = false;
                            feed.likeCount = feed.likeCount - 1;
                        } else if (likeType.equals("SuperLike")) {
                            feed.isSuperliked = false;
                            feed.superlikeCount = feed.superlikeCount - 1;
                        } else if (likeType.equals("Haha")) {
                            feed.isHaha = false;
                            feed.hahaCount = feed.hahaCount - 1;
                        } else if (likeType.equals("Yay")) {
                            feed.isYay = false;
                            feed.yayCount = feed.yayCount - 1;
                        } else if (likeType.equals("Wow")) {
                            feed.isWow = false;
                            feed.wowCount = feed.wowCount - 1;
                        } else if (likeType.equals("Sad")) {
                            feed.isSad = false;
                            feed.sadCount = feed.sadCount - 1;
                        } else if (likeType.equals("ALL")) {
                            feed.isLiked = false;
                            feed.likeCount = feed.likeCount - 1;
                        }
                    }
                    if (FeedsCache.companyNewsFeedsList.contains(feedId)) {
                        ArrayList companyNewsFeedsList = FeedsCache.companyNewsFeedsList;
                        Feed feed = (Feed) companyNewsFeedsList.get(companyNewsFeedsList.lastIndexOf(((Feed) object.extraInfo).feedId));
                        feed.isLiked = false;
                        feed.likeCount = feed.likeCount - 1;
                    }
                    showErrorToast(object);
                }
            }
            break;

            // Failed comment (8, 33): the placeholder stored under "dummyComment" is removed from
            // the feed by id, and the feed's derived properties are recalculated.
            case 8:
            case 33: {
                commentParams = (HashMap) object.extraInfo;
                Comment dummyComment = null;
                if (commentParams.containsKey("dummyComment"))
                    dummyComment = (Comment) commentParams.get("dummyComment");
                String feedId = (String) commentParams.get("feedId");
                Feed feed = FeedsCache.getInstance().getFeed(feedId);

                if (dummyComment != null && feed != null) {
                    if (feed.comments.contains(dummyComment)) {
                        feed.comments.remove(dummyComment.id);
                        feed.updateProperties();
                    }
                }
                showErrorToast(object);
            }
            break;

            case 15: {
                handleProjectCreated(object);
            }
            break;

            case 27: {
                handleProjectPinToggle(object);
            }
            break;

            // Failed file like: only when extraInfo is an MFile is its like flag cleared and its
            // count lowered, and only then is the toast shown.
            case 28:
            case 29:
            case 347: {
                MFile mFile = null;
                if (object.extraInfo instanceof MFile) {
                    mFile = (MFile) object.extraInfo;
                    if (mFile != null) {
                        mFile.isLiked = false;
                        mFile.likeCount = mFile.likeCount - 1;
                    }
                    showErrorToast(object);
                }
            }
            break;

            // Failed team edit (30): extraInfo's name, desc, canInviteOthers and uploadAccess are
            // written into the cached team. The team must be cached and both boxed values present.
            case 30: {
                HashMap map = (HashMap) object.extraInfo;
                if (map != null) {
                    Project mProject = MATeamsCache.getInstance().getProject("" + map.get("project_id"));

                    mProject.name = (String) map.get("name");
                    mProject.description = (String) map.get("desc");
                    mProject.canInviteMembers = (Boolean) map.get("canInviteOthers");
                    mProject.uploadAccess = (Integer) map.get("uploadAccess");
                }
            }
            break;

            // Failed direct message (42): the temporary feed named by tempFeedId, when given, has
            // its send status updated before the toast.
            case 42: {
                HashMap hashMap = (HashMap) object.extraInfo;
                String tempFeedId = "";
                if (hashMap != null && hashMap.containsKey("tempFeedId")) {
                    tempFeedId = (String) hashMap.get("tempFeedId");
                }
                if (!tempFeedId.equalsIgnoreCase("")) {
                    FeedsCache.getInstance().updateDirectMessageFeedResponseStatus(tempFeedId);
                }

                showErrorToast(object);
            }
            break;

            case 44: {
                HashMap hashMap = object.mResponse.response;
                handleFeedWatchStatus(object);
            }
            break;

            // Failed posts of these types: the temporary feed under tempFeedId, when present, has
            // its send status updated before the error toast.
            case 60:
            case 68:
            case 200:
            case 201:
            case 202:
            case 203:
            case 209:
            case 221:
            case 331: {
                HashMap hashMap = (HashMap) object.extraInfo;
                String tempFeedId = "";
                if (hashMap != null && hashMap.containsKey("tempFeedId")) {
                    tempFeedId = (String) hashMap.get("tempFeedId");
                }
                if (!tempFeedId.equalsIgnoreCase("")) {
                    FeedsCache.getInstance().updateFeedResponseStatus(tempFeedId);
                }

                showErrorToast(object);
            }
            break;

            // Failed mark-as-seen (84): extraInfo is the feed id. The cached feed's isUnseen is
            // cleared, and the feed is put into unreadFeedsList if it is not there yet.
            case 84: {
                String unseenFeedID = (String) object.extraInfo;
                Feed feed = FeedsCache.getInstance().getFeed(unseenFeedID);

                if (feed != null) {
                    feed.isUnseen = false;
                    if (!FeedsCache.unreadFeedsList.containsKey(unseenFeedID))
                        FeedsCache.unreadFeedsList.put(unseenFeedID, feed);
                }
            }
            break;

            // Request types that need nothing but the error toast.
            case 120:
            case 172:
            case 262:
            case 377:
            case 473:
            case 537:
            case 548:
            case 658: {
                showErrorToast(object);
            }
            break;

            // Failed comment reaction (123): the same rules as 6, applied to the comment in
            // extraInfo.
            case 123: {
                Object obj = object.extraInfo;

                if (obj instanceof HashMap) {
                    HashMap hashMap = (HashMap) obj;
                    Comment comment = (Comment) hashMap.get("comment");
                    String likeType = (String) hashMap.get("type");

                    if (comment != null) {
                        if (likeType.equals("Like")) {
                            comment.iLiked = false;
                            comment.likeCount = comment.likeCount - 1;
                        } else if (likeType.equals("SuperLike")) {
                            comment.isSuperliked = false;
                            comment.superlikeCount = comment.superlikeCount - 1;
                        } else if (likeType.equals("Haha")) {
                            comment.isHaha = false;
                            comment.hahaCount = comment.hahaCount - 1;
                        } else if (likeType.equals("Yay")) {
                            comment.isYay = false;
                            comment.yayCount = comment.yayCount - 1;
                        } else if (likeType.equals("Wow")) {
                            comment.isWow = false;
                            comment.wowCount = comment.wowCount - 1;
                        } else if (likeType.equals("Sad")) {
                            comment.isSad = false;
                            comment.sadCount = comment.sadCount - 1;
                        } else if (likeType.equals("ALL")) {
                            comment.iLiked = false;
                            comment.likeCount = comment.likeCount - 1;
                        }
                    }

                    showErrorToast(object);
                }
            }
            break;

            case 128: {
                handlePollEditError(object);
            }
            break;

            // 129 undoes a vote and 130 an RSVP. The message shown is errorString, or
            // EXP_MALFORMED_URL when errorString is null.
            case 129:
            case 130: {
                if (object.requestType == 129) {
                    HashMap hashMap = object.mResponse.response;
                    handlePollVoteRemoved(object);
                } else {
                    handleEventRsvp(object);
                }

                String msg = object.mResponse.errorString;
                if (msg == null)
                    msg = EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.EXP_MALFORMED_URL);

                showToastOnMainThread(msg);
            }
            break;

            case 132: {
                // restore the push notification setting that could not be saved
                SharedPreferences preferences = SettingPreferencesUtility.INSTANCE.get((Context) EngageApp.baseAppIntsance.get());
                boolean isPushEnabled = preferences.getBoolean("push_notification_pref", true);
                SharedPreferences.Editor editor = preferences.edit();
                // The stored value is flipped, not set: a stored true becomes false, and with
                // nothing stored the default true also gives false.
                editor.putBoolean("push_notification_pref", !isPushEnabled);
                editor.commit();
            }
            break;

            // Failed invite (134): the generic message is shown when extraInfo is set, and an
            // invitation_privacy value in the error map replaces Engage.inviteOtherEmployeesAccess
            // and is saved.
            case 134: {
                AnalyticsUtility.sendEventOnScreen("a_invite", "invite", "server_response_failure", "invite_coworkers_failure");
                if (object.extraInfo != null)
                    showToastResource(R.string.EXP_MALFORMED_URL);
                if (object.mResponse.response.containsKey("error")) {
                    HashMap error = (HashMap) object.mResponse.response.get("error");
                    if (error != null && error.containsKey("invitation_privacy")) {
                        Engage.inviteOtherEmployeesAccess = MapStringAppender.appendMapValueWithSuffix(error, "invitation_privacy", new StringBuilder(), "");
                        EngageApp.baseAppIntsance.get().getApplicationContext().getSharedPreferences(
                                Constants.PULSE_PREF, Context.MODE_PRIVATE).edit()
                                .putString("invitation_privacy", Engage.inviteOtherEmployeesAccess).commit();
                    }
                }
            }
            break;

            // 136 and 367: a FEED_FLAGGED error status is copied to the top level of the response
            // for the listener, and the feed named by requestParam[0] is deleted from FeedsCache
            // and from its team's feeds.
            case 136:
            case 367: {
                HashMap response = object.mResponse.response;
                if (response != null && response.containsKey("error") && response.get("error") != null) {
                    HashMap error = (HashMap) response.get("error");
                    if (error.get("status") != null && error.get("status").equals("FEED_FLAGGED")) {
                        object.mResponse.response.put("status", error.get("status"));
                        String[] requestParam = object.requestParam;
                        if (requestParam.length >= 1 && requestParam[0] != null) {
                            Feed feed = FeedsCache.getInstance().getFeed(object.requestParam[0]);
                            if (feed != null && feed.id != null) {
                                FeedsCache.getInstance().deleteFeed(feed.id);
                                if (feed.convId != null) {
                                    MATeamsCache.getInstance();
                                    Cache.deleteProjectFeed(MATeamsCache.getProject(feed.convId), feed.id);
                                }
                            }
                        }
                    }
                }
            }
            break;

            case 163: {
                if (object.extraInfo instanceof ToDoItem) {
                    MModel toDoItem = (ToDoItem) object.extraInfo;
                    ToDosCache.masterToDos.remove(toDoItem.id);
                    ToDosCache.pendingToDos.remove(toDoItem);
                }
                showErrorToast(object);
            }
            break;

            // Failed feed edit (216) puts back the old message and edited flag. requestParam[1]
            // "true" means a direct message. Otherwise requestParam[2] "true" means a team feed
            // with the team id in requestParam[3]; requestParam[4] "true" a colleague's feed, a
            // wall post when toUserId is ColleagueProfileView.felixId; anything else a general
            // feed, where a "WAL" feed addressed to the own user is also restored.
            case 216: {
                String[] requestParam = object.requestParam;
                String requestID = requestParam[1];

                if (requestID.equals("true")) {
                    HashMap extraInfoMap = (HashMap) object.extraInfo;
                    DirectMessage dm = (DirectMessage) extraInfoMap.get("feed");
                    String prevMessage = (String) extraInfoMap.get("oldMessage");
                    boolean isEdited = (Boolean) extraInfoMap.get("isEdited");

                    if (dm != null)
                        FeedsCache.getInstance().editDirectMessage(dm, isEdited, prevMessage);
                } else {
                    HashMap extraInfoMap = (HashMap) object.extraInfo;
                    Feed feed = (Feed) extraInfoMap.get("feed");
                    String prevMessage = (String) extraInfoMap.get("oldMessage");
                    boolean isEdited = (Boolean) extraInfoMap.get("isEdited");

                    if (requestParam[2].equals("true")) {
                        String convID = requestParam[3];
                        if (feed != null) {
                            FeedsCache.getInstance().editFeed(feed, isEdited, prevMessage);
                            MATeamsCache.getProject(convID).editProjectFeed(feed, isEdited, prevMessage);
                        }
                    } else if (requestParam[4].equals("true")) {
                        boolean isWall = feed.toUserId.equals(ColleagueProfileView.felixId);
                        FeedsCache.getInstance().editColleaguesFeed(feed, isEdited, isWall, prevMessage);
                    } else if (feed != null) {
                        // This branch passes false to editFeed instead of isEdited.
                        FeedsCache.getInstance().editFeed(feed, false, prevMessage);

                        //wall post from the user
                        if (feed.feedType.equals("WAL") && feed.toUserId.equals(Engage.felixId)) {
                            FeedsCache.getInstance().editWallFeed(feed, isEdited, prevMessage);
                        }
                    }
                }
                showErrorToast(object);
            }
            break;

            // Failed comment edit (219): the old text, full message and edited flag go back into
            // the comment, found in the feed or in Cache.tempCommentList. A top-level comment has
            // parentID "-1"; a reply is looked up in its parent's childCommentList, so the parent
            // must exist.
            case 219: {
                HashMap extraInfoMap = (HashMap) object.extraInfo;
                Comment comment = (Comment) extraInfoMap.get("comment");
                String prevMessage = (String) extraInfoMap.get("oldMessage");
                boolean isEdited = (Boolean) extraInfoMap.get("isEdited");
                if (comment != null && prevMessage != null) {
                    String feedID = object.requestParam[1];
                    Feed feed = FeedsCache.getInstance().getFeed(feedID);
                    if (comment.parentID.equals("-1")) {
                        if (feed != null) {
                            feed.editFeedComment(comment, isEdited, prevMessage);
                        } else {
                            int indexOf = Cache.tempCommentList.indexOf(comment);
                            if (indexOf != -1) {
                                ((Comment) Cache.tempCommentList.get(indexOf)).message = prevMessage;
                                ((Comment) Cache.tempCommentList.get(indexOf)).fullMessage = comment.getFullMessage(comment.fromUserId, comment.senderName, prevMessage);
                                ((Comment) Cache.tempCommentList.get(indexOf)).isEdited = isEdited;
                            }
                        }
                    } else {
                        if (feed != null) {
                            Comment parentComment = feed.getComment(comment.parentID);
                            int indexOf = parentComment.childCommentList.indexOf(comment);
                            if (indexOf != -1) {
                                ((Comment) parentComment.childCommentList.get(indexOf)).message = prevMessage;
                                ((Comment) parentComment.childCommentList.get(indexOf)).fullMessage = comment.getFullMessage(comment.fromUserId, comment.senderName, prevMessage);
                                ((Comment) parentComment.childCommentList.get(indexOf)).isEdited = isEdited;
                            }
                        } else {
                            Comment parentComment = (Comment) Cache.tempCommentList.getElement(comment.parentID);
                            int indexOf = parentComment.childCommentList.indexOf(comment);
                            if (indexOf != -1) {
                                ((Comment) parentComment.childCommentList.get(indexOf)).message = prevMessage;
                                ((Comment) parentComment.childCommentList.get(indexOf)).fullMessage = comment.getFullMessage(comment.fromUserId, comment.senderName, prevMessage);
                                ((Comment) parentComment.childCommentList.get(indexOf)).isEdited = isEdited;
                            }
                        }
                    }
                }
            }
            break;

            // Failed add of direct message recipients (220). The placeholder reply is removed;
            // then, for each id in the comma-separated selectedColleagueList, the matching
            // recipient's name leaves the name list, and finally the ids leave the id list.
            case 220: {
                HashMap extraInfoMap = (HashMap) object.extraInfo;
                DirectMessage feed = (DirectMessage) extraInfoMap.get("directMessage");
                Comment dummyComment = (Comment) extraInfoMap.get("tempComment");
                String selectedColleagueList = (String) extraInfoMap.get("selectedColleagueList");

                if (dummyComment != null) {
                    if (feed.comments.contains(dummyComment)) {
                        feed.comments.remove(dummyComment.id);
                        feed.updateProperties();
                    }
                }

                ArrayList allColleagueList = feed.toUsers;

                Vector selectedColleagueVector = Utility.decodeString(selectedColleagueList, ",");

                for (int i = 0; i < selectedColleagueVector.size(); i++) {
                    for (int j = 0; j < allColleagueList.size(); j++) {
                        EngageUser client = (EngageUser) allColleagueList.get(j);

                        if (client.id.equals(selectedColleagueVector.get(i).toString())) {
                            feed.removeNameFromUserNameList(client.name);
                            break;
                        }
                    }
                }
                feed.removeIdFromUserIDList(selectedColleagueList);

                showErrorToast(object);
            }
            break;

            // 256, 263 and 275 reuse the success handlers, which check isError themselves and
            // record the failure in their request-state flags.
            case 256: {
                handleOCColleagues(object);
            }
            break;

            case 257: {
                AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "new_conversation", "server_response_failure", "new_conv_private_send_failure");
            }
            break;

            // Failed new conversation (261, 335): a returned invitation_privacy setting is saved.
            // extraInfo is an int: 0 sends the private chat failure event, anything else the team
            // event.
            case 261:
            case 335: {
                if (object.mResponse.response.containsKey("error")) {
                    HashMap error = (HashMap) object.mResponse.response.get("error");
                    if (error != null && error.containsKey("invitation_privacy")) {
                        Engage.inviteOtherEmployeesAccess = MapStringAppender.appendMapValueWithSuffix(error, "invitation_privacy", new StringBuilder(), "");
                        EngageApp.baseAppIntsance.get().getApplicationContext().getSharedPreferences(
                                Constants.PULSE_PREF, Context.MODE_PRIVATE).edit()
                                .putString("invitation_privacy", Engage.inviteOtherEmployeesAccess).commit();
                    }
                }
                int type = (int) object.extraInfo;
                if (type == 0) {
                    AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "new_conversation", "server_response_failure", "new_conv_private_send_failure");
                } else {
                    AnalyticsUtility.sendEventOnScreen("a_new_conversation", "new_conversation", "server_response_failure", "new_conv_team_send_failure");
                }
            }
            break;

            case 263: {
                handleConversations(object);
            }
            break;

            // Failed add to team (267): the error toast, the saved invitation privacy, and the
            // failure event.
            case 267: {
                showErrorToast(object);
                if (object.mResponse.response.containsKey("error")) {
                    HashMap error = (HashMap) object.mResponse.response.get("error");
                    if (error != null && error.containsKey("invitation_privacy")) {
                        Engage.inviteOtherEmployeesAccess = MapStringAppender.appendMapValueWithSuffix(error, "invitation_privacy", new StringBuilder(), "");
                        EngageApp.baseAppIntsance.get().getApplicationContext().getSharedPreferences(
                                Constants.PULSE_PREF, Context.MODE_PRIVATE).edit()
                                .putString("invitation_privacy", Engage.inviteOtherEmployeesAccess).commit();
                    }
                }
                AnalyticsUtility.sendEventOnScreen("a_add_coworker_to_team", "team_actions", "server_response_failure", "add_more_coworkers_to_team_failure");
            }
            break;

            case 275: {
                handleUnreadConversations(object);
            }
            break;

            // Failed folder load: the folder, from masterDocsList or the search list, gets
            // requestStatus 3. For the root "0", an "Offline Files" folder is added to it and to
            // masterDocsList; the root must be cached.
            case 277:
            case 278:
            case 382: {
                String parentDocID = (String) object.extraInfo;
                if (parentDocID != null) {
                    MFolder parentFolder = (MFolder) DocsCache.masterDocsList.get(parentDocID);
                    if (parentFolder == null) {
                        parentFolder = (MFolder) DocsCache.searchDocsList.getElement(parentDocID);
                    }

                    if (parentFolder != null) parentFolder.requestStatus = 3;

                    if (parentDocID.equalsIgnoreCase("0")) {
                        AdvancedDocument customFolder = new MFolder("Offline Files", "Offline Files", "Y");
                        customFolder.parentDocID = "0";
                        parentFolder.folders.add(customFolder);
                        DocsCache.masterDocsList.put("Offline Files", customFolder);
                    }
                }
            }
            break;

            // Failed acknowledge (279, 280): extraInfo is {message id, conversation id} and is
            // replaced by the cached message when that is found.
            case 279:
            case 280: {
                String statusStr = "";
                if (object.mResponse.response.containsKey("error")) {
                    StringBuilder stringBuilder = new StringBuilder("");
                    statusStr = CacheIntentUtils.appendMapValue((HashMap) object.mResponse.response.get("error"), "status", stringBuilder);
                }
                // With status INVALID_MESSAGE, a message at least 7000 ms old is dropped: the
                // status becomes MSG_DELETED, the message leaves the conversation and the
                // database, and the previous one becomes lastMessage. A message sent 9 s ago is
                // removed; one sent 3 s ago stays.
                if (statusStr != null && statusStr.trim().length() != 0 && statusStr.equals("INVALID_MESSAGE")) {
                    String[] requestParams = (String[]) object.extraInfo;
                    if (requestParams.length != 0) {
                        String conversationID = requestParams[1];
                        String messageID = requestParams[0];
                        MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationID);

                        if (conv != null) {
                            MMessage engageMessage = (EngageMMessage) conv.getMessageById(messageID);
                            if (engageMessage != null && System.currentTimeMillis() - engageMessage.dateTime >= 7000L) {
                                ((HashMap) object.mResponse.response.get("error")).put("status", "MSG_DELETED");
                                conv.convers.remove(messageID);

                                // When the removed message was the conversation's last message,
                                // the previous one becomes the last message. This only happens
                                // while a message remains.
                                if (((MModel) conv.lastMessage).id.equals(messageID) && conv.convers.size() > 0) {
                                    conv.lastMessage = (MMessage) PreferenceHtmlUtils.getFromEnd(conv.convers, 1);
                                }
                                MAConversationCache.getInstance().cleanMessageFromDB(conversationID, messageID);
                            }
                            if (engageMessage != null)
                                object.extraInfo = engageMessage;
                        }
                    }
                } else {
                    String[] requestParams = (String[]) object.extraInfo;
                    if (requestParams.length != 0) {
                        String conversationID = requestParams[1];
                        String messageID = requestParams[0];
                        MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationID);

                        if (conv != null) {
                            EngageMMessage engageMessage = (EngageMMessage) conv.getMessageById(messageID);
                            if (engageMessage != null)
                                object.extraInfo = engageMessage;
                        }
                    }
                }
            }
            break;

            // Failed message delete (285): the message's isDeleted goes back to false, and chat
            // settings in the error map are saved.
            case 285: {
                String[] requestParams = (String[]) object.extraInfo;
                if (requestParams.length != 0) {
                    String conversationID = requestParams[1];
                    String messageID = requestParams[0];
                    MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationID);

                    if (conv != null) {
                        MMessage message = conv.getMessageById(messageID);
                        if (message != null)
                            message.isDeleted = false;
                    }
                    if (object.mResponse.response.containsKey("error")) {
                        HashMap errorMap = (HashMap) object.mResponse.response.get("error");
                        SharedPreferences.Editor edt = EngageApp.baseAppIntsance.get().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit();
                        if (errorMap.containsKey("private_chat_setting")) {
                            Engage.privateChatSettings = MapStringAppender.appendMapValueWithSuffix(errorMap, "private_chat_setting", new StringBuilder(), "");
                            edt.putString("private_chat_setting", Engage.privateChatSettings);
                        }
                        if (errorMap.containsKey("team_chat_setting")) {
                            Engage.teamChatSettings = MapStringAppender.appendMapValueWithSuffix(errorMap, "team_chat_setting", new StringBuilder(), "");
                            edt.putString("team_chat_setting", Engage.teamChatSettings);
                        }

                        edt.commit();
                    }
                }
            }
            break;

            // Mute (286) and unmute (287) failures reverse the flag and clear the end time;
            // extraInfo must be a non-null id.
            case 286: {
                String conversationID = (String) object.extraInfo;
                if (conversationID.length() != 0) {
                    MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationID);
                    if (conv != null) {
                        conv.isMute = false;
                        conv.muteEndTime = "";
                    }
                }
            }
            break;
            case 287: {
                String conversationID = (String) object.extraInfo;
                if (conversationID.length() != 0) {
                    MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationID);
                    if (conv != null) {
                        conv.isMute = true;
                        conv.muteEndTime = "";
                    }
                }
            }
            break;

            // Failed searches empty the cached post results (294, 296) or wiki results (295, 297).
            case 294:
            case 296: {
                ArrayList searchPosts = Cache.searchPosts;
                if (searchPosts != null)
                    searchPosts.clear();
            }
            break;
            case 295:
            case 297: {
                ArrayList searchWikis = Cache.searchWikis;
                if (searchWikis != null)
                    searchWikis.clear();
            }
            break;

            // Failed reply (323): the placeholder is removed from the parent comment's
            // childCommentList.
            case 323: {
                commentParams = (HashMap) object.extraInfo;
                Comment dummyComment = null;
                if (commentParams.containsKey("dummyComment"))
                    dummyComment = (Comment) commentParams.get("dummyComment");
                Comment parentComment = (Comment) commentParams.get("parentComment");
                if (dummyComment != null) {
                    if (parentComment != null) {
                        if (parentComment.childCommentList.contains(dummyComment)) {
                            parentComment.childCommentList.remove(dummyComment.id);
                        }
                    }
                }
                showErrorToast(object);
            }
            break;

            // Failed poll edit (332), restored as in handlePollEditError; here the map and
            // prevAllowComment must be present.
            case 332: {
                HashMap extraInfoMap = (HashMap) object.extraInfo;
                Feed feed = (Feed) extraInfoMap.get("feed");
                String prevMessage = (String) extraInfoMap.get("prevMessage");
                String prevTime = (String) extraInfoMap.get("prevTime");
                String prevAllowComment = (String) extraInfoMap.get("prevAllowComment");
                if (feed != null) {
                    feed.feedMessage = prevMessage;
                    feed.pollCloseTime = prevTime;
                    feed.pollCommentAllowed = prevAllowComment.equalsIgnoreCase("YES");
                }
                showErrorToast(object);
            }
            break;

            // Failed invite of one user (336): the user's inviteRequestSent becomes 3. The message
            // is errorString, or EXP_MALFORMED_URL when that is null or empty.
            case 336: {
                ((EngageUser) object.extraInfo).inviteRequestSent = 3;
                if (object.mResponse.response.containsKey("error")) {
                    HashMap error = (HashMap) object.mResponse.response.get("error");
                    if (error != null && error.containsKey("invitation_privacy")) {
                        Engage.inviteOtherEmployeesAccess = MapStringAppender.appendMapValueWithSuffix(error, "invitation_privacy", new StringBuilder(), "");
                        EngageApp.baseAppIntsance.get().getApplicationContext().getSharedPreferences(
                                Constants.PULSE_PREF, Context.MODE_PRIVATE).edit()
                                .putString("invitation_privacy", Engage.inviteOtherEmployeesAccess).commit();
                    }
                }
                String msg = object.mResponse.errorString;
                if (msg == null || msg.isEmpty())
                    msg = EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.EXP_MALFORMED_URL);

                showToastOnMainThread(msg);
            }
            break;

            // Failed draft save (340): when isDraft is true, the draft named by draftID is removed
            // from every draft list.
            case 340: {
                showErrorToast(object);
                HashMap draftInfo = (HashMap) object.extraInfo;
                boolean isEdit = (Boolean) draftInfo.get("isDraft");
                String draftID = MapStringAppender.appendMapValueWithSuffix(draftInfo, "draftID", new StringBuilder(), "");
                if (isEdit) {
                    removeDraftPost(draftID);
                }
            }
            break;

            // Failed removal of a reaction (342): the reaction is put back, with the flag set and
            // the count raised, on the post and on the cached feed. The feed part has no branch
            // for "ALL".
            case 342: {
                Object obj = object.extraInfo;

                if (obj instanceof HashMap) {
                    HashMap hashMap = (HashMap) obj;
                    Feed postFeed = (Feed) hashMap.get("feed");
                    String likeType = (String) hashMap.get("type");
                    PostPageBaseModel postModel = (PostPageBaseModel) hashMap.get("post");
                    String feedId = "";
                    if (postFeed != null)
                        feedId = postFeed.feedId;

                    if (postModel != null) {
                        feedId = postModel.assocFeedID;
                        if (likeType.equals("Like")) {
                            postModel.isLiked = true;
                            postModel.likeCount++;
                        } else if (likeType.equals("SuperLike")) {
                            postModel.isSuperliked = true;
                            postModel.superlikeCount++;
                        } else if (likeType.equals("Haha")) {
                            postModel.isHaha = true;
                            postModel.hahaCount++;
                        } else if (likeType.equals("Yay")) {
                            postModel.isYay = true;
                            postModel.yayCount++;
                        } else if (likeType.equals("Wow")) {
                            postModel.isWow = true;
                            postModel.wowCount++;
                        } else if (likeType.equals("Sad")) {
                            postModel.isSad = true;
                            postModel.sadCount++;
                        } else if (likeType.equals("ALL")) {
                            postModel.isLiked = true;
                            postModel.likeCount++;
                        }
                    }

                    if (feedId != null && FeedsCache.getInstance().getFeed(feedId) != null) {
                        Feed feed = FeedsCache.getInstance().getFeed(feedId);
                        if (likeType.equals("Like")) {
                            feed.isLiked = true;
                            feed.likeCount++;
                        } else if (likeType.equals("SuperLike")) {
                            feed.isSuperliked = true;
                            feed.superlikeCount++;
                        } else if (likeType.equals("Haha")) {
                            feed.isHaha = true;
                            feed.hahaCount++;
                        } else if (likeType.equals("Yay")) {
                            feed.isYay = true;
                            feed.yayCount++;
                        } else if (likeType.equals("Wow")) {
                            feed.isWow = true;
                            feed.wowCount++;
                        } else if (likeType.equals("Sad")) {
                            feed.isSad = true;
                            feed.sadCount++;
                        }
                    }
                }
                showErrorToast(object);
            }
            break;

            // Failed removal of a comment reaction (351): the flag and count come back, and "ALL"
            // counts as "Like".
            case 351: {
                Object obj = object.extraInfo;

                if (obj instanceof HashMap) {
                    HashMap hashMap = (HashMap) obj;
                    Comment comment = (Comment) hashMap.get("comment");
                    String likeType = (String) hashMap.get("type");
                    if (comment != null) {
                        if (likeType.equals("Like")) {
                            comment.iLiked = true;
                            comment.likeCount++;
                        } else if (likeType.equals("SuperLike")) {
                            comment.isSuperliked = true;
                            comment.superlikeCount++;
                        } else if (likeType.equals("Haha")) {
                            comment.isHaha = true;
                            comment.hahaCount++;
                        } else if (likeType.equals("Yay")) {
                            comment.isYay = true;
                            comment.yayCount++;
                        } else if (likeType.equals("Wow")) {
                            comment.isWow = true;
                            comment.wowCount++;
                        } else if (likeType.equals("Sad")) {
                            comment.isSad = true;
                            comment.sadCount++;
                        } else if (likeType.equals("ALL")) {
                            comment.iLiked = true;
                            comment.likeCount++;
                        }
                    }

                    showErrorToast(object);
                }
            }
            break;

            // Failed message deletion (353). extraInfo is {comma-separated message ids,
            // conversation id, favorite flag}. An error_code of "200" with an error map brings
            // back the chat settings, the admin status (user_type "S") and the conversation
            // creator, and may list messages.
            case 353: {
                String[] reqParams = (String[]) object.extraInfo;
                if (reqParams != null && reqParams.length != 0) {
                    String conversationID = reqParams[1];
                    String favoriteFlag = reqParams[2];
                    String messageID = reqParams[0];
                    MConversation mConversation = MAConversationCache.getInstance().getConversationFromMaster(conversationID);
                    if (object.mResponse.response.containsKey("error_code") && object.mResponse.response.get("error_code").toString().equalsIgnoreCase("200") && object.mResponse.response.containsKey("error")) {
                        HashMap errorMap = (HashMap) object.mResponse.response.get("error");
                        SharedPreferences.Editor edt = EngageApp.baseAppIntsance.get().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit();
                        if (errorMap.containsKey("private_chat_setting")) {
                            Engage.privateChatSettings = MapStringAppender.appendMapValueWithSuffix(errorMap, "private_chat_setting", new StringBuilder(), "");
                            edt.putString("private_chat_setting", Engage.privateChatSettings);
                        }
                        if (errorMap.containsKey("team_chat_setting")) {
                            Engage.teamChatSettings = MapStringAppender.appendMapValueWithSuffix(errorMap, "team_chat_setting", new StringBuilder(), "");
                            edt.putString("team_chat_setting", Engage.teamChatSettings);
                        }
                        if (errorMap.containsKey("user_type")) {
                            Engage.isAdmin = ((String) errorMap.get("user_type")).equals("S");
                            edt.putBoolean("user_type", Engage.isAdmin);
                        }
                        if (errorMap.containsKey("conv_creator") && mConversation != null) {
                            mConversation.creatorID = (String) errorMap.get("conv_creator");
                        }

                        edt.commit();

                        // Listed messages with reason YNA stay and are not deleted. Every other
                        // requested id is removed from the conversation and from the database on a
                        // background thread, with lastMessage moved back. For ids "a,b,c" with
                        // only b listed, a and c go; since 1 listed is fewer than 3, a
                        // non-favorite request reports not_authorized_for_some_messages.
                        if (errorMap.containsKey("messages") && mConversation != null) {
                            ArrayList list = (ArrayList) errorMap.get("messages");
                            ArrayList idNotSend = new ArrayList<>(Arrays.asList(messageID.split(",")));
                            boolean isDeletedMsgPresent = false;
                            for (int i = 0; i < list.size(); i++) {
                                HashMap msgObj = (HashMap) list.get(i);
                                String id = MapStringAppender.appendMapValueWithSuffix(msgObj, "id", new StringBuilder(), "");
                                String reason = (String) msgObj.get("reason");
                                MMessage mMessage = mConversation.getMessageById(id);
                                if (mMessage != null && reason != null && reason.length() != 0 && reason.equalsIgnoreCase("YNA")) {
                                    mMessage.isDeleted = false;
                                    idNotSend.remove(mMessage.id);
                                    isDeletedMsgPresent = true;
                                }
                            }
                            for (int i = 0; i < idNotSend.size(); i++) {
                                MMessage mMessage = (EngageMMessage) mConversation.getMessageById((String) idNotSend.get(i));
                                if (mMessage != null) {
                                    mMessage.isDeleted = true;
                                    mConversation.convers.remove(idNotSend.get(i));
                                    if (((MModel) mConversation.lastMessage).id.equals(idNotSend.get(i)) && mConversation.convers.size() > 0) {
                                        mConversation.lastMessage = (MMessage) PreferenceHtmlUtils.getFromEnd(mConversation.convers, 1);
                                    }
                                }
                                new Thread() {
                                    @Override
                                    public void run() {
                                        MAConversationCache.getInstance().cleanMessageFromDB(conversationID, (String[]) idNotSend.toArray(new String[idNotSend.size()]));
                                    }
                                }.start();
                            }
                            if (favoriteFlag.equalsIgnoreCase("false") && isDeletedMsgPresent) {
                                String[] multipleMessageID = messageID.split(",");
                                if (list.size() < multipleMessageID.length) {
                                    object.mResponse.errorString = EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.not_authorized_for_some_messages);
                                } else {
                                    object.mResponse.errorString = EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.not_authorized_for_all_messages);
                                }
                            }
                        } else if (favoriteFlag.equalsIgnoreCase("true") && errorMap.containsKey("reason") && errorMap.get("reason").toString().equalsIgnoreCase("YNA")) {
                            object.mResponse.errorString = EngageApp.baseAppIntsance.get().getApplicationContext().getString(R.string.not_authorized_for_all_messages);
                        }
                    } else if (mConversation != null) {
                        String[] multipleMessageID = messageID.split(",");
                        for (int i = 0; i < multipleMessageID.length; i++) {
                            MMessage mMessage = mConversation.getMessageById(multipleMessageID[i]);
                            if (mMessage != null) {
                                mMessage.isDeleted = false;
                            }
                        }
                    }
                }
            }
            break;

            case 385: {
                HashMap hashMap = object.mResponse.response;
                handleDocPinToggle(object);
            }
            break;

            case 420: {
                handleFeedVisibility(object);
            }
            break;

            case 430: {
                HashMap hashMap = object.mResponse.response;
                handleProjectRequestError(object);
            }
            break;

            case 475:
            case 476:
            case 477: {
                String extraInfo = (String) object.extraInfo;
            }
            break;

            // Failed note pin (533): the note is unpinned and leaves pinnedNotes.
            case 533: {
                String noteId = (String) object.extraInfo;
                if (noteId != null) {
                    NoteModel noteModel = (NoteModel) Cache.masterNotes.get(noteId);
                    if (noteModel != null) {
                        noteModel.setPinned(false);
                        if (Cache.pinnedNotes.contains(noteModel))
                            Cache.pinnedNotes.remove(noteModel);
                    }
                }
            }
            break;

            // Failed note unpin (534): the note is pinned again and put first in pinnedNotes, but
            // only when that list is not empty.
            case 534: {
                String noteId = (String) object.extraInfo;
                if (noteId != null) {
                    NoteModel noteModel = (NoteModel) Cache.masterNotes.get(noteId);
                    if (noteModel != null) {
                        noteModel.setPinned(true);
                        if (!Cache.pinnedNotes.isEmpty()) {
                            Cache.pinnedNotes.add(0, noteModel);
                        }
                    }
                }
            }
            // falls through: link sharing is turned off as well

            case 547: {
                String noteId = (String) object.extraInfo;
                if (noteId != null) {
                    NoteModel noteModel = (NoteModel) Cache.masterNotes.get(noteId);
                    if (noteModel != null)
                        noteModel.setLinkSharingOn(false);
                }
            }
            break;

            // Failed media pin (563): isPinned is flipped back; the document id must be in
            // mediaGalleryMasterList.
            case 563: {
                HashMap extraInfoMap = (HashMap) object.extraInfo;
                if (extraInfoMap != null) {
                    String documentID = (String) extraInfoMap.get("documentID");
                    MediaGalleryItem item = Cache.mediaGalleryMasterList.get(documentID);
                    item.isPinned = !item.isPinned;
                }
            }
            break;

            // Failed tracker pin (579): the list follows the current flag first, so a pinned
            // tracker leaves pinnedTrackerList and an unpinned one goes to its front; then the
            // flag is flipped.
            case 579: {
                if (object.extraInfo != null) {
                    String trackerId = (String) object.extraInfo;
                    TrackerModel model = (TrackerModel) Cache.masterTracker.get(trackerId);
                    if (model != null) {
                        if (model.isPinned()) {
                            if (Cache.pinnedTrackerList.contains(model))
                                Cache.pinnedTrackerList.remove(model);
                        } else {
                            Cache.pinnedTrackerList.add(0, model);
                        }
                        model.setPinned(!model.isPinned());
                    }
                }
            }
            break;

            // Failed removal of a recent status (582): the status is added back when it is
            // missing.
            case 582: {
                if (object.extraInfo != null) {
                    CustomStatusModel customStatusModel = (CustomStatusModel) object.extraInfo;
                    if (!Cache.recentStatus.contains(customStatusModel)) {
                        Cache.recentStatus.add(customStatusModel);
                    }
                }
            }
            break;

            // Failed comment order change (586): extraInfo is the order that was requested, so
            // "NTO" puts back "OTN" and anything else puts back "NTO". The result is saved under
            // comments_order.
            case 586: {
                if (object.extraInfo != null) {
                    String commentOrder = (String) object.extraInfo;
                    if (commentOrder.equals("NTO"))
                        Engage.commentsOrder = "OTN";
                    else
                        Engage.commentsOrder = "NTO";
                    if (BaseActivity.getBaseInstance() != null)
                        ConfigurationPreferencesManager.getInstance((Context) BaseActivity.getBaseInstance().get()).setValue("comments_order", Engage.commentsOrder);
                }
            }
            break;

            // Failed unread feed setting (587): the setting flips back between its two values
            // based on requestParam[0]. The preference written is Engage.commentsOrder under
            // comments_order.
            case 587: {
                String[] requestParam = object.requestParam;
                if (requestParam != null) {
                    if (requestParam[0].equals("ALL_PRIMARY_SECONDARY_FEEDS"))
                        ConfigurationCache.unreadFeedAppear = "ALL_PRIMARY_FEEDS";
                    else
                        ConfigurationCache.unreadFeedAppear = "ALL_PRIMARY_SECONDARY_FEEDS";

                    if (BaseActivity.getBaseInstance() != null)
                        ConfigurationPreferencesManager.getInstance((Context) BaseActivity.getBaseInstance().get()).setValue("comments_order", Engage.commentsOrder);
                }
            }
            break;

            // Failed learn requests set forceRefreshLearnList, so the learn list is loaded again.
            case 593:
            case 599:
                Cache.forceRefreshLearnList = true;
                break;

            case 595:
                Cache.isCatlogParse = true;
                break;

            // A failed alert post request resets the alert details and the alert id.
            case 616: {
                Cache.currentAlertPostDetails = new HashMap<>();
                Cache.alertPostID = "";
            }
            break;

            // Failed review vote change (626, 627): extraInfo holds the model and lastVote, which
            // becomes the own vote again. 626 raises the down count when lastVote is non-empty and
            // lowers the up count when it is above 0; 627 does the reverse. Up 4, down 2, a
            // non-empty lastVote and 626 give up 3, down 3.
            case 626:
            case 627: {
                Object obj = object.extraInfo;
                if (obj != null && obj instanceof HashMap) {
                    HashMap map = (HashMap) obj;
                    ReviewsModel model = (ReviewsModel) map.get("model");
                    String lastVote = map.get("lastVote").toString();
                    model.setSelfVote(lastVote);
                    if (object.requestType == 626) {
                        if (!lastVote.isEmpty())
                            model.setDownvoteCount(model.getDownvoteCount() + 1);
                        if (model.getUpvoteCount() > 0)
                            model.setUpvoteCount(model.getUpvoteCount() - 1);
                    } else {
                        if (!lastVote.isEmpty())
                            model.setUpvoteCount(model.getUpvoteCount() + 1);
                        if (model.getDownvoteCount() > 0)
                            model.setDownvoteCount(model.getDownvoteCount() - 1);
                    }
                }
            }
            break;

            // After lastVote is set back, 628 raises the up count by one and 629 the down count.
            case 628:
            case 629: {
                Object obj = object.extraInfo;
                if (obj != null && obj instanceof HashMap) {
                    HashMap map = (HashMap) obj;
                    ReviewsModel model = (ReviewsModel) map.get("model");
                    model.setSelfVote(map.get("lastVote").toString());
                    if (object.requestType == 628) {
                        if (model.getUpvoteCount() >= 0)
                            model.setUpvoteCount(model.getUpvoteCount() + 1);
                    } else if (model.getDownvoteCount() >= 0) {
                        model.setDownvoteCount(model.getDownvoteCount() + 1);
                    }
                }
            }
            break;

            // The same rules as 626 and 627, applied to an AnswersModel.
            case 635:
            case 636: {
                Object obj = object.extraInfo;
                if (obj != null && obj instanceof HashMap) {
                    HashMap map = (HashMap) obj;
                    AnswersModel model = (AnswersModel) map.get("model");
                    String lastVote = map.get("lastVote").toString();
                    model.setSelfVote(lastVote);
                    if (object.requestType == 635) {
                        if (!lastVote.isEmpty())
                            model.setDownvoteCount(model.getDownvoteCount() + 1);
                        if (model.getUpvoteCount() > 0)
                            model.setUpvoteCount(model.getUpvoteCount() - 1);
                    } else {
                        if (!lastVote.isEmpty())
                            model.setUpvoteCount(model.getUpvoteCount() + 1);
                        if (model.getDownvoteCount() > 0)
                            model.setDownvoteCount(model.getDownvoteCount() - 1);
                    }
                }
            }
            break;

            // The same rules as 628 and 629, applied to an AnswersModel.
            case 637:
            case 638: {
                Object obj = object.extraInfo;
                if (obj != null && obj instanceof HashMap) {
                    HashMap map = (HashMap) obj;
                    AnswersModel model = (AnswersModel) map.get("model");
                    model.setSelfVote(map.get("lastVote").toString());
                    if (object.requestType == 637) {
                        if (model.getUpvoteCount() >= 0)
                            model.setUpvoteCount(model.getUpvoteCount() + 1);
                    } else if (model.getDownvoteCount() >= 0) {
                        model.setDownvoteCount(model.getDownvoteCount() + 1);
                    }
                }
            }
            break;

            default:
                break;
        }
        // Runs after the switch, so a message request gets both its own case and
        // handleSpecialRequest.
        if (Utility.isHttpMsgRequest(object.requestType)) {
            handleSpecialRequest(object);
        }

        Log.d("HttpResponseHandler","handleErrors() : END");
    }




	/**
	 * Writes the cached colleagues, and for 256 also the teams, to the database off the main
	 * thread while holding Cache.lock, so other code synchronized on that lock waits for the
	 * write.
	 */
	class ColleagueCacheUpdateTask extends AsyncTask<Void, Void, String>
    {
        private int requestType = 0;
        ColleagueCacheUpdateTask(int p_requestType)
        {
            requestType = p_requestType;
        }

        protected String doInBackground(Void... params)
        {
            synchronized (Cache.lock)
            {
                {
                    MAColleaguesCache.getInstance().addColleaguesToDB();
                    if(requestType == 256)
                        MATeamsCache.getInstance().addTeamsToDB();
                }
            }
            return "";
        }

        protected void onPostExecute(String result)
        {
        }

        protected void onPreExecute()
        {
        }
    }

	// Merges a colleague's office card data into the cache
	protected void handleGetColleagueOfficeCard(MTransaction cTransaction)
	{
        // Applies a colleague's office card (111). extraInfo holds the member id under felixId and
        // the isFromLink flag. The own stored presence, "Offline" by default, is passed to every
        // merge.
        String presenceStr = "Offline";
        if(EngageApp.baseAppIntsance!=null && EngageApp.baseAppIntsance.get()!=null)
        {
            final SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get((Context) EngageApp.baseAppIntsance.get());
            presenceStr = sharedPreferences.getString("self_presence", "Offline");
        }

		HashMap<String, Object> mExtraInfoMap = (HashMap<String, Object>)cTransaction.extraInfo;
		String memberId = (String)mExtraInfoMap.get("felixId");
        boolean isMemberFromLink = (boolean)mExtraInfoMap.get("isFromLink");
		HashMap<String, Object> userDataMap = (HashMap<String, Object>)cTransaction.mResponse.response.get("data");
		EngageUser cachedUser = MAColleaguesCache.getInstance().getColleague(memberId);

		// A cached user is merged in place. For the own id the self merge replaces Engage.myUser
		// and registers it again; for others, the followers and colleague lists are re-sorted by
		// presence.
		if(userDataMap != null && cachedUser != null) {
			// User exists in Cache Data complete the model.
    		if(memberId.equals(Engage.felixId)){
                Engage.myUser = MAColleaguesCache.getInstance().mergeSelfColleague(userDataMap,presenceStr, Engage.myUser, EngageApp.baseAppIntsance.get().getApplicationContext());
    			MAColleaguesCache.getInstance().addColleaguetoMaster(Engage.myUser);
			}else {
	    		MAColleaguesCache.getInstance().mergeColleagueModel(userDataMap, presenceStr, cachedUser, EngageApp.baseAppIntsance.get().getApplicationContext());

				if (!MAColleaguesCache.followers.isEmpty())
					Cache.sortColleaguesByPresence(MAColleaguesCache.followers);
				if (!MAColleaguesCache.colleaguesList.isEmpty())
					Cache.sortColleaguesByPresence(MAColleaguesCache.colleaguesList);
			}
		} else {
			// Without a cached user, the own user is created when missing, and another user starts
			// with the name "temp", which the merge overwrites; both then go into the master
			// cache.
			if(userDataMap != null && cachedUser == null) {  // Create a new user from response
                if(memberId.equals(Engage.felixId)) {
                    if(Engage.myUser==null)
                        Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
                    Engage.myUser = MAColleaguesCache.getInstance().mergeSelfColleague(userDataMap,presenceStr, Engage.myUser,EngageApp.baseAppIntsance.get().getApplicationContext());
                    MAColleaguesCache.getInstance().addColleaguetoMaster(Engage.myUser);
                }
                else {
                    EngageUser newCreatedUser = new EngageUser(memberId,"temp");
                    MAColleaguesCache.getInstance().mergeColleagueModel(userDataMap, presenceStr, newCreatedUser, EngageApp.baseAppIntsance.get().getApplicationContext());
                    MAColleaguesCache.getInstance().addColleaguetoMaster(newCreatedUser);
                }
			}
		}
    	
    	// Read again, so a user created just above is the one used below.
    	cachedUser = MAColleaguesCache.getInstance().getColleague(memberId);
    	// The profile sections the profile screens and EditProfileScreen read (Engage.myUser for oneself).
    	if(userDataMap!=null && cachedUser!=null && userDataMap.get("full_profile") instanceof ArrayList)
    		cachedUser.fullProfile = JsonDecoder.toProfileData((ArrayList) userDataMap.get("full_profile"));
    	
    	// A user opened from a link becomes tempColleague and is not written to the database.
    	if(isMemberFromLink)
			MAColleaguesCache.getInstance().tempColleague = cachedUser;
    	else
    	{
    		if(userDataMap!=null && cachedUser!=null)
    			synchronized (Cache.lock)
                {
    				MAColleaguesCache.getInstance().updateColleagueInDB(cachedUser);
    			}
		}

        // A one-to-one conversation with this user follows the user's image and name. Its cached
        // profile image is dropped when it has none or the URL differs; an empty image URL or an
        // empty name keeps the old value; hasDefaultPhoto is copied in every case.
        if(cachedUser!=null && cachedUser.conversationId!=null && MAConversationCache.getInstance().master.containsKey(cachedUser.conversationId)){
            MConversation convObj = MAConversationCache.getInstance().master.get(cachedUser.conversationId);
            if(convObj instanceof SingleUserConversation){
                if(((SingleUserConversation)convObj).profileImage==null || !convObj.profileImageUrl.equalsIgnoreCase(cachedUser.imageUrl)){
                    ((SingleUserConversation)convObj).profileImage = null;
                }
            }

            if(cachedUser.imageUrl!=null && cachedUser.imageUrl.length()!=0)
                convObj.profileImageUrl = cachedUser.imageUrl;
            convObj.hasDefaultPhoto = cachedUser.hasDefaultPhoto;

            if(cachedUser.name.length()!=0 && (convObj.name==null || !convObj.name.equalsIgnoreCase(cachedUser.name)))
                convObj.name = cachedUser.name;
        }

        // App type 6 also puts the user into the colleague list.
        if(EngageApp.getAppType() == 6)
			MAColleaguesCache.getInstance().addColleague(cachedUser);
	}
    // Method to parse list of members in the chat group
	protected void handleGetTeamMembers(MTransaction cTransaction) {
		// 268: a "members" list replaces extraInfo's members, and memberTotalCount becomes the
		// list size minus one; without it nothing changes.
		Log.d(logTag, "handleGetTeamMembers() BEGIN");
        MConversation project = (MConversation) cTransaction.extraInfo;
		HashMap<String, Object> mHashMap =null;
		ArrayList memberList;
		if(cTransaction.mResponse.response.containsKey("data"))
		{
			mHashMap = ((HashMap<String, Object>) cTransaction.mResponse.response.get("data"));
			if(mHashMap.containsKey("members")) 
			{
				memberList = ((ArrayList) mHashMap.get("members"));
				project.members.clear();
				project.members.addAll(memberList);
				project.memberTotalCount = memberList.size()-1;
			}
		}		
		Log.d(logTag, "handleGetTeamMembers() END");		
	}
	
	/**
	 * 419: requestParam[0], the value that was sent, becomes extraInfo's imPermission.
	 */
	protected void handleGroupImSettings(MTransaction cTransaction) {
		Log.d(logTag, "handleGroupImSettings() BEGIN");
		((Project)cTransaction.extraInfo).imPermission = cTransaction.requestParam[0];
		Log.d(logTag, "handleGroupImSettings() END");		
	}

    /**
     * 445: only one team's important messages are kept. The map is emptied, then data.team_id maps
     * to the CHAT_MESSAGE_LIST. Cache.lock and then PushHandler.imPushLock are taken, in the same
     * order as in handleOldChatMessages. A missing or empty list leaves the old entry.
     */
    protected void handleImportantChatMessages(MTransaction cTransaction) {
        Log.d(logTag, "handleOldChatMessages() BEGIN");
        HashMap<String, Object> data = (HashMap<String, Object>) cTransaction.mResponse.response.get("data");
        if (data != null) {
            if (data.get("CHAT_MESSAGE_LIST") != null) {
                ArrayList chat_message_list = (ArrayList) data.get("CHAT_MESSAGE_LIST");
                if (chat_message_list != null && chat_message_list.size() > 0) {

                    synchronized (Cache.lock) {
                        synchronized (PushHandler.imPushLock) {
                            String teamid = (String) data.get("team_id");
                            ArrayList importantMsgList = (ArrayList) data.get("CHAT_MESSAGE_LIST");
                            if (MAConversationCache.getInstance().importantMessages.size() != 0) {
                                MAConversationCache.getInstance().importantMessages.clear();
                            }
                            MAConversationCache.getInstance().importantMessages.put(teamid, importantMsgList);
                        }
                    }
                }
            }
        }
        Log.d(logTag, "handleOldChatMessages() END");
    }

	/**
	 * 444: requestParam[0], the value that was sent, becomes extraInfo's importantMsgPermission.
	 */
	protected void handleImportantMessageSettings(MTransaction cTransaction) {
		Log.d(logTag, "handleGroupImSettings() BEGIN");
		((Project)cTransaction.extraInfo).importantMsgPermission = cTransaction.requestParam[0];
		Log.d(logTag, "handleGroupImSettings() END");
	}
	
	/**
	 * 257: when no cached conversation has data.group_id, a chat with all member ids is created
	 * through addChat, which needs the running PushService. With two members or fewer, the name is
	 * that of the last member other than the own user; larger groups get an empty name. The
	 * success event is sent for any answer.
	 */
	protected void handleNewConversation(MTransaction cTransaction) {
		Log.d(logTag, "handleNewConversation() BEGIN");        
		HashMap<String, Object> data = (HashMap<String, Object>) cTransaction.mResponse.response.get("data");
		AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "new_conversation", "server_response_success", "new_conv_private_send_success");
		if (data != null) {
			String group_id = null;
			if(data.containsKey("group_id")) {
			 group_id = data.get("group_id").toString();
			}
          ArrayList<HashMap<String, Object>> members = (ArrayList<HashMap<String, Object>>) data
                      .get("members");
              if (members != null) {
                  int size = members.size();
                  String[] memberIds = new String[size];
                 String name="";
                  for (int i = 0; i <members.size(); i++) {
                       memberIds[i] = members.get(i).get("id").toString();
                   }
                 if (MAConversationCache.getInstance().getConversationFromMaster(group_id) == null) {
                      if (size != 0) {
                          if (size <= 2) {
                             for (int i = 0; i < size; i++) {
			                  if(!memberIds[i].equals(Engage.felixId)){
			                  name = members.get(i).get("name").toString();
			                  }
                            }
                    }
                      MAConversationCache.getInstance().addChat(group_id, memberIds, PushService.getPushService().getApplicationContext(),
                             true, true, name);
			        }
			    }
        }
	}
		Log.d(logTag, "handleNewConversation() END");
	}
	
	/**
	 * Handles colleague and team list answers. 424 fills searchColleaguesListForShare and returns.
	 * Otherwise each user goes into MAColleaguesCache; 256 also adds each team to MATeamsCache
	 * sorted by name, and an empty team list clears cached teams not in it. 423 then fills
	 * searchListForShare and returns, so neither search type reaches the flags or the listener
	 * call below.
	 */
	protected void handleOCColleagues(MTransaction cTransaction)
	{
        Log.d(logTag, "handleOCColleagues() BEGIN");

		if (!cTransaction.mResponse.isError) 
		{
	        ArrayList<EngageUser> colleagues = null;

          	if(cTransaction.requestType == 424)
            {
	            if (cTransaction.mResponse.response.get("user_data") != null)
					colleagues = (ArrayList<EngageUser>) ((HashMap<String, Object>)cTransaction.mResponse.response.get("user_data")).get("users");

				MAColleaguesCache.getInstance().searchColleaguesListForShare.clear();
	            if(colleagues!=null && colleagues.size()>0)
					MAColleaguesCache.getInstance().searchColleaguesListForShare.addAll(colleagues);
	            return;
            }
            boolean runTaskFlag = false;
            if (cTransaction.mResponse.response.get("user_data") != null)
                colleagues = (ArrayList<EngageUser>) ((HashMap<String, Object>)cTransaction.mResponse.response.get("user_data")).get("users");
            if(colleagues!=null && colleagues.size()>0)
            {
            	int colleagueCount=colleagues.size();
                for(int cIndex=0;cIndex<colleagueCount;cIndex++)
                    MAColleaguesCache.getInstance().addColleague(colleagues.get(cIndex));
                runTaskFlag = true;
            }
            
            // parse teams list
            if(cTransaction.requestType == 256 && cTransaction.mResponse.response.containsKey("team_data"))
			{
                ArrayList<Project> teams = null;
                HashMap<String,Object> team_data = (HashMap<String, Object>) cTransaction.mResponse.response.get("team_data");
                if(team_data!=null && team_data.containsKey("conversations"))
                    teams =(ArrayList<Project>) team_data.get("conversations");
				if(teams!=null && teams.size()>0)
                {
                    int teamsCount =teams.size();
                    for(int tIndex=0;tIndex<teamsCount;tIndex++)
                    	MATeamsCache.getInstance().addTeam(teams.get(tIndex));
                    MATeamsCache.getInstance().sortTeamsByName();
                    runTaskFlag = true;
                }
                else if(teams!=null && teams.size()==0)
                    MATeamsCache.getInstance().clearTeamsCacheServerData(teams);
            }

            if(cTransaction.requestType == 423 && cTransaction.mResponse.response.containsKey("team_data"))
            {
                ArrayList<Project> groups = null;
                HashMap<String,Object> team_data = (HashMap<String, Object>) cTransaction.mResponse.response.get("team_data");
                if(team_data!=null && team_data.containsKey("conversations"))
                    groups =(ArrayList<Project>) team_data.get("conversations");
                MATeamsCache.getInstance().searchListForShare.clear();
                if(groups!=null && groups.size()>0)
					MATeamsCache.getInstance().searchListForShare.addAll(groups);
                return;
            }


			// Success marks the colleagues as loaded; when users or teams arrived,
			// ColleagueCacheUpdateTask also writes them to the database.
			Cache.colleaguesRequestResponse = 2;
			Cache.colleaguesCached = true;
            Cache.setDataAvailable(true);

		  if(runTaskFlag)
		  {
          	ColleagueCacheUpdateTask colleagueCacheUpdateTask = new ColleagueCacheUpdateTask(cTransaction.requestType);
			colleagueCacheUpdateTask.execute();
		  }

		}
		else
		{
			Cache.colleaguesRequestResponse = 3;
			Cache.colleaguesCached = false;
        } 
       
		// The listener is told on both success and failure.
		if(Cache.listener!=null) {
			Cache.listener.gotColleaguesData();
		}
        Log.d(logTag, "handleOCColleagues() END");
	}

	/**
	 * The people directory's Everyone list (354 the first page, 355 the next): data.users into
	 * MAColleaguesCache.everyone (or locationBaseEveryone while locations are picked), which
	 * EveryoneColleagueFragment shows, cached colleagues kept as they are; the request is then no
	 * longer in flight (Cache.everyonePplReqSend, 1 while it is).
	 */
	protected void handleEveryoneColleagues(MTransaction cTransaction) {
		HashMap<String, Object> data = (HashMap<String, Object>) cTransaction.mResponse.response.get("data");
		// The list is chosen by whether any locations are selected. The first page (354) empties
		// it and later pages (355) add to it. A user already in master stays the cached object, so
		// both lists share one instance per id, and a repeated user is added only once.
		MModelVector list = Cache.selectedLocations.isEmpty() ? MAColleaguesCache.everyone : MAColleaguesCache.locationBaseEveryone;
		synchronized (Cache.colleaguesLock) {
			if (cTransaction.requestType == 354)
				list.clear();
			if (data != null && data.get("users") instanceof ArrayList)
				for (EngageUser user : (ArrayList<EngageUser>) data.get("users")) {
					EngageUser cached = (EngageUser) MAColleaguesCache.master.get(user.id);
					if (cached == null)
						MAColleaguesCache.master.put(user.id, cached = user);
					if (!list.contains(cached))
						list.add(cached);
				}
		}
		Cache.everyonePplReqSend = 2;
	}

	/**
	 * The statuses the status screen offers (580): data.default_statuses the suggestions and
	 * data.recent_statuses the recent ones, each in the keys of the user answer's user_status, into
	 * Cache.suggestionStatus and Cache.recentStatus, which CustomStatusListFragment lists.
	 */
	protected void handleCustomStatusList(MTransaction cTransaction) {
		HashMap<String, Object> data = (HashMap<String, Object>) cTransaction.mResponse.response.get("data");
		if (data == null)
			return;
		fillCustomStatuses(Cache.suggestionStatus, data.get("default_statuses"), true);
		fillCustomStatuses(Cache.recentStatus, data.get("recent_statuses"), false);
	}

	/**
	 * Rebuilds target from a list of status maps. A value that is not a list leaves target as it
	 * was, and non-map items are skipped. Missing text fields become "", do_not_disturb is true
	 * only for "true" or Boolean true, and clear_after must be a Number: {"id": 5, "clear_after":
	 * "30"} gives id "5" and clear_after 0.
	 */
	private static void fillCustomStatuses(ArrayList target, Object statuses, boolean suggestion) {
		if (!(statuses instanceof ArrayList))
			return;
		target.clear();
		for (Object item : (ArrayList) statuses) {
			if (!(item instanceof HashMap))
				continue;
			HashMap m = (HashMap) item;
			target.add(new CustomStatusModel(String.valueOf(m.get("id")), m.get("status_message") == null ? "" : String.valueOf(m.get("status_message")),
					m.get("emoji") == null ? "" : String.valueOf(m.get("emoji")), "true".equals(String.valueOf(m.get("do_not_disturb"))),
					m.get("clear_after") instanceof Number ? ((Number) m.get("clear_after")).intValue() : 0,
					m.get("auto_respond_text") == null ? "" : String.valueOf(m.get("auto_respond_text")), suggestion));
		}
	}

	/**
	 * 51: updates the colleagues' presence, re-sorts colleaguesList by name, and stores the own
	 * presenceStr as "self_presence". presenceListener is told even after an error.
	 */
	protected void handleOCColleaguesPresence(MTransaction cTransaction) {
        Log.w("HttpResponseHandler", "handleOCColleaguesPresence() BEGIN NEW ");

        if (!cTransaction.mResponse.isError)
        {
            HashMap<String, Object> data = (HashMap<String, Object>) cTransaction.mResponse.response.get("data");
            if(data!=null)
            {
                ArrayList<EngageUser> colleagues = (ArrayList<EngageUser>) data.get("users");
                if(colleagues!=null && colleagues.size()>0)
                {
                   MAColleaguesCache.getInstance().updateOCColleaguesPresence(colleagues);
				   Cache.sortColleaguesByName(MAColleaguesCache.getInstance().colleaguesList);

                    if(Engage.myUser!=null && BaseActivity.getBaseInstance()!=null && BaseActivity.getBaseInstance().get()!=null)
                    {
                        SharedPreferences.Editor prefsEditor = PulsePreferencesUtility.INSTANCE.get((Context) BaseActivity.baseIntsance.get()).edit();
                        prefsEditor.putString("self_presence", Engage.myUser.presenceStr);
                        Log.d("HttpResponseHandler", "handleOCColleaguesPresence()" + Engage.myUser.presenceStr);
                        prefsEditor.commit();
                    }

                }
            }
        }

		if(Cache.presenceListener!=null)
		{
			Cache.presenceListener.gotPresenceData();
		}
        Log.w("HttpResponseHandler", "handleOCColleaguesPresence() END");
	}

    /**
     * 266: requestParam[0] is the new name and requestParam[4] the about text, unescaped: a
     * doubled backslash becomes one, then a backslash before a double quote is dropped, so say
     * \"hi\" becomes say "hi". Both go to Engage, the PULSE_PREF preferences and the own cached
     * colleague. Engage.myUser must be set.
     */
    protected void handleOCEditProfile(MTransaction cTransaction)
    {
        Log.d(logTag, "handleEditProfile() BEGIN");

        String[] params = cTransaction.requestParam;

        Engage.myUser.name = params[0];
        Engage.myUser.aboutMe = params[4].replace("\\\\", "\\").replaceAll("\\\\\"", "\"");

        Engage.myFullName = params[0];

        final SharedPreferences sharedPrefs = EngageApp.baseAppIntsance.get().getApplicationContext().getSharedPreferences(
                Constants.PULSE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putString("about_me", Engage.myUser.aboutMe);
        prefsEditor.putString("my_name", Engage.myFullName);
        prefsEditor.commit();
        EngageUser selfUser = MAColleaguesCache.getInstance().getColleague(Engage.felixId);

        if (selfUser != null) {
            selfUser.name = Engage.myUser.name;
        }

        Log.d(logTag, "handleEditProfile() END");
    }

	/**
	 * 272: reads data.conversation into extraInfo's project. invitationSettings is true only for
	 * other_member_invite "Y", which must be present; the IM, member-view and important-sender
	 * permissions change only when the answer has them.
	 */
	protected void handleOCGetGroupInviteColleagueSettings(MTransaction cTransaction)
    {
        Log.d(logTag, "handleOCGetGroupInviteColleagueSettings() BEGIN");
        Project proj = (Project)cTransaction.extraInfo;
        HashMap<String, Object> mResponse = cTransaction.mResponse.response;

        if(mResponse.get("data")!=null)
        {
            HashMap<String, Object> convMap = null;
            HashMap<String, Object> data = (HashMap<String, Object>) mResponse.get("data");
            if(data!=null)
            {
                convMap = (HashMap<String, Object>) data.get("conversation");

                String other_member_invite = (String) convMap.get("other_member_invite");
                String im_permission = (String) convMap.get("im_permission");
                String can_view_member = (String)convMap.get("can_view_member");
                if(convMap.containsKey("important_msg_sender")) {
                    proj.importantMsgPermission = (String) convMap.get("important_msg_sender");
                }

                proj.invitationSettings = other_member_invite.equalsIgnoreCase("Y");
                if(im_permission!=null)
                    proj.imPermission = im_permission;
                if(can_view_member!=null)
                    proj.canViewMember = can_view_member;

            }
        }
        Log.d(logTag, "handleOCGetGroupInviteColleagueSettings() END");
    }
	 /**
	  * Applies a created conversation (261, 335). A copy is built from data.conversation, with the
	  * own id as creator and isDataStale set. A group is merged into the cached conversation, the
	  * cached team or a new Project, and a new one is added to the conversation cache. A
	  * one-to-one chat takes the other colleague's name and color and links the colleague to it; a
	  * new one is created through addChat with both ids. extraInfo becomes the cached
	  * conversation.
	  */
	 protected void handleOCNewConversation(MTransaction cTransaction)
	   {
		   Log.d(logTag, "handleOCNewConversation() BEGIN");				
			MResponse mResponse = cTransaction.mResponse;
			if(!mResponse.isError) 
			{
				HashMap<String, Object> data = (HashMap<String, Object>) mResponse.response.get("data");
				if (data != null)
				{
                    MConversation convObj = (MConversation)data.get("conversation");
                    if(convObj!=null)
                    {
                        String id = convObj.id;
                        if(id!=null && id.length()!=0)
                        {
                            String convName = Utility.decodeTags(convObj.name);
                            String convImageUrl = "" + convObj.profileImageUrl;

                            // The HD URL is used only to decide hasDefaultPhoto.
                            if(convImageUrl!=null && convImageUrl.length()>0)
                                convImageUrl = Utility.convertToHDImage(convImageUrl);

                            MConversation newConvObj = new MConversation(id, convName, 0);

                            String otherUserID = "" + convObj.otherUserID;
                            newConvObj.isGroup = convObj.isGroup;
                            newConvObj.imPermission = convObj.imPermission;
                            newConvObj.createdAt = convObj.createdAt;
                            newConvObj.hasDefaultPhoto = Utility.isDefaultPhoto(convImageUrl);
                            newConvObj.setLastActiveAt(convObj.getTimeOfLastActivity());
                            newConvObj.isDataStale = true;
                            newConvObj.creatorID = Engage.felixId;                            

                            MConversation masterConvObj = MAConversationCache.getInstance().getConversationFromMaster(id);
                            if(newConvObj.isGroup)
                            {
                                newConvObj.isDefaultTeam = convObj.isDefaultTeam;
                                newConvObj.canInviteMembers = convObj.canInviteMembers;

                                AnalyticsUtility.sendEventOnScreen("a_new_conversation", "new_conversation", "server_response_success", "new_conv_team_send_success");
                                if(masterConvObj==null)   // Construct team
                                {
                                    masterConvObj = MATeamsCache.getInstance().getTeam(id);
                                    if(masterConvObj==null)
                                    {
                                        masterConvObj = new Project(id, convName);
                                    
                                        masterConvObj.creatorID = newConvObj.creatorID;
                                        masterConvObj.hasDefaultPhoto = newConvObj.hasDefaultPhoto;
                                        masterConvObj.setLastActiveAt(convObj.getTimeOfLastActivity());
                                        masterConvObj.merge(newConvObj);
                                    }
                                    else
                                    {
                                        masterConvObj.merge(newConvObj);
                                    }
                                    MAConversationCache.getInstance().addConversation(masterConvObj, PushService.getPushService().getApplicationContext(),false);

                                }
                                else
                                {
                                    masterConvObj.merge(newConvObj);
                                    masterConvObj.isDataStale = true;
                                }
                            }
                            else // Non Group Conversation
                            {
                               AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "new_conversation", "server_response_success", "new_conv_private_send_success");
								EngageUser otherColleague = null;
								if(otherUserID!=null)
								{
									otherColleague = MAColleaguesCache.getInstance().getColleague(otherUserID);
									if(otherColleague!=null)
									{
										convName = otherColleague.name;
										otherColleague.conversationId = newConvObj.id;
									}
								}

								if(masterConvObj==null)
                                {
									if(otherUserID!=null)
									{
										masterConvObj = MAConversationCache.getInstance().addChat(id, new String[]{otherUserID, Engage.felixId}, PushService.getPushService().getApplicationContext(),
                                                false, false, convName);
										if(masterConvObj!=null)
										{
											masterConvObj.setLastActiveAt(convObj.getTimeOfLastActivity());
											masterConvObj.name = convName;
											masterConvObj.isDataStale = true;
											masterConvObj.hasDefaultPhoto = newConvObj.hasDefaultPhoto;
											if(MAColleaguesCache.getInstance().getColleague(otherUserID) != null)
												masterConvObj.bgColor = MAColleaguesCache.getInstance().getColleague(otherUserID).bgColor;

											else
												masterConvObj.bgColor = UiUtility.getNextColor();
										}
                                    }
                                }
								else
								{
									// Here update Conversation object with new data ..
                                    masterConvObj.merge(newConvObj);
									masterConvObj.isDataStale = true;
									if(otherUserID!=null && MAColleaguesCache.getInstance().getColleague(otherUserID) != null) {
										masterConvObj.bgColor = MAColleaguesCache.getInstance().getColleague(otherUserID).bgColor;
									}
								}
                            }
                            cTransaction.extraInfo = masterConvObj;

                        }

                    }
				}
				
			}

		   Log.d(logTag, "handleOCNewConversation() END");
	   }	







    /**
     * Applies a page of chat messages (258). requestParam[1] is the conversation id, and
     * requestParam[2] is "0" for the newest page. A newest page is merged by time, the
     * conversation's stored messages are deleted, and the page replaces them; other pages are
     * added as older messages. lastMessage becomes the last cached message and sets the activity
     * time; groups also take the member count and the decoded name.
     */
    protected void handleOldChatMessages(MTransaction transaction) {
        Log.d(logTag, "handleOldChatMessages() BEGIN");

        HashMap<String, Object> response = transaction.mResponse.response;
        HashMap<String, Object> data = (HashMap<String, Object>) response.get("data");

        String cnvId = transaction.requestParam[1];
        MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(cnvId);

        //Calculate important message count
        if(response.containsKey("important_messages_count") && conv != null) {
            // The count is parsed from its text form, so it must be a plain integer.
            conv.importantMessageCount = Integer.parseInt(response.get("important_messages_count").toString());
        }

        if(data != null && data.get("CHAT_MESSAGE_LIST") != null){
            ArrayList<MMessage> MArrayList = (ArrayList<MMessage>) data.get("CHAT_MESSAGE_LIST");
            String requestParam = transaction.requestParam[2];

            if(MArrayList != null && MArrayList.size()>0 && conv != null){

                // Locks are taken in the order Cache.lock, then PushHandler.imPushLock, as in
                // handleImportantChatMessages.
                synchronized (Cache.lock) {
                    synchronized (PushHandler.imPushLock) {
                        if (requestParam.equals("0")) {
                            data = MAConversationCache.getInstance().mergeMessageListBasedOnTime(data);
                            //Remove records from local db before adding new one's
                            MAConversationCache.getInstance().cleanMessagesFromDB(conv);
                            MAConversationCache.getInstance().addMessagesToConversation(data, false);
                        } else
                            MAConversationCache.getInstance().addMessagesToConversation(data, true);

                        if (conv != null && conv.convers != null && conv.convers.size() > 0) {
                            conv.lastMessage = (MMessage) conv.convers.get(conv.convers.size() - 1);
                            conv.setLastActiveAt(conv.lastMessage.dateTime);
                        }

                        if (conv.isGroup && data.get("member_count") != null) {
                            conv.memberTotalCount = (Integer) data.get("member_count");
                        }
                        if (conv.isGroup && data.get("group_name") != null) {
                            conv.name = Utility.decodeTags(data.get("group_name") + "");
                            Log.d(logTag, "handleOldChatMessages()conv name ---" + conv.name);
                        }
                    }
                }

            } else {
                // An empty newest page deletes the stored messages and keeps in memory only the
                // messages with ackStatus 0, 4 or 1.
                if(conv != null && requestParam.equals("0")) {
                    MAConversationCache.getInstance().cleanMessagesFromDB(conv);
                    //clear conv.convers and add only un ack message
                    MModelVector tempVector = new MModelVector();
                    for(int i=0 ;i<conv.convers.size(); i++) {
                        EngageMMessage mMessage = (EngageMMessage) conv.convers.get(i);
                        if(mMessage.ackStatus == 0 ||
                                mMessage.ackStatus == 4 ||
                                mMessage.ackStatus == 1) {
                            tempVector.add(mMessage);
                        }
                    }
                    conv.convers.clear();
                    conv.convers.addAll(tempVector);
                }
            }

        } else {
            if(conv != null && transaction.requestParam[2].equals("0")) {
                MAConversationCache.getInstance().cleanMessagesFromDB(conv);
                //clear conv.convers and add only un ack message
                MModelVector tempVector = new MModelVector();
                for(int i=0 ;i<conv.convers.size(); i++) {
                    EngageMMessage mMessage = (EngageMMessage) conv.convers.get(i);
                    if(mMessage.ackStatus == 0 ||
                            mMessage.ackStatus == 4 ||
                            mMessage.ackStatus == 1) {
                        tempVector.add(mMessage);
                    }
                }
                conv.convers.clear();
                conv.convers.addAll(tempVector);
            }
        }
        Log.d(logTag, "handleOldChatMessages() END");
    }

    /**
     * Applies the unread conversation list (275), and also runs on error. A full list, one whose
     * URL has no "&updated_from=", prunes the cached conversations the server no longer lists (for
     * 275, the unread ones). The count, plan and chat settings are stored as in
     * handleConversations, the listener gets the count, unread conversations that are not open are
     * acknowledged, and the conversation table is rewritten in the background.
     */
    protected void handleUnreadConversations(MTransaction transaction) {
        Log.d(logTag, "handleUnreadConversations() BEGIN");
        ArrayList<MConversation> unreadConvetList = new ArrayList<>();
        ArrayList<MConversation> convers = null;
        if (!transaction.mResponse.isError) {
            SharedPreferences prefs = EngageApp.baseAppIntsance.get().getApplicationContext().getSharedPreferences(Constants.PULSE_PREF,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Cache.unreadInboxRequestResponse = 2;
            if (transaction.mResponse.response.get("data") != null) {
                HashMap<String, Object> dataObj = (HashMap<String, Object>) transaction.mResponse.response.get("data");
                convers = (ArrayList<MConversation>) dataObj.get("conversations");
                if (convers != null && convers.size() >= 0){

                    if (!transaction.url.contains("&updated_from=")) {

                        if (transaction.requestType == 275) {
                            MModelVector oldInboxList = new MModelVector();
                            oldInboxList.addAll(MAConversationCache.getInstance().unreadConvList);
                            oldInboxList.addAll(MAConversationCache.getInstance().unreadImportnatConvList);
                            clearConversationCacheServerData(convers, oldInboxList);
                        } else {
                            MModelVector oldInboxList = new MModelVector();
                            oldInboxList.addAll(MAConversationCache.getInstance().convList);
                            oldInboxList.addAll(MAConversationCache.getInstance().importnatConvList);
                            clearConversationCacheServerData(convers, oldInboxList);
                        }
                    }

                    Cache.setDataAvailable(true);
                    MAConversationCache.getInstance().sortUnreadConversationsByUpdatedTime();
                    MAConversationCache.getInstance().sortImportantUnreadConversationsByUpdatedTime();
                    unreadConvetList = convers;
                }
            }
    if (convers != null) {
                // extraInfo becomes the count that gotConversationsList reads below.
                transaction.extraInfo = convers.size();
            }

            HashMap<String, Object> unreadCountHashMap = (HashMap<String, Object>) transaction.mResponse.response.get("unread_count");
            if (unreadCountHashMap != null && !unreadCountHashMap.isEmpty()) {
                Integer unCount = (Integer) unreadCountHashMap.get("unread_count");
                if (unCount != null) {
                    MAConversationCache.getInstance().convUnreadCount = unCount;
                    Utility.addConvUnreadCountToPref(EngageApp.baseAppIntsance.get().getApplicationContext());
                    if (unCount == 0) {
                        Cache.isUnreadConv = false;
                    }
                    //Refresh the Inbox and feed counts
                    if (Cache.notifier != null) {
                        Cache.notifier.updateCounts();
                    }
                }
            }

            HashMap domainplanHashMap = (HashMap) transaction.mResponse.response.get("domain_plan");
            if (domainplanHashMap != null && !domainplanHashMap.isEmpty()) {
                String domainValue = (String) domainplanHashMap.get("domain_plan");
                if (domainValue != null) {
                    Utility.setCurrentPlanValue(EngageApp.baseAppIntsance.get().getApplicationContext(), domainValue);
                }
            }

            if (transaction.mResponse.response.get("private_chat_setting") != null) {
                Engage.privateChatSettings = MapStringAppender.appendMapValueWithSuffix((HashMap) transaction.mResponse.response.get("private_chat_setting"),
                        "private_chat_setting", new StringBuilder(), "");
                editor.putString("private_chat_setting", Engage.privateChatSettings);
            }

            if (transaction.mResponse.response.get("team_chat_setting") != null) {
                Engage.teamChatSettings = MapStringAppender.appendMapValueWithSuffix((HashMap) transaction.mResponse.response.get("team_chat_setting"),
                        "team_chat_setting", new StringBuilder(), "");
                editor.putString("team_chat_setting", Engage.teamChatSettings);
            }

            if (transaction.mResponse.response.get("adhoc_group_create_permission") != null) {
                Engage.teamCreationSettings = MapStringAppender.appendMapValueWithSuffix((HashMap) transaction.mResponse.response.get("adhoc_group_create_permission"),
                        "adhoc_group_create_permission", new StringBuilder(), "");
                editor.putString("adhoc_group_create_permission", Engage.teamCreationSettings);
            }

            if (transaction.mResponse.response.get("is_gif_enabled") != null) {
                String isGifSupport = ((HashMap<String, Object>) transaction.mResponse.response.get("is_gif_enabled")).get("is_gif_enabled") + "";
                Engage.isGIFEnabled = isGifSupport.equalsIgnoreCase("true");
                editor.putBoolean("is_gif_enabled", Engage.isGIFEnabled);
            }

            if (transaction.mResponse.response.get("can_external_share") != null) {
                Engage.canExternalShare = (Boolean) ((HashMap<String, Object>) transaction.mResponse.response.get("can_external_share")).get("can_external_share");
                editor.putBoolean("can_external_share", Engage.canExternalShare);
            }

            if(transaction.mResponse.response.get("important_message_enabled") != null) {
                String isImportantMsg = ((HashMap<String, Object>) transaction.mResponse.response.get("important_message_enabled")).get("important_message_enabled") + "";
                Engage.canSendImportantMessage = isImportantMsg.equalsIgnoreCase("true");
                editor.putBoolean("important_message_enabled", Engage.canSendImportantMessage);
            }

            if(transaction.mResponse.response.get("invitation_privacy")!=null){
                Engage.inviteOtherEmployeesAccess = MapStringAppender.appendMapValueWithSuffix((HashMap) transaction.mResponse.response.get("invitation_privacy"),
                        "invitation_privacy",new StringBuilder(),"");
                editor.putString("invitation_privacy", Engage.inviteOtherEmployeesAccess);

            }
            if (transaction.mResponse.response.get("show_upgrade") != null){
                String isDomainUpagred = ((HashMap<String, Object>) transaction.mResponse.response.get("show_upgrade")).get("show_upgrade")+"";
                Engage.isDomainUpgrade = isDomainUpagred.equalsIgnoreCase("true");
                editor.putBoolean("show_upgrade", Engage.isDomainUpgrade);
            }

            if (transaction.mResponse.response.get("enable_mobile_pin") != null) {
                String pinValue = MapStringAppender.appendMapValueWithSuffix((HashMap) transaction.mResponse.response.get("enable_mobile_pin"),
                        "enable_mobile_pin", new StringBuilder(), "");
                if (pinValue != null) {
                    editor.putBoolean("pin_required", pinValue.equals("true"));

                    Utility.updateLocalPinCodeFlag((pinValue.equals("true")), EngageApp.baseAppIntsance.get().getApplicationContext());
                    editor.putBoolean("ENTER_PIN_SHOWN", prefs.getBoolean("ENTER_PIN_SHOWN", false));
                }
            }

            if (transaction.mResponse.response.get("mobile_pin_setting_value") != null) {
                String pinSettingValue = MapStringAppender.appendMapValueWithSuffix((HashMap) transaction.mResponse.response.get("mobile_pin_setting_value"),
                        "mobile_pin_setting_value", new StringBuilder(), "");
                if (pinSettingValue != null) {
                    SharedPreferences settingPreferences = EngageApp.baseAppIntsance.get().getApplicationContext().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);

                    if (pinSettingValue.equalsIgnoreCase(Constants.NEVER) && settingPreferences.getBoolean("isLocalPINSet", false)) {
                        editor.putString("pin_value", Constants.ALWAYS);
                    } else {
                        editor.putString("pin_value", pinSettingValue);
                    }
                }
            }

            editor.commit();
        } else {
            Cache.unreadInboxRequestResponse = 3;

            if (MAConversationCache.getInstance().convList != null && MAConversationCache.getInstance().convList.isEmpty()) {
            }
        }

        if (unreadConvetList.size() > 0 && Cache.conversationsListener != null && !transaction.mResponse.isError) {
            Cache.conversationsListener.gotConversationsList((Integer) transaction.extraInfo);
        }

        // Acknowledge the unread conversations that are not open
        StringBuffer idsToSendSingleAck = new StringBuffer();
        for (int i = 0; i < unreadConvetList.size(); i++) {
            MConversation conver = MAConversationCache.getInstance().getConversationFromMaster(unreadConvetList.get(i).id);

            if (conver != null && !conver.isOpen) {
                idsToSendSingleAck.append(unreadConvetList.get(i).id);
                idsToSendSingleAck.append(",");
            }
        }
        // With no ids, lastIndexOf is -1, so the cut uses the length 0 and gives "", which sends
        // nothing; "4,8," becomes "4,8".
        int lastCommaIndex = idsToSendSingleAck.lastIndexOf(",") != -1 ? idsToSendSingleAck.lastIndexOf(",") : idsToSendSingleAck.length();
        String toContackIds = idsToSendSingleAck.substring(0, lastCommaIndex);
        if (toContackIds != null && toContackIds.trim().length() > 0 && Cache.isPushSubscribedSuccessfully) {
            Utility.sendFullAck("0", "", "D", "", toContackIds, "");
        }

        // A request with one parameter starts the push subscription or auto refresh as
        // handleConversations does; otherwise the time of this poll is saved as
        // last_unread_poll_time.
        if(transaction.requestParam.length == 1) {

            SharedPreferences prefs = EngageApp.baseAppIntsance.get().getSharedPreferences(Constants.PULSE_PREF,
                    Context.MODE_PRIVATE);
            prefs.edit();

            String presenceKey = prefs.getString("self_presence", "Online");

            if(EngageApp.getAppType() == 6 && !Cache.isPushSubscribedSuccessfully) {
                Utility.handleSuscribeOverHTTP();
            } else if(transaction.cacheModifiedListener != null && transaction.cacheModifiedListener instanceof Activity &&
                    !Cache.isHTTPFallback && !Cache.isPushSubscribedSuccessfully) {
                Utility.handlePushAndAutorefresh(presenceKey, transaction.cacheModifiedListener, EngageApp.baseAppIntsance.get().getApplicationContext());
            }

        } else {
            SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_unread_poll_time", System.currentTimeMillis());

            editor.commit();
        }

        //insert data to cache
        if ( unreadConvetList!= null && unreadConvetList.size() > 0 ) {
            Thread updateConversationListCacheDb = new Thread() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    synchronized (Cache.lock) {
                        SQLiteDatabase db = null;
                        try {
                            if(PushService.getPushService() != null) {
                                DBManager manager = new DBManager(PushService.getPushService().getApplicationContext());
                                db = manager.getWritableDatabase();
                                MAConversationTable.deleteRecord(db);

                                for (int i = 0; i < MAConversationCache.getInstance().convList.size(); i++) {
                                    MAConversationTable.addRecord(db, (MConversation) MAConversationCache.getInstance().convList.get(i));
                                }
                                for (int i = 0; i < MAConversationCache.getInstance().importnatConvList.size(); i++) {
                                        MAConversationTable.addRecord(db, (MConversation) MAConversationCache.getInstance().importnatConvList.get(i));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (db != null)
                                db.close();
                        }
                    }
                }
            };
            updateConversationListCacheDb.start();
        }

        if (EngageApp.getAppType() == 6 && EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null) {
            Utility.setPasscodeScreen(EngageApp.baseAppIntsance.get());
        }

        if (EngageApp.getAppType() == 6 && Cache.loginRequestSend == 1) {
            Cache.loginRequestSend = -1;
        }

        Log.d(logTag, "handleUnreadConversations() END");

    }

    /**
     * 270: stores a video message's streaming URL and preview from data. A preview under
     * "/file_type_icons/" is taken only together with a mobile_streaming_url. After an update,
     * every message in the conversation has isPlaying and playtime reset to 0. An answer without
     * data, without preview_medium, or with a null preview is turned into an error, which the
     * listener then sees.
     */
    protected void handlemsgVideoThumbnail(MTransaction transaction) {
        Log.d(logTag, "handlemsgVideoThumbnail() BEGIN");
        if (transaction.mResponse.response.containsKey("data")) {
            HashMap<String, Object> data = (HashMap<String, Object>) transaction.mResponse.response.get("data");
            if (data != null) {
                if (data.containsKey("preview_medium")) {
                    EngageMMessage mMessage = (EngageMMessage) transaction.extraInfo;
                    if (data.get("preview_medium") != null) {
                        String previewm = data.get("preview_medium").toString();
                        if (!previewm.isEmpty() && previewm.contains("/file_type_icons/")) {
                            if(data.get("mobile_streaming_url")!=null){
                                mMessage.mfile.mobileStreamingUrl = MapStringAppender.appendMapValueWithSuffix((HashMap) data, "mobile_streaming_url",
                                        new StringBuilder(), "");
                                mMessage.mfile.docPreviewUrl = previewm;
                                if (mMessage.conv != null) {
                                    for (Object message : MAConversationCache.getInstance().getConversationFromMaster(((MModel) mMessage.conv).id).convers) {

                                        ((EngageMMessage) message).isPlaying = 0;
                                        ((EngageMMessage) message).playtime = 0;

                                    }
                                }
                            }
                        } else{
                            mMessage.mfile.mobileStreamingUrl = MapStringAppender.appendMapValueWithSuffix((HashMap) data, "mobile_streaming_url",
                                    new StringBuilder(), "");
                            mMessage.mfile.docPreviewUrl = previewm;
                            if (mMessage.conv != null) {
                                for (Object message : MAConversationCache.getInstance().getConversationFromMaster(((MModel) mMessage.conv).id).convers) {

                                    ((EngageMMessage) message).isPlaying = 0;
                                    ((EngageMMessage) message).playtime = 0;
                                }
                            }
                        }

                    } else {
                        transaction.mResponse.isError = true;
                    }
                } else{
                    transaction.mResponse.isError = true;
                }
            } else{
                transaction.mResponse.isError = true;
            }

        } else{
            transaction.mResponse.isError = true;
        }

        Log.d(logTag, "handleAddColleagueToChat() END");
    }

    /**
     * 273: a "members" list replaces extraInfo's members; otherwise each id in the comma-separated
     * removed_users is removed through getMemberByFelixId. memberTotalCount is the member count
     * minus one.
     */
    protected void handleremoveColleagueFromChat(MTransaction transaction) {
        Log.d(logTag, "handleremoveColleagueFromChat() BEGIN");
        MConversation mConversation = (MConversation) transaction.extraInfo;
        if (transaction.mResponse.response.containsKey("data")) {
            HashMap<String, Object> data = (HashMap<String, Object>) transaction.mResponse.response.get("data");
            if(data.containsKey("members")){
                ArrayList tempMember = (ArrayList) data.get("members");
                mConversation.members.clear();
                mConversation.members.addAll(tempMember);
                mConversation.memberTotalCount = mConversation.members.size() - 1;
            }else if(data.containsKey("removed_users")) {
                Vector<String> removedUsers = Utility.decodeString((String) data.get(("removed_users")), ",");
                if (removedUsers != null && !removedUsers.isEmpty()) {
                    for (String userId : removedUsers){
                        mConversation.members.remove(mConversation.getMemberByFelixId(userId));
                    }
                    mConversation.memberTotalCount = mConversation.members.size() - 1;
                    AnalyticsUtility.sendEventOnScreen("a_add_coworker_to_team", "team_actions",
                            "server_response_success", "add_more_coworkers_to_team_success");
                }
            } else {
                AnalyticsUtility.sendEventOnScreen("a_add_coworker_to_team", "team_actions",
                        "server_response_failure", "add_more_coworkers_to_team_failure");
            }
        }

        Log.d(logTag, "handleremoveColleagueFromChat() END");
    }

    /**
     * Logs in through Utility.login, then deletes the temporary files.
     */
    protected void login(Context context, ICacheModifiedListener cacheModifiedListener, FragmentActivity baseActivity) {

        Utility.login(context, cacheModifiedListener, baseActivity);
        FileUtility.deleteTempFiles(context);
    }

    /**
     * isHttpError chooses between the logout failure path and the success path.
     */
    protected void processLogoutRequest(Context context, boolean isHttpError) {
        if(isHttpError) {
            Utility.handleLogoutFailure(context);
        } else {
            Utility.handleLogoutSuccess(context);
        }
    }

    /**
     * Sends a logout request only when the device is neither disabled nor wiped and last_logged_in
     * is stored as false; with nothing stored it reads true and no request goes out.
     */
    protected void processUnsubRequest(Context context) {
        SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());
        boolean isWipedOut = prefs.getBoolean("device_wiped_out", false);
        boolean isDisabled = prefs.getBoolean("device_disabled", false);
        boolean lastLoggedIn = prefs.getBoolean("last_logged_in", true);
        if(!isDisabled && !isWipedOut && !lastLoggedIn) {
            RequestUtility.sendLogoutRequest(null, context);
        }
    }

    /**
     * Shows errorString only when it is non-null and non-empty, so callers can call it for any
     * failure.
     */
    public void showErrorToast(MTransaction transaction) {
        String errorString = transaction.mResponse.errorString;
        if (errorString != null && ! errorString.isEmpty()) {
            showToastOnMainThread(errorString);
        }
    }

    protected void handleOCLogin(MTransaction transaction) {


    }

    protected void handleOCTeams(MTransaction transaction) {


    }

    // ---- teams ----

    /**
     * A list of teams (data.teams, Projects from JsonDecoder) into MATeamsCache, where the team list tabs read
     * them: my teams (24 without a kind: teams.json) rebuild MATeamsCache.projects (the my-groups/departments/
     * projects tabs); the teams of one kind (24 with the kind as extraInfo, 519 with it first in extraInfo, 518
     * second: get_all_teams.json) go to that kind's all-list.
     */
    private void handleTeamLists(MTransaction transaction) {
        HashMap data = getResponseData(transaction.mResponse.response);
        if (data == null || !(data.get("teams") instanceof ArrayList))
            return;
        ArrayList<Project> teams = (ArrayList<Project>) data.get("teams");
        Object info = transaction.extraInfo;
        // extraInfo as a String is the kind. As a String[], the kind is at index 1 for 518 and at
        // 0 otherwise, so {"a","b"} with 518 gives "b". Any other extraInfo means the own teams.
        String kind = info instanceof String ? (String) info
                : info instanceof String[] ? ((String[]) info)[transaction.requestType == 518 ? 1 : 0] : null;
        Context context = EngageApp.baseAppIntsance.get().getApplicationContext();
        if (kind == null) {
            MATeamsCache.getInstance().addProjects(teams, context);
            // projectsRequestResponse 2 is recorded only for the own team list.
            Cache.projectsRequestResponse = 2;
        } else {
            MATeamsCache.getInstance().addProjects(teams, context, kind);
        }
    }

    /**
     * A team's details (121, data.project from JsonDecoder; extraInfo the map sendTeamDetailsRequest builds: conv,
     * isFromLink) into the cached team, whose module switches ProjectDetailsView builds its tabs from
     * (Cache.buildProjectActionList); a team opened from a link is MATeamsCache.tempProject, which the team
     * screens read when the cache has no entry for it.
     */
    private void handleTeamDetails(MTransaction transaction) {
        // An uncached team is not added to MATeamsCache; the details object then survives only as
        // tempProject, and only when the team was opened from a link.
        HashMap data = getResponseData(transaction.mResponse.response);
        if (data == null || !(data.get("project") instanceof Project))
            return;
        Project details = (Project) data.get("project");
        details.isDetailsAvailable = true;
        Project team = MATeamsCache.getProject(details.id);
        if (team != null)
            team.merge(details);
        HashMap info = transaction.extraInfo instanceof HashMap ? (HashMap) transaction.extraInfo : null;
        if (info != null && Boolean.TRUE.equals(info.get("isFromLink")))
            MATeamsCache.tempProject = team != null ? team : details;
    }

    /**
     * A page of a team's members (112, data.members as MMembers; extraInfo the map sendTeamMembersRequest
     * builds: ProjectId, and offset on a later page) into the team's members, which ProjectMembersScreen
     * lists (Cache.getProjectMembers): the first page replaces them, a later one adds to them.
     */
    private void handleTeamMembersPage(MTransaction transaction) {
        HashMap data = getResponseData(transaction.mResponse.response);
        HashMap info = transaction.extraInfo instanceof HashMap ? (HashMap) transaction.extraInfo : null;
        Project project = info == null ? null : MATeamsCache.getProject(String.valueOf(info.get("ProjectId")));
        if (data == null || project == null || !(data.get("members") instanceof ArrayList))
            return;
        // Whether "offset" is present, not its value, decides: without it, this first page
        // replaces the members.
        if (!info.containsKey("offset"))
            project.members.clear();
        project.members.addAll((ArrayList) data.get("members"));
    }

    // ---- The answers the ideas, campaigns, office-location and quiz-player screens read back from Cache ----

    /**
     * 357 / 404 (ideas list, of all or of a team) put data.ideas into Cache.allIdeasList or Project.teamIdeaList
     * (page 1 replaces them); 362 (one idea) merges data.idea into Cache.masterIdeaList.
     */
    private void handleIdeas(MTransaction transaction) {
        HashMap data = getResponseData(transaction.mResponse.response);
        if (data == null)
            return;
        // 362 merges one idea through Cache.addIdea and touches no list here.
        if (transaction.requestType == 362) {
            if (data.get("idea") instanceof HashMap)
                Cache.addIdea(toIdea((HashMap) data.get("idea")), true);
            return;
        }
        // 404 is a team's list; when page 1 arrives, the team list or the all-ideas list is
        // emptied first. Cache.addIdea returns the cached instance, and that one is added to the
        // team list once.
        boolean team = transaction.requestType == 404;
        if (isFirstPage(transaction)) {
            if (team) Project.teamIdeaList.clear();
            else Cache.allIdeasList.clear();
        }
        if (data.get("ideas") instanceof ArrayList)
            for (Object item : (ArrayList) data.get("ideas"))
                if (item instanceof HashMap) {
                    com.ms.engage.model.Idea idea = Cache.addIdea(toIdea((HashMap) item), team);
                    if (team && !Project.teamIdeaList.contains(idea))
                        Project.teamIdeaList.add(idea);
                }
    }

    /**
     * 363 / 405 (campaigns list, of all or of a team) put data.campaigns into Cache.ideaCampaignList or
     * Project.teamIdeaCampaignList (page 1 replaces them); 364 (one campaign) merges data.campaign into
     * Cache.masterIdeaCampaignList; 365 (a campaign's ideas, extraInfo ideaCampId and isRefresh) puts data.ideas
     * into that campaign's ideas.
     */
    private void handleIdeaCampaigns(MTransaction transaction) {
        HashMap data = getResponseData(transaction.mResponse.response);
        if (data == null)
            return;
        if (transaction.requestType == 364) {
            if (data.get("campaign") instanceof HashMap)
                Cache.addIdeaCampaign(toIdeaCampaign((HashMap) data.get("campaign")), true);
        } else if (transaction.requestType == 365) {
            // extraInfo's ideaCampId must name a cached campaign; otherwise the answer is dropped.
            HashMap extra = (HashMap) transaction.extraInfo;
            com.ms.engage.model.IdeaCampaign campaign = Cache.getIdeaCampaign((String) extra.get("ideaCampId"));
            if (campaign == null)
                return;
            if (Boolean.TRUE.equals(extra.get("isRefresh")) || isFirstPage(transaction))
                campaign.ideas.clear();
            if (data.get("ideas") instanceof ArrayList)
                for (Object item : (ArrayList) data.get("ideas"))
                    if (item instanceof HashMap) {
                        com.ms.engage.model.Idea idea = Cache.addIdea(toIdea((HashMap) item), true);
                        if (!campaign.ideas.contains(idea))
                            campaign.ideas.add(idea);
                    }
        } else {
            boolean team = transaction.requestType == 405;
            if (isFirstPage(transaction)) {
                if (team) Project.teamIdeaCampaignList.clear();
                else Cache.ideaCampaignList.clear();
            }
            if (data.get("campaigns") instanceof ArrayList)
                for (Object item : (ArrayList) data.get("campaigns"))
                    if (item instanceof HashMap) {
                        com.ms.engage.model.IdeaCampaign campaign = Cache.addIdeaCampaign(toIdeaCampaign((HashMap) item), team);
                        if (team && !Project.teamIdeaCampaignList.contains(campaign))
                            Project.teamIdeaCampaignList.add(campaign);
                    }
        }
    }

    /**
     * Missing text fields become "", status stays null when absent, createdAt is "" when absent,
     * and counts that are missing or not integers become 0.
     */
    private static com.ms.engage.model.IdeaCampaign toIdeaCampaign(HashMap m) {
        com.ms.engage.model.IdeaCampaign campaign = new com.ms.engage.model.IdeaCampaign(text(m, "id"), text(m, "title"));
        campaign.strippedDesc = text(m, "stripped_description");
        campaign.status = (String) m.get("status");
        campaign.creatorId = text(m, "creator_id");
        campaign.creatorName = text(m, "creator_name");
        campaign.creatorImgUrl = text(m, "creator_image");
        campaign.teamId = text(m, "team_id");
        campaign.teamName = text(m, "team_name");
        campaign.createdAt = m.get("created_at") == null ? "" : String.valueOf(m.get("created_at"));
        campaign.startDate = text(m, "start_date");
        campaign.endDate = text(m, "end_date");
        campaign.assocFeedID = text(m, "feed_id");
        campaign.ideasCount = number(m, "ideas_count");
        campaign.commentCount = number(m, "comment_count");
        return campaign;
    }

    private static com.ms.engage.model.Idea toIdea(HashMap m) {
        com.ms.engage.model.Idea idea = new com.ms.engage.model.Idea(text(m, "id"), text(m, "title"));
        idea.description = text(m, "description");
        idea.strippedDesc = text(m, "stripped_description");
        idea.status = (String) m.get("status");
        idea.creatorId = text(m, "creator_id");
        idea.creatorName = text(m, "creator_name");
        idea.creatorImgUrl = text(m, "creator_image");
        idea.mobileUrl = (String) m.get("mobile_url");
        // A missing created_at is "0", so lastActiveAt is 0; a value that is not a whole number
        // makes parseLong throw.
        idea.createdAt = m.get("created_at") == null ? "0" : String.valueOf(m.get("created_at"));
        idea.lastActiveAt = Long.parseLong(idea.createdAt);
        idea.upvoteCount = number(m, "upvote_count");
        idea.downVoteCount = number(m, "downvote_count");
        idea.commentCount = number(m, "comment_count");
        // The flags are true only when the value prints as "true", that is Boolean true or the
        // string "true".
        idea.iUpvoted = "true".equals(String.valueOf(m.get("is_upvoted")));
        idea.iDownVoted = "true".equals(String.valueOf(m.get("is_downvoted")));
        idea.ideaCampaignId = text(m, "campaign_id");
        idea.parentCampaignName = text(m, "campaign_name");
        idea.isParentCampaignClose = "true".equals(String.valueOf(m.get("campaign_closed")));
        idea.teamId = text(m, "team_id");
        idea.teamName = text(m, "team_name");
        return idea;
    }

    /**
     * 459 (a page of locations, params[0] the search query) fills Cache.officeLocationLists, or
     * Cache.filterOfficeLocationLists for a query; 460 / 501 (one location) put its details into
     * Cache.officeLocationMaster and hand the model on as the transaction's extraInfo, which
     * LocationDetailsScreen posts as the sign that the details are there.
     */
    private void handleOfficeLocations(MTransaction transaction) {
        HashMap data = getResponseData(transaction.mResponse.response);
        if (data == null)
            return;
        if (transaction.requestType == 459) {
            // A non-empty requestParam[0] means a search, whose results go to the filtered list.
            boolean filtered = transaction.requestParam != null && transaction.requestParam.length > 0
                    && transaction.requestParam[0] != null && !transaction.requestParam[0].isEmpty();
            ArrayList target = filtered ? Cache.filterOfficeLocationLists : Cache.officeLocationLists;
            // extraInfo 1 marks the first page, which empties the target list.
            if (Integer.valueOf(1).equals(transaction.extraInfo))
                target.clear();
            if (data.get("office_locations") instanceof ArrayList)
                for (Object item : (ArrayList) data.get("office_locations"))
                    if (item instanceof HashMap) {
                        com.ms.engage.model.OfficeLocationModel location = toLocation((HashMap) item);
                        com.ms.engage.model.OfficeLocationModel known = (com.ms.engage.model.OfficeLocationModel) Cache.officeLocationMaster.get(location.getId());
                        // A known location keeps its object and its details; only its field list
                        // is replaced, so other references to it see the new fields.
                        if (known != null) {
                            known.setDataList(location.getDataList());
                            location = known;
                        } else
                            Cache.officeLocationMaster.put(location.getId(), location);
                        target.add(location);
                    }
        } else if (data.get("office_location") instanceof HashMap) {
            com.ms.engage.model.OfficeLocationModel location = toLocation((HashMap) data.get("office_location"));
            com.ms.engage.model.OfficeLocationModel known = (com.ms.engage.model.OfficeLocationModel) Cache.officeLocationMaster.get(location.getId());
            if (known != null) {
                known.setDetailsList(location.getDetailsList());
                location = known;
            } else
                Cache.officeLocationMaster.put(location.getId(), location);
            // Only a single-location answer replaces extraInfo; without an office_location map,
            // extraInfo stays as sent.
            transaction.extraInfo = location;
        }
    }

    /**
     * 394 (a page of a quiz's or survey's players, extraInfo the page) puts data.players, EngageUsers from
     * JsonDecoder, into Cache.quizPlayerList; the first page replaces it. QuizPlayerList then reads extraInfo
     * as whether more pages may follow: a full page of 20.
     */
    private void handleQuizPlayers(MTransaction transaction) {
        HashMap data = getResponseData(transaction.mResponse.response);
        // extraInfo 1 is the first page, which empties the list; a missing players list adds
        // nothing.
        if (Integer.valueOf(1).equals(transaction.extraInfo))
            Cache.quizPlayerList.clear();
        ArrayList players = data != null && data.get("players") instanceof ArrayList ? (ArrayList) data.get("players") : new ArrayList();
        Cache.quizPlayerList.addAll(players);
        // extraInfo becomes a Boolean: a page of 20 or more players gives true, a page of 13 gives
        // false.
        transaction.extraInfo = players.size() >= 20;
    }

    private static com.ms.engage.model.OfficeLocationModel toLocation(HashMap m) {
        return new com.ms.engage.model.OfficeLocationModel(text(m, "id"), text(m, "link"), locationFields(m.get("fields")),
                locationFields(m.get("details")));
    }

    /**
     * Turns a list of field maps into LocationExtraInfoModels; a value that is itself a list sets
     * the multi-value flag. A missing or non-list input gives an empty list.
     */
    private static ArrayList<Object> locationFields(Object list) {
        ArrayList<Object> fields = new ArrayList<>();
        if (list instanceof ArrayList)
            for (Object item : (ArrayList) list)
                if (item instanceof HashMap) {
                    HashMap f = (HashMap) item;
                    fields.add(new com.ms.engage.model.LocationExtraInfoModel(text(f, "key"), text(f, "label"),
                            f.get("value") instanceof ArrayList, f.get("value"), text(f, "type"), text(f, "visibility")));
                }
        return fields;
    }

    /**
     * Whether the list request asked for the first page, whose answer replaces the list: the ideas, campaigns and
     * media gallery requests (RequestUtility) all send page=N in their query ("...&page=1", "...&page=1&conversation_id=..",
     * "...?page=1&limit=..").
     */
    private static boolean isFirstPage(MTransaction transaction) {
        // True when page=1 follows ? or & and either ends the URL or is followed by &:
        // "...&page=1" and "?page=1&limit=20" match, "...&page=12" does not. A null URL counts as
        // a later page.
        return transaction.url != null && transaction.url.matches(".*[?&]page=1(&.*)?");
    }

    private static String text(HashMap m, String key) {
        // String.valueOf turns numbers into text, so 5 gives "5"; a missing key gives "".
        return m.get(key) == null ? "" : String.valueOf(m.get(key));
    }

    private static int number(HashMap m, String key) {
        try {
            // Parses the value's text: "12" gives 12, while a missing key or text such as "1.5"
            // gives 0.
            return m.get(key) == null ? 0 : Integer.parseInt(String.valueOf(m.get(key)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Media gallery: 562 (all), 564 (a team's, conversation_id) and 649 (refine/search) put data.media
     * into Cache.mainMediaGalleryItems, projectMediaGalleryItems or searchMediaGalleryItems (page 1
     * replaces them) and each item into Cache.mediaGalleryMasterList, which the viewers read by id.
     */
    private void handleMediaGallery(MTransaction transaction) {
        HashMap data = getResponseData(transaction.mResponse.response);
        if (data == null)
            return;
        // the list fragment reads a team's list only for a non-empty projectId (564 goes out for any non-null one)
        ArrayList list = transaction.requestType == 564 && !transaction.url.matches(".*conversation_id=(&.*)?") ? Cache.projectMediaGalleryItems
                : transaction.requestType == 649 ? Cache.searchMediaGalleryItems : Cache.mainMediaGalleryItems;
        if (isFirstPage(transaction))
            list.clear();
        if (data.get("media") instanceof ArrayList)
            for (Object o : (ArrayList) data.get("media"))
                if (o instanceof HashMap) {
                    HashMap m = (HashMap) o;
                    MediaGalleryItem item = new MediaGalleryItem(text(m, "id"), text(m, "name"));
                    item.title = text(m, "title");
                    item.type = text(m, "type");
                    item.contentType = text(m, "content_type");
                    item.previewUrl = text(m, "preview_url");
                    item.largePreviewUrl = text(m, "large_preview_url");
                    item.downloadUrl = text(m, "download_url");
                    item.mlink = text(m, "mlink");
                    item.feedID = text(m, "feed_id");
                    item.creatorID = text(m, "creator_id");
                    item.viewCount = text(m, "view_count");
                    // A missing aspect_ratio gives "1" and a missing updated_at gives "0"; the pin
                    // and folder flags need a JSON boolean true.
                    item.aspectRatio = m.get("aspect_ratio") == null ? "1" : text(m, "aspect_ratio");
                    item.updatedAt = m.get("updated_at") == null ? "0" : text(m, "updated_at");
                    item.isPinned = Boolean.TRUE.equals(m.get("is_pinned"));
                    item.isFolder = Boolean.TRUE.equals(m.get("is_folder"));
                    // A known item is merged and kept as the single object shared by the lists and
                    // the master map.
                    MediaGalleryItem known = Cache.mediaGalleryMasterList.get(item.id);
                    if (known != null) {
                        known.merge(item);
                        item = known;
                    } else
                        Cache.mediaGalleryMasterList.put(item.id, item);
                    if (!list.contains(item))
                        list.add(item);
                }
    }

    /**
     * The notification lists: all (410 the first page, 411 a later one) and unread (137 / 138, the
     * unread tab and the combination screen): data.notifications, each read into an EngageNotification
     * and kept in Cache.allNotificationsList or Cache.notificationsList (a first page replaces it).
     * The whole entry stays as the notification's extra (its type, conversation_id, url). The list
     * screens read extraInfo's listCount, the entries of this page, to tell whether another follows.
     */
    private void handleNotifications(MTransaction transaction) {
        HashMap data = getResponseData(transaction.mResponse.response);
        if (data == null)
            return;
        boolean unread = transaction.requestType == 137 || transaction.requestType == 138;
        // 410 empties the all-notifications list and 137 the unread list; 411 and 138 add to them.
        if (transaction.requestType == 410)
            Cache.allNotificationsList.clear();
        else if (transaction.requestType == 137)
            Cache.notificationsList.clear();
        int count = 0;
        if (data.get("notifications") instanceof ArrayList)
            for (Object o : (ArrayList) data.get("notifications"))
                if (o instanceof HashMap) {
                    HashMap m = (HashMap) o;
                    EngageNotification n = new EngageNotification(text(m, "id"));
                    n.notifType = text(m, "notif_type");
                    n.text = text(m, "text");
                    n.actionText = text(m, "action_text");
                    n.userName = text(m, "user_name");
                    n.senderID = text(m, "sender_id");
                    // Unlike the other text fields, a missing sender image URL stays null.
                    n.senderImageURL = m.get("sender_image_url") == null ? null : text(m, "sender_image_url");
                    n.uniueUserID = text(m, "user_queue_id");
                    n.feedID = text(m, "feed_id");
                    n.updatedAt = text(m, "updated_at");
                    n.isRead = "true".equals(text(m, "is_read"));
                    n.isAnnouncement = "true".equals(text(m, "is_announcement"));
                    n.isMustRead = "true".equals(text(m, "is_must_read"));
                    n.extra = m;
                    EngageNotification known = (EngageNotification) Cache.masterNotification.get(n.id);
                    if (known != null) {
                        known.merge(n);
                        n = known;
                    }
                    // Unread notifications go through Cache.getInstance().addEngageNotification,
                    // all others through Cache.addNotification.
                    if (unread)
                        Cache.getInstance().addEngageNotification(n);
                    else
                        Cache.addNotification(n);
                    count++;
                }
        // listCount counts only the map entries of this page and replaces extraInfo.
        HashMap<String, Object> info = new HashMap<>();
        info.put("listCount", count);
        transaction.extraInfo = info;
    }
}
