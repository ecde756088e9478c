package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.leave;
import static com.ms.officechat.StartTest.start;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaRecorder;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowSystemClock;
import android.content.Intent;
import android.os.Environment;
import org.robolectric.shadows.ShadowEnvironment;
import com.ms.engage.ui.AttachmentPreviewActivity;
import java.io.File;
import java.nio.file.Files;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.State;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chatting: open a conversation, read its history, send a message that the other user gets. */
@RunWith(RobolectricTestRunner.class)
public class ComposeScreenTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** Taps the first row of the chats tab and opens the screen that the tap starts. */
  public static ComposeScreen openFirstChat(OCNewHomeScreen home) throws InterruptedException {
    return openChat(home, null);
  }

  /** Taps the chats tab's row of that conversation (null: the first row) and opens the screen that the tap starts. */
  static ComposeScreen openChat(OCNewHomeScreen home, String convId) throws InterruptedException {
    ListView list = await(() -> {
      ListView l = home.findViewById(R.id.chat_list);
      return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
    });
    assertNotNull("no chat rows", list);
    int row = 0;
    while (convId != null && !convId.equals(((ms.imfusion.model.MConversation) list.getAdapter().getItem(row)).id)) row++;
    shadowOf(list).performItemClick(row);
    Intent open = await(() -> shadowOf(home).getNextStartedActivity());
    assertNotNull("row tap opened nothing", open);
    assertEquals(ComposeScreen.class.getName(), open.getComponent().getClassName());
    ComposeScreen chat = start(ComposeScreen.class, open);
    await(() -> com.ms.engage.Cache.Cache.isPushSubscribedSuccessfully ? true : null); // with Ann's socket up, as she sends and Bob types
    return chat;
  }

  /** Opens the chat's right-hand drawer with the header button, taps the row with that label and returns what it starts. */
  static Intent tapDrawerRow(ComposeScreen chat, int label) {
    chat.findViewById(R.id.drawer_btn).performClick();
    ListView options = chat.findViewById(R.id.options_list_id);
    for (int k = 0; k < options.getAdapter().getCount(); k++) {
      android.view.View row = options.getAdapter().getView(k, null, options);
      if (chat.getString(label).equals(String.valueOf(row.getTag()))) {
        options.performItemClick(row, k, k);
        return shadowOf(chat).getNextStartedActivity();
      }
    }
    throw new AssertionError("no drawer row " + chat.getString(label));
  }

  /** Bob's view of a conversation: the stand-in's history answer for a session of Bob. */
  static String historyOf(BackendServer server, String user, String convId) throws Exception {
    State st = server.state();
    String session;
    synchronized (st) { session = st.newSession(st.userByEmail(user)).id; }
    HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:" + server.port()
        + "/api/chats/get_history.json?conversation_id=" + convId + "&created_at=0&limit=-20").openConnection();
    c.setRequestProperty("Cookie", "_felix_session_id=" + session);
    try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
  }

  /** Bob's device on the real-time socket: subscribed with a session of Bob. */
  static Socket bobOnTheSocket(BackendServer server) throws Exception {
    State st = server.state();
    String session;
    synchronized (st) { session = st.newSession(st.userByEmail("bob@acme.test")).id; }
    Socket s = new Socket("127.0.0.1", server.socketPort());
    s.getOutputStream().write(("<iq type=\"set\" id=\"s1\"><subscribe jid=\"" + session + "\"/></iq>\0").getBytes(StandardCharsets.UTF_8));
    s.setSoTimeout(10000);
    readUntil(s.getInputStream(), "type=\"result\"");
    return s;
  }

  /** The socket's stanza (NUL-ended) that holds the text. */
  static String readUntil(InputStream in, String text) throws Exception {
    StringBuilder stanza = new StringBuilder();
    for (int b; (b = in.read()) >= 0; ) {
      if (b != 0) { stanza.append((char) b); continue; }
      if (stanza.indexOf(text) >= 0) return stanza.toString();
      stanza.setLength(0);
    }
    return "";
  }

  static void send(ComposeScreen chat, String text) {
    ((EditText) chat.findViewById(R.id.message_edit_text)).setText(text);
    chat.findViewById(R.id.send_btn_lyt).performClick();
  }

  @Test
  public void annReadsTheHistoryAndSendsToBob() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      State st = server.state();
      String team;
      synchronized (st) { team = st.convs.keySet().iterator().next(); st.addMsg(st.conv(team), 102, "Hi Ann, from Bob"); }
      ComposeScreen chat = openFirstChat(logIn(server));
      RecyclerView list = chat.findViewById(R.id.chat_messages_list);
      assertNotNull("history not shown", await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null));

      Socket bob = bobOnTheSocket(server);
      int shown = list.getAdapter().getItemCount();
      send(chat, "Hello Bob");
      assertNotNull("Ann's own message not in her list", await(() -> list.getAdapter().getItemCount() > shown ? list : null));
      String bobSees = await(() -> {
        try { String h = historyOf(server, "bob@acme.test", team); return h.contains("Hello Bob") ? h : null; }
        catch (Exception e) { throw new AssertionError(e); }
      });
      assertNotNull("Bob's history lacks Ann's message", bobSees);
      bob.setSoTimeout(10000);
      assertTrue("not delivered to Bob's socket", readUntil(bob.getInputStream(), "Hello Bob").contains("<message"));
      bob.close();
    } finally {
      server.stop();
    }
  }

  /** A team's link that Ann sends in the chat opens that team's page when she taps it. */
  @Test
  public void aTeamLinkSentInTheChatOpensTheTeam() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      ComposeScreen chat = openFirstChat(logIn(server));
      String link = "https://" + server.domainUrl() + "/user/teams/group/profile_view?project_id=1001";
      send(chat, link);
      TextView sent = await(() -> {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(found, link, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.getId() == R.id.right_msg_txt) return (TextView) v;
        return null;
      });
      assertNotNull("the link isn't in the chat", sent);
      android.text.Spanned text = (android.text.Spanned) sent.getText();
      text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(sent);
      Intent open = await(() -> shadowOf(chat).getNextStartedActivity());
      assertEquals(com.ms.engage.ui.ProjectDetailsView.class.getName(), open.getComponent().getClassName());
      assertEquals("1001", open.getStringExtra("projectId"));
    } finally {
      server.stop();
    }
  }

  /** The open chat stays open while Bob types in it: the typing row shows his pen (an animation). */
  @Test
  public void chatStaysOpenWhileBobTypes() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      String team = server.state().convs.keySet().iterator().next();
      ComposeScreen chat = openChat(logIn(server), team);
      Socket bob = bobOnTheSocket(server);
      bob.getOutputStream().write(("<message to=\"" + team + "\" from=\"102\" type=\"groupchat\" id=\"\">"
          + "<composing xmlns=\"http://jabber.org/protocol/chatstates\"/></message>\0").getBytes(StandardCharsets.UTF_8));
      assertNotNull("Bob's typing not shown", await(() -> chat.findViewById(R.id.typing_bubble).getVisibility() == android.view.View.VISIBLE ? "" : null));
      android.view.ViewGroup row = (android.view.ViewGroup) chat.findViewById(R.id.typing_bubble).getParent(); // the typing row
      assertEquals("typing row hidden", View.VISIBLE, row.getVisibility());
      assertEquals("Bob's picture not in the typing row", 1, ((android.view.ViewGroup) row.findViewById(R.id.linear_typing_colleagues)).getChildCount());
      assertFalse("chat closed", chat.isFinishing());
      bob.close();
    } finally {
      server.stop();
    }
  }

  /** Leaving the chat ends its typing indicator's timer, whose thread would otherwise outlive the screen. */
  @Test
  public void leavingTheChatEndsItsTypingTimer() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      ComposeScreen chat = openFirstChat(logIn(server));
      java.util.Timer typing = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(chat, "typingIndicatorHandler"), "timer");
      leave(chat);
      try {
        typing.schedule(new java.util.TimerTask() { @Override public void run() {} }, 0);
        throw new AssertionError("the typing timer still runs");
      } catch (IllegalStateException cancelled) {
        // a cancelled timer takes no task: its thread has ended
      }
    } finally {
      server.stop();
    }
  }

  /** The attach icon opens the attachment sheet; its Gallery row starts the gallery picker. */
  @Test
  public void attachIconOpensTheSheetAndItsGallery() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      ComposeScreen chat = openFirstChat(logIn(server));
      chat.findViewById(R.id.attachment_icon).performClick();
      shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sheet slides up
      View sheet = chat.findViewById(R.id.layout_bottom_sheet);
      assertEquals("sheet not opened", com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED,
          com.google.android.material.bottomsheet.BottomSheetBehavior.from(sheet).getState());
      View gallery = chat.findViewById(R.id.gallery_view_layout);
      assertTrue("Gallery row has no room", gallery.getHeight() > 0);
      gallery.performClick();
      Intent pick = shadowOf(chat).getNextStartedActivity();
      assertNotNull("Gallery started nothing", pick);
      assertEquals(OCCustomGalleryActivity.class.getName(), pick.getComponent().getClassName());
    } finally {
      server.stop();
    }
  }

  /** A screen's result that refreshes the header (1021, from the plan screen) leaves one chat header in the bar, with its name. */
  @Test
  public void headerRefreshKeepsOneHeader() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      ComposeScreen chat = openFirstChat(logIn(server));
      String name = ((TextView) chat.findViewById(R.id.conv_name_text)).getText().toString();
      assertFalse("no name in the header", name.isEmpty());
      chat.showPremiumPlanUI();
      Intent plan = shadowOf(chat).getNextStartedActivity();
      shadowOf(chat).receiveResult(plan, 1021, null);
      android.view.ViewGroup bar = chat.findViewById(R.id.oc_header_layout);
      int headers = 0;
      for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i).findViewById(R.id.conv_name_text) != null) headers++;
      assertEquals("headers in the bar", 1, headers);
      assertEquals(name, ((TextView) chat.findViewById(R.id.conv_name_text)).getText().toString());
    } finally {
      server.stop();
    }
  }

  /** J13: a file (as the keyboard hands one over) goes through the app's preview, is uploaded to /fu and sent as a chat message. */
  @Test
  public void annSendsAFileToTheTeam() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
      ComposeScreen chat = openFirstChat(logIn(server));
      File file = new File(chat.getCacheDir(), "plan.txt");
      Files.write(file.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
      chat.onRichContentInserted(file);
      Intent toPreview = shadowOf(chat).getNextStartedActivityForResult().intent;
      AttachmentPreviewActivity preview = start(OCAttachmentPreviewActivity.class, toPreview);
      preview.findViewById(R.id.action_btn).performClick();
      assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
      shadowOf(chat).receiveResult(toPreview, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
      State st = server.state();
      State.Msg sent = awaitMessage(st, m -> !m.attachmentId.isEmpty());
      assertNotNull("no attachment message on the stand-in", sent);
      synchronized (st) { assertEquals("the plan", new String(st.uploads.get(sent.attachmentId).data, StandardCharsets.UTF_8)); }
    } finally {
      server.stop();
    }
  }

  /** Ann picks Record in the attach sheet, holds the talk button, speaks for two seconds and lets go: the recording is sent to the team and shows in her chat. */
  @Test
  public void annRecordsAndSendsAVoiceMessage() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
      ComposeScreen chat = openFirstChat(logIn(server));
      chat.findViewById(R.id.attachment_icon).performClick();
      chat.findViewById(R.id.add_talk_layout).performClick();
      shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sheet slides up under the talk row
      // Ann presses the talk button where the screen shows it, and holds it
      View root = chat.getWindow().getDecorView(), talk = chat.findViewById(R.id.start_audio_recording);
      assertTrue("no talk button to press", talk.isShown() && ((android.widget.ImageView) talk).getDrawable() != null);
      int[] at = new int[2];
      talk.getLocationInWindow(at);
      long now = android.os.SystemClock.uptimeMillis();
      root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at[0] + talk.getWidth() / 2f, at[1] + talk.getHeight() / 2f, 0));
      shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      java.lang.reflect.Field f = com.ms.engage.ui.MAComposeScreen.class.getDeclaredField("mediaRecorder");
      f.setAccessible(true);
      MediaRecorder recorder = (MediaRecorder) f.get(chat);
      assertNotNull("the press did not start recording", recorder);
      // the microphone's output: Robolectric's recorder writes nothing to the file it is given
      Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), new byte[256]);
      ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
      // Ann lets go: the drag that the long press started ends
      View dragged = chat.findViewById(R.id.invisible_audio);
      android.content.ClipDescription audio = new android.content.ClipDescription("audio", new String[] {android.content.ClipDescription.MIMETYPE_TEXT_PLAIN});
      root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(dragged).setClipDescription(audio).build());
      root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(dragged).setClipDescription(audio).build());
      State st = server.state();
      State.Msg sent = awaitMessage(st, m -> !m.attachmentId.isEmpty());
      assertNotNull("no voice message on the stand-in", sent);
      synchronized (st) { assertEquals(256, st.uploads.get(sent.attachmentId).data.length); }
      RecyclerView list = chat.findViewById(R.id.chat_messages_list);
      assertNotNull("not shown in her chat", await(() -> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.right_audio_preview) != null) return true;
        return null;
      }));
    } finally {
      server.stop();
    }
  }

  /** Ann opens the talk row of the attach sheet. */
  static void openTalkRow(ComposeScreen chat) {
    chat.findViewById(R.id.attachment_icon).performClick();
    chat.findViewById(R.id.add_talk_layout).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sheet slides up under the talk row
  }

  /** While Ann holds the talk button, the recording's bar moves on. */
  @Test
  public void theVoiceRecordingsBarMovesOn() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
      ComposeScreen chat = openFirstChat(logIn(server));
      openTalkRow(chat);
      chat.findViewById(R.id.start_audio_recording).performLongClick();
      shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      assertTrue("the bar stood still", ((android.widget.SeekBar) chat.findViewById(R.id.seekBar)).getProgress() > 0);
    } finally {
      server.stop();
    }
  }

  /** Ann holds the video button: the front camera's first frame starts the recording. */
  @Test
  public void annRecordsAVideoByHoldingItsButton() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
      android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
      front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
      org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
      ComposeScreen chat = openFirstChat(logIn(server));
      openTalkRow(chat);
      chat.findViewById(R.id.start_video_recording).performLongClick();
      android.hardware.Camera camera = org.robolectric.util.ReflectionHelpers.getField(chat, "camera");
      assertNotNull("the camera did not open", camera);
      shadowOf(camera).invokePreviewCallback(new byte[16]); // the preview's first frame
      shadowOf(android.os.Looper.getMainLooper()).idle();
      MediaRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(chat, "mediaRecorder");
      assertNotNull("no video recorder", recorder);
      assertEquals("not recording", org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
    } finally {
      server.stop();
    }
  }

  /** Ann prints her chat: once the chat's page has loaded, the print job starts. */
  @Test
  public void annPrintsTheChat() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      ComposeScreen chat = openFirstChat(logIn(server));
      // what the print page's client does once the page has loaded (Robolectric's WebView loads no page)
      org.robolectric.util.ReflectionHelpers.callStaticMethod(com.ms.engage.ui.MAComposeScreen.class, "printWebView",
          org.robolectric.util.ReflectionHelpers.ClassParameter.from(com.ms.engage.ui.MAComposeScreen.class, chat),
          org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.webkit.WebView.class, new android.webkit.WebView(chat)));
      assertFalse("chat closed", chat.isFinishing());
    } finally {
      server.stop();
    }
  }

  /** Ann picks Important in the special-message sheet and sends that text, confirming in the "send as important?" dialog. */
  static void sendImportant(ComposeScreen chat, String text) {
    chat.findViewById(R.id.add_special_message).performClick();
    RecyclerView options = chat.findViewById(R.id.special_message_rv);
    options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
    options.layout(0, 0, 1080, options.getMeasuredHeight());
    View important = null;
    for (int i = 0; i < options.getChildCount(); i++)
      if (chat.getString(R.string.str_set_as_imp).contentEquals(((TextView) options.getChildAt(i).findViewById(R.id.single_spcl_msg_text)).getText()))
        important = options.getChildAt(i);
    assertNotNull("Important not offered", important);
    important.performClick();
    send(chat, text);
    org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_send).performClick(); // "send as important?"
  }

  /** Ann sends two important messages: the stand-in keeps them as important, and her reopened chat lists each once. */
  @Test
  public void annSendsAnImportantMessage() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCNewHomeScreen home = logIn(server);
      ComposeScreen chat = openFirstChat(home);
      sendImportant(chat, "Read this first");
      State st = server.state();
      State.Msg sent = awaitMessage(st, m -> m.body.equals("Read this first"));
      assertNotNull("not sent", sent);
      assertTrue("not important", sent.ackRequired);
      assertEquals("T", sent.ackType);
      sendImportant(chat, "Then this");
      State.Msg then = awaitMessage(st, m -> m.body.equals("Then this"));
      assertNotNull("second not sent", then);
      leave(chat);
      RecyclerView list = openFirstChat(home).findViewById(R.id.chat_messages_list);
      // each once, as the stand-in keeps it (a copy under the id the app sent it with is listed beside the stand-in's once the history is read)
      String both = sent.id + " " + then.id;
      String[] seen = {"no rows"};
      String shown = await(() -> {
        StringBuilder ids = new StringBuilder(), rowsSeen = new StringBuilder();
        com.ms.engage.ui.MessageListRecyclerView rows = (com.ms.engage.ui.MessageListRecyclerView) list.getAdapter();
        for (int i = 0; rows != null && i < rows.getItemCount(); i++)
          if (rows.getItem(i).messageAckType == 1) {
            ids.append(ids.length() > 0 ? " " : "").append(rows.getItem(i).id);
            rowsSeen.append(" [").append(rows.getItem(i).id).append(" ack ").append(rows.getItem(i).ackStatus).append(' ').append(new String(rows.getItem(i).data)).append(']');
          }
        seen[0] = rowsSeen.length() > 0 ? rowsSeen.toString() : "no important rows";
        return both.contentEquals(ids) ? ids.toString() : null;
      });
      assertEquals("her important messages' rows (saw " + seen[0] + ")", both, shown);
    } finally {
      server.stop();
    }
  }

  /** Ann opens her chat with Bob and its details drawer: his name reads first, then his status, then his email and mobile. */
  @Test
  public void bobsDetailsReadNameStatusThenContact() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      String withBob;
      synchronized (server.state()) { withBob = server.state().chatOf(101, 102).id; }
      ComposeScreen chat = openChat(logIn(server), withBob);
      chat.findViewById(R.id.drawer_btn).performClick();
      View drawer = (View) chat.findViewById(R.id.options_list_id).getParent(); // the drawer's layout
      int[] top = new int[4];
      int[] ids = {R.id.profileName, R.id.presence_status, R.id.email, R.id.mobile_txt};
      assertNotNull("Bob's details not shown in reading order", await(() -> {
        for (int i = 0; i < ids.length; i++) {
          TextView v = drawer.findViewById(ids[i]);
          if (!v.isShown() || v.getText().length() == 0) return null;
          int[] at = new int[2];
          v.getLocationOnScreen(at);
          top[i] = at[1];
        }
        return top[0] < top[1] && top[1] < top[2] && top[2] < top[3] ? top : null;
      }));
      assertEquals("Bob Stone", ((TextView) drawer.findViewById(R.id.profileName)).getText().toString());
      assertEquals("bob@acme.test", ((TextView) drawer.findViewById(R.id.email)).getText().toString());
      assertEquals("555-0102", ((TextView) drawer.findViewById(R.id.mobile_txt)).getText().toString());
    } finally {
      server.stop();
    }
  }

  /** The first message on the stand-in that matches, once one arrives. */
  private static State.Msg awaitMessage(State st, java.util.function.Predicate<State.Msg> match) throws InterruptedException {
    return await(() -> {
      synchronized (st) {
        for (State.Conv c : st.convs.values())
          for (State.Msg m : c.msgs) if (match.test(m)) return m;
        return null;
      }
    });
  }
}
