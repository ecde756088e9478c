package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.ComposeScreenTest.openFirstChat;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.engage.ui.ImportantMessageRecyclerAdapter;
import com.ms.engage.ui.MessageAckMembersList;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
      State.Conv team = server.state().convs.values().iterator().next();
      State.Msg note = server.state().addMsg(team, 102, "Read the handbook"); // Bob asks for acknowledgement
      note.ackRequired = true;
      note.ackType = "T";
      ComposeScreen chat = openFirstChat(logIn(server));
      chat.findViewById(R.id.important_layout).performClick(); // the chat's important-messages banner
      Intent i = shadowOf(chat).getNextStartedActivity();
      assertEquals(OCImportantMessageListActivity.class.getName(), i.getComponent().getClassName());
      OCImportantMessageListActivity list = Robolectric.buildActivity(OCImportantMessageListActivity.class, i).setup().get();
      ImportantMessageRecyclerAdapter rows = await(() -> {
        RecyclerView r = list.findViewById(R.id.chat_messages_list);
        return r.getAdapter() != null && r.getAdapter().getItemCount() > 0 ? (ImportantMessageRecyclerAdapter) r.getAdapter() : null;
      });
      assertNotNull("no important messages", rows);
      assertEquals("Read the handbook", rows.getItem(0).toString());

      i = new Intent(RuntimeEnvironment.getApplication(), OCMessageAckMemberList.class);
      i.putExtra("msgId", String.valueOf(note.id)); // as ComposeScreen.showAckReport sends it
      i.putExtra("convId", team.id);
      OCMessageAckMemberList report = Robolectric.buildActivity(OCMessageAckMemberList.class, i).setup().get();
      ListAdapter members = await(() -> {
        ListView l = report.findViewById(R.id.members_list);
        return l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l.getAdapter() : null;
      });
      assertNotNull("no acknowledgement report", members);
      boolean annPending = false;
      for (int k = 0; k < members.getCount(); k++)
        annPending |= members.getItem(k) instanceof MessageAckMembersList.AckModel
            && "Ann Lee".equals(((MessageAckMembersList.AckModel) members.getItem(k)).name);
      assertEquals(true, annPending);
    } finally {
      server.stop();
    }
  }
}
