package com.ms.engage.ui;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.engage.ui.EngageScreens.up;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.content.ComponentName;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.engage.service.AudioService;
import com.ms.engage.widget.exoplyer2.StreamingView;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Playing a video or a recording and viewing a file, each from a media gallery row as the gallery starts it. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackTest {

  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  /** The gallery's first row, once listed, clicked; returns the screen it starts. */
  private Intent openFirstRow() throws Exception {
    MediaGalleryListActivity gallery = open(MediaGalleryListActivity.class,
        intent(MediaGalleryListActivity.class, "projectId", "", "projectName", ""));
    RecyclerView list = await(() -> {
      RecyclerView l = gallery.findViewById(R.id.media_gallery_list);
      if (l == null || l.getAdapter() == null || l.getAdapter().getItemCount() < 1) return null;
      l.measure(1080, 1920);
      l.layout(0, 0, 1080, 1920);
      return l.getChildCount() > 0 ? l : null;
    });
    assertNotNull("the gallery lists no items", list);
    list.getChildAt(0).findViewById(R.id.media_item_container).performClick();
    return await(() -> shadowOf(gallery).getNextStartedActivity());
  }

  private void loggedIn() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    // the player binds its AudioService when it leaves (the test's end closes it): the host binds it, as the system does
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class),
        Robolectric.buildService(AudioService.class).create().get().onBind(null));
  }

  @Test
  public void aVideoOfTheGalleryPlaysInTheStreamingView() throws Exception {
    loggedIn();
    String file;
    synchronized (server.state()) { // Bob's video: an upload, its address ending in its id in hex
      State st = server.state();
      State.Upload video = st.addUpload(102, "harbor.mp4", "video/mp4", new byte[64]);
      file = st.uploadUrl(video);
      st.addMedia("harbor.mp4", "Video", null).put("download_url", st.baseUrl() + "/media/" + video.id + "/" + Long.toHexString(Long.parseLong(video.id)));
    }
    Intent toPlayer = openFirstRow();
    assertEquals(StreamingView.class.getName(), toPlayer.getComponent().getClassName());
    StreamingView player = open(StreamingView.class, toPlayer);
    // its streaming address asked for (video_status.json), then handed to the player
    assertEquals(file, playing(player));
  }

  /** The address the screen's player was given (Robolectric has no decoders: playing it then fails and the screen closes). */
  private static String playing(StreamingView screen) {
    Player exo = ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer();
    assertNotNull("nothing playing", exo);
    return exo.getCurrentMediaItem().playbackProperties.uri.toString();
  }

  @Test
  public void anAudioOfTheGalleryPlaysInTheStreamingView() throws Exception {
    loggedIn();
    String file;
    synchronized (server.state()) { // Bob's recording, its file an upload the stand-in serves
      State st = server.state();
      file = st.uploadUrl(st.addUpload(102, "harbor.mp3", "audio/mpeg", new byte[64]));
      st.addMedia("harbor.mp3", "Audio", null).put("download_url", file);
    }
    Intent toPlayer = openFirstRow();
    assertEquals(StreamingView.class.getName(), toPlayer.getComponent().getClassName());
    StreamingView player = open(StreamingView.class, toPlayer);
    // the file's address checked (redirection request), then handed to the player
    assertEquals(file, playing(player));
  }

  @Test
  public void aFileLinkShowsTheFileAndStartsItsDownload() throws Exception {
    loggedIn();
    String id;
    synchronized (server.state()) { // Bob's document in the docs
      id = server.state().addItem(server.state().docs, 102, "minutes.txt", "Agenda: the harbor").id;
    }
    // LinkifyWithMangoApps' mlink/file/ link: the file's details come from the stand-in (files/ID.json)
    AttachmentDownloadView viewer = open(AttachmentDownloadView.class, intent(AttachmentDownloadView.class, "doc_id", id, "FROM_LINK", true));
    up(viewer, R.id.headerBar);
    TextView title = viewer.findViewById(R.id.doc_title);
    assertNotNull("file not shown", await(() -> "minutes.txt".contentEquals(title.getText()) ? title : null));
  }
}
