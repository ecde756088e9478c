/*
 * Tests for the learn screens against a local BackendServer. The server is seeded with a course or
 * a curriculum before logIn. The test opens the learn home as a link would, clicks the row with
 * the course's name, and opens the course page from the intent that click started. One test pins
 * the course from its page menu, then refreshes the list and finds a pinned section. The other
 * opens a curriculum's content and finds its numbered step and course rows.
 */
package com.ms.engage.ui.learns;

import static com.ms.engage.ui.learns.LearnHomeTest.row;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import backend.stub.BackendServer;
import com.ms.engage.R;
import com.ms.officechat.ui.OCNewHomeScreenTest;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A course pinned from its page (request 602), and a curriculum's steps (659). */
@RunWith(RobolectricTestRunner.class)
public class CoursePinCurriculumTest {

  /**
   * Runs after each test; the server is stopped in each test's finally block.
   */
  @After
  public void stopService() {
    stopRunning();
  }

  /** The learn home as LinkifyWithMangoApps opens /learn/my_learning; its row of that name opens the course. */
  private static CourseDetailsActivity openCourse(String name) throws Exception {
    // The intent carries FROM_LINK=true; the course page is opened from the next activity the home
    // started, so the row click must come first.
    LMSActivity home = open(LMSActivity.class, new Intent(RuntimeEnvironment.getApplication(), LMSActivity.class).putExtra("FROM_LINK", true));
    row(home, R.id.learnLabel, name).performClick();
    return open(CourseDetailsActivity.class, shadowOf(home).getNextStartedActivity());
  }

  @Test
  public void watchingACourseFromItsMenuPinsItOnTheServerAndTheListShowsItPinned() throws Exception {
    BackendServer server = standIn();
    try {
      // The map returned by addCourse is kept so the test can later read is_pinned from it.
      Map<String, Object> course = server.state().addCourse("Fire safety");
      OCNewHomeScreenTest.logIn(server);
      LMSActivity home = open(LMSActivity.class, new Intent(RuntimeEnvironment.getApplication(), LMSActivity.class).putExtra("FROM_LINK", true));
      row(home, R.id.learnLabel, "Fire safety").performClick();
      CourseDetailsActivity page = open(CourseDetailsActivity.class, shadowOf(home).getNextStartedActivity());
      // The menu button is found by its drawable tag once the page has it; await returns the view,
      // which is then clicked.
      await(() -> page.getWindow().getDecorView().<android.view.View>findViewWithTag(R.drawable.main_menu_logo)).performClick();
      ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_option_list);
      // Menu items are Integer string resource ids, so each is unboxed and compared with
      // str_watch; the matching item is clicked by its position, which is also passed as its id.
      for (int i = 0; i < menu.getAdapter().getCount(); i++)
        if ((int) (Integer) menu.getAdapter().getItem(i) == R.string.str_watch) menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
      // Polls the map addCourse returned, so it sees true only if the server updates that same
      // object.
      assertNotNull("not pinned on the server", await(() -> Boolean.TRUE.equals(course.get("is_pinned")) ? true : null));

      // The page is finished, and the refresh is started by calling the home fragment's onRefresh
      // directly instead of a swipe.
      page.finish(); // back on the list, the user pulls to refresh
      ((SwipeRefreshLayout.OnRefreshListener) home.getCurrentFragment()).onRefresh();
      // One pinned course, so the section label reads "Pinned (1)".
      row(home, R.id.sectionLabel, "Pinned (1)");
    } finally {
      server.stop();
    }
  }

  @Test
  public void aCurriculumsContentListsItsStepsAndTheirCourses() throws Exception {
    BackendServer server = standIn();
    try {
      // A curriculum with one step, "Basics", that holds one course.
      server.state().addCurriculum("New starter path", "Basics", server.state().addCourse("Fire safety"));
      OCNewHomeScreenTest.logIn(server);
      CourseDetailsActivity page = openCourse("New starter path");
      page.findViewById(R.id.select_content_btn).performClick();
      // The step and its course are each first in their lists, hence the "1." prefixes.
      row(page, R.id.sectionLabel, "1. Basics");
      row(page, R.id.learnLabel, "1. Fire safety");
    } finally {
      server.stop();
    }
  }
}
