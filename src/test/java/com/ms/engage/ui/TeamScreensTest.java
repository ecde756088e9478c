package com.ms.engage.ui;

import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.assertUp;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static com.ms.officechat.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

/** Teams and tasks: the team screens open from their starters' intents (the team menu's tasks: TasksTest). */
@RunWith(RobolectricTestRunner.class)
public class TeamScreensTest {

  @After
  public void stopService() {
    stopRunning();
  }

  private static Intent to(Class<?> screen) {
    return new Intent(RuntimeEnvironment.getApplication(), screen);
  }

  /** The texts of the row name views (msg_txt) under v. */
  private static java.util.List<String> texts(android.view.View v, java.util.List<String> out) {
    if (v.getId() == R.id.msg_txt && v.isShown()) out.add(((android.widget.TextView) v).getText().toString().trim());
    if (v instanceof android.view.ViewGroup)
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), out);
    return out;
  }

  @Test
  public void aTeamOfSixtyListsThemAllWithoutAskingForMore() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      backend.stub.State st = server.state();
      synchronized (st) {
        for (int i = st.conv(team).members.size(); i < 60; i++)
          st.conv(team).members.put(st.addUser("Member " + i, "member" + i + "@acme.test").id, "M");
      }
      ProjectMembersScreen members = open(ProjectMembersScreen.class,
          to(ProjectMembersScreen.class).putExtra("projectId", team).putExtra("FROM_LINK", false).putExtra("showHeader", true));
      // the first page asks for up to 500, so all 60 arrive in it
      assertNotNull("the 60 members are not listed", await(() ->
          members.colleaguesAdapter != null && members.colleaguesAdapter.getItemCount() >= 60 ? members : null));
      assertFalse("a further page is still expected", members.hasMoreData);
    } finally {
      server.stop();
    }
  }

  @Test
  public void teamScreensOpen() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      // as LinkifyWithMangoApps opens a team link
      assertUp(open(ProjectDetailsView.class, to(ProjectDetailsView.class).putExtra("projectId", team).putExtra("FROM_LINK", true)), R.id.nav_view);
      // as the team menu (ProjectBaseActivity.onItemClick) opens the wall and the members
      ProjectWallScreen wall = open(ProjectWallScreen.class, to(ProjectWallScreen.class).putExtra("showHeader", true).putExtra("projectId", team).putExtra("FROM_LINK", false));
      assertUp(wall, R.id.feedContainer);
      // its team menu's header names the stand-in's team
      assertEquals(server.state().conv(team).name, ((android.widget.TextView) wall.findViewById(R.id.nav_view).findViewById(R.id.project_name)).getText().toString());
      ProjectMembersScreen members = open(ProjectMembersScreen.class,
          to(ProjectMembersScreen.class).putExtra("projectId", team).putExtra("FROM_LINK", false).putExtra("showHeader", true));
      assertUp(members, R.id.colleagues_list);
      // the stand-in's members of the team are listed
      java.util.List<String> names = new java.util.ArrayList<>();
      backend.stub.State st = server.state();
      synchronized (st) { for (int id : st.conv(team).members.keySet()) names.add(st.users.get(id).name); }
      String shown = await(() -> { java.util.List<String> t = texts(members.findViewById(R.id.colleagues_list), new java.util.ArrayList<>()); return t.isEmpty() ? null : t.get(0); });
      assertTrue(shown + " not among " + names, names.contains(shown));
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
      // the editor holds the stand-in's name of the team
      assertEquals(server.state().conv(team).name, ((android.widget.TextView) edit.findViewById(R.id.team_name)).getText().toString());
      // as LinkifyWithMangoApps opens the to-dos
      assertUp(open(ToDoListActivity.class, to(ToDoListActivity.class).putExtra("FROM_LINK", true)), R.id.view_pager);
    } finally {
      server.stop();
    }
  }

  @Test
  public void teamSettingsOpenForATeamWithNoCreator() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      com.ms.engage.Cache.MATeamsCache.getTeam(team).creatorID = null; // a team whose creator is not known
      // as the team menu opens the team's settings
      MAGroupSettingsScreen settings = open(MAGroupSettingsScreen.class, to(MAGroupSettingsScreen.class).putExtra("projectId", team));
      assertUp(settings, R.id.headerBar);
    } finally {
      server.stop();
    }
  }

  /** The item (its text's id) of the compose menu that the screen's compose button opens, scrolled to. */
  public static android.view.View composeMenuItem(android.app.Activity screen, int item) throws InterruptedException {
    android.view.View compose = screen.findViewById(R.id.compose_btn);
    compose.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
    compose.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    String text = screen.getString(item);
    android.widget.ListView menu = await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.compose_item_container) == null ? null
        : (android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.compose_item_container).getParent().getParent());
    for (int i = 0; i < menu.getAdapter().getCount(); i++) if (text.equals(menu.getAdapter().getItem(i))) menu.setSelection(i); // scrolled to it
    menu.measure(android.view.View.MeasureSpec.makeMeasureSpec(menu.getWidth(), android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(menu.getHeight(), android.view.View.MeasureSpec.EXACTLY));
    menu.layout(menu.getLeft(), menu.getTop(), menu.getRight(), menu.getBottom());
    android.view.View found = menu.findViewWithTag(text);
    assertNotNull("the compose menu offers no " + text, found);
    return found;
  }

  @Test
  public void annCreatesANoteFromHerTeamsInboxAndItIsListed() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      com.ms.engage.Cache.AppManager.isMangoNotes = true; // the notes app is on, as in a fresh process (the last test's log out reset it)
      // the team menu's Inbox (ProjectBaseActivity.onItemClick), its compose button, the menu's "Create a note"
      ProjectWallScreen wall = open(ProjectWallScreen.class, to(ProjectWallScreen.class).putExtra("showHeader", true).putExtra("projectId", team).putExtra("FROM_LINK", false));
      composeMenuItem(wall, R.string.create_a_note).performClick();
      android.app.Dialog add = await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.editText) != null
          ? org.robolectric.shadows.ShadowDialog.getLatestDialog() : null);
      android.widget.TextView title = add.findViewById(R.id.editText);
      add.findViewById(R.id.add).performClick(); // an empty title is refused
      assertNotNull(title.getError());
      assertTrue(add.isShowing());
      title.setText("Team note from Ann");
      add.findViewById(R.id.add).performClick();
      // the stand-in keeps it, the note opens in its editor on its page, and the notes list lists it
      backend.stub.State st = server.state();
      assertNotNull("not created", await(() -> { synchronized (st) { return st.notes.isEmpty() ? null : st.notes.get(0); } }));
      android.content.Intent toNote = await(() -> org.robolectric.Shadows.shadowOf(wall).getNextStartedActivity());
      assertEquals(NotesDetailsViewKt.class.getName(), toNote.getComponent().getClassName());
      NotesDetailsViewKt detail = open(NotesDetailsViewKt.class, toNote);
      android.webkit.WebView web = detail.findViewById(R.id.webView);
      String page = await(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
      assertNotNull("the note's page is not asked for", page);
      java.net.URLConnection get = new java.net.URL(page).openConnection(); // with the cookies the web view holds for it
      get.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(page));
      assertTrue(new String(get.getInputStream().readAllBytes(), "UTF-8").contains("<h1>Team note from Ann</h1>"));
      // laid out in the room its frame gives it (Robolectric's web view keeps no size of its own)
      android.view.View frame = (android.view.View) web.getParent();
      assertNotNull("the page is not laid out", await(() -> web.isLaidOut() && frame.getWidth() > 0 && frame.getHeight() > 0 ? web : null));
      NotesListViewKt notes = open(NotesListViewKt.class, to(NotesListViewKt.class).putExtra("FROM_LINK", true));
      assertNotNull("not listed", await(() -> com.ms.engage.ui.wikis.WikiListViewTest.row(notes.getWindow().getDecorView(), R.id.title, "Team note from Ann")));
    } finally {
      server.stop();
    }
  }
}
