package com.ms.engage.ui;

import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.assertUp;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import backend.stub.BackendServer;
import com.ms.engage.R;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.ui.todos.ToDoListActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Teams and tasks (issue 18): the team screens open from their starters' intents (the team menu's tasks: TasksTest). */
@RunWith(RobolectricTestRunner.class)
public class TeamScreensTest {

  @After
  public void stopService() {
    stopRunning();
  }

  private static Intent to(Class<?> screen) {
    return new Intent(RuntimeEnvironment.getApplication(), screen);
  }

  @Test
  public void teamScreensOpen() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      // as LinkifyWithMangoApps opens a team link
      assertUp(open(ProjectDetailsView.class, to(ProjectDetailsView.class).putExtra("projectId", team).putExtra("FROM_LINK", true)), R.id.nav_view);
      // as the team menu (ProjectBaseActivity.onItemClick) opens the wall and the members
      assertUp(open(ProjectWallScreen.class, to(ProjectWallScreen.class).putExtra("showHeader", true).putExtra("projectId", team).putExtra("FROM_LINK", false)), R.id.feedContainer);
      assertUp(open(ProjectMembersScreen.class,
          to(ProjectMembersScreen.class).putExtra("projectId", team).putExtra("FROM_LINK", false).putExtra("showHeader", true)), R.id.colleagues_list);
      // the menu's Tasks row: TasksTest
    } finally {
      server.stop();
    }
  }

  @Test
  public void teamListsTeamEditorAndToDosOpen() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      // as LinkifyWithMangoApps opens the lists of teams
      assertUp(open(GroupListViewKt.class, to(GroupListViewKt.class).putExtra("FROM_LINK", true).putExtra("whichTeam", "GRP")), R.id.tabs);
      assertUp(open(ProjectListViewKt.class, to(ProjectListViewKt.class).putExtra("FROM_LINK", true).putExtra("whichTeam", "PRJ")), R.id.tabs);
      // as MAGroupSettingsScreen opens the team editor
      AddEditTeamScreen edit = open(AddEditTeamScreen.class, to(AddEditTeamScreen.class).putExtra("whichTeam", "GRP").putExtra("projectID", team));
      assertUp(edit, R.id.next_btn);
      assertNotNull(edit.getSupportFragmentManager().findFragmentById(R.id.container));
      // as LinkifyWithMangoApps opens the to-dos
      assertUp(open(ToDoListActivity.class, to(ToDoListActivity.class).putExtra("FROM_LINK", true)), R.id.view_pager);
    } finally {
      server.stop();
    }
  }
}
