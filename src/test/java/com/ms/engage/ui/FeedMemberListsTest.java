/*
 * Each test starts a fresh local BackendServer, logs Ann in, and seeds one post by user 102 that
 * users 101 and 102 both like and that has two comments. It then opens one member-list screen with
 * an intent and checks the screen's list. Three tests count rows through rows(), which idles the
 * main looper while it waits for data. The empty-reactions test instead waits for the empty text
 * to show. stopService stops the app and the server after each test.
 */
package com.ms.engage.ui;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.officechat.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A feed's likers, reactions and comments lists show what the stand-in holds for Bob's post. */
@RunWith(RobolectricTestRunner.class)
public class FeedMemberListsTest {

  /**
   * Set only in bobsLikedPost, so it stays null if a test fails before that call, which is why
   * stopService checks it.
   */
  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  /** Ann logged in; Bob's post, liked by both, with two comments, as their own requests would leave it. */
  private State.FeedPost bobsLikedPost() throws Exception {
    // Runs before the server starts and before logIn sends the app's first requests to it.
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    // The lock is held while the post is built and put in feeds, so anything else that
    // synchronizes on the same state never sees a half-filled post.
    synchronized (server.state()) {
      State.FeedPost f = new State.FeedPost();
      // Pre-increment gives a fresh id: a lastFeedItemId of 0 becomes 1 and the post's id is "1".
      f.id = String.valueOf(++server.state().lastFeedItemId);
      f.from = 102;
      f.body = "lunch at noon?";
      f.createdAt = System.currentTimeMillis();
      // These two likers are the two rows that likersListShowsWhoLikedThePost expects.
      f.likedBy.addAll(List.of(101, 102));
      // This gives "count me in" from 101 and "me too" from 102, the two rows
      // commentsListShowsThePostsComments counts.
      for (String text : new String[] {"count me in", "me too"})
        server.state().addFeedComment(f, text.equals("me too") ? 102 : 101, text);
      server.state().feeds.put(f.id, f);
      return f;
    }
  }

  /**
   * Returns null while the adapter is missing or empty, which keeps await polling, so it can only
   * report a positive count. An empty list fails the assertion instead of returning 0.
   */
  private static int rows(RecyclerView list) throws InterruptedException {
    Integer n = await(() -> {
      // Idling on each poll runs the UI work posted on the main looper, so adapter updates land
      // between checks.
      shadowOf(Looper.getMainLooper()).idle();
      return list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list.getAdapter().getItemCount() : null;
    });
    assertNotNull("the list stays empty", n);
    return n;
  }

  @Test
  public void likersListShowsWhoLikedThePost() throws Exception {
    State.FeedPost post = bobsLikedPost();
    // the feed row's like count (BaseFeedsListFragment's like_img)
    LikeMembersListView likers = open(LikeMembersListView.class, intent(LikeMembersListView.class, "feedId", post.id));
    assertEquals(2, rows(likers.findViewById(R.id.colleagues_recycler)));
  }

  @Test
  public void reactionsListShowsTheLikesTab() throws Exception {
    State.FeedPost post = bobsLikedPost();
    // FeedDetailsView.openReactionList's intent
    Intent in = intent(ListMemberReactionListView.class, "feedId", post.id, "type", "Like", "from", 1,
        ListMemberReactionListView.INITIAL_REACTION_TYPE, "Like");
    // Six counts; the first one, 2, matches the post's two likers.
    in.putStringArrayListExtra("reactionCount", new ArrayList<>(List.of("2", "0", "0", "0", "0", "0")));
    ListMemberReactionListView reactions = open(ListMemberReactionListView.class, in);
    assertEquals(2, rows(reactions.findViewById(R.id.reaction_pager).findViewById(R.id.fragment_reaction_list)));
  }

  @Test
  public void reactionsTabWithNoMembersShowsTheEmptyText() throws Exception {
    State.FeedPost post = bobsLikedPost();
    synchronized (server.state()) {
      post.likedBy.clear();
    }
    com.ms.engage.Cache.Cache.allLikeList.clear(); // as the screens that open this list do
    Intent in = intent(ListMemberReactionListView.class, "feedId", post.id, "type", "Like", "from", 1,
        ListMemberReactionListView.INITIAL_REACTION_TYPE, "Like");
    in.putStringArrayListExtra("reactionCount", new ArrayList<>(List.of("0", "0", "0", "0", "0", "0")));
    ListMemberReactionListView reactions = open(ListMemberReactionListView.class, in);
    View page = reactions.findViewById(R.id.reaction_pager);
    // The ternary yields null until the empty text is visible and the loading indicator is gone,
    // so await keeps waiting.
    assertNotNull("the empty text never shows", await(() -> page.findViewById(R.id.empty_list_text).getVisibility() == View.VISIBLE
        && page.findViewById(R.id.loading_indicator).getVisibility() == View.GONE ? true : null));
  }

  @Test
  public void commentsListShowsThePostsComments() throws Exception {
    State.FeedPost post = bobsLikedPost();
    // BaseFeedsListFragment.openCommentList's intent
    PostCommentListView comments = open(PostCommentListView.class, intent(PostCommentListView.class, "feedId", post.id,
        "title", "Bob Stone", "canComment", true, "isPostRefreshed", true, "projectId", "", "commentCount", 2));
    assertEquals(2, rows(comments.findViewById(R.id.comments_recycler_id)));
  }
}
