package com.ms.engage.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.LearnModel;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

/**
 * Handles the results of finished HTTP transactions. Toasts go through mainHandler so they always
 * show on the main looper, whichever thread delivers the result.
 */
public class HttpResponseHandler implements IHttpTransactionListener {

    private static String logTag = "HRH";
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    boolean isProcessing = false;

    boolean isEnabled = true;

    private HashMap commentParams;


    
    /**
     * watch_status is the state before the request: "N" means the wiki is now pinned and "Y" means
     * it is now unpinned. Only posts of type 3 are affected, and for them watch_status must be
     * present.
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


    private boolean isValidRedirectUrl(String redirectUrl) {
        redirectUrl = redirectUrl.toLowerCase();
        // Keep only the host part of a full URL
        if (redirectUrl.startsWith("http") && redirectUrl.indexOf("/") != -1)
            redirectUrl = redirectUrl.split("/")[2];

        // Input without a scheme, such as "host/path", is cut at the first slash.
        if (redirectUrl.contains("/"))
            redirectUrl = redirectUrl.substring(0, redirectUrl.indexOf("/"));

        // A host with a colon, such as one with a port, is rejected without any request.
        if (redirectUrl.contains(":"))
            return false;

        final String checkUrl = "https://"+redirectUrl+"/mangosso.json";
        Log.e("HttpResponseHandler", "isValidaRedirectUrl: "+checkUrl);

        // Single-element arrays let the anonymous Runnable write results that this method reads
        // after the thread finishes.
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

        Thread urlCheckThread = new Thread(urlCheck);
        urlCheckThread.start();

        // Wait for the background check to finish
        try {
            // Polls every 500 ms, so the answer arrives on a 500 ms boundary even when the probe
            // finishes sooner. Every path in the Runnable sets isCompleted, which ends the loop.
            do {
                Thread.sleep(500);
            } while (!isCompleted[0]);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            // An interrupted wait counts as an invalid URL.
            return false;
        }
        return isValidUrl[0];
    }

    private void showTaskSuccessToast(int requestType, HashMap formData) {
        StringBuilder sb = new StringBuilder();

        // A 103 response shows a toast only when it contains data.task. A 104 response always
        // shows one.
        if (requestType == 103) {
            if(formData.get("data") != null && ((HashMap) formData.get("data")).get("task") != null) {
                sb.append(TaskCache.taskNameSingular).append(" ").append(
                        ((EngageApp) EngageApp.baseAppIntsance
                                .get()).getApplicationContext()
                                .getString(R.string.added)).append(" ");
                sb.append(((EngageApp) EngageApp.baseAppIntsance
                        .get()).getApplicationContext()
                        .getString(R.string.successfully));
                showToastOnMainThread(sb.toString());
            }

        } else if (requestType == 104) {
            sb.append(TaskCache.taskNameSingular).append(" ").append(
                    ((EngageApp) EngageApp.baseAppIntsance.get())
                            .getApplicationContext().getString(
                            R.string.str_edited)).append(" ");
            sb.append(((EngageApp) EngageApp.baseAppIntsance.get())
                    .getApplicationContext().getString(
                    R.string.successfully));
            showToastOnMainThread(sb.toString());
        }
    }

    private void markFeedAsRead(Feed feed) {
        FeedsCache.getInstance().removeFeedFromCollection(feed.id, FeedsCache.myUnreadFeedsList);
        FeedsCache.getInstance().removeFeedFromCollection(feed.id, FeedsCache.unreadmyMentionedFeedsList);
        // statusType 1 is the primary list and 2 the secondary list. Any other value touches
        // neither.
        if (feed.statusType == 1) {
            FeedsCache.getInstance().removeFeedFromCollection(feed.id, FeedsCache.unreadPrimaryFeedsList);
        } else if (feed.statusType == 2)
            FeedsCache.getInstance().removeFeedFromCollection(feed.id, FeedsCache.unreadSecondaryFeedsList);

        if (feed instanceof DirectMessage) {
            FeedsCache.getInstance().removeUnreadDirectMessage(feed.id);
        }
        feed.isUnseen = false;
    }

    private void removeDraftPost(String postId) {
        // Drafts are keyed by post id. A found post is removed from both the draft and the
        // scheduled lists.
        Post removePost = (Post) Cache.masterPostDraftList.get(postId);
        if (removePost != null) {
            Cache.draftPost.remove(removePost);
            Cache.schedulePost.remove(removePost);
            Cache.masterPostDraftList.remove(postId);
        }
    }

    private void removeDraftWiki(String postId) {
        Post removePost = (Post) Cache.masterPostDraftList.get(postId);
        if (removePost != null) {
            Cache.masterPostDraftList.remove(postId);
            int index = 0;
            if (Cache.draftWikis != null) {
                // Removing by index is safe only because the loop breaks right after the removal.
                for (Post post : (ArrayList<Post>) Cache.draftWikis.posts) {
                    if (post.id.equals(removePost.id)) {
                        Cache.draftWikis.posts.remove(index);
                        break;
                    }
                    index++;
                }
            }
        }
    }



    /**
     * Two request types share each flag. Types without a case leave every flag as it was.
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
     * Two request types share each flag: 141 and 147, 142 and 148, 152 and 153.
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


    private void saveNotifyDate() {
        Context mContext = ((EngageApp) EngageApp.baseAppIntsance.get())
                .getApplicationContext();
        SharedPreferences.Editor prefs = mContext.getSharedPreferences(
                Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();

        long timeNow = System.currentTimeMillis();
        // One week from now
        Date date = new Date(timeNow + 60 * 60 * 24 * 7 * 1000);
        // Uses the default locale, so month names vary with the device language.
        SimpleDateFormat DateFormat = new SimpleDateFormat("dd MMM yyyy");
        String notifyDateString = DateFormat.format(date);
        prefs.putString("notify_date", notifyDateString);
        // commit writes synchronously on the calling thread.
        prefs.commit();
    }


    private void postCodeOnMainThread(int code) {
        mainHandler.post(new ToastIntRunnable(code));
    }

    /**
     * code is a string resource id. It is resolved when the runnable runs on the main thread.
     */
    private class ToastIntRunnable implements Runnable {
        private int code;

