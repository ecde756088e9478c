/*
 * Tests the notification screens under Robolectric against a local BackendServer, seeded with a
 * feed post by user 102 and an unread notice for the logged-in user 101 that names the post. Each
 * test opens a screen by intent, idles the main looper inside await until the RecyclerView's
 * adapter has the expected count, then forces a layout so a row can be read or clicked. The server
 * is a static field, so the teardown also sets it to null, which keeps a stopped server from being
 * seen by the next test.
 */
package com.ms.engage.ui;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.engage.ui.wikis.WikiListView;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notifications list: the bell opens it, it lists the user's notifications and a tap opens the item one names. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListViewTest {

  /**
   * Static because the static helper bobsFeedNotified assigns it; the teardown resets it.
   */
  private static BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
    server = null;
  }

  /** Ann logged in; Bob posts a feed and Ann is told of it (unread). */
  private static State.FeedPost bobsFeedNotified() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    // Seeding holds the state's lock, the same lock the tests take whenever they change the state.
    State st = server.state();
    State.FeedPost post = new State.FeedPost();
    State.Notice notice = new State.Notice();
    synchronized (st) {
      // The id comes from pre-incrementing the state's counter, so a counter at 5 yields "6" and
      // an id this counter already gave out is not reused.
      post.id = String.valueOf(++st.lastFeedItemId);
      post.from = 102;
      post.body = "lunch at noon?";
      post.createdAt = System.currentTimeMillis();
      st.feeds.put(post.id, post);
      // Fixed at "900"; a later test depends on this value to build a notice whose feed id equals
      // it.
      notice.id = "900";
      notice.from = 102;
      notice.to = 101;
      notice.text = "Bob posted: lunch at noon?";
      notice.feedId = post.id;
      // The notice carries the post's creation time.
      notice.at = post.createdAt;
      st.notices.add(notice);
    }
    return post;
  }

  @Test
  public void theBellOnALibraryScreenOpensTheUnreadNotifications() throws Exception {
    bobsFeedNotified();
    // the header bell of a library screen (MAToolBar.setWhatsNewIcon): EngageBaseActivity.onClick opens the
    // combination screen, whose refresh asks for the unread notifications
    WikiListView wikis = open(WikiListView.class, intent(WikiListView.class, "FROM_LINK", true));
    wikis.findViewById(R.id.whats_new_action).performClick();
    // The started intent is read without waiting, so the bell's click must start the screen
    // synchronously.
    Intent toNotifications = shadowOf(wikis).getNextStartedActivity();
    assertEquals(NotificationCombinationScreen.class.getName(), toNotifications.getComponent().getClassName());
    NotificationCombinationScreen combined = open(NotificationCombinationScreen.class, toNotifications);
    RecyclerView rows = combined.findViewById(R.id.notificationsListExpandable);
    // Idling the main looper on each poll lets queued UI work run, so the adapter can fill between
    // checks.
    assertNotNull("not listed", await(() -> {
      shadowOf(Looper.getMainLooper()).idle();
      return rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0 ? rows : null;
    }));
    // measure(0, 0) passes unspecified measure specs; the following layout gives the list real
    // bounds, so findViewHolderForAdapterPosition(0) returns a bound holder instead of null.
    rows.measure(0, 0);
    rows.layout(0, 0, 1080, 1920);
    assertEquals("Bob posted: lunch at noon?",
        ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notification_msg_txt)).getText().toString());
  }

  @Test
  public void aNotificationOfBobsFeedIsListedAndOpensTheFeed() throws Exception {
    bobsFeedNotified();

    // NotificationCombinationScreen's "view all" (nothing unread cached: no filter): the All tab
    NotificationListView list = open(NotificationListView.class, intent(NotificationListView.class, "showAppListDialog", true));
    RecyclerView rows = list.getCurrentFragment().getView().findViewById(R.id.notification_list);
    assertNotNull("not listed", await(() -> {
      shadowOf(Looper.getMainLooper()).idle();
      return rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0 ? rows : null;
    }));
    rows.measure(0, 0);
    rows.layout(0, 0, 1080, 1920);
    RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
    assertEquals("Bob posted: lunch at noon?", ((TextView) row.itemView.findViewById(R.id.notification_msg_txt)).getText().toString());

    // Clicking the row must start FeedDetailsView for the feed the notice names.
    row.itemView.performClick();
    Intent opened = shadowOf(list).getNextStartedActivity();
    assertEquals(FeedDetailsView.class.getName(), opened.getComponent().getClassName());
    FeedDetailsView detail = open(FeedDetailsView.class, opened);
    TextView text = detail.findViewById(R.id.details_item_layout).findViewById(R.id.feed_txt);
    // The feed's text arrives after the screen opens, so the wait checks that it contains the post
    // body.
    assertNotNull("feed not shown", await(() -> text.getText().toString().contains("lunch at noon?") ? text : null));
  }

  @Test
  public void aNotificationNamingAFeedWhoseIdIsAnotherNotificationsIsListedToo() throws Exception {
    bobsFeedNotified(); // notification 900
    // Inserted at index 0, ahead of notice 900, with a feed id equal to that notice's id and at =
    // 1, so it is much older.
    synchronized (server.state()) { // an older one whose feed id is 900 (the cache once looked entries up by feed id)
      State.Notice older = new State.Notice();
      older.id = "901";
      older.from = 102;
      older.to = 101;
      older.text = "Bob liked your post";
      older.feedId = "900";
      older.at = 1;
      server.state().notices.add(0, older);
    }
    NotificationListView list = open(NotificationListView.class, intent(NotificationListView.class, "showAppListDialog", true));
    RecyclerView rows = list.getCurrentFragment().getView().findViewById(R.id.notification_list);
    // Exactly two rows must appear: two entries whose ids collide in this way must both be kept.
    assertNotNull("not both listed", await(() -> {
      shadowOf(Looper.getMainLooper()).idle();
      return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2 ? rows : null;
    }));
  }

  @Test
  public void anEmptyAllTabShowsItsEmptyStateInsteadOfAskingAgain() throws Exception {
    // Nothing is seeded here, so the All tab receives an empty answer.
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server); // Ann has no notifications
    NotificationListView list = open(NotificationListView.class, intent(NotificationListView.class, "showAppListDialog", true));
    View page = list.getCurrentFragment().getView();
    RecyclerView rows = page.findViewById(R.id.notification_list);
    // Passes once the adapter exists and the progress bar is GONE; a tab that kept requesting
    // again would keep the bar showing until await gives up.
    assertNotNull("the empty All tab keeps loading", await(() ->
        rows.getAdapter() != null && page.findViewById(R.id.progressBar).getVisibility() == View.GONE ? rows : null));
  }
}
