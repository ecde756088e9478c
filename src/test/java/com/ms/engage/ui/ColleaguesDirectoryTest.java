/*
 * Drives the people directory against a locally started BackendServer: one extra user is added to
 * the server's state, the signed-in user's team is set up, and the directory opens with an empty
 * name extra. The rows helper polls until the current tab's list holds an exact item count, so it
 * serves both the full Everyone list and the narrowed one. The test then clicks the single
 * narrowed row and follows the started intent to the profile screen.
 */
package com.ms.engage.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import backend.stub.BackendServer;
import com.ms.engage.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The people directory: its Everyone list from the stand-in, the quick find, and a colleague's profile from a row. */
@RunWith(RobolectricTestRunner.class)
public class ColleaguesDirectoryTest {

  /**
   * Only stopRunning runs here; each test keeps its server in a local and stops it in its own
   * finally block.
   */
  @After
  public void stopService() {
    stopRunning();
  }

  /**
   * Waiting for an exact count, not just a non-empty adapter, lets one helper wait first for the
   * full list (2 rows) and then for the quick-find result (1 row).
   */
  private static RecyclerView rows(ColleaguesListView people, int count) throws InterruptedException {
    return await(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the quick find waits for typing to pause
      BaseColleaguesFragment tab = people.getCurrentFragment();
      // Both the fragment and its view are null-checked because the current tab may not be created
      // or attached yet when polled.
      RecyclerView list = tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.teamList);
      return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count ? list : null;
    });
  }

  @Test
  public void everyoneListedFoundByNameAndProfileOpened() throws Exception {
    BackendServer server = standIn();
    try {
      // With this extra user, the Everyone tab is expected to list two people, and typing "bob"
      // must cut that to one.
      server.state().addUser("Cat Day", "cat@acme.test");
      annsTeam(server);
      // as LinkifyWithMangoApps opens the people directory
      ColleaguesListView people = open(ColleaguesListView.class,
          new Intent(RuntimeEnvironment.getApplication(), ColleaguesListView.class).putExtra("name", ""));
      ViewPager tabs = people.findViewById(R.id.viewpager);
      tabs.setCurrentItem(3); // Everyone
      // Confirms index 3 really is the Everyone page, so the count checks below read the intended
      // tab.
      assertEquals(people.getString(R.string.everyone), tabs.getAdapter().getPageTitle(3));
      assertNotNull("Bob and Cat not listed", rows(people, 2));
      ((EditText) people.findViewById(R.id.filter_edit_text)).setText("bob"); // quick find
      RecyclerView found = rows(people, 1);
      assertNotNull("quick find did not narrow the list to Bob", found);
      // The RecyclerView is measured and laid out so findViewHolderForAdapterPosition(0) finds a
      // bound row; before layout it returns null.
      found.measure(0, 0);
      found.layout(0, 0, 480, 800);
      found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.colleague_container).performClick();
      // The click starts the activity synchronously, so the recorded intent is read directly
      // without await.
      Intent toProfile = shadowOf(people).getNextStartedActivity();
      assertEquals(ColleagueProfileView.class.getName(), toProfile.getComponent().getClassName());
      ColleagueProfileView profile = open(ColleagueProfileView.class, toProfile);
      // The profile fills its name only after loading, so this polls until the text starts with
      // the expected name.
      TextView name = await(() -> {
        TextView v = profile.findViewById(R.id.name);
        return v != null && v.getText().toString().startsWith("Bob") ? v : null;
      });
      assertNotNull("Bob's profile does not show his name", name);
    } finally {
      // Stopping in finally frees the server even when an assertion above fails.
      server.stop();
    }
  }
}
