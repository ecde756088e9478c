/*
 * Exercises messages that ask for acknowledgement, seeded on the server as sent by user 102. It
 * checks that they show an Important mark in the chat, are listed on the important-messages
 * screen, and can be acknowledged there or from the chat row, and that the acknowledgement report
 * reflects it. rowOf lays the chat list out at phone size and finds a row by its body text;
 * importantFromBob seeds the message under the state lock. Each test seeds, logs in, opens the
 * first chat, then acts. Network replies land on other threads, so every check polls with await on
 * server state or views.
 */
package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.ComposeScreenTest.openFirstChat;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.engage.Cache.ThreadModelQ;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.ui.ImportantMessageRecyclerAdapter;
import com.ms.engage.ui.MessageAckMembersList;
import com.ms.engage.utils.TimeUtility;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J20: a group's important messages and the acknowledgement report of one, opened from the chat's important-messages banner. */
@RunWith(RobolectricTestRunner.class)
public class OCImportantMessageListActivityTest {

  @After
  public void stopService() {
    stopRunning();
  }

  @Test
  public void importantMessagesAndWhoHasNotAcknowledged() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      // A fresh server lists one chat, so its first conversation is taken as the one openFirstChat
      // opens.
      State.Conv team = server.state().convs.values().iterator().next();
      State.Msg note = server.state().addMsg(team, 102, "Read the handbook"); // Bob asks for acknowledgement
      // These two fields make the message one that asks for acknowledgement. They are set before
      // log in, so the first sync already carries them.
      note.ackRequired = true;
      note.ackType = "T";
      ComposeScreen chat = openFirstChat(logIn(server));
      chat.findViewById(R.id.important_layout).performClick(); // the chat's important-messages banner
      // Not awaited: the banner click starts the list screen at once.
      Intent i = shadowOf(chat).getNextStartedActivity();
      assertEquals(OCImportantMessageListActivity.class.getName(), i.getComponent().getClassName());
      OCImportantMessageListActivity list = Robolectric.buildActivity(OCImportantMessageListActivity.class, i).setup().get();
      // Polls until the recycler has an adapter with at least one row, and returns it typed for
      // getItem.
      ImportantMessageRecyclerAdapter rows = await(() -> {
        RecyclerView r = list.findViewById(R.id.chat_messages_list);
        return r.getAdapter() != null && r.getAdapter().getItemCount() > 0 ? (ImportantMessageRecyclerAdapter) r.getAdapter() : null;
      });
      assertNotNull("no important messages", rows);
      assertEquals("Read the handbook", rows.getItem(0).toString());

      i = new Intent(RuntimeEnvironment.getApplication(), OCMessageAckMemberList.class);
      // msgId travels as a string, while convId is put as the conversation's id as it is.
      i.putExtra("msgId", String.valueOf(note.id)); // as ComposeScreen.showAckReport sends it
      i.putExtra("convId", team.id);
      OCMessageAckMemberList report = Robolectric.buildActivity(OCMessageAckMemberList.class, i).setup().get();
      ListAdapter members = await(() -> {
        ListView l = report.findViewById(R.id.members_list);
        return l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l.getAdapter() : null;
      });
      assertNotNull("no acknowledgement report", members);
      boolean annPending = false;
      // Scans every row; rows that are not AckModel are skipped by instanceof, and |= keeps the
      // flag true once a match is seen.
      for (int k = 0; k < members.getCount(); k++)
        annPending |= members.getItem(k) instanceof MessageAckMembersList.AckModel
            && "Ann Lee".equals(((MessageAckMembersList.AckModel) members.getItem(k)).name);
      assertEquals(true, annPending);

