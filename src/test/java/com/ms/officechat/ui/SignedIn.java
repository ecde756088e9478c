package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.officechat.StartTest;
import com.ms.engage.Cache.Project;
import com.ms.officechat.R;

/** For tests of the library's screens: the stand-in, Ann logged in on it, her team's id, a screen opened by its starter's intent. */
public final class SignedIn {

  public static BackendServer standIn() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    return server;
  }

  /** Logs Ann in as the home screen test does and returns the id of the team the teams tab lists. */
  public static String annsTeam(BackendServer server) throws InterruptedException {
    OCNewHomeScreen home = OCNewHomeScreenTest.logIn(server);
    home.tabHost.setCurrentTabByTag(OCNewHomeScreen.TEAMS_TAB);
    Project team = await(() -> {
      ListView list = home.findViewById(R.id.colleagues_list);
      if (list == null || list.getAdapter() == null) return null;
      for (int i = 0; i < list.getAdapter().getCount(); i++)
        if (list.getAdapter().getItem(i) instanceof Project) return (Project) list.getAdapter().getItem(i);
      return null;
    });
    return team.id;
  }

  /** Starts the screen with the intent its starter builds and lets the main looper run what it posts. */
  public static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
    T activity = StartTest.start(screen, intent);
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    return activity;
  }

  /** The screen is up with its own layout: not closing, and a view its code looks up is there. */
  public static void assertUp(Activity screen, int viewId) {
    org.junit.Assert.assertFalse(screen.getClass().getSimpleName() + " closed", screen.isFinishing());
    org.junit.Assert.assertNotNull(screen.getClass().getSimpleName() + " lacks its view", screen.findViewById(viewId));
  }
}
