/*
 * Each test calls compose(item), which starts a BackendServer, sets up the team, opens the team
 * page once so its details load, opens the team's Inbox and clicks one compose menu item, checking
 * that a ShareScreen starts for that team. The test sends through send, waits until the server's
 * State records the new item for the team, and checks that it appears on the screen that lists it.
 * The fields server, team and wall are set inside compose and read by the test bodies and
 * stopService. The poll test also drives vote, refresh and vote again on the poll's detail screen.
 */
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
import static org.junit.Assert.assertTrue;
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

/** Compose: each kind the team's compose menu offers is sent as what it is and listed where its list reads it. */
@RunWith(RobolectricTestRunner.class)
public class ComposeKindsTest {

  /**
   * Set inside compose; stopService checks for null, so a test failing before compose still tears
   * down.
   */
  private BackendServer server;
  private String team;
  /**
   * The Inbox opened by compose; tests refresh its current fragment and search its rows after
   * sending.
   */
  private ProjectWallScreen wall;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  /**
   * A plain explicit intent in the Robolectric application; callers add the extras each screen
   * reads.
   */
  private static Intent to(Class<?> screen) {
    return new Intent(RuntimeEnvironment.getApplication(), screen);
  }

  /**
   * The team is chosen by projectId; the other two extras are those the team menu passes.
   */
  private ProjectWallScreen inbox() throws InterruptedException {
    return open(ProjectWallScreen.class, to(ProjectWallScreen.class).putExtra("showHeader", true).putExtra("projectId", team).putExtra("FROM_LINK", false));
  }

  /** Ann's team's Inbox (as the team menu opens it), Compose, the menu's item: the composer it starts, for the team. */
  private ShareScreen compose(int item) throws Exception {
    server = standIn();
    team = annsTeam(server);
    // the team link in the team chat opens the team page; its tour's "Got it" (a first visit) loads the team's details (its apps)
    ProjectDetailsView page = open(ProjectDetailsView.class, to(ProjectDetailsView.class).putExtra("projectId", team).putExtra("FROM_LINK", true));
    // The tour's button is found by its text, ignoring case, through shown rather than by a view
    // id.
    View gotIt = await(() -> shown(page.getWindow().getDecorView(), page.getString(R.string.showcase_dismiss_text)));
    assertNotNull("no tour", gotIt);
    gotIt.performClick();
    // The Inbox opens only once MATeamsCache marks the team's details as available.
    assertNotNull("no team details", await(() -> com.ms.engage.Cache.MATeamsCache.getProject(team).isDetailsAvailable ? team : null));
    // the apps are on, as in a fresh process (a log out in an earlier test turned them off)
    com.ms.engage.Cache.AppManager.isMangoTalk = com.ms.engage.Cache.AppManager.isMangoQuestions = com.ms.engage.Cache.AppManager.isMangoIdeas =
        com.ms.engage.Cache.AppManager.isMangoPoll = com.ms.engage.Cache.AppManager.isMangoWikis = true;
    wall = inbox();
    // The click starts the composer as a new activity, so its intent is awaited from the Inbox's
    // shadow.
    composeMenuItem(wall, item).performClick();
    Intent toShare = await(() -> shadowOf(wall).getNextStartedActivity());
    assertEquals(ShareScreen.class.getName(), toShare.getComponent().getClassName());
    // The tests look the sent item up in the server's state by this team id, so the composer must
    // carry it.
    assertEquals(team, toShare.getStringExtra("projectId"));
    ShareScreen share = open(ShareScreen.class, toShare);
    // Catches a composer that finishes itself right after starting.
    assertFalse("the composer closed", share.isFinishing());
    return share;
  }

