package com.ms.engage.Cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.g;
import android.util.Log;

import androidx.appcompat.app.f;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

@SuppressWarnings({"unchecked", "ReturnValueIgnored"})
public class MAColleaguesCache
{
    public static MModelVector followers;
    public static MModelVector colleaguesList;
    public static MModelVector allColleagues;

    public static void removeMyFollowers()
    {
        followers.clear();
        // The list is snapshotted before it is cleared because it is refilled from that copy.
        // Walking the live list while re-adding into it would not work.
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
            getInstance().allColleagues.add(engageUser);
        }
    }

    public static void setColleaguePresence(HashMap<String, String> presenceMessage, EngageUser engageUser){
        String userId = engageUser.id;
        if(Engage.felixId.equalsIgnoreCase(userId)){
            handleSelfColleaguePresence(presenceMessage, engageUser);
        }else {
            String presence = MapValueFormatter.appendMapValue(presenceMessage, "presence_option_id", g.a(""));
            // A missing, empty, "null" or non-numeric presence_option_id falls back to 2.
            int presenceValue = 2;
            if(presence.length() != 0 && !presence.equalsIgnoreCase("null")) {
                try {
                    presenceValue = Integer.parseInt(presence);
                } catch (NumberFormatException ignore) {}
            }
            // The byte cast wraps values outside -128..127, so 300 is stored as 44.
            engageUser.presence=(byte)presenceValue;
            String presenceString;
            if(presenceMessage.get("presence_string")!=null) {
                presenceString = MapValueFormatter.appendMapValue(presenceMessage, "presence_string", g.a(""));
                if(presenceString.length()==0 || presenceString.equalsIgnoreCase("null")) {
                    presenceString = "Offline";
                }
            } else {
                // The text is derived from the number only when the map has no presence_string key
                // at all.
                presenceString = Utility.getPresenceStringFromValue(presenceValue);
            }
            engageUser.presenceStr=presenceString;
            // Presence 2 always reads "Offline", even over a server-sent presence_string.
            if(engageUser.presence==2) { engageUser.presenceStr = "Offline"; }
        }
    }

    public static void updateColleagueInDB(EngageUser engageUser) {
        Log.d("MAColleaguesCache", "addColleaguesToDB() : BEGIN");
        SQLiteDatabase database = null;
        try {
            DBManager manager = new DBManager(PushService.getPushService().getApplicationContext());
            database = manager.getWritableDatabase();
            // App type 6 writes the following-colleagues table and the master list. Other types go
            // through storeColleague. Failures are only logged, and the database is closed in both
            // cases.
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

    public static void updateOCColleaguePushPresence(HashMap<String, Object> presenceMessage){
        Log.d("MAColleaguesCache", "updateOCColleaguePushPresence() BEGIN");
        EngageUser engageUser = null;
        String userId = (String) presenceMessage.get("from");
        String presenceStr = (String) presenceMessage.get("status");
        long activeAt;
        // active_at ends as the parsed value when present and accepted by this check, 0 when the
        // key is absent, and -1 when present but rejected. A non-numeric value is not caught here,
        // so the exception reaches the caller.
        if (presenceMessage.containsKey("active_at") && !androidx.media.b_2.b(presenceMessage, "active_at", g.a(""), "null")) {
            activeAt = Long.parseLong(g.a("").append(presenceMessage.get("active_at")).toString());
        } else if(!presenceMessage.containsKey("active_at")){
            activeAt = 0;
        }else {
            activeAt = -1;
        }
        String presence = MapValueFormatter.appendMapValue(presenceMessage, "show", g.a(""));
        int presenceValue = 2;
        if(presence.length() != 0 && !presence.equalsIgnoreCase("null")) {
            try {
                presenceValue = Integer.parseInt(presence);
            } catch (NumberFormatException ignore) {}
        }
        if (presenceStr == null || presenceStr.length() == 0 || presenceStr.equalsIgnoreCase("null")) {
            presenceStr = Utility.getPresenceStringFromValue(presenceValue);
        }
        // Updating or consuming custom status of user.
        String newCustomStatus = "";
        if (presenceMessage.get("custom-status") != null) {
            newCustomStatus = f.b(presenceMessage, "custom-status", g.a(""));
        }
        // The colleague cache is tried first and search results only as a fallback. A search-only
        // user gets presence and custom status but never activeAt, and presence_pushed is not set
        // for them.
        engageUser = getColleague(userId);
        // presence_pushed becomes TRUE when the numeric presence or its text changed for a cached
        // colleague.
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
            // Here an empty incoming status always counts as a change. A non-empty one counts only
            // when it differs from a non-null cached status. Whitespace-only passes this isEmpty
            // test but is stored as "" below.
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
            // activeAt 0 (key absent) always marks the presence as pushed.
            if(activeAt == 0 || activeAt != engageUser.activeAt){
                presenceMessage.put("presence_pushed", Boolean.TRUE);
            }
            engageUser.setActiveAt(activeAt);
        }else{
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
        // The own user's status is committed synchronously to "my_status". A blank status also
        // drops customStatusModel.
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
        // When the sender was in the colleague cache, the map passed on here already carries
        // presence_pushed.
        handleCustomStatus(presenceMessage, userId);
        Log.d("MAColleaguesCache", "updateOCColleaguePushPresence() END");
    }

    public static void updateOCColleaguesPresence(ArrayList<EngageUser> users)
    {
        // Only users already in the colleague cache are updated. Unknown ids are skipped.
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
                    if(Engage.felixId.equalsIgnoreCase(tuser.id) && users.get(i).emailId!=null) {
                        // For the own user, presence 2 or 6 from the server is ignored in favour
                        // of the values in Engage.myUser.
                        if(users.get(i).presence != 2 && users.get(i).presence != 6 ){
                            engageUser.presence=(byte)1;
                            engageUser.presenceStr="Offline";
                            // "On mobile" is mapped to presence 3 instead of copying the server
                            // value.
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
                        engageUser.presenceStr=users.get(i).presenceStr;
                        engageUser.presence=users.get(i).presence;
                        if(engageUser.presence==2) { engageUser.presenceStr = "Offline"; }
                        // The server's default-photo flag is used only when no image URL is
                        // cached. Otherwise it is recomputed from that URL.
                        engageUser.hasDefaultPhoto = idDefaultImage;
                        if (engageUser.imageUrl != null && engageUser.imageUrl.length() > 0) {
                            engageUser.hasDefaultPhoto = Utility.isDefaultPhoto(engageUser.imageUrl);
                        }
                        // A null custom status leaves the cached one unchanged. An invalid or
                        // missing model clears the cached model.
                        if(users.get(i).customStatus != null){
                            engageUser.customStatus = Utility.decodeTags(users.get(i).customStatus);
                        }
                        CustomStatusModel customStatusModel = users.get(i).customStatusModel;
                        if(customStatusModel != null && customStatusModel.isValidStatus()){
                            engageUser.customStatusModel = users.get(i).customStatusModel;
                        }else{
                            engageUser.customStatusModel = null;
                        }
                        engageUser.activeAt = users.get(i).activeAt;
                    }
                }
            }
        }
        Log.d("MAColleaguesCache", "updateOCColleaguesPresence: ");
    }

    public void deleteUser(String id, Context context){
        // The in-memory entry is removed before, and outside, the lock that guards the table
        // delete.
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

    public MModelVector getUsersExceptMeFromList(MModelVector modelVector){
        // The copy keeps the caller's vector unchanged. The own user is removed only if present.
        MModelVector dest = new MModelVector();
        dest.addAll(modelVector);
        if(Engage.myUser != null && ((MModel) Engage.myUser).id != null && dest.contains(Engage.myUser)){
            dest.remove(((MModel) Engage.myUser).id);
        }
        return dest;
    }
    public static void addColleaguesToMainList(ArrayList<HashMap<String, Object>> profileList, Vector<EngageUser> userList){
        EngageUser engageUser = null;
        String profileId;
        for (int i = 0; i < profileList.size(); i++) {
            // A non-Integer "id" value fails this cast and ends the whole loop.
            profileId = g.a("").append((Integer) profileList.get(i).get("id")).toString();
            engageUser = getColleague(profileId);
            // New colleagues start as not following me, followed by me and without loaded details.
            // They are then added to both the all and master lists.
            if (engageUser == null) {
                engageUser = new EngageUser(profileId, Utility.decodeTags((String) profileList.get(i).get("name")).trim());
                engageUser.emailId = Utility.decodeUnicode((String) profileList.get(i).get("email"));
                engageUser.followingMe = ("N");
                engageUser.IAmFollowing = ("Y");
                engageUser.isDetailsAvailable = false;
                engageUser.userType = ((String) profileList.get(i).get("user_type"));
                engageUser.userMentionName = "@" + Utility.decodeTags((String) profileList.get(i).get("user_mention"));
                engageUser.userHumanMentionName = Utility.decodeUnicode((String) profileList.get(i).get("human_mention"));
                // The human mention name falls back to the decoded mention tag when it is missing
                // or the literal "null".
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
                Cache.setMyfollowersColleaguePresence(profileList, engageUser, i);
                addColleaguetoAll(engageUser);
                addColleaguetoMaster(engageUser);
            } else {
                engageUser.name = Utility.decodeTags((String) profileList.get(i).get("name"));
                engageUser.followingMe=("Y");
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
            // The photo is overwritten on every call, even with null. The HD conversion runs
            // before the default-photo check so the check sees the final URL.
            engageUser.imageUrl =  ((String) profileList.get(i).get("photo"));
            if (engageUser.imageUrl != null && engageUser.imageUrl.length() > 0) {
                engageUser.imageUrl = Utility.convertToHDImage(engageUser.imageUrl);
                engageUser.hasDefaultPhoto = Utility.isDefaultPhoto(engageUser.imageUrl);
            }
            userList.add(engageUser);
            // Add to user mention list
            if(engageUser.userMentionName != null && engageUser.userHumanMentionName != null && engageUser.userMentionName.length() > 0 && engageUser.userHumanMentionName.length() > 0 ) {
                // Mentions are added only when both names are non-empty and the tag is not yet
                // known. If userMentionTags is null, nothing is added.
                if (Cache.userMentionTags != null && !Cache.userMentionTags.contains(engageUser.userMentionName)) {
                    UiUtility.addMentionToTable(engageUser.userMentionName, engageUser.userHumanMentionName, engageUser.id, true);
                }
            }
        }

        // userList is sorted once after all profiles are appended, including any entries it
        // already held.
        Cache.sortColleaguesByName(userList);
    }
}
