package com.ms.engage.ui;

import static com.ms.engage.ui.TeamScreensTest.composeMenuItem;
import static com.ms.engage.ui.wikis.WikiListViewTest.row;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import backend.stub.BackendServer;
import com.ms.engage.R;
import com.ms.engage.ui.feed.questions.QuestionsActivity;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.ui.feed.team.ProjectWallTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Compose (issue 40): each kind the team's compose menu offers is sent as what it is and listed where its list reads it. */
@RunWith(RobolectricTestRunner.class)
public class ComposeKindsTest {

  private BackendServer server;
  private String team;
  private ProjectWallScreen wall;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  private static Intent to(Class<?> screen) {
    return new Intent(RuntimeEnvironment.getApplication(), screen);
  }

  private ProjectWallScreen inbox() throws InterruptedException {
    return open(ProjectWallScreen.class, to(ProjectWallScreen.class).putExtra("showHeader", true).putExtra("projectId", team).putExtra("FROM_LINK", false));
  }

  /** Ann's team's Inbox (as the team menu opens it), Compose, the menu's item: the composer it starts, for the team. */
  private ShareScreen compose(int item) throws Exception {
    server = standIn();
    team = annsTeam(server);
    // the team link in the team chat opens the team page; its tour's "Got it" (a first visit) loads the team's details (its apps)
    ProjectDetailsView page = open(ProjectDetailsView.class, to(ProjectDetailsView.class).putExtra("projectId", team).putExtra("FROM_LINK", true));
    View gotIt = await(() -> shown(page.getWindow().getDecorView(), page.getString(R.string.showcase_dismiss_text)));
    assertNotNull("no tour", gotIt);
    gotIt.performClick();
    assertNotNull("no team details", await(() -> com.ms.engage.Cache.MATeamsCache.getProject(team).isDetailsAvailable ? team : null));
    // the apps are on, as in a fresh process (a log out in an earlier test turned them off)
    com.ms.engage.Cache.AppManager.isMangoTalk = com.ms.engage.Cache.AppManager.isMangoQuestions = com.ms.engage.Cache.AppManager.isMangoIdeas =
        com.ms.engage.Cache.AppManager.isMangoPoll = com.ms.engage.Cache.AppManager.isMangoWikis = true;
    wall = inbox();
    composeMenuItem(wall, item).performClick();
    Intent toShare = await(() -> shadowOf(wall).getNextStartedActivity());
    assertEquals(ShareScreen.class.getName(), toShare.getComponent().getClassName());
    assertEquals(team, toShare.getStringExtra("projectId"));
    ShareScreen share = open(ShareScreen.class, toShare);
    assertFalse("the composer closed", share.isFinishing());
    return share;
  }

  /** The view showing text (any case) under root. */
  private static View shown(View root, String text) {
    if (root instanceof android.widget.TextView && text.equalsIgnoreCase(((android.widget.TextView) root).getText().toString())) return root;
    if (root instanceof android.view.ViewGroup)
      for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
        View found = shown(((android.view.ViewGroup) root).getChildAt(i), text);
        if (found != null) return found;
      }
    return null;
  }

  /** Types the title (when it has one) and the message, and sends. */
  private static void send(ShareScreen share, String title, String message) {
    if (title != null) ((EditText) share.findViewById(R.id.share_title)).setText(title);
    ((EditText) share.findViewById(R.id.share_message)).setText(message);
    share.getWindow().getDecorView().findViewWithTag(R.string.str_send).performClick();
  }

  /** The list row (id) showing text, once the screen shows it. */
  private static View listed(Activity screen, int id, String text) throws InterruptedException {
    return await(() -> {
      View root = screen.getWindow().getDecorView();
      root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      root.layout(0, 0, 1080, 1920);
      return row(root, id, text);
    });
  }

  @Test
  public void anEmptyUpdateIsRefusedAndAnUpdateIsListedOnTheTeamsInbox() throws Exception {
    ShareScreen share = compose(R.string.share_an_update);
    send(share, null, "  ");
    assertNotNull("no word for the empty update", ((EditText) share.findViewById(R.id.share_message)).getError());
    assertFalse(share.isFinishing());
    send(share, null, "Stand-up moved to ten");
    backend.stub.State st = server.state();
    assertNotNull("not posted to the team", await(() -> { synchronized (st) { return st.teamFeeds.containsValue(team) ? team : null; } }));
    // back on the Inbox, pulled to refresh
    ((com.ms.engage.ui.feed.team.BaseProjectWallFeedsListFragment) wall.getCurrentFragment()).onRefresh();
    assertNotNull("the update is not on the team's Inbox", ProjectWallTest.listed(wall, "Stand-up moved to ten"));
  }

  @Test
  public void aQuestionIsListedUnderQuestions() throws Exception {
    send(compose(R.string.str_ask_a_question), null, "Where is the fire exit?");
    // LinkifyWithMangoApps' /user/questions link: the all-questions tab
    assertNotNull("the question is not listed", listed(open(QuestionsActivity.class, to(QuestionsActivity.class)), R.id.feed_txt, "Where is the fire exit?"));
  }

  @Test
  public void anIdeaIsListedUnderTheTeamsIdeas() throws Exception {
    send(compose(R.string.post_an_idea), "Plants in the lobby", "Greener and calmer");
    backend.stub.State st = server.state();
    assertNotNull("not posted to the team", await(() -> { synchronized (st) {
      for (java.util.Map<String, Object> idea : st.ideas.values()) if (team.equals(idea.get("team_id"))) return idea; return null; } }));
    // the team menu's Ideas (ProjectBaseActivity.onItemClick)
    IdeaListView ideas = open(IdeaListView.class, to(IdeaListView.class).putExtra("projectId", team).putExtra("FROM_LINK", false).putExtra("showHeader", true));
    assertNotNull("the idea is not listed under the team's Ideas", listed(ideas, R.id.post_title, "Plants in the lobby"));
  }

  @Test
  public void aWikiIsCreatedAndListedInTheTeamsWikis() throws Exception {
    send(compose(R.string.create_a_wiki), "Onboarding", "<p>Start here</p>");
    backend.stub.State st = server.state();
    assertNotNull("not created for the team", await(() -> { synchronized (st) {
      for (backend.stub.State.Item w : st.wikis) if (team.equals(w.folderId)) return w; return null; } }));
    // the team menu's Wikis (ProjectBaseActivity.openPostsOrWikis)
    PostView wikis = open(PostView.class, to(PostView.class).putExtra("action", "Wikis").putExtra("type", 1).putExtra("id", team));
    assertNotNull("the wiki is not listed in the team's Wikis", listed(wikis, R.id.post_title, "Onboarding"));
  }
}
