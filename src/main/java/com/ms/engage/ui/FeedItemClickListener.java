/*
 * One click listener class serves four adapters. The kind value picks which adapter's static
 * handler runs and how the stored target and item are cast. Each handler receives the target, the
 * item and the clicked view.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.Feed;

import ms.imfusion.model.MConversation;

public final class FeedItemClickListener implements View.OnClickListener {
	public final int kind;
	public FeedItemClickListener(RecyclerView.Adapter target, Object item, int kind) {
		this.kind = kind;
		this.target = target;
		this.item = item;
	}

	public final Object item;
	public final Object target;

    @Override
    public final void onClick(View v) {
		int i = this.kind;
		// 0 passes a feed-with-comment view holder, 1 a conversation and 2 a company post Feed;
		// any other kind is treated as a notification. The target and item must match the kind, or
		// the casts throw ClassCastException.
		switch (i) {
			case 0:
				FeedsListRecyclerAdapter.forwardClickToCommentContentView((FeedsListRecyclerAdapter) this.target, (FeedsListRecyclerAdapter.FeedWithCommentViewHolder) this.item, v);
				return;
			case 1:
				ChatNotificationsRecyclerAdapter.openConversationIfOnline((ChatNotificationsRecyclerAdapter) this.target, (MConversation) this.item, v);
				return;
			case 2:
				CompanyPostAdapterNew.openPostDetails((CompanyPostAdapterNew) this.target, (Feed) this.item, v);
				return;
			default:
				NotificationsRecyclerAdapter.markNotificationAsRead((NotificationsRecyclerAdapter) this.target, (EngageNotification) this.item, v);
				
		}
    }
}
