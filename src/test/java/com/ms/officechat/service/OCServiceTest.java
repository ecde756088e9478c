/*
 * Exercises the push service and its real-time socket end to end. The app logs in through
 * LoginScreen against a local BackendServer, and a second client for user 102 speaks raw XML
 * stanzas over a plain Socket to send messages, presence and typing. Assertions read the screens,
 * the shared caches, the saved preferences, the shadow NotificationManager and the server's State.
 * Two tests point the login answer at a port where nothing listens, which pushes the app onto its
 * HTTP fallback. The logIn and logInHome helpers are public and static so OCReceiversTest can
 * reuse them, and the @After hook resets the process-wide state between tests.
 */
package com.ms.officechat.service;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.launch;
import static com.ms.officechat.StartTest.stopRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.EngageUser;
import ms.imfusion.model.MConversation;
import com.ms.officechat.R;
import com.ms.officechat.ui.LoginScreen;
import com.ms.officechat.ui.OCNewHomeScreen;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The background service and its real-time socket (J35, J37): Ann's app on the stand-in, Bob on a raw socket. */
@RunWith(RobolectricTestRunner.class)
public class OCServiceTest {

  /**
   * This resets the shared statics so the next test starts its own service and a fresh socket.
   */
  @After
  public void stopService() {
    stopRunning();
  }

  /**
   * This suits tests that keep the app in the foreground: it returns the resumed home screen and
   * drops its controller.
   */
  public static OCNewHomeScreen logIn(BackendServer server) throws InterruptedException {
    return logInHome(server).get();
  }

  /**
   * This returns the controller so callers can pause and stop the home screen. launch() starts the
   * splash screen and OCService and returns the intent for the login screen.
   */
  public static ActivityController<OCNewHomeScreen> logInHome(BackendServer server) throws InterruptedException {
    LoginScreen login = Robolectric.buildActivity(LoginScreen.class, launch()).setup().get();
    ((TextView) login.findViewById(R.id.userid_edit)).setText("ann@acme.test");
    ((TextView) login.findViewById(R.id.domain_edit)).setText("127.0.0.1:" + server.port());
    ((TextView) login.findViewById(R.id.pwd_edit)).setText("ann-pass-1");
    // The click posts the credentials in the background. The login screen then starts the next
    // activity, which await picks up from its shadow.
    login.findViewById(R.id.login_btn).performClick();
    Intent toHome = await(() -> shadowOf(login).getNextStartedActivity());
    assertNotNull("no home screen after log in", toHome);
    // setup() creates, starts and resumes the home screen, which then loads the chats and
    // subscribes the socket.
    return Robolectric.buildActivity(OCNewHomeScreen.class, toHome).setup();
  }

  /** Bob's client: subscribes on the stand-in's socket with a session of his own; returns once subscribed. */
  static Socket bob(BackendServer server) throws Exception {
    State st = server.state();
    String session;
    // The session is created under State's monitor, the same lock this file holds whenever it
    // changes State.
    synchronized (st) { session = st.newSession(st.users.get(102)).id; }
    Socket s = new Socket("127.0.0.1", server.socketPort());
    // The subscribe stanza carries the session id as its jid, which ties this socket to user 102's
    // session.
    s.getOutputStream().write(("<iq type=\"set\" from=\"102\" to=\"-1\" id=\"1\"><pubsub xmlns=\"http://jabber.org/protocol/pubsub\">"
        + "<subscribe platform=\"8\" jid=\"" + session + "\" userName=\"Bob Stone\"/></pubsub></iq>").getBytes(StandardCharsets.UTF_8));
    // Blocks until the server's reply has been read, so the caller gets a socket that is already
    // subscribed.
    untilNul(s.getInputStream()); // every server stanza ends with a NUL
    return s;
  }

  private static void untilNul(InputStream in) throws Exception {
    int b;
    // read returns 0 on the NUL terminator and -1 at end of stream. Either value ends the loop, so
    // a closed connection also returns.
    while ((b = in.read()) > 0) { }
  }

