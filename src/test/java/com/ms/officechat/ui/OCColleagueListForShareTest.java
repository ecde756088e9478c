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
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sharing (J21, J22): a message forwarded inside the app, or text shared from another app, goes to a colleague. */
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
      synchronized (server.state()) { server.state().chatOf(101, 102); } // Ann and Bob chatted before (app statics outlive a test)
      logIn(server);
      await(() -> com.ms.engage.Cache.Cache.isPushSubscribedSuccessfully ? true : null); // the share goes out on Ann's socket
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

  /** J21: Ann long-presses her message in the team chat, taps Forward and sends it to Bob. */
  @Test
  @Config(qualifiers = "w640dp-h480dp") // a screen wide enough for Forward in the selection bar (not in its overflow)
  public void annForwardsHerTeamMessageToBob() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      State st = server.state();
      State.Conv team = st.convs.values().iterator().next();
      synchronized (st) { st.addMsg(team, 101, "minutes of Monday"); st.chatOf(101, 102); }
      ComposeScreen chat = ComposeScreenTest.openChat(logIn(server), team.id);
      RecyclerView list = chat.findViewById(R.id.chat_messages_list);
      await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null);
      list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 320, 400); // the host's frame: Robolectric draws no frames by itself
      list.getChildAt(0).performLongClick();
      View forward = await(() -> chat.getWindow().getDecorView().findViewById(R.id.item_forward));
      android.view.ViewGroup bar = chat.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_mode_bar);
      assertNotNull("no Forward in the selection bar", forward);
      forward.performClick();
      Intent toList = shadowOf(chat).getNextStartedActivityForResult().intent;
      assertEquals(OCColleagueListForShare.class.getName(), toList.getComponent().getClassName());
      OCColleagueListForShare share = Robolectric.buildActivity(OCColleagueListForShare.class, toList).setup().get();
      assertNotNull("Bob did not get the forwarded message", shareTo(share, server, "Bob", "minutes of Monday"));
    } finally {
      server.stop();
    }
  }
}
