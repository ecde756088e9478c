/*
 * Drives the quiz and survey screens under Robolectric against a BackendServer created inside the
 * test. Each test starts the server, logs in, seeds a one-question quiz through the server's
 * state, opens the activity with intent extras, clicks through start, answer and confirm, and then
 * checks the screen and the answer the server recorded. The helper answerRows forces a layout pass
 * so the answer rows exist as clickable children. The server field is shared with stopService,
 * which runs after every test.
 */
package com.ms.engage.ui;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.officechat.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Taking a quiz or survey: start, pick an answer, confirm; the answer reaches the stand-in and the end screen follows. */
@RunWith(RobolectricTestRunner.class)
public class QuizPlayTest {

  /**
   * Set by each test and read by stopService; it stays null if a test fails before creating the
   * server.
   */
  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    // The null check keeps the cleanup from throwing when a test failed before assigning the
    // server.
    if (server != null) server.stop();
  }

  @Test
  public void aQuizTakenFromItsLinkSendsTheAnswerAndShowsTheResult() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    // addQuiz returns the seeded quiz as a map, and only its "id" entry is kept; the answer list
    // order makes "Lobby" index 1.
    String quiz = (String) server.state().addQuiz("Safety week", "Where is the first-aid kit?", List.of("Kitchen", "Lobby"), List.of()).get("id");
    // LinkifyWithMangoApps' /mlink/quiz/ link: the quiz loads (play.json), then its start button shows the question
    QuizActivity play = open(QuizActivity.class, intent(QuizActivity.class, "quizID", quiz, "FROM_LINK", true, "quizFeedID", ""));
    // The lambda returns null until the confirm button's tag equals the start-quiz string id, so
    // the button is not clicked before it has become the start button; Integer.valueOf is used
    // because the tag is an Object.
    assertNotNull("no start button", await(() -> Integer.valueOf(R.string.str_startquiz_now).equals(play.btnConfirm.getTag()) ? play.btnConfirm : null));
    // The first click on the start button replaces the intro with the question.
    play.btnConfirm.performClick();
    RecyclerView answers = answerRows(play); // each answer a row of its own height
    assertNotNull("the question does not show its two answers", answers);
    // Child 1 is the second answer, because the answers were seeded as Kitchen then Lobby.
    android.view.View lobby = answers.getChildAt(1);
    assertEquals("Lobby", ((android.widget.TextView) lobby.findViewById(R.id.contact_name)).getText().toString());
    lobby.performClick();
    // The same button now confirms the chosen answer, and with a single question this ends the
    // quiz.
    play.btnConfirm.performClick(); // the last question's answer (answer.json, isEnd)
    assertNotNull("the result screen does not follow the last answer",
        await(() -> play.getSupportFragmentManager().findFragmentByTag("result")));
    // The recorded answer is keyed by quiz id, quiz id plus "1", and user id: for quiz id q and
    // user id u, the key is "q/q1/u". It holds the chosen answer texts.
    assertEquals(List.of("Lobby"), await(() -> server.state().quizAnswers.get(quiz + "/" + quiz + "1/" + server.state().userByEmail("ann@acme.test").id)));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void aQuizTakenFromItsFeedEndsOnItsScore() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    // The whole quiz map is kept so its question and passing score can be edited before the screen
    // loads it.
    java.util.Map<String, Object> quiz = server.state().addQuiz("Safety week", "Where is the first-aid kit?", List.of("Kitchen", "Lobby"), List.of());
    ((java.util.Map<String, Object>) ((List<?>) quiz.get("questions")).get(0)).put("correct_answers", List.of("Lobby"));
    quiz.put("passing_percentage", 50);
    // the quiz's feed as a feed list holds it; its Start button (FeedDetailsView.openQuiz) opens the quiz with the feed's id
    com.ms.engage.Cache.Feed feed = new com.ms.engage.Cache.Feed("8", "ALL", "Bob", "Safety week", null, null, "2", "1", "android",
        "" + System.currentTimeMillis(), "N", "U", null, null, null, "", "", false, "0", null, "Y", "N", null, "N", 1, "N", "Safety week", "");
    // The "QZ" category and quizID link this cached feed to the quiz, and the activity below is
    // given only the feed's id "8", the constructor's first argument.
    feed.category = "QZ";
    feed.quizID = (String) quiz.get("id");
    // The feed must be in FeedsCache before the activity opens, because the intent names only its
    // id.
    com.ms.engage.Cache.FeedsCache.getInstance().addAllPostFeed(feed);
    QuizActivity play = open(QuizActivity.class, intent(QuizActivity.class, "quizFeedID", "8", "showResults", false));
    assertNotNull("no start button", await(() -> Integer.valueOf(R.string.str_startquiz_now).equals(play.btnConfirm.getTag()) ? play.btnConfirm : null));
    play.btnConfirm.performClick();
    // Child 1 again, the correct answer set above.
    answerRows(play).getChildAt(1).performClick(); // Lobby, the right answer
    play.btnConfirm.performClick();
    // the result screen asks for the results (results.json) and shows the score, with no Confirm left over
    android.widget.TextView score = await(() -> {
      // Polls until the score view exists, is shown and has text, so a blank view during loading
      // is not accepted.
      android.widget.TextView t = play.findViewById(R.id.your_per);
      return t != null && t.isShown() && t.getText().length() > 0 ? t : null;
    });
    assertNotNull("no score", score);
    // One correct answer out of one question gives the 100% shown here.
    assertEquals("You scored 100%", score.getText().toString());
    org.junit.Assert.assertFalse("Confirm left on the result screen", play.btnConfirm.isShown());
  }

  /** The question's answer rows once both are laid out. */
  private static RecyclerView answerRows(android.app.Activity screen) throws InterruptedException {
    // Rebuilds the view each poll until the list and its adapter exist.
    return await(() -> {
      RecyclerView l = screen.findViewById(R.id.answer_List);
      if (l == null || l.getAdapter() == null) return null;
      int exactly = android.view.View.MeasureSpec.EXACTLY;
      // With no real window, measuring and laying out at an exact 1080x1920 is what makes the
      // RecyclerView create its row children.
      l.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, exactly), android.view.View.MeasureSpec.makeMeasureSpec(1920, exactly));
      l.layout(0, 0, 1080, 1920);
      // Accepts only exactly two rows, matching the two seeded answers; any other count keeps
      // polling until await gives up.
      return l.getChildCount() == 2 ? l : null;
    });
  }

  @Test
  public void aSurveyTakenFromItsLinkSendsTheAnswerAndShowsItsEndScreen() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    // A survey is seeded through the same addQuiz call, with the answer order Tuesday then Friday.
    String survey = (String) server.state().addQuiz("Lunch options", "Which day for the team lunch?", List.of("Tuesday", "Friday"), List.of()).get("id");
    // LinkifyWithMangoApps' /mlink/survey/ link: the survey loads (play.json); its start button shows the question
    SurveyActivity play = open(SurveyActivity.class, intent(SurveyActivity.class, "surveyID", survey, "FROM_LINK", true, "quizFeedID", ""));
    // Unlike the quiz tests, the start button is clicked right away by its id, without waiting on
    // a tag.
    play.findViewById(R.id.btn_confirm).performClick();
    RecyclerView answers = answerRows(play);
    assertNotNull("the question does not show its two answers", answers);
    answers.getChildAt(1).performClick(); // Friday
    // A survey submits with btn_submit rather than the confirm button.
    play.findViewById(R.id.btn_submit).performClick(); // the last question: answer.json, then the end screen
    assertEquals(List.of("Friday"), await(() -> server.state().quizAnswers.get(survey + "/" + survey + "1/" + server.state().userByEmail("ann@acme.test").id)));
    // The end screen counts as reached only when the next/previous bar is GONE and the question
    // area holds HowItWorksQuizFragment.
    assertNotNull("no end screen after the last answer", await(() -> play.findViewById(R.id.lyt_next_pre).getVisibility() == android.view.View.GONE
        && play.getSupportFragmentManager().findFragmentById(R.id.question_lyt) instanceof HowItWorksQuizFragment ? play : null));
    org.junit.Assert.assertFalse("a start button left on the end screen", play.findViewById(R.id.btn_confirm).isShown());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void aSurveySeekBarWithoutAMinimumSendsTheDraggedValue() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    // No answer options are given, because a seek bar question takes a value instead of a choice.
    java.util.Map<String, Object> added = server.state().addQuiz("Lunch options", "How many courses?", List.of(), List.of());
    ((java.util.Map<String, Object>) ((List<?>) added.get("questions")).get(0)).put("type", com.ms.engage.utils.Constants.SEEKBAR);
    String survey = (String) added.get("id");
    SurveyActivity play = open(SurveyActivity.class, intent(SurveyActivity.class, "surveyID", survey, "FROM_LINK", true, "quizFeedID", ""));
    play.findViewById(R.id.btn_confirm).performClick();
    // Waits for both the fragment and its seekBar field, since the bar exists only after the
    // fragment's view is built.
    RatingAndSeekbarQuestionFragment question = await(() -> {
      androidx.fragment.app.Fragment f = play.getSupportFragmentManager().findFragmentById(R.id.question_lyt);
      return f instanceof RatingAndSeekbarQuestionFragment && ((RatingAndSeekbarQuestionFragment) f).seekBar != null ? (RatingAndSeekbarQuestionFragment) f : null;
    });
    assertNotNull("the seek bar question is not shown", question);
    // the question has no minimum; the user drags the bar to 4
    question.seekBar.setProgress(4);
    // The fragment's listener is called directly with fromUser true, so the value counts as the
    // user's drag and not as a change made by code.
    question.seekBarListener.onProgressChanged(question.seekBar, 4, true);
    play.findViewById(R.id.btn_submit).performClick();
    // The dragged value is recorded as the string "4".
    assertEquals(List.of("4"), await(() -> server.state().quizAnswers.get(survey + "/" + survey + "1/" + server.state().userByEmail("ann@acme.test").id)));
  }
}
