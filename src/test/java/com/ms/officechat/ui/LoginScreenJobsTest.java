package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.launch;
import static com.ms.officechat.StartTest.stopRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.engage.ui.GAppsWebView;
import com.ms.engage.utils.Constants;
import com.ms.officechat.OfficeChat;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The sign-in screens LoginScreen opens: SSO, deep-link prefill, pre-login settings, forgot password, sign up. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenJobsTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /**
   * Waits for a start recorded on from's shadow, so a start posted after the click is still
   * caught. It fails with from's class name if nothing starts, and with both class names if the
   * target differs.
   */
  static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
    Intent i = await(() -> shadowOf(from).getNextStartedActivity());
    assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
    assertEquals(type.getName(), i.getComponent().getClassName());
    return Robolectric.buildActivity(type, i).setup().get();
  }

  @Test
  public void ssoButtonOpensGoogleAppsLoginThatTakesATypedDomainAndClosesOnCancel() throws Exception {
    // Builds LoginScreen from the Intent that launch() returns.
    LoginScreen login = Robolectric.buildActivity(LoginScreen.class, launch()).setup().get();
    login.findViewById(R.id.sso_login_btn).performClick();
    GAppsLoginView gapps = next(login, GAppsLoginView.class);
    TextView domain = gapps.findViewById(R.id.domainid_edit); // typed as the keyboard types
    // Unlike setText, the text arrives through an InputConnection. The cursor position 1 puts the
    // cursor after the committed text.
    domain.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("acme.127.0.0.1", 1);
    assertEquals("acme.127.0.0.1", domain.getText().toString());
    gapps.findViewById(R.id.login_gapps_btn).performClick();
    // The web view is started for a result, so its Intent comes from the shadow's for-result
    // record.
    Intent web = shadowOf(gapps).getNextStartedActivityForResult().intent;
    assertEquals(GAppsWebView.class.getName(), web.getComponent().getClassName());
    // Delivering RESULT_CANCELED with no data should leave the login view finishing.
    shadowOf(gapps).receiveResult(web, Activity.RESULT_CANCELED, null);
    assertTrue(gapps.isFinishing());
  }

  @Test
  public void deepLinkPrefillsTheLoginFields() throws Exception {
    launch();
    // The link's query carries the user name, password and domain URL, percent-encoded. %40
    // decodes to @ and %3A to a colon, which is why the fields are compared with decoded text.
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://acme.example/login?user_name=bob%40acme.test&pass=bob-pass-2&domain_url=127.0.0.1%3A8443"));
    // OfficeChat receives the VIEW Intent, and the test expects it to start LoginScreen.
    Activity splash = Robolectric.buildActivity(OfficeChat.class, view).setup().get();
    LoginScreen login = next(splash, LoginScreen.class);
    assertEquals("bob@acme.test", ((TextView) login.findViewById(R.id.userid_edit)).getText().toString());
    assertEquals("bob-pass-2", ((TextView) login.findViewById(R.id.pwd_edit)).getText().toString());
    // the domain field opens for the link's domain; its text then comes from the signup host's domain list (329)
    assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.domain_edit_layout).getVisibility());
  }

  @Test
  public void settingsLinkOpensThePreLoginSettings() throws Exception {
    LoginScreen login = Robolectric.buildActivity(LoginScreen.class, launch()).setup().get();
    ((TextView) login.findViewById(R.id.userid_edit)).setText("ann@acme.test");
    // The settings link is tapped after a user id is typed.
    login.findViewById(R.id.settings_text).performClick();
    OCShortSettingsScreenActivity settings = next(login, OCShortSettingsScreenActivity.class);
    // The typed user id reaches the settings screen as userName.
    assertEquals("ann@acme.test", settings.userName);
    // The preference list is looked up by its fragment tag. The lambda returns null until the
    // fragment has been added.
    androidx.preference.PreferenceFragmentCompat list = await(() ->
        (androidx.preference.PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("MAShortSettingsScreen"));
    assertNotNull("no settings list", list);
    assertNotNull(list.findPreference("send_feedback_preference")); // Help, About and feedback

  }

  @Test
  public void forgotPasswordSendsTheMailAndShowsTheConfirmation() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    // Port 0 lets the server take any free port, and port() gives the one it took.
    server.start(0);
    try {
      LoginScreen login = Robolectric.buildActivity(LoginScreen.class, launch()).setup().get();
      ((TextView) login.findViewById(R.id.userid_edit)).setText("bob@acme.test");
      ((TextView) login.findViewById(R.id.domain_edit)).setText("127.0.0.1:" + server.port());
      // The login screen already holds the address and domain when forgot password opens.
      login.findViewById(R.id.forgot_pass_text).performClick();
      ForgotPasswordScreen forgot = next(login, ForgotPasswordScreen.class);
      // the email's domain list comes from the signup host (329), out of reach here: the user types the domain
      ((TextView) forgot.findViewById(R.id.domain_edit)).setText("127.0.0.1:" + server.port());
      forgot.findViewById(R.id.submit_btn).performClick();
      // Waits until the confirmation view exists and is on screen.
      TextView confirm = await(() -> {
        TextView t = forgot.findViewById(R.id.email_confirm_txt);
        return t != null && t.isShown() ? t : null;
      });
      assertNotNull("no confirmation", confirm);
      // The confirmation ends with the address typed on the login screen, so the address carried
      // over to the forgot-password request.
      assertTrue(confirm.getText().toString(), confirm.getText().toString().endsWith("bob@acme.test"));
    } finally {
      server.stop();
    }
  }

  @Test
  public void forgotPasswordForAnUnknownEmailShowsTheServersError() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      LoginScreen login = Robolectric.buildActivity(LoginScreen.class, launch()).setup().get();
      ((TextView) login.findViewById(R.id.userid_edit)).setText("nobody@acme.test");
      // No domain is typed on the login screen here. It is typed on the forgot-password screen
      // instead.
      login.findViewById(R.id.forgot_pass_text).performClick();
      ForgotPasswordScreen forgot = next(login, ForgotPasswordScreen.class);
      ((TextView) forgot.findViewById(R.id.domain_edit)).setText("127.0.0.1:" + server.port());
      forgot.findViewById(R.id.submit_btn).performClick();
      // the screen hands the answer's error to its handler as what -1, which shows it
      assertNotNull("no error shown", await(() -> ShadowToast.getTextOfLatestToast()));
      // The server's error text is shown exactly as sent.
      assertEquals("No user with this email address.", ShadowToast.getTextOfLatestToast());
    } finally {
      server.stop();
    }
  }

  /** The "quick" gesture drawn on forgot password opens the environment chooser. */
  @Test
  public void quickGestureOnForgotPasswordOpensTheEnvironmentChooser() throws Exception {
    LoginScreen login = Robolectric.buildActivity(LoginScreen.class, launch()).setup().get();
    login.findViewById(R.id.forgot_pass_text).performClick();
    ForgotPasswordScreen forgot = next(login, ForgotPasswordScreen.class);
    // drawQuick draws the gesture over the forgot-password screen.
    OCMoreSettingsScreenTest.drawQuick(forgot);
    // The dialog is read without waiting, right after the gesture.
    android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    assertTrue("no environment chooser", chooser != null && chooser.isShowing());
    assertEquals(3, ((android.widget.ListView) chooser.findViewById(R.id.rsvp_options_list)).getCount()); // Alpha, Gamma, Beta
    // The chooser and both activities are closed by hand. No server runs in this test.
    chooser.dismiss();
    forgot.finish();
    login.finish();
  }

  /** A restart after a log out (its "last_logged_in" stored true) reaches a login that works. */
  @Test
  public void afterALogOutTheNextStartLogsIn() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      // commit writes the flag synchronously, so it is stored before launch() runs.
      RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PULSE_PREF, 0).edit().putBoolean("last_logged_in", true).commit(); // as a log out leaves it
      Intent start = launch();
      // With the flag stored, the start goes straight to LoginScreen.
      assertEquals(LoginScreen.class.getName(), start.getComponent().getClassName());
      LoginScreen login = Robolectric.buildActivity(LoginScreen.class, start).setup().get();
      ((TextView) login.findViewById(R.id.userid_edit)).setText("bob@acme.test");
      ((TextView) login.findViewById(R.id.domain_edit)).setText("127.0.0.1:" + server.port());
      ((TextView) login.findViewById(R.id.pwd_edit)).setText("bob-pass-2");
      login.findViewById(R.id.login_btn).performClick();
      // Reaching OCNewHomeScreen is the whole check that the log in worked.
      next(login, OCNewHomeScreen.class);
    } finally {
      server.stop();
    }
  }

  @Test
  public void signUpOpensTheEmailStep() throws Exception {
    LoginScreen login = Robolectric.buildActivity(LoginScreen.class, launch()).setup().get();
    login.findViewById(R.id.signup_btn).performClick();
    NewSignUpScreen signUp = next(login, NewSignUpScreen.class);
    // The email field is looked up inside the wait, so it is found even if it appears after setup.
    TextView email = await(() -> signUp.findViewById(R.id.userid_edit));
    email.setText("dee@new.test");
    OCMoreSettingsScreenTest.tap(signUp.getWindow().getDecorView(), signUp.getString(R.string.str_agree_to)); // the box, by its words
    // Both the email and the ticked box come before the check that Next is enabled.
    assertTrue(signUp.findViewById(R.id.next).isEnabled());
  }
}
