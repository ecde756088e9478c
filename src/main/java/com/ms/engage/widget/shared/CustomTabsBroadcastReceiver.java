/*
 * Copies the page URL, which arrives as the received intent's data string, to the clipboard as
 * plain text labelled "Link", then shows a short toast confirming it.
 */
package com.ms.engage.widget.shared;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ms.engage.R;

/** The "Copy link" menu item of a Custom Tab: copies the page's URL. */
public class CustomTabsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getDataString();
        // An intent without data copies nothing and shows no toast.
        if (url == null)
            return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service the toast is skipped too, so it appears only after a real
        // copy.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("Link", url));
            Toast.makeText(context, R.string.str_link_copied, Toast.LENGTH_SHORT).show();
        }
    }
}
