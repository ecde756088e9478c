/*
 * Opens people, direct-message, profile and settings screens against a server from the SignedIn
 * helpers, each with the extras its caller in the app passes, and asserts that a view from its
 * layout is showing. Each test keeps its server in a local variable and stops it in finally,
 * because the after-hook only stops the app's work. Two tests also follow data: a direct message
 * seeded on the server must reach the inbox and the feeds cache, and an edited mobile number on
 * the user's own profile must be saved back to the server's state.
 */
package com.ms.engage.ui;

import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.assertUp;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;

import android.content.Intent;
import backend.stub.BackendServer;
import com.ms.engage.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ms.engage.Engage;
import com.ms.engage.Cache.ProfileData;
import android.view.ViewGroup;
import backend.stub.State;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import static com.ms.officechat.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** People, direct messages and settings: each opens from its starter's intent with its own layout. */
@RunWith(RobolectricTestRunner.class)
public class PeopleDmSettingsTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /**
   * An explicit intent for the given screen class in the Robolectric application context, to which
   * callers add extras.
   */
  private static Intent to(Class<?> screen) {
    return new Intent(RuntimeEnvironment.getApplication(), screen);
  }

  @Test
  public void peopleScreensOpen() throws Exception {
    BackendServer server = standIn();
    try {
      // Called before any screen opens; its returned team id is not needed here.
      annsTeam(server);
      // as LinkifyWithMangoApps opens the people directory
      assertUp(open(ColleaguesListView.class, to(ColleaguesListView.class).putExtra("name", "")), R.id.viewpager);
      // as MAComposeScreen opens a colleague's profile (Bob, 102) and one's own
      assertUp(open(ColleagueProfileView.class, to(ColleagueProfileView.class).putExtra("fromChat", true).putExtra("felixId", "102").putExtra("currentTabNumber", 1)), R.id.options_list_id);
      // Engage.felixId is the logged-in user's id, which makes this the user's own profile.
      assertUp(open(SelfProfileView.class, to(SelfProfileView.class).putExtra("fromChat", true).putExtra("felixId", Engage.felixId).putExtra("currentTabNumber", 1)), R.id.options_list_id);
    } finally {
      server.stop();
    }
  }

  @Test
  public void directMessagesAndSettingsOpen() throws Exception {
    BackendServer server = standIn();
    try {
      annsTeam(server);
      assertUp(open(DirectMessagesListView.class, to(DirectMessagesListView.class)), R.id.view_pager);
      // the settings screen of the app (OCShortSettingsScreenActivity, from LoginScreen) and what its fragment opens
      assertUp(open(com.ms.officechat.ui.OCShortSettingsScreenActivity.class, to(com.ms.officechat.ui.OCShortSettingsScreenActivity.class)), R.id.content);
      assertUp(open(About.class, to(About.class)), R.id.about_version);
      assertUp(open(Help.class, to(Help.class)), R.id.headerBar);
    } finally {
      server.stop();
    }
  }

  @Test
  public void directMessageFromBobListedInTheInbox() throws Exception {
    BackendServer server = standIn();
    try {
      State st = server.state();
      // The message is seeded under the state's lock before annsTeam runs, with user 102 as sender
      // and the test user as recipient.
      synchronized (st) { st.addDirectMessage(st.userByEmail("bob@acme.test"), st.userByEmail("ann@acme.test"), "Lunch at noon?"); }
      annsTeam(server);
      // the screen has no starter in the tree: opened by its manifest entry
      DirectMessagesListView dms = open(DirectMessagesListView.class, to(DirectMessagesListView.class));
      // Waits until the inbox holds exactly one item, the seeded message; the static FeedsCache
      // list is then checked for its text.
      androidx.recyclerview.widget.RecyclerView inbox = await(() -> {
        androidx.recyclerview.widget.RecyclerView list = dms.findViewById(R.id.directMsgList);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1 ? list : null;
      });
      assertNotNull("Bob's message not in the inbox", inbox);
      assertEquals("Lunch at noon?", com.ms.engage.Cache.FeedsCache.directMessagesList.get(0).feedMessage);
    } finally {
      server.stop();
    }
  }

  @Test
  public void ownProfileSectionEditedAndSavedOnTheStandIn() throws Exception {
    BackendServer server = standIn();
    try {
      annsTeam(server);
      // as MAComposeScreen opens one's own profile: its info tab asks the stand-in for the full profile (111)
      SelfProfileView self = open(SelfProfileView.class, to(SelfProfileView.class).putExtra("fromChat", true).putExtra("felixId", Engage.felixId).putExtra("currentTabNumber", 1));
      assertNotNull("own name not shown", await(() -> {
        android.widget.TextView name = self.findViewById(R.id.name);
        return name != null && "Ann Lee".equals(name.getText().toString()) ? name : null;
      }));
      // The full profile arrives separately from the name, so this waits for an "overview"
      // section, the key the edit screen below opens.
      assertNotNull("no full profile", await(() -> {
        // Iterating a copy keeps an update to fullProfile during the loop from disturbing the
        // iteration.
        for (Object section : new ArrayList<Object>(Engage.myUser.fullProfile))
          if ("overview".equals(((ProfileData) section).key)) return section;
        return null;
      }));
      // as ColleagueInfoRecyclerAdapter opens a section of one's own profile in edit mode
      EditProfileScreen edit = open(EditProfileScreen.class, to(EditProfileScreen.class).putExtra("key", "overview"));
      assertUp(edit, R.id.container);
      // The fragment is looked up by its TAG; its parent view holds one row per profile field.
      EditProfileFragment fields = (EditProfileFragment) edit.getSupportFragmentManager().findFragmentByTag(EditProfileFragment.TAG);
      TextInputLayout mobile = null;
      // Each field row is a ViewGroup whose child at index 1 is a TextInputLayout, and the mobile
      // field is found by the number it already shows rather than by its position.
      for (int i = 0; i < fields.parent.getChildCount(); i++) // the fields in the answer's order: first_name, last_name, title, mobile
        if (fields.parent.getChildAt(i) instanceof ViewGroup && ((ViewGroup) fields.parent.getChildAt(i)).getChildAt(1) instanceof TextInputLayout
            && "555-0101".equals(((TextInputLayout) ((ViewGroup) fields.parent.getChildAt(i)).getChildAt(1)).getEditText().getText().toString()))
          mobile = (TextInputLayout) ((ViewGroup) fields.parent.getChildAt(i)).getChildAt(1);
      assertNotNull("no mobile field holding Ann's number", mobile);
      mobile.getEditText().setText("555-0199");
      // action_btn saves the edited section.
      edit.findViewById(R.id.action_btn).performClick();
      State st = server.state();
      // Polls under the state's lock until the user's record holds the new number; "" only serves
      // as a non-null result for await.
      assertNotNull("mobile not saved", await(() -> {
        synchronized (st) { return "555-0199".equals(st.userByEmail("ann@acme.test").mobile) ? "" : null; }
      }));
      // The edit screen must also finish after saving.
      assertNotNull("still open after saving", await(() -> edit.isFinishing() ? "" : null));
    } finally {
      server.stop();
    }
  }
}
