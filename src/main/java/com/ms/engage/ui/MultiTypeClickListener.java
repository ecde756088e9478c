package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;

import java.util.ArrayList;

/**
 * $r8$classId chooses which static handler gets f$0, f$1 and the view. The casts fail unless the
 * stored objects match that id. Any value other than 0 to 2 opens a share-screen gallery item.
 */
public final class MultiTypeClickListener implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;

    public MultiTypeClickListener(Object obj, Object obj2, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
        this.f$1 = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0:
                CommentListExpandableRecyclerAdapter.openGifView((CommentListExpandableRecyclerAdapter) this.f$0, (ArrayList) this.f$1, view);
                return;
            case 1:
                FeedsListRecyclerAdapter.openQuizPlayer((FeedsListRecyclerAdapter) this.f$0, (Feed) this.f$1, view);
                return;
            case 2:
                MessageListRecyclerView.onMessageEffectTap((MessageListRecyclerView) this.f$0, (EngageMMessage) this.f$1, view);
                return;
            default:
                ShareScreen.openGalleryItem((ShareScreen) this.f$0, (CustomGalleryItem) this.f$1, view);
                return;
        }
    }
}
