/*
 * Routes a click to one of three actions by a fixed id, serving a dialog, the unread-chats
 * fragment and the compose screen. The target given to the constructor must be of the type that
 * the chosen id casts to.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.utils.RequestUtility;

/**
 * actionId picks the action. 0 dismisses the Dialog in target, 1 refreshes unread chats, and any
 * other value forwards to attach handling.
 */
public final class UnreadChatClickListener implements View.OnClickListener {
    public final int actionId;
    public final Object target;

    public UnreadChatClickListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                Dialog dialog = (Dialog) this.target;
                int[] pieColors = FeedDetailsView.pieColors;
                dialog.dismiss();
                return;
            case 1:
                MAChatListUnreadFragment mAChatListUnreadFragment = (MAChatListUnreadFragment) this.target;
                mAChatListUnreadFragment.getClass();
                // Requests unread conversations with a count of 0, then sets
                // unreadInboxRequestResponse to 1. The background restore checks that same marker
                // before sending its own unread request.
                RequestUtility.sendOCGetUnreadConversationsRequest((ms.imfusion.comm.ICacheModifiedListener) MAChatListBaseFragment._instance.get(), 0, mAChatListUnreadFragment.getApplicationContext(), "0", false, Cache.responseHandler);
                Cache.unreadInboxRequestResponse = 1;
                // The unread list is shown right after the request is sent, without waiting for a
                // response.
                mAChatListUnreadFragment.showUnreadMessages();
                return;
            default:
                MAComposeScreen.handleClick((MAComposeScreen) this.target, view);
                return;
        }
    }
}
