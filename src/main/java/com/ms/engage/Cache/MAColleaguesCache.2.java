package com.ms.engage.Cache;

import android.support.v4.media.g;

import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

public class MAColleaguesCache
{
	public static Hashtable master;
	public static MModelVector colleaguesList;//List of colleagues (all online,offline..)
	public static MModelVector searchColleaguesList;
	/**
	 * Here we parse through a vector of a list of colleagues, removing each colleague that exists in master from master and then clearing the original vector.
	 */
	public static void deleteUsersFromList(MModelVector list)
	{
		synchronized (Cache.colleaguesLock)
		{
			for(int i = 0; i < list.size(); i++)
			{
				// Every entry must be an EngageUser, or the cast throws. The list is cleared even
				// when none of its ids were in master.
				MModel colleague = (EngageUser) list.get(i);
				if (colleague !=null && master.containsKey(colleague.id))
					master.remove(colleague.id);
			}
			list.clear();
		}
	}
	public static MModelVector filterPeopleForCompose(MModelVector people,String filterType)
	{
		MModelVector list = new MModelVector();
		// The filter is compared with the localized award string from the current BaseActivity.
		// That instance must exist when filterType is non-null.
		if (filterType != null && filterType.equalsIgnoreCase(((BaseActivity) BaseActivity.getBaseInstance().get()).getString(R.string.str_give_an_award)))
		{
			for (EngageUser model : (Iterable<EngageUser>) people)
			{
				// For the award filter, users whose userType is "G" are left out.
				if ((!model.userType.equalsIgnoreCase("G")))
				{
					list.add(model);
				}
			}
			return list;
		}
		// Outside the award filter the caller gets the same list object back, not a copy.
		return people;
	}
	/**
	 * Returns EngageUser object filled with the data from the HashMap
	 * 
	 * @param map HashMap of all Profile properties
	 * @param presenceString current presence of the colleague
	 * 
	 * @return EngageUser object
	 */
	public static EngageUser formColleagueModel(HashMap<String, Object> map, String presenceString)
	{
		
		String status = "",sortOrder = "",userName= "",platform="",
			   followersCount="",followingCount="",aka="",iAmFollowing="",contactId="", emailId="", aboutme="", followingMe="", title="";
		int presence, presenceOptionId;
		ArrayList<HashMap<String, Object>> phoneList;
		ArrayList<HashMap<String, Object>> faxList;
		ArrayList<HashMap<String, Object>> addressList;
		if(map.get("ME")!=null)
			status = ((String) map.get("ME")).trim();
		sortOrder =               (String) map.get("FD");
		userName =                (String) map.get("UU");//PROFILE IMAGE
		followingMe =                (String) map.get("FW");
		iAmFollowing =                (String) map.get("IC");
		platform =            (String) map.get("PF");
		aka =                     (String) map.get("NM");
		followersCount =          (String) map.get("FH");
		followingCount =          (String) map.get("FK");
		phoneList =
		   (ArrayList<HashMap<String, Object>>) map.get("PHONE_LIST");
		faxList =
		   (ArrayList<HashMap<String, Object>>) map.get("FAX_LIST");
		addressList =
		   (ArrayList<HashMap<String, Object>>) map.get("ADDRESS_LIST");
		contactId =  (String) map.get("ND");
		emailId =  (String) map.get("EI");
		aboutme =  (String) map.get("BM");
		title =  (String) map.get("JT");
		if(platform!=null) platform = Utility.getActivePlatform(platform);
		
		String presenceText = (String) map.get("ZT");
		
		// ZT present and non-blank means presence 1, otherwise presence 2 with the text "Offline".
		// The option id starts from this value.
		if (presenceText != null && presenceText.trim().length() != 0)
		{
			presence = 1;
		}
		else
		{
			presence = 2;
			presenceText = "Offline";
		}
		String presenceOption = (String) map.get("ZV");
		presenceOptionId = presence;
		if(presenceOption!= null && presenceOption.trim().length()>0)
		{
			// ZV, when non-blank, replaces the option id. A non-numeric ZV throws
			// NumberFormatException.
			presenceOptionId = Integer.parseInt(presenceOption);
		}
			
		EngageUser model = new EngageUser(sortOrder, Utility.decodeTags(status));
		if (phoneList != null)
		{
			for (int i = 0; i < phoneList.size(); i++)
			{
				String type = (String) ((HashMap<String, Object>) phoneList
				   .get(i)).get("FN");
				String value = (String) ((HashMap<String, Object>) phoneList
				   .get(i)).get("YE");
				Phone phone = new Phone(type, value);
				model.phone.add(phone);
			}
		}
		if (faxList != null)
		{
			for (int i = 0; i < faxList.size(); i++)
			{
				String type = (String) ((HashMap<String, Object>) faxList
				   .get(i)).get("XN");
				String value = (String) ((HashMap<String, Object>) faxList
				   .get(i)).get("YX");
				Fax fax = new Fax(type, value);
				model.fax.add(fax);
			}
		}
		if (addressList != null)
		{
			for (int i = 0; i < addressList.size(); i++)
			{
				String street = (String) ((HashMap<String, Object>) addressList
				   .get(i)).get("OS");
				String area = (String) ((HashMap<String, Object>) addressList
				   .get(i)).get("DP");
				Address address = new Address(Utility.decodeTags(street), area);
				model.address.add(address);
			}
		}
		if(map.containsKey("UT"))
		{
			model.userType =                (String) map.get("UT");
		}
		
		if(map.containsKey("UM")) //UserMentionName 
		{
			String mentionName = (String) map.get("UM");
			if(mentionName != null && mentionName.trim().length() != 0)
			{
				// The decoded mention name is stored with a leading "@", and only when it is
				// non-blank.
				mentionName = "@" + Utility.decodeTags(mentionName);
				model.userMentionName = mentionName;
			}
		}
		
		if (userName != null)
		{
			userName = Utility.convertToHDImage(userName);
			model.imageUrl = userName;
		}
		
		model.platform = Utility.decodeTags(platform);
		
		// Counts are concatenated as received. For example, FH "12" gives "12 Followers, ", and a
		// missing FH gives "null Followers, ".
		model.followerCount = followersCount + " Followers, " ;
		model.followingCount = followingCount + " Following ";
		model.aka = Utility.decodeTags(aka);
		
		
    	// A caller passing "Offline" overrides whatever ZT and ZV say. A null presenceString
    	// throws here.
    	if(presenceString.equals("Offline"))
    	{
    		model.setPresenceString("Offline");
    		model.setPresence((byte) 2);
    	}
    	else
    	{
    		model.setPresenceString(presenceText);
    		model.setPresence((byte) presenceOptionId);
    	}
    	
    	model.conversationId=(String) map.get("OI");
    	
    	model.IAmFollowing=(String) iAmFollowing;
    	model.contactId=contactId;
    	model.emailId=Utility.decodeTags(emailId);
    	model.aboutMe=Utility.decodeTags(aboutme);
    	model.followingMe = followingMe;
    	model.title = Utility.decodeTags(title);
    	model.isDetailsAvailable = true;
    	
    	// hasDefaultPhoto is only computed for a non-empty image URL, so otherwise it keeps the
    	// model's default.
    	if (model.imageUrl!=null && model.imageUrl.length()>0) {
    		model.hasDefaultPhoto = Utility.isDefaultPhoto(model.imageUrl);
		}
    	
		return model;
	}
	
