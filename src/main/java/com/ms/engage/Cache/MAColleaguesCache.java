package com.ms.engage.Cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import com.ms.engage.storage.MAThirdPartyColleaguesTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;

/**
 * Static cache of colleagues, with master keyed by user id plus several lists. Master and
 * colleaguesList changes in addColleague, addColleagues and addColleaguetoMaster run under
 * Cache.colleaguesLock.
 */
public class MAColleaguesCache
{
    public static EngageUser tempColleague;
    public static Hashtable master = new Hashtable();
    public static MModelVector colleaguesList = new MModelVector();
    public static MModelVector addressBookcolleaguesList = new MModelVector();
    public static MModelVector googleContactsColleagueList = new MModelVector();
    public static MModelVector linkedinContactsColleagueList = new MModelVector();
    public static LinkedHashMap tempSelection = new LinkedHashMap();
    public static final String TAG = "MAColleaguesCache";
    
    // Returns true when the colleague is the logged-in user and was merged into Engage.myUser
    private static boolean storeColleague(EngageUser colleague, SQLiteDatabase db) {
        boolean present = false;
        if (colleague.id.equals(Engage.felixId)){
            if (Engage.myUser != null){
                Engage.myUser.merge(colleague);
                // After the merge the code continues with Engage.myUser, so master, allColleagues
                // and the UsersTable row all get the single merged instance.
                colleague = Engage.myUser;
                present = true;
            }
            else{
                Engage.myUser = colleague;
            }
            // Only ever sets isAdmin to true, and only when the logged-in user's type is "S" in
            // any case.
            if (Engage.myUser.userType.equalsIgnoreCase("S")) {
                Engage.isAdmin = true;
            }
         }
        addColleaguetoMasterAll(colleague);
        
        if (colleague.IAmFollowing != null && colleague.IAmFollowing.equals("Y")) {
            if (!colleaguesList.contains(colleague))
                colleaguesList.add(colleague);
                
        }
        // Presence is written as text, for example byte 3 becomes "3".
        UsersTable.addRecord(db,
                             colleague.conversationId, colleague.name, colleague.imageUrl, colleague.id, colleague.contactId, colleague.emailId,
                             colleague.aboutMe, colleague.aka,  colleague.platform, colleague.IAmFollowing, colleague.followingMe, colleague.followerCount,
                             colleague.followingCount,  colleague.presenceStr, ""+colleague.presence, colleague.address, colleague.fax, colleague.phone, colleague.userType, colleague.userMentionName, colleague.userHumanMentionName, colleague.activeAt, colleague.serverEmailId);
        return present;
    }
    public static void addColleague(EngageUser c){
        synchronized(Cache.colleaguesLock) {
            // An existing entry is merged into and then used, so master and colleaguesList keep
            // one shared object per id.
            if (master.containsKey(c.id)) {
                ((EngageUser) master.get(c.id)).merge(c);
                c = ((EngageUser) master.get(c.id));
            } else {
                master.put(c.id, c);
            }
            
            if (!colleaguesList.contains(c))
                colleaguesList.add(c);
        }
    }
    public static void addColleagues(ArrayList<EngageUser> list, SQLiteDatabase db, String cachedPresence)
    {
        synchronized(Cache.colleaguesLock) {            
            try {
                // The list is rebuilt from scratch, and colleaguesCached reads false until the
                // whole loop ends without an outer exception.
                colleaguesList.clear();
                Cache.colleaguesCached = false;

                boolean isAdded = false;
                for (int i = 0; i < list.size(); ++i) {
            
                    EngageUser c = (EngageUser) list.get(i);
                    String iAmFollowing = c.IAmFollowing;
                
                    // Every entry goes into master, but only followed entries are stored, unless
                    // the user is a guest.
                    addColleaguetoMaster(c);
                    
                    // A failure on one entry is caught here, so the remaining entries are still
                    // processed.
                    try {
                    	
                        if ((iAmFollowing != null && iAmFollowing.equals("Y")) || Engage.isGuestUser) {
                            // A cached presence of "Offline" forces every stored colleague to
                            // presence 2, the id the search list also maps to "Offline".
                            if(cachedPresence.equals("Offline")) {
                            	c.setPresenceString("Offline");
                            	c.setPresence((byte) 2);
                            	
                            } else {
                            	c.setPresenceString(c.presenceStr);
                            	c.setPresence(c.presence);
                            	
                            }
                            boolean added = storeColleague(c, db);
                            // This latches to true once any stored entry turns out to be the
                            // logged-in user.
                            if (!isAdded)
                                isAdded = added;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When no stored entry was the logged-in user, the id is pointed back at
                // Engage.myUser, replacing any raw entry put there by addColleaguetoMaster. If
                // myUser is null, Hashtable throws NullPointerException, the outer catch handles
                // it and colleaguesCached stays false.
                if (!isAdded) {
                    master.put(Engage.felixId, Engage.myUser);
                }
                Cache.colleaguesCached = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void addColleaguesToDB(){
        Log.d(TAG, "addColleaguesToDB() : BEGIN");
        SQLiteDatabase writableDb = null;
        
        try {
            DBManager dbHelper = new DBManager((Context) BaseActivity.baseIntsance.get());
            writableDb = dbHelper.getWritableDatabase();
            
            // All rows are removed first, so the table mirrors colleaguesList exactly, even when
            // the list is empty.
            FollowingColleaguesTable.deleteColleagues(writableDb);
            for(int j = 0, k = colleaguesList.size(); j < k;j++){
            	EngageUser colleague = (EngageUser) colleaguesList.get(j);
            	 FollowingColleaguesTable.addRecord(writableDb,
                          colleague);
            }
           
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The database is closed even when a write fails.
            if (writableDb != null) writableDb.close();
        }
        
        Log.d(TAG, "addColleaguesToDB() : END");
    }

    
    public static void addThirdPartyGoogleColleaguesToDB(){
        Log.d(TAG, "addThirdPartyGoogleColleaguesToDB() : BEGIN");
        SQLiteDatabase writableDb = null;
        
        try {
            DBManager dbHelper = new DBManager((Context) BaseActivity.baseIntsance.get());
            writableDb = dbHelper.getWritableDatabase();
            
            // Only rows of type "Google" are replaced. Rows of other types stay.
            MAThirdPartyColleaguesTable.deleteColleaguesByType(writableDb, "Google");
            for(int j = 0, k = googleContactsColleagueList.size(); j < k;j++){
            	EngageUser colleague = (EngageUser) googleContactsColleagueList.get(j);
            	MAThirdPartyColleaguesTable.addRecord(writableDb,
                          colleague);
            }
           
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (writableDb != null) writableDb.close();
        }
        
        Log.d(TAG, "addThirdPartyGoogleColleaguesToDB() : END");
    }
    
    public static void addThirdPartyLinkedinColleaguesToDB(){
        Log.d(TAG, "addThirdPartyColleaguesToDB() : BEGIN");
        SQLiteDatabase writableDb = null;
        
        try {
            DBManager dbHelper = new DBManager((Context) BaseActivity.baseIntsance.get());
            writableDb = dbHelper.getWritableDatabase();
            
            MAThirdPartyColleaguesTable.deleteColleaguesByType(writableDb, "linkedin");
            for(int j = 0, k = linkedinContactsColleagueList.size(); j < k;j++){
                EngageUser colleague = (EngageUser) linkedinContactsColleagueList.get(j);
                MAThirdPartyColleaguesTable.addRecord(writableDb,
                                                      colleague);
            }
           
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (writableDb != null) writableDb.close();
        }
        
        Log.d(TAG, "addThirdPartyColleaguesToDB() : END");
    }

    
    public static void addColleaguesToMainList(ArrayList<HashMap> people) {
        MAColleaguesCache.getInstance();
        // Only the list is cleared. master keeps earlier entries, which addColleague then merges
        // into.
        colleaguesList.clear();
        for(int i=0;i<people.size();i++)
        {
            HashMap parser = (HashMap) people.get(i);            
            String id = ""+(Integer)parser.get("id");
            EngageUser ms = new EngageUser(id, Utility.decodeTags(((String)parser.get("name"))).trim());
            ms.imageUrl = (String) parser.get("photo");
            ms.emailId = Utility.decodeTags(((String) parser.get("email")));
            ms.hasDefaultPhoto = (""+parser.get("has_default_photo")).equalsIgnoreCase("true");
            if (parser.get("custom_status")!=null)
            {
                ms.customStatus = (Utility.decodeTags(((String) parser.get("custom_status"))));
            }
    		// Three cases: a value like 12345 gives 12345, a missing key gives 0, and a key
    		// present with a null value gives -1.
    		if(parser.containsKey("active_at") && !"null".equals(""+parser.get("active_at"))){
    			ms.activeAt =  Long.parseLong(""+parser.get("active_at"));
    		}else if(!parser.containsKey("active_at"))
    			ms.activeAt = 0 ;
    		else ms.activeAt =  -1 ;
            if (ms.imageUrl!=null && ms.imageUrl.length()>0)
            {
                ms.imageUrl = Utility.convertToHDImage(ms.imageUrl);
                // A photo URL overrides the has_default_photo flag read above.
                ms.hasDefaultPhoto = Utility.isDefaultPhoto(ms.imageUrl);                
            }
            setColleaguePresence(parser, ms);
            ms.bgColor = UiUtility.getNextColor();
            String conversationId = "" + parser.get("conversation_id");
            // A missing conversation_id becomes the string "null" through concatenation, hence
            // this check.
            if (conversationId.length()!=0&&!conversationId.equalsIgnoreCase("null")){
                ms.conversationId = conversationId;
                if (MAConversationCache.getInstance().master.containsKey(ms.conversationId) && ms.imageUrl != null) {
                    (MAConversationCache.getInstance().getConversationFromMaster(ms.conversationId)).profileImageUrl = ms.imageUrl;
                    (MAConversationCache.getInstance().getConversationFromMaster(ms.conversationId)).name = ms.name;
                    // A colleague with a known conversation takes the conversation's colour, and
                    // the conversation takes the colleague's photo and name.
                    ms.bgColor = (MAConversationCache.getInstance().getConversationFromMaster(ms.conversationId)).bgColor;
                }
            }
            if (parser.containsKey("is_oon")) {
                ms.isOutOfNetwork = ((String) parser.get("is_oon")).equalsIgnoreCase("Y");
            }
            MAColleaguesCache.addColleague(ms);
        }
        // Sorting runs once, after all colleagues are added.
        Cache.sortColleaguesByName(colleaguesList);
    }

    public static void addColleaguesToSearchList(ArrayList<HashMap> peopleList, Vector<EngageUser> targetVector, boolean searchAll){
    	for (int i = 0; i < peopleList.size(); i++) {
			String id = "" + (Integer)peopleList.get(i).get("id");
            // A colleague already in the cache keeps its details. Only new ones get presence built
            // and following set to "N".
            EngageUser colleague = getColleague(id);
            if (colleague == null) {
                String name = (String) peopleList.get(i).get("name");
                String email = (String) peopleList.get(i).get("email");
                String presenceOptionId = (String) peopleList.get(i).get("presence_option_id");
                byte presenceId = 1;
                
                try {
                    // A missing or non-numeric value gives NumberFormatException and falls back to
                    // 1. The byte cast wraps larger numbers, so 300 becomes 44.
                    presenceId = (byte) Integer.parseInt(presenceOptionId);
                }
                catch (NumberFormatException e) {
                    presenceId = 1;
                }
                
                String presenceString = (String) peopleList.get(i).get("presence_string");
                // Only ids 1 to 6 replace the server text. Any other id keeps presence_string as
                // sent.
                if (presenceId == 2) {
                    presenceString = "Offline";
                }
                else if (presenceId == 3) {
                    presenceString = "Online";
                }
                else if (presenceId == 4) {
                    presenceString = "Busy";
                }
                else if (presenceId == 5) {
                    presenceString = "Invisible";
                }
                else if (presenceId == 6) {
                    presenceString = "Idle";
                }
                else if (presenceId == 1) {
                    presenceString = "";
                }
                colleague = new EngageUser(id, Utility.decodeTags(name));
                colleague.emailId = (email);
                
                //Setting following me false...blindly
                colleague.followingMe = "N";
                colleague.IAmFollowing = "N";
                colleague.isDetailsAvailable = false;
                colleague.presence = presenceId;
                colleague.presenceStr = presenceString;
                
            }
            // These fields are applied to cached and new colleagues alike, overwriting cached
            // values.
            String imgUrl = (String) peopleList.get(i).get("photo");
            String userType = (String) peopleList.get(i).get("user_type");
            String userMentionName = (String) peopleList.get(i).get("user_mention");
            String userHumanMentionName = (String) peopleList.get(i).get("human_mention");
            // Falls back to the mention name when human_mention is missing or "null".
            if (userHumanMentionName == null || userHumanMentionName.equals("null")) {
                userHumanMentionName = userMentionName;
            }
            
            if (imgUrl != null) {
                colleague.imageUrl = (Utility.convertToHDImage(imgUrl));
            }
            colleague.userType = userType;
            colleague.userMentionName = "@" + Utility.decodeUnicode(userMentionName);
            colleague.userHumanMentionName = userHumanMentionName;
            if (colleague.imageUrl != null && colleague.imageUrl.length() > 0) {
                colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);
            }
            
            if (colleague.userMentionName != null && colleague.userHumanMentionName != null && colleague.userMentionName.length() > 0 && colleague.userHumanMentionName.length() > 0) {
                if (Cache.userMentionTags != null && !Cache.userMentionTags.contains(colleague.userMentionName)) {
                    UiUtility.addMentionToTable(colleague.userMentionName, colleague.userHumanMentionName, colleague.id, true);
                }
            }
            // Users of type "G" are left out unless searchAll is set. A null type is kept.
            if (searchAll || colleague.userType == null || !colleague.userType.equalsIgnoreCase("G")) {
                targetVector.add(colleague);
            }
            
        }
        // The whole target vector is sorted, including entries it held before this call.
        Cache.sortColleaguesByName(targetVector);
    }
    public static void clearColleaguesCacheData() {
    	// New instances are assigned rather than clearing the old ones, so holders of earlier
    	// references keep the old contents. tempColleague, tempSelection and searchColleaguesList
    	// are not touched.
    	master = new Hashtable();
    	colleaguesList = new MModelVector();
    	googleContactsColleagueList = new MModelVector();
    	linkedinContactsColleagueList = new MModelVector();
    	addressBookcolleaguesList = new MModelVector();
    	followers = new MModelVector();
    	allColleagues = new MModelVector();
    	everyone   = new MModelVector();
    	searchColleaguesListForShare = new MModelVector();
       locationBaseEveryone = new MModelVector();
    }
    

    public static void addColleaguetoMaster(EngageUser engageUser)
    {
        synchronized (Cache.colleaguesLock) {
	        // Hashtable rejects null keys and values, so entries without a user or id are skipped.
	        if (master!=null&&engageUser!=null&&engageUser.id!=null){
	            master.put(engageUser.id,engageUser);
	        }
        }
    }
    public static MModelVector followers = new MModelVector();
    public static MModelVector everyone = new MModelVector();
    public static MModelVector locationBaseEveryone = new MModelVector();
    public static MModelVector allColleagues = new MModelVector();
    public static void addColleaguetoAll(EngageUser colleague)
    {
        if (colleague!=null&&colleague.id!=null&&!allColleagues.contains(colleague)){
            allColleagues.add(colleague);
        }
    }
    public static MModelVector searchColleaguesList = new MModelVector();
    public static MModelVector searchColleaguesListForShare = new MModelVector();
    public static void addColleaguetoMasterAll(EngageUser colleague){
        // Adds to allColleagues first, then to master.
        addColleaguetoAll(colleague);
        addColleaguetoMaster(colleague);
    }
    
    protected static MAColleaguesCache _instance;

}
