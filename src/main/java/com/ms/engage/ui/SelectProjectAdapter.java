/*
 * Lists Project objects as rows with a selection radio button, an optional first-letter header and
 * a photo, and narrows the rows as the user types. The full list is kept in allProjects and the
 * visible rows in projects. ProjectsFilter searches the full list off the UI thread, then swaps
 * the visible rows in, clears the header cache and redraws this adapter and any attached
 * SimpleSectionAdapter. A radio button is checked when Cache.selectedProjects has an entry for the
 * project id. When a typed query leaves three or fewer local matches, a project search request is
 * sent with the registered ICacheModifiedListener.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;

public class SelectProjectAdapter extends BaseAdapter implements Filterable
{
    /**
     * Handed to the server search request that publishResults may send; set through
     * setCacheModifiedListener.
     */
    private ICacheModifiedListener cacheModifiedListener;
    /**
     * The context is held through a SoftReference and read with get() wherever an inflater, the
     * photo shape or a placeholder is needed.
     */
    private final SoftReference<Context> contextRef;
    private final int layoutRes;
    /**
     * Rows currently shown; after filtering this is the filter result, and for a blank query it is
     * the very allProjects vector.
     */
    private Vector projects = new Vector();
    /**
     * Full list the filter searches; the constructor keeps the caller's vector itself here, while
     * setData points it at the freshly copied projects vector.
     */
    private Vector allProjects = new Vector();
    private ProjectsFilter filter;
    /**
     * Per-row separator cache indexed by position in projects: 0 means not yet worked out, 1 means
     * a header is shown, 2 means none. A new array is made in the constructor, setData and publishResults.
     */
    private int[] sectionTypes;
    /**
     * Shared across getView calls; it holds the holder of the row being bound at that moment.
     */
    private ViewHolder holder;
    /**
     * publishResults resets this to an empty string right before sending its search request, so
     * that request carries an empty team type.
     */
    private String teamType = "";
    private SimpleSectionAdapter sectionAdapter;
    /**
     * Method used to initialize all variables.
     * @param context
     * @param layoutResource
     * @param projectsList
     */
    public SelectProjectAdapter(Context context, int layoutResource, Vector projectsList)
    {
        contextRef = new SoftReference<>(context);
        layoutRes = layoutResource;
        // The visible rows start as a copy, while allProjects below keeps the caller's vector
        // itself, so later changes the caller makes to that vector are seen by the next filter
        // run.
        projects.addAll(projectsList);
        allProjects = new Vector();
        allProjects = projectsList; 
        // One cache slot per row, all 0, so every header is worked out on first display.
        sectionTypes = projects == null ? null : new int[projects.size()];
    }
    
    public int getCount() {
        if (projects != null)
            return projects.size();
        else
            return 0;
    }

    @Override
    public Filter getFilter() {
    	if(filter == null)
    		filter = new ProjectsFilter();
        return filter;
    }

    public Object getItem(int position) {
        return projects.get(position);
    }

    public long getItemId(int position) {
        final Project project = (Project)projects.get(position);
        // The id is the project's hashCode widened to long.
        return project.hashCode();
    }
    
    /**
     * Method used to process view.
     * @param pos
     * @param view
     * @param parent
     */
    public View getView(final int pos, View view, ViewGroup parent) {
    	Object obj = getItem(pos);
    	if (view == null) {
            LayoutInflater inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            // 1. Create a new view
            view = inflater.inflate(layoutRes, parent, false);

            // The layout must hold separator, project_name and radio_btn, which are used without
            // null checks; project_img may be absent.
            holder.separator = (TextView) view.findViewById(R.id.separator);
            holder.profileImage = (SimpleDraweeView) view.findViewById(R.id.project_img);
            holder.name = (TextView) view.findViewById(R.id.project_name);
            holder.radioBtn = (RadioButton) view.findViewById(R.id.radio_btn);
            // The radio button's tag carries the row's item so the project can be read back from
            // the button.
            holder.radioBtn.setTag(obj);
            holder.radioBtn.setVisibility(View.VISIBLE);
            
            view.setTag(holder);
            holder = (ViewHolder) view.getTag();
            
            if (obj == null){
                return view;
            }
        } else {
        	try{
                 // A recycled view that is not a LinearLayout is inflated again
                 LinearLayout layout = (LinearLayout) view;
            } catch(Throwable t) {
                t.printStackTrace();
                LayoutInflater inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                view = inflater.inflate(layoutRes, parent, false);

                holder.separator = (TextView) view.findViewById(R.id.separator);
                holder.profileImage = (SimpleDraweeView) view.findViewById(R.id.project_img);
                holder.name = (TextView) view.findViewById(R.id.project_name);
                holder.radioBtn = (RadioButton) view.findViewById(R.id.radio_btn);
                holder.radioBtn.setTag(obj);
                holder.radioBtn.setVisibility(View.VISIBLE);

                view.setTag(holder);
                holder = (ViewHolder) view.getTag();

                if (obj == null){
                     return view;
                }
            }
            // Recycled row: its holder comes from the tag and the radio button is retagged, since
            // the old tag still points at the previous project.
            holder = (ViewHolder) view.getTag();
            holder.radioBtn.setTag(obj);
        }
    	
	    // Checked state is set on every bind, both ways, because a recycled row keeps the state of
	    // the project it showed before.
	    if(Cache.selectedProjects.get(((Project)obj).id)!=null){
	    	holder.radioBtn.setChecked(true);
	    }
	    else{
	    	holder.radioBtn.setChecked(false);
	    }

	    if (obj instanceof Project) {
		    // Header rules compare this trimmed, upper-cased name, so case and leading spaces do
		    // not split sections.
		    holder.projectName= ((Project)obj).name.trim().toUpperCase();
	    }

        boolean needSeparator = false;
        // Header rule, cached per position: row 0 always gets one; a name starting with a letter
        // gets one when the previous name starts with a different letter or a non-letter; a name
        // starting with a non-letter never gets one after row 0. Example: "alpha", "Beta",
        // "bravo", "7 Seas", "Cedar" gives headers A, B, none, none, C.
        switch (sectionTypes[pos])
        {
            case 1 :
                needSeparator = true;
                break;
            case 2 :
                needSeparator = false;
                break;
            default :
                if (pos == 0)
                {
                    needSeparator = true;
                }
                else
                {
                    String previousName= ((Project)getItem(pos - 1)).name.trim().toUpperCase();
                    if (Character.isLetter(holder.projectName.charAt(0)) && Character.isLetter(previousName.charAt(0))){
                        if (previousName.charAt(0) != holder.projectName.charAt(0)){
                            needSeparator = true;
                        }
                    }else if (Character.isLetter(holder.projectName.charAt(0)) && !Character.isLetter(previousName.charAt(0))){
                        needSeparator = true;
                    } else{
                        needSeparator = false;
                    }
                }
                // Stored as 1 or 2 so later binds of this position take the quick cases above.
                sectionTypes[pos] = (needSeparator ? 1 : 2);
        }
        
        if (needSeparator){
            // The header shows the first upper-cased letter, or # for a name starting with
            // anything else, which only row 0 can show.
            if (Character.isLetter(holder.projectName.charAt(0))){
                holder.separator.setText(holder.projectName.subSequence(0, 1));
            }else{
                holder.separator.setText("#");
            }
            holder.separator.setVisibility(View.VISIBLE);
            
        } else{
            // Hidden with GONE so a recycled row that had a header does not keep it.
            holder.separator.setVisibility(View.GONE);
        }
        
    	if(obj instanceof Project) {
    		Project project = (Project) obj;
    		holder.name.setText(project.name);
    		
    		SimpleDraweeView profileImage= holder.profileImage;
            if(profileImage != null)
            {
                profileImage.setVisibility(View.VISIBLE);

                // Photo shape 2 means round photos
                if(Utility.getPhotoShape(contextRef.get()) == 2)
                {
                    // Rounding is changed only when the hierarchy already has rounding params; a
                    // null value leaves the shape as it is.
                    RoundingParams roundingParams = profileImage.getHierarchy().getRoundingParams();
                    if(roundingParams!= null){
		            roundingParams.setRoundAsCircle(true);
		            profileImage.getHierarchy().setRoundingParams(roundingParams);
		        }
                }
                
                profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(contextRef.get(), project));
                if(!project.hasDefaultPhoto) {
                    if(project.profileImageUrl != null) {
                    	SimpleDraweeView imageView = profileImage;
                        String urlStr = project.profileImageUrl;
                        // Only spaces are encoded, as %20, before parsing; other characters pass
                        // unchanged.
                        String urlFinal = urlStr.replaceAll(" ", "%20");
                        imageView.setImageURI(Uri.parse(urlFinal));
                    } else{
                        // Uri.EMPTY replaces any photo a recycled row still shows, for projects
                        // with a default photo or no URL.
                        profileImage.setImageURI(Uri.EMPTY);
                    }
                }else{
                    profileImage.setImageURI(Uri.EMPTY);
                }
            }
    	}
        return view;
    }
    
    /**
     * View holder for a project row.
     */
    public class ViewHolder{
        public String projectName;
        public SimpleDraweeView profileImage;
        public TextView name;
        public TextView separator;
        public RadioButton radioBtn;
    }
    
    /**
     * Method used to set ICacheModifiedListener for updating cache.
     * @param l
     */
    public void setCacheModifiedListener(ICacheModifiedListener l) {
        this.cacheModifiedListener = l;
    }
    
    /**
     * Method used to set projects.
     * @param projectList
     */
    public void setData(Vector projectList) {
    	// A null list is ignored; otherwise the rows become a fresh copy, the filter's full list
    	// becomes that same copy, and the header cache is rebuilt. Nothing is redrawn here.
    	if (projectList == null)
            return;
    	
    	if (projects == null) {
            projects = new Vector();
        }
        projects = new Vector();
        projects.addAll(projectList);
        allProjects = projects;
        sectionTypes = null;
        sectionTypes = new int[allProjects.size()];
    }
    
    public class ProjectsFilter extends Filter {
        
        ProjectsFilter()
        {
        }
        
        /**
         * Count of the last result with non-null values; kept from earlier runs otherwise.
         */
        int resultCount = 0;
        /**
         * Previous constraint, compared ignoring case so the same query is not sent to the server
         * twice in a row.
         */
        CharSequence lastQuery = "";

        /* (non-Javadoc)
         * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
         */
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {

            // NOTE: this function is *always* called from the UI thread.
            if (results.values != null){
            	// A new all-zero cache is made because cached headers belong to positions in the
            	// old list.
            	projects = (Vector) results.values;
                sectionTypes = new int[projects.size()];
                resultCount = results.count;
            }
            
            refreshAdapters(SelectProjectAdapter.this);
            
            // Server search needs three or fewer shown rows, a non-guest user, a previous
            // constraint that was not null, and a non-empty constraint that differs from it
            // ignoring case. Example: typing "mar" with 2 matches sends "mar"; publishing "MAR"
            // next sends nothing.
            if (resultCount <= 3) {
            	teamType="";
                if (!Engage.isGuestUser){
                    if (lastQuery != null) {
                        if (constraint != null && constraint.length() > 0 && !lastQuery.toString().equalsIgnoreCase(constraint.toString()))
                            RequestUtility.sendSearchProjectRequest(teamType, constraint.toString(), cacheModifiedListener, contextRef.get(), true);
                    }
                }
            }
            // Updated on every publish, even when no request was sent.
            lastQuery = constraint;
            
        }
        
        /* (non-Javadoc)
         * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {

            // NOTE: this function is *always* called from a background thread, and
            // not the UI thread.

            String searchText = "";
            if (constraint == null)
                searchText = "";
            else
                searchText = constraint.toString().toLowerCase();

            Filter.FilterResults results = new Filter.FilterResults();
            // Blank or whitespace-only queries skip matching and return the full list itself.
            if (!TextUtils.isEmpty(searchText.trim())) {
                Vector foundProjects = new Vector();
                // Matching walks a snapshot copy of allProjects, so a change to the full list
                // during this background run does not affect the loop.
                Vector source = new Vector(allProjects);
                if (!source.isEmpty()) {
                    for (int k = 0; k < source.size(); k++) {
                        Project prjct = (Project) source.get(k);
                        // A project matches when any space-separated word of its lower-cased name
                        // starts with the query, and break adds it once. Example: "Mobile App
                        // Team" matches "app" and "te", but not "obile" or "app team", since each
                        // word is tested alone.
                        String[] nameArr = prjct.getName().toLowerCase().split(" ");
                        for (int i = 0; i < nameArr.length; i++) {
                            if ((nameArr[i]).startsWith(searchText) || (nameArr[i]).equalsIgnoreCase(searchText)) {
                                foundProjects.add(prjct);
                                break;
                            }
                        }
                    }
                }
                results.values = foundProjects;
                results.count = foundProjects.size();
            } else {
                results.values = allProjects;
                results.count = allProjects.size();
            }
            return results;
        }
    }
    
    /**
     * Method used to refresh adapter.
     * @param adapter
     */
    static void refreshAdapters(SelectProjectAdapter adapter) {
        // Both this adapter and, when set, its section adapter are told to redraw.
        adapter.notifyDataSetChanged();
        
        if (adapter.sectionAdapter != null) {
            adapter.sectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Method used to set SimpleSectionAdapter.
     * @param sectionAdapter
     */
    public void setSectionAdapter(final SimpleSectionAdapter sectionAdapter)
    {
        this.sectionAdapter= sectionAdapter;
    }

    public void setTeamType(String teamType) {
		this.teamType = teamType;
	}
}
