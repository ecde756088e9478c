/*
 * Tests the group settings screen against a local BackendServer. Each test seeds a group
 * conversation in the server's State and logs in. It then reaches GroupSettingsScreen through
 * open, taps rows by their displayed words, and waits for the matching field of the seeded
 * State.Conv to change. The checks cover mute, the who-may-send and who-may-invite choices,
 * renaming through EditConvDetailsActivity, the delete button leading to OCPremiumScreen, and
 * leaving the group. Id 101 is the user who logs in.
 */
package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.ComposeScreenTest.openChat;
import static com.ms.officechat.ui.ComposeScreenTest.tapDrawerRow;
import static com.ms.officechat.ui.OCChatListViewTest.findList;
import static com.ms.officechat.ui.OCChatListViewTest.shownDialog;
import static com.ms.officechat.ui.OCMoreSettingsScreenTest.tap;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static com.ms.officechat.ui.OCNewHomeScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.officechat.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J17: a group's settings (mute, who may send, rename, leave), opened from the chat's drawer row Settings. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsScreenTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** The chats tab's row opens the group; its drawer's Settings row opens the group's settings. */
  static GroupSettingsScreen open(OCNewHomeScreen home, String convId) throws InterruptedException {
    // openChat opens the group from the Chats tab, and tapDrawerRow returns the Intent started by
    // the drawer's Settings row.
    Intent i = tapDrawerRow(openChat(home, convId), R.string.settings_str);
    assertEquals(GroupSettingsScreen.class.getName(), i.getComponent().getClassName());
    // The activity is built by hand from that Intent, because Robolectric only records the start.
    return Robolectric.buildActivity(GroupSettingsScreen.class, i).setup().get();
  }

  @Test
  public void adminMutesSetsWhoMaySendAndRenames() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      State.Conv team = server.state().newConv(true, 101, List.of(102)); // Ann's group, she its admin
      team.name = "Acme Chat";
      // The name is set before the log in, so the app loads the group with it.
      GroupSettingsScreen settings = open(logIn(server), team.id);

      View screen = settings.getWindow().getDecorView(); // the rows are tapped by their words
      tap(screen, settings.getString(R.string.str_mute_text_settings));
      // Passing null accepts any showing dialog as the mute dialog.
      Dialog mute = shownDialog(null);
      assertNotNull("no mute dialog", mute);
      findList(mute.findViewById(R.id.delete_txt_layout)).performItemClick(null, 0, 0); // for 30 minutes
      // muteEnd holds a value per user id. The lambda returns null until user 101 has an entry.
      assertNotNull("not muted on the stand-in", await(() -> team.muteEnd.get(101)));

      tap(screen, settings.getString(R.string.str_radio_domain_admins)); // only the domain admin may send
      // imPermission is empty before the tap. The lambda waits until it is set and only then is it
      // compared with "S".
      assertEquals("S", await(() -> team.imPermission.isEmpty() ? null : team.imPermission));

      tap(screen, settings.getString(R.string.str_edit_conv_details));
      // Tapping the edit row records EditConvDetailsActivity's start on the settings screen's
      // shadow.
      Intent toEdit = shadowOf(settings).getNextStartedActivity();
      assertEquals(EditConvDetailsActivity.class.getName(), toEdit.getComponent().getClassName());
      EditConvDetailsActivity edit = Robolectric.buildActivity(EditConvDetailsActivity.class, toEdit).setup().get();
      ((TextView) edit.findViewById(R.id.edit_name_txt)).setText("Acme All");
      // The action button sends the new name typed just above.
      edit.findViewById(R.id.action_btn).performClick();
      // The lambda returns the name only once it equals the new one, so a timeout gives null and
      // the assertion fails.
      assertEquals("Acme All", await(() -> team.name.equals("Acme All") ? team.name : null));

      settings.findViewById(R.id.delete_conv_btn).performClick(); // deleting is for premium domains: the upgrade page
      // The check is the upgrade screen's start, not a delete on the server.
      assertEquals(OCPremiumScreen.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    } finally {
      server.stop();
    }
  }

  /** After the invite setting is saved, it stays shown and the who-may-send choice still reaches the stand-in. */
  @Test
  public void adminSetsWhoMayInviteThenWhoMaySend() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      State.Conv team = server.state().newConv(true, 101, List.of(102)); // Ann's group, she its admin
      team.name = "Acme Chat";
      // Seeding "N" should make the admins-only invite radio come up checked once the settings
      // load.
      team.otherMemberInvite = "N";
      GroupSettingsScreen settings = open(logIn(server), team.id);
      RadioButton adminsInvite = settings.findViewById(R.id.radio_group_admin_other_member_invite);
      // Waiting for the checked radio shows the screen has loaded the group's settings before
      // anything is tapped.
      assertNotNull("invite setting not loaded", await(() -> adminsInvite.isChecked() ? true : null));

      RadioButton everyoneInvites = settings.findViewById(R.id.radio_normal_user_other_member_invite);
      tap(everyoneInvites);
      // The lambda returns "Y" only after the server's field changes to it.
      assertEquals("Y", await(() -> "Y".equals(team.otherMemberInvite) ? "Y" : null));
      // refreshing turns false once the screen has handled the save's answer. Only after that is
      // the radio's state read.
      assertNotNull("invite answer not handled", await(() -> settings.refreshing ? null : true));
      assertTrue("invite choice not shown", everyoneInvites.isChecked());

      // A second change after the invite save, which checks that the screen still sends settings.
      tap(settings.getWindow().getDecorView(), settings.getString(R.string.str_radio_domain_admins)); // only the domain admin may send
      assertEquals("S", await(() -> team.imPermission.isEmpty() ? null : team.imPermission));
    } finally {
      server.stop();
    }
  }

  @Test
  public void memberLeavesAGroup() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      // The group is owned by user 102, with the logged-in user 101 as a member.
      State.Conv design = server.state().newConv(true, 102, List.of(101)); // Bob's group, Ann a member
      design.name = "Design";
      OCNewHomeScreen home = logIn(server);
      // Two rows: the conversation a fresh server already has, plus this group.
      assertEquals(2, rows(home, R.id.chat_list));
      GroupSettingsScreen settings = open(home, design.id);

      tap(settings.getWindow().getDecorView(), settings.getString(R.string.str_leave_conv));
      Dialog confirm = shownDialog(null);
      assertNotNull("no leave dialog", confirm);
      // Yes is found by the text of yes_txt inside the dialog's own window.
      tap(confirm.getWindow().getDecorView(), settings.getString(R.string.yes_txt));
      // members is keyed by user id. The lambda returns true only once 101's entry is gone.
      assertTrue("still a member on the stand-in", await(() -> design.members.containsKey(101) ? null : true));
    } finally {
      server.stop();
    }
  }
}
