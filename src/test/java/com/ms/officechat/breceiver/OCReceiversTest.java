/*
 * Drives the app's boot and alarm receivers and its Firebase messaging service the way the system
 * would, then checks the started service, the posted notifications and the cache flags those
 * components change. The tests that need a backend start a BackendServer on a free port, log in
 * through OCServiceTest's helpers, and stop the server in a finally block. StartTest.await handles
 * asynchronous work: it idles the main looper and polls up to 300 times, 50 ms apart, which is
 * about 15 seconds, before giving up with null. Notification checks read the shadow
 * NotificationManager through notificationTexts.
 */
package com.ms.officechat.breceiver;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import backend.stub.BackendServer;
import backend.stub.Tls;
import com.google.firebase.messaging.RemoteMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.utils.Constants;
import com.ms.officechat.service.OCService;
import com.ms.officechat.service.OCServiceTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's boot and alarm receivers (J39) and the FCM service (J36), driven as the system drives them. */
@RunWith(RobolectricTestRunner.class)
public class OCReceiversTest {

  /**
   * The app's statics outlive a single Robolectric test, so after each test stopRunning destroys
   * the service, closes the screens, stops the push timers and socket, and clears the caches.
   */
  @After
  public void stopService() {
    stopRunning();
  }

  /** The texts of the notifications the app has posted. */
  static String notificationTexts() {
    // Each posted notification becomes one "title: text" line. StringBuilder appends a missing
    // extra as "null". Callers only use contains, so the order of the notifications does not
    // matter, and the same string doubles as the failure message.
    StringBuilder all = new StringBuilder();
    NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    for (Notification n : shadowOf(nm).getAllNotifications())
      all.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
    return all.toString();
  }

  @Test
  public void bootCompletedStartsTheService() {
    Application app = RuntimeEnvironment.getApplication();
    // The broadcast is implicit, so Robolectric hands it to the receivers the manifest registers
    // for this action. The idle call then runs the work those receivers posted to the main looper.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // This reads only the start request that the shadow application recorded. The test checks the
    // intent and does not check whether the service ran.
    Intent started = shadowOf(app).getNextStartedService();
    assertNotNull("no service started on boot", started);
    assertEquals(OCService.class.getName(), started.getComponent().getClassName());
    // The default is false, so a start that lacks the extra fails here.
    assertTrue(started.getBooleanExtra("deviceReboot", false));
  }

