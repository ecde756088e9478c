package com.ms.engage.Cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class MAColleaguesCache {

    /**
     * Merges one user record from a parsed server map into ueiBdo in place and returns that same
     * object. Many fields are replaced only when their key is present, so a partial payload keeps
     * earlier data for those fields. Values are cast directly: "id", "followers" and "following"
     * must be Integers and most others Strings, or a ClassCastException leaves this method. When
     * the record is the signed-in user (Engage.felixId), shared preferences are also updated.
     */
    public static EngageUser mergeColleagueModel(HashMap userdetails, String presence,EngageUser ueiBdo,Context applicationContext)
    {
        Log.d("Cache", "mergeColleagueModel() :: "+userdetails);
        String name = Utility.decodeTags((String)userdetails.get("name"));
        // Appending through StringBuilder turns a missing id into the text "null" instead of
        // throwing.
        String userId = (new StringBuilder()).append((Integer)userdetails.get("id")).toString();
        String photo = (new StringBuilder()).append((String)userdetails.get("photo")).toString();
        String emailAddress = Utility.decodeUnicode((String)userdetails.get("email"));
        String strUserType = (String)userdetails.get("user_type");
        String strEmpId = "";
        if(userdetails.containsKey("employee_id"))
            strEmpId = (String)userdetails.get("employee_id");
        String strUserName;
        // A user type of "N" ends the merge here. Only userType changes, and every other field
        // keeps what ueiBdo already held.
        if(strUserType != null && strUserType.equalsIgnoreCase("N"))
        {
            ueiBdo.userType = strUserType;
            return ueiBdo;
        }
        // This compares against the id already stored on ueiBdo, because userId from this payload
        // is copied onto ueiBdo further down. This method only ever sets isAdmin to true.
        if(strUserType != null && Engage.felixId.equalsIgnoreCase(ueiBdo.id) && strUserType.equalsIgnoreCase("S"))
            Engage.isAdmin = true;
        strUserName = Utility.decodeUnicode((String)userdetails.get("user_mention"));
        String strTempUserMention = Utility.decodeUnicode((String)userdetails.get("human_mention"));
        // fall back to the mention name when no human readable mention is given
        if(strTempUserMention == null || strTempUserMention.equals("null"))
            strTempUserMention = strUserName;
        String userName = Utility.decodeUnicode((String)userdetails.get("aka"));
        String isFollowingMe;
        // A missing "following_me" counts as true, while a missing "is_following" below counts as
        // false. Both become "Y" only when the text is exactly "true", and "N" otherwise.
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
        // A missing count leaves the number empty, so followerCount becomes " Followers, ". A
        // count of 12 gives "12 Followers, ".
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
		if (userdetails.containsKey("phone_numbers")) {
			arrPhone = (ArrayList) ((HashMap) userdetails.get("phone_numbers")).get("phone_number");
		}
        ArrayList arrEmail = null;
		if (userdetails.containsKey("email_addresses")) {
			arrEmail = (ArrayList) ((HashMap) userdetails.get("email_addresses")).get("email_address");
		}
        String strHomeAddress;
		if (userdetails.containsKey("home_address")) {
			// Appending a JSON null gives the text "null". For that reason the address checks
			// below reject "null" as well as the empty string.
			strHomeAddress = new StringBuilder().append(userdetails.get("home_address")).toString();
		} else {
			strHomeAddress = "";
		}
        String strWorkAddress;
		if(userdetails.containsKey("work_address"))
			strWorkAddress = new StringBuilder().append(userdetails.get("work_address")).toString();
		else
            strWorkAddress = "";
        // Addresses are rebuilt on every merge, home before work. The personal details fallback
        // near the end relies on that order.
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
		String contactId = (String) userdetails.get("ND");
        // Missing about_me and title, like expertise and employee_id, are written as empty
        // strings, which clears any earlier value.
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
        // platform is null only when the key is present with a null value. In that case
        // strPlatform stays null.
        if(platform != null)
            strPlatform = Utility.getActivePlatform(platform);
        else
            strPlatform = platform;
        String strPresenceString;
        int intPresence;
        // presence_option_id may come as a number or as text, so it is turned into a string before
        // parsing. A non-numeric value falls back to 1, and an absent one to 2.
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
        // presence_string wins over the lookup from the numeric value, but presence 2 always shows
        // "Offline" whatever text was given.
        if(userdetails.get("presence_string") != null)
            strPresenceString = (String)userdetails.get("presence_string");
        else
            strPresenceString = Utility.getPresenceStringFromValue(intPresence);
        if(intPresence == 2)
            strPresenceString = "Offline";
        String strOfficeNumber = null;
        // Phones and faxes are reset only when "phone_numbers" is present. Without that key, the
        // earlier numbers stay.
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
                // Each phone entry adds two Phone items. The landline is tagged with its location.
                // The mobile is tagged MOBILE_WORK for a WORK location and MOBILE_HOME for any
                // other. The location must be present for this comparison.
                Phone officeNbr = new Phone(strOfficeNumber, type);
                ueiBdo.phone.add(officeNbr);
				if (type.equalsIgnoreCase("WORK")) {
					Phone mobileNbr = new Phone(strMobile, "MOBILE_WORK");
					ueiBdo.phone.add(mobileNbr);
				} else {
					Phone mobileNbr = new Phone(strMobile, "MOBILE_HOME");
					ueiBdo.phone.add(mobileNbr);
				}
                // A fax is stored only when its text is non-blank, and it takes the same location
                // as the phones.
                if(faxNo != null && faxNo.trim().length() > 0)
                {
                    Fax fax = new Fax(faxNo, type);
					ueiBdo.fax.add(fax);
                }
            }

        }
        // Unlike phones, the email list is cleared on every merge. A payload without
        // "email_addresses" therefore leaves it empty.
        if(ueiBdo.email == null)
            ueiBdo.email = new Vector<>();
        else
            ueiBdo.email.clear();
        if(arrEmail != null)
        {
            for(int i = 0; i < arrEmail.size(); i++)
            {
                // A missing address reads as "null" through the StringBuilder and is blanked just
                // below. A missing location stays the text "null".
                String strEmailAddress = new StringBuilder().append(((HashMap<String, Object>) arrEmail.get(i)).get("address")).toString();
                String strLocation = new StringBuilder().append(((HashMap<String, Object>) arrEmail.get(i)).get("location")).toString();
                if(strEmailAddress.length() != 0 && strEmailAddress.equalsIgnoreCase("null"))
                    strEmailAddress = "";
                EmailAddress email = new EmailAddress(Utility.decodeUnicode(strEmailAddress), strLocation);
				ueiBdo.email.add(email);
            }

        }
        ueiBdo.emailId = emailAddress;
        ueiBdo.employeeId = strEmpId;
        // For the signed-in user, "image_url" replaces "photo". If "image_url" is absent, the URL
        // becomes the text "null".
        if(photo != null && userId.equals(Engage.felixId))
            photo = (new StringBuilder()).append((String)userdetails.get("image_url")).toString();
        if(photo != null)
        {
            photo = Utility.convertToHDImage(photo);
            // The loaded profileImage is dropped only when the HD URL changes. An unchanged photo
            // keeps its bitmap.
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
        // Passing "Offline" as presence forces the offline display here. The call below still
        // passes the payload's own presence values, so the two can differ.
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
        // conversationId is replaced only when "OI" is present.
        if(userdetails.get("OI") != null)
			ueiBdo.conversationId = (String)userdetails.get("OI");
		ueiBdo.IAmFollowing = isFollowing.equals("true") ? "Y" : "N";
		ueiBdo.contactId = contactId;
		ueiBdo.aboutMe = strAboutMe;
		ueiBdo.followingMe = isFollowingMe.equals("true") ? "Y" : "N";
		ueiBdo.title = strTitle;
		ueiBdo.expertise = expertise;
		ueiBdo.isDetailsAvailable = true;
		ueiBdo.name = name;
		ueiBdo.id = userId;
		ueiBdo.userType = strUserType;
		// A user_mention of "sam" becomes "@sam". The leading "@" means userMentionName is never
		// empty at the mention check near the end.
		ueiBdo.userMentionName = (new StringBuilder()).append("@").append(strUserName).toString();
		ueiBdo.userHumanMentionName = strTempUserMention;
        // A blank or missing date of birth keeps the earlier birthdate, which the personal details
        // fallback then still shows.
        if(dob != null && dob.trim().length() != 0)
			ueiBdo.birthdate = dob;

		// The flag is compared as text, so Boolean true and "true" both count. Whenever imageUrl
		// is non-empty, the next check replaces this value, so the flag decides only when there is
		// no image URL.
		if (userdetails.containsKey("has_default_photo")) {
			StringBuilder isDefaultPhotoStr = new StringBuilder();
			ueiBdo.hasDefaultPhoto = isDefaultPhotoStr.append((userdetails.get("has_default_photo"))).toString().equalsIgnoreCase("true");
		}
		if (ueiBdo.imageUrl != null && ueiBdo.imageUrl.length() > 0)
			ueiBdo.hasDefaultPhoto = Utility.isDefaultPhoto(ueiBdo.imageUrl);

        if(userdetails.get("custom_status")!=null)
        {
			ueiBdo.customStatus = new StringBuilder().append(userdetails.get("custom_status")).toString();
        } else
        {
			ueiBdo.customStatus = "";
        }


        // Any failure while reading the status is caught below and leaves customStatusModel null.
        // That covers a missing or non-Boolean "auto_respond" or "do_not_disturb" and a
        // clear_after that is not an integer. A status is kept only when it has an "emoji" entry.
        HashMap<String, Object> hashMap = (HashMap<String,Object>)userdetails.get("user_status");
        if(hashMap!=null)
        {
            try {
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
					boolean willnoto = (Boolean) hashMap.get("do_not_disturb");
					Object clearAfter = hashMap.get("clear_after");
					// Since "" + null is "null", which parseInt rejects, a missing clear_after
					// drops the whole status. A clear_after of 30 or "30" both give 30.
					int valueClearAfter = Integer.parseInt("" + clearAfter);
					ueiBdo.customStatusModel = new CustomStatusModel("", statusMessage, emojiMAString, willnoto, valueClearAfter, autoRespondText,false);
                    // Expiry is set only when given. A non-numeric value throws after the model
                    // has been built, and the catch then resets it to null.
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
		// activeAt has three states. It holds the parsed value when one is present, 0 when the key
		// is absent, and -1 when the value is null or the text "null". A non-numeric value throws
		// NumberFormatException out of this method.
		if (userdetails.containsKey("active_at") && !new StringBuilder().append(userdetails.get("active_at")).toString().equalsIgnoreCase("null"))
			ueiBdo.activeAt = Long.parseLong(new StringBuilder().append(userdetails.get("active_at")).toString());
		else if (!userdetails.containsKey("active_at"))
			ueiBdo.activeAt = 0;
		else
			ueiBdo.activeAt = -1;

		// Level fields must be Strings when present, and missing or empty ones read as "0".
		// last_level is compared as text, so a missing flag means false.
		hashMap = (HashMap<String,Object>)userdetails.get("level_badges");
        if(hashMap!=null)
        {
            String current_level = (String) hashMap.get("current_level");
            String current_points = (String) hashMap.get("current_points");
            String total_points = (String) hashMap.get("total_points");
            String points_to_clear_next_level = (String) hashMap.get("points_to_clear_next_level");
            boolean lst = new StringBuilder().append(hashMap.get("last_level")).toString().equalsIgnoreCase("true");
			ueiBdo.currentLevel = (current_level== null || current_level.isEmpty())?"0":current_level;
			ueiBdo.currentPoints = (current_points == null || current_points.isEmpty())?"0":current_points;
			ueiBdo.TotalPoints = (total_points == null || total_points.isEmpty())?"0":total_points;
			ueiBdo.pointsToClearNextLevel = (points_to_clear_next_level == null || points_to_clear_next_level.isEmpty())?"0":points_to_clear_next_level;
			ueiBdo.isLastLevel = lst;

            HashMap<String, Object> badgeSubHashMap = (HashMap<String,Object>)hashMap.get("badges");
            if(badgeSubHashMap!=null) {
                // "badge" may be a single map or a list, and both fill badges the same way. The
                // list is reset only when one of these forms is present, so a payload without
                // badges keeps the earlier ones.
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
                    // A badge is kept only when name, hint, created_at and image_url are all
                    // non-empty.
                    if (!(badgeName.length() == 0 || hint.length() == 0 || created_at.length() == 0||image_url.length() == 0)) {
                        Badge badge = new Badge(badgeName, hint, created_at, image_url);
						ueiBdo.badges.add(badge);
                    }
                }
                else {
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
        // Both preference flags default to true when absent or null. They are persisted only for
        // the signed-in user.
        boolean updateImageUrl = true;
        if(userdetails.containsKey("can_upload_photo")&& userdetails.get("can_upload_photo")!=null)
            updateImageUrl = ((String) userdetails.get("can_upload_photo")).equals("true");

        String locations = "";

        if(userdetails.containsKey("locations")&& userdetails.get("locations")!=null)
            locations = (String) userdetails.get("locations");

        // An empty or absent "locations" keeps the earlier location.
        if (!locations.isEmpty()) {
			ueiBdo.location = locations;
        }

        boolean loc_off = true;

		if(userdetails.containsKey("allow_name_change")&& userdetails.get("allow_name_change")!=null)
            loc_off = ((String) userdetails.get("allow_name_change")).equals("true");

        // Only the signed-in user's own record updates shared preferences.
        if (userId.equals(Engage.felixId)) {

			SharedPreferences prefs = applicationContext.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
            if (userdetails.get("landing_page")!= null) {
				ueiBdo.landingPage = new StringBuilder().append(userdetails.get("landing_page")).toString();
            }
            else {
                // fall back to the stored domain landing page
				ueiBdo.landingPage = prefs.getString("domain_landing_page", "D");
            }

            // The two flags are committed first. The feed order and landing page are written and
            // committed in a second pass below.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("can_upload_photo", updateImageUrl);
            editor.putBoolean("allow_name_change", loc_off);
            editor.commit();
			// The default order is written first and is replaced when the payload brings its own
			// list.
			editor.putString("feed_tab_order", "PRIMARY_NEWS_FEED,MENTIONS,SECONDARY_NEWS_FEED,PINNED_FEEDS");
			if(userdetails.containsKey("feeds_tab_orders"))
            {
                ArrayList<String> listFeedOrder= (ArrayList<String>) userdetails.get("feeds_tab_orders");
                StringBuilder strFeedOrder = new StringBuilder();
                // ["A","B","C"] joins as "A,B,C" once the trailing comma is cut. An empty list
                // stores "".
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
            // Only supported landing pages are stored as the default. An unsupported one stays on
            // ueiBdo but is not remembered.
            if (Utility.checkIfLandingPageIsSupported(ueiBdo.landingPage)) {
                editor.putString("domain_landing_page", ueiBdo.landingPage);
            }
            editor.commit();
        }
        // With "full_profile" present, the profile sections are built from it in payload order.
        // Without it, they are rebuilt from the flat fields merged above. Either way, a section is
        // listed in colleagueInfoGroupsVector only when at least one entry was found for it.
        ArrayList<Object> arrProfile = (ArrayList<Object>) userdetails.get("full_profile");
        String strValue,subStrLabel,subStrValue,subStrTitle;
        StringBuffer sbf;
        KeyValue keyValue;
        if(arrProfile != null) {
			// These lists are emptied before refilling so that entries from an earlier merge are
			// not repeated.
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
                // Each element is a map whose "key" names its section. Keys matching none of the
                // known sections are ignored.
                if (((String) ((HashMap<String, Object>) arrProfile.get(i)).get("key"))
                        .equals(Constants.PROFILE_SECTION_OVERVIEW)) {
                    boolean dataAvailable = false;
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
                    // The work phone is stored as number, separator, extension, separator, with
                    // "NULL" marking a missing part. For example, 5550100 without an extension
                    // gives "5550100<sep>NULL<sep>", where <sep> is the profile separator. The
                    // entry is added when either part exists.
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

                    // The section's display label comes from the payload's "label".
                    if (dataAvailable) {
                        strValue = (String) ((HashMap<String, Object>) arrProfile.get(i)).get("label");
                        keyValue = new KeyValue(Constants.PROFILE_SECTION_OVERVIEW, strValue);
						ueiBdo.colleagueInfoGroupsVector.add(keyValue);
                    }
                } else if (((String) ((HashMap<String, Object>) arrProfile.get(i)).get("key"))
                        .equals(Constants.PROFILE_SECTION_CONTACT_DETAILS)) {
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
                     // Each item needs both "title" and "value". The value text itself is the
                     // entry key, and the matching title entry is keyed by the title.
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
                    // "company" may be a list of maps or a single map. Either form yields entries
                    // with four slots in the order Employer, Title, Dates, Roles and
                    // Responsibilities, so the value and title strings line up by position.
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
                                // Dates read "start - end", "start - " when there is no end year,
                                // or "NULL" when there is no start. For example, 2010 and 2015
                                // give "2010 - 2015<sep>".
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
                                // The index j is part of both keys so each value pairs with its
                                // title. The single-map form always uses index 0.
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
                    // Education uses three slots: School/College, Degree/Diploma and Dates. In
                    // this full-profile path a missing end year is written as "NULL", for example
                    // "2001 - NULL<sep>".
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
                                    // The single school map joins the years without spaces, for
                                    // example "2001-2005<sep>", unlike the list form.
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
            // Without a full profile, each section is rebuilt from fields merged above or from the
            // "experience" and "education" maps. Each section gets a fixed English label.
            boolean dataAvailable = false;
			ueiBdo.colleagueInfoGroupsVector.clear();
            //overview section
			ueiBdo.overviewVector.clear();
			ueiBdo.titleOverviewVector.clear();
            // Only the first email typed WORK is examined. The loop stops there even when that
            // address is empty.
            if (ueiBdo.email != null && ueiBdo.email.size() > 0) {
                for (int val = 0; val < ueiBdo.email.size(); val++) {
                    subStrValue = ((EmailAddress) ueiBdo.email.get(val)).emailId;
                    if (((EmailAddress) ueiBdo.email.get(val)).emailType.equalsIgnoreCase("WORK")) {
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
            // emailId holds the top-level "email" value from this payload.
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
            // Only phones typed WORK or MOBILE_WORK are shown. Home landlines and MOBILE_HOME
            // entries are skipped.
            if (ueiBdo.phone != null && ueiBdo.phone.size() > 0) {
                for (int val = 0; val < ueiBdo.phone.size(); val++) {
                    subStrValue = ((Phone) ueiBdo.phone.get(val)).phoneNumber;
                    subStrLabel = ((Phone) ueiBdo.phone.get(val)).phoneType;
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
                subStrValue = ((Fax) ueiBdo.fax.get(0)).faxNumber;
                subStrLabel = ((Fax) ueiBdo.fax.get(0)).faxType;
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

            // In this path the slots run Employer, Title, Roles and Responsibilities, Dates, which
            // differs from the full-profile order. A missing end year leaves "start - ".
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
                        // A "company" value that is neither null nor a list must be a map, or this
                        // cast throws.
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
            // Fallback education has the same three slots as the full profile. Here a missing end
            // year leaves "start - " instead of "NULL".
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
                        // A "school" value that is neither null nor a list must be a map, or this
                        // cast throws.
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
                // Home addresses are added before work ones, so a work address reaches this check
                // only when no home address was given.
                subStrValue = ((Address) ueiBdo.address.get(0)).address;
                subStrLabel = ((Address) ueiBdo.address.get(0)).addressType;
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
        // A mention is added to the table once. It is skipped when Cache.userMentionTags already
        // contains it, and also when userMentionTags is null.
        if (ueiBdo.userMentionName != null && ueiBdo.userHumanMentionName != null && ueiBdo.userMentionName.length() > 0 && ueiBdo.userHumanMentionName.length() > 0) {
            if (Cache.userMentionTags != null
                    && !Cache.userMentionTags
                    .contains(ueiBdo.userMentionName)) {
                UiUtility.addMentionToTable(ueiBdo.userMentionName,
                        ueiBdo.userHumanMentionName, ueiBdo.id, true);
            }
        }

        ueiBdo.officeCardRequestSent=2;
        return ueiBdo;
    }
}
