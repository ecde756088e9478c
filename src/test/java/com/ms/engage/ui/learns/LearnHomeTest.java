/*
 * Robolectric tests drive the learning screens against the BackendServer returned by standIn().
 * Each test seeds courses into the server's state, opens LMSActivity or CourseDetailsActivity with
 * the extras a link or the team menu passes, and polls the views until the expected rows, title or
 * finished state appear. The static row helpers search a view tree for a list row whose given
 * TextView shows a text, and LearnTabsTest reuses them. Every test stops the server in a finally
 * block, and stopService calls stopRunning after each test.
 */
package com.ms.engage.ui.learns;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import com.ms.engage.R;
import com.ms.officechat.ui.OCNewHomeScreenTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Learning: the learn home lists the stand-in's courses, and a course opens with its chapters. */
@RunWith(RobolectricTestRunner.class)
public class LearnHomeTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** The row (a list's item view) whose text view textId reads text, once a list of the screen shows it. */
  public static View row(Activity screen, int textId, String text) throws InterruptedException {
    // Starts from the window's decor view, so rows inside any fragment of the activity can be
    // found.
    return row(screen.getWindow().getDecorView(), textId, text);
  }

  /** The same, within root (a fragment's view). */
  public static View row(View root, int textId, String text) throws InterruptedException {
    // find returns null until a matching row is bound, which lets await poll while the list fills
    // from the server's answer; the assertion names the missing text if no row turned up.
    View found = await(() -> find(root, textId, text));
    assertNotNull("no row " + text, found);
    return found;
  }

  /**
   * Depth-first search for the first RecyclerView child whose textId view reads text, or null when
   * there is none. Only direct children of a RecyclerView count as rows, and the search does not
   * go inside them.
   */
  private static View find(View view, int textId, String text) {
    if (view instanceof RecyclerView) {
      // A fixed 480 by 1600 pixel measure and layout pass makes the RecyclerView attach child
      // views for its items. Items that fall beyond that height get no child view, so they cannot
      // be matched.
      view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
      view.layout(0, 0, 480, 1600);
      for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
        View label = ((RecyclerView) view).getChildAt(i).findViewById(textId);
        // contentEquals compares the string with whatever CharSequence the TextView holds, Spanned
        // or not; a row without a TextView under textId is skipped.
        if (label instanceof TextView && text.contentEquals(((TextView) label).getText())) return ((RecyclerView) view).getChildAt(i);
      }
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        // Other view groups recurse into each child in order and return the first hit.
        View row = find(((ViewGroup) view).getChildAt(i), textId, text);
        if (row != null) return row;
      }
    }
    return null;
  }

  @Test
  public void learnHomeListsCoursesAndACourseOpensWithItsChapters() throws Exception {
    BackendServer server = standIn();
    try {
      // The course is added with two further names, and the chapter check below expects exactly 2
      // items.
      server.state().addCourse("Fire safety", "Exits", "Extinguishers");
      OCNewHomeScreenTest.logIn(server);
      // as LinkifyWithMangoApps opens /learn/my_learning
      LMSActivity home = open(LMSActivity.class, new Intent(RuntimeEnvironment.getApplication(), LMSActivity.class).putExtra("FROM_LINK", true));
      // The click starts an activity, which Robolectric records rather than launching.
      row(home, R.id.learnLabel, "Fire safety").performClick();

      // getNextStartedActivity hands back the recorded intent, and the test builds the course
      // screen from that same intent, so its extras arrive unchanged.
      Intent toCourse = shadowOf(home).getNextStartedActivity();
      assertEquals(CourseDetailsActivity.class.getName(), toCourse.getComponent().getClassName());
      CourseDetailsActivity course = open(CourseDetailsActivity.class, toCourse);
      // The supplier yields true once the title view shows the course name and null before, so
      // await polls until it is drawn.
      assertNotNull("course not drawn", await(() -> "Fire safety".contentEquals(((TextView) course.findViewById(R.id.courseTitle)).getText()) ? true : null));
      // The chapters are checked only after this button is clicked; the poll then waits until the
      // chapter adapter reports exactly 2 items.
      course.findViewById(R.id.select_content_btn).performClick();
      RecyclerView chapters = await(() -> {
        RecyclerView list = course.findViewById(R.id.chapterList);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2 ? list : null;
      });
      assertNotNull("no chapters", chapters);
    } finally {
      server.stop();
    }
  }

  @Test
  public void aCourseTheServerNoLongerHoldsClosesWithItsMessage() throws Exception {
    BackendServer server = standIn();
    try {
      // The course id 999 is never added to the server state, so asking for it must fail.
      OCNewHomeScreenTest.logIn(server);
      // as a course link (LinkifyWithMangoApps) opens a course not in the cache
      CourseDetailsActivity course = open(CourseDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), CourseDetailsActivity.class)
          .putExtra("courseId", "999").putExtra("courseName", "Gone").putExtra("IS_FROM_LINK", true));
      // The screen is expected to close itself after the failed course lookup.
      assertNotNull("still open", await(() -> course.isFinishing() ? true : null));
      // The text is read from toast_text inside the latest toast's custom view, not from a plain
      // toast message.
      assertEquals("No such course", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    } finally {
      server.stop();
    }
  }

  @Test
  public void aTeamsLearnListsTheTeamsCourses() throws Exception {
    BackendServer server = standIn();
    try {
      // The team id from annsTeam is written to the course as team_id, which places the course in
      // that team's list.
      String team = annsTeam(server);
      server.state().addCourse("Team onboarding").put("team_id", team);
      // as the team menu (ProjectBaseActivity) opens the team's learning
      LMSActivity learn = open(LMSActivity.class, new Intent(RuntimeEnvironment.getApplication(), LMSActivity.class).putExtra("projectId", team).putExtra("projectName", ""));
      // Only the row's presence is checked; row fails the test through its own assertion if the
      // row never shows.
      row(learn, R.id.learnLabel, "Team onboarding");
    } finally {
      server.stop();
    }
  }

  @Test
  public void aTeamsLearnListsItsCoursesAgainAfterAViewAllIsClosed() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      // The four courses are one more than the three the inline comment gives as the point where
      // view all appears.
      for (String name : new String[] {"Team onboarding", "Team tools", "Team safety", "Team review"}) // over 3: "view all"
        server.state().addCourse(name).put("team_id", team);
      LMSActivity learn = open(LMSActivity.class, new Intent(RuntimeEnvironment.getApplication(), LMSActivity.class).putExtra("projectId", team).putExtra("projectName", ""));
      row(learn, R.id.learnLabel, "Team onboarding");
      // Each idle runs the work posted on the main looper, such as fragment changes, before the
      // next step acts on the screen.
      learn.findViewById(R.id.viewAll).performClick();
      shadowOf(android.os.Looper.getMainLooper()).idle();
      learn.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)); // closes the list
      shadowOf(android.os.Looper.getMainLooper()).idle();
      // After view all is closed with back, the team row must be found again and visible, and the
      // fragment tagged team must be visible too.
      assertEquals(View.VISIBLE, row(learn, R.id.learnLabel, "Team onboarding").getVisibility());
      assertTrue("the team's courses are not shown", learn.getSupportFragmentManager().findFragmentByTag("team").isVisible());
    } finally {
      server.stop();
    }
  }
}
