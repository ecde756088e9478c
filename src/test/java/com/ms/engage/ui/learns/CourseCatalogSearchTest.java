/*
 * Checks CourseCatalogAdapter's quick-find filter with no server, using a plain Application.
 * "SAFETY" keeps "Safety Basics" and "Fire safety drill" in their list order, which shows the
 * match ignores case and finds the query anywhere in the name. A query of only spaces then brings
 * back all three courses.
 */
package com.ms.engage.ui.learns;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.ms.engage.model.LearnModel;
import com.ms.engage.ui.learns.adapters.CourseCatalogAdapter;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CourseCatalogSearchTest {

  private static LearnModel course(String id, String name) {
    LearnModel model = new LearnModel();
    model.setId(id);
    model.setName(name);
    return model;
  }

  /**
   * Filter.filter works on a background thread and posts its results to the main looper, so the
   * helper sleeps and idles the main looper 50 times (about half a second) before the list is
   * read.
   */
  private static void filter(CourseCatalogAdapter adapter, String query) throws Exception {
    adapter.getFilter().filter(query);
    for (int i = 0; i < 50; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
  }

  @Test
  public void quickFindKeepsCoursesWhoseNameHoldsTheQueryAndBlankRestoresAll() throws Exception {
    // The activity only provides a Context for the adapter.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ArrayList<LearnModel> courses = new ArrayList<>();
    courses.add(course("1", "Safety Basics"));
    courses.add(course("2", "Advanced Excel"));
    courses.add(course("3", "Fire safety drill"));
    CourseCatalogAdapter adapter = new CourseCatalogAdapter(courses, activity, null);

    filter(adapter, "SAFETY");
    assertEquals(2, adapter.getDatalist().size());
    assertEquals("1", adapter.getDatalist().get(0).getId());
    assertEquals("3", adapter.getDatalist().get(1).getId());

    // Whitespace alone counts as blank and restores the full list.
    filter(adapter, "   ");
    assertEquals(3, adapter.getDatalist().size());
  }
}
