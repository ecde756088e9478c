/*
 * Checks that the all-questions tab shows a question that Bob asked on the stub backend. The test
 * signs in, adds the question and opens the screen with a plain intent. It then waits until the
 * list has items and a laid-out first row with a feed_txt view, and compares that row's text.
 */
package com.ms.engage.ui.feed.questions;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Questions: the all-questions tab lists the questions asked on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsActivityTest {

  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  @Test
  public void allQuestionsTabListsTheStandInsQuestions() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    // The question is added after logIn, so it is there before the screen's first request.
    server.state().addQuestion(server.state().userByEmail("bob@acme.test"), "Where is the fire exit?");
    // LinkifyWithMangoApps' /user/questions link; the all-questions tab asks for them (feeds/get_questions.json)
    QuestionsActivity questions = open(QuestionsActivity.class, intent(QuestionsActivity.class));
    RecyclerView list = await(() -> {
      RecyclerView l = questions.findViewById(R.id.direct_msg_recycler);
      // Returning null keeps await polling until the adapter has at least one item.
      if (l == null || l.getAdapter() == null || l.getAdapter().getItemCount() == 0) return null;
      // A raw int passed as a MeasureSpec has mode bits of zero, so 1080 means UNSPECIFIED with
      // size 1080. Laying out is what creates the child views.
      l.measure(1080, 1920);
      l.layout(0, 0, 1080, 1920);
      // The wait ends only once the first child holds a feed_txt view.
      return l.getChildCount() > 0 && l.getChildAt(0).findViewById(R.id.feed_txt) != null ? l : null;
    });
    assertNotNull("the questions tab lists no question", list);
    // The first row must show the question's text exactly.
    assertEquals("Where is the fire exit?", ((TextView) list.getChildAt(0).findViewById(R.id.feed_txt)).getText().toString());
  }
}
