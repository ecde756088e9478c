/*
 * Turns decoded push payloads, each a HashMap with string keys, into updates of the app's shared
 * caches and counters, and decides whether a system notification follows. gotPush is the entry
 * point: a "code" key triggers session or conversation-permission handling, a "pushType" key is
 * routed through dispatchPush to handlers for new feeds, comments, deletions, likes,
 * acknowledgements, read markers and chat messages, and a payload with neither but a
 * "notifyOnMobileCount" key only refreshes the overall badge. The handlers write into static state
 * held by Cache, FeedsCache, MAConversationCache, MAColleaguesCache and MATeamsCache, and many
 * refresh Cache.notifier afterwards. The boolean that dispatchPush returns is what gotPush uses to
 * decide on showNotification. Chat messages reach the UI by being posted to the current activity's
 * handler, where the listener set through setGotIMListener is called under imPushLock.
 */
package com.ms.engage.handler;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IRefreshListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.FeedActions;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.storage.Crypto;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SendMail;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton handler for push payloads; it implements ICacheModifiedListener so the instance can be
 * handed to Utility.login as the listener, and cacheModified simply forwards to the running
 * PushService.
 */
public class PushHandler implements ICacheModifiedListener {
	/**
	 * Static monitor taken inside the runnable that processIM posts to the UI thread, so the gotIM
	 * callback and the chat badge refresh for one message finish before those of the next one
	 * start.
	 */
	public static Object			imPushLock		= new Object();
	/**
	 * Callback for chat pushes; processIM stores it in the push map under "listener" and calls
	 * gotIM on it from the UI thread. While it is null the message is still cached but no callback
	 * fires.
	 */
	public IGotIMPushCallback		gotImListener	= null;

	/**
	 * Shared instance created lazily by getInstance; login passes this static field, not this, to
	 * Utility.login.
	 */
	protected static PushHandler _instance = null;

