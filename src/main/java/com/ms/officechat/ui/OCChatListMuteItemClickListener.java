/*
 * Applies the mute option at the tapped position to the conversation fixed at construction, then
 * closes the chat list dialog.
 */
package com.ms.officechat.ui;

import android.view.View;
import android.widget.AdapterView;

import ms.imfusion.model.MConversation;

class OCChatListMuteItemClickListener implements AdapterView.OnItemClickListener {
    final OCChatListView view;
    final MConversation conversation;

    OCChatListMuteItemClickListener(OCChatListView view, MConversation conversation) {
        this.view = view;
        this.conversation = conversation;
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The same conversation is used for every tap, so each listener instance serves exactly
        // one conversation.
        view.handleMuteConversation(position, conversation);
        view.dialog.dismiss();
    }
}
