package com.ms.engage.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.R;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.RequestUtility;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Polls (issue 40): a team's poll opens from its Inbox row with its choices, and takes Ann's vote. */
@RunWith(RobolectricTestRunner.class)
public class PollVoteTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** The shown view under root whose text starts with text, or null. */
  static TextView shown(View root, String text) {
    if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().startsWith(text)) return (TextView) root;
    if (root instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        TextView found = shown(((ViewGroup) root).getChildAt(i), text);
        if (found != null) return found;
      }
    return null;
  }

  @Test
  public void aTeamPollOpensFromItsRowWithItsChoicesRefusesAnEmptyVoteAndCountsAnns() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      State st = server.state();
      int ann;
      synchronized (st) { ann = st.userByEmail("ann@acme.test").id; }
      // a team poll with three custom choices, as MAUploadListenerImplementation sends it (feed type GRP, category O)
      RequestUtility.sendCreatePollFeedRequest("Where do we lunch on Friday?", new ArrayList<>(List.of(team)), "DEFAULT", "NO", "",
          "Pizza,Tacos,Sushi", "YES", "YES", "[]", R.string.share_with_team, "-1", null, "1", "");
      State.Poll poll = await(() -> { synchronized (st) { return st.polls.isEmpty() ? null : st.polls.values().iterator().next(); } });

      // the team menu's Inbox lists it; its row opens the poll's details
      ProjectWallScreen wall = open(ProjectWallScreen.class, new Intent(RuntimeEnvironment.getApplication(), ProjectWallScreen.class)
          .putExtra("showHeader", true).putExtra("projectId", team).putExtra("FROM_LINK", false));
      View row = await(() -> {
        View text = shown(wall.getWindow().getDecorView(), "Where do we lunch on Friday?");
        while (text != null && !text.hasOnClickListeners()) text = text.getParent() instanceof View ? (View) text.getParent() : null;
        return text;
      });
      row.performClick();
      Intent toPoll = await(() -> shadowOf(wall).getNextStartedActivity());
      FeedDetailsView detail = open(FeedDetailsView.class, toPoll);

      // its three choices, none picked, and a Vote button
      RadioGroup choices = detail.findViewById(R.id.voteRadioGrpLayout);
      assertNotNull("choices not shown", await(() -> choices.isShown() && choices.getChildCount() == 3 ? choices : null));
      String[] labels = {"Pizza", "Tacos", "Sushi"};
      for (int i = 0; i < 3; i++) assertEquals(labels[i], ((RadioButton) choices.getChildAt(i)).getText().toString());
      Button vote = detail.findViewById(R.id.voteBtn);
      assertEquals("Vote", vote.getText().toString());

      // a vote with no choice is refused: the toast asks for one, nothing reaches the stand-in
      vote.performClick();
      assertEquals(detail.getString(R.string.str_select_poll_choice),
          ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());

      // Ann's vote for Tacos: the stand-in counts it on Tacos, and the screen shows her vote and the count
      ((RadioButton) choices.getChildAt(1)).performClick();
      vote.performClick();
      assertNotNull("vote not counted", await(() -> {
        synchronized (st) { return poll.voters.getOrDefault(1, java.util.Set.of()).contains(ann) ? poll : null; }
      }));
      synchronized (st) { assertEquals(1, poll.voters.values().stream().mapToInt(java.util.Set::size).sum()); }
      assertNotNull("count not shown", await(() -> shown(detail.findViewById(R.id.optionsRecycler), "Tacos 1 [100%]")));
      assertTrue(((TextView) detail.findViewById(R.id.poll_your_vote)).getText().toString().endsWith("Tacos"));

      // Bob's vote for Sushi, as his vote request leaves it on the stand-in; Ann's refresh shows both counts from the answer
      synchronized (st) {
        State.FeedPost post = st.feeds.get(st.polls.keySet().iterator().next());
        State.FeedComment bobs = new State.FeedComment();
        bobs.id = String.valueOf(++st.lastFeedItemId);
        bobs.from = st.userByEmail("bob@acme.test").id;
        bobs.createdAt = System.currentTimeMillis();
        post.comments.add(bobs);
        poll.voteOf.put(bobs.id, "2");
        poll.voters.computeIfAbsent(2, k -> new java.util.LinkedHashSet<>()).add(bobs.from);
      }
      detail.onRefresh();
      assertNotNull("the answer's count not shown", await(() -> shown(detail.findViewById(R.id.optionsRecycler), "Sushi 1 [50%]")));
      assertNotNull(shown(detail.findViewById(R.id.optionsRecycler), "Tacos 1 [50%]"));
    } finally {
      server.stop();
    }
  }
}
