package com.ms.engage.ui;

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

import com.ms.engage.Engage;

/** People, direct messages and settings (issue 14): each opens from its starter's intent with its own layout. */
@RunWith(RobolectricTestRunner.class)
public class PeopleDmSettingsTest {

  @After
  public void stopService() {
    stopRunning();
  }

  private static Intent to(Class<?> screen) {
    return new Intent(RuntimeEnvironment.getApplication(), screen);
  }

  @Test
  public void peopleScreensOpen() throws Exception {
    BackendServer server = standIn();
    try {
      annsTeam(server);
      // as LinkifyWithMangoApps opens the people directory
      assertUp(open(ColleaguesListView.class, to(ColleaguesListView.class).putExtra("name", "")), R.id.viewpager);
      // as MAComposeScreen opens a colleague's profile (Bob, 102) and one's own
      assertUp(open(ColleagueProfileView.class, to(ColleagueProfileView.class).putExtra("fromChat", true).putExtra("felixId", "102").putExtra("currentTabNumber", 1)), R.id.options_list_id);
      assertUp(open(SelfProfileView.class, to(SelfProfileView.class).putExtra("fromChat", true).putExtra("felixId", Engage.felixId).putExtra("currentTabNumber", 1)), R.id.options_list_id);
    } finally {
      server.stop();
    }
  }

  @Test
  public void directMessagesAndSettingsOpen() throws Exception {
    BackendServer server = standIn();
    try {
      annsTeam(server);
      assertUp(open(DirectMessagesListView.class, to(DirectMessagesListView.class)), R.id.view_pager);
      // the settings screen of the app (OCShortSettingsScreenActivity, from LoginScreen) and what its fragment opens
      assertUp(open(com.ms.officechat.ui.OCShortSettingsScreenActivity.class, to(com.ms.officechat.ui.OCShortSettingsScreenActivity.class)), R.id.content);
      assertUp(open(About.class, to(About.class)), R.id.about_version);
      assertUp(open(Help.class, to(Help.class)), R.id.headerBar);
    } finally {
      server.stop();
    }
  }
}
