/*
 * Click handler whose type picks which code runs and how the two stored objects are cast, so first
 * and second must match the chosen type or the casts throw ClassCastException. Types 0 to 3 and
 * the default forward to static screen handlers together with the clicked view. Type 4 opens a
 * message's text as a URI through an ACTION_VIEW intent.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.ArrayList;

import ms.imfusion.model.MMessage;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int type;
    public final Object first;
    public final Object second;

    public MultiActionClickListener(Object first, Object second, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                FeedDetailsView.onDialogViewClick((FeedDetailsView) this.first, (Dialog) this.second, view);
                return;
            case 1:
                FeedDetailsView.onEditTextViewClick((FeedDetailsView) this.first, (EditText) this.second, view);
                return;
            case 2:
                FeedsListRecyclerAdapter.openGif((FeedsListRecyclerAdapter) this.first, (ArrayList) this.second, view);
                return;
            case 3:
                MediaGalleryListActivity.showLinkGeneratorDialog((MediaGalleryListActivity) this.first, (AlertDialog) this.second, view);
                return;
            case 4:
                MessageListRecyclerView messageList = (MessageListRecyclerView) this.first;
                MMessage message = (EngageMMessage) this.second;
                int timerCounter = MessageListRecyclerView.timerCounter;
                messageList.getClass();
                // The message text is first decoded with Utility.decodeTags. The token is appended
                // after "&" when the text already contains "?" and after "?" otherwise, so the
                // query stays well formed.
                String decoded = Utility.decodeTags(message.toString());
                // The session token goes only to the app's own host, never to a link's outside host.
                String urlWithToken = MAWebView.isEngageHost(decoded) ? decoded + (decoded.contains("?") ? "&" : "?") + "request_token=" + Engage.sessionId : decoded;
                Log.d(MessageListRecyclerView.TAG, "processLeftAvcView: " + decoded);
                Uri uri = Uri.parse(urlWithToken);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // If no app can open the URI, startActivity throws ActivityNotFoundException and a
                // toast is shown in place of a crash.
                try {
                    messageList.context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Context context = messageList.context;
                    MAToast.makeText(context, context.getString(R.string.url_app_not_available), Toast.LENGTH_SHORT);
                }
                return;
            // Any type outside 0 to 4 is treated as the ShareScreen visibility change.
            default:
                ShareScreen.applyVisibilityChange((ShareScreen) this.first, (AlertDialog) this.second, view);
        }
    }
}