	/**
	 * 
	 * @param colleagueID
	 * @return EngageUser 
	 * 
	 * Returns the colleague from master whose id is equal to the given colleague id. Returns null if no such colleague found. 
	 */
	public static EngageUser getColleague(String colleagueID)
	{
		synchronized (Cache.colleaguesLock)
		{
			if (colleagueID != null && master.containsKey(colleagueID))
				return (EngageUser) master.get(colleagueID);
		}
		return null;
	}

	/**
	 * 
	 * @param emailID
	 * @return EngageUser
	 * 
	 * Returns the colleague from master whose email id is equal to the given email id.
	 * Returns null if no such colleague found.
	 */
	public static EngageUser getColleagueFromEmailID(String emailID)
	{
		if(emailID == null || emailID.length() == 0)
			return null;
		// The iteration is guarded by Cache.colleaguesLock, the lock the other lookups on master
		// hold. The first case-insensitive email match wins.
		Collection colle = Collections.synchronizedCollection(master.values());
		synchronized (Cache.colleaguesLock)
		{
			for (Object o : colle)
			{
				EngageUser temp = (EngageUser) o;
				if (temp != null)
					if (temp.emailId != null && temp.emailId.equalsIgnoreCase(emailID))
						return temp;
			}
		}
		return null;
	}

