/*
 * Backs an expandable contact picker: groups is a Vector of child Vectors, one per entry in
 * groupNames, and each child row shows a checkbox, an avatar, a name, an email and a small bottom
 * icon. getChildView inflates or reuses a row and sets its check state from mCheckBoxData, and on
 * tab5 also from Cache.selectedComposeUsers by email. It then fills the name and email from the
 * MAColleaguesCache copy of the user and the avatar through processView. UserFilter searches
 * originalGroups by word prefix and swaps its result into groups. After a published filter, every
 * getter reads the filtered groups while originalGroups keeps the full set.
 */
package com.ms.engage.invitecontacts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.model.MModel;

public class MASelectColleagueExpandableListAdapter extends BaseExpandableListAdapter implements Filterable
{
	public static final String TAG = MASelectColleagueExpandableListAdapter.class.getSimpleName();

    /**
     * Every use dereferences it with get() and casts the result to Context; the adapter keeps no
     * strong reference to the context.
     */
    private SoftReference contextRef;

    /**
     * Row layout inflated for each child view.
     */
    private int layoutResId;
    /**
     * Ids inside the row layout are read in a fixed order: [0] checkbox, [1] avatar, [2] name, [3]
     * bottom icon, [4] email, so the array needs at least five entries.
     */
    private int[] viewIds;
    /**
     * The groups currently shown, possibly filtered; each element is a Vector of MModel children
     * at the same index as its title in groupNames.
     */
    private Vector groups;
    /**
     * The unfiltered groups, which UserFilter always searches and restores on an empty query; the
     * constructor makes this the same Vector instance as groups.
     */
    private Vector originalGroups;
    private String[] groupNames=null;
    /**
     * Selects per-tab behaviour by exact string comparison: tab2 and tab3 change avatar and icon
     * handling, and tab5 hides group 0's header and adds the compose selection to the check state.
     */
    private String tabKey;

    /**
     * One holder is shared by all rows and rebound from the row's tag on each getChildView call,
     * so it only describes the row being bound at that moment.
     */
    public ViewHolder holder;
    private View itemView;
    /**
     * Maps a child model to a Boolean: a missing key or false renders the row unchecked, true
     * renders it checked, and lookups rely on the models' equals and hashCode.
     */
    public HashMap mCheckBoxData = new HashMap();

    public UserFilter userFilter;

  
    /**
     * Caches a row's child views on the row's tag so a recycled row skips the findViewById calls.
     */
    public class ViewHolder
    {
        public CheckBox title;
        public SimpleDraweeView img;
        public ImageView bottomImageView;
        public TextView name;
        public TextView emailView;
        public TextView defaultTextView;
    }

    /**
     * Both groups and originalGroups end up as the caller's groupData Vector itself, not a copy,
     * and groupNames needs an entry for every group that gets a header.
     */
    public MASelectColleagueExpandableListAdapter(Activity activity, Context context, int layout, int[] viewIds, Vector groupData, String[] groupNames, String tabKey)
    {
        contextRef = new SoftReference<>(context);
        layoutResId = layout;
        this.viewIds = viewIds;
        groups = groupData;

        originalGroups = new Vector();
        originalGroups = groups;
        this.groupNames = groupNames;
        WeakReference wReference = new WeakReference(activity);
        this.tabKey = tabKey;
    }

