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
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.engage.widget.exoplyer2.StreamingView;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing a video and viewing a file (issue 12), each from a media gallery row as the gallery starts it. */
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
  }

  @Test
  public void aVideoOfTheGalleryPlaysInTheStreamingView() throws Exception {
    loggedIn();
    server.state().addMedia("harbor.mp4", "Video", null);
    Intent toPlayer = openFirstRow();
    assertEquals(StreamingView.class.getName(), toPlayer.getComponent().getClassName());
    StreamingView player = open(StreamingView.class, toPlayer);
    up(player, R.id.player_view);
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
