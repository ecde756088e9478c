package com.ms.engage.ui.feed;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;

import backend.stub.BackendServer;
import backend.stub.Tls;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.SearchManager;
import static com.ms.officechat.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.State;
import com.ms.engage.Cache.Feed;

/** The feed lists (issue 16): watched, notification and search feeds open from their starters' intents and list the stand-in's feeds. */
@RunWith(RobolectricTestRunner.class)
public class FeedListsTest {

  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  /** Ann logged in; Bob's post that Ann commented on and his later one, as their own requests would leave them. */
  private void twoPostsOfBob() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    synchronized (server.state()) {
      for (String text : new String[] {"lunch at noon?", "release notes are out"}) {
        State.FeedPost f = new State.FeedPost();
        f.id = String.valueOf(++server.state().lastFeedItemId);
        f.from = 102;
        f.body = text;
        f.createdAt = System.currentTimeMillis();
        f.watchedBy.add(102);
        if (text.startsWith("lunch")) f.watchedBy.add(101);
        server.state().feeds.put(f.id, f);
      }
    }
  }

  /** The feed texts the screen's list shows, once its answer is in. */
  private static String texts(FeedsList screen) throws InterruptedException {
    RecyclerView list = screen.findViewById(com.ms.engage.R.id.direct_msg_recycler);
    String shown = await(() -> {
      shadowOf(Looper.getMainLooper()).idle();
      StringBuilder b = new StringBuilder();
      for (Feed f : screen.feedsList) b.append(f.feedMessage).append('|');
      return b.length() > 0 && list.getVisibility() == android.view.View.VISIBLE
          && list.getAdapter().getItemCount() >= screen.feedsList.size() ? b.toString() : null;
    });
    assertNotNull("no feeds shown", shown);
    return shown;
  }

  @Test
  public void notificationFeedsListAllFeedsNewestFirst() throws Exception {
    twoPostsOfBob();
    assertEquals("release notes are out|lunch at noon?|", texts(open(NotificationFeedList.class, intent(NotificationFeedList.class))));
  }

  @Test
  public void watchedFeedsListThePostAnnCommentedOn() throws Exception {
    twoPostsOfBob();
    // nothing in the tree starts it: the intent Utility.getLandingPageIntent builds for a landing page app
    assertEquals("lunch at noon?|", texts(open(WatchedFeedList.class, intent(WatchedFeedList.class, "FromLogin", true))));
  }

  @Test
  public void searchFeedsListsTheFeedsThatMatch() throws Exception {
    twoPostsOfBob();
    // the timeline's ACTION_SEARCH hands the query on (BaseFeedsListFragment)
    assertEquals("release notes are out|", texts(open(SearchFeedsList.class, intent(SearchFeedsList.class, SearchManager.QUERY, "notes"))));
  }
}