    /**
     * Binds one contact row: a row is inflated when none is recycled or the recycled view is not a
     * RelativeLayout, otherwise the holder comes from its tag. Name and email start as null, so
     * the text is cleared when the child is missing, when its objectType is not 0 (the value
     * treated as an EngageUser), or when the colleague cache has no such user.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        itemView = convertView;
        MModel child = getChild(groupPosition, childPosition);

        if (itemView == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater) ((Context) contextRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            itemView = layoutInflater.inflate(layoutResId, parent, false);

            holder.title = itemView.findViewById(viewIds[0]);
            // The checkbox tag carries the current child, so code reading the tag gets this row's
            // model; reused rows reset it further down.
            holder.title.setTag(child);
            holder.title.setVisibility(View.VISIBLE);

            holder.img = itemView.findViewById(viewIds[1]);

            holder.name = itemView.findViewById(viewIds[2]);

            holder.bottomImageView = itemView.findViewById(viewIds[3]);
            
            holder.emailView = itemView.findViewById(viewIds[4]);

            holder.defaultTextView = itemView.findViewById(R.id.default_img);
            

            // Storing the holder on the view lets the recycled branch recover it, and the
            // read-back on the next line returns the same object.
            itemView.setTag(holder);

            holder = (ViewHolder) itemView.getTag();

            // A null child, which getChild returns for an out-of-range position, leaves a freshly
            // inflated row with its layout defaults.
            if (child == null)
            {
                return itemView;
            }

        }
        else
        {
            // A recycled view of another layout type is inflated again
            try
            {
                // The cast works only as a type test: a convertView that is not a RelativeLayout
                // throws ClassCastException, which leads into the catch block.
                RelativeLayout temp = (RelativeLayout) itemView;
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                LayoutInflater layoutInflater = (LayoutInflater) ((Context) contextRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                itemView = layoutInflater.inflate(layoutResId, parent, false);

                holder.title = itemView.findViewById(viewIds[0]);
                holder.title.setTag(child);
                holder.title.setVisibility(View.VISIBLE);

                holder.img = itemView.findViewById(viewIds[1]);

                holder.name = itemView.findViewById(viewIds[2]);

                holder.bottomImageView = itemView.findViewById(viewIds[3]);
                
                holder.emailView = itemView.findViewById(viewIds[4]);
                holder.defaultTextView = itemView.findViewById(R.id.default_img);

                itemView.setTag(holder);

                holder = (ViewHolder) itemView.getTag();

                if (child == null)
                {
                    return itemView;
                }
            }

            // Both kept and re-inflated views reach this point, and the tag is rebound because the
            // recycled row may have shown another child.
            holder = (ViewHolder) itemView.getTag();
            holder.title.setTag(child);
        }
        // The row is checked when the map holds true for the child, or on tab5 when the user's
        // email is a key of the shared compose selection; every other case unchecks explicitly,
        // because a reused checkbox keeps its old state.
        if ((mCheckBoxData.get(child) != null && (Boolean) mCheckBoxData.get(child)) || (tabKey.equals("tab5") && (Cache.selectedComposeUsers.get(((EngageUser)child).emailId))!=null))
            holder.title.setChecked(true);
        else
            holder.title.setChecked(false);


        String name = null,email = null;
        if (child != null && child.objectType == 0)
        {
            // Name and email come from the cache entry looked up by id rather than from the child
            // itself, and a cache miss leaves both null.
            EngageUser user = MAColleaguesCache.getInstance().getColleague(((EngageUser) child).id);
            if (user != null)
            {
                name = user.name;
           	 	email = user.emailId;
                holder.emailView.setVisibility(View.VISIBLE);
           	 	
                // The avatar is loaded from the child at this position, not from the cached user.
                processView(holder.img, groupPosition, childPosition);


                if (tabKey != null)
                {
                    // On tab3 every listed user gets the Google icon without any check of
                    // userType.
                    if (tabKey.equals("tab3"))
                    {
                        holder.bottomImageView.setImageResource(R.drawable.google_contact_icon);
                        holder.bottomImageView.setVisibility(View.VISIBLE);
                        
                        
                    }
                    else if (!tabKey.equals("tab3"))
                    {
                        // On the other tabs the icon is the Google one for Google-type users,
                        // hidden for users outside the colleagues list, and a presence bullet for
                        // colleagues.
                        if (user.userType!=null && user.userType.equals("Google"))
                        {
                            holder.bottomImageView.setImageResource(R.drawable.google_contact_icon);
                            holder.bottomImageView.setVisibility(View.VISIBLE);
                        }
                        else if (!MAColleaguesCache.getInstance().colleaguesList.contains(user))
                            holder.bottomImageView.setVisibility(View.GONE);
                        else
                        {
                            holder.bottomImageView.setVisibility(View.VISIBLE);
                            ImageView imgView = holder.bottomImageView;
                            SharedPreferences preferencesObject = PulsePreferencesUtility.INSTANCE.get((Context) contextRef.get());
                            // Own presence defaults to Offline when nothing is stored, and while
                            // it is Offline every colleague shows the offline bullet.
                            String self_Presence = preferencesObject.getString("self_presence", "Offline");;
                            String presenceText = user.presenceStr;
                            imgView.setVisibility(View.VISIBLE);
                            if (!self_Presence.equalsIgnoreCase("Offline"))
                            {

                                // The generic presence icon is replaced for the two mobile
                                // presence strings, which also set presence to 3 on the user
                                // object returned by the cache.
                                imgView.setImageResource(UiUtility.getPresenceStatusIcon(user));


                                if (presenceText.length() != 0)
                                {
                                    if (presenceText.equalsIgnoreCase("On mobile") || presenceText.equalsIgnoreCase("Online on mobile"))
                                    {
                                        imgView.setImageResource(R.drawable.onmobile_bullet);
                                        user.presence = 3;
                                    }
                                }
                            }
                            else
                            {
                                imgView.setImageResource(R.drawable.offline_bullet);
                            }
                        }

                    }
                }

            }
        }
        
        // setText(null) shows empty text, which blanks a recycled row when no cached user was
        // found.
        holder.name.setText((CharSequence) name);
        holder.emailView.setText((CharSequence) email);
        return itemView;
    }

    /**
     * Any failure, such as a position beyond the current groups, is logged and counted as zero
     * children.
     */
    public int getChildrenCount(int groupPosition)
    {
        try
        {
            return ((Vector) groups.get(groupPosition)).size();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Builds a new header view 40 dp high with 40 dp of left padding, both converted to pixels
     * through Utility; its text stays on one line and ends in an ellipsis when too long.
     */
    public TextView getGenericView()
    {

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.convertSizeInDP((Context) contextRef.get(), 40));
        TextView textView = new TextView((Context) contextRef.get());
        textView.setLayoutParams(lp);

        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(Utility.convertSizeInDP((Context) contextRef.get(), 40), 0, 0, 0);
        return textView;
    }

    /**
     * Unlike getChild, this throws for a position outside the current groups.
     */
    public Vector getGroup(int groupPosition)
    {
        return (Vector) groups.get(groupPosition);
    }

    public int getGroupCount()
    {
        return groups.size();
    }

    /**
     * A group's id is its position.
     */
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }
    /**
     * Headers are built anew on every call and convertView is ignored. On tab5, group 0 gets an
     * empty FrameLayout, so that group shows no title; any other group shows its name and current
     * child count, so a name "Team" with 3 filtered children reads "Team (3)".
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
    	if (groupPosition == 0 && tabKey.equals("tab5")) {
    		return new FrameLayout((Context) contextRef.get());
    	}
    	else {
    		TextView textView = getGenericView();
    		textView.setTextColor(ContextCompat.getColor((Context) contextRef.get(), R.color.black));
    		textView.setBackgroundColor(ContextCompat.getColor((Context) contextRef.get(), R.color.popup_list_color));
    		textView.setText((CharSequence) ((groupNames[groupPosition] + " (" + getGroup(groupPosition).size())+")"));
    		return textView;
    	}
        
    }
    public boolean hasStableIds()
    {
        return true;
    }
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * Loads the avatar of the child at the given position. The placeholder is always a drawable
     * made from the user's name, and Uri.EMPTY is set whenever no photo should load, so a recycled
     * view drops the previous user's image.
     */
    public void processView(SimpleDraweeView view, int groupPosition, int childPosition)
    {
        if (view != null)
        {
            MModel child = getChild(groupPosition, childPosition);
            view.setVisibility(View.VISIBLE);

            if (child != null && child.objectType == 0)
            {
                EngageUser user = (EngageUser) child;
                String imgUrl = user.imageUrl;

                // Photo shape 2 makes the avatar a circle, but only when the hierarchy already has
                // rounding params to change.
                if (Utility.getPhotoShape((Context) contextRef.get()) == 2)
                {
                    GenericDraweeHierarchy hierarchy = view.getHierarchy();
                    RoundingParams roundingParams = hierarchy.getRoundingParams();
                    if(roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        hierarchy.setRoundingParams(roundingParams);
                    }
                }

                // tab2 and Addressbook users load their URL as stored, apart from the /photo trim,
                // and hasDefaultPhoto is not consulted for them.
                if (tabKey != null && (tabKey.equals("tab2") || (user.userType != null && user.userType.equals("Addressbook"))))
                {
                    view.setVisibility(View.VISIBLE);
                    view.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(), user));
                    if (imgUrl == null || imgUrl.trim().length() == 0)
                    	view.setImageURI(Uri.EMPTY);
                    else
                    {
                        // Cut the URL after the slash that starts "/photo"
                        if(imgUrl.endsWith("/photo")) {

                            // lastIndexOf takes the trailing "/photo". For example, ".../users/5/photo"
                            // becomes ".../users/5/".
                            imgUrl = imgUrl.substring(0, imgUrl.lastIndexOf("/photo") + "/".length());

                        }
                        view.setImageURI(Uri.parse(imgUrl));
                    }
                    
                }
                else
                {
                    view.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(), user));

