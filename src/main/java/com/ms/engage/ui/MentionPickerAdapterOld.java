/*
 * Older mention dropdown adapter that works on EngageUser objects directly: userList is shown, and
 * cloneUserList is the unfiltered copy that MyFilter searches by name words after '@'. When
 * nothing matches, the filter shows a single loading row with id "-100". When three or fewer rows
 * result and the query has no space, it asks the server for more colleagues through
 * RequestUtility. getView draws either that loading row or a colleague row with an avatar, guest
 * label and name, and setContactList replaces the lists only while no filter result is active.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;

import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;

public class MentionPickerAdapterOld extends ArrayAdapter {

    Context context;
    public ArrayList userList;
    public ArrayList cloneUserList;
    private LayoutInflater inflater;
    private MentionMultiAutoCompleteTextView mentionInput;
    private ICacheModifiedListener cacheListener;
    private View.OnClickListener itemClickListener;
    private int resourceId = -1;
    public MyFilter contactFilter;
    private boolean teamMentionEnabled = true;

    public MentionPickerAdapterOld(Context context, ArrayList objects, int resource, MentionMultiAutoCompleteTextView mentionInput, ICacheModifiedListener cacheListener, View.OnClickListener itemClickListener) {
        super(context, resource);
        // The caller's list is used as is, so later changes to it show in the adapter;
        // cloneUserList is a shallow clone of it.
        userList = objects;
        this.context = context;
        cloneUserList =  (ArrayList) userList.clone();
        resourceId = resource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mentionInput = mentionInput;
        this.cacheListener = cacheListener;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the user id parsed as a long; the loading row gives -100, and an id that is not
        // a number throws NumberFormatException.
        return Long.parseLong(((EngageUser)userList.get(position)).id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Holder holder = null;
        if (convertView == null && resourceId != -1) {
            rowView = inflater.inflate(resourceId, null);
            holder = new Holder();
            holder.mentionLayout = (LinearLayout) rowView.findViewById(R.id.mention_layout_id);
            holder.loaderLayout = (RelativeLayout) rowView.findViewById(R.id.loader_layout);
            holder.name = (TextView) rowView.findViewById(R.id.contact_name);
            holder.guestText = (TextView) rowView.findViewById(R.id.guest_text);
            holder.profileImgView = (SimpleDraweeView) rowView.findViewById(R.id.contact_item_image);
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }

        EngageUser user = getItem(position);

        // The "-100" row added by performFiltering shows only the loader, but it still receives
        // the click listener and tag set after this branch.
        if (user.id.equals("-100")) {
            holder.mentionLayout.setBackgroundResource(R.drawable.mt_header_transparent);
            holder.loaderLayout.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.GONE);
            holder.profileImgView.setVisibility(View.GONE);
        } else {
            holder.mentionLayout.setBackgroundResource(R.drawable.custom_header_action_btn);
            holder.loaderLayout.setVisibility(View.GONE);
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(user.name);
            // Guest status comes from userType "G" in any letter case.
            if (user.userType != null && user.userType.equalsIgnoreCase("G")) {
                holder.guestText.setVisibility(View.VISIBLE);
            } else {
                holder.guestText.setVisibility(View.GONE);
            }
            holder.profileImgView.setVisibility(View.VISIBLE);
            // Shape 2 turns the avatar into a circle, but only when rounding params already exist.
            if (Utility.getPhotoShape(context) == 2) {
                GenericDraweeHierarchy hierarchy = holder.profileImgView.getHierarchy();
                RoundingParams params = hierarchy.getRoundingParams();

                if (params != null) {
                    params.setRoundAsCircle(true);

                    hierarchy.setRoundingParams(params);
                }
            }
            holder.profileImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context,user));
            // Spaces become %20 before parsing; a default photo or missing URL sets Uri.EMPTY, so
            // the name-based placeholder shows instead of a recycled image.
            if(!user.hasDefaultPhoto){
                if(user.imageUrl!=null){
                    String urlToDecode=user.imageUrl.replaceAll(" ","%20");
                    holder.profileImgView.setImageURI(Uri.parse(urlToDecode));
                } else {
                    holder.profileImgView.setImageURI(Uri.EMPTY);
                }
            } else {
                holder.profileImgView.setImageURI(Uri.EMPTY);
            }
        }
        // Every row, the loading row included, hands its EngageUser to the shared click listener
        // through the tag.
        holder.mentionLayout.setOnClickListener(itemClickListener);
        holder.mentionLayout.setTag(user);
        return rowView;
    }



    public static class Holder {

        public LinearLayout mentionLayout;
        public RelativeLayout loaderLayout;
        public TextView name;
        public TextView guestText;
        public SimpleDraweeView profileImgView;
    }

    /**
     * While a filter result is shown, only a redraw happens; otherwise both lists are replaced and
     * the dropdown wraps for one or two rows or is capped at Utility.convertPixelToDP(context,
     * 180) for more. getFilter must have run first, since contactFilter starts null.
     */
    public void setContactList(ArrayList contactList) {
        if (!contactFilter.ifFilteringON()) {
            userList = contactList;
            cloneUserList =  (ArrayList) contactList.clone();
            if(contactList.size()>0){
                if(contactList.size()<=2) {
                    if (mentionInput != null)
                        mentionInput.updateDropdownAnchor(WindowManager.LayoutParams.WRAP_CONTENT);
                }
                else {
                    if (mentionInput != null)
                        mentionInput.updateDropdownAnchor(Utility.convertPixelToDP(context, 180));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setTeamMentionFlag(boolean teamMentionEnabled) {
        // Only stores the flag, which goes along with the colleague search request; guest status
        // is not checked here.
        this.teamMentionEnabled = teamMentionEnabled;
    }

    public class MyFilter extends Filter {

        public boolean isFilteringON = false;
        public CharSequence currentConstraint = "";

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            EngageUser conv = (EngageUser) resultValue;
            if (conv.id.equals("-100"))
                return "";
            return conv.userHumanMentionName;
        }

        public boolean ifFilteringON() {
            return isFilteringON;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Every '@' is removed, e.g. "@Jo" becomes "jo"; an empty result leaves values null,
            // so publishResults turns filtering off.
            String constraintString = constraint == null ? "" : constraint.toString().toLowerCase();
            if (constraintString.contains("@")) {
                constraintString = constraintString.replaceAll("@", "");
            }

            if (!TextUtils.isEmpty(constraintString)) {

                ArrayList<EngageUser> userList = new ArrayList<>();
                for (EngageUser user : (ArrayList<EngageUser>) cloneUserList) {
                    String fullName = user.name;
                    // A user matches when any word of the name starts with the query and the
                    // mention name is usable (not null, not the text "null", not empty); break
                    // keeps each user from being added twice.
                    String[] userNameSubStrings = fullName.toLowerCase().split(" ");
                    for (int i = 0; i < userNameSubStrings.length; i++) {
                        if (userNameSubStrings[i].startsWith(constraintString) || userNameSubStrings[i].equalsIgnoreCase(constraintString)) {

                            if (user.userHumanMentionName!= null && !user.userHumanMentionName.equalsIgnoreCase("null") && user.userHumanMentionName.length() > 0) {
                                userList.add(user);
                                break;
                            }

                        }
                    }
                }
                // With a non-empty source and no match, the single loading row stands in for
                // results; an empty source yields an empty list.
                if (!cloneUserList.isEmpty() && userList.isEmpty())
                        userList.add(new EngageUser("-100", context.getString(R.string.loading_str)));

                results.values = userList;
                results.count = userList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values != null) {
                isFilteringON = true;
                userList = (ArrayList) results.values;
                if (userList.size() > 0) {
                    if (userList.size() <= 2) {
                        if (mentionInput != null)
                            mentionInput.updateDropdownAnchor(WindowManager.LayoutParams.WRAP_CONTENT);
                    } else {
                        if (mentionInput != null)
                            mentionInput.updateDropdownAnchor(Utility.convertPixelToDP(context, 180));
                    }
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
                // The server is asked when at most three rows show, with the loading row counting
                // as one, and the query is non-empty with no space; e.g. "@jo" with one match
                // sends a request, but "@jo s" does not.
                int count = results.count;
                if (constraint.toString().contains("@")) {
                    currentConstraint = constraint.toString().replaceAll("@", "");

                    if (count <= 3 && currentConstraint.length() > 0 && !(currentConstraint.toString().contains(" "))) {
                        RequestUtility.sendSearchColleagueRequest(currentConstraint.toString(), cacheListener, context, teamMentionEnabled,"");
                    }
                }
            } else {
                isFilteringON = false;
            }
        }
    }

    @Override
    public MyFilter getFilter() {
        if (contactFilter == null) {
            contactFilter = new MyFilter();
        }
        return contactFilter;
    }

    @Override
    public EngageUser getItem(int position) {
        return (EngageUser) userList.get(position);
    }
}
