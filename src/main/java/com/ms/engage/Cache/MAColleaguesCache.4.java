package com.ms.engage.Cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Static helpers that fold a server profile map into a cached EngageUser.
 */
public class MAColleaguesCache 
{		
	/**
	 * Copies the server's profile map for one user onto the given EngageUser, then mutates and
	 * returns that same object. A null colleague returns null with no side effects. Otherwise it
	 * also updates Engage statics, writes profile fields to the PULSE_PREF preferences and may add
	 * a mention entry. Keys are read with unchecked casts, so each must hold the type it is cast
	 * to here.
	 */
	public static EngageUser mergeSelfColleague(HashMap _colleague_map,String _profile_url,EngageUser colleague,Context context){
		if(colleague == null)
			return colleague;
		
		Log.d("Cache","mergeSelfColleague() :: "+_colleague_map);

		String userName = Utility.decodeTags((String)_colleague_map.get("name"));

		// The id is read as an Integer and turned into text, so a missing id becomes "null".
		String colleague_id = ""+(Integer)_colleague_map.get("id");

		// Concatenation turns a missing photo into the text "null" rather than null.
		String colleague_profile_milestone = ""+(String)_colleague_map.get("photo");
		String colleague_emailid = Utility.decodeUnicode((String)_colleague_map.get("email"));
		
		String user_type = (String)_colleague_map.get("user_type");
		String employee_id = "";
		if(_colleague_map.containsKey("employee_id") && _colleague_map.get("employee_id") != null)
		{
			employee_id = (String)_colleague_map.get("employee_id");
		}
		
		// The admin check reads colleague.id before that field is overwritten with the map's id
		// further down, so it compares against the id the caller already held. This path only ever
		// sets Engage.isAdmin to true and never clears it.
		if(user_type != null && Engage.felixId.equalsIgnoreCase(colleague.id) && user_type.equalsIgnoreCase("S")){
			Engage.isAdmin = true;
		}
		
		String user_mention_name = Utility.decodeUnicode((String)_colleague_map.get("user_mention"));
		String human_mention_name = Utility.decodeUnicode((String)_colleague_map.get("human_mention"));
		
		// The server may send the literal "null". In that case the user mention is used instead.
		if(human_mention_name == null || human_mention_name.equals("null"))
			human_mention_name = user_mention_name;
		
		String aka = Utility.decodeUnicode((String)_colleague_map.get("aka"));
		
		// Defaults when the keys are absent: following_me counts as "true" and is_following as
		// "false". Both become "Y" or "N" below.
		String followingMe = _colleague_map.containsKey("following_me") ? ((String)_colleague_map.get("following_me")) : "true";
		String iAmFollowing = _colleague_map.containsKey("is_following") ? ((String)_colleague_map.get("is_following")) : "false";
		String platform =  _colleague_map.containsKey("platform") ? ((String)_colleague_map.get("platform")) : "";
		String followers =  _colleague_map.containsKey("followers") ? (""+(Integer)_colleague_map.get("followers")) : "";
		String following =  _colleague_map.containsKey("following") ? (""+(Integer)_colleague_map.get("following")) : "";

		String expertise = _colleague_map.containsKey("expertise") ? Utility.decodeUnicode((String)_colleague_map.get("expertise")) : "";

		String dob = _colleague_map.containsKey("dob") ? ((String)_colleague_map.get("dob")) : "";
		ArrayList<Map<String, Object>> phoneNumberList = null;
		ArrayList<Map<String, Object>> emailAddressList = null;
		// phone_numbers and email_addresses each wrap their list one level deeper, under
		// phone_number and email_address.
		if(_colleague_map.containsKey("phone_numbers"))
			phoneNumberList =  (ArrayList<Map<String,Object>>)((HashMap<String,Object>) _colleague_map.get("phone_numbers")).get("phone_number");

		if(_colleague_map.containsKey("email_addresses"))
			emailAddressList =  (ArrayList<Map<String,Object>>)((HashMap<String,Object>) _colleague_map.get("email_addresses")).get("email_address"); 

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

		// An address is added only when it is non-empty and not the text "null". The home address
		// is always added before the work address.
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
		
		// Phone and fax vectors are reset only when the payload carries phone_numbers. Without it
		// the previous entries stay, and they still feed the fallback overview section below.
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
			// Each entry adds two Phone records in this order: the landline with its own location,
			// then the mobile tagged MOBILE_WORK or MOBILE_HOME. For example, one WORK entry with
			// landline 555-0100 and mobile 555-0199 yields ("555-0100","WORK") and
			// ("555-0199","MOBILE_WORK"). Every entry must carry a location, since it is compared
			// without a null check.
			for(int i =0;i<phoneNumberList.size();i++){
				String workPhone = (String)((HashMap<String, Object>)phoneNumberList.get(i)).get("landline_number");
				String mobile = (String)((HashMap<String, Object>)phoneNumberList.get(i)).get("mobile_number");
				String phoneType = (String)((HashMap<String, Object>)phoneNumberList.get(i)).get("location");
				String faxNumber = (String)((HashMap<String, Object>)phoneNumberList.get(i)).get("fax");
				phone = new Phone(workPhone,phoneType);
				colleague.phone.add(phone);
				if(phoneType.equalsIgnoreCase("WORK")){
					phone = new Phone(mobile,"MOBILE_WORK");
					// When several entries are WORK, the last one wins. This is the value stored
					// as my_mobile_no at the end.
					mobileNumber = mobile;
				}
				else
					phone = new Phone(mobile,"MOBILE_HOME");
				colleague.phone.add(phone);
				if(faxNumber != null && faxNumber.trim().length() > 0){
					fax = new Fax(faxNumber,phoneType);
					colleague.fax.add(fax);
				}
			}
		}

