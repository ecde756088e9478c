/*
 * Covers the Settings screen reached from the More tab: each test logs in to a fresh local
 * BackendServer, opens Settings through the More tab's row and drives its preference rows. open
 * clicks a preference, checks that the intent it starts names the expected activity, and builds
 * that activity, since Robolectric records started intents without launching them. Results are
 * checked in the settings SharedPreferences or in the server's state. The passcode tests also
 * pause and resume the home controller to bring up the unlock prompt.
 */
package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCMoreSettingsScreenTest.clickRow;
import static com.ms.officechat.ui.OCMoreSettingsScreenTest.logInTo;
import static com.ms.officechat.ui.OCMoreSettingsScreenTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import androidx.preference.Preference;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.engage.ui.PasscodeScreen;
import com.ms.engage.ui.SetPasscodeScreen;
import com.ms.engage.ui.TouchIDFragment;
import com.ms.engage.utils.Constants;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Settings from the More tab: notification settings on the stand-in, cache, tracking and the passcode lock. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  BackendServer server;
  /**
   * Kept as a controller, not just the activity, so the passcode test can pause and resume home.
   */
  ActivityController<OCNewHomeScreen> homeCtl;
  OCNewHomeScreen home;
  Settings settings;
  /**
   * The androidx preference list inside Settings, found by its tag; setup fails if it is missing.
   */
  SettingsFragment fragment;

  @Before
  public void openSettings() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    // Logs in through the shared helper and keeps its activity controller.
    homeCtl = logInTo(server);
    home = homeCtl.get();
    home.tabHost.setCurrentTabByTag(OCNewHomeScreen.MORE_TAB);
    // The logout button appearing is taken as the sign that the More tab's content is inflated.
    await(() -> home.findViewById(R.id.logout_btn));
    // clickRow taps the row with the settings label and returns the intent it started, which is
    // built here into the Settings activity.
    settings = Robolectric.buildActivity(Settings.class, clickRow(home, R.string.settings_str)).setup().get();
    fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
    assertNotNull("no settings list", fragment);
  }

  @After
  public void stop() {
    stopRunning();
    server.stop();
  }

  /**
   * Clicks pref, takes the intent the source activity started via next, checks its target class
   * name against expected, then builds and sets up that activity. Callers get the controller so
   * they can drive its lifecycle.
   */
  private <T extends Activity> ActivityController<T> open(Activity from, Preference pref, Class<T> expected) throws InterruptedException {
    pref.performClick();
    Intent i = next(from);
    assertNotNull("nothing opened", i);
    assertEquals(expected.getName(), i.getComponent().getClassName());
    return Robolectric.buildActivity(expected, i).setup();
  }

  /** Clicks a row of a platform preference list (the notification and cache screens) as the user does. */
  private static void clickListRow(Activity screen, String key) {
    // These screens use the framework preference classes: the fragment in R.id.content holds a
    // ListView under android.R.id.list.
    ListView list = screen.getFragmentManager().findFragmentById(R.id.content).getView().findViewById(android.R.id.list);
    // Measure and layout at 480 by 2000 give the list a size so its adapter's row views can be
    // built and clicked.
    list.measure(0, 0);
    list.layout(0, 0, 480, 2000);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      // Only Preference items are compared, by key; the first match is clicked and the method
      // returns at once.
      if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return;
      }
    }
    // Reached only when no row carries the key, failing the test with that key named.
    throw new AssertionError("no row " + key);
  }

  /**
   * Clicks each view id in the given order, with an await between taps so each press is handled
   * before the next digit.
   */
  private static void press(Activity screen, int... keys) throws InterruptedException {
    for (int k : keys) {
      screen.findViewById(k).performClick();
      await(() -> "");
    }
  }

  @Test
  public void settingsLoadsTheNotificationSettingsAndSavesThemThroughTheNotificationScreen() throws Exception {
    Preference notifications = fragment.findPreference(settings.getString(R.string.notification_preference_key));
    // The notification row is disabled until the server's settings arrive, so await polls
    // isEnabled.
    assertNotNull("get_settings (133) not answered", await(() -> notifications.isEnabled() ? "" : null));
    OCNotificationsPreferences prefs = open(settings, notifications, OCNotificationsPreferences.class).get();
    // Clicking each row toggles its checkbox; both are expected to end unticked, as the reopened
    // screen checks.
    clickListRow(prefs, "team_messages_checkbox_preference");
    clickListRow(prefs, "colleague_messages_checkbox_preference");
    // Save is found by its label in the decor view and tapped.
    OCMoreSettingsScreenTest.tap(prefs.getWindow().getDecorView(), prefs.getString(R.string.save));
    State st = server.state();
    // Polls the server's state under its lock until the account's send_team_chats setting reads
    // false.
    assertNotNull("save_settings (132) not stored", await(() -> {
      synchronized (st) {
        return "false".equals(st.userByEmail("ann@acme.test").notifSettings.get("send_team_chats")) ? "" : null;
      }
    }));
    assertNotNull("screen stays open", await(() -> prefs.isFinishing() ? "" : null));
    // reopened, both stay unticked
    android.preference.PreferenceFragment again = (android.preference.PreferenceFragment)
        open(settings, notifications, OCNotificationsPreferences.class).get().getFragmentManager().findFragmentById(R.id.content);
    for (String key : new String[] {"team_messages_checkbox_preference", "colleague_messages_checkbox_preference"})
      assertFalse(key, ((android.preference.CheckBoxPreference) again.findPreference(key)).isChecked());
  }

  @Test
  public void cacheAndTrackingScreensKeepTheirChoices() throws Exception {
    // The cache screen writes its checkbox into the settings SharedPreferences; getBoolean with
    // default true reads false only if the click stored false.
    OCCacheSettingsScreen cache = open(settings, fragment.findPreference(SettingsFragment.KEY_CACHE_SETTINGS_PREFERENCE), OCCacheSettingsScreen.class).get();
    clickListRow(cache, "cache_viewed_files_checkbox_preference");
    SharedPreferences prefs = settings.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, 0);
    assertFalse(prefs.getBoolean("cache_viewed_files", true));

    // Tracking uses an androidx fragment, so its preference is clicked directly rather than
    // through clickListRow.
    ActivityController<OCTrackingPrefScreen> tracking = open(settings, fragment.findPreference(SettingsFragment.KEY_TRACKING_SETTINGS_PREFERENCE), OCTrackingPrefScreen.class);
    OCTrackingPrefFragment trackingList = (OCTrackingPrefFragment) tracking.get().getSupportFragmentManager().findFragmentByTag(OCTrackingPrefFragment.TAG);
    trackingList.findPreference("send_google_event_checkbox_preference").performClick();
    tracking.pause(); // the screen keeps the choice when it leaves
    // Read after pause, since the choice is expected to be stored when the screen leaves.
    assertFalse(prefs.getBoolean("can_send_google_event", true));
  }

  @Test
  public void passcodeSetInSettingsIsAskedForOnReturn() throws Exception {
    // With no lock set yet, the passcode row leads to SetPasscodeScreen.
    SetPasscodeScreen set = open(settings, fragment.findPreference("passcode_checkbox_preference"), SetPasscodeScreen.class).get();
    for (int round = 0; round < 2; round++) // the PIN, then its confirmation
      press(set, R.id.button1, R.id.button2, R.id.button3, R.id.button4);
    SharedPreferences prefs = settings.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, 0);
    // Waits for the lock flag, then the stored PIN must equal the digits of buttons 1 to 4 in the
    // order pressed.
    assertNotNull("PIN not stored", await(() -> prefs.getBoolean("passcode_lock", false) ? "" : null));
    assertEquals("1234", prefs.getString("passcode_lock_string", ""));

    homeCtl.pause().resume(); // back from settings
    homeCtl.pause().resume(); // the app left and came back: the unlock prompt
    // The second resume is expected to start PasscodeScreen from home; next returns that intent.
    Intent unlock = next(home);
    assertNotNull("no unlock prompt", unlock);
    assertEquals(PasscodeScreen.class.getName(), unlock.getComponent().getClassName());
    PasscodeScreen prompt = Robolectric.buildActivity(PasscodeScreen.class, unlock).setup().get();
    press(prompt, R.id.button4, R.id.button3, R.id.button2, R.id.button1); // wrong: the prompt stays
    assertFalse(prompt.isFinishing());
    // The digits in the stored order close the prompt.
    press(prompt, R.id.button1, R.id.button2, R.id.button3, R.id.button4);
    assertTrue("not unlocked", prompt.isFinishing());

    // with a lock set, the same Settings row leads to the lock's own settings (Touch ID)
    assertNotNull(open(settings, fragment.findPreference("passcode_checkbox_preference"), OCTouchIDPreferenceActivity.class).get());
  }

  @Test
  public void backingOutOfANewPasscodeLeavesTheLockOff() throws Exception {
    // the lock's own settings with the lock off, as after turning it off there
    OCTouchIDPreferenceActivity lock = Robolectric.buildActivity(OCTouchIDPreferenceActivity.class, new Intent(settings, OCTouchIDPreferenceActivity.class)).setup().get();
    // TouchIDFragment is found by its tag to reach the set_passcode preference.
    TouchIDFragment list = (TouchIDFragment) lock.getSupportFragmentManager().findFragmentByTag(TouchIDFragment.TAG);
    list.findPreference("set_passcode").performClick();
    // The click must start SetPasscodeScreen; next returns its intent.
    Intent i = next(lock);
    assertEquals(SetPasscodeScreen.class.getName(), i.getComponent().getClassName());
    SetPasscodeScreen set = Robolectric.buildActivity(SetPasscodeScreen.class, i).setup().get();
    set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // back, no PIN typed
    assertTrue(set.isFinishing());
    // Hands the set screen's result code back to the lock activity, as returning from it would,
    // with no data.
    shadowOf(lock).receiveResult(i, shadowOf(set).getResultCode(), null);
    // The lock flag must stay false when the set screen was left without a PIN.
    assertFalse("lock on without a PIN", settings.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, 0).getBoolean("passcode_lock", false));
  }
}
