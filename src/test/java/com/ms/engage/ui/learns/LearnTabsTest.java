/*
 * Robolectric tests of the learn home's catalog and certificates tabs. Each test seeds courses
 * with category or completion fields into the standIn() server, logs in, opens LMSActivity on a
 * tab through homeOnTab, and finds rows with LearnHomeTest.row. The catalog tests tap a category
 * row, then poll until the current fragment is a CourseCatalogFragment with a view before looking
 * for a course. The certificates test follows the recorded intent to CertificatePreviewActivity
 * and checks that the preview stays open.
 */
package com.ms.engage.ui.learns;

import static com.ms.engage.ui.learns.LearnHomeTest.row;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import java.util.Map;
import com.google.android.material.tabs.TabLayout;
import backend.stub.BackendServer;
import com.ms.engage.R;
import com.ms.engage.ui.learns.fragments.CourseCatalogFragment;
import com.ms.engage.ui.learns.fragments.MyCertificatesFragment;
import com.ms.officechat.ui.OCNewHomeScreenTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The learn home's other tabs: the catalog lists a category's courses (and the uncategorized ones); my certificates lists a completed course's certificate, which opens its preview. */
@RunWith(RobolectricTestRunner.class)
public class LearnTabsTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** The learn home as LinkifyWithMangoApps opens /learn/my_learning, on the tab at index (as the user taps it). */
  private static LMSActivity homeOnTab(int index) throws Exception {
    // FROM_LINK set to true opens the home the way a my_learning link does. Index 1 is used for
    // the catalog and 2 for the certificates in the tests below.
    LMSActivity home = open(LMSActivity.class, new Intent(RuntimeEnvironment.getApplication(), LMSActivity.class).putExtra("FROM_LINK", true));
    ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(index).select();
    // Idling the main looper runs the fragment switch the tab selection posted, so callers can
    // read getCurrentFragment right away.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    return home;
  }

  @Test
  public void theCatalogListsACategorysCourses() throws Exception {
    BackendServer server = standIn();
    try {
      // The map returned by addCourse is then given the category fields with put, and these appear
      // in the server's answers.
      Map<String, Object> course = server.state().addCourse("Fire safety");
      course.put("category_id", "7");
      course.put("category_name", "Safety");
      OCNewHomeScreenTest.logIn(server);
      LMSActivity home = homeOnTab(1);
      // Only the current fragment's view is searched, so a matching row in another tab cannot be
      // picked.
      row(home.getCurrentFragment().getView(), R.id.categoryName, "Safety").performClick();

      // Polls until the tapped category has replaced the current fragment and that fragment has
      // created its view; before that, getView would give row a null root.
      CourseCatalogFragment catalog = await(() -> home.getCurrentFragment() instanceof CourseCatalogFragment && home.getCurrentFragment().getView() != null
          ? (CourseCatalogFragment) home.getCurrentFragment() : null);
      assertNotNull("the category's list did not open", catalog);
      row(catalog.getView(), R.id.learnLabel, "Fire safety");
    } finally {
      server.stop();
    }
  }

  @Test
  public void theCatalogsUncategorizedRowListsTheCoursesOfNoCategory() throws Exception {
    BackendServer server = standIn();
    try {
      // One course has a category and one has none, and only the one without is expected under the
      // uncategorized row.
      server.state().addCourse("Fire safety").put("category_id", "7");
      server.state().addCourse("Welcome");
      OCNewHomeScreenTest.logIn(server);
      LMSActivity home = homeOnTab(1);
      // The row is matched by the app's own str_uncategorized resource, so the test does not
      // depend on that text's wording.
      row(home.getCurrentFragment().getView(), R.id.categoryName, home.getString(R.string.str_uncategorized)).performClick();

      CourseCatalogFragment catalog = await(() -> home.getCurrentFragment() instanceof CourseCatalogFragment && home.getCurrentFragment().getView() != null
          ? (CourseCatalogFragment) home.getCurrentFragment() : null);
      assertNotNull("the uncategorized list did not open", catalog);
      // Only checks that the course with no category is listed; it does not check that the
      // categorized course is left out.
      row(catalog.getView(), R.id.learnLabel, "Welcome");
    } finally {
      server.stop();
    }
  }

  @Test
  public void myCertificatesListACompletedCoursesCertificateThatOpensItsPreview() throws Exception {
    BackendServer server = standIn();
    try {
      // completed_at is given in epoch seconds, dividing the millisecond clock by 1000.
      server.state().addCourse("First aid").put("completed_at", System.currentTimeMillis() / 1000);
      OCNewHomeScreenTest.logIn(server);
      LMSActivity home = homeOnTab(2);
      View list = home.getCurrentFragment().getView();
      assertTrue(home.getCurrentFragment() instanceof MyCertificatesFragment);
      // Certificate rows carry their name in the title view, where course rows use learnLabel.
      row(list, R.id.title, "First aid").performClick();

      Intent toPreview = shadowOf(home).getNextStartedActivity();
      assertEquals(CertificatePreviewActivity.class.getName(), toPreview.getComponent().getClassName());
      CertificatePreviewActivity preview = open(CertificatePreviewActivity.class, toPreview);
      // The preview must stay open and show its image view.
      assertFalse("the preview closed", preview.isFinishing());
      assertEquals(View.VISIBLE, preview.findViewById(R.id.image).getVisibility());
    } finally {
      server.stop();
    }
  }
}
