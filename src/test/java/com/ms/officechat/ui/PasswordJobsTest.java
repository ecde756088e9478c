/*
 * Drives the password screens end to end under Robolectric against a local BackendServer started
 * fresh for each test on a free port. Each test logs in through logIn, which fills the login form
 * and clicks, then follows the screen chain with the shared next helper. A first-login account
 * goes from set-password to the photo and profile step and then home. An existing account goes
 * home, opens the More tab and finds the change-password row by its tag. Assertions read the
 * server's in-memory state, so what the app sent is checked where it lands.
 */
package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.launch;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.LoginScreenJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Passwords and profile: set password and profile on first login, change password from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

  /**
   * Recreated for each test by startServer and stopped in stop, so no added user or changed
   * password carries over between tests.
   */
  private BackendServer server;

  @Before
  public void startServer() throws Exception {
    // Set before any connection is made, so the app's TLS client in this JVM accepts the local
    // server's certificate.
    Tls.trustInThisJvm();
    server = new BackendServer();
    // Port 0 takes any free port; logIn reads the chosen one back through port() for the domain
    // field.
    server.start(0);
  }

  @After
  public void stop() {
    // Runs before server.stop(), so the app side is halted while its server still answers.
    stopRunning();
    server.stop();
  }

  /**
   * Builds the login activity from StartTest's launch intent, fills user id, domain and password,
   * and clicks login. It returns the login screen so callers can hand it to next and wait for
   * whichever screen it starts.
   */
  private LoginScreen logIn(String email, String password) throws InterruptedException {
    LoginScreen login = Robolectric.buildActivity(LoginScreen.class, launch()).setup().get();
    ((TextView) login.findViewById(R.id.userid_edit)).setText(email);
    ((TextView) login.findViewById(R.id.domain_edit)).setText("127.0.0.1:" + server.port());
    ((TextView) login.findViewById(R.id.pwd_edit)).setText(password);
    login.findViewById(R.id.login_btn).performClick();
    return login;
  }

  @Test
  public void firstLoginSetsThePasswordThenTheProfileName() throws Exception {
    // Kept as the server's own record: later assertions read its password, firstLogin and name
    // after the app's requests have reached the server.
    State.User cy;
    synchronized (server.state()) { cy = server.state().addUser("Cy", "cy@acme.test"); } // as a sign-up or an invite leaves a user
    // The new account logs in with its generated password, and a first login is expected to land
    // on SetPasswordScreen rather than home.
    SetPasswordScreen set = next(logIn("cy@acme.test", cy.password), SetPasswordScreen.class);
    // Both the new and confirm fields get the same value, and each must mask its text with a
    // PasswordTransformationMethod.
    for (int field : new int[] {R.id.set_pwd_edit, R.id.confirm_pwd_edit}) {
      TextView pwd = set.findViewById(field);
      pwd.setText("cy-pass-9");
      assertTrue("password shown in clear", pwd.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
    }
    // Finds and taps the button labelled with the submit string by searching the decor view, not
    // by view id.
    OCMoreSettingsScreenTest.tap(set.getWindow().getDecorView(), set.getString(R.string.str_submit));
    ChangePhotoScreen photo = next(set, ChangePhotoScreen.class);
    // Checked once next has returned the photo screen, by which time the server has stored the new
    // password and cleared the first-login flag.
    assertEquals("cy-pass-9", cy.password);
    assertFalse(cy.firstLogin);
    // The photo step also carries the terms checkbox; its label and the link text together must
    // read as the agree-to text followed by the terms text.
    assertTrue("the checkbox is not shown", photo.findViewById(R.id.tos_checkbox).isShown());
    assertEquals("what the checkbox agrees to", photo.getString(R.string.str_agree_to) + " " + photo.getString(R.string.str_terms_of_service),
        ((TextView) photo.findViewById(R.id.tos_checkbox)).getText() + " " + ((TextView) photo.findViewById(R.id.tos_textview)).getText());

    ((TextView) photo.findViewById(R.id.edit_name_txt)).setText("Cy Young");
    photo.findViewById(R.id.done_btn).performClick();
    next(photo, OCNewHomeScreen.class);
    // The name update can land after home opens, so await polls until the server-side record
    // carries the new name.
    assertNotNull(await(() -> "Cy Young".equals(cy.name) ? cy : null));
  }

  /** Opens Change password as the More tab's row does. */
  private ChangePasswordScreen openChangePassword() throws InterruptedException {
    // Uses the seeded account with its known password, which goes straight to home.
    OCNewHomeScreen home = next(logIn("ann@acme.test", "ann-pass-1"), OCNewHomeScreen.class);
    home.tabHost.setCurrentTabByTag(OCNewHomeScreen.MORE_TAB);
    // The More tab's list is inflated after the tab switch, so await polls until findViewById
    // returns it.
    ListView options = await(() -> home.findViewById(R.id.options_list_id));
    ListAdapter rows = options.getAdapter();
    // Index of the row whose view tag equals the change-password string, -1 until found; reaching
    // 0 or more also ends the loop. Example: with the tag on row 3, the loop stops after i is 3
    // and at is 3.
    int at = -1;
    for (int i = 0; i < rows.getCount() && at < 0; i++)
      if (home.getString(R.string.change_password).equals(String.valueOf(rows.getView(i, null, options).getTag()))) at = i;
    assertTrue("no change password row", at >= 0);
    // Clicks the found row with a freshly built view for it, as the list would on a tap.
    options.performItemClick(rows.getView(at, null, options), at, at);

    // The row starts ChangePasswordScreen for a result; Robolectric only records the start, so the
    // activity is built here from the recorded intent.
    Intent i = shadowOf(home).getNextStartedActivityForResult().intent;
    return Robolectric.buildActivity(ChangePasswordScreen.class, i).setup().get();
  }

  @Test
  public void changePasswordFromTheMoreTab() throws Exception {
    ChangePasswordScreen change = openChangePassword();
    ((TextView) change.findViewById(R.id.current_pwd_edit)).setText("ann-pass-1");
    ((TextView) change.findViewById(R.id.set_pwd_edit)).setText("ann-pass-2");
    ((TextView) change.findViewById(R.id.confirm_pwd_edit)).setText("ann-pass-2");
    change.findViewById(R.id.submit_btn).performClick();
    // Waits until the screen finishes, which it does after a successful change, and only then
    // reads the server state.
    assertNotNull("screen stays open", await(() -> change.isFinishing() ? change : null));
    assertEquals("ann-pass-2", server.state().userByEmail("ann@acme.test").password);
  }

  @Test
  public void changePasswordWhenTheServerSendsNoPolicy() throws Exception {
    ChangePasswordScreen change = openChangePassword();
    // Removes the stored complexity policy after the screen is built, so the form has to validate
    // and submit without one.
    change.getSharedPreferences(com.ms.engage.utils.Constants.PULSE_PREF, 0).edit().remove("current_password_complexity").commit();
    ((TextView) change.findViewById(R.id.current_pwd_edit)).setText("ann-pass-1");
    ((TextView) change.findViewById(R.id.set_pwd_edit)).setText("ann-pass-2");
    assertTrue("confirm stays disabled", change.findViewById(R.id.confirm_pwd_edit).isEnabled());
    ((TextView) change.findViewById(R.id.confirm_pwd_edit)).setText("ann-pass-2");
    change.findViewById(R.id.submit_btn).performClick();
    assertNotNull("screen stays open", await(() -> change.isFinishing() ? change : null));
    assertEquals("ann-pass-2", server.state().userByEmail("ann@acme.test").password);
  }

  @Test
  public void wrongCurrentPasswordIsToldAndChangesNothing() throws Exception {
    ChangePasswordScreen change = openChangePassword();
    ((TextView) change.findViewById(R.id.current_pwd_edit)).setText("not-my-pass");
    ((TextView) change.findViewById(R.id.set_pwd_edit)).setText("ann-pass-3");
    ((TextView) change.findViewById(R.id.confirm_pwd_edit)).setText("ann-pass-3");
    // A wrong current password: an error toast must appear, the screen must stay open, the
    // new-password field must be cleared and the stored password must stay as it was.
    change.findViewById(R.id.submit_btn).performClick();
    assertNotNull("no answer shown", await(() -> { // the app's toast is a custom view with its text in R.id.text
      android.widget.Toast t = ShadowToast.getLatestToast();
      TextView text = t == null ? null : t.getView().findViewById(R.id.text);
      // Returns the view only when the latest toast's text matches, so await keeps polling past
      // any earlier toast.
      return text != null && "The current password is wrong.".equals(text.getText().toString()) ? text : null;
    }));
    assertFalse(change.isFinishing());
    assertEquals("", ((TextView) change.findViewById(R.id.set_pwd_edit)).getText().toString()); // form reset
    // The seeded password still holds, so nothing changed on the server.
    assertEquals("ann-pass-1", server.state().userByEmail("ann@acme.test").password);
  }
}
