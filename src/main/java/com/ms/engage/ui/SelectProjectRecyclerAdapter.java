/*
 * Shows Project objects in a RecyclerView, each row with a photo, a name and either a radio button
 * or, in selection mode 100, a check box, both checked from Cache.selectedProjects. Row clicks are
 * forwarded to the hosting SelectProjects or MAColleagueTeamShare screen reached through the held
 * context. ProjectsFilter matches name words against the typed text over allProjects, publishes
 * the matches into projects, and redraws this adapter and any SimpleSectionAdapter. When three or
 * fewer rows remain, it asks the server for more through either a project search or a
 * team-for-share search.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import ms.imfusion.model.MConversation;

public class SelectProjectRecyclerAdapter extends RecyclerView.Adapter<SelectProjectRecyclerAdapter.ViewHolder> implements Filterable {
    private ICacheModifiedListener cacheModifiedListener;
    /**
     * Besides inflating, the context decides click handling and which server search is sent, by
     * whether it is a SelectProjects or MAColleagueTeamShare.
     */
    private SoftReference<Context> contextRef;
    private int layoutRes;
    private Vector projects = new Vector();
    private Vector allProjects = new Vector();
    private ProjectsFilter filter;
    private String teamType = "";
    /**
     * Redrawn together with this adapter by notifyData.
     */
    SimpleSectionAdapter sectionAdapter;
    public AddCoworkerListAdapter.UserFilter userFilter;
    LayoutInflater inflater;
    /**
     * 100 switches rows to check boxes; any other value keeps radio buttons.
     */
    int selectionMode;

    public SelectProjectRecyclerAdapter(Context context, int layoutResource, Vector projectsList, int selectionMode) {
        contextRef = new SoftReference<>(context);
        layoutRes = layoutResource;
        projects.addAll(projectsList);
        allProjects = new Vector();
        allProjects = projectsList;
        if (projects != null) {
            int[] sectionTypes = new int[projects.size()];
        }
        // The inflater is taken once here and reused by onCreateViewHolder.
        inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectionMode = selectionMode;
    }

    /**
     * Swaps in the visible rows without notifying; notifyData must follow for the list to redraw.
     * allProjects, which the filter searches, is left as it was.
     */
    public void change(Vector filterProjects) {
        projects = filterProjects;
    }

    /**
     * Returns the visible rows vector itself, not a copy.
     */
    public Vector getData() {
        return projects;
    }

    public Project getItem(int position) {
        return(Project) projects.get(position);
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    @Override
    public long getItemId(int position) {
        final Project project = (Project)projects.get(position);
        return project.hashCode();
    }

    public void notifyData() {
        notifyDataSetChanged();

        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Project project = (Project) projects.get(position);
        holder.radioBtn.setTag(project);
        holder.radioBtn.setVisibility(View.VISIBLE);
        // Both controls are set either way on every bind because recycled holders keep the state
        // of the project shown before; the unused control is hidden.
        if(selectionMode == 100){
            if(Cache.selectedProjects.containsKey(project.id)){
                holder.checkBox.setChecked(true);
            } else{
                holder.checkBox.setChecked(false);
            }
            holder.radioBtn.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else{
            if(Cache.selectedProjects.containsKey(project.id)){
                holder.radioBtn.setChecked(true);
            } else{
                holder.radioBtn.setChecked(false);
            }
            holder.checkBox.setVisibility(View.GONE);
            holder.radioBtn.setVisibility(View.VISIBLE);
        }
        holder.projectName= project.name.trim().toUpperCase();

        holder.name.setText(project.name);
        processView(holder.profileImage, project);
        // Listeners are set again on each bind, replacing the one a recycled holder carried. For
        // SelectProjects the bound position is passed; for MAColleagueTeamShare the project is
        // passed, recorded in Cache.selectedProjects as id to name, and all rows redrawn so the
        // new check shows.
        if(contextRef.get() instanceof SelectProjects){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SelectProjects)contextRef.get()).onItemClick(position);
                }
            });
        }
        if(contextRef.get() instanceof MAColleagueTeamShare){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MAColleagueTeamShare)contextRef.get()).onItemClick(project);
                    Cache.selectedProjects.put(project.id,project.name);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public SelectProjectRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(layoutRes, parent, false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public String projectName;
        public SimpleDraweeView profileImage;
        public TextView name;
        public RadioButton radioBtn;
        public CheckBox checkBox;


        /**
         * Child views are looked up once per inflated row; the layout must have project_name,
         * radio_btn and checkBox, which binding uses without null checks, while project_img may be
         * missing.
         */
        public ViewHolder(View view) {
            super(view);
            profileImage = (SimpleDraweeView) view.findViewById(R.id.project_img);
            name = (TextView) view.findViewById(R.id.project_name);
            radioBtn = (RadioButton) view.findViewById(R.id.radio_btn);
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        }

    }

    /**
     * Does nothing for a null image view. The object is cast to Project and held as MConversation
     * to read its photo fields.
     */
    public void processView(SimpleDraweeView profileImage, Object obj){
        if(profileImage != null) {
            final MConversation project1 = (Project) obj;
            profileImage.setVisibility(View.VISIBLE);

            // Photo shape 2 means round photos
            if(Utility.getPhotoShape(contextRef.get()) == 2) {
                RoundingParams roundingParams = profileImage.getHierarchy().getRoundingParams();
                if(roundingParams!= null) {
                    roundingParams.setRoundAsCircle(true);
                    profileImage.getHierarchy().setRoundingParams(roundingParams);
                }
            }

            // The placeholder from Cache shows until a photo loads.
            profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(contextRef.get(), project1));
            if(!project1.hasDefaultPhoto) {
                if(project1.profileImageUrl != null) {
                    SimpleDraweeView imageView = profileImage;
                    String urlStr = project1.profileImageUrl;
                    // Spaces become %20; Uri.EMPTY below replaces any earlier photo when the
                    // project has a default photo or no URL.
                    String urlFinal = urlStr.replaceAll(" ", "%20");
                    imageView.setImageURI(Uri.parse(urlFinal));
                } else{
                    profileImage.setImageURI(Uri.EMPTY);
                }
            }else{
                profileImage.setImageURI(Uri.EMPTY);
            }
        }
    }

    public void setCacheModifiedListener(ICacheModifiedListener l) {
        this.cacheModifiedListener = l;
    }

    /**
     * Ignores null; otherwise empties the current visible vector in place, refills it from the
     * given list, and makes it the full list the filter searches too. Nothing is redrawn here.
     */
    public void setData(Vector projectList) {
        if (projectList == null)
            return;

        if (projects == null) {
            projects = new Vector();
        }
        projects.clear();
        projects.addAll(projectList);
        allProjects = projects;
        int[] sectionTypes = new int[allProjects.size()];
    }

    public void setSectionAdapter(final SimpleSectionAdapter sectionAdapter)
    {
        this.sectionAdapter = sectionAdapter;
    }

    public void setTeamType(String teamType) {
        this.teamType = teamType;
    }
    @Override
    public ProjectsFilter getFilter() {
        if(filter == null)
            filter = new ProjectsFilter();
        return filter;
    }
    public class ProjectsFilter extends Filter {

        /**
         * Count of the last result with non-null values; kept from earlier runs otherwise.
         */
        int resultCount = 0;
        /**
         * Previous constraint, compared ignoring case to avoid resending the same server search.
         */
        CharSequence lastQuery = "";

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
            // Blank or whitespace-only queries return the full list itself.
            if (!TextUtils.isEmpty(searchText.trim())) {
                Vector foundProjects = new Vector();
                if (!allProjects.isEmpty()) {
                    for (int k = 0; k < allProjects.size(); k++) {
                        Project prjct = (Project) allProjects.get(k);
                        // A project is kept when any space-separated word of its lower-cased name
                        // starts with the query, e.g. "Sales West" matches "we" but not "es".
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

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {

            // NOTE: this function is *always* called from the UI thread.
            if (results.values != null){
                projects = (Vector) results.values;
                resultCount = results.count;
            }

            notifyData();

            // When a callback is registered, it is invoked for a blank or whitespace-only
            // constraint after the rows are redrawn.
            if (Cache.onFilterTextChange != null)
                if (constraint.toString().trim().isEmpty()) {
                    Cache.onFilterTextChange.onFilterTextChange();
                }

            // A server search needs three or fewer rows, a non-guest user, a non-null previous
            // constraint, and a non-empty constraint differing from it ignoring case. A
            // SelectProjects context gets a project search with teamType; any other gets a
            // team-for-share search taking only the query.
            if (resultCount <= 3) {
                if (!Engage.isGuestUser){
                    if (lastQuery != null) {
                        if (constraint.length() > 0 && !lastQuery.toString().equalsIgnoreCase(constraint.toString())){
                            if(contextRef.get() instanceof SelectProjects){
                                RequestUtility.sendSearchProjectRequest(teamType, constraint.toString(), cacheModifiedListener, contextRef.get(), true);
                            } else{
                                RequestUtility.sendSearchTeamForShareRequest(constraint.toString(),cacheModifiedListener);
                            }
                        }
                    }
                }
            }
            // Stored after every publish, so the next call compares against this one.
            lastQuery = constraint;

        }

    }
}
