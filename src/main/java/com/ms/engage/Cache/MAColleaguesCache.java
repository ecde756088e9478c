/*
 * Keeps the app's colleague data in static fields that every caller shares. The main store is the
 * master table, which maps a user id to an EngageUser. Around it sit lists of followed users,
 * every user seen, search results and external contacts. Server data arrives as nested HashMaps
 * and lists, is parsed or merged into EngageUser objects, and can be written to SQLite tables
 * through DBManager. Pushed presence and custom-status messages then update those same objects.
 * Most reads and writes of master hold Cache.colleaguesLock. Lookups such as getColleague find a
 * user only after one of the add or merge paths has put that user into master.
 */
package com.ms.engage.Cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import com.ms.engage.storage.MAThirdPartyColleaguesTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

/**
 * Every field is static, so all callers share one cache. The object from getInstance only serves
 * deleteUser and getUsersExceptMeFromList, and those also work on the static lists. The unchecked
 * suppression covers the many casts of raw maps and lists taken from parsed server data.
 */
@SuppressWarnings({"unchecked", "ReturnValueIgnored"})
public class MAColleaguesCache
{
    public static EngageUser tempColleague;
    // Maps a user id string to its EngageUser and is the table every by-id lookup reads. As a
    // Hashtable it rejects null keys and values. addColleaguetoMaster checks for null before
    // putting, but the direct put in addColleagues does not.
    public static Hashtable master = new Hashtable();
    // Holds the colleagues shown as followed. storeColleague adds users whose IAmFollowing is Y,
    // both addColleaguesToMainList variants rebuild or feed it, and addColleaguesToDB writes it
    // out. Entries are normally the same objects held in master, so a field change through either
    // one is seen by both.
    public static MModelVector colleaguesList = new MModelVector();
    public static MModelVector addressBookcolleaguesList = new MModelVector();
    // Contacts from one external source. addThirdPartyGoogleColleaguesToDB replaces the stored
    // rows of its type with this list's current entries.
    public static MModelVector googleContactsColleagueList = new MModelVector();
    // Contacts from a second external source. addThirdPartyLinkedinColleaguesToDB replaces the
    // stored rows of its type with this list's current entries.
    public static MModelVector linkedinContactsColleagueList = new MModelVector();
    public static LinkedHashMap tempSelection = new LinkedHashMap();
    public static final String TAG = "MAColleaguesCache";
    
