package com.ms.engage.ui;

import static com.ms.engage.ui.wikis.WikiListViewTest.row;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A team's documents (issue 19): the team menu's Files opens TeamFiles on the team's folder, which lists its documents. */
@RunWith(RobolectricTestRunner.class)
public class TeamDocsTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** Taps the team menu's row named name. */
  private static void tapMenu(ProjectBaseActivity screen, String name) {
    ListView menu = screen.findViewById(R.id.nav_view).findViewById(R.id.options_list_id);
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      View v = menu.getAdapter().getView(i, null, menu);
      if (v.getTag() != null && v.getTag().toString().equalsIgnoreCase(name)) menu.performItemClick(v, i, i);
    }
  }

  @Test
  public void theTeamMenusFilesListsTheTeamsDocuments() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      State st = server.state();
      String folder;
      synchronized (st) {
        folder = st.teamFolder(st.convs.get(team));
        st.addItem(st.docs, st.userByEmail("bob@acme.test").id, "budget.txt", "numbers").folderId = folder;
      }
      // the team's screens (as TasksTest opens them) carry the team menu
      open(ProjectDetailsView.class, new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsView.class).putExtra("projectId", team).putExtra("FROM_LINK", true));
      ProjectMembersScreen members = open(ProjectMembersScreen.class, new Intent(RuntimeEnvironment.getApplication(), ProjectMembersScreen.class)
          .putExtra("projectId", team).putExtra("FROM_LINK", false).putExtra("showHeader", true));
      String files = members.getString(R.string.project_action_files);
      // the team's folder (named in the team's answer) is not cached yet: the first tap asks for it, a tap once it is in opens it
      tapMenu(members, files);
      await(() -> DocsCache.masterDocsList.get(folder));
      tapMenu(members, files);
      Intent toFiles = await(() -> {
        Intent i = shadowOf(members).getNextStartedActivity();
        while (i != null && (i.getComponent() == null || !TeamFiles.class.getName().equals(i.getComponent().getClassName())))
          i = shadowOf(members).getNextStartedActivity();
        return i;
      });
      assertNotNull("the team's files did not open", toFiles);
      assertEquals(folder, toFiles.getStringExtra("intentDocId"));
      TeamFiles teamFiles = open(TeamFiles.class, toFiles);
      assertNotNull("the team's document is not listed", await(() -> row(teamFiles.getWindow().getDecorView(), R.id.msg_txt, "budget.txt")));
    } finally {
      server.stop();
    }
  }
}
