package com.ms.engage.ui.hashtag;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.engage.ui.EngageScreens.up;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hashtags screen opens on the tag last chosen in the filter and lists that tag's feeds. */
@RunWith(RobolectricTestRunner.class)
public class HashTagsActivityTest {

  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  @Test
  public void opensOnTheTagLastChosen() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    synchronized (server.state()) { // Bob's posts; #launch is the stand-in's first tag: id 1
      for (String text : new String[] {"Ship it #launch today", "lunch at noon"}) {
        State.FeedPost f = new State.FeedPost();
        f.id = String.valueOf(++server.state().lastFeedItemId);
        f.from = 102;
        f.body = text;
        f.createdAt = System.currentTimeMillis();
        server.state().feeds.put(f.id, f);
      }
    }
    // the choice HashTagFilter's Apply keeps
    PulsePreferencesUtility.INSTANCE.get(RuntimeEnvironment.getApplication()).edit().putString("HASH_TAG_SELECTED_ID", "1").commit();
    // nothing in the tree starts it: the intent Utility.getLandingPageIntent builds for a landing page app
    HashTagsActivity tags = open(HashTagsActivity.class, intent(HashTagsActivity.class, "FromLogin", true));
    up(tags, R.id.fragment_container);
    com.ms.officechat.StartTest.await(() -> FeedsCache.hashTagsFeeds.isEmpty() || ((RecyclerView) tags.findViewById(R.id.feedList)).getAdapter().getItemCount() == 0 ? null : true); // the tag's feeds (609) listed
    assertEquals(1, FeedsCache.hashTagsFeeds.size());
    assertEquals("Ship it #launch today", FeedsCache.hashTagsFeeds.get(0).feedMessage);
    RecyclerView list = tags.findViewById(R.id.feedList);
    assertEquals(1, list.getAdapter().getItemCount()); // its one row: all of it on screen, so no load-more footer
    View card = tags.findViewById(R.id.followedHashtag); // the tag's card, from the answer's tag
    assertEquals("launch", ((TextView) card.findViewById(R.id.tagText)).getText().toString());
  }
}
