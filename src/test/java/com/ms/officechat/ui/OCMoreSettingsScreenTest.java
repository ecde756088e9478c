package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.launch;
import static com.ms.officechat.StartTest.stopRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.engage.ui.CustomStatusListScreen;
import com.ms.engage.utils.Constants;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The More tab (issues 10, 11, 14): its header (own profile, custom status) and its rows, opened as the user opens them. */
@RunWith(RobolectricTestRunner.class)
public class OCMoreSettingsScreenTest {

  BackendServer server;
  OCNewHomeScreen home;

  @Before
  public void logIn() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    home = logInTo(server).get();
    home.tabHost.setCurrentTabByTag(OCNewHomeScreen.MORE_TAB);
    assertNotNull("no More tab", await(() -> home.findViewById(R.id.logout_btn))); // the rows are in once the footer is
  }

  @After
  public void stop() {
    stopRunning();
    server.stop();
  }

  /** Launches the app and logs Ann in against the stand-in, as OCNewHomeScreenTest does; returns the home screen. */
  static org.robolectric.android.controller.ActivityController<OCNewHomeScreen> logInTo(BackendServer server) throws InterruptedException {
    LoginScreen login = Robolectric.buildActivity(LoginScreen.class, launch()).setup().get();
    ((TextView) login.findViewById(R.id.userid_edit)).setText("ann@acme.test");
    ((TextView) login.findViewById(R.id.domain_edit)).setText("127.0.0.1:" + server.port());
    ((TextView) login.findViewById(R.id.pwd_edit)).setText("ann-pass-1");
    login.findViewById(R.id.login_btn).performClick();
    Intent toHome = await(() -> shadowOf(login).getNextStartedActivity());
    assertNotNull("no home screen after log in", toHome);
    return Robolectric.buildActivity(OCNewHomeScreen.class, toHome).setup();
  }

  /** The next activity the app starts from anywhere. */
  static Intent next(Activity from) throws InterruptedException {
    return await(() -> {
      Intent i = shadowOf(from).getNextStartedActivity();
      return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    });
  }

  /** Clicks the More tab row labelled so, and returns what it starts. */
  static Intent clickRow(OCNewHomeScreen home, int label) throws InterruptedException {
    return clickRow(home, home.getString(label));
  }

  static Intent clickRow(OCNewHomeScreen home, String text) throws InterruptedException {
    ListView list = home.findViewById(R.id.options_list_id);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      if (row.getTag() != null && text.equals(row.getTag().toString())) { // the row holder names its label
        list.performItemClick(row, i, i);
        return next(home);
      }
    }
    throw new AssertionError("no row " + text);
  }

  private static String component(Intent i) {
    return i.getComponent() == null ? null : i.getComponent().getClassName();
  }

  @Test
  public void rowsOpenTheirScreensAndIntents() throws Exception {
    assertEquals(AddInviteColleagueScreen.class.getName(), component(clickRow(home, R.string.invite_colleague_str)));
    assertEquals(Settings.class.getName(), component(clickRow(home, R.string.settings_str)));
    assertEquals(ChangePasswordScreen.class.getName(), component(clickRow(home, R.string.change_password)));
    Intent security = clickRow(home, R.string.str_security_complience);
    assertEquals(OCPremiumScreen.class.getName(), component(security));
    assertTrue(security.getStringExtra("url").endsWith("/officechat/security_levels"));
    assertEquals(Intent.ACTION_SENDTO, clickRow(home, R.string.str_report_problem).getAction());
    ListView list = home.findViewById(R.id.options_list_id);
    for (int i = 0; i < list.getAdapter().getCount(); i++) { // no store app in the host: a toast says so
      View row = list.getAdapter().getView(i, null, list);
      if (row.getTag() != null && home.getString(R.string.write_review_pref).equals(row.getTag().toString())) list.performItemClick(row, i, i);
    }
    assertEquals(home.getString(R.string.str_no_app_found), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    Intent tell = clickRow(home, R.string.str_share_oc);
    assertEquals(Intent.ACTION_CHOOSER, tell.getAction()); // no mail app in the host
    assertEquals("message/rfc822", ((Intent) tell.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
  }

  @Test
  public void aboutShowsTheVersionAndStaysOpen() throws Exception {
    Intent toAbout = clickRow(home, R.string.about_header);
    OCAbout about = Robolectric.buildActivity(OCAbout.class, toAbout).setup().get();
    assertFalse("About closed itself", about.isFinishing()); // its gesture library loads
    assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains("3.0.4"));
  }

  @Test
  public void upgradeOpensThePlanPageAndThePremiumCheckHolds() throws Exception {
    Intent upgrade = clickRow(home, "Upgrade now") /* options_array2, compared as text */;
    assertEquals(OCPremiumScreen.class.getName(), component(upgrade));
    OCPremiumScreen premium = Robolectric.buildActivity(OCPremiumScreen.class, upgrade).setup().get();
    android.webkit.WebView web = premium.findViewById(R.id.premium_webview);
    assertNotNull("no plan page loaded", await(() -> shadowOf(web).getLastLoadedUrl()));
    assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/mobile/domain/upgrade/initiate"));
    assertFalse(premium.getSharedPreferences(Constants.PULSE_PREF, 0).getBoolean("premium_subscribe_pref", false));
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
    // the presence stanza (214) leaves once the real-time subscription stands; the list marks the choice at once
    assertEquals(chosen, com.ms.engage.Engage.myCustomStatus);
    await(() -> "");
    rows.layout(0, 0, 480, 2000);
    assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.custom_status_checked_view).getVisibility());
  }
}
