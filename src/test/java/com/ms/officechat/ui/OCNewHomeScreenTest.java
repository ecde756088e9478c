/*
 * Logs in against a local BackendServer through the real login screen, then checks the home
 * screen. It covers the four tabs, the chats, colleagues and teams lists, and header search. It
 * also covers log out followed by a second user's log in, and a profile photo going through
 * gallery, crop and upload. logIn is the shared entry point for other tests in the package. rows
 * and searchFinds poll list adapters because server data arrives on other threads. Each test
 * creates and stops its own server, and @After stops the app's service.
 */
package com.ms.officechat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.utils.Constants;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.launch;
import static com.ms.officechat.StartTest.start;
import static com.ms.officechat.StartTest.stopRunning;
import com.ms.officechat.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen: its tabs after log in, and the chats and colleagues tabs filled from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OCNewHomeScreenTest {

  @After
  public void stopService() {
    stopRunning();
  }


  /** Launches the app, logs Ann in against the stand-in, and opens the screen the login starts. */
  public static OCNewHomeScreen logIn(BackendServer server) throws InterruptedException {
    // The credentials are typed before the click, so the login request carries them.
    LoginScreen login = start(LoginScreen.class, launch());
    ((TextView) login.findViewById(R.id.userid_edit)).setText("ann@acme.test");
    ((TextView) login.findViewById(R.id.domain_edit)).setText("127.0.0.1:" + server.port());
    ((TextView) login.findViewById(R.id.pwd_edit)).setText("ann-pass-1");
    login.findViewById(R.id.login_btn).performClick();
    // The home activity is built from the start intent the login screen records.
    Intent toHome = await(() -> shadowOf(login).getNextStartedActivity());
    assertNotNull("no home screen after log in", toHome);
    return start(OCNewHomeScreen.class, toHome);
  }

  /**
   * Returns the row count once it is positive. If the wait ends with null, the result is 0.
   */
  static int rows(Activity home, int listId) throws InterruptedException {
    Integer n = await(() -> {
      ListView list = home.findViewById(listId);
      return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list.getAdapter().getCount() : null;
    });
    return n == null ? 0 : n;
  }

  @Test
  public void homeShowsItsTabsAndTheChatsOfTheStandIn() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCNewHomeScreen home = logIn(server);
      for (String tab : new String[] {OCNewHomeScreen.CHATS_TAB, OCNewHomeScreen.COLLEAGUES_TAB, OCNewHomeScreen.TEAMS_TAB, OCNewHomeScreen.MORE_TAB})
        assertNotNull(tab, shadowOf(home.tabHost).getSpecByTag(tab)); // Robolectric's TabHost keeps the specs, not indicator views
      assertEquals(OCNewHomeScreen.CHATS_TAB, home.tabHost.getCurrentTabTag());
      assertEquals(1, rows(home, R.id.chat_list)); // the domain's default team
    } finally {
      server.stop();
    }
  }

  @Test
  public void colleaguesTabListsTheOtherUsers() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCNewHomeScreen home = logIn(server);
      home.tabHost.setCurrentTabByTag(OCNewHomeScreen.COLLEAGUES_TAB);
      // At least one is required rather than exactly one, since the colleagues list may hold more
      // than user 102.
      assertTrue(rows(home, R.id.colleagues_list) >= 1); // Bob
    } finally {
      server.stop();
    }
  }

  @Test
  public void teamsTabListsTheDomainTeam() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCNewHomeScreen home = logIn(server);
      home.tabHost.setCurrentTabByTag(OCNewHomeScreen.TEAMS_TAB);
      assertTrue(rows(home, R.id.colleagues_list) >= 1); // Acme Team
    } finally {
      server.stop();
    }
  }

  /** The header's search icon opens the tab's search box, whose text filters the list. */
  static void searchFinds(OCNewHomeScreen home, String query, String... names) throws InterruptedException {
    ((TextView) home.findViewById(R.id.filter_edit_text)).setText(query);
    ListView list = home.findViewById(R.id.colleagues_list);
    List<String> shown = await(() -> {
      List<String> found = new ArrayList<>();
      // Starts past the header views so positions line up with data items. Each item is cast to
      // MModel to read its name.
      for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
        found.add(((ms.imfusion.model.MModel) list.getAdapter().getItem(i)).getName());
      // Returns only when the shown names equal the expected ones, in order; with no names given,
      // as for "zzz", an empty list is expected.
      return found.equals(List.of(names)) ? found : null;
    });
    // If the wait ends with null, this assertion fails and reports the query.
    assertEquals(query, List.of(names), shown);
  }

  @Test
  public void headerSearchFindsAColleague() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      synchronized (server.state()) { server.state().addUser("Cat Reed", "cat@acme.test"); }
      OCNewHomeScreen home = logIn(server);
      home.tabHost.setCurrentTabByTag(OCNewHomeScreen.COLLEAGUES_TAB);
      // Waits for the list to fill before search opens, so the filter runs on loaded data.
      rows(home, R.id.colleagues_list);
      home.findViewById(R.id.img_search).performClick();
      assertEquals(View.VISIBLE, home.findViewById(R.id.search_box_layout).getVisibility());
      searchFinds(home, "zzz");
      searchFinds(home, "cat", "Cat Reed");
      home.finish();
    } finally {
      server.stop();
    }
  }

  @Test
  public void headerSearchFindsATeam() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCNewHomeScreen home = logIn(server);
      home.tabHost.setCurrentTabByTag(OCNewHomeScreen.TEAMS_TAB);
      rows(home, R.id.colleagues_list);
      home.findViewById(R.id.img_search).performClick();
      assertEquals(View.VISIBLE, home.findViewById(R.id.search_box_layout).getVisibility());
      searchFinds(home, "zzz");
      searchFinds(home, "acme", "Acme Team");
      home.finish();
    } finally {
      server.stop();
    }
  }

  @Test
  public void logOutFromTheMoreTabShowsTheLoginScreenWhereBobLogsIn() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCNewHomeScreen home = logIn(server);
      // Polls the static Cache.isPushSubscribedSuccessfully flag until log in's push subscription
      // is done.
      await(() -> com.ms.engage.Cache.Cache.isPushSubscribedSuccessfully ? true : null); // log out from a settled session
      home.tabHost.setCurrentTabByTag(OCNewHomeScreen.MORE_TAB);
      await(() -> home.findViewById(R.id.logout_btn));
      home.findViewById(R.id.logout_btn).performClick();
      // The latest dialog is taken only once it is showing.
      Dialog confirm = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
      assertNotNull("no sign-out dialog", confirm);
      confirm.findViewById(R.id.signout_yes_btn_id).performClick();
      Intent toLogin = await(() -> {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips implicit intents and starts of other screens until the login screen's intent or
        // null comes up.
        while (i != null && (i.getComponent() == null || !LoginScreen.class.getName().equals(i.getComponent().getClassName())))
          i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i;
      });
      assertNotNull("no login screen after log out", toLogin);
      SharedPreferences prefs = home.getSharedPreferences(Constants.PULSE_PREF, 0);
      // last_logged_in in PULSE_PREF is true after log out.
      assertTrue(prefs.getBoolean("last_logged_in", false));
      // Bob logs in on the login screen the log out opened
      LoginScreen login = Robolectric.buildActivity(LoginScreen.class, toLogin).setup().get();
      ((TextView) login.findViewById(R.id.userid_edit)).setText("bob@acme.test");
      ((TextView) login.findViewById(R.id.domain_edit)).setText("127.0.0.1:" + server.port());
      ((TextView) login.findViewById(R.id.pwd_edit)).setText("bob-pass-2");
      login.findViewById(R.id.login_btn).performClick();
      Intent toHome = await(() -> shadowOf(login).getNextStartedActivity());
      assertNotNull("Bob's log in opens nothing", toHome);
      assertEquals(OCNewHomeScreen.class.getName(), toHome.getComponent().getClassName());
      // Engage.felixId becomes "102" after the second log in, so the session now belongs to the
      // second user.
      assertEquals("102", com.ms.engage.Engage.felixId);
    } finally {
      server.stop();
    }
  }

  /** A photo picked for the profile opens one crop screen; cropped, it is uploaded and becomes Ann's photo. */
  @Test
  public void profilePhotoGoesThroughOneCropScreenToTheUpload() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCNewHomeScreen home = logIn(server);
      home.tabHost.setCurrentTabByTag(OCNewHomeScreen.MORE_TAB);
      // await returns the profile image layout once it is inflated, and it is then clicked.
      await(() -> home.<android.view.View>findViewById(R.id.profile_img_view_layout)).performClick();
      org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
      // Drains intents started during log in, so the next one read is the gallery's.
      while (shadowOf(home).getNextStartedActivity() != null) { } // what the log in started
      ShadowDialog.getLatestDialog().findViewById(R.id.choose_file_layout).performClick();
      Intent gallery = shadowOf(home).getNextStartedActivity();
      assertEquals(OCCustomGalleryActivity.class.getName(), gallery.getComponent().getClassName());
      File picture = new File(home.getCacheDir(), "me.png");
      try (FileOutputStream out = new FileOutputStream(picture)) {
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      CustomGalleryItem item = new CustomGalleryItem();
      item.sdcardPath = picture.getAbsolutePath();
      item.fileName = picture.getName();
      // Delivers the gallery result as if a photo were picked: updated_list holds one
      // CustomGalleryItem carrying the file's path and name.
      shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("updated_list", new ArrayList<>(List.of(item))));
      List<Intent> crops = new ArrayList<>(); // what the picked photo starts: one crop screen
      // Collects every intent the result started, to prove exactly one crop screen opens.
      for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) crops.add(i);
      assertEquals(1, crops.size());
      assertEquals(OCImageCropActivity.class.getName(), crops.get(0).getComponent().getClassName());
      OCImageCropActivity crop = Robolectric.buildActivity(OCImageCropActivity.class, crops.get(0)).setup().get();
      // Only the crop view is laid out, at 480x800, so it has a size before Done is tapped.
      crop.findViewById(R.id.CropImageView).layout(0, 0, 480, 800);
      crop.findViewById(R.id.btnDone).performClick();
      // The crop's result goes back to home under the same request intent, which leads to the
      // upload.
      shadowOf(home).receiveResult(crops.get(0), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
      State st = server.state();
      String url = await(() -> {
        synchronized (st) {
          State.User ann = st.userByEmail("ann@acme.test");
          // Null until the server records a photo upload for the user; then the URL of that
          // upload.
          return ann.photoUploadId == null ? null : st.uploadUrl(st.uploads.get(ann.photoUploadId));
        }
      });
      assertNotNull("no upload reached the stand-in", url);
      // Waits until Engage.myUser.imageUrl matches the URL the server gives for the upload.
      assertEquals(url, await(() -> url.equals(com.ms.engage.Engage.myUser.imageUrl) ? url : null));
    } finally {
      server.stop();
    }
  }
}
