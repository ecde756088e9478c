package com.ms.engage.ui.hashtag;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.engage.ui.EngageScreens.top;
import static com.ms.engage.ui.EngageScreens.up;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;

import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.State;
import com.ms.engage.Cache.FeedsCache;

/** Hashtags: a hashtag link opens the tag's screen with its feeds; the filter lists followed tags; follow a tag. */
@RunWith(RobolectricTestRunner.class)
public class SelectedHashTagActivityTest {

  private static BackendServer server;

  private static void loggedIn() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
  }

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
    server = null;
  }

  @Test
  public void hashTagLinkOpensTheTagsFeed() throws Exception {
    loggedIn();
    SelectedHashTagActivity tag = open(SelectedHashTagActivity.class,
        intent(SelectedHashTagActivity.class, "showHeader", true, "tagId", "1"));
    up(tag, R.id.fragment_container);
    assertNotNull("no feed list", tag.findViewById(R.id.feedList)); // HashTagFeedFragment's own layout

    // the header bar's filter button opens the hashtag filter
    tag.getWindow().getDecorView().findViewWithTag(R.drawable.feed_filter).performClick();
    Intent filter = shadowOf(tag).getNextStartedActivity();
    assertEquals(HashTagFilter.class.getName(), filter.getComponent().getClassName());
    up(open(HashTagFilter.class, filter), R.id.fragment_container);
  }

  @Test
  public void aTagListsOnlyTheFeedsThatCarryIt() throws Exception {
    loggedIn();
    post("Ship it #launch today"); // #launch is the stand-in's first tag: id 1
    post("lunch at noon");
    State.FeedPost demo = post("Demo on Friday #demo"); // the second tag: id 2
    synchronized (server.state()) { server.state().addFeedComment(demo, 101, "count me in"); } // Ann's comment on it
    // a /user/hashtags/1 link's intent (LinkifyWithMangoApps)
    SelectedHashTagActivity tag = open(SelectedHashTagActivity.class,
        intent(SelectedHashTagActivity.class, "showHeader", true, "tagId", "1"));
    // the tag's feeds (hash_tags/feeds.json, request 609) are what its feed list shows
    await(() -> FeedsCache.hashTagsFeeds.isEmpty() || ((RecyclerView) tag.findViewById(R.id.feedList)).getChildCount() == 0 ? null : true);
    assertEquals(1, FeedsCache.hashTagsFeeds.size());
    assertEquals("Ship it #launch today", FeedsCache.hashTagsFeeds.get(0).feedMessage);
    RecyclerView list = tag.findViewById(R.id.feedList);
    assertEquals(1, list.getAdapter().getItemCount()); // its one row: all of it on screen, so no load-more footer
    // and the row is on screen below the tag's card, shorter than the list (a row no longer takes a screen)
    TextView row = list.getChildAt(0).findViewById(R.id.feed_txt);
    assertTrue(row.isShown() && row.getHeight() > 0 && row.getText().toString().contains("Ship it #launch today"));
    assertTrue("a row fills the list", list.getChildAt(0).getHeight() < list.getHeight());
    // its sender's picture (sender_img) is drawn above its text, not under the row
    // (its title_txt is gone here: the tag's feeds answer gives no title; the Inbox test checks the title line)
    View sender = list.getChildAt(0).findViewById(R.id.sender_img);
    assertTrue("the sender's picture is not above the feed's text", sender.isShown() && top(sender) < top(row));

    // the second tag lists its feed with Ann's comment (its row: feeds_with_comment_item_basic), an unknown tag none
    RecyclerView second = open(SelectedHashTagActivity.class,
        intent(SelectedHashTagActivity.class, "showHeader", true, "tagId", "2")).findViewById(R.id.feedList);
    TextView comment = await(() -> FeedsCache.hashTagsFeeds.size() == 1 && second.getChildCount() > 0
        ? second.getChildAt(0).findViewById(R.id.feed_comment_txt) : null);
    assertEquals("Demo on Friday #demo", FeedsCache.hashTagsFeeds.get(0).feedMessage);
    assertTrue("no comment", comment.isShown() && comment.getText().toString().contains("count me in"));
    SelectedHashTagActivity unknown = open(SelectedHashTagActivity.class,
        intent(SelectedHashTagActivity.class, "showHeader", true, "tagId", "99"));
    RecyclerView none = unknown.findViewById(R.id.feedList);
    assertNotNull("unknown tag lists feeds", await(() -> FeedsCache.hashTagsFeeds.isEmpty() && none.getAdapter() != null
        && none.getAdapter().getItemCount() == 0 ? none : null));
    up(unknown, R.id.feedList);
  }

  @Test
  public void theFilterListsTheTagsAnnFollowsAndShowsTheChosenOnesFeeds() throws Exception {
    loggedIn();
    post("lunch at noon");
    post("Ship it #launch today"); // #launch is the stand-in's first tag: id 1
    synchronized (server.state()) {
      server.state().followedTags.put(101, new java.util.HashSet<>(java.util.Set.of("launch")));
    }
    SelectedHashTagActivity tag = open(SelectedHashTagActivity.class,
        intent(SelectedHashTagActivity.class, "showHeader", true, "tagId", ""));
    tag.getWindow().getDecorView().findViewWithTag(R.drawable.feed_filter).performClick();
    Intent toFilter = shadowOf(tag).getNextStartedActivity();
    HashTagFilter filter = open(HashTagFilter.class, toFilter);
    filter.findViewById(R.id.followByMe).performClick(); // "followed by me": hash_tags/filter.json (614)
    RecyclerView tags = await(() -> { // the list, once the answer is in
      RecyclerView t = filter.findViewById(R.id.hashTagsList);
      return t != null && t.getAdapter() != null && t.getAdapter().getItemCount() > 0 ? t : null;
    });
    assertEquals(1, tags.getAdapter().getItemCount());
    tags.measure(1080, 1920);
    tags.layout(0, 0, 1080, 1920);
    tags.findViewHolderForAdapterPosition(0).itemView.performClick(); // #launch
    filter.getWindow().getDecorView().findViewWithTag(R.string.str_apply).performClick();
    assertEquals(android.app.Activity.RESULT_OK, shadowOf(filter).getResultCode());

    shadowOf(tag).receiveResult(toFilter, android.app.Activity.RESULT_OK, null);
    await(() -> "1".equals(tag.getFromTagId()) && FeedsCache.hashTagsFeeds.size() == 1 ? true : null); // the chosen tag's feeds (609)
    assertEquals("1", tag.getFromTagId());
    assertEquals(1, FeedsCache.hashTagsFeeds.size());
    assertEquals("Ship it #launch today", FeedsCache.hashTagsFeeds.get(0).feedMessage);
  }

  @Test
  public void followingATagFromItsScreen() throws Exception {
    loggedIn();
    post("Ship it #launch today");
    SelectedHashTagActivity tag = open(SelectedHashTagActivity.class,
        intent(SelectedHashTagActivity.class, "showHeader", true, "tagId", "1"));
    // the tag's card, from the feeds answer's tag, offers Follow once the tag's details are in
    View follow = await(() -> {
      View card = tag.findViewById(R.id.followedHashtag);
      return ((TextView) card.findViewById(R.id.tagText)).getText().toString().equals("launch") && card.findViewById(R.id.btnFollow).getVisibility() == View.VISIBLE ? card.findViewById(R.id.btnFollow) : null;
    });
    assertNotNull("no Follow on the tag's card", follow);
    follow.performClick(); // hash_tags/1/follow.json (612)
    assertNotNull("not followed on the stand-in", await(() -> { synchronized (server.state()) { return server.state().followedTags.getOrDefault(101, java.util.Set.of()).contains("launch") ? true : null; } }));
    // the follow's answer shown: the card's menu (Unfollow) in Follow's place (Follow hides as it is tapped)
    assertNotNull("the follow's answer not shown", await(() -> tag.findViewById(R.id.followedHashtag).findViewById(R.id.ivMoreOption).getVisibility() == View.VISIBLE ? true : null));
    assertEquals(View.GONE, tag.findViewById(R.id.followedHashtag).findViewById(R.id.btnFollow).getVisibility());
  }

  @Test
  public void aTagsScreenShowsItsComposeButton() throws Exception {
    loggedIn();
    SelectedHashTagActivity tag = open(SelectedHashTagActivity.class,
        intent(SelectedHashTagActivity.class, "showHeader", true, "tagId", "1"));
    TextView compose = await(() -> tag.<TextView>findViewById(R.id.compose_btn).getWidth() > 0 ? tag.findViewById(R.id.compose_btn) : null);
    assertTrue("no compose button on screen", compose != null && compose.isShown() && compose.getHeight() > 0);
    assertEquals(tag.getString(R.string.far_fa_plus_circle), compose.getText().toString());
  }

  @Test
  public void aLikedRowShowsItsLikeIconBesideTheCount() throws Exception {
    loggedIn();
    State.FeedPost demo = post("Demo on Friday #demo");
    synchronized (server.state()) { // Ann's comment and Bob's like on it, as their requests leave them
      server.state().addFeedComment(demo, 101, "count me in");
      demo.likedBy.add(102);
    }
    RecyclerView list = open(SelectedHashTagActivity.class,
        intent(SelectedHashTagActivity.class, "showHeader", true, "tagId", "1")).findViewById(R.id.feedList);
    TextView count = await(() -> { // the row's like count, once the tag's feeds (609) are listed
      TextView c = list.getChildCount() > 0 ? list.getChildAt(0).findViewById(R.id.reaction_count_total) : null;
      return c != null && c.isShown() && "1".contentEquals(c.getText()) ? c : null;
    });
    assertNotNull("no like count", count);
    View like = ((View) count.getParent()).findViewById(R.id.reaction_like_img);
    assertTrue("no like icon", like.isShown() && like.getWidth() > 0 && like.getHeight() > 0 && like.getRight() <= count.getLeft());
  }

  /** Bob's post on the stand-in, as his own post request would leave it. */
  private static State.FeedPost post(String text) {
    synchronized (server.state()) {
      State.FeedPost f = new State.FeedPost();
      f.id = String.valueOf(++server.state().lastFeedItemId);
      f.from = 102;
      f.body = text;
      f.createdAt = System.currentTimeMillis();
      server.state().feeds.put(f.id, f);
      return f;
    }
  }
}
