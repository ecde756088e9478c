/*
 * A RecyclerView adapter that lists wiki posts with a single-choice checkbox and an optional
 * trailing "fetch older wikis" footer that drives paging. Post rows are view type 1 and the
 * footer, at index items.size(), is type 2. Binding the footer either calls the OnLoadMoreListener
 * or hides itself when all posts already fit on screen. selectedPost holds the one chosen post and
 * is cleared by setData, and posts with children get the caller's click listener on their
 * container.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

public class WikiChooseAdapter extends RecyclerView.Adapter {
    /**
     * Filled by addAll, so the adapter keeps its own list and later changes to the caller's list
     * reach it only through setData.
     */
    ArrayList items = new ArrayList();
    Context context;
    /**
     * At most one chosen post; rows match it by id, ignoring case, not by reference.
     */
    Post selectedPost = null;
    private boolean showFooter =false;
    OnLoadMoreListener loadMoreListener;
    EmptyRecyclerView recyclerView;
    public boolean loading;
    View.OnClickListener itemClickListener;
    public WikiChooseAdapter(Context context, ArrayList items, View.OnClickListener onClickListener, OnLoadMoreListener onLoadMoreListener, EmptyRecyclerView recyclerView) {
        this.context = context;
        this.items.addAll(items);
        this.selectedPost = null;
        this.itemClickListener = onClickListener;
        this.loadMoreListener = onLoadMoreListener;
        this.recyclerView = recyclerView;
        showFooter = true;
        // The footer starts shown only when the first batch has at least WIKIS_LIMIT posts; a
        // shorter batch means there are no older pages to fetch.
        if(items.size() < Constants.WIKIS_LIMIT){
            showFooter  = false;
        }
    }

    @Override
    public int getItemCount() {
        // With the footer on, the count is one extra row: 10 posts give 11 rows, the last being
        // the footer.
        if(showFooter)
            return items.size() + 1;
        else
            return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the index one past the last post is the footer; when the footer is off,
        // getItemCount stops before that index, so it is never bound.
        if ((position == items.size())) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (1 == holder.getItemViewType()) {
            final Post post = (Post) items.get(position);
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.wikiName.setText(post.name);
            // The tick is set on every bind because holders are recycled and would otherwise keep
            // another row's state.
            if (selectedPost != null) {
                if (selectedPost.id.equalsIgnoreCase(post.id))
                    itemHolder.radioBtn.setChecked(true);
                else
                    itemHolder.radioBtn.setChecked(false);
            } else {
                itemHolder.radioBtn.setChecked(false);
            }
            itemHolder.radioBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the chosen post's box deselects it; tapping another selects it and
                    // refreshes all rows, so the row that was ticked before is cleared.
                    if (selectedPost != null && selectedPost.id.equalsIgnoreCase(post.id)) {
                        itemHolder.radioBtn.setChecked(false);
                        selectedPost = null;
                    } else {
                        itemHolder.radioBtn.setChecked(true);
                        selectedPost = post;
                        notifyDataSetChanged();
                    }
                }
            });
            // Only posts with children open a deeper level; the post goes in the container's tag
            // for the shared listener, and the listener is removed otherwise so a recycled holder
            // keeps no stale one.
            if (post.children_count > 0) {
                itemHolder.rightArrow.setVisibility(View.VISIBLE);
                itemHolder.container.setTag(post);
                itemHolder.container.setOnClickListener(itemClickListener);
            } else {
                itemHolder.rightArrow.setVisibility(View.GONE);
                itemHolder.container.setOnClickListener(null);
            }
        } else {
            // The footer bind doubles as the load-more trigger; this assumes the list uses a
            // LinearLayoutManager, since any other manager fails the cast.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            int lastcompletelyvisibleitem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            Log.d("last Visible item ", "" + (lastVisibleItem + 1));
            Log.d("position ", "" + position);
            // With no posts the footer does nothing.
            if (items.size() == 0)
                return;
            // If the last fully visible row reaches the end of the posts, e.g. index 9 with 10
            // posts (9 + 1 >= 10), the footer is hidden instead of loading; the refresh is posted
            // because RecyclerView does not allow adapter changes during the layout that is
            // binding this row.
            if(lastcompletelyvisibleitem + 1 >= items.size()){
                showFooter = false;
                loading = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                },200);
            }else if (lastVisibleItem + 1 == position) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
                loading = true;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates a post row; any other type, meaning the footer, inflates the old-feeds
        // footer layout, which FooterViewHolder relabels.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.wiki_choose_item, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false);
            return new FooterViewHolder(view);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        CheckBox radioBtn;
        TextView wikiName;
        View rightArrow, container;

        public ItemViewHolder(View itemView) {
            super(itemView);
            radioBtn = itemView.findViewById(R.id.radio_btn);
            wikiName = itemView.findViewById(R.id.wiki_name);
            container = itemView.findViewById(R.id.container);
            rightArrow = itemView.findViewById(R.id.right_arrow);
        }
    }

    /**
     * Replaces the posts and clears the selection, since the chosen post may not be in the new
     * list; footer visibility is left to setFooter.
     */
    public void setData(ArrayList items){
        this.items.clear();
        this.items.addAll(items);
        selectedPost = null;
        notifyDataSetChanged();
    }

    /**
     * Changes footer visibility without notifying; the row count changes at the next refresh, such
     * as setData.
     */
    public void setFooter(boolean add) {
        this.showFooter = add;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            TextView textView = itemView.findViewById(R.id.old_feeds_id);
            textView.setText(context.getString(R.string.fetch_older_wikis));
        }
    }
}
