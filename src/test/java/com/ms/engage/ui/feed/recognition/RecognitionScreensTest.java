/*
 * Robolectric tests that sign in to a local BackendServer and open the recognitions, questions and
 * ideas screens from intents built with link-style extras. The first test only checks that each
 * screen inflates a known view of its own layout. The second seeds a recognition on the server
 * before opening the recognitions list, then polls until the list's first row is bound and
 * compares its text. Each test stops the server in its own finally block, and stopRunning runs
 * after every test.
 */
package com.ms.engage.ui.feed.recognition;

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
import static org.junit.Assert.assertNotNull;

import com.ms.engage.ui.IdeaCampaignDetailActivity;
import com.ms.engage.ui.IdeaListView;
import com.ms.engage.ui.feed.questions.QuestionsActivity;

/** Recognitions, questions and ideas: each opens from its link's intent (LinkifyWithMangoApps) with its own layout; the recognitions list shows the stand-in's. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionScreensTest {

  /**
   * Runs after every test, pass or fail; the server is not stopped here, because each test holds
   * it in a local variable and stops it in finally.
   */
  @After
  public void stopService() {
    stopRunning();
  }

  @Test
  public void recognitionQuestionsAndIdeasOpen() throws Exception {
    // Called before the server starts and before logIn, which talks to it.
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      logIn(server);
      // intent takes extras as alternating key/value pairs, so this intent carries FROM_LINK=true
      // and header_pos=0; up is given a view id from the screen's own layout.
      up(open(RecognitionListView.class, intent(RecognitionListView.class, "FROM_LINK", true, "header_pos", 0)), R.id.viewpager);
      up(open(QuestionsActivity.class, intent(QuestionsActivity.class)), R.id.tabs);
      up(open(IdeaListView.class, intent(IdeaListView.class, "FROM_LINK", true)), R.id.viewpager);
      // a campaign of IdeaCampaignListFragment: its fragment's layout inflates; the stand-in has no campaigns, so it closes
      assertNotNull(open(IdeaCampaignDetailActivity.class, intent(IdeaCampaignDetailActivity.class, "id", "1", "title", "Ideas",
          "showHeaderBar", true)).findViewById(R.id.mSwipeView));
    } finally {
      server.stop();
    }
  }

  @Test
  public void recognitionsTabListsTheStandInsRecognitions() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      logIn(server);
      // Seeded before the list screen opens, so the list's first fetch already includes it.
      server.state().addRecognition(server.state().userByEmail("bob@acme.test"), "Thanks for the release, Ann!");
      // LinkifyWithMangoApps' recognitions link; its list asks for them (v2/recognitions/get_award_feeds.json)
      RecognitionListView awards = open(RecognitionListView.class, intent(RecognitionListView.class, "FROM_LINK", true, "header_pos", 0));
      // await retries the lambda until it returns non-null; a null result means it gave up, which
      // the assertNotNull below reports.
      androidx.recyclerview.widget.RecyclerView list = com.ms.officechat.StartTest.await(() -> {
        androidx.recyclerview.widget.RecyclerView l = awards.findViewById(R.id.direct_msg_recycler);
        if (l == null || l.getAdapter() == null || l.getAdapter().getItemCount() == 0) return null;
        // A RecyclerView creates no child rows until it is laid out, so the lambda measures and
        // lays it out itself; a raw 1080 passed as a MeasureSpec has mode bits 0, meaning
        // UNSPECIFIED.
        l.measure(1080, 1920);
        l.layout(0, 0, 1080, 1920);
        // Returns null, and so keeps polling, until row 0 exists and holds a feed_txt view.
        return l.getChildCount() > 0 && l.getChildAt(0).findViewById(R.id.feed_txt) != null ? l : null;
      });
      assertNotNull("the recognitions list shows none", list);
      org.junit.Assert.assertEquals("Thanks for the release, Ann!",
          ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.feed_txt)).getText().toString());
    } finally {
      server.stop();
    }
  }
}
