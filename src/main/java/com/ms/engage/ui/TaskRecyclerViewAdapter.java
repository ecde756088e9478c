/*
 * Shows task rows in a RecyclerView, followed by an optional footer row; binding the footer asks
 * the hosting activity to load more tasks. tasks holds what is displayed and allTasks holds the
 * full unfiltered list. taskFilter matches against allTasks and swaps its result into tasks. When
 * only a few tasks match a changed search, it also sends a server search for the current bucket
 * and project. The activity passed in must implement both ICacheModifiedListener and
 * OnLoadMoreListener, and the RecyclerView must already have a LinearLayoutManager, because the
 * constructor casts to each.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Task;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;

public class TaskRecyclerViewAdapter extends RecyclerView.Adapter implements Filterable {
    WeakReference activityRef = null;
    ICacheModifiedListener cacheListener;
    private Vector tasks;
    private Vector allTasks;
    private taskFilter filter;
    private OnLoadMoreListener loadMoreListener;
    final LinearLayoutManager layoutManager;
    /**
     * Controls the trailing footer row, not a header: when true, getItemCount adds one extra
     * position after the last task.
     */
    private boolean hasHeader;
    private int layoutRes = 0;
    private SoftReference contextRef;
    /**
     * currentBucket and projectId are read only when publishResults sends a server search.
     */
    private String currentBucket = "";
    String projectId = "";

    public TaskRecyclerViewAdapter(Activity activityContext, Context context, int i, Vector data, RecyclerView recyclerView) {
        super();
        layoutRes = i;
        this.contextRef =new SoftReference(context);
        hasHeader = false;
        // Two separate copies of data are kept so that filtering can replace tasks while allTasks
        // stays complete; a non-empty list starts with the footer shown.
        if (data != null) {
            tasks = new Vector(data);
            allTasks = new Vector(data);
            if (data.size() == 0)
                hasHeader = false;
            else
                hasHeader = true;//for bottom footer
        }
        activityRef = new WeakReference(activityContext);
        // Both listener casts read the same activity, so an activity that lacks either interface
        // throws ClassCastException here.
        cacheListener = (ICacheModifiedListener) activityRef.get();
        loadMoreListener = (OnLoadMoreListener) activityRef.get();

        // Read once here; onBindViewHolder uses it to decide whether binding the footer should
        // trigger loading.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }
    public Object getCurrentItem(int position) {
        return tasks.get(position);
    }

    /**
     * Returns null instead of throwing when position is at or past the last task, such as the
     * footer position.
     */
    public Task getData(int position) {
        Task task= null;
        if (position < tasks.size()) {
            task = (Task) tasks.get(position);
        }
        return task;
    }


    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new taskFilter();
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        // Example: with 12 tasks and the footer on, the count is 13 and position 12 is the footer.
        if (hasHeader) {
            return tasks.size() +1;
        }else {
            return tasks.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 (footer) appears only at position tasks.size() while hasHeader is true; every
        // other position is a task row of type 1.
        if (!hasHeader || tasks.size() != position) {
            return 1;
        }else{
            return 2;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType() == 1) {
            TaskViewHolder holder = (TaskViewHolder)viewHolder;
            String title = ((AdvancedTask)tasks.get(position)).title;
            String priorityID = ((AdvancedTask)tasks.get(position)).priorityID;
            int priority = ((AdvancedTask)tasks.get(position)).priority;
            ImageView img = holder.profileImageView;
            // Each TaskCache.taskPriorityList entry is a String array whose second element is
            // parsed as a color. A null priorityID, or a missing or empty entry, falls back to the
            // color for the "none" priority string.
            if (priorityID != null) {
                String[] value = (String[]) TaskCache.taskPriorityList.get(priorityID);
                if (value == null || value.length == 0) {
                    img.setBackgroundColor(Color.parseColor(TaskCache.getTaskPriorityColor(((Context) contextRef.get()).getString(R.string.str_none))));
                } else {
                    img.setBackgroundColor(Color.parseColor(value[1]));
                }
            } else {
                img.setBackgroundColor(Color.parseColor(TaskCache.getTaskPriorityColor(((Context) contextRef.get()).getString(R.string.str_none))));
            }
            holder.titleView.setText(KUtility.INSTANCE.fromHtml(title));
            Utility.linkifyTextView(holder.titleView, (Context)activityRef.get(), false,true);
            holder.notesView.setVisibility(View.GONE);
            View itemView = holder.itemView;
            // Priority 1 and 0 tint the row at alpha 100 of 255. Any other value resets the row to
            // transparent, which is needed because a recycled holder keeps the background of the
            // task it last showed.
            switch(priority){
                case 1:
                    itemView.setBackgroundColor(((Context) contextRef.get()).getResources().getColor(R.color.task_today));
                    itemView.getBackground().setAlpha(100);
                    break;
                case 0:
                    itemView.setBackgroundColor(((Context) contextRef.get()).getResources().getColor(R.color.task_overdue));
                    itemView.getBackground().setAlpha(100);
                    break;
                default:
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
        } else {
            if (tasks.size() == 0) {
                return;
            }
            // The footer is being bound. If the last fully visible row plus one reaches the task
            // count, every task is already on screen. Example: with 7 tasks and last fully visible
            // position 6, 6 + 1 >= 7.
            if (layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= tasks.size()) {
                // Unless exactly 10 tasks are loaded, the footer is dropped instead of loading
                // more. The notify is posted to run after the current bind because RecyclerView
                // does not allow data-change notifications during layout.
                if(tasks.size() != 10){
                    hasHeader=false;
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                    return;
                }
            }
            // Load more fires only when the last visible item is the row directly above the
            // footer.
            if (layoutManager.findLastVisibleItemPosition()
                    == position - 1) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Task rows use the layout resource passed to the constructor; every other type gets the
        // shared footer layout.
        if (viewType == 1) {
            return new TaskViewHolder(LayoutInflater.from((Context) contextRef.get()).inflate(layoutRes, parent, false));
        } else {
            return new FooterViewHolder(LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.old_feeds_footer_layout, parent, false));
        }
    }

    public void setCurrentBucket(String currentBucket) {
        this.currentBucket = currentBucket;
    }

    /**
     * Replaces the contents of tasks in place and refreshes allTasks. It neither notifies the
     * adapter nor changes the footer flag, so the caller must call notifyDataSetChanged.
     */
    public void setData(Vector data) {
        if (data != null) {
            if (tasks == null) {
                tasks = new Vector();
            }
            tasks.clear();
            tasks.addAll(data);
            allTasks = new Vector(data);
        }
    }

    public void setLoading(boolean b) {

    }

    /**
     * Sets hasHeader directly: true shows the footer row and false hides it.
     */
    public void setNoHeader(boolean flag) {
        hasHeader = flag;
    }

    public void setProjectID(String projectID) {
        this.projectId = projectID;
    }


    /**
     * Does the same replacement as setData, then notifies. tasks must already exist, which the
     * constructor ensures only when it received non-null data.
     */
    public void setTasksList(Vector data) {
        if (data != null) {

            tasks.clear();
            tasks.addAll(data);
            allTasks = new Vector(data);
            notifyDataSetChanged();
        }

    }


    public class taskFilter extends Filter {
        int lastCount = 0;
        CharSequence lastConstraint = "";


        /**
         * Matching is case-insensitive: the pattern and each title are lowercased, and the
         * pattern's surrounding spaces are trimmed.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String pattern = (constraint == null) ? "" : constraint.toString().toLowerCase().trim();
            FilterResults filterResults = new FilterResults();
            Vector filterList = new Vector();
            Vector source = allTasks;

            if (!TextUtils.isEmpty(pattern)) {
                // Runs on the Filter worker thread and reads the full unfiltered list, so each
                // filter starts from all tasks rather than the previous result.
                if (!(source.isEmpty())) {

                    for (int i = 0; i < source.size(); i++) {
                        Task localTask = (AdvancedTask)source.get(i);
                        // A task matches when any word of its title, split on single spaces,
                        // starts with the pattern; the break ensures it is added once. Example:
                        // the title "Fix login bug" with pattern "log" matches on "login", while
                        // pattern "in" matches no word.
                        String str[] = localTask.title.toLowerCase().split(" ");

                        for (int j = 0; j < str.length; j++) {
                            if (!str[j].startsWith(pattern) && !str[j].equalsIgnoreCase(pattern)) {
                                continue;
                            }
                            filterList.add(localTask);
                            break;
                        }

                    }

                }

                filterResults.values = filterList;
                filterResults.count = filterList.size();


            } else {
                // An empty pattern yields a fresh copy of all tasks, which restores the unfiltered
                // list.
                filterList.addAll(source);

                filterResults.values = filterList;
                filterResults.count = filterList.size();
            }
            return filterResults;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The filtered vector becomes the displayed list, and the
            // footer is shown only when at least one task matched.
            if (results.values != null) {
                tasks = (Vector) results.values;

                lastCount = results.count;

                if (lastCount == 0) {
                    hasHeader = false;
                } else {
                    hasHeader = true;//for bottom footer
                }
            }
            notifyDataSetChanged();

            // A server search is sent only when three or fewer tasks matched and the text changed
            // from a previous non-empty constraint, so the first typed character never triggers
            // it. Example: going from "re" to "rep" with 2 local matches sends a search for "rep"
            // on page 1.
            if (lastCount <=3 && lastConstraint != null && lastConstraint.length() > 0
                    && constraint.length() > 0
                    && !lastConstraint.toString().equalsIgnoreCase(constraint.toString())) {
                RequestUtility.searchAdvancedTaskRequest(cacheListener, 326, currentBucket, 1, constraint.toString(), projectId);
            }


            // Stored after the check so the next call compares against this constraint.
            lastConstraint = constraint;
        }
    }

    class TaskViewHolder extends  RecyclerView.ViewHolder {
        TextView notesView;
        TextView titleView = null;
        ImageView profileImageView;
        public TaskViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.task_title);
            profileImageView = (ImageView) view.findViewById(R.id.task_profile_img);
            notesView=(TextView)view.findViewById(R.id.notes_txt);


        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            TextView text = (TextView)itemView.findViewById(R.id.old_feeds_id);
            // The footer text joins the fetching-older string with TaskCache.taskNamePlural and
            // needs the activity to still be reachable through activityRef.
            text.setText(((Activity)activityRef.get()).getString(R.string.fetching_older) + " " +TaskCache.taskNamePlural+ "...");
        }
    }
}
