/*
 * Robolectric tests that drive AddInviteColleagueScreen against a local BackendServer on a port
 * the system picks, reaching the screen through the Intent that the launching screen starts and
 * then checking the server's state. Each test logs in through logIn, reaches the screen, and
 * passes the captured Intent to send, which types an address and taps the send button. The server
 * is stopped in each test's finally block, and stopRunning runs after every test.
 */
package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static com.ms.officechat.ui.OCNewHomeScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J19: invite a colleague to the domain from the More tab, and add a colleague to a group from its members list. */
@RunWith(RobolectricTestRunner.class)
public class AddInviteColleagueScreenTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /**
   * Fails at once unless the Intent targets AddInviteColleagueScreen, then builds and sets up that
   * activity with it; chip chooses between a chipped and a plainly typed address.
   */
  static AddInviteColleagueScreen send(Intent toScreen, String email, boolean chip) {
    assertEquals(AddInviteColleagueScreen.class.getName(), toScreen.getComponent().getClassName());
    AddInviteColleagueScreen screen = Robolectric.buildActivity(AddInviteColleagueScreen.class, toScreen).setup().get();
    android.widget.EditText to = screen.findViewById(R.id.to_edit_text);
    to.setText(email);
    // Puts the cursor after the typed address, so the appended space comes after it, as it would
    // when typing.
    to.setSelection(email.length());
    if (chip) to.append(" "); // typing a space after an address makes it a chip
    screen.findViewById(R.id.send_invite_btn).performClick();
    return screen;
  }

  @Test
  public void inviteFromTheMoreTab() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCNewHomeScreen home = logIn(server);
      home.tabHost.setCurrentTabByTag(OCNewHomeScreen.MORE_TAB);
      ListView more = await(() -> home.findViewById(R.id.options_list_id));
      // Stays -1 when no row's tag equals the invite label; if several rows match, the last one
      // wins.
      int row = -1;
      for (int k = 0; k < more.getAdapter().getCount(); k++)
        if (home.getString(R.string.invite_colleague_str).equals(String.valueOf(more.getAdapter().getView(k, null, more).getTag()))) row = k;
      // A fresh view for the matched row, clicked with that row as both position and id.
      View invite = more.getAdapter().getView(row, null, more);
      more.performItemClick(invite, row, row);
      send(shadowOf(home).getNextStartedActivity(), "cat@acme.test", true);
      // Polls until the server holds a user with that address, so the send may finish
      // asynchronously.
      assertNotNull("no invited user on the stand-in", await(() -> server.state().userByEmail("cat@acme.test")));
    } finally {
      server.stop();
    }
  }

  @Test
  public void addAColleagueToAGroupFromItsMembers() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      // The colleague exists on the server before login, with no membership in any conversation
      // yet.
      State.User cat = server.state().addUser("Cat Day", "cat@acme.test");
      OCNewHomeScreen home = logIn(server);
      rows(home, R.id.chat_list);
      // The test takes the first conversation as the team; the comment on the next line says the
      // team is the first chat.
      State.Conv team = server.state().convs.values().iterator().next();
      TeamMembersListScreen members = TeamMembersListScreenTest.open(home); // the team is the first chat
      members.findViewById(R.id.add_coworker_btn).performClick();
      Intent toAdd = shadowOf(members).getNextStartedActivity();
      AddInviteColleagueScreen add = send(toAdd, "cat@acme.test", false);
      assertEquals("M", await(() -> team.members.get(cat.id)));
      // The ternary turns a false check into null, which keeps await polling until the result code
      // is RESULT_OK.
      assertNotNull("add screen still open", await(() -> shadowOf(add).getResultCode() == android.app.Activity.RESULT_OK ? true : null));
      // Robolectric does not pass the finished screen's result back by itself, so it is handed to
      // the members list here.
      shadowOf(members).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent()); // back on the members list
      ListView list = members.findViewById(R.id.view_team_members_list);
      assertNotNull("Cat not listed", await(() -> list.getAdapter().getCount() == 3 ? true : null));
    } finally {
      server.stop();
    }
  }
}
