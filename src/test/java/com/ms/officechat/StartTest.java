package com.ms.officechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.engage.utils.Constants;
import com.ms.officechat.service.OCService;
import com.ms.officechat.ui.LoginScreen;
import com.ms.officechat.ui.OCNewHomeScreen;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The start: launcher to login screen on a fresh install, and log in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  private static ServiceController<OCService> running;

  /** The app's statics outlive a test in Robolectric: the host stops the service, so that the next test starts its own. */
  @After
  public void stopService() {
    stopRunning();
  }

  /** The screens the tests start through start(); stopRunning ends them, as the end of the process ends its screens. */
  private static final java.util.List<ActivityController<? extends Activity>> screens = new java.util.ArrayList<>();

  /** Starts the screen as the host does (created, started, resumed, shown); stopRunning destroys it. */
  public static <T extends Activity> T start(Class<T> screen, Intent intent) {
    ActivityController<T> screenCtl = Robolectric.buildActivity(screen, intent).setup();
    screens.add(screenCtl);
    return screenCtl.get();
  }

  /** Leaves a screen that start() started, as a back press does: the host pauses, stops and destroys it. */
  public static void leave(Activity screen) {
    for (ActivityController<? extends Activity> c : new java.util.ArrayList<>(screens))
      if (c.get() == screen) {
        screen.onBackPressed();
        c.pause().stop().destroy();
        screens.remove(c);
      }
  }

  public static void stopRunning() {
    shadowOf(Looper.getMainLooper()).idle(); // what the app's threads posted runs now, while its screens are there
    if (running != null) running.destroy(); // the looper runs what is due, while the screens are there
    running = null;
    // then the screens, newest first: no frame or layout pass of this test's screens may run in the next test
    java.util.List<ActivityController<? extends Activity>> ending = new java.util.ArrayList<>(screens);
    screens.clear();
    for (int i = ending.size() - 1; i >= 0; i--) ending.get(i).close();
    // the service's timers outlive it; the screens' onStop has just scheduled the background job (the app is minimized),
    // whose refresh would reconnect the socket to this test's stand-in, as PushListener's instance, in the next test
    if (com.ms.engage.communication.PushService.getPushService() != null) {
      com.ms.engage.communication.PushService.getPushService().stopBackgroundJob();
      com.ms.engage.communication.PushService.getPushService().stopUnreadConvPollStatusChecking();
    }
    // the process ends with the service: its socket and subscription go too
    if (com.ms.engage.communication.PushListener.getInstance() != null)
      com.ms.engage.communication.PushListener.getInstance().closeSocketConnection();
    com.ms.engage.Cache.Cache.isPushSubscribedSuccessfully = false;
    com.ms.engage.Cache.Cache.isHTTPFallback = false;
    // and the process's memory: the caches of one test's stand-in must not meet the next one's ids
    com.ms.officechat.util.OCUtility.clearCache();
    com.ms.engage.Cache.FeedsCache.viewedFeeds.clear(); // FeedDetailsView marks a feed read once per id
    com.ms.engage.Cache.MAConversationCache.getInstance().clearConversationCacheData();
  }

  /** Launches OfficeChat as the launcher does, lets the host run the service it starts, returns the screen it opens. */
  public static Intent launch() throws InterruptedException {
    Activity splash = start(OfficeChat.class, null);
    Intent service; // the libraries may start services of their own first
    do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    while (service != null && (service.getComponent() == null || !OCService.class.getName().equals(service.getComponent().getClassName())));
    if (service != null) // not yet running in this process
      running = Robolectric.buildService(OCService.class, service).create().startCommand(0, 1);
    return await(() -> shadowOf(splash).getNextStartedActivity());
  }

  public static <T> T await(Supplier<T> what) throws InterruptedException {
    for (int i = 0; i < 300; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      T t = what.get();
      if (t != null) return t;
      Thread.sleep(50);
    }
    return null;
  }

  @Test
  public void freshInstallShowsLoginScreen() throws Exception {
    Intent next = launch();
    assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
    Activity login = start(LoginScreen.class, next);
    assertNotNull(login.findViewById(R.id.userid_edit));
  }

  @Test
  public void logInAgainstTheStandIn() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      LoginScreen login = start(LoginScreen.class, launch());
      ((TextView) login.findViewById(R.id.userid_edit)).setText("ann@acme.test");
      ((TextView) login.findViewById(R.id.domain_edit)).setText("127.0.0.1:" + server.port());

      ((TextView) login.findViewById(R.id.pwd_edit)).setText("wrong-pass");
      login.findViewById(R.id.login_btn).performClick();
      Dialog error = await(() -> {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? d : null; // not the progress dialog
      });
      assertNotNull("no error shown", error);
      assertEquals("Invalid email or password.",
          ((TextView) error.findViewById(android.R.id.message)).getText().toString());
      error.dismiss();
      SharedPreferences prefs = login.getSharedPreferences(Constants.PULSE_PREF, 0);
      assertTrue(prefs.getBoolean("last_logged_in", true));

      ((TextView) login.findViewById(R.id.pwd_edit)).setText("ann-pass-1");
      login.findViewById(R.id.login_btn).performClick();
      Intent next = await(() -> shadowOf(login).getNextStartedActivity());
      assertNotNull("no next screen", next);
      assertEquals(OCNewHomeScreen.class.getName(), next.getComponent().getClassName());
      assertFalse(prefs.getBoolean("last_logged_in", true));
      assertFalse(prefs.getString("session_id", "").isEmpty());
    } finally {
      server.stop();
    }
  }
}
