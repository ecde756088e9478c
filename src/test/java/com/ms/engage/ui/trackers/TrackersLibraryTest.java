package com.ms.engage.ui.trackers;

import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.assertUp;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;

import android.content.Intent;
import backend.stub.BackendServer;
import com.ms.engage.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ms.engage.ui.library.LibraryActivity;

/** Trackers (issue 20): the trackers list from a link and from the team menu, and the library. */
@RunWith(RobolectricTestRunner.class)
public class TrackersLibraryTest {

  @After
  public void stopService() {
    stopRunning();
  }

  private static Intent to(Class<?> screen) {
    return new Intent(RuntimeEnvironment.getApplication(), screen);
  }

  @Test
  public void trackersAndLibraryOpen() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      // as LinkifyWithMangoApps opens /user/v2/trackers, and as the team menu opens the team's trackers
      assertUp(open(TrackersListView.class, to(TrackersListView.class).putExtra("FROM_LINK", true)), R.id.fragment_container);
      assertUp(open(TrackersListView.class, to(TrackersListView.class).putExtra("projectId", team).putExtra("projectName", "")), R.id.options_list_id);
      // as LinkifyWithMangoApps opens /user/libraries
      assertUp(open(LibraryActivity.class, to(LibraryActivity.class).putExtra("FROM_LINK", true)), R.id.container);
    } finally {
      server.stop();
    }
  }
}
