/*
 * Opens the login screen without a session, follows its settings link to the short settings
 * screen, and clicks the About and Help preferences in turn. Each click must start the expected
 * activity, which is then opened and checked for one view. No server is started, so stopService
 * only stops the app's running work.
 */
package com.ms.engage.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.launch;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.preference.PreferenceFragmentCompat;
import com.ms.engage.R;
import com.ms.officechat.ui.LoginScreen;
import com.ms.officechat.ui.OCShortSettingsScreenActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings before log in: from the login screen's settings link, About shows the app's version and Help its sign-in help. */
@RunWith(RobolectricTestRunner.class)
public class ShortSettingsTest {

  @After
  public void stopService() {
    stopRunning();
  }

  @Test
  public void aboutAndHelpOpenFromTheSettingsList() throws Exception {
    // launch() supplies the intent, and setup runs the activity through create, start and resume.
    LoginScreen login = Robolectric.buildActivity(LoginScreen.class, launch()).setup().get();
    login.findViewById(R.id.settings_text).performClick();
    // The settings link starts an activity, which is opened from the intent Robolectric recorded.
    OCShortSettingsScreenActivity settings = open(OCShortSettingsScreenActivity.class, shadowOf(login).getNextStartedActivity());
    // The preference list is a fragment found by its tag, and it may attach after the activity
    // opens.
    PreferenceFragmentCompat list = await(() -> (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("MAShortSettingsScreen"));
    assertNotNull("no settings list", list);

    list.findPreference(settings.getString(R.string.about_preference_key)).performClick();
    Intent toAbout = shadowOf(settings).getNextStartedActivity();
    assertEquals(About.class.getName(), toAbout.getComponent().getClassName());
    About about = open(About.class, toAbout);
    // The version text comes from the app build used under test.
    assertEquals("Version 3.0.4", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

    // The key differs from the preference's title, so it is found by this key.
    list.findPreference("write_review_preference").performClick(); // titled "sign in help"
    Intent toHelp = shadowOf(settings).getNextStartedActivity();
    assertEquals(Help.class.getName(), toHelp.getComponent().getClassName());
    Help help = open(Help.class, toHelp);
    assertEquals(View.VISIBLE, help.findViewById(R.id.helpImage).getVisibility());
  }
}
