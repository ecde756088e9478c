/*
 * Feeds award entries to a RecyclerView and can add one extra footer row that shows a fetching
 * message. When the footer is attached to the window, it asks the load-more listener for the next
 * page. The footerVisible flag decides whether the footer exists. The constructor clears it for a
 * null or empty list, and callers change it through setFooterFlag. Item count and view type both
 * depend on the list size, so the position equal to items.size() is the footer slot.
 */
package com.ms.engage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.model.AwardListViewModel;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class AwardListAdapter extends RecyclerView.Adapter {

    /**
     * Starts as the adapter's own copy of the constructor's items, but setData later stores the
     * caller's list reference directly instead of copying it.
     */
    private List items = new ArrayList<>();
    private View.OnClickListener clickListener;
    OnLoadMoreListener loadMoreListener;
    private boolean footerVisible = true;

    public AwardListAdapter(List items, View.OnClickListener clickListener, OnLoadMoreListener loadMoreListener) {
        this.clickListener = clickListener;
        this.loadMoreListener = loadMoreListener;
        if(items != null)
            this.items.addAll(items);
        if (items == null || items.isEmpty())
            footerVisible = false;
    }

    @Override
    public int getItemCount() {
        // With the footer on, three awards give a count of four, and position 3 is the footer.
        if (footerVisible)
            return items.size() + 1;
        return items.size();
    }

    // View types: 1 = loading footer, 2 = award item
    @Override
    public int getItemViewType(int position) {
        // Only the position one past the last award is type 1, and that position exists only while
        // footerVisible adds the extra slot.
        if (position == items.size())
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Footer rows need no binding because their text is set once in onCreateViewHolder.
        if (viewHolder.getItemViewType() == 2) {
            ((AwardListViewHolder) viewHolder).bindData((AwardListViewModel) items.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.awardlist_simple_itemview, parent, false);
            return new AwardListViewHolder(view, clickListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.old_feeds_footer_layout, parent, false);
            TextView oldFeedsView = (TextView) view.findViewById(R.id.old_feeds_id);
            oldFeedsView.setText(R.string.fetching_older);
            return new FooterAwardHolder(view);
        }

    }

    public class FooterAwardHolder extends RecyclerView.ViewHolder {

        FooterAwardHolder(View itemView) {

            super(itemView);
            TextView oldFeedsView = (TextView) itemView.findViewById(R.id.old_feeds_id);

        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // This runs every time a footer is attached, so scrolling back to the end of the list
        // triggers another load request.
        if (holder instanceof FooterAwardHolder) {
            if (loadMoreListener != null)
                loadMoreListener.onLoadMore();
        }
    }

    public void setData(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The adapter isn't notified here, so the changed count only takes effect at the next refresh,
     * such as setData's notifyDataSetChanged.
     */
    public void setFooterFlag(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }
}
