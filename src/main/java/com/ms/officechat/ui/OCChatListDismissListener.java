/*
 * Dismiss listener for a chat list view dialog. Its onDismiss has an empty body.
 */
package com.ms.officechat.ui;

import android.content.DialogInterface;

class OCChatListDismissListener implements DialogInterface.OnDismissListener {
    OCChatListDismissListener(OCChatListView view) {
    }

    public void onDismiss(DialogInterface dialog) {
    }
}
