package com.ms.engage.ui.wikis;

import static com.ms.engage.ui.TeamScreensTest.composeMenuItem;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.R;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PostViewOld;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.officechat.ui.OCNewHomeScreenTest;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The wikis list: WikiListView's recent tab lists the stand-in's wikis (request 184), and a row opens its page;
 * a team's Wikis with no server version stored (PostViewOld, request 175) lists a wiki created from the team's Compose.
 */
@RunWith(RobolectricTestRunner.class)
public class WikiListViewTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** The row view (id) whose text is text, under root. */
  public static View row(View root, int id, String text) {
    if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
    if (root instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = row(((ViewGroup) root).getChildAt(i), id, text);
        if (found != null) return found;
      }
    return null;
  }

  @Test
  public void recentTabListsTheWikisAndARowOpensItsPage() throws Exception {
    BackendServer server = standIn();
    try {
      OCNewHomeScreenTest.logIn(server);
      State st = server.state();
      State.Item wiki;
      synchronized (st) {
        wiki = st.addItem(st.wikis, st.userByEmail("ann@acme.test").id, "Team Handbook", "<p>Welcome aboard</p>");
      }
      // as LinkifyWithMangoApps opens a /wikis link
      WikiListView screen = open(WikiListView.class, new Intent(RuntimeEnvironment.getApplication(), WikiListView.class).putExtra("FROM_LINK", true));
      View title = await(() -> row(screen.getWindow().getDecorView(), R.id.post_title, "Team Handbook"));
      assertNotNull("the wiki is not listed", title);

      View container = (View) title.getParent();
      while (container.getId() != R.id.post_container) container = (View) container.getParent();
      container.performClick();
      Intent toPage = shadowOf(screen).getNextStartedActivity();
      assertEquals(NewReaderPostDetailActivity.class.getName(), toPage.getComponent().getClassName());
      assertEquals(wiki.id, toPage.getStringExtra("feed_id"));
      NewReaderPostDetailActivity page = open(NewReaderPostDetailActivity.class, toPage);
      assertEquals(server.state().baseUrl() + "/wikis/" + wiki.id, shadowOf((WebView) page.findViewById(R.id.reader_web_view)).getLastLoadedUrl());
    } finally {
      server.stop();
    }
  }

  @Test
  public void anEmptyAnswerEndsTheRecentTabsLoading() throws Exception {
    BackendServer server = standIn();
    try {
      OCNewHomeScreenTest.logIn(server);
      WikiListView screen = open(WikiListView.class, new Intent(RuntimeEnvironment.getApplication(), WikiListView.class).putExtra("FROM_LINK", true));
      // the answer's count 0 marks the list as exhausted: the tab shows its empty text instead of asking again
      View empty = await(() -> row(screen.getWindow().getDecorView(), R.id.emptyView, "No Wikis available"));
      assertNotNull("no empty text", empty);
      View progress = ((View) empty.getParent().getParent()).findViewById(R.id.progressBar);
      assertEquals(View.GONE, (int) await(() -> progress.getVisibility() == View.GONE ? View.GONE : null));
    } finally {
      server.stop();
    }
  }

  @Test
  public void aFailedAnswerEndsTheMyAndPinnedTabsLoading() throws Exception {
    BackendServer server = standIn();
    try {
      OCNewHomeScreenTest.logIn(server);
      WikiListView screen = open(WikiListView.class, new Intent(RuntimeEnvironment.getApplication(), WikiListView.class).putExtra("FROM_LINK", true));
      assertNotNull("no empty text", await(() -> row(screen.getWindow().getDecorView(), R.id.emptyView, "No Wikis available")));
      // a failed my-wikis (177) and pinned-wikis (183) answer, as WikiListView passes them on: the tab stops loading instead of asking again
      MyWikiFragment myWikis = MyWikiFragment.Companion.getInstance1();
      PinnedWikiFragment pinned = PinnedWikiFragment.Companion.getInstance1();
      myWikis.handleUI(Message.obtain(null, 1, 177, 4, "Server error"));
      pinned.handleUI(Message.obtain(null, 1, 183, 4, "Server error"));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(View.GONE, myWikis.requireView().findViewById(R.id.progressBar).getVisibility());
      assertEquals(View.GONE, pinned.requireView().findViewById(R.id.progressBar).getVisibility());
    } finally {
      server.stop();
    }
  }

  @Test
  public void aWikiComposedForATeamIsListedInTheTeamsWikis() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      // the team page (the team link in the team chat); its tour's "Got it" (a first visit) loads the team's details (Wikis on)
      ProjectDetailsView page = open(ProjectDetailsView.class, new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsView.class).putExtra("projectId", team).putExtra("FROM_LINK", true));
      ArrayList<View> gotIt = new ArrayList<>();
      assertNotNull("no tour", await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the tour's delay
        page.getWindow().getDecorView().findViewsWithText(gotIt, "Got it", View.FIND_VIEWS_WITH_TEXT); return gotIt.isEmpty() ? null : gotIt; }));
      gotIt.get(0).performClick();
      assertNotNull("no team details", await(() -> MATeamsCache.getProject(team).isDetailsAvailable ? team : null));
      com.ms.engage.Cache.AppManager.isMangoWikis = true; // the wikis app is on, as in a fresh process (a log out in an earlier test turned it off)
      // the team menu's Inbox, its compose button, "Create a wiki": the composer, for the team
      Intent toWall = new Intent(RuntimeEnvironment.getApplication(), ProjectWallScreen.class).putExtra("showHeader", true).putExtra("projectId", team).putExtra("FROM_LINK", false);
      ProjectWallScreen wall = open(ProjectWallScreen.class, toWall);
      composeMenuItem(wall, R.string.create_a_wiki).performClick();
      Intent toShare = await(() -> shadowOf(wall).getNextStartedActivity());
      assertEquals(team, toShare.getStringExtra("projectId"));
      ShareScreen share = open(ShareScreen.class, toShare);
      ((EditText) share.findViewById(R.id.share_title)).setText("Onboarding");
      ((EditText) share.findViewById(R.id.share_message)).setText("<p>Start here</p>");
      share.getWindow().getDecorView().findViewWithTag(R.string.str_send).performClick();
      State st = server.state();
      assertNotNull("not created for the team", await(() -> { synchronized (st) {
        for (State.Item w : st.wikis) if (team.equals(w.folderId)) return w; return null; } }));
      // the team menu's Wikis (ProjectBaseActivity.openPostsOrWikis, no server version stored): PostViewOld
      PostViewOld wikis = open(PostViewOld.class, new Intent(RuntimeEnvironment.getApplication(), PostViewOld.class)
          .putExtra("action", "Wikis").putExtra("type", 1).putExtra("id", team));
      assertNotNull("the wiki is not listed in the team's Wikis", await(() -> {
        View root = wikis.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return row(root, R.id.post_title, "Onboarding");
      }));
      assertNotNull("the wiki's row shows no excerpt", row(wikis.getWindow().getDecorView(), R.id.post_short_desc, "Start here"));
    } finally {
      server.stop();
    }
  }
}
