package com.ms.engage.communication;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.MapStringAppender;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MSGridModel;

/**
 * The Class HttpResponseHandler implements all request & response related details,its handlers, parsing detail 
 */
public class HttpResponseHandler implements IHttpTransactionListener {
    private static String logTag = "HRH";

    private void updateColleagueFollowing( MTransaction iEntry ) {
        MAColleaguesCache.getInstance();
        EngageUser pojColleague = MAColleaguesCache.getColleague(iEntry.requestParam[1]);
        if(pojColleague != null) {
            // requestParam[2] holds the follow state from before the request. It is flipped here:
            // "Y" becomes "N" and any other value becomes "Y".
            if(iEntry.requestParam[2].trim().equals("Y")) {
                pojColleague.IAmFollowing   = "N";
            }else {
                pojColleague.IAmFollowing   = "Y";
            }
            // The colleague's flag is already flipped at this point. The grid model only changes
            // its label and icon when it is cached.
            MSGridModel pojGridModel =Cache.getColleaguesGridModel(3);
            if(pojGridModel != null) {
                if(pojColleague.IAmFollowing.equals("Y")) {
                    MAColleaguesCache.getInstance();
                    MAColleaguesCache.addColleague(pojColleague);
                    MAColleaguesCache.getInstance();
                    // The list is re-sorted after the add so the new colleague sits in presence
                    // order.
                    Cache.sortColleaguesByPresence(MAColleaguesCache.colleaguesList);
                    pojGridModel.showUpdateIcon = true;
                    pojGridModel.displayName =((EngageApp)EngageApp.baseAppIntsance.get()).getApplicationContext().getString(R.string.un_follow_txt);
                }
                else {
                    MAColleaguesCache.getInstance();
                	MModel   conv=MAColleaguesCache.getColleague(pojColleague.id);
                    if(conv != null) {
                        MAColleaguesCache.getInstance();
                    	// The colleague is removed from memory first, and then the following flag
                    	// for that user id is written to the database.
                    	MAColleaguesCache.colleaguesList.remove(conv.id);
                    	DBManager dbManager =new DBManager(((EngageApp)EngageApp.baseAppIntsance.get()).getApplicationContext());
                        SQLiteDatabase database = dbManager.getWritableDatabase();
                        UsersTable.updateUserIMFollowingFlag(database, conv.id);
                        database.close();
                    }
                    pojGridModel.showUpdateIcon = false;
                    pojGridModel.displayName =((EngageApp)EngageApp.baseAppIntsance.get()).getApplicationContext().getString(R.string.follow_txt);
                }
            }
        }
    }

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
            // An ack lowers importantMessageCount only once per message id. pushAckMsgIdTable
            // records the messages already counted, so a repeated ack response for the same
            // message does not lower the count a second time.
            if(message.messageAckType == 1 && !Cache.pushAckMsgIdTable.containsKey(message.id)) {
                Log.e("http response","count reduce");
                Cache.pushAckMsgIdTable.put(message.id,message);
                conv.importantMessageCount--;
                // At zero or below, the conversation leaves both important lists. It goes back
                // into convList only if it is not already there, so the list never holds it twice.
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
                // The body is emptied when the local type is 16, or when the server copy is type
                // 16 with subType 14. Otherwise the server's data replaces the local data.
                if(message.type == 16 || (mgs.type == 16 && mgs.subType == 14))
                    message.data = "".getBytes();
                else
                    message.data = mgs.data;
                // The ack time is kept in whole seconds since the epoch, not milliseconds.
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
                // A file's content type decides the bubble type: an "image" prefix gives 10, a
                // "video" prefix gives 17, and "audio" anywhere in the string gives 15. Anything
                // else gives 13.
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
                // Messages with ack type 3 are deleted from the database, and the stored flag
                // drops from 2 back to 1.
                if(message.messageAckType == 3) {
                    Utility.deleteSingleMessagesFromDB(((MModel)message.conv).id,((EngageApp)EngageApp.baseAppIntsance.get()).getApplicationContext(),message.id);
                    message.isDataStoredInDB = 1;
                }
            }
        }
    }


    /**
     * Only request types 214, 12 and 4 are handled here; any other type is just logged.
     */
    private void handleSpecialRequest(MTransaction iEntry ) {
        Log.w(logTag,"HTPER"+iEntry.requestType);
        if(iEntry.requestType == 214 ) {
            String status = iEntry.requestParam[3];
            // A missing status becomes an empty string, so neither the user object nor the saved
            // preference holds null.
            if(status == null||status.length() ==0)
                status="";
            EngageUser myUser = Engage.myUser;
            if(myUser != null) {
                myUser.customStatus = status;
                Engage.myCustomStatus = status;
                // commit() writes the preference synchronously.
                PulsePreferencesUtility.INSTANCE.get((Context) BaseActivity.baseIntsance.get()).edit().putString("my_status", status).commit();
            }
        } else if(iEntry.requestType == 12)  {
            String versionString = iEntry.requestParam[4];
            String latestVersion = iEntry.requestParam[3];
            String data = iEntry.requestParam[2];
            // The toast is shown only while the push service exists and the request came with
            // from_bg="true". Without server error text, the stock reply-failed string is used.
            if(PushService.getPushService() != null && data.contains("from_bg=\"true\"")) {
                String alertText = iEntry.mResponse.errorString;
                if(alertText == null) {
                	alertText =((EngageApp)EngageApp.baseAppIntsance.get()).getApplicationContext().getString(R.string.str_reply_failed);
                }
                showToastOnMainThread(alertText);
            }
            // The ack update runs only for a single, non-blank value other than "-1"; values
            // holding commas are skipped.
            if(latestVersion != null && latestVersion.trim().length()>0 && !latestVersion.equals("-1") && !latestVersion.contains(",")) {
            	MAConversationCache.getInstance().updateAckTranscationWithMessageId(versionString,1,latestVersion,versionString);
            }
        } else if(iEntry.requestType == 4) {
            // Both push flags are cleared, and any running unread-poll check is stopped.
            Cache.isHTTPFallback = false;
            Cache.isPushSubscribedSuccessfully = false;
            PushService pushService = PushService.getPushService();
            if(pushService != null) {
                pushService.stopUnreadConvPollStatusChecking();
            }
        }
    }

    private void handleConvDeletion( MTransaction iEntry ) {
        String strConvId = ""+iEntry.extraInfo;
        if(strConvId != null) {
        	MATeamsCache.recentActiveTeam.remove(strConvId);
            Cache.selectedFilterTeam.remove(strConvId);
            MAConversationCache.getInstance().deleteConv(strConvId ,((EngageApp)EngageApp.baseAppIntsance.get()).getApplicationContext());
            // Only request 283 also drops the team's feeds, the team itself and its linked
            // document folder.
            if(iEntry.requestType == 283) {
            	FeedsCache.getInstance().deleteTeamFeedsFromMaster(strConvId);
                MConversation team =MATeamsCache.getProject(strConvId);
                // The folder id and team type are read before the team is removed from the lists,
                // while the team is still cached.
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
            // The unread count is replaced only when the server sends a non-empty value. The new
            // value is then saved to preferences.
            String convUnreadCount = ((String)((HashMap)map.get("data")).get("unreadchatcount")).trim();
            if(convUnreadCount != null && convUnreadCount.length() != 0 ) {
                MAConversationCache.getInstance();
                MAConversationCache.convUnreadCount = Integer.parseInt(convUnreadCount);
                Utility.addConvUnreadCountToPref(((EngageApp)EngageApp.baseAppIntsance.get()).getApplicationContext());
            }
        }
    }


    private void handleProjectCreated( MTransaction iEntry ) {
        SQLiteDatabase database = null;
        Project newProject = (Project)iEntry.extraInfo;
        // A fresh Project built from only the id and name is cached and stored, rather than the
        // request's own object.
        Project project = new Project(newProject.id,newProject.name);
        MATeamsCache.getInstance();
        MATeamsCache.addProject(project);
        MATeamsCache.getInstance();
        MATeamsCache.addTeam(project);
        // A database failure is printed and swallowed, so the in-memory caches updated above keep
        // the project. The finally block closes the database either way.
        try {
            DBManager dbManager = new DBManager(((EngageApp)EngageApp.baseAppIntsance.get()).getApplicationContext());
            database = dbManager.getReadableDatabase();
            ProjectsTable.addRecord(database, project);
        }catch(Exception exception) {
            exception.printStackTrace();
        }finally {
            if(database != null && database.isOpen()){
                database.close();
            }
        }
        // The chat list gains an entry only when a conversation already exists for the project id.
        MConversation conversation = (MConversation)(Cache.getConversation(project.id));
        if(conversation != null) {
            Cache.chatList.add(conversation);
        }
    }

    private void handleProfileUpdate( MTransaction iEntry ) {
        HashMap map = (HashMap)iEntry.mResponse.response.get("data");
        if(map != null) {
            // Self presence defaults to "Offline" when none has been saved.
            String my_presence = PulsePreferencesUtility.INSTANCE.get((Context) BaseActivity.baseIntsance.get()).getString("self_presence", "Offline");
            MAColleaguesCache.getInstance();
            MAColleaguesCache.mergeSelfColleague(map, my_presence, Engage.myUser, ((EngageApp)EngageApp.baseAppIntsance.get()).getApplicationContext());
            Object extraInfo = iEntry.extraInfo;
            if (extraInfo != null)
                if (((HashMap)extraInfo).containsKey("isEmailEditAllow"))
                {
                    HashMap ex = (HashMap)iEntry.extraInfo;
                    boolean emailEditAllow = (Boolean)ex.get("isEmailEditAllow");
                    String is = Engage.loginId;
                    // When no login id is held in memory, the stored one is decrypted for the
                    // comparison below. Engage.loginId keeps the encrypted form, while "is" keeps
                    // the plain text.
                    if (is == null)
                    {
                        is = EncryptDecryptUtility.getDecryptedValue("login_key", ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext());
                        Engage.loginId = EncryptDecryptUtility.getEncryptedValue("login_key", is, ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext());
                    }
                    String s = (Engage.myUser != null ? Engage.myUser.employeeId : "");
                    // The stored login is replaced with "newEmail" only when email editing is
                    // allowed and the current login differs from the user's employee id.
                    if (emailEditAllow && !is.equals(s))
                    {
                        Engage.loginId = EncryptDecryptUtility.getEncryptedValue("login_key", MapStringAppender.appendMapValue(ex, "newEmail", new StringBuilder("")), ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext());
                        EncryptDecryptUtility.storeEncryptedValue("login_key", Engage.loginId, "YOUR_ENCRYPTION_KEY".getBytes(), (Context) EngageApp.baseAppIntsance.get());
                    }
                }
        }
        // A non-empty server successMsg is preferred. Otherwise the stock name-changed message is
        // shown.
        String successMsg = (String)iEntry.mResponse.response.get("successMsg");
        if(successMsg != null && successMsg.length()>0){
            showToastOnMainThread(successMsg);
        }
        else
            postCodeOnMainThread(R.string.str_name_changed);
    }


    private void markFeedsSeen( MTransaction iEntry ) {
        MResponse response = iEntry.mResponse;
        
        // On success, every unread feed counter is zeroed and the unread lists are emptied.
        // isUnseen is then cleared on each cached feed list so items agree with the counters. On
        // error, only the notification count is refreshed.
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
                // unread_notification_count must arrive as an Integer for this cast.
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


    private void handleConvMuted( MTransaction iEntry) {
        String strConvId = (String)iEntry.extraInfo;
        MConversation mConversation = (MAConversationCache.getInstance()).getConversationFromMaster(strConvId);
        if(mConversation != null)
            mConversation.isMute = true;
    }


    private void handleDocPinToggle( MTransaction iEntry ) {
        HashMap map = (HashMap) iEntry.extraInfo;
        if(map != null) {
            String sourceItemId = (String) map.get("documentID");
            // The document's pin flag is flipped. If the pinned folder is cached, the item is then
            // dropped from it whichever way the flag went.
            AdvancedDocument advancedDocument = (AdvancedDocument) DocsCache.masterDocsList.get(sourceItemId);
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


    private void handleFeedVisibility( MTransaction iEntry ) {
        String [] strParam = iEntry.requestParam;
        Feed feed = (FeedsCache.getInstance().getFeed(strParam[0]));
        feed.prjFeedVisibility = (strParam[2]);
    }

    private void handleCompanyPagesResponse( MTransaction transaction ) {

        // extraInfo must hold "isTemp" and "parent". The parent's subpages are replaced by the
        // server list, and the whole subtree is then indexed by id.
        HashMap data = (HashMap)getResponseData(transaction.mResponse.response);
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
                                // The page's comment setting is copied to the linked feed, and the
                                // comment view visibility is recomputed from it.
                                feed.areCommentsEnabled = currentNode.canComment;
                                feed.viewProperty.showCommentView = UiUtility.showExpandableView(feed);
                            }
                        }

                    // The temporary root receives the same page list as the parent node.
                    Cache.tempRootCompanyInfo.subpages.clear();
                    Cache.tempRootCompanyInfo.subpages.addAll(list);
                    Log.d("HTTPRESPONSE HANDLER","id added is :"+currentNode.id);
            }

    }

    private void handleEventRsvp( MTransaction iEntry ) {
        String [] strParam = iEntry.requestParam;
        Feed feed = (FeedsCache.getInstance().getFeed(strParam[3]));
        feed.feedEventRSVPValue =(strParam[1]);
        HashMap dict =(HashMap)iEntry.extraInfo;
        // The decoded feed_event_status from extraInfo is the value that remains; requestParam[1]
        // is overwritten.
        feed.feedEventRSVPValue = Utility.decodeUnicode((String)dict.get("feed_event_status"));
    }


    private void handleConvUnmuted( MTransaction iEntry) {
        String strConvId = (String)iEntry.extraInfo;
        MConversation message = (MAConversationCache.getInstance()).getConversationFromMaster(strConvId);
        if(message != null) {
            message.isMute = false;
            // The mute end time is cleared to an empty string, not null.
            message.muteEndTime="";
        }
    }


 private void handlePollVoteRemoved( MTransaction iEntry ) {
    String[] requestParam = iEntry.requestParam;
    Feed pojFeed = (FeedsCache.getInstance().getFeed(requestParam[3]));
    Comment comment = (Comment) iEntry.extraInfo;
    if(pojFeed != null) {
        if (comment != null) {
            pojFeed.comments.remove(comment.id);
            pojFeed.commentCount--;
            pojFeed.yourVote = requestParam[1];
            // optionID is a comma-separated list, and each listed option loses one vote. For
            // example, "3,,5" lowers options 3 and 5 by one each, and the empty entry is skipped.
            Vector v =Utility.decodeString((String)comment.optionID, ",");
            for(int i=0; i<v.size(); i++) {
                String s=""+v.get(i);
                if(s.isEmpty())
                    continue;
                int optId =Integer.parseInt(s);
                pojFeed.pollOptionsValuesMap.put(optId, ((Integer) pojFeed.pollOptionsValuesMap.get(optId)).intValue()-1);
            }
            // yourVote is set from the request above but always ends up null here.
            pojFeed.yourVote=null;
        }
    }
}
    private void handleFeedWatchStatus( MTransaction iEntry ) {
        Hashtable hastable = (Hashtable) iEntry.extraInfo;
        Feed feed = (Feed) hastable.get("FJ");
        String watchStatus = (String)hastable.get("watch_status");
        String watch_category =(String) hastable.get("watch_category");
        if(feed != null) {
            ArrayList watchedList;
            // "Y" moves the feed out of its previous watch filter and into the front of the list
            // for watch_category, creating that list when missing. "N" removes the feed from the
            // watched feeds. Any other value changes nothing, though the error toast still runs.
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


    private void handleProjectPinToggle( MTransaction iEntry ) {
        Project project = (Project) iEntry.extraInfo;
        if (project != null) {
            // Pinning toggles only for the user's own groups; other projects are left unchanged.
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
     * This walks depth-first, storing every node of the subtree in masterCompanyInfo by id. A
     * later node with the same id overwrites an earlier one.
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
     * The checks run in order: suspension handling first, then storing the secure-request flag,
     * then the logout check.
     */
    protected void checkForDeviceDisabled(HashMap map, MTransaction transaction, IHttpTransactionListener listener) {
        Utility.handleDeviceSuspension(map, (Activity) transaction.cacheModifiedListener, listener);
        Utility.storeSecureRequestFlag(map, ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext());
        Utility.logoutOnDeviceDisabledJSONResponse(map, transaction, (Activity) transaction.cacheModifiedListener, listener);
    }

    protected void checkForDeviceDisabledService(HashMap map, MTransaction transaction, IHttpTransactionListener listener) {
        Utility.logoutOnDeviceDisabledJSONResponseService(map, transaction, (Context) transaction.cacheModifiedListener, listener);
    }

    protected void checkForDomainSuspensionJSONResponse(HashMap map, MTransaction transaction, Activity activity, IHttpTransactionListener listener) {
        Utility.checkForDomainSuspension(map, transaction, (Activity) transaction.cacheModifiedListener, getIHttpTransactionListener());
    }

    protected IHttpTransactionListener getIHttpTransactionListener() {
        return Cache.responseHandler;
    }

}
