/*
 * Opens NotificationSetting for a team of the logged-in user, picks the "nothing" choice and
 * saves, then checks that the choice reached both the server's state and the local team cache. The
 * SignedIn helpers supply the server and the team id. Server state is read under its lock while
 * polling, because the save arrives through a network request.
 */
package com.ms.engage.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.assertUp;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import backend.stub.BackendServer;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A team's notification choice: NotificationSetting as the team's settings open it, saved on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {

  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  @Test
  public void annChoosesNothingForHerTeamAndTheChoiceIsSaved() throws Exception {
    server = standIn();
    String team = annsTeam(server);
    // MAGroupSettingsScreen's notification row
    NotificationSetting setting = open(NotificationSetting.class,
        new Intent(RuntimeEnvironment.getApplication(), NotificationSetting.class).putExtra("teamID", team));
    assertUp(setting, R.id.nothing);
    setting.findViewById(R.id.nothing).performClick();
    setting.headerBar.getActionBtnTextByTag(R.string.save_txt).performClick(); // Save appears once the choice differs
    // The setting is stored per member under "team:user", here user 101; the poll waits for any
    // value, and the next line checks that it is "2".
    assertNotNull("not saved", await(() -> {
      synchronized (server.state()) {
        return server.state().teamNotify.get(team + ":101");
      }
    }));
    assertEquals("2", server.state().teamNotify.get(team + ":101"));
    // The screen finishes after the save, and the team cache must then hold the same value, 2.
    assertNotNull(await(() -> setting.isFinishing() ? setting : null));
    assertEquals(2, MATeamsCache.getTeam(team).notificationSetting);
  }
}
