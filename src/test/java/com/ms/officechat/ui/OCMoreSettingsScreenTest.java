/*
 * Opens each row of the home screen's More tab and checks what it starts. It also holds helpers
 * other tests use: logInTo, next, clickRow, tap and drawQuick. @Before logs in to a fresh
 * BackendServer and switches to the More tab, and @After stops the app's service and then the
 * server. Clicks only record started intents, so next polls the activity and the application for
 * them. tap and drawQuick instead send real touch events through the root view, so their targets
 * must be laid out with a size.
 */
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
import backend.stub.Tls;
import com.ms.engage.utils.Constants;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The More tab: its rows, opened as the user opens them; helpers for the other tests of this package. */
@RunWith(RobolectricTestRunner.class)
public class OCMoreSettingsScreenTest {

  BackendServer server;
  OCNewHomeScreen home;

  @Before
  public void logIn() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    // logInTo returns the controller after setup; get keeps its activity for the tests.
    home = logInTo(server).get();
    home.tabHost.setCurrentTabByTag(OCNewHomeScreen.MORE_TAB);
    // await polls while logout_btn is missing, until the tab's content is inflated.
    assertNotNull("no More tab", await(() -> home.findViewById(R.id.logout_btn))); // the rows are in once the footer is
  }

  @After
  public void stop() {
    stopRunning();
    server.stop();
  }

  /** Launches the app and logs Ann in against the stand-in, as OCNewHomeScreenTest does; returns the home screen. */
  static org.robolectric.android.controller.ActivityController<OCNewHomeScreen> logInTo(BackendServer server) throws InterruptedException {
    // Unlike OCNewHomeScreenTest.logIn, this returns the controller rather than the activity.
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
    // The activity's started intents are checked first, then the application's, since a start can
    // go through either context. Null keeps await polling.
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
    // getView builds a fresh row for each position only to read its tag. The row clicked is that
    // built view, not one on screen.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      // Matching is on the tag's text, exact and case-sensitive; the first match is clicked.
      if (row.getTag() != null && text.equals(row.getTag().toString())) { // the row holder names its label
        list.performItemClick(row, i, i);
        return next(home);
      }
    }
    throw new AssertionError("no row " + text);
  }

  /** Taps the shown view that reads word, with the finger at its middle, as the user does. */
  static void tap(View root, String word) {
    java.util.ArrayList<View> found = new java.util.ArrayList<>();
    // findViewsWithText matches substrings, ignoring case. The loop narrows this to shown views
    // whose whole text equals word, ignoring case, and taps the first one.
    root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
    for (View v : found)
      if (v.isShown() && word.equalsIgnoreCase(((TextView) v).getText().toString())) { tap(v); return; }
    throw new AssertionError("no " + word + " shown");
  }

  /** Scrolls the view on screen and taps its middle: a view of 0 px takes no tap. */
  static void tap(View v) {
    // Scrolling ancestors brings the view into the window. Idling the main looper lets that settle
    // before its location is read.
    v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    int[] at = new int[2];
    v.getLocationInWindow(at);
    // Coordinates are window-relative: a view at (100, 400) sized 200x80 is tapped at (200, 440).
    // Down is stamped now and up 50 ms after down, which makes a short press.
    touch(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0, android.view.MotionEvent.ACTION_DOWN);
    touch(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 50, android.view.MotionEvent.ACTION_UP);
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  private static void touch(View root, float x, float y, long after, int action) {
    long t = android.os.SystemClock.uptimeMillis();
    // obtain takes downTime then eventTime, so after is how long ago the gesture began. The event
    // is recycled once dispatched.
    android.view.MotionEvent e = android.view.MotionEvent.obtain(t - after, t, action, x, y, 0);
    root.dispatchTouchEvent(e);
    e.recycle();
  }

  /** Draws the gesture store's "quick" stroke with the finger across the screen's gesture overlay, as the user does. */
  static void drawQuick(Activity screen) {
    // If the raw gesture store fails to load, the test stops here before any touch is sent.
    android.gesture.GestureLibrary store = android.gesture.GestureLibraries.fromRawResource(screen, R.raw.gestures_quick);
    assertTrue(store.load());
    android.gesture.GestureStroke quick = store.getGestures("quick").get(0).getStrokes().get(0);
    View overlay = screen.findViewById(R.id.gestures);
    int[] at = new int[2];
    overlay.getLocationInWindow(at);
    // The scale is 0.8 times the smaller of the overlay-to-box ratios, which keeps the stroke's
    // shape inside 80% of the overlay. For a 200x100 box on a 480x600 overlay: min(2.4, 6) = 2.4,
    // so scale is 1.92 and the stroke is drawn 384x192, starting a tenth in (48, 60).
    android.graphics.RectF box = quick.boundingBox; // drawn over most of the overlay: nothing on one of 0 px
    float scale = 0.8f * Math.min(overlay.getWidth() / box.width(), overlay.getHeight() / box.height());
    // points holds x,y pairs, so i steps by 2. The first pair is sent as down, the last as up, and
    // the rest as moves.
    for (int i = 0; i < quick.points.length; i += 2)
      touch(overlay.getRootView(), at[0] + overlay.getWidth() / 10f + (quick.points[i] - box.left) * scale,
          at[1] + overlay.getHeight() / 10f + (quick.points[i + 1] - box.top) * scale, 0,
          i == 0 ? android.view.MotionEvent.ACTION_DOWN : i + 2 < quick.points.length ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP);
    // Advancing the looper's clock a full second runs the overlay's delayed callbacks.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the overlay hands it on as it fades
  }

  private static String component(Intent i) {
    // Returns null for an implicit intent, so comparing with a class name fails an assertion
    // rather than throwing.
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
    // The review row is clicked directly, without waiting for a started activity, because the
    // outcome checked is the toast.
    for (int i = 0; i < list.getAdapter().getCount(); i++) { // no store app in the host: a toast says so
      View row = list.getAdapter().getView(i, null, list);
      if (row.getTag() != null && home.getString(R.string.write_review_pref).equals(row.getTag().toString())) list.performItemClick(row, i, i);
    }
    assertEquals(home.getString(R.string.str_no_app_found), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    Intent tell = clickRow(home, R.string.str_share_oc);
    assertEquals(Intent.ACTION_CHOOSER, tell.getAction()); // no mail app in the host
    // The chooser wraps the mail intent in EXTRA_INTENT; type message/rfc822 marks it as email.
    assertEquals("message/rfc822", ((Intent) tell.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
  }

  @Test
  public void aboutShowsTheVersionStaysOpenAndTheQuickGestureOpensTheChooser() throws Exception {
    Intent toAbout = clickRow(home, R.string.about_header);
    OCAbout about = Robolectric.buildActivity(OCAbout.class, toAbout).setup().get();
    assertFalse("About closed itself", about.isFinishing()); // its gesture library loads
    assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains("3.0.4"));
    drawQuick(about);
    android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    assertTrue("no environment chooser", chooser != null && chooser.isShowing());
    // Both options are hit with real touches on the dialog's decor view. The preference is checked
    // only after the dialog is closed.
    tap(chooser.getWindow().getDecorView(), about.getString(R.string.str_show_premium));
    tap(chooser.getWindow().getDecorView(), about.getString(R.string.str_close));
    assertFalse(chooser.isShowing());
    // show_oc_premium in PULSE_PREF is what the chosen option writes.
    assertTrue(about.getSharedPreferences(Constants.PULSE_PREF, 0).getBoolean("show_oc_premium", false));
    about.finish();
  }

  @Test
  public void upgradeOpensThePlanPageAndThePremiumCheckHolds() throws Exception {
    Intent upgrade = clickRow(home, "Upgrade now") /* options_array2, compared as text */;
    assertEquals(OCPremiumScreen.class.getName(), component(upgrade));
    OCPremiumScreen premium = Robolectric.buildActivity(OCPremiumScreen.class, upgrade).setup().get();
    android.webkit.WebView web = premium.findViewById(R.id.premium_webview);
    // Polls until the WebView shadow has recorded a load, then checks the URL's path.
    assertNotNull("no plan page loaded", await(() -> shadowOf(web).getLastLoadedUrl()));
    assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/mobile/domain/upgrade/initiate"));
    // Opening the plan page alone leaves premium_subscribe_pref false.
    assertFalse(premium.getSharedPreferences(Constants.PULSE_PREF, 0).getBoolean("premium_subscribe_pref", false));
  }
}
