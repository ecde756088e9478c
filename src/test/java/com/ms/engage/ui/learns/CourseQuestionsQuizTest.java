/*
 * Tests for a course's questions and quiz against a local BackendServer. Each seeds a course, and
 * questions or a quiz where needed, before logIn, opens the learn home as a link would, and opens
 * the course page from its row. The question tests set the static isQuesAnsShown flag so the page
 * shows a see-all link. They follow that link to QuestionReviewActivity, and one waits until the
 * list's second page comes back empty. The quiz test calls the web view's JavaScript bridge
 * directly to start a quiz, then waits for the quiz screen to show the quiz's name. The last test
 * checks two vote fragments alone, with no server.
 */
package com.ms.engage.ui.learns;

import static com.ms.engage.ui.learns.LearnHomeTest.row;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import backend.stub.BackendServer;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.ui.QuizActivity;
import com.ms.engage.ui.learns.fragments.QuestionAnswerFragment;
import com.ms.officechat.ui.OCNewHomeScreenTest;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A course's questions in the question screen (QuestionReviewActivity, request 603), and a quiz the course's page starts. */
@RunWith(RobolectricTestRunner.class)
public class CourseQuestionsQuizTest {

  @After
  public void stopService() {
    // isQuesAnsShown is static, so it is reset after every test; a value left true would carry
    // into later tests in the same JVM.
    ConfigurationCache.isQuesAnsShown = false;
    stopRunning();
  }

  /** The learn home as LinkifyWithMangoApps opens /learn/my_learning; its row of that name opens the course. */
  private static CourseDetailsActivity openCourse(String name) throws Exception {
    // Clicking the row starts the course page, which is opened from the next activity the home
    // started.
    LMSActivity home = open(LMSActivity.class, new Intent(RuntimeEnvironment.getApplication(), LMSActivity.class).putExtra("FROM_LINK", true));
    row(home, R.id.learnLabel, name).performClick();
    return open(CourseDetailsActivity.class, shadowOf(home).getNextStartedActivity());
  }

  @Test
  public void seeAllQuestionsOpensTheQuestionScreenListingTheCoursesQuestions() throws Exception {
    BackendServer server = standIn();
    try {
      // Four questions, one more than the page shows before see-all appears.
      Map<String, Object> course = server.state().addCourse("Fire safety");
      for (String q : new String[] {"Where are the exits?", "Who is the warden?", "When is the drill?", "Where do we meet?"})
        server.state().addQuestion(course, q);
      OCNewHomeScreenTest.logIn(server);
      // Set after logIn and before the course page opens, since the page shows the see-all link
      // only while it is true.
      ConfigurationCache.isQuesAnsShown = true; // the domain shows courses' questions (no answer in the tree sets it)
      CourseDetailsActivity page = openCourse("Fire safety");
      // Polls until the link is visible and returns the view, or null if it never shows.
      View seeAll = await(() -> page.findViewById(R.id.seeAllQuestions).getVisibility() == View.VISIBLE ? page.findViewById(R.id.seeAllQuestions) : null);
      assertNotNull("no see-all link", seeAll);
      seeAll.performClick();

      // The started intent is checked by its class name before the screen is opened from it.
      Intent toQuestions = shadowOf(page).getNextStartedActivity();
      assertEquals(QuestionReviewActivity.class.getName(), toQuestions.getComponent().getClassName());
      QuestionReviewActivity questions = open(QuestionReviewActivity.class, toQuestions);
      // The last of the four questions, which appears only if the screen lists past the page's
      // first three.
      row(questions, R.id.questionTxt, "Where do we meet?");
    } finally {
      server.stop();
    }
  }

