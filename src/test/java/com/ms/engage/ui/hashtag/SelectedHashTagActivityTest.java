package com.ms.engage.ui.hashtag;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.engage.ui.EngageScreens.up;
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
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.State;
import com.ms.engage.Cache.FeedsCache;

/** Hashtags (issue 16): a hashtag link (LinkifyWithMangoApps) opens the tag's screen with its feed list. */
@RunWith(RobolectricTestRunner.class)
public class SelectedHashTagActivityTest {

  @After
  public void stopService() {
    stopRunning();
  }

  @Test
  public void hashTagLinkOpensTheTagsFeed() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      logIn(server);
      SelectedHashTagActivity tag = open(SelectedHashTagActivity.class,
          intent(SelectedHashTagActivity.class, "showHeader", true, "tagId", "1"));
      up(tag, R.id.fragment_container);
      assertNotNull("no feed list", tag.findViewById(R.id.feedList)); // HashTagFeedFragment's own layout

      // the header bar's filter button opens the hashtag filter
      tag.getWindow().getDecorView().findViewWithTag(R.drawable.feed_filter).performClick();
      Intent filter = shadowOf(tag).getNextStartedActivity();
      assertEquals(HashTagFilter.class.getName(), filter.getComponent().getClassName());
      up(open(HashTagFilter.class, filter), R.id.fragment_container);
    } finally {
      server.stop();
    }
  }

  @Test
  public void aTagListsOnlyTheFeedsThatCarryIt() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      logIn(server);
      post(server, "Ship it #launch today"); // #launch is the stand-in's first tag: id 1
      post(server, "lunch at noon");
      SelectedHashTagActivity tag = open(SelectedHashTagActivity.class,
          intent(SelectedHashTagActivity.class, "showHeader", true, "tagId", "1"));
      // the tag's feeds (hash_tags/feeds.json, request 609) are what its feed list shows
      assertEquals(1, FeedsCache.hashTagsFeeds.size());
      assertEquals("Ship it #launch today", FeedsCache.hashTagsFeeds.get(0).feedMessage);
      RecyclerView list = tag.findViewById(R.id.feedList);
      assertEquals(2, list.getAdapter().getItemCount()); // its one row and the load-more footer
    } finally {
      server.stop();
    }
  }

  @Test
  public void theFilterListsTheTagsAnnFollowsAndShowsTheChosenOnesFeeds() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      logIn(server);
      post(server, "lunch at noon");
      post(server, "Ship it #launch today"); // #launch is the stand-in's first tag: id 1
      synchronized (server.state()) {
        server.state().followedTags.put(101, new java.util.HashSet<>(java.util.Set.of("launch")));
      }
      SelectedHashTagActivity tag = open(SelectedHashTagActivity.class,
          intent(SelectedHashTagActivity.class, "showHeader", true, "tagId", ""));
      tag.getWindow().getDecorView().findViewWithTag(R.drawable.feed_filter).performClick();
      Intent toFilter = shadowOf(tag).getNextStartedActivity();
      HashTagFilter filter = open(HashTagFilter.class, toFilter);
      filter.findViewById(R.id.followByMe).performClick(); // "followed by me": hash_tags/filter.json (614)
      idle();
      RecyclerView tags = filter.findViewById(R.id.hashTagsList);
      assertEquals(1, tags.getAdapter().getItemCount());
      tags.measure(1080, 1920);
      tags.layout(0, 0, 1080, 1920);
      tags.findViewHolderForAdapterPosition(0).itemView.performClick(); // #launch
      filter.getWindow().getDecorView().findViewWithTag(R.string.str_apply).performClick();
      assertEquals(android.app.Activity.RESULT_OK, shadowOf(filter).getResultCode());

      shadowOf(tag).receiveResult(toFilter, android.app.Activity.RESULT_OK, null);
      idle();
      assertEquals("1", tag.getFromTagId());
      assertEquals(1, FeedsCache.hashTagsFeeds.size());
      assertEquals("Ship it #launch today", FeedsCache.hashTagsFeeds.get(0).feedMessage);
    } finally {
      server.stop();
    }
  }

  private static void idle() throws InterruptedException {
    for (int i = 0; i < 20; i++) {
      shadowOf(android.os.Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
  }

  /** Bob's post on the stand-in, as his own post request would leave it. */
  private static void post(BackendServer server, String text) {
    synchronized (server.state()) {
      State.FeedPost f = new State.FeedPost();
      f.id = String.valueOf(++server.state().lastFeedItemId);
      f.from = 102;
      f.body = text;
      f.createdAt = System.currentTimeMillis();
      server.state().feeds.put(f.id, f);
    }
  }
}