		// Unlike phones and faxes, the email vector is always emptied, so a payload without
		// email_addresses leaves it empty.
		if(colleague.email==null)
			colleague.email=new Vector<>();
		else 
			colleague.email.clear();

		if(emailAddressList != null){
			for(int i =0;i<emailAddressList.size();i++){
				// Concatenation turns a missing address into the text "null", which the next check
				// turns into an empty address. A missing location likewise becomes the type
				// "null".
				String emailAddress = ""+((HashMap<String, Object>)emailAddressList.get(i)).get("address");
				String emailType = ""+((HashMap<String, Object>)emailAddressList.get(i)).get("location");
				if(emailAddress != null && emailAddress.length() != 0 && emailAddress.equalsIgnoreCase("null")){
					emailAddress = "";
				}
				EmailAddress emailAdd = new EmailAddress(Utility.decodeUnicode(emailAddress),emailType);
				colleague.email.add(emailAdd);
			}
		}
			
		colleague.emailId = colleague_emailid;
		colleague.employeeId = employee_id;

		if(colleague_profile_milestone != null)
		{
			// For the user whose id equals Engage.felixId, image_url replaces the photo field as
			// the image source.
			if(colleague_id.equals(Engage.felixId))
				colleague_profile_milestone = ""+(String)_colleague_map.get("image_url");
		}
		
		if(colleague_profile_milestone != null){
			String TempPhotoUrl = Utility.convertToHDImage(colleague_profile_milestone);
			// The cached profileImage is dropped only when the HD URL changes, so an unchanged URL
			// keeps the image already loaded.
			if(!TempPhotoUrl.equals(colleague.imageUrl)){
				colleague.imageUrl = TempPhotoUrl;
				colleague.profileImage = null;
			}
		}
		colleague.platform = platform;
		// A missing count gives an empty number. Followers 12 becomes "12 Followers, ", and a
		// missing key becomes " Followers, ".
		colleague.followerCount = followers + " Followers, ";
		colleague.followingCount = following + " Following ";
		colleague.aka = aka;
		// conversationId keeps its previous value when OI is absent.
		if(_colleague_map.get("OI") != null)
			colleague.conversationId = (String)_colleague_map.get("OI");
		colleague.IAmFollowing = iAmFollowing.equals("true") ? "Y" : "N" ;
		colleague.contactId = colleague_nd;
		colleague.aboutMe = aboutMe;
		colleague.followingMe = followingMe.equals("true") ? "Y" : "N" ;
		colleague.title = title;
		colleague.expertise = expertise;
		colleague.isDetailsAvailable = true;
		colleague.name = userName;
		colleague.id = colleague_id;
		colleague.userType = (String)_colleague_map.get("user_type"); 		
		// userMentionName always carries the "@" prefix. The mention table check at the end uses
		// this prefixed form.
		colleague.userMentionName = "@"+user_mention_name;
		colleague.userHumanMentionName = human_mention_name;
				
		// An empty or missing dob leaves the earlier birthdate in place. The fallback Personal
		// Details section below reads colleague.birthdate.
		if(dob != null && dob.trim().length() != 0)
			colleague.birthdate = dob;

		if(_colleague_map.containsKey("has_default_photo"))
			colleague.hasDefaultPhoto = (""+_colleague_map.get("has_default_photo")).equalsIgnoreCase("true")?true:false;
		
