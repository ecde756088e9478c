package com.ms.engage.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.ToDoItem;

public final class MultiItemClickListener implements View.OnClickListener {
    public final int kind;
    public final Object adapter;
    public final Object item;

    public MultiItemClickListener(RecyclerView.Adapter adapter, Object item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CompanyPostAdapterNew.openProfile((CompanyPostAdapterNew) this.adapter, (Feed) this.item, view);
                return;
            case 1:
                FeedsListRecyclerAdapter.openStory((FeedsListRecyclerAdapter) this.adapter, (Feed) this.item, view);
                return;
            case 2:
                ProjectPostAdapterNew.openAcknowledgedActivity((ProjectPostAdapterNew) this.adapter, (Post) this.item, view);
                return;
            default:
                ToDoRecyclerAdapterNew.openSharedList((ToDoRecyclerAdapterNew) this.adapter, (ToDoItem.Priority) this.item, view);
                return;
        }
    }
}
