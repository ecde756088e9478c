package com.ms.engage.widget.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The view holder of a parent row; a click may expand or collapse it (setMainItemClickToExpand). */
public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /** Told when the row asks to expand or collapse. */
    public interface ParentListItemExpandCollapseListener {
        void onParentListItemExpanded(int position);

        void onParentListItemCollapsed(int position);
    }

    private ParentListItemExpandCollapseListener listener;
    private boolean expanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public void setMainItemClickToExpand() {
        itemView.setOnClickListener(this);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setParentListItemExpandCollapseListener(ParentListItemExpandCollapseListener listener) {
        this.listener = listener;
    }

    /** Whether a click on the row toggles it; a subclass may refuse. */
    public boolean shouldItemViewClickToggleExpansion() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (!shouldItemViewClickToggleExpansion())
            return;
        if (expanded)
            collapseView();
        else
            expandView();
    }

    protected void expandView() {
        setExpanded(true);
        if (listener != null)
            listener.onParentListItemExpanded(getAdapterPosition());
    }

    protected void collapseView() {
        setExpanded(false);
        if (listener != null)
            listener.onParentListItemCollapsed(getAdapterPosition());
    }
}
