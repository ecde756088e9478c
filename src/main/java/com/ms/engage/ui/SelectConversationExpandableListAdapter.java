/*
 * Drives an expandable, checkable list of people and teams grouped into sections, with a name
 * filter whose hits are underlined in each row. Each group is a Vector of MModel, and the models
 * are told apart by objectType: 0 is handled as EngageUser and 1 as Project. getChildView binds
 * rows through the shared holder field: processView sets the avatar, highlightName the name, and
 * the checkbox mirrors Cache.selectedComposeUsers or Cache.selectedProjects. UserFilter builds new
 * groups from allGroups, stores match starts in each model's indexList and sets searchQuery;
 * publishResults swaps groupedItems and may ask the server for more colleagues. setTeamList and
 * setUserList refill groups 0 and 1 in place.
 */
package com.ms.engage.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class SelectConversationExpandableListAdapter extends BaseExpandableListAdapter implements Filterable
{
	public static final String TAG = SelectConversationExpandableListAdapter.class.getSimpleName();

	/**
	 * Held as a SoftReference, so every use goes through contextRef.get() at the moment it is
	 * needed.
	 */
	private SoftReference<Context> contextRef;
	private int childLayoutId;
	/**
	 * Groups currently shown; the filter replaces this reference, while setTeamList and
	 * setUserList change its group 0 and group 1 in place.
	 */
	private Vector groupedItems;
	/**
	 * Unfiltered source the filter reads; after construction it is the same Vector object as
	 * groupedItems, so in-place edits made before any filtering reach both.
	 */
	private Vector allGroups;
	/**
	 * Header text by group position, read by getGroupView.
	 */
	private ArrayList groupLabels = null;
	/**
	 * Compared with "teamTab", "conversationTab" and "tab2" to choose checkbox visibility and the
	 * avatar URL handling.
	 */
	private String tabType;
	private View cachedView;
	/**
	 * ViewHolder of the row being bound right now; highlightName writes through it, so it must be
	 * set for the current row first.
	 */
	public ViewHolder holder;
	public UserFilter userFilter;
	/**
	 * Trimmed lower-case query of the last filter pass; its length is the length of every
	 * underline span.
	 */
	private String searchQuery = "";
	/**
	 * When true, the second text line is hidden unless it shows a custom status.
	 */
	boolean hideEmail = false;
	/**
	 * Selects whole-name substring matching instead of word-prefix matching in UserFilter.
	 */
	boolean searchWithSpace = false;
	/**
	 * Enables the custom-status text on the second line of user rows.
	 */
	boolean isServer13_2 = false;

	public SelectConversationExpandableListAdapter(Activity activity, Context context, int childLayoutId, Vector groupedItems, ArrayList groupLabels, String tabType)
	{
		this.contextRef = new SoftReference<>(context);
		this.childLayoutId = childLayoutId;
		this.groupedItems = groupedItems;
		allGroups = new Vector();
		allGroups = this.groupedItems;
		this.groupLabels = groupLabels;
		new WeakReference<>(activity);
		this.tabType = tabType;

		// Follows the global email-subfield switch at construction time only.
		hideEmail = !Engage.emailProfileSubfieldEnabled;
		isServer13_2 = Utility.isServerVersion13_2(activity);

		// Apps of type 6 always use the status mode, whatever the server version check returned.
		if(EngageApp.getAppType() == 6){
			isServer13_2 = true;
		}
	}

	@Override
	public MModel getChild(int groupPosition, int childPosition)
	{
		if(groupedItems.isEmpty())
			return null;
		if(groupPosition >= groupedItems.size())
			return null;
		Vector group = (Vector) groupedItems.get(groupPosition);
		if(group.isEmpty())
			return null;
		if(group.size() <= childPosition)
			return null;
		return (MModel) group.get(childPosition);
	}

	/**
	 * Underlines searchQuery.length() characters at each start in indexList. For the name "ann
	 * lee", the query "le" and indexList [4], characters 4 to 6 get the span. With no query it
	 * clears indexList and shows the plain name.
	 */
	private void highlightName(String name, MModel conversation)
	{
		SpannableString s = new SpannableString(name);
		if(searchQuery != null && searchQuery.length() > 0)
		{
			if(conversation.indexList != null)
			{
				for(int start: (java.util.ArrayList<Integer>) conversation.indexList)
				{
					// Skips a start whose span would run past the end of the name.
					if(name.length() >= (searchQuery.length() + start))
						s.setSpan(new UnderlineSpan(), start, (searchQuery.length() + start), 0);
				}

			}
		}
		else
		{
			conversation.indexList = null;
		}

		holder.name.setText(s);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		cachedView = convertView;
		MModel conversation = getChild(groupPosition, childPosition);
		if(cachedView == null)
		{
			LayoutInflater _inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			cachedView = _inflater.inflate(childLayoutId, parent, false);
			holder.title = (CheckBox) cachedView.findViewById(R.id.checkbox_btn);
			// Apps other than type 6 get the material check drawable, tinted with the theme colour
			// on releases above KitKat.
			if(EngageApp.getAppType() != 6) {
				holder.title.setButtonDrawable(R.drawable.abc_btn_check_material);
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					holder.title.setButtonTintList(contextRef.get().getResources().getColorStateList(R.color.theme_color));
				}
			}
			// A freshly inflated row shows the checkbox only on teamTab; on conversationTab the
			// checkbox is made visible later, per object type.
			if(tabType != null && tabType.equalsIgnoreCase("teamTab") )  
			{
				holder.title.setTag(conversation);
				holder.title.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.title.setVisibility(View.GONE);
			}
			holder.img = (SimpleDraweeView) cachedView.findViewById(R.id.contact_item_image);
			holder.name = (TextView) cachedView.findViewById(R.id.contact_name);
			holder.bottomImageView = (ImageView) cachedView.findViewById(R.id.bottom_imageview);
			holder.emailView = (TextView)cachedView.findViewById(R.id.contact_item_about_txt);

			cachedView.setTag(holder);
			holder = (ViewHolder) cachedView.getTag();
			// With no model at this position the empty row is returned unbound.
			if(conversation == null)
				return cachedView;
		}
		else
		{
			try
			{
				// The cast works as a type check: a recycled view that is not a RelativeLayout
				// throws ClassCastException, and the catch inflates a fresh row instead.
				RelativeLayout layout = (RelativeLayout) convertView;
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				LayoutInflater _inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				cachedView = _inflater.inflate(childLayoutId, parent, false);
				holder.title = (CheckBox) cachedView.findViewById(R.id.checkbox_btn);
				// This fallback row also shows the checkbox on conversationTab.
				if(tabType != null &&( tabType.equalsIgnoreCase("teamTab") || tabType.equalsIgnoreCase("conversationTab")))
				{
					holder.title.setTag(conversation);
					holder.title.setVisibility(View.VISIBLE);
				}
				else
					holder.title.setVisibility(View.GONE);
				holder.img = (SimpleDraweeView) cachedView.findViewById(R.id.contact_item_image);
				holder.name = (TextView) cachedView.findViewById(R.id.contact_name);
				holder.bottomImageView = (ImageView) cachedView.findViewById(R.id.bottom_imageview);
				holder.emailView = (TextView)cachedView.findViewById(R.id.contact_item_about_txt);

				cachedView.setTag(holder);
				holder = (ViewHolder) cachedView.getTag();
				if(conversation == null)
					return cachedView;
			}
			// The checkbox tag is reset to the current model because a recycled row still carries
			// the previous one.
			holder = (ViewHolder) cachedView.getTag();
			holder.title.setTag(conversation);
		}

		// On teamTab every child is cast to EngageUser and checked when its emailId is a key in
		// Cache.selectedComposeUsers.
		if(tabType.equals("teamTab"))
		{
			EngageUser user = (EngageUser) conversation;
			if(Cache.selectedComposeUsers.get(user.emailId) != null)
				holder.title.setChecked(true);
			else
				holder.title.setChecked(false);
		}
		else if(tabType.equalsIgnoreCase("conversationTab"))
		{
			if (conversation != null)
			{
				// Users are looked up by emailId in selectedComposeUsers and teams by id in
				// selectedProjects.
				if(conversation.objectType == 0)
				{
					holder.title.setVisibility(View.VISIBLE);
					EngageUser user = (EngageUser) conversation;
					if(Cache.selectedComposeUsers.get(user.emailId) != null)
						holder.title.setChecked(true);
					else
						holder.title.setChecked(false);
				}
				else if(conversation.objectType == 1)
				{
					holder.title.setVisibility(View.VISIBLE);
					Project project = (Project) conversation;
					if(Cache.selectedProjects.get(project.id)!= null)
						holder.title.setChecked(true);
					else
						holder.title.setChecked(false);
				}
			}
		}

		if(conversation != null)
		{
			// The displayed data for a user comes from MAColleaguesCache by id, not from the list
			// model itself.
			if(conversation.objectType == 0 )
			{
				EngageUser colleague = null;
				MAColleaguesCache.getInstance();
                EngageUser conv = (EngageUser) conversation;
				colleague = MAColleaguesCache.getColleague(conv.id);

				if(colleague != null)
				{
					String fullname = colleague.name;
					String email = colleague.emailId;

					processView(holder.img, groupPosition, childPosition);

					/** For Google Type, show google icon in place of Presence **/
					if(colleague.userType != null && colleague.userType.equals("Google")) {
						holder.bottomImageView.setImageResource(R.drawable.google_contact_icon);
						holder.bottomImageView.setVisibility(View.VISIBLE);
						holder.emailView.setVisibility(View.VISIBLE);
					} else {
						MAColleaguesCache.getInstance();
						// Only colleagues in colleaguesList get a presence bullet. Others get no
						// bullet, and their email is written here when it is not hidden.
						if (MAColleaguesCache.colleaguesList.contains(colleague)) {
							holder.bottomImageView.setVisibility(View.VISIBLE);

							ImageView bottomImage = holder.bottomImageView;

							// The user's own stored presence, read with "Offline" as the default,
							// decides whether peers show live presence or the offline bullet.
							String selfPresenceStr = PulsePreferencesUtility.INSTANCE.get(contextRef.get()).getString("self_presence", "Offline");
							String presenceStr = colleague.presenceStr;
							bottomImage.setVisibility(View.VISIBLE);

							if (!selfPresenceStr.equalsIgnoreCase("Offline")) {
								bottomImage.setImageResource(UiUtility.getPresenceStatusIcon(colleague));
								// A mobile presence string overrides the icon and also writes
								// presence 3 into the cached colleague object.
								if (presenceStr.length() != 0 && (presenceStr.equalsIgnoreCase("On mobile") || presenceStr.equalsIgnoreCase("Online on mobile"))) {
									bottomImage.setImageResource(R.drawable.onmobile_bullet);
									colleague.presence = 3;
								}
							} else {
								bottomImage.setImageResource(R.drawable.offline_bullet);
							}
							if (hideEmail) {
								holder.emailView.setVisibility(View.GONE);
							} else {
								holder.emailView.setVisibility(View.VISIBLE);
							}
						} else {
							if (hideEmail) {
								holder.emailView.setVisibility(View.GONE);
							} else {
								holder.emailView.setVisibility(View.VISIBLE);
								holder.emailView.setText(email);
							}
							holder.bottomImageView.setVisibility(View.GONE);
						}
					}


					// Status mode needs a non-null userType other than "Addressbook"; a null
					// userType falls to the plain email branch.
					if(isServer13_2 && colleague.userType != null && !colleague.userType.equals("Addressbook")) {
						String msg = colleague.customStatus;
						if (colleague.customStatusModel != null) {
							// The display status is followed by a space. In DND it also gets "| ",
							// the DND label and, when the expiry time is not 0, a formatted
							// until-time; otherwise nothing is appended.
							msg = colleague.customStatusModel.getDisplayStatus() + " ";
							msg += colleague.customStatusModel.isDND() ? "| " + contextRef.get().getString(R.string.str_do_not_distrub_until) + (colleague.customStatusModel.getStatusExpireTime() != 0 ? " " + String.format(contextRef.get().getString(R.string.str_until_format), TimeUtility.getAckFormatTime(colleague.customStatusModel.getStatusExpireTime())) : "") : "";
						}
						holder.emailView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.grey_about));
						// With no status, the line falls back to emailId, or to serverEmailId when
						// that fails the email check. It turns to the email colour and is hidden
						// when hideEmail is set, while a real status is always shown.
						if (msg == null || msg.isEmpty()) {
							msg = email;
							if (conv.serverEmailId != null && !Utility.isValidEmail(conv.serverEmailId)) {
								msg = conv.serverEmailId;
							}

							holder.emailView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.pull_to_refresh));
							if (hideEmail) {
								holder.emailView.setVisibility(View.GONE);
							} else {
								holder.emailView.setVisibility(View.VISIBLE);
							}
						} else {
							holder.emailView.setVisibility(View.VISIBLE);
						}

						holder.emailView.setText(msg);
					} else {
						holder.emailView.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.pull_to_refresh));
						// serverEmailId is shown only when it is not a valid email address;
						// otherwise emailId is shown.
						if (conv.serverEmailId != null) {
							if (Utility.isValidEmail(conv.serverEmailId)) {
								holder.emailView.setText(email);
							} else {
								holder.emailView.setText(conv.serverEmailId);
							}
						} else {
							holder.emailView.setText(email);
						}
						if (hideEmail) {
							holder.emailView.setVisibility(View.GONE);
						} else {
							holder.emailView.setVisibility(View.VISIBLE);
						}
					}
					highlightName(fullname, conversation);
				}

			}
			else if(conversation.objectType == 1)
			{
				final Project project = (Project) conversation;
				MConversation conv = null;
				// The team name comes from MATeamsCache by project id; when the team is not
				// cached, the row is left as it was.
				conv = MATeamsCache.getTeam(project.id);
				if(conv != null)
				{
					String name = conv.name;
					holder.emailView.setVisibility(View.GONE);
					holder.bottomImageView.setVisibility(View.GONE);
					processView(holder.img, groupPosition, childPosition);
					highlightName(name, conversation);
				}
			}
			else
			{
				// Models of other types lose their match positions.
				conversation.indexList = null;
			}
		}

		return cachedView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Any failure, such as a bad position or a non-Vector group, yields 0 children.
		try
		{
			return ((Vector) groupedItems.get(groupPosition)).size();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Builds a single-line, end-ellipsized TextView 40dp high with 40dp of left padding, converted
	 * through Utility.convertSizeInDP.
	 */
	public TextView getGenericView()
	{
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.convertSizeInDP(contextRef.get(), 40));

		TextView textView = new TextView(contextRef.get());
		textView.setLayoutParams(lp);
		// Center the text vertically
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setPadding(Utility.convertSizeInDP(contextRef.get(), 40), 0, 0, 0);
		return textView;
	}

	public class ViewHolder
	{
		public ImageView bottomImageView;
		public SimpleDraweeView img;
		public CheckBox title;
		public TextView name;
		public TextView emailView;
	}

	@Override
	public int getGroupCount()
	{
		return groupedItems.size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return 0;
	}

    @Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent)
	{
		if(view == null)
		{
			LayoutInflater inf = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inf.inflate(R.layout.group_view_layout, null);
		}
		TextView tv = (TextView) view.findViewById(R.id.group_label);

		try
		{
			tv.setText((CharSequence) groupLabels.get(groupPosition));
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			tv.setText("");
		}
		ImageView imgView = (ImageView) view.findViewById(R.id.group_refresh);
		imgView.setVisibility(View.GONE);

		return view;
	}

	@Override
	public Vector getGroup(int groupPosition)
	{
			return (Vector) groupedItems.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

    public void processView(SimpleDraweeView image, int groupPosition, int childPosition)
	{
		if(image != null)
		{
			MModel contactOrConversation = getChild(groupPosition, childPosition);
			image.setVisibility(View.VISIBLE);
			if(contactOrConversation != null)
			{
				if(contactOrConversation.objectType == 0)
				{
					EngageUser user = (EngageUser) contactOrConversation;

					String imageUrl = user.imageUrl;
					if(Utility.getPhotoShape(contextRef.get())==2)
					{
						RoundingParams params = image.getHierarchy().getRoundingParams();
						if(params != null)
						{
							params.setRoundAsCircle(true);
							image.getHierarchy().setRoundingParams(params);
						}
					}

					// For the "tab2" tab or Addressbook users, a URL ending in "/photo" is cut
					// back to keep its trailing slash, so "a/b/photo" becomes "a/b/".
					if(tabType != null && (tabType.equals("tab2") || (user.userType != null && user.userType.equals("Addressbook"))))
					{
						image.setVisibility(View.VISIBLE);
						image.getHierarchy().setPlaceholderImage((Cache.getDefaultDrawableFromUserName(contextRef.get(), user)));
						if(imageUrl != null && imageUrl.trim().length() != 0)
						{
							imageUrl = (imageUrl.endsWith("/photo")) ? imageUrl.substring(0, imageUrl.lastIndexOf("/photo") + 1) : imageUrl;
							image.setImageURI(Uri.parse(imageUrl));
						}
						else
							image.setImageURI(Uri.EMPTY);
					}
					else
					{
						image.getHierarchy().setPlaceholderImage((Cache.getDefaultDrawableFromUserName(contextRef.get(), user)));
						if(imageUrl != null && imageUrl.trim().length() != 0)
						{
							// Spaces are encoded as %20 before parsing. A user flagged
							// hasDefaultPhoto gets Uri.EMPTY, which leaves only the placeholder.
							if(!user.hasDefaultPhoto) {
								imageUrl = imageUrl.replace(" ", "%20");
								image.setImageURI(Uri.parse(imageUrl));
							} else {
								image.setImageURI(Uri.EMPTY);
							}
						}
						else
							image.setImageURI(Uri.EMPTY);
					}
				}
				else if(contactOrConversation.objectType == 1)
				{
					// Teams follow the same rounding, placeholder and default-photo rules, using
					// profileImageUrl.
					Project conv = (Project) contactOrConversation;
					String imageUrl = conv.profileImageUrl;
					if(Utility.getPhotoShape(contextRef.get())==2)
					{
						RoundingParams params = image.getHierarchy().getRoundingParams();
						if(params != null)
						{
							params.setRoundAsCircle(true);
							image.getHierarchy().setRoundingParams(params);
						}
					}
					// set Default Image
					image.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(contextRef.get(), conv));
					if(imageUrl != null && imageUrl.trim().length() != 0)
					{
						if(!conv.hasDefaultPhoto) {
							imageUrl = imageUrl.replace(" ", "%20");
							image.setImageURI(Uri.parse(imageUrl));
						} else {
							image.setImageURI(Uri.EMPTY);
						}
					}
					else
						image.setImageURI(Uri.EMPTY);

				}
				else
					image.setImageURI(Uri.EMPTY);
			}
			else
				image.setImageURI(Uri.EMPTY);
		}
	}

	

	@Override
	public UserFilter getFilter()
	{
		if (userFilter == null)
		{
            userFilter = new UserFilter();
		}
		return userFilter;
	}
	

	
	public void setExpandableList(ExpandableListView userExpandableList)
	{
	}

	/**
	 * Passed to RequestUtility.sendSearchColleagueRequest when publishResults triggers a server
	 * search.
	 */
	private ICacheModifiedListener cacheModifiedListener;
	
	public void setCacheModifiedListener(ICacheModifiedListener listener)
	{
	    this.cacheModifiedListener = listener; 
	}
	
	public void setSearchWithSpace(boolean searchWithSpace)
	{
		this.searchWithSpace = searchWithSpace;
	}
	
	public class UserFilter extends Filter
	{
		/**
		 * The query of the previous published search, which keeps the same query from reaching the
		 * server twice in a row.
		 */
		CharSequence lastSearch = "";

        @Override
		protected FilterResults performFiltering(CharSequence constraint)
		{

			String charString;
			// A null constraint is treated as an empty query.
			if(constraint == null) charString = "";
			else
				charString = constraint.toString().trim().toLowerCase();

			FilterResults results = new FilterResults();
			Vector<MModel> teams = new Vector<>();
			Vector<MModel> contacts = new Vector<>();
			Vector<MModel> usersManual = new Vector<>();
			Vector<MModel> directory = new Vector<>();
			Vector filtered = new Vector();

			// The result keeps one slot per source group, up to 4. Matches from group 0 go to
			// teams, from group 1 to contacts, from group 2 to usersManual, and from any later
			// group to directory.
			filtered.add(teams);
			if(allGroups.size() ==2)
			{
				filtered.add(contacts);
			}
			else if(allGroups.size() ==3)
			{
				filtered.add(contacts);
				filtered.add(usersManual);
			}
			else if(allGroups.size() == 4)
			{
				filtered.add(contacts);
				filtered.add(usersManual);
				filtered.add(directory);
			}

			// The loop visits every source group, but the result holds only the slots chosen
			// above.
			int size = allGroups.size();
			if(!TextUtils.isEmpty(charString))
			{
				for (int i = 0; i < size; i++)
				{
					Vector check = (Vector) allGroups.get(i);
					if(check.isEmpty()) continue;
					for (int j = 0; j < check.size(); j++)
					{
						MModel model = (MModel) check.get(j);
						// Match positions are reset before each model is tested, so positions from
						// an older query never mix in.
						model.indexList = null;
						String name = model.getName().toLowerCase();

						// With searchWithSpace, any substring of the whole name matches, and the
						// recorded start is where the query first occurs.
						if(searchWithSpace)
						{
							if(charString != null && name.contains(charString.trim()))
							{
								if(model.indexList == null) model.indexList = new ArrayList<>();
								model.indexList.add(name.indexOf(charString.trim()));
								if(i == 0)
								{
                                    // The contains check lists a model once even if it occurs
                                    // twice in its source group.
                                    if (!teams.contains(model))
										teams.add(model);
								}
								else if(i == 1)
								{
                                    if (!contacts.contains(model))
										contacts.add(model);
								}
								else if(i == 2)
								{
                                    if (!usersManual.contains(model))
										usersManual.add(model);
								}
								else
								{
                                    if (!directory.contains(model))
										directory.add(model);
								}
							}
						}
						else
						{

							// Word-prefix mode splits the lower-cased name on single spaces, and
							// each word starting with the query adds one start position to
							// indexList.
							int index = 0;
							String[] nameArr = name.split(" ");
							for (int k = 0; k < nameArr.length; k++)
							{
								if(nameArr[k].startsWith(charString) || nameArr[k].equalsIgnoreCase(charString))
								{

									String searchString = nameArr[k];
									// The start is the first occurrence of the whole word. If a
									// letter precedes it, the scan moves forward to an occurrence
									// preceded by a space. For "joann ann" and the query "an",
									// "ann" is first found at 2 after 'o', and the scan then stops
									// at 6.
									index = name.indexOf(searchString, 0);
									int tempIndex;
									if(model.indexList == null)
									{
										if(index > 0)
										{
											if(name.charAt(index - 1) != ' ')
											{
												tempIndex = 0;
												while (true)
												{
													tempIndex = index + 1;
													index = name.indexOf(searchString, tempIndex);
													if(name.charAt(index - 1) == ' ') break;
												}
											}
										}
										else
										{
											if(index < 0)
												index = 0;
										}
									}
									else
									{
										// Later matches search after the last recorded start, so
										// repeated words get distinct positions. For "lee lee" and
										// the query "le", the starts are 0, then indexOf("lee", 1)
										// gives 4, so indexList is [0, 4].
										index = (Integer) model.indexList.get(model.indexList.size() - 1);
										if(index > 0)
										{
											tempIndex = 0;
											while (true)
											{
												tempIndex = index + 1;
												index = name.indexOf(searchString, tempIndex);
												if(name.charAt(index - 1) == ' ') break;
											}

										}
										else
										{
											index = name.indexOf(searchString, 1);
											if(name.charAt(index - 1) != ' ')
											{
												tempIndex = 1;
												while (true)
												{
													tempIndex = index + 1;
													index = name.indexOf(searchString, tempIndex);
													if(name.charAt(index - 1) == ' ') break;
												}

											}
										}

									}
									if(model.indexList == null) model.indexList = new ArrayList<>();
									model.indexList.add(index);
									if(i == 0)
									{
                                        if (!teams.contains(model))
											teams.add(model);
									}
									else if(i == 1)
									{
                                        if (!contacts.contains(model))
											contacts.add(model);
									}
									else if(i == 2)
									{
                                        if (!usersManual.contains(model))
											usersManual.add(model);
									}
									else
									{
                                        if (!directory.contains(model))
											directory.add(model);
									}
								}
							}
						}
					}
				}

				// Stored for highlightName, which rows read when they are rebound after
				// publishing.
				searchQuery = charString.trim();
				results.values = filtered;
				// count is the number of groups, not the number of matches.
				results.count = filtered.size();
			}
			else
			{
				searchQuery = "";
				results.values = allGroups;
				results.count = allGroups.size();
				// Clearing indexList on every model removes the underlines left by the previous
				// query.
				for (int i = 0; i < allGroups.size(); i++)
				{
					Vector data = (Vector) allGroups.get(i);
					for (Object aData : data)
					{
						MModel conv = (MModel) aData;
						conv.indexList = null;
					}
				}
			}
			return results;
		}

        @Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// A null value keeps the current groups. After an empty query groupedItems is
			// allGroups again, so setUserList and setTeamList reach the source once more.
			if(results.values != null) groupedItems = (Vector) results.values;
			notifyDataSetChanged();
			if(EngageApp.getAppType() != 6) {
				// Outside app type 6, when there is a second group with at most 3 entries and the
				// query is non-empty and differs from lastSearch, a server colleague search is
				// sent. lastSearch is updated only when more than one group exists.
				if (groupedItems.size() > 1) {
					if(((Vector) groupedItems.get(1)).size() <= 3 && lastSearch != null && constraint.length() > 0 && !lastSearch.toString().equalsIgnoreCase(constraint.toString()))
					{
						RequestUtility.sendSearchColleagueRequest(
								constraint.toString(), cacheModifiedListener, contextRef.get(), true, "");
					}
					lastSearch = constraint;
				}
			}
		}
	}
	
	/**
	 * Replaces the contents of group 1 in place; with one group or none it does nothing. Because
	 * the Vector may be shared with allGroups, the filter source changes too.
	 */
	protected void setUserList(ArrayList userList)
	{

		if(groupedItems.size() > 1)
		{
			((Vector) groupedItems.get(1)).clear();
			((Vector) groupedItems.get(1)).addAll(userList);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the contents of group 0 in place, under the same sharing with allGroups; an empty
	 * group list is left untouched.
	 */
	protected void setTeamList(ArrayList teamList)
	{

		if(groupedItems.size() > 0)
		{
			((Vector) groupedItems.get(0)).clear();
			((Vector) groupedItems.get(0)).addAll(teamList);
			notifyDataSetChanged();
		}
	}
	
}
