/*
 * Click listener shared by three screens, where kind chooses the static handler and how the
 * untyped target and item are cast. 0 passes a Feed to FeedsListRecyclerAdapter, 1 passes an
 * EngageMMessage to MessageListRecyclerView, and any other value passes a CustomGalleryItem to
 * ShareScreen.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;

public final class MediaItemClickListener implements View.OnClickListener {
	public final int kind;
	public MediaItemClickListener(Object target, Object item, int kind) {
		this.kind = kind;
		this.target = target;
		this.item = item;
	}

	public final Object item;
	public final Object target;

    @Override
    public final void onClick(View v) {
		switch (this.kind) {
			case 0:
				FeedsListRecyclerAdapter.openSurveyAction((FeedsListRecyclerAdapter) this.target, (Feed) this.item, v);
				return;
			case 1:
				MessageListRecyclerView.onMessageEffectLongTap((MessageListRecyclerView) this.target, (EngageMMessage) this.item, v);
				return;
			default:
				ShareScreen.onGalleryItemChosen((ShareScreen) this.target, (CustomGalleryItem) this.item, v);
				
		}
    }
}
