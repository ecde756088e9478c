/*
 * Queries the app's search suggestion content providers through the application's ContentResolver
 * after logging in against a local BackendServer. Each query is polled until the cursor has a
 * first row. The colleague test looks up an upper-case name in the "dynamicuser" authority. The
 * feed test first adds Bob's question on the server and opens the questions screen so the feeds
 * load, then queries the "feed" authority.
 */
package com.ms.engage.search;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import backend.stub.BackendServer;
import backend.stub.Tls;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's search suggestion providers of colleagues and feeds, asked through the host's content resolver. */
@RunWith(RobolectricTestRunner.class)
public class SearchProvidersTest {

  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    // The null check covers a test that failed before it created its server.
    if (server != null) server.stop();
  }

  @Test
  public void colleagueSuggestionsMatchTheLoadedColleagues() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    Uri bob = Uri.parse("content://dynamicuser/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/BOB");
    Cursor rows = await(() -> {
      Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(bob, null, null, null, null);
      // moveToFirst both rejects an empty cursor and places it on row 0, which the getString below
      // reads.
      return c != null && c.moveToFirst() ? c : null;
    });
    assertNotNull("no suggestion for bob once the colleagues are loaded", rows);
    assertEquals(1, rows.getCount());
    assertEquals("Bob Stone", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
  }

  @Test
  public void feedSuggestionsMatchTheFeedsTheAppHasLoaded() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
    // The question is added after login and before the questions screen opens, so the feed load
    // triggered by that screen includes it.
    server.state().addQuestion(server.state().userByEmail("bob@acme.test"), "Where is the fire exit?");
    // the questions screen loads the question feeds (feeds/get_questions.json)
    com.ms.engage.ui.EngageScreens.open(com.ms.engage.ui.feed.questions.QuestionsActivity.class,
        com.ms.engage.ui.EngageScreens.intent(com.ms.engage.ui.feed.questions.QuestionsActivity.class));
    // "%20" encodes the space; "Fire Exit" differs in case from the question's text, so this match
    // must also ignore case.
    Uri fire = Uri.parse("content://feed/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/Fire%20Exit");
    Cursor rows = await(() -> {
      Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(fire, null, null, null, null);
      return c != null && c.moveToFirst() ? c : null;
    });
    assertNotNull("no feed suggestion for the question", rows);
    // The question's text is expected in the second text column, not the first.
    assertEquals("Where is the fire exit?", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
  }
}