	/**
	 * 
	 * @param id
	 * @return EngageUser
	 * 
	 * Returns the colleague model corresponding to this id. 
	 */
	public static EngageUser getColleagueFromID(String id)
	{
		synchronized (Cache.colleaguesLock)
		{
			if (id != null && !id.isEmpty())
				return (EngageUser) master.get(id);
		}
		return null;
	}
	
	/**
	 * 
	 * @param colleagueID
	 * @return EngageUser
	 * 
	 * Returns the colleague with the given id from the searchColleaguesList. Returns null if the searchColleaguesList is empty; otherwise, if no colleague with the given id is found, returns the last colleague checked. 
	 */
	public static EngageUser getColleagueFromSearch(String colleagueID)
	{
		EngageUser temp = null;

		if (colleagueID != null && searchColleaguesList != null && searchColleaguesList.size() > 0)
		{
			for (int i = 0; i < searchColleaguesList.size(); i++)
			{
				temp = (EngageUser) searchColleaguesList.get(i);
				// An entry with a null id throws here. When nothing matches, the last entry
				// checked is returned, not null.
				if (temp.id.equals(colleagueID))
					return temp;
			}
		}
		return temp;
	}

	protected static MAColleaguesCache _instance;

	public static MAColleaguesCache getInstance()
	{
		// The instance is created on the first call and reused afterwards.
		if (_instance == null)
			_instance = new MAColleaguesCache();
		return _instance;
	}
	
