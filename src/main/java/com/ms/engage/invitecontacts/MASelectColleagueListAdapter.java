/*
 * Backs a flat, filterable contact picker over a Vector of EngageUser. getView inflates or reuses
 * a row and checks it from mCheckBoxData. It then fills the name and optional extra info from the
 * MAColleaguesCache copy of the user and sets the avatar, bottom icon and secondary text according
 * to tabKey. setData replaces the list contents and makes them the unfiltered source. UserFilter
 * searches that source by name word prefix and publishes the matches into users, which every
 * getter reads, so positions refer to the filtered list.
 */
package com.ms.engage.invitecontacts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AppManager;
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

public class MASelectColleagueListAdapter extends BaseAdapter implements Filterable
{
    private SoftReference contextRef;
    
    private int layoutResId;
    private int[] viewIds;
    /**
     * The rows currently shown, possibly filtered; getCount, getItem and getView all index into
     * this Vector.
     */
    private Vector users;
    /**
     * The unfiltered source searched by UserFilter; the constructor and setData both make it the
     * same Vector as users.
     */
    private Vector originalUsers;
    /**
     * One holder is shared by all rows and reassigned from each row's tag while it is bound.
     */
    private ViewHolder holder;
    private View itemView;

    /**
     * Maps a user to a Boolean: a missing key or false renders the row unchecked.
     */
    public HashMap mCheckBoxData = new HashMap();

    public UserFilter userFilter;
    public static final String TAG = "OCSelectColleagueListAdapter";
    /**
     * tab1, tab3 and tab4 each set the bottom icon and secondary text their own way, and any other
     * value, or null, hides them.
     */
    private String tabKey;

    /**
     * Caches a row's child views on the row's tag; some are found through viewIds and the rest
     * through fixed layout ids.
     */
    public class ViewHolder
    {
        public CheckBox title;
        public SimpleDraweeView img;
        public ImageView bottomImageView;
        public TextView name;
        public TextView additionalInfo;
        public ImageView presenceImage;
        public TextView aboutMe;
        public TextView defaultTextView;
    }

    /**
     * The caller's data Vector is kept directly as both users and originalUsers, without a copy.
     */
    public MASelectColleagueListAdapter(Activity activity, Context context, int layout, int[] viewIds, Vector data, String tabKey)
    {
        contextRef = new SoftReference<>(context);
        layoutResId = layout;
        this.viewIds = viewIds;
        users = data;
        originalUsers = new Vector();
        originalUsers = users;
        this.tabKey = tabKey;
        new WeakReference<>(activity);
    }

    public int getCount()
    {
        return users.size();
    }

    public EngageUser getItem(int position)
    {
        return (EngageUser) users.get(position);
    }

    /**
     * Ids come from the user's hashCode, so two users with equal hash codes share an id.
     */
    public long getItemId(int position)
    {
        return getItem(position).hashCode();

    }

