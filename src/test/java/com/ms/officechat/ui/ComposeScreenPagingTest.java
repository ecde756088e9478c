/*
 * Seeds 100 messages into the server's first conversation, opens that chat, and checks that the
 * first page shows fewer than 100 of them. It then scrolls up until the list holds the full
 * history of at least 100 items.
 */
package com.ms.officechat.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.ComposeScreenTest.openFirstChat;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.State;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A list that pages from the server asks for its next page when scrolled to its end (the chat's older messages). */
@RunWith(RobolectricTestRunner.class)
public class ComposeScreenPagingTest {

  @After
  public void stopService() {
    stopRunning();
  }

  @Test
  public void scrollingToTheTopOfAChatFetchesTheOlderPage() throws Exception {
    Tls.trustInThisJvm();
    BackendServer server = new BackendServer();
    server.start(0);
    try {
      State st = server.state();
      // The server's threads read this state, so it is changed under its lock.
      synchronized (st) {
        State.Conv team = st.convs.values().iterator().next();
        // Even i gives sender 101 and odd i gives 102, so each sender has 50 messages.
        for (int i = 1; i <= 100; i++) st.addMsg(team, i % 2 == 0 ? 101 : 102, "message " + i);
      }
      ComposeScreen chat = openFirstChat(logIn(server));
      RecyclerView list = chat.findViewById(R.id.chat_messages_list);
      assertNotNull("history not shown", await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null));
      int firstPage = list.getAdapter().getItemCount();
      // If the first page already held all 100, scrolling could not show paging, so the test fails
      // here.
      assertTrue("the first page holds all messages: " + firstPage, firstPage < 100);
      Integer all = await(() -> {
        // Each poll scrolls again and idles the main looper, so a page loaded since the last try
        // is laid out before the count is read.
        list.scrollBy(0, -5000); // the user scrolls up to the oldest message shown
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getItemCount() >= 100 ? list.getAdapter().getItemCount() : null;
      });
      assertNotNull("no older messages after scrolling to the top (still " + list.getAdapter().getItemCount() + ")", all);
    } finally {
      server.stop();
    }
  }
}
