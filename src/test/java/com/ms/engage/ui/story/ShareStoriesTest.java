package com.ms.engage.ui.story;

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
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.R;
import com.ms.engage.ui.ColleagueProfileView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stories: a celebration post on Bob's wall shows who shared a story, and its stories open from there. */
@RunWith(RobolectricTestRunner.class)
public class ShareStoriesTest {

  @After
  public void stopService() {
    stopRunning();
  }

  @Test
  public void storyOnAColleaguesWallOpensTheStoryList() throws Exception {
    BackendServer server = standIn();
    try {
      State st = server.state();
      synchronized (st) { // a work anniversary post on Bob's wall (102) with Ann's story shared to it
        State.FeedPost post = new State.FeedPost();
        post.id = String.valueOf(++st.lastFeedItemId);
        post.from = 101;
        post.body = "Bob's work anniversary";
        post.createdAt = System.currentTimeMillis();
        st.feeds.put(post.id, post);
        st.storyWallOf.put(post.id, 102);
        State.FeedComment story = new State.FeedComment();
        story.id = String.valueOf(++st.lastFeedItemId);
        story.from = 101;
        story.body = "Five great years, Bob!";
        story.createdAt = System.currentTimeMillis();
        st.stories.put(post.id, new ArrayList<>(List.of(story)));
      }
      annsTeam(server);
      // the rows bind a post's award part (its stories) only for a server at 12.9 or later; nothing in the tree stores the version yet
      com.ms.engage.utils.PulsePreferencesUtility.INSTANCE.get(RuntimeEnvironment.getApplication()).edit().putString("mangoapps_current_version", "13.0").commit();
      // as MAComposeScreen opens Bob's profile; its side menu's third entry opens his wall
      ColleagueProfileView profile = open(ColleagueProfileView.class, new Intent(RuntimeEnvironment.getApplication(), ColleagueProfileView.class)
          .putExtra("fromChat", true).putExtra("felixId", "102").putExtra("currentTabNumber", 1));
      ListView options = profile.findViewById(R.id.nav_view).findViewById(R.id.options_list_id);
      options.performItemClick(null, 2, 2);
      View row = await(() -> { // the story part of the post's row: who shared a story, and the button to the stories
        RecyclerView wall = profile.findViewById(R.id.feed_list_recycler);
        if (wall == null) return null;
        wall.measure(0, 0);
        wall.layout(0, 0, 1000, 4000);
        for (int i = 0; i < wall.getChildCount(); i++) {
          View story = wall.getChildAt(i).findViewById(R.id.story_info_layout);
          if (story instanceof android.view.ViewGroup && story.getVisibility() == View.VISIBLE) return story;
        }
        return null;
      });
      assertNotNull("no story row on Bob's wall", row);
      String shared = ((TextView) row.findViewById(R.id.user_story_text)).getText().toString();
      assertTrue(shared, shared.contains("Ann Lee"));

      row.findViewById(R.id.view_user_stories).performClick();
      Intent toStories = shadowOf(profile).getNextStartedActivity();
      assertEquals(ShareStoriesActivity.class.getName(), toStories.getComponent().getClassName());
      ShareStoriesActivity stories = open(ShareStoriesActivity.class, toStories);
      RecyclerView list = await(() -> {
        RecyclerView l = stories.findViewById(R.id.storyList);
        return l.getAdapter() != null && l.getAdapter().getItemCount() > 0 ? l : null;
      });
      assertNotNull("stories not listed", list);
      assertEquals("Five great years, Bob!", stories.getCommentList().get(0).message);
    } finally {
      server.stop();
    }
  }
}
