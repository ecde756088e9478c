package com.ms.engage.ui;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.State;
import com.ms.engage.Cache.Comment;
import java.util.HashMap;
import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.ui.hashtag.SelectedHashTagActivity;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Feed detail: it opens from its starters' intents, loads, takes a comment and a like (its lists: FeedMemberListsTest). */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailScreensTest {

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
  public void feedNotificationForAFeedTheServerLacksClosesTheDetail() throws Exception {
    loggedIn();
    // EngageBaseActivity.openScreenFromPendingIntent's intent; the stand-in holds no feeds
    FeedDetailsView detail = open(FeedDetailsView.class, intent(FeedDetailsView.class, "feedId", "1", "FROM_NOTIFICATION", true));
    assertNotNull(detail.findViewById(R.id.feed_details_swipeRefreshLayout));
    // the failed load (/api/feeds/1.json) closes it; its what -1 message (the text) has no handler yet
    assertNotNull(await(() -> detail.isFinishing() ? detail : null));
  }

  @Test
  public void aFeedAlreadyHeldBindsIntoTheDetailLayout() throws Exception {
    loggedIn();
    // an update as PushHandler builds it from a feed push, then its /mlink/feed/ link (LinkifyWithMangoApps)
    FeedsCache.getInstance().addAllPostFeed(new Feed("7", "ALL", "Bob", "hello from bob", null, null, "2", "1", "android",
        "" + System.currentTimeMillis(), "N", "U", null, null, null, "", "", false, "0", null, "Y", "N", null, "N", 1, "N", "hello from bob", ""));
    FeedDetailsView detail = open(FeedDetailsView.class, intent(FeedDetailsView.class, "feedId", "7", "FROM_LINK", true));
    View header = detail.findViewById(R.id.details_item_layout);
    assertEquals(View.VISIBLE, header.findViewById(R.id.feed_details_header_mainheader).getVisibility());
    assertTrue(((TextView) header.findViewById(R.id.feed_txt)).getText().toString().contains("hello from bob"));
  }

  @Test
  public void anOutsideLinkNamingAMentionInAFeedOpensThePage() throws Exception {
    loggedIn();
    FeedsCache.getInstance().addAllPostFeed(new Feed("7", "ALL", "Bob", "see https://example.com/mention-tips", null, null, "2", "1", "android",
        "" + System.currentTimeMillis(), "N", "U", null, null, null, "", "", false, "0", null, "Y", "N", null, "N", 1, "N", "see https://example.com/mention-tips", ""));
    FeedDetailsView detail = open(FeedDetailsView.class, intent(FeedDetailsView.class, "feedId", "7", "FROM_LINK", true));
    // the link tapped in the feed's text, as its URLSpan sends it (LinkifyWithMangoApps)
    detail.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/mention-tips"))
        .putExtra("com.android.browser.application_id", detail.getPackageName()));
    Intent page = shadowOf(detail).getNextStartedActivity();
    assertNotNull("the page is not opened", page);
    assertEquals("https://example.com/mention-tips", page.getData() != null ? page.getDataString() : page.getStringExtra("url"));
  }

  @Test
  public void aHeldFeedWithATitleShowsTheTitleAndItsText() throws Exception {
    loggedIn();
    Feed feed = new Feed("8", "ALL", "Bob", "hello from bob", null, null, "2", "1", "android",
        "" + System.currentTimeMillis(), "N", "U", null, null, null, "", "", false, "0", null, "Y", "N", null, "N", 1, "N", "hello from bob", "");
    feed.title = "Lunch plans";
    FeedsCache.getInstance().addAllPostFeed(feed);
    FeedDetailsView detail = open(FeedDetailsView.class, intent(FeedDetailsView.class, "feedId", "8", "FROM_LINK", true));
    View header = detail.findViewById(R.id.details_item_layout);
    assertEquals("Lunch plans", ((TextView) header.findViewById(R.id.title_txt)).getText().toString());
    assertTrue(((TextView) header.findViewById(R.id.feed_txt)).getText().toString().contains("hello from bob"));
  }

  /** Bob's post on the stand-in, as his own post request would leave it. */
  private static State.FeedPost bobsPost(String text) {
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

  @Test
  public void feedNotificationLoadsTheFeedFromTheServerAndAnnCommentsAndLikes() throws Exception {
    loggedIn();
    State.FeedPost post = bobsPost("lunch at noon?");
    FeedDetailsView detail = open(FeedDetailsView.class, intent(FeedDetailsView.class, "feedId", post.id, "FROM_NOTIFICATION", true));
    TextView text = detail.findViewById(R.id.details_item_layout).findViewById(R.id.feed_txt);
    assertNotNull("feed not bound", await(() -> text.getText().toString().contains("lunch at noon?") ? text : null));

    // a comment through the detail's own composer
    ((EditText) detail.findViewById(R.id.write_Comment)).setText("count me in");
    detail.findViewById(R.id.send_comment).performClick();
    State.FeedComment comment = await(() -> {
      synchronized (server.state()) {
        return post.comments.isEmpty() ? null : post.comments.get(0);
      }
    });
    assertEquals("count me in", comment.body);
    assertEquals("count me in", ((Comment) detail.feed.comments.get(0)).message);

    // like: the like button opens the reactions, whose Like (its action map as UiUtility builds it) sends the like
    detail.findViewById(R.id.like_btn).performClick();
    HashMap<String, Object> like = new HashMap<>();
    like.put("feed", detail.feed);
    like.put("type", "do");
    detail.onReactionSelected("Like", () -> like);
    assertNotNull("like not counted", await(() -> {
      synchronized (server.state()) {
        return post.likedBy.contains(101) ? post : null;
      }
    }));
    // and the feed shows it: the count beside the like's icon, with room, on the screen
    TextView count = detail.findViewById(R.id.reaction_count_total);
    assertNotNull("like count not shown", await(() -> count.isShown() && "1".contentEquals(count.getText()) ? count : null));
    int[] at = new int[2];
    count.getLocationOnScreen(at);
    assertTrue("like count has no room or is off screen", count.getWidth() > 0 && count.getHeight() > 0 && at[0] >= 0
        && at[0] + count.getWidth() <= detail.getWindow().getDecorView().getWidth());
  }

  @Test
  public void aFeedLinkShowsTheFeedOnTheFirstTapAndTakesComments() throws Exception {
    loggedIn();
    State.FeedPost post = bobsPost("lunch at noon?");
    // LinkifyWithMangoApps' /mlink/feed/ link to a feed not held yet: it is loaded (136), not closed while it loads
    FeedDetailsView detail;
    synchronized (server.state()) { // the stand-in answers once the screen is up, as over a slow network
      detail = Robolectric.buildActivity(FeedDetailsView.class, intent(FeedDetailsView.class, "feedId", post.id, "FROM_LINK", true)).setup().get();
    }
    TextView text = detail.findViewById(R.id.details_item_layout).findViewById(R.id.feed_txt);
    assertNotNull("feed not shown", await(() -> text.getText().toString().contains("lunch at noon?") ? text : null));
    // onCreate and onResume each ask for a feed not held yet; an answer read after a comment is typed puts the
    // comments it carries in place of the typed one, so comments are typed once the app's requests are all answered
    java.lang.reflect.Field pool = com.ms.engage.communication.ThreadManager.class.getDeclaredField("threadPool");
    pool.setAccessible(true);
    java.util.concurrent.ThreadPoolExecutor requests =
        (java.util.concurrent.ThreadPoolExecutor) pool.get(com.ms.engage.communication.ThreadManager.getInstance());
    assertNotNull("requests not answered", await(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty() ? requests : null));
    assertFalse("closed", detail.isFinishing());
    TextView send = detail.findViewById(R.id.send_comment);
    // on the first screen: the text above the scroll view's bottom, and a Send button with room and its word
    assertTrue("text below the first screen", text.getBottom() < detail.findViewById(R.id.nestedScroll).getHeight());
    assertTrue("Send has no room or word", send.getWidth() > 0 && send.getText().length() > 0);

    // an empty comment is refused: Send stays off and sends nothing; two comments go to the stand-in and are listed
    EditText box = detail.findViewById(R.id.write_Comment);
    box.setText("   ");
    send.performClick();
    assertFalse("Send takes an empty comment", send.isEnabled());
    for (String c : new String[] {"count me in", "bringing salad"}) {
      int sent;
      synchronized (server.state()) { sent = post.comments.size() + 1; } // each reaches the stand-in before the next is typed
      box.setText(c);
      send.performClick();
      assertEquals("", box.getText().toString());
      assertNotNull("comment not sent: " + c, await(() -> {
        synchronized (server.state()) {
          return post.comments.size() == sent ? post : null;
        }
      }));
    }
    assertEquals("count me in", post.comments.get(0).body);
    androidx.recyclerview.widget.RecyclerView list = detail.findViewById(R.id.comments_recycler_id);
    assertNotNull("comments not listed", await(() -> list.getAdapter().getItemCount() == 2 ? list : null));
    // the feed was marked read on opening (feeds/mark_as_read.json, 63), with no network error shown
    assertNotNull("not marked read", await(() -> {
      synchronized (server.state()) {
        return post.readBy.contains(101) ? post : null;
      }
    }));
    assertEquals("a toast: " + ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
  }

  @Test
  public void twoCommentsRaiseTheFeedsCountOnItsPageAndOnItsTagsRow() throws Exception {
    loggedIn();
    State.FeedPost post = bobsPost("Demo on Friday #demo"); // the stand-in's first tag: id 1
    synchronized (server.state()) { server.state().addFeedComment(post, 102, "see you there"); } // Bob's comment on it
    // the tag's list (a /user/hashtags/1 link) reads "1 Comment" on the feed's row
    ActivityController<SelectedHashTagActivity> tagCtl = Robolectric.buildActivity(SelectedHashTagActivity.class,
        intent(SelectedHashTagActivity.class, "showHeader", true, "tagId", "1")).setup();
    try {
      RecyclerView rows = tagCtl.get().findViewById(R.id.feedList);
      assertNotNull("no row", await(() -> rows.getChildCount() > 0
          && "1 Comment".contentEquals(((TextView) rows.getChildAt(0).findViewById(R.id.comment_txt_count)).getText()) ? rows : null));
      // its row opens the feed over the list (BaseHashTagFeedFragment.openFeedDetails' intent)
      tagCtl.pause().stop();
      FeedDetailsView detail = open(FeedDetailsView.class, intent(FeedDetailsView.class, "feedId", post.id, "fromTab", ""));
      TextView count = detail.findViewById(R.id.details_item_layout).findViewById(R.id.comment_txt_count);
      assertNotNull("feed not shown", await(() -> "1 Comment".contentEquals(count.getText()) ? count : null));
      java.lang.reflect.Field pool = com.ms.engage.communication.ThreadManager.class.getDeclaredField("threadPool");
      pool.setAccessible(true);
      java.util.concurrent.ThreadPoolExecutor requests =
          (java.util.concurrent.ThreadPoolExecutor) pool.get(com.ms.engage.communication.ThreadManager.getInstance());
      assertNotNull("requests not answered", await(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty() ? requests : null));
      for (String c : new String[] {"count me in", "bringing salad"}) {
        int sent;
        synchronized (server.state()) { sent = post.comments.size() + 1; }
        ((EditText) detail.findViewById(R.id.write_Comment)).setText(c);
        detail.findViewById(R.id.send_comment).performClick();
        assertNotNull("comment not sent: " + c, await(() -> {
          synchronized (server.state()) {
            return post.comments.size() == sent ? post : null;
          }
        }));
      }
      assertNotNull("the page's count: " + count.getText(), await(() -> "3 Comments".contentEquals(count.getText()) ? count : null));
      // back on the list, the row reads the new count
      detail.finish();
      tagCtl.restart().resume();
      assertNotNull("the row's count", await(() -> rows.getChildCount() > 0
          && "3 Comments".contentEquals(((TextView) rows.getChildAt(0).findViewById(R.id.comment_txt_count)).getText()) ? rows : null));
      // the list's own refresh is answered while the list is there
      assertNotNull("requests not answered", await(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty() ? requests : null));
      shadowOf(android.os.Looper.getMainLooper()).idle();
    } finally {
      tagCtl.close();
    }
  }

  @Test
  public void aCommentWithAWikiRevisionLinkIsShown() throws Exception {
    loggedIn();
    State.FeedPost post = bobsPost("lunch at noon?");
    FeedDetailsView detail = open(FeedDetailsView.class, intent(FeedDetailsView.class, "feedId", post.id, "FROM_NOTIFICATION", true));
    assertNotNull("feed not loaded", await(() -> detail.feed));
    ((EditText) detail.findViewById(R.id.write_Comment)).setText("notes: https://acme.test/mobile/wikis/view_revision/12");
    detail.findViewById(R.id.send_comment).performClick();
    assertNotNull("comment not shown", await(() -> {
      RecyclerView rows = detail.findViewById(R.id.comments_recycler_id);
      for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
        TextView t = rows.getChildAt(i).findViewById(R.id.comment_txt);
        if (t != null && t.isShown() && t.getText().toString().contains("view_revision/12")) return t;
      }
      return null;
    }));
  }

  @Test
  public void aFeedNobodyLikedShowsNoLikeIcon() throws Exception {
    loggedIn();
    State.FeedPost post = bobsPost("lunch at noon?");
    FeedDetailsView detail = open(FeedDetailsView.class, intent(FeedDetailsView.class, "feedId", post.id, "FROM_LINK", true));
    TextView text = detail.findViewById(R.id.details_item_layout).findViewById(R.id.feed_txt);
    assertNotNull("feed not shown", await(() -> text.getText().toString().contains("lunch at noon?") ? text : null));
    assertNotNull("like button not shown", await(() -> detail.findViewById(R.id.like_btn).isShown() ? text : null));
    assertFalse("a like icon on a feed nobody liked", detail.findViewById(R.id.reaction_like_img).isShown());
  }

  @Test
  public void aCommentTheServerRefusesLeavesTheDetailsComments() throws Exception {
    loggedIn();
    State.FeedPost post = bobsPost("lunch at noon?");
    FeedDetailsView detail = open(FeedDetailsView.class, intent(FeedDetailsView.class, "feedId", post.id, "FROM_NOTIFICATION", true));
    assertNotNull("feed not loaded", await(() -> detail.feed));
    synchronized (server.state()) {
      server.state().feeds.remove(post.id); // Bob deleted it meanwhile
    }
    ((EditText) detail.findViewById(R.id.write_Comment)).setText("count me in");
    detail.findViewById(R.id.send_comment).performClick();
    assertEquals(1, detail.feed.comments.size()); // shown while it is sent
    // the refusal (HttpResponseHandler.handleErrors) takes the placeholder out again
    assertNotNull("placeholder kept", await(() -> detail.feed.comments.isEmpty() ? detail : null));
  }
}
