/*
 * Logs in against a stub backend, opens the events screen with an event intent, and checks the
 * title its header bar shows. The service is stopped after each test.
 */
package com.ms.engage.reactactivity;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.engage.ui.EngageScreens.up;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;

import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;

/** Events: an event notification tap opens the events screen. */
@RunWith(RobolectricTestRunner.class)
public class RoosterReactActivityTest {

  @After
  public void stopService() {
    // Runs even when the test fails, so a running service does not carry over into the next test.
    stopRunning();
  }

  @Test
  public void eventLinkOpensTheEventsScreen() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      logIn(server);
      // LinkifyWithMangoApps' /mlink/event/ link: the screen opens with its layout, its header bar named (it asks the server nothing)
      RoosterReactActivity events = open(RoosterReactActivity.class, intent(RoosterReactActivity.class,
          "eventID", "3", "screenType", "showeventdetails", "OrganizerName", ""));
      up(events, R.id.container);
      // The header title has to equal the calendar string resource, compared as plain text.
      assertEquals(events.getString(R.string.str_calendar), ((android.widget.TextView) events.findViewById(R.id.activity_title)).getText().toString());
    } finally {
      // Stopped in finally, so a failed login or assertion still frees the server.
      server.stop();
    }
  }
}