      // back on the list: the row's acknowledge control (laid out as on a phone) has room and takes the tap
      RecyclerView shown = list.findViewById(R.id.chat_messages_list);
      // Measure and layout are repeated on every poll, because RecyclerView creates child views
      // only during layout and rows may bind after data arrives.
      View markAsRead = await(() -> {
        shown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 1080, 1920);
        return shown.getChildCount() > 0 ? shown.getChildAt(0).findViewById(R.id.mark_as_read) : null;
      });
      assertNotNull("no row in the list", markAsRead);
      // A positive width and height show the control has room in a 1080-wide row. A zero-size view
      // still takes performClick, but a finger could not hit it.
      assertTrue("nothing to tap to acknowledge", markAsRead.isShown() && markAsRead.getWidth() > 0 && markAsRead.getHeight() > 0);
      markAsRead.performClick();
      State st = server.state();
      // ackedAt maps a user id to an acknowledgement time. Id 101 appears once the acknowledge
      // request reaches the server.
      assertNotNull("Ann's acknowledgement did not reach the stand-in", await(() -> { synchronized (st) { return note.ackedAt.get(101); } }));
      // Returns true only when no row with that text remains, so the wait ends once the list drops
      // the acknowledged message.
      assertNotNull("the acknowledged message is still listed", await(() -> {
        for (int k = 0; k < rows.getItemCount(); k++) if ("Read the handbook".equals(rows.getItem(k).toString())) return null;
        return true;
      }));
    } finally {
      server.stop();
    }
  }

  /** The row of the open chat that shows another's message with that text (the list laid out as on a phone). */
  private static View rowOf(ComposeScreen chat, String text) throws InterruptedException {
    // Returns null if no matching row appears within the wait.
    RecyclerView list = chat.findViewById(R.id.chat_messages_list);
    return await(() -> {
      list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 1080, 1920);
      for (int k = 0; k < list.getChildCount(); k++) {
        // Only rows of messages from others contain left_msg_txt, so the user's own messages are
        // never matched. contentEquals compares the CharSequence directly.
        TextView body = list.getChildAt(k).findViewById(R.id.left_msg_txt);
        if (body != null && text.contentEquals(body.getText())) return list.getChildAt(k);
      }
      return null;
    });
  }

  /** Bob's important message in the team (the first chat). */
  private static State.Msg importantFromBob(BackendServer server, String text) {
    // The lock is taken because the running server reads and writes the same state.
    State st = server.state();
    synchronized (st) {
      State.Msg note = st.addMsg(st.convs.values().iterator().next(), 102, text);
      note.ackRequired = true;
      note.ackType = "T";
      return note;
    }
  }

  @Test
  public void anImportantMessageCarriesItsMarkInTheChat() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      importantFromBob(server, "Read the handbook");
      View row = rowOf(openFirstChat(logIn(server)), "Read the handbook");
      assertNotNull("the message is not in the chat", row);
      ViewGroup mark = row.findViewById(R.id.left_chat_important_notes);
      assertTrue("no mark shown", mark.isShown() && mark.getHeight() > 0);
      assertEquals("Important", ((TextView) mark.getChildAt(0)).getText().toString());
    } finally {
      server.stop();
    }
  }

  /** Ann acknowledges Bob's important message in the chat: the report then shows when she read it. */
  @Test
  public void theReportShowsWhenAMemberAcknowledged() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      State.Msg note = importantFromBob(server, "Read the handbook");
      ComposeScreen chat = openFirstChat(logIn(server));
      assertNotNull("the message is not in the chat", rowOf(chat, "Read the handbook"));
      // the chat's pages are loaded before the tap: a page answered before it and read after it would show the message unread again
      assertNotNull("the chat's pages did not load", await(() ->
          ReflectionHelpers.<ThreadModelQ>getStaticField(TransactionQManager.class, "RoRRequestQueue").isEmpty() ? true : null));
      View row = rowOf(chat, "Read the handbook");
      View markAsRead = row.findViewById(R.id.chat_mark_as_read);
      assertTrue("nothing to tap to acknowledge", markAsRead.isShown() && markAsRead.getHeight() > 0);
      markAsRead.performClick();
      State st = server.state();
      // at is the server-side acknowledgement time for id 101; it builds the expected report text
      // below.
      Long at = await(() -> { synchronized (st) { return note.ackedAt.get(101); } });
      assertNotNull("Ann's acknowledgement did not reach the stand-in", at);
      // A one-element array lets the lambda keep the last text read, so the assertion after the
      // wait shows what was actually seen.
      String[] readBy = {"no row"}; // Ann is the one member besides Bob: all have read it
      await(() -> {
        try {
          View r = rowOf(chat, "Read the handbook");
          if (r != null) readBy[0] = ((TextView) r.findViewById(R.id.left_important_ack_count_text)).getText().toString();
        } catch (InterruptedException e) { throw new AssertionError(e); }
        return "Read by all".equals(readBy[0]) ? readBy[0] : null;
      });
      assertEquals("Read by all", readBy[0]);

      Intent i = new Intent(RuntimeEnvironment.getApplication(), OCMessageAckMemberList.class);
      i.putExtra("msgId", String.valueOf(note.id)); // as ComposeScreen.showAckReport sends it
      i.putExtra("convId", note.convId);
      OCMessageAckMemberList report = Robolectric.buildActivity(OCMessageAckMemberList.class, i).setup().get();
      ListView members = report.findViewById(R.id.members_list);
      Integer ann = await(() -> {
        for (int k = 0; members.getAdapter() != null && k < members.getAdapter().getCount(); k++)
          if (members.getAdapter().getItem(k) instanceof MessageAckMembersList.AckModel
              && "Ann Lee".equals(((MessageAckMembersList.AckModel) members.getAdapter().getItem(k)).name)) return k;
        return null;
      });
      assertNotNull("Ann is not in the report", ann);
      // The row view is built straight from the adapter, without laying the list out, just to read
      // its time text.
      View annRow = members.getAdapter().getView(ann, null, members);
      // The expected text is "Read at", a newline, then the server's time formatted by
      // TimeUtility.getAckFormatTime. The report must therefore show the server's recorded time.
      assertEquals("Read at\n" + TimeUtility.getAckFormatTime(at), ((TextView) annRow.findViewById(R.id.time)).getText().toString());
    } finally {
      server.stop();
    }
  }
}
