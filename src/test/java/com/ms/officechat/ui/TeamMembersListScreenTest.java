/*
 * Tests a group's member list, reached from the first chat's drawer Members row, against a local
 * BackendServer that each test starts and stops itself in a finally block. open follows the drawer
 * row to its intent and builds TeamMembersListScreen from it. act finds a member's row by user id,
 * taps it and picks an action in the dialog it opens by the string id each option view carries as
 * its tag. Changes are checked in the server's conversation state, and the screen by its row
 * count.
 */
package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.ComposeScreenTest.openFirstChat;
import static com.ms.officechat.ui.ComposeScreenTest.tapDrawerRow;
import static com.ms.officechat.ui.OCChatListViewTest.shownDialog;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static com.ms.officechat.ui.OCNewHomeScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.officechat.R;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J18: a group's members, opened from the chat's drawer row Members; make Bob an admin, then remove him. */
@RunWith(RobolectricTestRunner.class)
public class TeamMembersListScreenTest {

  /**
   * Only stops the app's running parts; each test stops its own server in finally.
   */
  @After
  public void stopService() {
    stopRunning();
  }

  static TeamMembersListScreen open(OCNewHomeScreen home) throws InterruptedException {
    // openFirstChat opens the first chat from home, and tapDrawerRow taps its Members row and
    // returns the intent that row started.
    Intent i = tapDrawerRow(openFirstChat(home), R.string.members_str);
    assertEquals(TeamMembersListScreen.class.getName(), i.getComponent().getClassName());
    return Robolectric.buildActivity(TeamMembersListScreen.class, i).setup().get();
  }

  /** Taps the member's row, then the action labelled with the string id, in the dialog it opens. */
  static void act(ListView members, String userId, int action) throws InterruptedException {
    // Keeps the last row whose member's user id matches userId; stays -1 if none does.
    int row = -1;
    for (int k = 0; k < members.getAdapter().getCount(); k++)
      if (userId.equals(((MModel) ((MMember) members.getAdapter().getItem(k)).user).id)) row = k;
    members.performItemClick(members.getAdapter().getView(row, null, members), row, row);
    // The row tap is expected to show a dialog of member actions.
    Dialog d = shownDialog(null);
    assertNotNull("no member actions", d);
    ListView options = d.findViewById(R.id.more_option_list);
    for (int k = 0; k < options.getAdapter().getCount(); k++) {
      android.view.View v = options.getAdapter().getView(k, null, options);
      // Option views carry their label's string id as an Integer tag, so the boxed action id is
      // compared with it.
      if (Integer.valueOf(action).equals(v.getTag())) { options.performItemClick(v, k, k); return; }
    }
    throw new AssertionError("action not offered");
  }

  @Test
  public void makeAdminThenRemoveMember() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      // The first seeded conversation; its members map is keyed by user id and is read again as
      // the app changes it.
      State.Conv team = server.state().convs.values().iterator().next();
      TeamMembersListScreen screen = open(logIn(server));
      // Two seeded members are listed before any action.
      assertEquals(2, rows(screen, R.id.view_team_members_list));
      ListView members = screen.findViewById(R.id.view_team_members_list);

      act(members, "102", R.string.str_make_admin);
      // Polls until the server records the role "A" for user 102 after make-admin.
      assertEquals("A", await(() -> "A".equals(team.members.get(102)) ? "A" : null));

      act(members, "102", R.string.remove_member_project_str);
      // Polls until 102 is gone from the server's members map; the supplier gives null while it
      // remains.
      assertTrue("Bob still a member", await(() -> team.members.containsKey(102) ? null : true));
      // The screen's adapter must drop the removed member too, leaving one row.
      assertEquals(1, (int) await(() -> members.getAdapter().getCount() == 1 ? 1 : null));
    } finally {
      server.stop();
    }
  }

  /** A leave push (subtype 12) for a conversation this device does not hold comes without one: the list stays open. */
  @Test
  public void leavePushWithoutConversationKeepsList() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      TeamMembersListScreen screen = open(logIn(server));
      // A message from user 102 for conversation 9001, which this device does not hold.
      EngageMMessage udc = new EngageMMessage("102", "9001", "Bob deleted a group".getBytes(), (byte) 1, (byte) -1, 9001L, "Bob");
      udc.subType = 12;
      // Delivered straight to the screen's gotIM handler, then the main looper runs what the
      // handler posted.
      screen.gotIM(udc);
      shadowOf(Looper.getMainLooper()).idle();
      // The screen must stay open and keep both member rows.
      assertFalse(screen.isFinishing());
      assertEquals(2, rows(screen, R.id.view_team_members_list));
    } finally {
      server.stop();
    }
  }
}
