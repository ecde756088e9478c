package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.utils.RequestUtility;

/**
 * $r8$classId picks the action. 0 dismisses the Dialog in f$0, 1 refreshes unread chats, and any
 * other value forwards to attach handling.
 */
public final class UnreadChatClickListener implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public UnreadChatClickListener(Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0:
                Dialog dialog = (Dialog) this.f$0;
                int[] pieColors = FeedDetailsView.pieColors;
                dialog.dismiss();
                return;
            case 1:
                MAChatListUnreadFragment mAChatListUnreadFragment = (MAChatListUnreadFragment) this.f$0;
                int i = MAChatListUnreadFragment.DEFAULT_HEADER;
                mAChatListUnreadFragment.getClass();
                // Requests from count 0 and sets the unread flag to 1 before showing the list, so
                // a restore does not send the same request again.
                RequestUtility.sendOCGetUnreadConversationsRequest((ms.imfusion.comm.ICacheModifiedListener) MAChatListBaseFragment._instance.get(), 0, mAChatListUnreadFragment.getApplicationContext(), "0", false, Cache.responseHandler);
                Cache.unreadInboxRequestResponse = 1;
                mAChatListUnreadFragment.showUnreadMessages();
                return;
            default:
                MAComposeScreen.handleClick((MAComposeScreen) this.f$0, view);
                return;
        }
    }
}
