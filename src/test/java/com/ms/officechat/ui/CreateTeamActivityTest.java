/*
 * Runs the team-creation flow under Robolectric against a local BackendServer. It goes from the
 * Teams tab's first row to CreateTeamActivity, then to the OCConversationScreen colleague picker,
 * then checks the new conversation in the server's state and the refreshed Teams list. Robolectric
 * records activity starts instead of running them, so after each hop the test reads the next
 * started Intent from the current activity's shadow and builds that activity by hand. The pick
 * helper finds a colleague by model name by walking the picker's groups and children.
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.officechat.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16: create a team from the Teams tab's "create new team" row, name it, pick its members, and see it in the Teams tab. */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamActivityTest {

  /**
   * Runs after every test, whether it passed or failed.
   */
  @After
  public void stopService() {
    stopRunning();
  }

  /** Taps the child row of the picker whose model prints as name. */
  static void pick(ExpandableListView list, String name) throws InterruptedException {
    // The lambda returns null while no child matches, so the assertion fails with the missing
    // name. A match is clicked once and ends the search.
    assertNotNull(name + " not offered", await(() -> {
      ExpandableListAdapter a = list.getExpandableListAdapter();
      // Groups and children are scanned in order, and the first child whose getName equals name
      // wins. A name listed under two groups is tapped only under the first. Null children are
      // skipped before the cast.
      for (int g = 0; g < a.getGroupCount(); g++)
        for (int c = 0; c < a.getChildrenCount(g); c++)
          if (a.getChild(g, c) != null && name.equals(((ms.imfusion.model.MModel) a.getChild(g, c)).getName())) {
            // performItemClick needs a flat position, so the group and child pair is packed and
            // then converted. For example, with groups 0 and 1 expanded and two children under
            // group 0, child 0 of group 1 is at flat position 4: header 0, children 1 and 2,
            // header 3, then the child.
            int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
            list.performItemClick(null, flat, a.getChildId(g, c));
            return true;
          }
      return null;
    }));
  }

  @Test
  public void createATeamFromTheTeamsTab() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      // The extra user is added before the log in, so the colleagues the app fetches at log in
      // include this user.
      server.state().addUser("Cat Day", "cat@acme.test");
      OCNewHomeScreen home = logIn(server);
      home.tabHost.setCurrentTabByTag(OCNewHomeScreen.TEAMS_TAB);
      // The row count before creating, so the last check can expect exactly one more row.
      int before = rows(home, R.id.colleagues_list);
      ListView teams = home.findViewById(R.id.colleagues_list);
      // Row 0's view is built from the adapter because nothing is laid out.
      teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, teams.getAdapter().getItemId(0)); // "create new team"

      // The tap only records the start on the home screen's shadow, and the Intent is read from
      // there.
      Intent toCreate = shadowOf(home).getNextStartedActivity();
      assertEquals(CreateTeamActivity.class.getName(), toCreate.getComponent().getClassName());
      CreateTeamActivity create = Robolectric.buildActivity(CreateTeamActivity.class, toCreate).setup().get();
      ((TextView) create.findViewById(R.id.edit_name_txt)).setText("Design");
      // Tapping Next records the picker's start on the create screen's shadow, which is read after
      // the cache wait below.
      create.findViewById(R.id.action_btn).performClick(); // Next

      // the picker lists the colleagues cached when it opens: the log in's colleagues answer is in first
      assertNotNull("no colleagues", await(() -> com.ms.engage.Cache.MAColleaguesCache.getInstance().getUsersExceptMeFromList(com.ms.engage.Cache.MAColleaguesCache.colleaguesList).size() > 1 ? true : null));
      Intent toPick = shadowOf(create).getNextStartedActivity();
      assertEquals(OCConversationScreen.class.getName(), toPick.getComponent().getClassName());
      OCConversationScreen picker = Robolectric.buildActivity(OCConversationScreen.class, toPick).setup().get();
      // The lambda returns the list only once it has an adapter with at least one group.
      ExpandableListView list = await(() -> {
        ExpandableListView l = picker.findViewById(R.id.coworker_list);
        return l.getExpandableListAdapter() != null && l.getExpandableListAdapter().getGroupCount() > 0 ? l : null;
      });
      assertNotNull("no colleagues to pick", list);
      // The two picked colleagues and the creator make the three members checked below.
      pick(list, "Bob Stone");
      pick(list, "Cat Day");
      picker.findViewById(R.id.action_btn).performClick(); // Create

      // Scans the server's conversations and returns null until one named Design appears.
      State.Conv design = await(() -> {
        for (State.Conv c : server.state().convs.values()) if ("Design".equals(c.name)) return c;
        return null;
      });
      assertNotNull("no team on the stand-in", design);
      // Three is the creator plus the two picked colleagues.
      assertEquals(3, design.members.size());
      home.tabHost.setCurrentTabByTag(OCNewHomeScreen.TEAMS_TAB); // back on the Teams tab, pull to refresh
      // onRefresh is called directly on the teams fragment in place of a swipe gesture.
      for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments())
        if (f instanceof OCTeamsListScreen) ((OCTeamsListScreen) f).onRefresh();
      // before + 1 means the new team is the only row added.
      assertNotNull("new team not in the Teams tab", await(() -> teams.getAdapter().getCount() == before + 1 ? true : null));
    } finally {
      // The server is stopped even when an assertion fails.
      server.stop();
    }
  }
}
