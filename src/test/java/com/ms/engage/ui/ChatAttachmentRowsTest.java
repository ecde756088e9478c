package com.ms.engage.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.start;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.runnable.DownloadProfileRunnable;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import ms.imfusion.listener.ITaskRunnableStateListener;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import android.view.View;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.officechat.R;
import com.ms.officechat.ui.ComposeScreen;
import com.ms.officechat.ui.OCNewHomeScreen;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Image and voice messages in a chat: the rows the message list binds for them. */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachmentRowsTest {

  private static final byte[] PNG = Base64.getDecoder().decode(
      "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  /** J13: an image Bob sends to the team shows in Ann's chat as a received image row with its image view. */
  @Test
  public void imageFromBobShowsAsAnImageRow() throws Exception {
    View row = rowFor("bob@acme.test", "pic.png", "image/png", PNG, R.id.left_attachment_preview);
    assertEquals(View.VISIBLE, row.findViewById(R.id.left_attachment_preview).getVisibility());
  }

  /** J13: an image Ann sends from her other device shows in her chat as her own (sent) image row. */
  @Test
  public void imageOfAnnShowsAsHerImageRow() throws Exception {
    View row = rowFor("ann@acme.test", "pic.png", "image/png", PNG, R.id.right_attachment_preview);
    assertEquals(View.VISIBLE, row.findViewById(R.id.right_attachment_preview).getVisibility());
  }

  /** J13: a voice message Ann sends from her other device shows in her chat as her own (sent) voice row. */
  @Test
  public void voiceMessageOfAnnShowsAsHerVoiceRow() throws Exception {
    View row = rowFor("ann@acme.test", "voice.m4a", "audio/mp4", new byte[64], R.id.right_audio_preview);
    assertEquals(View.VISIBLE, row.getVisibility());
  }

  /** A video call Ann starts from her other device (msgSubType AVC) shows in her chat as her call row, with its join link. */
  @Test
  public void videoCallOfAnnShowsAsHerCallRow() throws Exception {
    server = standIn();
    View row = rowOf("ann@acme.test", "", "AVC", "https://acme.example/vc/room1", R.id.video_call_join);
    assertEquals(View.VISIBLE, row.findViewById(R.id.video_call_join).getVisibility());
  }

  /** Ann's call row with a join link on an outside host: a tap opens the link as it is, without her session token. */
  @Test
  public void videoCallOnAnOutsideHostOpensWithoutTheSessionToken() throws Exception {
    server = standIn();
    View row = rowOf("ann@acme.test", "", "AVC", "https://acme.example/vc/room1", R.id.video_call_join);
    row.findViewById(R.id.video_call_join).performClick();
    Intent open = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    assertEquals("https://acme.example/vc/room1", open.getDataString());
  }

  /** Ann opens the team chat; the sender's device sends the attachment on the socket; the row holding viewId. */
  private View rowFor(String sender, String name, String type, byte[] data, int viewId) throws Exception {
    server = standIn();
    String upload;
    synchronized (server.state()) {
      upload = server.state().addUpload(server.state().userByEmail(sender).id, name, type, data).id;
    }
    return rowOf(sender, " attachment_id=\"" + upload + "\"", "UFO", "", viewId);
  }

  /** Ann opens the team chat; the sender's device sends a message (attributes, msgSubType, body) on the socket; the row holding viewId. */
  private View rowOf(String sender, String attrs, String subType, String body, int viewId) throws Exception {
    State st = server.state();
    String team, session;
    synchronized (st) {
      team = st.convs.keySet().iterator().next();
      session = st.newSession(st.userByEmail(sender)).id;
    }
    OCNewHomeScreen home = logIn(server);
    await(() -> com.ms.engage.Cache.Cache.isPushSubscribedSuccessfully ? true : null);
    ListView chats = await(() -> {
      ListView l = home.findViewById(R.id.chat_list);
      return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
    });
    shadowOf(chats).performItemClick(0);
    Intent open = await(() -> shadowOf(home).getNextStartedActivity());
    ComposeScreen chat = start(ComposeScreen.class, open);
    // the empty chat loads its history twice; an answer that lands after the message would replace the list without it
    await(() -> { synchronized (st) { return st.historyServed >= 2 ? true : null; } });
    Thread.sleep(300);
    await(() -> true);
    try (Socket s = new Socket("127.0.0.1", server.socketPort())) {
      s.getOutputStream().write(("<iq type=\"set\" id=\"s1\"><subscribe jid=\"" + session + "\"/></iq>\0<message to=\"" + team
          + "\" type=\"groupchat\" id=\"a1\"" + attrs + "><mstag msgSubType=\"" + subType + "\"/><body>" + body + "</body></message>\0").getBytes(StandardCharsets.UTF_8));
      Thread.sleep(500);
    }
    RecyclerView list = chat.findViewById(R.id.chat_messages_list);
    View row = await(() -> {
      list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 1080, 1920);
      for (int i = 0; i < list.getChildCount(); i++) {
        View v = list.getChildAt(i);
        if (v.findViewById(viewId) != null && v.getTag() != null) return v;
      }
      return null;
    });
    assertNotNull("no row", row);
    return row;
  }

  /** Bob's image in the team's history shows as his image row; once fetched, a tap opens it in the viewer. */
  @Test
  public void imageOfBobInTheHistoryOpensInTheViewer() throws Exception {
    ComposeScreen chat = chatWithBobsFile("pic.png", "image/png", PNG);
    View row = row(chat, R.id.left_attachment_preview);
    EngageMMessage image = (EngageMMessage) row.getTag();
    assertNotNull("not fetched", await(() -> image.mfile.isDownloaded ? true : null));
    row.findViewById(R.id.left_attachment_preview).performClick();
    Intent viewer = await(() -> shadowOf(chat).getNextStartedActivity());
    assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    assertEquals("image/png", viewer.getType());
  }

  /** Bob's picture (a red one) in the team's history: once fetched, his image row draws the picture itself, not the placeholder. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void pictureOfBobShowsOnceFetched() throws Exception {
    Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
    red.compress(Bitmap.CompressFormat.PNG, 100, png);
    RecyclerView list = chatWithBobsFile("pic.png", "image/png", png.toByteArray()).findViewById(R.id.chat_messages_list);
    assertNotNull("the picture not shown", await(() -> {
      list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 1080, 1920);
      for (int i = 0; i < list.getChildCount(); i++) {
        View v = list.getChildAt(i).findViewById(R.id.left_attachment_preview);
        if (v == null || v.getWidth() == 0 || v.getHeight() == 0) continue;
        Bitmap shown = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shown));
        if (shown.getPixel(v.getWidth() / 2, v.getHeight() / 2) == Color.RED) return v;
      }
      return null;
    }));
  }

  /** Bob's PDF in the team's history: his file row draws the file's icon, shows its name, and the chat stays open. */
  @Test
  public void pdfOfBobShowsItsIconAndName() throws Exception {
    ComposeScreen chat = chatWithBobsFile("plan.pdf", "application/pdf", "%PDF-1.4 the plan".getBytes(StandardCharsets.UTF_8));
    View row = row(chat, R.id.left_file_preview);
    row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)));
    assertTrue("no icon", ((android.widget.ImageView) row.findViewById(R.id.left_file_preview)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    assertEquals("plan.pdf", ((android.widget.TextView) row.findViewById(R.id.left_file_name_txt)).getText().toString());
    assertFalse("chat closed", chat.isFinishing());
  }

  /** Bob's PDF in the team's history shows as his file row; a tap downloads it from the stand-in. */
  @Test
  public void pdfOfBobInTheHistoryDownloads() throws Exception {
    byte[] pdf = "%PDF-1.4 the plan".getBytes(StandardCharsets.UTF_8);
    ComposeScreen chat = chatWithBobsFile("plan.pdf", "application/pdf", pdf);
    View row = row(chat, R.id.left_file_preview);
    EngageMMessage file = (EngageMMessage) row.getTag();
    row.findViewById(R.id.left_file_preview).performClick();
    assertNotNull("not downloaded", await(() -> file.mfile.isDownloaded ? true : null));
    assertEquals(new String(pdf, StandardCharsets.UTF_8),
        new String(java.nio.file.Files.readAllBytes(new java.io.File(file.mfile.localStorageDownloadedPath).toPath()), StandardCharsets.UTF_8));
  }

  /** A picture on another host, over plain http, is fetched without the session cookie. */
  @Test
  public void pictureOnAnotherHostIsFetchedWithoutTheSessionCookie() throws Exception {
    HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    List<String> cookies = new ArrayList<>();
    other.createContext("/", ex -> { cookies.add(ex.getRequestHeaders().getFirst("Cookie")); ex.sendResponseHeaders(200, PNG.length); ex.getResponseBody().write(PNG); ex.close(); });
    other.start();
    URL picture = new URL("http://localhost:" + other.getAddress().getPort() + "/media/1/pic.png");
    new DownloadProfileRunnable((ITaskRunnableStateListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ITaskRunnableStateListener.class},
        (proxy, method, args) -> method.getName().equals("getImageURL") ? picture : method.getReturnType() == int.class ? 1 : null)).run();
    other.stop(0);
    assertEquals(Collections.singletonList(null), cookies);
  }

  /** Bob's PDF, once downloaded, chosen in the chat and shared: the file is prepared for the share and the preparing dialog closes. */
  @Test
  public void pdfOfBobDownloadedIsPreparedForTheShare() throws Exception {
    ComposeScreen chat = chatWithBobsFile("plan.pdf", "application/pdf", "%PDF-1.4 the plan".getBytes(StandardCharsets.UTF_8));
    View row = row(chat, R.id.left_file_preview);
    EngageMMessage file = (EngageMMessage) row.getTag();
    row.findViewById(R.id.left_file_preview).performClick();
    assertNotNull("not downloaded", await(() -> file.mfile.isDownloaded ? true : null));
    chat.adapter.getToBeDeleteMessage().add(file); // the chat's selection, as a long press makes it
    MAComposeScreen.shareSelectedMessages(chat); // its Share action
    android.app.Dialog preparing = ShadowDialog.getLatestDialog();
    assertNotNull("the preparing dialog stays", await(() -> preparing.isShowing() ? null : true));
  }

  /** Bob's message with the file is in the team's history before Ann opens the team chat. */
  private ComposeScreen chatWithBobsFile(String name, String type, byte[] data) throws Exception {
    server = standIn();
    State st = server.state();
    synchronized (st) {
      State.Msg m = st.addMsg(st.convs.values().iterator().next(), st.userByEmail("bob@acme.test").id, "");
      m.attachmentId = st.addUpload(m.from, name, type, data).id;
      m.subType = "UFO";
    }
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    OCNewHomeScreen home = logIn(server);
    return com.ms.officechat.ui.ComposeScreenTest.openFirstChat(home);
  }

  /** The chat's row that holds viewId. */
  private static View row(ComposeScreen chat, int viewId) throws InterruptedException {
    RecyclerView list = chat.findViewById(R.id.chat_messages_list);
    View row = await(() -> {
      list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 1080, 1920);
      for (int i = 0; i < list.getChildCount(); i++)
        if (list.getChildAt(i).findViewById(viewId) != null && list.getChildAt(i).getTag() instanceof EngageMMessage) return list.getChildAt(i);
      return null;
    });
    assertNotNull("no row", row);
    return row;
  }

  /** A video link on another host, over plain http, is resolved without the session cookie. */
  @Test
  public void videoLinkOnAnotherHostIsResolvedWithoutTheSessionCookie() throws Exception {
    HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    List<String> cookies = new ArrayList<>();
    other.createContext("/", ex -> { cookies.add(ex.getRequestHeaders().getFirst("Cookie")); ex.sendResponseHeaders(200, -1); ex.close(); });
    other.start();
    java.util.concurrent.CountDownLatch answered = new java.util.concurrent.CountDownLatch(1);
    new com.ms.engage.communication.CommunicationManager().sendRequestForRedirection("clip.mp4", "video/mp4",
        "http://localhost:" + other.getAddress().getPort() + "/media/1/clip.mp4", map -> { answered.countDown(); return null; });
    assertTrue("no answer", answered.await(10, java.util.concurrent.TimeUnit.SECONDS));
    other.stop(0);
    assertEquals(Collections.singletonList(null), cookies);
  }
}