    /**
     * Binds one row from the user at this position, re-inflating when no view is recycled or the
     * recycled one is not a RelativeLayout; otherwise the holder comes from the row's tag. The
     * name starts as null, so a user missing from the colleague cache shows empty name text.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        itemView = convertView;
        MModel item = (MModel)getItem(position);

        if (itemView == null)
        {
        
            LayoutInflater layoutInflater = (LayoutInflater) ((Context) contextRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            itemView = layoutInflater.inflate(layoutResId, parent, false);

            holder.title = itemView.findViewById(viewIds[0]);
            holder.title.setTag(item);
            holder.title.setVisibility(View.VISIBLE);

            holder.img = itemView.findViewById(viewIds[1]);

            holder.name = itemView.findViewById(viewIds[2]);

            // These views are found by fixed ids rather than viewIds, so any row layout passed in
            // needs to contain them.
            holder.additionalInfo = itemView.findViewById(R.id.additional_info_about_item);

            holder.presenceImage = itemView.findViewById(viewIds[3]);

            holder.bottomImageView = itemView.findViewById(R.id.bottom_imageview);

            holder.aboutMe = itemView.findViewById(R.id.contact_item_about_txt);

            holder.defaultTextView = itemView.findViewById(R.id.default_img);

            // The divider is made visible only on rows inflated here, and stays as it was on
            // recycled rows.
            itemView.findViewById(R.id.contact_item_divider).setVisibility(View.VISIBLE);

            itemView.setTag(holder);

            holder = (ViewHolder) itemView.getTag();
            if (item == null)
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
                // throws ClassCastException and leads into the catch block.
                RelativeLayout temp = (RelativeLayout) itemView;
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                LayoutInflater layoutInflater = (LayoutInflater) ((Context) contextRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                itemView = layoutInflater.inflate(layoutResId, parent, false);

                holder.title = itemView.findViewById(viewIds[0]);
                holder.title.setTag(item);
                holder.title.setVisibility(View.VISIBLE);

                holder.img = itemView.findViewById(viewIds[1]);
                Log.d("", "newly created holder.img " + holder.img);

                holder.name = itemView.findViewById(viewIds[2]);

                holder.additionalInfo = itemView.findViewById(R.id.additional_info_about_item);

                holder.presenceImage = itemView.findViewById(viewIds[3]);

                holder.bottomImageView = itemView.findViewById(R.id.bottom_imageview);

                holder.aboutMe = itemView.findViewById(R.id.contact_item_about_txt);

                holder.defaultTextView = itemView.findViewById(R.id.default_img);

                itemView.findViewById(R.id.contact_item_divider).setVisibility(View.VISIBLE);

                itemView.setTag(holder);

                holder = (ViewHolder) itemView.getTag();

                if (item == null)
                {
                    return itemView;
                }
            }

            holder = (ViewHolder) itemView.getTag();
            // The tag is rebound because the recycled row may have shown another user.
            holder.title.setTag(item);
        }
        // Both outcomes set the checkbox explicitly, because a reused checkbox keeps its previous
        // state.
        if (mCheckBoxData.get(item) != null && ((Boolean) mCheckBoxData.get(item)))
        {
            holder.title.setChecked(true);
        }else
        {
            holder.title.setChecked(false);
        }

        String name = null;

        if (item instanceof EngageUser)
        {
        	// Text, extra info and avatar all come from the cache entry looked up by id, and a
        	// cache miss leaves the row with empty name text.
        	EngageUser user = MAColleaguesCache.getInstance().getColleague(item.id);
            if (user != null)
            {
                String additionalInfo = user.additionalInfo;

                // A null or empty additionalInfo hides its view, so the row collapses instead of
                // showing a blank line.
                if (additionalInfo == null || additionalInfo.isEmpty())
                {
                    holder.additionalInfo.setVisibility(View.GONE);
                }
                else
                {
                    holder.additionalInfo.setText((CharSequence) user.additionalInfo);
                    holder.additionalInfo.setVisibility(View.VISIBLE);
                }

                name = user.name;
            	final String emailId = user.emailId;
                processView(holder.img, user);
                
                if(tabKey!=null && (tabKey.equals("tab1")))
                {
                	// The presence bullet shows only when AppManager.isMangoChat is set, and own
                	// Offline presence, the default when nothing is stored, forces the offline
                	// bullet.
                	if(AppManager.isMangoChat)
                	{
                		ImageView imgView = holder.bottomImageView;
                		SharedPreferences preferencesObject = PulsePreferencesUtility.INSTANCE.get((Context) contextRef.get());
                    	String self_Presence = preferencesObject.getString("self_presence", "Offline");
                    	String presenceText = user.presenceStr;
                    	
                    	imgView.setVisibility(View.VISIBLE);
                    	if(!self_Presence.equalsIgnoreCase("Offline"))
                    	{
                    		imgView.setImageResource(UiUtility.getPresenceStatusIcon(user));
                    		
                    		
                    		if(presenceText.length()!=0)
                    		{
                    			// For the two mobile presence strings the bullet becomes the
                    			// on-mobile one, and presence is set to 3 on the user object
                    			// returned by the cache.
                    			if(presenceText.equalsIgnoreCase("On mobile") || presenceText.equalsIgnoreCase("Online on mobile"))
                    			{
                    				imgView.setVisibility(View.VISIBLE);
                    				imgView.setImageResource(R.drawable.onmobile_bullet);
                    				user.presence = 3;
                    			}
                    		}
                    	}
                    	else
                    	{
                    		imgView.setVisibility(View.VISIBLE);
                    		imgView.setImageResource(R.drawable.offline_bullet);
                    	}
                	}
                	else
                	{
                		holder.bottomImageView.setVisibility(View.GONE);
                	}
                	// tab1 shows the user's email as secondary text.
                	holder.aboutMe.setVisibility(View.VISIBLE);
                	holder.aboutMe.setText((CharSequence) emailId);
                }else if(tabKey!=null && (tabKey.equals("tab3")))
                {
                	// tab3 shows the bottom icon with whatever image it already holds and hides
                	// the secondary text.
                	holder.bottomImageView.setVisibility(View.VISIBLE);
                	
                	holder.aboutMe.setVisibility(View.GONE);
                	
                }else if(tabKey!=null && (tabKey.equals("tab4")))
                {
                	// tab4 shows the LinkedIn icon and uses the user's aboutMe as secondary text.
                	holder.bottomImageView.setVisibility(View.VISIBLE);
		            holder.bottomImageView.setImageResource(R.drawable.linkedin_contact_icon);
		            holder.aboutMe.setVisibility(View.VISIBLE);
		            holder.aboutMe.setText((CharSequence) user.aboutMe);
		            
                }
                else
                {
                	// Only this branch hides presenceImage; the tab branches leave it as the
                	// layout or an earlier binding set it.
                	holder.bottomImageView.setVisibility(View.GONE);
                	holder.presenceImage.setVisibility(View.GONE);
                	holder.aboutMe.setVisibility(View.GONE);
                }
                
            }

        }
        holder.name.setText((CharSequence) name);
        return itemView;
    }

    /**
     * Does nothing for a null object. Otherwise it sets the name-based placeholder and loads
     * imageUrl with spaces as %20, unless the user has a default photo or no URL, in which case
     * Uri.EMPTY clears any image left from a previous binding.
     */
    public void processView(SimpleDraweeView imageView, Object object)
    {
        EngageUser user = (EngageUser) object;
        if (user != null)
        {
        	imageView.setVisibility(View.VISIBLE);

            // Photo shape 2 makes the avatar a circle, but only when the hierarchy already has
            // rounding params to change.
            if (Utility.getPhotoShape((Context) contextRef.get()) == 2) {
                GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
                RoundingParams roundingParams = hierarchy.getRoundingParams();

                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    hierarchy.setRoundingParams(roundingParams);
                }
            }

            imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) contextRef.get(), user));

            if (!user.hasDefaultPhoto) {
                String imgUrl = user.imageUrl;

                if (imgUrl != null) {
                    imageView.setImageURI(Uri.parse(imgUrl.replace(" ", "%20")));
                } else {
                    imageView.setImageURI(Uri.EMPTY);
                }
            } else {
                imageView.setImageURI(Uri.EMPTY);
            }
        }
    }

    /**
     * Ignores null input. It replaces the contents of users under that Vector's lock and points
     * originalUsers at the same Vector, so a later empty query shows this data. It does not call
     * notifyDataSetChanged itself.
     */
    public void setData(Vector data)
    {
        if (data == null)
            return;

        if (users == null)
            users = new Vector();

        // Copying first keeps the data intact when the caller passes the adapter's own users
        // Vector, which the clear below would otherwise empty.
        Vector copy = new Vector(data);
        synchronized (users)
        {
            users.clear();
            users.addAll(copy);
        }
        originalUsers = users;
    }

    /**
     * The filter is created on first request and reused for later queries.
     */
    public UserFilter getFilter()
    {
        if (userFilter == null)
            userFilter = new UserFilter();
        return userFilter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, and
     * only publishResults writes users.
     */
    public class UserFilter extends Filter
    {
        /**
         * The query is trimmed and lowercased, and a user matches when any space-separated word of
         * its lowercased getName() starts with it, so "an" matches "Ravi Anand" through "anand".
         * Null entries are skipped.
         */
        protected Filter.FilterResults performFiltering(CharSequence constraint)
        {

            String filterUC = constraint == null ? "" : constraint.toString().trim().toLowerCase();

            EngageUser tempUser;
            FilterResults results = new FilterResults();

            if (!TextUtils.isEmpty(filterUC))
            {
                Vector modelList = new Vector();

                // Iterates a copy of originalUsers rather than the live Vector.
                Vector source = new Vector(originalUsers);
                int size = source.size();

                for (int j = 0; j < size; j++)
                {
                    tempUser = (EngageUser) source.get(j);

                     if (tempUser != null)
                     {
                         String modelName = ((EngageUser) source.get(j)).getName().toLowerCase();
                         String s[] = modelName.split(" ");

                         for (int k = 0; k < s.length; k++)
                         {
                             // Breaking on the first matching word adds each user once.
                             if (s[k].startsWith(filterUC) || s[k].equalsIgnoreCase(filterUC))
                             {
                                 modelList.add(source.get(j));
                                 break;
                             }
                         }
                     }
                }

                results.values = modelList;
            }
            else
            {
                // A null or blank query republishes the whole unfiltered list.
                results.values = originalUsers;
            }

            return results;
        }

        /**
         * Null values leave users as it is, and the list is refreshed either way.
         */
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            if (results.values != null)
                users = (Vector) results.values;
            notifyDataSetChanged();
        }
    }
}
