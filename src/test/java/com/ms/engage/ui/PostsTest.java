/*
 * Seeds a post in the server's state, opens either the posts list or a team's post screen, waits
 * for the post's title via WikiListViewTest.row, clicks it, and checks that the reader screen
 * starts and that its WebView loads the post's address. The first test only logs in; the second
 * uses annsTeam and files the post under the returned team through folderId. Each test stops its
 * own server in finally.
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
import android.webkit.WebView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.R;
import com.ms.officechat.ui.OCNewHomeScreenTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Posts: the posts list (requests 486/487) and a team's posts (176) show the stand-in's posts, and a post opens. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

  @After
  public void stopService() {
    stopRunning();
  }

  @Test
  public void postsListShowsThePostsAndAPostOpens() throws Exception {
    BackendServer server = standIn();
    try {
      OCNewHomeScreenTest.logIn(server);
      State st = server.state();
      State.Item post;
      synchronized (st) {
        // The post is added under the state's lock, with user 102's id looked up from the state.
        post = st.addItem(st.posts, st.userByEmail("bob@acme.test").id, "Quarterly update", "<p>Revenue is up</p>");
      }
      // as LinkifyWithMangoApps opens /user/posts/new_index
      PostListView list = open(PostListView.class, new Intent(RuntimeEnvironment.getApplication(), PostListView.class).putExtra("from_side_navigation", true));
      // row searches the window's view tree for a company_title view with the given text, and
      // await polls until it appears.
      View title = await(() -> row(list.getWindow().getDecorView(), R.id.company_title, "Quarterly update"));
      assertNotNull("the post is not listed", title);

      ((View) title.getParent()).performClick();
      Intent toPost = shadowOf(list).getNextStartedActivity();
      assertEquals(NewReaderPostDetailActivity.class.getName(), toPost.getComponent().getClassName());
      // The post's title is carried to the reader screen as the "headertitle" extra.
      assertEquals("Quarterly update", toPost.getStringExtra("headertitle"));
      NewReaderPostDetailActivity page = open(NewReaderPostDetailActivity.class, toPost);
      // The WebView's last loaded address must be the server's base URL plus /posts/ and the
      // post's id.
      assertEquals(st.baseUrl() + "/posts/" + post.id, shadowOf((WebView) page.findViewById(R.id.reader_web_view)).getLastLoadedUrl());
    } finally {
      server.stop();
    }
  }

  @Test
  public void aTeamsPostsListTheTeamsPostsAndOneOpens() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      State st = server.state();
      State.Item post;
      synchronized (st) {
        post = st.addItem(st.posts, st.userByEmail("ann@acme.test").id, "Offsite agenda", "<p>Day one</p>");
        // folderId ties the post to the team, so the team's post list includes it.
        post.folderId = team;
      }
      // as the team menu's Posts opens them (ProjectBaseActivity.openPostsOrWikis, request 176)
      PostView posts = open(PostView.class, new Intent(RuntimeEnvironment.getApplication(), PostView.class)
          .putExtra("action", "Posts").putExtra("type", 0).putExtra("id", team));
      View title = await(() -> row(posts.getWindow().getDecorView(), R.id.company_title, "Offsite agenda"));
      assertNotNull("the team's post is not listed", title);

      View card = title;
      while (card.getId() != R.id.post_container) card = (View) card.getParent();
      card.performClick();
      Intent toPost = shadowOf(posts).getNextStartedActivity();
      assertEquals(NewReaderPostDetailActivity.class.getName(), toPost.getComponent().getClassName());
      NewReaderPostDetailActivity page = open(NewReaderPostDetailActivity.class, toPost);
      // Only the suffix of the loaded address is compared here.
      assertEquals(true, shadowOf((WebView) page.findViewById(R.id.reader_web_view)).getLastLoadedUrl().endsWith("/posts/" + post.id));
    } finally {
      server.stop();
    }
  }
}
