/*
 * Holds a cached user and its profile as a Room entity, where only fields that are neither @Ignore
 * nor transient are stored. The two-argument constructor fills fullProfile and every list field
 * with an empty container, so the profile readers can iterate without null checks; the no-argument
 * constructor delegates to it before Room sets the stored columns. Profile readers scan
 * fullProfile for a section by key, copy that section's items, and pick text or multi_line entries
 * by key. merge folds a newer copy of the same user into this one, and the Mentionable methods
 * supply the padded mention name.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.ms.engage.mentions.Mentionable;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.LibTypeConverter;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import ms.imfusion.model.MUser;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("rawtypes")
@Entity
public class EngageUser extends MUser implements Mentionable
{
	/**
	 * Room primary key; the two-argument constructor copies the id passed in, and merge replaces
	 * it with the other user's inherited id.
	 */
	public @NotNull @PrimaryKey String userID;
	public String emailId;
	public String serverEmailId;
	public String conversationId;
	public String IAmFollowing;
	public String followingMe;
	public String userType;
	public String userRole;
	@Ignore
	public String landingPage;
	public String userMentionName;
	public String userHumanMentionName;
	public String aka;
	public String followerCount;
	public String followingCount;

	@Ignore
	public String title;
	@Ignore
	public String employeeId;
	@Ignore
	public String birthdate;
	@Ignore
	public String aboutMe;
	@Ignore
	public String expertise;
	@Ignore
	public String customStatus;
	@Ignore
	public String location;
	@Ignore
	public String currentLevel;
	@Ignore
	public String currentPoints;
	@Ignore
	public String TotalPoints;
	@Ignore
	public String pointsToClearNextLevel;
	@Ignore
	public boolean isLastLevel;
	/**
	 * Stored through LibTypeConverter's conversions; merge copies it over unconditionally, so a
	 * null from the incoming user clears it.
	 */
	@TypeConverters(LibTypeConverter.class)
	public CustomStatusModel customStatusModel;

	@Ignore
	public String currentLevelImgUrl;

	/**
	 * Starts at -1, and merge resets it to -1 every time instead of copying it.
	 */
	@Ignore
	public int inviteRequestSent;
	@Ignore
	public int officeCardRequestSent;

	public String additionalInfo;


	public String platform;
	/**
	 * Assigned from UiUtility.getNextColor() at construction and kept by Room as a column; merge
	 * never changes it.
	 */
	public int bgColor;

	@Ignore
	public boolean isDetailsAvailable;
	@Ignore
	public boolean isOutOfNetwork;

	public String imageUrl;
	public String bannerColor;
	public String bannerUrl;
	@Ignore
	public boolean isSameLocation;
	@Ignore
	public String locationName;

	/**
	 * Transient fields are skipped by Room, so these values live only in memory.
	 */
	public transient KeyValue socialMediaHandle;
	@Ignore
	public int rewardPointReceived;
	@Ignore
	public int rewardPointAllocated;
	public transient Drawable profileImage = null;
	public transient Drawable badgeImage = null;
	public transient Vector<Phone> phone;
	public transient Vector<Fax> fax;
	public transient Vector<Address> address;
	public transient Vector badges;
	public transient Vector<EmailAddress> email;
	public transient Vector overviewVector;
	public transient Vector contactDetailsVector;
	public transient Vector additionalInfoVector;
	public transient Vector aboutMeVector;
	public transient Vector profBioVector;
	public transient Vector educationVector;
	public transient Vector experienceVector;
	public transient Vector personalDetailsVector;
	public transient Vector titleOverviewVector;
	public transient Vector titleContactDetailsVector;
	public transient Vector titleAdditionalInfoVector;
	public transient Vector titleAboutMeVector;
	public transient Vector titleProfBioVector;
	public transient Vector titleEducationVector;
	public transient Vector titleExperienceVector;
	public transient Vector titlePersonalDetailsVector;
	public transient Vector colleagueInfoGroupsVector;
	/**
	 * Profile sections, each a ProfileData looked up by key; every profile getter iterates it
	 * directly, and both constructors leave it an empty list.
	 */
	public transient java.util.ArrayList fullProfile;
	public String contactId;
	public boolean hasDefaultPhoto;
	public boolean isDeactivated;
	@Ignore
	public String imageId;
	@Ignore
	public boolean isActive = true, isRemoved;

	public transient ArrayList coreValues;

	@Override
	public boolean equals(Object object)
	{
		// Compares the inherited id ignoring case, so "AB" and "ab" count as the same user;
		// this.id must be non-null or the call throws.
		return object instanceof EngageUser && this.id.equalsIgnoreCase(((EngageUser) object).id);
	}

	public String getProfileFirstName()
	{
		ArrayList prof_items = null;
		String firstName = null;
		Log.d("EngageUser", "getProfileFirstName : BEGIN");

		// Only the first section keyed PROFILE_OVERVIEW is used, and its items are copied before
		// the search.
		Iterator i = fullProfile.iterator();
		while(i.hasNext())
		{
			ProfileData profileData = (ProfileData) i.next();
			if(profileData.key.equals(Constants.PROFILE_OVERVIEW))
			{
				prof_items = new ArrayList(profileData.other);
				break;
			}
		}
		if(prof_items != null)
		{
			for(int pos=0;pos<prof_items.size(); pos++)
			{
				KeyValue entry = (KeyValue)prof_items.get(pos);

				// Only text and multi_line entries count; the first one with the first-name key
				// wins and is trimmed, otherwise null is returned, including when there is no
				// overview section.
				if (entry.type.equals("text") || (entry.type.equals("multi_line")))
				{
					if(entry.key.equals(Constants.PROFILE_OVERVIEW_FIRST_NAME))
					{
						firstName = entry.value.trim();
						break;
					}
				}
			}
		}

		return firstName;
	}

	/**
	 * Same scan as getProfileFirstName but for the last-name key; returns null when either the
	 * section or the key is absent.
	 */
	public String getProfileLastName()
	{
		ArrayList prof_items = null;
		String lastName = null;
		Log.d("EngageUser", "getProfileLastName : BEGIN");

		Iterator i = fullProfile.iterator();
		while(i.hasNext())
		{
			ProfileData profileData = (ProfileData) i.next();
			if(profileData.key.equals(Constants.PROFILE_OVERVIEW))
			{
				prof_items = new ArrayList(profileData.other);
				break;
			}
		}
		if(prof_items != null)
		{
			for(int pos=0;pos<prof_items.size(); pos++)
			{
				KeyValue entry = (KeyValue)prof_items.get(pos);

				if (entry.type.equals("text") || (entry.type.equals("multi_line")))
				{
					if(entry.key.equals(Constants.PROFILE_OVERVIEW_LAST_NAME))
					{
						lastName = entry.value.trim();
						break;
					}
				}
			}
		}

		return lastName;
	}

	/**
	 * Prefers the contact-details work email; that loop has no break, so when several entries
	 * match, the last one wins. An empty result falls back to the overview email key, and null is
	 * returned if that also finds nothing.
	 */
	public String getProfileWorkEmail()
	{
		ArrayList prof_items = null;
		String email = "";
		Log.d("EngageUser", "getProfileWorkEmail : BEGIN");

		Iterator contactIterator = fullProfile.iterator();
		while(contactIterator.hasNext())
		{
			ProfileData profileData = (ProfileData) contactIterator.next();
			if(profileData.key.equals(Constants.PROFILE_CONTACT_DETAILS))
			{
				prof_items = new ArrayList(profileData.other);
				break;
			}
		}
		if(prof_items != null)
		{
			for(int pos=0;pos<prof_items.size(); pos++)
			{
				KeyValue entry = (KeyValue)prof_items.get(pos);

				if (entry.type.equals("text") || (entry.type.equals("multi_line")))
				{
					if(entry.key.equals(Constants.PROFILE_CONTACT_DETAILS_WORK_EMAIL))
					{
						email = entry.value.trim();
					}
				}
			}
		}

		// Reached when no contact work email was found. If there is no overview section,
		// prof_items still holds the contact items, and those are searched for the overview email
		// key instead.
		if(email==null||email.length()==0)
		{
			Iterator overviewIterator = fullProfile.iterator();
			while(overviewIterator.hasNext())
			{
				ProfileData profileData = (ProfileData) overviewIterator.next();
				if(profileData.key.equals(Constants.PROFILE_OVERVIEW))
				{
					prof_items = new ArrayList(profileData.other);
					break;
				}
			}

			if(prof_items != null)
			{
				for(int pos=0;pos<prof_items.size(); pos++)
				{
					KeyValue entry = (KeyValue)prof_items.get(pos);

					if (entry.type.equals("text") || (entry.type.equals("multi_line")))
					{
						if(entry.key.equals(Constants.PROFILE_OVERVIEW_EMAIL_ID))
						{
							return entry.value.trim();
						}
					}
				}
			}
			return null;
		}

		return email;
	}

	/**
	 * Returns the trimmed number of the first phone whose type equals MOBILE_WORK ignoring case
	 * and whose number is non-null; null if there is none or phone is null.
	 */
	public String getWorkMobile()
	{
		if (phone != null)
		{
			if (phone.size() > 0)
			{
				for (int count = 0; count < phone.size(); count++)
				{
					if(phone.get(count).phoneNumber!=null)
					{
						if (phone.get(count).phoneType.equalsIgnoreCase("MOBILE_WORK") && phone.get(count).phoneNumber.trim().length()>=0)
						{
							return phone.get(count).phoneNumber.trim();
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same scan as getWorkMobile, matching MOBILE_HOME.
	 */
	public String getHomeMobile()
	{
		if (phone != null)
		{
			if (phone.size() > 0)
			{
				for (int count = 0; count < phone.size(); count++)
				{
					if(phone.get(count).phoneNumber!=null)
					{
						if (phone.get(count).phoneType.equalsIgnoreCase("MOBILE_HOME") && phone.get(count).phoneNumber.trim().length()>=0)
						{
							return phone.get(count).phoneNumber.trim();
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same scan as getWorkMobile, matching WORK exactly (ignoring case), so MOBILE_WORK entries
	 * are not returned here.
	 */
	public String getWorkPhone()
	{
		if (phone != null)
		{
			if (phone.size() > 0)
			{
				for (int count = 0; count < phone.size(); count++)
				{
					if(phone.get(count).phoneNumber!=null)
					{
						if (phone.get(count).phoneType.equalsIgnoreCase("WORK") && phone.get(count).phoneNumber.trim().length()>=0)
						{
							return phone.get(count).phoneNumber.trim();
						}
					}
				}
			}
		}
		return null;
	}

	public ArrayList getProfileAllEmailList()
	{
		ArrayList emailList = new ArrayList();
		ArrayList prof_items = null;
		String workEmailId = "";
		Iterator contactIterator = fullProfile.iterator();
		while(contactIterator.hasNext())
		{
			ProfileData profileData = (ProfileData) contactIterator.next();
			if(profileData.key.equals(Constants.PROFILE_CONTACT_DETAILS))
			{
				prof_items = new ArrayList(profileData.other);
				break;
			}
		}
		if(prof_items != null)
		{
			for(int pos=0;pos<prof_items.size(); pos++)
			{
				KeyValue entry = (KeyValue)prof_items.get(pos);
				if (entry.type.equals("text") || (entry.type.equals("multi_line")))
				{
					if(entry.key.equals(Constants.PROFILE_CONTACT_DETAILS_WORK_EMAIL))
					{
						workEmailId = entry.value.trim();
						KeyValue email_entry = new KeyValue(entry.key + pos, entry.key, entry.value.trim());
						emailList.add(email_entry);
						break;
					}
				}
			}
		}
		// If no overview section is found, the contact details items are searched again
		Iterator overviewIterator = fullProfile.iterator();
		while(overviewIterator.hasNext())
		{
			ProfileData profileData = (ProfileData) overviewIterator.next();
			if(profileData.key.equals(Constants.PROFILE_OVERVIEW))
			{
				prof_items = new ArrayList(profileData.other);
				break;
			}
		}
		if(prof_items != null)
		{
			for(int pos=0;pos<prof_items.size(); pos++)
			{
				KeyValue entry = (KeyValue)prof_items.get(pos);
				if (entry.type.equals("text") || (entry.type.equals("multi_line")))
				{
					if(entry.key.equals(Constants.PROFILE_OVERVIEW_EMAIL_ID))
					{
						// workEmailId stays empty when no work email was found, so any non-empty
						// overview email is added then, while an empty one still matches and is
						// skipped.
						if(!workEmailId.equalsIgnoreCase(entry.value.trim()))
						{
							KeyValue email_entry = new KeyValue(entry.key + pos, entry.key, entry.value.trim());
							emailList.add(email_entry);
							break;
						}
					}
				}
			}
		}
		return emailList;
	}

	/**
	 * Collects every work mobile, landline and fax entry of the contact-details section in item
	 * order, without removing duplicates; returns an empty list when the section is missing.
	 */
	public ArrayList getProfileAllPhoneNumberList()
	{
		ArrayList phoneNumberList = new ArrayList();
		ArrayList prof_items = null;

		Log.d("EngageUser", "getProfileWorkMobile : BEGIN");

		Iterator sectionIterator = fullProfile.iterator();
		while(sectionIterator.hasNext())
		{
			ProfileData profileData = (ProfileData) sectionIterator.next();
			if(profileData.key.equals(Constants.PROFILE_CONTACT_DETAILS))
			{
				prof_items = new ArrayList(profileData.other);
				break;
			}
		}
		if(prof_items != null)
		{
			for(int pos=0;pos<prof_items.size(); pos++)
			{
				KeyValue entry = (KeyValue)prof_items.get(pos);

				if (entry.type.equals("text") || (entry.type.equals("multi_line")))
				{
					if(entry.key.equals(Constants.PROFILE_CONTACT_DETAILS_WORK_MOBILE))
					{
						KeyValue email_entry = new KeyValue(entry.key + pos, entry.key, entry.value.trim());
						phoneNumberList.add(email_entry);
					}
					else if(entry.key.equals(Constants.PROFILE_CONTACT_DETAILS_WORK_LANDLINE))
					{
						KeyValue email_entry = new KeyValue(entry.key + pos, entry.key, entry.value.trim());
						phoneNumberList.add(email_entry);
					}
					else if(entry.key.equals(Constants.PROFILE_CONTACT_DETAILS_WORK_FAX))
					{
						KeyValue email_entry = new KeyValue(entry.key + pos, entry.key, entry.value.trim());
						phoneNumberList.add(email_entry);
					}
				}
			}
		}

		return phoneNumberList;
	}

	/**
	 * Turns each NewAddress of the address section that has a non-null item list into one entry
	 * whose value is a single space-joined line.
	 */
	public ArrayList getProfileAllAddress()
	{
		ArrayList addressList = new ArrayList();
		ArrayList<NewAddress> address_items = null;
		Iterator sectionIterator = fullProfile.iterator();
		while(sectionIterator.hasNext())
		{
			ProfileData profileData = (ProfileData) sectionIterator.next();
			if(profileData.key.equals(Constants.PROFILE_SECTION_ADDRESS))
			{
				address_items = profileData.newAddresses;
				break;
			}
		}

		String address="", type="";
		if(address_items != null)
		{
			for(int pos=0; pos<address_items.size(); pos++)
			{
				NewAddress newAddress = address_items.get(pos);
				ArrayList value_items = newAddress.addresslist;
				if(value_items != null)
				{
					// Reset for each address, so a missing address_type gives an entry keyed by
					// the position alone.
					type = ""; address = "";
					for(int index_=0; index_<value_items.size(); index_++)
					{
						KeyValue val = (KeyValue)value_items.get(index_);
						if(val.key.equalsIgnoreCase("address_type"))
							type = val.value;
						// address_line_1 replaces whatever was built so far, and the other parts
						// append with a leading space, so the result follows item order. Example:
						// line_1 "1 Main", city "Springfield", zip "12345" give "1 Main
						// Springfield 12345"; with no address_line_1, the line starts with a
						// space.
						if (val.key.equals("address_line_1"))
							address = val.value;
						else if (val.key.equals("address_line_2"))
							address = address+" "+val.value;
						else if (val.key.equals("city"))
							address = address+" "+val.value;
						else if (val.key.equals("state"))
							address = address+" "+ Utility.getStateName(val.value, findCountryValue(value_items));
						else if (val.key.equals("zip"))
							address = address+" "+val.value;
						else if (val.key.equals("country"))
							address = address+" "+ Utility.getCountryName(val.value);
					}



					// The key is the type with the position appended, e.g. "home0" for a first
					// address typed home.
					KeyValue addr_entry = new KeyValue(type + pos, type, address);
					addressList.add(addr_entry);
				}
			}
		}

		return addressList;
	}

	/**
	 * Returns the value of the first "country" item, or an empty string; the state lookup needs it
	 * because the country item may come after the state.
	 */
	private static String findCountryValue(ArrayList value_items)
	{
		for (Object item : value_items)
		{
			KeyValue kv = (KeyValue) item;
			if ("country".equals(kv.key))
				return kv.value;
		}
		return "";
	}

	/**
	 * Returns the address section's own list, not a copy, so changes by the caller reach the
	 * profile; null when there is no address section.
	 */
	public ArrayList getProfileAllPostalAddress()
	{
		ArrayList<NewAddress> address_items = null;
		Iterator sectionIterator = fullProfile.iterator();
		while(sectionIterator.hasNext())
		{
			ProfileData profileData = (ProfileData) sectionIterator.next();
			if(profileData.key.equals(Constants.PROFILE_SECTION_ADDRESS))
			{
				address_items = profileData.newAddresses;
				break;
			}
		}

		return address_items;
	}

	@Override
	public Mentionable.MentionDeleteStyle getDeleteStyle() {
		return Mentionable.MentionDeleteStyle.FULL_DELETE;
	}

	@Override
	public String getPrimaryText() {
		return " " +userHumanMentionName+ " ";
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getTextForDisplayMode(Mentionable.MentionDisplayMode mode) {
		switch (mode){

			case FULL :
				return " " +userHumanMentionName+ " ";
			case PARTIAL :

				// Keeps only the first space-separated word, and only when there are at least two:
				// "Jane Doe" gives "Jane", while a one-word name gives an empty string.
				String lastNames[] =userHumanMentionName.split(" ");

				if(lastNames.length>1)
				{
					return  lastNames[0];
				}
				else {
					return "" ;
				}
			default:
				return "";
		}
	}

	/** For Room, which fills the fields itself. */
	public EngageUser() {
		// Delegating gives a Room-built object the same non-null collections and defaults before
		// Room sets its stored columns.
		this("", "");
	}

	@Ignore
	public EngageUser(String _id, String _name)
	{
		super(_id, _name);
		userID=_id;
		// The name is stored in the form returned by Utility.decodeTags.
		name = Utility.decodeTags(_name);
		// Every user starts with presence 2 and the string "Offline" until merge or a presence
		// update replaces them.
		presence = 2;
		presenceStr = "Offline";

		// Empty rather than null, so the profile getters can run on a user with no loaded profile
		// and return null or empty results.
		fullProfile = new ArrayList();

		profileImage = null;
		badgeImage = null;
		phone = new Vector();
		fax = new Vector();
		address = new Vector();
		badges = new Vector();
		email = new Vector();
		overviewVector = new Vector();
		contactDetailsVector = new Vector();
		additionalInfoVector = new Vector();
		aboutMeVector = new Vector();
		profBioVector = new Vector();
		experienceVector = new Vector();
		educationVector = new Vector();
		personalDetailsVector = new Vector();
		titleOverviewVector = new Vector();
		titleContactDetailsVector = new Vector();
		titleAdditionalInfoVector = new Vector();
		titleAboutMeVector = new Vector();
		titleProfBioVector = new Vector();
		titleExperienceVector = new Vector();
		titleEducationVector = new Vector();
		titlePersonalDetailsVector = new Vector();
		colleagueInfoGroupsVector = new Vector();
		// Defaults that merge overwrites only when the incoming value is non-null, except
		// inviteRequestSent, which merge always sets to -1.
		contactId = "-1";
		hasDefaultPhoto = false;
		isDeactivated = false;
		currentLevel = "";
		currentPoints = "";
		TotalPoints = "";
		pointsToClearNextLevel = "0";
		currentLevelImgUrl = "";
		inviteRequestSent = -1;
		officeCardRequestSent = -1;
		landingPage = "D";
		additionalInfo=null;
		// Each constructed user, including each one Room builds, takes the next color from
		// UiUtility.
		bgColor = UiUtility.getNextColor();
		isSameLocation = false;
		locationName="";
		coreValues = new ArrayList();
		rewardPointReceived = 0;
		rewardPointAllocated = 0;
	}

	/**
	 * Folds a newer copy of the same user into this one. Most fields are copied only when the
	 * incoming value is non-null, so partial updates keep existing data; collections are assigned
	 * by reference, so both users then share them. fullProfile and the section lists are not
	 * touched.
	 */
	public void merge(EngageUser engageUser)
	{
		this.userID = engageUser.id;
		if(engageUser.imageUrl != null)
		{
			this.imageUrl = engageUser.imageUrl;
		}
		
		if(engageUser.platform != null)
		{
			this.platform = engageUser.platform;
		}
		if(engageUser.followerCount != null)
		{
			this.followerCount = engageUser.followerCount;
		}
		if(engageUser.followingCount != null)
		{
			this.followingCount = engageUser.followingCount;
		}
		if(engageUser.aka != null)
		{
			this.aka = Utility.decodeUnicode(engageUser.aka);
		}
		if(engageUser.TotalPoints != null)
		{
			this.TotalPoints = engageUser.TotalPoints;
		}
		if(engageUser.currentPoints != null)
		{
			this.currentPoints = engageUser.currentPoints;
		}
		if(engageUser.currentLevel != null)
		{
			this.currentLevel = engageUser.currentLevel;
		}
		if(engageUser.currentLevelImgUrl != null)
		{
			this.currentLevelImgUrl = engageUser.currentLevelImgUrl;
		}
		if(engageUser.pointsToClearNextLevel != null)
		{
			this.pointsToClearNextLevel = engageUser.pointsToClearNextLevel;
		}
		if(engageUser.location != null)
		{
			this.location = engageUser.location;
		}
		this.isLastLevel = engageUser.isLastLevel;
		// A presence of -1 is skipped, leaving both presence and its string unchanged; the string
		// is copied only along with a presence, and only when non-null.
		if(engageUser.presence != -1)
		{
			this.setPresence(engageUser.presence);
			if(engageUser.presenceStr != null)
				this.setPresenceString(engageUser.presenceStr);
		}
		
		if(engageUser.conversationId != null)
		{
			this.conversationId = engageUser.conversationId;
		}
		if(engageUser.IAmFollowing != null)
		{
			this.IAmFollowing = engageUser.IAmFollowing;
		}

		if(engageUser.contactId != null)
		{
			this.contactId = engageUser.contactId;
		}
		if(engageUser.emailId != null)
		{
			this.emailId = engageUser.emailId;
		}
		if(engageUser.serverEmailId != null)
		{
			this.serverEmailId = engageUser.serverEmailId;
		}
		
		if(engageUser.aboutMe != null)
		{
			this.aboutMe = engageUser.aboutMe;
		}
		
		if(engageUser.profileImage != null)
		{
			this.profileImage = engageUser.profileImage;
		}
		
		if(engageUser.followingMe != null)
		{
			this.followingMe = engageUser.followingMe;
		}
		if(engageUser.title != null)
		{
			this.title = engageUser.title;
		}
		if(engageUser.phone != null)
		{
			this.phone = engageUser.phone;
		}
		if(engageUser.fax != null)
		{
			this.fax = engageUser.fax;
		}
		if(engageUser.address != null)
		{
			this.address = engageUser.address;
		}
		if(engageUser.badges != null)
		{
			this.badges = engageUser.badges;
		}
		if(engageUser.userType != null)
		{
			this.userType = engageUser.userType;
		}
		
		if(engageUser.userRole != null)
		{
			this.userRole = engageUser.userRole;
		}

		if(engageUser.userMentionName != null)
		{
			this.userMentionName = engageUser.userMentionName;
		}

		if(engageUser.birthdate != null)
		{
			this.birthdate = engageUser.birthdate;
		}
		if(engageUser.name != null)
		{
			this.name = Utility.decodeUnicode(engageUser.name);
		}
		if(engageUser.email != null)
		{
			this.email = engageUser.email;
		}
		if(engageUser.customStatus != null)
		{
			this.customStatus = engageUser.customStatus;
		}
		// Booleans are always copied, since they have no null to mark a missing value.
		this.hasDefaultPhoto = engageUser.hasDefaultPhoto;
		this.isDetailsAvailable = engageUser.isDetailsAvailable;
		// -2 is skipped for activeAt, just as -1 is for presence.
		if(engageUser.activeAt != -2)
			this.activeAt = engageUser.activeAt;

		if(engageUser.landingPage != null)
			this.landingPage =  engageUser.landingPage;

		// Always reset to -1 instead of being taken from the incoming user.
		this.inviteRequestSent = -1;

		this.officeCardRequestSent = engageUser.officeCardRequestSent;
		// Empty employee ids are ignored as well as null ones.
		if(engageUser.employeeId != null && !engageUser.employeeId.isEmpty())
			this.employeeId =  engageUser.employeeId;
		// From here on, values are copied unconditionally, so a null in the incoming user clears
		// additionalInfo, the banner fields, locationName, coreValues and customStatusModel.
		additionalInfo=engageUser.additionalInfo;
		bannerColor=engageUser.bannerColor;
		bannerUrl=engageUser.bannerUrl;
		this.isSameLocation = engageUser.isSameLocation;
		this.locationName = engageUser.locationName;
		this.coreValues = engageUser.coreValues;
		this.rewardPointReceived = engageUser.rewardPointReceived;
		this.rewardPointAllocated = engageUser.rewardPointAllocated;
		customStatusModel = engageUser.customStatusModel;

	}

	@Override
	public String toString()
	{
		// Converting the user to a string gives its name.
		return this.name;
	}
}
