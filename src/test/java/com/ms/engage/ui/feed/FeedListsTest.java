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
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.ui.FeedDetailsView;

/** The feed lists: watched, notification and search feeds open from their starters' intents and list the stand-in's feeds. */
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
  public void aFeedWithCommentsAndItsRowShowTheNewestCommentFirst() throws Exception {
    twoPostsOfBob();
    State.FeedPost lunch = null;
    synchronized (server.state()) { // Bob's comment, then Ann's, as their comment requests would leave them
      for (State.FeedPost f : server.state().feeds.values()) if (f.body.startsWith("lunch")) lunch = f;
      for (String text : new String[] {"noon works", "see you there"})
        server.state().addFeedComment(lunch, text.startsWith("noon") ? 102 : 101, text);
    }
    // the feed opened (a notification's intent): its comments, newest first, as the app's default order reads them
    FeedDetailsView detail = open(FeedDetailsView.class, intent(FeedDetailsView.class, "feedId", lunch.id, "FROM_NOTIFICATION", true));
    assertNotNull("comments not loaded", await(() -> detail.feed != null && detail.feed.comments.size() == 2 ? detail : null));
    assertEquals("see you there", ((Comment) detail.feed.comments.get(0)).message);
    // its row in the feeds list: the last comment shown under it is the newest
    NotificationFeedList list = open(NotificationFeedList.class, intent(NotificationFeedList.class));
    texts(list);
    assertNotNull("the row does not show the newest comment", await(() -> {
      android.view.View root = list.getWindow().getDecorView();
      root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
          android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
      root.layout(0, 0, 1080, 1920);
      return shows(root, com.ms.engage.R.id.feed_comment_txt, "see you there");
    }));
  }

  /** The view of that id under root whose text holds the given text. */
  private static android.view.View shows(android.view.View root, int id, String text) {
    if (root.getId() == id && root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().contains(text)) return root;
    for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
      android.view.View found = shows(((android.view.ViewGroup) root).getChildAt(i), id, text);
      if (found != null) return found;
    }
    return null;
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
