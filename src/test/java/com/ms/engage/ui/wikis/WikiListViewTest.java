package com.ms.engage.ui.wikis;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.R;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.officechat.ui.OCNewHomeScreenTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wikis list (issue 19): WikiListView's recent tab lists the stand-in's wikis (request 184), and a row opens its page. */
@RunWith(RobolectricTestRunner.class)
public class WikiListViewTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** The row view (id) whose text is text, under root. */
  public static View row(View root, int id, String text) {
    if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
    if (root instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = row(((ViewGroup) root).getChildAt(i), id, text);
        if (found != null) return found;
      }
    return null;
  }

  @Test
  public void recentTabListsTheWikisAndARowOpensItsPage() throws Exception {
    BackendServer server = standIn();
    try {
      OCNewHomeScreenTest.logIn(server);
      State st = server.state();
      State.Item wiki;
      synchronized (st) {
        wiki = st.addItem(st.wikis, st.userByEmail("ann@acme.test").id, "Team Handbook", "<p>Welcome aboard</p>");
      }
      // as LinkifyWithMangoApps opens a /wikis link
      WikiListView screen = open(WikiListView.class, new Intent(RuntimeEnvironment.getApplication(), WikiListView.class).putExtra("FROM_LINK", true));
      View title = await(() -> row(screen.getWindow().getDecorView(), R.id.post_title, "Team Handbook"));
      assertNotNull("the wiki is not listed", title);

      View container = (View) title.getParent();
      while (container.getId() != R.id.post_container) container = (View) container.getParent();
      container.performClick();
      Intent toPage = shadowOf(screen).getNextStartedActivity();
      assertEquals(NewReaderPostDetailActivity.class.getName(), toPage.getComponent().getClassName());
      assertEquals(wiki.id, toPage.getStringExtra("feed_id"));
      NewReaderPostDetailActivity page = open(NewReaderPostDetailActivity.class, toPage);
      assertEquals(server.state().baseUrl() + "/wikis/" + wiki.id, shadowOf((WebView) page.findViewById(R.id.reader_web_view)).getLastLoadedUrl());
    } finally {
      server.stop();
    }
  }

  @Test
  public void anEmptyAnswerEndsTheRecentTabsLoading() throws Exception {
    BackendServer server = standIn();
    try {
      OCNewHomeScreenTest.logIn(server);
      WikiListView screen = open(WikiListView.class, new Intent(RuntimeEnvironment.getApplication(), WikiListView.class).putExtra("FROM_LINK", true));
      // the answer's count 0 marks the list as exhausted: the tab shows its empty text instead of asking again
      View empty = await(() -> row(screen.getWindow().getDecorView(), R.id.emptyView, "No Wikis available"));
      assertNotNull("no empty text", empty);
      View progress = ((View) empty.getParent().getParent()).findViewById(R.id.progressBar);
      assertEquals(View.GONE, (int) await(() -> progress.getVisibility() == View.GONE ? View.GONE : null));
    } finally {
      server.stop();
    }
  }
}