    // Returns true when the colleague is the logged-in user and was merged into Engage.myUser
    private static boolean storeColleague(EngageUser colleague, SQLiteDatabase db) {
        // Starts false and becomes true only in the branch where an existing Engage.myUser absorbs
        // the incoming data. addColleagues uses that result to decide whether master still needs
        // myUser put back.
        boolean present = false;
        // The id is compared with equals, so a colleague with a null id throws here before
        // anything is stored.
        if (colleague.id.equals(Engage.felixId)){
            if (Engage.myUser != null){
                Engage.myUser.merge(colleague);
                // After merge copies the incoming fields into the existing myUser, the local
                // variable is pointed at myUser. From here on master, allColleagues,
                // colleaguesList and the users table all receive the long-lived object, not the
                // temporary one the caller passed.
                colleague = Engage.myUser;
                present = true;
            }
            else{
                // First sight of the logged-in user: the incoming object itself becomes
                // Engage.myUser. present stays false, so addColleagues later puts this same object
                // into master again under the logged-in id.
                Engage.myUser = colleague;
            }
            // A user type of S turns the admin flag on. This method only ever sets the flag; it
            // never clears it for another type.
            if (Engage.myUser.userType.equalsIgnoreCase("S")) {
                Engage.isAdmin = true;
            }
         }
        // Adds the object to allColleagues when no equal entry is there yet, and puts it into
        // master, replacing any older object under the same id.
        addColleaguetoMasterAll(colleague);
        
        // Only followed colleagues join colleaguesList. The contains check keeps a second call
        // with an entry the list already reports as present from adding it again.
        if (colleague.IAmFollowing != null && colleague.IAmFollowing.equals("Y")) {
            if (!colleaguesList.contains(colleague))
                colleaguesList.add(colleague);
                
        }
        // One users-table row is written per call, whether or not the colleague is followed.
        // Presence goes in twice: as the text and as the byte turned into a string, so a presence
        // of 3 is stored as "3".
        UsersTable.addRecord(db,
                             colleague.conversationId, colleague.name, colleague.imageUrl, colleague.id, colleague.contactId, colleague.emailId,
                             colleague.aboutMe, colleague.aka,  colleague.platform, colleague.IAmFollowing, colleague.followingMe, colleague.followerCount,
                             colleague.followingCount,  colleague.presenceStr, ""+colleague.presence, colleague.address, colleague.fax, colleague.phone, colleague.userType, colleague.userMentionName, colleague.userHumanMentionName, colleague.activeAt, colleague.serverEmailId);
        return present;
    }
    // Adds or merges one colleague while holding Cache.colleaguesLock. If master already has the
    // id, the incoming fields are merged into the stored object, and that stored object is what
    // goes into colleaguesList. A caller may therefore still hold an instance that is not the
    // cached one. A null argument or null id throws at the Hashtable lookup.
    public static void addColleague(EngageUser c){
        synchronized(Cache.colleaguesLock) {
            if (master.containsKey(c.id)) {
                ((EngageUser) master.get(c.id)).merge(c);
                c = ((EngageUser) master.get(c.id));
            } else {
                master.put(c.id, c);
            }
            
            // The list check runs after the merge, so the list always receives the object that
            // master holds.
            if (!colleaguesList.contains(c))
                colleaguesList.add(c);
        }
    }
    // Rebuilds colleaguesList from a complete user list while holding Cache.colleaguesLock. Every
    // entry goes into master. Only followed users, or every user when Engage.isGuestUser is true,
    // go on to storeColleague with their presence adjusted. When cachedPresence is "Offline",
    // every stored colleague is forced to Offline with presence 2, whatever the server sent.
    public static void addColleagues(ArrayList<EngageUser> list, SQLiteDatabase db, String cachedPresence)
    {
        synchronized(Cache.colleaguesLock) {            
            try {
                // Emptying the list first means a reader sees an empty followed list until
                // storeColleague refills it. Lowering colleaguesCached tells getOnlineColleagues
                // to return nothing in the meantime.
                colleaguesList.clear();
                Cache.colleaguesCached = false;

                // Records whether any stored entry was merged into an existing Engage.myUser. Once
                // true, it stays true for the rest of the loop.
                boolean isAdded = false;
                for (int i = 0; i < list.size(); ++i) {
            
                    EngageUser c = list.get(i);
                    String iAmFollowing = c.IAmFollowing;
                
                    // Every entry enters master first, even ones that are not stored below, so
                    // by-id lookups also find users who are not followed. For the logged-in id,
                    // storeColleague may then replace this entry with Engage.myUser.
                    addColleaguetoMaster(c);
                    
                    // A failure on one entry is printed and skipped, so the remaining entries
                    // still load.
                    try {
                    	
                        // Guest sessions store every entry regardless of the follow flag.
                        if ((iAmFollowing != null && iAmFollowing.equals("Y")) || Engage.isGuestUser) {
                            // A null cachedPresence throws here. The per-entry catch absorbs it,
                            // so that colleague is simply not stored.
                            if(cachedPresence.equals("Offline")) {
                            	c.setPresenceString("Offline");
                            	c.setPresence((byte) 2);
                            	
                            } else {
                            	// Passes the object's current presence text and value back through
                            	// its setters instead of leaving the raw fields untouched.
                            	c.setPresenceString(c.presenceStr);
                            	c.setPresence(c.presence);
                            	
                            }
                            boolean added = storeColleague(c, db);
                            // Keeps the first true result; a later false cannot reset it.
                            if (!isAdded)
                                isAdded = added;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When no entry merged into an existing myUser, master is pointed at Engage.myUser
                // for the logged-in id. If Engage.myUser is null at this point, Hashtable rejects
                // the null value, the outer catch takes over, and colleaguesCached stays false.
                if (!isAdded) {
                    master.put(Engage.felixId, Engage.myUser);
                }
                // Reached only when the whole pass finishes without an exception escaping to the
                // outer catch.
                Cache.colleaguesCached = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    // Replaces the followed-colleague table with the current colleaguesList: all rows are deleted,
    // then one row is added per list entry. The database context comes from
    // BaseActivity.baseIntsance, so a live activity reference is needed. Any exception is printed,
    // and the handle is closed in finally.
    public static void addColleaguesToDB(){
        Log.d(TAG, "addColleaguesToDB() : BEGIN");
        SQLiteDatabase writableDb = null;
        
        try {
            // The referenced activity is used as the Context for opening the database helper.
            DBManager dbHelper = new DBManager((Context) BaseActivity.baseIntsance.get());
            writableDb = dbHelper.getWritableDatabase();
            
            FollowingColleaguesTable.deleteColleagues(writableDb);
            // The size is read once into k and no lock is held. The loop therefore relies on
            // colleaguesList not changing on another thread while it runs.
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
            // Closed in finally so the database handle is released whether or not writing failed.
            if (writableDb != null) writableDb.close();
        }
        
        Log.d(TAG, "addColleaguesToDB() : END");
    }

    
    // Uses the same delete-then-insert pattern as addColleaguesToDB for the first external contact
    // list. Only rows stored under the type string passed to deleteColleaguesByType are removed,
    // so rows of the other source remain.
    public static void addThirdPartyGoogleColleaguesToDB(){
        Log.d(TAG, "addThirdPartyGoogleColleaguesToDB() : BEGIN");
        SQLiteDatabase writableDb = null;
        
        try {
            DBManager dbHelper = new DBManager((Context) BaseActivity.baseIntsance.get());
            writableDb = dbHelper.getWritableDatabase();
            
            // The type string decides which stored rows are wiped. It has to match the type under
            // which MAThirdPartyColleaguesTable.addRecord files these entries.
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
    
    // Uses the same delete-then-insert pattern for the second external contact list. It removes
    // only the rows under its own type string and then writes every entry of
    // linkedinContactsColleagueList.
    public static void addThirdPartyLinkedinColleaguesToDB(){
        Log.d(TAG, "addThirdPartyColleaguesToDB() : BEGIN");
        SQLiteDatabase writableDb = null;
        
        try {
            DBManager dbHelper = new DBManager((Context) BaseActivity.baseIntsance.get());
            writableDb = dbHelper.getWritableDatabase();
            
            // Only rows of this type are deleted, so the other source's rows written by
            // addThirdPartyGoogleColleaguesToDB survive.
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

    
    // Rebuilds colleaguesList from server user maps. The list is emptied, each map becomes a fresh
    // EngageUser that addColleague merges into any existing master entry, and the list is sorted
    // by name at the end. Master itself is not cleared, so users missing from people stay
    // reachable by id but drop out of the list. Unlike addColleagues, the clear here runs without
    // taking the lock.
    public static void addColleaguesToMainList(ArrayList<HashMap> people) {
        // Called for its side effect of creating the singleton when it does not exist yet.
        MAColleaguesCache.getInstance();
        colleaguesList.clear();
        for(int i=0;i<people.size();i++)
        {
            HashMap parser = people.get(i);            
            // The id arrives as an Integer. The cast plus concatenation turns 42 into "42", and a
            // missing id becomes the text "null".
            String id = ""+(Integer)parser.get("id");
            // The name is decoded and then trimmed so that surrounding spaces do not affect the
            // name sort at the end.
            EngageUser ms = new EngageUser(id, Utility.decodeTags(((String)parser.get("name"))).trim());
            ms.imageUrl = (String) parser.get("photo");
            ms.emailId = Utility.decodeTags(((String) parser.get("email")));
            // Concatenation turns a Boolean, a String or a missing value into text. So true,
            // "true" and "TRUE" all count as a default photo, and a missing key counts as not one.
            ms.hasDefaultPhoto = (""+parser.get("has_default_photo")).equalsIgnoreCase("true");
            if (parser.get("custom_status")!=null)
            {
                ms.customStatus = (Utility.decodeTags(((String) parser.get("custom_status"))));
            }
    		// Three outcomes. A present value is parsed as a long, so 1700 becomes 1700, and a
    		// non-numeric value throws NumberFormatException out of the whole method. A missing
    		// key gives 0. A present key whose value prints as "null" gives -1.
    		if(parser.containsKey("active_at") && !"null".equals(""+parser.get("active_at"))){
    			ms.activeAt =  Long.parseLong(""+parser.get("active_at"));
    		}else if(!parser.containsKey("active_at"))
    			ms.activeAt = 0 ;
    		else ms.activeAt =  -1 ;
            // The photo URL is upgraded first, and hasDefaultPhoto is recomputed from the upgraded
            // URL, overriding the flag read above.
            if (ms.imageUrl!=null && ms.imageUrl.length()>0)
            {
                ms.imageUrl = Utility.convertToHDImage(ms.imageUrl);
                ms.hasDefaultPhoto = Utility.isDefaultPhoto(ms.imageUrl);                
            }
            // Presence comes from the same map. For the logged-in user, setColleaguePresence hands
            // off to handleSelfColleaguePresence, which may copy myUser's presence instead.
            setColleaguePresence(parser, ms);
            // A color is assigned now. It is replaced below when a cached conversation exists, so
            // the person keeps that conversation's color.
            ms.bgColor = UiUtility.getNextColor();
            // Concatenation makes a missing conversation id the text "null". The next check
            // rejects that text as well as an empty string.
            String conversationId = "" + parser.get("conversation_id");
            if (conversationId.length()!=0&&!conversationId.equalsIgnoreCase("null")){
                ms.conversationId = conversationId;
                // Only when the conversation is already cached and a photo URL exists are the
                // conversation's picture and name synced from this user. The conversation lookup
                // is repeated once per field.
                if (MAConversationCache.getInstance().master.containsKey(ms.conversationId) && ms.imageUrl != null) {
                    (MAConversationCache.getInstance().getConversationFromMaster(ms.conversationId)).profileImageUrl = ms.imageUrl;
                    (MAConversationCache.getInstance().getConversationFromMaster(ms.conversationId)).name = ms.name;
                    ms.bgColor = (MAConversationCache.getInstance().getConversationFromMaster(ms.conversationId)).bgColor;
                }
            }
            // The cast expects a String; a value of any other type under is_oon throws
            // ClassCastException.
            if (parser.containsKey("is_oon")) {
                ms.isOutOfNetwork = ((String) parser.get("is_oon")).equalsIgnoreCase("Y");
            }
            // addColleague may merge ms into an older master object, so the object that lands in
            // colleaguesList is not necessarily ms.
            MAColleaguesCache.addColleague(ms);
        }
        // Sorts the rebuilt list by name once, after every entry has been added.
        Cache.sortColleaguesByName(colleaguesList);
    }

    // Appends search results to targetVector. Ids already in master reuse the cached object.
    // Unknown ids get a new EngageUser marked as not followed with no details loaded, and these
    // new objects are not put into master. Type, mention names and photo are then written onto
    // both kinds. Mentions are registered, and users of type G are left out unless searchAll is
    // true. The sort at the end covers any entries the vector already held.
    public static void addColleaguesToSearchList(ArrayList<HashMap> peopleList, Vector<EngageUser> targetVector, boolean searchAll){
    	for (int i = 0; i < peopleList.size(); i++) {
			String id = "" + (Integer)peopleList.get(i).get("id");
            EngageUser colleague = getColleague(id);
            if (colleague == null) {
                String name = (String) peopleList.get(i).get("name");
                String email = (String) peopleList.get(i).get("email");
                String presenceOptionId = (String) peopleList.get(i).get("presence_option_id");
                // Presence defaults to 1. A missing value makes parseInt throw
                // NumberFormatException, so it also ends at 1. Values above 127 wrap on the byte
                // cast, so 300 becomes 44.
                byte presenceId = 1;
                
                try {
                    presenceId = (byte) Integer.parseInt(presenceOptionId);
                }
                catch (NumberFormatException e) {
                    presenceId = 1;
                }
                
                String presenceString = (String) peopleList.get(i).get("presence_string");
                // The known ids replace the server text with fixed text: 2 Offline, 3 Online, 4
                // Busy, 5 Invisible and 6 Idle. Any other id keeps presence_string as sent.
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
                    // Id 1 clears the text to an empty string.
                    presenceString = "";
                }
                // Only the name is decoded here; the email is stored as it arrived.
                colleague = new EngageUser(id, Utility.decodeTags(name));
                colleague.emailId = (email);
                
                //Setting following me false...blindly
                colleague.followingMe = "N";
                colleague.IAmFollowing = "N";
                // Marks that only list-level data is known, so the detail fields are still unset.
                colleague.isDetailsAvailable = false;
                colleague.presence = presenceId;
                colleague.presenceStr = presenceString;
                
            }
            // From here on the fields apply to cached and newly built colleagues alike, so a
            // search result overwrites the cached user's type, mention names and photo.
            String imgUrl = (String) peopleList.get(i).get("photo");
            String userType = (String) peopleList.get(i).get("user_type");
            String userMentionName = (String) peopleList.get(i).get("user_mention");
            String userHumanMentionName = (String) peopleList.get(i).get("human_mention");
            // A missing human mention, or the text "null", falls back to the raw mention name.
            if (userHumanMentionName == null || userHumanMentionName.equals("null")) {
                userHumanMentionName = userMentionName;
            }
            
            // A null photo leaves any existing imageUrl in place instead of clearing it.
            if (imgUrl != null) {
                colleague.imageUrl = (Utility.convertToHDImage(imgUrl));
            }
            colleague.userType = userType;
            // The "@" prefix gives the same form that Cache.userMentionTags is checked against
            // below.
            colleague.userMentionName = "@" + Utility.decodeUnicode(userMentionName);
            colleague.userHumanMentionName = userHumanMentionName;
            if (colleague.imageUrl != null && colleague.imageUrl.length() > 0) {
                colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);
            }
            
            // The mention is registered at most once: only when both names are non-empty and
            // userMentionTags exists but does not yet contain this tag.
            if (colleague.userMentionName != null && colleague.userHumanMentionName != null && colleague.userMentionName.length() > 0 && colleague.userHumanMentionName.length() > 0) {
                if (Cache.userMentionTags != null && !Cache.userMentionTags.contains(colleague.userMentionName)) {
                    UiUtility.addMentionToTable(colleague.userMentionName, colleague.userHumanMentionName, colleague.id, true);
                }
            }
            // Users of type G that are excluded still had their cached fields updated above; only
            // the add to the vector is skipped. A null type counts as included.
            if (searchAll || colleague.userType == null || !colleague.userType.equalsIgnoreCase("G")) {
                targetVector.add(colleague);
            }
            
        }
        Cache.sortColleaguesByName(targetVector);
    }
    // Replaces master and the lists with new empty objects rather than clearing them. Code that
    // kept a reference to an old list keeps seeing its old contents. searchColleaguesList and
    // tempSelection are not reset here, and no lock is taken.
    public static void clearColleaguesCacheData() {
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
    

    // Puts or replaces the entry for the user's id while holding Cache.colleaguesLock. A null
    // master, user or id is ignored rather than letting Hashtable throw.
    public static void addColleaguetoMaster(EngageUser engageUser)
    {
        synchronized (Cache.colleaguesLock) {
	        if (master!=null&&engageUser!=null&&engageUser.id!=null){
	            master.put(engageUser.id,engageUser);
	        }
        }
    }
    public static MModelVector followers = new MModelVector();
    public static MModelVector everyone = new MModelVector();
    public static MModelVector locationBaseEveryone = new MModelVector();
    // Every colleague seen through addColleaguetoAll, without duplicates. removeMyFollowers later
    // filters it.
    public static MModelVector allColleagues = new MModelVector();
    // Adds only when the user and id are non-null and contains reports no equal entry. Unlike
    // master, an existing entry is never replaced. No lock is taken.
    public static void addColleaguetoAll(EngageUser colleague)
    {
        if (colleague!=null&&colleague.id!=null&&!allColleagues.contains(colleague)){
            allColleagues.add(colleague);
        }
    }
    // Results of the last colleague search. getColleagueFromSearch scans it, and
    // updateOCColleaguePushPresence uses it as a fallback for ids not in master.
    public static MModelVector searchColleaguesList = new MModelVector();
    public static MModelVector searchColleaguesListForShare = new MModelVector();
    // Calls both registration steps. allColleagues keeps the first instance it saw, while master
    // always takes the latest one.
    public static void addColleaguetoMasterAll(EngageUser colleague){
        addColleaguetoAll(colleague);
        addColleaguetoMaster(colleague);
    }
    
    // Created lazily by getInstance; the class keeps no other instance state.
    protected static MAColleaguesCache _instance;

	/**
	 * Here we parse through a vector of a list of colleagues, removing each colleague that exists in master from master and then clearing the original vector.
	 */
	public static void deleteUsersFromList(MModelVector list)
	{
		// Removal runs under Cache.colleaguesLock so it cannot interleave with other writers of
		// master that take the same lock.
		synchronized (Cache.colleaguesLock)
		{
			for(int i = 0; i < list.size(); i++)
			{
				// Each element is cast to EngageUser, so an element of another type throws
				// ClassCastException before its id is read. Null elements are skipped.
				MModel colleague = (EngageUser) list.get(i);
				if (colleague !=null && master.containsKey(colleague.id))
					master.remove(colleague.id);
			}
			// The caller's list is emptied afterwards, including entries that were not in master.
			list.clear();
		}
	}
	// Only when filterType matches the localized give-an-award string does it build a new list
	// without users of type G. In every other case the same list object is returned, not a copy.
	// Resolving that string needs a live BaseActivity instance.
	public static MModelVector filterPeopleForCompose(MModelVector people,String filterType)
	{
		MModelVector list = new MModelVector();
		if (filterType != null && filterType.equalsIgnoreCase(BaseActivity.getBaseInstance().get().getString(R.string.str_give_an_award)))
		{
			for (EngageUser model : (Iterable<EngageUser>) people)
			{
				// userType is compared directly, so an entry with a null type throws in the award
				// case.
				if ((!model.userType.equalsIgnoreCase("G")))
				{
					list.add(model);
				}
			}
			return list;
		}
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
		
		// The empty defaults are mostly overwritten straight from the map, so a missing key leaves
		// null rather than an empty string.
		String status = "",sortOrder = "",userName= "",platform="",
			   followersCount="",followingCount="",aka="",iAmFollowing="",contactId="", emailId="", aboutme="", followingMe="", title="";
		int presence, presenceOptionId;
		ArrayList<HashMap<String, Object>> phoneList;
		ArrayList<HashMap<String, Object>> faxList;
		ArrayList<HashMap<String, Object>> addressList;
		// Only the ME value is guarded against null before trim; it becomes the model's name.
		if(map.get("ME")!=null)
			status = ((String) map.get("ME")).trim();
		// FD becomes the user id through the constructor below.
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
		// Only a non-null platform code goes through getActivePlatform.
		if(platform!=null) platform = Utility.getActivePlatform(platform);
		
		String presenceText = (String) map.get("ZT");
		
		// A non-blank ZT text sets presence 1 and keeps the text. A missing or blank one sets 2
		// with the text "Offline".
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
		// presenceOptionId starts from that fallback and is replaced by ZV when ZV is present. A
		// non-numeric ZV throws NumberFormatException out of the method.
		presenceOptionId = presence;
		if(presenceOption!= null && presenceOption.trim().length()>0)
		{
			presenceOptionId = Integer.parseInt(presenceOption);
		}
			
		// The constructor takes the id first and the name second, as elsewhere in this class. So
		// FD supplies the id and the decoded ME text supplies the name.
		EngageUser model = new EngageUser(sortOrder, Utility.decodeTags(status));
		// Each phone entry adds one Phone built from its FN and YE values, in that order.
		if (phoneList != null)
		{
			for (int i = 0; i < phoneList.size(); i++)
			{
				String type = (String) phoneList
				   .get(i).get("FN");
				String value = (String) phoneList
				   .get(i).get("YE");
				Phone phone = new Phone(type, value);
				model.phone.add(phone);
			}
		}
		// Each fax entry adds one Fax built from its XN and YX values, in that order.
		if (faxList != null)
		{
			for (int i = 0; i < faxList.size(); i++)
			{
				String type = (String) faxList
				   .get(i).get("XN");
				String value = (String) faxList
				   .get(i).get("YX");
				Fax fax = new Fax(type, value);
				model.fax.add(fax);
			}
		}
		// Each address entry adds one Address. Only the street part is decoded; the DP part is
		// used as given.
		if (addressList != null)
		{
			for (int i = 0; i < addressList.size(); i++)
			{
				String street = (String) addressList
				   .get(i).get("OS");
				String area = (String) addressList
				   .get(i).get("DP");
				Address address = new Address(Utility.decodeTags(street), area);
				model.address.add(address);
			}
		}
		// userType is set only when the UT key exists, so without it the value set by the
		// constructor stays.
		if(map.containsKey("UT"))
		{
			model.userType =                (String) map.get("UT");
		}
		
		if(map.containsKey("UM")) //UserMentionName 
		{
			String mentionName = (String) map.get("UM");
			// An empty or blank mention is ignored. A real one is decoded and gets the "@" prefix.
			if(mentionName != null && mentionName.trim().length() != 0)
			{
				mentionName = "@" + Utility.decodeTags(mentionName);
				model.userMentionName = mentionName;
			}
		}
		
		// UU is treated as the photo URL and upgraded before it is stored.
		if (userName != null)
		{
			userName = Utility.convertToHDImage(userName);
			model.imageUrl = userName;
		}
		
		model.platform = Utility.decodeTags(platform);
		
		// Counts are stored as display text: "12" becomes "12 Followers, ", and a missing count
		// becomes "null Followers, ".
		model.followerCount = followersCount + " Followers, " ;
		model.followingCount = followingCount + " Following ";
		model.aka = Utility.decodeTags(aka);
		
		
    	// A caller-supplied "Offline" overrides everything from the map and sets presence 2. A
    	// null presenceString throws here.
    	if(presenceString.equals("Offline"))
    	{
    		model.setPresenceString("Offline");
    		model.setPresence((byte) 2);
    	}
    	else
    	{
    		model.setPresenceString(presenceText);
    		// The ZV value, or its fallback, is cast to byte, so values outside the byte range
    		// wrap.
    		model.setPresence((byte) presenceOptionId);
    	}
    	
    	// The conversation id is taken as is, and may be null.
    	model.conversationId=(String) map.get("OI");
    	
    	model.IAmFollowing= iAmFollowing;
    	model.contactId=contactId;
    	model.emailId=Utility.decodeTags(emailId);
    	model.aboutMe=Utility.decodeTags(aboutme);
    	model.followingMe = followingMe;
    	model.title = Utility.decodeTags(title);
    	// Marks that the full profile fields have now been filled in.
    	model.isDetailsAvailable = true;
    	
    	// The default-photo flag is derived from the URL, and only when there is one.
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
		// containsKey and get run together under the lock, so a writer holding the same lock
		// cannot remove the entry between them. A null id returns null without touching the table.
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
		// Null or empty input returns null at once, without scanning.
		if(emailID == null || emailID.length() == 0)
			return null;
		// The synchronized wrapper is built on the live values view; the real guard during the
		// scan is Cache.colleaguesLock held around the loop. The first case-insensitive email
		// match wins in the table's iteration order, which Hashtable does not define. So with two
		// users sharing an email, which one comes back is not fixed.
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
		// Differs from getColleague by also rejecting an empty id. Hashtable.get already returns
		// null for an unknown id, so no containsKey step is needed.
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
	 * Returns the colleague with the given id from the searchColleaguesList. Returns null if no colleague with the given id is found. 
	 */
	public static EngageUser getColleagueFromSearch(String colleagueID)
	{
		EngageUser temp = null;

		// No lock is held, so the search list must not change on another thread during the scan.
		if (colleagueID != null && searchColleaguesList != null && searchColleaguesList.size() > 0)
		{
			for (int i = 0; i < searchColleaguesList.size(); i++)
			{
				temp = (EngageUser) searchColleaguesList.get(i);
				// An entry with a null id throws here. When nothing matches, null is returned.
				if (temp.id.equals(colleagueID))
					return temp;
			}
		}
		return null;
	}


	// Creates the instance on first use and returns the same one afterwards.
	public static MAColleaguesCache getInstance()
	{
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
	
		// Returns an empty vector, never null, when the input is null or empty or while
		// Cache.colleaguesCached is false, for example during addColleagues.
		if (list != null && list.size() > 0 && Cache.colleaguesCached)
		{
			for (int i = 0; i < list.size(); i++)
			{
				// Under the mapping used in addColleaguesToSearchList, 3 is Online and 4 is Busy,
				// so busy users count as online here.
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
		// Only colleaguesList is scanned, not master, so a user outside the followed list is not
		// found. A null conversationId never matches, because equals is called on the stored id.
		for (int i = 0; i < colleaguesList.size(); i++)
		{
			EngageUser colleague = (EngageUser) colleaguesList.get(i);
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
		// A null list throws. Null entries and entries without an id are skipped, and the first
		// match wins.
		for (int i = 0; i < list.size(); i++)
		{
			EngageUser colleague = list.get(i);
			if (colleague != null && colleague.id != null && colleague.id.equals(id))
				return colleague;
		}
		return null;
	}

	// Builds a CustomStatusModel from a push map and applies it to the owner's cached colleague.
	// When the owner is the logged-in user, it also applies it to Engage.customStatusModel and the
	// stored preference. An empty emoji means the status is cleared: both places become null and
	// the preference becomes an empty string. owner must not be null, because owner.equals is
	// called.
	public static void handleCustomStatus(HashMap<String, Object> valueMess, String owner) {
		String id = "";
		if (valueMess.get("id") != null) {
			// Each value goes through MapStringAppender with an empty suffix, so numbers and
			// strings are read the same way.
			id = MapStringAppender.appendMapValueWithSuffix(valueMess, "id", new StringBuilder(), "").toString();
		}
		String status_message = "";
		if (valueMess.get("status_message") != null) {
			status_message = MapStringAppender.appendMapValueWithSuffix(valueMess, "status_message", new StringBuilder(), "").toString();
		}
		int clear_after = 0;
		if (valueMess.get("clear_after") != null) {
			String clear_after_str = MapStringAppender.appendMapValueWithSuffix(valueMess, "clear_after", new StringBuilder(), "").toString();
			// Integer.valueOf throws NumberFormatException for a non-numeric value, and nothing
			// here catches it.
			if (!clear_after_str.isEmpty()) {
				clear_after = Integer.valueOf(clear_after_str);
			}
		}
		String emoji = "";
		if (valueMess.get("emoji") != null) {
			emoji = MapStringAppender.appendMapValueWithSuffix(valueMess, "emoji", new StringBuilder(), "").toString();
		}
		boolean doNotDisturb = false;
		if (valueMess.get("do_not_disturb") != null) {
			// equals is called against the String "true", so only that exact text counts; a
			// Boolean TRUE value gives false.
			doNotDisturb = valueMess.get("do_not_disturb").equals("true") ? true : false;
		}
		Long statusExpireTime = (long) 0;
		if (valueMess.get("status_expire_time") != null) {
			String statusExpireTimeStr = MapStringAppender.appendMapValueWithSuffix(valueMess, "status_expire_time", new StringBuilder(), "").toString();
			// An empty expire time keeps the default of 0; a non-numeric one throws out of the
			// method.
			if (statusExpireTimeStr != null && !statusExpireTimeStr.isEmpty()) {
				statusExpireTime = Long.parseLong(statusExpireTimeStr);
			}
		}
		// Statuses built here always have an empty auto-respond text and false for the last flag.
		CustomStatusModel customStatusModel = new CustomStatusModel(id, status_message, emoji, doNotDisturb, clear_after, "", false);
		customStatusModel.setStatusExpireTime(statusExpireTime);
		// A cached colleague is updated only when the owner is in master.
		EngageUser person = getColleague(owner);
		if (person != null) {
			// Whether a status exists is decided by the emoji alone; a message without an emoji
			// still clears the status.
			if (!emoji.isEmpty()) {
				person.customStatusModel = customStatusModel;
			} else {
				person.customStatusModel = null;
			}
		}
		if (owner.equals(Engage.felixId)) {
			if (!emoji.isEmpty()) {
				Engage.customStatusModel = customStatusModel;
				// The model is stored as JSON through the shared Gson instance. commit writes
				// synchronously, and PushService.getPushService() must return a live service for
				// the preferences lookup.
				PulsePreferencesUtility.INSTANCE.get(PushService.getPushService().getApplicationContext()).edit().putString("my_custom_status", Utility.gson.toJson(customStatusModel)).commit();
			} else {
				Engage.customStatusModel = null;
				PulsePreferencesUtility.INSTANCE.get(PushService.getPushService().getApplicationContext()).edit().putString("my_custom_status", "").commit();
			}
			// The menu refresh is posted to the activity's handler only while an activity is
			// alive.
			if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null)
				BaseActivity.getBaseInstance().get().mHandler.post(MenuAdapterNotifier.INSTANCE);
		}
	}

	/**
	 * Applies the presence from the map to the given user. Presence values 2 and 6 fall back to the
	 * presence of the logged-in user.
	 */
	public static void handleSelfColleaguePresence(HashMap<String, Object> map, EngageUser user)
	{
		// The value is read as text. Empty text or "null" counts as missing, and missing or
		// non-numeric values both become 2.
		String presenceOption = MapStringAppender.appendMapValueWithSuffix(map, "presence_option_id", new StringBuilder(""), "");
		int presenceOptionId;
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
		// For 2 and 6 the incoming value is ignored and the user copies Engage.myUser's presence.
		// With no myUser, the user keeps its previous values.
		if (presenceOptionId != 2 && presenceOptionId != 6)
		{
			user.presence = (byte) presenceOptionId;
			String presenceText;
			// When the presence_string key has a value, an empty text or "null" becomes "Offline".
			// Without it, the text is derived from the numeric id.
			if (map.get("presence_string") != null)
			{
				presenceText = MapStringAppender.appendMapValueWithSuffix(map, "presence_string", new StringBuilder(""), "");
				if (presenceText.length() == 0 || presenceText.equalsIgnoreCase("null"))
					presenceText = "Offline";
			}
			else
			{
				presenceText = Utility.getPresenceStringFromValue(presenceOptionId);
			}
			user.presenceStr = presenceText;
			// && binds tighter than ||, so the test reads as (non-empty and "On mobile") or
			// "Online on mobile". Either text forces presence 3 and passes the text through
			// setPresenceString.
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

    // Fills an existing EngageUser from a profile map and returns the same object. Type N returns
    // right after storing the type. Otherwise it copies basic fields, phones, faxes, emails,
    // presence, custom status and badges, and writes preferences for the logged-in user. It then
    // rebuilds the display vectors from full_profile sections or, without that key, from the
    // fields just set. The object is not added to master here.
    public static EngageUser mergeColleagueModel(HashMap userdetails, String presence,EngageUser ueiBdo,Context applicationContext)
    {
        Log.d("Cache", "mergeColleagueModel() :: "+userdetails);
        String name = Utility.decodeTags((String)userdetails.get("name"));
        // The id arrives as an Integer; a missing id becomes the text "null".
        String userId = (new StringBuilder()).append((Integer)userdetails.get("id")).toString();
        // StringBuilder.append writes "null" for a null String, so photo is never null. A missing
        // photo travels on as "null", and the later null checks on photo always pass.
        String photo = (new StringBuilder()).append((String)userdetails.get("photo")).toString();
        String emailAddress = Utility.decodeUnicode((String)userdetails.get("email"));
        String strUserType = (String)userdetails.get("user_type");
        String strEmpId = "";
        if(userdetails.containsKey("employee_id"))
            strEmpId = (String)userdetails.get("employee_id");
        String strUserName;
        // User type N stores only the type and returns, leaving every other field of the object as
        // it was.
        if(strUserType != null && strUserType.equalsIgnoreCase("N"))
        {
            ueiBdo.userType = strUserType;
            return ueiBdo;
        }
        // Admin is granted only when the object being merged is the logged-in user and the type is
        // S. It is never cleared here.
        if(strUserType != null && Engage.felixId.equalsIgnoreCase(ueiBdo.id) && strUserType.equalsIgnoreCase("S"))
            Engage.isAdmin = true;
        strUserName = Utility.decodeUnicode((String)userdetails.get("user_mention"));
        String strTempUserMention = Utility.decodeUnicode((String)userdetails.get("human_mention"));
        // fall back to the mention name when no human readable mention is given
        if(strTempUserMention == null || strTempUserMention.equals("null"))
            strTempUserMention = strUserName;
        String userName = Utility.decodeUnicode((String)userdetails.get("aka"));
        // Defaults differ: a missing following_me counts as "true", while a missing is_following
        // counts as "false". Both are turned into Y or N further down.
        String isFollowingMe;
        if(userdetails.containsKey("following_me"))
            isFollowingMe = (String)userdetails.get("following_me");
        else
            isFollowingMe = "true";
        String isFollowing;
        if(userdetails.containsKey("is_following"))
            isFollowing = (String)userdetails.get("is_following");
        else
            isFollowing = "false";
        String platform;
        if(userdetails.containsKey("platform"))
            platform = (String)userdetails.get("platform");
        else
            platform = "";
        String followers;
        // Counts arrive as Integers; a present but null value is appended as "null".
        if(userdetails.containsKey("followers"))
            followers = (new StringBuilder()).append((Integer)userdetails.get("followers")).toString();
        else
            followers = "";
        String following;
        if(userdetails.containsKey("following"))
            following = (new StringBuilder()).append((Integer)userdetails.get("following")).toString();
        else
            following = "";
        String expertise;
        if(userdetails.containsKey("expertise"))
            expertise = Utility.decodeUnicode((String)userdetails.get("expertise"));
        else
            expertise = "";
        String dob;
        if(userdetails.containsKey("dob"))
            dob = (String)userdetails.get("dob");
        else
            dob = "";
        ArrayList arrPhone = null;
		// phone_numbers must hold a map with a phone_number list; a value of another type throws
		// ClassCastException.
		if (userdetails.containsKey("phone_numbers")) {
			arrPhone = (ArrayList) ((HashMap) userdetails.get("phone_numbers")).get("phone_number");
		}
        ArrayList arrEmail = null;
		if (userdetails.containsKey("email_addresses")) {
			arrEmail = (ArrayList) ((HashMap) userdetails.get("email_addresses")).get("email_address");
		}
        String strHomeAddress;
		if (userdetails.containsKey("home_address")) {
			// Appending turns a null value into the text "null", which the checks below treat like
			// an empty address.
			strHomeAddress = new StringBuilder().append(userdetails.get("home_address")).toString();
		} else {
			strHomeAddress = "";
		}
        String strWorkAddress;
		if(userdetails.containsKey("work_address"))
			strWorkAddress = new StringBuilder().append(userdetails.get("work_address")).toString();
		else
            strWorkAddress = "";
        // Addresses are always rebuilt, even when neither address is present, so no old address
        // survives a merge. Home is added before work.
        if(ueiBdo.address == null)
            ueiBdo.address = new Vector<>();
        else
			ueiBdo.address.clear();
        if(strHomeAddress.length() != 0 && !strHomeAddress.equalsIgnoreCase("null"))
        {
			Address address = new Address(Utility.decodeUnicode(strHomeAddress), "HOME");
			ueiBdo.address.add(address);
        }
        if(strWorkAddress.length() != 0 && !strWorkAddress.equalsIgnoreCase("null"))
        {
			Address address = new Address(Utility.decodeUnicode(strWorkAddress), "WORK");
			ueiBdo.address.add(address);
        }
		// ND is stored as the contact id and may be null.
		String contactId = (String) userdetails.get("ND");
        String strAboutMe;
		if(userdetails.containsKey("about_me"))
			strAboutMe = Utility.decodeUnicode((String)userdetails.get("about_me"));
		else
            strAboutMe = "";
        String strTitle;
		if(userdetails.containsKey("title"))
			strTitle = Utility.decodeUnicode((String)userdetails.get("title"));
		else
            strTitle = "";
        String strPlatform;
        if(platform != null)
            strPlatform = Utility.getActivePlatform(platform);
        else
            strPlatform = platform;
        String strPresenceString;
        int intPresence;
        // A present but non-numeric presence_option_id falls back to 1, while a missing one means
        // 2.
        if(userdetails.get("presence_option_id") != null)
        {
            strPresenceString = new StringBuilder().append(userdetails.get("presence_option_id")).toString();
            try
            {
                intPresence = Integer.parseInt(strPresenceString);
            }
            catch(NumberFormatException e)
            {
                intPresence = 1;
            }
        } else
        {
            intPresence = 2;
        }
        if(userdetails.get("presence_string") != null)
            strPresenceString = (String)userdetails.get("presence_string");
        else
            strPresenceString = Utility.getPresenceStringFromValue(intPresence);
        // Presence 2 always forces the text to "Offline", whatever presence_string said.
        if(intPresence == 2)
            strPresenceString = "Offline";
        String strOfficeNumber = null;
        // Phones and faxes are rebuilt only when the map has phone_numbers; otherwise the old ones
        // are kept. Emails, by contrast, are always cleared.
        if(arrPhone != null)
        {
            if(ueiBdo.phone == null)
                ueiBdo.phone = new Vector<>();
            else
                ueiBdo.phone.clear();
            if(ueiBdo.fax == null)
                ueiBdo.fax = new Vector<>();
            else
                ueiBdo.fax.clear();
            for(int i = 0; i < arrPhone.size(); i++)
            {
                strOfficeNumber = (String)((HashMap<String,Object>)arrPhone.get(i)).get("landline_number");
                String strMobile = (String)((HashMap<String,Object>)arrPhone.get(i)).get("mobile_number");
                String type = (String)((HashMap<String,Object>)arrPhone.get(i)).get("location");
                String faxNo = (String)((HashMap<String,Object>)arrPhone.get(i)).get("fax");
                // Each entry adds two phones: the landline under its location type, and the mobile
                // under MOBILE_WORK when the location is WORK in any case, or MOBILE_HOME
                // otherwise. A null location throws at equalsIgnoreCase.
                Phone officeNbr = new Phone(strOfficeNumber, type);
                ueiBdo.phone.add(officeNbr);
				if (type.equalsIgnoreCase("WORK")) {
					Phone mobileNbr = new Phone(strMobile, "MOBILE_WORK");
					ueiBdo.phone.add(mobileNbr);
				} else {
					Phone mobileNbr = new Phone(strMobile, "MOBILE_HOME");
					ueiBdo.phone.add(mobileNbr);
				}
                // A fax is added only when its text is not blank, and it is filed under the same
                // location.
                if(faxNo != null && faxNo.trim().length() > 0)
                {
                    Fax fax = new Fax(faxNo, type);
					ueiBdo.fax.add(fax);
                }
            }

        }
        // The email list is always emptied, so an update without email_addresses leaves it empty.
        if(ueiBdo.email == null)
            ueiBdo.email = new Vector<>();
        else
            ueiBdo.email.clear();
        if(arrEmail != null)
        {
            for(int i = 0; i < arrEmail.size(); i++)
            {
                // Appending makes a missing address or location the text "null".
                String strEmailAddress = new StringBuilder().append(((HashMap<String, Object>) arrEmail.get(i)).get("address")).toString();
                String strLocation = new StringBuilder().append(((HashMap<String, Object>) arrEmail.get(i)).get("location")).toString();
                // An address that reads "null" is replaced by an empty string, while the location
                // text is kept as is.
                if(strEmailAddress.length() != 0 && strEmailAddress.equalsIgnoreCase("null"))
                    strEmailAddress = "";
                EmailAddress email = new EmailAddress(Utility.decodeUnicode(strEmailAddress), strLocation);
				ueiBdo.email.add(email);
            }

        }
        ueiBdo.emailId = emailAddress;
        ueiBdo.employeeId = strEmpId;
        // For the logged-in user the photo comes from image_url instead; a missing value again
        // becomes the text "null".
        if(photo != null && userId.equals(Engage.felixId))
            photo = (new StringBuilder()).append((String)userdetails.get("image_url")).toString();
        if(photo != null)
        {
            photo = Utility.convertToHDImage(photo);
            // The cached profileImage is dropped only when the URL actually changes, so an
            // unchanged URL keeps the loaded image.
            if(!photo.equals(ueiBdo.imageUrl))
            {
                ueiBdo.imageUrl = photo;
                ueiBdo.profileImage = null;
            }
        }
        ueiBdo.platform = strPlatform;
		ueiBdo.followerCount = followers + " Followers, ";
		ueiBdo.followingCount = following + " Following ";
		ueiBdo.aka = userName;
        // A caller-supplied "Offline" overrides the map's presence on the object.
        // Cache.updateSelfPresenceStatus still receives the map's own values.
        if(presence.equals("Offline"))
        {
			ueiBdo.setPresenceString("Offline");
			ueiBdo.setPresence((byte) 2);
        } else
        {
			ueiBdo.setPresenceString(strPresenceString);
			ueiBdo.setPresence((byte) intPresence);
        }
        Cache.updateSelfPresenceStatus(userId, intPresence, strPresenceString, applicationContext);
        // conversationId is replaced only when OI is present, so an existing one survives
        // otherwise.
        if(userdetails.get("OI") != null)
			ueiBdo.conversationId = (String)userdetails.get("OI");
		// Only the exact lowercase text "true" maps to Y; anything else maps to N.
		ueiBdo.IAmFollowing = isFollowing.equals("true") ? "Y" : "N";
		ueiBdo.contactId = contactId;
		ueiBdo.aboutMe = strAboutMe;
		ueiBdo.followingMe = isFollowingMe.equals("true") ? "Y" : "N";
		ueiBdo.title = strTitle;
		ueiBdo.expertise = expertise;
		ueiBdo.isDetailsAvailable = true;
		ueiBdo.name = name;
		// The id is overwritten from the map, so the returned object carries whatever id the map
		// held.
		ueiBdo.id = userId;
		ueiBdo.userType = strUserType;
		ueiBdo.userMentionName = (new StringBuilder()).append("@").append(strUserName).toString();
		ueiBdo.userHumanMentionName = strTempUserMention;
        // birthdate changes only for a non-blank dob, so an earlier value survives an empty one.
        if(dob != null && dob.trim().length() != 0)
			ueiBdo.birthdate = dob;

		// has_default_photo is read first. Any non-empty imageUrl then recomputes it from the URL,
		// so the map flag only counts when there is no URL.
		if (userdetails.containsKey("has_default_photo")) {
			StringBuilder isDefaultPhotoStr = new StringBuilder();
			ueiBdo.hasDefaultPhoto = isDefaultPhotoStr.append((userdetails.get("has_default_photo"))).toString().equalsIgnoreCase("true");
		}
		if (ueiBdo.imageUrl != null && ueiBdo.imageUrl.length() > 0)
			ueiBdo.hasDefaultPhoto = Utility.isDefaultPhoto(ueiBdo.imageUrl);

        // custom_status is kept as text, and a missing one clears the field to empty.
        if(userdetails.get("custom_status")!=null)
        {
			ueiBdo.customStatus = new StringBuilder().append(userdetails.get("custom_status")).toString();
        } else
        {
			ueiBdo.customStatus = "";
        }


        // A missing user_status clears the status model.
        HashMap<String, Object> hashMap = (HashMap<String,Object>)userdetails.get("user_status");
        if(hashMap!=null)
        {
            try {
                // A status is built only when an emoji is present. A missing or wrongly typed
                // field raises an exception that the catch turns into no status.
                if(hashMap.get("emoji")!= null) {
                    String statusMessage = "";
                    if (hashMap.get("status_message") != null) {
                        statusMessage = (String) hashMap.get("status_message");
                    }

                    String autoRespondText = "";
                    if (hashMap.get("auto_respond_text") != null) {
                        autoRespondText = (String) hashMap.get("auto_respond_text");
                    }

                    String statusExpireTimeGet = "";
                    if (hashMap.get("status_expire_time") != null) {
                        statusExpireTimeGet = (String) hashMap.get("status_expire_time");
                    }
					String emojiMAString = (String) hashMap.get("emoji");
					// unboxed only so that a missing flag drops the status
					((Boolean) hashMap.get("auto_respond")).booleanValue();
					// do_not_disturb must be a Boolean; a missing one throws on unboxing and is
					// caught below.
					boolean willnoto = (Boolean) hashMap.get("do_not_disturb");
					Object clearAfter = hashMap.get("clear_after");
					// clear_after may be a number or a string; concatenation followed by parseInt
					// accepts both, so 30 or "30" both give 30. A missing value becomes "null" and
					// throws.
					int valueClearAfter = Integer.parseInt("" + clearAfter);
					ueiBdo.customStatusModel = new CustomStatusModel("", statusMessage, emojiMAString, willnoto, valueClearAfter, autoRespondText,false);
                    // The expire time is parsed only when it is non-empty. A non-numeric value
                    // throws, and the catch then drops the whole status.
                    if(!statusExpireTimeGet.isEmpty())
					ueiBdo.customStatusModel.setStatusExpireTime(Long.parseLong(statusExpireTimeGet));
                }
                else {
					ueiBdo.customStatusModel = null;
                }
            }catch (Exception e)
            {
                Log.w("login_error","login custom status exception");
				ueiBdo.customStatusModel = null;
            }
        }else
        {
			ueiBdo.customStatusModel = null;
        }
		// Same three-way rule as in addColleaguesToMainList: a parsed value, 0 for a missing key,
		// or -1 when the value prints as "null".
		if (userdetails.containsKey("active_at") && !new StringBuilder().append(userdetails.get("active_at")).toString().equalsIgnoreCase("null"))
			ueiBdo.activeAt = Long.parseLong(new StringBuilder().append(userdetails.get("active_at")).toString());
		else if (!userdetails.containsKey("active_at"))
			ueiBdo.activeAt = 0;
		else
			ueiBdo.activeAt = -1;

		hashMap = (HashMap<String,Object>)userdetails.get("level_badges");
        if(hashMap!=null)
        {
            String current_level = (String) hashMap.get("current_level");
            String current_points = (String) hashMap.get("current_points");
            String total_points = (String) hashMap.get("total_points");
            String points_to_clear_next_level = (String) hashMap.get("points_to_clear_next_level");
            // last_level counts as true only when its text is "true" in any case; a missing value
            // prints as "null" and gives false.
            boolean lst = new StringBuilder().append(hashMap.get("last_level")).toString().equalsIgnoreCase("true");
			// Missing or empty level and point values become "0", so the display fields are never
			// null after a level_badges map.
			ueiBdo.currentLevel = (current_level== null || current_level.isEmpty())?"0":current_level;
			ueiBdo.currentPoints = (current_points == null || current_points.isEmpty())?"0":current_points;
			ueiBdo.TotalPoints = (total_points == null || total_points.isEmpty())?"0":total_points;
			ueiBdo.pointsToClearNextLevel = (points_to_clear_next_level == null || points_to_clear_next_level.isEmpty())?"0":points_to_clear_next_level;
			ueiBdo.isLastLevel = lst;

            HashMap<String, Object> badgeSubHashMap = (HashMap<String,Object>)hashMap.get("badges");
            if(badgeSubHashMap!=null) {
                // badge may be a single map or a list of maps. Either form replaces the old
                // badges: with at most one entry for a map, or with every complete entry for a
                // list.
                if(badgeSubHashMap.get("badge")!=null && (badgeSubHashMap.get("badge") instanceof HashMap)) {
                    hashMap = (HashMap<String, Object>) badgeSubHashMap.get("badge");
					if (ueiBdo.badges == null)
						ueiBdo.badges = new Vector<>();
					else
						ueiBdo.badges.clear();
                    String badgeName = (String) hashMap.get("name");
                    String hint = (String) hashMap.get("hint");
                    String created_at = (String) hashMap.get("created_at");
                    String image_url = (String) hashMap.get("image_url");
                    // A badge is kept only when all four texts are non-empty; a null text throws
                    // instead of being skipped.
                    if (!(badgeName.length() == 0 || hint.length() == 0 || created_at.length() == 0||image_url.length() == 0)) {
                        Badge badge = new Badge(badgeName, hint, created_at, image_url);
						ueiBdo.badges.add(badge);
                    }
                }
                else {
                    // A missing badge value casts to null, so the old badges are left untouched.
                    ArrayList<Object> userBadged = (ArrayList<Object>) badgeSubHashMap.get("badge");
                    if (userBadged!=null) {
						if (ueiBdo.badges == null)
							ueiBdo.badges = new Vector<>();
						else
							ueiBdo.badges.clear();
                        for (int j = 0; j < userBadged.size(); j++) {
                            String badgeName = (String) ((HashMap<String, Object>) userBadged.get(j)).get("name");
                            String hint = (String) ((HashMap<String, Object>) userBadged.get(j)).get("hint");
                            String created_at = (String) ((HashMap<String, Object>) userBadged.get(j)).get("created_at");
                            String image_url = (String) ((HashMap<String, Object>) userBadged.get(j)).get("image_url");
                            if (!(badgeName.length() == 0 || hint.length() == 0 || created_at.length() == 0||image_url.length() == 0)) {
                                Badge badge = new Badge(badgeName, hint, created_at, image_url);
								ueiBdo.badges.add(badge);
                            }
                        }
                    }
                }
            }
        }
        boolean updateImageUrl = true;
        // can_upload_photo defaults to true and becomes false for any text other than exactly
        // "true". A non-String value throws.
        if(userdetails.containsKey("can_upload_photo")&& userdetails.get("can_upload_photo")!=null)
            updateImageUrl = ((String) userdetails.get("can_upload_photo")).equals("true");

        String locations = "";

        if(userdetails.containsKey("locations")&& userdetails.get("locations")!=null)
            locations = (String) userdetails.get("locations");

        // An empty locations value leaves the previous location on the object.
        if (!locations.isEmpty()) {
			ueiBdo.location = locations;
        }

        boolean loc_off = true;

		// This flag carries allow_name_change and defaults to true.
		if(userdetails.containsKey("allow_name_change")&& userdetails.get("allow_name_change")!=null)
            loc_off = ((String) userdetails.get("allow_name_change")).equals("true");

        // Preferences are written only when the merged map belongs to the logged-in user.
        if (userId.equals(Engage.felixId)) {

			SharedPreferences prefs = applicationContext.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
            // Without a landing_page value, the last stored domain landing page is used, or "D" if
            // none is stored.
            if (userdetails.get("landing_page")!= null) {
				ueiBdo.landingPage = new StringBuilder().append(userdetails.get("landing_page")).toString();
            }
            else {
                // fall back to the stored domain landing page
				ueiBdo.landingPage = prefs.getString("domain_landing_page", "D");
            }

            // The upload and rename permissions are committed first. The feed order and landing
            // page go into the same editor and are committed at the end.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("can_upload_photo", updateImageUrl);
            editor.putBoolean("allow_name_change", loc_off);
            editor.commit();
			// A default feed order is staged, then replaced when the map carries its own order.
			editor.putString("feed_tab_order", "PRIMARY_NEWS_FEED,MENTIONS,SECONDARY_NEWS_FEED,PINNED_FEEDS");
			if(userdetails.containsKey("feeds_tab_orders"))
            {
                // The list is joined with commas and the trailing comma dropped, so A and B give
                // "A,B". An empty list gives an empty string.
                ArrayList<String> listFeedOrder= (ArrayList<String>) userdetails.get("feeds_tab_orders");
                StringBuilder strFeedOrder = new StringBuilder();
                for (int x = 0; x < listFeedOrder.size(); x++) {
                    strFeedOrder.append(listFeedOrder.get(x));
                    strFeedOrder.append(",");
                }
                String correctFormat = strFeedOrder.toString();
                if (correctFormat.endsWith(",")) {
                    correctFormat = correctFormat.substring(0, correctFormat.lastIndexOf(","));
                }
                editor.putString("feed_tab_order",correctFormat);
            }
            // The landing page is stored only when checkIfLandingPageIsSupported accepts it, so an
            // unsupported value appears on the object but is not remembered.
            if (Utility.checkIfLandingPageIsSupported(ueiBdo.landingPage)) {
                editor.putString("domain_landing_page", ueiBdo.landingPage);
            }
            editor.commit();
        }
        ArrayList<Object> arrProfile = (ArrayList<Object>) userdetails.get("full_profile");
        String strValue,subStrLabel,subStrValue,subStrTitle;
        StringBuffer sbf;
        KeyValue keyValue;
        // Each value vector has a title vector that grows in step, so entry i of one pairs with
        // entry i of the other. A section header goes into colleagueInfoGroupsVector only when the
        // section added something.
        if(arrProfile != null) {
			ueiBdo.overviewVector.clear();
			ueiBdo.additionalInfoVector.clear();
			ueiBdo.aboutMeVector.clear();
			ueiBdo.profBioVector.clear();
			ueiBdo.experienceVector.clear();
			ueiBdo.educationVector.clear();
			ueiBdo.personalDetailsVector.clear();
			ueiBdo.titleOverviewVector.clear();
			ueiBdo.titleAdditionalInfoVector.clear();
			ueiBdo.titleAboutMeVector.clear();
			ueiBdo.titleProfBioVector.clear();
			ueiBdo.titleExperienceVector.clear();
			ueiBdo.titleEducationVector.clear();
			ueiBdo.titlePersonalDetailsVector.clear();
			ueiBdo.colleagueInfoGroupsVector.clear();
            for (int i = 0; i < arrProfile.size(); i++) {
                // Sections are dispatched on their key text; an entry without a key throws at
                // equals.
                if (((String) ((HashMap<String, Object>) arrProfile.get(i)).get("key"))
                        .equals(Constants.PROFILE_SECTION_OVERVIEW)) {
                    boolean dataAvailable = false;
                    // The manager text is stored as given, without decodeTags, unlike the other
                    // overview fields.
                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MANAGER);
                    if (strValue != null) {
                        subStrValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MANAGER);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_MANAGER, subStrValue);
						ueiBdo.overviewVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_MANAGER, "Manager");
						ueiBdo.titleOverviewVector.add(keyValue);
                        dataAvailable = true;
                    }
                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL));
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL, subStrValue);

                        // When the pair's text contains the placeholder no-email domain, the
                        // displayed value becomes "No Email Address".
                        if (keyValue.toString().contains("@no-email.mangoapps.com")){
                            keyValue.value = "No Email Address";
                        }

						ueiBdo.overviewVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL, "Email");
						ueiBdo.titleOverviewVector.add(keyValue);
                        dataAvailable = true;
                    }
                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get
                                (Constants.PROFILE_OVERVIEW_WORK_EMAIL));
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL, subStrValue);
						ueiBdo.overviewVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL, "Alternate Email");
						ueiBdo.titleOverviewVector.add(keyValue);
                        dataAvailable = true;
                    }
                    // work_phone is a nested map. Number and desk extension are joined with the
                    // profile separator, and a missing part reads "NULL": number 555 with no
                    // extension gives 555, separator, NULL, separator.
                    HashMap<String, Object> hmVal = (HashMap<String, Object>) ((HashMap<String, Object>) arrProfile.get(i)).get("work_phone");
                    if (hmVal != null) {

                        boolean dataHere;
                        StringBuffer sbWrkPhone = new StringBuffer();
                        if ((String) hmVal.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null) {
                            sbWrkPhone.append((String) hmVal.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER));
                            sbWrkPhone.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            dataHere = true;
                        } else {
                            sbWrkPhone.append("NULL");
                            sbWrkPhone.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            dataHere = false;
                        }
                        if ((String) hmVal.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null) {
                            sbWrkPhone.append((String) hmVal.get(Constants.PROFILE_OVERVIEW_DESK_EXT));
                            sbWrkPhone.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            dataHere = true;
                        } else {
                            sbWrkPhone.append("NULL");
                            sbWrkPhone.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                        }
                        // The extension sets dataHere but its absence does not clear it, so either
                        // part alone is enough to show the entry.
                        if (dataHere) {
                            keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER, Utility.decodeTags(sbWrkPhone.toString()));
							ueiBdo.overviewVector.add(keyValue);
                            keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER, "Work Phone");
							ueiBdo.titleOverviewVector.add(keyValue);
                            dataAvailable = true;
                        }
                    }
                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MOBILE);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MOBILE));
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, subStrValue);
						ueiBdo.overviewVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, "Mobile");
						ueiBdo.titleOverviewVector.add(keyValue);
                        dataAvailable = true;
                    }
                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_FAX);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_FAX));
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, subStrValue);
						ueiBdo.overviewVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, "Fax");
						ueiBdo.titleOverviewVector.add(keyValue);
                        dataAvailable = true;
                    }

                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_SKYPE_ID);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_SKYPE_ID));
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID, subStrValue);
						ueiBdo.overviewVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID, "Skype id");
						ueiBdo.titleOverviewVector.add(keyValue);
                        dataAvailable = true;
                    }

                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID));
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID, subStrValue);
						ueiBdo.overviewVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID, "LinkedIn id");
						ueiBdo.titleOverviewVector.add(keyValue);
                        dataAvailable = true;
                    }

                    // The header pairs the section constant with the server's label for that
                    // section.
                    if (dataAvailable) {
                        strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get("label");
                        keyValue = new KeyValue(Constants.PROFILE_SECTION_OVERVIEW, strValue);
						ueiBdo.colleagueInfoGroupsVector.add(keyValue);
                    }
                } else if (((String) ((HashMap<String, Object>) arrProfile.get(i)).get("key"))
                        .equals(Constants.PROFILE_SECTION_CONTACT_DETAILS)) {
                    // Contact details reuse the overview field keys but write to
                    // contactDetailsVector and its title vector.
                    boolean dataAvailable = false;

                    if (((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL) != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL));
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL, subStrValue);

                        if (keyValue.toString().contains("@no-email.mangoapps.com")){
                            keyValue.value = "No Email Address";
                        }

						ueiBdo.contactDetailsVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL, "Email");
						ueiBdo.titleContactDetailsVector.add(keyValue);
                        dataAvailable = true;
                    }
                    if (((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL) != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get
                                (Constants.PROFILE_OVERVIEW_WORK_EMAIL));
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL, subStrValue);
						ueiBdo.contactDetailsVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL, "Alternate Email");
						ueiBdo.titleContactDetailsVector.add(keyValue);
                        dataAvailable = true;
                    }
                    HashMap<String, Object> hmVal = (HashMap<String, Object>) ((HashMap<String, Object>) arrProfile.get(i)).get("work_phone");
                    if (hmVal != null) {

                        boolean dataHere;
                        StringBuffer sbWrkPhone = new StringBuffer();
                        if ((String) hmVal.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null) {
                            sbWrkPhone.append((String) hmVal.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER));
                            sbWrkPhone.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            dataHere = true;
                        } else {
                            sbWrkPhone.append("NULL");
                            sbWrkPhone.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            dataHere = false;
                        }
                        if ((String) hmVal.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null) {
                            sbWrkPhone.append((String) hmVal.get(Constants.PROFILE_OVERVIEW_DESK_EXT));
                            sbWrkPhone.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            dataHere = true;
                        } else {
                            sbWrkPhone.append("NULL");
                            sbWrkPhone.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                        }
                        if (dataHere) {
                            keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER, Utility.decodeTags(sbWrkPhone.toString()));
							ueiBdo.contactDetailsVector.add(keyValue);
                            keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER, "Work Phone");
							ueiBdo.titleContactDetailsVector.add(keyValue);
                            dataAvailable = true;
                        }
                    }
                    if (((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MOBILE) != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MOBILE));
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, subStrValue);
						ueiBdo.contactDetailsVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, "Mobile");
						ueiBdo.titleContactDetailsVector.add(keyValue);
                        dataAvailable = true;
                    }
                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_FAX);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_FAX));
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, subStrValue);
						ueiBdo.contactDetailsVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, "Fax");
						ueiBdo.titleContactDetailsVector.add(keyValue);
                        dataAvailable = true;
                    }

                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_SKYPE_ID);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_SKYPE_ID));
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID, subStrValue);
						ueiBdo.contactDetailsVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID, "Skype id");
						ueiBdo.titleContactDetailsVector.add(keyValue);
                        dataAvailable = true;
                    }

                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID));
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID, subStrValue);
						ueiBdo.contactDetailsVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID, "LinkedIn id");
						ueiBdo.titleContactDetailsVector.add(keyValue);
                        dataAvailable = true;
                    }

                    if (dataAvailable) {
                        strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get("label");
                        keyValue = new KeyValue(Constants.PROFILE_SECTION_CONTACT_DETAILS, strValue);
						ueiBdo.colleagueInfoGroupsVector.add(keyValue);
                    }
                } else if (((String) ((HashMap<String, Object>) arrProfile.get(i)).get("key"))
                        .equals(Constants.PROFILE_SECTION_ADDITIONAL_INFO)) {
                    boolean dataAvailable = false;
                     // additional_info must be a list, and a missing one throws at size(). Entries
                     // lacking a title or value are skipped. Each value pair uses the raw value as
                     // its key, and each title pair uses the title text for both parts.
                     ArrayList<Object> arrInfo = (ArrayList<Object>) ((HashMap<String, Object>) arrProfile.get(i)).get("additional_info");
                     for (int j = 0; j < arrInfo.size(); j++) {
                         if((String) ((HashMap<String,Object>) arrInfo.get(j)).get("title") != null &&
                                 (String) ((HashMap<String,Object>) arrInfo.get(j)).get("value") != null)
                         {
                             strValue = (String) ((HashMap<String,Object>) arrInfo.get(j)).get("value");
                             subStrValue = Utility.decodeTags((String) ((HashMap<String,Object>) arrInfo.get(j)).get("value"));
                             subStrTitle = (String) ((HashMap<String,Object>) arrInfo.get(j)).get("title");
                             keyValue = new KeyValue(strValue,subStrValue);
							 ueiBdo.additionalInfoVector.add(keyValue);
                             keyValue = new KeyValue(subStrTitle,subStrTitle);
							 ueiBdo.titleAdditionalInfoVector.add(keyValue);
                             dataAvailable = true;
                         }

                     }

                    if (dataAvailable) {
                        strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get("label");
                        keyValue = new KeyValue(Constants.PROFILE_SECTION_ADDITIONAL_INFO, strValue);
						ueiBdo.colleagueInfoGroupsVector.add(keyValue);
                    }
                }else if (((String) ((HashMap<String, Object>) arrProfile.get(i)).get("key"))
                        .equals(Constants.PROFILE_SECTION_PROFESSIONAL_BIO)) {
                    boolean dataAvailable = false;
                    // The bio text is decoded and stored under the summary-bio key with the title
                    // "Bio".
                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_SUMMARY_BIO);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_SUMMARY_BIO));
                        keyValue = new KeyValue(Constants.PROFILE_SUMMARY_BIO, subStrValue);
						ueiBdo.profBioVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_SUMMARY_BIO, "Bio");
						ueiBdo.titleProfBioVector.add(keyValue);
                        dataAvailable = true;
                    }

                    if (dataAvailable) {
                        strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get("label");
                        keyValue = new KeyValue(Constants.PROFILE_SECTION_PROFESSIONAL_BIO, strValue);
						ueiBdo.colleagueInfoGroupsVector.add(keyValue);
                    }
                } else if (((String) ((HashMap<String, Object>) arrProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_ABOUT_ME)) {
                    boolean bDataAvailable = false;
                    // About-me values are decoded before storing: also-known-as, expertise, skills
                    // and departments, each with a fixed title.
                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS);
                    if (strValue != null) {
                        subStrValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS);
                        keyValue = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS, Utility.decodeTags(subStrValue));
						ueiBdo.aboutMeVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS, "Also Known As");
						ueiBdo.titleAboutMeVector.add(keyValue);
                        bDataAvailable = true;
                    }
                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_EXPERTISE);
                    if (strValue != null) {
                        subStrValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_EXPERTISE);
                        keyValue = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE, Utility.decodeTags(subStrValue));
						ueiBdo.aboutMeVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE, "Expertise");
						ueiBdo.titleAboutMeVector.add(keyValue);
                        bDataAvailable = true;
                    }
                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_SKILLS);
                    if (strValue != null) {
                        subStrValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_SKILLS);
                        keyValue = new KeyValue(Constants.PROFILE_ABOUT_ME_SKILLS, Utility.decodeTags(subStrValue));
						ueiBdo.aboutMeVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_ABOUT_ME_SKILLS, "Skills");
						ueiBdo.titleAboutMeVector.add(keyValue);
                        bDataAvailable = true;
                    }
                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_DEPARTMENTS);
                    if (strValue != null) {
                        subStrValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_DEPARTMENTS);
                        keyValue = new KeyValue(Constants.PROFILE_ABOUT_ME_DEPARTMENTS, Utility.decodeTags(subStrValue));
						ueiBdo.aboutMeVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_ABOUT_ME_DEPARTMENTS, "Departments");
						ueiBdo.titleAboutMeVector.add(keyValue);
                        bDataAvailable = true;
                    }
                    if (bDataAvailable) {
                        strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get("label");
                        keyValue = new KeyValue(Constants.PROFILE_SECTION_ABOUT_ME, strValue);
						ueiBdo.colleagueInfoGroupsVector.add(keyValue);
                    }
                } else if (((String) ((HashMap<String, Object>) arrProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_EXPERIENCE)) {
                    boolean dataAvailable = false;
                    // company may be a list or a single map. Each entry becomes one value string
                    // and one title string, with employer, title, dates and roles joined by the
                    // separator in that order. Dates read "5 - 9" for start 5 and end 9, "5 - "
                    // without an end, and "NULL" without a start.
                    if (((HashMap<String, Object>) arrProfile.get(i)).get("company") != null
                            && ((HashMap<String, Object>) arrProfile.get(i)).get("company") instanceof ArrayList) {
                        ArrayList<Object> alCompany = (ArrayList<Object>) ((HashMap<String, Object>) arrProfile.get(i)).get("company");

                        if (alCompany != null) {
                            for (int j = 0; j < alCompany.size(); j++) {
                                sbf = new StringBuffer();
                                StringBuffer sbfTitle = new StringBuffer();
                                if ((String) (((HashMap<String, Object>) alCompany.get(j)).get("name")) != null) {
                                    sbfTitle.append("Employer ");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (((HashMap<String, Object>) alCompany.get(j))
                                            .get("name")));
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    sbfTitle.append("Employer ");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                if ((String) (((HashMap<String, Object>) alCompany.get(j)).get("title")) != null) {
                                    sbfTitle.append("Title");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (((HashMap<String, Object>) alCompany.get(j)).get("title")));
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    sbfTitle.append("Title");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                if ((String) (((HashMap<String, Object>) alCompany.get(j)).get("start_year")) != null) {
                                    sbfTitle.append("Dates");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (((HashMap<String, Object>) alCompany.get(j)).get("start_year")));
                                    sbf.append(" - ");
                                    if ((String) (((HashMap<String, Object>) alCompany.get(j)).get("end_year")) != null) {
                                        sbf.append((String) (((HashMap<String, Object>) alCompany.get(j)).get("end_year")));
                                        sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    } else {
                                        sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    }
                                }
                                else
                                {
                                    sbfTitle.append("Dates");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                }
                                if ((String) (((HashMap<String, Object>) alCompany.get(j)).get("description")) != null) {
                                    sbfTitle.append("Roles and Responsibilities");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (((HashMap<String, Object>) alCompany.get(j)).get("description")));
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    sbfTitle.append("Roles and Responsibilities");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                // Keys are numbered by position, giving experienceValueN for
                                // values and educationTitleN for their titles.
                                keyValue = new KeyValue("experienceValue" + j,
                                        Utility.decodeTags(sbf.toString()));
								ueiBdo.experienceVector.add(keyValue);
                                keyValue = new KeyValue("educationTitle" + j,
                                        sbfTitle.toString());
								ueiBdo.titleExperienceVector.add(keyValue);
                                dataAvailable = true;
                            }
                        }
                    } else {
                        // A single company map is numbered 0, like the first list entry.
                        if (((HashMap<String, Object>) arrProfile.get(i)).get("company") != null
                                && ((HashMap<String, Object>) arrProfile.get(i)).get("company") instanceof HashMap) {
                            HashMap<String, Object> hmCompany = (HashMap<String, Object>) ((HashMap<String, Object>) arrProfile
                                    .get(i)).get("company");
                            if (hmCompany != null) {
                                sbf = new StringBuffer();
                                StringBuffer sbfTitle = new StringBuffer();
                                if ((String) (hmCompany.get("name")) != null) {
                                    sbfTitle.append("Employer ");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (hmCompany.get("name")));
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    sbfTitle.append("Employer ");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                if ((String) (hmCompany.get("title")) != null) {
                                    sbfTitle.append("Title");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (hmCompany.get("title")));
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    sbfTitle.append("Title");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                if ((String) (hmCompany.get("start_year")) != null) {
                                    sbfTitle.append("Dates");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (hmCompany.get("start_year")));
                                    sbf.append(" - ");
                                    if ((String) (hmCompany.get("end_year")) != null) {
                                        sbf.append((String) (hmCompany.get("end_year")));
                                        sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    } else {
                                        sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    }
                                } else {
                                    sbfTitle.append("Dates");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                if ((String) (hmCompany.get("description")) != null) {
                                    sbfTitle.append("Roles and Responsibilities");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (hmCompany.get("description")));
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    sbfTitle.append("Roles and Responsibilities");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                keyValue = new KeyValue("experienceValue0",
                                        Utility.decodeTags(sbf.toString()));
								ueiBdo.experienceVector.add(keyValue);
                                keyValue = new KeyValue("educationTitle0",
                                        sbfTitle.toString());
								ueiBdo.titleExperienceVector.add(keyValue);
                                dataAvailable = true;
                            }
                        }
                    }
                    if (dataAvailable) {
                        strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get("label");
                        keyValue = new KeyValue(Constants.PROFILE_SECTION_EXPERIENCE, strValue);
						ueiBdo.colleagueInfoGroupsVector.add(keyValue);
                    }
                } else if (((String) ((HashMap<String, Object>) arrProfile.get(i)).get("key"))
                        .equals(Constants.PROFILE_SECTION_EDUCATION)) {
                    boolean dataAvailable = false;
                    // Education uses the same layout with name, degree and dates. Here a missing
                    // end year writes "NULL" after the dash instead of leaving it empty.
                    if (((HashMap<String, Object>) arrProfile.get(i)).get("school") != null
                            && ((HashMap<String, Object>) arrProfile.get(i)).get("school") instanceof ArrayList) {
                        ArrayList<Object> alCompany = (ArrayList<Object>) ((HashMap<String, Object>) arrProfile.get(i)).get("school");

                        if (alCompany != null) {
                            for (int j = 0; j < alCompany.size(); j++) {
                                sbf = new StringBuffer();
                                StringBuffer sbfTitle = new StringBuffer();
                                if ((String) (((HashMap<String, Object>) alCompany.get(j))
                                        .get("name")) != null) {
                                    sbfTitle.append("School/College ");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (((HashMap<String, Object>) alCompany.get(j))
                                            .get("name")));
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    sbfTitle.append("School/College ");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                if ((String) (((HashMap<String, Object>) alCompany.get(j))
                                        .get("degree")) != null) {
                                    sbfTitle.append("Degree/Diploma");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (((HashMap<String, Object>) alCompany.get(j))
                                            .get("degree")));
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    sbfTitle.append("Degree/Diploma");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }

                                if ((String) (((HashMap<String, Object>) alCompany.get(j))
                                        .get("start_year")) != null) {
                                    sbfTitle.append("Dates");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (((HashMap<String, Object>) alCompany.get(j))
                                            .get("start_year")));
                                    sbf.append(" - ");
                                    if ((String) (((HashMap<String, Object>) alCompany.get(j))
                                            .get("end_year")) != null) {
                                        sbf.append((String) (((HashMap<String, Object>) alCompany.get(j))
                                                .get("end_year")));
                                        sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    } else {
                                        sbf.append("NULL");
                                        sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    }

                                } else {
                                    sbfTitle.append("Dates");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }

                                keyValue = new KeyValue("educationValue" + j,
                                        Utility.decodeTags(sbf.toString()));
								ueiBdo.educationVector.add(keyValue);
                                keyValue = new KeyValue("educationTitle" + j,
                                        sbfTitle.toString());
								ueiBdo.titleEducationVector.add(keyValue);
                                dataAvailable = true;
                            }
                        }
                    } else {
                        if (((HashMap<String, Object>) arrProfile.get(i)).get("school") != null
                                && ((HashMap<String, Object>) arrProfile.get(i)).get("school") instanceof HashMap) {
                            HashMap<String, Object> hmCompany = (HashMap<String, Object>) ((HashMap<String, Object>) arrProfile
                                    .get(i)).get("school");
                            if (hmCompany != null) {
                                sbf = new StringBuffer();
                                StringBuffer sbfTitle = new StringBuffer();
                                if ((String) (hmCompany.get("name")) != null) {
                                    sbfTitle.append("School/College ").toString();
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                    sbf.append((String) (hmCompany.get("name"))).toString();
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                } else {
                                    sbfTitle.append("School/College ").toString();
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                    sbf.append("NULL").toString();
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                }
                                if ((String) (hmCompany.get("degree")) != null) {
                                    sbfTitle.append("Degree/Diploma").toString();
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                    sbf.append((String) (hmCompany.get("degree"))).toString();
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                } else {
                                    sbfTitle.append("Degree/Diploma").toString();
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                    sbf.append("NULL").toString();
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                }
                                if ((String) (hmCompany.get("start_year")) != null) {
                                    sbfTitle.append("Dates").toString();
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                    sbf.append((String) (hmCompany.get("start_year"))).toString();
                                    // In the single-map form the years are joined with "-" without
                                    // spaces, so start 5 and end 9 give "5-9".
                                    sbf.append("-").toString();
                                    if ((String) (hmCompany.get("end_year")) != null) {
                                        sbf.append((String) (hmCompany.get("end_year")));
                                        sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    } else {
                                        sbf.append("NULL").toString();
                                        sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                    }

                                } else {
                                    sbfTitle.append("Dates").toString();
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                    sbf.append("NULL").toString();
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                }
                                keyValue = new KeyValue("educationValue0",
                                        Utility.decodeTags(sbf.toString()));
								ueiBdo.educationVector.add(keyValue);
                                keyValue = new KeyValue("educationTitle0",
                                        sbfTitle.toString());
								ueiBdo.titleEducationVector.add(keyValue);
                                dataAvailable = true;
                            }
                        }
                    }

                    if (dataAvailable) {
                        strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get("label");
                        keyValue = new KeyValue(Constants.PROFILE_SECTION_EDUCATION, strValue);
						ueiBdo.colleagueInfoGroupsVector.add(keyValue);
                    }
                } else if (((String) ((HashMap<String, Object>) arrProfile.get(i)).get("key"))
                        .equals(Constants.PROFILE_SECTION_PERSONAL_DETAILS)) {
                    boolean dataAvailable = false;
                    // Personal details map each known key to a decoded value with a fixed English
                    // title, in the order they are checked.
                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_DOB);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_DOB));
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB, subStrValue);
						ueiBdo.personalDetailsVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB, "Date of Birth ");
						ueiBdo.titlePersonalDetailsVector.add(keyValue);
                        dataAvailable = true;
                    }

                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_GENDER);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_GENDER));
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_GENDER, subStrValue);
						ueiBdo.personalDetailsVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_GENDER, "Gender");
						ueiBdo.titlePersonalDetailsVector.add(keyValue);
                        dataAvailable = true;
                    }

                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS));
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS, subStrValue);
						ueiBdo.personalDetailsVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS, "Relationship Status");
						ueiBdo.titlePersonalDetailsVector.add(keyValue);
                        dataAvailable = true;
                    }

                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get
                                (Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER));
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER, subStrValue);
						ueiBdo.personalDetailsVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER,
                                "Significant Other");
						ueiBdo.titlePersonalDetailsVector.add(keyValue);
                        dataAvailable = true;
                    }
                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get
                                (Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB));
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB, subStrValue);
						ueiBdo.personalDetailsVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB, "Significant Other DOB");
						ueiBdo.titlePersonalDetailsVector.add(keyValue);
                        dataAvailable = true;
                    }

                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_KIDS);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_KIDS));
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_KIDS, subStrValue);
						ueiBdo.personalDetailsVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_KIDS, "Kids");
						ueiBdo.titlePersonalDetailsVector.add(keyValue);
                        dataAvailable = true;
                    }
                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_ADRESS);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get
                                (Constants.PROFILE_PERSONAL_DETAILS_ADRESS));
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS, subStrValue);
						ueiBdo.personalDetailsVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS, "Address Known");
						ueiBdo.titlePersonalDetailsVector.add(keyValue);
                        dataAvailable = true;
                    }

                    strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES);
                    if (strValue != null) {
                        subStrValue = Utility.decodeTags((String) ((HashMap<String, Object>) arrProfile.get(i)).get
                                (Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES));
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES, subStrValue);
						ueiBdo.personalDetailsVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES, "Languages Known");
						ueiBdo.titlePersonalDetailsVector.add(keyValue);
                        dataAvailable = true;
                    }

                    if (dataAvailable) {
                        strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get("label");
                        keyValue = new KeyValue(Constants.PROFILE_SECTION_PERSONAL_DETAILS, strValue);
						ueiBdo.colleagueInfoGroupsVector.add(keyValue);
                    }
                }
            }
        } else {
            // Without full_profile, the overview, about-me, experience, education and
            // personal-details vectors are rebuilt from fields already on the object and from the
            // experience and education keys. Headers get fixed English labels instead of server
            // labels. The additional-info and bio vectors are left as they were.
            boolean dataAvailable = false;
			ueiBdo.colleagueInfoGroupsVector.clear();
            //overview section
			ueiBdo.overviewVector.clear();
			ueiBdo.titleOverviewVector.clear();
            // Emails were rebuilt above from email_addresses, so this reflects the map just
            // merged.
            if (ueiBdo.email != null && ueiBdo.email.size() > 0) {
                for (int val = 0; val < ueiBdo.email.size(); val++) {
                    subStrValue = ueiBdo.email.get(val).emailId;
                    if (ueiBdo.email.get(val).emailType.equalsIgnoreCase("WORK")) {
                        if (subStrValue != null && subStrValue.length() > 0) {
                            keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL, Utility.decodeTags(subStrValue));
							ueiBdo.overviewVector.add(keyValue);
                            keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL, "Email");
							ueiBdo.titleOverviewVector.add(keyValue);
                            dataAvailable = true;
                        }
                        // only the first work address is considered
                        break;
                    }
                }
            }
            // emailId is listed as its own overview entry, even when it matches the work email
            // already shown.
            subStrValue = ueiBdo.emailId;
            if (subStrValue != null && subStrValue.length() > 0) {
                keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL, Utility.decodeTags(ueiBdo.emailId));
                if (keyValue.toString().contains("@no-email.mangoapps.com")) {
                    keyValue.value = "No Email Address";
                }
				ueiBdo.overviewVector.add(keyValue);
                keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL, "Email");
				ueiBdo.titleOverviewVector.add(keyValue);
                dataAvailable = true;
            }
            // Every WORK landline and every MOBILE_WORK number is listed in phone order; home
            // numbers are not shown.
            if (ueiBdo.phone != null && ueiBdo.phone.size() > 0) {
                for (int val = 0; val < ueiBdo.phone.size(); val++) {
                    subStrValue = ueiBdo.phone.get(val).phoneNumber;
                    subStrLabel = ueiBdo.phone.get(val).phoneType;
                    if (subStrLabel.equalsIgnoreCase("WORK") && subStrValue != null && subStrValue.length() > 0) {
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER, Utility.decodeTags(subStrValue));
						ueiBdo.overviewVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER, "Work Phone");
						ueiBdo.titleOverviewVector.add(keyValue);
                        dataAvailable = true;
                    }
                    if (subStrLabel.equalsIgnoreCase("MOBILE_WORK") && subStrValue != null && subStrValue.length() > 0) {
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, Utility.decodeTags(subStrValue));
						ueiBdo.overviewVector.add(keyValue);
                        keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, "Mobile");
						ueiBdo.titleOverviewVector.add(keyValue);
                        dataAvailable = true;
                    }
                }
            }
            // only the first fax number is considered
            if (ueiBdo.fax != null && ueiBdo.fax.size() > 0) {
                subStrValue = ueiBdo.fax.get(0).faxNumber;
                subStrLabel = ueiBdo.fax.get(0).faxType;
                // The first fax is shown only when its type is WORK.
                if (subStrLabel.equalsIgnoreCase("WORK") && subStrValue != null && subStrValue.length() > 0) {
                    keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, Utility.decodeTags(subStrValue));
					ueiBdo.overviewVector.add(keyValue);
                    keyValue = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, "Fax");
					ueiBdo.titleOverviewVector.add(keyValue);
                    dataAvailable = true;
                }
            }
            if (dataAvailable) {
                keyValue = new KeyValue(Constants.PROFILE_SECTION_OVERVIEW, "Overview");
				ueiBdo.colleagueInfoGroupsVector.add(keyValue);
            }
            dataAvailable = false;
            //about me section
			ueiBdo.aboutMeVector.clear();
			ueiBdo.titleAboutMeVector.clear();
            // About Me is built from aka and expertise only, each shown when non-empty.
            if (ueiBdo.aka != null && ueiBdo.aka.length() > 0) {
                keyValue = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS, Utility.decodeTags(ueiBdo.aka));
				ueiBdo.aboutMeVector.add(keyValue);
                keyValue = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS, "Also Known As");
				ueiBdo.titleAboutMeVector.add(keyValue);
                dataAvailable = true;
            }
            if (ueiBdo.expertise != null && ueiBdo.expertise.length() > 0) {
                keyValue = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE, Utility.decodeTags(ueiBdo.expertise));
				ueiBdo.aboutMeVector.add(keyValue);
                keyValue = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE, "Expertise");
				ueiBdo.titleAboutMeVector.add(keyValue);
                dataAvailable = true;
            }

            if (dataAvailable) {
                keyValue = new KeyValue(Constants.PROFILE_SECTION_ABOUT_ME, "About Me");
				ueiBdo.colleagueInfoGroupsVector.add(keyValue);
            }
            dataAvailable = false;
            //Experience section

			ueiBdo.experienceVector.clear();
			ueiBdo.titleExperienceVector.clear();

            // experience must be a map. Its company entries are laid out as in the profile
            // section, but here roles come before dates.
            if(userdetails.containsKey("experience")) {
                if(userdetails.get("experience") != null){
                    HashMap<String,Object> hmCommpany = (HashMap<String,Object>)userdetails.get("experience");

                if(hmCommpany.containsKey("company")) {
                    if (hmCommpany.get("company") != null
                            && hmCommpany.get("company") instanceof ArrayList) {
                        ArrayList<Object> alCompany = (ArrayList<Object>) hmCommpany.get("company");

                        if (alCompany != null) {
                            for (int j = 0; j < alCompany.size(); j++) {
                                sbf = new StringBuffer();
                                StringBuffer sbfTitle = new StringBuffer();
                                HashMap<String, Object> hmCompanyNew = (HashMap<String, Object>) alCompany.get(j);
                                if (hmCompanyNew.get("name") != null) {
                                    sbfTitle.append("Employer ");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (hmCompanyNew.get("name")));
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    sbfTitle.append("Employer ");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                if (hmCompanyNew.get("title") != null) {
                                    sbfTitle.append("Title");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (hmCompanyNew.get("title")));
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    sbfTitle.append("Title");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                if (hmCompanyNew.get("description") != null) {
                                    sbfTitle.append("Roles and Responsibilities");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (hmCompanyNew.get("description")));
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    sbfTitle.append("Roles and Responsibilities");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                if (hmCompanyNew.get("start_year") != null) {
                                    sbfTitle.append("Dates");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (hmCompanyNew.get("start_year")));
                                    sbf.append(" - ");
                                    if (hmCompanyNew.get("end_year") != null) {
                                        sbf.append((String) (hmCompanyNew.get("end_year")));
                                        sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    } else {
                                        sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    }
                                } else {
                                    sbfTitle.append("Dates");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                keyValue = new KeyValue("experienceValue" + j,
                                        Utility.decodeTags(sbf.toString()));
								ueiBdo.experienceVector.add(keyValue);
                                keyValue = new KeyValue("educationTitle" + j,
                                        sbfTitle.toString());
								ueiBdo.titleExperienceVector.add(keyValue);
                                dataAvailable = true;
                            }
                        }
                    } else {
                        // Anything under company that is not a list is cast to a map; another type
                        // throws ClassCastException.
                        sbf = new StringBuffer();
                        StringBuffer sbfTitle = new StringBuffer();
						HashMap<String, Object> hmCompany = (HashMap<String, Object>) hmCommpany.get("company");
                        if (hmCompany != null) {
                            if (hmCompany.get("name") != null) {
                                sbfTitle.append("Employer ");
                                sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                sbf.append((String) (hmCompany.get("name")));
                                sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            } else {
                                sbfTitle.append("Employer ");
                                sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                sbf.append("NULL");
                                sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            }
                            if (hmCompany.get("title") != null) {
                                sbfTitle.append("Title");
                                sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                sbf.append((String) (hmCompany.get("title")));
                                sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            } else {
                                sbfTitle.append("Title");
                                sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                sbf.append("NULL");
                                sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            }
                            if (hmCompany.get("description") != null) {
                                sbfTitle.append("Roles and Responsibilities");
                                sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                sbf.append((String) (hmCompany.get("description")));
                                sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            } else {
                                sbfTitle.append("Roles and Responsibilities");
                                sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                sbf.append("NULL");
                                sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            }
                            if (hmCompany.get("start_year") != null) {
                                sbfTitle.append("Dates");
                                sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                sbf.append((String) (hmCompany.get("start_year")));
                                sbf.append(" - ");
                                if (hmCompany.get("end_year") != null) {
                                    sbf.append((String) (hmCompany.get("end_year")));
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                            } else {
                                sbfTitle.append("Dates");
                                sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                sbf.append("NULL");
                                sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            }
                            keyValue = new KeyValue("experienceValue0",
                                    Utility.decodeTags(sbf.toString()));
							ueiBdo.experienceVector.add(keyValue);
                            keyValue = new KeyValue("educationTitle0",
                                    sbfTitle.toString());
							ueiBdo.titleExperienceVector.add(keyValue);
                            dataAvailable = true;
                        }
                    }
                }
            }
            }
            if (dataAvailable) {
                keyValue = new KeyValue(Constants.PROFILE_SECTION_EXPERIENCE, "Experience");
				ueiBdo.colleagueInfoGroupsVector.add(keyValue);
            }
            dataAvailable = false;
            //Education section

			ueiBdo.educationVector.clear();
			ueiBdo.titleEducationVector.clear();
            // School entries produce name, degree and dates. A missing end leaves "start - ", as
            // in experience.
            if(userdetails.containsKey("education")) {
                if(userdetails.get("education") != null) {
                    HashMap<String, Object> hmCommpany = (HashMap<String, Object>) userdetails.get("education");

                    if(hmCommpany.containsKey("school")) {
                        if (hmCommpany.get("school") != null
                                && hmCommpany.get("school") instanceof ArrayList) {
                            ArrayList<Object> alCompany = (ArrayList<Object>) hmCommpany.get("school");

                        if (alCompany != null) {
                            for (int j = 0; j < alCompany.size(); j++) {
                                StringBuffer sbfTitle = new StringBuffer();
                                sbf = new StringBuffer();
                                HashMap<String, Object> hmCompanyNew = (HashMap<String, Object>) alCompany.get(j);
                                if (hmCompanyNew.get("name") != null) {
                                    sbfTitle.append("School/College   ");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (hmCompanyNew.get("name")));
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    sbfTitle.append("School/College   ");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                if (hmCompanyNew.get("degree") != null) {
                                    sbfTitle.append("Degree/Diploma");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (hmCompanyNew.get("degree")));
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    sbfTitle.append("Degree/Diploma");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }

                                if (hmCompanyNew.get("start_year") != null) {
                                    sbfTitle.append("Dates");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append((String) (hmCompanyNew.get("start_year")));
                                    sbf.append(" - ");
                                    if (hmCompanyNew.get("end_year") != null) {
                                        sbf.append((String) (hmCompanyNew.get("end_year")));
                                        sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    } else {
                                        sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    }

                                } else {
                                    sbfTitle.append("Dates");
                                    sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    sbf.append("NULL");
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }

                                keyValue = new KeyValue("educationValue" + j,
                                        Utility.decodeTags(sbf.toString()));
								ueiBdo.educationVector.add(keyValue);
                                keyValue = new KeyValue("educationTitle" + j,
                                        sbfTitle.toString());
								ueiBdo.titleEducationVector.add(keyValue);
                                dataAvailable = true;
                            }
                        }
                    } else {
                        sbf = new StringBuffer();
                        StringBuffer sbfTitle = new StringBuffer();
						HashMap<String, Object> hmCompany = (HashMap<String, Object>) hmCommpany.get("school");
                        if (hmCompany != null) {
                            if (hmCompany.get("name") != null) {
                                sbfTitle.append("School/College  ").toString();
                                sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                sbf.append((String) (hmCompany.get("name"))).toString();
                                sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                            } else {
                                sbfTitle.append("School/College  ").toString();
                                sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                sbf.append("NULL").toString();
                                sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                            }
                            if (hmCompany.get("degree") != null) {
                                sbfTitle.append("Degree/Diploma").toString();
                                sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                sbf.append((String) (hmCompany.get("degree"))).toString();
                                sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                            } else {
                                sbfTitle.append("Degree/Diploma").toString();
                                sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                sbf.append("NULL").toString();
                                sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                            }
                            if (hmCompany.get("start_year") != null) {
                                sbfTitle.append("Dates").toString();
                                sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                sbf.append((String) (hmCompany.get("start_year")));
                                sbf.append(" - ").toString();
                                if (hmCompany.get("end_year") != null) {
                                    sbf.append((String) (hmCompany.get("end_year"))).toString();
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                } else {
                                    sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                }

                            } else {
                                sbfTitle.append("Dates").toString();
                                sbfTitle.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                                sbf.append("NULL").toString();
                                sbf.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString();
                            }
                            keyValue = new KeyValue("educationValue0",
                                    Utility.decodeTags(sbf.toString()));
							ueiBdo.educationVector.add(keyValue);
                            keyValue = new KeyValue("educationTitle0",
                                    sbfTitle.toString());
							ueiBdo.titleEducationVector.add(keyValue);
                            dataAvailable = true;
                        }
                    }
                }
            }
            }
            if (dataAvailable) {
                keyValue = new KeyValue(Constants.PROFILE_SECTION_EDUCATION, "Education");
				ueiBdo.colleagueInfoGroupsVector.add(keyValue);
            }
            dataAvailable = false;
            //Personal details section
			ueiBdo.personalDetailsVector.clear();
			ueiBdo.titlePersonalDetailsVector.clear();
            if (ueiBdo.birthdate != null && ueiBdo.birthdate.length() > 0) {
                keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB, Utility.decodeTags(ueiBdo.birthdate));
				ueiBdo.personalDetailsVector.add(keyValue);
                keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB, "Date of Birth ");
				ueiBdo.titlePersonalDetailsVector.add(keyValue);
                dataAvailable = true;
            }
            // significant_other is shown under the spouse-DOB key with that section's title.
            if (userdetails.containsKey("significant_other") &&
                    userdetails.get("significant_other") != null) {
                subStrValue = (String) userdetails.get("significant_other");
                keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB, Utility.decodeTags(subStrValue));
				ueiBdo.personalDetailsVector.add(keyValue);
                keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB, "Significant Other DOB");
				ueiBdo.titlePersonalDetailsVector.add(keyValue);
                dataAvailable = true;
            }
            // only the first address is considered
            if (ueiBdo.address != null && ueiBdo.address.size() > 0) {
                subStrValue = ueiBdo.address.get(0).address;
                subStrLabel = ueiBdo.address.get(0).addressType;
                // The entry shows only when that first address is WORK. Because the home address
                // is added before the work address above, a user with both shows no address here.
                if (subStrLabel.equalsIgnoreCase("WORK") && subStrValue != null && subStrValue.length() > 0) {
                    keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS, Utility.decodeTags(subStrValue));
					ueiBdo.personalDetailsVector.add(keyValue);
                    keyValue = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS, "Address Known");
					ueiBdo.titlePersonalDetailsVector.add(keyValue);
                    dataAvailable = true;
                }
            }

            if (dataAvailable) {
                keyValue = new KeyValue(Constants.PROFILE_SECTION_PERSONAL_DETAILS, "Personal Details");
				ueiBdo.colleagueInfoGroupsVector.add(keyValue);
            }
        }
        // The mention is registered once, when both names are non-empty and userMentionTags lacks
        // it.
        if (ueiBdo.userMentionName != null && ueiBdo.userHumanMentionName != null && ueiBdo.userMentionName.length() > 0 && ueiBdo.userHumanMentionName.length() > 0) {
            if (Cache.userMentionTags != null
                    && !Cache.userMentionTags
                    .contains(ueiBdo.userMentionName)) {
                UiUtility.addMentionToTable(ueiBdo.userMentionName,
                        ueiBdo.userHumanMentionName, ueiBdo.id, true);
            }
        }

        // Set on every merge that gets past the type N return.
        ueiBdo.officeCardRequestSent=2;
        return ueiBdo;
    }
	// Merges the logged-in user's own profile map into colleague and returns it, or returns null
	// for a null colleague. It leaves presence alone and has no early return for type N. It
	// rebuilds the display vectors the same way as mergeColleagueModel. On every call it also sets
	// Engage.myFullName and stores the name, email, about-me, photo URL, work mobile and
	// permissions in preferences.
	public static EngageUser mergeSelfColleague(HashMap _colleague_map,String _profile_url,EngageUser colleague,Context context){
		if(colleague == null)
			return colleague;
		
		Log.d("Cache","mergeSelfColleague() :: "+_colleague_map);

		String userName = Utility.decodeTags((String)_colleague_map.get("name"));

		// The id arrives as an Integer; a missing id becomes the text "null".
		String colleague_id = ""+(Integer)_colleague_map.get("id");

		// Concatenation means this value is never null; a missing photo becomes "null".
		String colleague_profile_milestone = ""+(String)_colleague_map.get("photo");
		String colleague_emailid = Utility.decodeUnicode((String)_colleague_map.get("email"));
		
		String user_type = (String)_colleague_map.get("user_type");
		String employee_id = "";
		// employee_id stays empty unless the key is present with a non-null value.
		if(_colleague_map.containsKey("employee_id") && _colleague_map.get("employee_id") != null)
		{
			employee_id = (String)_colleague_map.get("employee_id");
		}
		
		// Admin is granted only for the logged-in id with type S, never cleared.
		if(user_type != null && Engage.felixId.equalsIgnoreCase(colleague.id) && user_type.equalsIgnoreCase("S")){
			Engage.isAdmin = true;
		}
		
		String user_mention_name = Utility.decodeUnicode((String)_colleague_map.get("user_mention"));
		String human_mention_name = Utility.decodeUnicode((String)_colleague_map.get("human_mention"));
		
		if(human_mention_name == null || human_mention_name.equals("null"))
			human_mention_name = user_mention_name;
		
		String aka = Utility.decodeUnicode((String)_colleague_map.get("aka"));
		
		// A missing following_me counts as "true" and a missing is_following as "false"; both
		// later become Y or N.
		String followingMe = _colleague_map.containsKey("following_me") ? ((String)_colleague_map.get("following_me")) : "true";
		String iAmFollowing = _colleague_map.containsKey("is_following") ? ((String)_colleague_map.get("is_following")) : "false";
		String platform =  _colleague_map.containsKey("platform") ? ((String)_colleague_map.get("platform")) : "";
		// Counts arrive as Integers and become text, and a missing key gives an empty string.
		String followers =  _colleague_map.containsKey("followers") ? (""+(Integer)_colleague_map.get("followers")) : "";
		String following =  _colleague_map.containsKey("following") ? (""+(Integer)_colleague_map.get("following")) : "";

		String expertise = _colleague_map.containsKey("expertise") ? Utility.decodeUnicode((String)_colleague_map.get("expertise")) : "";

		String dob = _colleague_map.containsKey("dob") ? ((String)_colleague_map.get("dob")) : "";
		ArrayList<Map<String, Object>> phoneNumberList = null;
		ArrayList<Map<String, Object>> emailAddressList = null;
		// Both lists are read from nested maps, and a non-map container throws ClassCastException.
		if(_colleague_map.containsKey("phone_numbers"))
			phoneNumberList =  (ArrayList<Map<String,Object>>)((HashMap<String,Object>) _colleague_map.get("phone_numbers")).get("phone_number");

		if(_colleague_map.containsKey("email_addresses"))
			emailAddressList =  (ArrayList<Map<String,Object>>)((HashMap<String,Object>) _colleague_map.get("email_addresses")).get("email_address"); 

		// Concatenation turns a null address value into "null", which the checks below reject.
		String home_address = "";
		if(_colleague_map.containsKey("home_address"))
			home_address = ""+_colleague_map.get("home_address");

		String work_Address = "";
		if(_colleague_map.containsKey("work_address"))
			work_Address = ""+_colleague_map.get("work_address");

		// Address ::	
		if(colleague.address == null)
			colleague.address=new Vector<>();
		else 
			colleague.address.clear();

		// Home is added before work, and the list is rebuilt on every call.
		if(home_address!=null && home_address.length() != 0 && !home_address.equalsIgnoreCase("null")){
			Address address = new Address(Utility.decodeUnicode(home_address),"HOME");
			colleague.address.add(address);
		}

		if(work_Address!=null && work_Address.length() != 0 && !work_Address.equalsIgnoreCase("null")){
			Address address = new Address(Utility.decodeUnicode(work_Address),"WORK");
			colleague.address.add(address);
		}

		String colleague_nd = (String)_colleague_map.get("ND");
		String aboutMe = "";
		if(_colleague_map.containsKey("about_me"))
			aboutMe = Utility.decodeUnicode((String)_colleague_map.get("about_me"));

		String title = "";
		if(_colleague_map.containsKey("title"))
			title = Utility.decodeUnicode((String)_colleague_map.get("title"));

		String mobileNumber = "";

		if(null != platform){
			platform = Utility.getActivePlatform(platform);
		}
		
		// Phones and faxes are replaced only when phone_numbers is present.
		if(phoneNumberList != null){
			if(colleague.phone == null)
				colleague.phone = new Vector<Phone>();
			else 
				colleague.phone.clear();

			if(colleague.fax == null)
				colleague.fax = new Vector<Fax>();
			else 
				colleague.fax.clear();

			Phone phone = null;
			Fax fax = null;
			for(int i =0;i<phoneNumberList.size();i++){
				String workPhone = (String)((HashMap<String, Object>)phoneNumberList.get(i)).get("landline_number");
				String mobile = (String)((HashMap<String, Object>)phoneNumberList.get(i)).get("mobile_number");
				String phoneType = (String)((HashMap<String, Object>)phoneNumberList.get(i)).get("location");
				String faxNumber = (String)((HashMap<String, Object>)phoneNumberList.get(i)).get("fax");
				phone = new Phone(workPhone,phoneType);
				colleague.phone.add(phone);
				// mobileNumber keeps the mobile of the last WORK entry and is stored in
				// preferences at the end; a null location throws here.
				if(phoneType.equalsIgnoreCase("WORK")){
					phone = new Phone(mobile,"MOBILE_WORK");
					mobileNumber = mobile;
				}
				else
					phone = new Phone(mobile,"MOBILE_HOME");
				colleague.phone.add(phone);
				// A fax is added only for non-blank text and keeps the entry's location.
				if(faxNumber != null && faxNumber.trim().length() > 0){
					fax = new Fax(faxNumber,phoneType);
					colleague.fax.add(fax);
				}
			}
		}

		if(colleague.email==null)
			colleague.email=new Vector<>();
		else 
			colleague.email.clear();

		if(emailAddressList != null){
			for(int i =0;i<emailAddressList.size();i++){
				String emailAddress = ""+((HashMap<String, Object>)emailAddressList.get(i)).get("address");
				String emailType = ""+((HashMap<String, Object>)emailAddressList.get(i)).get("location");
				// A missing address arrives as "null" and is replaced by an empty string.
				if(emailAddress != null && emailAddress.length() != 0 && emailAddress.equalsIgnoreCase("null")){
					emailAddress = "";
				}
				EmailAddress emailAdd = new EmailAddress(Utility.decodeUnicode(emailAddress),emailType);
				colleague.email.add(emailAdd);
			}
		}
			
		colleague.emailId = colleague_emailid;
		colleague.employeeId = employee_id;

		// Since the photo text is never null, the logged-in id always takes image_url instead, and
		// a missing image_url gives "null".
		if(colleague_profile_milestone != null)
		{
			if(colleague_id.equals(Engage.felixId))
				colleague_profile_milestone = ""+(String)_colleague_map.get("image_url");
		}
		
		if(colleague_profile_milestone != null){
			String TempPhotoUrl = Utility.convertToHDImage(colleague_profile_milestone);
			// The loaded image is dropped only when the upgraded URL differs from the current one.
			if(!TempPhotoUrl.equals(colleague.imageUrl)){
				colleague.imageUrl = TempPhotoUrl;
				colleague.profileImage = null;
			}
		}
		colleague.platform = platform;
		colleague.followerCount = followers + " Followers, ";
		colleague.followingCount = following + " Following ";
		colleague.aka = aka;
		if(_colleague_map.get("OI") != null)
			colleague.conversationId = (String)_colleague_map.get("OI");
		// Only the exact text "true" yields Y.
		colleague.IAmFollowing = iAmFollowing.equals("true") ? "Y" : "N" ;
		colleague.contactId = colleague_nd;
		colleague.aboutMe = aboutMe;
		colleague.followingMe = followingMe.equals("true") ? "Y" : "N" ;
		colleague.title = title;
		colleague.expertise = expertise;
		colleague.isDetailsAvailable = true;
		colleague.name = userName;
		colleague.id = colleague_id;
		// Reads user_type again, giving the same value as above.
		colleague.userType = (String)_colleague_map.get("user_type"); 		
		colleague.userMentionName = "@"+user_mention_name;
		colleague.userHumanMentionName = human_mention_name;
				
		// A blank dob leaves the earlier birthdate in place.
		if(dob != null && dob.trim().length() != 0)
			colleague.birthdate = dob;

		// The map flag counts only when there is no imageUrl; a URL recomputes it below.
		if(_colleague_map.containsKey("has_default_photo"))
			colleague.hasDefaultPhoto = (""+_colleague_map.get("has_default_photo")).equalsIgnoreCase("true")?true:false;
		
		// The same three-way active_at rule as elsewhere: a parsed value, 0 for a missing key, or
		// -1 for "null".
		if(_colleague_map.containsKey("active_at") && !(""+_colleague_map.get("active_at")).equals("null")) {
			colleague.activeAt = Long.parseLong(""+_colleague_map.get("active_at"));
		} else if(!_colleague_map.containsKey("active_at")) {
			colleague.activeAt = 	0L;
		} else {
			colleague.activeAt = -1;
		}
		if(colleague.imageUrl != null && colleague.imageUrl.length() > 0)
			colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);
		if(_colleague_map.get("custom_status") != null)
			colleague.customStatus = ""+_colleague_map.get("custom_status");
		else
			colleague.customStatus = "";
		
		// Level values that are missing or empty become "0".
		HashMap<String, Object> levelBadgesMap = (HashMap<String, Object>) _colleague_map.get("level_badges");
		if(levelBadgesMap != null){
			String currentLevel = (String) levelBadgesMap.get("current_level");
			String currentPoints = (String) levelBadgesMap.get("current_points");
			String totalPoints = (String) levelBadgesMap.get("total_points");
			String pointsToClearNextLevel = (String) levelBadgesMap.get("points_to_clear_next_level");
			boolean isLastlevel =  (""+levelBadgesMap.get("last_level")).equalsIgnoreCase("true") ? true : false;
			colleague.currentLevel = currentLevel == null || currentLevel.isEmpty() ? "0" : currentLevel;
			colleague.currentPoints = currentPoints == null || currentPoints.isEmpty() ? "0" : currentPoints;
			colleague.TotalPoints = totalPoints == null || totalPoints.isEmpty() ? "0" : totalPoints;
			colleague.pointsToClearNextLevel = pointsToClearNextLevel == null || pointsToClearNextLevel.isEmpty() ? "0" : pointsToClearNextLevel;
			colleague.isLastLevel = isLastlevel;

			HashMap<String, Object> badgesMap = (HashMap<String, Object>) levelBadgesMap.get("badges");
			if(badgesMap != null){
				// A single badge map replaces the badges with at most one complete entry; an
				// incomplete one leaves the list empty.
				if(badgesMap.get("badge") != null && badgesMap.get("badge") instanceof HashMap){
					HashMap<String, Object> badgeMap = (HashMap<String, Object>) badgesMap.get("badge");
					if(colleague.badges != null)
						colleague.badges.clear();
					else
						colleague.badges = new Vector<Badge>();

					String name = (String) badgeMap.get("name");
					String hint = (String) badgeMap.get("hint");
					String createdAt = (String) badgeMap.get("created_at");
					String image_url = (String) badgeMap.get("image_url");

					// A null text among the four throws instead of skipping the badge.
					if(name.length() != 0 && hint.length() != 0 && createdAt.length() != 0 && image_url.length() != 0){
						Badge badge = new Badge(name, hint, createdAt, image_url);
						colleague.badges.add(badge);
					}
				}
				else{
					ArrayList<Map<String, Object>> badgesList = (ArrayList<Map<String, Object>>) badgesMap.get("badge");
					if(colleague.badges != null)
						colleague.badges.clear();
					else
						colleague.badges = new Vector<Badge>();

					// The badges were cleared before this loop, so a missing badge value leaves an
					// empty list here.
					for (int i = 0; badgesList != null && i < badgesList.size(); i++) {
						String name = (String) badgesList.get(i).get("name");
						String hint = (String) badgesList.get(i).get("hint");
						String createdAt = (String) badgesList.get(i).get("created_at");
						String image_url = (String) badgesList.get(i).get("image_url");

						if(name.length() != 0 && hint.length() != 0 && createdAt.length() != 0 && image_url.length() != 0){
							Badge badge = new Badge(name, hint, createdAt, image_url);
							colleague.badges.add(badge);
						}
					}
				}
			}
		}

		// With full_profile present, all value and title vectors listed below are cleared and each
		// section is rebuilt from its entry.
		ArrayList<Map<String, Object>> ColleagueProfile = (ArrayList<Map<String, Object>>) _colleague_map.get("full_profile");
		
		if(ColleagueProfile != null){
			
			colleague.overviewVector.clear();
			colleague.additionalInfoVector.clear();
			colleague.aboutMeVector.clear();
			colleague.profBioVector.clear();
			colleague.experienceVector.clear();
			colleague.educationVector.clear();
			colleague.personalDetailsVector.clear();
			colleague.titleOverviewVector.clear();
			colleague.titleAdditionalInfoVector.clear();
			colleague.titleAboutMeVector.clear();
			colleague.titleProfBioVector.clear();
			colleague.titleExperienceVector.clear();
			colleague.titleEducationVector.clear();
			colleague.titlePersonalDetailsVector.clear();
			colleague.colleagueInfoGroupsVector.clear();
			
			
			for (int key_index = 0; key_index < ColleagueProfile.size(); key_index++) {
				
				// Reset for each section entry, so each header is decided by its own section.
				boolean _is_data_available = false;
				
				if(((String)ColleagueProfile.get(key_index).get("key")).equals(Constants.PROFILE_SECTION_OVERVIEW)){
	
					// The manager text is stored without decoding.
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_MANAGER) != null)
					{
						KeyValue managerInfo = new KeyValue(Constants.PROFILE_OVERVIEW_MANAGER,(String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_MANAGER));
						colleague.overviewVector.add(managerInfo);
						KeyValue titleManager = new KeyValue(Constants.PROFILE_OVERVIEW_MANAGER,"Manager");
						colleague.titleOverviewVector.add(titleManager);
						_is_data_available = true;
					}
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL) != null)
					{
						KeyValue alternateEmailInfo = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL)));
						
						if(alternateEmailInfo.toString().contains("@no-email.example"))
							   alternateEmailInfo.value = "No Email Address";
						
						colleague.overviewVector.add(alternateEmailInfo);
						KeyValue titleAlternateEmail = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL,"Email");
						colleague.titleOverviewVector.add(titleAlternateEmail);
						_is_data_available = true;
					}
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL) != null)
					{
						KeyValue alternateEmailInfo = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL)));
						colleague.overviewVector.add(alternateEmailInfo);
						KeyValue titleWorkEmail = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL,"Alternate Email");
						colleague.titleOverviewVector.add(titleWorkEmail);
						_is_data_available = true;
					}
	
					
					HashMap<String, Object> workPhone = (HashMap<String, Object>)ColleagueProfile.get(key_index).get("work_phone");
					
					// The work-phone block is entered only when the number or the extension
					// exists, so the section counts as having data once either part is present.
					if(workPhone != null && ((String)workPhone.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null || (String)workPhone.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null))
					{
						_is_data_available = true;
						
						StringBuffer workPhoneNumber = new StringBuffer();
						
						boolean _level_one = false;
						
						if((String)workPhone.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null)
						{
							_level_one = true;
							workPhoneNumber.append((String)workPhone.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER));
							workPhoneNumber.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
						}
						else 
						{
							workPhoneNumber.append("NULL");
							workPhoneNumber.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
						}
						
						if((String)workPhone.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null)
						{
							_level_one = true;
							workPhoneNumber.append((String)workPhone.get(Constants.PROFILE_OVERVIEW_DESK_EXT));
							workPhoneNumber.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
						}
						else 
						{
							workPhoneNumber.append("NULL");
							workPhoneNumber.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
						}
						
						if(_level_one)
						{
							KeyValue workPhoneNumberInfo = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER,Utility.decodeTags(workPhoneNumber.toString()));
							colleague.overviewVector.add(workPhoneNumberInfo);
							KeyValue titleWorkPhoneNumber = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER,"Work Phone");
							colleague.titleOverviewVector.add(titleWorkPhoneNumber);
						}
					}
					
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_MOBILE) != null)
					{
						KeyValue colleagueInfo = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_MOBILE)));
						colleague.overviewVector.add(colleagueInfo);
						KeyValue titleMobile = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, "Mobile");
						colleague.titleOverviewVector.add(titleMobile);
						_is_data_available = true;
					}
					
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_FAX) != null)
					{
						KeyValue faxInfo = new KeyValue(Constants.PROFILE_OVERVIEW_FAX,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_FAX)));
						colleague.overviewVector.add(faxInfo);
						KeyValue titleFax = new KeyValue(Constants.PROFILE_OVERVIEW_FAX,"Fax");
						colleague.titleOverviewVector.add(titleFax);
						_is_data_available = true;
					}
					
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_SKYPE_ID) != null)
					{
						KeyValue skypeIdInfo = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_SKYPE_ID)));
						colleague.overviewVector.add(skypeIdInfo);
						KeyValue titleSkypeId = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID,"Skype id");
						colleague.titleOverviewVector.add(titleSkypeId);
						_is_data_available = true;
					}
					
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID) != null)
					{
						KeyValue linkedinIdInfo = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID)));
						colleague.overviewVector.add(linkedinIdInfo);
						KeyValue titleLinkedinId = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID,"LinkedIn id");
						colleague.titleOverviewVector.add(titleLinkedinId);
						_is_data_available = true;
					}
					
					// The section header uses the server's label.
					if(_is_data_available)
					{
						KeyValue colleagueHeader = new KeyValue(Constants.PROFILE_SECTION_OVERVIEW,(String)ColleagueProfile.get(key_index).get("label"));
						colleague.colleagueInfoGroupsVector.add(colleagueHeader);
					}
				}
				else if(((String)ColleagueProfile.get(key_index).get("key")).equals(Constants.PROFILE_SECTION_CONTACT_DETAILS)){
					
					// Contact details fill contactDetailsVector and its title vector, using the
					// overview field keys.
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL) != null)
					{
						KeyValue alternateEmailInfo = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL)));
						
						if(alternateEmailInfo.toString().contains("@no-email.example"))
							   alternateEmailInfo.value = "No Email Address";
						
						colleague.contactDetailsVector.add(alternateEmailInfo);
						KeyValue titleAlternateEmail = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL,"Email");
						colleague.titleContactDetailsVector.add(titleAlternateEmail);
						_is_data_available = true;
					}
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL) != null)
					{
						KeyValue alternateEmailInfo = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL)));
						colleague.contactDetailsVector.add(alternateEmailInfo);
						KeyValue titleWorkEmail = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL,"Alternate Email");
						colleague.titleContactDetailsVector.add(titleWorkEmail);
						_is_data_available = true;
					}
	
					
					HashMap<String, Object> workPhone = (HashMap<String, Object>)ColleagueProfile.get(key_index).get("work_phone");
					
					if(workPhone != null && ((String)workPhone.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null || (String)workPhone.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null))
					{
						_is_data_available = true;
						
						StringBuffer workPhoneNumber = new StringBuffer();
						
						boolean _level_one = false;
						
						if((String)workPhone.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null)
						{
							_level_one = true;
							workPhoneNumber.append((String)workPhone.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER));
							workPhoneNumber.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
						}
						else 
						{
							workPhoneNumber.append("NULL");
							workPhoneNumber.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
						}
						
						if((String)workPhone.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null)
						{
							_level_one = true;
							workPhoneNumber.append((String)workPhone.get(Constants.PROFILE_OVERVIEW_DESK_EXT));
							workPhoneNumber.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
						}
						else 
						{
							workPhoneNumber.append("NULL");
							workPhoneNumber.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
						}
						
						if(_level_one)
						{
							KeyValue workPhoneNumberInfo = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER,Utility.decodeTags(workPhoneNumber.toString()));
							colleague.contactDetailsVector.add(workPhoneNumberInfo);
							KeyValue titleWorkPhoneNumber = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER,"Work Phone");
							colleague.titleContactDetailsVector.add(titleWorkPhoneNumber);
						}
					}
					
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_MOBILE) != null)
					{
						KeyValue colleagueInfo = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_MOBILE)));
						colleague.contactDetailsVector.add(colleagueInfo);
						KeyValue titleMobile = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, "Mobile");
						colleague.titleContactDetailsVector.add(titleMobile);
						_is_data_available = true;
					}
					
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_FAX) != null)
					{
						KeyValue faxInfo = new KeyValue(Constants.PROFILE_OVERVIEW_FAX,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_FAX)));
						colleague.contactDetailsVector.add(faxInfo);
						KeyValue titleFax = new KeyValue(Constants.PROFILE_OVERVIEW_FAX,"Fax");
						colleague.titleContactDetailsVector.add(titleFax);
						_is_data_available = true;
					}
					
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_SKYPE_ID) != null)
					{
						KeyValue skypeIdInfo = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_SKYPE_ID)));
						colleague.contactDetailsVector.add(skypeIdInfo);
						KeyValue titleSkypeId = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID,"Skype id");
						colleague.titleContactDetailsVector.add(titleSkypeId);
						_is_data_available = true;
					}
					
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID) != null)
					{
						KeyValue linkedinIdInfo = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID)));
						colleague.contactDetailsVector.add(linkedinIdInfo);
						KeyValue titleLinkedinId = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID,"LinkedIn id");
						colleague.titleContactDetailsVector.add(titleLinkedinId);
						_is_data_available = true;
					}
					
					if(_is_data_available)
					{
						KeyValue colleagueHeader = new KeyValue(Constants.PROFILE_SECTION_CONTACT_DETAILS,(String)ColleagueProfile.get(key_index).get("label"));
						colleague.colleagueInfoGroupsVector.add(colleagueHeader);
					}
				}
				else if(((String)ColleagueProfile.get(key_index).get("key")).equals(Constants.PROFILE_SECTION_ADDITIONAL_INFO)){
					
					// additional_info must be a list, and a missing one throws at size(). Entries
					// without a title or value are skipped.
					ArrayList<Map<String, String>> additionalInfoList = (ArrayList<Map<String, String>>) ColleagueProfile.get(key_index).get("additional_info");
					
					for (int add_index = 0; add_index < additionalInfoList.size(); add_index++) {
						
						if(additionalInfoList.get(add_index).get("title") != null && additionalInfoList.get(add_index).get("value") != null)
						{
							_is_data_available = true;
							
							KeyValue additionalInfo = new KeyValue(additionalInfoList.get(add_index).get("value"),Utility.decodeTags(additionalInfoList.get(add_index).get("value")));
							colleague.additionalInfoVector.add(additionalInfo);
							KeyValue titleAdditionalInfo = new KeyValue(additionalInfoList.get(add_index).get("title"),additionalInfoList.get(add_index).get("title"));
							colleague.titleAdditionalInfoVector.add(titleAdditionalInfo);
						}
					}
					
					if(_is_data_available)
					{
						KeyValue colleagueHeader = new KeyValue(Constants.PROFILE_SECTION_ADDITIONAL_INFO,(String)ColleagueProfile.get(key_index).get("label"));
						colleague.colleagueInfoGroupsVector.add(colleagueHeader);
					}
				}
	
				else if(((String)ColleagueProfile.get(key_index).get("key")).equals(Constants.PROFILE_SECTION_PROFESSIONAL_BIO)){
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_SUMMARY_BIO) != null)
					{
						KeyValue bio = new KeyValue(Constants.PROFILE_SUMMARY_BIO,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_SUMMARY_BIO)));
						colleague.profBioVector.add(bio);
						KeyValue titleBio = new KeyValue(Constants.PROFILE_SUMMARY_BIO,"Bio");
						colleague.titleProfBioVector.add(titleBio);
						_is_data_available = true;
					}
					
					if(_is_data_available)
					{
						KeyValue colleagueHeader = new KeyValue(Constants.PROFILE_SECTION_PROFESSIONAL_BIO,(String)ColleagueProfile.get(key_index).get("label"));
						colleague.colleagueInfoGroupsVector.add(colleagueHeader);
					}
				}
				else if(((String)ColleagueProfile.get(key_index).get("key")).equals(Constants.PROFILE_SECTION_ABOUT_ME)){
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS) != null)
					{
						String akaInfo = (String)ColleagueProfile.get(key_index).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS);
						KeyValue akaInfoData = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS)));
						colleague.aboutMeVector.add(akaInfoData);
						KeyValue titleAka = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS,"Also Known As");
						colleague.titleAboutMeVector.add(titleAka);
						_is_data_available = true;
					}
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_ABOUT_ME_EXPERTISE) != null)
					{
						KeyValue expertiseInfo = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_ABOUT_ME_EXPERTISE)));
						colleague.aboutMeVector.add(expertiseInfo);
						KeyValue titleExpertise = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE,"Expertise");
						colleague.titleAboutMeVector.add(titleExpertise);
						_is_data_available = true;
					}
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_ABOUT_ME_SKILLS) != null)
					{
						KeyValue skillInfo = new KeyValue(Constants.PROFILE_ABOUT_ME_SKILLS,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_ABOUT_ME_SKILLS)));
						colleague.aboutMeVector.add(skillInfo);
						KeyValue titleSkill = new KeyValue(Constants.PROFILE_ABOUT_ME_SKILLS,"Skills");
						colleague.titleAboutMeVector.add(titleSkill);
						_is_data_available = true;
					}
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_ABOUT_ME_DEPARTMENTS) != null)
					{
						KeyValue departmentInfo = new KeyValue(Constants.PROFILE_ABOUT_ME_DEPARTMENTS,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_ABOUT_ME_DEPARTMENTS)));
						colleague.aboutMeVector.add(departmentInfo);
						KeyValue titleDepartment = new KeyValue(Constants.PROFILE_ABOUT_ME_DEPARTMENTS,"Departments");
						colleague.titleAboutMeVector.add(titleDepartment);
						_is_data_available = true;
					}
					
					if(_is_data_available)
					{
						KeyValue colleagueHeader = new KeyValue(Constants.PROFILE_SECTION_ABOUT_ME,(String)ColleagueProfile.get(key_index).get("label"));
						colleague.colleagueInfoGroupsVector.add(colleagueHeader);
					}
				}
				else if(((String)ColleagueProfile.get(key_index).get("key")).equals(Constants.PROFILE_SECTION_EXPERIENCE)){
					
					// Experience entries join employer, title, dates and roles in that order,
					// numbering keys by position.
					if(((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("company") != null && ((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("company") instanceof ArrayList)
					{
						ArrayList<Map<String, Object>> ExperienceList = (ArrayList<Map<String, Object>>) ((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("company");
						
						if(null != ExperienceList){
							
							for (int add_index = 0; add_index < ExperienceList.size(); add_index++) {
								
								StringBuffer experienceTitle = new StringBuffer();
								StringBuffer experienceValue = new StringBuffer();
								
								if((String)ExperienceList.get(add_index).get("name") != null)
								{
									experienceTitle.append("Employer "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append((String)ExperienceList.get(add_index).get("name"));
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else 
								{
									experienceTitle.append("Employer "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append("NULL");
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								
								if((String)ExperienceList.get(add_index).get("title") != null)
								{
									experienceTitle.append("Title"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append((String)ExperienceList.get(add_index).get("title"));
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else 
								{
									experienceTitle.append("Title"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append("NULL");
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								
								if((String)ExperienceList.get(add_index).get("start_year") != null)
								{
									experienceTitle.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append((String)ExperienceList.get(add_index).get("start_year"));
									experienceValue.append(" - ");
									
									// Without an end year the dates read "start - ".
									if((String)ExperienceList.get(add_index).get("end_year") != null)
									{
										experienceValue.append((String)ExperienceList.get(add_index).get("end_year"));
										experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									}
									else 
									{
										experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									}
								}
								else 
								{
									experienceTitle.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append("NULL");
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								
								if((String)ExperienceList.get(add_index).get("description") != null)
								{
									experienceTitle.append("Roles and Responsibilities"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append((String)ExperienceList.get(add_index).get("description"));
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else 
								{
									experienceTitle.append("Roles and Responsibilities"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append("NULL");
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								
								KeyValue experinceDetailInfo = new KeyValue("experienceValue"+add_index,Utility.decodeTags(experienceValue.toString()));
								colleague.experienceVector.add(experinceDetailInfo);
								KeyValue experinceTitleTitle = new KeyValue("educationTitle"+add_index,experienceTitle.toString());
								colleague.titleExperienceVector.add(experinceTitleTitle);
								_is_data_available = true;
							}
						}
					}
					else if(((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("company") != null && ((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("company") instanceof HashMap)
					{
						// A single company map is stored as entry 0.
						HashMap<String, Object> ExperienceMap = (HashMap<String, Object>) ((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("company");
						
						if(null != ExperienceMap){
							
								StringBuffer experienceTitle = new StringBuffer();
								StringBuffer experienceValue = new StringBuffer();
								
								if((String)ExperienceMap.get("name") != null)
								{
									experienceTitle.append("Employer "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append((String)ExperienceMap.get("name"));
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else 
								{
									experienceTitle.append("Employer "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append("NULL");
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								
								if((String)ExperienceMap.get("title") != null)
								{
									experienceTitle.append("Title"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append((String)ExperienceMap.get("title"));
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else 
								{
									experienceTitle.append("Title"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append("NULL");
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								
								if((String)ExperienceMap.get("start_year") != null)
								{
									experienceTitle.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append((String)ExperienceMap.get("start_year"));
									experienceValue.append(" - ");
									
									if((String)ExperienceMap.get("end_year") != null)
									{
										experienceValue.append((String)ExperienceMap.get("end_year"));
										experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									}
									else 
									{
										experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									}
								}
								else 
								{
									experienceTitle.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append("NULL");
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								
								if((String)ExperienceMap.get("description") != null)
								{
									experienceTitle.append("Roles and Responsibilities"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append((String)ExperienceMap.get("description"));
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else 
								{
									experienceTitle.append("Roles and Responsibilities"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append("NULL");
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								
								KeyValue experinceDetailInfo = new KeyValue("experienceValue"+0,Utility.decodeTags(experienceValue.toString()));
								colleague.experienceVector.add(experinceDetailInfo);
								KeyValue experinceTitleTitle = new KeyValue("educationTitle"+0,experienceTitle.toString());
								colleague.titleExperienceVector.add(experinceTitleTitle);
								_is_data_available = true;
						}
					}
					
					if(_is_data_available)
					{
						KeyValue colleagueHeader = new KeyValue(Constants.PROFILE_SECTION_EXPERIENCE,(String)ColleagueProfile.get(key_index).get("label"));
						colleague.colleagueInfoGroupsVector.add(colleagueHeader);
					}
				}
				else if(((String)ColleagueProfile.get(key_index).get("key")).equals(Constants.PROFILE_SECTION_EDUCATION)){
					
					ArrayList<Map<String, Object>> EducationList;
					// Education entries join school, degree and dates; a missing end year writes
					// "NULL".
					if(((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("school") != null && ((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("school") instanceof ArrayList)
					{
						EducationList = (ArrayList<Map<String, Object>>) ((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("school");
						
						if(null != EducationList){
							
							for (int add_index = 0; add_index < EducationList.size(); add_index++) {
								
								StringBuffer educationTitle = new StringBuffer();
								StringBuffer educationValue = new StringBuffer();
								
								if((String)EducationList.get(add_index).get("name") != null)
								{
									educationTitle.append("School/College "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append((String)EducationList.get(add_index).get("name"));
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else 
								{
									educationTitle.append("School/College "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append("NULL");
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								
								if((String)EducationList.get(add_index).get("degree") != null)
								{
									educationTitle.append("Degree/Diploma"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append((String)EducationList.get(add_index).get("degree"));
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else 
								{
									educationTitle.append("Degree/Diploma"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append("NULL");
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								
								if((String)EducationList.get(add_index).get("start_year") != null)
								{
									educationTitle.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append((String)EducationList.get(add_index).get("start_year"));
									educationValue.append(" - ");
									
									if((String)EducationList.get(add_index).get("end_year") != null)
									{
										educationValue.append((String)EducationList.get(add_index).get("end_year"));
										educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									}
									else
									{
										educationValue.append("NULL");
										educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									}
								}
								else 
								{
									educationTitle.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append("NULL");
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								
								KeyValue educationDetailInfo = new KeyValue("educationValue"+add_index,Utility.decodeTags(educationValue.toString()));
								colleague.educationVector.add(educationDetailInfo);
								KeyValue educationTitleTitle = new KeyValue("educationTitle"+add_index,educationTitle.toString());
								colleague.titleEducationVector.add(educationTitleTitle);
								_is_data_available = true;
							}
						}
					}
					else if(((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("school") != null && ((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("school") instanceof HashMap)
					{
						HashMap<String, Object> EducationMap = (HashMap<String, Object>) ((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("school");
						
						if(null != EducationMap){
							
								StringBuffer educationTitle = new StringBuffer();
								StringBuffer educationValue = new StringBuffer();
								
								if((String)EducationMap.get("name") != null)
								{
									educationTitle.append("School/College "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append((String)EducationMap.get("name"));
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else 
								{
									educationTitle.append("School/College "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append("NULL");
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								
								if((String)EducationMap.get("degree") != null)
								{
									educationTitle.append("Degree/Diploma"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append((String)EducationMap.get("degree"));
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else 
								{
									educationTitle.append("Degree/Diploma"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append("NULL");
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								
								if((String)EducationMap.get("start_year") != null)
								{
									educationTitle.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append((String)EducationMap.get("start_year"));
									// The single-map form joins the years with "-" and no spaces.
									educationValue.append("-");
									
									if((String)EducationMap.get("end_year") != null)
									{
										educationValue.append((String)EducationMap.get("end_year"));
										educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									}
									else
									{
										educationValue.append("NULL");
										educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									}
								}
								else 
								{
									educationTitle.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append("NULL");
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								
								KeyValue educationDetailInfo = new KeyValue("educationValue"+0,Utility.decodeTags(educationValue.toString()));
								colleague.educationVector.add(educationDetailInfo);
								KeyValue educationTitleTitle = new KeyValue("educationTitle"+0,educationTitle.toString());
								colleague.titleEducationVector.add(educationTitleTitle);
								_is_data_available = true;
						}
					}
					
					if(_is_data_available)
					{
						KeyValue colleagueHeader = new KeyValue(Constants.PROFILE_SECTION_EDUCATION,(String)ColleagueProfile.get(key_index).get("label"));
						colleague.colleagueInfoGroupsVector.add(colleagueHeader);
					}
				}
				else if(((String)ColleagueProfile.get(key_index).get("key")).equals(Constants.PROFILE_SECTION_PERSONAL_DETAILS)){
	
					// Personal details are decoded and paired with fixed titles, in the order they
					// are checked.
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_DOB) != null)
					{
						KeyValue personalInfo = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_DOB)));
						colleague.personalDetailsVector.add(personalInfo);
						KeyValue titleDob = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB,"Date of Birth ");
						colleague.titlePersonalDetailsVector.add(titleDob);
						_is_data_available = true;
					}
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_GENDER) != null)
					{
						KeyValue genderInfo = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_GENDER,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_GENDER)));
						colleague.personalDetailsVector.add(genderInfo);
						KeyValue titleGender = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_GENDER,"Gender");
						colleague.titlePersonalDetailsVector.add(titleGender);
						_is_data_available = true;
					}
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS) != null)
					{
						KeyValue relationshipStatusInfo = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS)));
						colleague.personalDetailsVector.add(relationshipStatusInfo);
						KeyValue titleReletionshipStatus = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS,"Relationship Status");
						colleague.titlePersonalDetailsVector.add(titleReletionshipStatus);
						_is_data_available = true;
					}
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER) != null)
					{
						KeyValue significantOtherInfo = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER)));
						colleague.personalDetailsVector.add(significantOtherInfo);
						KeyValue titleSignificantOther = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER,"Significant Other");
						colleague.titlePersonalDetailsVector.add(titleSignificantOther);
						_is_data_available = true;
					}
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB) != null)
					{
						KeyValue spouseDobInfo = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB)));
						colleague.personalDetailsVector.add(spouseDobInfo);
						KeyValue titleSpouseDob = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB,"Significant Other DOB");
						colleague.titlePersonalDetailsVector.add(titleSpouseDob);
						_is_data_available = true;
					}
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_KIDS) != null)
					{
						KeyValue kidsInfo = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_KIDS,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_KIDS)));
						colleague.personalDetailsVector.add(kidsInfo);
						KeyValue titleKids = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_KIDS,"Kids");
						colleague.titlePersonalDetailsVector.add(titleKids);
						_is_data_available = true;
					}
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_ADRESS) != null)
					{
						KeyValue kidsInfo = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_ADRESS)));
						colleague.personalDetailsVector.add(kidsInfo);
						KeyValue titleAddressKnown = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS,"Address Known");
						colleague.titlePersonalDetailsVector.add(titleAddressKnown);
						_is_data_available = true;
					}
	
					if((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES) != null)
					{
						KeyValue kidsInfo = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES,Utility.decodeTags((String)ColleagueProfile.get(key_index).get(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES)));
						colleague.personalDetailsVector.add(kidsInfo);
						KeyValue titleAddressKnown = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES,"Languages Known");
						colleague.titlePersonalDetailsVector.add(titleAddressKnown);
						_is_data_available = true;
					}
					
					if(_is_data_available)
					{
						KeyValue colleagueHeader = new KeyValue(Constants.PROFILE_SECTION_PERSONAL_DETAILS,(String)ColleagueProfile.get(key_index).get("label"));
						colleague.colleagueInfoGroupsVector.add(colleagueHeader);
					}
				}
			}
		}
		else{
			
			// Without full_profile, sections are rebuilt from object fields and the experience and
			// education keys, with fixed English headers.
			colleague.colleagueInfoGroupsVector.clear();

			// Add Overview Detail Section ::
			colleague.overviewVector.clear();
			colleague.titleOverviewVector.clear();

			boolean isAvailable = false;
			String emailAddress = null;
			String phoneNumber = null;
			String type = null;
			// Only the first WORK email is used; the loop stops at it even when it is empty.
			if(colleague.email != null && colleague.email.size() > 0){
				for (int i = 0; i < colleague.email.size(); i++) {
					emailAddress = colleague.email.get(i).emailId;
					if(colleague.email.get(i).emailType.equalsIgnoreCase("WORK")){
						if(emailAddress != null && emailAddress.length() > 0){
							KeyValue workEmail = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL,Utility.decodeTags(emailAddress));
							colleague.overviewVector.add(workEmail);
							KeyValue titleEmail = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL,"Email");
							colleague.titleOverviewVector.add(titleEmail);
							isAvailable = true;
						}
						break;
					}
				}
			}

			// The pair is added before its value is replaced. The vector holds the same object, so
			// the replaced text is what gets displayed.
			if(colleague.emailId != null && colleague.emailId.length() > 0){
				KeyValue alternateEmail = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL,Utility.decodeTags(colleague.emailId));
				colleague.overviewVector.add(alternateEmail);
				if(alternateEmail.toString().contains("@no-email.example"))
					   alternateEmail.value = "No Email Address";
				KeyValue titleEmail = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL,"Email");
				colleague.titleOverviewVector.add(titleEmail);
				isAvailable = true;
			}

			if(colleague.phone != null && colleague.phone.size() > 0){
				for (int i = 0; i < colleague.phone.size(); i++) {
					// The locals are assigned the other way round here: type receives the number
					// and phoneNumber receives the phone type.
					type = colleague.phone.get(i).phoneNumber;
					phoneNumber = colleague.phone.get(i).phoneType;
					if(phoneNumber.equalsIgnoreCase("WORK") && (type != null && type.length()>0)){
						KeyValue workPhone = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER,Utility.decodeTags(type));
						colleague.overviewVector.add(workPhone);
						KeyValue titleWorkPhone = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER,"Work Phone");
						colleague.titleOverviewVector.add(titleWorkPhone);
						isAvailable = true;
					}
					if(phoneNumber.equalsIgnoreCase("MOBILE_WORK") && (type != null && type.length()>0)){
						KeyValue mobile = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE,Utility.decodeTags(type));
						colleague.overviewVector.add(mobile);
						KeyValue titleMobile = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE,"Mobile");
						colleague.titleOverviewVector.add(titleMobile);
						isAvailable = true;
					}
				}
			}

			// Only the first fax is considered, and only when its type is WORK.
			if(colleague.fax != null && colleague.fax.size() > 0 && colleague.fax != null && colleague.fax.size() > 0){
				 type = colleague.fax.get(0).faxNumber;
				phoneNumber = colleague.fax.get(0).faxType;
				if(phoneNumber.equalsIgnoreCase("WORK") && (type != null && type.length()>0)){
					KeyValue fax = new KeyValue(Constants.PROFILE_OVERVIEW_FAX,Utility.decodeTags(type));
					colleague.overviewVector.add(fax);
					KeyValue titleFax = new KeyValue(Constants.PROFILE_OVERVIEW_FAX,"Fax");
					colleague.titleOverviewVector.add(titleFax);
					isAvailable = true;
				}
			}

			if(isAvailable){
				KeyValue colleagueHeader = new KeyValue(Constants.PROFILE_SECTION_OVERVIEW,"Overview");
				colleague.colleagueInfoGroupsVector.add(colleagueHeader);
			}

			// Add About Me Section ::
			isAvailable = false;
			colleague.aboutMeVector.clear();
			colleague.titleAboutMeVector.clear();
			// About Me comes from aka and expertise when they are non-empty.
			if(colleague.aka != null && colleague.aka.length() > 0){
				KeyValue akaInfo = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS,Utility.decodeTags(colleague.aka));
				colleague.aboutMeVector.add(akaInfo);
				KeyValue titleAka = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS,"Also Known As");
				colleague.titleAboutMeVector.add(titleAka);
				isAvailable = true;
			}
			if(colleague.expertise != null && colleague.expertise.length() > 0){
				KeyValue expertiseInfo= new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE,Utility.decodeTags(colleague.expertise));
				colleague.aboutMeVector.add(expertiseInfo);
				KeyValue expertiseTitle = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE,"Expertise");
				colleague.titleAboutMeVector.add(expertiseTitle);
				isAvailable = true;
			}
			if(isAvailable){
				KeyValue colleagueHeader = new KeyValue(Constants.PROFILE_SECTION_ABOUT_ME,"About Me");
				colleague.colleagueInfoGroupsVector.add(colleagueHeader);
			}

			// Add Experience Section ::
			isAvailable = false;
			colleague.experienceVector.clear();
			colleague.titleExperienceVector.clear();
			// Here experience entries join employer, title, roles and dates in that order.
			if (_colleague_map.containsKey("experience") && _colleague_map.get("experience") != null){
				HashMap<String, Object> experienceMap = (HashMap<String, Object>) _colleague_map.get("experience");
				if (experienceMap.containsKey("company")){
					if(experienceMap.get("company") != null && experienceMap.get("company") instanceof ArrayList)
					{
						ArrayList<Map<String, Object>> ExperienceList = (ArrayList<Map<String, Object>>) experienceMap.get("company");
						if(ExperienceList != null){
							for (int i = 0; i < ExperienceList.size(); i++) {
								StringBuffer experienceTitle1 = new StringBuffer();
								StringBuffer experienceValue = new StringBuffer();
								HashMap<String, Object> ExperienceMap = (HashMap<String, Object>) ExperienceList.get(i);

								if(ExperienceMap.get("name") != null)
								{
									experienceTitle1.append("Employer "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append((String)ExperienceMap.get("name"));
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else 
								{
									experienceTitle1.append("Employer "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append("NULL");
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}

								if(ExperienceMap.get("title") != null)
								{
									experienceTitle1.append("Title"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append((String)ExperienceMap.get("title"));
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else 
								{
									experienceTitle1.append("Title"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append("NULL");
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}

								if(ExperienceMap.get("description") != null)
								{
									experienceTitle1.append("Roles and Responsibilities"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append((String)ExperienceMap.get("description"));
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else 
								{
									experienceTitle1.append("Roles and Responsibilities"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append("NULL");
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}

								if(ExperienceMap.get("start_year") != null)
								{
									experienceTitle1.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append((String)ExperienceMap.get("start_year"));
									experienceValue.append(" - ");

									if(ExperienceMap.get("end_year") != null)
									{
										experienceValue.append((String)ExperienceMap.get("end_year"));
										experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									}
									else
									{
										experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									}
								}
								else 
								{
									experienceTitle1.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									experienceValue.append("NULL");
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}

								KeyValue experinceDetailInfo = new KeyValue("experienceValue"+i,Utility.decodeTags(experienceValue.toString()));
								colleague.experienceVector.add(experinceDetailInfo);
								KeyValue experinceTitleTitle = new KeyValue("educationTitle"+i,experienceTitle1.toString());
								colleague.titleExperienceVector.add(experinceTitleTitle);
								isAvailable = true;
							}
						}
					}
					else{
						// A company value that is not a list is cast to a map and stored as entry
						// 0.
						StringBuffer experienceTitle = new StringBuffer();
						StringBuffer experienceValue = new StringBuffer();
						// a single entry is read from the "company" key
						HashMap<String, Object> ExperienceMap = (HashMap<String, Object>) experienceMap.get("company");
						if(null != ExperienceMap){
							if(ExperienceMap.get("name") != null)
							{
								experienceTitle.append("Employer "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								experienceValue.append((String)ExperienceMap.get("name"));
								experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
							}
							else 
							{
								experienceTitle.append("Employer "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								experienceValue.append("NULL");
								experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
							}

							if(ExperienceMap.get("title") != null)
							{
								experienceTitle.append("Title"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								experienceValue.append((String)ExperienceMap.get("title"));
								experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
							}
							else 
							{
								experienceTitle.append("Title"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								experienceValue.append("NULL");
								experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
							}

							if(ExperienceMap.get("description") != null)
							{
								experienceTitle.append("Roles and Responsibilities"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								experienceValue.append((String)ExperienceMap.get("description"));
								experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
							}
							else 
							{
								experienceTitle.append("Roles and Responsibilities"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								experienceValue.append("NULL");
								experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
							}

							if(ExperienceMap.get("start_year") != null)
							{
								experienceTitle.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								experienceValue.append((String)ExperienceMap.get("start_year"));
								experienceValue.append(" - ");

								if(ExperienceMap.get("end_year") != null)
								{
									experienceValue.append((String)ExperienceMap.get("end_year"));
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else
								{
									experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
							}
							else 
							{
								experienceTitle.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								experienceValue.append("NULL");
								experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
							}
							KeyValue experinceDetailInfo = new KeyValue("experienceValue"+0,Utility.decodeTags(experienceValue.toString()));
							colleague.experienceVector.add(experinceDetailInfo);
							KeyValue experinceTitleTitle = new KeyValue("educationTitle"+0,experienceTitle.toString());
							colleague.titleExperienceVector.add(experinceTitleTitle);
							isAvailable = true;
						}
					}
				}
			}
			if(isAvailable){
				KeyValue colleagueHeader = new KeyValue(Constants.PROFILE_SECTION_EXPERIENCE,"Experience");
				colleague.colleagueInfoGroupsVector.add(colleagueHeader);
			}

			// Add Education Section ::
			isAvailable = false;
			colleague.educationVector.clear();
			colleague.titleEducationVector.clear();
			// Education entries join school, degree and dates; a missing end leaves "start - ".
			if(_colleague_map.containsKey("education") && _colleague_map.get("education") != null) {
				HashMap<String, Object> educationMap = (HashMap<String, Object>) _colleague_map.get("education");
				if (educationMap.containsKey("school")) {
					if(educationMap.get("school") != null && educationMap.get("school") instanceof ArrayList) {
						ArrayList<Map<String, Object>> educationList = (ArrayList<Map<String, Object>>) educationMap.get("school");
						if (educationList != null) {
							for (int i = 0; i < educationList.size(); i++) {
								StringBuffer educationTitle = new StringBuffer();
								StringBuffer educationValue = new StringBuffer();
								HashMap<String, Object> educationMapValue = (HashMap<String, Object>) educationList.get(i);

								if (educationMapValue.get("name") != null) {
									educationTitle.append("School/College   "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append((String) educationMapValue.get("name"));
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								} else {
									educationTitle.append("School/College   "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append("NULL");
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}

								if (educationMapValue.get("degree") != null) {
									educationTitle.append("Degree/Diploma"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append((String) educationMapValue.get("degree"));
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								} else {
									educationTitle.append("Degree/Diploma"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append("NULL");
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}

								if (educationMapValue.get("start_year") != null) {
									educationTitle.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append((String) educationMapValue.get("start_year"));
									educationValue.append(" - ");

									if (educationMapValue.get("end_year") != null) {
										educationValue.append((String) educationMapValue.get("end_year"));
										educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									} else {
										educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									}
								} else {
									educationTitle.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
									educationValue.append("NULL");
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}

								KeyValue educationDetailInfo = new KeyValue("educationValue" + i, Utility.decodeTags(educationValue.toString()));
								colleague.educationVector.add(educationDetailInfo);
								KeyValue educationTitleTitle = new KeyValue("educationTitle" + i, educationTitle.toString());
								colleague.titleEducationVector.add(educationTitleTitle);
								isAvailable = true;
							}
						}
					}
					else{
						StringBuffer educationTitle = new StringBuffer();
						StringBuffer educationValue = new StringBuffer();
						HashMap<String, Object> EducationMap = (HashMap<String, Object>) educationMap.get("school");
						if(null != EducationMap){
							if(EducationMap.get("name") != null)
							{
								educationTitle.append("School/College  "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								educationValue.append((String)EducationMap.get("name"));
								educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
							}
							else 
							{
								educationTitle.append("School/College  "+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								educationValue.append("NULL");
								educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
							}

							if(EducationMap.get("degree") != null)
							{
								educationTitle.append("Degree/Diploma"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								educationValue.append((String)EducationMap.get("degree"));
								educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
							}
							else 
							{
								educationTitle.append("Degree/Diploma"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								educationValue.append("NULL");
								educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
							}

							if(EducationMap.get("start_year") != null)
							{
								educationTitle.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								educationValue.append((String)EducationMap.get("start_year"));
								educationValue.append(" - ");

								if(EducationMap.get("end_year") != null)
								{
									educationValue.append((String)EducationMap.get("end_year"));
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
								else
								{
									educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								}
							}
							else 
							{
								educationTitle.append("Dates"+Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
								educationValue.append("NULL");
								educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
							}

							KeyValue educationDetailInfo = new KeyValue("educationValue"+0,Utility.decodeTags(educationValue.toString()));
							colleague.educationVector.add(educationDetailInfo);
							KeyValue educationTitleTitle = new KeyValue("educationTitle"+0,educationTitle.toString());
							colleague.titleEducationVector.add(educationTitleTitle);
							isAvailable = true;
						}
					}
				}
			}

			if(isAvailable){
				KeyValue colleagueHeader = new KeyValue(Constants.PROFILE_SECTION_EDUCATION,"Education");
				colleague.colleagueInfoGroupsVector.add(colleagueHeader);
			}


			// Add Personal Details Section ::
			isAvailable = false;
			colleague.personalDetailsVector.clear();
			colleague.titlePersonalDetailsVector.clear();
			if(colleague.birthdate != null && colleague.birthdate.length() > 0){
				KeyValue dobInfo = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB,Utility.decodeTags(colleague.birthdate));
				colleague.personalDetailsVector.add(dobInfo);
				KeyValue titleDob = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB,"Date of Birth ");
				colleague.titlePersonalDetailsVector.add(titleDob);
				isAvailable = true;
			}

			// significant_other is shown under the spouse-DOB key.
			if(_colleague_map.containsKey("significant_other") && _colleague_map.get("significant_other") != null)
			{
				KeyValue significantOtherInfo = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB,Utility.decodeTags((String)_colleague_map.get("significant_other")));
				colleague.personalDetailsVector.add(significantOtherInfo);
				KeyValue titleSignificantOther = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB,"Significant Other DOB");
				colleague.titlePersonalDetailsVector.add(titleSignificantOther);
				isAvailable = true;
			}

			String address = null;
			// The first address is shown only when it is WORK; since home is added first, a user
			// with both addresses shows none.
			if(colleague.address != null && colleague.address.size() > 0 && colleague.address != null && colleague.address.size() > 0){
				address = colleague.address.get(0).address;
				if(colleague.address.get(0).addressType.equalsIgnoreCase("WORK") && (address!= null && address.length() > 0) ){
					KeyValue addressInfo = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS,Utility.decodeTags(address));
					colleague.personalDetailsVector.add(addressInfo);
					KeyValue titleAddressInfo = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS,"Address Known");
					colleague.titlePersonalDetailsVector.add(titleAddressInfo);
					isAvailable = true;
				}
			}
			if(isAvailable){
				KeyValue personalDetailsHeader = new KeyValue(Constants.PROFILE_SECTION_PERSONAL_DETAILS,"Personal Details");
				colleague.colleagueInfoGroupsVector.add(personalDetailsHeader);
			}
		}
		
		// can_upload_photo defaults to true and is false for any text other than exactly "true".
		boolean can_upload_photo = true;
		if(_colleague_map.containsKey("can_upload_photo") && _colleague_map.get("can_upload_photo") != null ){
			can_upload_photo = ((String)_colleague_map.get("can_upload_photo")).equals("true");
		}
		
		String locations = "";
		if(_colleague_map.containsKey("locations") && _colleague_map.get("locations") != null ){
			locations = (String)_colleague_map.get("locations");
		}
		// An empty locations value keeps the previous location.
		if(!locations.isEmpty())
			colleague.location = locations;
		boolean allowNameChange = true;
		if(_colleague_map.containsKey("allow_name_change") && _colleague_map.get("allow_name_change") != null ){
			allowNameChange = ((String)_colleague_map.get("allow_name_change")).equals("true");
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

		// Without landing_page, the stored domain landing page is used, or "D" when none is
		// stored.
		if(_colleague_map.get("landing_page") != null){
			 colleague.landingPage = ""+_colleague_map.get("landing_page");
		}else{
			 colleague.landingPage = sharedPreferences.getString("domain_landing_page", "D");
		}
		
		Engage.myFullName = colleague.name;
		
		// These preferences are written on every call, whatever id the map carries. The landing
		// page is stored only when supported.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("about_me", colleague.aboutMe);
		editor.putString("my_name", colleague.name);
		editor.putString("my email", colleague.emailId);
		editor.putString("my_profile_url", colleague.imageUrl);
		// Empty when no phone entry had a WORK location.
		editor.putString("my_mobile_no", mobileNumber);
		editor.putBoolean("can_upload_photo", can_upload_photo);
		editor.putBoolean("allow_name_change", allowNameChange);
		if(Utility.checkIfLandingPageIsSupported(colleague.landingPage)){
			editor.putString("domain_landing_page", colleague.landingPage);
		}
		editor.commit();
		
		// The mention is registered once, when both names are non-empty and not yet in
		// userMentionTags.
		if(colleague.userMentionName != null && colleague.userHumanMentionName != null && colleague.userMentionName.length() > 0 && colleague.userHumanMentionName.length() > 0 && Cache.userMentionTags != null && !Cache.userMentionTags.contains(colleague.userMentionName)){
			UiUtility.addMentionToTable(colleague.userMentionName, colleague.userHumanMentionName, colleague.id, true);
		}
		// Set on every successful merge of the logged-in user.
		colleague.officeCardRequestSent = 2;
		return colleague;
	}


    public static void removeMyFollowers()
    {
        followers.clear();
        Object[] objects = allColleagues.toArray();
        EngageUser engageUser;
        allColleagues.clear();
        for(int i=0 ; i<objects.length ; i++) {
            engageUser = (EngageUser) objects[i];
            // Followers I don't follow back are dropped unless their details are loaded
            if(engageUser!=null
                    && (engageUser.followingMe != null && engageUser.followingMe.equals("Y")) && (engageUser.IAmFollowing != null && engageUser.IAmFollowing.equals("N"))
                    && !engageUser.isDetailsAvailable)
                continue;
            // getInstance() gives access to the same static list, so this adds back into
            // allColleagues.
            getInstance().allColleagues.add(engageUser);
        }
    }

    // The logged-in user goes through handleSelfColleaguePresence. Others take presence_option_id,
    // which is 2 when missing, empty, "null" or non-numeric. Their text comes from presence_string
    // or, without a value there, from the number. Presence 2 always ends with the text "Offline".
    public static void setColleaguePresence(HashMap<String, String> presenceMessage, EngageUser engageUser){
        String userId = engageUser.id;
        if(Engage.felixId.equalsIgnoreCase(userId)){
            handleSelfColleaguePresence((HashMap) presenceMessage, engageUser);
        }else {
            String presence = MapStringAppender.appendMapValueWithSuffix(presenceMessage, "presence_option_id", new StringBuilder(""), "");
            int presenceValue = 2;
            if(presence.length() != 0 && !presence.equalsIgnoreCase("null")) {
                try {
                    presenceValue = Integer.parseInt(presence);
                } catch (NumberFormatException ignore) {}
            }
            // The byte cast wraps values outside the byte range.
            engageUser.presence=(byte)presenceValue;
            String presenceString;
            if(presenceMessage.get("presence_string")!=null) {
                presenceString = MapStringAppender.appendMapValueWithSuffix(presenceMessage, "presence_string", new StringBuilder(""), "");
                if(presenceString.length()==0 || presenceString.equalsIgnoreCase("null")) {
                    presenceString = "Offline";
                }
            } else {
                presenceString = Utility.getPresenceStringFromValue(presenceValue);
            }
            engageUser.presenceStr=presenceString;
            if(engageUser.presence==2) { engageUser.presenceStr = "Offline"; }
        }
    }

    // Opens the database through the PushService application context, so the push service must be
    // running. App type 6 updates the followed-colleague row and registers the user in
    // allColleagues and master. Any other type goes through storeColleague, which writes the users
    // table and may fold the user into Engage.myUser.
    public static void updateColleagueInDB(EngageUser engageUser) {
        Log.d("MAColleaguesCache", "addColleaguesToDB() : BEGIN");
        SQLiteDatabase database = null;
        try {
            DBManager manager = new DBManager(PushService.getPushService().getApplicationContext());
            database = manager.getWritableDatabase();
            if (EngageApp.getAppType() == 6) {
                FollowingColleaguesTable.updateColleagueRecord(database, engageUser);
                addColleaguetoMasterAll(engageUser);
            } else {
                storeColleague(engageUser,database);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null){ database.close(); }
        }
        Log.d("MAColleaguesCache", "addColleaguesToDB() : END");
    }

    // Applies one pushed presence message. It parses the sender, status text, show value,
    // active_at and custom-status. It then updates the matching master colleague or, failing that,
    // the search-list copy, and records under presence_pushed in the map whether anything visible
    // changed. For the logged-in user it also updates the custom status, myUser presence and
    // stored preference. It always ends by handing the map to handleCustomStatus.
    public static void updateOCColleaguePushPresence(HashMap<String, Object> presenceMessage){
        Log.d("MAColleaguesCache", "updateOCColleaguePushPresence() BEGIN");
        EngageUser engageUser = null;
        String userId = (String) presenceMessage.get("from");
        String presenceStr = (String) presenceMessage.get("status");
        long activeAt;
        // A parsed value, 0 when the key is missing, or -1 when the value prints as "null"; a
        // non-numeric value throws.
        if (presenceMessage.containsKey("active_at") && !MapStringAppender.appendMapValueWithSuffix(presenceMessage, "active_at", new StringBuilder(""), "").equals("null")) {
            activeAt = Long.parseLong(new StringBuilder("").append(presenceMessage.get("active_at")).toString());
        } else if(!presenceMessage.containsKey("active_at")){
            activeAt = 0;
        }else {
            activeAt = -1;
        }
        // A missing, empty, "null" or non-numeric show value leaves presence at 2.
        String presence = MapStringAppender.appendMapValueWithSuffix(presenceMessage, "show", new StringBuilder(""), "");
        int presenceValue = 2;
        if(presence.length() != 0 && !presence.equalsIgnoreCase("null")) {
            try {
                presenceValue = Integer.parseInt(presence);
            } catch (NumberFormatException ignore) {}
        }
        // A missing, empty or "null" status text is derived from the numeric presence instead.
        if (presenceStr == null || presenceStr.length() == 0 || presenceStr.equalsIgnoreCase("null")) {
            presenceStr = Utility.getPresenceStringFromValue(presenceValue);
        }
        // Updating or consuming custom status of user.
        String newCustomStatus = "";
        if (presenceMessage.get("custom-status") != null) {
            newCustomStatus = MapStringAppender.appendMapValueWithSuffix(presenceMessage, "custom-status", new StringBuilder(""), "");
        }
        engageUser = getColleague(userId);
        // A change in presence value or text (text compared ignoring case) updates everything and
        // marks the push. The custom status is replaced, or emptied when blank.
        if(engageUser != null && (engageUser.presence != presenceValue || !presenceStr.equalsIgnoreCase(engageUser.presenceStr))){
            engageUser.setPresenceString(presenceStr);
            engageUser.setPresence((byte) presenceValue);
            if(newCustomStatus != null && newCustomStatus.trim().length() != 0) {
                engageUser.customStatus = newCustomStatus;
            }else {
                engageUser.customStatus = "";
            }
            engageUser.setActiveAt(activeAt);
            presenceMessage.put("presence_pushed",Boolean.TRUE);
        }else if(engageUser != null){
            presenceMessage.put("presence_pushed",Boolean.FALSE);
            if(newCustomStatus != null && !newCustomStatus.isEmpty()){
                if(engageUser.customStatus != null && !newCustomStatus.equals(engageUser.customStatus)) {
                    presenceMessage.put("presence_pushed", Boolean.TRUE);
                }
            }else{
                presenceMessage.put("presence_pushed",Boolean.TRUE);
            }
            if(newCustomStatus != null && newCustomStatus.trim().length() != 0) {
                engageUser.customStatus = newCustomStatus;
            }else {
                engageUser.customStatus = "";
            }
            if(activeAt == 0 || activeAt != engageUser.activeAt){
                presenceMessage.put("presence_pushed", Boolean.TRUE);
            }
            engageUser.setActiveAt(activeAt);
        }else{
            // A user missing from master is looked up in searchColleaguesList. There
            // presence_pushed is not set and active_at is not applied.
            engageUser = getColleagueFromSearch(userId);
            if(engageUser != null && (engageUser.presence != presenceValue || !presenceStr.equalsIgnoreCase(engageUser.presenceStr))){
                engageUser.setPresenceString(presenceStr);
                engageUser.setPresence((byte) presenceValue);
                if(newCustomStatus != null && newCustomStatus.trim().length() != 0) {
                    engageUser.customStatus = newCustomStatus;
                }else {
                    engageUser.customStatus = "";
                }
            }
        }
        // userId comes from the from key; a missing sender makes this equals throw.
        if (userId.equals(Engage.felixId)) {
            if(newCustomStatus != null && newCustomStatus.trim().length() != 0) {
                Engage.myCustomStatus = newCustomStatus;
                SharedPreferences.Editor preferencesEditor = PulsePreferencesUtility.INSTANCE.get(PushService.getPushService().getApplicationContext()).edit();
                preferencesEditor.putString("my_status", newCustomStatus).commit();
            }else {
                Engage.myCustomStatus = "";
                Engage.customStatusModel = null;
                SharedPreferences.Editor preferencesEditor = PulsePreferencesUtility.INSTANCE.get(PushService.getPushService().getApplicationContext()).edit();
                preferencesEditor.putString("my_status", "").commit();
            }
            if(Engage.myUser!=null) {
                Engage.myUser.presence=(byte)presenceValue;
                Engage.myUser.presenceStr=presenceStr;
            }
        }
        // handleCustomStatus reads emoji and related keys from the same map, so a push without an
        // emoji clears the owner's status model.
        handleCustomStatus(presenceMessage, userId);
        Log.d("MAColleaguesCache", "updateOCColleaguePushPresence() END");
    }

    // Copies presence and related fields from freshly parsed users onto the master objects with
    // the same ids. Users not in master are ignored, and the input objects are not stored.
    public static void updateOCColleaguesPresence(ArrayList<EngageUser> users)
    {
        if(users!=null && users.size()>0){
            EngageUser tuser;
            EngageUser engageUser = null;
            String userId ;
            boolean idDefaultImage;
            for(int i=0 ; i<users.size() ; i++) {
                userId = users.get(i).id;
                idDefaultImage = users.get(i).hasDefaultPhoto;
                engageUser = getColleague(userId);
                if(engageUser != null) {
                    tuser=engageUser;
                    // This branch is taken only for the logged-in user with a non-null email.
                    // Without an email, the logged-in user is handled like everyone else.
                    if(Engage.felixId.equalsIgnoreCase(tuser.id) && users.get(i).emailId!=null) {
                        // Values other than 2 and 6 first set 1 and "Offline", then overwrite
                        // them. "On mobile" gives presence 3 with the text "Offline", and anything
                        // else copies the incoming values. For 2 and 6, Engage.myUser's values are
                        // copied instead.
                        if(users.get(i).presence != 2 && users.get(i).presence != 6 ){
                            engageUser.presence=(byte)1;
                            engageUser.presenceStr="Offline";
                            if(users.get(i).presenceStr.length() != 0 &&  users.get(i).presenceStr.equalsIgnoreCase("On mobile")){
                                engageUser.presence=3;
                                engageUser.setPresenceString("Offline");
                            }else {
                                engageUser.presence = users.get(i).presence;
                                engageUser.setPresenceString(users.get(i).presenceStr);
                            }
                        }
                        else {
                            if(Engage.myUser!=null) {
                                engageUser.presence=Engage.myUser.presence;
                                engageUser.presenceStr=Engage.myUser.presenceStr;
                            }
                        }
                    } else {
                        // Other users take the incoming presence, with 2 forcing "Offline". The
                        // default photo is recomputed from imageUrl when a URL exists.
                        engageUser.presenceStr=users.get(i).presenceStr;
                        engageUser.presence=users.get(i).presence;
                        if(engageUser.presence==2) { engageUser.presenceStr = "Offline"; }
                        engageUser.hasDefaultPhoto = idDefaultImage;
                        if (engageUser.imageUrl != null && engageUser.imageUrl.length() > 0) {
                            engageUser.hasDefaultPhoto = Utility.isDefaultPhoto(engageUser.imageUrl);
                        }
                        if(users.get(i).customStatus != null){
                            engageUser.customStatus = Utility.decodeTags(users.get(i).customStatus);
                        }
                        CustomStatusModel customStatusModel = users.get(i).customStatusModel;
                        // Only a status the model reports as valid is kept; otherwise the cached
                        // model is cleared.
                        if(customStatusModel != null && customStatusModel.isValidStatus()){
                            engageUser.customStatusModel = users.get(i).customStatusModel;
                        }else{
                            engageUser.customStatusModel = null;
                        }
                        // active_at is copied directly, including 0 or -1.
                        engageUser.activeAt = users.get(i).activeAt;
                    }
                }
            }
        }
        Log.d("MAColleaguesCache", "updateOCColleaguesPresence: ");
    }

    // Passes the id to colleaguesList.remove, then deletes the followed-colleague row while
    // holding Cache.lock. master keeps its entry. Database errors are printed, and the handle is
    // closed in finally.
    public void deleteUser(String id, Context context){
        colleaguesList.remove(id);
        DBManager manager;
        SQLiteDatabase database = null;
        synchronized (Cache.lock) {
            try {
                manager = new DBManager(context);
                database = manager.getWritableDatabase();
                // Remove it from DB
                FollowingColleaguesTable.deleteRecord(database, id);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        }
    }

    // Returns a new vector holding the same entries. When myUser is present in it, the copy is
    // asked to remove by myUser's id; the argument is never modified.
    public MModelVector getUsersExceptMeFromList(MModelVector modelVector){
        MModelVector dest = new MModelVector();
        dest.addAll(modelVector);
        if(Engage.myUser != null && ((MModel) Engage.myUser).id != null && dest.contains(Engage.myUser)){
            dest.remove(((MModel) Engage.myUser).id);
        }
        return dest;
    }
    // Appends every profile to userList. Unknown users are created as followed (IAmFollowing Y,
    // followingMe N) and registered in allColleagues and master. Known users are updated with
    // name, email, type and mention names and get followingMe Y. Photo and mention registration
    // apply to both, and userList is sorted at the end.
    public static void addColleaguesToMainList(ArrayList<HashMap<String, Object>> profileList, Vector<EngageUser> userList){
        EngageUser engageUser = null;
        String profileId;
        for (int i = 0; i < profileList.size(); i++) {
            // The id arrives as an Integer; a missing one becomes the text "null".
            profileId = new StringBuilder("").append((Integer) profileList.get(i).get("id")).toString();
            engageUser = getColleague(profileId);
            if (engageUser == null) {
                engageUser = new EngageUser(profileId, Utility.decodeTags((String) profileList.get(i).get("name")).trim());
                engageUser.emailId = Utility.decodeUnicode((String) profileList.get(i).get("email"));
                engageUser.followingMe = ("N");
                engageUser.IAmFollowing = ("Y");
                engageUser.isDetailsAvailable = false;
                engageUser.userType = ((String) profileList.get(i).get("user_type"));
                // The mention gets the "@" prefix. The human mention falls back to the decoded
                // mention without the prefix.
                engageUser.userMentionName = "@" + Utility.decodeTags((String) profileList.get(i).get("user_mention"));
                engageUser.userHumanMentionName = Utility.decodeUnicode((String) profileList.get(i).get("human_mention"));
                if(engageUser.userHumanMentionName == null || engageUser.userHumanMentionName.equals("null")){
                    engageUser.userHumanMentionName = Utility.decodeTags((String) profileList.get(i).get("user_mention"));
                }
                HashMap<String, String> levelBadges = (HashMap<String, String>) profileList.get(i).get("level_badges");
                if (levelBadges != null) {
                    String currentLevel = levelBadges.get("current_level");
                    String currentLevelImgForGivenUser = levelBadges.get("current_level_img");
                    engageUser.currentLevel = currentLevel;
                    engageUser.currentLevelImgUrl = currentLevelImgForGivenUser;
                }
                // Presence is read from the same profile list by index i.
                Cache.setMyfollowersColleaguePresence(profileList, engageUser, i);
                addColleaguetoAll(engageUser);
                addColleaguetoMaster(engageUser);
            } else {
                engageUser.name = Utility.decodeTags((String) profileList.get(i).get("name"));
                engageUser.followingMe=("Y");
                // For known users the email is stored as sent, while new users get it through
                // decodeUnicode.
                engageUser.emailId = ((String) profileList.get(i).get("email"));
                engageUser.userType=((String) profileList.get(i).get("user_type"));
                engageUser.userMentionName = "@" + Utility.decodeTags((String) profileList.get(i).get("user_mention"));
                engageUser.userHumanMentionName = Utility.decodeUnicode((String) profileList.get(i).get("human_mention"));
                if(engageUser.userHumanMentionName == null || engageUser.userHumanMentionName.equals("null")){
                    engageUser.userHumanMentionName = Utility.decodeTags((String) profileList.get(i).get("user_mention"));
                }
                engageUser.IAmFollowing = ("Y");
                HashMap<String, String> levelBadges = (HashMap<String, String>) profileList.get(i).get("level_badges");
                if (levelBadges != null) {
                    String currentLevel = levelBadges.get("current_level");
                    String currentLevelImgForGivenUser = levelBadges.get("current_level_img");
                    engageUser.currentLevel = currentLevel;
                    engageUser.currentLevelImgUrl = currentLevelImgForGivenUser;
                }
                Cache.setMyfollowersColleaguePresence(profileList, engageUser, i);
            }
            // photo overwrites imageUrl even when it is missing, leaving null. Only a non-empty
            // URL is upgraded and used to recompute the default-photo flag.
            engageUser.imageUrl =  ((String) profileList.get(i).get("photo"));
            if (engageUser.imageUrl != null && engageUser.imageUrl.length() > 0) {
                engageUser.imageUrl = Utility.convertToHDImage(engageUser.imageUrl);
                engageUser.hasDefaultPhoto = Utility.isDefaultPhoto(engageUser.imageUrl);
            }
            userList.add(engageUser);
            // Add to user mention list
            if(engageUser.userMentionName != null && engageUser.userHumanMentionName != null && engageUser.userMentionName.length() > 0 && engageUser.userHumanMentionName.length() > 0 ) {
                if (Cache.userMentionTags != null && !Cache.userMentionTags.contains(engageUser.userMentionName)) {
                    UiUtility.addMentionToTable(engageUser.userMentionName, engageUser.userHumanMentionName, engageUser.id, true);
                }
            }
        }

        // Sorts the whole vector by name, including entries it held before this call.
        Cache.sortColleaguesByName(userList);
    }
}
