/*
 * Tests for the feed settings screen against a local BackendServer, held in a field so the @After
 * hook can stop it even when a test fails midway. One test lays out the tab list, switches on the
 * tab at position 1, presses Back, and then polls the server's saved settings under key 101 for
 * the flag, the tab order and the screen's result code. The other picks the second choice in the
 * unread-feeds dialog and polls until the server holds that choice. Every server read takes the
 * lock on server.state().
 */
package com.ms.engage.ui.feed.setting;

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
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.officechat.R;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Feed settings: the screen lists the feed tabs in their saved order; a tab switched on is saved on leaving. */
@RunWith(RobolectricTestRunner.class)
public class FeedSettingScreenTest {

  /**
   * Stays null if a test fails before assigning it, which is why stopService checks it.
   */
  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  @Test
  public void aTabSwitchedOnIsSavedOnLeaving() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    // no starter in the tree: its manifest entry's intent
    FeedSettingScreen screen = open(FeedSettingScreen.class, intent(FeedSettingScreen.class));
    up(screen, R.id.feedFilterOrderRecyclerView);
    RecyclerView tabs = screen.findViewById(R.id.feedFilterOrderRecyclerView);
    // findViewHolderForAdapterPosition returns null for rows without a bound view, so position 1
    // is scrolled to and the list laid out before its holder is read.
    tabs.scrollToPosition(1);
    tabs.measure(1080, 1920);
    tabs.layout(0, 0, 1080, 1920);
    // the order the feed tabs use when none is saved (the "feed_tab_order" preference's default)
    assertEquals(4, tabs.getAdapter().getItemCount());
    TextView mentions = tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name);
    assertEquals(screen.getString(R.string.str_my_mentioned), mentions.getText().toString());
    ((SwitchCompat) tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.swtich)).setChecked(true);

    // The Back key goes straight to onKeyDown; the save is checked on the server rather than in
    // preferences.
    screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // The map is read while holding the state object's lock; null keeps await polling until the
    // settings arrive.
    Map<String, String> saved = await(() -> {
      synchronized (server.state()) {
        return server.state().feedSettings.get(101);
      }
    });
    assertNotNull("settings not saved", saved);
    assertEquals("true", saved.get("mentions"));
    // Compared as one exact string, so both the tab names and their order must match.
    assertEquals("PRIMARY_NEWS_FEED,MENTIONS,SECONDARY_NEWS_FEED,PINNED_FEEDS", saved.get("feeds_tab_order"));
    // Leaving through Back must also set RESULT_OK for the caller.
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
  }

  @Test
  public void theUnreadFeedsChoiceIsSaved() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    FeedSettingScreen screen = open(FeedSettingScreen.class, intent(FeedSettingScreen.class));
    screen.findViewById(R.id.appearAsUnread).performClick();
    ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    // performItemClick takes the row view, its position and its id; getView builds the row for
    // position 1 so the click has a view to report.
    choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1); // in the primary feed only
    assertEquals("ALL_PRIMARY_FEEDS", await(() -> {
      synchronized (server.state()) {
        // getOrDefault with an empty map makes a missing entry yield null instead of throwing, so
        // await keeps polling.
        return server.state().feedSettings.getOrDefault(101, Map.of()).get("unread_feed_appearence");
      }
    }));
  }
}
