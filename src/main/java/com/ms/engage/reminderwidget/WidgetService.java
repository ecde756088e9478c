package com.ms.engage.reminderwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/** Feeds the reminder widget's list its rows. */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListProvider(getApplicationContext(), intent);
    }
}
