/*
 * Opens the acknowledged message's stored link with whatever app views that URI, started from the
 * members list screen.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class LinkClickListener implements View.OnClickListener {
    final MessageAckMembersList list;

    LinkClickListener(MessageAckMembersList list) {
        this.list = list;
    }

    public void onClick(View v) {
        String url = list.ackMessage.mLink;
        list.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
