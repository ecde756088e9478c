/*
 * Drives the media gallery screens under Robolectric against a local BackendServer that each test
 * starts and logs into before opening any screen. Tests seed the server's state with media items,
 * open the gallery list or the upload screen, and poll with await until a list, button or screen
 * reaches the expected state, because loading finishes after the screen opens. The rows helper
 * forces a measure and layout so the RecyclerView has child views before a row is clicked or read.
 * The after-hook stops the app's running work and then the server, so no test inherits another's
 * state.
 */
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

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The media gallery: its list filled from the stand-in, and a row opening what its type starts. */
@RunWith(RobolectricTestRunner.class)
public class MediaGalleryJobsTest {

  /**
   * The current test's server; it stays null in a test that never calls loggedIn, which is why the
   * teardown checks for null before stopping it.
   */
  private BackendServer server;

  /**
   * Runs after every test; stopRunning comes before the server stop so the app's work is halted
   * before its backend goes away.
   */
  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  /**
   * Must run before any screen opens: it trusts the server's TLS in this JVM, starts the server on
   * port 0 so the OS picks a free port, and logs in against it.
   */
  private void loggedIn() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
  }

  /** The gallery's list once it holds n rows, laid out. */
  private static RecyclerView rows(MediaGalleryListActivity gallery, int n) throws InterruptedException {
    // await keeps calling the lambda until it returns non-null, and the assertion below reports a
    // null result as "the gallery lists no items". The lambda gives null while the view, its
    // adapter, or at least n items are missing.
    RecyclerView list = await(() -> {
      RecyclerView l = gallery.findViewById(R.id.media_gallery_list);
      if (l == null || l.getAdapter() == null || l.getAdapter().getItemCount() < n) return null;
      // An explicit measure and layout at 1080x1920 makes the RecyclerView create child views;
      // without children the caller would have no row to click or read.
      l.measure(1080, 1920);
      l.layout(0, 0, 1080, 1920);
      // The adapter can already count enough items before layout has produced any child, so
      // polling continues until at least one child exists.
      return l.getChildCount() > 0 ? l : null;
    });
    assertNotNull("the gallery lists no items", list);
    return list;
  }

  @Test
  public void galleryListsTheStandInsItemsAndAnImageOpensInTheViewer() throws Exception {
    loggedIn();
    server.state().addMedia("harbor.png", "Image", null);
    // ProjectBaseActivity's media entry; the list fragment asks for the items (media.json)
    MediaGalleryListActivity gallery = open(MediaGalleryListActivity.class,
        intent(MediaGalleryListActivity.class, "projectId", "", "projectName", ""));
    // Only one item is seeded, so the first child is the harbor.png row.
    RecyclerView list = rows(gallery, 1);
    list.getChildAt(0).findViewById(R.id.media_item_container).performClick();
    // The click's started activity is polled rather than read at once, because it may not be
    // recorded immediately.
    Intent toViewer = await(() -> shadowOf(gallery).getNextStartedActivity());
    assertEquals(ImagePageViewerActivity.class.getName(), toViewer.getComponent().getClassName());
    ImagePageViewerActivity viewer = open(ImagePageViewerActivity.class, toViewer);
    up(viewer, R.id.image_title);
    // The viewer's title matching the seeded name shows that the clicked item reached the viewer
    // through the intent.
    assertEquals("harbor.png", ((TextView) viewer.findViewById(R.id.image_title)).getText().toString());
  }

  @Test
  public void filterDialogOfTheHeaderListsOnlyTheChosenType() throws Exception {
    loggedIn();
    server.state().addMedia("harbor.png", "Image", null);
    server.state().addMedia("minutes.pdf", "PDF", null);
    MediaGalleryListActivity gallery = open(MediaGalleryListActivity.class,
        intent(MediaGalleryListActivity.class, "projectId", "", "projectName", ""));
    // Two items of different types are seeded, so the filter has one to drop; rows waits until
    // both are listed.
    rows(gallery, 2);
    // the header's filter button: the server's version is below 14.4 (nothing in the app stores another), so the
    // filter dialog opens, not MediaFilterActivity
    gallery.headerBar.getActionBtnTextByTag(R.drawable.feed_filter).performClick();
    // The header button shows an androidx AlertDialog, and getLatestDialog returns the most
    // recently shown dialog, cast to that type.
    androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    dialog.getListView().performItemClick(null, 0, 0); // Images
    dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick(); // Apply: media_types=4
    // After Apply the adapter is refilled, and polling stops only when exactly one item remains; a
    // list still holding both items keeps it waiting.
    RecyclerView list = await(() -> {
      RecyclerView l = gallery.findViewById(R.id.media_gallery_list);
      return l.getAdapter().getItemCount() == 1 ? l : null;
    });
    assertNotNull("the filtered list does not hold the image alone", list);
    // Layout is forced again after the count matches, so the single row has a child view to
    // inspect.
    list.measure(1080, 1920);
    list.layout(0, 0, 1080, 1920);
    android.view.View row = list.getChildAt(0).findViewById(R.id.media_item_container);
    // The row's tag holds its MediaGalleryItem, so the check reads the model's name rather than
    // displayed text.
    assertEquals("harbor.png", ((com.ms.engage.model.MediaGalleryItem) row.getTag()).name);
  }

  @Test
  public void uploadSendsThePickedFileAndTheGalleryListsIt() throws Exception {
    loggedIn();
    // A real seven-byte file in the app's cache directory, starting with the PNG signature prefix,
    // gives the upload actual content, a name and a length to send.
    java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pier.png");
    java.nio.file.Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    // ActionClickListener2's "choose from gallery": the upload screen opens the picker at once
    MediaGalleryUploadScreen upload = open(MediaGalleryUploadScreen.class, intent(MediaGalleryUploadScreen.class, "isGallery", true));
    // Results-bound starts are queued in order; the loop discards entries whose intent has no
    // component until the explicit picker intent is reached.
    ShadowActivity.IntentForResult toPicker = shadowOf(upload).getNextStartedActivityForResult();
    while (toPicker.intent.getComponent() == null) // the base screen's permission request goes first
      toPicker = shadowOf(upload).getNextStartedActivityForResult();
    assertEquals(CustomGalleryActivity.class.getName(), toPicker.intent.getComponent().getClassName());
    // The item is built as the picker would return it, filled from the real file, so its path,
    // name and size (7 bytes) match what is uploaded.
    com.ms.engage.Cache.CustomGalleryItem picked = new com.ms.engage.Cache.CustomGalleryItem();
    picked.sdcardPath = photo.getPath();
    picked.fileName = photo.getName();
    picked.fileSize = String.valueOf(photo.length());
    picked.mimeType = "image/png";
    picked.type = "image";
    // Delivers RESULT_OK with a one-item list under "captured_list" to the upload screen, as if
    // the picker had returned.
    shadowOf(upload).receiveResult(toPicker.intent, Activity.RESULT_OK,
        new Intent().putExtra("captured_list", new java.util.ArrayList<>(java.util.List.of(picked))));
    // Done stays disabled until the upload completes, so polling its enabled state is how the test
    // waits for the upload itself.
    TextView done = await(() -> {
      TextView d = upload.getHeaderBar().getActionBtnTextByTag(R.string.done);
      return d.isEnabled() ? d : null; // enabled once the file is up (onUploadFileHandled)
    });
    assertNotNull("the file was not uploaded", done);
    done.performClick(); // assign_file_metadata.json
    // The screen finishing after Done is the signal that the metadata step has completed.
    assertNotNull(await(() -> upload.isFinishing() ? upload : null));
    MediaGalleryListActivity gallery = open(MediaGalleryListActivity.class,
        intent(MediaGalleryListActivity.class, "projectId", "", "projectName", ""));
    // A freshly opened gallery listing pier.png shows that the server stored the upload under its
    // picked name.
    android.view.View row = rows(gallery, 1).getChildAt(0).findViewById(R.id.media_item_container);
    assertEquals("pier.png", ((com.ms.engage.model.MediaGalleryItem) row.getTag()).name);
  }

  /** The gallery picker opened while the push service is not running, and closed before it sets up (a refused permission), closes cleanly. */
  @Test
  public void pickerClosedBeforeTheServiceRunsClosesCleanly() throws Exception {
    // Clears PushService's static _instance through reflection, so the app finds no running
    // service.
    org.robolectric.util.ReflectionHelpers.setStaticField(com.ms.engage.communication.PushService.class, "_instance", null); // not running
    // create runs only onCreate; finish and destroy then close the picker without start or resume.
    // There is no assertion, so the test passes when none of these calls throws.
    org.robolectric.android.controller.ActivityController<CustomGalleryActivity> picker =
        org.robolectric.Robolectric.buildActivity(CustomGalleryActivity.class, intent(CustomGalleryActivity.class)).create();
    picker.get().finish();
    picker.destroy();
  }
}
