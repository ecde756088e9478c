/*
 * Tests screens reached from the More tab header and from a colleague's chat, each against a fresh
 * local BackendServer with the seeded account logged in and the More tab open. Taps are made on
 * real views, the started intent is taken with next, and the target activity is built from it,
 * since Robolectric only records starts. Results are checked on the views, in static app fields,
 * or in the server's state read under its lock. OnePhoto is registered as the media content
 * provider so the gallery lists one PNG written to the cache directory.
 */
package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCMoreSettingsScreenTest.logInTo;
import static com.ms.officechat.ui.OCMoreSettingsScreenTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;
import java.io.File;
import java.io.FileOutputStream;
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

/** The More tab's header: own profile, profile photo and custom status, as the user opens them. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {

  BackendServer server;
  OCNewHomeScreen home;

  @Before
  public void logIn() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    // logInTo returns a controller; only its activity is kept.
    home = logInTo(server).get();
    home.tabHost.setCurrentTabByTag(OCNewHomeScreen.MORE_TAB);
    // The logout button appearing is taken as the More tab being inflated.
    assertNotNull("no More tab", await(() -> home.findViewById(R.id.logout_btn)));
  }

  @After
  public void stop() {
    stopRunning();
    server.stop();
  }

  /**
   * Target class name of an explicit intent, or null for one with no component, so a mismatch
   * shows up as a failed assertEquals rather than an exception.
   */
  private static String component(Intent i) {
    return i.getComponent() == null ? null : i.getComponent().getClassName();
  }

  @Test
  public void ownProfileOpensFromTheHeaderAndSavesTheNameOnTheStandIn() throws Exception {
    // Tapping the header name opens the own profile, and on this path the intent carries conv_id
    // "-1".
    home.findViewById(R.id.profileName).performClick();
    Intent toProfile = next(home);
    assertEquals(UserDetailsActivity.class.getName(), component(toProfile));
    assertEquals("-1", toProfile.getStringExtra("conv_id"));
    UserDetailsActivity profile = Robolectric.buildActivity(UserDetailsActivity.class, toProfile).setup().get();
    // The card counts as loaded once the progress view is no longer visible; await polls for that.
    assertNotNull("card not shown", await(() -> profile.findViewById(R.id.progress).getVisibility() != View.VISIBLE ? "" : null));
    assertEquals("ann@acme.test", ((TextView) profile.findViewById(R.id.email)).getText().toString());

    // The edit button toggles: the first tap opens the name for editing and the second saves it to
    // the server.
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

  /** The own profile's pencils show and, tapped, open the name, mobile and about for editing. */
  @Test
  public void ownProfilesPencilsOpenEditing() throws Exception {
    home.findViewById(R.id.profileName).performClick();
    UserDetailsActivity profile = Robolectric.buildActivity(UserDetailsActivity.class, next(home)).setup().get();
    assertNotNull("card not shown", await(() -> profile.findViewById(R.id.progress).getVisibility() != View.VISIBLE ? "" : null));
    // Each pencil tap is expected to make its edit field shown.
    OCMoreSettingsScreenTest.tap(profile.findViewById(R.id.profile_edit_btn));
    assertTrue("name not editable", profile.findViewById(R.id.edit_name_txt).isShown());
    OCMoreSettingsScreenTest.tap(profile.findViewById(R.id.info_edit_btn));
    assertTrue("mobile not editable", profile.findViewById(R.id.mobile_edit_txt).isShown());
    OCMoreSettingsScreenTest.tap(profile.findViewById(R.id.abt_edit_btn));
    assertTrue("about not editable", profile.findViewById(R.id.about_edit_txt).isShown());
    profile.finish();
  }

  /** The device's one photo, as the media store lists it. */
  static class OnePhoto extends android.content.ContentProvider {
    /**
     * The single file that every image query returns.
     */
    final File photo;
    OnePhoto(File photo) { this.photo = photo; }
    /**
     * Builds a cursor with exactly the requested columns; image URIs get one row, any other URI an
     * empty cursor.
     */
    @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
      android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
      if (uri.toString().contains("/images/")) {
        Object[] row = new Object[columns.length];
        // Each column is filled by name: _data gets the file path, mime_type gets image/png,
        // _display_name gets the file name, and any other column gets "1".
        for (int i = 0; i < columns.length; i++)
          row[i] = columns[i].equals("_data") ? photo.getPath() : columns[i].equals("mime_type") ? "image/png" : columns[i].equals("_display_name") ? photo.getName() : "1";
        c.addRow(row);
      }
      return c;
    }
    /**
     * Reports the provider ready; the other methods do nothing and return null or 0, as the
     * gallery only queries.
     */
    @Override public boolean onCreate() { return true; }
    @Override public String getType(android.net.Uri uri) { return null; }
    @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
    @Override public int delete(android.net.Uri uri, String w, String[] a) { return 0; }
    @Override public int update(android.net.Uri uri, android.content.ContentValues v, String w, String[] a) { return 0; }
  }

  @Test
  public void profilePhotoPickedFromTheGalleryReachesTheCrop() throws Exception {
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // a device with storage
    // Grants the media read permissions so the gallery can query images without a prompt.
    shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
    File photo = new File(home.getCacheDir(), "beach.png");
    // A 400 by 300 solid blue bitmap saved as PNG gives the gallery a real, decodable file.
    Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    picture.eraseColor(Color.BLUE);
    try (FileOutputStream out = new FileOutputStream(photo)) { picture.compress(Bitmap.CompressFormat.PNG, 100, out); }
    // Registers OnePhoto under the media authority so MediaStore queries reach it.
    org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new OnePhoto(photo));

    home.findViewById(R.id.rounded_profile_image).performClick();
    // Tapping the photo opens a chooser dialog; await polls Robolectric's latest dialog.
    android.app.Dialog choose = await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog());
    assertNotNull("no photo dialog", choose);
    choose.findViewById(R.id.choose_file_layout).performClick();
    Intent gallery = next(home);
    assertEquals(OCCustomGalleryActivity.class.getName(), component(gallery));
    // Choosing a file must also close the chooser.
    assertFalse(choose.isShowing());
    OCCustomGalleryActivity pick = Robolectric.buildActivity(OCCustomGalleryActivity.class, gallery).setup().get();
    GridView grid = await(() -> {
      GridView g = pick.findViewById(R.id.gridGallery);
      return g.getAdapter() != null && g.getAdapter().getCount() > 0 ? g : null;
    });
    assertNotNull("the photo is not in the gallery", grid);
    // Measure and layout at 480 by 800 so the grid builds its tile views and item 0 can be
    // clicked.
    grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 480, 800); // the grid shows its tiles
    shadowOf(grid).performItemClick(0);
    // A tap on tile 0 is expected to finish the gallery with a result.
    assertTrue("the gallery did not hand the photo back", pick.isFinishing());
    // Delivers the gallery's result intent to home as RESULT_OK, which home answers by starting
    // the crop.
    shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
    Intent toCrop = next(home);
    assertEquals(OCImageCropActivity.class.getName(), component(toCrop));
    // The crop receives the picked file's path under imagePath.
    assertEquals(photo.getPath(), toCrop.getStringExtra("imagePath"));
  }

  @Test
  public void customStatusChosenInTheListIsTheUsersStatus() throws Exception {
    // The status row in the header opens the custom status list.
    home.findViewById(R.id.custom_status_layout).performClick();
    Intent toList = next(home);
    assertEquals(CustomStatusListScreen.class.getName(), component(toList)); // servers before version 3
    CustomStatusListScreen list = Robolectric.buildActivity(CustomStatusListScreen.class, toList).setup().get();
    androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.status_list);
    // Measure and layout so the RecyclerView binds its first row as a child view.
    rows.measure(0, 0);
    rows.layout(0, 0, 480, 2000);
    // Text of the first status, the one about to be chosen.
    String chosen = ((TextView) rows.getChildAt(0).findViewById(R.id.custom_status_text_view)).getText().toString();
    // Choosing sets Engage.myCustomStatus before the next line checks it, with no wait.
    rows.getChildAt(0).findViewById(R.id.smContentView).performClick();
    assertEquals(chosen, com.ms.engage.Engage.myCustomStatus);
    State st = server.state(); // the presence stanza (214) reaches the stand-in over the real-time socket
    assertNotNull("status not on the stand-in", await(() -> {
      synchronized (st) { return chosen.equals(st.userByEmail("ann@acme.test").customStatus) ? "" : null; }
    }));
    // Laid out again so the rebound first row shows its checked mark.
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
    // Finds the first row whose model id is 102.
    int row = 0;
    while (!"102".equals(((ms.imfusion.model.MModel) list.getAdapter().getItem(row)).id)) row++; // Bob
    org.robolectric.Shadows.shadowOf(list).performItemClick(row); // Bob's row opens his chat
    ComposeScreen chat = Robolectric.buildActivity(ComposeScreen.class, next(home)).setup().get();
    View userInfo = new View(chat); // the chat drawer's "User info" row: its holder names the label
    userInfo.setTag(chat.getString(R.string.user_info_str));
    // Calls the chat's item click handler directly with that view, a null parent and zero position
    // and id.
    chat.onItemClick(null, userInfo, 0, 0);
    Intent toInfo = next(chat);
    assertEquals(UserDetailsActivity.class.getName(), component(toInfo));
    UserDetailsActivity info = Robolectric.buildActivity(UserDetailsActivity.class, toInfo).setup().get();
    assertNotNull("card not shown", await(() -> info.findViewById(R.id.progress).getVisibility() != View.VISIBLE ? "" : null));
    // The card must show the seeded colleague's name and email, not the own profile's.
    assertEquals("Bob Stone", ((TextView) info.findViewById(R.id.profileName)).getText().toString());
    assertEquals("bob@acme.test", ((TextView) info.findViewById(R.id.email)).getText().toString());
    assertFalse(info.isFinishing());
  }

  /** Ann's chat with Bob, its drawer's "User info" row tapped: the intent that opens his info. */
  private Intent bobsChatInfo() throws Exception {
    // Same path as the previous test, returning the intent so callers can change state before the
    // info screen is built.
    home.tabHost.setCurrentTabByTag(OCNewHomeScreen.COLLEAGUES_TAB);
    android.widget.ListView list = await(() -> {
      android.widget.ListView l = home.findViewById(R.id.colleagues_list);
      return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
    });
    int row = 0;
    while (!"102".equals(((ms.imfusion.model.MModel) list.getAdapter().getItem(row)).id)) row++; // Bob
    shadowOf(list).performItemClick(row);
    ComposeScreen chat = Robolectric.buildActivity(ComposeScreen.class, next(home)).setup().get();
    View userInfo = new View(chat);
    userInfo.setTag(chat.getString(R.string.user_info_str));
    chat.onItemClick(null, userInfo, 0, 0);
    return next(chat);
  }

  /** A one-to-one chat's info opens, and refreshes, when the other member is not a cached colleague. */
  @Test
  public void chatInfoOpensWhenTheOtherMemberIsNotCached() throws Exception {
    Intent toInfo = bobsChatInfo();
    // Removes 102 from the static colleague cache after the intent is built, so the info screen
    // starts without a cached colleague.
    com.ms.engage.Cache.MAColleaguesCache.master.remove("102");
    UserDetailsActivity info = Robolectric.buildActivity(UserDetailsActivity.class, toInfo).setup().get();
    assertNotNull("card not shown", await(() -> info.findViewById(R.id.progress).getVisibility() != View.VISIBLE ? "" : null));
    info.refreshView(); // the network is back: the stale view refreshes
    assertFalse(info.isFinishing());
  }

  /** Bob's new status reaches his open info after a prompt paused it (no stop). */
  @Test
  public void bobsStatusReachesHisInfoAfterAPause() throws Exception {
    // Kept as a controller so the test can pause and resume the screen.
    org.robolectric.android.controller.ActivityController<UserDetailsActivity> ctl =
        Robolectric.buildActivity(UserDetailsActivity.class, bobsChatInfo()).setup();
    UserDetailsActivity info = ctl.get();
    assertNotNull("card not shown", await(() -> info.findViewById(R.id.progress).getVisibility() != View.VISIBLE ? "" : null));
    ctl.pause().resume(); // a permission prompt came and went
    // bobOnTheSocket connects user 102 to the server's real-time socket; the stanza written on it
    // is a presence with a custom status, ended by a zero byte.
    java.net.Socket bob = ComposeScreenTest.bobOnTheSocket(server);
    bob.getOutputStream().write("<presence><show>1</show><custom-status>At lunch</custom-status></presence>\0"
        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    TextView status = info.findViewById(R.id.custom_status);
    // Polls until the open screen shows the new custom status, so delivery must survive the pause
    // and resume.
    assertNotNull("Bob's status not shown", await(() -> "At lunch".equals(status.getText().toString()) ? "" : null));
    bob.close();
  }

  /** The own profile stays open when the service start completes under it. */
  @Test
  public void ownProfileStaysOpenWhenTheServiceStarts() throws Exception {
    home.findViewById(R.id.profileName).performClick();
    UserDetailsActivity profile = Robolectric.buildActivity(UserDetailsActivity.class, next(home)).setup().get();
    // Calls the service-start callback directly, as the service would on completing.
    profile.onServiceStartCompleted();
    assertFalse("own profile closed", profile.isFinishing());
  }
}
