/*
 * Exercises ShareScreen and related flows against a BackendServer from standIn, after logging in:
 * posting an update that then shows in the feed timeline, opening an attached file through
 * FileProvider, opening a direct message already addressed to a colleague, and posting an update
 * with two uploaded files. The composer's mode comes from the FILTER_STRING extra, which is set to
 * a string resource title, and Send is found through its tag. The tests lock the server's State
 * object whenever they read or change it.
 */
package com.ms.engage.ui;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.BaseFeedsListFragment;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The post composer: a post written in ShareScreen reaches the stand-in and comes back in the feed list. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

  /**
   * Assigned only by the first test; stopService stops it when it is set.
   */
  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  @Test
  public void annPostsAFeedThatTheFeedListShows() throws Exception {
    server = standIn();
    logIn(server);
    // the composer as the feed list's compose menu starts it for an update (BaseFeedsListFragment)
    String title = RuntimeEnvironment.getApplication().getString(R.string.share_an_update);
    ShareScreen share = open(ShareScreen.class, intent(ShareScreen.class, "FILTER_STRING", title));
    ((EditText) share.findViewById(R.id.share_message)).setText("hello team");
    // Send is found by the tag holding the str_send resource id, not by a view id.
    share.getWindow().getDecorView().findViewWithTag(R.string.str_send).performClick();
    // The composer finishes as soon as Send is tapped, before the post reaches the server, which
    // is why the next step polls.
    assertTrue(share.isFinishing());

    // Returns the first stored post once the feeds map is no longer empty; it is the only post at
    // this point.
    State.FeedPost posted = await(() -> {
      synchronized (server.state()) {
        return server.state().feeds.isEmpty() ? null : server.state().feeds.values().iterator().next();
      }
    });
    assertEquals("hello team", posted.body);

    // meanwhile Bob posts (his post request's result in the stand-in)
    synchronized (server.state()) {
      State.FeedPost bobs = new State.FeedPost();
      // Incrementing lastFeedItemId gives the second post an id unused by the first.
      bobs.id = String.valueOf(++server.state().lastFeedItemId);
      // User 102 is another member, so the list has to show posts from two authors.
      bobs.from = 102;
      bobs.body = "welcome aboard";
      server.state().feeds.put(bobs.id, bobs);
    }

    // the feed timeline (BaseFeedListActivity, as a feed notification opens it): its primary page pulled to refresh
    BaseFeedListActivity feeds = open(BaseFeedListActivity.class, intent(BaseFeedListActivity.class));
    ((BaseFeedsListFragment) feeds.getCurrentFragment()).onRefresh();
    RecyclerView list = feeds.findViewById(R.id.direct_msg_recycler);
    // Waits until the refresh has put at least the two posts into the adapter.
    assertNotNull("no refresh", await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2 ? list : null));
    // the rows as the list binds them
    StringBuilder rows = new StringBuilder();
    // Rows are created and bound through the adapter directly, so the check does not depend on
    // which rows are laid out on screen.
    RecyclerView.Adapter adapter = list.getAdapter();
    for (int i = 0; i < 2; i++) {
      RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
      adapter.bindViewHolder(row, i);
      rows.append(((TextView) row.itemView.findViewById(R.id.feed_txt)).getText()).append('|');
    }
    // Both texts only need to appear, in either order, because the list's order is not checked.
    assertTrue(rows.toString(), rows.toString().contains("hello team") && rows.toString().contains("welcome aboard"));
  }

  /** Tapping an attached file (MultiTypeClickListener -> openGalleryItem) hands the viewer a content URI with the file's type. */
  @Test
  public void anAttachedFileOpensThroughTheFileProvider() throws Exception {
    server = standIn();
    logIn(server);
    String title = RuntimeEnvironment.getApplication().getString(R.string.share_an_update);
    ShareScreen share = open(ShareScreen.class, intent(ShareScreen.class, "FILTER_STRING", title));
    java.io.File file = new java.io.File(share.getCacheDir(), "minutes.pdf");
    // One byte is enough; the ".pdf" name is what the expected type "application/pdf" comes from.
    java.nio.file.Files.write(file.toPath(), new byte[] {1});
    com.ms.engage.Cache.CustomGalleryItem item = new com.ms.engage.Cache.CustomGalleryItem();
    item.sdcardPath = file.getAbsolutePath();
    // FileProvider keeps the roots of the first data folder it met in a static cache; each Robolectric test has its own folder
    java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
    roots.setAccessible(true);
    ((java.util.Map<?, ?>) roots.get(null)).clear();
    // The click view is only the message box; the item carries the file path.
    new MultiTypeClickListener(share, item, 3).onClick(share.findViewById(R.id.share_message));
    // The started intent wraps the viewing intent in EXTRA_INTENT, which is the one checked below.
    android.content.Intent view = org.robolectric.Shadows.shadowOf(share).getNextStartedActivity()
        .getParcelableExtra(android.content.Intent.EXTRA_INTENT);
    assertEquals("content", view.getData().getScheme());
    assertEquals("application/pdf", view.getType());
    // The read-permission flag lets the viewer open the content URI.
    assertTrue((view.getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }

  /** A direct message started from Bob's profile (ColleagueProfileView.sendDirectMessage) is addressed to Bob. */
  @Test
  public void aDirectMessageFromBobsProfileIsAddressedToBob() throws Exception {
    server = standIn();
    logIn(server);
    // A fresh selection map holding only user 102, so no selection left by earlier code is used.
    com.ms.engage.Cache.Cache.selectionMap = new java.util.HashMap<>();
    com.ms.engage.Cache.Cache.selectionMap.put("102", new com.ms.engage.Cache.EngageUser("102", "Bob Stone"));
    String title = RuntimeEnvironment.getApplication().getString(R.string.send_direct_messages);
    // felixId and isDirectMessage ask the composer to address a direct message to user 102.
    ShareScreen share = open(ShareScreen.class, intent(ShareScreen.class, "FILTER_STRING", title, "felixId", "102", "isDirectMessage", true));
    // The recipient chip is tagged with the user's id.
    assertNotNull("Bob is not a recipient", share.findViewById(R.id.share_recipient_chips).findViewWithTag("102"));
  }

  /** Two files attached to an update (onGalleryItemChosen) are uploaded and the update is posted with their ids. */
  @Test
  public void anUpdateWithFilesIsPostedWithTheUploadedFiles() throws Exception {
    server = standIn();
    logIn(server);
    String title = RuntimeEnvironment.getApplication().getString(R.string.share_an_update);
    ShareScreen share = open(ShareScreen.class, intent(ShareScreen.class, "FILTER_STRING", title));
    // Each name becomes a real file in the cache folder, written with its own name as content.
    for (String name : new String[] {"plan.txt", "budget.txt"}) {
      java.io.File file = new java.io.File(share.getCacheDir(), name);
      java.nio.file.Files.write(file.toPath(), name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
      com.ms.engage.Cache.CustomGalleryItem item = new com.ms.engage.Cache.CustomGalleryItem();
      item.id = name;
      item.sdcardPath = file.getPath();
      item.fileName = name;
      item.mimeType = "text/plain";
      // Each file is added the way a picked gallery item is, through the static
      // onGalleryItemChosen with a null third argument.
      ShareScreen.onGalleryItemChosen(share, item, null);
    }
    ((EditText) share.findViewById(R.id.share_message)).setText("see the files");
    share.getWindow().getDecorView().findViewWithTag(R.string.str_send).performClick();

    // Polls until the post arrives, which happens only after the uploads are handled.
    State.FeedPost posted = await(() -> {
      synchronized (server.state()) {
        return server.state().feeds.isEmpty() ? null : server.state().feeds.values().iterator().next();
      }
    });
    assertNotNull("the update was not posted", posted);
    assertEquals("see the files", posted.body);
    synchronized (server.state()) {
      java.util.Set<String> names = new java.util.HashSet<>();
      // Every attachment id must have an upload record; collecting into a Set ignores the upload
      // order.
      for (String id : posted.attachments) names.add(server.state().uploads.get(id).fileName);
      assertEquals(java.util.Set.of("plan.txt", "budget.txt"), names);
    }
  }
}
