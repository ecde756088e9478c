package com.ms.engage.ui.feed;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.engage.Cache.FeedsCache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed timeline: its primary tab asks the stand-in for what's new once, not again after each answer. */
@RunWith(RobolectricTestRunner.class)
public class PrimaryTimelineTest {

  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  @Test
  public void thePrimaryTabAsksForWhatsNewOnce() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    synchronized (server.state()) { // Bob's post, as his own post request would leave it
      State.FeedPost f = new State.FeedPost();
      f.id = String.valueOf(++server.state().lastFeedItemId);
      f.from = 102;
      f.body = "lunch at noon?";
      f.createdAt = System.currentTimeMillis();
      server.state().feeds.put(f.id, f);
    }
    // the "D" (feeds) landing page's intent (PreLoginView, SetPasswordScreen)
    open(BaseFeedListActivity.class, intent(BaseFeedListActivity.class));
    assertTrue("Bob's post not loaded", com.ms.officechat.StartTest.await(() -> FeedsCache.getInstance().getFeed("1")) != null);
    synchronized (server.state()) {
      assertEquals(1, server.state().whatsNewFeedsAsked);
    }
  }
}
