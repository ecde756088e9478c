/*
 * Shows Post objects in a RecyclerView, with an optional last row that asks for older posts, and
 * filters them by the start of any word in the post name. Two lists are kept: items is what is
 * shown, and originalItems is the base the filter searches. After filtering, publishResults swaps
 * items and may send a server search when few local matches remain. The owning PostView is held
 * weakly and supplies strings, item clicks, the intent extra "id" and the listener for that
 * search. Binding the footer row either asks the load-more listener for more posts or drops the
 * footer.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;

public class ProjectPostRecyclerAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Every use casts viewRef.get() to PostView and calls it directly, with no null check.
     */
    private WeakReference viewRef=null;
    /**
     * The displayed list starts as a copy of the constructor's objects, and the filter later
     * replaces it with its result list.
     */
    private ArrayList items;
    /**
     * At first this is the caller's own list, not a copy, so later changes the caller makes to it
     * show up in later filtering.
     */
    private ArrayList originalItems;
    RecyclerView recyclerView;
    private OnLoadMoreListener loadMoreListener;
    public boolean loading;
    private int layoutId;
    private LayoutInflater inflater;
    protected SoftReference context;
    private postFilter filter;
    /**
     * When true, getItemCount adds one row at index items.size(), which getItemViewType reports as
     * the footer type 2.
     */
    private boolean noFooter=false;


    public ProjectPostRecyclerAdapter(PostView view, Context context, int layoutId, ArrayList objects,
                               final RecyclerView recyclerView, OnLoadMoreListener loadMoreListener) {

        viewRef= new WeakReference(view);

        this.context = new SoftReference(context);
        this.layoutId = layoutId;
        items = new ArrayList(objects);
        originalItems = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.recyclerView=recyclerView;
        this.loadMoreListener=loadMoreListener;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new postFilter();
        }

        return filter;
    }

    public Post getItem(int position) {
        return (Post) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes whenever filtering changes the list.
        return position;
    }

    @Override
    public int getItemCount() {
        if(noFooter)
            return  items.size() + 1;
        else
            return items.size();

    }

    @Override
    public int getItemViewType(int position) {
        // With 5 posts and noFooter true, the count is 6 and position 5 is the footer (type 2);
        // without the footer no position reaches items.size().
        if (position == items.size()) {
            return 2;
        }
        return 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 1) {
            final Post post = (Post) items.get(position);
            final PostHolder holder1 = (PostHolder) holder;
            // Both faces are created from assets on every bind, and titleText finally keeps the
            // bold one set below.
            Typeface normal = Typeface.createFromAsset(((Context) context.get()).getAssets(), "helvetica.ttf");
            holder1.titleText.setTypeface(normal);
            // A post that needs acknowledgement and has not been acknowledged shows a fixed
            // preview string instead of its stripped description.
            if(post.isAckRequired && !post.isAcknowledge)
                holder1.descriptionText.setText(((PostView)viewRef.get()).getString(R.string.post_content_preview));
            else
                holder1.descriptionText.setText(post.stripDesc);

            Typeface tf = Typeface.createFromAsset(((Context) context.get()).getAssets(), "HelveticaBold.otf");
            holder1.titleText.setTypeface(tf);
            holder1.titleText.setText(post.name);
            holder1.createdByText.setText(String.format(((Context)context.get()).getString(R.string.str_format_by), post.creatorName));
            // updatedAt must hold a numeric string for Long.parseLong, and the word "ago" is
            // removed from the relative time text.
            holder1.createdAtText.setText(TimeUtility.formatActiveAtTime( Long.parseLong(post.updatedAt),true).replace("ago",""));
            if(post.isAnnouncement || post.isCompanyAnnouncement)
                holder1.announcementText.setVisibility(View.VISIBLE);
            else
                holder1.announcementText.setVisibility(View.GONE);

            // INVISIBLE keeps the must-read label's space in the layout, while the announcement
            // label above collapses with GONE.
            if(post.isCompanyMustRead || post.isDepartmentMustRead)
                holder1.mustReadText.setVisibility(View.VISIBLE);
            else
                holder1.mustReadText.setVisibility(View.INVISIBLE);

            if(post.tile_image!=null && !post.tile_image.isEmpty()) {
                holder1.pageBgImage.setImageURI(Uri.parse(post.tile_image));
                holder1.pageBgImage.setVisibility(View.VISIBLE);
            } else {
                // The image is reset so that a recycled holder does not keep the previous post's
                // tile image.
                holder1.pageBgImage.setImageURI(Uri.EMPTY);
                holder1.pageBgImage.setVisibility(View.GONE);

            }
            // The listener captures the position at bind time and passes it to
            // PostView.onItemClick.
            holder1.postContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((PostView)viewRef.get()).onItemClick(view, position);
                }
            });
        }else {
            // The footer branch needs the RecyclerView's layout manager to be a
            // LinearLayoutManager.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
            Log.d("last Visible item ", "" + (linearLayoutManager.findLastVisibleItemPosition() + 1));
            Log.d("position ", "" + position);

            if (this.items.size() == 0)
                return;
            // If the last fully visible row reaches the end of the posts, the footer is switched
            // off: with 3 posts and last fully visible index 2, 2+1 >= 3, so the list is refreshed
            // 200 ms later without the footer row.
            if ((linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1) >= this.items.size()) {
                noFooter = false;
                loading = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 200);

            } else {
                // Otherwise more posts are requested only when the footer sits just past the last
                // visible row, e.g. 20 posts, footer at 20, last visible index 19.
                if ((linearLayoutManager.findLastVisibleItemPosition() + 1) == position) {
                    if (loadMoreListener != null) loadMoreListener.onLoadMore();
                    loading = true;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if( type == 1){
            // Post rows use the layout id given to the constructor; any other type gets the
            // older-posts footer layout.
            return new PostHolder(inflater.inflate(layoutId, parent, false));
        }else{
            return new OldFeedsFooterHolder(inflater.inflate(R.layout.old_feeds_footer_layout, parent, false));
        }
    }

    /**
     * Replaces items with a new list holding the contents of l and makes originalItems that same
     * list, so the filter's base becomes the shown list. The RecyclerView is not notified here.
     */
    public void setData(ArrayList l) {
        // A null list leaves both lists as they were.
        if (l != null) {
            items = new ArrayList(l);
            originalItems = items;
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setNoFooter(boolean noFooter) {

        this.noFooter = noFooter;
    }

    public class postFilter extends Filter {

        /**
         * Both fields persist across filter runs; lastConstraint starts empty, so the first
         * non-empty query after it never triggers a server search.
         */
        int lastCount=0;
        CharSequence lastConstraint="";

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String query = "";
            if (constraint == null) {
                query = "";
            } else {
                query = constraint.toString().toLowerCase();
            }
            ArrayList tempList;
            FilterResults results = new FilterResults();
            // An empty query returns originalItems itself, so after publishing, items and
            // originalItems are the same list.
            if (query.equalsIgnoreCase("")) {
                tempList = originalItems;
                results.values = tempList;
                results.count = tempList.size();
            } else {
                tempList = new ArrayList();
                // A query of spaces only also returns the whole base list.
                if (TextUtils.isEmpty(query.trim())) {
                    results.values = originalItems;
                    results.count = originalItems.size();
                } else {
                    ArrayList source = originalItems;
                    if (!source.isEmpty()) {
                        for (int i = 0; i < source.size(); i++) {
                            Post tag = (Post) source.get(i);
                            // The name is split on single spaces and a post matches when any word
                            // starts with the query: "team weekly update" matches "wee" but not
                            // "eekly". A query with a space in it never matches a single word, so
                            // it yields an empty list.
                            String TagName = tag.name.toLowerCase();
                            String[] readTagName = TagName.split(" ");
                            for (int j = 0; j < readTagName.length; j++) {
                                if (readTagName[j].startsWith(query) || readTagName != null && readTagName[j].equalsIgnoreCase(query)) {
                                    tempList.add(tag);
                                    break;
                                }
                            }
                        }
                    }
                    results.values = tempList;
                    results.count = tempList.size();
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // The shown list becomes the filter's result list, which may be originalItems
                // itself.
                items = (ArrayList) results.values;
                lastCount = results.count;
                if (lastCount == 0) {
                    noFooter = false;
                    notifyDataSetChanged();
                }
            }
            notifyDataSetChanged();
            // With three or fewer matches, a server search is sent only when both the previous and
            // the current query are non-empty and differ ignoring case. It uses the PostView
            // intent's "id" extra, or null if that extra is absent. The log line runs on every
            // such pass, whether or not a request went out.
            if (lastCount <= 3) {
                if (lastConstraint != null && lastConstraint.length() > 0 && constraint.length() > 0 && !lastConstraint.toString().equalsIgnoreCase(constraint.toString())) {
                    String id = null;
                    if(((PostView)viewRef.get()).getIntent().getStringExtra("id")!=null) {
                        id = ((PostView)viewRef.get()).getIntent().getStringExtra("id");
                    }
                    RequestUtility.searchProjectPostsOrWikis((ICacheModifiedListener)viewRef.get(), id,
                            ((Context)context.get()).getApplicationContext(), 294, 1,
                            50, constraint.toString());
                }
                Log.d("POST VIEW_____","____________________________REQUEST SENT");
            }
            // The query is stored only after the check, so the next run compares against this one.
            lastConstraint = constraint;
        }
    }

    /**
     * View lookups happen once per holder; onBindViewHolder only fills them in.
     */
    class PostHolder extends RecyclerView.ViewHolder {
        TextView announcementText,mustReadText,descriptionText,createdByText,titleText,createdAtText;
            SimpleDraweeView pageBgImage;
            LinearLayout postContainer;

        public PostHolder(View itemView) {
            super(itemView);
            announcementText=(TextView) itemView.findViewById(R.id.announcement_txt);
            mustReadText=(TextView) itemView.findViewById(R.id.mustread_txt);
            descriptionText=(TextView) itemView.findViewById(R.id.company_description);
            createdAtText=(TextView) itemView.findViewById(R.id.created_at);
            createdByText=(TextView) itemView.findViewById(R.id.created_by);
            titleText=(TextView)itemView.findViewById(R.id.company_title);
            pageBgImage=(SimpleDraweeView)itemView.findViewById(R.id.page_bg);
            LinearLayout mImageContainer = (LinearLayout) itemView.findViewById(R.id.lyt_img);
            RelativeLayout mTextContainer = (RelativeLayout) itemView.findViewById(R.id.lyt_info);
            postContainer = (LinearLayout) itemView.findViewById(R.id.post_container);
            // Clicks on the whole post row reach the listener set in onBindViewHolder.
            postContainer.setClickable(true);
        }

    }

    class OldFeedsFooterHolder extends RecyclerView.ViewHolder{

        /**
         * The footer text comes from PostView, so the view must still be alive when a footer
         * holder is created.
         */
        public OldFeedsFooterHolder(View itemView) {
            super(itemView);
            TextView oldFeeds = (TextView) itemView.findViewById(R.id.old_feeds_id);
            oldFeeds.setText(((PostView)viewRef.get()).getString(R.string.fetch_older_posts));
        }
    }
}
