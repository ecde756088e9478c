package com.ms.engage.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import backend.stub.BackendServer;
import backend.stub.State;
import com.facebook.drawee.view.SimpleDraweeView;
import ms.imfusion.model.MSFile;
import com.ms.officechat.R;
import com.ms.officechat.ui.ComposeScreen;
import com.ms.officechat.ui.OCAttachmentPreviewActivity;
import com.ms.officechat.ui.OCFileChooserScreen;
import com.ms.officechat.ui.OCImageViewerActivity;
import com.ms.officechat.ui.OCNewHomeScreen;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Base screens: viewing a chat's image, picking and previewing a file, from the chat screen as Ann uses it. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

  private BackendServer server;


  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  /** Ann logged in on the stand-in, in the chat the chats tab lists first. */
  static ComposeScreen annsChat(BackendServer server) throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    OCNewHomeScreen home = logIn(server);
    await(() -> com.ms.engage.Cache.Cache.isPushSubscribedSuccessfully ? true : null); // Ann's socket takes Bob's messages
    ListView chats = await(() -> {
      ListView l = home.findViewById(R.id.chat_list);
      return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
    });
    shadowOf(chats).performItemClick(0);
    Intent open = await(() -> shadowOf(home).getNextStartedActivity());
    return Robolectric.buildActivity(ComposeScreen.class, open).setup().get();
  }

  /** J13 viewer: a GIF Bob sends to the team shows in Ann's chat; tapping it opens the image viewer with the image the stand-in serves. */
  @Test
  public void tappedChatImageOpensInTheViewer() throws Exception {
    server = standIn();
    State st = server.state();
    String url, team, bob;
    synchronized (st) {
      url = st.uploadUrl(st.addUpload(st.userByEmail("bob@acme.test").id, "wave.png", "image/png", png()));
      team = st.convs.keySet().iterator().next();
      bob = st.newSession(st.userByEmail("bob@acme.test")).id;
    }
    ComposeScreen chat = annsChat(server);
    // the empty chat loads its history twice; an answer that lands after the message would replace the list without it
    await(() -> { synchronized (st) { return st.historyServed >= 2 ? true : null; } });
    Thread.sleep(300);
    await(() -> true);
    try (Socket s = new Socket("127.0.0.1", server.socketPort())) { // Bob's device sends the GIF
      s.getOutputStream().write(("<iq type=\"set\" id=\"s1\"><subscribe jid=\"" + bob + "\"/></iq>\0<message to=\"" + team
          + "\" type=\"groupchat\" id=\"g1\"><mstag msgSubType=\"GIF\"/><body>" + url + "</body></message>\0").getBytes(StandardCharsets.UTF_8));
      Thread.sleep(500);
    }

    RecyclerView list = chat.findViewById(R.id.chat_messages_list);
    View bubble = await(() -> {
      lay(list);
      for (int i = 0; i < list.getChildCount(); i++) {
        View v = list.getChildAt(i).findViewById(R.id.left_gif_priview_img);
        if (v != null) return v;
      }
      return null;
    });
    assertNotNull("no GIF bubble", bubble);
    bubble.performClick();
    Intent toViewer = shadowOf(chat).getNextStartedActivity();
    assertEquals(OCImageViewerActivity.class.getName(), toViewer.getComponent().getClassName());
    OCImageViewerActivity viewer = Robolectric.buildActivity(OCImageViewerActivity.class, toViewer).setup().get();
    ViewPager pager = viewer.findViewById(R.id.pager);
    View page = await(() -> {
      lay(pager);
      return pager.getChildCount() > 0 ? pager.getChildAt(0) : null;
    });
    assertFalse(viewer.isFinishing());
    assertNotNull("the viewer shows no page", page);
    // the page's image is the stand-in's /media download of Bob's image (the share button keeps its address)
    assertEquals(Uri.parse(url), page.findViewById(R.id.image_share).getTag());
    assertNotNull(((SimpleDraweeView) page.findViewById(R.id.image_view)).getController());
  }

  /** J13 file: the chat's file entry lists the device's files; the file Ann picks is what the preview shows. */
  @Test
  public void pickedFileIsPreviewed() throws Exception {
    server = standIn();
    ComposeScreen chat = annsChat(server);
    File file = new File(Environment.getExternalStorageDirectory(), "plan.txt");
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
    chat.findViewById(R.id.add_file_layout).performClick();
    Intent toChooser = shadowOf(chat).getNextStartedActivityForResult().intent;
    assertEquals(OCFileChooserScreen.class.getName(), toChooser.getComponent().getClassName());
    OCFileChooserScreen chooser = Robolectric.buildActivity(OCFileChooserScreen.class, toChooser).setup().get();
    ListView files = chooser.findViewById(R.id.file_list);
    int row = 0;
    while (!"plan.txt".equals(((MSFile) files.getAdapter().getItem(row)).getName())) row++;
    shadowOf(files).performItemClick(row);
    chooser.findViewById(R.id.action_btn).performClick(); // Next
    Intent toPreview = shadowOf(chooser).getNextStartedActivityForResult().intent;
    assertEquals(OCAttachmentPreviewActivity.class.getName(), toPreview.getComponent().getClassName());
    AttachmentPreviewActivity preview = Robolectric.buildActivity(OCAttachmentPreviewActivity.class, toPreview).setup().get();
    assertEquals("plan.txt", ((TextView) preview.findViewById(R.id.txtFileName)).getText().toString());
  }

  /** Lays the view out at a phone's size, as the window would. */
  private static void lay(View v) {
    v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    v.layout(0, 0, 1080, 1920);
  }

  private static byte[] png() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
    return out.toByteArray();
  }
}
