/*
 * Drives the new-chat flow against a local BackendServer: log in, open the chip screen from the
 * chats tab, tap colleague rows, press Next, then check the conversation the server recorded.
 * newChat, pick and next are shared helpers that each test calls in that order, and next is reused
 * on the group naming screen. Each test starts its own server on a free port with start(0) and
 * stops it in finally. The @After hook stops the app's running service, so no session carries over
 * between tests.
 */
package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.start;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new chat (J14): the chats tab's new chat button, colleagues picked as chips, then Next. */
@RunWith(RobolectricTestRunner.class)
public class OCConversationScreenTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** Opens the chip screen from the chats tab's new chat button. */
  static OCConversationScreen newChat(OCNewHomeScreen home) throws InterruptedException {
    await(() -> home.findViewById(R.id.new_chat_btn));
    // the screen lists the colleagues cached when it opens: the log in's colleagues answer is in first
    assertNotNull("no colleagues", await(() -> com.ms.engage.Cache.MAColleaguesCache.getInstance().getUsersExceptMeFromList(com.ms.engage.Cache.MAColleaguesCache.colleaguesList).size() > 0 ? true : null));
    home.findViewById(R.id.new_chat_btn).performClick();
    // The click only records the start intent in Robolectric. The screen is then built from that
    // intent by start, so the class check must come first.
    Intent open = await(() -> shadowOf(home).getNextStartedActivity());
    assertNotNull("new chat opened nothing", open);
    assertEquals(OCConversationScreen.class.getName(), open.getComponent().getClassName());
    return start(OCConversationScreen.class, open);
  }

  /** Taps the colleague row named so in the screen's list (a chip is added). */
  static void pick(Activity screen, String name) throws InterruptedException {
    ExpandableListView list = screen.findViewById(R.id.coworker_list);
    // Polls until the adapter exists and a child whose text contains name is found. Returning null
    // keeps await trying; a null result after the wait fails the assertion below with the row's
    // name.
    Boolean done = await(() -> {
      ExpandableListAdapter a = list.getExpandableListAdapter();
      if (a == null) return null;
      for (int g = 0; g < a.getGroupCount(); g++)
        for (int c = 0; c < a.getChildrenCount(g); c++)
          if (String.valueOf(a.getChild(g, c)).contains(name)) {
            // The group is expanded first because getFlatListPosition only maps children of
            // expanded groups. For a collapsed group the packed position would not resolve to the
            // row.
            list.expandGroup(g);
            // Because the match uses contains, a short name also matches a longer one; only the
            // first match, in group-then-child order, is clicked.
            shadowOf(list).performItemClick(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
            return true;
          }
      return null;
    });
    assertNotNull("no row " + name, done);
  }

  /**
   * Taps the action button and returns the first started intent that names a component. If none
   * arrives during the wait, the result is null.
   */
  static Intent next(Activity screen) throws InterruptedException {
    screen.findViewById(R.id.action_btn).performClick();
    return await(() -> { // the next screen (an implicit intent the screen may send first is not one)
      Intent i = shadowOf(screen).getNextStartedActivity();
      while (i != null && i.getComponent() == null) i = shadowOf(screen).getNextStartedActivity();
      return i;
    });
  }

  @Test
  public void oneToOneChatWithBob() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCConversationScreen screen = newChat(logIn(server));
      pick(screen, "Bob");
      Intent compose = next(screen);
      assertNotNull("Next opened nothing", compose);
      assertEquals(ComposeScreen.class.getName(), compose.getComponent().getClassName());
      // Server state is read under its own lock, since the server's threads write the same object.
      State st = server.state();
      synchronized (st) {
        State.Conv c = st.convs.get(compose.getStringExtra("conv_id"));
        assertNotNull("no conversation on the stand-in", c);
        // A one-to-one chat is not a group, and it holds both id 101 (the logged-in user) and id
        // 102 (the one picked).
        assertTrue(!c.group && c.members.containsKey(101) && c.members.containsKey(102));
      }
    } finally {
      server.stop();
    }
  }

  @Test
  public void groupChatWithBobAndCat() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      // The third user is added before log in, so the colleagues answer already lists them. The
      // lock matches how the server's threads change state.
      synchronized (server.state()) { server.state().addUser("Cat Reed", "cat@acme.test"); }
      OCConversationScreen screen = newChat(logIn(server));
      pick(screen, "Bob");
      pick(screen, "Cat");
      Intent naming = next(screen);
      assertNotNull("Next opened nothing", naming);
      // Two picks make a group, so Next opens the naming screen instead of going straight to
      // compose.
      assertEquals(NameConvScreen.class.getName(), naming.getComponent().getClassName());
      NameConvScreen name = start(NameConvScreen.class, naming);
      ((EditText) name.findViewById(R.id.edit_name_txt)).setText("Design");
      Intent compose = next(name);
      assertNotNull("the group was not opened", compose);
      assertEquals(ComposeScreen.class.getName(), compose.getComponent().getClassName());
      State st = server.state();
      synchronized (st) {
        State.Conv c = st.convs.get(compose.getStringExtra("conv_id"));
        assertNotNull("no group on the stand-in", c);
        // Three members means the user plus the two colleagues picked.
        assertTrue(c.group && "Design".equals(c.name) && c.members.size() == 3);
      }
    } finally {
      server.stop();
    }
  }
}