  /** Bob sends one message stanza and waits for the stand-in's ack. */
  static void bobSends(BackendServer server, String stanza) throws Exception {
    // Try-with-resources closes the socket after the ack, so every call subscribes on its own
    // connection and then disconnects.
    try (Socket s = bob(server)) {
      OutputStream out = s.getOutputStream();
      out.write(stanza.getBytes(StandardCharsets.UTF_8));
      out.flush();
      untilNul(s.getInputStream());
    }
  }

  /** The texts of a list row as the adapter draws it. */
  static String rowText(ListView list, int position) {
    StringBuilder all = new StringBuilder();
    // A null convertView makes the adapter inflate a fresh row, so the text reflects the current
    // data rather than a recycled view.
    collect(list.getAdapter().getView(position, null, list), all);
    return all.toString();
  }

  /**
   * Walks the view tree depth first and appends each TextView's text followed by '|'. For example,
   * a row with a name, a message and a time gives "name|message|time|".
   */
  private static void collect(android.view.View v, StringBuilder all) {
    if (v instanceof TextView) all.append(((TextView) v).getText()).append('|');
    if (v instanceof android.view.ViewGroup)
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), all);
  }

  @Test
  public void bobsMessageOnTheSocketShowsInAnnsChats() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCNewHomeScreen home = logIn(server);
      // Sending before the subscription is confirmed could deliver the message before the app's
      // socket is listening.
      assertNotNull("socket not subscribed", await(() -> Cache.isPushSubscribedSuccessfully ? true : null));
      String team = server.state().convs.values().iterator().next().id; // the domain's default team
      bobSends(server, "<message to=\"" + team + "\" from=\"102\" type=\"groupchat\" xml:lang=\"eng\" id=\"b-1\""
          + " is_ack_required=\"false\" ack_type=\"\" anim=\"\"><mstag jid=\"\" userName=\"Bob Stone\" /><body>Lunch at noon?</body></message>");
      ListView chats = home.findViewById(R.id.chat_list);
      String row = await(() -> {
        // The adapter is unset or empty until the chats list has loaded. Returning null keeps
        // await polling.
        if (chats.getAdapter() == null || chats.getAdapter().getCount() == 0) return null;
        String t = rowText(chats, 0);
        return t.contains("Lunch at noon?") ? t : null;
      });
      assertNotNull("Bob's message not in the chats list: " + rowText(chats, 0), row);
    } finally {
      server.stop();
    }
  }

  /** Presence and typing stanzas reach the colleague and conversation caches. */
  @Test
  public void bobsPresenceAndTypingReachTheCaches() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      logIn(server);
      assertNotNull("socket not subscribed", await(() -> Cache.isPushSubscribedSuccessfully ? true : null));
      String team = server.state().convs.values().iterator().next().id;
      // The socket stays open through both checks, so user 102 remains subscribed while presence
      // and typing are observed.
      try (Socket bob = bob(server)) {
        assertNotNull("Bob not online for Ann", await(() -> {
          EngageUser b = MAColleaguesCache.getColleague("102");
          // The assertion message treats presence 1 as online.
          return b != null && b.presence == 1 ? true : null;
        }));
        // A chat-type stanza with a composing element and no body signals typing only.
        bob.getOutputStream().write(("<message to=\"" + team + "\" from=\"102\" type=\"chat\" id=\"\"><mstag userName=\"Bob Stone\" jid=\"\" platform=\"8\"/>"
            + "<composing xmlns=\"http://jabber.org/protocol/chatstates\" /></message>").getBytes(StandardCharsets.UTF_8));
        assertNotNull("Bob's typing not shown", await(() -> {
          MConversation c = MAConversationCache.getInstance().getConversationFromMaster(team);
          // Typing state is kept per conversation, keyed by the typing user's id.
          return c != null && c.typingTable.containsKey("102") ? true : null;
        }));
      }
    } finally {
      server.stop();
    }
  }

  /** J38: with the app in the background a message from the socket brings a notification. */
  @Test
  public void inTheBackgroundAMessageBringsANotification() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      ActivityController<OCNewHomeScreen> home = logInHome(server);
      assertNotNull("socket not subscribed", await(() -> Cache.isPushSubscribedSuccessfully ? true : null));
      // The app goes to the background only after the socket is subscribed, so the message still
      // arrives over the socket.
      home.pause().stop(); // the user leaves the app
      String team = server.state().convs.values().iterator().next().id;
      bobSends(server, "<message to=\"" + team + "\" from=\"102\" type=\"groupchat\" xml:lang=\"eng\" id=\"b-2\""
          + " is_ack_required=\"false\" ack_type=\"\" anim=\"\"><mstag jid=\"\" userName=\"Bob Stone\" /><body>Are you there?</body></message>");
      NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
      Notification shown = await(() -> {
        for (Notification n : shadowOf(nm).getAllNotifications())
          if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Are you there?")) return n;
        return null;
      });
      assertNotNull("no notification", shown);
      // Showing the notification must also raise the flag that the notification's delete intent
      // clears.
      assertTrue(Cache.isChatNotificationVisible);
    } finally {
      server.stop();
    }
  }

  /** A message whose file came without a content type still brings its notification. */
  @Test
  public void aFileWithoutContentTypeStillBringsANotification() throws Exception {
    // The message is built directly, without a server. Its file has an id and a name but no
    // content type, which is the case this test covers.
    com.ms.engage.Cache.EngageMMessage msg = new com.ms.engage.Cache.EngageMMessage("102", "1797000000125", "report.pdf".getBytes(), (byte) 2, (byte) 8, 1797000000125L, "Bob Stone");
    msg.mfile = new com.ms.engage.Cache.MFile("9001", "report.pdf"); // no content type
    com.ms.officechat.util.OCUtility.CreateCustomNotification(msg, RuntimeEnvironment.getApplication(), true, "4242", false);
    NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    // CreateCustomNotification got the id as the string "4242", and the notification is looked up
    // under the number 4242.
    assertNotNull("no notification", shadowOf(nm).getNotification(4242));
  }

  /** With group chats unticked in Ann's saved settings, a team message in the background gives no notification. */
  @Test
  public void aGroupMessageGivesNoNotificationWithGroupChatsUnticked() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      State st = server.state();
      // The setting is stored on the server before log in, so the app receives it with the
      // settings it fetches after logging in.
      synchronized (st) { st.userByEmail("ann@acme.test").notifSettings.put("send_team_chats", "false"); } // saved before
      ActivityController<OCNewHomeScreen> home = logInHome(server);
      assertNotNull("socket not subscribed", await(() -> Cache.isPushSubscribedSuccessfully ? true : null));
      android.content.SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences(com.ms.engage.utils.Constants.SETTINGS_SHARED_PREF_NAME, 0);
      // The preference defaults to true, so await keeps polling until the app has stored false.
      assertNotNull("settings (133) not stored", await(() -> settings.getBoolean("team_chats_val_pref", true) ? null : true));
      home.pause().stop();
      String team = st.convs.values().iterator().next().id;
      bobSends(server, "<message to=\"" + team + "\" from=\"102\" type=\"groupchat\" xml:lang=\"eng\" id=\"b-3\""
          + " is_ack_required=\"false\" ack_type=\"\" anim=\"\"><mstag jid=\"\" userName=\"Bob Stone\" /><body>Quiet please</body></message>");
      // Waiting for the stored message shows that the message did arrive. Without it, the missing
      // notification would prove nothing.
      assertNotNull("message not received", await(() -> {
        MConversation c = MAConversationCache.getInstance().getConversationFromMaster(team);
        return c != null && c.lastMessage != null && new String(c.lastMessage.data).contains("Quiet please") ? true : null;
      }));
      // The absence of a notification cannot be awaited, so the test gives the service a fixed
      // half second and then runs what it posted before checking.
      Thread.sleep(500); // the service decides on the notification after it stores the message
      shadowOf(android.os.Looper.getMainLooper()).idle();
      NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
      for (Notification n : shadowOf(nm).getAllNotifications())
        assertFalse(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Quiet please"));
    } finally {
      server.stop();
    }
  }

  @Test
  public void afterLogInTheSocketIsSubscribed() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      logIn(server);
      assertNotNull("socket not subscribed", await(() -> Cache.isPushSubscribedSuccessfully ? true : null));
      // Subscribing on the socket also marks user 101 online in the server's State.
      assertEquals(1, server.state().users.get(101).presence);
    } finally {
      server.stop();
    }
  }

  @Test
  public void withTheSocketDownTheAppSubscribesOverHttp() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    // Binding and then closing a ServerSocket yields a free port with nothing listening, so the
    // app's socket connection is refused.
    try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
      server.state().socketPort = closed.getLocalPort(); // the login answer names a socket nobody answers
    }
    try {
      logIn(server);
      // After the socket fails, the app sets the fallback flag and then goes online over HTTP,
      // which the second await checks on the server side.
      assertNotNull("no HTTP fallback", await(() -> Cache.isHTTPFallback ? true : null));
      assertNotNull("not online over HTTP", await(() -> server.state().users.get(101).presence == 1 ? true : null));
    } finally {
      server.stop();
    }
  }

  /** A log out while on the HTTP fallback stops the unread chats poll. */
  @Test
  public void logOutOnTheHttpFallbackStopsTheUnreadPoll() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
      server.state().socketPort = closed.getLocalPort(); // the login answer names a socket nobody answers
    }
    try {
      OCNewHomeScreen home = logIn(server);
      // The running push service is the OCService that launch() started, which makes its poll
      // field readable.
      OCService service = (OCService) com.ms.engage.communication.PushService.getPushService();
      // The poll processor is returned only once the fallback flag is set and the processor
      // exists.
      assertNotNull("no unread poll on the fallback", await(() -> Cache.isHTTPFallback ? service.unreadConvPollProcessor : null));
      home.tabHost.setCurrentTabByTag("more"); // the More tab
      // The More tab builds its content lazily, so the logout button is awaited until it appears.
      await(() -> home.<android.view.View>findViewById(R.id.logout_btn)).performClick();
      await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.signout_yes_btn_id).performClick();
      // A null session id marks the log out as finished. The idle call afterwards runs the cleanup
      // it posted.
      assertNotNull("no log out", await(() -> com.ms.engage.Engage.sessionId == null ? true : null));
      shadowOf(android.os.Looper.getMainLooper()).idle();
      assertEquals(null, service.unreadConvPollProcessor);
    } finally {
      server.stop();
    }
  }

  /** A reply typed in a chat notification while the service is not running, when the post fails, stays on its screen with the network error shown. */
  @Test
  public void aNotificationReplyThatFailsToPostStaysOnItsScreen() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    // This test has no finally block. The server is stopped on purpose partway through, to make
    // the reply's post fail.
    logIn(server);
    String team = server.state().convs.values().iterator().next().id;
    server.stop(); // the network fails
    // Clearing the static flag makes the reply screen act as if the background service were not
    // running.
    com.ms.engage.communication.PushService.isRunning = false; // the service is not running
    Intent reply = new Intent(RuntimeEnvironment.getApplication(), com.ms.officechat.ui.OCCustomNotification.class)
        .putExtra("convId", team).putExtra("appId", "OfficeChat").putExtra("senderId", "102").putExtra("isGroupConv", true);
    com.ms.officechat.ui.OCCustomNotification screen = Robolectric.buildActivity(com.ms.officechat.ui.OCCustomNotification.class, reply).setup().get();
    ((TextView) screen.findViewById(R.id.edtMsg)).setText("On my way");
    screen.findViewById(R.id.btnSend).performClick();
    // The expected error text comes from the app's resources, so it matches whatever string the
    // toast shows.
    String error = screen.getString(R.string.network_error);
    assertNotNull("no error shown", await(() -> {
      android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
      // The toast uses a custom view, so its text is read from toast_text instead of the toast's
      // default message.
      return t != null && error.contentEquals(((TextView) t.getView().findViewById(R.id.toast_text)).getText()) ? t : null;
    }));
    // The screen must still be open, which keeps the typed reply in front of the user.
    assertFalse("the reply is lost", screen.isFinishing());
  }
}
