/*
 * Shows one colleague's profile inside a ColleagueProfileView activity: a header (photo, presence,
 * name, banner colour, status, follow icon and up to three summary rows) and, below it, the
 * profile sections in either an expandable list or a recycler view. onCreate takes the colleague
 * from the host activity, and onCreateView inflates the layout, binds whatever is already loaded
 * and sends one office card request. cacheModified turns finished requests into handler messages
 * with what 1 and arg2 2 or 3, and handleUI acts on messages of that shape by rebuilding sections,
 * adapters and header. sectionData and sectionTitles are parallel vectors that buildSections fills
 * and the expandable list adapter reads, so buildSections must run before bindAdapters for the
 * list to match the current colleague. The editMode flag, toggled by setEditMode, reaches the
 * recycler adapters only when the viewed colleague is the signed-in user.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.ProfileData;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.NonScrollExpandableListView;
import com.ms.engage.widget.ProgressBarAnimation;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ColleagueInfoFragment extends Fragment implements View.OnClickListener
{
    public static String TAG = "ColleagueInfoFragment";
    EmptyRecyclerView recyclerView;
    /**
     * Built in the recycler branch of bindAdapters when serverVersionLatest is false. The card
     * adapter below is used when it is true.
     */
    ColleagueInfoRecyclerAdapter recyclerAdapter;
    ColleagueInfoRecyclerAdapterCard cardAdapter;
    private ColleagueInfoExpandableListAdapter expandableListAdapter;
    private ColleagueProfileView profileView;
    private RelativeLayout rootLayout;
    private NonScrollExpandableListView expandableListView;
    /**
     * Copied from the host's isFromLink in onCreate and passed on to the office card request.
     */
    private boolean fromLink;
    /**
     * Set in onCreate and cleared as soon as the request is sent, so a fragment instance sends its
     * office card request once even if its view is created again. cacheModified also clears it for
     * request types 111, 426 and 437.
     */
    private boolean officeCardPending;
    /**
     * Flipped only by setEditMode. The adapters receive it only for the signed-in user's own
     * profile and receive false for anyone else.
     */
    private boolean editMode;
    /**
     * False until bindProfileDetails first runs. bindHeader, updateFollowIcon, updateStatus and
     * onClick all read it, so until details are bound they treat the profile as someone else's.
     */
    boolean isSelfProfile;
    private EngageUser colleague = null;
    /**
     * Overwritten in onCreateView. It picks the card adapter over the plain one, white over black
     * as the default banner colour, hides or shows the gamification block, and chooses which
     * office card request is sent.
     */
    boolean serverVersionLatest = true;
    /**
     * Set by onActivityResult for request code 1515. bindProfileDetails clears it only after it
     * has found both first_name and last_name on the user's own profile; otherwise it stays set
     * until a later bind.
     */
    boolean pendingNameUpdate = false;
    /**
     * Index i here holds the data vector whose title vector sits at index i of sectionTitles.
     * Group keys that buildSections does not know add to neither, so both can be shorter than
     * colleagueInfoGroupsVector.
     */
    private final Vector sectionData = new Vector();
    private final Vector sectionTitles = new Vector();

  /**
   * Flips the flag (false becomes true and true is returned) and rebinds so the recycler adapters
   * see the new value. The expandable list adapter is not given the flag.
   */
  public boolean setEditMode()
  {
    if(editMode){
      editMode = false;
    }else{
      editMode = true;
    }
    bindAdapters();
    return editMode;
  }

    /**
     * Chooses between the expandable list and the recycler view from the stored server version,
     * then shows the chosen view and hides the other. Relies on colleague being set and on
     * buildSections having filled the section vectors.
     */
    private void bindAdapters(){
        String engageVersion = PulsePreferencesUtility.INSTANCE.get(profileView).getString("mangoapps_current_version", "0.0");
        // Versions are compared part by part as numbers. When no version is stored, the
        // default "0.0" takes the expandable-list branch.
        if (!Utility.compareVersion(engageVersion, "12.4")) {
            // The expandable adapter is created once. Later binds hand it the current vectors and
            // notify it instead of replacing it.
            if(expandableListAdapter == null) {
                expandableListAdapter = new ColleagueInfoExpandableListAdapter(getProfileView(), profileView, sectionData, colleague.colleagueInfoGroupsVector, sectionTitles);
                expandableListView.setAdapter(expandableListAdapter);
            }else{
                expandableListAdapter.setDataList(sectionData,colleague.colleagueInfoGroupsVector, sectionTitles);
                expandableListAdapter.notifyDataSetChanged();
            }
            // Expand all groups
            for (int i = 0; i<colleague.colleagueInfoGroupsVector.size(); i++) {
                expandableListView.expandGroup(i);
            }
            expandableListView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else {
            if(serverVersionLatest){
                // The card adapter gets its own ArrayList copy of fullProfile. The plain adapter
                // below is given the colleague's list itself.
                ArrayList<ProfileData> list =  new ArrayList<>(colleague.fullProfile);
                if (cardAdapter == null) {
                    // Edit mode is passed only when the colleague's id equals Utility.getFelixID;
                    // for any other profile the adapter always gets false.
                    cardAdapter = new ColleagueInfoRecyclerAdapterCard(list, getProfileView(), colleague, colleague.id.equals(Utility.getFelixID(getContext())) ? editMode : false, this);
                    recyclerView.setAdapter(cardAdapter);
                } else {
                    cardAdapter.setInEditMode( colleague.id.equals(Utility.getFelixID(getContext())) ? editMode : false);
                    // On later binds a new card adapter is built and set, so the recycler shows
                    // the current list and edit flag.
                    cardAdapter = new ColleagueInfoRecyclerAdapterCard(list, getProfileView(), colleague, colleague.id.equals(Utility.getFelixID(getContext())) ? editMode : false,this);
                    recyclerView.setAdapter(cardAdapter);
                }
            }else {
                if(recyclerAdapter == null)
                {
                    recyclerAdapter = new ColleagueInfoRecyclerAdapter(colleague.fullProfile, getProfileView(), colleague.id.equals(Utility.getFelixID(getContext())) ? editMode : false);
                    recyclerView.setAdapter(recyclerAdapter);

                }else
                {
                    recyclerAdapter.setInEditMode( colleague.id.equals(Utility.getFelixID(getContext())) ? editMode : false);
                    // As with the card adapter, each rebind creates and sets a new instance.
                    recyclerAdapter = new ColleagueInfoRecyclerAdapter(colleague.fullProfile, getProfileView(), colleague.id.equals(Utility.getFelixID(getContext())) ? editMode : false);
                    recyclerView.setAdapter(recyclerAdapter);

                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        }
    }

  /**
   * Fills profileView from the host activity on first use. The cast throws ClassCastException if
   * the fragment sits in another activity, and while getActivity returns null the field stays null
   * and the next call tries again.
   */
  private ColleagueProfileView getProfileView(){
      if(profileView == null){
          profileView = (ColleagueProfileView) getActivity();
      }
      return profileView;
  }

  /**
   * Starts from white (black when the server is not the latest) and lets a colleague bannerColor
   * longer than three characters replace it via Color.parseColor. A string that parseColor rejects
   * throws IllegalArgumentException, and nothing here catches it.
   */
  private int resolveBannerColor() {
      int bannerColor = getResources().getColor(R.color.white);
      if (!serverVersionLatest){
          bannerColor = getResources().getColor(R.color.black);
      }
      if (colleague != null) {
          if (colleague.bannerColor != null  && !colleague.bannerColor.isEmpty() && colleague.bannerColor.length()> 3) {
              bannerColor = Color.parseColor(colleague.bannerColor);
          }
      }
      return bannerColor;
  }

    /**
     * Refills both vectors in the order of colleagueInfoGroupsVector, mapping each known group key
     * to the colleague's matching data and title vectors. For groups [about me, education] it
     * yields sectionData [aboutMeVector, educationVector] and the two matching titles. The vectors
     * are added by reference, not copied.
     */
    private void buildSections() {
        sectionData.clear();
        sectionTitles.clear();
        for (int i = 0; i < colleague.colleagueInfoGroupsVector.size(); i++) {
            if (((KeyValue) colleague.colleagueInfoGroupsVector.get(i)).getKey().equals(Constants.PROFILE_SECTION_OVERVIEW)) {
                sectionData.add(colleague.overviewVector);
                sectionTitles.add(colleague.titleOverviewVector);
            } else if (((KeyValue) colleague.colleagueInfoGroupsVector.get(i)).getKey().equals(Constants.PROFILE_SECTION_CONTACT_DETAILS)) {
                sectionData.add(colleague.contactDetailsVector);
                sectionTitles.add(colleague.titleContactDetailsVector);
            } else if (((KeyValue) colleague.colleagueInfoGroupsVector.get(i)).getKey().equals(Constants.PROFILE_SECTION_ADDITIONAL_INFO)) {
                sectionData.add(colleague.additionalInfoVector);
                sectionTitles.add(colleague.titleAdditionalInfoVector);
            } else if (((KeyValue) colleague.colleagueInfoGroupsVector.get(i)).getKey().equals(Constants.PROFILE_SECTION_PROFESSIONAL_BIO)) {
                sectionData.add(colleague.profBioVector);
                sectionTitles.add(colleague.titleProfBioVector);
            } else if (((KeyValue) colleague.colleagueInfoGroupsVector.get(i)).getKey().equals(Constants.PROFILE_SECTION_ABOUT_ME)) {
                sectionData.add(colleague.aboutMeVector);
                sectionTitles.add(colleague.titleAboutMeVector);
            } else if (((KeyValue) colleague.colleagueInfoGroupsVector.get(i)).getKey().equals(Constants.PROFILE_SECTION_EXPERIENCE)) {
                sectionData.add(colleague.experienceVector);
                sectionTitles.add(colleague.titleExperienceVector);
            } else if (((KeyValue) colleague.colleagueInfoGroupsVector.get(i)).getKey().equals(Constants.PROFILE_SECTION_EDUCATION)) {
                sectionData.add(colleague.educationVector);
                sectionTitles.add(colleague.titleEducationVector);
            } else if (((KeyValue) colleague.colleagueInfoGroupsVector.get(i)).getKey().equals(Constants.PROFILE_SECTION_PERSONAL_DETAILS)) {
                sectionData.add(colleague.personalDetailsVector);
                sectionTitles.add(colleague.titlePersonalDetailsVector);
            }
        }
    }

    /**
     * Fills the photo, name and presence icon. It runs on its own from onResume and
     * updateUIonPush, and it depends on isSelfProfile already set by bindProfileDetails.
     */
    private void bindHeader() {
        final SimpleDraweeView profileImage = rootLayout.findViewById(R.id.profile_img);
        TextView name = rootLayout.findViewById(R.id.name);
        name.setText(colleague.name);
        profileImage.setVisibility(View.VISIBLE);

        // When Utility.getPhotoShape returns 2, the image's existing rounding params are switched
        // to a circle. If the hierarchy has no rounding params, the image keeps its current shape.
        if(Utility.getPhotoShape(getProfileView()) == 2) {
            RoundingParams roundingParams = profileImage.getHierarchy().getRoundingParams();
            if(roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                profileImage.getHierarchy().setRoundingParams(roundingParams);

            }
        }

        // A bgColor of 0 counts as unset. Storing the next colour on the colleague keeps the same
        // placeholder colour across rebinds.
        if(colleague.bgColor == 0){
            colleague.bgColor = UiUtility.getNextColor();
        }
        // Placeholder built from the user's name at 110 dp. It shows while the photo loads and
        // whenever the URI is empty.
        profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(getProfileView(), colleague, UiUtility.dpToPx(getProfileView(), 110f )));

        // Spaces become %20 so the URL parses, for example "my photo.png" becomes
        // "my%20photo.png". Users with a default photo, or with no URL, get Uri.EMPTY so an
        // earlier image is cleared and the placeholder shows.
        if(!colleague.hasDefaultPhoto && colleague.imageUrl != null){
            profileImage.setImageURI(colleague.imageUrl.replace(" ", "%20"));
        } else {
            profileImage.setImageURI(Uri.EMPTY);
        }

        ImageView imgPresence = rootLayout.findViewById(R.id.presence_bottom_imageview);
        PulsePreferencesUtility.INSTANCE.get(profileView).getString("self_presence", "Offline");
        // The user's own profile in SelfProfileView always gets its presence icon set, shown only
        // when AppManager.isMangoChat is true, and also shows the camera badge.
        if(isSelfProfile && this.getProfileView() instanceof SelfProfileView) {
            if (AppManager.isMangoChat) {
                imgPresence.setVisibility(View.VISIBLE);
            }else{
                imgPresence.setVisibility(View.GONE);
            }
            imgPresence.setImageResource(UiUtility.getPresenceStatusIcon(colleague));
            ImageView imgCamera = rootLayout.findViewById(R.id.profile_image1);
            imgCamera.setVisibility(View.VISIBLE);
        }else {
            // Other profiles show presence only when Utility.canShowPresence allows it and
            // AppManager.isMangoChat is true.
            if(Utility.canShowPresence(colleague)) {
                if (AppManager.isMangoChat) {
                    imgPresence.setImageResource(UiUtility.getPresenceStatusIcon(colleague));
                    imgPresence.setVisibility(View.VISIBLE);
                }else{
                    imgPresence.setVisibility(View.GONE);
                }
            }else {
                imgPresence.setVisibility(View.GONE);
            }

            // The user's own profile in a non-self host still gets its icon refreshed; whether it
            // is visible was decided by the branch above.
            if (Utility.getFelixID(getProfileView()).equalsIgnoreCase(colleague.id)) {
                imgPresence.setImageResource(UiUtility.getPresenceStatusIcon(colleague));
            }
        }
    }

    /**
     * Binds the header and the summary rows, then refreshes status, follow icon and the
     * gamification or banner area. refreshColleagueInfo calls it before buildSections, while
     * onCreateView and handleUI call it after bindAdapters.
     */
    private void bindProfileDetails() {
        // Must be computed before bindHeader, which reads it.
        isSelfProfile = Utility.getFelixID(getProfileView()).equalsIgnoreCase(colleague.id);
        bindHeader();
        int bannerColor = getResources().getColor(R.color.white);
        if (!serverVersionLatest){
            bannerColor = getResources().getColor(R.color.black);
        }
        TextView profName = rootLayout.findViewById(R.id.name);
        profName.setTextColor(bannerColor);
        LinearLayout other = rootLayout.findViewById(R.id.first3Field);
        // Clears rows from an earlier bind so that rebinding does not stack duplicates.
        other.removeAllViews();
        // Collected while scanning the fields and used afterwards for the pending name update.
        String fname = null;
        String lname = null;
        if(colleague != null) {
        	if(serverVersionLatest){
        	if(profileView.getResources().getBoolean(R.bool.isYMCAApp)){
        		rootLayout.findViewById(R.id.profileLayout).setBackgroundResource(R.color.sliding_menu_list_item_bg_default);
        	}
        	
        		if(colleague.bannerUrl != null && !colleague.bannerUrl.isEmpty()){
    				SimpleDraweeView banner = rootLayout.findViewById(R.id.layoutBanner);
    	  			banner.setImageURI(colleague.bannerUrl);
    	  		}
        		
        		// Only reached when the server is latest, so an unparseable string is caught and
        		// the white default stays.
        		if(colleague.bannerColor != null && !colleague.bannerColor.isEmpty() && colleague.bannerColor.length()> 3){
        			try{
        				  bannerColor = Color.parseColor(colleague.bannerColor);
        			}catch (Exception e){
        				
        			}
        		}

				profName.setTextColor(bannerColor);
				rootLayout.findViewById(R.id.collDevider).setBackgroundColor(bannerColor);
				
				if(colleague.name != null)	
				    profName.setText(colleague.name);
	        	
	        	// Only the first ProfileData's other list is scanned for header rows.
	        	if(colleague.fullProfile != null && !colleague.fullProfile.isEmpty()){
					Iterator iterator = ((ProfileData) colleague.fullProfile.get(0)).other.iterator();
					while (iterator.hasNext()) {
						final KeyValue field = (KeyValue) iterator.next();
						// A field can become a row only while fewer than three rows exist and it
						// is not experience, address, education, a name part or the signature.
						// Fields that fail this test fall to the else-if chain below, which keeps
						// only first_name and last_name and ignores the rest.
						if (other.getChildCount() < 3 && !field.isExperiance && !field.isAddress && !field.isEducation && !field.key.equalsIgnoreCase("first_name") && !field.key.equalsIgnoreCase("last_name") && !field.key.equalsIgnoreCase("signature")) {
							// A row is added only if a branch sets this flag. A reportees value of
							// "0", for example, leaves it false and adds no row.
							boolean lblAdd = false;
							if (field.value != null && !field.value.isEmpty()) {
								LayoutInflater inflater = LayoutInflater.from(getContext());
								View view = inflater.inflate(R.layout.user_fields, null, false);
								TextView fieldName = view.findViewById(R.id.field);
								fieldName.setMovementMethod(LinkMovementMethod.getInstance());
								fieldName.setLinksClickable(true);
								// Default text for the row. Several branches below replace it with
								// a label-and-value form.
								fieldName.setText(Utility.linkifyHtml(field.value, Linkify.ALL));
								fieldName.setTextColor(bannerColor);
								fieldName.setLinkTextColor(bannerColor);
								((TextAwesome) view.findViewById(R.id.fieldIcon)).setTextColor(bannerColor);
								view.findViewById(R.id.fieldIcon).setVisibility(View.VISIBLE);
								// Recognised keys get an icon and keep the value text set above.
								// location and office_location share the map marker icon.
								if(field.key.equalsIgnoreCase("email_id")){
                                    ((TextAwesome) view.findViewById(R.id.fieldIcon)).setText(getString(R.string.far_fa_envelope));
									lblAdd = true;
								}else if(field.key.equalsIgnoreCase("title")) {
                                    ((TextAwesome) view.findViewById(R.id.fieldIcon)).setText(getString(R.string.far_fa_briefcase));
									lblAdd = true;
								}else if(field.key.equalsIgnoreCase("location") || field.key.equalsIgnoreCase("office_location")){
                                    ((TextAwesome) view.findViewById(R.id.fieldIcon)).setText(getString(R.string.far_fa_map_marker_alt));
									lblAdd = true;
								}else if(field.key.equalsIgnoreCase("reportees")){
									// A reportees count appears as "label: <b>count</b>" only when
									// it is not "0".
									if(!(field.value.equals("0"))){
                                        ((TextAwesome) view.findViewById(R.id.fieldIcon)).setText(getString(R.string.far_fa_users));
										fieldName.setText(Utility.linkifyHtml(field.label+": <b>"+field.value+"</b>", Linkify.ALL));
										lblAdd = true;
									}
								}else if(field.key.equalsIgnoreCase("user_custom_status")){
									((TextAwesome) view.findViewById(R.id.fieldIcon)).setVisibility(View.GONE);
									if (!field.value.isEmpty()) {
										fieldName.setText(field.value);
										lblAdd = true;
									}
								}else if(field.key.equalsIgnoreCase("manager") && field.man_id != null && !field.man_id.isEmpty()) {
									
									view.findViewById(R.id.fieldIcon).setVisibility(View.GONE);
								
									SpannableStringBuilder span = new SpannableStringBuilder(KUtility.INSTANCE.fromHtml(field.label + ": <b>" + field.value + "</b>"));
									span.setSpan(new ClickableSpan() {
										@Override
										public void onClick(View widget) {
											widget.invalidate();
											// Opens another ColleagueProfileView for the manager
											// with FROM_LINK set, marking the host's
											// isActivityPerformed before starting it.
											Intent headerIntent = new Intent(profileView, ColleagueProfileView.class);
											headerIntent.putExtra("felixId", field.man_id);
											headerIntent.putExtra("FROM_LINK", true);
											profileView.isActivityPerformed = true;
											profileView.startActivity(headerIntent);
										}
									}, (field.label + ": ").length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

									fieldName.setText(span);
									lblAdd = true;

								} else {
									view.findViewById(R.id.fieldIcon).setVisibility(View.GONE);
									// A date value of "0" skips formatting, and the row keeps the
									// text set earlier.
									if (field.type != null && field.type.equals("date")) {
										if(!field.value.equals("0")) {
											// Values of up to 10 digits are seconds; pad them to milliseconds
											if(field.value.length() <= 10) {
												// This changes field.value itself. A value such as
												// "1234567890" becomes "1234567890000", and a later
												// bind sees 13 digits and does not pad again.
												field.value += "000";
											}
											// A parse or format failure is swallowed, and the row
											// keeps the text set earlier.
											try {
												String dateString = TimeUtility.getFormatForEventDate(Long.parseLong(field.value));
												if(dateString.contains(", 1910")) {
													dateString = dateString.replace(", 1910","");
												}
												// When isShowYear is false, the year-free format
												// replaces the full date computed above.
												if (!field.isShowYear) {
													dateString = TimeUtility.getFormatForEventDateWithoutYear(Long.parseLong(field.value));
												}
												fieldName.setText(KUtility.INSTANCE.fromHtml(field.label + ": <b>" + dateString + "</b>"));
											} catch (Exception e) {

											}
										}
									} else {
										fieldName.setMovementMethod(LinkMovementMethod.getInstance());
										fieldName.setLinksClickable(true);
										fieldName.setLinkTextColor(bannerColor);
										// Other fields show as "label: value" with the value in
										// bold and links made clickable.
										fieldName.setText(Utility.linkifyHtml(field.label + ":<b> " + field.value + "</b>", Linkify.ALL));
										// The three work phone keys also get tel: links built from
										// Utility.getPhoneNumberPattern.
										if (field.key.equalsIgnoreCase("work_landline") || field.key.equalsIgnoreCase("work_mobile") || field.key.equalsIgnoreCase("work_fax")) {
											Linkify.addLinks(fieldName, Utility.getPhoneNumberPattern(), "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
										}
									}
									lblAdd = true;
								}

								if (lblAdd) {
									other.addView(view);
								}
							}else if(field.isValueList && !field.valueList.isEmpty()) {
								// Each user_typeahead entry becomes a rounded chip with "~~"
								// removed from its text. Chips that carry a user id use
								// theme_color and open that user's profile on tap; chips without
								// one use the banner colour and do nothing on tap.
								if (field.type.equalsIgnoreCase("user_typeahead")) {
									SpannableStringBuilder ssb = new SpannableStringBuilder();
                                    LayoutInflater inflater = LayoutInflater.from(getContext());
                                    View view = inflater.inflate(R.layout.user_fields, null, false);
                                    TextView fieldName = view.findViewById(R.id.field);
                                    // ClickableMovementMethod is needed because it dispatches taps
                                    // to CustomSpan, which the chip spans extend.
                                    fieldName.setMovementMethod(ClickableMovementMethod.getInstance());
                                    // Chips get 5 of text padding and 20 between parts.
                                    RoundedCornersBackgroundSpan.Builder builder = new RoundedCornersBackgroundSpan.Builder(getContext()).setTextPadding(5f).setTextAlignment(0).setPartsSpacing(20f);
                                    for (final KeyValue value : (ArrayList<KeyValue>) field.valueList) {
                                        String text = value.value.replace("~~", "");
                                        SpannableString spannableString = new SpannableString(text);
                                        spannableString.setSpan(new ClickableRoundedBackgroundSpan((value.key != null && !value.key.isEmpty()) ? getResources().getColor(R.color.theme_color) : bannerColor) {
											@Override
											public void onClick(View widget) {
												// The superclass body is empty, so only the code
												// below acts on the tap.
												super.onClick(widget);
												widget.invalidate();
												Intent headerIntent = new Intent(profileView, ColleagueProfileView.class);
												if(value.key != null && !value.key.isEmpty()) {
													headerIntent.putExtra("felixId", value.key);
													headerIntent.putExtra("FROM_LINK", true);
													profileView.isActivityPerformed = true;
													profileView.startActivity(headerIntent);
												}
											}
										}, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										builder.addTextPart(spannableString);
									}

									fieldName.setMovementMethod(ClickableMovementMethod.getInstance());
									fieldName.setLinksClickable(true);
									fieldName.setLinkTextColor(bannerColor);
									SpannableString spanString1 = new SpannableString(builder.build());
									fieldName.setText(spanString1);
									other.addView(view);

								}else if(!field.key.equalsIgnoreCase("social_media_handles")) {
									LayoutInflater inflater = LayoutInflater.from(getContext());
									View view = inflater.inflate(R.layout.user_fields, null, false);
									TextView fieldName = view.findViewById(R.id.field);
									fieldName.setTextColor(bannerColor);
									fieldName.setLinkTextColor(bannerColor);
									fieldName.setMovementMethod(LinkMovementMethod.getInstance());
									fieldName.setLinksClickable(true);
									ArrayList<String> values = new ArrayList<>();
									for (KeyValue value : (ArrayList<KeyValue>) field.valueList) {
										values.add(value.value);
									}
									fieldName.setText(Utility.linkifyHtml(KUtility.INSTANCE.fromHtml(field.label + ": <b>" + TextUtils.join(",", values)).toString() + "</b>", Linkify.ALL));
									other.addView(view);
                                }
                            }
							// The header keeps at most three rows. Once the cap is reached, later
							// rows are skipped, but first_name and last_name entries are still read.
							if(other.getChildCount() == 3){
								continue;
                        }
                        } else if(field.key.equalsIgnoreCase("first_name"))
							fname = field.value;
						else if(field.key.equalsIgnoreCase("last_name"))
							lname = field.value;
					}
				}

	        	// On the user's own profile after an edit, both name parts are needed: "Ann" and
	        	// "Lee" give "Ann Lee" on the colleague, Engage.myUser and the header. If either
	        	// part is missing, the flag stays set.
	        	if (isSelfProfile) {
                    if(pendingNameUpdate){
                            if(fname != null && lname != null) {
                                String name = fname + ' ' + lname;
                                colleague.name = name;
                                Engage.myUser.name = name;
                                profName.setText(name);
                                pendingNameUpdate = false;
                            }
                    }
                }
	        }
        }
        // Both calls resolve the banner colour on their own through resolveBannerColor.
        updateStatus();
        updateFollowIcon(false);
        if(!serverVersionLatest){
	        // Levels and points show only for an older server, with gamification on and a
	        // non-guest user. Otherwise both rows are hidden.
	        if (AppManager.isGamification && !Engage.isGuestUser){
	  			String levelof = getString(R.string.str_level)+" "+colleague.currentLevel;
	  			String cur_points = colleague.currentPoints+"/"+colleague.pointsToClearNextLevel+" ";
	  			String total_points = getString(R.string.lbl_total_points)+" "+colleague.TotalPoints;
	  			((TextView)rootLayout.findViewById(R.id.current_level)).setText(levelof);
	  			((TextView)rootLayout.findViewById(R.id.total_score)).setText(cur_points);
	  			((TextView)rootLayout.findViewById(R.id.total_score)).setTextColor(bannerColor);
	  			((TextView)rootLayout.findViewById(R.id.total_points)).setText(total_points);
	  			
				ProgressBar pb = rootLayout.findViewById(R.id.horizontal_progressbar);
	  			// Integer.parseInt throws NumberFormatException for non-numeric points, and
	  			// nothing here catches it.
	  			if (colleague.currentPoints!=null && colleague.pointsToClearNextLevel!=null && colleague.currentPoints.length() > 0 && colleague.pointsToClearNextLevel.length() > 0){
	  				double value = Integer.parseInt(colleague.currentPoints);
	  				double max = Integer.parseInt(colleague.pointsToClearNextLevel);
	  				// Points above the target are clamped: 150 of 120 counts as 120, or 100
	  				// percent.
	  				if(value > max){
	  					value = max;
					}
	  				
	  				// Double division gives, for example, 30 of 120 as 0.25 and so 25 percent. A
	  				// target of 0 gives NaN, which fails the range test below and resets the bar
	  				// to 0.
	  				double dValue = value/max;
		  			double progressValue  = dValue * 100;

	  				// At the last level the bar is forced full and the score text is hidden.
	  				if(colleague.isLastLevel){
	  					(rootLayout.findViewById(R.id.total_score)).setVisibility(View.GONE);
	  					progressValue = 100;
	  				}
	  				
	  				// Only values in (0, 100] animate, from the current progress to the target
	  				// over 1000 ms. Zero points sets the bar to 0.
	  				if(progressValue>0 && progressValue<=100){
	  					ProgressBarAnimation anim = new ProgressBarAnimation(pb, pb.getProgress(), (int)progressValue);
						anim.setDuration(1000);
				  		pb.startAnimation(anim);
	  				}else{
	  					pb.setProgress(0);
	  				}
	  			}else{
	  				((TextView)rootLayout.findViewById(R.id.total_score)).setText("");
	  			}
	  		
	  		// The older-server layout uses the feed background and hides the banner image.
	  		rootLayout.findViewById(R.id.profileLayout).setBackgroundColor(getResources().getColor(R.color.feed_list_bg));
	  			rootLayout.findViewById(R.id.level_layout).setVisibility(View.VISIBLE);
	  			rootLayout.findViewById(R.id.progressbar_layout).setVisibility(View.VISIBLE);
	  			rootLayout.findViewById(R.id.layoutBanner).setVisibility(View.GONE);
	  		}else{
	  			rootLayout.findViewById(R.id.level_layout).setVisibility(View.GONE);
					rootLayout.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
	  		}
        }else {
			// The latest server always shows the banner and never the gamification rows.
			rootLayout.findViewById(R.id.level_layout).setVisibility(View.GONE);
			rootLayout.findViewById(R.id.progressbar_layout).setVisibility(View.GONE);
			rootLayout.findViewById(R.id.layoutBanner).setVisibility(View.VISIBLE);
		}

		rootLayout.findViewById(R.id.profile_img).setOnClickListener(this);

    }

	public void showPicProgressBar(boolean flag){
		 rootLayout.findViewById(R.id.pic_progress_bar).setVisibility(flag ? View.VISIBLE : View.GONE);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the colleague and fromLink from the host once. handleUI and cacheModified may
        // later replace colleague with the host's newer object.
        profileView = getProfileView();
        colleague = profileView.colleague;
        fromLink = profileView.isFromLink;
        // Makes the first onCreateView of this instance send the office card request.
        officeCardPending = true;
        sectionData.clear();
        sectionTitles.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout=  (RelativeLayout) inflater.inflate(R.layout.colleague_info_layout,container, false);
        expandableListView = rootLayout.findViewById(R.id.expandable_list);
        recyclerView = rootLayout.findViewById(R.id.expandable_list_recycler);
        // Kept hidden until bindAdapters picks the recycler branch.
        recyclerView.setVisibility(View.GONE);
        UiUtility.setRecyclerDecoration(recyclerView, -1, getProfileView(), null);
        ViewCompat.setNestedScrollingEnabled(expandableListView,true);
        // Must be set before the binding below, because bindAdapters and bindProfileDetails read
        // it.
        serverVersionLatest = Utility.isServerVersionLatest(getProfileView());
        if (colleague != null) {
            // If details are already loaded they are bound at once; otherwise the large spinner
            // shows until handleUI gets a result.
            if(colleague.isDetailsAvailable){
                rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                expandableListView.setVisibility(View.VISIBLE);
                buildSections();
				bindAdapters();
                bindProfileDetails();
            } else {
                rootLayout.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                expandableListView.setVisibility(View.GONE);
            }

            // Runs only when a colleague exists. With a null colleague no request is sent and the
            // flag stays set. The responses go to Cache.responseHandler, and the request variant
            // depends on serverVersionLatest.
            if (officeCardPending) {
                officeCardPending = false;
                colleague.officeCardRequestSent = 1;
                if (!serverVersionLatest) {
                    RequestUtility.sendOfficeCardRequest(getProfileView(), colleague.id, fromLink, true, Cache.responseHandler, getProfileView());
                } else {
                    RequestUtility.sendOfficeCardRequestNewV2(getProfileView(), colleague.id, fromLink, true, Cache.responseHandler, getProfileView());
                }
            }
        }
        return rootLayout;
    }


    /**
     * Shared lazy singleton movement method that sends taps only to CustomSpan spans. It does not
     * call the LinkMovementMethod handling, so other clickable spans in the same text get no taps
     * from it.
     */
    public static class ClickableMovementMethod extends LinkMovementMethod {

        private static ClickableMovementMethod instance;

        public static ClickableMovementMethod getInstance() {
            if (instance == null) instance = new ClickableMovementMethod();
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

            int action = event.getAction();

            // Only down and up are handled. Every other action returns false.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Turns view coordinates into layout coordinates: a touch at x 50 with left
                // padding 10 and scrollX 0 maps to 40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Finds the spans that cover the touched character offset.
                CustomSpan[] link = buffer.getSpans(off, off, CustomSpan.class);

                if (link.length != 0) {
                    // Down selects the span's range as visual feedback, and up fires its onClick.
                    // Both return true so the touch is consumed.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    return true;
                } else {
                    // A touch outside any CustomSpan clears the selection and lets the view handle
                    // the event.
                    Selection.removeSelection(buffer);
                    return false;
                }
            }

            return false;
        }
    }
    /**
     * Supplies only the text colour. Its onClick does nothing, so each use overrides it with the
     * actual tap action.
     */
    public class ClickableRoundedBackgroundSpan extends CustomSpan{

        public ClickableRoundedBackgroundSpan(int foregroundColor) {
            super(foregroundColor);
        }

        @Override
        public void onClick(View widget) {

        }
    }
    /**
     * Foreground colour span with an abstract onClick. ClickableMovementMethod looks spans up by
     * this type. Being an inner class, each instance holds a reference to the fragment.
     */
    public abstract class CustomSpan extends ForegroundColorSpan {

        public abstract void onClick(View widget);

        public CustomSpan(int foregroundColor) {
            super(foregroundColor);
        }

        public CustomSpan(Parcel src) {
            super(src);
        }
    }

    @Override
	public void onResume() {
		super.onResume();
		// On every resume the header is refreshed if a view and a colleague exist; isSelfProfile
		// keeps the value from the last full bind.
		if(getView()!=null && colleague!=null){
			bindHeader();
		}
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A later bind in this instance then creates a new card adapter.
        cardAdapter = null;
    }

	/**
	 * Turns a finished request into handler messages for the host and returns the same response.
	 * Responses already marked handled are passed through untouched.
	 */
	public MResponse cacheModified(MTransaction transaction, MResponse response) {
         if(!response.isHandled) {
            if(response.isError) {
      			int job_id = transaction.requestType;
                String code = response.code;
                // A code of "Not Specified" clears the error text, so no error message is posted
                // below.
                if(code != null && code.trim().length() > 0) {
    				if (code.equalsIgnoreCase("Not Specified"))
                        response.errorString = null;
    			}
                // For request types 111, 426 and 437 a failure hides the spinner, marks the office
                // card done and posts what 1, arg1 the request type, arg2 3.
                if(job_id == 111 || job_id == 426 || job_id == 437) {
                    officeCardPending = false;
                    rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                    Message message = getProfileView().mHandler.obtainMessage(1, job_id, 3);
                    getProfileView().mHandler.sendMessage(message);
                }
                String errorString = response.errorString;
                // Any remaining non-empty error text is posted separately as what -1 with the text
                // as obj.
                if(errorString != null && errorString.trim().length() > 0) {
                    Message message = getProfileView().mHandler.obtainMessage(-1, 0, 0,errorString);
                    getProfileView().mHandler.sendMessage(message);
                }
            }else {
                int job_id = transaction.requestType;
                if(job_id == 111 || job_id == 426 || job_id == 437) {
                    // extraInfo is cast to a map. An isFromLink value of true makes the fragment
                    // take the host's current colleague object.
                    HashMap<String, Object> values = (HashMap<String, Object>) transaction.extraInfo;
                    if(values.get("isFromLink") != null && (boolean)values.get("isFromLink")){
                        if(getProfileView() != null) {
                            colleague = getProfileView().colleague;
                        }
                    }
                    officeCardPending = false;
                    if(getProfileView() != null) {
                        // On success it posts what 1, arg1 the request type, arg2 2, which
                        // handleUI answers with a full rebind.
                        Message message = getProfileView().mHandler.obtainMessage(1, job_id, 2);
                        getProfileView().mHandler.sendMessage(message);
                    }
                }
            }
        }
        return response;
    }

    /**
     * Acts only on what 1 with arg1 111, 426, 474 or 437. arg2 2 takes the host's colleague and
     * rebinds everything, including the host's header. arg2 3 hides the spinner and rebuilds
     * sections without rebinding adapters or header. Any other arg2 is ignored.
     */
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            int msg_data = msg.arg1;
            switch (msg_data) {
                case 111:
                case 426:
                case 474:
                case 437:
                    if (msg.arg2 == 2) {
                        colleague = profileView.colleague;
                        if(colleague != null) {
                            rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
                            expandableListView.setVisibility(View.VISIBLE);
                            buildSections();
							bindAdapters();
                            bindProfileDetails();
                            getProfileView().updateColleagueHeaderDetails();
                        }
                    } else if (msg.arg2 == 3) {
                        if (colleague != null) {
                            rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE); // loading
                            expandableListView.setVisibility(View.VISIBLE);
                            buildSections();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Refreshes the profile details for request code 1515, otherwise updates the custom status text
     *
     * @param requestCode - request code
     * @param resultCode  - result code
     * @param data        - intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for 1515 with a live view marks a pending name update and refreshes. Any other
        // request code, or 1515 without a view, only refreshes the status. Result code and data
        // are not read.
        if (requestCode == 1515 && getView() != null) {
            pendingNameUpdate = true;
	        refreshColleagueInfo();
        } else {
            updateStatus();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * Rebinds with the colleague object already held. It does not fetch it again from the host.
	 */
	public void refreshColleagueInfo(){
		rootLayout.findViewById(R.id.progress_large).setVisibility(View.GONE);
		expandableListView.setVisibility(View.VISIBLE);
		bindProfileDetails();
		buildSections();
		bindAdapters();
	}

    public void updateImageURL(String url) {
       ((SimpleDraweeView) this.rootLayout.findViewById(R.id.profile_img)).setImageURI(url);
	}

    /**
     * Colours the follow icon and shows its state. With isFollowClick true, the host's
     * handleFollowUnfollow runs before the icon is styled from colleague.IAmFollowing.
     */
    public void updateFollowIcon(boolean isFollowClick)
    {
        int bannerColor = resolveBannerColor();

        TextView followBtn = rootLayout.findViewById(R.id.followIcon);
        followBtn.setTextColor(bannerColor);

        // Hidden on the user's own profile, for guest viewers, and for colleagues whose userType
        // is null or "G" (case-insensitive).
        if (isSelfProfile  || Engage.isGuestUser || colleague.userType == null || colleague.userType.equalsIgnoreCase("G")) {
            followBtn.setVisibility(View.GONE);
        } else {
            followBtn.setOnClickListener(this);
            if(isFollowClick){
                getProfileView().handleFollowUnfollow();
            }
            // A value of "Y" gives the solid font and anything else the regular one.
            if(colleague.IAmFollowing != null && colleague.IAmFollowing.equals("Y")) {
                followBtn.setTypeface(ResourcesCompat.getFont(getContext(), R.font.fa_solid_900));
            }else {
                followBtn.setTypeface(ResourcesCompat.getFont(getContext(), R.font.fa_regular_400));
            }
        }
    }

    public void updateStatus() {
        int bannerColor = resolveBannerColor();
        // On an older server the status is always black, so the colleague's banner colour applies
        // here only on the latest server.
        if (!serverVersionLatest){
            bannerColor = getResources().getColor(R.color.black);
        }
        TextView status = rootLayout.findViewById(R.id.status);
        TextView statusIcon = rootLayout.findViewById(R.id.statusIcon);
        status.setTextColor(bannerColor);
        status.setHintTextColor(bannerColor);
        statusIcon.setTextColor(bannerColor);
        // For app type 7 or when Utility.isServerVersion13_2 holds, the status, its icon and the
        // divider are hidden.
        if(EngageApp.getAppType() == 7 || Utility.isServerVersion13_2(getProfileView())) {
            statusIcon.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
            rootLayout.findViewById(R.id.collDevider).setVisibility(View.GONE);
        } else {
            status.setVisibility(View.VISIBLE);
            status.setText(colleague.customStatus);
            // Only the own profile shows the edit icon and makes the status tappable. Other
            // profiles get an empty hint.
            if (isSelfProfile) {
                statusIcon.setVisibility(View.VISIBLE);
                status.setOnClickListener(this);
            } else {
                status.setHint("");
                statusIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Status taps open CustomStatusListScreen through the host with request code 300, after
        // marking the activity as performed.
        if (v.getId() == R.id.status || v.getId() == R.id.statusIcon) {
            getProfileView().markActivityAsPerformed();

            Intent intent = new Intent(getProfileView(), CustomStatusListScreen.class);
            getProfileView().startActivityForResult(intent, 300);

        } else if (v.getId() == R.id.followIcon) {
            updateFollowIcon(true);
		} else if (v.getId() == R.id.profile_img) {
				// Another colleague's photo opens the picture dialog. The user's own photo first
				// checks Utility.canShowImage and then, if the host's canUploadPhoto is set, opens
				// the photo source dialog and stores it on SelfProfileView.
				if (colleague != null && !isSelfProfile) {
					Dialog Fragment = UiUtility.getProfilePicDialog(profileView, colleague);
					Fragment.setCanceledOnTouchOutside(true);
					Fragment.show();
				}  else {
					if(!Utility.canShowImage(getProfileView())){
						UiUtility.showAlertDialog(getProfileView(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
					}else {
						if(getProfileView().canUploadPhoto){
							((SelfProfileView)getProfileView()).subMenuDialog = UiUtility.showTakePhotoLibraryDialog(getProfileView());
						}
					}
				}
		} else if (v.getId() == R.id.tweeterBtn || v.getId() == R.id.facebookBtn || v.getId() == R.id.snapBtn || v.getId() == R.id.instagramBtn) {
			// The button's tag holds the raw handle link; URLUtil.guessUrl adds a scheme when
			// missing. A failure to start the viewer, for example no app to handle it, is caught
			// and printed.
			String link = URLUtil.guessUrl(((String)v.getTag()).trim());
			Log.d("showCustomTab: ", link);
			try {
				Intent url = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                getProfileView().isActivityPerformed = true;
				getProfileView().startActivity(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Lighter refresh than a full bind: it updates only the status and the header, not the
     * sections or summary rows.
     */
    public void updateUIonPush()
    {
        updateStatus();
        bindHeader();
    }
}
