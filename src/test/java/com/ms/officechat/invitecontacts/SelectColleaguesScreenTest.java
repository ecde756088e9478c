package com.ms.officechat.invitecontacts;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.officechat.R;
import com.ms.officechat.ui.AddInviteColleagueScreen;
import com.ms.officechat.ui.ComposeScreen;
import com.ms.officechat.ui.OCNewHomeScreen;
import com.ms.officechat.ui.TeamMembersListScreen;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pick colleagues (issue 14): adding to a team, the picker lists the domain's colleagues and hands back the one ticked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class SelectColleaguesScreenTest {

  @After
  public void stopService() {
    stopRunning();
  }

  private static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
    Intent i = await(() -> shadowOf(from).getNextStartedActivity());
    assertEquals(screen.getName(), i.getComponent().getClassName());
    return open(screen, i);
  }

  @Test
  public void colleaguePickedForTheTeam() throws Exception {
    BackendServer server = standIn();
    try {
      State.User cat = server.state().addUser("Cat Day", "cat@acme.test");
      OCNewHomeScreen home = logIn(server);
      ListView chats = await(() -> {
        ListView l = home.findViewById(R.id.chat_list);
        return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
      });
      shadowOf(chats).performItemClick(0); // the domain's team
      ComposeScreen chat = next(home, ComposeScreen.class);
      chat.findViewById(R.id.drawer_btn).performClick();
      ListView options = chat.findViewById(R.id.options_list_id);
      for (int k = 0; k < options.getAdapter().getCount(); k++) {
        View row = options.getAdapter().getView(k, null, options);
        if (chat.getString(R.string.members_str).equals(String.valueOf(row.getTag()))) options.performItemClick(row, k, k);
      }
      TeamMembersListScreen members = next(chat, TeamMembersListScreen.class);
      members.findViewById(R.id.add_coworker_btn).performClick();
      AddInviteColleagueScreen add = next(members, AddInviteColleagueScreen.class);
      add.findViewById(R.id.addColleague).performClick();
      OCSelectColleaguesScreen pick = next(add, OCSelectColleaguesScreen.class);

      ListView list = await(() -> {
        ListView l = pick.findViewById(R.id.colleagues_list);
        return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
      });
      assertNotNull("no colleagues to pick", list);
      int row = -1;
      for (int k = 0; k < list.getAdapter().getCount(); k++)
        if (list.getAdapter().getItem(k) instanceof com.ms.engage.Cache.EngageUser
            && String.valueOf(cat.id).equals(((com.ms.engage.Cache.EngageUser) list.getAdapter().getItem(k)).id)) row = k;
      assertNotNull("Cat not offered", row < 0 ? null : row);
      list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
      pick.getWindow().getDecorView().findViewWithTag(com.ms.engage.R.drawable.done).performClick(); // Done
      assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
      ArrayList<String> ids = shadowOf(pick).getResultIntent().getStringArrayListExtra("data");
      assertEquals(java.util.List.of(String.valueOf(cat.id)), ids);
    } finally {
      server.stop();
    }
  }
}
