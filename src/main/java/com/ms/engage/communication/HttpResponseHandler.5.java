package com.ms.engage.communication;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

/**
 * Applies HTTP transaction responses to the in-memory caches, the database and the shared
 * preferences. Each handler reads the parsed response and the request data carried on the
 * MTransaction.
 */
public class HttpResponseHandler implements IHttpTransactionListener {

	private static String logTag = "HRH";

	/**
	 * Writes the colleague cache, and for request type 256 also the teams cache, to the database
	 * off the calling thread.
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
            // Holds Cache.lock so these writes cannot interleave with other writers using the same
            // lock, such as updateColleagueInDB in handleGetColleagueOfficeCard.
            synchronized (Cache.lock)
            {
                {
                    MAColleaguesCache.getInstance().addColleaguesToDB();
                    // Teams are persisted only for type 256, the only request type whose team_data
                    // is added to MATeamsCache in handleOCColleagues.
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
        // Falls back to "Offline" when there is no app instance or the preference has never been
        // saved. handleOCColleaguesPresence writes this preference.
        String presenceStr = "Offline";
        if(EngageApp.baseAppIntsance!=null && EngageApp.baseAppIntsance.get()!=null)
        {
            final SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get((Context) EngageApp.baseAppIntsance.get());
            presenceStr = sharedPreferences.getString("self_presence", "Offline");
        }

		HashMap<String, Object> mExtraInfoMap = (HashMap<String, Object>)(((HashMap<String, Object>)cTransaction.extraInfo));
		String memberId = (String)mExtraInfoMap.get("felixId");
        // Unboxing cast: extraInfo must contain "isFromLink", or this line throws.
        boolean isMemberFromLink = (boolean)mExtraInfoMap.get("isFromLink");
		HashMap<String, Object> userDataMap = (HashMap<String, Object>)cTransaction.mResponse.response.get("data");
		EngageUser cachedUser = MAColleaguesCache.getInstance().getColleague(memberId);

		if(userDataMap != null && cachedUser != null) {
			// User exists in Cache Data complete the model.
    		if(memberId.equals(Engage.felixId)){
                Engage.myUser = MAColleaguesCache.getInstance().mergeSelfColleague(userDataMap,presenceStr, Engage.myUser, ((EngageApp)EngageApp.baseAppIntsance.get()).getApplicationContext());
    			MAColleaguesCache.getInstance().addColleaguetoMaster(Engage.myUser);
			}else {
	    		MAColleaguesCache.getInstance().mergeColleagueModel(userDataMap, presenceStr, cachedUser, ((EngageApp)EngageApp.baseAppIntsance.get()).getApplicationContext());

				// Merging can change a colleague's presence, so both lists are sorted again by
				// presence.
				if (!MAColleaguesCache.followers.isEmpty())
					Cache.sortColleaguesByPresence(MAColleaguesCache.followers);
				if (!MAColleaguesCache.colleaguesList.isEmpty())
					Cache.sortColleaguesByPresence(MAColleaguesCache.colleaguesList);
			}
		} else {
			// With no "data" in the response nothing is created, and the user stays absent from
			// the cache.
			if(userDataMap != null && cachedUser == null) {  // Create a new user from response
                if(memberId.equals(Engage.felixId)) {
                    if(Engage.myUser==null)
                        Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
                    Engage.myUser = MAColleaguesCache.getInstance().mergeSelfColleague(userDataMap,presenceStr, Engage.myUser,((EngageApp)EngageApp.baseAppIntsance.get()).getApplicationContext());
                    MAColleaguesCache.getInstance().addColleaguetoMaster(Engage.myUser);
                }
                else {
                    EngageUser newCreatedUser = new EngageUser(memberId,"temp");
                    MAColleaguesCache.getInstance().mergeColleagueModel(userDataMap, presenceStr, newCreatedUser, ((EngageApp)EngageApp.baseAppIntsance.get()).getApplicationContext());
                    MAColleaguesCache.getInstance().addColleaguetoMaster(newCreatedUser);
                }
			}
		}
    	
    	// Read again so that a user created just above is also picked up.
    	cachedUser = MAColleaguesCache.getInstance().getColleague(memberId);
    	
    	// Users opened from a link are held only as tempColleague and are not written to the
    	// database.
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

        if(cachedUser!=null && cachedUser.conversationId!=null && MAConversationCache.getInstance().master.containsKey(cachedUser.conversationId)){
            MConversation convObj = (MConversation) MAConversationCache.getInstance().master.get(cachedUser.conversationId);
            if(convObj instanceof SingleUserConversation){
                // Drops the cached bitmap when the image URL has changed, so the new one gets
                // loaded.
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

        // For app type 6 the user is also added through addColleague.
        if(EngageApp.getAppType() == 6)
			MAColleaguesCache.getInstance().addColleague(cachedUser);
	}
    // Method to parse list of members in the chat group
	protected void handleGetTeamMembers(MTransaction cTransaction) {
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
				// Replaces the whole member list rather than appending to it.
				project.members.clear();
				project.members.addAll(memberList);
				// Stores one less than the list size. For example, 5 entries give a count of 4.
				project.memberTotalCount = memberList.size()-1;
			}
		}		
		Log.d(logTag, "handleGetTeamMembers() END");		
	}
	
	protected void handleGroupImSettings(MTransaction cTransaction) {
		Log.d(logTag, "handleGroupImSettings() BEGIN");
		((Project)cTransaction.extraInfo).imPermission = (String) cTransaction.requestParam[0];
		Log.d(logTag, "handleGroupImSettings() END");		
	}

    protected void handleImportantChatMessages(MTransaction cTransaction) {
        Log.d(logTag, "handleOldChatMessages() BEGIN");
        HashMap<String, Object> data = (HashMap<String, Object>) cTransaction.mResponse.response.get("data");
        if (data != null) {
            if (data.get("CHAT_MESSAGE_LIST") != null) {
                ArrayList chat_message_list = (ArrayList) data.get("CHAT_MESSAGE_LIST");
                if (chat_message_list != null && chat_message_list.size() > 0) {

                    // Lock order is Cache.lock, then PushHandler.imPushLock. Any code that takes
                    // both locks must use the same order, or the threads can deadlock.
                    synchronized (Cache.lock) {
                        synchronized (PushHandler.imPushLock) {
                            String teamid = (String) data.get("team_id");
                            ArrayList importantMsgList = (ArrayList) data.get("CHAT_MESSAGE_LIST");
                            // Only one team's important messages are kept at a time. Earlier teams
                            // are cleared before the new list is stored.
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

	protected void handleImportantMessageSettings(MTransaction cTransaction) {
		Log.d(logTag, "handleGroupImSettings() BEGIN");
		((Project)cTransaction.extraInfo).importantMsgPermission = (String) cTransaction.requestParam[0];
		Log.d(logTag, "handleGroupImSettings() END");
	}
	
	protected void handleNewConversation(MTransaction cTransaction) {
		Log.d(logTag, "handleNewConversation() BEGIN");        
		HashMap<String, Object> data = (HashMap<String, Object>) cTransaction.mResponse.response.get("data");
		// This event is sent even when the response has no "data".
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
                 // A chat is created only when no conversation with this group_id is already in
                 // master.
                 if (MAConversationCache.getInstance().getConversationFromMaster(group_id) == null) {
                      if (size != 0) {
                          // A name is chosen only for one or two members: the last member whose id
                          // differs from Engage.felixId. For example, members [self, A] give A's
                          // name. Larger groups keep an empty name.
                          if (size <= 2) {
                             for (int i = 0; i < size; i++) {
			                  if(!memberIds[i].equals(Engage.felixId)){
			                  name = (String) members.get(i).get("name").toString();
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
	
	protected void handleOCColleagues(MTransaction cTransaction)
	{
        Log.d(logTag, "handleOCColleagues() BEGIN");

		if (!cTransaction.mResponse.isError) 
		{
	        ArrayList<EngageUser> colleagues = null;

          	// Type 424 only refills the share search list. It returns before the cache flags are
          	// set and before the listener is called.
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

            // By this point colleagues from a 423 response have already been added to the cache.
            // The early return skips the flags, the database task and the listener.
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


			// Value 2 is stored on success and 3 on error. On success the flags are set even when
			// no colleagues or teams arrived.
			Cache.colleaguesRequestResponse = 2;
			Cache.colleaguesCached = true;
            Cache.setDataAvailable(true);

		  // The database write runs only when something was added to a cache.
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
       
		// Called for both the success and the error path, but not after the 423 and 424 early
		// returns.
		if(Cache.listener!=null) {
			Cache.listener.gotColleaguesData();
		}
        Log.d(logTag, "handleOCColleagues() END");
	}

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

                    // The own presence is saved under "self_presence", which
                    // handleGetColleagueOfficeCard reads as its default.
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

    protected void handleOCEditProfile(MTransaction cTransaction)
    {
        Log.d(logTag, "handleEditProfile() BEGIN");

        String[] params = cTransaction.requestParam;

        // Request parameters by index: 0 is the name and 4 is the about-me text.
        Engage.myUser.name = params[0];
        // Unescapes in order: a double backslash becomes one, then backslash-quote becomes a
        // quote. For example, \\" becomes \" and then ".
        Engage.myUser.aboutMe = params[4].replace("\\\\", "\\").replaceAll("\\\\\"", "\"");

        Engage.myFullName = params[0];

        final SharedPreferences sharedPrefs = ((EngageApp)EngageApp.baseAppIntsance.get()).getApplicationContext().getSharedPreferences(
                Constants.PULSE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putString("about_me", Engage.myUser.aboutMe);
        prefsEditor.putString("my_name", Engage.myFullName);
        // commit() writes synchronously on the calling thread.
        prefsEditor.commit();
        EngageUser selfUser = MAColleaguesCache.getInstance().getColleague(Engage.felixId);

        // Only the name is copied to the cached colleague entry.
        if (selfUser != null) {
            selfUser.name = Engage.myUser.name;
        }

        Log.d(logTag, "handleEditProfile() END");
    }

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

                // Set to true only for "Y", compared case-insensitively. im_permission and
                // can_view_member overwrite the project only when they are present.
                proj.invitationSettings = other_member_invite.equalsIgnoreCase("Y");
                if(im_permission!=null)
                    proj.imPermission = im_permission;
                if(can_view_member!=null)
                    proj.canViewMember = can_view_member;

            }
        }
        Log.d(logTag, "handleOCGetGroupInviteColleagueSettings() END");
    }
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

                            if(convImageUrl!=null && convImageUrl.length()>0)
                                convImageUrl = Utility.convertToHDImage(convImageUrl);

                            // A fresh object carries the copied fields and is merged into any
                            // existing conversation. Objects already held from master therefore
                            // keep their identity and see the update.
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
                                // A team is looked up in master first, then in the teams cache,
                                // and is created as a new Project only if both miss.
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
										// A private chat is named after the cached colleague when
										// one exists. Otherwise it keeps the decoded server name.
										convName = otherColleague.name;
										otherColleague.conversationId = newConvObj.id;
									}
								}

								if(masterConvObj==null)
                                {
									if(otherUserID!=null)
									{
										// Member ids are passed as the other user first, then the
										// own id.
										masterConvObj = MAConversationCache.getInstance().addChat(id, new String[]{otherUserID, Engage.felixId}, PushService.getPushService().getApplicationContext(),
                                                false, false, convName);
										if(masterConvObj!=null)
										{
											masterConvObj.setLastActiveAt(convObj.getTimeOfLastActivity());
											masterConvObj.name = convName;
											masterConvObj.isDataStale = true;
											masterConvObj.hasDefaultPhoto = newConvObj.hasDefaultPhoto;
											// The chat takes the colleague's bgColor so both show
											// the same color. Otherwise the next color in the
											// sequence is used.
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
                            // Later readers of this transaction get the cached conversation. It is
                            // null when addChat returned null.
                            cTransaction.extraInfo = masterConvObj;

                        }

                    }
				}
				
			}

		   Log.d(logTag, "handleOCNewConversation() END");
	   }	

}
