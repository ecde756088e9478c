/*
 * Drives the team documents screens and a document's comment list under Robolectric against a
 * local BackendServer. The team tests switch AppManager.isMangoDocs on and seed a document into
 * the team's folder under the State lock. They open the team's details and members screens, then
 * tap the Files menu row twice: the first tap gets the folder into DocsCache.masterDocsList, the
 * second starts TeamFiles. That intent is taken from the members screen's shadow. Other tests
 * check a document's comments, a refresh after adding a file, and that a team deletion made over
 * HTTP reaches a paused-then-resumed documents list as an alert dialog.
 */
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
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.R;
import com.ms.officechat.ui.OCNewHomeScreenTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Documents: a team's Files (TeamFiles on the team's folder) list its documents; a document's comments show. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** Taps the team menu's row named name. */
  private static void tapMenu(ProjectBaseActivity screen, String name) {
    // Each adapter row is built with getView(i, null, menu) instead of being read from laid-out
    // children, so rows off screen are found too. A row's tag is its label, matched
    // case-insensitively.
    ListView menu = screen.findViewById(R.id.nav_view).findViewById(R.id.options_list_id);
    // Collects every tag seen, so the failure message lists what the menu held. For example, rows
    // tagged A and B give "A;B;".
    String rows = "";
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      View v = menu.getAdapter().getView(i, null, menu);
      rows += v.getTag() + ";";
      if (v.getTag() != null && v.getTag().toString().equalsIgnoreCase(name)) {
        // Position and id are both passed as i. The method returns at the first match, so a
        // duplicate label further down is never tapped.
        menu.performItemClick(v, i, i);
        return;
      }
    }
    throw new AssertionError("the team menu has no " + name + " row: " + rows);
  }

  @Test
  public void theTeamMenusFilesListsTheTeamsDocuments() throws Exception {
    BackendServer server = standIn();
    try {
      // the documents module is on, as in a freshly started app (an earlier test's log out, Cache.clear, turns every
      // AppManager module off, and nothing in this tree turns them on again)
      AppManager.isMangoDocs = true;
      String team = annsTeam(server);
      State st = server.state();
      String folder;
      synchronized (st) {
        // teamFolder gives the folder id the server ties to this team. The document's folderId is
        // set to it so it lists among the team's files.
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
      // Waits until the cache holds an entry for the folder; the second tap below depends on that
      // entry to start TeamFiles.
      await(() -> DocsCache.masterDocsList.get(folder));
      tapMenu(members, files);
      // Drains the members screen's started intents, skipping any without a component or aimed at
      // another screen, until the TeamFiles intent appears.
      Intent toFiles = await(() -> {
        Intent i = shadowOf(members).getNextStartedActivity();
        while (i != null && (i.getComponent() == null || !TeamFiles.class.getName().equals(i.getComponent().getClassName())))
          i = shadowOf(members).getNextStartedActivity();
        return i;
      });
      assertNotNull("the team's files did not open", toFiles);
      // The intent must carry the team's folder id as intentDocId, so the opened list shows this
      // team's folder.
      assertEquals(folder, toFiles.getStringExtra("intentDocId"));
      TeamFiles teamFiles = open(TeamFiles.class, toFiles);
      assertNotNull("the team's document is not listed", await(() -> row(teamFiles.getWindow().getDecorView(), R.id.msg_txt, "budget.txt")));
    } finally {
      server.stop();
    }
  }

  @Test
  public void aDocumentsCommentsShow() throws Exception {
    BackendServer server = standIn();
    try {
      OCNewHomeScreenTest.logIn(server);
      State st = server.state();
      State.Item doc;
      synchronized (st) {
        doc = st.addItem(st.docs, st.userByEmail("ann@acme.test").id, "plan.txt", "Q3 plan");
        // A comment by another user on the seeded document; the comment list must show its text.
        st.addDocComment(doc.id, st.userByEmail("bob@acme.test").id, "Looks good to me");
      }
      // as a document's Comments action opens them (DocsBaseActivity.openDocComments, request 370)
      DocumentCommentListView comments = open(DocumentCommentListView.class,
          new Intent(RuntimeEnvironment.getApplication(), DocumentCommentListView.class).putExtra("docId", doc.id));
      // shown searches the whole decor view by text, so no particular view id of the comment row
      // is assumed.
      assertNotNull("the comment is not shown", await(() -> shown(comments.getWindow().getDecorView(), "Looks good to me")));
    } finally {
      server.stop();
    }
  }

  @Test
  public void pullingTheTeamsFilesDownShowsAFileAddedSince() throws Exception {
    BackendServer server = standIn();
    try {
      AppManager.isMangoDocs = true; // as in theTeamMenusFilesListsTheTeamsDocuments
      String team = annsTeam(server);
      State st = server.state();
      String folder;
      synchronized (st) {
        folder = st.teamFolder(st.convs.get(team));
        st.addItem(st.docs, st.userByEmail("bob@acme.test").id, "budget.txt", "numbers").folderId = folder;
      }
      open(ProjectDetailsView.class, new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsView.class).putExtra("projectId", team).putExtra("FROM_LINK", true));
      ProjectMembersScreen members = open(ProjectMembersScreen.class, new Intent(RuntimeEnvironment.getApplication(), ProjectMembersScreen.class)
          .putExtra("projectId", team).putExtra("FROM_LINK", false).putExtra("showHeader", true));
      String files = members.getString(R.string.project_action_files);
      tapMenu(members, files);
      await(() -> DocsCache.masterDocsList.get(folder));
      tapMenu(members, files);
      Intent toFiles = await(() -> {
        Intent i = shadowOf(members).getNextStartedActivity();
        while (i != null && (i.getComponent() == null || !TeamFiles.class.getName().equals(i.getComponent().getClassName())))
          i = shadowOf(members).getNextStartedActivity();
        return i;
      });
      TeamFiles teamFiles = open(TeamFiles.class, toFiles);
      assertNotNull("the team's document is not listed", await(() -> row(teamFiles.getWindow().getDecorView(), R.id.msg_txt, "budget.txt")));
      // The second file is added only after the first is listed. If it shows up afterwards, the
      // list must have fetched again.
      synchronized (st) {
        st.addItem(st.docs, st.userByEmail("bob@acme.test").id, "minutes.txt", "notes").folderId = folder;
      }
      teamFiles.onRefresh(); // the list pulled down
      assertNotNull("the file added since is not listed after a refresh", await(() -> row(teamFiles.getWindow().getDecorView(), R.id.msg_txt, "minutes.txt")));
    } finally {
      server.stop();
    }
  }

  /** Bob's removal of Ann from the team reaches her documents after a permission prompt paused them (no stop). */
  @Test
  public void aRemovalReachesTheDocumentsAfterAPause() throws Exception {
    BackendServer server = standIn();
    try {
      AppManager.isMangoDocs = true; // as in theTeamMenusFilesListsTheTeamsDocuments
      String team = annsTeam(server);
      State st = server.state();
      String bob;
      synchronized (st) {
        st.convs.get(team).members.put(st.userByEmail("bob@acme.test").id, "A"); // Bob runs the team too
        // A second session for the other team admin; its id becomes the session cookie on the
        // DELETE request below.
        bob = st.newSession(st.userByEmail("bob@acme.test")).id;
      }
      // await wants a non-null result, so a false flag is mapped to null and polling continues.
      await(() -> com.ms.engage.Cache.Cache.isPushSubscribedSuccessfully ? true : null); // Ann's socket takes the team's news
      // the documents, as the menu drawer opens them
      org.robolectric.android.controller.ActivityController<DocsListActivity> docs = org.robolectric.Robolectric.buildActivity(DocsListActivity.class,
          new Intent(RuntimeEnvironment.getApplication(), DocsListActivity.class).putExtra("intentDocId", "0").putExtra("from_menu_drawer", true)).setup();
      // The activity is paused and resumed without ever being stopped, the state left behind by a
      // permission prompt.
      docs.pause().resume(); // a permission prompt came and went
      // Records the latest dialog before the deletion, so the wait below accepts only a dialog
      // that appears afterwards.
      android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
      java.net.HttpURLConnection delete = (java.net.HttpURLConnection) new java.net.URL("https://127.0.0.1:" + server.port() + "/api/teams/" + team + ".json").openConnection();
      delete.setRequestMethod("DELETE"); // Bob deletes the team, removing Ann
      delete.setRequestProperty("Cookie", "_felix_session_id=" + bob);
      // A 200 confirms the server accepted the deletion before the test waits for the notice.
      assertEquals(200, delete.getResponseCode());
      androidx.appcompat.app.AlertDialog notice = await(() -> { // the leave notice (BaseActivity, -163)
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Accepts only a showing AlertDialog different from the one recorded earlier; anything
        // else keeps the poll going.
        return d != before && d instanceof androidx.appcompat.app.AlertDialog && d.isShowing() ? (androidx.appcompat.app.AlertDialog) d : null;
      });
      assertNotNull("the removal does not reach the documents", notice);
      // The notice's positive button must read the app's OK string.
      assertEquals(docs.get().getString(R.string.ok), notice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
    } finally {
      server.stop();
    }
  }

  /** A shown text view under root whose text holds text. */
  private static View shown(View root, String text) {
    // isShown requires the view and all its ancestors to be visible and attached, so hidden views
    // holding the text do not match.
    if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) return root;
    // Depth-first in child order; the first match found is returned.
    if (root instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = shown(((ViewGroup) root).getChildAt(i), text);
        if (found != null) return found;
      }
    // Neither a matching text view nor a group containing one.
    return null;
  }
}
