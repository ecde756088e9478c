/*
 * Handles Firebase data pushes for chats and feeds, plus device-token refreshes. A push with a CI
 * value goes through handleChatPush, which either records an acknowledgement or turns the push
 * into an EngageMMessage via buildEngageMessage and merges it into the static conversation caches
 * and local database. A push with HI (or with neither key) updates the unread counters in Cache
 * and deduplicates against FeedsCache before asking PushService to show a notification. When
 * PushService has no instance, the push is parked in pendingMessage and a notification is built
 * here instead; after the service reports that it has started, showChatNotification replays the
 * parked push. Static Cache, MAConversationCache and FeedsCache fields are the state shared with
 * the rest of the app.
 */
package com.ms.engage.communication;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.IntegrationMessage;
import com.ms.engage.Cache.IntegrationUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IServiceStartedCallback;
import com.ms.engage.storage.Crypto;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.CustomNotification;
import com.ms.engage.ui.DashboardWebView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SendMail;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.Set;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;

/**
 * Implements IServiceStartedCallback so onMessageReceived can register it with PushService and
 * receive onServiceStartCompleted. The protected hooks sendColleagueRequest, sendTeamRequest and
 * showNotificationWithAction have empty bodies in this class, so they only do work where a
 * subclass overrides them.
 */
public class MAFirebaseService extends FirebaseMessagingService implements IServiceStartedCallback {

    /**
     * Set from getApplicationContext at the start of onMessageReceived and onNewToken;
     * handleMessage and the notification builders read it, so they must run after one of those
     * entry points.
     */
    private Context appContext;
    /**
     * Copied from appContext each time handleMessage runs; showChatNotification does nothing while
     * it is still null.
     */
    private Context savedContext;

    /**
     * Last push that arrived while PushService had no instance. Each such push overwrites it, so
     * only the most recent one can be replayed. It is not cleared after replay; duplicates are
     * skipped through Cache.pushMsgIdTable instead.
     */
    private RemoteMessage pendingMessage;

    /**
     * Static, so it is shared by every instance of this service in the process. It becomes true as
     * soon as a start is attempted, even if the start throws, and nothing in this class resets it,
     * so the service is started from here at most once.
     */
    protected  static boolean isServiceInitialised = false;

    /**
     * Sender resolved or created by the most recent buildEngageMessage call, possibly null.
     * onServiceStartCompleted requests full details for it; it is never cleared, so a later
     * callback can send another request for the same user.
     */
    EngageUser tempUser = null;

