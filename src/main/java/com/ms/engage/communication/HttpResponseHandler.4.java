package com.ms.engage.communication;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.MapStringAppender;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.ReviewsModel;
import com.ms.engage.model.TrackerModel;
import com.ms.engage.storage.ConfigurationPreferencesManager;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * Receives failed HTTP transactions and puts the local caches back in line with what the server
 * still holds, then informs the user where needed.
 */
public class HttpResponseHandler implements IHttpTransactionListener {
    private HashMap commentParams;
    boolean isProcessing = false;

    /**
     * Undoes the local changes made optimistically before a request, keyed on requestType. What
     * extraInfo holds (map, id string, model or String[]) depends on the case, and each case casts
     * it to match.
     */
    protected void handleErrors(MTransaction object) {
        Log.d("HttpResponseHandler","handleErrors() : BEGIN");

        switch (object.requestType) {
            case 6: {
                // A failed reaction is undone here: the reaction flag is cleared and its counter
                // goes down by one, both on the post model and on the cached feed.
                Object obj = object.extraInfo;

                if (obj instanceof HashMap) {
                    HashMap hashMap = (HashMap) obj;
                    Feed postFeed = (Feed) hashMap.get("feed");
                    String likeType = (String) hashMap.get("type");
                    PostPageBaseModel postModel = (PostPageBaseModel) hashMap.get("post");
                    String feedId = "";
                    if (postFeed != null)
                        feedId = postFeed.feedId;

                    // When a post model is present, its assocFeedID replaces the feed's id as the
                    // key into FeedsCache.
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

            case 8:
            case 33: {
                // The map is kept in commentParams, which therefore holds the params of the latest
                // failed comment request.
                commentParams = (HashMap) object.extraInfo;
                Comment dummyComment = null;
                if (commentParams.containsKey("dummyComment"))
                    dummyComment = (Comment) commentParams.get("dummyComment");
                String feedId = (String) commentParams.get("feedId");
                Feed feed = FeedsCache.getInstance().getFeed(feedId);

                // The placeholder comment shown while the post was in flight is removed, and the
                // feed's derived properties are recomputed so its counts match.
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

            case 28:
            case 29:
            case 347: {
                MFile mFile = null;
                // A failed file like is undone by clearing the flag and lowering the like count by
                // one.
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

            case 30: {
                // The map holds the project's earlier name, description, invite permission and
                // upload access, which are written back onto the cached project.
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

            case 42: {
                // Same placeholder handling as the feed cases below, but updating the
                // direct-message status.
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

            case 60:
            case 68:
            case 200:
            case 201:
            case 202:
            case 203:
            case 209:
            case 221:
            case 331: {
                // tempFeedId names the local placeholder post. Its send status is updated so the
                // feed no longer shows it as pending.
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

            case 84: {
                // extraInfo is the feed id that was being marked seen. The feed is cleared as
                // unseen and added back to unreadFeedsList only if it is missing.
                String unseenFeedID = (String) object.extraInfo;
                Feed feed = FeedsCache.getInstance().getFeed(unseenFeedID);

                if (feed != null) {
                    feed.isUnseen = false;
                    if (!FeedsCache.unreadFeedsList.containsKey(unseenFeedID))
                        FeedsCache.unreadFeedsList.put(unseenFeedID, feed);
                }
            }
            break;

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

            case 123: {
                // A failed comment reaction is rolled back; "ALL" counts as a plain Like.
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

            case 129:
            case 130: {
                if (object.requestType == 129) {
                    HashMap hashMap = object.mResponse.response;
                    handlePollVoteRemoved(object);
                } else {
                    handleEventRsvp(object);
                }

                String msg = object.mResponse.errorString;
                // A null error string falls back to the generic message so the toast always has
                // text.
                if (msg == null)
                    msg = ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext().getString(R.string.EXP_MALFORMED_URL);

                showToastOnMainThread(msg);
            }
            break;

            case 132: {
                // restore the push notification setting that could not be saved
                SharedPreferences preferences = SettingPreferencesUtility.INSTANCE.get((Context) EngageApp.baseAppIntsance.get());
                // The stored value already holds the user's new choice, so writing its inverse
                // brings back the previous setting.
                boolean isPushEnabled = preferences.getBoolean("push_notification_pref", true);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("push_notification_pref", !isPushEnabled);
                editor.commit();
            }
            break;

            case 134: {
                AnalyticsUtility.sendEventOnScreen("a_invite", "invite", "server_response_failure", "invite_coworkers_failure");
                if (object.extraInfo != null)
                    showToastResource(R.string.EXP_MALFORMED_URL);
                // When the error carries invitation_privacy, the value is kept both in memory and
                // in PULSE_PREF so that later screens use the server's setting.
                if (object.mResponse.response.containsKey("error")) {
                    HashMap error = (HashMap) object.mResponse.response.get("error");
                    if (error != null && error.containsKey("invitation_privacy")) {
                        Engage.inviteOtherEmployeesAccess = androidx.appcompat.view.a_2.a(MapStringAppender.appendMapValueWithSuffix(error, "invitation_privacy", new StringBuilder(), ""), "");
                        ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext().getSharedPreferences(
                                Constants.PULSE_PREF, Context.MODE_PRIVATE).edit()
                                .putString("invitation_privacy", Engage.inviteOtherEmployeesAccess).commit();
                    }
                }
            }
            break;

            case 136:
            case 367: {
                HashMap response = object.mResponse.response;
                // On FEED_FLAGGED, the status is copied to the top level of the response so later
                // handling of this transaction can read it without unpacking "error".
                if (response != null && response.containsKey("error") && response.get("error") != null) {
                    HashMap error = (HashMap) response.get("error");
                    if (error.get("status") != null && error.get("status").equals("FEED_FLAGGED")) {
                        object.mResponse.response.put("status", error.get("status"));
                        String[] requestParam = object.requestParam;
                        // requestParam[0] carries the feed id. The feed is removed from the main
                        // cache and, when it belongs to a conversation, from that project's feed
                        // list as well.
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
                // A to-do created locally is removed from both the master map (by id) and the
                // pending list (by object).
                if (object.extraInfo instanceof ToDoItem) {
                    MModel toDoItem = (ToDoItem) object.extraInfo;
                    ToDosCache.masterToDos.remove(toDoItem.id);
                    ToDosCache.pendingToDos.remove(toDoItem);
                }
                showErrorToast(object);
            }
            break;

            case 216: {
                // The request params are read by position. Index 1 "true" marks a direct message.
                // Otherwise index 2 "true" marks a team feed whose conversation id is at index 3,
                // and index 4 "true" marks a colleague-profile feed.
                String[] requestParam = object.requestParam;
                String requestID = requestParam[1];

                if (requestID.equals("true")) {
                    HashMap extraInfoMap = (HashMap) object.extraInfo;
                    DirectMessage dm = (DirectMessage) extraInfoMap.get("feed");
                    String prevMessage = (String) extraInfoMap.get("oldMessage");
                    // isEdited and oldMessage carry the values from before the edit, so applying
                    // them undoes the change made locally when the edit was sent.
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
                            FeedsCache.getInstance().editFeed(feed, isEdited, feed.feedMessage);
                            MATeamsCache.getProject(convID).editProjectFeed(feed, isEdited, prevMessage);
                        }
                    } else if (requestParam[4].equals("true")) {
                        // A colleague feed counts as a wall post when it was addressed to the
                        // profile currently being viewed.
                        boolean isWall = feed.toUserId.equals(ColleagueProfileView.felixId);
                        FeedsCache.getInstance().editColleaguesFeed(feed, isEdited, isWall, prevMessage);
                    } else if (feed != null) {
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

            case 219: {
                HashMap extraInfoMap = (HashMap) object.extraInfo;
                Comment comment = (Comment) extraInfoMap.get("comment");
                String prevMessage = (String) extraInfoMap.get("oldMessage");
                boolean isEdited = (Boolean) extraInfoMap.get("isEdited");
                // Nothing is undone unless both the edited comment and its previous text are
                // present.
                if (comment != null && prevMessage != null) {
                    String feedID = object.requestParam[1];
                    Feed feed = FeedsCache.getInstance().getFeed(feedID);
                    // A parentID of "-1" marks a top-level comment. When its feed is not cached,
                    // the comment is looked up in the temporary comment list.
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
                        // A reply is restored inside its parent's childCommentList. The parent
                        // comes from the cached feed when there is one, otherwise from the
                        // temporary comment list.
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

            case 220: {
                HashMap extraInfoMap = (HashMap) object.extraInfo;
                DirectMessage feed = (DirectMessage) extraInfoMap.get("directMessage");
                Comment dummyComment = (Comment) extraInfoMap.get("tempComment");
                // selectedColleagueList is a comma-separated string of user ids, the colleagues
                // whose addition to the direct message failed.
                String selectedColleagueList = (String) extraInfoMap.get("selectedColleagueList");

                // The placeholder comment added for this direct message is taken out before the
                // recipient lists are rolled back.
                if (dummyComment != null) {
                    if (feed.comments.contains(dummyComment)) {
                        feed.comments.remove(dummyComment.id);
                        feed.updateProperties();
                    }
                }

                ArrayList allColleagueList = feed.toUsers;

                Vector selectedColleagueVector = Utility.decodeString(selectedColleagueList, ",");

                // Each failed id removes at most one display name: the inner loop stops at the
                // first recipient whose id matches.
                for (int i = 0; i < selectedColleagueVector.size(); i++) {
                    for (int j = 0; j < allColleagueList.size(); j++) {
                        EngageUser client = (EngageUser) allColleagueList.get(j);

                        if (client.id.equals(selectedColleagueVector.get(i).toString())) {
                            feed.removeNameFromUserNameList(client.name);
                            break;
                        }
                    }
                }
                // Ids are removed in one call using the same comma-separated string, after the
                // names have been removed.
                feed.removeIdFromUserIDList(selectedColleagueList);

                showErrorToast(object);
            }
            break;

            case 256: {
                handleOCColleagues(object);
            }
            break;

            case 257: {
                AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "new_conversation", "server_response_failure", "new_conv_private_send_failure");
            }
            break;

            case 261:
            case 335: {
                // Same invitation_privacy refresh as above. extraInfo is an int here, where 0
                // selects the private-conversation analytics event and any other value the team
                // event.
                if (object.mResponse.response.containsKey("error")) {
                    HashMap error = (HashMap) object.mResponse.response.get("error");
                    if (error != null && error.containsKey("invitation_privacy")) {
                        Engage.inviteOtherEmployeesAccess = androidx.appcompat.view.a_2.a(MapStringAppender.appendMapValueWithSuffix(error, "invitation_privacy", new StringBuilder(), ""), "");
                        ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext().getSharedPreferences(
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

            case 267: {
                showErrorToast(object);
                // Same invitation_privacy refresh, after the error toast has already been shown.
                if (object.mResponse.response.containsKey("error")) {
                    HashMap error = (HashMap) object.mResponse.response.get("error");
                    if (error != null && error.containsKey("invitation_privacy")) {
                        Engage.inviteOtherEmployeesAccess = androidx.appcompat.view.a_2.a(MapStringAppender.appendMapValueWithSuffix(error, "invitation_privacy", new StringBuilder(), ""), "");
                        ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext().getSharedPreferences(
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

            case 277:
            case 278:
            case 382: {
                // extraInfo is the parent folder id. The folder is looked up in the master docs
                // list first, then in the search results.
                String parentDocID = (String) object.extraInfo;
                if (parentDocID != null) {
                    MFolder parentFolder = (MFolder) DocsCache.masterDocsList.get(parentDocID);
                    if (parentFolder == null) {
                        parentFolder = (MFolder) DocsCache.searchDocsList.getElement(parentDocID);
                    }

                    if (parentFolder != null) parentFolder.requestStatus = 3;

                    // For the root id "0", an "Offline Files" folder is attached under the root
                    // and registered in masterDocsList under its own name.
                    if (parentDocID.equalsIgnoreCase("0")) {
                        AdvancedDocument customFolder = new MFolder("Offline Files", "Offline Files", "Y");
                        customFolder.parentDocID = "0";
                        parentFolder.folders.add(customFolder);
                        DocsCache.masterDocsList.put("Offline Files", customFolder);
                    }
                }
            }
            break;

            case 279:
            case 280: {
                String statusStr = "";
                if (object.mResponse.response.containsKey("error")) {
                    StringBuilder stringBuilder = android.support.v4.media.g.a("");
                    statusStr = CacheIntentUtils.appendMapValue((HashMap) object.mResponse.response.get("error"), "status", stringBuilder);
                }
                if (statusStr != null && statusStr.trim().length() != 0 && statusStr.equals("INVALID_MESSAGE")) {
                    // requestParams holds the message id at index 0 and the conversation id at
                    // index 1.
                    String[] requestParams = (String[]) object.extraInfo;
                    if (requestParams.length != 0) {
                        String conversationID = requestParams[1];
                        String messageID = requestParams[0];
                        MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationID);

                        if (conv != null) {
                            MMessage engageMessage = (EngageMMessage) conv.getMessageById(messageID);
                            // The server rejected only this message, and it is at least 7000 ms
                            // old, so it is treated as removed on the server. The status is
                            // rewritten to MSG_DELETED and the message is dropped from memory and
                            // from the database. For example, a message stamped 8000 ms before
                            // this failure is removed; one stamped 5000 ms before is kept.
                            if (engageMessage != null && System.currentTimeMillis() - engageMessage.dateTime >= 7000L) {
                                ((HashMap) object.mResponse.response.get("error")).put("status", "MSG_DELETED");
                                conv.convers.remove(messageID);

                                // When the removed message was the conversation's last message,
                                // the previous one becomes the last message. This only happens
                                // while more than one message remains.
                                if (((MModel) conv.lastMessage).id.equals(messageID) && conv.convers.size() > 1) {
                                    conv.lastMessage = (MMessage) PreferenceHtmlUtils.getFromEnd(conv.convers, 1);
                                }
                                MAConversationCache.getInstance().cleanMessageFromDB(conversationID, messageID);
                            }
                            // extraInfo changes here from the String[] of request params to the
                            // message itself, so anything that reads it after this method receives
                            // the message object.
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

            case 285: {
                // A failed message delete is undone by clearing the message's delete flag. Chat
                // settings in the error map are then saved to PULSE_PREF, and commit() writes them
                // at once.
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
                        HashMap map1 = (HashMap) object.mResponse.response.get("error");
                        SharedPreferences.Editor edt = ((EngageApp) EngageApp.baseAppIntsance.get()).getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit();
                        if (map1.containsKey("private_chat_setting")) {
                            Engage.privateChatSettings = MapStringAppender.appendMapValueWithSuffix(map1, "private_chat_setting", new StringBuilder(), "");
                            edt.putString("private_chat_setting", Engage.privateChatSettings);
                        }
                        if (map1.containsKey("team_chat_setting")) {
                            Engage.teamChatSettings = MapStringAppender.appendMapValueWithSuffix(map1, "team_chat_setting", new StringBuilder(), "");
                            edt.putString("team_chat_setting", Engage.teamChatSettings);
                        }

                        edt.commit();
                    }
                }
            }
            break;

            case 286: {
                // A failed unmute leaves the conversation muted again, with no end time.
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
                // A failed mute leaves the conversation unmuted again, with no end time.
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

            case 294:
            case 296: {
                // A failed search empties the earlier results so that stale posts are not shown.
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

            case 323: {
                // For a failed reply, the placeholder is removed from the parent comment's child
                // list only. The feed itself is not touched.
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

            case 332: {
                // A failed poll edit puts back the earlier text, close time and comment
                // permission. The permission is true only when the earlier value equals "YES",
                // ignoring case.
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

            // The invite state on the user is set to 3 before any message is built. An empty error
            // string falls back to the generic message, just as a null one does.
            case 336: {
                ((EngageUser) object.extraInfo).inviteRequestSent = 3;
                if (object.mResponse.response.containsKey("error")) {
                    HashMap error = (HashMap) object.mResponse.response.get("error");
                    if (error != null && error.containsKey("invitation_privacy")) {
                        Engage.inviteOtherEmployeesAccess = androidx.appcompat.view.a_2.a(MapStringAppender.appendMapValueWithSuffix(error, "invitation_privacy", new StringBuilder(), ""), "");
                        ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext().getSharedPreferences(
                                Constants.PULSE_PREF, Context.MODE_PRIVATE).edit()
                                .putString("invitation_privacy", Engage.inviteOtherEmployeesAccess).commit();
                    }
                }
                String msg = object.mResponse.errorString;
                if (msg == null || msg.isEmpty())
                    msg = ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext().getString(R.string.EXP_MALFORMED_URL);

                showToastOnMainThread(msg);
            }
            break;

            case 340: {
                showErrorToast(object);
                // When isDraft is true, the draft named by draftID is removed after the error
                // toast.
                HashMap map2 = (HashMap) object.extraInfo;
                boolean isEdit = (Boolean) map2.get("isDraft");
                String draftID = MapStringAppender.appendMapValueWithSuffix(map2, "draftID", new StringBuilder(), "");
                if (isEdit) {
                    removeDraftPost(draftID);
                }
            }
            break;

            case 342: {
                // A failed reaction removal is undone by setting the flag again and adding one
                // back to the counter. This is the inverse of the reaction-failure case above.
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

            case 351: {
                // Same rollback for a comment whose reaction removal failed; "ALL" again maps to a
                // plain Like.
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

            case 353: {
                // reqParams holds the message id list at index 0, the conversation id at index 1
                // and the favorite flag ("true"/"false") at index 2.
                String[] reqParams = (String[]) object.extraInfo;
                if (reqParams != null && reqParams.length != 0) {
                    String conversationID = reqParams[1];
                    String favoriteFlag = reqParams[2];
                    String messageID = reqParams[0];
                    MConversation mConversation = MAConversationCache.getInstance().getConversationFromMaster(conversationID);
                    // Per-message results are only read when error_code is "200" and an error map
                    // is present. Any other failure takes the else branch, which restores every
                    // message in the request.
                    if (object.mResponse.response.containsKey("error_code") && object.mResponse.response.get("error_code").toString().equalsIgnoreCase("200") && object.mResponse.response.containsKey("error")) {
                        HashMap map1 = (HashMap) object.mResponse.response.get("error");
                        SharedPreferences.Editor edt = ((EngageApp) EngageApp.baseAppIntsance.get()).getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit();
                        if (map1.containsKey("private_chat_setting")) {
                            Engage.privateChatSettings = MapStringAppender.appendMapValueWithSuffix(map1, "private_chat_setting", new StringBuilder(), "");
                            edt.putString("private_chat_setting", Engage.privateChatSettings);
                        }
                        if (map1.containsKey("team_chat_setting")) {
                            Engage.teamChatSettings = MapStringAppender.appendMapValueWithSuffix(map1, "team_chat_setting", new StringBuilder(), "");
                            edt.putString("team_chat_setting", Engage.teamChatSettings);
                        }
                        if (map1.containsKey("user_type")) {
                            Engage.isAdmin = ((String) map1.get("user_type")).equals("S");
                            edt.putBoolean("user_type", Engage.isAdmin);
                        }
                        if (map1.containsKey("conv_creator") && mConversation != null) {
                            mConversation.creatorID = (String) map1.get("conv_creator");
                        }

                        edt.commit();

                        if (map1.containsKey("messages") && mConversation != null) {
                            ArrayList list = (ArrayList) map1.get("messages");
                            // messageID may hold several comma-separated ids. Each id starts out
                            // as "not sent"; an id is taken off this list only when the server
                            // names it with reason YNA.
                            ArrayList idNotSend = new ArrayList<>(Arrays.asList(messageID.split(",")));
                            boolean isDeletedMsgPresent = false;
                            for (int i = 0; i < list.size(); i++) {
                                HashMap msgObj = (HashMap) list.get(i);
                                String id = MapStringAppender.appendMapValueWithSuffix(msgObj, "id", new StringBuilder(), "");
                                String reason = (String) msgObj.get("reason");
                                MMessage mMessage = mConversation.getMessageById(id);
                                // A YNA entry means the message still exists, so its delete flag
                                // is cleared and the message stays in the conversation.
                                if (mMessage != null && reason != null && reason.length() != 0 && reason.equalsIgnoreCase("YNA")) {
                                    mMessage.isDeleted = false;
                                    idNotSend.remove(mMessage.id);
                                    isDeletedMsgPresent = true;
                                }
                            }
                            // Every id still in idNotSend is removed locally, and the last message
                            // moves back by one when more than one message remains. The database
                            // cleanup runs on a background thread.
                            for (int i = 0; i < idNotSend.size(); i++) {
                                MMessage mMessage = (EngageMMessage) mConversation.getMessageById((String) idNotSend.get(i));
                                if (mMessage != null) {
                                    mMessage.isDeleted = true;
                                    mConversation.convers.remove(idNotSend.get(i));
                                    if (((MModel) mConversation.lastMessage).id.equals(idNotSend.get(i)) && mConversation.convers.size() > 1) {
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
                            // The error text depends on counts. With ids "a,b,c" and one YNA
                            // entry, 1 < 3 gives "some messages"; with three entries it gives "all
                            // messages".
                            if (favoriteFlag.equalsIgnoreCase("false") && isDeletedMsgPresent) {
                                String[] multipleMessageID = messageID.split(",");
                                if (list.size() < multipleMessageID.length) {
                                    object.mResponse.errorString = ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext().getString(R.string.not_authorized_for_some_messages);
                                } else {
                                    object.mResponse.errorString = ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext().getString(R.string.not_authorized_for_all_messages);
                                }
                            }
                        } else if (favoriteFlag.equalsIgnoreCase("true") && map1.containsKey("reason") && map1.get("reason").toString().equalsIgnoreCase("YNA")) {
                            object.mResponse.errorString = ((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext().getString(R.string.not_authorized_for_all_messages);
                        }
                    } else if (mConversation != null) {
                        // On a plain failure nothing was removed, so every message named in the
                        // request gets its delete flag cleared.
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

            case 533: {
                // A failed unpin marks the note as pinned again.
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

            case 534: {
                // A failed pin marks the note as unpinned. It is put at the front of pinnedNotes
                // only when that list already has entries.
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

            case 563: {
                // The pin flag of the gallery item is flipped back to its value from before the
                // request.
                HashMap extraInfoMap = (HashMap) object.extraInfo;
                if (extraInfoMap != null) {
                    String documentID = (String) extraInfoMap.get("documentID");
                    MediaGalleryItem item = (MediaGalleryItem) Cache.mediaGalleryMasterList.get(documentID);
                    item.isPinned = !item.isPinned;
                }
            }
            break;

            case 579: {
                if (object.extraInfo != null) {
                    String trackerId = (String) object.extraInfo;
                    TrackerModel model = (TrackerModel) Cache.masterTracker.get(trackerId);
                    if (model != null) {
                        // The earlier pin toggle is undone. The pinned list is changed first,
                        // based on the current flag, and the flag is flipped afterwards.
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

            case 582: {
                if (object.extraInfo != null) {
                    // A status that failed to save is kept in the recent list, with no duplicate
                    // added.
                    CustomStatusModel customStatusModel = (CustomStatusModel) object.extraInfo;
                    if (!Cache.recentStatus.contains(customStatusModel)) {
                        Cache.recentStatus.add(customStatusModel);
                    }
                }
            }
            break;

            case 586: {
                if (object.extraInfo != null) {
                    // The comment order sent to the server is replaced by the opposite value,
                    // which was the setting before the change, and it is then saved.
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

            case 587: {
                String[] requestParam = object.requestParam;
                if (requestParam != null) {
                    // The unread-feed display setting goes back to the value other than the one
                    // that was requested.
                    if (requestParam[0].equals("ALL_PRIMARY_SECONDARY_FEEDS"))
                        ConfigurationCache.unreadFeedAppear = "ALL_PRIMARY_FEEDS";
                    else
                        ConfigurationCache.unreadFeedAppear = "ALL_PRIMARY_SECONDARY_FEEDS";

                    if (BaseActivity.getBaseInstance() != null)
                        ConfigurationPreferencesManager.getInstance((Context) BaseActivity.getBaseInstance().get()).setValue("comments_order", Engage.commentsOrder);
                }
            }
            break;

            case 593:
            case 599:
                Cache.forceRefreshLearnList = true;
                break;

            case 595:
                Cache.isCatlogParse = true;
                break;

            case 616: {
                // Any partly set up alert post is dropped so the next attempt starts empty.
                Cache.currentAlertPostDetails = new HashMap<>();
                Cache.alertPostID = "";
            }
            break;

            case 626:
            case 627: {
                // A failed vote is rolled back. lastVote is the vote held before the request and
                // becomes the self vote again.
                Object obj = object.extraInfo;
                if (obj != null && obj instanceof HashMap) {
                    HashMap map = (HashMap) obj;
                    ReviewsModel model = (ReviewsModel) map.get("model");
                    String lastVote = map.get("lastVote").toString();
                    model.setSelfVote(lastVote);
                    if (object.requestType == 626) {
                        // When an earlier vote existed, its counter gets one back. The other
                        // counter drops by one but is kept at or above 0; for example, an upvote
                        // count of 1 goes to 0 and a count of 0 stays 0.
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

            case 628:
            case 629: {
                // A failed vote removal is undone by adding one back to the counter the vote was
                // removed from.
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

            case 635:
            case 636: {
                // Same rollback as for reviews, applied to answer votes.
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

            case 637:
            case 638: {
                // Same rollback as for review vote removal, applied to answer votes.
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
        // This runs after the switch for every request type, so message requests reach
        // handleSpecialRequest whatever case handled them above.
        if (Utility.isHttpMsgRequest(object.requestType)) {
            handleSpecialRequest(object);
        }

        Log.d("HttpResponseHandler","handleErrors() : END");
    }
}
