/*
 * Opens a message's link in a viewer when it is clicked. The message text is decoded, and links to
 * the app's own host get the session token added as a query parameter. The result is launched as
 * ACTION_VIEW through the message list's context.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;

class OpenLinkClickListener implements View.OnClickListener {

    final EngageMMessage message;
    final MessageListRecyclerView messageListView;

    OpenLinkClickListener(MessageListRecyclerView messageListView, EngageMMessage message) {
        super();
        this.messageListView = messageListView;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        String link = Utility.decodeTags(message.toString());
        String url = link;
        // The session token goes only to the app's own host, never to a link's outside host.
        if (LinkifyWithMangoApps.isEngageHost(link)) {
            url += url.contains("?") ? "&" : "?";
            url += "request_token=" + Engage.sessionId;
        }
        // Only the decoded link is logged, without the added token.
        Log.d(MessageListRecyclerView.TAG, "processLeftAvcView: " + link);
        Uri webpage = Uri.parse(url);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
        messageListView.context.startActivity(myIntent);
    }
}