		// activeAt has three outcomes. A present value other than "null" is parsed as a long, and
		// non-numeric text throws NumberFormatException. An absent key gives 0, and a key present
		// with a null or "null" value gives -1.
		if(_colleague_map.containsKey("active_at") && !(""+_colleague_map.get("active_at")).equals("null")) {
			colleague.activeAt = Long.parseLong(""+_colleague_map.get("active_at"));
		} else if(!_colleague_map.containsKey("active_at")) {
			colleague.activeAt = 	0L;
		} else {
			colleague.activeAt = -1;
		}
		// This runs after has_default_photo is read, so whenever imageUrl is non-empty the URL
		// check replaces the server's flag.
		if(colleague.imageUrl != null && colleague.imageUrl.length() > 0)
			colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);
		if(_colleague_map.get("custom_status") != null)
			colleague.customStatus = ""+_colleague_map.get("custom_status");
		else
			colleague.customStatus = "";
		
		// Level and badge fields are touched only when level_badges is present; otherwise their
		// earlier values remain.
		HashMap<String, Object> levelBadgesMap = (HashMap<String, Object>) _colleague_map.get("level_badges");
		if(levelBadgesMap != null){
			String currentLevel = (String) levelBadgesMap.get("current_level");
			String currentPoints = (String) levelBadgesMap.get("current_points");
			String totalPoints = (String) levelBadgesMap.get("total_points");
			String pointsToClearNextLevel = (String) levelBadgesMap.get("points_to_clear_next_level");
			// last_level counts as true only for the text "true", in any case. A missing key gives
			// false.
			boolean isLastlevel =  (""+levelBadgesMap.get("last_level")).equalsIgnoreCase("true") ? true : false;
			// A missing or empty level value falls back to "0".
			colleague.currentLevel = currentLevel == null || currentLevel.isEmpty() ? "0" : currentLevel;
			colleague.currentPoints = currentPoints == null || currentPoints.isEmpty() ? "0" : currentPoints;
			colleague.TotalPoints = totalPoints == null || totalPoints.isEmpty() ? "0" : totalPoints;
			colleague.pointsToClearNextLevel = pointsToClearNextLevel == null || pointsToClearNextLevel.isEmpty() ? "0" : pointsToClearNextLevel;
			colleague.isLastLevel = isLastlevel;

			HashMap<String, Object> badgesMap = (HashMap<String, Object>) levelBadgesMap.get("badges");
			if(badgesMap != null){
				// A single badge arrives as a map and several arrive as a list. Anything that is
				// not a HashMap is cast to a list. Badges are reset only when level_badges carries
				// a badges entry.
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

					// A badge is kept only when name, hint, created_at and image_url are all
					// non-empty. Each must be present, since a null value throws here.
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

					for (int i = 0; i < badgesList.size(); i++) {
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

		// When full_profile is present, the sections are rebuilt from it in payload order. Without
		// it, they are derived from the flat fields already copied onto colleague.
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
				
				// Each section sets this flag only when it adds at least one row. So
				// colleagueInfoGroupsVector gets a header only for non-empty sections, labelled
				// with the section's own "label".
				boolean _is_data_available = false;
				
				if(((String)ColleagueProfile.get(key_index).get("key")).equals(Constants.PROFILE_SECTION_OVERVIEW)){
	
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
						
						// An address on the placeholder domain is shown as "No Email Address"
						// instead of the raw address.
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
					
					if(workPhone != null && ((String)workPhone.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null || (String)workPhone.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null))
					{
						_is_data_available = true;
						
						// The work phone value is a fixed two-slot string: number, then extension,
						// each followed by COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, with "NULL"
						// filling an empty slot. With number 555-0100 and no extension it becomes
						// "555-0100" SEP "NULL" SEP, so the slot order must not change.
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
					
					if(_is_data_available)
					{
						KeyValue colleagueHeader = new KeyValue(Constants.PROFILE_SECTION_OVERVIEW,(String)ColleagueProfile.get(key_index).get("label"));
						colleague.colleagueInfoGroupsVector.add(colleagueHeader);
					}
				}
				else if(((String)ColleagueProfile.get(key_index).get("key")).equals(Constants.PROFILE_SECTION_CONTACT_DETAILS)){
					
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
					
					ArrayList<Map<String, String>> additionalInfoList = (ArrayList<Map<String, String>>) ColleagueProfile.get(key_index).get("additional_info");
					
					// additional_info must be present as a list for this section. An entry is
					// added only when both its title and value are non-null.
					for (int add_index = 0; add_index < additionalInfoList.size(); add_index++) {
						
						if((String)additionalInfoList.get(add_index).get("title") != null && (String)additionalInfoList.get(add_index).get("value") != null)
						{
							_is_data_available = true;
							
							// For additional info, the row key is the value text itself and the
							// title row is keyed by the title text, so two rows with equal values
							// share a key.
							KeyValue additionalInfo = new KeyValue((String)additionalInfoList.get(add_index).get("value"),Utility.decodeTags((String)additionalInfoList.get(add_index).get("value")));
							colleague.additionalInfoVector.add(additionalInfo);
							KeyValue titleAdditionalInfo = new KeyValue((String)additionalInfoList.get(add_index).get("title"),(String)additionalInfoList.get(add_index).get("title"));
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
					
					// company arrives as a list when there are several employers and as a single
					// map when there is one. Both are flattened the same way, and the single map
					// uses index 0.
					if(((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("company") != null && ((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("company") instanceof ArrayList)
					{
						ArrayList<Map<String, Object>> ExperienceList = (ArrayList<Map<String, Object>>) ((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("company");
						
						if(null != ExperienceList){
							
							for (int add_index = 0; add_index < ExperienceList.size(); add_index++) {
								
								// Each experience value has four slots in the order Employer,
								// Title, Dates, Roles and Responsibilities. Each slot ends with
								// the separator, "NULL" fills a missing one, and experienceTitle
								// carries the matching labels. For example, name "Store", no
								// title, years 2010 to 2014 and description "Sales" give "Store"
								// SEP "NULL" SEP "2010 - 2014" SEP "Sales" SEP. A start year
								// without an end year leaves "2010 - " in the Dates slot.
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
								
								// Rows are keyed by position ("experienceValue" plus the index).
								// The matching title rows use the "educationTitle" prefix as
								// written.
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
					if(((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("school") != null && ((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("school") instanceof ArrayList)
					{
						EducationList = (ArrayList<Map<String, Object>>) ((HashMap<String, Object>) ColleagueProfile.get(key_index)).get("school");
						
						if(null != EducationList){
							
							for (int add_index = 0; add_index < EducationList.size(); add_index++) {
								
								// Education values have three slots, School/College,
								// Degree/Diploma and Dates, built like experience. A start year
								// without an end year gives "start - NULL" in the Dates slot.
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
			
			// This is the fallback path. Every section is rebuilt from fields merged earlier in
			// this method, and the headers use fixed English labels instead of server labels.
			colleague.colleagueInfoGroupsVector.clear();

			// Add Overview Detail Section ::
			colleague.overviewVector.clear();
			colleague.titleOverviewVector.clear();

			boolean isAvailable = false;
			String emailAddress = null;
			String phoneNumber = null;
			String type = null;
			// Only the first email tagged WORK is considered. The loop stops at it even when its
			// address is empty.
			if(colleague.email != null && colleague.email.size() > 0){
				for (int i = 0; i < colleague.email.size(); i++) {
					emailAddress = ((EmailAddress) colleague.email.get(i)).emailId;
					if(((EmailAddress) colleague.email.get(i)).emailType.equalsIgnoreCase("WORK")){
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

			// colleague.emailId comes from the top-level email field. When it is non-empty it is
			// shown under the alternate-email key with the "Email" title.
			if(colleague.emailId != null && colleague.emailId.length() > 0){
				KeyValue alternateEmail = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL,Utility.decodeTags(colleague.emailId));
				colleague.overviewVector.add(alternateEmail);
				// The placeholder replacement happens after the add. It still takes effect because
				// the vector holds the same KeyValue object.
				if(alternateEmail.toString().contains("@no-email.example"))
					   alternateEmail.value = "No Email Address";
				KeyValue titleEmail = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL,"Email");
				colleague.titleOverviewVector.add(titleEmail);
				isAvailable = true;
			}

			// Work phone and work mobile rows come from the Phone records built from phone_numbers
			// above. Records with an empty number are skipped.
			if(colleague.phone != null && colleague.phone.size() > 0){
				for (int i = 0; i < colleague.phone.size(); i++) {
					// The names are crossed in this loop: type receives the phone number and
					// phoneNumber receives the phone type, and the checks below rely on that
					// assignment.
					type = ((Phone) colleague.phone.get(i)).phoneNumber;
					phoneNumber = ((Phone) colleague.phone.get(i)).phoneType;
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

			if(colleague.fax != null && colleague.fax.size() > 0 && colleague.fax != null && colleague.fax.size() > 0){
				 // Only the first fax is looked at, and it is shown only when its type is WORK.
				 type = ((Fax) colleague.fax.get(0)).faxNumber;
				phoneNumber = ((Fax) colleague.fax.get(0)).faxType;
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
			// The flat experience map holds its entries under "company": a list when there are
			// several, otherwise a single entry. The slot order here is Employer, Title, Roles and
			// Responsibilities, Dates, which differs from the full_profile order above.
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
						StringBuffer experienceTitle = new StringBuffer();
						StringBuffer experienceValue = new StringBuffer();
						// a single entry is read from the nested "experience" key
						HashMap<String, Object> ExperienceMap = (HashMap<String, Object>) experienceMap.get("experience");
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
			// Flat education data sits under "education" and then "school", as a list or a single
			// map. A start year without an end year leaves "start - " in the Dates slot.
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

			// The flat significant_other value is stored under the spouse DOB key with the
			// "Significant Other DOB" title.
			if(_colleague_map.containsKey("significant_other") && _colleague_map.get("significant_other") != null)
			{
				KeyValue significantOtherInfo = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB,Utility.decodeTags((String)_colleague_map.get("significant_other")));
				colleague.personalDetailsVector.add(significantOtherInfo);
				KeyValue titleSignificantOther = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB,"Significant Other DOB");
				colleague.titlePersonalDetailsVector.add(titleSignificantOther);
				isAvailable = true;
			}

			String address = null;
			// Only the first address is checked, and it is shown only if typed WORK. Because the
			// home address is added before the work address above, a work address appears here
			// only when there is no home address.
			if(colleague.address != null && colleague.address.size() > 0 && colleague.address != null && colleague.address.size() > 0){
				address = ((Address) colleague.address.get(0)).address;
				if(((Address) colleague.address.get(0)).addressType.equalsIgnoreCase("WORK") && (address!= null && address.length() > 0) ){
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
		
		// Both permissions default to true when the key is absent or null. A present value counts
		// only when it equals "true" exactly.
		boolean can_upload_photo = true;
		if(_colleague_map.containsKey("can_upload_photo") && _colleague_map.get("can_upload_photo") != null ){
			can_upload_photo = ((String)_colleague_map.get("can_upload_photo")).equals("true");
		}
		
		String locations = "";
		if(_colleague_map.containsKey("locations") && _colleague_map.get("locations") != null ){
			locations = (String)_colleague_map.get("locations");
		}
		// An empty or missing locations value keeps the colleague's previous location.
		if(!locations.isEmpty())
			colleague.location = locations;
		boolean allowNameChange = true;
		if(_colleague_map.containsKey("allow_name_change") && _colleague_map.get("allow_name_change") != null ){
			allowNameChange = ((String)_colleague_map.get("allow_name_change")).equals("true");
		}
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PULSE_PREF, 0);

		if(_colleague_map.get("landing_page") != null){
			 colleague.landingPage = ""+_colleague_map.get("landing_page");
		}else{
			 // Without landing_page in the payload, the stored domain landing page is reused,
			 // defaulting to "D".
			 colleague.landingPage = sharedPreferences.getString("domain_landing_page", "D");
		}
		
		Engage.myFullName = colleague.name;
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("about_me", colleague.aboutMe);
		editor.putString("my_name", colleague.name);
		editor.putString("my email", colleague.emailId);
		editor.putString("my_profile_url", colleague.imageUrl);
		editor.putString("my_mobile_no", mobileNumber);
		editor.putBoolean("can_upload_photo", can_upload_photo);
		editor.putBoolean("allow_name_change", allowNameChange);
		// A landing page is persisted only when checkIfLandingPageIsSupported accepts it. An
		// unsupported value stays on the colleague but never overwrites the stored one.
		if(Utility.checkIfLandingPageIsSupported(colleague.landingPage)){
			editor.putString("domain_landing_page", colleague.landingPage);
		}
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		editor.commit();
		
		// The mention is registered only once per "@"-prefixed name. This happens only when
		// Cache.userMentionTags is non-null and both mention names are non-empty.
		if(colleague.userMentionName != null && colleague.userHumanMentionName != null && colleague.userMentionName.length() > 0 && colleague.userHumanMentionName.length() > 0 && Cache.userMentionTags != null && !Cache.userMentionTags.contains(colleague.userMentionName)){
			UiUtility.addMentionToTable(colleague.userMentionName, colleague.userHumanMentionName, colleague.id, true);
		}
		colleague.officeCardRequestSent = 2;
		return colleague;
	}

}