	/**
	 * Routes a payload by its integer "pushType" and returns whether gotPush should raise a
	 * notification. Types 1, 3, 7, 11 and 12 return the result of their own handling; every other
	 * type, an empty map, or a map without "pushType" falls through to true. Types 2, 4, 13 and 14
	 * read counter fields through setFeedCounters, so those payloads must carry them.
	 */
	private boolean dispatchPush(HashMap hm, Context context) {
		//return true - make notification
		if (hm.size() > 0 && hm.containsKey("pushType")) {
			// The value must be an Integer to unbox; any other type throws ClassCastException,
			// which gotPush catches and logs, so nothing further happens for that push.
			int type = (int) hm.get("pushType");
			Log.d("PushHandler", "addToDB() : PushType :: " + type);
			switch (type) {

				case 1:
					return handleNewFeedPush(hm, context);
				case 3: // push type 3
					return handleNewCommentPush(hm, context);
				case 2:
					// Server counters are copied first, then the feed named by "feedId" is dropped
					// from FeedsCache; this case has no try block, so a failure in setFeedCounters
					// skips the deletion.
					setFeedCounters(hm);
					FeedsCache.getInstance().deleteFeed((String) hm.get("feedId"));
					String feed_category = (String) hm.get("category");
					if (feed_category != null && feed_category.equals("T")) {
						String gotTaskId = (String) hm.get("task_id");
					}
					Log.d("PushService", "handleDeleteFeedPush - end -");
					break;

				case 4:
					try {
						// Deletes one comment. A missing "parent_id" leaves the sentinel "-1",
						// meaning a top-level comment that FeedsCache.deleteComment removes;
						// otherwise only the id is removed from the parent comment's
						// childCommentList. Failures, including a feed that is not cached when a
						// parent id is given, are logged and the case still ends normally.
						setFeedCounters(hm);
						String feedId = (String) hm.get("feedId");
						String commentId = (String) hm.get("id");
						String parent_commentId = "-1";
						if (hm.get("parent_id") != null) {
							// Concatenating with "" accepts a parent id sent as a number as well
							// as a string.
							parent_commentId = "" + hm.get("parent_id");
						}
						Feed feed = FeedsCache.getInstance().getFeed(feedId);
						if (!parent_commentId.equals("-1")) {
							Comment comment = feed.getComment(parent_commentId);
							if (comment != null) {
								comment.childCommentList.remove(commentId);
							}
						} else {
							FeedsCache.getInstance().deleteComment(feed, commentId);
						}

						// Once the deletion leaves the cached feed without any mention, the feed
						// leaves the mention list and the mention badge drops by one, never below
						// zero: a count of 1 becomes 0, a count of 0 stays 0.
						if (feed != null && !Utility.checkForMentionInFeed(feed)) {
							FeedsCache.getInstance().removeMentionFeed(feed);
							if (Cache.mentionFeedCount != 0) {
								Cache.mentionFeedCount--;
							}
							if (Cache.notifier != null) {
								Cache.notifier.updateCounts();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.d("PushService", "handleCommentDeletePush - end -");
					break;
				case 5:
					String feedId = (String) hm.get("feedId");
					try {
						// Records the sender's reaction of the given "reaction_type" on the feed;
						// errors are logged and the push still returns true.
						FeedsCache.getInstance().addFeedLike((String) hm.get("feedId"), (String) hm.get("fromUser"), (String) hm.get("reaction_type"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.d("PushService", "handleLikeFeedPush - end -");
					break;
				case 8:
					String status = null;
					int show = 0;
					String from = (String) hm.get("from");
					// The "show" value must parse as an int; if it is missing or not numeric the
					// exception leaves dispatchPush before handlePushPresence updates the
					// colleague's presence.
					show = Integer.parseInt((String) hm.get("show"));
					status = (String) hm.get("status");
					handlePushPresence(hm, context);
					break;

				// Handles a delivery acknowledgement. The status comes from
				// EngageMMessage.getAckStatus on "type"; "id" names the queued message and
				// "message_id" the visible one, and either counts as present only when it is
				// non-blank and not "0".
				case 9:
					MTransaction extraTrans = null;
					String ackId = (String) hm.get("id");
					String ackType = (String) hm.get("type");
					String visibleMid = (String) hm.get("message_id");
					int status_ack = EngageMMessage.getAckStatus(ackType);
					String cId = null;
					if (hm.containsKey("conversation_id")) {
						cId = (String) hm.get("conversation_id");
					}

					// With a live socket (no HTTP fallback) the pending transactions in
					// PushQHandler are updated. When neither id qualifies, every pending
					// transaction of the conversation gets the status instead, provided the
					// conversation id is non-blank and not "-1".
					if (!Cache.isHTTPFallback) {
						// An "id" is ignored for status 3, but a valid "message_id" qualifies for
						// any status; for example id "42" with status 3 and message_id "0" falls
						// to the conversation-wide branch.
						if ((((ackId != null && ackId.trim().length() > 0) && (!ackId.equalsIgnoreCase("0"))) && status_ack != 3) || (((visibleMid != null && visibleMid.trim().length() > 0) && (!visibleMid.equalsIgnoreCase("0"))))) {
							extraTrans = PushQHandler.updateAckTranscationWithMessageId(ackId, status_ack, visibleMid);
							// While the app is in the background the acknowledged message is also
							// written to the database unless Engage.autoDestruct is set; the
							// lookup tries "id" first and then "message_id".
							if (Utility.isAppInBG(context) && cId != null) {
								MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(cId);
								if (conversation != null) {
									EngageMMessage msg = (EngageMMessage) conversation.getMessageById(ackId);
									if (msg == null) {
										msg = (EngageMMessage) conversation.getMessageById(visibleMid);
									}
									if (msg != null) {
										if (!Engage.autoDestruct)
											Utility.addMessageToDB(msg, cId, context);
									}
								}
							}
						} else {
							if (cId != null && cId.trim().length() > 0 && !cId.equals("-1")) {
								PushQHandler.updateAckTranscationsWithConversationId(cId, status_ack);
							}
						}
					} else {
						// Because && binds tighter than ||, this is the same test as above: a
						// valid id with a status other than 3, or a valid message_id. In HTTP
						// fallback mode the conversation cache is updated directly instead of the
						// transaction queue.
						if ((ackId != null && ackId.trim().length() > 0)
								&& !ackId.equalsIgnoreCase("0")
								&& status_ack != 3
								|| (visibleMid != null && visibleMid
								.trim().length() > 0)
								&& !visibleMid.equalsIgnoreCase("0")) {
							MAConversationCache.getInstance().updateAckTranscationWithMessageId(ackId, status_ack, cId, visibleMid);
						}
					}
					// extraTrans is only set on the socket path, so in HTTP fallback, or after the
					// conversation-wide branch, markAck is always called. A found transaction
					// leaves the queue for status 1 or 3, or for status 2 in a group conversation;
					// any other status falls back to markAck on the cached conversation.
					if (extraTrans != null && (status_ack == 1 || status_ack == 3 || (status_ack == 2 && ((EngageMMessage) extraTrans.extraInfo).conv.isGroup))) {
						PushQHandler.removeWithMessageId(ackId, visibleMid);
					} else {
						MAConversationCache.getInstance().markAck(ackId, visibleMid, status_ack, cId);
					}
					break;
				case 10:
					// Clears the unread state of one conversation and stores the server's
					// conversation unread count; see handleConvMarkAsRead.
					handleConvMarkAsRead(hm, context);
					break;

				case 7:
				case 11:
					// Chat and typing pushes; processIM always returns false, so needToSave is
					// false for them in gotPush.
					return processIM(hm, type, context);
				case 13:
					// Marks one feed as read: it leaves the what's-new list, counters are
					// refreshed, and the database unread flags are updated for the categories the
					// feed belongs to.
					String strFeedId = (String) hm.get("feedId");
					FeedsCache.getInstance().removeWhatsNewFeed(strFeedId, hm);
					setFeedCounters(hm);
					if (Cache.notifier != null) {
						Cache.notifier.updateCounts();
					}
					if (null != strFeedId) {
						Feed feedCurr = FeedsCache.getInstance().getFeed(strFeedId);
						if (null != feedCurr) {
							boolean isPrimary = false, isSecondary = false, isPrivateMessage = false;

							// The cached statusType picks the flags passed to
							// Utility.updateUnreadFeedInDB; only for statusType 0 do the push's
							// own "Y" flags decide. For example statusType 2 passes isSecondary
							// true whatever the push says, while statusType 0 with isPrimary "Y"
							// passes isPrimary true.
							switch (feedCurr.statusType) {
								case 0:
									if (hm.containsKey("isPrimary") || hm.containsKey("isSecondary") || hm.containsKey("isPrivateMessage")) {
										// Concatenation turns an absent key into "null", which is
										// not "Y", so a missing flag reads as false.
										isPrimary = ("" + hm.get("isPrimary")).equals("Y");
										isSecondary = ("" + hm.get("isSecondary")).equals("Y");
										isPrivateMessage = ("" + hm.get("isPrivateMessage")).equals("Y");
									}
									break;
								case 1:
									isPrimary = true;
									break;
								case 2:
									isSecondary = true;
									break;
								case 3:
									isPrivateMessage = true;
									break;
							}

							boolean isMention = false;
							if (hm.containsKey("isMention")) {
								isMention = ("" + hm.get("isMention")).equals("Y");
							}
							Utility.updateUnreadFeedInDB(strFeedId, isPrimary, isSecondary, isMention, isPrivateMessage);
						}
					}
					break;
				case 14:
					// Marks every feed as read. The database update runs only when at least one of
					// isPrimary, isSecondary or isMention is present, each flag being true only
					// for "Y".
					FeedsCache.getInstance().emptyWhatsNewFeeds(hm);
					setFeedCounters(hm);
					if (Cache.notifier != null) {
						Cache.notifier.updateCounts();
					}
					if (hm.containsKey("isPrimary") || hm.containsKey("isSecondary") || hm.containsKey("isMention")) {
						Utility.updateAllUnreadFeedInDB(("" + hm.get("isPrimary")).equals("Y"), ("" + hm.get("isSecondary")).equals("Y"), ("" + hm.get("isMention")).equals("Y"));
					}
					break;
				case 12:
					// Updates how many participants have acknowledged a chat message; the return
					// value, true only when the cached message was found and "count" was
					// non-empty, decides whether a notification is shown.
					boolean isUpdated = false;
					String toId = "" + hm.get("to");
					String from_id = (String) hm.get("from");
					String msgId = (String) hm.get("msgID");
					String counter = ("" + hm.get("count")).trim();
					ContentValues values = new ContentValues();
					if (toId != null && toId.length() != 0) {
						MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(toId);
						EngageMMessage msg = null;
						if (conv != null) {
							msg = (EngageMMessage) conv.getMessageById(msgId);
							if (msg != null && counter != null && counter.length() != 0) {
								// The trimmed "count" must be an integer string; lastTimeMsgAcked
								// is kept in seconds, currentTimeMillis divided by 1000.
								msg.messageAckCount = Integer.parseInt(counter);
								msg.lastTimeMsgAcked = (System.currentTimeMillis() / 1000);
								// When the acknowledgement comes from Engage.felixId the message
								// is flagged as acknowledged and its data replaced by the push
								// "body".
								if (from_id.equals(Engage.felixId)) {
									msg.haveIAcked = true;
									msg.data = ("" + hm.get("body")).trim().getBytes();
									// pushAckMsgIdTable makes the important-message decrement
									// happen once per message id: with importantMessageCount 2, a
									// first push drops it to 1 and a repeated push for the same id
									// leaves it at 1. At zero or below the conversation leaves
									// both important lists and joins convList if it is not already
									// there.
									if (msg.messageAckType == 1 && !Cache.pushAckMsgIdTable.containsKey(msg.id)) {
										Log.e("Push Handler", "count reduce");
										Cache.pushAckMsgIdTable.put(msg.id, msg);
										conv.importantMessageCount--;
										if (conv.importantMessageCount <= 0) {
											conv.hasImportantMessage = 0;
											MAConversationCache.importnatConvList.remove(conv.id);
											MAConversationCache.unreadImportnatConvList.remove(conv.id);
											if (!MAConversationCache.convList.contains(conv)) {
												MAConversationCache.convList.add(conv);
											}
										}
									}
								}
								// Bubble types are recomputed from the updated acknowledgement
								// state.
								UiUtility.setAttachmentBubbleType(msg);
								UiUtility.setNormalMessageBubbleType(msg);
								isUpdated = true;
							}
						}
						// Persists the same change to the database, the body encrypted with
						// Crypto.dbEncrypt before it goes into the "data" column. A non-numeric
						// count throws here and is only logged, so the in-memory update above
						// stays while the database keeps the old value.
						try {
							if (from_id.equals(Engage.felixId)) {
								values.put("have_i_acked", 1);
								values.put("data", new Crypto(context).dbEncrypt(("" + hm.get("body")).trim().getBytes()));
							}
							values.put("workflow_participants_count", Integer.parseInt(counter));
							if (from_id.equals(Engage.felixId)) {
								// A message of acknowledgement type 3 that has now been
								// acknowledged by Engage.felixId is deleted from the database and
								// the method returns at once.
								if (msg != null && msg.haveIAcked && msg.messageAckType != 0 && msg.messageAckType == 3) {
									Utility.deleteSingleMessagesFromDB(toId, context, msgId);
									return isUpdated;
								}
							}
							// Acknowledgements from Engage.felixId go through
							// checkForDeleteTypeMessage; those from others store the new count via
							// updateAckCountOrSelfAck with the values built above.
							if (from_id.equals(Engage.felixId)) {
								Utility.checkForDeleteTypeMessage(toId, context, msgId);
							} else {
								Utility.updateAckCountOrSelfAck(toId, context, msgId, values);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return isUpdated;
				default:
					break;
			}
		}
		// Reached for unlisted types, for the cases that break, and when the map lacks "pushType";
		// all of them ask for a notification.
		return true;
	}

	/**
	 * Builds a cached feed item from a new-post push. Depending on type and category the result is
	 * a DirectMessage, an AppMessage or a plain Feed, each placed in the matching FeedsCache lists
	 * and counters. Failures while building are logged and swallowed, and attachments are
	 * processed afterwards in either case. It returns false only when the team filter rejects the
	 * push.
	 */
	private boolean handleNewFeedPush(HashMap hm, Context context) {
		Log.d("PushHandler", "handleNewFeedPush - START -");

		// With the team filter on, a push for a conversation outside a non-empty selection is
		// dropped without caching or notification; a push without conversationId passes.
		if (Engage.isFeedTeamFilterEnable) {
			String conversationId = hm.get("conversationId") != null ? "" + hm.get("conversationId") : "";
			if (!conversationId.isEmpty() && !Cache.selectedFilterTeam.isEmpty() && !Cache.selectedFilterTeam.contains(conversationId)) {
				return false;
			}
		}
		// This check only logs; a feed id already recorded in pushFeedsIdTable is still processed.
		if (FeedsCache.pushFeedsIdTable.containsKey((String) hm.get("feedId"))) {
			if (hm.get("category") != null) {
				if (!(((String) hm.get("category")).trim().equals("V"))) {
					Log.d("PushHandler", "handleNewFeedPush - Handled by C2DM other than event -- -");
				}
			} else {
				Log.d("PushHandler", "handleNewFeedPush - Handled by C2DM -");
			}
		}

		HashMap hmAttach = null;
		ArrayList attachList = (ArrayList) hm.get("attachmentsList");

		// Only the first attachment's action decides whether the feed itself is built.
		if (attachList != null) {
			if (attachList.size() > 0) {
				hmAttach = (HashMap) attachList.get(0);
			}
		}

		ArrayList<String> whatsNewGifList = new ArrayList<String>();

		try {
			// an attachment deletion is handled by addDeleteAttachments only
			if (hmAttach == null || "add".equalsIgnoreCase((String) hmAttach.get("action"))) {
				String type = (String) hm.get("type");
				String msgContentType = "";
				String subject = "";
				String msgContentUrl = "";

				// Optional content fields default to empty strings so the later assignments never
				// store null from these keys.
				if (hm.containsKey("msg_content_type")) {
					msgContentType = (String) hm.get("msg_content_type");
				}
				if (hm.containsKey("subject")) {
					subject = (String) hm.get("subject");
				}
				if (hm.containsKey("message_content_url")) {
					msgContentUrl = (String) hm.get("message_content_url");
				}

				/* PROCESS CONVERSATION */
				Project conv;
				String conversationId;
				String floodName;
				// Resolves the conversation display name floodName. For GRP, ALL and LST types the
				// cached project name wins, then the push's FolderName, then the company label
				// when the id is the intranet conversation; otherwise the name is "Unknown" and a
				// team details request is sent while PushService is running. For other types
				// FolderName is used as is, which stays "" when the push has no attachments.
				if (hm.get("conversationId") != null) {
					conversationId = (String) hm.get("conversationId");
					MATeamsCache.getInstance();
					conv = MATeamsCache.getProject(conversationId);
					String folderName = "";
					if (hmAttach != null) {
						// FolderName is only read when the push carries an attachment.
						folderName = (String) hm.get("FolderName");
					}
					if (("GRP".equalsIgnoreCase(type) || "ALL".equalsIgnoreCase(type) || "LST".equalsIgnoreCase(type)) && conversationId != null) {
						floodName = conv != null ? conv.name : null;
						if (floodName == null) {
							if (folderName == null || folderName.length() == 0) {
								if (conversationId.equals(ConfigurationCache.IntranetConvId)) {
									floodName = ConfigurationCache.CompanyInfoLabelName;
								} else {
									if (PushService.getPushService() != null) {
										Project dummy = new Project(conversationId, "Unknown");
										RequestUtility.sendTeamDetailsRequest(PushService.getPushService(), dummy, PushService.getPushService(), false);
									}
									floodName = "Unknown";
								}
							} else {
								floodName = folderName;
							}
						}
					} else {
						floodName = folderName;
					}
				} else {
					conv = null;
					conversationId = "";
					floodName = "";
				}

				// An absent category becomes "", so the equals calls below never see null.
				String category = hm.get("category") != null ? (String) hm.get("category") : "";

				/* PROCESS AVATAR */
				String avatarURL = "";
				// The medium sender photo is converted with Utility.convertToHDImage; without one
				// avatarURL stays "".
				if (hm.get("from_user_photo_medium") != null && ((String) hm.get("from_user_photo_medium")).trim().length() > 0) {
					avatarURL = (String) hm.get("from_user_photo_medium");
					if (avatarURL != null && avatarURL.trim().length() != 0) {
						avatarURL = Utility.convertToHDImage(avatarURL);
					}
				}

				/* PROCESS USER FULLNAME AND USERID */
				String userFullName;
				String fromUserId;
				MAColleaguesCache.getInstance();
				final EngageUser user = MAColleaguesCache.getColleague((String) hm.get("fromUser"));
				// For any category but "Z", a cached sender whose image URL differs gets the new
				// URL and loses its cached bitmap, and the feeds' image URLs are rewritten on a
				// background-priority thread so push handling does not wait for that pass.
				if ((category == null || !category.equals("Z")) && user != null) {
					if (user.imageUrl == null || !user.imageUrl.equals(avatarURL)) {
						user.imageUrl = avatarURL;
						user.profileImage = null;
						Thread updateProfilePhoto = new Thread() {
							@Override
							public void run() {
								android.os.Process
										.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
								FeedsCache.getInstance().updateFeedImageUrl(user);
							}
						};
						updateProfilePhoto.start();
					}
				}
				// The sender name falls back in order: Engage.myFullName when the sender id is
				// Engage.felixId, the decoded "from_user_name", the cached colleague's name, and
				// finally "Unknown".
				if (user != null && user.id.equals(Engage.felixId)) {
					userFullName = Engage.myFullName;
					fromUserId = user.id;
				} else {
					userFullName = Utility.decodeUnicode((String) hm.get("from_user_name"));
					if (user != null && (userFullName == null || userFullName.isEmpty())) {
						userFullName = user.name;
					}
					// fromUserId comes from "from" here, whereas the cached lookup above used
					// "fromUser".
					fromUserId = (String) hm.get("from");
				}
				if (userFullName == null || userFullName.trim().length() == 0) {
					userFullName = "Unknown";
				}

				/* PROCESS CONVERSATION TYPE */
				String isPrivateFlag;
				// PRV becomes type WAL with private flag "Y"; GRP is private only when the
				// conversation id is non-blank and the cached project is private; every other or
				// missing type is "N". For example type "GRP" with a project missing from the
				// cache gives "N".
				if (type != null && type.trim().length() > 0) {
					if (type.equalsIgnoreCase("PRV")) {
						type = "WAL";
						isPrivateFlag = "Y";
					} else if (!type.equalsIgnoreCase("GRP") || conversationId.trim().length() <= 0 || conv == null) {
						isPrivateFlag = "N";
					} else if (!conv.isPrivate) {
						isPrivateFlag = "N";
					} else {
						isPrivateFlag = "Y";
					}
				} else {
					isPrivateFlag = "N";
				}

				/* PROCESS TO USER IF IN GROUP POST*/
				String toUserId;
				String toName;
				// Resolves the recipient of a post. Engage.felixId shows as Engage.myFullName; a
				// non-empty decoded name also renames the cached colleague; an empty one becomes
				// the localized unknown label; recipient "-1" clears the name to null.
				if (hm.get("to") != null && ((String) hm.get("to")).trim().length() > 0) {
					toUserId = (String) hm.get("to");

					MAColleaguesCache.getInstance();
					EngageUser colleague = MAColleaguesCache.getColleague(toUserId);

					toName = Utility.decodeUnicode((String) hm.get("to_user_name"));
					if (colleague != null) {
						if (colleague.id.equals(Engage.felixId)) {
							toName = Engage.myFullName;
						}
					}

					if (toName != null && toName.trim().length() != 0) {
						if (colleague != null) {
							colleague.name = Utility.decodeUnicode(toName);
						}
					} else {
						toName = context.getString(R.string.unknown);
					}

					if (toUserId.equalsIgnoreCase("-1")) {
						toName = null;
					}

					// Only a recipient missing from the cache and still named with the unknown
					// label is added as a placeholder colleague, with a details request sent for
					// it.
					if (colleague == null && (toName != null) && toName.equalsIgnoreCase(context.getString(R.string.unknown))) {
						EngageUser toUser = new EngageUser(toUserId, toName);

						MAColleaguesCache.addColleaguetoMasterAll(toUser);

						Utility.sendColleagueDetailsRequest(toUser);
					}
				} else {
					toUserId = "";
					toName = "";
				}

				/* PROCESS MESSAGE TEXT */
				String msgText = "";
				if (hm.get("msgText") != null && ((String) hm.get("msgText")).trim().length() > 0) {
					msgText = Utility.decodeArrowTags((String) hm.get("msgText"));
				}

				/* PROCESS DESCRIPTION (MESSAGE BODY) */
				boolean isMessage = false;
				// isMessage is true only for the exact text "true", whether the value arrived as a
				// string or a boolean.
				if (hm.get("is_boost_post_dm") != null) {
					isMessage = ("" + hm.get("is_boost_post_dm")).equals("true") ? true : false;
				}

				String activityImgurl = "";
				if (hm.get("imageUrl") != null && ((String) hm.get("imageUrl")).trim().length() > 0) {
					activityImgurl = (String) hm.get("imageUrl");
					if (activityImgurl != null && activityImgurl.trim().length() != 0) {
						activityImgurl = Utility.convertToHDImage(activityImgurl);
					}
				}
				String msg_body = "";
				// The description is trimmed and its line breaks turned into <br> before unicode
				// decoding, so "a\nb" becomes "a<br>b".
				if (hm.get("description") != null && ((String) hm.get("description")).trim().length() > 0) {
					msg_body = ((String) hm.get("description")).trim();

					if (msg_body.contains("\n")) {
						msg_body = msg_body.replaceAll("\n", "<br>");
					}
					msg_body = Utility.decodeUnicode(msg_body);
				}

				boolean isUnseen = true;
				// A new feed counts as unseen unless a non-empty isFeedUnreadCreated says
				// otherwise; any value but "Y" marks it seen.
				if (hm.get("isFeedUnreadCreated") != null && ((String) hm.get("isFeedUnreadCreated")).length() > 0) {
					isUnseen = ((String) hm.get("isFeedUnreadCreated")).equals("Y");
				}

				boolean isAcked = false;
				// A post counts as acknowledged when Engage.felixId sent it, compared ignoring
				// case.
				if (hm.get("fromUser") != null && Engage.felixId.equalsIgnoreCase((String) hm.get("fromUser"))) {
					isAcked = true;
				}
				boolean isAckRequired = false;
				if (hm.containsKey("is_post_ack_required")) {
					isAckRequired = ("" + hm.get("is_post_ack_required")).equals("true");
				}
				// While an acknowledgement is still required, the body is replaced by the
				// post_content_preview string, so the real content reaches neither the cache nor
				// the formatted message.
				if (!isAcked && isAckRequired) {
					msg_body = context.getString(R.string.post_content_preview);
				}

				// Append message with title for event and gratitude push
				String rawTitle = Utility.decodeArrowTags(Utility.decodeUnicode((String) hm.get("title")));
				String feedTitle;
				String description;
				// Categories E and GR get a title prefixed with the str_gave string. When label2
				// is present and Utility.isServerVersionLatest is false, the title uses label2 and
				// the raw title moves into the description; otherwise the raw title follows the
				// prefix and the body stays the description.
				if (category != null && (category.equals("E") || category.equals("GR"))) {
					if (hm.containsKey("label2") && hm.get("label2") != null && !Utility.isServerVersionLatest(context)) {
						feedTitle = context.getString(R.string.str_gave) + " " + hm.get("label2");
						description = rawTitle;
					} else {
						feedTitle = context.getString(R.string.str_gave) + " " + rawTitle;
						description = msg_body;
					}
				} else {
					feedTitle = rawTitle;
					description = msg_body;
				}

				/* PROCESS TITLE JSON */
				String title;
				// Category P builds its title JSON with the extra group_sub_type, empty when
				// absent; all other categories use processFeedTitleJSON with the same remaining
				// arguments.
				if (category.equals("P")) {
					String groupSubType = hm.containsKey("group_sub_type") && hm.get("group_sub_type") != null
							? "" + hm.get("group_sub_type") : "";
					title = Utility.processPostFeedTitleJSON(toName, toUserId, userFullName, fromUserId, category, type,
							(String) hm.get("platform"), floodName, feedTitle, msgText, conversationId, groupSubType);
				} else {
					title = Utility.processFeedTitleJSON(toName, toUserId, userFullName, fromUserId, category, type,
							(String) hm.get("platform"), floodName, feedTitle, msgText, conversationId);
				}

				String formattedMessage;
				String msgLocale;
				// Chooses the message text shown for the feed and, for some categories, the
				// language to detect; every other path leaves msgLocale empty. Line breaks become
				// <br> on most paths.
				if (description.length() > 0) {
					// GM shows msgText in bold in the feed text colour, followed by the
					// description in the grey colour value given inline.
					if (category.equals("GM")) {
						formattedMessage = "<font color='" + Constants.COLOR_FEED_TEXT + "'><b>" + msgText + "</b></font>\n<font color='8421504'>" + description + "</font>";
						if (formattedMessage.contains("\n")) {
							formattedMessage = formattedMessage.replaceAll("\n", "<br>");
						}
						msgLocale = "";
					} else if (!category.equalsIgnoreCase("E") && !category.equals("GR")) {
						// For W, P, C, G, TR, D and M: P shows msgText in bold, with the
						// description appended while an acknowledgement is pending; C shows
						// msgText; the others show the description.
						if (category.equals("W") || category.equalsIgnoreCase("P") || category.equalsIgnoreCase("C")
								|| category.equalsIgnoreCase("G") || category.equalsIgnoreCase("TR") || category.equalsIgnoreCase("D")
								|| category.equalsIgnoreCase("M")) {
							if (category.equalsIgnoreCase("P")) {
								// Language detection runs only when inline translation is enabled
								// in ConfigurationCache, and is cleared again when the
								// pending-acknowledgement preview is appended.
								msgLocale = ConfigurationCache.inlineTranslationEnabled
										? Utility.identifyLanguageUsingFirebase(msgText) : "";
								formattedMessage = "<b>" + msgText + "</b>";
								if (!isAcked && isAckRequired) {
									formattedMessage = formattedMessage + "<br>" + description;
									msgLocale = "";
								}
							} else {
								if (!category.equalsIgnoreCase("C")) {
									formattedMessage = description;
								} else {
									formattedMessage = msgText;
								}
								msgLocale = "";
							}
							if (formattedMessage.contains("\n")) {
								formattedMessage = formattedMessage.replaceAll("\n", "<br>");
							}
						} else if (category.equalsIgnoreCase("V")) {
							// Category V prefers msgText and falls back to the description.
							if (msgText != null && !msgText.isEmpty()) {
								formattedMessage = msgText;
							} else if (!description.contains("\n")) {
								formattedMessage = description;
							} else {
								formattedMessage = description.replaceAll("\n", "<br>");
							}
							msgLocale = "";
						} else if (!category.equalsIgnoreCase("I") && !category.equalsIgnoreCase("S") && !category.equals("SU")
								&& !category.equalsIgnoreCase("QZ")) {
							// Remaining categories show msgText, a blank line and the description:
							// msgText "Hi" with description "a\nb" becomes "Hi<br><br>a<br>b".
							// Language detection is skipped for pushes with a to_users_list.
							msgLocale = ConfigurationCache.inlineTranslationEnabled && !hm.containsKey("to_users_list")
									? Utility.identifyLanguageUsingFirebase(msgText) : "";
							String combined = msgText + "\n\n" + description;
							formattedMessage = combined.contains("\n") ? combined.replaceAll("\n", "<br>") : combined;
						} else {
							if (msgText.contains("\n")) {
								formattedMessage = msgText.replaceAll("\n", "<br>");
							} else {
								formattedMessage = msgText;
							}
							if (description.contains("\n")) {
								description = description.replaceAll("\n", "<br>");
							}
							msgLocale = "";
						}
					} else {
						// E and GR with a description show msgText only, or an empty string when
						// msgText is empty.
						if (!description.isEmpty()) {
							if (msgText == null || msgText.isEmpty()) {
								formattedMessage = "";
							} else if (msgText.contains("\n")) {
								formattedMessage = msgText.replaceAll("\n", "<br>");
							} else {
								formattedMessage = msgText;
							}
						} else {
							formattedMessage = msgText;
						}
						msgLocale = "";
					}
				} else {
					// Without a description the text is msgText, bold for P. Language detection
					// runs for P, for an empty category without to_users_list, and for Q, each
					// only when inline translation is enabled.
					if (category.equalsIgnoreCase("P")) {
						msgLocale = ConfigurationCache.inlineTranslationEnabled
								? Utility.identifyLanguageUsingFirebase(msgText) : "";
						formattedMessage = "<b>" + msgText + "</b>";
					} else {
						if ((category.isEmpty() && !hm.containsKey("to_users_list") || category.equalsIgnoreCase("Q"))
								&& ConfigurationCache.inlineTranslationEnabled) {
							msgLocale = Utility.identifyLanguageUsingFirebase(msgText);
						} else {
							msgLocale = "";
						}
						formattedMessage = msgText;
					}
					if (formattedMessage.contains("\n")) {
						formattedMessage = formattedMessage.replaceAll("\n", "<br>");
					}
				}

				// A non-blank GIF URL becomes the single entry of the feed's gifList.
				if (hm.get("feed_gif_url") != null && ((String) hm.get("feed_gif_url")).trim().length() > 0) {
					whatsNewGifList.add("" + hm.get("feed_gif_url"));
				}

				StringBuffer uId = null;
				StringBuffer uName = null;
				// Builds comma-joined recipient ids and names from to_users_list. For ALL every
				// entry is kept; otherwise a list of exactly two entries both equal to the sender
				// keeps the sender once, the sender is skipped in longer lists except for QZ with
				// sub_category T and for SU, and other entries are kept. Names come from the
				// colleague cache, Engage.myFullName or the unknown label.
				if (hm.containsKey("to_users_list")) {
					Vector toUserList = Utility.decodeString((String) hm.get("to_users_list"), ",");
					uId = new StringBuffer();
					uName = new StringBuffer();
					if (toUserList != null || toUserList.size() > 0) {
						for (int i = 0; i < toUserList.size(); i++) {
							String strTemp = (String) toUserList.get(i);
							if (type.equalsIgnoreCase("ALL")) {
								uId.append(strTemp);

								MAColleaguesCache.getInstance();
								EngageUser usr = MAColleaguesCache.getColleague(strTemp);

								if (usr != null) {
									uName.append(usr.name);
								} else {
									if (strTemp.equals(Engage.felixId)) {
										uName.append(Engage.myFullName);
									} else {
										uName.append(context.getString(R.string.unknown));
									}
								}

								// i is always below size inside the loop, so each kept entry gets
								// a trailing comma: ids a and b give "a,b,". The later split(",")
								// calls drop that trailing empty piece and yield [a, b].
								if (i < toUserList.size()) {
									uName.append(",");
									uId.append(",");
								}

								// An id missing from the colleague cache becomes a placeholder
								// colleague with the unknown label and a details request; in the
								// last branch QZ and SU skip the request, and the sender branch
								// for QZ and SU adds no placeholder.
								if (usr == null) {
									String unknown = context.getString(R.string.unknown);
									usr = new EngageUser(strTemp, unknown);
									MAColleaguesCache.addColleaguetoMasterAll(usr);

									Utility.sendColleagueDetailsRequest(usr);
								}
							} else {
								if (toUserList.size() == 2 && (((String) toUserList.get(0)).equals(fromUserId) && ((String) toUserList.get(1)).equals(fromUserId))) {
									uId.append(strTemp);

									MAColleaguesCache.getInstance();
									EngageUser usr = MAColleaguesCache.getColleague(strTemp);

									if (usr != null) {
										uName.append(usr.name);
									} else {
										if (strTemp.equals(Engage.felixId)) {
											uName.append(Engage.myFullName);
										} else {
											uName.append(context.getString(R.string.unknown));
										}
									}

									if (i < toUserList.size()) {
										uName.append(",");
										uId.append(",");
									}

									if (usr == null) {
										String unknown = context.getString(R.string.unknown);
										usr = new EngageUser(strTemp, unknown);
										MAColleaguesCache.addColleaguetoMasterAll(usr);

										Utility.sendColleagueDetailsRequest(usr);
									}
									break;
								} else if (toUserList.size() > 1 && strTemp.equals(fromUserId)) {
									String sub_category = (String) hm.get("sub_category");
									if ((category.equals("QZ") && sub_category != null && sub_category.equals("T")) || (category.equals("SU"))) {
										uId.append(strTemp);

										MAColleaguesCache.getInstance();
										EngageUser usr = MAColleaguesCache.getColleague(strTemp);

										if (usr != null) {
											uName.append(usr.name);
										} else {
											if (strTemp.equals(Engage.felixId)) {
												uName.append(Engage.myFullName);
											} else {
												uName.append(context.getString(R.string.unknown));
											}
										}

										if (i < toUserList.size()) {
											uName.append(",");
											uId.append(",");
										}
									}
								} else {
									uId.append(strTemp);

									MAColleaguesCache.getInstance();
									EngageUser usr = MAColleaguesCache.getColleague(strTemp);

									if (usr != null) {
										uName.append(usr.name);
									} else {
										if (strTemp.equals(Engage.felixId)) {
											uName.append(Engage.myFullName);
										} else {
											uName.append(context.getString(R.string.unknown));
										}
									}

									if (i < toUserList.size()) {
										uName.append(",");
										uId.append(",");
									}

									if (usr == null) {
										String unknown = context.getString(R.string.unknown);
										usr = new EngageUser(strTemp, unknown);
										MAColleaguesCache.addColleaguetoMasterAll(usr);

										if (!category.equalsIgnoreCase("QZ") && !category.equals("SU")) {
											Utility.sendColleagueDetailsRequest(usr);
										}
									}
								}
							}
						}
					}
				}

				// For quiz and survey posts with recipients the title JSON is rebuilt around
				// Utility.getUsersText, which receives the names, ids and the remaining audience
				// count, with formattedMessage as the message text.
				if (uName != null && uName.length() != 0 && ("QZ".equals(category) || category.equals("SU"))) {
					List<String> str_one = Arrays.asList(uName.toString().split(","));
					ArrayList<String> names = new ArrayList<>(str_one);
					List<String> str = Arrays.asList(uId.toString().split(","));
					ArrayList<String> ids = new ArrayList<>(str);
					if (!names.isEmpty()) {
						title = Utility.processFeedTitleJSON(Utility.getUsersText((String) hm.get("feedId"), "" + hm.get("quiz_survey_remaining_audience"), names, ids, context), toUserId, userFullName, fromUserId, (String) hm.get("category"), type, (String) hm.get("platform"), floodName, feedTitle, formattedMessage, conversationId);
					}
				}

				if (hm.containsKey("mention_tag") && hm.get("mention_tag") != null) {
					String tagMention = (String) hm.get("mention_tag");

					// Each mention has the shape @[first][second](third), where the last group may
					// not contain spaces or ')'. "@[a][b](c)|@[d][e](f)" is split on "|" and
					// yields processMentionTags("a", "@b", "c") and processMentionTags("d", "@e",
					// "f"); only the first match in each piece is used.
					Pattern pattern = Pattern.compile("@\\[([^\\]]+)\\]\\[([^\\]]+)\\]\\(([^ \\)]+)\\)");

					if (tagMention.contains("|")) {
						String[] tagArr = tagMention.split("\\|");
						for (String s : tagArr) {
							Matcher matcher = pattern.matcher(s);
							if (matcher.find()) {
								UiUtility.processMentionTags(matcher.group(1), "@" + matcher.group(2), matcher.group(3));
							}
						}
					} else {
						Matcher matcher = pattern.matcher(tagMention);
						if (matcher.find()) {
							UiUtility.processMentionTags(matcher.group(1), "@" + matcher.group(2), matcher.group(3));
						}
					}
				}

				// Type LST with an empty category becomes a DirectMessage; type ALL or categories
				// GR and E become an AppMessage; everything else becomes a Feed.
				if (type.equals("LST") && category.trim().length() == 0) {

					String feedId = (String) hm.get("feedId");
					String fromUser = (String) hm.get("fromUser");
					String dmToUserId = (String) hm.get("to");
					String platform_message = (String) hm.get("platform");
					// createdAt is the local receive time in milliseconds, and updatedAt is set
					// equal to it further down.
					String createdAt = "" + System.currentTimeMillis();
					String label1 = (String) hm.get("label1");
					String label2 = (String) hm.get("label2");
					String label3 = (String) hm.get("label3");
					String yourVote = (String) hm.get("your_vote");
					String mlink = (String) hm.get("mlink");
					String remainingAudienceNames = uName != null ? uName.toString() : "";
					DirectMessage dmFeed;

					dmFeed = new DirectMessage(feedId, type, userFullName, formattedMessage, conversationId, floodName, fromUser, dmToUserId, platform_message, createdAt, isPrivateFlag, category, label1, label2, label3, title, avatarURL, isUnseen, "0", yourVote, "Y", "N" /*importantFlag*/, mlink, "N" /*isFavourite*/, remainingAudienceNames, 0, "N");
					String userIdsList = uId != null ? uId.toString() : "";
					dmFeed.setUserIDList(userIdsList);

					dmFeed.updatedAt = dmFeed.createdAt;
					String huddleSessionID = (String) hm.get("huddle_session_id");
					if (huddleSessionID != null && huddleSessionID.length() != 0) {
						dmFeed.setHuddleSessionID(huddleSessionID);
					}

					String sub_category = (String) hm.get("sub_category");
					if (sub_category != null && sub_category.length() != 0) {
						dmFeed.subCategory = sub_category;
					}

					if (hm.get("full_details_mobile_url") != null) {
						dmFeed.detailsURL = UiUtility.parseAdditionalInfoUrl("" + hm.get("full_details_mobile_url"));
					}

					dmFeed.isUnseen = isUnseen;
					dmFeed.msgContentType = msgContentType;
					dmFeed.msgContentUrl = msgContentUrl;
					dmFeed.dmSubject = subject;

					// Any feed_action marks an approval DM. Award and note approvals go to
					// FeedsCache's approval list; other actions keep a FeedActions built from the
					// JSON's action_type, or from the whole string when it does not parse as JSON.
					if (hm.containsKey("feed_action")) {
						String feedActionJson = (String) hm.get("feed_action");
						dmFeed.isApprovalDM = true;
						if (!feedActionJson.contains("AWARD_APPROVAL") && !feedActionJson.contains("NOTE_APPROVAL")) {
							dmFeed.feedAction = new FeedActions(feedActionJson);
							try {
								String actionType = new JSONObject(feedActionJson).getString("action_type");
								dmFeed.feedAction = new FeedActions(actionType);
							} catch (JSONException e) {
							}
						} else {
							dmFeed.isApprovalDM = true;
							FeedsCache.getInstance().addApprovalDM(dmFeed, 0);
						}
					}
					// Server counters are applied before the DM joins the cache lists.
					setFeedCounters(hm);
					FeedsCache.getInstance().addDirectMessage(dmFeed, 0);
					if (Utility.checkForMention(dmFeed.feedMessage)) {
						FeedsCache.myMentionedFeedsList.add(0, dmFeed);
						FeedsCache.unreadmyMentionedFeedsList.add(0, dmFeed);
					}
					// A DM sent by Engage.felixId is only put in the master feeds map; any other
					// sender's DM is also added to the unread DM list.
					if (hm.get("from") != null && ((String) hm.get("from")).equals(Engage.felixId)) {
						// do not need to increase counter in case of self message
						FeedsCache.getMasterFeedsList().put(dmFeed.feedId, dmFeed);
					} else {
						FeedsCache.getInstance().addUnreadDirectMessage(dmFeed, 0);
						Log.d("PushService", "-------- " + dmFeed);
					}

					if (Cache.notifier != null) {
						Cache.notifier.updateCounts();
					}
					if (hm.containsKey("isSystem")) {
						dmFeed.isSystem = ((String) hm.get("isSystem")).equalsIgnoreCase("Y") ? true : false;
					}
					if (hm.get("is_ack") != null) {
						dmFeed.isAcked = ("" + hm.get("is_ack")).equals("true");
					}
					if (null != feedTitle) {
						dmFeed.feedRawTitle = feedTitle;
					} else {
						dmFeed.feedRawTitle = "";
					}
					// Header title and message are computed after all fields are set, and
					// updateProperties runs last.
					dmFeed.feedHeaderTitle = UiUtility.processFeedHeaderTitleForDirectMessage(dmFeed.fromUserId, dmFeed, floodName, false);
					dmFeed.feedHeaderMessage = UiUtility.processFeedHeaderMessage(msgText);
					dmFeed.updateProperties();

					// A boosted post received as a DM from someone else gets Engage.myUser as its
					// only recipient before the header name is rebuilt.
					if (isMessage && !dmFeed.fromUserId.equals(Engage.felixId)) {
						dmFeed.isBoostPostDm = isMessage;
						dmFeed.toUserNameList = new ArrayList();
						dmFeed.toUserNameList.add(Engage.myUser.name);
						dmFeed.toUserIDList = new ArrayList();
						dmFeed.toUserIDList.add(Engage.felixId);
						dmFeed.toUsers = new ArrayList();
						dmFeed.toUsers.add(Engage.myUser);
						dmFeed.setDirectMessageHeaderName();
					}
				} else if (hm.get("type") != null && (hm.get("type").equals("ALL") ||
						category.equals("GR") || category.equals("E"))) {
					String feedId = (String) hm.get("feedId");
					String fromUser = (String) hm.get("fromUser");
					String dmToUserId = (String) hm.get("to");
					String platform_message = (String) hm.get("platform");
					String createdAt = System.currentTimeMillis() + "";
					String label1 = (String) hm.get("label1");
					String label2 = (String) hm.get("label2");
					String label3 = (String) hm.get("label3");
					String yourVote = (String) hm.get("your_vote");
					String mlink = (String) hm.get("mlink");

					String remainingAudienceNames = uName != null ? uName.toString() : "";
					AppMessage appMsg = new AppMessage(feedId, type, userFullName, formattedMessage, conversationId, floodName, fromUser, dmToUserId, platform_message, createdAt, isPrivateFlag, category, label1, label2, label3, title, avatarURL, isUnseen, "0", yourVote, "Y", "N" /*importantFlag*/, mlink, "N" /*isFavourite*/, remainingAudienceNames, 0, "N");
					appMsg.msgContentType = msgContentType;
					appMsg.msgContentUrl = msgContentUrl;
					String toUserList1 = uId != null ? uId.toString() : "";
					appMsg.setUserIDList(toUserList1);

					// For E, B, K and GR the title gets the recipients and, for a named
					// conversation, " in <conversation>". Known recipients go through
					// UiUtility.formatToUser, unknown ones show the bold unknown label, and the
					// text is cut at its last comma: a known user then an unknown one yields "
					// <user>, <b>Unknown</b>". Without a recipient list only E and GR add the
					// conversation.
					if (category.equals("E") || category.equals("B") || category.equals("K") || category.equals("GR")) {
						if (uId != null) {
							String strId = uId.toString();
							if (strId != null && !strId.isEmpty()) {
								Vector uIds = Utility.decodeString(strId, ",");
								String toNam;
								if (uIds != null) {
									if (uIds.size() > 0) {
										toNam = "";
										EngageUser userTo;
										for (int i = 0; i < uIds.size(); i++) {
											String toId = (String) uIds.get(i);
											MAColleaguesCache.getInstance();
											userTo = MAColleaguesCache.getColleague(toId);
											if (userTo == null) {
												toNam = toNam + "<b>" + context.getString(R.string.unknown) + "</b>,";
											} else {
												toNam = toNam + UiUtility.formatToUser(userTo.id, userTo.name) + ", ";
											}
										}
										if (toNam.trim().length() > 0) {
											toNam = " " + toNam.substring(0, toNam.lastIndexOf(","));
										}
									} else {
										toNam = "<b>" + context.getString(R.string.unknown) + "</b>";
									}
								} else {
									toNam = "<b>" + context.getString(R.string.unknown) + "</b>";
								}
								String to = "<font color='" + Constants.COLOR_BLACK + "'>" + toNam + "</font>";
								if (floodName != null && floodName.trim().length() > 0) {
									to = to + " <font color='0'>in</font> <font color='" + Constants.COLOR_BLACK + "'><b>" + UiUtility.formatConversation(conversationId, floodName) + "</b></font> ";
								}
								appMsg.title += to;
							}
						} else {
							if ((category.equals("E") || category.equals("GR")) && floodName != null && floodName.trim().length() > 0) {
								appMsg.title += "<font color='" + Constants.COLOR_BLACK + "'><b>" + UiUtility.formatConversation(conversationId, floodName) + "</b></font>";
							}
						}
					}

					// Recognition points are kept as the strings sent.
					if (hm.containsKey("recognition_points")) {
						appMsg.gamificationPoints = hm.get("recognition_points") + "";
					}
					if (hm.containsKey("recognition_reward_points")) {
						appMsg.rewardPoints = hm.get("recognition_reward_points") + "";
					}
					// "tags" is read as a bracketed list: brackets are stripped, entries split on
					// commas, and each entry split by Utility.decodeString's default delimiter
					// into id, name and tag, with quotes and spaces removed. A malformed entry
					// throws, and the outer catch then abandons the whole message before it is
					// cached.
					if (hm.containsKey("tags")) {
						ArrayList<CoreValue> values = new ArrayList<>();
						for (String tag : Utility.decodeString(hm.get("tags").toString()
								.replace("[", "").replace("]", ""), ",")) {
							Vector tagParts = Utility.decodeString(tag);
							String coreValueName = ((String) tagParts.get(1)).replace("\"", "").replace(" ", "");
							String coreValueTag = ((String) tagParts.get(2)).replace("\"", "").replace(" ", "");
							int coreValueId = Integer.parseInt(((String) tagParts.get(0)).replace("\"", "")
									.replace(" ", ""));
							String decodedTag = Utility.decodeTags(coreValueTag);
							values.add(new CoreValue(coreValueId, decodedTag, coreValueName, ""));
						}
						appMsg.recFeedCoreValues = values;
					}

					appMsg.strippedDesc = description;
					appMsg.activityImgurl = activityImgurl;
					appMsg.updatedAt = appMsg.createdAt;

					if (hm.get("full_details_mobile_url") != null) {
						appMsg.detailsURL = UiUtility.parseAdditionalInfoUrl("" + hm.get("full_details_mobile_url"));
					}
					appMsg.isUnseen = isUnseen;

					// isPrimary "Y" sets statusType 1 and wins over isSecondary, which sets 2;
					// with neither, statusType is left unchanged.
					setFeedCounters(hm);
					String isPrimary_fmessg = (String) hm.get("isPrimary");
					String isSecondary_fmessg = (String) hm.get("isSecondary");
					if ("Y".equalsIgnoreCase(isPrimary_fmessg)) {
						appMsg.statusType = 1;
					} else if ("Y".equalsIgnoreCase(isSecondary_fmessg)) {
						appMsg.statusType = 2;
					}

					FeedsCache.getInstance().addFeed(appMsg, 0);
					if (Utility.checkForMention(appMsg.feedMessage)) {
						FeedsCache.myMentionedFeedsList.add(0, appMsg);
						FeedsCache.unreadmyMentionedFeedsList.add(0, appMsg);
					}

					// Messages from Engage.felixId go only into the master map; others also join
					// the what's-new list.
					if (hm.get("from") != null && ((String) hm.get("from")).equals(Engage.felixId)) {
						// do not need to increase counter in case of self message
						FeedsCache.getMasterFeedsList().put(appMsg.feedId, appMsg);
					} else {
						FeedsCache.getInstance().addwhatsNewFeed(appMsg, 0);
						Log.d("PushService", "-------- " + appMsg);
					}

					if (Cache.notifier != null) {
						Cache.notifier.updateCounts();
					}
					if (hm.containsKey("isSystem")) {
						appMsg.isSystem = ((String) hm.get("isSystem")).equalsIgnoreCase("Y") ? true : false;
					}
					if (hm.get("is_ack") != null) {
						appMsg.isAcked = ("" + hm.get("is_ack")).equals("true");
					}
					if (null != feedTitle) {
						appMsg.feedRawTitle = feedTitle;
					} else {
						appMsg.feedRawTitle = "";
					}
					appMsg.feedHeaderTitle = UiUtility.processFeedHeaderTitleForDirectMessage(appMsg.fromUserId, appMsg, floodName, true);
					appMsg.feedHeaderMessage = UiUtility.processFeedHeaderMessage(msgText);
					appMsg.updateProperties();
				} else {
					Feed feed;
					if (category.equalsIgnoreCase("I") || category.equalsIgnoreCase("S")) {

						String feedId = (String) hm.get("feedId");
						String fromUser = (String) hm.get("fromUser");
						String to = (String) hm.get("to");
						String platform_feed = (String) hm.get("platform");
						String createdAt = System.currentTimeMillis() + "";
						String label1 = (String) hm.get("label1");
						String label2 = (String) hm.get("label2");
						String label3 = (String) hm.get("label3");
						String yourVote = (String) hm.get("your_vote");
						String mlink = (String) hm.get("mlink");
						feed = new Feed(feedId, type, userFullName, description, conversationId, floodName, fromUser, to, platform_feed, createdAt, isPrivateFlag, category, label1, label2, label3, title, avatarURL, isUnseen, "0", yourVote, "Y", "N" /*importantFlag*/, mlink, "N" /*isFavourite*/, 1, "N", formattedMessage, "");
					} else {
						String feedId = (String) hm.get("feedId");
						String fromUser = (String) hm.get("fromUser");
						String dmToUserId = (String) hm.get("to");
						String platform_message = (String) hm.get("platform");
						String createdAt = System.currentTimeMillis() + "";
						String label1 = (String) hm.get("label1");
						String label2 = (String) hm.get("label2");
						String label3 = (String) hm.get("label3");
						String yourVote = (String) hm.get("your_vote");
						String mlink = (String) hm.get("mlink");
						feed = new Feed(feedId, type, userFullName, formattedMessage, conversationId, floodName, fromUser, dmToUserId, platform_message, createdAt, isPrivateFlag, category, label1, label2, label3, title, avatarURL, isUnseen, "0", yourVote, "Y", "N" /*importantFlag*/, mlink, "N" /*isFavourite*/, 0, "N");
					}

					feed.msgContentUrl = msgContentUrl;
					feed.msgContentType = msgContentType;
					// name and toUserName take the decoded push names directly, not the resolved
					// userFullName and toName.
					feed.name = Utility.decodeUnicode((String) hm.get("from_user_name"));
					feed.toUserName = Utility.decodeUnicode((String) hm.get("to_user_name"));
					feed.isUnseen = isUnseen;
					feed.updatedAt = feed.createdAt;

					if (hm.get("full_details_mobile_url") != null) {
						feed.detailsURL = UiUtility.parseAdditionalInfoUrl("" + hm.get("full_details_mobile_url"));
					}

					String isPrimary_fmessg = (String) hm.get("isPrimary");
					String isSecondary_fmessg = (String) hm.get("isSecondary");
					if ("Y".equalsIgnoreCase(isPrimary_fmessg)) {
						feed.statusType = 1;
					} else if ("Y".equalsIgnoreCase(isSecondary_fmessg)) {
						feed.statusType = 2;
					}
					String visibility = (String) hm.get("visibility");
					if (visibility != null && visibility.length() != 0) {
						feed.prjFeedVisibility = visibility;
					}

					// For TR the additional-info URL is kept as sent. Otherwise it is parsed, and
					// detailsURL is that URL with its last path segment base64-decoded:
					// ".../x/<encoded>" becomes ".../x/<decoded>".
					if (hm.containsKey("additionalInfoUrl") && hm.get("additionalInfoUrl") != null) {
						if (feed.category != null && feed.category.equals("TR")) {
							String tileURL = "" + hm.get("additionalInfoUrl");
							feed.feedAdditionalInfoUrl = tileURL;
						} else {
							String tileURL = "" + hm.get("additionalInfoUrl");
							tileURL = UiUtility.parseAdditionalInfoUrl(tileURL);
							feed.feedAdditionalInfoUrl = tileURL;
							String feedId_part = Utility.getBase64DecodedString(tileURL.substring(tileURL.lastIndexOf("/") + 1));
							String MLink = feed.feedAdditionalInfoUrl.substring(0, feed.feedAdditionalInfoUrl.lastIndexOf("/")) + "/" + feedId_part;
							feed.detailsURL = MLink;
						}
					}
					if (conversationId != null) {
						MATeamsCache.getInstance();
						Project conv1 = MATeamsCache.getProject(conversationId);
						if (conv1 != null) {
							// Lock and secret state mirror the cached project; a project missing
							// from the cache leaves them untouched.
							feed.isLocked = conv1.isPrivate;
							feed.isSecret = conv1.isSecret;
						}
					}

					if (feed.feedType != null && "WAL".equalsIgnoreCase(feed.feedType)) {
						// Wall posts also keep a fully formatted message built from the
						// tag-decoded text.
						feed.fullFeedMessage = UiUtility.formatFeedMessage(Utility.decodeTags(formattedMessage));
					}

					// Poll posts: custom choices get vote counts of 0 keyed 0 to n-1, so three
					// choices give keys 0, 1 and 2. Without custom choices index 0 holds an empty
					// entry and 1 to 3 hold Yes, No and Maybe, all counted 0. An empty custom list
					// leaves no options, and the poll settings below are then not read.
					if (category.equals("O")) {
						HashMap<Integer, Integer> options = new HashMap<>();
						ArrayList<String> pollOptionList = null;
						if (hm.containsKey("custom_poll_choices")) {
							feed.hasCustomLabels = true;
							String customOptsChoices = Utility.decodeTags("" + hm.get("custom_poll_choices"));
							Vector vect = Utility.decodeString(customOptsChoices, ",");
							if (!vect.isEmpty()) {
								int size = vect.size();
								pollOptionList = new ArrayList<>();
								for (int c = 0; c < size; c++) {
									options.put(c, 0);
								}
								pollOptionList.addAll(vect);
							}
						} else {
							feed.hasCustomLabels = false;
							pollOptionList = new ArrayList<String>(4);
							pollOptionList.add(0, "");
							options.put(0, 0);
							pollOptionList.add(1, "Yes");
							pollOptionList.add(2, "No");
							pollOptionList.add(3, "Maybe");
							options.put(1, 0);
							options.put(2, 0);
							options.put(3, 0);
						}
						if (pollOptionList != null) {
							feed.pollOptionsList.addAll(pollOptionList);
							feed.pollOptionsValuesMap.putAll(options);
							if (hm.containsKey("poll_close_time") && hm.get("poll_close_time") != null) {
								String polltime = "" + hm.get("poll_close_time");
								feed.pollCloseTime = polltime;

							}
							if (hm.containsKey("poll_multiple_vote_allowed")) {
								feed.pollMultiplVoteAllowed = ("" + hm.get("poll_multiple_vote_allowed")).equalsIgnoreCase("true") ? true : false;
							}
							if (hm.containsKey("allow_poll_comment")) {
								feed.pollCommentAllowed = ("" + hm.get("allow_poll_comment")).equalsIgnoreCase("true") ? true : false;
							}
						}

					}

					// For P, G, W and C, comments are enabled only when allow_poll_comment is
					// "true" in any case; an absent key reads as "null" and disables them.
					if (feed.category.equals("P") || feed.category.equals("G") || feed.category.equals("W") || feed.category.equals("C")) {
						feed.areCommentsEnabled = ("" + hm.get("allow_poll_comment")).equalsIgnoreCase("true") ? true : false;
					}
					if (feed.category.equals("V")) {
						// An event already in the cache is updated in place, and the object built
						// above is discarded.
						if (FeedsCache.getInstance().getFeed(feed.id) != null)
							feed = FeedsCache.getInstance().getFeed(feed.id);

						String strEventValue = (String) hm.get("event_rsvp");
						// The RSVP is taken from a non-blank event_rsvp when "fromUser" is
						// Engage.felixId; a blank value with "from" equal to Engage.felixId
						// becomes "Y".
						if (strEventValue != null) {
							if (Engage.felixId.equalsIgnoreCase((String) hm.get("fromUser"))) {
								if (strEventValue.trim().length() != 0) {
									feed.feedEventRSVPValue = strEventValue.trim();
								}
							}
							if (strEventValue.trim().length() == 0 && Engage.felixId.equalsIgnoreCase((String) hm.get("from"))) {
								feed.feedEventRSVPValue = "Y";
							}
						}

						String strEventStartDateValue = (String) hm.get("event_start_date");
						if (strEventStartDateValue != null) {
							feed.feedEventStartDate = strEventStartDateValue;
							// A 10-digit timestamp is taken as seconds and gets three zeros
							// appended, so "1234567890" becomes "1234567890000" in milliseconds;
							// the recurrence dates below follow the same rule.
							if (strEventStartDateValue.length() == 10) {
								feed.feedEventStartDate += "000";
							}
						}

						String strEventEndDateValue = (String) hm.get("event_end_date");
						if (strEventEndDateValue != null) {
							feed.feedEventEndDate = strEventEndDateValue;
							if (strEventEndDateValue.length() == 10) {
								feed.feedEventEndDate += "000";
							}
						}

						String strEventTitleValue = (String) hm.get("event_title");
						if (strEventTitleValue != null) {
							feed.feedEventTitle = strEventTitleValue;
						}

						String strEventLoc = (String) hm.get("event_location");
						if (strEventLoc != null) {
							feed.feedEventLocation = strEventLoc;
						}

						String event_detail_hash = (String) hm.get("event_detail_hash");
						if (event_detail_hash != null) {
							feed.event_detail_hash = Utility.getBase64DecodedString(event_detail_hash);
						}

						String event_id = (String) hm.get("event_id");
						if (event_id != null) {
							feed.feedEventID = event_id;
						}

						String strIsPast = (String) hm.get("is_past");
						if (strIsPast != null) {
							// is_past is true only for the exact string "true"; an absent key
							// resets it to false.
							feed.isPastEvent = strIsPast.equals("true") ? true : false;
						} else {
							feed.isPastEvent = false;
						}

						// The event push also goes through FeedsCache.addComment with the resolved
						// sender name.
						FeedsCache.getInstance().addComment(hm, feed, userFullName);

						String strIsRecEvent = (String) hm.get("is_recurring_event");
						if (strIsRecEvent != null) {
							feed.isRecEvent = strIsRecEvent.equals("true") ? true : false;
						}

						String strRecStartDate = (String) hm.get("recurrence_start_date");
						if (strRecStartDate != null && !strRecStartDate.equalsIgnoreCase("")) {
							feed.feedEventRecStartDate = strRecStartDate;
							if (strRecStartDate.length() == 10) {
								feed.feedEventRecStartDate += "000";
							}
						}

						String strLastRecEndDate = (String) hm.get("last_recurrence_on");
						if (strLastRecEndDate != null && !strLastRecEndDate.equalsIgnoreCase("")) {
							feed.feedEventRecEndDate = strLastRecEndDate;
							if (strLastRecEndDate.length() == 10) {
								feed.feedEventRecEndDate += "000";
							}
						}

						String strNextRecurrenceOn = (String) hm.get("next_recurrence_on");
						if (strNextRecurrenceOn != null && !strNextRecurrenceOn.equalsIgnoreCase("")) {
							feed.feedEventNextRecEndDate = strNextRecurrenceOn;
							if (strNextRecurrenceOn.length() == 10) {
								feed.feedEventNextRecEndDate += "000";
							}
						}

						String strLastRecurrenceOn = (String) hm.get("recurring_end_date");
						if (strLastRecurrenceOn != null && !strLastRecurrenceOn.equalsIgnoreCase("")) {
							feed.feedEventLastRecEndDate = strLastRecurrenceOn;
							if (strLastRecurrenceOn.length() == 10) {
								feed.feedEventLastRecEndDate += "000";
							}
						}
						msgLocale = "";
					}

					if (hm.containsKey("isSystem")) {
						feed.isSystem = ((String) hm.get("isSystem")).equalsIgnoreCase("Y") ? true : false;
					}
					if (hm.get("is_ack") != null) {
						feed.isAcked = ("" + hm.get("is_ack")).equals("true");
					}

					boolean addedToWall = false;
					// A wall post addressed to Engage.felixId goes to the colleague feed and the
					// wall and is not added again by addFeed below; one addressed to
					// ColleagueProfileView.felixId is added to the colleague feed with the flag
					// true and still reaches addFeed.
					if (feed.feedType.equals("WAL")) { // if it is user related feed.
						if (feed.toUserId.equals(Engage.felixId)) { // user related message is for me then add it to my profile.
							FeedsCache.getInstance().addColleaguesFeed(feed, 0, false);
							FeedsCache.getInstance().addWallFeed(feed, 0);
							addedToWall = true;
						} else if (feed.toUserId.equals(ColleagueProfileView.felixId)) { // check for other user's user related feeds.
							FeedsCache.getInstance().addColleaguesFeed(feed, 0, true);
						}
					}

					// Add feed into project
					if (null != feed.convId) {
						MATeamsCache.getInstance();
						Project project = MATeamsCache.getProject(feed.convId);
						// Project.masterTeamFeedsList is one static map shared by all projects: an
						// existing entry absorbs the new data through merge and that older object
						// is used from here on, so the list insertions refer to the instance
						// already cached.
						if (null != project) {
							if (Project.masterTeamFeedsList.containsKey(feed.id)) {
								Feed oldfeed = Project.masterTeamFeedsList.get(feed.id);
								oldfeed.merge(feed);
								feed = Project.masterTeamFeedsList.get(feed.id);
							} else {
								Project.masterTeamFeedsList.put(feed.id, feed);
							}
							// Team lists are only extended when they already hold items. A primary
							// feed goes to the top, or to the second slot when the top item is
							// highlighted.
							if ((feed.statusType != 0) || (hm.containsKey("isPrimary"))) {

								if (feed.statusType == 1 && !project.primaryTeamfeeds.isEmpty()) {
									Feed tempFeed = project.primaryTeamfeeds.get(0);

									if (tempFeed.isHighlighted) { // 1st position is occupied by highlight feed.
										project.primaryTeamfeeds.add(1, feed);
									} else {
										project.primaryTeamfeeds.add(0, feed);
									}
								} else if (!project.secondaryTeamfeeds.isEmpty() && ((feed.statusType == 2) || (hm.containsKey("isSecondary")))) {
									project.secondaryTeamfeeds.add(0, feed);
								}
							}
							if (!project.mentionTeamfeeds.isEmpty() && hm.containsKey("isMention") && ("" + hm.get("isMention")).equals("Y")) {
								project.mentionTeamfeeds.add(0, feed);
							}
							// For a newly built feed updatedAt is the receive time in
							// milliseconds, which becomes the project's last activity.
							if (feed.updatedAt != null) {
								project.setLastActiveAt(Long.parseLong(feed.updatedAt));
							}
						}
					}

					if (uName != null && uName.length() != 0 && ("QZ".equals(category) || category.equals("SU"))) {
						List<String> str_one = Arrays.asList(uName.toString().split(","));
						ArrayList<String> names = new ArrayList<>(str_one);
						List<String> str = Arrays.asList(uId.toString().split(","));
						ArrayList<String> ids = new ArrayList<>(str);
						if (!names.isEmpty()) {
							Utility.processFeedTitleJSON(Utility.getUsersText(feed.feedId, "" + hm.get("quiz_survey_remaining_audience"), names, ids, context), toUserId, userFullName, fromUserId, (String) hm.get("category"), type, (String) hm.get("platform"), floodName, feedTitle, formattedMessage, conversationId);
						}
						msgLocale = "";
					}

					String sub_category = (String) hm.get("sub_category");
					if (sub_category != null && sub_category.length() != 0) {
						feed.subCategory = sub_category;
					}

					// Quiz and survey posts start as not completed (-1) with a hidden player count
					// of "0". The end date follows the same seconds-to-milliseconds rule, and
					// comments are enabled only for a test quiz as judged by Utility.isTestQuiz.
					if ("QZ".equals(category) || category.equals("SU")) {
						feed.strippedDesc = description;
						feed.isQuizCompleted = -1;
						feed.hidden_player_count = "0";
						if (hm.containsKey("quiz_survey_id")) {
							feed.quizID = (String) hm.get("quiz_survey_id");
						}
						if (hm.containsKey("quiz_survey_enabled")) {
							feed.isQuizEnabled = ((String) hm.get("quiz_survey_enabled")).equals("true") ? true : false;
						}
						if (hm.containsKey("quiz_survey_end_date")) {
							feed.expireOn = (String) hm.get("quiz_survey_end_date");
							if (feed.expireOn.length() == 10) {
								feed.expireOn += "000";
							}
						}
						if (hm.containsKey("quiz_survey_end_date_enabled")) {
							feed.isEndDateEnabled = hm.get("quiz_survey_end_date_enabled").equals("true");
						}
						if (hm.containsKey("quiz_survey_mandatory")) {
							feed.isquizMandatory = hm.get("quiz_survey_mandatory").equals("true");
						}
						if (hm.containsKey("quiz_survey_anonymous")) {
							feed.isAnonymousQuizSurvey = hm.get("quiz_survey_anonymous").equals("true");
						}
						if (hm.containsKey("quiz_survey_questions")) {
							// quiz_survey_questions must be an integer string; otherwise the
							// exception abandons the feed before it is cached.
							feed.noOfQuestions = Integer.parseInt((String) hm.get("quiz_survey_questions"));
						}
						if (hm.containsKey("quiz_survey_remaining_audience")) {
							feed.remaining_audience_count = hm.get("quiz_survey_remaining_audience") + "";
						}
						if (Utility.isTestQuiz(feed)) {
							feed.areCommentsEnabled = true;
						} else {
							feed.areCommentsEnabled = false;
						}
						msgLocale = "";
					}

					// feedRawTitle is never left null.
					if (null != feedTitle) {
						feed.feedRawTitle = feedTitle;
					} else {
						feed.feedRawTitle = "";
					}

					feed.feedHeaderTitle = UiUtility.processFeedHeaderTitle(feed.toUserName, feed.toUserId, feed.name, feed.fromUserId, feed.category, feed.convName, feedTitle, feed.feedType);
					feed.feedHeaderMessage = UiUtility.processFeedHeaderMessage(msgText);
					feed.updateProperties();
					// These are set after updateProperties, so the push's unseen and
					// acknowledgement values are the ones assigned last.
					feed.isUnseen = isUnseen;
					feed.isAckRequired = isAckRequired;
					feed.isAcknowledge = isAcked;
					feed.gifList = whatsNewGifList;
					ArrayList<HashtagModel> hashtags = new ArrayList<>();
					// hash_tags is a base64 JSON array of objects with id, tag_name, color and
					// is_super_tag. A parse error is logged and tags read before it are kept; the
					// feed is marked as tagged only when at least one was read.
					if (hm.containsKey("hash_tags") && hm.get("hash_tags") != null) {
						String jsonString = Utility.getBase64DecodedString("" + hm.get("hash_tags"));
						try {
							JSONArray jsonArray = new JSONArray(jsonString);
							int tagCount = jsonArray.length();
							for (int p = 0; p < tagCount; p++) {
								JSONObject tag = jsonArray.getJSONObject(p);
								String id = tag.getString("id");
								String tag_name = tag.getString("tag_name");
								String color = tag.getString("color");
								boolean isSuperTag = tag.getBoolean("is_super_tag");
								hashtags.add(new HashtagModel(id, tag_name, color, "", isSuperTag, false, false));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (!hashtags.isEmpty()) {
						feed.hashTags = hashtags;
						feed.isHashTag = true;
					}
					if (category.equalsIgnoreCase("P") || category.equalsIgnoreCase("G")) {

						// Sub-category A marks an alert post, and a non-empty
						// mobile_popup_alert_id replaces Cache.alertPostID.
						if (feed.subCategory != null && feed.subCategory.equalsIgnoreCase("A")) {
							feed.isAlertPost = true;
						}

						if (hm.get("mobile_popup_alert_id") != null) {
							String alertPostID = (String) hm.get("mobile_popup_alert_id");
							if (alertPostID != null && !alertPostID.isEmpty()) {
								Cache.alertPostID = alertPostID;
							}
						}
						// activityImgurl is never null here, so tileUrl becomes at least "".
						if (null != activityImgurl) {
							feed.tileUrl = activityImgurl;
						}
						if (hm.containsKey("icon_properties")) {
							String iconProp = (String) hm.get("icon_properties");
							if (iconProp != null && !iconProp.isEmpty()) {
								StringBuilder iconPrpBld = new StringBuilder();
								// The icon properties arrive hash-style and become JSON by turning
								// "=>" into ":". The result is "class:background:text", spaces and
								// dashes in the class becoming underscores and each colour
								// converted from RGB unless it starts with '#', in which case its
								// slot stays empty: class "fa star", an rgb background and colour
								// "#fff" give "fa_star:<hex>:".
								iconProp = Utility.decodeTags(iconProp).replaceAll("=>", ":");
								try {
									JSONObject jobj = new JSONObject(iconProp);
									iconPrpBld.append(jobj.getString("class").replaceAll(" ", "_").replaceAll("-", "_"));
									iconPrpBld.append(":");

									String color = jobj.getString("background-color");
									if (color.startsWith("#")) {
										iconPrpBld.append(":");
									} else {
										iconPrpBld.append(UiUtility.getHexColorValueFromRGB(color));
										iconPrpBld.append(":");
									}
									String textcolor = jobj.getString("color");
									if (!textcolor.startsWith("#")) {
										iconPrpBld.append(UiUtility.getHexColorValueFromRGB(textcolor));
									}
									feed.iconProperties = iconPrpBld.toString();
									// Written back into the push map, which gotPush later hands to
									// the notifier and showNotification.
									hm.put("iconProperties", feed.iconProperties);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// A detected language is stored, and translation is offered when the
					// user_locale preference, defaulting to R.string.default_lang, does not start
					// with it: locale "en-US" with detected "en" offers no translation.
					if (!msgLocale.isEmpty()) {
						feed.feedMsgLocale = msgLocale;
						if (!msgLocale.isEmpty() && !SettingPreferencesUtility.INSTANCE.get((Context) EngageApp.baseAppIntsance.get()).getString("user_locale", EngageApp.baseAppIntsance.get().getString(R.string.default_lang)).startsWith(msgLocale)) {
							feed.showTranslatedText = true;
						}
					}

					if (!addedToWall) {
						FeedsCache.getInstance().addFeed(feed, 0);
					}

					// Counters are refreshed after insertion here, unlike the DM and app-message
					// branches; the mention and unread lists receive the feed at their front.
					setFeedCounters(hm);
					if (Utility.checkForMention(feed.feedMessage)) {
						FeedsCache.myMentionedFeedsList.add(0, feed);
						FeedsCache.unreadmyMentionedFeedsList.add(0, feed);
					}
					if (isUnseen) {
						FeedsCache.myUnreadFeedsList.add(0, feed);
					}
					if (hm.get("from") != null && ((String) hm.get("from")).equals(Engage.felixId)) {
						// do not need to increase counter in case of self message
						FeedsCache.getMasterFeedsList().put(feed.feedId, feed);

					} else {
						FeedsCache.getInstance().addwhatsNewFeed(feed, 0);
						Log.d("PushService", "-------- " + feed);
					}

					if (Cache.notifier != null) {
						Cache.notifier.updateCounts();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs outside the try, so attachments are added or deleted even when the feed was skipped
		// or failed to build; "-1" as comment id attaches them to the feed itself.
		addDeleteAttachments(hm, (String) hm.get("feedId"), "-1");

		Log.d("PushService", "handleNewFeedPush - end -");
		return true;
	}

	/**
	 * Applies a new-comment push and returns whether a notification should be shown. Along the way
	 * it records comment ids per feed, updates poll, quiz and DM recipient data, inserts the
	 * comment, and adjusts unread counts and attachments.
	 */
	private boolean handleNewCommentPush(HashMap hm, Context context) {
		// Counters are applied first, even when the team filter below then drops the push.
		setFeedCounters(hm);
		HashMap hmAttach = null;
		ArrayList attachList = (ArrayList) hm.get("attachmentsList");
		if (attachList != null && attachList.size() > 0) {
			hmAttach = (HashMap) attachList.get(0);
		}
		// With the team filter on and a non-empty selection, a comment on a conversation outside
		// it is dropped without notification.
		if (!Cache.selectedFilterTeam.contains("" + hm.get("conversationId")) && Engage.isFeedTeamFilterEnable
				&& !Cache.selectedFilterTeam.isEmpty() && !Cache.selectedFilterTeam.isEmpty()) {
			return false;
		}
		String feedId = (String) hm.get("feedId");
		String commentId = (String) hm.get("id");
		Feed feed = null;
		if (feedId != "-1") {
			// The feed leaves unreadFeedsList before the comment is applied; its unseen flag is
			// set again further down.
			if (FeedsCache.unreadFeedsList.containsKey(feedId)) {
				FeedsCache.unreadFeedsList.remove(feedId);
			}
			feed = FeedsCache.getInstance().getFeed(feedId);
			// The push's isPrimary or isSecondary "Y" updates the cached feed's statusType,
			// secondary winning when both are set.
			if (feed != null && (hm.containsKey("isPrimary") || hm.containsKey("isSecondary"))) {
				boolean isPrimary = ("" + hm.get("isPrimary")).equals("Y");
				boolean isSecondary = ("" + hm.get("isSecondary")).equals("Y");
				if (isPrimary) {
					feed.statusType = 1;
				}
				if (isSecondary) {
					feed.statusType = 2;
				}
			}
			// pushFeedsIdTable maps a feed id to the Vector of comment ids seen by push; an id is
			// appended only once, so a repeated push leaves the list unchanged.
			Vector commentIds = (Vector) FeedsCache.pushFeedsIdTable.get(feedId);
			if (commentIds == null) {
				commentIds = new Vector<>();
			}
			boolean isKnownComment = false;
			for (int i = 0; i < commentIds.size(); i++) {
				if (((String) commentIds.get(i)).equals(commentId)) {
					isKnownComment = true;
					break;
				}
			}
			if (!isKnownComment) {
				commentIds.add(commentId);
				FeedsCache.pushFeedsIdTable.put(feedId, commentIds);
			}
		}

		// true - no notification is shown for this comment
		boolean suppressNotification = false;
		boolean isSystemComment = false;
		try {
			if (hm.containsKey("comment_mention_tag") && hm.get("comment_mention_tag") != null) {
				String tagMention = (String) hm.get("comment_mention_tag");
				Pattern pattern = Pattern.compile("@\\[([^\\]]+)\\]\\[([^\\]]+)\\]\\(([^ \\)]+)\\)");
				if (tagMention.contains("|")) {
					String[] tagArr = tagMention.split("\\|");
					for (String s : tagArr) {
						Matcher matcher = pattern.matcher(s);
						if (matcher.find()) {
							UiUtility.processMentionTags(matcher.group(1), "@" + matcher.group(2), matcher.group(3));
						}
					}
				} else {
					Matcher matcher = pattern.matcher(tagMention);
					if (matcher.find()) {
						UiUtility.processMentionTags(matcher.group(1), "@" + matcher.group(2), matcher.group(3));
					}
				}
			}
			// an attachment deletion does not update the feed flags
			boolean updateFeedFlags = true;
			// The first attachment decides, as in handleNewFeedPush: any action other than "add"
			// skips insertion and counting.
			if (hmAttach != null && !"add".equalsIgnoreCase((String) hmAttach.get("action"))) {
				updateFeedFlags = false;
			} else {
				String userName = (String) hm.get("from_user_name");
				if (userName == null || userName.trim().length() == 0) {
					userName = "Unknown";
				}
				// Poll comments update the vote tally, noting whether Engage.felixId voted, before
				// the comment is inserted.
				if (hm.get("category") != null && ((String) hm.get("category")).trim().equals("O")) {
					FeedsCache.getInstance().updatePoll(feedId, (String) hm.get("response"),
							Engage.felixId.equals((String) hm.get("fromUser")));
					FeedsCache.getInstance().insertComment(hm, userName, 0);
				}
				// Quiz and survey comments need a cached feed and a fromUser. A system comment
				// from someone other than "0" or Engage.felixId puts the user name at the front of
				// quizUserNameList; the comment itself is stored only for a test quiz.
				if (feed != null && hm.get("category") != null && hm.get("fromUser") != null
						&& (((String) hm.get("category")).trim().equals("QZ")
						|| ((String) hm.get("category")).trim().equals("SU"))) {
					String fromUser = "" + hm.get("fromUser");
					if (!fromUser.equalsIgnoreCase("0") && !fromUser.equalsIgnoreCase(Engage.felixId)
							&& (hm.containsKey("isSystem") ? ((String) hm.get("isSystem")).equalsIgnoreCase("Y") : false)) {
						feed.quizUserNameList.add(0, userName);
					}
					if (Utility.isTestQuiz(feed)) {
						FeedsCache.getInstance().insertComment(hm, userName, 0);
						Log.d("PushService", "handleNewCommentPush - Comment inserted for test quiz");
					}
					handleFeedCountForAdd(hm);
					// A quiz or survey comment from Engage.felixId returns true here, skipping the
					// feed flags, the attachment step and the alert checks below.
					if (fromUser.equalsIgnoreCase(Engage.felixId)) {
						return true;
					}
				} else {
					if (hm.containsKey("to_users_list")) {
						// A cached feed that is not a DirectMessage throws here, and the catch
						// below then suppresses the notification.
						DirectMessage dmFeed = (DirectMessage) FeedsCache.getInstance().getFeed(feedId);
						if (dmFeed != null) {
							Vector toUserList = Utility.decodeString((String) hm.get("to_users_list"), ",");
							ArrayList<String> addedIds = new ArrayList<>();
							StringBuffer uId = new StringBuffer();
							StringBuffer uName = new StringBuffer();
							if (!(toUserList == null && toUserList.size() <= 0)) {
								for (int i = 0; i < toUserList.size(); i++) {
									String strTemp = (String) toUserList.get(i);
									// Duplicates are skipped through addedIds, and the DM's sender
									// is skipped when the list has more than one entry; as in
									// handleNewFeedPush each kept id and name gets a trailing
									// comma.
									if ((toUserList.size() <= 1 || !strTemp.equals(dmFeed.fromUserId)) && !addedIds.contains(strTemp)) {
										addedIds.add(strTemp);
										uId.append(strTemp);
										MAColleaguesCache.getInstance();
										MUser colleague = MAColleaguesCache.getColleague(strTemp);
										if (colleague != null) {
											uName.append(colleague.name);
										} else if (strTemp.equals(Engage.felixId)) {
											uName.append(Engage.myFullName);
										} else {
											uName.append("Unknown");
										}
										if (i < toUserList.size()) {
											uName.append(",");
											uId.append(",");
										}
										if (colleague == null) {
											EngageUser usr = new EngageUser(strTemp, "Unknown");
											MAColleaguesCache.addColleaguetoMasterAll(usr);
											Utility.sendColleagueDetailsRequest(usr);
										}
									}
								}
							}
							addedIds.clear();
							if (uName.length() > 0) {
								dmFeed.addUserNameToList(uName.toString());
							}
							if (uId.length() > 0) {
								dmFeed.setUserIDList(uId.toString());
							}
						}
					}
					// Ordinary comments are inserted directly. Comments on alert posts, marked by
					// mobile_popup_alert_id or is_post_alert "true", first have their icon
					// properties converted as in handleNewFeedPush and are inserted only when they
					// are not system comments.
					if (!hm.containsKey("mobile_popup_alert_id") && !("" + hm.get("is_post_alert")).equals("true")) {
						FeedsCache.getInstance().insertComment(hm, userName, 0);
					} else {
						if (hm.containsKey("icon_properties")) {
							String iconProp = (String) hm.get("icon_properties");
							if (iconProp != null && !iconProp.isEmpty()) {
								iconProp = Utility.decodeTags(iconProp).replaceAll("=>", ":");
								StringBuilder iconPrpBld = new StringBuilder();
								try {
									JSONObject jobj = new JSONObject(iconProp);
									iconPrpBld.append(jobj.getString("class").replaceAll(" ", "_").replaceAll("-", "_"));
									iconPrpBld.append(":");
									String color = jobj.getString("background-color");
									if (!color.startsWith("#")) {
										iconPrpBld.append(UiUtility.getHexColorValueFromRGB(color));
										iconPrpBld.append(":");
									} else {
										iconPrpBld.append(":");
									}
									String textcolor = jobj.getString("color");
									if (!textcolor.startsWith("#")) {
										iconPrpBld.append(UiUtility.getHexColorValueFromRGB(textcolor));
									}
									hm.put("iconProperties", iconPrpBld.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						if (hm.containsKey("isSystem")) {
							isSystemComment = ("" + hm.get("isSystem")).equals("Y");
						} else {
							isSystemComment = false;
						}
						if (!isSystemComment) {
							FeedsCache.getInstance().insertComment(hm, userName, 0);
						}
					}
					Log.d("PushService", "handleNewCommentPush - Comment inserted");
					handleFeedCountForAdd(hm);
				}
			}
			if (updateFeedFlags) {
				// When the details view of this feed is open, per the in_details_view preference
				// and Utility.getFeedDetailsId, the feed is marked seen; otherwise it is marked
				// unseen. Both paths clear the updating flag.
				if (PulsePreferencesUtility.INSTANCE.get(context).getBoolean("in_details_view", false)
						&& feedId.equals(Utility.getFeedDetailsId())) {
					FeedsCache.unreadFeedsList.remove(feedId);
					FeedsCache.getInstance().updateIsUpdatingFlag("" + feedId, false);
					FeedsCache.getInstance().updateIsUnseenFlag("" + feedId, false);
				} else {
					FeedsCache.getInstance().updateIsUpdatingFlag("" + feedId, false);
					FeedsCache.getInstance().updateIsUnseenFlag("" + feedId, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure above suppresses the notification.
			suppressNotification = true;
		}
		// A comment on a feed that is not cached sets Cache.isWhatsNewRequestSent and suppresses
		// the notification; a comment by Engage.felixId clears the flag again.
		if (FeedsCache.getInstance().getFeed((String) hm.get("feedId")) == null) {
			Cache.isWhatsNewRequestSent = true;
			suppressNotification = true;
		}
		if (Engage.felixId.equals((String) hm.get("fromUser"))) {
			Cache.isWhatsNewRequestSent = false;
		}
		addDeleteAttachments(hm, (String) hm.get("feedId"), (String) hm.get("id"));
		// A non-empty alert id is stored and forces a notification even after a suppression above;
		// a system comment on an is_post_alert post is silenced.
		if (hm.get("mobile_popup_alert_id") != null) {
			String alertPostID = (String) hm.get("mobile_popup_alert_id");
			if (alertPostID != null && !alertPostID.isEmpty()) {
				Cache.alertPostID = alertPostID;
				suppressNotification = false;
			}
		} else if (("" + hm.get("is_post_alert")).equals("true") && isSystemComment) {
			suppressNotification = true;
		}
		Log.d("PushService", "handleNewCommentPush - end -" + suppressNotification);
		return !suppressNotification;
	}

	/**
	 * Adds the commented feed to the unread DM list or the what's-new list when it is not already
	 * there and the comment is not from Engage.felixId; counters are refreshed only in that case,
	 * while the badge update runs for any cached feed.
	 */
	private void handleFeedCountForAdd(HashMap hm) {
		Log.d("PushService", "handleFeedCountForAdd - START");
		Feed feed = FeedsCache.getInstance().getFeed((String) hm.get("feedId"));
		if (feed != null) {
			Log.d("PushService", "handleFeedCountForAdd - feed" + feed.id);
			if (feed instanceof DirectMessage) {
				if (!FeedsCache.getInstance().checkIfUnreadDirectMessage(feed.feedId)
						&& !Engage.felixId.equals((String) hm.get("fromUser"))) {
					setFeedCounters(hm);
					FeedsCache.getInstance().addUnreadDirectMessage((DirectMessage) feed, 0);
				}
			} else if (!FeedsCache.getInstance().checkIfWhatsNewFeed(feed.feedId)
					&& !Engage.felixId.equals((String) hm.get("fromUser"))) {
				setFeedCounters(hm);
				FeedsCache.getInstance().addwhatsNewFeed(feed, 0);
			}
			Log.d("PushService", "handleFeedCountForAdd - whats new count " + Cache.feedUnreadCount);
			if (Cache.notifier != null) {
				Cache.notifier.updateCounts();
			}
		}
		Log.d("PushService", "handleFeedCountForAdd - END");
	}

	/**
	 * Applies the entries of attachmentsList to the feed (comment id "-1") or to one comment:
	 * "add" builds an Attachment, "delete" removes one by id, other actions are ignored. The first
	 * failing entry is logged and stops the loop, so later entries are not applied.
	 */
	private void addDeleteAttachments(HashMap hm, String feedId, String commentId) {
		Log.d("PushService", "addDeleteAttachments - begin -" + hm);
		if (hm.get("attachmentsList") != null) {
			ArrayList attachList = (ArrayList) hm.get("attachmentsList");
			int size = attachList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					try {
						HashMap hmAttach = (HashMap) attachList.get(i);
						if (hmAttach != null) {
							String action = (String) hmAttach.get("action");
							// size must be an integer string when present; a missing size counts
							// as 0.
							int fileSize = hmAttach.containsKey("size") ? Integer.parseInt((String) hmAttach.get("size")) : 0;
							if ("add".equalsIgnoreCase(action)) {
								String attachmentId = (String) hmAttach.get("id");
								String fileName = Utility.decodeUnicode((String) hmAttach.get("fileName"));
								String shortUrl = (String) hmAttach.get("shortUrl");
								// The attachment's timestamp is the local receive time.
								Attachment attachment = new Attachment(attachmentId, feedId, commentId, fileName, fileSize, shortUrl, System.currentTimeMillis());
								// previewURL2 is preferred for the large preview with previewURL
								// as fallback; smallPreviewURL comes from previewURL whenever that
								// key is present.
								if (hmAttach.containsKey("previewURL2")) {
									attachment.previewURL = Utility.convertToHDImage((String) hmAttach.get("previewURL2"));
								} else if (hmAttach.containsKey("previewURL")) {
									attachment.previewURL = Utility.convertToHDImage((String) hmAttach.get("previewURL"));
								}
								if (hmAttach.containsKey("previewURL")) {
									attachment.smallPreviewURL = Utility.convertToHDImage((String) hmAttach.get("previewURL"));
								}
								if (hmAttach.containsKey("repositoryType")) {
									String repositoryType = (String) hmAttach.get("repositoryType");
									attachment.repositoryType = repositoryType;
									// An empty repositoryType is stored as null, and the shortUrl,
									// unless empty or "null", then becomes the preview.
									if (repositoryType != null && repositoryType.length() == 0) {
										attachment.repositoryType = null;
										if (hmAttach.containsKey("shortUrl")) {
											String url = "" + hmAttach.get("shortUrl");
											if (url.length() != 0 && !url.equalsIgnoreCase("null")) {
												attachment.previewURL = Utility.convertToHDImage(url);
											}
										}
										// For one particular storage location and an mlink
										// containing "/mlink/file", the attachment id is replaced
										// by the base64-decoded last path segment of the mlink.
										if (EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null
												&& Utility.getStorageLocation((Context) EngageApp.baseAppIntsance.get()).equals("Box")
												&& hmAttach.containsKey("mlink")) {
											String mlink = "" + hmAttach.get("mlink");
											if (mlink != null && !mlink.equalsIgnoreCase("null") && mlink.contains("/mlink/file")) {
												attachment.id = Utility.getBase64DecodedString(mlink.substring(mlink.lastIndexOf('/') + 1, mlink.length()));
											}
										}
									}
								}
								if (hmAttach.containsKey("videoURLMobile")) {
									attachment.videoURLMobile = (String) hmAttach.get("videoURLMobile");
								}
								if (hmAttach.containsKey("contentType")) {
									attachment.contentType = (String) hmAttach.get("contentType");
								}
								if (commentId.equals("-1")) {
									FeedsCache.getInstance().addAttachmentToFeed(attachment, feedId);
								} else {
									FeedsCache.getInstance().addAttachmentToComment(attachment, feedId, commentId);
								}
							} else if ("delete".equalsIgnoreCase(action)) {
								FeedsCache.getInstance().deleteAttachment(feedId, commentId, (String) hmAttach.get("id"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}
		Log.d("PushService", "addDeleteAttachments - end -");
	}

	/**
	 * Entry point for a decoded push. A "code" payload drives session and permission handling, a
	 * "pushType" payload is dispatched and then drives presence, UI refresh and notification, and
	 * otherwise "notifyOnMobileCount" updates the overall badge. Every Exception is caught and
	 * logged here.
	 */
	public void gotPush(HashMap hm, Context context, IRefreshListener iRefreshListener, IPushNotifier notifier) {
		try {
			if (hm != null && hm.size() > 0) {
				SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(context);
				// last_logged_in defaults to true; the code-based session handling and the
				// presence steps run only when it is false.
				boolean isFirstLogin = pref.getBoolean("last_logged_in", true);

				if (hm.containsKey("code")) {
					try {
						String code = (String) hm.get("code");

						// These four codes lead to an implicit login, unless the is_google_login
						// preference is set or can_implicit_login is false, in which case the
						// current activity is logged out through Utility.logoutOnDeviceDisabled.
						if ((code.equals("MSSUB_001")) || (code.equals("MSSUB_002")) || (code.equals("ERR_001")) || (code.equals("ERR_002"))) {

							String text = (String) hm.get("text");
							if (!isFirstLogin) {
								boolean isGoogleLogin = pref.getBoolean("is_google_login", false);
								boolean canRequestLogin = pref.getBoolean("can_implicit_login", true);
								// HTTP fallback is switched off and iRefreshListener is told
								// before the implicit login starts.
								if (canRequestLogin && !isGoogleLogin) {
									Cache.isHTTPFallback = false;
									if (iRefreshListener != null) {
										iRefreshListener.loggingIn();
									}
									/* now try to login implicitly */
									login(context);
								} else {
									try {
										if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
											Utility.logoutOnDeviceDisabled(((Activity) BaseActivity.baseIntsance.get()), Cache.responseHandler, "");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} else if (code.equalsIgnoreCase("CONV_003")) {
							String convId = (String) hm.get("from");
							String msgid = (String) hm.get("id");
							MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(convId);
							if (conv != null) {
								EngageMMessage msg = (EngageMMessage) conv.getMessageById(msgid);
								if (msg != null) {
									msg.ackStatus = 1;
								}
								if (!((conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) || (conv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))))) {
									conv.imPermission = Constants.ONLY_ADMIN;
									if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
										RequestUtility.sendOCGetConversationsRequest((ICacheModifiedListener) BaseActivity.baseIntsance.get(), 0, (Context) BaseActivity.baseIntsance.get(), "0", Utility.getresponseHandler());
									}
									if (notifier != null) {
										notifier.gotPush(hm);
									}
								}

							}
						} else if (code.equalsIgnoreCase("CONV_004")) {
							String convId = (String) hm.get("from");
							String msgid = (String) hm.get("id");
							MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(convId);
							if (conv != null) {
								EngageMMessage msg = (EngageMMessage) conv.getMessageById(msgid);
								if (msg != null) {
									msg.ackStatus = 1;
								}
								if (!((conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) || (conv.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))))) {
									conv.importantMsgPermission = Constants.ONLY_ADMIN;
									if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
										RequestUtility.sendOCGetConversationsRequest((ICacheModifiedListener) BaseActivity.baseIntsance.get(), 0, (Context) BaseActivity.baseIntsance.get(), "0", Utility.getresponseHandler());
									}
									if (notifier != null) {
										notifier.gotPush(hm);
									}
								}
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else if (hm.containsKey("pushType")) {
					int pushType = (int) hm.get("pushType");
					boolean needToSave;

					// pushType -1 after a device reboot only starts the database thread and sets
					// needToSave false. A Thread can be started once, so starting it only in state
					// NEW avoids IllegalThreadStateException on later pushes.
					if (pushType == -1 && !isFirstLogin && PushService.getPushService().deviceReboot) {
						Log.d("PushHandler", "gotPush() - starting DB thread...");
						/* check if the DBThread is running, if not then start it now, otherwise if the access response data arrives then the data is added twice to the DB causing primary key violation error */
						if (PushService.getPushService().dbThread.getState() == Thread.State.NEW) {
							PushService.getPushService().dbThread.start();
						}
						needToSave = false;
					} else {
						// needToSave decides below whether showNotification is called.
						needToSave = dispatchPush(hm, context);
					}

					if (!isFirstLogin) {
						// For type -1 the last known presence is restored as self_presence, and a
						// non-empty connect_uri that does not contain "Https" is split into push
						// URL and port, both saved to preferences.
						if (pushType == -1) {
							SharedPreferences pref1 = PulsePreferencesUtility.INSTANCE.get(context);
							String lastPresence = pref1.getString("last_known_presence_status", "Online");
							Log.d("PushHandler", "gotPush() - TYPE : " + pushType + " .. Set LAST_KNOWN_PRESENCE_STATUS ..." + lastPresence);

							SharedPreferences.Editor edit = pref1.edit();
							edit.putString("self_presence", lastPresence);
							String pushPortURL = (String) hm.get("connect_uri");
							Log.d("PushHandler", "gotPush() : pushPortURL " + pushPortURL);
							Log.d("PushHandler", "gotPush() : lastPresence " + lastPresence);

							if (pushPortURL != null && pushPortURL.trim().length() > 0) {
								if (!pushPortURL.contains("Https")) {
									// Utility.decodeString splits connect_uri with its default
									// delimiter: element 0 becomes Engage.pushUrl and element 1
									// the port, 8089 being used when the port is blank.
									Vector result = Utility.decodeString(pushPortURL);
									Engage.pushUrl = (String) result.elementAt(0);
									String pushPortStr = (String) result.elementAt(1);
									if (pushPortStr != null && pushPortStr.trim().length() > 0) {
										Engage.pushPort = Integer.parseInt(pushPortStr);
									} else {

										Engage.pushPort = Integer.parseInt("8089");
									}
									edit.putInt("push_port", Engage.pushPort);
									edit.putString("push_url", Engage.pushUrl);
								}

								handleCustomPresence(hm);

								MAColleaguesCache.handleCustomStatus(hm, Engage.felixId);
							}
							edit.commit();
							SharedPreferences pref2 = PulsePreferencesUtility.INSTANCE.get(context);
							String persistedPresence = pref2.getString("self_presence", "Online");
							String mPresenceStatus = pref2.getString("self_presence", "Offline");
							if (!mPresenceStatus.equals("Offline")) {
								if (BaseActivity.baseIntsance != null) {
									BaseActivity.baseIntsance.get();
								}
							}

							// Marks the push subscription successful; in HTTP fallback without a
							// socket error the autorefresh path starts with the stored presence,
							// and with a live socket per-message status checking starts when an
							// activity exists.
							Cache.isPushSubscribedSuccessfully = true;
							Log.w("PH", "gotPush() fromsocketerror:" + Cache.fromSocketError + Cache.isHTTPFallback);

							if (Cache.isHTTPFallback && !Cache.fromSocketError) {
								Utility.handlePushAndAutorefresh(persistedPresence, null, EngageApp.baseAppIntsance.get().getApplicationContext());
							}

							if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
								PulsePreferencesUtility.INSTANCE.get(context);
								if (!Cache.isHTTPFallback) /* IF HTTP HOLD THE PER MESSAGE CHECKING */ {
									PushService.getPushService().startMessageStatusChecking();
								}
							}
						} else if (pushType == 8) {
							// For type 8 about Engage.felixId, any show value but 2 and 6 becomes
							// the stored self presence and the last known presence.
							SharedPreferences pref1 = PulsePreferencesUtility.INSTANCE.get(context);
							String from = (String) hm.get("from");
							int show = Integer.parseInt((String) hm.get("show"));
							if (Engage.felixId.equalsIgnoreCase(from) && (show != 2) && (show != 6)) {
								String lastPresence = Utility.getMyPresenceStringFromValue(show);

								Log.d("PushHandler", "gotPush() - TYPE : " + pushType + " .. Set presence from server presence status ..." + lastPresence + " presence " + show);

								SharedPreferences.Editor edit = pref1.edit();
								edit.putString("self_presence", lastPresence);

								Cache.getInstance().storeMyLastKnownPresence(edit, lastPresence);

								edit.commit();
							}
						}
					}

					// These feed-related types refresh the chat badge of the current
					// EngageBaseActivity.
					if ((pushType == 1 || pushType == 3 || pushType == 13
							|| pushType == 14 || pushType == 15 || pushType == 2
							|| pushType == 4)
							&& BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() instanceof EngageBaseActivity) {
						((EngageBaseActivity) BaseActivity.baseIntsance.get()).updateChatNotifUI();
					}
					if (notifier != null) {
						// With a notifier, types 1 and 3 are shown as notifications whenever
						// needToSave is true and also reach the notifier when an activity exists.
						// Other types always reach it, except a presence push about Engage.felixId
						// with show 2 or 6, and are shown when needToSave is true.
						if (pushType == 1 || pushType == 3) {
							if (needToSave) {
								if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
									notifier.gotPush(hm);
								}

								showNotification(hm);
							}
						} else {
							if (hm.containsKey("show")) {
								String from = (String) hm.get("from");
								int show = Integer.parseInt((String) hm.get("show"));
								if ((Engage.felixId.equalsIgnoreCase(from)) && ((show == 2) || (show == 6))) {
									/* do nothing */
								} else {
									notifier.gotPush(hm);
								}
							} else {
								notifier.gotPush(hm);
							}

							if (needToSave) {
								showNotification(hm);
							}
						}
					} else {
						// Without a notifier needToSave alone decides, except that types 1 and 3
						// sent by Engage.felixId are never shown.
						if (needToSave) {
							if (pushType == 1 || pushType == 3) {
								if (hm.get("fromUser") != null && (((String) hm.get("fromUser")).equalsIgnoreCase(Engage.felixId))) {
									//do nothing
								} else {
									showNotification(hm);
								}
							} else {
								showNotification(hm);
							}
						}
					}
				} else if (hm.containsKey("notifyOnMobileCount")) {
					// The count must be an integer string; it replaces Cache.allUnreadNotifyCount
					// and the badges are refreshed.
					Integer notifyMobileCount = Integer.parseInt((String) hm.get("notifyOnMobileCount"));
					if (null != notifyMobileCount) {
						Log.d("PushHandler", "notifyOnMobileCount::" + notifyMobileCount);
						Cache.allUnreadNotifyCount = notifyMobileCount;
						if (Cache.notifier != null) {
							Cache.notifier.updateCounts();
						}
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Log.d("PushHandler", "gotPush() - end");
	}

	/**
	 * Creates the shared instance on first use and returns the same one afterwards.
	 */
	public static PushHandler getInstance() {
		if (_instance == null) {
			_instance = new PushHandler();
		}
		return _instance;
	}

	/**
	 * Forwards cache updates to the running PushService and returns null while none exists.
	 */
	@Override
	public MResponse cacheModified(MTransaction tx) {
		if (PushService.getPushService() == null)
			return null;
		else

		{
			MResponse response = PushService.getPushService().cacheModified(tx);
			return response;
		}
	}

	/**
	 * Listener handed to the device wipe and device disable calls in processIM.
	 */
	protected IHttpTransactionListener getIHttpTransactionListener() {
		return Cache.responseHandler;
	}

	/**
	 * Adds the pushed chat message to its conversation in MAConversationCache, with PushService as
	 * the service argument, and returns the resulting message.
	 */
	protected EngageMMessage getMessageFromConversation(HashMap hm) {
		return MAConversationCache.getInstance().addPushedMessageToConversation(hm, PushService.getPushService());
	}

	/**
	 * Adds a typing indicator to its conversation; returns null while PushService is not running.
	 */
	protected EngageMMessage getTypingTextMessage(HashMap hm) {
		Log.d("PushHandler", "getTypingTextMessage : BEGIN");
		if (PushService.getPushService() != null) {
			return MAConversationCache.getInstance().addTypingTextToConversation(hm, PushService.getPushService().getApplicationContext());
		}
		return null;
	}

	/**
	 * Handles type 10: the conversation named by "to" inside the nested "mark-as-read" map loses
	 * its unread state and leaves both unread lists, and "count" becomes the stored conversation
	 * unread count. The nested map must be present for the count step.
	 */
	protected void handleConvMarkAsRead(HashMap hm, Context context) {
		String convId = "";
		if (hm.get("mark-as-read") != null) {
			HashMap hmMarkAsRead = (HashMap) hm.get("mark-as-read");
			convId = "" + hmMarkAsRead.get("to");
		}
		if (convId != null && convId.length() != 0) {
			MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(convId);
			if (conv != null) {
				conv.isUnread = false;
				MAConversationCache.getInstance().unreadConvList.remove(convId);
				MAConversationCache.getInstance().unreadImportnatConvList.remove(convId);
			}
		}
		String sConvUnreadCount = "";
		HashMap hmConvUnreadCount = (HashMap) hm.get("mark-as-read");
		sConvUnreadCount = "" + hmConvUnreadCount.get("count");
		// count must be an integer string; it is saved to preferences through
		// Utility.addConvUnreadCountToPref, and 0 also clears Cache.isUnreadConv before badges are
		// refreshed.
		if (sConvUnreadCount != null && sConvUnreadCount.length() != 0) {
			Integer convUnreadCount = Integer.parseInt(sConvUnreadCount);

			MAConversationCache.getInstance().convUnreadCount = convUnreadCount;
			Utility.addConvUnreadCountToPref(EngageApp.baseAppIntsance.get().getApplicationContext());
			if (convUnreadCount == 0) {
				Cache.isUnreadConv = false;
			}
			if (Cache.notifier != null) {
				Cache.notifier.updateCounts();
			}
		}
	}

	/**
	 * Applies the own custom presence from a push carrying custom_presence; presence_id must then
	 * be an integer string. Empty text falls back to the standard label for that presence value,
	 * and both the cached colleague for Engage.felixId and Engage.myUser get the byte value and
	 * text before the colleague list is re-sorted by presence.
	 */
	protected void handleCustomPresence(HashMap hm) {

		String strCustomText = "";
		int customTextPresenceID = -1;
		if (hm.containsKey("custom_presence")) {
			strCustomText = (String) hm.get("custom_presence");
			String strPresence = (String) hm.get("presence_id");
			customTextPresenceID = Integer.parseInt(strPresence);
			MAColleaguesCache.getInstance();
			EngageUser me = MAColleaguesCache.getColleague(Engage.felixId);

			if (strCustomText == null || strCustomText.isEmpty()) {
				strCustomText = Utility.getMyPresenceStringFromValue(customTextPresenceID);
			}

			if (me != null) {
				me.presence = (byte) customTextPresenceID;
				me.presenceStr = strCustomText;
			}

			if (Engage.myUser != null) {
				Engage.myUser.presence = (byte) customTextPresenceID;
				Engage.myUser.presenceStr = strCustomText;
			}


			MAColleaguesCache.getInstance();
			Cache.sortColleaguesByPresence(MAColleaguesCache.colleaguesList);


			// self_presence is committed as "Online" through the current activity's preferences,
			// so BaseActivity.baseIntsance must hold an activity here.
			SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) BaseActivity.baseIntsance.get());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("self_presence", "Online");
			editor.commit();
		}
	}

	protected void handlePushPresence(HashMap hm, Context context) {
		MAColleaguesCache.getInstance();
		// Delegates a presence push (type 8) to MAColleaguesCache.
		MAColleaguesCache.updateOCColleaguePushPresence(hm);
	}

	protected void login(Context context) {
		Utility.login(context, _instance, null);
	}

	/**
	 * Handles chat pushes: type 11 carries a typing indicator, other types a message. The
	 * resulting message and gotImListener are placed in the push map and, when the current
	 * activity is alive, delivered on its UI handler under imPushLock. It always returns false.
	 */
	protected boolean processIM(HashMap hm, int pushType, Context context) {
		if (pushType != 11) {
			String defaultMsgId = "";
			// Sub-types WP and DP wipe the device data or log it out through their API calls, and
			// DL runs SendMail.doInBackground directly; each returns before any message is
			// processed. Without a context the sub-type is ignored.
			if (hm.containsKey("msgSubType")) {
				String msgSubType = "" + hm.get("msgSubType");

				if (context != null) {
					if (msgSubType.equalsIgnoreCase("WP")) /* FOR MDM */ {
						Utility.clearDataOnDeviceWipeoutWithApi(context, getIHttpTransactionListener(), "WP");
						return false;
					} else if (msgSubType.equalsIgnoreCase("DP")) /* FOR MDM */ {
						Utility.logoutOnDeviceDisabledWithApi(context, getIHttpTransactionListener(), "DP");
						return false;
					} else if (msgSubType.equalsIgnoreCase("DL")) {
						new SendMail(context).doInBackground();
						return false;
					}
				}
			}
			EngageMMessage msg = getMessageFromConversation(hm);
			Log.d("PushHandler", "run() : processing msg : " + msg);
			// Unread counters and video-call details are applied before the message itself is
			// handled.
			setCounter(hm, msg);

			// A push with "iq" but no message still stores a null "message", so the posted
			// runnable passes null to gotIM.
			if (msg != null || hm.containsKey("iq")) {
				// Messages of type 3 skip the typing reset, the acknowledgement, the last-message
				// update and the sound.
				if (msg != null && msg.type != 3) {
					if (msg.conv != null) {
						// The sender's typing indicator ends once a real message from them
						// arrives.
						if (msg.conv.typingTable.containsKey(msg.sender)) {
							msg.conv.typingTable.remove(msg.sender);
							msg.conv.typingString = null;
						}
						SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get((Context) BaseActivity.baseIntsance.get());
						boolean isMinimise = pref.getBoolean("isMinimized", false);
						Log.w("PH", "min-- " + isMinimise);
						// Unless the isMinimized preference is set, a full acknowledgement goes
						// back with "F" when the conversation is open and "D" otherwise; a missing
						// sender is sent as "0" and missing ids as empty strings.
						if (!isMinimise) {
							Log.d("ChatRenderProcessor", "doInBackground : msg.sender : " + msg.sender);
							if (msg.conv.isOpen) {
								Log.d("ChatRenderProcessor", "doInBackground : hm : " + hm);
								Utility.sendFullAck(msg.sender != null ? msg.sender : "0", hm.containsKey("id") ? (String) hm.get("id") : "", "F", hm.containsKey("guid") ? (String) hm.get("guid") : "", ((MModel) msg.conv).id, hm.containsKey("msgID") ? (String) hm.get("msgID") : defaultMsgId);
							} else {
								Log.d("ChatRenderProcessor", "doInBackground : hm : " + hm);
								Utility.sendFullAck(msg.sender != null ? msg.sender : "0", hm.containsKey("id") ? (String) hm.get("id") : "", "D", hm.containsKey("guid") ? (String) hm.get("guid") : "", ((MModel) msg.conv).id, hm.containsKey("msgID") ? (String) hm.get("msgID") : defaultMsgId);
							}
						}
					}
					if (msg.conv != null) {
						// The last message is replaced only when the conversation already has one
						// or holds messages, and never by sub-types 13, 18 and 19.
						if (msg.conv.lastMessage != null || !msg.conv.convers.isEmpty()) {
							if ((msg.subType != 13) && (msg.subType != 19) && (msg.subType != 18)) {
								msg.conv.lastMessage = msg;
							}
						}
					}

					vibrateOrPlaySound(hm);
				}
				hm.put("message", msg);
				hm.put("listener", gotImListener);
			}
		} else {
			EngageMMessage msg;
			msg = getTypingTextMessage(hm);

			Log.d("PushHandler", "run() : processing msg : " + msg);
			if (msg != null) {
				hm.put("message", msg);
				hm.put("listener", gotImListener);
			}
		}
		Log.d("PushHandler", "run() : hm.containsKey(message) : " + hm.containsKey("message"));
		if (hm.containsKey("message")) {
			final EngageMMessage message = (EngageMMessage) hm.get("message");
			final Object listener = hm.get("listener");
			Log.d("PushHandler", "run() : hm.get(listener) " + hm.get("listener"));
			if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null
					&& UiUtility.isActivityAlive((Activity) BaseActivity.baseIntsance.get())) {
				BaseActivity.baseIntsance.get().mHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (imPushLock) {
							if (listener != null) {
								Log.d("PushHandler", "run() : call gotIM");
								((IGotIMPushCallback) listener).gotIM(message);
							}
							if (BaseActivity.baseIntsance.get() instanceof EngageBaseActivity) {
								((EngageBaseActivity) BaseActivity.baseIntsance.get()).updateChatNotifUI();
							}
						}
					}
				});
			}
		}
		return false;
	}

	protected boolean processTypingText(HashMap hm) {
		return false;
	}

	/**
	 * A "count" value replaces the conversation unread count, which is saved to preferences and
	 * shown on the badges. For sub-type VCC a message with a file gets its document preview, and a
	 * video URL when one is sent, provided the "to" conversation is cached.
	 */
	protected void setCounter(HashMap hm, EngageMMessage msg) {
		Log.d("PushHandler", "setCounter : BEGIN");

		if (hm.containsKey("count")) {
			Integer unreadCount = Integer.parseInt("" + hm.get("count"));
			if (null != unreadCount) {
				MAConversationCache.getInstance().convUnreadCount = unreadCount;
				Utility.addConvUnreadCountToPref(EngageApp.baseAppIntsance.get().getApplicationContext());

				if (Cache.notifier != null) {
					Cache.notifier.updateCounts();
				}
			}
		}

		if (hm.containsKey("msgSubType") && (((String) hm.get("msgSubType")).equalsIgnoreCase("VCC"))) {
			String to = "" + hm.get("to");
			// A missing "to" reads as "null" and ends the method.
			if ((to.length() == 0) || (to.equalsIgnoreCase("null"))) {
				return;
			}
			MConversation convBase = MAConversationCache.getInstance().getConversationFromMaster(to);
			if (convBase != null) {
				String mId = "" + hm.get("msgID");
				if (msg != null && msg.mfile != null) {
					String docPreview = "" + hm.get("preview_medium");
					msg.mfile.docPreviewUrl = docPreview;
					if (hm.containsKey("videoURLMobile")) {
						String videoURL = "" + hm.get("videoURLMobile");

						// The literal "null" is treated like an absent video URL.
						if (videoURL.length() != 0 && !videoURL.equalsIgnoreCase("null")) {
							msg.mfile.videoMobileURL = videoURL;
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces the chat callback; pushes processed afterwards carry the new listener.
	 */
	public void setGotIMListener(IGotIMPushCallback gotImListener) {
		Log.d("PushHandler", "setGotIMListener()gotImListener " + gotImListener);
		this.gotImListener = gotImListener;
		Log.d("PushHandler", "setGotIMListener()this.gotImListener " + this.gotImListener);
	}

	/**
	 * Shows a notification through PushService and does nothing while the service is not running.
	 */
	protected void showNotification(HashMap hm) {
		{
			if (PushService.getPushService() != null) {
				PushService.getPushService().showNotification(hm);
			}
		}
	}

	protected void vibrateOrPlaySound(HashMap hm) {
		{
			if (PushService.getPushService() != null) {
				PushService.getPushService().showNotification(hm);
			}
		}
	}

	/**
	 * Copies the server's unread counters from a feed push into Cache. Non-zero values replace the
	 * cached count; zero replaces it only when Utility.isServerVersion13_2 is true for the current
	 * activity. privateMessageCount, mentionCount, primaryCount and secondaryCount must be integer
	 * strings: a missing one throws, and the counters after it are not updated.
	 */
	private void setFeedCounters(HashMap hm) {
		if (hm != null && !hm.isEmpty()) {
			boolean isServer13 = false;
			if (null != BaseActivity.baseIntsance && null != BaseActivity.baseIntsance.get()) {
				isServer13 = Utility.isServerVersion13_2(BaseActivity.baseIntsance.get().getApplicationContext());
			}
			// A non-empty notifyOnMobileCount replaces the overall unread count unconditionally.
			if (hm.get("notifyOnMobileCount") != null && !("" + hm.get("notifyOnMobileCount")).isEmpty()) {
				Integer newCount = Integer.parseInt(((String) hm.get("notifyOnMobileCount")));
				Log.d("PushHandler", "setFeedCounter whts new cnt:: " + newCount);

				Cache.allUnreadNotifyCount = newCount;
			}

			if (hm.containsKey("unread_feeds_count") && (hm.get("unread_feeds_count") != null && !((String) hm.get("unread_feeds_count")).equals("null"))) {
				Integer newCount = Integer.parseInt(((String) hm.get("unread_feeds_count")));
				if (newCount != 0 || isServer13) {
					// A rise in unread feeds sets Cache.isWhatsNewRequestSent: with 3 cached and 5
					// pushed the flag is set and the count becomes 5, while 0 pushed when
					// isServerVersion13_2 is false leaves 3.
					if (Cache.feedUnreadCount < newCount) {
						Cache.isWhatsNewRequestSent = true;
					}

					Log.d("PushHandler", "setFeedCounter unread feed cnt:: " + newCount);

					Cache.feedUnreadCount = newCount;
				}
			} else {
				// Without unread_feeds_count the flag is set when the feed count is below
				// Cache.allUnreadNotifyCount.
				if (Cache.feedUnreadCount < Cache.allUnreadNotifyCount) {
					Cache.isWhatsNewRequestSent = true;
				}
			}

			Integer feedUnreadCount = Integer.parseInt(((String) hm.get("privateMessageCount")));
			if (feedUnreadCount != 0 || isServer13) {
				Log.d("PushHandler", "setFeedCounter dir msg cnt:: " + feedUnreadCount);

				Cache.dirMsgFeedCount = feedUnreadCount;
			}

			Integer mentionFeedUnreadCount = Integer.parseInt(((String) hm.get("mentionCount")));
			if (mentionFeedUnreadCount != 0 || isServer13) {
				Log.d("PushHandler", "setFeedCounter mention cnt:: " + mentionFeedUnreadCount);

				Cache.mentionFeedCount = mentionFeedUnreadCount;
			}

			Integer primaryMsgCount = Integer.parseInt((String) hm.get("primaryCount"));
			if (primaryMsgCount != 0 || isServer13) {
				Log.d("PushHandler", "setFeedCounter primary msg cnt:: " + primaryMsgCount);
				Cache.primaryUnreadFeedCount = primaryMsgCount;
			}

			Integer secondaryMsgCount = Integer.parseInt((String) hm.get("secondaryCount"));
			if (secondaryMsgCount != 0 || isServer13) {
				Log.d("PushHandler", "setFeedCounter secondary cnt:: " + secondaryMsgCount);
				Cache.secondaryUnreadFeedCount = secondaryMsgCount;
			}
		}
	}
}
