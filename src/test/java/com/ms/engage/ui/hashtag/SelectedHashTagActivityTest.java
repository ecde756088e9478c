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
}
