package com.ms.engage.reminderwidget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens what a tapped reminder row points at: a feed in the app (through its launcher, as a notification
 * does), or else its link. It shows nothing itself.
 */
public class ReminderRowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        open(getIntent());
        finish();
    }

    private void open(Intent row) {
        String feedId = row.getStringExtra(WidgetProvider.REMINDER_SOURCE_FEED_ID);
        if (feedId == null || feedId.isEmpty())
            feedId = row.getStringExtra(WidgetProvider.REMINDER_SOURCE_ID);
        String link = row.getStringExtra(WidgetProvider.REMINDER_MLINK);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null && feedId != null && !feedId.isEmpty()) {
            launch.putExtra("FROM_NOTIFICATION", true);
            launch.putExtra("feedId", feedId);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launch);
        } else if (link != null && !link.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (launch != null) {
            startActivity(launch);
        }
    }
}
