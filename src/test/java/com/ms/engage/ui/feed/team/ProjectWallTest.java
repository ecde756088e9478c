package com.ms.engage.ui.feed.team;

import static com.ms.engage.ui.EngageScreens.top;
import static com.ms.engage.ui.TeamScreensTest.composeMenuItem;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.ui.ShareScreen;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Teams: a team's wall lists the feeds posted to the team. */
@RunWith(RobolectricTestRunner.class)
public class ProjectWallTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** The feed of that text, once the wall's Primary tab lists it (null if it never does). */
  public static Feed listed(ProjectWallScreen wall, String text) throws InterruptedException {
    return await(() -> {
      BaseProjectWallFeedsListFragment primary = (BaseProjectWallFeedsListFragment) wall.getCurrentFragment();
      RecyclerView list = primary == null || primary.getView() == null ? null : primary.getView().findViewById(R.id.direct_msg_recycler);
      if (list == null || list.getVisibility() != View.VISIBLE || list.getAdapter() == null || list.getAdapter().getItemCount() < primary.feedsList.size()) return null;
      for (Object f : primary.feedsList) if (text.equals(((Feed) f).feedMessage)) return (Feed) f;
      return null;
    });
  }

  @Test
  public void theWallListsAFeedPostedToTheTeam() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      State st = server.state();
      synchronized (st) { st.addTeamFeed(team, st.userByEmail("bob@acme.test"), "Stand-up moved to ten"); }
      // as the team menu's Inbox (ProjectBaseActivity.onItemClick) opens the wall: its Primary tab, on by default
      ProjectWallScreen wall = open(ProjectWallScreen.class, new Intent(RuntimeEnvironment.getApplication(), ProjectWallScreen.class)
          .putExtra("showHeader", true).putExtra("projectId", team).putExtra("FROM_LINK", false));
      assertNotNull("the team's feed is not on its wall", listed(wall, "Stand-up moved to ten"));
    } finally {
      server.stop();
    }
  }

  @Test
  public void anUpdateAnnSendsFromTheInboxIsListedThereWithoutAPull() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      State st = server.state();
      synchronized (st) { st.addTeamFeed(team, st.userByEmail("bob@acme.test"), "Stand-up moved to ten"); }
      com.ms.engage.Cache.AppManager.isMangoTalk = true; // on, as in a fresh process (a log out in an earlier test turned it off)
      ProjectWallScreen wall = open(ProjectWallScreen.class, new Intent(RuntimeEnvironment.getApplication(), ProjectWallScreen.class)
          .putExtra("showHeader", true).putExtra("projectId", team).putExtra("FROM_LINK", false));
      assertNotNull("the team's feed is not on its wall", listed(wall, "Stand-up moved to ten"));
      assertNotNull("socket not subscribed", await(() -> com.ms.engage.Cache.Cache.isPushSubscribedSuccessfully ? true : null));
      com.ms.engage.Cache.Cache.primaryUnreadFeedCount = 0; // as a fresh process holds it (an earlier test's push may have set it)
      // the Inbox's compose menu, "Share an update", sent to the team
      composeMenuItem(wall, R.string.share_an_update).performClick();
      ShareScreen share = open(ShareScreen.class, await(() -> shadowOf(wall).getNextStartedActivity()));
      ((EditText) share.findViewById(R.id.share_message)).setText("Retro moved to Friday");
      share.getWindow().getDecorView().findViewWithTag(R.string.str_send).performClick();
      // listed as the stand-in's push of the team's new feed comes in, with no pull to refresh
      assertNotNull("the update is not on the team's Inbox", listed(wall, "Retro moved to Friday"));
      // its row, laid out: the poster line (title_txt, from the push) is drawn above the update's text, not under the row
      View row = await(() -> {
        RecyclerView list = wall.getCurrentFragment().getView().findViewById(R.id.direct_msg_recycler);
        for (int k = 0; k < list.getChildCount(); k++) {
          TextView text = list.getChildAt(k).findViewById(R.id.feed_txt);
          if (text != null && text.getHeight() > 0 && text.getText().toString().contains("Retro moved to Friday")) return list.getChildAt(k);
        }
        return null;
      });
      assertNotNull("the update's row is not laid out", row);
      View title = row.findViewById(R.id.title_txt);
      assertTrue("the poster line is not above the update's text", title.isShown() && title.getHeight() > 0 && top(title) < top(row.findViewById(R.id.feed_txt)));
      // the push carries Ann's feed counts (Bob's feed is unread by her), which setFeedCounters takes
      assertNotNull("the push's counts did not reach the app", await(() -> com.ms.engage.Cache.Cache.primaryUnreadFeedCount == 1 ? true : null));
    } finally {
      server.stop();
    }
  }
}
