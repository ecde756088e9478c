package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.utils.Utility;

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
        String url = Utility.decodeTags(message.toString());
        url += url.contains("?") ? "&" : "?";
        url += "request_token=" + Engage.sessionId;
        Log.d(MessageListRecyclerView.TAG, "processLeftAvcView: " + url);
        Uri webpage = Uri.parse(url);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
        messageListView.context.startActivity(myIntent);
    }
}