  @Test
  public void theQuestionScreenAsksForThePageAfterItsPartialFirstPage() throws Exception {
    BackendServer server = standIn();
    try {
      Map<String, Object> course = server.state().addCourse("Fire safety");
      for (String q : new String[] {"Where are the exits?", "Who is the warden?", "When is the drill?", "Where do we meet?"})
        server.state().addQuestion(course, q); // 4 of a page of 200, and "see all" shows past 3
      OCNewHomeScreenTest.logIn(server);
      ConfigurationCache.isQuesAnsShown = true;
      CourseDetailsActivity page = openCourse("Fire safety");
      View seeAll = await(() -> page.findViewById(R.id.seeAllQuestions).getVisibility() == View.VISIBLE ? page.findViewById(R.id.seeAllQuestions) : null);
      assertNotNull("no see-all link", seeAll);
      seeAll.performClick();
      QuestionReviewActivity questions = open(QuestionReviewActivity.class, shadowOf(page).getNextStartedActivity());
      row(questions, R.id.questionTxt, "Where do we meet?"); // its load-more footer asks for the next page
      // The question list is the fragment in the container; isGotZero reports that an empty page
      // has come back.
      QuestionAnswerFragment list = (QuestionAnswerFragment) questions.getSupportFragmentManager().findFragmentById(R.id.container);
      // page 2 comes back empty and ends the loading; page 1 again would keep it going
      assertNotNull("page 1 asked for again", await(() -> list.isGotZero() ? true : null));
    } finally {
      server.stop();
    }
  }

  @Test
  public void aQuizTheCoursePageStartsOpensWithTheStandInsQuiz() throws Exception {
    BackendServer server = standIn();
    try {
      // addQuiz returns a map whose id is a String; the two empty answers list is passed as is.
      String quiz = (String) server.state().addQuiz("Fire check", "Where is the exit?", List.of("Left", "Right"), List.of()).get("id");
      Map<String, Object> course = server.state().addCourse("Fire safety");
      // The start link is built from the server's base URL and the course's id, so starting the
      // course hits the same server.
      course.put("start_course_url", server.state().baseUrl() + "/learn/courses/" + course.get("id") + "/start");
      OCNewHomeScreenTest.logIn(server);
      CourseDetailsActivity page = openCourse("Fire safety");
      // The start button is clicked only once it is visible, after the course's details have
      // loaded.
      await(() -> page.findViewById(R.id.startCourseBtn).getVisibility() == View.VISIBLE ? true : null);
      page.findViewById(R.id.startCourseBtn).performClick();
      Intent toCourse = shadowOf(page).getNextStartedActivity();
      assertEquals(LearnDetailsWebView.class.getName(), toCourse.getComponent().getClassName());
      LearnDetailsWebView learn = open(LearnDetailsWebView.class, toCourse);

      // the course's page script calls Android.startQuiz(id)
      ((LearnDetailsWebView.WebViewJavaScriptInterface) shadowOf((WebView) learn.findViewById(R.id.learnCourseWebView)).getJavascriptInterface("Android")).startQuiz(quiz);
      // The bridge call starts the quiz screen asynchronously, so await polls for the next started
      // activity.
      Intent toQuiz = await(() -> shadowOf(learn).getNextStartedActivity());
      assertEquals(QuizActivity.class.getName(), toQuiz.getComponent().getClassName());
      QuizActivity play = open(QuizActivity.class, toQuiz);
      // The quiz screen must show the seeded quiz's name, read from the server.
      assertNotNull("quiz not loaded", await(() -> "Fire check".contentEquals(((TextView) play.findViewById(R.id.txt_quiz_name)).getText()) ? true : null));
    } finally {
      server.stop();
    }
  }

  @Test
  public void aVoteListAnswerThatFindsNoViewLetsTheListAskAgain() {
    // No view is created here, so setListData runs with no view to fill.
    com.ms.engage.ui.learns.fragments.DownvoteFragment downvotes = new com.ms.engage.ui.learns.fragments.DownvoteFragment();
    downvotes.setReqSend(true); // asked, then its view was destroyed before the answer came
    downvotes.setListData(true);
    // After setListData(true), reqSend must be false again, so a later visit can send the request
    // anew; both fragment types are checked the same way.
    assertEquals(false, downvotes.isReqSend());
    com.ms.engage.ui.learns.fragments.UpvoteFragment upvotes = new com.ms.engage.ui.learns.fragments.UpvoteFragment();
    upvotes.setReqSend(true);
    upvotes.setListData(true);
    assertEquals(false, upvotes.isReqSend());
  }
}
