package com.ms.engage.Cache;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MTypingIndicator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MAConversationCache
{
	protected static MAConversationCache												_instance;

	public static final String														TAG							= "MAConversationCache";

	public static Hashtable<String, MConversation>									master						= new Hashtable<>();
	public static MModelVector														convList					= new MModelVector();													// all active conversations

	public static int																convUnreadCount				= 0;																	// total number of unread conversations

	public static Hashtable<String, Integer>										colorTable					= new Hashtable<>();													// sender id -> bubble color

	public static Hashtable															importantMessages			= new Hashtable<>();

	public static boolean															isConvCacheStale			= false;																// global stale flag for the conversation cache

	public static MModelVector														unreadConvList				= new MModelVector();													// unread conversations only

	public static MModelVector														unreadImportnatConvList		= new MModelVector();													// unread conversations which have
																																																// hasImportantMessage = 1
	public static MModelVector														importnatConvList			= new MModelVector();													// conversations which have
																																																// hasImportantMessage = 1

	/**
	 * @param senderId
	 */
	private void assignSenderColor(String senderId)
	{
		colorTable.put(senderId, ContextCompat.getColor(PushService.getPushService().getApplicationContext(), UiUtility.getNextColor()));
	}

	private void saveConversationToDB(Context context, MConversation tempConversation)
	{
		SQLiteDatabase db = null;

		try
		{
			db = new DBManager(context).getWritableDatabase();

			/* insert the conversation to the local DB */
			MAConversationTable.addRecord(db, tempConversation);

		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
		finally
		{

			if (null != db) db.close();
		}
	}

	/**
	 * Removes the cached conversations which are not in the server list, and deletes their DB records
	 * 
	 */
	public static void clearConversationCacheServerData(ArrayList newConversations, MModelVector oldConversations)
	{
		Vector oldConvList = new MModelVector();

		oldConvList.addAll(oldConversations);

		int arrSize = oldConvList.size();

		for (int i = 0; i < arrSize; i++)
		{
			MConversation oldConv = (MConversation) oldConvList.get(i);

			boolean foundConv = false;
			// check oldconversation exist in new cache
			for (int j = 0, len = newConversations.size(); j < len; j++)
			{
				MConversation newConv = (MConversation) newConversations.get(j);
				if (oldConv.id.equals(newConv.id))
				{
					foundConv = true;
					break;
				}
			}

			EngageMMessage lastMessage = (EngageMMessage) oldConv.lastMessage;

			// keep the conversation while its last message has ack status 0, 4 or 1
			if (lastMessage != null && (lastMessage.ackStatus == 0 || lastMessage.ackStatus == 4 || lastMessage.ackStatus == 1))
			{
				foundConv = true;

			}

			if (!foundConv && !oldConv.isOpen)
			{
				Utility.deleteOCConv(PushService.getPushService().getApplicationContext(), oldConv.id);

				oldConv.convers.clear();

			}
		}

	}

	/**
	 *  Returns the singleton instance for this class
	 * @return MAConversationCache - All methods return this object
	 */
	public static MAConversationCache getInstance()
	{
		if (_instance == null) _instance = new MAConversationCache();

		return _instance;
	}

	public static Hashtable<String, EngageMMessage> getUnackedMessages()
	{
		Iterator it = convList.iterator();

		Hashtable<String, EngageMMessage> newUnacked = new Hashtable<>();
		while (it.hasNext())
		{
			MConversation conv = (MConversation) it.next();

			if (!conv.isGroup && conv.isOpen)
			{
				int size = conv.convers.size();

				for (int i = size - 1; i >= 0; i--)
				{
					EngageMMessage msg = (EngageMMessage) conv.convers.get(i);

					if (msg.ackStatus == 3 || msg.ackStatus == 1) break;

					newUnacked.put(msg.id, msg);
				}
			}
		}

		return newUnacked;
	}

	public static void markConversationsStale()
	{
		if (convList != null && convList.size() > 0)
		{
			int size = convList.size();

			for (int j = 0; j < size; j++)
				((MConversation) convList.get(j)).isDataStale = true;
		}

		if (importnatConvList != null)
		{
			if (importnatConvList.size() > 0)
			{
				int size = importnatConvList.size();

				for (int k = 0; k < size; k++)
					((MConversation) importnatConvList.get(k)).isDataStale = true;
			}
		}
	}

	/**
	 * Sorts the passed vector containing chat messages with respect to their time stamp
	 * @param msgsListToSort - Passed vector of messages
	 */
	public static void sortChatMessagesByUpdatedTime(Vector msgsListToSort)
	{
		try
		{
			Collections.sort(msgsListToSort, Cache.getInstance().new ChatMessageTimeComparer());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void updateAckTranscationsWithConversationId(String conv_id, int iAck)
	{
		if (conv_id == null) return;

		if (master.containsKey(conv_id))
		{
			if (iAck == 3 && master.get(conv_id).isUnread)
			{
				master.get(conv_id).isUnread = false;
				unreadConvList.remove(conv_id);
				unreadImportnatConvList.remove(conv_id);
			}

			MAConversationCache.getInstance().markAllAsRead(conv_id);
		}
	}
	
	public void DBClearForMessages(HashMap msg)
	{
		// Compare the last 10 cached messages with the server messages.
		// If none of them matches, clear the cached and stored messages of that conversation.
		// Then remove my own "done" messages which all members have acknowledged.

		try
		{
			Log.d(TAG, "DBClearForMessages-----BEGIN ");
			String team_id = (String) msg.get("team_id");

			MConversation conv = getConversationFromMaster(team_id);

			if (conv != null)
			{

				Vector localMessages = conv.convers;

				ArrayList serverMessages = (ArrayList) msg.get("CHAT_MESSAGE_LIST");

				boolean foundMessages = false;
				int messageSkipped = 0;

				// compare server data and local data for last 10 messages
				for (int loop = localMessages.size() - 1; loop >= 0 && messageSkipped != 10; loop--, messageSkipped++)
				{
					EngageMMessage localMessage = (EngageMMessage) localMessages.get(loop);

					for (int j = 0, lastIndexOfServerData = serverMessages.size() - 1; j <= lastIndexOfServerData; j++)
					{

						EngageMMessage serverDataMessage = (EngageMMessage) serverMessages.get(j);

						if (localMessage.id.equals(serverDataMessage.id))
						{
							foundMessages = true;
							break;
						}
					}

					if (foundMessages)
					{
						break;
					}
				}

				if (!foundMessages)
				{

					/** clear conversation from db and cache data */
					cleanMessagesFromDB(conv);
					localCacheCleanUpForConversation(conv);
					Log.d(TAG, "message is not match..clear messages" + conv.convers.size());
				}

				messageSkipped = 0;

				for (int loop = localMessages.size() - 1; loop >= 0 && messageSkipped != 10; loop--)
				{

					EngageMMessage localMessage = (EngageMMessage) localMessages.get(loop);
					if ((localMessage.sender).equalsIgnoreCase(Engage.felixId) && localMessage.messageAckType == 3)
					{
						if ((conv.isGroup && localMessage.messageAckCount == conv.memberTotalCount) || (!conv.isGroup && localMessage.messageAckCount == 1))
						{
							Service pushService = PushService.getPushService();
							if (pushService != null)
							{
								Utility.deleteSingleMessagesFromDB(team_id, pushService.getApplicationContext(), localMessage.id);
								localMessage.isDeleted = true;

								conv.convers.remove(localMessage.id);
							}
						}
					}
					messageSkipped++;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Log.d(TAG, "DBClearForMessages-----END");
	}

	public MConversation addChat(String convId, String[] members, Context context, boolean isSaveRequire, boolean isSeatPlace, String convName)
	{
		Log.d(TAG, "addChat() :: BEGIN "+members);
		MConversation tempConversation;
		Engage.felixId = Utility.getFelixID(context);

		if((members != null) && (members.length <= 2))
			tempConversation = new SingleUserConversation(convId, convName);
		else
			tempConversation = new MConversation(convId, convName, 0);

		// create other side member, and add to the conversation

		tempConversation = addChatMembers(tempConversation, members);

		if (tempConversation != null)
		{
			tempConversation.isDataStale = false;

			if (isSeatPlace == true) addConversationAtPosition(tempConversation, context, isSaveRequire);
			else
				addConversation(tempConversation, context, isSaveRequire);
		}

		Log.d(TAG, "addChat() :: END ");

		return tempConversation;
	}

	public MConversation addChatMembers(MConversation tempConversation, String[] members)
	{
		if (members != null)
		{
			for (int i = 0; i < members.length; i++)
			{
				EngageUser tempUserObj = getColleagueFromId(members[i]);

				if (tempUserObj == null)
				{
					if (members[i] != null && members[i].equals(Engage.felixId))
					{
						tempUserObj = Engage.myUser;
					}
				}

				// create other side member, and add to the conversation
				if (tempUserObj == null)
				{
					tempUserObj = getColleagueFromEmailId(tempConversation.name);
					if (tempUserObj == null)
					{
						tempUserObj = new EngageUser(members[i], tempConversation.name);
					}
					else
					{
						removeColleagueFromMaster(tempUserObj.id);
						tempUserObj.id = members[i];
					}

					tempUserObj.isDetailsAvailable = false;

					tempUserObj.presence = 2;
					tempUserObj.presenceStr = "Offline";
					addColleagueToMaster(tempUserObj);
				}

				if (tempUserObj.id != null)
				{
					if (members.length == 2)
					{
						if (!tempUserObj.id.equalsIgnoreCase(Engage.felixId))
						{
							// its one to one conversation, means ID is different than mine and
							// imageUrl & Name are taken from the other user
							tempUserObj.conversationId = tempConversation.id;
							tempConversation.name = tempUserObj.name;

							if (tempUserObj.imageUrl != null)
							{
								tempConversation.profileImageUrl = tempUserObj.imageUrl;

								tempConversation.hasDefaultPhoto = Utility.isDefaultPhoto(tempUserObj.imageUrl);

								tempConversation.bgColor = tempUserObj.bgColor;
							}
						}
					}
					else
					{
						// other member counts: name and image are taken from each listed user
						tempUserObj.conversationId = tempConversation.id;
						tempConversation.name = tempUserObj.name;

						if (tempUserObj.imageUrl != null)
						{
							tempConversation.profileImageUrl = tempUserObj.imageUrl;

							tempConversation.hasDefaultPhoto = Utility.isDefaultPhoto(tempUserObj.imageUrl);

							tempConversation.bgColor = tempUserObj.bgColor;
						}
					}
				}

				tempConversation.addMember(new MMember("" + i, tempUserObj, 0, 0, "", (byte) 0, false, (byte) 0));
			}
		}
		return tempConversation;
	}

	/**
	 * Helper method to add the "user" to the internal cache. The user and its id must be non-null to be added.
	 * 
	 * @param user
	 */
	protected void addColleagueToMaster(EngageUser user)
	{
		if (user != null && user.id != null) MAColleaguesCache.master.put(user.id, user);

	}

	/**
	 * Adds the conversation to the cache, merging it with an already cached one, and optionally saves it to the DB.
	 * 
	 */
	public MConversation addConversation(MConversation conversation, Context context, boolean isSaveDB)
	{

		if (conversation != null)
		{
			MConversation cacheConv = null;

			if (master.containsKey(conversation.id))
			{
				// the conversation already exists, so it cannot just be overwritten

				cacheConv = master.get(conversation.id);

				// IMPORTANT : here CACHED is being merged with PASSED
				cacheConv.merge(conversation);

				// getting from master again
				conversation = master.get(conversation.id);
			}
			else
			{
				if (conversation.isGroup)
				{
					if (mergeTeamConversation(conversation))
					{
						// the team already exists in the teams cache, use that one
						conversation = getTeamConversation(conversation.id);
					}
					else
					{
						addTeamConversation(conversation);
					}
				}

				master.put(conversation.id, conversation);

				if (conversation.hasImportantMessage == 1)
				{
					importnatConvList.add(conversation);
					convList.remove(conversation.id);
				}
				else
				{
					importnatConvList.remove(conversation.id);
					convList.add(conversation);
				}

				if (conversation.isUnread)
				{
					if (conversation.hasImportantMessage == 1)
					{
						if (!unreadImportnatConvList.contains(conversation))
						{
							unreadImportnatConvList.add(conversation);
						}

						unreadConvList.remove(conversation.id);
					}
					else
					{
						if (!unreadConvList.contains(conversation))
						{
							unreadConvList.add(conversation);
						}

						importnatConvList.remove(conversation.id);
					}
				}
			}

			if (isSaveDB)
			{
				saveConversationToDB(context, conversation);
			}
		}

		return conversation;
	}


	/**
	 * Adds the conversation at the top of the lists, merging it with an already cached one, and optionally saves it to the DB.
	 * 
	 */
	public void addConversationAtPosition(MConversation conversation, Context context, boolean isSaveDB)
	{
		Log.d(TAG, "addConversationAtPosition() :: BEGIN ");
		MConversation cacheConv = null;

		if (master.containsKey(conversation.id))
		{
			// the conversation already exists, so it cannot just be overwritten

			cacheConv = master.get(conversation.id);

			// IMPORTANT : here CACHED is being merged with PASSED
			cacheConv.merge(conversation);

			// getting from master again
			conversation = master.get(conversation.id);
		}
		else
		{
			if (conversation.isGroup)
			{
				if (mergeTeamConversation(conversation))
				{
					// the team already exists in the teams cache, use that one
					conversation = getTeamConversation(conversation.id);
				}
				else
				{
					addTeamConversation(conversation);
				}
			}

			master.put(conversation.id, conversation);

			if (conversation.hasImportantMessage == 1)
			{
				importnatConvList.add(0, conversation);
				convList.remove(conversation.id);
			}
			else
			{

				importnatConvList.remove(conversation.id);
				convList.add(0, conversation);
			}


		}

		if (isSaveDB)
		{
			saveConversationToDB(context, conversation);
		}
		
		Log.d(TAG, "addConversationAtPosition() :: END ");
	}

	/**
	 * This stores the messages from DB into the respective conversation 
	 * @param msg The package from DB that contains the data 
	 */
	public void addMessagesToConversation(HashMap msg, boolean isFetchNext)
	{
		Log.d(TAG, "addMessagesToConversation() :: BEGIN ");
		String conv_id = (String) msg.get("team_id");

		MConversation cacheConv = getConversationFromMaster(conv_id);

		ArrayList msgList = (ArrayList) msg.get("CHAT_MESSAGE_LIST");

		boolean imgUpdated = false;

		ArrayList<EngageMMessage> tempList3 = new ArrayList<>();

		if (cacheConv != null && msgList != null)
		{
			for (int loop = 0, len = msgList.size(); loop < len; loop++)
			{
				EngageMMessage tempMessage = (EngageMMessage) msgList.get(loop);

				//assign sender color
				if (!colorTable.containsKey(tempMessage.sender))
				{
					assignSenderColor(tempMessage.sender);
				}

				tempMessage.conv = cacheConv;

				Log.d(TAG, "addMessagesToConversation() :: msg + ack : " + new String(tempMessage.data)+" "+tempMessage.ackStatus);

				if (isFetchNext)
					tempList3.add(tempMessage);
				else
				{
					if (!cacheConv.addMessage(tempMessage))
					{
						EngageMMessage oldMsg = (EngageMMessage) cacheConv.getMessageById(tempMessage.id);

						oldMsg.merge(tempMessage);
						msgList.set(loop, oldMsg); // the cached copy is the one kept below (msgList.contains)
					}
				}

				// pick up the image only from the first message which is not mine
				if (!imgUpdated)
				{
					if (tempMessage.sender != null && !tempMessage.sender.equals(Engage.felixId))
					{

						if (tempMessage.senderImageUrl != null && tempMessage.senderImageUrl.length() > 0)
						{
							if (!cacheConv.isGroup)
							{
								cacheConv.profileImageUrl = tempMessage.senderImageUrl;

								imgUpdated = true;
							}
						}
					}
				}
			}

			if (isFetchNext)
			{
				cacheConv.convers.addAll(0, tempList3);

				sortChatMessagesByUpdatedTime(cacheConv.convers);
			}
			else
			{
				Vector oldCache = cacheConv.convers;

				MModelVector freshCache = new MModelVector();

				for (int ind = 0, len2 = oldCache.size(); ind < len2; ind++)
				{
					EngageMMessage tempMsg = (EngageMMessage) oldCache.get(ind);
					String mine = "";

					if ((mine + tempMsg.sender).equalsIgnoreCase(Engage.felixId) && (tempMsg.ackStatus == 0
							|| tempMsg.ackStatus == 4 || tempMsg.ackStatus == 1))
					{
						freshCache.add(tempMsg);
					}
					else if (msgList.contains(tempMsg))
					{
						freshCache.add(tempMsg);
					}
					else
					{

						if (tempMsg.messageAckType == 3 && tempMsg.countDownTime > 0L && !(mine + tempMsg.sender).equalsIgnoreCase(Engage.felixId) && tempMsg.countDownTime != 121000L)
						{
							freshCache.add(tempMsg);
						}
						else
						{
							// remove the attachment from the collection
							if (tempMsg.mfile != null)
							{
								DocsCache.masterDocsList.remove(tempMsg.mfile.id);
							}
							
						}
					}
				}
				cacheConv.convers = freshCache;

				sortChatMessagesByUpdatedTime(freshCache);
			}

		}

		Log.d(TAG, "addMessagesToConversation() :: END ");
	}

	/**
	 * The file of a message's attachment (keys id, fileName, previewURL2, size, contentType, shortUrl,
	 * videoURLMobile, mlink) into the message as type 2, with msg's body as its caption; an attachment
	 * without id leaves the message as it is.
	 */
	public static void addAttachment(EngageMMessage message_obj, HashMap valMap, HashMap msg)
	{
		String id = (String) valMap.get("id");
		String fileName = (String) valMap.get("previewURL2");
		String fileSize = (String) valMap.get("size");
		String fileType = (String) valMap.get("contentType");
		String shortURL = (String) valMap.get("shortUrl");

		String videoThumbImage = (String) valMap.get("fileName");
		videoThumbImage = Utility.decodeUnicode(videoThumbImage);
		if (id != null)
		{

			String fileURL = "";
			MFile mfile = (MFile) DocsCache.masterDocsList.get(id);

			if (mfile == null)
			{
				mfile = new MFile(id, fileURL + videoThumbImage, "", shortURL, fileName, message_obj.dateTime + "", fileSize, "", message_obj.sender + "", "", "", fileType, message_obj.fromUserName, "", "", "", "", "N", "N", "N", "", "");

				if (valMap.containsKey("videoURLMobile"))
				{
					String videoUrl = "" + valMap.get("videoURLMobile");
					if (videoUrl.length() != 0 && !videoUrl.equalsIgnoreCase("null"))
					{
						mfile.videoMobileURL = videoUrl;
					}
					
				}

				DocsCache.masterDocsList.put(mfile.id, mfile);
			}

			message_obj.mfile = mfile;

			message_obj.data = Utility.decodeTags((String) msg.get("body")).getBytes();

			message_obj.mLink = (String) valMap.get("mlink");

			message_obj.type = 2;

			msg.put("attach_type", (byte) 2); // for grid/ single image /multi file recognition

			UiUtility.setAttachmentBubbleType(message_obj);
		}
	}

	public EngageMMessage addPushedMessageToConversation(HashMap msg, Context context)
	{
		EngageMMessage message_obj = null;
		String conv_id = (String) msg.get("to");
		String sender = (String) msg.get("from");
		String iack_to = "-READ1";

		MConversation conv = getConversationFromMaster(conv_id);

		boolean is_ack_required = false;

		if (msg.containsKey("is_ack_required")) is_ack_required = ((String) msg.get("is_ack_required")).equals("true");

		int ack = 0;

		if (msg.containsKey("ack_type"))
		{
			String msgAckType = (String) msg.get("ack_type");

			if (msgAckType != null && msgAckType.trim().length() > 0)
			{
				if (msgAckType.equalsIgnoreCase("T"))
				{
					ack = 1;
				}
				else if (msgAckType.equalsIgnoreCase("S"))
				{
					ack = 2;
				}
				else if (msgAckType.equalsIgnoreCase("D"))
				{
					ack = 3;
				}
				else if(msgAckType.equalsIgnoreCase("R"))
				{
					ack = 5;
				}
			}
		}

		String anim = "";

		if (msg.containsKey("anim")) anim = (String) msg.get("anim");

		if (msg.containsKey("msgSubType"))
		{
			if (((String) msg.get("msgSubType")).equalsIgnoreCase("GIF") && msg.containsKey("body"))
			{
				// for GIF update
				if (sender == null)
				{
					sender = (String) msg.get("userId");
				}

				message_obj = new EngageMMessage(sender, (String) msg.get("msgID"), "".getBytes(), (byte) 1,
						Byte.parseByte("-1"), Long.parseLong((String) msg.get("msgID")), (String) msg.get("userName"));

				message_obj.messageAckType = ack;

				message_obj.haveIAcked = !is_ack_required;

				if (ack != 0)
				{
					if (sender.equals(Engage.felixId)) message_obj.haveIAcked = true;

				}

				message_obj.subType = 20;

				message_obj.conv = conv;

				message_obj.data = Utility.decodeTags((String) msg.get("body")).getBytes();

				message_obj.type = 0;
				
				if(Engage.myUser != null && TextUtils.equals(message_obj.sender, Engage.felixId))
					message_obj.bubbleUIFileType = 12;
				else
					message_obj.bubbleUIFileType = 11;
			}
			else if (((String) msg.get("msgSubType")).equalsIgnoreCase("AVC"))
			{

				if (sender == null)
				{
					sender = (String) msg.get("userId");
				}

				message_obj = new EngageMMessage(sender, (String) msg.get("msgID"), "".getBytes(), (byte) 1,
						Byte.parseByte("-1"), Long.parseLong((String) msg.get("msgID")), (String) msg.get("userName"));

				message_obj.messageAckType = ack;

				message_obj.haveIAcked = !is_ack_required;

				if (ack != 0)
				{
					if (sender.equals(Engage.felixId)) message_obj.haveIAcked = true;

				}

				message_obj.subType = 21;

				message_obj.conv = conv;

				message_obj.data = Utility.decodeTags((String) msg.get("body")).getBytes();

				message_obj.type = 0;
				
				if (Engage.myUser != null && TextUtils.equals(message_obj.sender, Engage.felixId))
					message_obj.bubbleUIFileType = 21;
				else 
				{
					message_obj.bubbleUIFileType = 20;
				}
			}
			else if (((String) msg.get("msgSubType")).equalsIgnoreCase("AVE"))
			{

				if (sender == null)
				{
					sender = (String) msg.get("userId");
				}

				message_obj = new EngageMMessage(sender, (String) msg.get("msgID"), "".getBytes(), (byte) 1,
						Byte.parseByte("-1"), Long.parseLong((String) msg.get("msgID")), (String) msg.get("userName"));

				message_obj.messageAckType = ack;

				message_obj.haveIAcked = !is_ack_required;

				if (ack != 0)
				{
					if (sender.equals(Engage.felixId)) message_obj.haveIAcked = true;

				}

				message_obj.subType = 22;

				message_obj.conv = conv;

				message_obj.data = Utility.decodeTags((String) msg.get("body")).getBytes();

				message_obj.type = 1;

				message_obj.bubbleUIFileType = 5;

			}
			else
			{
				if ((((String) msg.get("msgSubType")).equalsIgnoreCase("UFO") || ((String) msg.get("msgSubType")).equalsIgnoreCase("COF")) && msg.containsKey("body"))
				{
					// file attachment message
					if (sender == null)
					{
						sender = (String) msg.get("userId");
					}

					message_obj = new EngageMMessage(sender, (String) msg.get("msgID"), "".getBytes(), (byte) 1,
							Byte.parseByte("-1"), Long.parseLong((String) msg.get("msgID")), (String) msg.get("userName"));

					message_obj.messageAckType = ack;

					message_obj.haveIAcked = !is_ack_required;

					if (ack != 0)
					{
						if (sender.equals(Engage.felixId)) message_obj.haveIAcked = true;

					}

					if (((String) msg.get("msgSubType")).equalsIgnoreCase("UFO"))
					{

						if (msg.containsKey("attachmentsList"))
						{
							ArrayList tt = (ArrayList) msg.get("attachmentsList");

							if (tt != null && tt.size() > 0)
							{
								for (int index = 0; index < tt.size(); index++)
								{
									addAttachment(message_obj, (HashMap) tt.get(0), msg);
								}
							}
						}
						else
						{

							message_obj.type = 16;

							msg.put("attach_type", (byte) 16); // for grid/ single image /multi file recognition

							message_obj.mLink = (String) msg.get("mlink");

							String attatchementId = (String) msg.get("attachmentId");
							String attatchementImage = (String) msg.get("preview_medium");
							String fileSize = (String) msg.get("size");
							String fileTypeCommonFile = (String) msg.get("contentType");
							String attatchementDownloadUrl = (String) msg.get("download_url");
							String videoThumbImage_file = (String) msg.get("attachmentName");

							String fileURL_file = "";

							MFile mfile = (MFile) DocsCache.masterDocsList.get(attatchementId);

							if (mfile == null)
							{
								mfile = new MFile(attatchementId, fileURL_file + videoThumbImage_file, "", attatchementDownloadUrl, attatchementImage, message_obj.dateTime + "", fileSize, "", message_obj.sender + "", "", "", fileTypeCommonFile, message_obj.fromUserName, "", "", "", "", "N", "N", "N", "", "");

								if (msg.containsKey("videoURLMobile"))
								{
									String videoUrl = "" + msg.get("videoURLMobile");
									if (videoUrl.length() != 0 && !videoUrl.equalsIgnoreCase("null"))
									{
										mfile.videoMobileURL = videoUrl;
									}
									
								}

								DocsCache.masterDocsList.put(mfile.id, mfile);
							}

							message_obj.mfile = mfile;

							if (ack != 0)
							{
								message_obj.data = Utility.decodeTags((String) msg.get("body")).getBytes();
							}

							UiUtility.setAttachmentBubbleType(message_obj);
						}
					}
				}
				else if (((String) msg.get("msgSubType")).equalsIgnoreCase("USC") || ((String) msg.get("msgSubType")).equalsIgnoreCase("VCC") || ((String) msg.get("type")).equalsIgnoreCase("huddle") || ((String) msg.get("msgSubType")).equalsIgnoreCase("VEG"))
				{
					if (((String) msg.get("msgSubType")).equalsIgnoreCase("USC"))
					{
						// logout on device disabled
						if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
						{
							try
							{
								BaseActivity.baseIntsance.get().logoutOnDeviceDisabled();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}

					}
					else if (((String) msg.get("msgSubType")).equalsIgnoreCase("VCC"))// Video Conversion Completed
					{

						if (conv != null)
						{
							// if the message exists in cache, update it with the video urls of the push
							EngageMMessage existMessage = (EngageMMessage) conv.getMessageById((String) msg.get("msgID"));

							if (existMessage != null)
							{

								// video message which we are going to show in bubble
								if (sender == null)
								{
									sender = (String) msg.get("userId");
								}

								EngageMMessage newMessage_obj = new EngageMMessage(sender, (String) msg.get("msgID"),
										Utility.decodeTags((String) msg.get("body")).getBytes(), (byte) 1, Byte.parseByte("-1"), Long.parseLong((String) msg.get("msgID")), Utility.decodeTags((String) msg.get("userName")));

								newMessage_obj.subType = 13;

								newMessage_obj.conv = conv;

								existMessage.mfile.docPreviewUrl = "" + msg.get("preview_medium"); // video preview url
								existMessage.mfile.documentUrl = "" + msg.get("download_url"); // video url to play
								existMessage.mfile.contentType = "" + msg.get("contentType"); // video format

								if (msg.containsKey("videoURLMobile"))
								{
									String videoUrl = "" + msg.get("videoURLMobile");
									if (videoUrl.length() != 0 && !videoUrl.equalsIgnoreCase("null"))
									{
										existMessage.mfile.mobileStreamingUrl = videoUrl;
									}
									
								}

								if (msg.containsKey("videoURL"))
								{
									String videoUrl = "" + msg.get("videoURL");
									if (videoUrl.length() != 0 && !videoUrl.equalsIgnoreCase("null"))
									{
										existMessage.mfile.videoUrl = videoUrl;
									}
									
								}

								if (existMessage.mfile.docPreviewUrl != null)
								{

									ContentValues cv = new ContentValues();
									cv.put("preview_url", existMessage.mfile.docPreviewUrl);
									cv.put("download_url", existMessage.mfile.documentUrl);

									Utility.UpdateVideoPreviewUrl(conv.id, context, existMessage.id, cv);
								}
								return newMessage_obj;
							}
							else
							{
								// the message is not in cache, so just update db data
								ContentValues cv = new ContentValues();
								cv.put("preview_url", "" + msg.get("preview_medium"));
								cv.put("download_url", "" + msg.get("download_url"));
								Utility.UpdateVideoPreviewUrl(conv_id, context, "" + msg.get("msgID"), cv);
							}
						}
						else
						{
							// the conversation is not in cache, so just update db data
							ContentValues cv = new ContentValues();
							cv.put("preview_url", "" + msg.get("preview_medium"));
							cv.put("download_url", "" + msg.get("download_url"));
							Utility.UpdateVideoPreviewUrl(conv_id, context, "" + msg.get("msgID"), cv);
						}
					}

					return null;
				}
				else
				{
					if (((String) msg.get("msgSubType")).equalsIgnoreCase("ACM") || ((String) msg.get("msgSubType")).equalsIgnoreCase("CRN") || ((String) msg.get("msgSubType")).equalsIgnoreCase("LEC") || ((String) msg.get("msgSubType")).equalsIgnoreCase("UTP") || ((String) msg.get("msgSubType")).equalsIgnoreCase("RRM") || ((String) msg.get("msgSubType")).equalsIgnoreCase("UDC") || ((String) msg.get("msgSubType")).equalsIgnoreCase("UUC") || ((String) msg.get("msgSubType")).equalsIgnoreCase("UMC") || ((String) msg.get("msgSubType")).equalsIgnoreCase("UUP") || ((String) msg.get("msgSubType")).equalsIgnoreCase("EIM"))

					{
						sender = (String) msg.get("userId");

						if (msg.get("body") == null) return null;

						if (((String) msg.get("msgSubType")).equalsIgnoreCase("UDC") && sender.equals(Engage.felixId)) return null;

						if (((String) msg.get("msgSubType")).equalsIgnoreCase("UMC") || ((String) msg.get("msgSubType")).equalsIgnoreCase("UUC"))
						{
							// UMC and UUC MSGs received in Teams chat too
							if (msg.containsKey("jid"))
							{
								String jid = (String) msg.get("jid");
								if (jid != null)
								{
									if (jid.equals(Engage.sessionId)) return null;
								}
							}
						}

						message_obj = new EngageMMessage(sender, (String) msg.get("msgID"), Utility.decodeTags((String) msg.get("body")).getBytes(), (byte) 1, Byte.parseByte("-1"), Long.parseLong((String) msg.get("msgID")), (String) msg.get("userName"));

						if (((String) msg.get("msgSubType")).equalsIgnoreCase("RRM"))
						{
							String removedUserIds = "" + msg.get("removedUserIds");
							if (removedUserIds.contains(Engage.felixId))
							{
								message_obj.subType = 5;

								if (conv != null) conv.convers.clear();
							}
							else
							{
								if (removedUserIds.length() != 0)

									message_obj.subType = 6;
							}
						}
						else if (((String) msg.get("msgSubType")).equalsIgnoreCase("ACM"))
						{
							{
								if (("" + (msg.get("addedUserIds"))).length() != 0) message_obj.subType = 7;
							}
						}
						else if (((String) msg.get("msgSubType")).equalsIgnoreCase("CRN"))
						{

							message_obj.subType = 9;

							if (msg.containsKey("convName") && conv != null)
							{
								conv.name = "" + msg.get("convName");
								if (message_obj.conv == null)
								{
									message_obj.conv = conv;
								}
							}

						}
						else if (((String) msg.get("msgSubType")).equalsIgnoreCase("LEC"))
						{

							message_obj.subType = 11;

						}
						else if (((String) msg.get("msgSubType")).equalsIgnoreCase("UDC"))
						{
							message_obj.subType = 12;
						}
						else if (((String) msg.get("msgSubType")).equalsIgnoreCase("UUC"))
						{
							message_obj.subType = 15;

							MConversation mConversation = master.get(conv_id);
							if (mConversation != null)
							{
								mConversation.isMute = false;
								mConversation.isDataStale = true;
							}
						}
						else if (((String) msg.get("msgSubType")).equalsIgnoreCase("UMC"))
						{
							message_obj.subType = 16;

							MConversation mConversation = master.get(conv_id);
							if (mConversation != null)
							{
								mConversation.isMute = true;
								if(msg.get("mute_end_time") != null)
								{
									mConversation.muteEndTime = TimeUtility.getFormattedTimeForMutePush((String) msg.get("mute_end_time"), (String) msg.get("time_zone_offset"))+"";
									
									message_obj.data = String.format(context.getResources().getString(R.string.str_mute_success_msg), " until "+TimeUtility.formatTimeForMuteNotification((String) msg.get("mute_end_time"), (String) msg.get("time_zone_offset"))).getBytes();
								}
								else
								{
									message_obj.data = String.format(context.getResources().getString(R.string.str_mute_success_msg), "").getBytes();
								}
							}

						}						
						else if (((String) msg.get("msgSubType")).equalsIgnoreCase("EIM"))
						{
							message_obj.subType = 17;
							String msgData = (String) msg.get("body");

							IntegrationMessage message = new IntegrationMessage();

							if (msgData.contains("<a href") && msgData.contains("target"))
							{
								int index = msgData.indexOf("<a href");
								int length = index + 9;
								int index1 = msgData.indexOf("target");
								int length1 = index1 - 2;

								String url = msgData.substring(length, length1);
								
								url = url.replace("'", "");
								url = url.replace("\"", "");

								message.integrationUrl = url;

								msgData = msgData.substring(0, msgData.indexOf("<a href"));
							}

							message_obj.data = Utility.decodeTags(msgData).getBytes();
							
							if (msg.containsKey("convName") && conv != null)
							{
								conv.name = "" + msg.get("convName");
								if (message_obj.conv == null)
								{
									message_obj.conv = conv;
								}
							}
							
							if (msg.containsKey("externalSystemLabel"))
							{
								message.id = "" + msg.get("externalSystemLabel");
							}

							IntegrationUser integrationUser = (IntegrationUser) Cache.integrationsUserList.get(message.id);

							if(integrationUser != null)
							{
								message.externalUserName = integrationUser.name;
								message.externalUrl = integrationUser.imageUrl;
							}
							message_obj.integrationMessage = message;
						}
					}
					else
					{
						if (((String) msg.get("msgSubType")).equalsIgnoreCase("UUP"))
						{
							EngageMMessage userUpdateMessage = new EngageMMessage(sender, (String) msg.get("msgID"), Utility.decodeTags((String) msg.get("body")).getBytes(), (byte) 1, Byte.parseByte("-1"), Long.parseLong((String) msg.get("msgID")), (String) msg.get("userName"));

							userUpdateMessage.subType = 8;

							if (userUpdateMessage.type != 3 && msg.containsKey("userImage"))
							{
								String updatedImageUrl = Utility.convertToHDImage("" + msg.get("userImage"));

								final EngageUser updatedUser = getColleagueFromId("" + msg.get("userId"));

								if (updatedUser != null)
								{
									updatedUser.hasDefaultPhoto = false;

									if (updatedImageUrl.length() != 0)
									{
										if (updatedUser.imageUrl == null || !updatedUser.imageUrl.equalsIgnoreCase(updatedImageUrl))
										{
											updatedUser.imageUrl = updatedImageUrl;

											updatedUser.profileImage = null;

											// update the same into feeds as well
											new Thread()
											{
												public void run()
												{
													Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

													FeedsCache.getInstance().updateFeedImageUrl(updatedUser);
												}
											}.start();
										}
									}

									if (updatedUser.conversationId != null && master.containsKey(updatedUser.conversationId))
									{
										SingleUserConversation singleConv = (SingleUserConversation) master.get(updatedUser.conversationId);

										if (updatedImageUrl.length() != 0 && (singleConv.profileImage == null || !singleConv.profileImageUrl.equalsIgnoreCase(updatedImageUrl)))
										{
											singleConv.profileImage = null;
											singleConv.profileImageUrl = updatedImageUrl;
										}

										if (singleConv != null)
										{
											singleConv.hasDefaultPhoto = false;
										}
									}
								}
							}

							return userUpdateMessage;
						}

						if (((String) msg.get("msgSubType")).equalsIgnoreCase("DCM"))
						{
							// messages deleted
							String deleteSender = sender == null ? (String) msg.get("userId") : sender;

							EngageMMessage deleteMessage = new EngageMMessage(deleteSender, (String) msg.get("msgID"), "".getBytes(), (byte) 1, Byte.parseByte("-1"), -1L, "");

							deleteMessage.conv = conv;

							if (msg.containsKey("Ids"))
							{
								deleteMessage.subType = 18;

								String ids = (String) msg.get("Ids");

								if (ids != null && ids.length() != 0)
								{
									String[] deletedIds = ids.split(",");

									Utility.clearDeletedMessagesFromDB(conv_id, context, ids);

									if (conv != null)
									{
										for (int index = 0; index < deletedIds.length; index++)
										{
											EngageMMessage deletedMessage = (EngageMMessage) conv.getMessageById(deletedIds[index]);

											if (deletedMessage != null)
											{
												deletedMessage.isDeleted = true;
												conv.convers.remove(deletedMessage.id);
											}
										}

										if (conv.lastMessage != null && conv.convers.size() > 0)
										{
											conv.lastMessage = (MMessage) conv.convers.get(conv.convers.size() - 1);
										}
									}
								}
							}
							else if (conv != null)
							{
								// all messages deleted
								deleteMessage.subType = 19;

								Utility.clearAllMessagesFromDB(conv_id, context);

								conv.convers.clear();
								conv.lastMessage = null;
								conv.isUnread = false;
							}

							if (!Cache.pushMsgIdTable.containsKey(deleteMessage.id))
							{
								Cache.pushMsgIdTable.put(deleteMessage.id, deleteMessage);
							}

							return deleteMessage;
						}

						message_obj = null;
					}
				}
			}
		}
		else
		{
			if (msg.get("platform") != null)
			{
				iack_to = (String) msg.get("platform");
			}

			if (msg.containsKey("body"))
			{
				message_obj = new EngageMMessage(sender, (String) msg.get("msgID"), Utility.decodeTags((String) msg.get("body")).getBytes(), (byte) 0, Byte.parseByte(iack_to), Long.parseLong((String) msg.get("msgID")), (String) msg.get("userName"));

				message_obj.strDateTime = TimeUtility.formatTime(message_obj.dateTime);

				message_obj.haveIAcked = !is_ack_required;

				message_obj.messageAckType = ack;

				message_obj.anim = anim;

				if (ack != 0)
				{
					if (sender.equals(Engage.felixId))
					{
						message_obj.haveIAcked = true;
					}
				}
			}
			else
			{
				message_obj = new EngageMMessage(sender, (String) msg.get("msgID"), new byte[0], (byte) 3, Byte.parseByte(iack_to), Long.parseLong((String) msg.get("msgID")), (String) msg.get("userName"));

				message_obj.strDateTime = TimeUtility.formatTime(message_obj.dateTime);

				message_obj.messageAckType = ack;

				message_obj.haveIAcked = !is_ack_required;

				if (ack != 0)
				{
					if (sender.equals(Engage.felixId))
					{
						message_obj.haveIAcked = true;
						return message_obj;
					}
				}

				// check if the message is of type composing, paused or inactive

				if (conv != null)
				{
					if (msg.containsKey("composing"))
					{
						if (conv.typingTable.containsKey(sender))
						{
							((MTypingIndicator) (conv.typingTable.get(sender))).updateState(10001);

							conv.isHyperRealComing = false;
						}
						else
						{
							String imageUrl = Utility.convertToHDImage((String) msg.get("userImage"));

							conv.typingTable.put(sender, new MTypingIndicator(10001, imageUrl));
						}
					}
					else if (msg.containsKey("paused"))
					{
						if (conv.typingTable.containsKey(sender)) ((MTypingIndicator) (conv.typingTable.get(sender))).updateState(10002);

					}
					else if (msg.containsKey("inactive"))
					{
						if (conv.typingTable.containsKey(sender))

							conv.typingTable.remove(sender);
					}
				}
			}
		}

		if(message_obj == null)
		 return message_obj;
		
		if (message_obj.conv == null)
		{
			message_obj.conv = conv;
		}

		if (message_obj.sender != null)
		{
			if (!colorTable.containsKey(message_obj.sender))
			{
				//assign sender color
				assignSenderColor(message_obj.sender);
			}
		}

		if (msg.get("msgSubType") != null)
		{
			if (msg.containsKey("convImage") && ((String) msg.get("msgSubType")).equalsIgnoreCase("UTP")) // the conversation image was edited
			{
				message_obj.subType = 10;
			}
			else if (msg.containsKey("userImage") && ((String) msg.get("msgSubType")).equalsIgnoreCase("UUP")) // user details updated like picture
			{
				String updatedUserImageUrl = Utility.convertToHDImage("" + msg.get("userImage"));

				if (updatedUserImageUrl.trim().length() != 0)
				{
					message_obj.senderImageUrl = updatedUserImageUrl;

					if (message_obj.sender != null)
					{
						final EngageUser tmpUser = getColleagueFromId(message_obj.sender);
						if (tmpUser != null)
						{
							if (tmpUser.imageUrl == null || !tmpUser.imageUrl.equalsIgnoreCase(message_obj.senderImageUrl))
							{
								tmpUser.imageUrl = message_obj.senderImageUrl;

								// Flush out the old image - so as to make sure the new one comes along
								tmpUser.profileImage = null;

								tmpUser.hasDefaultPhoto = Utility.isDefaultPhoto(tmpUser.imageUrl);

								// IMP : update the same into feeds as well
								new Thread()
								{
									public void run()
									{
										Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

										FeedsCache.getInstance().updateFeedImageUrl(tmpUser);
									}
								}.start();
							}
						}
					}

					if (conv != null)
					{

						if (conv.profileImageUrl == null || !conv.profileImageUrl.equalsIgnoreCase(message_obj.senderImageUrl))
						{

							if (!conv.isGroup)
							{
								if (!sender.equals(Engage.felixId))
								{
									conv.profileImageUrl = message_obj.senderImageUrl;

									((SingleUserConversation) conv).profileImage = null;
									conv.hasDefaultPhoto = Utility.isDefaultPhoto(conv.profileImageUrl);

								}
							}

						}
					}

					return message_obj;
				}
			}
		}

		if (msg.containsKey("body"))
		{
			if (message_obj.type != 1)
			{				
				// add the message to the respective analytic tag for the conversation
				if (conv != null)
				{
					if (conv.isGroup) AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "received_msg_count");
					else
						AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "received_msg_count");
				}
				else
				{
					if (msg.get("type") != null)
					{
						if (("" + msg.get("type")).equalsIgnoreCase("groupchat"))
							AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "received_msg_count");
						else
							AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "received_msg_count");
					}
				}
			}
		}
		
		if(message_obj.fromUserName != null)
		{
			message_obj.fromUserName = Utility.decodeTags(message_obj.fromUserName);
		}

		if (!Cache.pushMsgIdTable.containsKey(message_obj.id))
		{
			if (message_obj.type != 3) Cache.pushMsgIdTable.put(message_obj.id, message_obj);

			Log.d(TAG, "addPushedMessageToConversation :: conv :: " + conv);

			// the conversation is not cached yet, so add it before going ahead
			if (conv == null)
			{
				if (message_obj.type != 3)
				{
					Project project = MATeamsCache.getInstance().getTeam(conv_id);

					Log.d("Cache", "addPushedMessageToConversation :: project :: " + project);

					if (project != null)
					{
						project.isDataStale = true;
						project.isGroup = true;
						project.lastMessage = message_obj;

						addConversationAtPosition(project, context, true);

						conv = project;
					}
					else
					{
						String type = (String) msg.get("type");

						Log.d(TAG, "addPushedMessageToConversation :: type :: " + type);

						String convTitle = "";

						String profileImageUrl = "";

						if (msg.containsKey("convName"))
						{
							convTitle = "" + msg.get("convName");
						}

						if (msg.containsKey("convImage"))
						{
							// converting low resolution to high resolution
							profileImageUrl = Utility.convertToHDImage("" + msg.get("convImage"));

						}
						else if (msg.containsKey("userImage") && !type.equalsIgnoreCase("groupchat"))
						{
							// converting low resolution to high resolution
							profileImageUrl = Utility.convertToHDImage("" + msg.get("userImage"));

							String userId = "" + msg.get("userId");

							EngageUser colleague = getColleagueFromId(userId);

							if (colleague != null)
							{
								if (profileImageUrl.length() != 0)
								{
									if (colleague.imageUrl.equalsIgnoreCase(profileImageUrl))
									{
										// same url: do the updation and cache image flush
										colleague.imageUrl = profileImageUrl;

										colleague.profileImage = null;

										colleague.hasDefaultPhoto = Utility.isDefaultPhoto(profileImageUrl);
									}
								}
							}
						}

						if (type.equalsIgnoreCase("groupchat"))
						{
							Project proj = new Project(conv_id, convTitle);

							proj.isGroup = true;
							if (profileImageUrl.length() != 0)
							{
								proj.profileImageUrl = profileImageUrl;
							}
							proj.isDataStale = true;
							proj.lastMessage = message_obj;

							proj.bgColor = UiUtility.getNextColor();

							if (profileImageUrl.length() != 0)
							{
								proj.hasDefaultPhoto = Utility.isDefaultPhoto(profileImageUrl);
							}

							addConversationAtPosition(proj, context, true);

							sendTeamDetailsRequest(proj, context);

							conv = proj;
						}
						else
						{
							EngageUser user = getColleagueFromConversationId(conv_id);

							Log.d(TAG, "addPushedMessageToConversation :: user :: " + user);

							if (user != null)
							{
								Log.d(TAG, "addPushedMessageToConversation :: ----1 ");

								conv = addChat(conv_id, new String[] { Engage.felixId, user.id }, context, true, true, user.name);
								if (conv != null)
								{
									conv.isDataStale = true;
									conv.lastMessage = message_obj;
								}

								Log.d(TAG, "addPushedMessageToConversation :: from me conv :: " + conv);

							}
							else
							{
								Log.d(TAG, "addPushedMessageToConversation :: ----2 ");

								// checking if there is already a user by email id
								user = getColleagueFromEmailId("" + msg.get("userName"));
								String userId = null;
								if (user == null)
								{
									if (sender.equals(Engage.felixId)) // this push is from my own message

									{
										userId = (String) msg.get("otherUserId");

										user = new EngageUser(userId, Utility.decodeTags("" + msg.get("convName")).trim());


									}
									else// This push is from the other user
									{
										userId = sender;

										user = new EngageUser(userId, Utility.decodeTags("" + msg.get("userName")).trim());

									}
								}
								else
								{
									// if we got colleague from EmailId then remove it from master and assign new Id,
									// as id in cache is different from received push
									removeColleagueFromMaster(user.id);
									user.id = sender;
								}

								user.conversationId = conv_id;
								user.presence = 1;
								user.presenceStr = "";
								user.bgColor = UiUtility.getNextColor();
								addColleagueToMaster(user);
								sendColleagueDetailsRequest(user);

								conv = addChat(conv_id, new String[] { Engage.felixId, user.id }, context, true, true, user.name);

								if (conv != null)
								{
									conv.isDataStale = true;
									conv.lastMessage = message_obj;
									conv.bgColor = user.bgColor;
								}

								Log.d(TAG, "addPushedMessageToConversation :: from other colleague conv :: " + conv);

							}

						}
					}
				}
			}

			if (conv != null)
			{
				if (message_obj.type != 3)
				{
					if (sender.equals(Engage.felixId))
					{
						if (!conv.isGroup)
						{
							message_obj.ackStatus = 2;

						}
						else
							message_obj.ackStatus = 2;
					}
					else
					{
						message_obj.ackStatus = 2;
					}


					String imageUrl = null;

					conv.typingString = null;

					String type = (String) msg.get("type");

					if (!type.equalsIgnoreCase("groupchat"))
					{
						if (msg.containsKey("userImage") && !sender.equals(Engage.felixId))
						{
							if (message_obj.subType == 8)
							{
								// converting low resolution to high resolution
								imageUrl = Utility.convertToHDImage("" + msg.get("userImage"));

								String userId = null;
								EngageUser user = null;

								if (msg.containsKey("userId"))
								{
									userId = "" + msg.get("userId");

									user = getColleagueFromId(userId);

								}
								else
								{
									user = getColleagueFromId(sender);

								}

								if (user != null)
								{
									if (imageUrl != null && imageUrl.length() != 0)
									{

										if (imageUrl.equalsIgnoreCase(user.imageUrl))
										{
											// same url: do the updation and cache image flush
											user.imageUrl = imageUrl;

											user.profileImage = null;

											user.hasDefaultPhoto = Utility.isDefaultPhoto(imageUrl);

											final EngageUser userClosure = user;

											new Thread()
											{
												public void run()
												{
													Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

													FeedsCache.getInstance().updateFeedImageUrl(userClosure);
												}
											}.start();

										}

									}
								}
							}
						}
					}
					else if (msg.containsKey("convImage"))
					{
						// converting low resolution to high resolution
						imageUrl = Utility.convertToHDImage("" + msg.get("convImage"));
					}

					if (message_obj.subType == 8 || message_obj.subType == 10)
					{

						if (imageUrl != null && imageUrl.length() != 0)
						{
							if (conv.profileImageUrl == null || !conv.profileImageUrl.equalsIgnoreCase(imageUrl))
							{
								conv.profileImageUrl = imageUrl;

								conv.hasDefaultPhoto = Utility.isDefaultPhoto(imageUrl);

								// a NULL image makes the adapter download the new one
								if (!type.equalsIgnoreCase("groupchat"))
								{
									((SingleUserConversation) conv).profileImage = null;
								}
								else
								{
									((Project) conv).profileImage = null;
								}
							}

						}

					}

					message_obj.conv = conv;

					if (message_obj.subType == 5)
					{
						String removedUserIds = "" + msg.get("removedUserIds");
						if (removedUserIds.contains(Engage.felixId))
						{
							// the current user was removed from the team, so the message is not added
							return message_obj;
						}

					}
					else if (message_obj.subType == 12)
					{
						if (!conv.isOpen)
						{
							Utility.deleteConv(context, conv.id);

							conv.convers.clear();
						}

						return message_obj;
					}

					conv.addMessage(message_obj);

					// messages of a closed conversation are stored in the db, depending on their subtype
					if (!conv.isOpen && isPersistableSubType(message_obj.subType)) Utility.addPushedMessageDataToDB(message_obj, context, conv);
					
					// a new message unmutes the team, unless it is the mute message itself
					if(conv.isGroup && conv.isMute && message_obj.subType != 16)
					{
						conv.isMute = false; 
					}
					
					conv.setLastActiveAt(message_obj.dateTime);

					if (message_obj.subType == 5)
					{
						message_obj.data = (getRemovedString(context) + "\"" + conv.name + "\"").getBytes();

					}
					else if (message_obj.subType == 6)
					{
						String removedUserIds = "" + msg.get("removedUserIds");

						Vector tmpvec = conv.members;

						if (tmpvec != null && tmpvec.size() > 0)
						{
							Vector removedUsers = Utility.decodeString(removedUserIds, ",");

							final int size = removedUsers.size();

							for (int loop = 0; loop < size; loop++)
							{
								String removedId = (String) removedUsers.get(loop);

								conv.removeMember(removedId);
							}

						}
					}
					else if (message_obj.subType == 11)
					{
						// someone left the team: remove the member
						String userId = "" + msg.get("userId");

						if (userId != null)
						{
							Vector tmpvec = conv.members;
							if (tmpvec != null && tmpvec.size() > 0)
							{
								conv.removeMember(userId);
							}
						}
					}

					Log.d(TAG, "addPushedMessageToConversation() :: conv.isOpen " + conv.isOpen);

					// a team conversation image change does not make the conversation unread
					if (!conv.isOpen && !message_obj.sender.equals(Engage.felixId) && (!conv.isGroup || message_obj.subType != 10))
					{
						conv.isUnread = true;

						if (conv.hasImportantMessage == 1)
						{
							if (!unreadImportnatConvList.contains(conv))
							{
								unreadImportnatConvList.add(0, conv);
							}

							unreadConvList.remove(conv.id);
						}
						else
						{
							if (!unreadConvList.contains(conv))
							{
								unreadConvList.add(0, conv);
							}

							importnatConvList.remove(conv.id);
						}
					}

					if (conv.isGroup && message_obj.subType == 10)
					{
						final Project proj = (Project) conv;

						if (msg.containsKey("convImage"))
						{
							// converting low resolution to high resolution
							final String newConvImageUrl = Utility.convertToHDImage("" + msg.get("convImage"));
							if ((conv.profileImageUrl == null || conv.profileImageUrl != newConvImageUrl) && newConvImageUrl.length() != 0)
							{
								conv.profileImageUrl = newConvImageUrl;

								proj.profileImage = null;

								conv.hasDefaultPhoto = Utility.isDefaultPhoto(newConvImageUrl);
							}
						}
					}

				}
				
				UiUtility.setNormalMessageBubbleType(message_obj);
			}

			if (conv != null && message_obj.messageAckType == 1)
			{
				conv.hasImportantMessage = 1;

				if (conv.importantMessageCount == -1)
				{
					conv.importantMessageCount = 1;
				}
				else
				{
					conv.importantMessageCount++;
				}

				if (conv.isUnread)
				{
					if (!unreadImportnatConvList.contains(conv))
					{
						unreadImportnatConvList.add(conv);
					}
					if (!importnatConvList.contains(conv))
					{
						importnatConvList.add(conv);
					}
					convList.remove(conv.id);
					unreadConvList.remove(conv.id);
				}
				else
				{
					if (!importnatConvList.contains(conv))
					{
						importnatConvList.add(conv);
					}
					convList.remove(conv.id);
				}
			}

			Log.d(TAG, "addPushedMessageToConversation() :: END ");

			return message_obj;
		}

		// already received: merge into the cached message
		EngageMMessage cachedMessageObj = (EngageMMessage) Cache.pushMsgIdTable.get(message_obj.id);

		cachedMessageObj.merge(message_obj);

		return cachedMessageObj;
	}

	protected void addTeamConversation(MConversation conversation)
	{
		Project projecct = (Project) conversation;
		MATeamsCache.getInstance().addTeam(projecct);
	}

	protected void addTeamToMaster(Project aggregate)
	{
		MATeamsCache.getInstance().addTeamToMaster(aggregate);
	}

	public EngageMMessage addTypingTextToConversation(HashMap msg, Context context)
	{
		EngageMMessage message_obj = null;
		String conv_id = (String) msg.get("to");
		String sender = (String) msg.get("from");

		if (sender != null && sender.equals(Engage.felixId)) return null;

		MConversation conv = getConversationFromMaster(conv_id);

		if (conv == null || conv.isGroup) return null;

		conv.isHyperRealComing = true;

		HashMap<String, String> retMap = new HashMap<>();

		try
		{
			String body = Utility.decodeTags((String) msg.get("body"));
			JSONObject xmlObj = (JSONObject) new JSONTokener(body).nextValue();
			retMap.put("to", xmlObj.getString("to"));
			retMap.put("from", xmlObj.getString("from"));
			retMap.put("changeset", xmlObj.getString("changeset"));
			retMap.put("rev", xmlObj.getString("rev"));
			retMap.put("type", xmlObj.getString("type"));

			if (xmlObj.has("delete")) retMap.put("delete", xmlObj.getString("delete"));

		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		String data = Utility.decodeTags(retMap.get("changeset"));

		if (conv.typingString == null || conv.typingString.trim().length() <= 0)
			conv.typingString = data;
		else
		{
			int startPos = -1, endPos = -1;
			startPos = Integer.parseInt(retMap.get("from"));
			endPos = Integer.parseInt(retMap.get("to"));

			String getType = retMap.get("type");

			String originalText = conv.typingString;

			if (originalText == null) originalText = "";

			String tmpString = "";

			if (getType.equalsIgnoreCase("a"))
			{
				// adition method
				if (startPos <= 0)
				{ // start of string
				}
				else
				{ // middle of string
					if (startPos <= originalText.length())
					{
						tmpString = "" + originalText.substring(0, startPos);
					}
				}

				if (startPos > originalText.length())
				{
					int count = startPos - originalText.length();

					if (count > 0 && (startPos - count) <= originalText.length()) tmpString += originalText.substring(0);

					for (int i = 0; i < count; i++)
						tmpString += " ";
				}

				tmpString += data;

				if (startPos < originalText.length()) tmpString += originalText.substring(startPos);

			}
			else if (getType.equalsIgnoreCase("d"))
			{
				// deletion method
				if (startPos > conv.typingString.length())
				{

				}
				else
				{
					if (endPos <= 0)
					{ // start of string
					}
					else
					{ // middle of string
						if (endPos < originalText.length()) tmpString = originalText.substring(0, endPos);
						else
							tmpString = originalText;

					}

					if (startPos < originalText.length()) tmpString += originalText.substring(startPos);
				}

			}
			else if (getType.equalsIgnoreCase("r"))
			{
				String delete = retMap.get("delete");
				int deleteLength = Integer.parseInt(delete);

				StringBuffer replaceString = new StringBuffer(originalText);

				if ((startPos + deleteLength) <= originalText.length()) replaceString.delete(startPos, startPos + deleteLength);

				if (startPos <= originalText.length()) replaceString.insert(startPos, data);

				tmpString = replaceString.toString();

			}

			conv.typingString = tmpString;

		}



		if (conv.typingString != null && conv.typingString.trim().length() > 0)
		{
			EngageUser mUser = getColleagueFromId(sender);

			String imageUrl = null;

			if (mUser != null) imageUrl = mUser.imageUrl;

			conv.typingTable.put(sender, new MTypingIndicator(10001, imageUrl));
		}

			message_obj = new EngageMMessage(sender, "" + System.currentTimeMillis(), conv.typingString.getBytes(), (byte) 11, (byte) 0,
					System.currentTimeMillis(), "");

		

		return message_obj;
	}

	/**
	 * Deletes from DB, messages associated with the given conversation ID
	 */
	public void cleanAllMessageFromDB(String convId)
	{
		synchronized (Cache.lock)
		{
			SQLiteDatabase db = null;

			try
			{
				db = new DBManager(PushService.getPushService().getApplicationContext()).getWritableDatabase();

				db.beginTransaction();

				MAMessagesTable.deleteRecord(db, convId);

				db.setTransactionSuccessful();

			}
			catch (Exception e)
			{
				e.printStackTrace();

			}
			finally
			{
				if (null != db)
				{
					if (db.inTransaction()) db.endTransaction();

					db.close();
				}
			}
		}
	}

	/**
	 * This is to clean up typing status for all conversations
	 */
	public void cleanAllTypingStatus(){
		Log.d(TAG,"cleanAllTypingStatus() : BEGIN");
		for(int i =0, len= convList.size();i<len;i++){
			MConversation conv = (MConversation) convList.get(i);
			conv.typingTable.clear();
		}

		for(int i =0, len= importnatConvList.size();i<len;i++){
			MConversation conv = (MConversation) importnatConvList.get(i);
			conv.typingTable.clear();
		}
		Log.d(TAG,"cleanAllTypingStatus() : END");
	}

	/**
	 * Deletes from DB, a message associated with the given conversation ID
	 */
	public void cleanMessageFromDB(String convId, String msgId)
	{
		synchronized (Cache.lock)
		{
			SQLiteDatabase db = null;

			try
			{
				db = new DBManager(PushService.getPushService().getApplicationContext()).getWritableDatabase();

				db.beginTransaction();

				MAMessagesTable.deleteRecord(db, convId, msgId);

				db.setTransactionSuccessful();

			}
			catch (Exception e)
			{
				e.printStackTrace();

			}
			finally
			{
				if (null != db)
				{
					if (db.inTransaction()) db.endTransaction();

					db.close();
				}
			}
		}
	}

	/**
	 * Deletes from DB, messages associated with the given chat/team object
	 */
	public void cleanMessagesFromDB(MConversation conversation)
	{
		SQLiteDatabase db = null;

		try
		{
			Service pusrService = PushService.getPushService();

			
			if (pusrService != null)
			{
				db = new DBManager(pusrService.getApplicationContext()).getWritableDatabase();

				db.beginTransaction();

				MAMessagesTable.deleteRecordWithoutFailedMessages(db, conversation.id);

				db.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != db)
			{
				try
				{
					db.endTransaction();
				}
				catch (Exception e)
				{

				}
				db.close();
			}
		}
	}

	/**
	 * Clears all cached data for the model
	 */
	public void clearConversationCacheData()
	{
		master = new Hashtable<>();
		convList = new MModelVector();

		unreadConvList = new MModelVector();
		importnatConvList = new MModelVector();
		unreadImportnatConvList = new MModelVector();
		convUnreadCount = 0;
	}

	/**
	 * Deletes from DB, conversation, team, project keyed in to the given Conversation ID
	 */
	public void deleteConv(String convId, Context context)
	{
		MAConversationCache.getInstance().removeConversation(convId);
		MATeamsCache.getInstance().removeProject(convId);

		synchronized (Cache.lock)
		{
			SQLiteDatabase db = null;

			try
			{
				db = new DBManager(context).getWritableDatabase();

				MAConversationTable.deleteRecord(db, convId);
				ProjectsTable.deleteProject(db, convId);
				MATeamsTable.deleteRecord(db, convId);
			}
			catch (Exception e)
			{
				e.printStackTrace();

			}
			finally
			{
				if (null != db) db.close();
			}
		}
	}

	protected EngageUser getColleagueFromConversationId(String conv_id)
	{
		return MAColleaguesCache.getUserFromConvID(conv_id);
	}

	protected EngageUser getColleagueFromEmailId(String emailId)
	{
		return MAColleaguesCache.getInstance().getColleagueFromEmailID(emailId);
	}

	protected EngageUser getColleagueFromId(String userId)
	{
		return MAColleaguesCache.getInstance().getColleagueFromID(userId);
	}

	/**
	 * Finds and returns an already "existing" conversation in the list of active conversations.
	 * 
	 * @return an already "existing" conversation in the list. If none found, then returns NULL.
	 */
	public MConversation getConversation(String id)
	{
		MConversation temp = null;

		for (int i = 0; i < convList.size(); i++)
		{
			temp = (MConversation) convList.get(i);

			if (temp != null && temp.id != null)
			{
				if (temp.id.equals(id)) return temp;
			}
		}

		return null;
	}

	/**
	 * Returns the cached conversation for the given ID, or NULL.
	 */

	public MConversation getConversationFromMaster(String convId)
	{
		if (convId != null && MAConversationCache.master != null && MAConversationCache.master.size() > 0 && MAConversationCache.master.containsKey(convId))
		{
			return MAConversationCache.master.get(convId);
		}

		return null;
	}

	protected String getRemovedString(Context context)
	{
		return context.getString(R.string.removed_str);
	}

	protected MConversation getTeamConversation(String conv_id)
	{
		return MATeamsCache.getInstance().getTeam(conv_id);
	}

	protected Project getTeamFromId(String convId)
	{
		return MATeamsCache.getInstance().getTeam(convId);
	}

	public ArrayList<MConversation> getUnreadConversations()
	{

		ArrayList<MConversation> tmpList = new ArrayList<>();

		MModelVector newUnreadList = new MModelVector();

		String allMessages = PushService.getPushService().getApplicationContext().getResources().getString(R.string.all);
		String value = (PushService.getPushService().getApplicationContext().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("messenger_filter", allMessages));

		if (value.equalsIgnoreCase(allMessages))
		{
			newUnreadList.addAll(convList);
			newUnreadList.addAll(importnatConvList);
		}
		else
		{

			newUnreadList.addAll(unreadConvList);
			newUnreadList.addAll(unreadImportnatConvList);
		}

		for (int i = 0, len = newUnreadList.size(); i < len; i++)
		{
			MConversation tmpConv = (MConversation) newUnreadList.get(i);

			if (tmpConv.isUnread) tmpList.add(tmpConv);
		}

		return tmpList;
	}

	public ArrayList handleConversations(MTransaction ct, ArrayList resList)
	{
		ArrayList<Object> tmp = new ArrayList<>();

		if (!ct.url.contains("&updated_from="))
		{
			// full list: remove the cached conversations which are not in the response

			if (ct.requestType == 275)
			{
				MModelVector unreadconvCacheCopy = new MModelVector();
				unreadconvCacheCopy.addAll(unreadConvList);
				unreadconvCacheCopy.addAll(unreadImportnatConvList);

				// this function also does the DB Deletions - for unread conversations
				clearConversationCacheServerData(resList, unreadconvCacheCopy);

			}
			else
			{

				// copy of the lists, so that the iteration does not touch the lists themselves
				MModelVector convCacheCopy = new MModelVector();
				convCacheCopy.addAll(convList);
				convCacheCopy.addAll(importnatConvList);

				// this function also does the DB Deletions - for ALL conversations
				clearConversationCacheServerData(resList, convCacheCopy);
			}

		}

		for (int i = 0; i < resList.size(); i++)
		{

			MConversation tempConversation = (MConversation) resList.get(i);

			MConversation possibleConversation = getConversationFromMaster(tempConversation.id);

			if (tempConversation.isGroup)
			{
				if (possibleConversation == null)
				{// first check if team exists
					Project project = MATeamsCache.getInstance().getTeam(tempConversation.id);

					if (project == null)
					{
						project = new Project(tempConversation.id, tempConversation.name);

						project.isGroup = true;
						project.creatorID = tempConversation.creatorID;
						project.profileImageUrl = tempConversation.profileImageUrl;
						project.setLastActiveAt(tempConversation.getTimeOfLastActivity());
						project.lastMessage = tempConversation.lastMessage;
						project.isUnread = tempConversation.isUnread;
						project.isDataStale = true;
						project.hasDefaultPhoto = tempConversation.hasDefaultPhoto;
						project.bgColor = UiUtility.getNextColor();
						project.updatedTime = tempConversation.updatedTime;
						project.isMyGroup = true;
						project.merge(tempConversation);
					}
					else
					{
						project.merge(tempConversation);
					}

					possibleConversation = project;

					addConversation(possibleConversation, PushService.getPushService().getApplicationContext(), false);
				}
				else
				{
					possibleConversation.merge(tempConversation);
				}

			}
			else
			{
				if (possibleConversation == null)
				{
					String mUserId = tempConversation.otherUserID;
					if (mUserId != null)
					{
						possibleConversation = addChat(tempConversation.id, new String[] { mUserId, Engage.felixId }, PushService.getPushService().getApplicationContext(), false, false, tempConversation.name);

						if (possibleConversation != null)
						{
							possibleConversation.setLastActiveAt(tempConversation.getTimeOfLastActivity());
							possibleConversation.name = tempConversation.name;
							possibleConversation.isUnread = tempConversation.isUnread;
							possibleConversation.lastMessage = tempConversation.lastMessage;
							possibleConversation.isDataStale = true;

							possibleConversation.hasDefaultPhoto = tempConversation.hasDefaultPhoto;
							possibleConversation.profileImageUrl = tempConversation.profileImageUrl;
							possibleConversation.updatedTime = tempConversation.updatedTime;

							MAColleaguesCache.getInstance();
							EngageUser eObj = MAColleaguesCache.getColleague(tempConversation.otherUserID);

							if (eObj != null)
							{
								possibleConversation.bgColor = eObj.bgColor;
								eObj.name = possibleConversation.name;
								eObj.hasDefaultPhoto = possibleConversation.hasDefaultPhoto;
								eObj.imageUrl = possibleConversation.profileImageUrl;

							}
							else possibleConversation.bgColor = UiUtility.getNextColor();
						}
					}
				}
				else
				{
					possibleConversation.merge(tempConversation);

					if (tempConversation.otherUserID != null)
					{
						EngageUser eObj = MAColleaguesCache.getInstance().getColleague(tempConversation.otherUserID);

						if (eObj != null)
						{
							possibleConversation.bgColor = eObj.bgColor;
							eObj.name = possibleConversation.name;
							eObj.hasDefaultPhoto = possibleConversation.hasDefaultPhoto;
							eObj.imageUrl = possibleConversation.profileImageUrl;
						}
						else possibleConversation.bgColor = UiUtility.getNextColor();
					}
				}
			}

			if (possibleConversation != null)
			{
				// do not update the "NON-Ack" state onto "already read" items
				if (tempConversation.lastMessage != null && possibleConversation.lastMessage != null && possibleConversation.lastMessage instanceof EngageMMessage)
				{
					EngageMMessage temp = (EngageMMessage) possibleConversation.lastMessage;

					if (temp.ackStatus != 3)
					{
						temp.ackStatus = ((EngageMMessage) tempConversation.lastMessage).ackStatus;
					}
				}

				if (possibleConversation.isUnread)
				{
					if (possibleConversation.hasImportantMessage == 1)
					{
						if (!unreadImportnatConvList.contains(possibleConversation))
						{
							unreadImportnatConvList.add(possibleConversation);
						}
						if (!importnatConvList.contains(possibleConversation))
						{
							importnatConvList.add(possibleConversation);
						}
						unreadConvList.remove(possibleConversation.id);
						convList.remove(possibleConversation.id);
					}
					else
					{
						if (!unreadConvList.contains(possibleConversation))
						{
							unreadConvList.add(possibleConversation);
						}
						if (!convList.contains(possibleConversation))
						{
							convList.add(possibleConversation);
						}
						importnatConvList.remove(possibleConversation.id);
						unreadImportnatConvList.remove(possibleConversation.id);
					}
				}
				else
				{
					if (possibleConversation.hasImportantMessage == 1)
					{
						if (!importnatConvList.contains(possibleConversation))
						{
							importnatConvList.add(possibleConversation);
						}
						convList.remove(possibleConversation.id);
						unreadConvList.remove(possibleConversation.id);
					}
					else
					{
						importnatConvList.remove(possibleConversation.id);
						if (!convList.contains(possibleConversation))
						{
							convList.add(possibleConversation);
						}
					}
				}

				String cid_lid = "";

				if (possibleConversation.convers != null && possibleConversation.convers.size() > 0)
				{
					cid_lid = ((MMessage) (possibleConversation.convers.get(possibleConversation.convers.size() - 1))).id;
				}

				String mid_lid = "";

				if (possibleConversation.lastMessage != null)
				{
					mid_lid = possibleConversation.lastMessage.id;
				}

				// the cached messages are stale when the last cached message is not the last message
				if (!cid_lid.equals(mid_lid))
				{
					possibleConversation.isDataStale = true;
				}
			}
		}

		return tmp;
	}

	public void localCacheCleanUpForConversation(MConversation mConversation)
	{
		// keep only the messages with ack status 0, 4 or 1

		Vector remainingData = new MModelVector();

		for (int i = 0; i < mConversation.convers.size(); i++)
		{
			EngageMMessage tmpMsg = (EngageMMessage) mConversation.convers.get(i);
			if (tmpMsg.ackStatus == 0 || tmpMsg.ackStatus == 4
					|| tmpMsg.ackStatus == 1)
			{
				remainingData.add(tmpMsg);
			}

		}

		mConversation.convers.clear();
		mConversation.convers.addAll(remainingData);

	}

	public void markAck(String clientid, String serverid, int iack, String conv_id)
	{
		Log.d("", "markAck() :: clientid " + clientid + " serverid:  " + serverid + " iack: " + iack + " conv_id: " + conv_id);

		if (conv_id == null) return;

		if (serverid != null && serverid.length() > 0 && !serverid.equals("0"))
		{

			if (master.containsKey(conv_id))
			{

				MConversation mConversation = master.get(conv_id);

				EngageMMessage found = (EngageMMessage) mConversation.getMessageById(serverid);

				if (found != null)
				{
					found.updatedAt = ("" + System.currentTimeMillis() / 1000L);

					if (found.ackStatus < iack) found.ackStatus = iack;
				}
				else
				{
					// the message is still cached with its client id
					found = (EngageMMessage) mConversation.getMessageById(clientid);

					if (found != null)
					{
						found.updatedAt = ("" + System.currentTimeMillis() / 1000L);

						found.id = serverid;
						found.dateTime = Long.parseLong(serverid + "");

						if (found.ackStatus < iack) found.ackStatus = iack;
					}
				}
			}
		}
	}

	/**
	 * Marks the delivered messages of a single-user conversation as read
	 */
	public void markAllAsRead(String conv_id)
	{
		MConversation mConversation = master.get(conv_id);

		if (mConversation != null)
		{
			if (mConversation.isGroup) return;

			for (int i = 0; i < mConversation.convers.size(); i++)
			{
				EngageMMessage msg = (EngageMMessage) mConversation.convers.get(i);
				if (msg.ackStatus == 2)
				{
					msg.ackStatus = 3;
					msg.updatedAt = ("" + System.currentTimeMillis() / 1000L);
				}
			}
		}
	}

	public HashMap mergeMessageListBasedOnTime(HashMap data)
	{
		try
		{
			String convId = (String) data.get("team_id");

			MConversation addedConv = getConversationFromMaster(convId);

			ArrayList serverMsgList = (ArrayList) data.get("CHAT_MESSAGE_LIST");

			Vector cacheConvList = null;
			if (addedConv != null) cacheConvList = addedConv.convers;
			ArrayList<EngageMMessage> tempList = new ArrayList<>();

			long lastServerMessageDateTime = ((EngageMMessage) serverMsgList.get((serverMsgList.size() - 1))).dateTime;

			for (int i = cacheConvList.size() - 1; i >= 0; i--)
			{
				long lastLocalMessageDateTime = ((MMessage) cacheConvList.get(i)).dateTime;

				EngageMMessage localMessage = (EngageMMessage) cacheConvList.get(i);

				if (lastServerMessageDateTime < lastLocalMessageDateTime)
				{

					// my "done" messages acknowledged by all members are removed
					if ((localMessage.sender).equalsIgnoreCase(Engage.felixId) && localMessage.messageAckType == 3)
					{
						if ((addedConv.isGroup && localMessage.messageAckCount == addedConv.memberTotalCount) || (!addedConv.isGroup && localMessage.messageAckCount == 1))
						{
							Service pushService = PushService.getPushService();
							if (pushService != null)
							{
								
								Utility.deleteSingleMessagesFromDB(convId, pushService.getApplicationContext(), localMessage.id);
								localMessage.isDeleted = true;
								addedConv.convers.remove(localMessage.id);
							}

						}
						else
							tempList.add((EngageMMessage) cacheConvList.get(i));

					}
					else
						tempList.add((EngageMMessage) cacheConvList.get(i));
				}
				else if (lastServerMessageDateTime > lastLocalMessageDateTime)
				{
					break;
				}
			}

			serverMsgList.addAll(tempList);

			data.put("CHAT_MESSAGE_LIST", serverMsgList);

			return data;


		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}

	protected boolean mergeTeamConversation(MConversation conversation)
	{
		MConversation team = MATeamsCache.getInstance().getTeam(conversation.id);

		boolean merged;

		if (team != null)
		{
			team.merge(conversation);
			merged = true;
		}
		else
		{
			merged = false;
		}

		return merged;
	}

	protected void removeColleagueFromMaster(String userId)
	{
		MAColleaguesCache.getInstance();
		MAColleaguesCache.master.remove(userId);
	}

	public void removeConversation(String convId)
	{
		if (unreadConvList != null && unreadConvList.size() > 0)
		{
			MConversation conv = getConversationFromMaster(convId);

			if (conv != null && unreadConvList.contains(conv))
			{
				unreadConvList.remove(convId);
			}
		}

		if (unreadImportnatConvList != null && unreadImportnatConvList.size() > 0)
		{
			MConversation conv = getConversationFromMaster(convId);

			if (conv != null && unreadImportnatConvList.contains(conv))
			{
				unreadImportnatConvList.remove(convId);
			}
		}

		convList.remove(convId);
		importnatConvList.remove(convId);
		master.remove(convId);
	}

	public void removeUnreadNotification(MConversation conversation)
	{
		int size = unreadConvList.size();

		for (int i = 0; i < size; i++)
		{
			if (((MConversation) unreadConvList.get(i)).id.equals(conversation.id))
			{
				unreadConvList.remove(i);
				break;
			}
		}
	}

	protected void sendColleagueDetailsRequest(EngageUser user)
	{
		Utility.sendColleagueDetailsRequest(user);
	}

	protected void sendTeamDetailsRequest(MConversation conversation, Context context)
	{
		Utility.sendTeamDetailsRequest(conversation, context);
	}

	public void sortConversationsByTime(MModelVector convsToSort)
	{
		try
		{
			Collections.sort(convsToSort, Cache.getInstance().new ConvTimeComparer());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void sortConversationsByUpdatedTime()
	{
		try
		{
			Collections.sort(convList, Cache.getInstance().new TimeComparer());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void sortImportantConversationsByUpdatedTime()
	{
		try
		{
			Collections.sort(importnatConvList, Cache.getInstance().new TimeComparer());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void sortImportantUnreadConversationsByUpdatedTime()
	{
		try
		{
			Collections.sort(unreadImportnatConvList, Cache.getInstance().new TimeComparer());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void sortUnreadConversationsByUpdatedTime()
	{
		try
		{
			Collections.sort(unreadConvList, Cache.getInstance().new TimeComparer());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void updateAckTranscationWithMessageId(String msgId, int iAck, String conv_id, String serverId)
	{
		if (conv_id != null && master.containsKey(conv_id) && msgId != null && msgId.length() > 0 && !msgId.equals("0"))
		{
			EngageMMessage found = (EngageMMessage) master.get(conv_id).getMessageById(msgId);

			if (found != null && found.ackStatus < iAck)
			{
				found.ackStatus = iAck;
				found.updatedAt = ("" + System.currentTimeMillis() / 1000L);

				// the server id replaces the client id
				if (iAck == 2)
				{
					found.id = serverId;
					found.dateTime = Long.parseLong("" + serverId);
				}
			}
		}
	}

	/**
	 * Deletes from DB, the given messages associated with the given conversation ID
	 */
	public void cleanMessageFromDB(String convId, String[] msgIds)
	{
		synchronized (Cache.lock)
		{
			SQLiteDatabase db = null;

			try
			{
				db = new DBManager(PushService.getPushService().getApplicationContext()).getWritableDatabase();

				db.beginTransaction();

				for (int i = 0; i < msgIds.length; i++)
				{
					MAMessagesTable.deleteRecord(db, convId, msgIds[i]);
				}

				db.setTransactionSuccessful();

			}
			catch (Exception e)
			{
				e.printStackTrace();

			}
			finally
			{
				if (null != db)
				{
					if (db.inTransaction()) db.endTransaction();

					db.close();
				}
			}
		}
	}

	/**
	 * Whether a pushed message of the given subtype is stored in the local DB.
	 */
	private boolean isPersistableSubType(byte subType)
	{
		if (subType == 0) return true;
		switch (subType)
		{
			case 10:
			case 12:
			case 15:
			case 16: return false;
		}
		return true;
	}
}
