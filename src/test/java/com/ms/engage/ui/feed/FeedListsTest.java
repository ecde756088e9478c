package com.ms.engage.ui.feed;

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
import android.app.SearchManager;

/** The feed lists (issue 16): watched, notification and search feeds open from their starters' intents with their own layouts. */
@RunWith(RobolectricTestRunner.class)
public class FeedListsTest {

  @After
  public void stopService() {
    stopRunning();
  }

  @Test
  public void feedListsOpen() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      logIn(server);
      up(open(WatchedFeedList.class, intent(WatchedFeedList.class)), R.id.empty_list_label);
      up(open(NotificationFeedList.class, intent(NotificationFeedList.class)), R.id.headerBar);
      // BaseFeedsListFragment's search
      up(open(SearchFeedsList.class, intent(SearchFeedsList.class, SearchManager.QUERY, "hello")), R.id.empty_list_label);
    } finally {
      server.stop();
    }
  }
}
