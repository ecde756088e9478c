package com.ms.engage.utils;

import android.content.Context;
import android.util.Log;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;

/**
 * Static helpers that each build one Transaction and add it to the TransactionQManager queue. None
 * of them waits for a reply; results arrive through the handler and listener passed into the
 * Transaction.
 */
public class RequestUtility {
	/**
	 * Request types come in pairs per filter: 337/338 pinned, 521/522 approvals, 463/465 archived
	 * and 462/464 drafts. Any other type falls back to the pinned filter and never adds an offset
	 * to the URL.
	 */
	public static void sendDMWatchedFeedRequest(ICacheModifiedListener iCacheModifiedListener, Context context, int requestType) {
			// Only Engage.completeUrl is checked, but the URL itself is built from
			// Constants.JSON_GET_URL. When completeUrl is null, nothing is queued and the listener
			// is not called.
			String strurl= Engage.completeUrl;
			if(strurl != null) {
				String strUrl = Constants.JSON_GET_URL;
				int nextOffset = 0;
				strUrl = strUrl + "feeds/direct_messages.json?all_comments=" + "N";
				// The second request type of each pair reloads from the start, without an offset
				if (requestType == 337 || requestType == 338) {
					strUrl = strUrl + "&filter=P";
					nextOffset = FeedsCache.pinnedDirectMessagesList.size();
					// The URL gets an offset only for the first type of the pair and only when
					// more than one feed is cached. For example, with 20 pinned feeds and type 337
					// it gains "&updated_from=<updatedAt of item 19>&offset=20". With 0 or 1
					// cached feeds it stays unpaged.
					if (nextOffset != 0 && requestType != 338 && nextOffset > 1) {
						String lastFeedUpdatedAt = ((Feed) FeedsCache.pinnedDirectMessagesList.get(nextOffset - 1)).updatedAt;
						strUrl = strUrl + "&updated_from=" + lastFeedUpdatedAt + "&offset=" + nextOffset;
					}
				} else if (requestType == 521 || requestType == 522) {
					strUrl = strUrl + "&filter=AR";
					nextOffset = FeedsCache.approvalsDirectMessagesList.size();
					if (nextOffset != 0 && requestType != 522 && nextOffset > 1) {
						String lastFeedUpdatedAt = ((Feed) FeedsCache.approvalsDirectMessagesList.get(nextOffset - 1)).updatedAt;
						strUrl = strUrl + "&updated_from=" + lastFeedUpdatedAt + "&offset=" + nextOffset;
					}
				} else if (requestType == 463 || requestType == 465) {
					strUrl = strUrl + "&filter=R";
					nextOffset = FeedsCache.archivedDirectMessagesList.size();
					if (nextOffset != 0 && requestType != 465 && nextOffset > 1) {
						String lastFeedUpdatedAt = ((Feed) FeedsCache.archivedDirectMessagesList.get(nextOffset - 1)).updatedAt;
						strUrl = strUrl + "&updated_from=" + lastFeedUpdatedAt + "&offset=" + nextOffset;
					}
				} else if (requestType == 462 || requestType == 464) {
					strUrl = strUrl + "&filter=D";
					nextOffset = FeedsCache.draftDirectMessagesList.size();
					if (nextOffset != 0 && requestType != 464 && nextOffset > 1) {
						String lastFeedUpdatedAt = ((Feed) FeedsCache.draftDirectMessagesList.get(nextOffset - 1)).updatedAt;
						strUrl = strUrl + "&updated_from=" + lastFeedUpdatedAt + "&offset=" + nextOffset;
					}
				} else {
					strUrl = strUrl + "&filter=P";
					nextOffset = FeedsCache.pinnedDirectMessagesList.size();
				}
				// This is the cached list size even when the URL carries no offset, so params and
				// URL can disagree for the reload types.
				String nextOffsetStr = "" + nextOffset;
				String strpublicMessage = "2";
				String isTeam = "";
				String isSync = "Y";

				// Params are positional: session, offset, page size 20, message kind "2", empty
				// team and sync "Y". Keep this order when adding fields.
				String[] params = new String[]{Engage.sessionId, nextOffsetStr, "20", strpublicMessage, isTeam, isSync};
				Transaction objTrans;
				objTrans = new Transaction(1, "GET", strUrl, Utility.getCookie(), requestType, params, Cache.responseHandler, iCacheModifiedListener, null, 1);
				TransactionQManager.getInstance().addRoRToQueue(objTrans);
			}
	}
    public static void sendDeactivateUserRequest(String mUserIds, ICacheModifiedListener iCacheModifiedListener) {
        String userURLLabel = "users/change_user_state.json?user_ids=";
        // The ids go into the query string as given, so the caller must pass them already joined.
        // The state is fixed to "S". The same id string is also the transaction tag.
        String url = Constants.JSON_GET_URL + userURLLabel + mUserIds + "&new_state=" + "S";
        Transaction objTrans;
        objTrans = new Transaction(1, "PUT", url, Utility.getCookie(), 282, new String[0], Cache.responseHandler, iCacheModifiedListener,mUserIds, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDeclineStoryRequest(ICacheModifiedListener iCacheModifiedListener, String sID) {
        String[] params = new String[]{sID};
        String url = Constants.JSON_GET_URL + "v2/story_collection_requests/decline_story_request.json";
        Transaction objTrans;
        objTrans = new Transaction(1, "POST", url, Utility.getCookie(), 573, params, Cache.responseHandler, iCacheModifiedListener, sID, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDeleteAllNotifications(ICacheModifiedListener iCacheModifiedListener) {
        String nitificationURL = "users/notifications/delete_all.json";
        String url = Constants.JSON_GET_URL+ nitificationURL;
        Transaction objTrans;
        objTrans = new Transaction(1, "DELETE", url, Utility.getCookie(), 592, null, Cache.responseHandler, iCacheModifiedListener,null, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);

    }


    public static void sendDeleteCommentRequest(Comment deletedComment, ICacheModifiedListener iCacheModifiedListener, String strCount) {
        String url = Constants.JSON_GET_URL+ Constants.JSON_COMMENT_URL+deletedComment.id+ ".json";
        // Positional order is option id, count, then parent id.
        String[] params = new String[] {deletedComment.optionID, strCount, deletedComment.parentID};
        Transaction objTrans;
        objTrans = new Transaction(1, "DELETE", url, Utility.getCookie(), 9, params, Cache.responseHandler, iCacheModifiedListener, deletedComment.id, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDeleteConversationMessageRequest(String teamID, String msgID,
                                                            ICacheModifiedListener iCacheModifiedListener) {
        String strurl= Constants.JSON_GET_URL;
        // In Java a null base would be concatenated as the text "null". The check skips queuing
        // instead, with no callback.
        if(strurl != null) {
            String[] params = new String[] {msgID, teamID};
            String url = Constants.JSON_GET_URL + "conversations/" + teamID + "/delete_conv_msg.json";
            Transaction objTrans;
            // The same params array is passed both as request params and as the transaction tag.
            objTrans = new Transaction(1, "POST", url, Utility.getCookie(), 285, params, Utility.getresponseHandler(), iCacheModifiedListener, params, 1);
            TransactionQManager.getInstance().addRoRToQueue(objTrans);
        }
    }

    public static void sendDeleteConversationMultipleMessageRequest(String teamID, String messageIDs, boolean isDeleteLocal, ICacheModifiedListener iCacheModifiedListener) {
        String strurl = Constants.JSON_GET_URL;
        if (strurl != null) {
            // The flag travels as the text "true" or "false".
            String[] params = new String[]{messageIDs, teamID, (isDeleteLocal ? "true" : "false")};
            String url = Constants.JSON_GET_URL + "conversations/" + teamID + "/delete_conv_msgs.json";
            Transaction objTrans;
            objTrans = new Transaction(1, "POST", url, Utility.getCookie(), 353, params, Utility.getresponseHandler(), iCacheModifiedListener, params, 1);
            TransactionQManager.getInstance().addRoRToQueue(objTrans);
        }
    }

    public static void sendDeleteConversationRequest(String teamID, ICacheModifiedListener iCacheModifiedListener, IHttpTransactionListener iHttpTransactionListener) {
        String url = Constants.JSON_GET_URL + "teams/" + teamID + ".json";

        Transaction objTrans;
        // This one replies to the caller's transaction listener instead of Cache.responseHandler.
        objTrans = new Transaction(1, "DELETE", url, Utility.getCookie(), 283, new String[0], iHttpTransactionListener, iCacheModifiedListener, teamID, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDeleteFeedRequest(Feed deletedFeed, final String strCount, ICacheModifiedListener iCacheModifiedListener) {
        String url = Constants.JSON_GET_URL+Constants.JSON_FEEDS+deletedFeed.feedId+".json";
        String[] params = new String[] {strCount};
        Transaction objTrans;
        objTrans = new Transaction(1, "DELETE", url, Utility.getCookie(), 7, params, Cache.responseHandler, iCacheModifiedListener, deletedFeed.feedId, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }
    public static void sendDeleteFolderFileRequest(ICacheModifiedListener iCacheModifiedListener, String elementId, boolean isFolder) {
        String strBaseUrl = Constants.JSON_GET_URL;
        String url = "";
        Transaction objTrans;
        if(isFolder) {
            url = strBaseUrl + "folders/" + elementId + ".json";
        } else {
            url = strBaseUrl + "files/" + elementId + ".json";
        }

        // Folders and files share request type 368. The element id is only in params, and the tag
        // is null.
        objTrans = new Transaction(1, "DELETE", url, Utility.getCookie(), 368, new String[]{elementId}, Cache.responseHandler, iCacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDeleteNotification(ICacheModifiedListener iCacheModifiedListener, EngageNotification notification, int position) {
        String nitificationURL = "users/notifications/";
        String url = Constants.JSON_GET_URL + nitificationURL + notification.id + ".json";
        Transaction objTrans;
        // The notification and its list position travel in extraInfo, not in params or the tag.
        objTrans = new Transaction(1, "DELETE", url, Utility.getCookie(), 413, null, Cache.responseHandler, iCacheModifiedListener, null, 1);
        HashMap<String,Object> extraInfo = new HashMap<String,Object>();
        extraInfo.put("notification", notification);
        extraInfo.put("position",position);

        objTrans.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDeletePost(ICacheModifiedListener iCacheModifiedListener, String postID, Context applicationContext, boolean isWiki, String feedrefID, String mProjectID) {
        // When offline, nothing is queued and the listener is not told.
        if (Utility.isNetworkAvailable(applicationContext)) {
            // The wiki URL is the default and is replaced by the posts URL when isWiki is false.
            String url = Constants.JSON_GET_URL+ "v2/wikis/"+postID+ ".json";
            if(!isWiki){
                url = Constants.JSON_GET_URL+ "posts/"+postID+ ".json";
            }
            Transaction objTrans = new Transaction(1, "DELETE", url, Utility.getCookie(), 387, null, Cache.responseHandler, iCacheModifiedListener, postID, 1);
            HashMap<String,Object> extraInfo = new HashMap<String,Object>();
            extraInfo.put("postID", postID);
            extraInfo.put("feedID", feedrefID);
            extraInfo.put("projectID",mProjectID);
            objTrans.extraInfo = extraInfo;
            TransactionQManager.getInstance().addRoRToQueue(objTrans);
        }
    }

    public static void sendDeviceWipedOut(ICacheModifiedListener iCacheModifiedListener, Context context, String accessToken, String refreshToken) {
        // This URL is built from the domain and host directly over https, not from
        // Constants.JSON_GET_URL.
        String url = "https://" + Engage.domain + "." + Engage.url + "/api/access.json";
        String deviceId = Utility.getDeviceId(context);

        String[] params = new String[]{deviceId, accessToken, refreshToken};
        Transaction objTrans;
        objTrans = new Transaction(1, "PUT", url, Utility.getCookie(), 57, params, Utility.getresponseHandler(), iCacheModifiedListener, null, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDirectMessageRequest(String strMessage, String groupID, ArrayList<EngageUser> arrayList, String title, String allowComment, String time, boolean asDraft, ICacheModifiedListener iCacheModifiedListener, String wikiID, boolean extraFields) {
        String strDraft = "";
        String idsList = "";
        StringBuffer ids = new StringBuffer();
        // Recipient ids are joined with ":" and the trailing colon is cut. Users 5 and 7 give
        // "5:7". An empty list gives "".
        for (int i = 0; i < arrayList.size(); i++) {
            ids.append(arrayList.get(i).id);
            ids.append(":");
        }
        idsList = ids.toString();
        if(!idsList.isEmpty())
        {
            idsList = idsList.substring(0, idsList.length()-1);
        }
        if (asDraft) strDraft = "Draft";
        Transaction objTrans;
        String tempFeedID = groupID;

        String strFTypePublicMessage = "direct";
        wikiID = wikiID != null ? wikiID : "";
        // On servers failing this version check, hasPriority is sent as "". Otherwise extraFields
        // is sent as "true" or "false".
        boolean enableDMPriority = Utility.isServerVersion13_1(((EngageApp) EngageApp.baseAppIntsance.get()).getApplicationContext());
        String hasPriority = enableDMPriority ? String.valueOf(extraFields) : "";
        // Nine positional params. The draft marker is "Draft" or "".
        String[] params = new String[]{strMessage, idsList, strFTypePublicMessage, title, allowComment, time, strDraft, wikiID, hasPriority};
        // An existing draft id is updated with PUT on its own URL. Any other group id creates a
        // message with POST. Both use request type 42.
        if (FeedsCache.isDraftFeedID(groupID))
        {
                String url = Constants.JSON_GET_URL + "feeds/direct_messages/" + groupID + "/send_or_draft_msg.json";
                objTrans = new Transaction(1, "PUT", url, Utility.getCookie(), 42, params, Cache.responseHandler, iCacheModifiedListener, null, 1);
        }
        else
        {
            String url = Constants.JSON_GET_URL + "feeds/direct_messages.json";
            objTrans = new Transaction(1, "POST", url, Utility.getCookie(), 42, params, Cache.responseHandler, iCacheModifiedListener, null, 1);
        }

        HashMap<String,Object> extraInfo = new HashMap<String,Object>();
        // The original groupID is kept under tempFeedId, because the server reply carries its own
        // feed id.
        extraInfo.put("tempFeedId",tempFeedID);
        extraInfo.put("isDraft",asDraft);
        Log.d("RequestUtility","sendDMasDraft::"+asDraft);
        objTrans.extraInfo = extraInfo;
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

	public static void sendDiscardDraftWikiRequest(ICacheModifiedListener iCacheModifiedListener, String wikiIDRef) {
		String[] params = new String[] {Engage.sessionId};
		String url = Constants.JSON_GET_URL + "wikis/" + wikiIDRef+ "/discard_draft.json";
		Transaction objTrans;

		objTrans = new Transaction(1, "POST", url, Utility.getCookie(), 569, params,
				Cache.responseHandler, iCacheModifiedListener, wikiIDRef, 1);

		TransactionQManager.getInstance().addRoRToQueue(objTrans);
	}
    public static void sendDocDetailsRequest(String documentId, String projectId, ICacheModifiedListener iCacheModifiedListener) {
        String url = Constants.JSON_GET_URL + "files/"+documentId+".json";
        String[] params = new String[] {Engage.sessionId, documentId, projectId};
        Transaction objTrans;
        objTrans = new Transaction(1, "GET", url, Utility.getCookie(), 124, params, Cache.responseHandler, iCacheModifiedListener, documentId, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDocFolderRequestWithTeamID(ICacheModifiedListener iCacheModifiedListener, String teamID, Context context) {
        String url = Constants.JSON_GET_URL + "folders/" + teamID + "/files.json?include_folders=1&list_view=1&order_by=updated_at&order=desc";
        Transaction objTrans;
        objTrans = new Transaction(1, "GET", url, Utility.getCookie(), 278, new String[0], Cache.responseHandler, iCacheModifiedListener, teamID, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDocMetaDataDetailsRequest(String url, String strFullURL, ICacheModifiedListener iCacheModifiedListener) {
        String strUrl = Constants.JSON_GET_URL + "files/" + url + ".json?with_subfield=true";
        Transaction objTrans;
        objTrans = new Transaction(1, "GET", strUrl, Utility.getCookie(), 86, new String[0], Cache.responseHandler, iCacheModifiedListener, url, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }

    public static void sendDocumentComment(ICacheModifiedListener iCacheModifiedListener, String fileID, String spannedMsg, String message, String taggedUsers, Comment comment, Comment parent, Context context) {
        if (Utility.isNetworkAvailable(context)) {

            String strUrl = Constants.JSON_GET_URL+ "files/"+fileID+ "/comments.json";

            // A null message is sent as a JSON array holding one empty string.
            if (message == null) {
                message = "[\"\"]";
            }
            String strAttachment = "";
            int requestType = 33;
            // Tagged users switch the request type from 33 to 323 and are sent in the attachment
            // slot.
            if (taggedUsers != null && !taggedUsers.isEmpty()) {
                strAttachment = taggedUsers;
                requestType = 323;
            }

            // Only the first gif is sent. Unlike the edit paths, comment and its gifList are used
            // without a null check.
            String gifData = comment.gifList.isEmpty() ? "" : (String) comment.gifList.get(0);

            String[] params = new String[] {message, spannedMsg, strAttachment, gifData};
            Transaction objTrans;
            objTrans = new Transaction(1, "POST", strUrl, Utility.getCookie(), requestType, params, Cache.responseHandler, iCacheModifiedListener, fileID, 1);
            HashMap<String,Object> extraInfo = new HashMap<String,Object>();
            extraInfo.put("dummyComment", comment);
            extraInfo.put("parentComment", parent);
            objTrans.extraInfo = extraInfo;
            TransactionQManager.getInstance().addRoRToQueue(objTrans);
        }
    }

    public static void sendDocumentFeedRequest(ICacheModifiedListener iCacheModifiedListener, int startindex, Context context, String date_for_doc) {
        String Url = Engage.completeUrl;
        if (Url != null) {
            String strUrl = Constants.JSON_GET_URL;
            strUrl = strUrl + "files/get_document_feeds.json?all_comments=" + "N";

            // The first page (index 0) omits offset and updated_from. Later pages send both, with
            // date_for_doc as the anchor.
            if (startindex != 0) {
                strUrl = strUrl + "&offset=" + startindex + "&updated_from=" + date_for_doc;
            }

            String nextOffsetStr = "" + startindex;
            String strpublicMessage = "2";
            String isTeam = "";
            String isSync = "Y";
            String[] params = new String[]{Engage.sessionId, nextOffsetStr, "20", strpublicMessage, isTeam, isSync};
            Transaction objTrans;
            objTrans = new Transaction(1, "GET", strUrl, Utility.getCookie(), 119, params, Cache.responseHandler, iCacheModifiedListener,null, 1);
            TransactionQManager.getInstance().addRoRToQueue(objTrans);
        }
    }

    public static void sendDownvoteMembersRequest(ICacheModifiedListener iCacheModifiedListener, String commentId, Object obj) {
        // The shared like list is cleared before the null check, so it is emptied even when no
        // request is sent.
        Cache.likeList.clear();
        String addUrl="";
        if(commentId != null)
        {
            addUrl = Constants.JSON_GET_URL + "comments/" + commentId + "/dislikes.json";
        }
        // A null commentId leaves the URL empty, and nothing is queued. The constructor here takes
        // no trailing argument, unlike most calls in this class.
        if (addUrl.trim().length() != 0)
        {
            String strUrl = addUrl;
            Transaction objTrans;
            objTrans = new Transaction(1, "GET", strUrl, Utility.getCookie(), 320, new String[0], Cache.responseHandler, iCacheModifiedListener, obj);
            TransactionQManager.getInstance().addRoRToQueue(objTrans);
        }
    }

    public static void sendDownvoteRequest(ICacheModifiedListener iCacheModifiedListener, String commentId, Object obj) {
        String addUrl="";
        if(commentId != null)
        {
            addUrl=Constants.JSON_GET_URL+"comments/"+commentId+"/dislike.json";

        }
        if (addUrl.trim().length() != 0) {
            String strUrl = addUrl;
            Transaction objTrans;
            // Dislike is sent as a GET, not a POST or PUT.
            objTrans = new Transaction(1, "GET", strUrl, Utility.getCookie(), 319, new String[0], Cache.responseHandler, iCacheModifiedListener,obj);
            TransactionQManager.getInstance().addRoRToQueue(objTrans);

        }
    }

    public static void sendDraftPostRequest(ICacheModifiedListener _listener, int offset) {
        String[] params = new String[] {Engage.sessionId};
        String url = Constants.JSON_GET_URL + "posts/get_drafts.json?offset=" + offset;

        int requestType = 540;
        // Offset 0 is reported as 540 (first page) and any other offset as 541. The offset is also
        // the tag, boxed as an Integer.
        if (offset != 0) {
            requestType = 541;
        }

        Transaction objTransaction = new Transaction(1, "GET", url, Utility.getCookie(), requestType, params, Cache.responseHandler, _listener, Integer.valueOf(offset), 1);
        TransactionQManager.getInstance().addRoRToQueue(objTransaction);
    }
    public static void sendDuplicateWiki(ICacheModifiedListener iCacheModifiedListener, String feedRefId, Context context) {

        if (Utility.isNetworkAvailable(context)) {

            String[] params = new String[]{feedRefId};
            String url = Constants.JSON_GET_URL + "v2/wikis/create_duplicate_wiki.json";
            Transaction objTransaction = new Transaction(1, "POST", url, Utility.getCookie(), 393, params, Cache.responseHandler, iCacheModifiedListener, null, 1);
            // extraInfo here is the bare feed reference string, not a map as in the other senders.
            objTransaction.extraInfo = feedRefId;
            TransactionQManager.getInstance().addRoRToQueue(objTransaction);
        }
    }
	public static void sendEditCommentRequest(Comment editedComment, String fileId, String oldMessage, String message,
											  boolean isEdited, ICacheModifiedListener iCacheModifiedListener, String taggedUsers) {
		HashMap<String,Object> extraInfo = new HashMap<String,Object>();
		String strGif = "";
		// Only the first gif is sent. A null or empty list sends "".
		if(editedComment.gifList != null && !editedComment.gifList.isEmpty())
		{
			strGif = (String) editedComment.gifList.get(0);
		}
		String[] params;
		// Null tagged users are sent as "", so the array always has four entries.
		if(taggedUsers != null) {
			 params = new String[] {fileId, message, strGif, taggedUsers};
		} else {
			 params = new String[] {fileId, message, strGif, ""};
		}

		String url = Constants.JSON_GET_URL+ Constants.JSON_COMMENT_URL+editedComment.id+".json";
		Transaction objTrans;
		objTrans = new Transaction(1, "PUT", url, Utility.getCookie(), 219, params, Cache.responseHandler, iCacheModifiedListener, null, 1);
		extraInfo.put("comment", editedComment);
		extraInfo.put("oldMessage", oldMessage);
		extraInfo.put("isEdited", isEdited);
		objTrans.extraInfo = extraInfo;
		TransactionQManager.getInstance().addRoRToQueue(objTrans);
	}

	public static void sendEditFeedRequest(Feed editedFeed, String subject, String oldMessage, String message, String allowComments,
										   String scheduledTime, String location, boolean isEdited, ICacheModifiedListener iCacheModifiedListener, String taggedUser) {
		HashMap<String,Object> extraInfo = new HashMap<String,Object>();
		String strGif = "";
		if(editedFeed.gifList != null && !editedFeed.gifList.isEmpty())
		{
			strGif = (String) editedFeed.gifList.get(0);
		}

		String[] params;

		// taggedUser must not be null. Empty gives six params, otherwise a seventh is appended.
		if(taggedUser.isEmpty()) {
			params = new String[]{subject,message, allowComments, scheduledTime, location, strGif};
		} else {
			params = new String[]{subject, message, allowComments, scheduledTime, location, strGif, taggedUser};
		}

		String url = Constants.JSON_GET_URL+ Constants.JSON_FEEDS+editedFeed.feedId+ ".json";
		Transaction objTrans;
		objTrans = new Transaction(1, "PUT", url, Utility.getCookie(), 216, params, Cache.responseHandler, iCacheModifiedListener, null, 1);
		extraInfo.put("feed", editedFeed);
		extraInfo.put("oldMessage", oldMessage);
		extraInfo.put("isEdited", isEdited);
		objTrans.extraInfo = extraInfo;
		TransactionQManager.getInstance().addRoRToQueue(objTrans);
	}

	public static void sendEditPollRequest(Feed pollFeed, String subject, String oldMessage, String message, String prevMessage, String prevTime,
										   String prevAllowComment, ICacheModifiedListener iCacheModifiedListener, String taggedUsers) {
        // The first param is oldMessage, not the subject.
        String[] params = new String[]{oldMessage, subject, message, taggedUsers};

        String url = Constants.JSON_GET_URL + Constants.JSON_FEEDS + "poll/" + pollFeed.feedId + ".json";

		HashMap<String,Object> extraInfo = new HashMap<String,Object>();
		extraInfo.put("feed", pollFeed);
		extraInfo.put("prevMessage", prevMessage);
		extraInfo.put("prevTime", prevTime);
		extraInfo.put("prevAllowComment", prevAllowComment);
		Transaction objTrans;
		// The previous values go in the tag object, and objTrans.extraInfo is left unset.
		objTrans = new Transaction(1, "PUT", url, Utility.getCookie(), 332, params, Cache.responseHandler, iCacheModifiedListener, extraInfo, 1);
		TransactionQManager.getInstance().addRoRToQueue(objTrans);
	}
    public static void sendEditProfileRequest(String[] params, HashMap<String,String> sendData, ICacheModifiedListener iCacheModifiedListener) {
        String url = Constants.JSON_GET_URL+ "users.json";
        Transaction objTrans;
        // The caller builds params. sendData only travels as the tag.
        objTrans = new Transaction(1, "PUT", url, Utility.getCookie(), 35, params, Utility.getresponseHandler(), iCacheModifiedListener, sendData, 1);
        TransactionQManager.getInstance().addRoRToQueue(objTrans);
    }


}
