/*
 * Feeds a list of colleagues into rows that show a photo, presence icon, name, guest label, extra
 * info and either a radio button or a checkbox, plus a letter header wherever the first letter
 * changes. Two vectors back it: users holds what is shown, and allUsers holds the base that local
 * text filtering searches. UserFilter builds a new list on the filter's worker thread.
 * publishResults then swaps that list into users, resets the cached header decisions in
 * sectionStates and refreshes this adapter and any attached section adapter. Short result lists
 * can also start a server search, which reports to the listener given to setCacheModifiedListener.
 */
package com.ms.engage.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

public class AddCoworkerListAdapter extends BaseAdapter implements Filterable
{

	/**
	 * Held softly, so every use goes through get(); the inflater, resources, strings and click
	 * target all come from it.
	 */
	private final SoftReference contextRef;
	/**
	 * users is what getCount and getView read; allUsers is filled once in the constructor and
	 * replaced after filtering only when canServerSearch is set.
	 */
	private Vector				users;
	private Vector 				allUsers;
	private Project      		project;
	protected UserFilter  		userFilter;
	private final int  			layoutResId;
	private SimpleSectionAdapter sectionAdapter;
	private final  int selectionMode;
	/**
	 * When true, an empty query rebuilds the list from the colleague or project caches, short
	 * results trigger a server search, and each published result becomes the new allUsers.
	 */
	boolean canServerSearch=false;
	private ICacheModifiedListener cacheModifiedListener;
	/**
	 * When true, filtering matches the query anywhere in the full lowercase name, so queries
	 * containing spaces can match; otherwise it matches only the start of a single name word.
	 */
	boolean allowSearchSpace=false;
	boolean excludeGuests=false;
	/**
	 * Together with canServerSearch, fromTask switches an empty query to the filtered colleague
	 * cache, and fromAward then also drops one colleague from it.
	 */
	private boolean fromTask;
	private boolean fromAward;
	// per position: 0 = not computed yet, 1 = show separator, 2 = hide separator
	private int[] sectionStates;

	/**
	 * Copies the starting list into allUsers so that clearing the query can restore it, and sizes
	 * sectionStates to match, with all entries 0 (not computed yet).
	 */
	public AddCoworkerListAdapter(Context context, int layoutResource, int selectionMode, Vector users)
	{
		contextRef = new SoftReference(context);
		this.layoutResId = layoutResource;
		this.selectionMode = selectionMode;
		this.users = users;
		this.allUsers= new Vector<>();
		this.allUsers.addAll(users);
		this.sectionStates = (this.users == null) ? null : new int[this.users.size()];
	}

	public void allowSearchSpace(boolean search){
      allowSearchSpace=search;
	}

	@Override
	public int getCount()
	{
		if (users != null)
		{
			return users.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public MModel getItem(int position)
	{
		return (MModel) users.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return ((EngageUser) users.get(position)).hashCode();
	}

	@TargetApi(21)
    @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder view;
		EngageUser user = (EngageUser) getItem(position);
		
		// New row: inflate once, store the views in a ViewHolder tag and show only the control
		// that matches selectionMode, where 0 means radio buttons and any other value means
		// checkboxes.
		if(convertView == null)
		{
			LayoutInflater inflater  = (LayoutInflater) ((Context) contextRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
				
			view = new ViewHolder();
			convertView = inflater.inflate(this.layoutResId, parent, false);
			
			view.separator = (TextView) convertView.findViewById(R.id.separator);
			view.profileImage = (SimpleDraweeView)convertView.findViewById(R.id.contact_item_image);
			view.bottomImage = (ImageView) convertView.findViewById(R.id.bottom_imageview);
			view.name = (TextView) convertView.findViewById(R.id.contact_name);			
			view.guestView = (TextView) convertView.findViewById(R.id.contact_item_about_txt);
			view.additionalInfo= (TextView) convertView.findViewById(R.id.additional_info_about_item);
			if(selectionMode==0)
			{
				view.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox_btn);
				view.checkbox.setVisibility(View.GONE);
				view.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
				view.radioBtn.setTag(user);
				view.radioBtn.setVisibility(View.VISIBLE);	
				// Outside app type 6 the control gets the material drawable and, above KitKat, the
				// theme selector tint; the recovery path below does not apply this styling.
				if(EngageApp.getAppType() != 6){
					view.radioBtn.setButtonDrawable(R.drawable.abc_btn_radio_material);
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						view.radioBtn.setButtonTintList(((Context) contextRef.get()).getResources().getColorStateList(R.color.theme_selector));
					}
				}
			}
			else
			{
				view.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox_btn);
				view.checkbox.setTag(user);
				view.checkbox.setVisibility(View.VISIBLE);
				view.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
				view.radioBtn.setVisibility(View.GONE);
				if(EngageApp.getAppType() != 6){
					view.checkbox.setButtonDrawable(R.drawable.abc_btn_check_material);
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						view.checkbox.setButtonTintList(((Context) contextRef.get()).getResources().getColorStateList(R.color.theme_selector));
					}
				}
			}		
						
