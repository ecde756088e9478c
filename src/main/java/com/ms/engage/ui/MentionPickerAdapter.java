/*
 * Feeds the mention dropdown of a MentionMultiAutoCompleteTextView. The constructor wraps
 * colleagues into MentionModel rows under a header and, when Utility.isServerVersion13_1 holds,
 * adds mentionable projects under a teams header. It keeps the full set in cloneUserList and the
 * shown rows in userList. Typing runs MyFilter, which matches the text after '@' or '#' against
 * each word of every name, rebuilds userList with header rows and resizes the dropdown. When few
 * rows remain, the filter asks the server for more through RequestUtility. getView draws each row
 * as a header, a loading row, a colored tag card in hash mode, or an avatar row with a name.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.TextDrawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;

public class MentionPickerAdapter extends ArrayAdapter {

    Context context;
    /**
     * Rows currently shown; MyFilter.publishResults and setContactList replace it wholesale, so
     * getCount, getItem and getItemId read whichever list was assigned last.
     */
    public ArrayList userList;
    /**
     * Unfiltered source that performFiltering searches; it is a shallow clone, so it holds the
     * same row objects as the list it was cloned from.
     */
    public ArrayList cloneUserList;
    private LayoutInflater inflater;
    private MentionMultiAutoCompleteTextView mentionInput;
    private ICacheModifiedListener cacheListener;
    private View.OnClickListener itemClickListener;
    private int resourceId = -1;
    /**
     * Created lazily by getFilter; setContactList reads it directly, so getFilter must have run
     * before setContactList or a NullPointerException follows.
     */
    public MyFilter contactFilter;
    /**
     * Decides whether non-colleague matches show under the teams header outside hash mode, and is
     * passed to the colleague search request; setTeamMentionFlag forces it false for guests.
     */
    private boolean teamMentionEnabled = true;
    /**
     * Hash mode: rows draw as colored tag cards with the '#' placeholder, text after '#' is parsed
     * as the query, and an empty colleague match does not produce the loading row.
     */
    public boolean isHashFilter = true;
    Drawable placeholderDrawable;
    /**
     * Overwritten in the constructor with 60dp converted to pixels, which sizes the '#'
     * placeholder; its font is half that.
     */
    int avatarSize = 50;// px

    public MentionPickerAdapter(Context context, ArrayList objects, int resource, MentionMultiAutoCompleteTextView mentionInput, ICacheModifiedListener cacheListener, View.OnClickListener itemClickListener) {
        super(context, resource);
        userList = new ArrayList();
        // Leading header row with no backing object; its empty mention name keeps it out of every
        // filter match.
        userList.add(new MentionModel(context.getString(R.string.colleague),false,false,"",null,true,""));

        ArrayList colList = objects;
        for (Iterator iterator = colList.iterator(); iterator.hasNext(); ) {
            EngageUser user = (EngageUser) iterator.next();
            // A user counts as a guest when userType is "G" in any letter case; keeping the
            // EngageUser as the row object is what makes the filter file it under colleagues.
            userList.add(new MentionModel(user.name, user.hasDefaultPhoto, user.userType != null && user.userType.equalsIgnoreCase("G"), user.imageUrl, user,false,user.userHumanMentionName));
        }
        avatarSize = UiUtility.dpToPx(context, 60);
        // One round '#' drawable, built once and shared by every hash-mode row as its image
        // placeholder.
        placeholderDrawable = TextDrawable.builder()
                .beginConfig()
                .fontSize(avatarSize / 2)
                .height(avatarSize)
                .width(avatarSize)
                .bold()
                .textColor(ContextCompat.getColor(context, R.color.black))
                .withBorder(0)
                .endConfig()
                .buildRound("#", ContextCompat.getColor(context, R.color.mention_other));

        if(Utility.isServerVersion13_1(context)) {
            userList.add(new MentionModel(context.getString(R.string.str_header_teams),false,false,"",null,true,""));
            for (Iterator iterator = MATeamsCache.getAllMentionProjects().iterator(); iterator.hasNext(); ) {
                Project conv = (Project) iterator.next();
                // Project rows get the fixed mention name "ma", which passes the filter's
                // non-empty check; since their object is not an EngageUser, the filter groups them
                // apart from colleagues.
                userList.add(new MentionModel(conv.name, conv.hasDefaultPhoto, false, conv.profileImageUrl, conv,false,"ma"));
            }
        }

        this.context = context;
        // Taken after every row is added, so filtering searches headers, users and projects alike.
        cloneUserList = (ArrayList) userList.clone();
        resourceId = resource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mentionInput = mentionInput;
        this.cacheListener = cacheListener;
        this.itemClickListener = itemClickListener;
        MATeamsCache.getInstance().searchProjectsList.clear();
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the row name's hash, so two rows with the same name get the same id.
        return ((MentionModel)userList.get(position)).getName().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Holder holder = null;
        // Only fresh rows inflate and look up their views; recycled rows reuse the Holder in their
        // tag, so each branch below has to reset any view an earlier row may have changed.
        if (convertView == null && resourceId != -1) {
            rowView = inflater.inflate(resourceId, null);
            holder = new Holder();
            holder.mentionLayout = (LinearLayout) rowView.findViewById(R.id.mention_layout_id);
            holder.loaderLayout = (RelativeLayout) rowView.findViewById(R.id.loader_layout);
            holder.name = (TextView) rowView.findViewById(R.id.contact_name);
            holder.headerTitle = (TextView) rowView.findViewById(R.id.headerTitle);
            holder.guestText = (TextView) rowView.findViewById(R.id.guest_text);
            holder.profileImgView = (SimpleDraweeView) rowView.findViewById(R.id.contact_item_image);
            holder.presenceView = (ImageView) rowView.findViewById(R.id.presence_bottom_imageview);
            holder.headerLayout = rowView.findViewById(R.id.headerLayout);
            holder.contact_item_layout = rowView.findViewById(R.id.contact_item_layout);
            holder.cardView = (CardView) rowView.findViewById(R.id.cardView);
            holder.tagText = (TextView) rowView.findViewById(R.id.tagText);
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }

        final MentionModel mentionModel = getItem(position);

        // "-100" marks the placeholder row that performFiltering adds when no colleague matches
        // outside hash mode; it shows only the loader and gets no click listener or tag.
        if (mentionModel.getName().equals("-100")) {
            holder.mentionLayout.setVisibility(View.VISIBLE);
            holder.mentionLayout.setBackgroundResource(R.drawable.mt_header_transparent);
            holder.loaderLayout.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
            holder.profileImgView.setVisibility(View.GONE);
        } else if(mentionModel.isTitleView()){
            holder.mentionLayout.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.headerTitle.setText(mentionModel.getName());

        } else {
            holder.mentionLayout.setVisibility(View.VISIBLE);
            holder.mentionLayout.setBackgroundResource(R.drawable.custom_header_action_btn);
            holder.loaderLayout.setVisibility(View.GONE);
            if(isHashFilter) {
                try {
                    // In hash mode the image URL field holds a hex color without '#', e.g.
                    // "ff8800" becomes "#ff8800"; if parsing throws, the card keeps whatever color
                    // it had before.
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#" + mentionModel.getImageUrl()));
                } catch (Exception e){
                }
                holder.tagText.setText(mentionModel.getName());
                holder.contact_item_layout.setVisibility(View.GONE);
                holder.cardView.setVisibility(View.VISIBLE);
            } else {
                holder.contact_item_layout.setVisibility(View.VISIBLE);
                holder.cardView.setVisibility(View.GONE);
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setPaddingRelative(0,0,0,0);
                holder.name.setText(mentionModel.getName());
            }
            holder.headerLayout.setVisibility(View.GONE);
            if (mentionModel.isGuestUser()) {
                holder.guestText.setVisibility(View.VISIBLE);
            } else {
                holder.guestText.setVisibility(View.GONE);
            }
            holder.profileImgView.setVisibility(View.VISIBLE);
            // Photo shape 2 turns the avatar into a circle, but only when the hierarchy already
            // has rounding params.
            if (Utility.getPhotoShape(context) == 2) {
                GenericDraweeHierarchy hierarchy = holder.profileImgView.getHierarchy();
                RoundingParams params = hierarchy.getRoundingParams();

                if (params != null) {
                    params.setRoundAsCircle(true);

                    hierarchy.setRoundingParams(params);
                }
            }
            // Hidden first so recycled rows drop a stale icon; only colleague rows outside hash
            // mode show it, and only when AppManager.isMangoChat is set.
            holder.presenceView.setVisibility(View.GONE);
            if(isHashFilter){
                holder.profileImgView.getHierarchy().setPlaceholderImage(placeholderDrawable);
            } else {
                if(mentionModel.getObj() instanceof Project){
                    holder.profileImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(context,(Project) mentionModel.getObj()));
                } else if(mentionModel.getObj() instanceof EngageUser){
                    holder.profileImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, mentionModel.getName()));
                    if (AppManager.isMangoChat) {
                        holder.presenceView.setImageResource(UiUtility.getPresenceStatusIcon((EngageUser) (mentionModel.getObj())));
                        holder.presenceView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Spaces are encoded as %20 before parsing; a default photo or missing URL sets
            // Uri.EMPTY, so the placeholder shows instead of a recycled row's image.
            if(!mentionModel.getHasDefaultPhoto()){
                if(mentionModel.getImageUrl()!=null){
                    String urlToDecode=mentionModel.getImageUrl().replaceAll(" ","%20");
                    holder.profileImgView.setImageURI(Uri.parse(urlToDecode));
                } else {
                    holder.profileImgView.setImageURI(Uri.EMPTY);
                }
            } else {
                holder.profileImgView.setImageURI(Uri.EMPTY);
            }

            // The row model rides in the layout's tag so the shared click listener can tell which
            // mention was picked.
            holder.mentionLayout.setOnClickListener(itemClickListener);
            holder.mentionLayout.setTag(mentionModel);
        }
        return rowView;
    }



    /**
     * Child views of one row, cached in the row's tag so findViewById runs once per inflated row.
     */
    public static class Holder {

        public LinearLayout mentionLayout;
        public RelativeLayout loaderLayout;
        public TextView name;
        public TextView headerTitle;
        public TextView guestText;
        public SimpleDraweeView profileImgView;
        public ImageView presenceView;
        public View headerLayout;
        public View contact_item_layout;
        public CardView cardView;
        public TextView tagText;

    }

    /**
     * While a filter result is shown, only a redraw happens; otherwise both lists are replaced and
     * the dropdown wraps its content for one or two rows or is capped at
     * Utility.convertPixelToDP(context, 180) for three or more; an empty list leaves the height
     * unchanged.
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

    /**
     * For guest users the stored flag ends up false whatever the caller passes.
     */
    public void setTeamMentionFlag(boolean teamMentionEnabled) {
        this.teamMentionEnabled = teamMentionEnabled;
        if(Engage.isGuestUser){
            this.teamMentionEnabled = false;
        }
    }

    /**
     * Turns typed text into the rows of userList; isFilteringON records whether the last publish
     * had a result list, and currentConstraint keeps the last query text.
     */
    public class MyFilter extends Filter {

        public boolean isFilteringON = false;
        public CharSequence currentConstraint = "";

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            MentionModel conv = (MentionModel) resultValue;
            if (conv.getName().equals("-100"))
                return "";
            return conv.getMentionName();
        }

        public boolean ifFilteringON() {
            return isFilteringON;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Example: "@An" becomes "an"; in hash mode "#foo #Ba" is cut at the last '#' to "#ba"
            // and then to "ba". '@' wins when both signs appear.
            String constraintString = constraint == null ? "" : constraint.toString().toLowerCase();
            if (constraintString.contains("@")) {
                constraintString = constraintString.replaceAll("@", "");
            } else if(isHashFilter && constraintString.contains("#")) {
                constraintString = constraintString.substring(constraintString.lastIndexOf("#")).replaceAll("#", "");
            }

            // An empty query leaves results.values null, which publishResults reads as filtering
            // off.
            if (!TextUtils.isEmpty(constraintString)) {

                Vector userList = new MModelVector();
                Vector hashTagList = new MModelVector();
                for (MentionModel model : (ArrayList<MentionModel>) cloneUserList) {
                    String fullName = model.getName();
                    // A row matches when any space-separated word of its name starts with the
                    // query, e.g. "an" matches "Dan Anders" via "anders"; rows whose mention name
                    // is null, the text "null" or empty are skipped, and break stops a row being
                    // added twice.
                    String[] userNameSubStrings = fullName.toLowerCase().split(" ");
                    for (int i = 0; i < userNameSubStrings.length; i++) {
                        if (userNameSubStrings[i].startsWith(constraintString) || userNameSubStrings[i].equalsIgnoreCase(constraintString)) {

                            if (model.getMentionName()!= null && !model.getMentionName().equalsIgnoreCase("null") && model.getMentionName().length() > 0) {
                                // EngageUser rows are colleagues; every other matching row goes to
                                // the second group.
                                if(model.getObj() instanceof EngageUser) {
                                    userList.add(model);
                                } else {
                                    hashTagList.add(model);
                                }
                                break;
                            }

                        }
                    }
                }
                ArrayList<MentionModel> updatedList = new ArrayList<>();
                // An empty source yields an empty but non-null result, so filtering still counts
                // as on.
                if (!cloneUserList.isEmpty()) {

                    // Outside hash mode, no colleague match gives only the "-100" loading row, and
                    // any team matches are dropped from this result.
                    if (userList.isEmpty() && !isHashFilter)
                        updatedList.add(new MentionModel("-100",false,false,"",null,true,""));
                    else{
                        if(!userList.isEmpty()){
                            updatedList.add(new MentionModel(ConfigurationCache.ColleagueLabel,false,false,"",null,true,""));
                            updatedList.addAll(userList);
                        }
                        // Hash mode lists the second group under the hashtag label; otherwise it
                        // appears under the teams header only when teamMentionEnabled is set.
                        if(!hashTagList.isEmpty() && isHashFilter) {
                            updatedList.add(new MentionModel(ConfigurationCache.HashTagLabel,false,false,"",null,true,""));
                            updatedList.addAll(hashTagList);
                        } else if(!hashTagList.isEmpty() && teamMentionEnabled) {
                            updatedList.add(new MentionModel(context.getString(R.string.str_header_teams),false,false,"",null,true,""));
                            updatedList.addAll(hashTagList);
                        }
                    }
                }
                results.values = updatedList;
                results.count = updatedList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Non-null values mean a query was present, so filtering stays on until an empty query
            // arrives; an empty list calls notifyDataSetInvalidated and leaves the dropdown height
            // as it was.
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
                // count includes header rows, so a request goes out when at most three rows show,
                // e.g. one header and two colleagues, or the lone loading row. constraint cannot
                // be null here, because a null one leaves values null.
                int count = results.count;
                if (constraint.toString().contains("@")) {
                    currentConstraint = constraint.toString().replaceAll("@", "");

                    if (count <= 3 && currentConstraint.length() > 0) {
                        RequestUtility.sendSearchColleagueRequest(currentConstraint.toString(), cacheListener, context, teamMentionEnabled, "");
                        currentConstraint = currentConstraint.toString();
                    }
                } else if(constraint.toString().contains("#")){
                    currentConstraint = constraint.toString().substring(constraint.toString().lastIndexOf("#")).replaceAll("#", "");
                    // This branch runs whether or not isHashFilter is set; a lone "#" (length 1)
                    // sends nothing, and after a request currentConstraint holds the full typed
                    // text rather than the stripped tag.
                    if (count <= 3 && constraint.length() > 1) {
                        RequestUtility.sendSearchHashTagsRequest(currentConstraint.toString(), cacheListener, context);
                        currentConstraint = constraint.toString();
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
    public MentionModel getItem(int position) {
        return (MentionModel) userList.get(position);
    }
}