                    // Other users load their URL only when they have no default photo, with spaces
                    // encoded as %20; otherwise only the name placeholder shows.
                    if (imgUrl != null && imgUrl.trim().length() != 0)
                    {
                        if (!user.hasDefaultPhoto)
                            view.setImageURI(Uri.parse(imgUrl.replace(" ", "%20")));
                        else
                            view.setImageURI(Uri.EMPTY);

                    }
                    else
                        view.setImageURI(Uri.EMPTY);
                }
            }
            else
                view.setImageURI(Uri.EMPTY);
        }
    }

    /**
     * Returns null instead of throwing when either position lies outside the current groups.
     */
    public MModel getChild(int groupPosition, int childPosition)
    {
        if (!groups.isEmpty() && groupPosition < groups.size())	
        {
            Vector vChild = (Vector) groups.get(groupPosition);

            if (!vChild.isEmpty() && vChild.size() > childPosition)
            {

                return (MModel) vChild.get(childPosition);
            }
        }
        return null;
    }
    /**
     * Every child reports the id 0.
     */
    public long getChildId(int groupPosition, int childPosition)
    {
        return 0;
    }

    /**
     * The filter is created on first request and reused, so later queries share one UserFilter.
     */
    public UserFilter getFilter()
    {
        if (userFilter == null)
            userFilter = new UserFilter();
        return userFilter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, and
     * only publishResults writes groups.
     */
    public class UserFilter extends Filter
    {

        /**
         * The query is trimmed and lowercased, and a child matches when any space-separated word
         * of its lowercased toString starts with it, so "jo" matches "Mary Jones" through "jones".
         * Matches from group 0 go into the first result group, and matches from every later group
         * are merged into the second.
         */
        protected Filter.FilterResults performFiltering(CharSequence filterString)
        {
            String filterUC = filterString == null ? "" : filterString.toString().trim().toLowerCase();

            FilterResults results = new FilterResults();
            if (!TextUtils.isEmpty(filterUC))
            {
                Vector newFilterList = new Vector();
                Vector newFilterList1 = new Vector();
                Vector list = new Vector();
                list.add(newFilterList);
                int size = originalGroups.size();

                // The second result group exists only when there was more than one original group.
                if (size > 1)
                    list.add(newFilterList1);

                for (int j = 0; j < size; j++)
                {

                    Vector originalChildVector = (Vector) originalGroups.get(j);
                    if (!originalChildVector.isEmpty())
                    {

                        for (int i = 0; i < originalChildVector.size(); i++)
                        {

                            String modelName = originalChildVector.get(i).toString().toLowerCase();
                            String[] split = modelName.split(" ");

                            for (int k = 0; k < split.length; k++)
                            {
                                if (split[k].startsWith(filterUC) || split[k].equalsIgnoreCase(filterUC))
                                {
                                    if (j == 0)
                                        newFilterList.add(originalChildVector.get(i));
                                    else
                                        newFilterList1.add(originalChildVector.get(i));

                                    // Stopping at the first matching word adds a child once even
                                    // when several of its words match.
                                    break;
                                }
                            }
                        }

                    }
                }

                results.values = list;
            }
            else
            {
                // A null or blank query republishes the unfiltered groups.
                results.values = originalGroups;
            }

            return results;
        }

        /**
         * Null values leave groups as they are, and the list is refreshed either way.
         */
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            if (results.values != null)
                groups = (Vector) results.values;
            notifyDataSetChanged();
        }
    }
}
