package com.ms.engage.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.start;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ms.engage.utils.Utility;
import com.ms.officechat.R;
import com.ms.officechat.ui.ComposeScreen;
import com.ms.officechat.ui.OCNewHomeScreen;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A video message in a chat: the row the message list binds for it. */
@RunWith(RobolectricTestRunner.class)
public class ChatVideoMessageTest {

  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  /** J13: a video Bob sends to the team shows in Ann's chat as a video row; tapped, it plays in the row's player. */
  @Test
  public void videoFromBobShowsAsAVideoRow() throws Exception {
    server = standIn();
    State st = server.state();
    String upload, team, bob;
    synchronized (st) {
      upload = st.addUpload(st.userByEmail("bob@acme.test").id, "clip.mp4", "video/mp4", new byte[64]).id;
      team = st.convs.keySet().iterator().next();
      bob = st.newSession(st.userByEmail("bob@acme.test")).id;
    }
    OCNewHomeScreen home = logIn(server);
    await(() -> com.ms.engage.Cache.Cache.isPushSubscribedSuccessfully ? true : null); // Ann's socket takes Bob's messages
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
    try (Socket s = new Socket("127.0.0.1", server.socketPort())) { // Bob's device sends the video
      s.getOutputStream().write(("<iq type=\"set\" id=\"s1\"><subscribe jid=\"" + bob + "\"/></iq>\0<message to=\"" + team
          + "\" type=\"groupchat\" id=\"v1\" attachment_id=\"" + upload + "\"><mstag msgSubType=\"UFO\"/><body></body></message>\0").getBytes(StandardCharsets.UTF_8));
      Thread.sleep(500);
    }

    RecyclerView list = chat.findViewById(R.id.chat_messages_list);
    View row = await(() -> { // the row, once the stand-in has given the video's stream
      lay(list);
      for (int i = 0; i < list.getChildCount(); i++) {
        View v = list.getChildAt(i);
        if (v.findViewById(R.id.left_video_player) != null && v.getTag() instanceof com.ms.engage.Cache.EngageMMessage
            && Utility.canStream(((com.ms.engage.Cache.EngageMMessage) v.getTag()).mfile)) return v;
      }
      return null;
    });
    assertNotNull("no video row", row);
    row.findViewById(R.id.left_video_attachment_preview).performClick(); // Ann taps the video to play it
    PlayerView player = await(() -> {
      lay(list);
      for (int i = 0; i < list.getChildCount(); i++) {
        PlayerView p = list.getChildAt(i).findViewById(R.id.left_video_player);
        if (p != null && p.getVisibility() == View.VISIBLE) return p;
      }
      return null;
    });
    assertNotNull("the video row shows no player", player);
    // its controller holds the full-screen button the bind looks up, shows and hands the message it opens
    View fullScreen = player.findViewById(R.id.exo_full_screen);
    assertEquals(View.VISIBLE, fullScreen.getVisibility());
    assertSame(row.getTag(), fullScreen.getTag());
  }

  /** With autoplay Always (Settings), Bob's clip in the team's history plays in its row by itself once the stand-in gives its stream. */
  @Test
  public void clipOfBobPlaysByItselfWithAutoplayAlways() throws Exception {
    server = standIn();
    State st = server.state();
    synchronized (st) {
      State.Msg m = st.addMsg(st.convs.values().iterator().next(), st.userByEmail("bob@acme.test").id, "");
      m.attachmentId = st.addUpload(m.from, "clip.mp4", "video/mp4", new byte[64]).id;
      m.subType = "UFO";
    }
    OCNewHomeScreen home = logIn(server);
    home.getSharedPreferences(com.ms.engage.utils.Constants.SETTINGS_SHARED_PREF_NAME, 0).edit().putInt("is_auto_play_video", 0).apply(); // Always
    ComposeScreen chat = com.ms.officechat.ui.ComposeScreenTest.openFirstChat(home);
    RecyclerView list = chat.findViewById(R.id.chat_messages_list);
    View screen = chat.getWindow().getDecorView();
    android.util.DisplayMetrics size = chat.getResources().getDisplayMetrics();
    assertNotNull("Bob's clip does not play", await(() -> { // the screen laid out as the device shows it: the player's share on it counts
      screen.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
      screen.layout(0, 0, size.widthPixels, size.heightPixels);
      for (int i = 0; i < list.getChildCount(); i++) {
        PlayerView p = list.getChildAt(i).findViewById(R.id.left_video_player);
        if (p != null && p.getPlayer() != null && p.getPlayer().getPlayWhenReady()) return p;
      }
      return null;
    }));
  }

  private static void lay(View v) {
    v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    v.layout(0, 0, 1080, 1920);
  }
}
