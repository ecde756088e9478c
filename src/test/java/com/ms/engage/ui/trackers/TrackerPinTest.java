/*
 * Drives the trackers list as it opens from a link. A tracker added to the server's state shows up
 * as a row, a tap on that row's Watch label must set is_pinned on the tracker's record held by the
 * server, and the pinned tab must then list the same row. The server is stopped in finally whether
 * or not a check fails, and stopRunning runs after each test.
 */
package com.ms.engage.ui.trackers;

import static com.ms.engage.ui.learns.LearnHomeTest.row;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import backend.stub.BackendServer;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.R;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tracker watched (pinned, request 579) from its row in the trackers list. */
@RunWith(RobolectricTestRunner.class)
public class TrackerPinTest {

  @After
  public void stopService() {
    stopRunning();
  }

  @Test
  public void watchingATrackerFromItsRowPinsItOnTheServerAndThePinnedTabListsIt() throws Exception {
    BackendServer server = standIn();
    try {
      // The returned map is the record the test later reads is_pinned from; the empty second
      // argument gives the tracker no team.
      Map<String, Object> tracker = server.state().addTracker("Site inspections", "");
      logIn(server);
      // as LinkifyWithMangoApps opens /user/v2/trackers
      TrackersListView trackers = open(TrackersListView.class, new Intent(RuntimeEnvironment.getApplication(), TrackersListView.class).putExtra("FROM_LINK", true));
      // the row's "Watch": the tap lands on the clickable view around the word
      android.view.View watch = row(trackers, R.id.trackerName, "Site inspections").findViewById(R.id.pin_it_label);
      // Checking the label first ensures the click below starts from a tracker not yet watched.
      org.junit.Assert.assertEquals("Watch", ((android.widget.TextView) watch).getText().toString());
      while (!watch.isClickable()) watch = (android.view.View) watch.getParent();
      watch.performClick();
      // The lambda gives null while is_pinned is missing, false or not a Boolean true, and true
      // once it is set.
      assertNotNull("not pinned on the server", await(() -> Boolean.TRUE.equals(tracker.get("is_pinned")) ? true : null));

      ((TabLayout) trackers.findViewById(R.id.tabs)).getTabAt(1).select();
      // Idling the main looper lets the tab switch and its fragment's view settle before the
      // lookup that follows.
      shadowOf(android.os.Looper.getMainLooper()).idle();
      // The row is looked up in the view of the fragment now shown, so only the list of the
      // selected tab counts, not the first tab's list.
      row(trackers.getCurrentFragment().getView(), R.id.trackerName, "Site inspections");
    } finally {
      server.stop();
    }
  }
}