			convertView.setTag(view);
			view =(ViewHolder) convertView.getTag();		
			if(user ==null) return convertView;
		}
		else
		{
			try
			{
				// The cast only tests the recycled view's type; if it is not a LinearLayout, the
				// catch inflates and binds a fresh row the same way as for a new view.
				LinearLayout linearLayout=(LinearLayout) convertView;	
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				
				LayoutInflater inflater  = (LayoutInflater) ((Context) contextRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
					
				view = new ViewHolder();
				convertView = inflater.inflate(this.layoutResId, parent, false);
				
				view.separator = (TextView) convertView.findViewById(R.id.separator);
				view.profileImage = (SimpleDraweeView)convertView.findViewById(R.id.contact_item_image);
				view.bottomImage = (ImageView) convertView.findViewById(R.id.bottom_imageview);
				view.name = (TextView) convertView.findViewById(R.id.contact_name);			
				view.guestView = (TextView) convertView.findViewById(R.id.contact_item_about_txt);
				view.additionalInfo= (TextView) convertView.findViewById(R.id.additional_info_about_item);
				if(selectionMode==0)
				{
					view.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox_btn);
					view.checkbox.setVisibility(View.GONE);
					view.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
					view.radioBtn.setTag(user);
					view.radioBtn.setVisibility(View.VISIBLE);				
				}
				else
				{
					view.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox_btn);
					view.checkbox.setTag(user);
					view.checkbox.setVisibility(View.VISIBLE);
					view.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
					view.radioBtn.setVisibility(View.GONE);					
				}		
							
				convertView.setTag(view);
				view =(ViewHolder) convertView.getTag();			
			}
			if(user ==null) return convertView;
			// A recycled row carries the holder from an earlier position, so the selection
			// control's tag is pointed at this row's user.
			view = (ViewHolder) convertView.getTag();
			if(selectionMode==0)
			{
				view.radioBtn.setTag(user);
			}
			else
			{
				view.checkbox.setTag(user);
			}	
		}
		
		// Check state comes from the shared Cache.selectedComposeUsers map keyed by emailId, and
		// both branches set it because a recycled control keeps the previous row's state.
		if (Cache.selectedComposeUsers.get(user.emailId) != null)
		{
			if(selectionMode==0)
			{
				view.radioBtn.setChecked(true);
			}
			else
			{
				view.checkbox.setChecked(true);
			}
		}
		else
		{
			if(selectionMode==0)
			{
				view.radioBtn.setChecked(false);
			}
			else
			{
				view.checkbox.setChecked(false);
			}
		}
		
		view.colleagueName=user.name.trim().toUpperCase();

		boolean needToShowSeparator=false;
		// The header decision is computed once per position and cached as 1 (show) or 2 (hide), so
		// scrolling back does not compare names again.
		int sectionState = sectionStates[position];

		switch(sectionState){
			case 2:
				needToShowSeparator = false;
				break;
			case 1:
				needToShowSeparator=true;
				break;
			default:
				// Row 0 always starts a section. Otherwise a header appears when both first
				// letters are letters and differ (ANNA then BEN), or when this name starts with a
				// letter and the previous one does not (42 FLOOR then ADAM). A name that does not
				// start with a letter never gets a header after row 0.
				if(position==0){
					needToShowSeparator=true;
				}
				else
				{
					EngageUser engageUser = (EngageUser) getItem(position - 1);
					String previousName="";
					if(engageUser !=null && engageUser.name!=null)
					{
						previousName=engageUser.name.trim().toUpperCase();
					}

					if(view.colleagueName !=null && !view.colleagueName.isEmpty() && previousName !=null && !previousName.isEmpty())
					{
						if (Character.isLetter(view.colleagueName.charAt(0)) && Character.isLetter(previousName.charAt(0))) {
							if (previousName.charAt(0) != view.colleagueName.charAt(0)) {
								needToShowSeparator=true;
							}
						}
						else if (Character.isLetter(view.colleagueName.charAt(0))  && !Character.isLetter(previousName.charAt(0)))
						{
							needToShowSeparator=true;
						}
					}
				}
				sectionStates[position] = needToShowSeparator ? 1 : 2;
		}

		if (needToShowSeparator)
		{
			// The header shows the first letter, or # when that character is not a letter or the
			// name is empty, which the rules above allow only at row 0.
			if(view.colleagueName !=null && !view.colleagueName.isEmpty() && Character.isLetter(view.colleagueName.charAt(0)))
			{
				view.separator.setText(view.colleagueName.subSequence(0, 1));
			}
			else
			{
				view.separator.setText("#");
			}

			view.separator.setVisibility(View.VISIBLE);
		}
		else
		{
			view.separator.setVisibility(View.GONE);
		}

		view.name.setText(user.name);
		if(user.additionalInfo !=null && !user.additionalInfo.isEmpty())
		{
			view.additionalInfo.setText(user.additionalInfo);
			view.additionalInfo.setVisibility(View.VISIBLE);
		}
		else
		{
			view.additionalInfo.setVisibility(View.GONE);
		}
		// The guest label appears for userType G in any letter case.
		if(user.userType!=null && user.userType.equalsIgnoreCase("G"))
		{
			view.guestView.setText(KUtility.INSTANCE.fromHtml(((Context) contextRef.get()).getString(R.string.str_guest)));
			view.guestView.setVisibility(View.VISIBLE);
		}
		else
		{
			view.guestView.setVisibility(View.GONE);
		}
		
		SimpleDraweeView profileImage= view.profileImage;
		ImageView bottomImage= view.bottomImage;

		if (profileImage != null)
		{
			profileImage.setVisibility(View.VISIBLE);
			// Photo shape 2 switches on circular rounding, but only when the hierarchy already has
			// rounding params to change.
			if (Utility.getPhotoShape((Context) contextRef.get())== 2) {
			    GenericDraweeHierarchy hierarchy= profileImage.getHierarchy();
			    RoundingParams roundingParams= hierarchy.getRoundingParams();
			    if(roundingParams!=null){
					roundingParams.setRoundAsCircle(true);
					hierarchy.setRoundingParams(roundingParams);
				}
			}
			GenericDraweeHierarchy hierarchy= profileImage.getHierarchy();
			// The name-based placeholder is set first so it shows while a URL loads or when there
			// is no photo; Uri.EMPTY clears any image that a recycled row still holds.
			hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(),user));
			if(!user.hasDefaultPhoto && user.imageUrl !=null){

				// Spaces are escaped before parsing, so my photo.png becomes my%20photo.png.
				profileImage.setImageURI(Uri.parse(user.imageUrl.replaceAll(" ", "%20")));
			}
			else{
				profileImage.setImageURI(Uri.EMPTY);
			}

			// The presence icon shows only when presence may be shown for this user and presence
			// is not -1.
			if (Utility.canShowPresence(user) && user.presence != -1)
			{
				bottomImage.setVisibility(View.VISIBLE); bottomImage.setImageResource(UiUtility.getPresenceStatusIcon(user));
			}
			else
			{
				bottomImage.setVisibility(View.GONE);
			}
		}		
		
		// Rows become clickable only on the share screen: a tap informs that screen, marks the
		// user as selected in Cache.selectedComposeUsers and redraws so the control shows as
		// checked.
		if(contextRef.get() instanceof MAColleagueTeamShare){

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MAColleagueTeamShare) contextRef.get()).onItemClick(user);
				Cache.selectedComposeUsers.put(user.emailId, user.name);
				notifyDataSetChanged();
			}
		});
	}
		return convertView;
	}

	/**
	 * Redraws this adapter and, when one was attached with setSectionAdapter, the section adapter
	 * wrapping it, so both read the new users list.
	 */
	public void notifyAdapters() {
		notifyDataSetChanged();
		if(sectionAdapter!=null){
			sectionAdapter.notifyDataSetChanged();
		}	
	}

	public void setCacheModifiedListener(ICacheModifiedListener listener) {
		this.cacheModifiedListener = listener;
	}
	
	public void setCanServerSearch(boolean canServerSearch) {
		this.canServerSearch = canServerSearch;
	}

	public void setFromAward(boolean fromAward) {
		this.fromAward = fromAward;
	}

	public void setFromTask(boolean fromTask) {
		this.fromTask = fromTask;
	}

	public void setProject(Project project) {
		this.project = project;
	}
	public void setSectionAdapter(SimpleSectionAdapter sectionAdapter) {
		this.sectionAdapter = sectionAdapter;
	}

	@Override
	public UserFilter getFilter() {

		// Created on first request and then reused, so lastQuery persists across queries.
		if(userFilter == null){
			userFilter = new UserFilter();
		}

		return userFilter;
	}
	
	public class ViewHolder 
	{
		public SimpleDraweeView profileImage;
		ImageView bottomImage;
        public TextView separator;
		public TextView name;
		public TextView guestView;
		public CheckBox checkbox;
		public RadioButton radioBtn;
		public String  colleagueName;
		public TextView additionalInfo;
	}

	public class UserFilter extends Filter
	{
		/**
		 * Last trimmed query seen by publishResults, used so the same text does not send a second
		 * server search.
		 */
		String lastQuery="";
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String filter;
			// The query is trimmed and lowercased, so null and whitespace-only input both take the
			// empty-query branch.
			if(constraint == null){
				filter ="";
			}
			else{
				filter = constraint.toString().trim().toLowerCase();
			}
			
			FilterResults results = new FilterResults();
			if (!TextUtils.isEmpty(filter))
			{
		
		   	  	Vector<EngageUser> filteredList = new Vector<EngageUser>();
		    	EngageUser contact;
		    	Vector source = allUsers;
		    	int size = source.size();
		    	String[] temp;
		    	String contactName;
		    	for (int i = 0; i < size; ++i)
		    	{
		    		contact = (EngageUser) source.get(i);
					// With allowSearchSpace, the whole lowercase name must contain the query.
					// Otherwise the name is split on spaces and any word that starts with the
					// query matches, so jo matches Mary Johnson through johnson, but ry does not.
					if(allowSearchSpace){
						contactName = contact.name.toLowerCase();
						if(contactName.contains(filter.toLowerCase()))
							filteredList.add(contact);
					}
					else {
						if(contact==null)
							continue;
						temp = contact.name.toLowerCase().split(" ");
						for (String name : temp) {
							if (name.startsWith(filter) || name.equalsIgnoreCase(filter)) {
								filteredList.add(contact);
								break;
							}
						}
					}

		    	}
		    	
		    	results.values = filteredList;
		    	results.count = filteredList.size();	    	 
			}
			else
			{
				// For an empty query, canServerSearch rebuilds the list from the caches; without
				// it, allUsers is shown unchanged.
				if(canServerSearch){
                     if(AddCoworkerListAdapter.this.fromTask){
						 // Task mode sorts the shared colleague cache in place and keeps entries
						 // whose userType is non-blank and not G; award mode also drops the entry
						 // whose id equals Engage.felixId.
						 Cache.sortColleaguesByName(MAColleaguesCache.allColleagues);
						 int length = MAColleaguesCache.allColleagues.size();
						 EngageUser contact;
						 Vector<EngageUser> filteredList = new Vector<EngageUser>();
						 for (int i = 0; i < length; ++i) {
							 contact = (EngageUser) MAColleaguesCache.allColleagues.get(i);
							 if (AddCoworkerListAdapter.this.fromTask) {
								 if (contact.userType != null && contact.userType.trim().length() != 0
										 && !contact.userType.equalsIgnoreCase("G"))
								 {
									 if (AddCoworkerListAdapter.this.fromAward) 
									 {
										 if (!contact.id.equalsIgnoreCase(Engage.felixId))
											 filteredList.add(contact);
									 }
									 else
										 filteredList.add(contact);
								 }
							 }
						 }

						 results.count = filteredList.size();
						 results.values = filteredList;
					 }
					 else
                		if(AddCoworkerListAdapter.this.project != null){
                     // With a project set, its members are sorted, the current user is removed in
                     // award mode, and a copy becomes the result.
                     Vector<EngageUser> members = Cache.getProjectMembers(AddCoworkerListAdapter.this.project);
                     Cache.sortColleaguesByName(members);
                     if (fromAward && Engage.myUser != null) 
                    	 members.remove(Engage.myUser);
                     results.values = new Vector<>(members);
					 results.count= members.size();
                	}
                	else{
					// Otherwise every colleague is used, sorted, with guests (userType G) removed
					// when excludeGuests is set; a null userType counts as not a guest.
					Cache.sortColleaguesByName(MAColleaguesCache.allColleagues);
					if(excludeGuests)
					{
						 ArrayList<EngageUser> users = new ArrayList<>();
						 for(EngageUser user : (Iterable<EngageUser>) MAColleaguesCache.allColleagues)
						 {
						 if(user.userType == null || !user.userType.equalsIgnoreCase("G"))
							 users.add(user);
						 }
						 results.values = new Vector<>(users);
						 results.count= users.size();
					}
					else
					{
						results.values = new Vector<>(MAColleaguesCache.allColleagues);
						results.count= MAColleaguesCache.allColleagues.size();
					}
                }
				}
				else{
				results.values = allUsers;
				results.count = allUsers.size();
				}
			}
			
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			if(results.values!=null)
			{
				// The new list shifts positions, so sectionStates is reset to all zeros and
				// headers are recomputed as rows are drawn. With canServerSearch the result also
				// becomes the new allUsers, so later text filtering narrows it.
				users =  (Vector<EngageUser>)results.values;
				if(canServerSearch) {
					allUsers =  new Vector<>(users);
				}

				AddCoworkerListAdapter.this.sectionStates = (users == null) ? null : new int[users.size()];
			}

			if (Cache.onFilterTextChange != null) {
				Cache.onFilterTextChange.onFilterTextChange();
			}
			
			// A non-empty query that yields 10 or fewer results and differs from the last one,
			// ignoring case and outer spaces, asks the server for more. The share screen uses the
			// share search, a set project with canServerSearch uses the team member search, and
			// canServerSearch alone uses the colleague search.
			if(results.count <= 10 && lastQuery !=null && constraint.length() >0)
			{
			  if(!lastQuery.toString().trim().equalsIgnoreCase(constraint.toString().trim()))
			  {
				  if(contextRef.get() instanceof MAColleagueTeamShare)
				  {
					  RequestUtility.sendSearchUserForShareRequest(constraint.toString().trim(), cacheModifiedListener);
				  }
				  else
				  if(canServerSearch && project != null)
				  {
					  RequestUtility.sendTeamMembersSearchRequest(cacheModifiedListener, project, constraint.toString().trim());
				  }
				  else if(canServerSearch)
					  RequestUtility.sendSearchColleagueRequest(constraint.toString().trim(), cacheModifiedListener, (Context)contextRef.get(), false, "");
			  }
			}
			// Stored after the check so that the next call compares against this query.
			lastQuery = constraint.toString().trim();
			notifyAdapters();
		}
		
	}
	
}
