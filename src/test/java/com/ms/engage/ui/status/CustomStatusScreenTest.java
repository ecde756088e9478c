/*
 * A Robolectric test sets a custom status end to end. The standIn() server is set to report
 * version 3.0, and after login the home screen's More tab opens CustomStatusScreen. Choosing the
 * second row of the suggestion list and pressing Done must then store that message on the server's
 * user record. Each wait hands await a supplier that yields null until its condition holds, and
 * the server is stopped in finally.
 */
package com.ms.engage.ui.status;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.R;
import com.ms.officechat.ui.OCNewHomeScreen;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Custom status on a version 3 server: the More tab's status opens the status screen, a suggestion is set on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomStatusScreenTest {

  @After
  public void stopService() {
    stopRunning();
  }

  @Test
  public void suggestionChosenAndSetOnTheStandIn() throws Exception {
    BackendServer server = standIn();
    try {
      // The version is set before logIn so the answers given at login already carry 3.0.
      server.state().ocVersion = "3.0";
      OCNewHomeScreen home = logIn(server);
      // Waits until isOCServerVersion3 reports true before switching tabs, so the More tab is
      // shown after the app has the version.
      await(() -> com.ms.engage.utils.Utility.isOCServerVersion3(home) ? "" : null); // the conversations answer named the version
      home.tabHost.setCurrentTabByTag("more"); // OCNewHomeScreen.MORE_TAB
      // The status layout is only clicked once await has found it on the shown tab.
      await(() -> home.findViewById(R.id.custom_status_layout));
      home.findViewById(R.id.custom_status_layout).performClick();
      Intent toStatus = shadowOf(home).getNextStartedActivity();
      assertEquals(CustomStatusScreen.class.getName(), toStatus.getComponent().getClassName());
      CustomStatusScreen screen = open(CustomStatusScreen.class, toStatus);
      RecyclerView rows = await(() -> {
        RecyclerView r = screen.findViewById(R.id.statusRecycler);
        // More than one item is required because the row at index 1 is the one checked and tapped
        // below.
        return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() > 1 ? r : null;
      });
      assertNotNull("no suggestions listed", rows);
      // measure(0, 0) passes UNSPECIFIED specs of size 0, and the 480 by 2000 layout then gives
      // the visible items child views.
      rows.measure(0, 0);
      rows.layout(0, 0, 480, 2000);
      assertEquals("In a meeting", ((TextView) rows.getChildAt(1).findViewById(R.id.statusTxt)).getText().toString());
      rows.getChildAt(1).performClick(); // the suggestion opens the set-status form with it
      // Ten idle passes run the follow-up messages posted while the form opens, before Done is
      // clicked.
      for (int i = 0; i < 10; i++) shadowOf(android.os.Looper.getMainLooper()).idle();
      screen.findViewById(R.id.action_btn).performClick(); // Done
      State st = server.state();
      // statusModel is read while holding the state's monitor. String.valueOf turns a missing
      // status_message into the text null, which does not match, so polling goes on.
      assertNotNull("status not set on the stand-in", await(() -> {
        synchronized (st) {
          State.User ann = st.userByEmail("ann@acme.test");
          return ann.statusModel != null && "In a meeting".equals(String.valueOf(ann.statusModel.get("status_message"))) ? "" : null;
        }
      }));
    } finally {
      server.stop();
    }
  }
}