  @Test
  public void theAlarmPostsTheUnreadSummary() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The expected text below is built from this static count of 3, so the notification must
    // reflect the value set here.
    MAConversationCache.convUnreadCount = 3;
    // The intent is explicit and targets OCAlarmReceiver directly, the way an alarm's pending
    // intent reaches it.
    app.sendBroadcast(new Intent(app, OCAlarmReceiver.class));
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(notificationTexts(), notificationTexts().contains("You have 3 unread conversations."));
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The flag is forced to true first. That way the assertion after the delete intent proves the
    // receiver cleared it, rather than the flag simply never having been set.
    com.ms.engage.Cache.Cache.isChatNotificationVisible = true;
    // get(0) takes the first notification the alarm posted. The deleteIntent is the PendingIntent
    // the system sends on a swipe, and its broadcast runs when the looper is idled.
    shadowOf(nm).getAllNotifications().get(0).deleteIntent.send(); // the user swipes the summary away
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertFalse(com.ms.engage.Cache.Cache.isChatNotificationVisible); // NotificationReceiver
  }

  @Test
  public void aChatPushFromFirebaseShowsANotification() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      // Pausing and stopping the home screen puts the app in the background before the push
      // arrives.
      OCServiceTest.logInHome(server).pause().stop(); // the user is away from the app
      String team = server.state().convs.values().iterator().next().id;
      // This waits until the conversation list fetched after log in has placed the team
      // conversation in the cache, so the push names a known conversation.
      await(() -> MAConversationCache.getInstance().getConversationFromMaster(team)); // the chats were listed before
      Bundle data = new Bundle();
      data.putString("CI", team);
      data.putString("MI", "1797000000123");
      data.putString("UI", "102");
      data.putString("payload", "Bob Stone: Lunch at noon?");
      data.putString("UC", "1"); // the unread count
      // Building through Robolectric runs onCreate with a real context. onMessageReceived is then
      // called directly with a RemoteMessage built from the Bundle, as FCM would call it.
      OCFirebaseService fcm = Robolectric.buildService(OCFirebaseService.class).create().get();
      fcm.onMessageReceived(new RemoteMessage(data));
      // The lambda yields the texts only once they contain the message. A null result after the
      // wait therefore means nothing matching was posted.
      String shown = await(() -> notificationTexts().contains("Lunch at noon?") ? notificationTexts() : null);
      assertNotNull("no notification: " + notificationTexts(), shown);
    } finally {
      server.stop();
    }
  }

  /** With sound and vibration off in Ann's settings, a chat push that offers a reply comes silent. */
  @Test
  public void aChatPushKeepsSoundAndVibrationOff() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCServiceTest.logInHome(server).pause().stop();
      // commit writes synchronously, so both switches are saved before the push is handled.
      RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, 0).edit()
          .putBoolean("notify_play_sound", false).putBoolean("notify_vibrate", false).commit();
      String team = server.state().convs.values().iterator().next().id;
      await(() -> MAConversationCache.getInstance().getConversationFromMaster(team));
      Bundle data = new Bundle();
      data.putString("CI", team);
      data.putString("MI", "1797000000126");
      data.putString("UI", "102");
      data.putString("payload", "Bob Stone: Quiet lunch?");
      data.putString("UC", "1");
      // The message id differs from the other tests' ids, so this message counts as a new one.
      Robolectric.buildService(OCFirebaseService.class).create().get().onMessageReceived(new RemoteMessage(data));
      NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
      Notification shown = await(() -> {
        for (Notification n : shadowOf(nm).getAllNotifications())
          if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Quiet lunch?")) return n;
        return null;
      });
      assertNotNull("no notification: " + notificationTexts(), shown);
      assertNull(shown.sound);
      // The vibrate bit of defaults must be clear as well as sound being unset; either would make
      // the notification audible or felt.
      assertEquals(0, shown.defaults & Notification.DEFAULT_VIBRATE);
    } finally {
      server.stop();
    }
  }

  /** A picture notification's work for a message the chat no longer holds ends quietly. */
  @Test
  public void imageWorkForAMissingMessageEndsQuietly() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCServiceTest.logIn(server);
      String team = server.state().convs.values().iterator().next().id;
      assertNotNull(await(() -> MAConversationCache.getInstance().getConversationFromMaster(team)));
      // The message id is not in the conversation, so the work looks up a message the chat does
      // not hold.
      Intent work = new Intent().putExtra("conID", team).putExtra("engageMessage", "1797000000999");
      // onHandleWork runs synchronously on the test thread instead of being enqueued. The test
      // passes if it returns without throwing.
      Robolectric.buildService(ImageDownloadingService.class).create().get().onHandleWork(work); // threw before
    } finally {
      server.stop();
    }
  }

  /** J36: with Ann on her chats, a push for a new message of Bob (not yet on her device) shows a notification. */
  @Test
  public void aChatPushInTheForegroundShowsANotification() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      // logIn leaves the home screen resumed, so this push arrives while the app is in the
      // foreground.
      OCServiceTest.logIn(server);
      String team = server.state().convs.values().iterator().next().id;
      await(() -> MAConversationCache.getInstance().getConversationFromMaster(team)); // the chats were listed before
      Bundle data = new Bundle();
      data.putString("CI", team);
      data.putString("MI", "1797000000124");
      data.putString("UI", "102");
      data.putString("payload", "Bob Stone: Are you free?");
      // Here the unread count travels under collapse_key instead of UC.
      data.putString("collapse_key", "1"); // the unread count, as FCM delivers a collapse key
      Robolectric.buildService(OCFirebaseService.class).create().get().onMessageReceived(new RemoteMessage(data));
      assertNotNull("no notification: " + notificationTexts(), await(() -> notificationTexts().contains("Are you free?") ? true : null));
    } finally {
      server.stop();
    }
  }
}
