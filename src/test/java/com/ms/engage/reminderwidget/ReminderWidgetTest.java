package com.ms.engage.reminderwidget;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import backend.stub.BackendServer;
import com.ms.engage.R;
import com.ms.officechat.ui.OCNewHomeScreenTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The reminders widget: after log in it fetches the user's reminders (api/v2/reminders.json) and lists them. */
@RunWith(RobolectricTestRunner.class)
public class ReminderWidgetTest {

  @After
  public void stopService() {
    stopRunning();
  }

  @Test
  public void afterLogInTheWidgetListsAnnsReminders() throws Exception {
    // The server is stopped in the finally block below, so a failed assertion cannot leave it
    // running for the next test.
    BackendServer server = standIn();
    try {
      OCNewHomeScreenTest.logIn(server);
      Context app = RuntimeEnvironment.getApplication();
      ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
      // a refresh names no widget (INVALID_APPWIDGET_ID), which a device ignores and Robolectric's manager needs bound
      widgets.bindAppWidgetId(AppWidgetManager.INVALID_APPWIDGET_ID, new ComponentName(app, WidgetProvider.class));
      // The returned id is what getViewFor takes below to read this widget's current RemoteViews.
      int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
      // placing it updates it ("Last synced"); its refresh shows the spinner and enqueues the fetch (409), run here
      // as the system runs the job
      shadowOf(Looper.getMainLooper()).idle();
      // Checked before the fetch runs, so the later GONE check shows that the fetch, not the
      // placement, hid the spinner.
      assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.progress_large).getVisibility());
      // The intent carries the same invalid id the refresh uses, because no specific widget asked
      // for the fetch.
      Robolectric.buildService(ReminderWidgetFetchJobIntentService.class).create().get()
          .onHandleWork(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
      // The factory is built from an empty intent and re-reads its rows on each onDataSetChanged
      // call.
      RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class).create().get().onGetViewFactory(new Intent());
      // The lambda returns null until there are exactly two rows and the spinner is GONE, so a
      // null from await fails with the message here.
      assertNotNull("spinner kept or no reminders listed", await(() -> {
        // Called on each try so the factory picks up whatever the fetch has stored by then.
        rows.onDataSetChanged();
        return rows.getCount() == 2 && widgets.getViewFor(id).findViewById(R.id.progress_large).getVisibility() == View.GONE ? rows : null;
      }));
      // getViewAt gives RemoteViews; applying them to the application context with no parent
      // inflates a real view whose heading can be read.
      View first = rows.getViewAt(0).apply(app, null);
      assertEquals("Send the weekly report", ((TextView) first.findViewById(R.id.remheading)).getText().toString());
    } finally {
      server.stop();
    }
  }

  @Test
  public void theFetchLeavesTheAppsOtherNotifications() throws Exception {
    BackendServer server = standIn();
    try {
      OCNewHomeScreenTest.logIn(server);
      Context app = RuntimeEnvironment.getApplication();
      NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      // Id 7 on the "chat" channel is the notification the fetch must leave alone; a channel id in
      // the builder needs API 26 or later.
      notifications.notify(7, new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.stat_notify_chat).setContentText("New message").build());
      // Bound for the same reason as in the first test, although no widget is placed here.
      shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(AppWidgetManager.INVALID_APPWIDGET_ID, new ComponentName(app, WidgetProvider.class));
      Robolectric.buildService(ReminderWidgetFetchJobIntentService.class).create().get()
          .onHandleWork(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
      // With no widget placed, the test polls the service's static listItemList instead, and
      // returns app only as a non-null marker.
      assertNotNull("no reminders listed", await(() -> ReminderWidgetFetchJobIntentService.listItemList.size() == 2 ? app : null));
      // getNotification returns null once id 7 has been cancelled, so this fails if the fetch
      // cleared the app's notifications.
      assertNotNull(shadowOf(notifications).getNotification(7));
    } finally {
      server.stop();
    }
  }
}