  /** The view showing text (any case) under root. */
  private static View shown(View root, String text) {
    // A depth-first search that matches the whole text ignoring case, so "Tacos 1 [100%]" does not
    // match a view showing only "Tacos".
    if (root instanceof android.widget.TextView && text.equalsIgnoreCase(((android.widget.TextView) root).getText().toString())) return root;
    if (root instanceof android.view.ViewGroup)
      for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
        View found = shown(((android.view.ViewGroup) root).getChildAt(i), text);
        if (found != null) return found;
      }
    // Null when nothing matches; callers hand the result to await or assertNotNull.
    return null;
  }

  /** Types the title (when it has one) and the message, and sends. */
  private static void send(ShareScreen share, String title, String message) {
    // A null title leaves the title field untouched, as for updates and questions.
    if (title != null) ((EditText) share.findViewById(R.id.share_title)).setText(title);
    ((EditText) share.findViewById(R.id.share_message)).setText(message);
    // The send button carries the string id R.string.str_send as its tag and is found by that tag,
    // not by a view id.
    share.getWindow().getDecorView().findViewWithTag(R.string.str_send).performClick();
  }

  /** The list row (id) showing text, once the screen shows it. */
  private static View listed(Activity screen, int id, String text) throws InterruptedException {
    return await(() -> {
      View root = screen.getWindow().getDecorView();
      // The whole window is laid out at 1080x1920 on each poll so that newly bound rows exist when
      // row searches them.
      root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      root.layout(0, 0, 1080, 1920);
      return row(root, id, text);
    });
  }

  @Test
  public void anEmptyUpdateIsRefusedAndAnUpdateIsListedOnTheTeamsInbox() throws Exception {
    ShareScreen share = compose(R.string.share_an_update);
    // A message of only spaces counts as empty: the field gets an error and the composer stays
    // open.
    send(share, null, "  ");
    assertNotNull("no word for the empty update", ((EditText) share.findViewById(R.id.share_message)).getError());
    assertFalse(share.isFinishing());
    send(share, null, "Stand-up moved to ten");
    backend.stub.State st = server.state();
    // The update is posted once teamFeeds maps some feed id to this team.
    assertNotNull("not posted to the team", await(() -> { synchronized (st) { return st.teamFeeds.containsValue(team) ? team : null; } }));
    // back on the Inbox, pulled to refresh
    ((com.ms.engage.ui.feed.team.BaseProjectWallFeedsListFragment) wall.getCurrentFragment()).onRefresh();
    // The Inbox was refreshed just above, so the new update can appear in its list.
    assertNotNull("the update is not on the team's Inbox", ProjectWallTest.listed(wall, "Stand-up moved to ten"));
  }

  @Test
  public void aPollWithThreeOptionsIsListedOpensFromItsRowRefusesAnEmptyVoteAndCountsAnnsOnceAfterVoteAgainAndTakesAVoteJustCastBack() throws Exception {
    ShareScreen share = compose(R.string.str_create_a_poll);
    // The composer's team chip must show the team's name as MATeamsCache holds it.
    assertNotNull("the team's chip shows no name", shown(share.findViewById(R.id.share_project_chips), com.ms.engage.Cache.MATeamsCache.getProject(team).name));
    // Poll choices: Custom, and the three options typed
    share.findViewById(R.id.pollChoiceItemView).performClick();
    ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    ((EditText) share.findViewById(R.id.customChoiceEditText)).setText("Pizza,Tacos,Sushi");
    // The message becomes the poll's question, and the options typed above become its choices.
    send(share, null, "Where do we lunch on Friday?");
    backend.stub.State st = server.state();
    // The state holds no poll before this send, so the first one that appears is taken as this
    // poll.
    backend.stub.State.Poll poll = await(() -> { synchronized (st) { return st.polls.isEmpty() ? null : st.polls.values().iterator().next(); } });
    int ann, bob;
    // Both user ids are read once under the lock and reused in the vote checks below.
    synchronized (st) { ann = st.userByEmail("ann@acme.test").id; bob = st.userByEmail("bob@acme.test").id; }

    // listed on the Inbox (pulled to refresh); its row opens the poll with its three choices, none picked
    ((com.ms.engage.ui.feed.team.BaseProjectWallFeedsListFragment) wall.getCurrentFragment()).onRefresh();
    assertNotNull("the poll is not on the team's Inbox", ProjectWallTest.listed(wall, "Where do we lunch on Friday?"));
    // Climbs from the question's TextView to the nearest ancestor with a click listener, which is
    // the row's clickable container.
    View row = await(() -> {
      View text = shown(wall.getWindow().getDecorView(), "Where do we lunch on Friday?");
      while (text != null && !text.hasOnClickListeners()) text = text.getParent() instanceof View ? (View) text.getParent() : null;
      return text;
    });
    row.performClick();
    FeedDetailsView detail = open(FeedDetailsView.class, await(() -> shadowOf(wall).getNextStartedActivity()));
    android.widget.RadioGroup choices = detail.findViewById(R.id.voteRadioGrpLayout);
    // Three radio buttons are expected, in the order the options were typed.
    assertNotNull("choices not shown", await(() -> choices.isShown() && choices.getChildCount() == 3 ? choices : null));
    String[] labels = {"Pizza", "Tacos", "Sushi"};
    for (int i = 0; i < 3; i++) assertEquals(labels[i], ((android.widget.RadioButton) choices.getChildAt(i)).getText().toString());

    // a vote with no choice is refused: the toast asks for one, nothing reaches the stand-in
    View vote = detail.findViewById(R.id.voteBtn);
    vote.performClick();
    // The toast uses a custom view, so its text is read from toast_text.
    assertEquals(detail.getString(R.string.str_select_poll_choice),
        ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    // Ann's vote for Tacos: the stand-in counts it, and the screen shows her vote and the count
    ((android.widget.RadioButton) choices.getChildAt(1)).performClick();
    vote.performClick();
    // voters is keyed by choice index (0 Pizza, 1 Tacos, 2 Sushi), so key 1 holds the Tacos
    // voters.
    assertNotNull("vote not counted", await(() -> { synchronized (st) { return poll.voters.getOrDefault(1, java.util.Set.of()).contains(ann) ? poll : null; } }));
    // Exactly one voter across all choices: the vote was recorded once.
    synchronized (st) { assertEquals(1, poll.voters.values().stream().mapToInt(java.util.Set::size).sum()); }
    // One vote out of one gives 100%.
    assertNotNull("count not shown", await(() -> shown(detail.findViewById(R.id.optionsRecycler), "Tacos 1 [100%]")));
    assertTrue(((android.widget.TextView) detail.findViewById(R.id.poll_your_vote)).getText().toString().endsWith("Tacos"));

    // Bob's vote for Sushi, as his vote leaves it on the stand-in: Ann's refresh shows both counts from the answer
    synchronized (st) {
      // Builds the second user's vote the way the server holds a vote: a comment on the poll's
      // feed item, its choice in voteOf, and the user under voters key 2.
      backend.stub.State.FeedComment bobs = new backend.stub.State.FeedComment();
      // The comment id comes from incrementing lastFeedItemId, so it does not collide with
      // existing feed ids.
      bobs.id = String.valueOf(++st.lastFeedItemId);
      bobs.from = bob;
      bobs.createdAt = System.currentTimeMillis();
      st.feeds.get(st.polls.keySet().iterator().next()).comments.add(bobs);
      // voteOf maps the comment id to the choice index as a string, here "2" for Sushi.
      poll.voteOf.put(bobs.id, "2");
      poll.voters.computeIfAbsent(2, k -> new java.util.LinkedHashSet<>()).add(bob);
    }
    // The refresh takes its counts from the server's answer: one vote each out of two gives 50%
    // apiece.
    detail.onRefresh();
    assertNotNull("the answer's count not shown", await(() -> shown(detail.findViewById(R.id.optionsRecycler), "Sushi 1 [50%]")));
    assertNotNull(shown(detail.findViewById(R.id.optionsRecycler), "Tacos 1 [50%]"));

    // Vote again, confirmed: Ann's Tacos leaves the shown count and the stand-in; her vote for Pizza then counts once
    detail.findViewById(R.id.revote_view).performClick();
    ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    // Confirming vote again removes the Tacos vote, so its count drops to 0 of 1.
    assertNotNull("Ann's vote still shown", await(() -> shown(detail.findViewById(R.id.optionsRecycler), "Tacos 0 [0%]")));
    assertNotNull("Ann's vote still on the stand-in", await(() -> { synchronized (st) {
      // Only the second user's comment should remain in voteOf, and no choice should still list
      // the signed-in user.
      return poll.voteOf.size() == 1 && poll.voters.values().stream().noneMatch(v -> v.contains(ann)) ? poll : null; } }));
    // After vote again, the three choices are offered once more.
    assertNotNull("choices not offered again", await(() -> choices.isShown() && choices.getChildCount() == 3 ? choices : null));
    ((android.widget.RadioButton) choices.getChildAt(0)).performClick();
    // Choice 0 is Pizza.
    vote.performClick();
    // The new vote must be recorded under key 0.
    assertNotNull("new vote not counted", await(() -> { synchronized (st) { return poll.voters.getOrDefault(0, java.util.Set.of()).contains(ann) ? poll : null; } }));
    // Two votes now: the second user's Sushi and the new Pizza, each recorded once.
    synchronized (st) { assertEquals(2, poll.voteOf.size()); assertEquals(2, poll.voters.values().stream().mapToInt(java.util.Set::size).sum()); }
    // One of two votes gives Pizza 50%.
    assertNotNull("new vote not shown", await(() -> shown(detail.findViewById(R.id.optionsRecycler), "Pizza 1 [50%]")));
    assertNotNull(shown(detail.findViewById(R.id.optionsRecycler), "Tacos 0 [0%]"));
    // Vote again right after voting takes the vote just cast back out of the shown count
    detail.findViewById(R.id.revote_view).performClick();
    ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    // Vote again right after voting must remove the Pizza vote, leaving Pizza at 0 of 1.
    assertNotNull("the vote just cast still shown", await(() -> shown(detail.findViewById(R.id.optionsRecycler), "Pizza 0 [0%]")));
  }

  @Test
  public void aQuestionIsListedUnderQuestions() throws Exception {
    // A question has no title, so only the message is typed.
    send(compose(R.string.str_ask_a_question), null, "Where is the fire exit?");
    // LinkifyWithMangoApps' /user/questions link: the all-questions tab
    assertNotNull("the question is not listed", listed(open(QuestionsActivity.class, to(QuestionsActivity.class)), R.id.feed_txt, "Where is the fire exit?"));
  }

  @Test
  public void anIdeaIsListedUnderTheTeamsIdeas() throws Exception {
    send(compose(R.string.post_an_idea), "Plants in the lobby", "Greener and calmer");
    backend.stub.State st = server.state();
    assertNotNull("not posted to the team", await(() -> { synchronized (st) {
      // Ideas are stored as maps, tied to a team through their team_id entry.
      for (java.util.Map<String, Object> idea : st.ideas.values()) if (team.equals(idea.get("team_id"))) return idea; return null; } }));
    // the team menu's Ideas (ProjectBaseActivity.onItemClick)
    IdeaListView ideas = open(IdeaListView.class, to(IdeaListView.class).putExtra("projectId", team).putExtra("FROM_LINK", false).putExtra("showHeader", true));
    // The idea's title appears in the post_title view of its row.
    assertNotNull("the idea is not listed under the team's Ideas", listed(ideas, R.id.post_title, "Plants in the lobby"));
  }

  @Test
  public void aPostIsListedOnTheTeamsInboxAndUnderItsPosts() throws Exception {
    send(compose(R.string.str_write_a_post), "Team lunch", "Friday at noon");
    backend.stub.State st = server.state();
    assertNotNull("not posted to the team", await(() -> { synchronized (st) {
      // Posts belong to the team through folderId.
      for (backend.stub.State.Item p : st.posts) if (team.equals(p.folderId)) return p; return null; } }));
    ((com.ms.engage.ui.feed.team.BaseProjectWallFeedsListFragment) wall.getCurrentFragment()).onRefresh();
    assertNotNull("the post is not on the team's Inbox", ProjectWallTest.listed(wall, "Friday at noon"));
    // the team menu's Posts (ProjectBaseActivity.openPostsOrWikis)
    PostView posts = open(PostView.class, to(PostView.class).putExtra("action", "Posts").putExtra("type", 0).putExtra("id", team));
    // The post's title appears in the company_title view of its row.
    assertNotNull("the post is not listed under the team's Posts", listed(posts, R.id.company_title, "Team lunch"));
  }

  @Test
  public void aWikiIsCreatedAndListedInTheTeamsWikis() throws Exception {
    // The wiki body is sent as HTML text.
    send(compose(R.string.create_a_wiki), "Onboarding", "<p>Start here</p>");
    backend.stub.State st = server.state();
    assertNotNull("not created for the team", await(() -> { synchronized (st) {
      // Wikis belong to the team through folderId, as posts do.
      for (backend.stub.State.Item w : st.wikis) if (team.equals(w.folderId)) return w; return null; } }));
    // the team menu's Wikis (ProjectBaseActivity.openPostsOrWikis)
    PostView wikis = open(PostView.class, to(PostView.class).putExtra("action", "Wikis").putExtra("type", 1).putExtra("id", team));
    // type 1 with action Wikis makes PostView list the team's wikis instead of its posts.
    assertNotNull("the wiki is not listed in the team's Wikis", listed(wikis, R.id.post_title, "Onboarding"));
  }
}
