/*
 * Unmutes one conversation from the chat list. When the network is up, it clears the local mute
 * flag, refreshes the list adapter and sends the unmute request, using homeScreen as both context
 * and cache listener.
 */
package com.ms.officechat.ui;

import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

class OCChatListUnmuteClickListener implements View.OnClickListener {
    final OCChatListView view;
    final MConversation conversation;

    OCChatListUnmuteClickListener(OCChatListView view, MConversation conversation) {
        this.view = view;
        this.conversation = conversation;
    }

    public void onClick(View v) {
        if (Utility.isNetworkAvailable(view.homeScreen)) {
            conversation.isMute = false;
            OCChatListView.refreshAdapter(view);
            RequestUtility.sendUnmuteConversationRequest(((MModel) conversation).id, view.homeScreen, Cache.responseHandler);
        }
        // The dialog closes even when offline, and in that case the conversation stays muted.
        view.dialog.dismiss();
    }
}
