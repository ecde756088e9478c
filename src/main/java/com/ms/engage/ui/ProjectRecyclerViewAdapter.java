/*
 * Shows Project teams in a RecyclerView, with an optional last row that loads more, and a text
 * filter that can fall back to a server search. items is what is shown, and filteredItems is the
 * base the filter searches, chosen through setServerSearch. publishResults swaps items, resets the
 * footer, asks the decoration callback to redraw headers, and may send a team search whose results
 * go to the cache listener. The footer asks the load-more listener for more when it is attached as
 * the last visible row. Filtering needs the context to be a TeamBaseView, because publishResults
 * casts it to that type.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;

public class ProjectRecyclerViewAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * setData clears and refills this same Vector, but publishResults replaces it with the
     * filter's result Vector, which may be filteredItems itself.
     */
    private Vector items = new Vector();
    /**
     * This starts empty, so until setServerSearch is called any query finds nothing, and even a
     * blank query shows an empty list.
     */
    private Vector filteredItems = new Vector();
    private ProjectsFilter filter;
    HeaderDecoratable decorationCallback;
    View.OnClickListener    itemClickListener;
    /**
     * This must be true before publishResults may send the remote team search.
     */
    private boolean serverSearch = true;
    private SoftReference<Context> contextRef;
    private int layoutId = com.ms.engage.R.layout.project_item_basic;
    private int position;
    private ICacheModifiedListener cacheListener;
    private OnLoadMoreListener loadMoreListener;
    public boolean loading;
    public boolean isPinnedList;
    private String teamType="";
    private RecyclerView recyclerView;
    public boolean isFooter;

    public ProjectRecyclerViewAdapter(Context context, Vector objects, RecyclerView recyclerView, OnLoadMoreListener loadMoreListener,boolean isFooter) {
        contextRef = new SoftReference<Context>(context);
        items.addAll(objects);
        this.isFooter = isFooter;
        // A footer requested for an empty list is switched off, so it appears only if there is at
        // least one project.
        if(isFooter) {
            if(items.size()==0)
                this.isFooter = false;
            else
                this.isFooter = true;
        }

        this.recyclerView = recyclerView;
        this.loadMoreListener=loadMoreListener;

    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ProjectsFilter();
        }
        return filter;
    }

    public Project getItem(int position) {
        // Positions past the last project, such as the footer, give null.
        if (position < items.size()) {
            return (Project) items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if(isFooter)
            return items.size() + 1;
        else
            return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 projects and a footer, the count is 11 and position 10 is type 2.
        if(position < items.size()) return 1;
        else return 2;

    }

    public int getPosition() {
        return position;
    }

    public Vector getdata() {
        return items;
    }

    public void isPinnedList(boolean isPinnedList) {
        this.isPinnedList = isPinnedList;
    }

    public void notifyData() {
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType()==1) {

            final ProjectHolder holder1 = (ProjectHolder) holder;
            Project project;
            if ((project = getItem(position)) != null) {

                String tempProjectId = project.name.trim().toUpperCase();

                holder1.nameText.setText(project.name);

                View privateIcon = holder1.privateIcon;
                if (project.isPrivate)
                    privateIcon.setVisibility(View.VISIBLE);
                else
                    privateIcon.setVisibility(View.GONE);
                // The active-chat icon is hidden on every bind.
                holder1.activeChatIcon.setVisibility(View.GONE);

                View secretIcon = holder1.secretIcon;
                if (project.isSecret)
                    secretIcon.setVisibility(View.VISIBLE);
                else
                    secretIcon.setVisibility(View.GONE);

                View pinnedIcon = holder1.pinnedIcon;
                if (project.isPinned) {
                    pinnedIcon.setVisibility(View.VISIBLE);
                } else {
                    pinnedIcon.setVisibility(View.GONE);
                }

                // processView reads the project again from items at the same position.
                processView(holder1.profileImage, position);
            }
            // The row's position is stored as its tag, so the shared click listener can tell which
            // project was tapped.
            holder1.mainLayout.setTag(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if( viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new ProjectHolder(view);
        }else{
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.old_feeds_footer_layout, parent, false));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // More data is requested when the footer is attached, not when it is bound, and only if it
        // is the last visible row: with 10 projects, the footer at adapter position 10 and last
        // visible index 10.
        if(holder instanceof FooterHolder) {
            if(recyclerView!=null && !items.isEmpty()) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (items.size() == 0)
                    return;
                if ((linearLayoutManager.findLastVisibleItemPosition() == holder.getAdapterPosition())) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // The long-click listener is cleared on recycle so that it does not carry over to the next
        // project bound to this view.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }


    public  void processView(SimpleDraweeView photoView, int convPos) {
        if (photoView == null) {
            return;
        }
        MConversation conversation = (Project) (items.get(convPos));
        if (conversation == null) {
            return;
        }
        photoView.setVisibility(View.VISIBLE);
        // Shape value 2 turns on circular rounding, but only if the hierarchy already has rounding
        // params; otherwise the shape is left as it is.
        if (Utility.getPhotoShape(contextRef.get()) == 2) {
            GenericDraweeHierarchy hierarchy = photoView.getHierarchy();
            RoundingParams roundingParams = hierarchy.getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                photoView.getHierarchy().setRoundingParams(roundingParams);
            }
        }
        // A bgColor of 0 means none is assigned yet. The color is picked once and stored on the
        // project, so later binds reuse it.
        if(conversation.bgColor==0) {
            conversation.bgColor= UiUtility.getNextColor();
        }

        photoView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(contextRef.get(), conversation));

        if (!conversation.hasDefaultPhoto) {
            if(conversation.profileImageUrl!=null) {
                // Spaces in the URL are encoded before loading, e.g. "a b.png" becomes
                // "a%20b.png".
                photoView.setImageURI(conversation.profileImageUrl.replace(" ", "%20"));
            } else
                photoView.setImageURI(Uri.EMPTY);
        } else {
            // With a default photo, only the placeholder set above is shown.
            photoView.setImageURI(Uri.EMPTY);
        }
    }

    public void setCacheModifiedListener(ICacheModifiedListener listener) {
        cacheListener = listener;
    }

    public void setData(Vector newItems) {
        if (newItems != null) {
            if (items == null) {
                items = new Vector();
            }
            // The refill is locked on items, which after setServerSearch may be the same Vector
            // that performFiltering locks while it copies its base.
            synchronized (items) {
                items.clear();
                items.addAll(newItems);
            }
            // An empty list turns the footer off here, but new data never turns it back on.
            if(isFooter)
                isFooter = !(items.size() == 0);
            // The RecyclerView is not notified here; notifyData does that.
            if(decorationCallback!=null)
                decorationCallback.setHeaderDecorator();
        }
    }

    public void setDecorationCallBack(HeaderDecoratable listener) {
        decorationCallback = listener;
    }

    public boolean setFooter(boolean f) {
        isFooter = f;
        return isFooter;
    }

    public void setItemClick(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setPosition(int p) {
        position = p;
    }

    /**
     * With filterApplied, the filter searches the current items and serverSearch takes b.
     * Otherwise an empty filteredItems2 means the filter searches items with server search on, and
     * a non-empty one means it searches a copy of that list with server search off.
     */
    public void setServerSearch(boolean b, boolean filterApplied, ArrayList filteredItems2) {
        if(filterApplied) {
            serverSearch = b;
            filteredItems = items;
        } else {
            if(filteredItems2.isEmpty()) {
                filteredItems = items;
                serverSearch = true;
            } else {
                filteredItems = new Vector(filteredItems2);
                serverSearch = false;
            }
        }
    }

    public void setTeamType(String teamType) {
        this.teamType=teamType;
    }

    class ProjectHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public View privateIcon, activeChatIcon, secretIcon,pinnedIcon;
        public SimpleDraweeView profileImage = null;
        public RelativeLayout mainLayout;
        public ProjectHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);

            nameText = itemView.findViewById(R.id.name_txt);
            privateIcon = itemView.findViewById(R.id.private_project_img);
            activeChatIcon =  itemView.findViewById(R.id.active_chat_bubble_img);
            secretIcon =  itemView.findViewById(R.id.secret_project_img);
            pinnedIcon =  itemView.findViewById(R.id.pinnedProject);
            profileImage = itemView.findViewById(R.id.profile_img);
            mainLayout = itemView.findViewById(R.id.project_main_layout);
            // The listener is read when the holder is created, so setItemClick must come before
            // rows are created; holders that already exist keep the old listener.
            mainLayout.setOnClickListener(itemClickListener);
        }
    }

    public class ProjectsFilter extends Filter {
        int lastCount=0;
        CharSequence lastConstraint="";

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String query ;
            if (constraint == null) {
                query = "";
            } else {
                query = constraint.toString().toLowerCase();
            }

            Vector tempList;
            FilterResults results = new FilterResults();
                    if (!TextUtils.isEmpty(query.trim())) {

                tempList = new Vector();
                // The base is copied under its lock, so the loop runs on a stable snapshot even if
                // setData refills that Vector.
                Vector base = filteredItems;
                Vector snapshot;
                synchronized (base) {
                    snapshot = new Vector(base);
                }
                if (!snapshot.isEmpty()) {
                    for (Iterator iterator = snapshot.iterator(); iterator.hasNext();) {
                        Project project = (Project) iterator.next();
                        // the query is matched literally, not as a regular expression
                        if (project.toString().toLowerCase().matches("(.*)" + Pattern.quote(query.toLowerCase()) + "(.*)")) {
                            tempList.add(project);
                        }
                    }
                }
                results.values = tempList;
                results.count = tempList.size();
            }else {
                // A blank query publishes filteredItems itself, so items and filteredItems become
                // the same Vector.
                results.values = filteredItems;
                results.count = filteredItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                items = (Vector) results.values;
                lastCount = results.count;
                if(lastCount==0){
                    isFooter = false;
                }
            }
            // This overrides the zero-match case above: the footer is shown only when the query is
            // blank, whatever the match count.
            isFooter = constraint.toString().trim().isEmpty();
            notifyDataSetChanged();
            if(decorationCallback!=null)
                decorationCallback.setHeaderDecorator();
            // The filter category comes from the TeamBaseView context, and the server search runs
            // only when it is "0".
            String filterCatId = ((TeamBaseView)contextRef.get()).getFilterCatID();
            // lastConstraint starts as a non-null empty string, so the first non-empty query with
            // three or fewer local matches can already send a search. A repeat of the same query
            // differing only in case cannot, and neither can guest users or the pinned list.
            if (serverSearch && filterCatId.equals("0") && lastCount <= 3 && !Engage.isGuestUser && ((lastConstraint != null) && constraint.length() > 0 && !lastConstraint.toString().equalsIgnoreCase(constraint.toString())) && !isPinnedList) {
                RequestUtility.sendSearchProjectRequest(teamType, constraint.toString(), cacheListener, contextRef.get(), false);
            }
            // This is updated after the check, so the next run compares against this query.
            lastConstraint = constraint;
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
            TextView oldFeeds = (TextView) itemView.findViewById(R.id.old_feeds_id);
            // The footer text comes from the soft-referenced context, which must still be alive
            // when the holder is created.
            oldFeeds.setText(contextRef.get().getString(R.string.load_more_str));
        }
    }
}
