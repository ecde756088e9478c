package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCMoreSettingsScreenTest.logInTo;
import static com.ms.officechat.ui.OCMoreSettingsScreenTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.engage.ui.CustomStatusListScreen;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The More tab's header (issue 11): own profile, profile photo and custom status, as the user opens them. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {

  BackendServer server;
  OCNewHomeScreen home;

  @Before
  public void logIn() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    home = logInTo(server).get();
    home.tabHost.setCurrentTabByTag(OCNewHomeScreen.MORE_TAB);
    assertNotNull("no More tab", await(() -> home.findViewById(R.id.logout_btn)));
  }

  @After
  public void stop() {
    stopRunning();
    server.stop();
  }

  private static String component(Intent i) {
    return i.getComponent() == null ? null : i.getComponent().getClassName();
  }

  @Test
  public void ownProfileOpensFromTheHeaderAndSavesTheNameOnTheStandIn() throws Exception {
    home.findViewById(R.id.profileName).performClick();
    Intent toProfile = next(home);
    assertEquals(UserDetailsActivity.class.getName(), component(toProfile));
    assertEquals("-1", toProfile.getStringExtra("conv_id"));
    UserDetailsActivity profile = Robolectric.buildActivity(UserDetailsActivity.class, toProfile).setup().get();
    assertNotNull("card not shown", await(() -> profile.findViewById(R.id.progress).getVisibility() != View.VISIBLE ? "" : null));
    assertEquals("ann@acme.test", ((TextView) profile.findViewById(R.id.email)).getText().toString());

    profile.findViewById(R.id.profile_edit_btn).performClick();
    ((TextView) profile.findViewById(R.id.edit_name_txt)).setText("Ann Smith");
    profile.findViewById(R.id.profile_edit_btn).performClick();
    State st = server.state();
    assertNotNull("name not saved", await(() -> {
      synchronized (st) {
        return "Ann Smith".equals(st.userByEmail("ann@acme.test").name) ? "" : null;
      }
    }));
  }

  @Test
  public void profilePhotoFromTheLibraryOpensTheGallery() throws Exception {
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // a device with storage
    home.findViewById(R.id.rounded_profile_image).performClick();
    android.app.Dialog choose = await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog());
    assertNotNull("no photo dialog", choose);
    choose.findViewById(R.id.choose_file_layout).performClick();
    Intent gallery = next(home);
    while (gallery != null && gallery.getComponent() == null) gallery = next(home); // the host's permission prompts
    assertNotNull("no gallery", gallery);
    assertEquals(OCCustomGalleryActivity.class.getName(), component(gallery));
    assertEquals("image", gallery.getStringExtra("mediatType"));
    assertFalse(choose.isShowing());
  }

  @Test
  public void customStatusChosenInTheListIsTheUsersStatus() throws Exception {
    home.findViewById(R.id.custom_status_layout).performClick();
    Intent toList = next(home);
    assertEquals(CustomStatusListScreen.class.getName(), component(toList)); // servers before version 3
    CustomStatusListScreen list = Robolectric.buildActivity(CustomStatusListScreen.class, toList).setup().get();
    androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.status_list);
    rows.measure(0, 0);
    rows.layout(0, 0, 480, 2000);
    String chosen = ((TextView) rows.getChildAt(0).findViewById(R.id.custom_status_text_view)).getText().toString();
    rows.getChildAt(0).findViewById(R.id.smContentView).performClick();
    assertEquals(chosen, com.ms.engage.Engage.myCustomStatus);
    State st = server.state(); // the presence stanza (214) reaches the stand-in over the real-time socket
    assertNotNull("status not on the stand-in", await(() -> {
      synchronized (st) { return chosen.equals(st.userByEmail("ann@acme.test").customStatus) ? "" : null; }
    }));
    rows.layout(0, 0, 480, 2000);
    assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.custom_status_checked_view).getVisibility());
  }

  @Test
  public void colleaguesInfoFromTheirChatShowsBobsCard() throws Exception {
    home.tabHost.setCurrentTabByTag(OCNewHomeScreen.COLLEAGUES_TAB);
    android.widget.ListView list = await(() -> {
      android.widget.ListView l = home.findViewById(R.id.colleagues_list);
      return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
    });
    int row = 0;
    while (!"102".equals(((ms.imfusion.model.MModel) list.getAdapter().getItem(row)).id)) row++; // Bob
    org.robolectric.Shadows.shadowOf(list).performItemClick(row); // Bob's row opens his chat
    ComposeScreen chat = Robolectric.buildActivity(ComposeScreen.class, next(home)).setup().get();
    View userInfo = new View(chat); // the chat drawer's "User info" row: its holder names the label
    userInfo.setTag(chat.getString(R.string.user_info_str));
    chat.onItemClick(null, userInfo, 0, 0);
    Intent toInfo = next(chat);
    assertEquals(UserDetailsActivity.class.getName(), component(toInfo));
    UserDetailsActivity info = Robolectric.buildActivity(UserDetailsActivity.class, toInfo).setup().get();
    assertNotNull("card not shown", await(() -> info.findViewById(R.id.progress).getVisibility() != View.VISIBLE ? "" : null));
    assertEquals("Bob Stone", ((TextView) info.findViewById(R.id.profileName)).getText().toString());
    assertEquals("bob@acme.test", ((TextView) info.findViewById(R.id.email)).getText().toString());
    assertFalse(info.isFinishing());
  }
}
