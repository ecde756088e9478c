package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.ComposeScreenTest.historyOf;
import static com.ms.officechat.ui.OCConversationScreenTest.pick;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing (J21, J22): text shared into the app from another app goes to a colleague as a chat message. */
@RunWith(RobolectricTestRunner.class)
public class OCColleagueListForShareTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** Picks the colleague in the share list, taps Share, and waits until Bob's history from the stand-in holds the text. */
  static String shareTo(OCColleagueListForShare list, BackendServer server, String name, String text) throws InterruptedException {
    pick(list, name);
    list.findViewById(R.id.drawer_txt).performClick();
    return await(() -> {
      State st = server.state();
      String conv;
      synchronized (st) { conv = st.chatOf(101, 102).id; }
      try { String h = historyOf(server, "bob@acme.test", conv); return h.contains(text) ? h : null; }
      catch (Exception e) { throw new AssertionError(e); }
    });
  }

  @Test
  public void textSharedFromAnotherAppReachesBob() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      logIn(server);
      Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see https://acme.test/plan");
      send.setClassName("com.ms.officechat", DummyActivityForShare.class.getName());
      Activity dummy = Robolectric.buildActivity(DummyActivityForShare.class, send).setup().get();
      Intent toList = shadowOf(dummy).getNextStartedActivity();
      assertEquals(OCColleagueListForShare.class.getName(), toList.getComponent().getClassName());
      OCColleagueListForShare list = Robolectric.buildActivity(OCColleagueListForShare.class, toList).setup().get();
      assertNotNull("Bob did not get the shared text", shareTo(list, server, "Bob", "see https://acme.test/plan"));
    } finally {
      server.stop();
    }
  }
}
