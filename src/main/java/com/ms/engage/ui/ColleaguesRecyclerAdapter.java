/*
 * RecyclerView adapter that lists EngageUser rows and can append one footer row which asks for
 * more data when it scrolls into view. It keeps two vectors: allUsers is the unfiltered source and
 * users is what is displayed. SearchFilter rebuilds users from allUsers with a case-insensitive
 * substring match. When a query gives three or fewer local hits, it also sends a server search
 * whose results come back through cacheModifiedListener. setProject needs a live context and
 * switches the filter and the row labels to team mode; clear() drops the context, activity and
 * displayed list, so the adapter is unusable afterwards.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Vector;
import java.util.regex.Pattern;

import ms.imfusion.comm.ICacheModifiedListener;

/**
 * Row view type 1 is a colleague and type 2 is the footer; getItemViewType, onCreateViewHolder and
 * onBindViewHolder must agree on these numbers.
 */
public class ColleaguesRecyclerAdapter extends RecyclerView.Adapter implements Filterable {

	/**
	 * Created once in getFilter and reused, so lastQuery and lastResultCount carry over between
	 * filter runs.
	 */
	private SearchFilter filter;
	private final boolean showBadges;
	private boolean showCustomStatus;

	/**
	 * When non-null, searches go to team members and rows can show admin labels; it is set only
	 * through setProject.
	 */
	private Project project;
	@SuppressWarnings("rawtypes")
	private Vector allUsers;
	private boolean locationFilterEnabled;
	
	/**
	 * Package-visible; it is called each time the footer row is attached to the window.
	 */
	OnLoadMoreListener loadMoreListener;

	@SuppressWarnings("rawtypes")
	private Vector users = new Vector();

	private final int layoutResId;
	private View.OnClickListener itemClickListener;
	private boolean showRightArrow=false;
	private DecorationCallBack decorationCallBack;
	private ICacheModifiedListener cacheModifiedListener;
	private String anyAdminLabel = "";
	/**
	 * Adds one position after the last user; a non-blank filter query turns it off and only
	 * setFooter turns it back on.
	 */
	private boolean showFooter;

	/**
	 * Both references are read with get() on every bind and inflate; clear() sets them to null.
	 */
	private SoftReference contextRef;
	private WeakReference activityRef;