    /**
     * Builds the message for one chat push and updates the caches around it. The ST value picks
     * the ack type and the type and subType. The CI conversation is found, or created as a team,
     * group placeholder or one-to-one chat, and the sender name is resolved. When a conversation
     * exists, a second message with the sender prefix stripped (msg1) is appended to it,
     * acknowledged, and stored in the database. The returned object is msg, which still holds the
     * full payload. DCM deletion pushes return early.
     */
    private EngageMMessage buildEngageMessage(RemoteMessage remoteMessage, Context context) {
        String conversationId = remoteMessage.getData().get("CI");
        String from = remoteMessage.getData().get("UI");
        String mID = remoteMessage.getData().get("MI");
        String payload = Utility.decodeTags(remoteMessage.getData().get("payload"));

        if (payload.contains(new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).toString().toLowerCase() + "/ss/") || payload.contains(new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).toString().toLowerCase() + "/vc/")) {
            payload = UiUtility.changeScreenShareUrlToJoinButton(context, payload, true);
        }
        String type1 = remoteMessage.getData().get("ST");
        String anim = remoteMessage.getData().get("ANIM");

        // The data bytes come from decodeUnicode, or an empty array when that returns null. The
        // byte flag is 1 when ST is present and is neither "S" nor "T", and 0 otherwise. The
        // numeric id comes from MI, so a missing or non-numeric MI makes Long.parseLong throw, and
        // the exception leaves this method before any cache is touched.
        EngageMMessage msg = new EngageMMessage(from, mID, Utility.decodeUnicode(payload) != null ? Utility.decodeUnicode(payload).getBytes() : new byte[0], type1 != null && !type1.equals("S") && !type1.equals("T") ? (byte) 1 : (byte) 0, (byte) 8, Long.parseLong("" + mID), "");

        // Reads the master map directly; a null result here leads to the creation paths further
        // down.
        MConversation conv = MAConversationCache.getInstance().master.get(conversationId);

        if (anim != null) {
            msg.anim = anim;
        }

        if (type1 != null) {
            // Maps ack types S→2, T→1, D→3, R→5. All four force type 0 and start unacknowledged,
            // except that a message sent by the current user (Engage.felixId) counts as already
            // acknowledged by them.
            if (type1.equals("S") == true || type1.equals("T") == true || type1.equals("D") == true || type1.equals("R") == true) {
                if (type1.equals("S") == true) {
                    msg.messageAckType = 2;
                } else if (type1.equals("T") == true) {
                    msg.messageAckType = 1;
                } else if (type1.equals("D") == true) {
                    msg.messageAckType = 3;
                } else if (type1.equals("R") == true) {
                    msg.messageAckType = 5;
                }
                msg.type = 0;
                msg.haveIAcked = false;
                if (from.equals(Engage.felixId) == true) {
                    msg.haveIAcked = true;
                }
            }

            // An MT value of "u", in any case, forces type 0 even after the ack branch above.
            if (remoteMessage.getData().containsKey("MT") == true && remoteMessage.getData().get("MT").equalsIgnoreCase("u") == true) {
                msg.type = 0;
            }

            // Each control ST sets its own type and subType pair. UDC also deletes the whole
            // conversation through Utility.deleteConv, but only while the app is in the
            // background.
            if (type1.equals("UDC") == true) {
                msg.type = 1;
                msg.subType = 12;

                if (Utility.isAppInBG(context)) {
                    Utility.deleteConv(context, conversationId);
                }
            } else if (type1.equals("LEC") == true && from.equals(Engage.felixId) == true) {
                msg.type = 1;
                msg.subType = 11;

            } else if (type1.equals("UTP") == true) {
                msg.type = 1;
                msg.subType = 10;
            } else if (type1.equals("UMC") == true) {
                msg.type = 1;
                msg.subType = 16;
            } else if (type1.equals("UUC") == true) {
                msg.type = 1;
                msg.subType = 15;
            } else if (type1.equals("GIF") == true) {
                msg.type = 0;
                msg.bubbleUIFileType = 3;
                msg.subType = 20;
                msg.bubbleUIFileType = 3;

            } else if (type1.equals("AVC") == true) {
                msg.type = 0;
                msg.subType = 21;

            } else if (type1.equalsIgnoreCase("EIM") == true) {
                msg.subType = 17;
                IntegrationMessage integrationMessage = new IntegrationMessage();
                if (remoteMessage.getData().containsKey("EI")) {
                    integrationMessage.id = remoteMessage.getData().get("EI") + "";
                }

                if (remoteMessage.getData().containsKey("VD")) {
                    integrationMessage.integrationUrl = remoteMessage.getData().get("VD") + "";
                }

                IntegrationUser integrationUser = (IntegrationUser) Cache.integrationsUserList.get(integrationMessage.id);
                if (integrationUser != null) {
                    integrationMessage.externalUserName = integrationUser.name;
                    integrationMessage.externalUrl = integrationUser.imageUrl;
                }

                msg.integrationMessage = integrationMessage;
            } else if (type1.equalsIgnoreCase("DCM") == true) {
                String ids = remoteMessage.getData().get("ID");

                if (ids == null || ids.length() == 0) {
                    msg.subType = 19;
                    Utility.clearAllMessagesFromDB(conversationId, context);
                    if (conv != null) {
                        msg.conv = conv;
                        conv.convers.clear();
                        if (conv.lastMessage != null) {
                            conv.lastMessage = null;
                        }
                        // Once the conversation is emptied it also stops counting as unread.
                        conv.isUnread = false;
                    }
                } else {
                    // comma-separated ids of deleted messages
                    msg.subType = 18;
                    // ID is comma-separated; for example "101,102" yields two ids, each marked
                    // isDeleted and removed from the in-memory conversation after the database
                    // delete.
                    String[] allIDs = ids.split(",");

                    Utility.clearDeletedMessagesFromDB(conversationId, context, ids);
                    if (conv != null) {
                        msg.conv = conv;

                        for (int j = 0; j < allIDs.length; j++) {
                            MMessage deletedMsg = conv.getMessageById(allIDs[j]);

                            if (deletedMsg != null) {
                                ((EngageMMessage) deletedMsg).isDeleted = true;
                                msg.conv.convers.remove(deletedMsg.id);
                            }
                        }
                        // lastMessage is moved to the newest remaining element only when it was
                        // set and at least one message remains; an emptied conversation keeps its
                        // old lastMessage.
                        if (conv.lastMessage != null && conv.convers.size() > 0) {
                            conv.lastMessage = (MMessage) conv.convers.elementAt(conv.convers.size() - 1);
                        }
                    }
                }
                // Deletion pushes stop here, before sender resolution and before anything is
                // appended; callers pass this msg to notifyFordeletePush, which needs subType 18
                // or 19 and msg.conv.
                return msg;

            }

            // An AI value marks an attachment. MT "s", in any case, gives type 16; any other MT
            // gives type 2. The MFile is filled from DU, CT and AN, and takes msg.dateTime and
            // msg.fromUserName as they stand before the sender is resolved.
            String attachmentId = remoteMessage.getData().get("AI");

            if (attachmentId != null) {
                String downLoadUrl = remoteMessage.getData().get("DU");
                String contentType = remoteMessage.getData().get("CT");
                String attachmentName = remoteMessage.getData().get("AN");
                String messageType = remoteMessage.getData().get("MT");

                if (messageType.equalsIgnoreCase("s")) {
                    msg.type = 16;
                } else {
                    msg.type = 2;
                }

                Log.d("MAFirebaseService", "Attachment AI: " + attachmentId + " DU: " + downLoadUrl + " - CT- " + contentType + "- AN:: " + attachmentName + "- MT:: " + messageType);

                MFile file = new MFile(attachmentId, attachmentName + "", "", downLoadUrl, "", msg.dateTime + "", "", "", msg.sender + "", "", "", contentType, msg.fromUserName, "", "", "","", "N", "N", "N","","");
                // Video content types also get DU as the mobile video URL.
                if (contentType.startsWith("video") == true) {
                    file.videoMobileURL = downLoadUrl;
                }

                // Registered in the shared document cache under the attachment id, replacing any
                // earlier entry with the same id.
                DocsCache.masterDocsList.put(file.id, file);
                msg.mfile = file;

                UiUtility.setAttachmentBubbleType(msg);
            }

            // COF overrides whatever the attachment block set, with type 2 and file bubble type 1.
            if (type1.equals("COF") == true) {
                msg.type = 2;
                msg.bubbleUIFileType = 1;
            }
        }

        // Runs for every message, including pushes without ST, after all type-specific fields are
        // set.
        UiUtility.setNormalMessageBubbleType(msg);

        Log.d("MAFirebaseService", "addPushedMessageToConversation :: conv :: from ::msg " + conv + ": " + from + ":" + payload);

        // When Engage.felixId is not yet loaded, it is restored from the "felix_id" preference. An
        // empty string is turned back into null, so the equality checks below treat the current
        // user as unknown instead of matching an empty sender.
        if (Engage.felixId == null) {
            Engage.felixId = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("felix_id", "");

            if (Engage.felixId.length() == 0) {
                Engage.felixId = null;
            }
        }

        // No cached conversation. A team known to MATeamsCache becomes the conversation. Otherwise
        // TP "G" creates a placeholder group, and any other non-null TP creates a one-to-one chat.
        // A null TP leaves conv null, so nothing is appended or stored.
        if (conv == null) {
            Project team = MATeamsCache.getInstance().getTeam(conversationId);

            if (team != null) {
                // The sender name is Engage.myName for the current user, or the cached colleague's
                // name for anyone else.
                EngageUser colleague = MAColleaguesCache.getInstance().getColleague(from);

                if (colleague != null) {
                    if (from.equals(Engage.felixId) == true) {
                        msg.fromUserName = Engage.myName;
                    } else {
                        msg.fromUserName = colleague.name;
                    }
                }
                if (colleague == null && from.equals(Engage.felixId) == true) {
                    msg.fromUserName = Engage.myName;
                }
                // For an unknown sender, a placeholder EngageUser is named from the payload text
                // before the first colon and given presence 1. It is added to the master-all list,
                // and details are requested through the sendColleagueRequest hook.
                if (colleague == null) {
                    colleague = new EngageUser(from, parseGCMMessageForUserName(Utility.decodeTags(payload)));
                    colleague.conversationId = conversationId;

                    colleague.presence = 1;
                    colleague.presenceStr = "";
                    colleague.userType = "";

                    MAColleaguesCache.getInstance().addColleaguetoMasterAll(colleague);

                    sendColleagueRequest(colleague, from);
                }

                // Ack type 1 marks the team as holding an important message. A count of -1 is
                // treated as having none, so the first one sets 1 and later ones add 1 (for
                // example -1→1, then 1→2).
                if (msg.messageAckType == 1) {
                    team.hasImportantMessage = 1;

                    if (team.importantMessageCount == -1) {
                        team.importantMessageCount = 1;
                    } else {
                        team.importantMessageCount = team.importantMessageCount + 1;
                    }
                }

                // The team is registered as a conversation and used from here on as conv; the
                // sender is kept in tempUser for the details request after service start.
                MAConversationCache.getInstance().addConversation(team, context, true);
                tempUser = colleague;
                conv = team;
            } else {
                String type = remoteMessage.getData().get("TP");

                Log.d("Cache", "addPushedMessageToConversation :: type :: " + type);

                if (type != null) {
                    if (type.equalsIgnoreCase("G")) {
                        // A group that is not cached gets a placeholder Project titled
                        // "New_Conversation". The conversation returned by addConversation (which
                        // may differ from tempTeam) is what the sendTeamRequest hook and the rest
                        // of this method use.
                        Project tempTeam = new Project(conversationId, "New_Conversation");
                        tempTeam.isGroup = true;

                        if (msg.messageAckType == 1) {
                            tempTeam.hasImportantMessage = 1;

                            if (tempTeam.importantMessageCount == -1) {
                                tempTeam.importantMessageCount = 1;
                            } else {
                                tempTeam.importantMessageCount = tempTeam.importantMessageCount + 1;
                            }
                        }

                        conv = MAConversationCache.getInstance().addConversation(tempTeam, context, true);
                        sendTeamRequest(conv, context);
                    } else {
                        // A user already tied to this conversation id gets a chat between the
                        // current user and that user, and the chat is marked stale so it is
                        // reloaded.
                        EngageUser user = MAColleaguesCache.getUserFromConvID(conversationId);

                        Log.d("MAFirebaseService", "addPushedMessageToConversation :: user :: " + user);

                        if (user != null) {
                            Log.d("MAFirebaseService", "addPushedMessageToConversation :: ----1 ");
                            Log.d("MAFirebaseService", "addPushedMessageToConversation :: user isDetailsAvailable :: " + user.isDetailsAvailable);

                            conv = MAConversationCache.getInstance().addChat(conversationId, new String[]{Engage.felixId, user.id}, context, true, true, user.name);

                            if (conv != null) {
                                conv.isDataStale = true;
                            }

                            Log.d("MAFirebaseService", "addPushedMessageToConversation :: from me conv---" + conv);
                        } else {
                            // chat message from other colleague
                            Log.d("MAFirebaseService", "addPushedMessageToConversation :: ----2 ");
                            // No user is mapped to this conversation, so a placeholder named from
                            // the payload prefix is cached and requested before the chat is
                            // created.
                            user = new EngageUser(from, parseGCMMessageForUserName(Utility.decodeTags(payload)));
                            user.conversationId = conversationId;
                            user.presence = 1;
                            user.presenceStr = "";
                            user.userType = "";

                            MAColleaguesCache.getInstance().addColleaguetoMaster(user);
                            Log.d("MAFirebaseService", "addPushedMessageToConversation :: user isDetailsAvailable :: " + user.isDetailsAvailable);

                            sendColleagueRequest(user, from);

                            conv = MAConversationCache.getInstance().addChat(conversationId, new String[]{Engage.felixId, user.id}, context, true, true, user.name);

                            if (conv != null) {
                                conv.isDataStale = true;

                            }

                            Log.d("MAFirebaseService", "addPushedMessageToConversation :: from other colleague conv :: " + conv);
                        }

                        tempUser = user;

                        // ackStatus 2 is set only for messages from other users, never for the
                        // current user's own messages.
                        if (from.equals(Engage.felixId) == true) {
                            msg.fromUserName = Engage.myName;
                        } else {
                            msg.fromUserName = user.name;
                            msg.ackStatus = 2;
                        }
                    }
                }
            }
        } else {
            // extra handling for conv != null
            Log.d("MAFirebaseService", "addPushedMessageToConversation :: conv is not null :: START");

            // Cached conversation. The sender is looked up in this order: colleague cache, then
            // the current user, then the conversation's members (id compared ignoring case), and
            // finally a new placeholder user.
            EngageUser user = MAColleaguesCache.getInstance().getColleague(from);

            if (user != null) {
                if (from.equals(Engage.felixId) == true) {
                    msg.fromUserName = Engage.myName;
                } else {
                    msg.fromUserName = user.name;
                    msg.ackStatus = 2;
                }
            }
            if (user == null && from.equals(Engage.felixId) == true) {
                msg.fromUserName = Engage.myName;
            } else if (user == null && conv.members != null) {
                for (int j = 0; j < conv.members.size(); j++) {
                    if (from.equalsIgnoreCase(((MMember) conv.members.elementAt(j)).user.id) == true) {
                        msg.fromUserName = ((MMember) conv.members.elementAt(j)).getName();
                        user = (EngageUser) ((MMember) conv.members.elementAt(j)).user;
                        user.conversationId = conversationId;
                        user.userType = "";

                        break;
                    }
                }
                // ackStatus 2 is set after the member scan whether or not a member matched; with
                // no match, user stays null and so does tempUser.
                msg.ackStatus = 2;
            } else if (user == null) {
                user = new EngageUser(from, parseGCMMessageForUserName(Utility.decodeTags(payload)));
                user.conversationId = conversationId;
                user.presence = 1;
                user.presenceStr = "";
                user.userType = "";

                msg.fromUserName = user.name;
                MAColleaguesCache.getInstance().addColleaguetoMaster(user);
                sendColleagueRequest(user, from);
            }
            tempUser = user;

            Log.d("MAFirebaseService", "addPushedMessageToConversation :: conv is not null :: END");
        }

        // Fallback name: a missing or blank name, and every EIM push, use the payload text before
        // the first colon. For example, "Sender Name: hello" gives "Sender Name", and a payload
        // without a colon gives "Unknown".
        if (msg.fromUserName == null || msg.fromUserName != null && msg.fromUserName.trim().length() == 0 || type1 != null && type1.equalsIgnoreCase("EIM") == true) {
            msg.fromUserName = parseGCMMessageForUserName(Utility.decodeTags(payload));
        }
        if (conv != null) {
            // An important message moves the conversation into the important lists (unread and
            // all, or all only when it is read) and removes it by id from the ordinary lists, so
            // it appears in only one group.
            if (msg.messageAckType == 1) {
                conv.hasImportantMessage = 1;

                if (conv.importantMessageCount == -1) {
                    conv.importantMessageCount = 1;
                } else {
                    conv.importantMessageCount = conv.importantMessageCount + 1;
                }

                if (conv.isUnread == true) {
                    if (MAConversationCache.unreadImportnatConvList.contains(conv) == false) {
                        MAConversationCache.unreadImportnatConvList.add(conv);
                    }
                    if (MAConversationCache.importnatConvList.contains(conv) == false) {
                        MAConversationCache.importnatConvList.add(conv);
                    }
                    MAConversationCache.unreadConvList.remove(conv.id);
                    MAConversationCache.convList.remove(conv.id);
                } else {
                    if (MAConversationCache.importnatConvList.contains(conv) == false) {
                        MAConversationCache.importnatConvList.add(conv);
                    }
                    MAConversationCache.convList.remove(conv.id);
                    MAConversationCache.unreadConvList.remove(conv.id);
                }
            }

            msg.conv = conv;

            // msg1 is the copy that is stored and shown in the conversation. Its data is the
            // payload with the sender prefix removed (parseGCMMessage), while msg keeps the full
            // text for notifications. Every field set above is copied one by one, so any new field
            // added to msg needs copying here too.
            String payload1 = parseGCMMessage(Utility.decodeTags(payload), conv);
            EngageMMessage msg1 = new EngageMMessage(from, mID, payload1.getBytes(), msg.type, (byte) 8, Long.parseLong("" + mID), "");
            msg1.fromUserName = Utility.decodeTags(msg.fromUserName);
            msg1.messageAckType = msg.messageAckType;
            msg1.haveIAcked = msg.haveIAcked;
            msg1.subType = msg.subType;
            msg1.integrationMessage = msg.integrationMessage;
            msg1.ackStatus = msg.ackStatus;
            msg1.bubbleUIFileType = msg.bubbleUIFileType;
            msg1.mfile = msg.mfile;
            msg1.anim = msg.anim;

            // Any ack-type message the current user sent counts as acknowledged by them.
            if (msg.messageAckType != 0 && from.equals(Engage.felixId) == true) {
                msg1.haveIAcked = true;
            }

            msg1.conv = msg.conv;

            // An incoming message unmutes a muted group conversation.
            if (conv.isGroup == true && conv.isMute == true) {
                conv.isMute = false;
            }

            conv.addMessage(msg1);
            conv.setLastActiveAt(msg.dateTime);

            Log.d("MAFirebaseService", "addPushedMessageToConversation :: conv.isOpen--- " + conv.isOpen);

            // When the app is not minimized, a delivery ack is sent: "D" when the conversation is
            // closed (which also marks it unread), "F" when it is open. While minimized, the
            // conversation is only marked unread and no ack is sent.
            boolean isMinimized = PulsePreferencesUtility.INSTANCE.get(context).getBoolean("isMinimized", false);
            Log.w("MAFirebaseService", "min " + isMinimized);
            if (isMinimized == false) {
                if (conv.isOpen == false) {
                    conv.isUnread = true;
                    Log.d("MAFirebaseService", "addPushedMessageToConversation : via Firebase from : " + from);
                    Log.d("MAFirebaseService", "addPushedMessageToConversation :: sending ack via Firebase" + mID);

                    Utility.sendFullAck(from, "", "D", "", conv.id, mID);
                } else {
                    Log.d("MAFirebaseService", "addPushedMessageToConversation :: sending ack via Firebase" + mID);
                    Utility.sendFullAck(from, "", "F", "", conv.id, mID);
                }
            } else {
                conv.isUnread = true;
            }

            conv.isDataStale = true;
            conv.lastMessage = msg1;

            // Only messages for a closed conversation are written to the database, because an open
            // one is expected to be refreshed on screen. UTP and UDC pushes are never stored. A
            // stored message sets isMsgReceivedInBG.
            boolean addToDB = false;

            if (conv.isOpen == false) {
                addToDB = true;

                if (type1 != null) {
                    if (type1.equals("UTP") == true || type1.equals("UDC") == true) {
                        addToDB = false;
                    }
                }
                if (addToDB == true) {
                    Utility.addPushedMessageDataToDB(msg1, context, conv);

                    conv.isMsgReceivedInBG = true;
                }
            }
        }

        // Returns msg, not the msg1 that was appended; handleChatPush finds the stored copy again
        // by id when it shows a notification.
        return msg;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        appContext = getApplicationContext();
        Log.d("MAFirebaseService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MAFirebaseService", "Message data payload: " + remoteMessage.getData());

            SharedPreferences pulsePrefs = PulsePreferencesUtility.INSTANCE.get(appContext);
            SharedPreferences prefs = SettingPreferencesUtility.INSTANCE.get(appContext);

            boolean isLogOut = pulsePrefs.getBoolean("last_logged_in", true);

            prefs.getBoolean("push_pref", true);

            if (!isLogOut) {

                if (!Utility.isAndroidO(appContext)) {
                    if (!PushService.isRunning && PushService.getPushService() != null) {
                        PushService.getPushService().registerServiceStateCallback(this);
                        new PushServiceStarterThread(this,appContext).start();
                    }
                }

                handleMessage(remoteMessage);
            }
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("MAFirebaseService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Opens the app's launcher activity as a fresh task. The request code is the current time
     * truncated to int, so separate calls normally create separate PendingIntents instead of
     * updating one shared entry.
     */
    protected PendingIntent getLauncherIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), launchIntent, KUtility.INSTANCE.getChatMessagePendingIntentFlag());

        return pendingIntent;
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("MAFirebaseService", "onServiceStartCompleted() BEGIN ");

        if (tempUser != null) {
            Log.d("MAFirebaseService", "onServiceStartCompleted :: tempUser" + tempUser);

            Utility.sendColleagueDetailsRequest(tempUser);
        }

        showChatNotification();

        Log.d("MAFirebaseService", "onServiceStartCompleted() END ");

    }

    /**
     * Passes deletion messages (subType 18 or 19, with a conversation) to PushService's
     * gotImListener, but only when the current base activity is an MAComposeScreen showing that
     * same conversation; in every other case it does nothing.
     */
    protected void notifyFordeletePush(EngageMMessage msg) {

        if (msg.subType != 0 && (msg.subType == 19 || msg.subType == 18) && msg.conv != null) {
            if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null && BaseActivity.getBaseInstance().get() instanceof MAComposeScreen) {
                if (((MAComposeScreen) BaseActivity.getBaseInstance().get()).conv != null && msg.conv.id.equals(((MAComposeScreen) BaseActivity.getBaseInstance().get()).conv.id)) {
                    IGotIMPushCallback imCallbackListener = getServiceInstance().gotImListener;
                    if (imCallbackListener != null) {
                        imCallbackListener.gotIM(msg);
                    }
                }
            }
        }
    }

    /**
     * Main dispatcher. The WP, DP and DL service types are handled first, whatever the state of
     * PushService. With PushService present, chat pushes (CI) go to handleChatPush, and feed
     * pushes (HI) update counters and show deduplicated notifications. Other pushes show a
     * notification and update counters. Without PushService, the push is parked and a notification
     * is built here.
     */
    protected void handleMessage(RemoteMessage remoteMessage) {
        savedContext = appContext;

        Set<String> keys = remoteMessage.getData().keySet();
        Log.d("MAFirebaseService", "handleMessage " + keys + "");

        String payload = Utility.decodeTags(remoteMessage.getData().get("payload"));
        String HI = remoteMessage.getData().get("HI");
        String CI = remoteMessage.getData().get("CI");
        String unreadCount = remoteMessage.getData().get("collapse_key");
        String eventID = remoteMessage.getData().get("event_id");
        String NI = remoteMessage.getData().get("NI");
        String unreadFeedsCount = remoteMessage.getData().get("unread_feeds_count");
        // Building these with StringBuilder turns a missing key into the text "null", which is why
        // the checks below compare against "null" as well as null.
        String isAck = (new StringBuilder()).append("").append(remoteMessage.getData().get("IA")).toString();
        String dmCount = (new StringBuilder()).append("").append(remoteMessage.getData().get("dm_count")).toString();
        String service_type = (new StringBuilder()).append("").append(remoteMessage.getData().get("ST")).toString();
        String objectType = (new StringBuilder()).append("").append(remoteMessage.getData().get("object_type")).toString();
        String objectId = remoteMessage.getData().get("object_id");
        boolean isNewGCM = true;

        // Mention markup is processed only for non-chat pushes; chat payloads keep their raw form
        // for buildEngageMessage.
        if (CI == null) {
            payload = UiUtility.processMentionString(payload);
        }

        // When collapse_key is absent, the unread count is read from UC instead.
        if (unreadCount == null) {
            try {
                unreadCount = remoteMessage.getData().get("UC");
                Log.d("MAFirebaseService", "handleMessage  UC:" + unreadCount);
            } catch (Exception e) {

            }
        }
        payload = Utility.decodeArrowTags(payload);
        Log.w("MAFirebaseService", "handleMessage " + HI + " : " + CI + " : ::" + unreadCount + " ::: " + dmCount);

        Log.d("MAFirebaseService", "handleMessage HI: " + HI + " CI: " + CI + " - payload- " + payload + "- coll_key:: " + unreadCount + " dm_count:: " + dmCount + " unread_feeds_count:: " + unreadFeedsCount + " eventID:: " + eventID);
        // WP wipes local data through the API, and DP logs the device out; both then post a plain
        // notification that opens the launcher. DL sends mail synchronously through doInBackground
        // and turns off the generic feed notification further down.
        if (service_type != null) {
            if (service_type.equalsIgnoreCase("WP")) {
                Utility.clearDataOnDeviceWipeoutWithApi(appContext, getIHttpTransactionListener(), "WP");
                Utility.createNotification(appContext, payload, getLauncherIntent(appContext));
            } else if (service_type.equalsIgnoreCase("DP")) {
                Utility.logoutOnDeviceDisabledWithApi(appContext, getIHttpTransactionListener(), "DP");
                Utility.createNotification(appContext, payload, getLauncherIntent(appContext));
            } else if (service_type.equalsIgnoreCase("DL")) {
                new SendMail(appContext).doInBackground();
                isNewGCM = false;
            }
        }

        if (isServiceRunning() == true) {
            if (CI != null) {
                handleChatPush(isAck, appContext, CI, unreadCount, remoteMessage);
            } else if (HI != null && eventID != null && NI != null) {
                isNewGCM = false;
            }

            if (HI != null) {
                // Reloads the first-login flag on each feed push; while it is true, counters still
                // update but no notifications are shown.
                Engage.isFirstTimeLogin = appContext.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getBoolean("first_login", false);

                String RI = remoteMessage.getData().get("RI");

                // The total comes from collapse_key or UC. Feed and direct-message counts
                // overwrite the cache only when they are non-zero. For example, "5", "0" and "2"
                // give a total of 5, leave the feed count unchanged, and set the direct-message
                // count to 2. A parse failure skips the rest of the try, but the notifier is still
                // asked to refresh.
                if (unreadCount != null && unreadCount.trim().length() != 0 && unreadCount.equals("null") == false) {
                    try {
                        Cache.allUnreadNotifyCount = Integer.parseInt(unreadCount);

                        if (unreadFeedsCount != null && unreadFeedsCount.equals("null") == false && unreadFeedsCount.trim().length() > 0) {
                            int count = Integer.parseInt(unreadFeedsCount);
                            if (count != 0) {

                                Cache.feedUnreadCount = count;

                            }
                        }

                        if (dmCount != null && dmCount.equals("null") == false && dmCount.trim().length() != 0) {
                            int count = Integer.parseInt(dmCount);

                            if (count != 0) {
                                Cache.dirMsgFeedCount = count;
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (Cache.notifier != null) {
                        Cache.notifier.updateCounts();
                    }
                }

                boolean newMessage = true;

                // pushFeedsIdTable deduplicates feed pushes: only the first push for an HI shows a
                // notification. Each entry holds the RI values already notified for that feed.
                if (FeedsCache.pushFeedsIdTable.containsKey(HI) == true) {

                    newMessage = false;
                }

                if (newMessage == true) {
                    Log.d("MAFirebaseService", "handle new message ");

                    FeedsCache.pushFeedsIdTable.put(HI, new Vector<String>());

                    if (PushService.getPushService() != null && payload != null && payload.trim().length() != 0) {

                        Cache.isWhatsNewRequestSent = true;

                        if (Engage.isFirstTimeLogin == false) {
                            PushService.getPushService().showNotif(payload, HI, "c2dm", eventID, NI, null, null, null, objectId, objectType);
                            if (Cache.gcmCallbackListener != null) {
                                Cache.gcmCallbackListener.onGCMReceived();
                            }
                        }
                    }
                }

                // RI deduplication: a comment id not yet recorded for this HI is added, the feed
                // is removed from unreadFeedsList, and a notification is shown; a repeated RI does
                // nothing.
                if (RI != null) {
                    Vector<String> comments_table = (Vector<String>) FeedsCache.pushFeedsIdTable.get(HI);

                    if (comments_table == null) {
                        comments_table = new Vector<String>();
                    }

                    boolean newComment = true;

                    for (int i = 0; i < comments_table.size(); i++) {
                        if (comments_table.get(i).equals(RI) == true) {
                            newComment = false;
                            break;
                        }
                    }

                    if (newComment == true) {
                        comments_table.add(RI);

                        if (FeedsCache.unreadFeedsList.containsKey(HI)) {
                            FeedsCache.unreadFeedsList.remove(HI);
                        }
                        FeedsCache.pushFeedsIdTable.put(HI, comments_table);

                        if (PushService.getPushService() != null && payload != null && payload.trim().length() != 0) {
                            Cache.isWhatsNewRequestSent = true;
                            if (Engage.isFirstTimeLogin == false) {
                                PushService.getPushService().showNotif(payload, HI, "c2dm", eventID, NI, null, null, null, objectId, objectType);

                                if (Cache.gcmCallbackListener != null) {
                                    Cache.gcmCallbackListener.onGCMReceived();
                                }
                            }
                        }
                    }
                }
            } else {
                // A push with neither CI nor HI shows a generic notification, unless DL turned
                // isNewGCM off or this is a first login. The counters are then updated from
                // collapse_key or UC with the same non-zero rules as the feed path.
                if (CI == null && PushService.getPushService() != null && payload != null && payload.trim().length() != 0) {
                    Cache.isWhatsNewRequestSent = true;

                    if (Engage.isFirstTimeLogin == false && isNewGCM == true) {
                        PushService.getPushService().showNotif(payload, HI, "c2dm", eventID, NI, null, null, null, objectId, objectType);

                        if (Cache.gcmCallbackListener != null) {
                            Cache.gcmCallbackListener.onGCMReceived();
                        }
                    }
                }
                if (unreadCount != null && unreadCount.trim().length() != 0) {
                    try {
                        Cache.isWhatsNewRequestSent = true;

                        Cache.allUnreadNotifyCount = Integer.parseInt(unreadCount);

                        if (unreadFeedsCount != null && unreadFeedsCount.equals("null") == false && unreadFeedsCount.trim().length() > 0) {
                            int count = Integer.parseInt(unreadFeedsCount);

                            if (count != 0) {
                                Cache.feedUnreadCount = count;

                            }
                        }

                        if (dmCount != null && dmCount.equals("null") == false && dmCount.trim().length() != 0) {
                            int count = Integer.parseInt(dmCount);

                            if (count != 0) {
                                Cache.dirMsgFeedCount = count;
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (Cache.notifier != null) {
                        Cache.notifier.updateCounts();
                    }
                }
            }
        } else {
            // Context.startService only schedules the start and is attempted once per process. The
            // check below normally still finds no instance, so a notification is built directly
            // from the parked push, and showChatNotification may replay it after the start
            // callback.
            pendingMessage = remoteMessage;
            if (!Utility.isAndroidO(appContext)) {

                if (!isServiceInitialised) {
                    startService(appContext);
                }
            }
            if (isServiceRunning() == false) {
                showNotificationServiceNotRunning(pendingMessage, appContext);
            }
        }
    }

    /**
     * Handles chat pushes in three ways. VCC updates a video preview URL. A message id not seen
     * before is either an ack update (IA "true") or a new message that is built, placed in the
     * lists and notified. A message id already seen, or a missing one, only updates ack counts or
     * the unread total when domain_app_type is 6.
     */
    protected void handleChatPush(String ackStatus, Context context, String conversationId, String unreadCount, RemoteMessage remoteMessage) {
        String mID = remoteMessage.getData().get("MI");
        String fromUserID = remoteMessage.getData().get("UI");
        String payload = Utility.decodeTags(remoteMessage.getData().get("payload"));
        Log.d("MAFirebaseService", "messageID " + mID);
        if (payload.contains(new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).toString().toLowerCase() + "/ss/") || payload.contains(new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).toString().toLowerCase() + "/vc/")) {
            payload = UiUtility.changeScreenShareUrlToJoinButton(context, payload, true);
        }
        String type = remoteMessage.getData().get("ST");
        // Defaults to 9 when there is no context or no stored preference; several branches below
        // act only when the value is 6.
        int domain_app_type = 9;
        if (context != null) {
            domain_app_type = PulsePreferencesUtility.INSTANCE.get(context).getInt("domain_app_type", 9);
        }

        // VCC needs a conversation id and MI. It sets the preview URL on the cached message's file
        // when both exist, and always writes DU to the database "preview_url" column, even when DU
        // is null.
        if (type != null && type.equals("VCC") == true) {
            // video call message: update the preview url of the stored message
            if (conversationId == null || conversationId.length() == 0 || mID == null) {
                return;
            }

            MConversation con = MAConversationCache.getInstance().getConversationFromMaster(conversationId);

            String url = remoteMessage.getData().get("DU");

            if (con != null) {
                EngageMMessage msg1 = (EngageMMessage) con.getMessageById(mID);

                if (msg1 != null) {
                    MFile f = msg1.mfile;

                    if (f != null && url != null) {
                        f.docPreviewUrl = url;
                    }
                }
            }

            ContentValues messageToupdateCV = new ContentValues();
            messageToupdateCV.put("preview_url", url);

            Utility.UpdateVideoPreviewUrl(conversationId, context, mID, messageToupdateCV);
        } else {

            // Messages are handled only once: an MI already in pushMsgIdTable skips to the ack and
            // count branch at the end. Ack pushes return before recording the id, so later acks
            // for the same message come back here.
            if (mID != null && Cache.pushMsgIdTable.containsKey(mID) == false) {
                if (isServiceRunning() == true) {
                    // IA "true" is an acknowledgement, not a new message. Only domain_app_type 6
                    // updates anything; for other values the method simply returns.
                    if (conversationId != null && conversationId.length() != 0 && ackStatus != null && ackStatus.equals("true")) {
                        MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationId);

                        if (domain_app_type == 6) {
                            EngageMMessage msg = null;

                            if (conv != null) {
                                msg = (EngageMMessage) conv.getMessageById(mID);

                                // For acks, the collapse_key or UC value is the ack count. When
                                // the current user acknowledged an ack-type 1 message, the
                                // conversation's important count drops by one per message id,
                                // which pushAckMsgIdTable ensures. At 0 or below the conversation
                                // goes back to the ordinary list; for example, two acks bring 2
                                // down to 0.
                                if (msg != null && unreadCount != null && unreadCount.trim().length() != 0) {
                                    try {
                                        msg.messageAckCount = Integer.parseInt(unreadCount);
                                        msg.lastTimeMsgAcked = System.currentTimeMillis() / 1000;

                                        if (fromUserID.equals(Engage.felixId) == true) {
                                            msg.haveIAcked = true;

                                            if (msg.messageAckType == 1 && Cache.pushAckMsgIdTable.containsKey(msg.id) == false) {
                                                Cache.pushAckMsgIdTable.put(msg.id, msg);

                                                conv.importantMessageCount = conv.importantMessageCount - 1;

                                                if (conv.importantMessageCount <= 0) {
                                                    conv.hasImportantMessage = 0;

                                                    MAConversationCache.importnatConvList.remove(conv.id);
                                                    MAConversationCache.unreadImportnatConvList.remove(conv.id);

                                                    if (MAConversationCache.convList.contains(conv) == false) {
                                                        MAConversationCache.convList.add(conv);
                                                    }
                                                }
                                            }
                                            // A self-ack carries the message's updated text, which
                                            // replaces the cached data.
                                            if (payload != null && payload.length() != 0) {
                                                payload = payload.trim();
                                                msg.data = payload.trim().getBytes();
                                            }
                                        }

                                        UiUtility.setAttachmentBubbleType(msg);
                                        UiUtility.setNormalMessageBubbleType(msg);

                                        if (getServiceInstance() != null) {
                                            getServiceInstance().updateAckCountListener(conversationId);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            // Database update for the ack. workflow_participants_count is parsed
                            // outside any try here, so a missing or non-numeric count throws out
                            // of this method after the in-memory update.
                            ContentValues messageToupdateCV = new ContentValues();
                            if (fromUserID.equals(Engage.felixId) == true) {
                                messageToupdateCV.put("have_i_acked", 1);

                                if (payload != null && payload.length() != 0) {
                                    messageToupdateCV.put("data", payload);
                                }
                            }

                            messageToupdateCV.put("workflow_participants_count", Integer.parseInt(unreadCount));

                            // A self-acknowledged message of ack type 3 is deleted from the
                            // database. Other self-acks go through checkForDeleteTypeMessage, and
                            // acks from others update the stored count.
                            if (fromUserID.equals(Engage.felixId) == true && msg != null && msg.haveIAcked == true && msg.messageAckType != 0 && msg.messageAckType == 3) {
                                Utility.deleteSingleMessagesFromDB(conversationId, context, mID);
                                return;
                            }
                            if (fromUserID.equals(Engage.felixId) == true) {
                                Utility.checkForDeleteTypeMessage(conversationId, context, mID);
                            } else {
                                Utility.updateAckCountOrSelfAck(conversationId, context, mID, messageToupdateCV);
                            }
                        }
                        return;
                    }

                    MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
                    // New message. buildEngageMessage may create the conversation, so it is looked
                    // up again afterwards, and the id is recorded before any notification so a
                    // replay from showChatNotification skips it.
                    EngageMMessage msg = buildEngageMessage(remoteMessage, context);

                    if (conv == null) {
                        conv = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
                    }

                    Cache.pushMsgIdTable.put(mID, msg);

                    notifyFordeletePush(msg);

                    // An important conversation goes to the important lists and out of the
                    // ordinary ones. The local unread total grows by one except when
                    // domain_app_type is 6, where the server count further down replaces it.
                    if (conv != null && conv.hasImportantMessage == 1) {
                        if (MAConversationCache.unreadImportnatConvList.contains(conv) == false) {
                            MAConversationCache.unreadImportnatConvList.add(conv);
                        }
                        if (MAConversationCache.importnatConvList.contains(conv) == false) {
                            MAConversationCache.importnatConvList.add(conv);
                        }

                        MAConversationCache.unreadConvList.remove(conv.id);
                        MAConversationCache.convList.remove(conv.id);

                        if (domain_app_type != 6) {
                            MAConversationCache.getInstance().convUnreadCount = MAConversationCache.getInstance().convUnreadCount + 1;

                            if (Cache.notifier != null) {
                                Cache.notifier.updateCounts();
                            }
                        }
                    }

                    // An ordinary conversation is placed in both ordinary lists and removed from
                    // the important ones, with the same local counting rule.
                    if (conv != null && conv.hasImportantMessage == 0) {
                        if (MAConversationCache.unreadConvList.contains(conv) == false) {
                            MAConversationCache.unreadConvList.add(conv);
                        }

                        MAConversationCache.unreadImportnatConvList.remove(conv.id);
                        MAConversationCache.importnatConvList.remove(conv.id);

                        if (MAConversationCache.convList.contains(conv) == false) {
                            MAConversationCache.convList.add(conv);
                        }

                        if (domain_app_type != 6) {
                            MAConversationCache.getInstance().convUnreadCount = MAConversationCache.getInstance().convUnreadCount + 1;

                            if (Cache.notifier != null) {
                                Cache.notifier.updateCounts();
                            }
                        }
                    }
                    Log.d("MAFirebaseService", "Chat Message handled via GCM");

                    // Notifications need PushService, a count and a conversation. ackedMsg is the
                    // copy buildEngageMessage appended to the conversation, found again by id; it
                    // is null for pushes that were never appended, such as deletions.
                    if (PushService.getPushService() != null && unreadCount != null && unreadCount.trim().length() != 0 && conv != null) {
                        boolean show_toaster = SettingPreferencesUtility.INSTANCE.get(context).getBoolean("show_toaster", true);
                        EngageMMessage ackedMsg = (EngageMMessage) conv.getMessageById(mID);
                        // With domain_app_type 6 the server's unread total replaces the local one
                        // and is saved to preferences (a parse failure keeps the old value).
                        // Without a notifier and while minimized, the showNotificationWithAction
                        // hook is used; otherwise PushService shows the chat notification.
                        if (domain_app_type == 6) {
                            try {
                                MAConversationCache.getInstance().convUnreadCount = Integer.parseInt(unreadCount);
                                Utility.addConvUnreadCountToPref(context);
                            } catch (Exception e) {
                            }


                            if (Cache.notifier != null) {
                                Cache.notifier.updateCounts();
                            }

                            if (Cache.notifier == null && Utility.isMinimaized(context) == true) {
                                if (Utility.isMinimaized(context) == true && ackedMsg != null) {
                                    showNotificationWithAction(ackedMsg, conversationId);
                                }
                            } else {
                                Log.d("MAFirebaseService", "Chat Message handled via GCM and toaster setting is --- " + show_toaster);
                                if (getServiceInstance() != null && ackedMsg != null) {
                                    getServiceInstance().showChatNotif(ackedMsg);
                                }
                            }
                        } else if (show_toaster == true || domain_app_type != 6 || (ackedMsg != null && ackedMsg.ackStatus == 1)) {
                            if (getServiceInstance() != null && ackedMsg != null) {
                                getServiceInstance().showChatNotif(ackedMsg);
                            }
                        }
                    }
                } else {
                    // PushService disappeared after handleMessage checked for it, so the push is
                    // parked and a notification is built directly.
                    pendingMessage = remoteMessage;
                    showNotificationServiceNotRunning(pendingMessage, context);
                }
            } else {
                // Repeated ack pushes for domain_app_type 6 repeat the ack handling above inside a
                // try. Here the stored data is encrypted with Crypto.dbEncrypt, and the method
                // returns whether or not the database update succeeds.
                if (mID != null && ackStatus != null && ackStatus.equals("true") && domain_app_type == 6) {
                    if (conversationId != null && conversationId.length() != 0) {
                        MConversation conv1 = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
                        EngageMMessage msg1 = null;

                        if (conv1 != null) {
                            msg1 = (EngageMMessage) conv1.getMessageById(mID);

                            if (msg1 != null && unreadCount != null && unreadCount.trim().length() != 0) {
                                try {
                                    msg1.messageAckCount = Integer.parseInt(unreadCount);
                                    msg1.lastTimeMsgAcked = System.currentTimeMillis() / 1000;

                                    if (fromUserID.equals(Engage.felixId) == true) {
                                        msg1.haveIAcked = true;

                                        if (msg1.messageAckType == 1) {
                                            if (Cache.pushAckMsgIdTable.containsKey(msg1.id) == false) {
                                                Log.e("MAFirebaseService", "count reduce");

                                                Cache.pushAckMsgIdTable.put(msg1.id, msg1);

                                                conv1.importantMessageCount = conv1.importantMessageCount - 1;

                                                if (conv1.importantMessageCount <= 0) {
                                                    conv1.hasImportantMessage = 0;

                                                    MAConversationCache.importnatConvList.remove(conv1.id);
                                                    MAConversationCache.unreadImportnatConvList.remove(conv1.id);

                                                    if (MAConversationCache.convList.contains(conv1) == false) {
                                                        MAConversationCache.convList.add(conv1);
                                                    }
                                                }
                                            }
                                        }

                                        if (payload != null && payload.length() != 0) {
                                            payload = payload.trim();
                                            msg1.data = payload.trim().getBytes();
                                        }
                                    }

                                    UiUtility.setAttachmentBubbleType(msg1);
                                    UiUtility.setNormalMessageBubbleType(msg1);

                                    if (getServiceInstance() != null) {
                                        getServiceInstance().updateAckCountListener(conversationId);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        try {
                            ContentValues messageToupdateCV = new ContentValues();
                            if (fromUserID.equals(Engage.felixId) == true) {
                                messageToupdateCV.put("have_i_acked", 1);
                                if (payload != null && payload.length() != 0) {
                                    messageToupdateCV.put("data", new Crypto(context).dbEncrypt(payload.trim().getBytes()));
                                }
                            }
                            messageToupdateCV.put("workflow_participants_count", Integer.parseInt(unreadCount));

                            if (fromUserID.equals(Engage.felixId) == true && msg1 != null && msg1.haveIAcked == true && msg1.messageAckType != 0 && msg1.messageAckType == 3) {
                                Utility.deleteSingleMessagesFromDB(conversationId, context, mID);
                            } else if (fromUserID.equals(Engage.felixId) == true) {
                                Utility.checkForDeleteTypeMessage(conversationId, context, mID);
                            } else {
                                Utility.updateAckCountOrSelfAck(conversationId, context, mID, messageToupdateCV);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }

                // A push without MI for domain_app_type 6 only syncs the unread total. Nothing
                // happens unless the count differs from the cached one. The conversation is then
                // taken off the unread lists and the notifier is asked to refresh.
                if (mID == null && domain_app_type == 6 && isServiceRunning() && getServiceInstance() != null && unreadCount != null && unreadCount.trim().length() != 0) {
                    int count = Integer.parseInt(unreadCount);
                    if (count != MAConversationCache.getInstance().convUnreadCount) {
                        try {
                            MAConversationCache.getInstance().convUnreadCount = Integer.parseInt(unreadCount);
                            Utility.addConvUnreadCountToPref(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (domain_app_type == 6) {
                            MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
                            if (conv != null && MAConversationCache.unreadConvList != null && MAConversationCache.unreadConvList.contains(conv)) {
                                MAConversationCache.unreadConvList.remove(conversationId);
                            }
                            if (conv != null && MAConversationCache.unreadImportnatConvList != null && MAConversationCache.unreadImportnatConvList.contains(conv)) {
                                MAConversationCache.unreadImportnatConvList.remove(conversationId);
                            }
                        }

                        if (Cache.notifier != null) {
                            Cache.notifier.updateCounts();
                        } else {
                            MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
                            if (conv != null && mID != null) {
                                EngageMMessage msg = (EngageMMessage) conv.getMessageById(mID);
                                if (msg != null && Utility.isMinimaized(context)) {
                                    showNotificationWithAction(msg, conversationId);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty hook; handleChatPush calls it when there is no notifier and the app is minimized.
     */
    protected void showNotificationWithAction(EngageMMessage msg, String conversationId) {

    }

    /**
     * Blanks the stored login id and password; commit writes synchronously, so the values are gone
     * before any request is sent.
     */
    public void clearTempData(SharedPreferences pulsePrefrences) {
        SharedPreferences.Editor e = pulsePrefrences.edit();
        e.putString("login_id", "");
        e.putString("pwd", "");
        e.commit();
    }

    /**
     * The caller has already read the credentials, so clearing them first does not affect this
     * request. The current BaseActivity serves as both the response listener and the context
     * source, so baseIntsance must hold a live activity.
     */
    protected void sendLoginRequest(SharedPreferences pulsePrefrences, String loginID, String pwd, Context context) {
        clearTempData(pulsePrefrences);
        RequestUtility.sendLoginRequest((ICacheModifiedListener) BaseActivity.baseIntsance.get(), BaseActivity.baseIntsance.get().getApplicationContext(), loginID, pwd);
    }

    protected void sendUpdateDeviceTokenRequest(Context context) {
        RequestUtility.sendUpdateDeviceTokenRequest(context);
    }

    protected void refreshFeeds(Context context) {
        RequestUtility.refreshFeeds(null, context);
    }

    /**
     * Empty hook, called when buildEngageMessage creates a placeholder user for an unknown sender.
     */
    protected void sendColleagueRequest(EngageUser aColleague, String userID) {
    }

    /**
     * Empty hook, called after buildEngageMessage registers a placeholder group.
     */
    protected void sendTeamRequest(MConversation proj, Context context) {
    }

    /**
     * Returns the current PushService instance, or null when there is none.
     */
    protected PushService getServiceInstance() {
        if (PushService.getPushService() != null) {
            return PushService.getPushService();
        } else {
            return null;
        }
    }

    /**
     * "Running" here means only that PushService has an instance, which is a looser test than the
     * PushService.isRunning flag used in onMessageReceived and showChatNotification.
     */
    protected boolean isServiceRunning() {
        if (PushService.getPushService() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Listener passed to the device wipe and logout API calls in handleMessage.
     */
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return Cache.responseHandler;
    }

    /**
     * The flag is set before the attempt so a failed start is not retried. Throwable is caught
     * because Context.startService can throw, for example the IllegalStateException newer Android
     * versions raise for background starts.
     */
    protected void startService(final Context appContext) {
        Log.d("MAFirebaseService", "startPushService() - BEGIN");
        try {
            isServiceInitialised = true;
            final Intent fileIntent = new Intent(appContext, PushService.class);
            appContext.startService(fileIntent);
        } catch (Throwable ex) {
            ex.printStackTrace();

        }
        Log.d("MAFirebaseService", "startPushService() - END");
    }

    @Override
    public void onNewToken(final String refreshedToken) {
        appContext = getApplicationContext();
        Log.d("MAFirebaseService", "token -- " + refreshedToken);
        //save registration token to cache to store.
        Utility.storeDeviceToken(appContext, refreshedToken);
        Log.d("MAFirebaseService", "registered Successfully");
        SharedPreferences pulsePrefs = PulsePreferencesUtility.INSTANCE.get(appContext);
        boolean loogedOut = pulsePrefs.getBoolean("last_logged_in", true);
        if (!loogedOut) {
            //send registration Token to cloud to store
            sendUpdateDeviceTokenRequest(appContext);
        }

        boolean isLoginClicked = PulsePreferencesUtility.INSTANCE.get(appContext).getBoolean("login_clicked", false);
        if (isLoginClicked) {
            if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
                sendLoginRequest(pulsePrefs, pulsePrefs.getString("login_id", ""), pulsePrefs.getString("pwd", ""), appContext);
            }
        } else if (SettingPreferencesUtility.INSTANCE.get(appContext).getBoolean("push_notification_pref", true) && !PulsePreferencesUtility.INSTANCE.get(appContext).getBoolean("last_logged_in", true)) {
            refreshFeeds(appContext);
        }
    }

    @Override
    public void onServiceStart() {

    }

    @Override
    public void onServiceInitialized() {

    }

    /**
     * Removes everything up to and including the first colon, then trims. For group conversations
     * it also cuts at the last ">". For example, "Sender: hello>Team" becomes "hello" in a group,
     * and a text with no colon is kept whole.
     */
    public String parseGCMMessage(String message, MConversation conv) {
        message = message.substring(message.indexOf(":") + 1);
        message = message.trim();

        if (conv.isGroup == true) {
            int pos = message.lastIndexOf(">");

            if (pos != -1) {
                message = message.substring(0, pos);
            }
        }
        return message;
    }

    /**
     * Returns the trimmed text before the first colon, or "Unknown" when there is none; "Sender
     * Name: hi" gives "Sender Name".
     */
    public String parseGCMMessageForUserName(String message) {
        Log.d("MAFirebaseService", "parseGCMMessageForUserName() BEGIN " + message);

        String name = "Unknown";

        int pos = message.indexOf(":");

        if (pos != -1) {
            name = message.substring(0, pos);
        }

        Log.d("MAFirebaseService", "parseGCMMessageForUserName() END " + name.trim());

        return name.trim();
    }

    /**
     * Builds a chat notification without PushService. It targets the configured landing page and
     * carries the conversation and sender extras, plus a reply action that opens
     * CustomNotification. Any exception, such as a missing MI or a non-numeric CI, is caught and
     * no notification is posted.
     */
    public void showChatNotificationServiceNotRunning(RemoteMessage data1, Context context) {
        Log.d("MAFirebaseService", "showChatNotificationServiceNotRunning() - BEGIN");
        String messageID = data1.getData().get("MI");
        String sendID = data1.getData().get("UI");
        String payload = Utility.decodeTags(data1.getData().get("payload"));
        if (payload.contains(new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).toString().toLowerCase() + "/ss/") || payload.contains(new StringBuilder("https://").append(Engage.domain).append(".").append(Engage.url).toString().toLowerCase() + "/vc/")) {
            payload = UiUtility.changeScreenShareUrlToJoinButton(context, payload, true);
        }
        String conversationID = data1.getData().get("CI");
        String counterMsg = data1.getData().get("collapse_key");
        String unreadFeedsCount = data1.getData().get("unread_feeds_count");
        String isAck = data1.getData().get("IA");
        String dmCount = data1.getData().get("dm_count");
        String serviceType = (new StringBuilder()).append("").append(data1.getData().get("ST")).toString();
        String teamType = data1.getData().get("TP");

        try {
            if (payload.trim().isEmpty()) {
                return;
            }

            int notificationID = 0;

            // The notification id for the reply intent is MI truncated to int, or 0 when MI is
            // empty.
            if (!messageID.isEmpty()) {
                notificationID = (int) Long.parseLong(messageID);
            }

            SharedPreferences sharedPref = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

            Intent intent = null;
            // Landing page preference: "I" opens company info, "O" opens the dashboard web view (a
            // HOME_URL shortcut overrides the default dashboard URL), "D" or a missing value opens
            // the feed list, and any other value uses Utility.getLandingPageIntent.
            String landing_page = sharedPref.getString("domain_landing_page", "D");
            if (landing_page.equalsIgnoreCase("I")) {
                intent = new Intent(context, CompanyInfoActivity.class);
                intent.putExtra("from_side_navigation", true);
            } else if (landing_page.equalsIgnoreCase("O")) {
                intent = new Intent(context, DashboardWebView.class);

                intent.putExtra("from_side_navigation", true);


                String url = "https://" + Utility.getDomainUrl(context) + "/mobile/pages/dashboard";

                if (Cache.shourtcutUrlMap.containsKey("HOME_URL") == true) {
                    url = Cache.shourtcutUrlMap.get("HOME_URL");
                }

                intent.putExtra("url", url);
                intent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
            } else if (landing_page.equalsIgnoreCase("D")) {
                intent = new Intent(context, BaseFeedListActivity.class);
            } else {
                intent = Utility.getLandingPageIntent(context);
            }
            Utility.addPostNotificationIntent(null, intent, null);
            // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_CLEAR_TASK
            // alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("FROM_NOTIFICATION", true);
            intent.putExtra("isRedirect", true);
            intent.putExtra("unread_count", counterMsg);
            intent.putExtra("conv_id", conversationID);

            MConversation conv = MAConversationCache.master.get(conversationID);

            if (conv != null) {
                conv.isDataStale = true;
            }

            // Channel 1 is for one-to-one chats and 2 for group ("G") conversations. The sound is
            // picked from that choice before ST "T" switches the channel to 9, so important
            // messages keep the chat or group sound.
            int channelID = 1;

            if (teamType != null && teamType.equalsIgnoreCase("G") == true) {
                channelID = 2;
            }

            intent.putExtra("colleague_felix_id", sendID);
            intent.setAction("dummy1");

            int requestID = (int) System.currentTimeMillis();

            PendingIntent pendingIntent1 = PendingIntent.getActivity(context, requestID, intent, KUtility.INSTANCE.getChatMessagePendingIntentFlag());

            SharedPreferences prefs = SettingPreferencesUtility.INSTANCE.get(context);
            if (channelID == 1) {
                // The chosen sound path is stored in the shared Cache field; it is null when no
                // preference is stored.
                if (prefs.contains("colleague_sound") == false || prefs.getString("colleague_sound", null) != null) {
                    Cache.notifSoundPath = prefs.getString("colleague_sound", null);
                } else {
                    Cache.notifSoundPath = "NONE";
                }
            } else if (channelID == 2) {
                if (prefs.contains("team_sound") == false || prefs.getString("team_sound", null) != null) {
                    Cache.notifSoundPath = prefs.getString("team_sound", null);
                } else {
                    Cache.notifSoundPath = "NONE";
                }
            }

            if (serviceType.equals("T")) {
                channelID = 9;
            }
            Intent intentBroadcast = new Intent(context, CustomNotification.class);
            intentBroadcast.putExtra("messageId", messageID);
            intentBroadcast.putExtra("senderId", sendID);
            intentBroadcast.putExtra("convId", conversationID);
            intentBroadcast.putExtra("appId", "ExampleApp");
            intentBroadcast.putExtra("notifyId", notificationID);
            intentBroadcast.putExtra("isGroupConv", channelID == 2 ? true : false);
            intentBroadcast.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The reply PendingIntent uses the notification id as its request code, so each
            // message gets its own reply target.
            PendingIntent piBroadcast = PendingIntent.getActivity(context, notificationID, intentBroadcast, KUtility.INSTANCE.getChatMessagePendingIntentFlag());


            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Utility.isAndroidO(context)) {
                Utility.buildNotificationChannels(context, mNotificationManager);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Utility.getNotificationChannel(channelID));
            builder.setSmallIcon(Utility.getNotificationIcon())
                    .setAutoCancel(true)
                    .setColor(androidx.core.content.ContextCompat.getColor(context, R.color.theme_color))
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setContentIntent(pendingIntent1)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
            // Before Android N, the app name is the title and the conversation name is prefixed to
            // the text; from N on, the conversation name goes in the subtext.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                builder.setContentTitle(context.getResources().getString(R.string.app_name));
                if (conv != null)
                    payload = conv.name + "\n" + payload;
            } else {
                if (conv != null)
                    builder.setSubText(conv.name);
            }
            // ST "T" uses an inbox style with a red "[Important Message]" heading; other messages
            // use expandable big text.
            if (serviceType.equals("T")) {
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.setBigContentTitle(Html.fromHtml("<span style=\"color:#ff0000;\">[Important Message]"));
                inboxStyle.addLine(payload);
                builder.setStyle(inboxStyle);
            } else {
                builder.setContentText(payload);

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(payload);
                builder.setStyle(bigTextStyle);
            }

            builder.addAction(R.drawable.ic_notification_reply, context.getString(R.string.reply), piBroadcast);
            Notification notification = builder.build();
            // Before Android O, vibration and sound are applied manually, with 1 passed for
            // important messages and 0 otherwise; on O and later the channel settings apply.
            if (!Utility.isAndroidO(context)) {
                Utility.vibrateOrPlaySound(context, notification, serviceType.equals("T") ? 1 : 0);
            }
            // The conversation id is the notification id, so each conversation has one
            // notification that the next message replaces. The id is also recorded in Cache so it
            // can be cancelled later.
            if (mNotificationManager != null && conversationID != null) {
                mNotificationManager.notify(Integer.parseInt(conversationID), notification);
                Cache.addNotificationIDToCache(conversationID, Integer.parseInt(conversationID));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d("MAFirebaseService", "showChatNotificationServiceNotRunning() - END");
    }

    /**
     * Builds a feed notification without PushService. It runs only when at least one of HI,
     * event_id or NI is missing, so a push carrying all three posts nothing here.
     */
    public void showFeedNotificationServiceNotRunning(RemoteMessage data1, Context context) {
        Log.d("MAFirebaseService", "showFeedNotificationServiceNotRunning() - BEGIN");
        String messageID = data1.getData().get("MI");
        String sendID = data1.getData().get("UI");
        String payload = Utility.decodeTags(data1.getData().get("payload"));
        String eventID = data1.getData().get("event_id");
        String NI = data1.getData().get("NI");
        String objectType = (new StringBuilder()).append("").append(data1.getData().get("object_type")).toString();
        String objectId = data1.getData().get("object_id");
        String HI = data1.getData().get("HI");
        String type = data1.getData().get("type");
        if (HI == null || eventID == null || NI == null) {

            Log.d("MAFirebaseService", "showNotif() - BEGIN :: msg is --" + payload);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Resets the shared sound path so a value left by an earlier chat notification is not
            // reused for this feed.
            Cache.notifSoundPath = null;

            Intent intent = null;
            SharedPreferences sharedPref = PulsePreferencesUtility.INSTANCE.get(context);
            String landing_page = sharedPref.getString("domain_landing_page", "D");
            if (landing_page.equalsIgnoreCase("I")) {
                intent = new Intent(context, CompanyInfoActivity.class);
                intent.putExtra("from_side_navigation", true);
            } else if (landing_page.equalsIgnoreCase("O")) {
                intent = new Intent(context, DashboardWebView.class);
                intent.putExtra("from_side_navigation", true);


                String url = "https://" + Utility.getDomainUrl(context) + "/mobile/pages/dashboard";

                if (Cache.shourtcutUrlMap.containsKey("HOME_URL") == true) {
                    url = Cache.shourtcutUrlMap.get("HOME_URL");
                }

                intent.putExtra("url", url);
                intent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
            } else if (landing_page.equalsIgnoreCase("D")) {
                intent = new Intent(context, BaseFeedListActivity.class);

            } else {
                intent = Utility.getLandingPageIntent(context);
            }
            // The object id and type are passed on so the landing screen can open the related
            // post.
            Utility.addPostNotificationIntent(objectId, intent, objectType);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            intent.putExtra("FROM_NOTIFICATION", true);

            if (type != null) {
                intent.putExtra("NOTIFICATION_TYPE", type);
            }

            intent.putExtra("feedId", HI);

            if (eventID != null) {
                intent.putExtra("eventIDFromNotification", eventID);
            }

            if (NI != null) {
                intent.putExtra("noteIDFromNotification", NI);
            }

            intent.putExtra("from", sendID);
            intent.setAction("dummy2");
            if (HI != null) {
                FeedsCache feedsCache = FeedsCache.getInstance();
                feedsCache.updateIsUpdatingFlag(HI, FeedsCache.getInstance().isUpdating(HI));
            }
            int rqCode = (int) System.currentTimeMillis();

            PendingIntent pendingIntent1 = PendingIntent.getActivity(context, rqCode, intent, KUtility.INSTANCE.getChatMessagePendingIntentFlag());

            // The PendingIntent is already created, but a blank payload still posts nothing.
            if (payload != null && payload.trim().isEmpty()) {
                return;
            }
            payload = Utility.decodeTags(Utility.decodeArrowTags(payload));
            if (Utility.isAndroidO(context)) {
                Utility.buildNotificationChannels(context, mNotificationManager);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Utility.getNotificationChannel(0));
            builder.setContentText(KUtility.INSTANCE.fromHtml(payload));
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(KUtility.INSTANCE.fromHtml(payload)));
            builder.setSmallIcon(Utility.getNotificationIcon());
            builder.setContentIntent(pendingIntent1);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.theme_color));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                builder.setContentTitle(context.getResources().getString(R.string.app_name));
            }

            if (!Utility.isAndroidO(context)) {
                builder.setLights(Color.GREEN, 300, 1000);
            }
            Notification notification = builder.build();

            if (!Utility.isAndroidO(context)) {
                Utility.vibrateOrPlaySound(context, notification);
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
            // The notification id is HI truncated to int, so repeated pushes for one feed replace
            // its notification. Without HI, the current time is used, and that id is not recorded
            // in Cache.
            int notificationID = 0;
            if (mNotificationManager != null) {
                if (HI != null && !HI.isEmpty()) {
                    notificationID = (int) Long.parseLong(HI);
                } else {
                    notificationID = (int) System.currentTimeMillis();
                }
                mNotificationManager.notify(notificationID, notification);
            }
            if (HI != null) {
                Cache.addNotificationIDToCache(HI, notificationID);
            }
        }
        Log.d("MAFirebaseService", "showFeedNotificationServiceNotRunning() - END");
    }

    /**
     * Pushes with CI are chat pushes; all others are treated as feed pushes.
     */
    protected void showNotificationServiceNotRunning(RemoteMessage data1, Context context) {
        Log.d("MAFirebaseService", "showNotificationServiceNotRunning() - BEGIN");

        String conversationID = data1.getData().get("CI");

        if (conversationID != null) {
            showChatNotificationServiceNotRunning(data1, context);
        } else {
            showFeedNotificationServiceNotRunning(data1, context);
        }
        Log.d("MAFirebaseService", "showNotificationServiceNotRunning() - END");
    }

    /**
     * Replays the parked push after PushService starts. It runs only with savedContext, an MI not
     * yet in pushMsgIdTable, and PushService.isRunning true. Deletions go to notifyFordeletePush;
     * other messages are shown through PushService.
     */
    protected void showChatNotification() {
        Log.d("MAFirebaseService", "showChatNotification() BEGIN ");

        if (pendingMessage != null && savedContext != null) {
            String mID = pendingMessage.getData().get("MI");

            if (mID != null) {
                if (Cache.pushMsgIdTable.containsKey(mID) == false && PushService.isRunning == true) {
                    EngageMMessage msg = buildEngageMessage(pendingMessage, savedContext);
                    Cache.pushMsgIdTable.put(mID, msg);

                    Log.d("MAFirebaseService", "Chat Message handled via GCM");

                    if (msg.subType != 0 && (msg.subType == 19 || msg.subType == 18)) {
                        notifyFordeletePush(msg);
                    } else if (PushService.getPushService() != null) {
                        PushService.getPushService().showChatNotif(msg);
                    }
                }
            }
        }
        Log.d("MAFirebaseService", "showChatNotification() END ");
    }

}
