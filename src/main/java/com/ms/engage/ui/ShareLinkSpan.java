/*
 * Clickable text span on the share screen that opens FeedDetailsView. It passes the screen's
 * current team name as the feed id, along with flags for a read-only direct-message view opened
 * from a link.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

class ShareLinkSpan extends ClickableSpan {
    final ShareScreen screen;

    ShareLinkSpan(ShareScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(@NonNull View widget) {

        if (screen.currentTeamName != null) {
            Intent intent = new Intent((Context) screen.activityRef.get(), FeedDetailsView.class);
            intent.putExtra("feedId", screen.currentTeamName);
            intent.putExtra("FROM_LINK", true);
            intent.putExtra("dm_hint", true);
            intent.putExtra("fromReadOnlyDMView", true);
            // Records on the screen that an activity was started. Nothing at all happens while
            // currentTeamName is null.
            screen.isActivityPerformed = true;
            screen.startActivity(intent);
        }
    }
}