	/**
	 * 
	 * @param list
	 * @return Vector of online colleagues
	 * 
	 * Returns a vector of the colleagues whose presence is 3 or 4, once colleagues are cached.
	 */
	public static Vector<EngageUser> getOnlineColleagues(Vector<EngageUser> list)
	{
		Vector<EngageUser> onlineColleagueList = new Vector<EngageUser>();
	
		// Nothing is reported online until Cache.colleaguesCached is set. Only presence 3 or 4
		// counts as online.
		if (list != null && list.size() > 0 && Cache.colleaguesCached)
		{
			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i).presence == 3 || list.get(i).presence == 4)
					onlineColleagueList.add(list.get(i));
			}
		}
		return onlineColleagueList;
	}
	/**
	 * 
	 * @param conversationId
	 * @return EngageUser
	 * 
	 * Returns a particular colleague using the conversationId of a recent chat. 
	 */
	public static EngageUser getUserFromConvID(String conversationId)
	{
		for (int i = 0; i < colleaguesList.size(); i++)
		{
			EngageUser colleague = (EngageUser) colleaguesList.get(i);
			// Returns the first colleague whose conversationId matches. A null conversationId
			// never matches.
			if (colleague != null && colleague.conversationId != null 
					&& colleague.conversationId.equals(conversationId))
			{
				return colleague;
			}
		}
		return null;
	}
	/**
	 * @param list
	 * @param id
	 * @return EngageUser
	 * 
	 * Returns a specific colleague from the given list given the colleague id. Returns null if the colleague is not part of that list. 
	 */
	public static EngageUser getUserFromList(Vector<EngageUser> list, String id)
	{
		for (int i = 0; i < list.size(); i++)
		{
			EngageUser colleague = (EngageUser) list.get(i);
			if (colleague != null && colleague.id != null && colleague.id.equals(id))
				return colleague;
		}
		return null;
	}

	public static void handleCustomStatus(HashMap<String, Object> valueMess, String owner) {
		String id = "";
		if (valueMess.get("id") != null) {
			id = MapStringAppender.appendMapValueWithSuffix(valueMess, "id", new StringBuilder(), "").toString();
		}
		String status_message = "";
		if (valueMess.get("status_message") != null) {
			status_message = MapStringAppender.appendMapValueWithSuffix(valueMess, "status_message", new StringBuilder(), "").toString();
		}
		int clear_after = 0;
		if (valueMess.get("clear_after") != null) {
			String clear_after_str = MapStringAppender.appendMapValueWithSuffix(valueMess, "clear_after", new StringBuilder(), "").toString();
			if (!clear_after_str.isEmpty()) {
				// A non-numeric clear_after is not caught here and propagates out of this method.
				clear_after = Integer.valueOf(clear_after_str);
			}
		}
		String emoji = "";
		if (valueMess.get("emoji") != null) {
			emoji = MapStringAppender.appendMapValueWithSuffix(valueMess, "emoji", new StringBuilder(), "").toString();
		}
		boolean doNotDisturb = false;
		if (valueMess.get("do_not_disturb") != null) {
			// Only a value equal to the String "true" turns do-not-disturb on. Any other value,
			// including a non-String, leaves it false.
			doNotDisturb = valueMess.get("do_not_disturb").equals("true") ? true : false;
		}
		Long statusExpireTime = (long) 0;
		if (valueMess.get("status_expire_time") != null) {
			String statusExpireTimeStr = MapStringAppender.appendMapValueWithSuffix(valueMess, "status_expire_time", new StringBuilder(), "").toString();
			if (statusExpireTimeStr != null && !statusExpireTimeStr.isEmpty()) {
				statusExpireTime = Long.parseLong(statusExpireTimeStr);
			}
		}
		CustomStatusModel customStatusModel = new CustomStatusModel(id, status_message, emoji, doNotDisturb, clear_after, "", false);
		customStatusModel.setStatusExpireTime(statusExpireTime);
		EngageUser person = getColleague(owner);
		if (person != null) {
			// A custom status is kept only when it has an emoji. A status with a message but no
			// emoji clears the colleague's status.
			if (!emoji.isEmpty()) {
				person.customStatusModel = customStatusModel;
			} else {
				person.customStatusModel = null;
			}
		}
		// Only when owner equals Engage.felixId is the status also kept in
		// Engage.customStatusModel and persisted under "my_custom_status". An empty emoji writes
		// an empty string there rather than removing the key. A null owner throws here.
		if (owner.equals(Engage.felixId)) {
			if (!emoji.isEmpty()) {
				Engage.customStatusModel = customStatusModel;
				// commit() writes the preference synchronously before the menu is notified.
				PulsePreferencesUtility.INSTANCE.get(PushService.getPushService().getApplicationContext()).edit().putString("my_custom_status", Utility.gson.toJson(customStatusModel)).commit();
			} else {
				Engage.customStatusModel = null;
				PulsePreferencesUtility.INSTANCE.get(PushService.getPushService().getApplicationContext()).edit().putString("my_custom_status", "").commit();
			}
			// The menu refresh is posted through the live activity's mHandler. With no activity,
			// nothing is notified.
			if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null)
				((BaseActivity) BaseActivity.getBaseInstance().get()).mHandler.post(MenuAdapterNotifier.INSTANCE);
		}
	}

	/**
	 * Applies the presence from the map to the given user. Presence values 2 and 6 fall back to the
	 * presence of the logged-in user.
	 */
	public static void handleSelfColleaguePresence(HashMap<String, Object> map, EngageUser user)
	{
		String presenceOption = MapValueReader.readValue(map, "presence_option_id", g.a(""));
		int presenceOptionId;
		// The literal text "null", an empty value and an unparsable number are all treated as
		// option 2, which takes the fallback branch below.
		if (presenceOption.length() != 0 && !presenceOption.equalsIgnoreCase("null"))
		{
			try
			{
				presenceOptionId = Integer.parseInt(presenceOption);
			}
			catch (NumberFormatException e)
			{
				presenceOptionId = 2;
			}
		}
		else
		{
			presenceOptionId = 2;
		}
		if (presenceOptionId != 2 && presenceOptionId != 6)
		{
			user.presence = (byte) presenceOptionId;
			String presenceText;
			if (map.get("presence_string") != null)
			{
				presenceText = MapValueReader.readValue(map, "presence_string", g.a(""));
				// An explicit but empty or "null" presence_string becomes "Offline". Only an
				// absent key derives the text from the option id.
				if (presenceText.length() == 0 || presenceText.equalsIgnoreCase("null"))
					presenceText = "Offline";
			}
			else
			{
				presenceText = Utility.getPresenceStringFromValue(presenceOptionId);
			}
			user.presenceStr = presenceText;
			// Because && binds tighter than ||, "Online on mobile" matches even without the length
			// check. Either mobile text forces presence 3, overriding the parsed option.
			if (presenceText.length() != 0 && presenceText.equalsIgnoreCase("On mobile") || presenceText.equalsIgnoreCase("Online on mobile"))
			{
				user.presence = 3;
				user.setPresenceString(presenceText);
			}
		}
		else
		{
			MUser myUser = Engage.myUser;
			if (myUser != null)
			{
				user.presence = myUser.presence;
				user.presenceStr = myUser.presenceStr;
			}
		}
	}
}
