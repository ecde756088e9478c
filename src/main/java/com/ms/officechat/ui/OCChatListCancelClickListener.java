/*
 * Closes the chat list view's dialog when its cancel control is clicked, with no other effect.
 */
package com.ms.officechat.ui;

import android.view.View;

class OCChatListCancelClickListener implements View.OnClickListener {
    final OCChatListView view;

    OCChatListCancelClickListener(OCChatListView view) {
        this.view = view;
    }

    public void onClick(View v) {
        view.dialog.dismiss();
    }
}
