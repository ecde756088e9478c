/*
 * Tests the Chats tab's list against a local BackendServer. It checks long-press mute and unmute,
 * first in the server's State.Conv and then in the row the adapter rebuilds. It also checks the
 * adapter's filter on a name followed by a space. Two helpers are shared with other tests:
 * shownDialog waits for a showing dialog other than a given one, and findList returns the first
 * ListView in a view tree.
 */
package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static com.ms.officechat.ui.OCNewHomeScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.officechat.R;
import java.util.concurrent.atomic.AtomicBoolean;
import ms.imfusion.model.MConversation;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J11: mute and unmute a conversation from the Chats tab (long press on its row). */
@RunWith(RobolectricTestRunner.class)
public class OCChatListViewTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /**
   * Passing the earlier dialog makes the wait skip it, so a second dialog from the same screen can
   * be told apart. Null accepts any showing dialog.
   */
  static Dialog shownDialog(Dialog other) throws InterruptedException {
    return await(() -> {
      Dialog d = ShadowDialog.getLatestDialog();
      return d != null && d != other && d.isShowing() ? d : null;
    });
  }

  /**
   * Searches depth-first, children in index order. It returns v itself if it is a ListView,
   * otherwise the first one found below it, and null when there is none.
   */
  static ListView findList(View v) {
    if (v instanceof ListView) return (ListView) v;
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        ListView l = findList(((ViewGroup) v).getChildAt(i));
        if (l != null) return l;
      }
    return null;
  }

  /** Mute, then unmute the team from its row; once unmuted, its row reads the unmute push's text, not the sender's name alone. */
  @Test
  public void muteAndUnmuteFromTheChatsList() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCNewHomeScreen home = logIn(server);
      // A fresh server gives one conversation, so row 0 is the team.
      assertEquals(1, rows(home, R.id.chat_list));
      State.Conv team = server.state().convs.values().iterator().next();
      ListView chats = home.findViewById(R.id.chat_list);
      assertNotNull("socket not subscribed", await(() -> com.ms.engage.Cache.Cache.isPushSubscribedSuccessfully ? true : null)); // the unmute push comes on it

      // The listener is called directly with a null view, position 0 and id 0, in place of a
      // touch.
      chats.getOnItemLongClickListener().onItemLongClick(chats, null, 0, 0); // long press the team's row
      Dialog mute = shownDialog(null);
      assertNotNull("no mute dialog", mute);
      ListView durations = findList(mute.findViewById(R.id.delete_txt_layout));
      durations.performItemClick(null, 1, 1); // for 1 hour
      assertNotNull("not muted on the stand-in", await(() -> team.muteEnd.get(101)));
      // The value must be non-empty, not merely present.
      assertFalse(team.muteEnd.get(101).isEmpty());

      chats.getOnItemLongClickListener().onItemLongClick(chats, null, 0, 0);
      // mute is passed so the wait skips the earlier mute dialog, which stays the latest until the
      // new one shows.
      Dialog unmute = shownDialog(mute);
      assertNotNull("no unmute dialog", unmute);
      unmute.findViewById(R.id.signout_yes_btn_id).performClick();
      // Unmuting removes user 101's key rather than emptying its value, so the lambda waits for
      // containsKey to turn false.
      assertTrue("still muted on the stand-in", await(() -> team.muteEnd.containsKey(101) ? null : true));
      assertNotNull("the row reads no text", await(() -> { // the row as the list builds it from the chats' cache
        // getView builds a fresh row from the adapter, so it shows the cache's current text even
        // though the list is not laid out.
        View row = chats.getAdapter().getView(0, null, chats);
        // Only the suffix is compared, because the row's text begins with something before ":
        // Notifications unmuted".
        return ((TextView) row.findViewById(R.id.msg_txt)).getText().toString().endsWith(": Notifications unmuted") ? row : null;
      }));
    } finally {
      server.stop();
    }
  }

  /** The chats' filter, typed as a name and a space: the team's row stays. */
  @Test
  public void filteringTheChatsByANameAndASpaceKeepsTheRow() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      OCNewHomeScreen home = logIn(server);
      assertEquals(1, rows(home, R.id.chat_list));
      MessengerListAdapter chats = (MessengerListAdapter) ((ListView) home.findViewById(R.id.chat_list)).getAdapter();
      // Row 0's conversation name becomes the filter text.
      String name = ((MConversation) chats.getItem(0)).name;
      AtomicBoolean done = new AtomicBoolean();
      // Filter does its work off the main thread and then publishes. The listener sets done after
      // the results are in the adapter.
      chats.getFilter().filter(name + " ", count -> done.set(true));
      assertNotNull("not filtered", await(() -> done.get() ? true : null));
      // The trailing space must not drop the row, so the count stays 1.
      assertEquals(1, chats.getCount());
    } finally {
      // The server is stopped even when an assertion fails.
      server.stop();
    }
  }
}
