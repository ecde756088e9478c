/*
 * Lists the people behind each reaction or vote on an item as an expandable list. Each key of the
 * map becomes a group header with a localized title, a member count and, for reactions, an icon.
 * Each user under that key becomes a child row with a name, a guest label and a photo. Group order
 * follows the map's insertion order, captured once in keys, and every lookup goes by position
 * through keys and then through the map.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpandableLikeAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private LinkedHashMap<String, List<EngageUser>> data;
	/**
	 * Snapshot of the map's keys in insertion order; setData does not rebuild it, so a replacement
	 * map is looked up only through these original keys.
	 */
	private final ArrayList<String> keys;

	public ExpandableLikeAdapter(Context context,
			LinkedHashMap<String, List<EngageUser>> data) {
		keys = new ArrayList<>();
		this.context = context;
		this.data = data;

		for (Map.Entry<String, List<EngageUser>> entry : data.entrySet()) {
			keys.add(String.valueOf(entry.getKey()));
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

		ChildViewHolder2 holder;

		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.colleague_item_basic, parent, false);
			holder = new ChildViewHolder2();
			holder.messageText =  convertView.findViewById(R.id.msg_txt);

			holder.profileImage = convertView.findViewById(R.id.profile_img);

			TextView domainText = convertView.findViewById(R.id.status_txt);

			holder.guestText =  convertView.findViewById(R.id.guest_text);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder2) convertView.getTag();
		}


		// Children are found by group key and then by index; a null entry skips all of the binding
		// below.
		EngageUser user = data.get(keys.get(groupPosition)).get(childPosition);

		if(user!=null)
		{
			holder.messageText.setText(user.name);

			// Users whose userType is G, in any case, get the guest label; all others have it
			// hidden so a recycled row does not keep it.
			if(user.userType != null && user.userType.equalsIgnoreCase("G"))
			{
				holder.guestText.setVisibility(View.VISIBLE);
			}else
			{
				holder.guestText.setVisibility(View.GONE);
			}

			holder.profileImage.setVisibility(View.VISIBLE);

			int shapeOption = Utility.getPhotoShape(context);
			boolean isSquare = shapeOption == 2;

			if (isSquare) {
				RoundingParams roundingParams = holder.profileImage.getHierarchy().getRoundingParams();
				if (roundingParams != null) {
					roundingParams.setRoundAsCircle(true);
					holder.profileImage.getHierarchy().setRoundingParams(roundingParams);
				}
			}

			// This placeholder, derived from the user's name, stays visible whenever the image URI
			// below is Uri.EMPTY.
			holder.profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, user));

			// Only users without a default photo and with a non-null imageUrl load a remote image;
			// the others get Uri.EMPTY, which also clears an image left on a recycled row.
			if(!user.hasDefaultPhoto)
			{
				if (user.imageUrl != null)
				{
					String profileUrl = user.imageUrl;

					// Spaces are escaped before parsing, so a URL ending in a b.png becomes
					// a%20b.png.
					profileUrl = profileUrl.replace(" ", "%20");

					Uri profileURL = Uri.parse(profileUrl);
					holder.profileImage.setImageURI(profileURL);
				}else {
					holder.profileImage.setImageURI(Uri.EMPTY);
				}
			}else
			{
				holder.profileImage.setImageURI(Uri.EMPTY);
			}
		}

		// The row is made non-clickable so it does not consume taps itself, which leaves them to
		// the list's child-click handling.
		convertView.setClickable(false);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// A key whose list is null counts as zero children.
		if(data.get(keys.get(groupPosition)) == null)
		{
			return 0;
		}
		
		return data.get(keys.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(keys.get(groupPosition));
	}

	@Override
	public int getGroupCount() {
		// The group count comes from the map, while positions are resolved through keys.
		return data.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {

		GroupViewHolder holder;

		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.all_like_header_layout, parent,
					false);
			holder = new GroupViewHolder();
			holder.nameText = convertView.findViewById(R.id.reaction_name);
			holder.countText = convertView.findViewById(R.id.reaction_count);
			holder.iconView = convertView.findViewById(R.id.reaction_img);

			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// Known keys map to their string resources, and the two vote keys get a trailing space;
		// any other key falls back to the sad reaction title.
		holder.nameText.setText(
				keys.get(groupPosition).equalsIgnoreCase("liked_list")? context.getResources().getString(R.string.str_like) :
				keys.get(groupPosition).equalsIgnoreCase("superlike_list")? context.getResources().getString(R.string.super_like) :
				keys.get(groupPosition).equalsIgnoreCase("haha_list")? context.getResources().getString(R.string.ha_ha) :
				keys.get(groupPosition).equalsIgnoreCase("yay_list")? context.getResources().getString(R.string.yay) :
				keys.get(groupPosition).equalsIgnoreCase("wow_list")? context.getResources().getString(R.string.wow) :
				keys.get(groupPosition).equalsIgnoreCase("yes_votes")? context.getString(R.string.ppl_who_u_vote) + " ":
				keys.get(groupPosition).equalsIgnoreCase("no_votes")? context.getString(R.string.ppl_who_d_vote) + " ":
				context.getResources().getString(R.string.sad));

		holder.countText.setText(String.valueOf(getChildrenCount(groupPosition)));
		// getReactionIcon returns -1 for the two vote keys, so their headers hide the icon; an
		// unknown key shows the sad icon, matching the sad title.
		if (getReactionIcon(keys.get(groupPosition)) != -1) {
			holder.iconView.setImageDrawable(ContextCompat.getDrawable(context,getReactionIcon(keys.get(groupPosition))));
			holder.iconView.setVisibility(View.VISIBLE);
		}
		else {
			holder.iconView.setVisibility(View.GONE);
		}
		return convertView;
	}

    private int getReactionIcon(String key) {
		if (key.equalsIgnoreCase("liked_list"))
			return R.drawable.like_list_icon;
		else if (key.equalsIgnoreCase("superlike_list"))
			return R.drawable.superlike_list_icon;
		else if (key.equalsIgnoreCase("haha_list"))
			return R.drawable.haha_list_icon;
		else if (key.equalsIgnoreCase("yay_list"))
			return R.drawable.yay_list_icon;
		else if (key.equalsIgnoreCase("wow_list"))
			return R.drawable.wow_list_icon;
        else if (key.equalsIgnoreCase("yes_votes"))
            return -1;
        else if (key.equalsIgnoreCase("no_votes"))
            return -1;
		else
			return R.drawable.sad_list_icon;
	}

	public EngageUser getUser(int groupPosition, int selectedChildIndex) {
		return data.get(keys.get(groupPosition)).get(selectedChildIndex);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Replaces only the map; keys keeps the names and order of the map given to the constructor.
	 */
	public void setData(LinkedHashMap<String, List<EngageUser>> data){
		this.data = data;
	}

	@Override
	public EngageUser getChild(int groupPosition, int childPosition) {
		return data.get(keys.get(groupPosition)).get(childPosition);
	}

	static class ChildViewHolder2 {
		TextView messageText;
		SimpleDraweeView profileImage;
		TextView guestText;
	}

	public final class GroupViewHolder {
		TextView nameText;
		TextView countText;
		ImageView iconView;
	}
}
