/*
 * Keeps a flat list built from the parent items, in which each parent's wrapper is followed by its
 * children while expanded. Adapter positions map onto it, shifted by one when a header is shown,
 * with the footer just past the end. View types come from that flat list, and the subclass creates
 * and binds each type. Expanding inserts a parent's children right after its wrapper, and
 * collapsing removes the same number of entries, each with a matching range notification. Parent
 * view holders call back into these through the listener they get on creation.
 */
package com.ms.engage.widget.expandablerecyclerview.Adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentWrapper;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.ms.engage.widget.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter of parents with children under them, optionally with a header row before and
 * a footer row after. A parent's children show while it is expanded; a parent row set to expand on
 * click toggles them.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ParentViewHolder.ParentListItemExpandCollapseListener {

    /**
     * The view types returned by getItemViewType and handled in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int TYPE_PARENT = 0;
    public static final int TYPE_CHILD = 1;
    public static final int TYPE_HEADER = 2;
    public static final int TYPE_FOOTER = 3;

    /** The flat list: ParentWrappers and the children of expanded parents. */
    protected List<Object> mItemList;
    /**
     * The parent list exactly as the caller passed it.
     */
    protected List<? extends ParentListItem> mParentItemList;
    /** Whether a header row comes before the items, and a footer row after them. */
    protected boolean isHeader;
    protected boolean isFooter;

    public ExpandableRecyclerAdapter(@NonNull List<? extends ParentListItem> parentItemList) {
        mParentItemList = parentItemList;
        mItemList = ExpandableRecyclerAdapterHelper.generateParentChildItemList(parentItemList);
    }

    /**
     * Rebuilds the flat list but sends no change notification; the caller has to notify the
     * adapter.
     */
    public void setData(List<? extends ParentListItem> parentItemList) {
        mParentItemList = parentItemList;
        mItemList = ExpandableRecyclerAdapterHelper.generateParentChildItemList(parentItemList);
    }

    public List<? extends ParentListItem> getParentItemList() {
        return mParentItemList;
    }

    /**
     * Changes the item count and the position mapping at once; no notification is sent here
     * either.
     */
    public void setHeader(boolean header) {
        isHeader = header;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract RecyclerView.ViewHolder onCreateHeaderHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateFooterHolder(ViewGroup parent);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    protected abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position);

    /** The index in mItemList of an adapter position (-1 for the header, the size for the footer). */
    private int itemIndex(int position) {
        // Example with a header: position 0 gives -1 (the header) and position 1 gives 0; the
        // footer's position gives the list size.
        return isHeader ? position - 1 : position;
    }

    protected Object getListItem(int position) {
        int index = itemIndex(position);
        // Header and footer positions fall outside the list and give null.
        return index >= 0 && index < mItemList.size() ? mItemList.get(index) : null;
    }

    @Override
    public int getItemCount() {
        // Example: 5 flat items with both header and footer give 7.
        return mItemList.size() + (isHeader ? 1 : 0) + (isFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int index = itemIndex(position);
        if (index < 0)
            return TYPE_HEADER;
        if (index >= mItemList.size())
            return TYPE_FOOTER;
        // Wrappers are parents; any other entry is a child.
        return mItemList.get(index) instanceof ParentWrapper ? TYPE_PARENT : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_PARENT:
                PVH pvh = onCreateParentViewHolder(viewGroup);
                // Registering here routes expand and collapse requests from every parent row back
                // to this adapter.
                pvh.setParentListItemExpandCollapseListener(this);
                return pvh;
            case TYPE_CHILD:
                return onCreateChildViewHolder(viewGroup);
            case TYPE_HEADER:
                return onCreateHeaderHolder(viewGroup);
            default:
                return onCreateFooterHolder(viewGroup);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                onBindHeaderViewHolder(holder, position);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder(holder, position);
                break;
            case TYPE_PARENT:
                ParentWrapper wrapper = (ParentWrapper) getListItem(position);
                PVH parentViewHolder = (PVH) holder;
                // The holder learns the expanded state before the subclass binds it, so it can
                // show the matching state.
                parentViewHolder.setExpanded(wrapper.isExpanded());
                onBindParentViewHolder(parentViewHolder, position, wrapper.getParentListItem());
                break;
            default:
                onBindChildViewHolder((CVH) holder, position, getListItem(position));
                break;
        }
    }

    @Override
    public void onParentListItemExpanded(int position) {
        Object item = getListItem(position);
        // Ignores non-parents and parents already expanded, so a repeated call never inserts the
        // children twice.
        if (!(item instanceof ParentWrapper) || ((ParentWrapper) item).isExpanded())
            return;
        ParentWrapper wrapper = (ParentWrapper) item;
        wrapper.setExpanded(true);
        List<?> children = wrapper.getChildItemList();
        if (children != null && !children.isEmpty()) {
            // The children go directly after the wrapper; their adapter positions start at
            // position + 1, since the header shift is the same.
            mItemList.addAll(itemIndex(position) + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
        }
    }

    @Override
    public void onParentListItemCollapsed(int position) {
        Object item = getListItem(position);
        if (!(item instanceof ParentWrapper) || !((ParentWrapper) item).isExpanded())
            return;
        ParentWrapper wrapper = (ParentWrapper) item;
        wrapper.setExpanded(false);
        List<?> children = wrapper.getChildItemList();
        if (children != null && !children.isEmpty()) {
            int start = itemIndex(position) + 1;
            // Removing at the same index repeatedly takes out the entries that expanding placed
            // right after the wrapper.
            for (int i = 0; i < children.size(); i++)
                mItemList.remove(start);
            notifyItemRangeRemoved(position + 1, children.size());
        }
    }

    /** Expands the parent at the index of the parent list. */
    public void expandParent(int parentIndex) {
        // parentIndex counts parents only. An index past the last parent maps to -1, which
        // getListItem turns into null, so nothing happens.
        onParentListItemExpanded(adapterPositionOfParent(parentIndex));
    }

    public void collapseParent(int parentIndex) {
        onParentListItemCollapsed(adapterPositionOfParent(parentIndex));
    }

    private int adapterPositionOfParent(int parentIndex) {
        int seen = -1;
        for (int i = 0; i < mItemList.size(); i++) {
            // seen counts wrappers met so far; the matching flat index is shifted by one when a
            // header is shown.
            if (mItemList.get(i) instanceof ParentWrapper && ++seen == parentIndex)
                return isHeader ? i + 1 : i;
        }
        return -1;
    }
}
