/*
 * Drives the colleague settings screen against a local backend stub and checks that pressing
 * deactivate without the premium plan opens the upgrade page while the colleague stays active on
 * the server. The test logs in through a shared helper and opens the colleagues tab so the
 * colleague list loads. It then starts the settings screen directly, with the same intent extra
 * the chat drawer passes.
 */
package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCMoreSettingsScreenTest.logInTo;
import static com.ms.officechat.ui.OCMoreSettingsScreenTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Colleague admin settings: deactivating a colleague stays behind the premium plan. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsScreenTest {

  @After
  public void stop() {
    stopRunning();
  }

  @Test
  public void deactivatingWithoutPremiumOpensTheUpgradePage() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCNewHomeScreen home = logInTo(server).get();
      home.tabHost.setCurrentTabByTag(OCNewHomeScreen.COLLEAGUES_TAB); // loads the colleagues the screen looks up
      // The lambda gives null until the colleagues list has an adapter with at least one row, and
      // assertNotNull fails if await hands back null.
      assertNotNull(await(() -> {
        ListView l = home.findViewById(R.id.colleagues_list);
        return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
      }));
      // the intent the one-to-one chat's drawer row "Settings" starts (ComposeScreen.showUserSettings)
      Intent toSettings = new Intent(home, UserSettingsScreen.class).putExtra("colleague_id", "102");
      // The screen is built only after the list has rows, so its lookup of colleague 102 can
      // resolve to Bob; setup() takes the activity through create, start and resume.
      UserSettingsScreen settings = Robolectric.buildActivity(UserSettingsScreen.class, toSettings).setup().get();
      Button deactivate = settings.findViewById(R.id.deactivate_user_btn);
      // The label is the deactivate string followed by the colleague's name, which shows that id
      // 102 resolved to Bob.
      assertEquals(settings.getString(R.string.str_deactivate) + " Bob", deactivate.getText().toString());

      deactivate.performClick();
      // next gives the intent the click started, or null when none was started, which the message
      // below reports.
      Intent upgrade = next(settings);
      assertNotNull("no upgrade page", upgrade);
      assertEquals(OCPremiumScreen.class.getName(), upgrade.getComponent().getClassName());
      assertTrue(upgrade.getStringExtra("url").endsWith("/mobile/domain/upgrade/initiate"));
      State st = server.state();
      synchronized (st) {
        // The flag must still be true: the click only opened the upgrade page, so no deactivation
        // reached the server.
        assertTrue("Bob deactivated without premium", st.userByEmail("bob@acme.test").active);
      }
    } finally {
      // Runs in finally so that a failed assertion does not leave the server running for later
      // tests.
      server.stop();
    }
  }
}