	class SearchFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A null constraint is treated as an empty query, and the query is lowercased once for
			// the match below.
			String prefix = "";
			if (constraint != null) {
				prefix = constraint.toString().toLowerCase();
			}
			FilterResults results = new FilterResults();
			// A blank or whitespace-only query returns allUsers itself, not a copy, so users and
			// allUsers become the same vector.
			if(!TextUtils.isEmpty(prefix.trim())){
				@SuppressWarnings("rawtypes")
				Vector items = new Vector();
				if (!allUsers.isEmpty()) {
					for (int i = 0; i < allUsers.size(); i++) {
						EngageUser item = (EngageUser) allUsers.get(i);
						// Pattern.quote makes regex symbols in the query literal, so the pattern
						// is a plain "contains" test on the lowercased toString(); for example,
						// "a.b" matches only text that contains "a.b" literally.
						if(item.toString().toLowerCase().matches("(.*)"+Pattern.quote(prefix.toLowerCase())+"(.*)")){
							items.add(item);
						}
					}
				}
				results.values = items;
				results.count = items.size();
			}else {
				results.values = allUsers;
				results.count = allUsers.size();
			}
			return results;
		}

		/**
		 * Kept across calls so publishResults can skip a server request for a repeated query.
		 */
		CharSequence lastQuery ="";
		int lastResultCount = 0;

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The count is kept only when values are present; otherwise the previous run's count
			// feeds the server-search check below.
			if (results.values != null) {
				users = (Vector) results.values; // has the filtered values
				lastResultCount = results.count;
			}
			
			// Hides the load-more footer while a real query is active, so paging does not fire on
			// filtered results.
			if(!constraint.toString().trim().isEmpty()){
				showFooter = false;
				
			}
			notifyData();
			if(decorationCallBack!=null){
				decorationCallBack.setHeaderDecorator();
			}

			// Example: typing "jo" after "j" with 2 local hits sends a request for "jo"; typing
			// "JO" right after "jo" sends nothing because the check ignores case. The reply does
			// not change the list here; it goes to cacheModifiedListener.
			if (lastResultCount <= 3 && lastQuery!=null && constraint.length() >0 && !lastQuery.toString().equalsIgnoreCase(constraint.toString())) {
				if(project!=null)
					RequestUtility.sendTeamMembersSearchRequest(cacheModifiedListener, project, constraint.toString());
				else
				{
					// Location ids are joined only when the flag is on, the activity is a
					// ColleaguesListView and locations are selected; for example, [4, 9] becomes
					// "4,9", and otherwise an empty string is sent.
					final String filterIds = locationFilterEnabled&&activityRef.get() instanceof ColleaguesListView&&Cache.selectedLocations.isEmpty()==false?TextUtils.join(",", Cache.selectedLocations):"";
					RequestUtility.sendSearchColleagueRequest(constraint.toString(), cacheModifiedListener, ((Context) contextRef.get()), true, filterIds);
				}

			}
			
			// Recorded after the request decision, so the next run compares against this query.
			lastQuery = constraint;
		}

	}

	/**
	 * users gets a copy of items while allUsers keeps the caller's vector; showCustomStatus stays
	 * false.
	 */
	@SuppressWarnings("unchecked")
	public ColleaguesRecyclerAdapter(Activity activity,Context context, int layoutResId, Vector items, boolean showBadges){
		this.layoutResId =  layoutResId;
		this.contextRef = new SoftReference<>(context);
		this.activityRef = new WeakReference<>(activity);
		this.users.addAll(items);
		this.allUsers = items;
		this.showBadges = showBadges;
	}
	
	/**
	 * Same as the public constructor, but also sets showCustomStatus; it is package-private.
	 */
	@SuppressWarnings("unchecked")
	ColleaguesRecyclerAdapter(Activity activity,Context context, int layoutResId, Vector items, boolean showBadges, boolean showCustomStatus){
		this.layoutResId =  layoutResId;
		this.contextRef = new SoftReference<>(context);
		this.activityRef = new WeakReference<>(activity);
		this.users.addAll(items);
		this.allUsers = items;
		this.showBadges = showBadges;
		this.showCustomStatus = showCustomStatus;
	}

	/**
	 * After this, getItemCount, binding and setProject would dereference nulls; setData recreates
	 * users, but the context stays gone.
	 */
	public void clear(){
		contextRef.clear(); contextRef = null;
		users.clear(); users = null;
		activityRef.clear(); activityRef = null;
	}

	@SuppressWarnings("rawtypes")
	public Vector getData() {
		return users;
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new SearchFilter();
		return filter;
	}

	/**
	 * Indexes the displayed list, so a position from a click tag maps to the filtered row, not to
	 * allUsers.
	 */
	public EngageUser getItemAt(int index) {
		return (EngageUser) users.get(index);
	}

	@Override
	public int getItemCount() {
		if(showFooter)
			return users.size()+1;
		else
			return users.size();
	}

	@Override
	public int getItemViewType(int position) {
        // The footer sits at index users.size(), one past the last user, and only while showFooter
        // is set.
        if(showFooter && position == users.size()) {
			return 2;
		}else{
			return 1;
		}
    }
	
	

	/**
	 * A setter despite its name; it takes effect on the next bind.
	 */
	public void isShowRightArrow(boolean showRightArrow) {
		this.showRightArrow = showRightArrow;
	}

	void setLocationFilterEnabled(boolean locationFilterEnabled) {
		this.locationFilterEnabled = locationFilterEnabled;
	}

	void setDecorationCallBack(DecorationCallBack decorationCallBack) {
		this.decorationCallBack = decorationCallBack;
	}

	public void notifyData() {
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
		// Footer holders have nothing to bind.
		if(holder.getItemViewType() == 1) {

			final ColleagueViewHolder colleagueViewHolder = (ColleagueViewHolder) holder;

			EngageUser engageUser = (EngageUser) users.get(position);
			if (engageUser != null) {
				if (engageUser.additionalInfo != null && !engageUser.additionalInfo.isEmpty()) {
					colleagueViewHolder.additionalInfo.setText(engageUser.additionalInfo);
					colleagueViewHolder.additionalInfo.setVisibility(View.VISIBLE);
				}else
					colleagueViewHolder.additionalInfo.setVisibility(View.GONE);

				colleagueViewHolder.message.setText(engageUser.name);
				// Labels are tried in order: guest type "G"; type "S" inside a project; role "C"
				// with type "S"; then role "G" or "C" inside a project, which shows anyAdminLabel.
				// For example, with no project, role "G" and type "U" hide the label.
				if(engageUser.userType!=null && engageUser.userType.equalsIgnoreCase("G")) {
					colleagueViewHolder.guestText.setVisibility(View.VISIBLE);
					colleagueViewHolder.guestText.setText(R.string.str_guest_user);
				}else if(project!=null && engageUser.userType !=null && engageUser.userType.equalsIgnoreCase("S")){
					colleagueViewHolder.guestText.setVisibility(View.VISIBLE);
					colleagueViewHolder.guestText.setText(R.string.str_network_admin_cap);
				}else if(engageUser.userRole != null && !engageUser.userRole.isEmpty() && engageUser.userRole.equalsIgnoreCase("C") && engageUser.userType!=null && engageUser.userType.equalsIgnoreCase("S")){
					colleagueViewHolder.guestText.setVisibility(View.VISIBLE);
					colleagueViewHolder.guestText.setText(R.string.str_network_admin_cap);
				}else if(project != null && engageUser.userRole != null && !engageUser.userRole.isEmpty() && (engageUser.userRole.equalsIgnoreCase("G") || engageUser.userRole.equalsIgnoreCase("C"))){
					colleagueViewHolder.guestText.setVisibility(View.VISIBLE);
					colleagueViewHolder.guestText.setText(anyAdminLabel);
				}else
					colleagueViewHolder.guestText.setVisibility(View.GONE);
				
				// While the signed-in user's own presence is "Offline" (also the default),
				// presence icons are hidden for every row.
				SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) contextRef.get());
				String selfPresence = preferences.getString("self_presence", "Offline");
				String presenceStr = engageUser.presenceStr;
				// presenceStr is trimmed without a null check, so rows reaching here need a
				// non-null presence string.
				if (!selfPresence.equalsIgnoreCase("Offline") && presenceStr.trim().length() > 0&&Utility.canShowPresence(engageUser)) {
					colleagueViewHolder.presenceIcon.setVisibility(View.VISIBLE);
					ImageView indicatorIcon = colleagueViewHolder.presenceIcon;
					// App type 7 hides the icon even though it was made visible just above.
					if (EngageApp.getAppType() == 7) {
						indicatorIcon.setVisibility(View.GONE);
					} else {
						indicatorIcon.setVisibility(View.VISIBLE); indicatorIcon.setImageResource(UiUtility.getPresenceStatusIcon(engageUser));
						// The mobile presence strings replace the icon and also set presence to 3
						// on the user object itself, not just on the view.
						if (engageUser.presenceStr.length() != 0)
							if (engageUser.presenceStr.equalsIgnoreCase("On mobile")
									|| engageUser.presenceStr.equalsIgnoreCase("Online on mobile")) {
								indicatorIcon.setImageResource(R.drawable.onmobile_bullet);
								engageUser.presence = 3;
							}
					}
				} else {
					colleagueViewHolder.presenceIcon.setVisibility(View.GONE);
				}
				

				// Always hidden; the null check covers layouts passed as layoutResId that have no
				// such view.
				ImageView chatBubbleImg = colleagueViewHolder.chatBubbleIcon;
				if (chatBubbleImg != null) {
					chatBubbleImg.setVisibility(View.GONE);
				}
				
				if(showCustomStatus) {
					if(engageUser.customStatus!= null && !engageUser.customStatus.isEmpty()) {
						colleagueViewHolder.statusText.setText(engageUser.customStatus);
						colleagueViewHolder.statusText.setVisibility(View.VISIBLE);
					}else
						colleagueViewHolder.statusText.setVisibility(View.GONE);
				} else 
					colleagueViewHolder.statusText.setVisibility(View.GONE);
			}

			SimpleDraweeView profileImg = colleagueViewHolder.profileImage;
			if (engageUser != null) {
				profileImg.setVisibility(View.VISIBLE);
				// Shape 2 turns on circular rounding, but only when the hierarchy already has
				// rounding params.
				if(Utility.getPhotoShape((Context) contextRef.get()) == 2) {
					RoundingParams roundingParams = profileImg.getHierarchy().getRoundingParams();
					if(roundingParams != null) {
						roundingParams.setRoundAsCircle(true);
						profileImg.getHierarchy().setRoundingParams(roundingParams);
					}
				}
				// The name-based placeholder shows while the photo loads and stays when no URL is
				// set.
				profileImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(), engageUser));
				if (!engageUser.hasDefaultPhoto) {
					if (engageUser.imageUrl != null) {
						// Only spaces are encoded before parsing. Setting Uri.EMPTY in the other
						// branches clears a photo left by a recycled row.
						String profilePictureURL = engageUser.imageUrl.replaceAll(" ", "%20");
						profileImg.setImageURI(Uri.parse(profilePictureURL));
					}else
						profileImg.setImageURI(Uri.EMPTY);
				} else {
					profileImg.setImageURI(Uri.EMPTY);
				}
			}
			/*Rewards And Level Badge*/
			if(showBadges) {
				// Badges need gamification on and a non-guest signed-in user, besides showBadges.
				SimpleDraweeView currentLevelImg = colleagueViewHolder.badgeImage;
				if (AppManager.isGamification && !Engage.isGuestUser) {
					if (engageUser != null) {
						String currentLevelImgURL = engageUser.currentLevelImgUrl;
						Drawable drawable = ContextCompat.getDrawable((Context) contextRef.get(), R.drawable.award);
						// A level URL loads with the award placeholder; otherwise a non-empty
						// level other than "0" shows only the award drawable; otherwise the badge
						// is hidden.
						if (currentLevelImgURL != null
								&& currentLevelImgURL.length() > 0) {
							currentLevelImg.setVisibility(View.VISIBLE);
							try {
								String imgURL = currentLevelImgURL.replaceAll(" ", "%20");
								currentLevelImg.getHierarchy().setPlaceholderImage(drawable);
								currentLevelImg.setImageURI(Uri.parse(imgURL));
							} catch (Exception e) {
								e.printStackTrace();
								currentLevelImg.getHierarchy().setPlaceholderImage(drawable);
								currentLevelImg.setImageURI(Uri.EMPTY);
							}
						} else if (engageUser.currentLevel != null&&!engageUser.currentLevel.equals("0")&&engageUser.currentLevel.length()!=0){
							currentLevelImg.setVisibility(View.VISIBLE);
							currentLevelImg.getHierarchy().setPlaceholderImage(drawable);
							currentLevelImg.setImageURI(Uri.EMPTY);
						}else {
							currentLevelImg.setVisibility(View.GONE);
						}
					}else {
						currentLevelImg.setVisibility(View.GONE);
					}
				}else {
					currentLevelImg.setVisibility(View.GONE);
				}
			}else
				colleagueViewHolder.badgeImage.setVisibility(View.GONE);
			
			if(itemClickListener!=null) {
				// The bind-time position is stored as the tag, so one shared listener can find the
				// row through getItemAt.
				colleagueViewHolder.container.setTag(position);
				colleagueViewHolder.container.setOnClickListener(itemClickListener);
			}
			
			if(showRightArrow)
				colleagueViewHolder.rightIcon.setVisibility(View.VISIBLE);
			else
				colleagueViewHolder.rightIcon.setVisibility(View.GONE);

		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Type 1 uses the caller's row layout; any other type gets the footer layout.
		if (viewType == 1) {
			View comment = LayoutInflater.from((Context)contextRef.get()).inflate(layoutResId, parent, false);
			return new ColleagueViewHolder(comment);
		}else {
			View loaderView = LayoutInflater.from((Context)contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false);
			return new FooterHolder(loaderView);
		}
	}


	@Override
	public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		// Reaching the footer means the list end is visible; this fires again each time the footer
		// is reattached.
		if(holder instanceof FooterHolder) {
			if(loadMoreListener!=null)
				loadMoreListener.onLoadMore();
		}
	}

	public void setCacheModifiedListener(ICacheModifiedListener cmlistener) {
		cacheModifiedListener=cmlistener;
	}

	/**
	 * A null argument is ignored. The new rows become both users and allUsers, so any active
	 * filter is dropped. Nothing is notified here, so callers must call notifyData.
	 */
	@SuppressWarnings("unchecked")
	public void setData(@SuppressWarnings("rawtypes") Vector tmpArrayList) {
		if(tmpArrayList!=null) {
			if(this.users == null){
				this.users = new Vector();
			}
			this.users.clear();
			this.users.addAll(tmpArrayList);
			this.allUsers = users;
			if(decorationCallBack!=null){
				decorationCallBack.setHeaderDecorator();
			}
		}
	}

	public void setFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

	public void setItemClick(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}


	/**
	 * The project must be non-null, since teamType is read directly. Types 2 and 4 use the group
	 * name, 3 uses the department name, and anything else uses the project name in the
	 * str_any_admin format.
	 */
	public void setProject(Project project){
		this.project = project;
		anyAdminLabel = String.format(((Context) contextRef.get()).getString(R.string.str_any_admin), ConfigurationCache.ProjectSingularName);
		if(project.teamType == 2 ||project.teamType == 4)
			anyAdminLabel = String.format(((Context) contextRef.get()).getString(R.string.str_any_admin), ConfigurationCache.GroupSingularName);
		else if(project.teamType == 3)
			anyAdminLabel = String.format(((Context) contextRef.get()).getString(R.string.str_any_admin), ConfigurationCache.DepartmentSingularName);
		else
			anyAdminLabel = String.format(((Context) contextRef.get()).getString(R.string.str_any_admin), ConfigurationCache.ProjectSingularName);
	}

	/**
	 * Views are looked up once per holder; an id missing from the inflated layout leaves its field
	 * null.
	 */
	static class ColleagueViewHolder extends RecyclerView.ViewHolder {

		final TextView message;
		final TextView additionalInfo;
		final ImageView presenceIcon;
		final ImageView chatBubbleIcon;
		final SimpleDraweeView badgeImage;
		final SimpleDraweeView profileImage;
		final TextView statusText;
		final TextView guestText;
		final View container;
		final View rightIcon;

		ColleagueViewHolder(View inflater) {
			super(inflater);
			message = (TextView) inflater.findViewById(R.id.msg_txt);
			additionalInfo = (TextView) inflater.findViewById(R.id.additional_info_about_item);
			presenceIcon = (ImageView) inflater.findViewById(R.id.presence_bottom_imageview);
			chatBubbleIcon = (ImageView) inflater.findViewById(R.id.active_chat_bubble_img);
			badgeImage = (SimpleDraweeView) inflater.findViewById(R.id.colleague_badge_img);
			profileImage = (SimpleDraweeView) inflater.findViewById(R.id.profile_img);
			statusText = (TextView) inflater.findViewById(R.id.status_txt);
			guestText = (TextView) inflater.findViewById(R.id.guest_text);
			container = inflater.findViewById(R.id.colleague_container);
			rightIcon = inflater.findViewById(R.id.rightIcon);
		}
	}

	public class FooterHolder extends RecyclerView.ViewHolder {
		FooterHolder(View view){
			super(view);
			final TextView loadMoreBothWay = (TextView) view.findViewById(R.id.old_feeds_id);
			// The footer text is the fetch_more string, a space, then the configured plural name
			// for colleagues.
			loadMoreBothWay.setText(((Context)contextRef.get()).getString(R.string.fetch_more)+" " + ConfigurationCache.ColleaguePluralName);
		}
	}

}
