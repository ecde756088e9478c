package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;

import java.util.ArrayList;

/**
 * actionId chooses which static handler gets target, argument and the view. The casts fail unless the
 * stored objects match that id. Any value other than 0 to 2 opens a share-screen gallery item.
 */
public final class MultiTypeClickListener implements View.OnClickListener {
    public final int actionId;
    public final Object target;
    public final Object argument;

    public MultiTypeClickListener(Object target, Object argument, int actionId) {
        this.actionId = actionId;
        this.target = target;
        this.argument = argument;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                CommentListExpandableRecyclerAdapter.openGifView((CommentListExpandableRecyclerAdapter) this.target, (ArrayList) this.argument, view);
                return;
            case 1:
                FeedsListRecyclerAdapter.openQuizPlayer((FeedsListRecyclerAdapter) this.target, (Feed) this.argument, view);
                return;
            case 2:
                MessageListRecyclerView.onMessageEffectTap((MessageListRecyclerView) this.target, (EngageMMessage) this.argument, view);
                return;
            default:
                ShareScreen.openGalleryItem((ShareScreen) this.target, (CustomGalleryItem) this.argument, view);
                return;
        }
    }
}
