/*
 * Accepts clicks for a chat list view and takes no action on them.
 */
package com.ms.officechat.ui;

import android.view.View;

class OCChatListClickListener implements View.OnClickListener {
    OCChatListClickListener(OCChatListView view) {
    }

    public void onClick(View v) {
    }
}