        public ToastIntRunnable(int code) {
            this.code = code;
        }

        @Override
        public void run() {
            Context context = ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext();
            Toast.makeText(context, context.getString(code), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing unless a base activity is still alive. In that case the progress dialog is
     * dismissed before logout and the error toast.
     */
    public static void handleErrorResponse(HttpResponseHandler httpResponseHandler,MTransaction errorTransaction){
        if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
            ((BaseActivity) BaseActivity.getBaseInstance().get()).dismissProgressDialog();
        }
        if(BaseActivity.getBaseInstance() !=null && BaseActivity.getBaseInstance().get() != null) {
            httpResponseHandler.processLogoutRequest((Context) BaseActivity.getBaseInstance().get(),true);
            httpResponseHandler.showErrorToast(errorTransaction);
        }
    }

    /**
     * A null message shows no toast.
     */
    private void showToastOnMainThread(String msg) {
        if (msg != null)
            mainHandler.post(new ToastStringRunnable(msg));
    }

    private class ToastStringRunnable implements Runnable {
        private String msg;

        public ToastStringRunnable(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            Toast.makeText(((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Merges one page of comments into feed.comments. requestParam[0] is the page number; page "1"
     * or no params starts a fresh list, any later page keeps the current comments and commentCount
     * is their count.
     */
    private void updateFeedComments(Feed feed, MTransaction currentTransaction, ArrayList listobj) {
        int i, commentCount = 0;
        if (currentTransaction.requestParam != null) {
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
        // Question feeds keep the accepted answer at index 0 on every page.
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
                    // Other orders append here only on the first page. On later pages the
                    // non-accepted comments are inserted in one block after the loop.
                    if (commentCount == 0)
                        feed.comments.add(fcomment);
                }

                feed.viewProperty.showCommentView = UiUtility.showExpandableView(feed);
            }

            // Later page, non-NTO order: the page goes in front of the older comments but behind
            // an accepted answer. The answer is removed from listobj by its index first so it is
            // not added twice.
            if (!Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                if (commentCount != 0) {
                    if (commentFound) {

                        if (commentIndex != -1)
                            listobj.remove(commentIndex);

                        feed.comments.addAll(1, listobj);
                    } else {
                        Comment acceptedcomment = (Comment) feed.comments.get(0);
                        if (acceptedcomment.isAcceptedAnswer)
                            feed.comments.addAll(1, listobj);
                        else
                            feed.comments.addAll(0, listobj);
                    }
                }
            }
        } else {
            String comOder = feed instanceof DirectMessage ? ConfigurationCache.dmRepliesOrder : Engage.commentsOrder;
            if (comOder.equalsIgnoreCase("NTO")) {
                // NTO appends each page reversed. Example: three cached comments plus page [a, b,
                // c] give indices 3, 4 and 5 holding c, b and a.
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

        // Poll counts are rebuilt from every comment that has a non-blank optionID. A vote counts
        // as the user's own when fromUserId equals Engage.felixId.
        if (feed.category.equalsIgnoreCase("O")) {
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
     * With a specific tab, only that tab's list is flagged: tab1 primary, tab2 all feeds, tab3
     * secondary. A seen feed sends every flag as false.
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
     * Drops selected filter keys and values that are no longer in availableFilters. "hashtags" and
     * "media_types" are never touched. Returns whether anything was removed.
     */
    private Boolean removeStaleFilters(String teamId, ArrayList availableFilters) {
        boolean isChanged = false;
        if (teamId != null) {
            if (!Cache.teamSelectedFilterHashMap.isEmpty()) {
                HashMap filterMap = new HashMap<>();
                // Looping over a copy allows keys to be removed from the cached map during
                // iteration. putAll copies only references, so the value lists are shared with the
                // cache, and removing a value here also changes the cached selection.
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
                        // Without a team, a key whose last value was removed is dropped as well.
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
        // Iterates over a snapshot, so deletions cannot shift the indices being read.
        Vector localCacheList = new MModelVector();
        localCacheList.addAll(cacheListCache);

        int totalLocalList = localCacheList.size();
        for (int i = 0; i < totalLocalList; i++) {
            MConversation localCollection = (MConversation) localCacheList.get(i);
            boolean matchFound = false;
            int totalServerList = serverColList.size();
            for (int j = 0; j < totalServerList; j++) {
                MConversation response = (MConversation) serverColList.get(j);
                // Server ids are compared as strings with the cached ids.
                String id = "" + response.id;
                if (localCollection.id.equals(id)) {
                    matchFound = true;
                    break;
                }
            }

            // Open conversations are kept even when the server no longer lists them.
            if (!matchFound && localCollection != null && !localCollection.isOpen) {
                Utility.deleteConv(PushService.getPushService().getApplicationContext(),localCollection.id);

            }
        }
    }

    /**
     * formData must hold "enforceStepSequence" and "stage", because unboxing a missing value
     * fails. extraInfo is the learn id. Steps are replaced only by a non-empty list.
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

    private HashMap getResponseData(HashMap response) {
        return (HashMap) response.get("data");
    }

    /**
     * Marks the request with "CO" = HANDLE_INVALID_SESSION and a group-unavailable message. Only
     * the URL-based branch also sets isError; for the listed request types the flag is left
     * unchanged.
     */
    private void applyGroupInfoError(MTransaction currentTransaction, HashMap params) {
        String url = currentTransaction.url;
        int requestType = currentTransaction.requestType;
        if (requestType == 121 || requestType == 136
                || requestType == 395 || requestType == 398) {
            params.put("CO", "HANDLE_INVALID_SESSION");
            currentTransaction.mResponse.errorString = ((EngageApp) EngageApp.baseAppIntsance
                    .get()).getApplicationContext().getString(R.string.group_info_not_available);
        } else if (url.contains("/projects/") || url.contains("/groups/") ||
                url.contains("project_id=") || url.contains("/departments/=") || url.contains("conversation_id=")) {

            params.put("CO", "HANDLE_INVALID_SESSION");
            currentTransaction.mResponse.isError = true;
            currentTransaction.mResponse.errorString = ((EngageApp) EngageApp.baseAppIntsance
                    .get()).getApplicationContext().getString(R.string.group_info_not_available);
        }
    }

    /**
     * extraInfo must hold "isSubPageRequest". For a full load it must also hold "isTemp" and
     * "parent".
     */
    private void handleCompanyInfoResponse(MTransaction currentTransaction) {
        HashMap response = currentTransaction.mResponse.response;
        HashMap tempInfo = (HashMap) currentTransaction.extraInfo;
        boolean isSubPageRequest = (boolean) tempInfo.get("isSubPageRequest");
        HashMap formData = getResponseData(response);


        if (formData != null) {

            CompanyInfoModel companyModel = (CompanyInfoModel) formData.get("model");
            // A subpage page is appended to the cached model with the same id, so that model must
            // already be in masterCompanyInfo.
            if (isSubPageRequest) {
                ArrayList<CompanyInfoModel> subPagesList = companyModel.subpages;
                ((CompanyInfoModel) Cache.masterCompanyInfo.get(companyModel.id)).subpages.addAll(subPagesList);
            } else {
                if (companyModel != null) {
                    ArrayList<CompanyInfoModel> subPagesList = companyModel.subpages;
                    HashMap extraInfo = (HashMap) currentTransaction.extraInfo;
                    boolean isTemp = (boolean) extraInfo.get("isTemp");
                    CompanyInfoModel parentModel = (CompanyInfoModel) extraInfo.get("parent");
                    // Cover colours come from the parent's current subpages, matched by id, before
                    // the merge replaces them.
                    for (int i = 0; i < subPagesList.size(); i++) {
                        for (int j = 0; j < parentModel.subpages.size(); j++) {
                            CompanyInfoModel model1 = subPagesList.get(i);
                            CompanyInfoModel model2 = (CompanyInfoModel) parentModel.subpages.get(j);
                            if (model1.id.equals(model2.id))
                                model1.coverColor = model2.coverColor;
                        }
                    }
                    parentModel.merge(companyModel);

                    // The linked feed mirrors the page's comment permission, so its comment view
                    // is recomputed.
                    if (parentModel.assocFeedID != null) {
                        Feed feed = FeedsCache.getInstance().getFeed(parentModel.assocFeedID);
                        if (feed != null) {
                            feed.areCommentsEnabled = parentModel.canComment;
                            feed.viewProperty.showCommentView = UiUtility.showExpandableView(feed);
                        }
                    }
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
     * Replaces the parent page's subpages with the server list and caches the parent.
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

                // Only request type 330 keeps the cover colour a subpage already had, matched by
                // id.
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
            // hasSubpage is only ever set to true here. An empty list leaves it as it was.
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
                // A non-temporary load clears the whole company-info map before storing the parent
                // again.
                Cache.masterCompanyInfo.clear();
                addToHashTable(companyModel.id, companyModel);
                Log.d("handleCompanyResponse", "id added is :" + companyModel.id);
            } else {
                Cache.tempPagePostHashMap.put(companyModel.id, companyModel);
            }

            boolean isBannerShow = false;
            // A missing flag means false. Boolean.valueOf yields true only for the string "true",
            // ignoring case.
            if (response.containsKey("show_banner_flag"))
                isBannerShow = Boolean.valueOf((String) response.get("show_banner_flag")).booleanValue();

            String coverImageURL = (String) response.get(Constants.COVER_IMAGE_URL);

            prefs.edit().putBoolean("show_banner_flag", isBannerShow).commit();
            prefs.edit().putString(Constants.COVER_IMAGE_URL, coverImageURL).commit();
        }
    }

    /**
     * requestParam[1] is the parent feed id and requestParam[2] is the parent comment id, where
     * "-1" means a top-level comment. extraInfo holds the comment id.
     */
    private void removeCommentLocally(MTransaction currentTransaction) {
        String parentFeedId = currentTransaction.requestParam[1];

        String commentId = (String) currentTransaction.extraInfo;
        String parentCommentId = currentTransaction.requestParam[2];
        if (parentFeedId != null && commentId != null) {
            Feed feed = FeedsCache.getInstance().getFeed(parentFeedId);
            // When the feed is not in the cache, the temporary feed is used instead.
            if (feed == null) {
                if (FeedsCache.getInstance().tempFeed != null)
                    feed = FeedsCache.getInstance().tempFeed;
            }

            if (feed != null) {
                try {

                    Comment comment = feed.getComment(commentId);
                    // A reply is only detached from its parent's child list. A top-level comment
                    // loses its attachments and is deleted through FeedsCache.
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

                // Without any feed, the comment is looked up in the temporary comment list
                // instead.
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
     * Adds one vote to each option in requestParam[0], a comma-separated list of numeric option
     * ids, and records that list as the user's vote. Every id must already have a count in
     * pollOptionsValuesMap, or the unboxing at the next lines fails.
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

}
