/*
 * Drives the notes and documents screens under Robolectric against a local BackendServer. Each
 * test logs in, seeds the server's State while holding its lock, and opens a screen with the
 * intent a link would build. It then polls with await until the expected row, page or view state
 * appears. Row clicks are checked through the intents the shadows record, and a note's page is
 * fetched over HTTP to check its body. Every test stops its server in finally, and the After hook
 * calls stopRunning so the next test starts without the previous run.
 */
package com.ms.engage.ui;

import static com.ms.engage.ui.wikis.WikiListViewTest.row;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.R;
import com.ms.officechat.ui.OCNewHomeScreenTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Documents and notes: the lists show what the stand-in holds, and a row opens its item. */
@RunWith(RobolectricTestRunner.class)
public class DocsAndNotesTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /**
   * Climbs the parent chain from v until it reaches a view with the given id, or returns null when
   * the chain runs out. Tests use it to click the row container (smContentView or
   * feeds_list_item_id) rather than the title text that row found.
   */
  private static View parentWithId(View v, int id) {
    while (v != null && v.getId() != id) v = (View) v.getParent();
    return v;
  }

  @Test
  public void notesListShowsTheNotesAndANoteOpensItsPage() throws Exception {
    // A fresh server for this test; the try/finally stops it even when an assertion fails.
    BackendServer server = standIn();
    try {
      OCNewHomeScreenTest.logIn(server);
      State st = server.state();
      State.Item note;
      // Seeding happens under the State's monitor. Two notes with different owners let the My
      // tab's filter be checked both ways: one kept, one left out.
      synchronized (st) {
        note = st.addItem(st.notes, st.userByEmail("ann@acme.test").id, "Standup notes", "<p>Ship on Friday</p>");
        st.addItem(st.notes, st.userByEmail("bob@acme.test").id, "Bob's plan", "<p>draft</p>");
      }
      // as LinkifyWithMangoApps opens /user/notes
      NotesListViewKt list = open(NotesListViewKt.class, new Intent(RuntimeEnvironment.getApplication(), NotesListViewKt.class).putExtra("FROM_LINK", true));
      // Polled through await because the list fills only once the server's answer arrives; row
      // matches the title view by its text.
      View title = await(() -> row(list.getWindow().getDecorView(), R.id.title, "Standup notes"));
      assertNotNull("the note is not listed", title);
      // its My tab, pulled to refresh (getMyNotes, note_filter=Created By Me), lists Ann's note and not Bob's
      ((androidx.viewpager.widget.ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(2);
      list.getCurrentFragment().onRefresh();
      assertNotNull("Ann's note is not in My Notes", await(() -> row(list.getCurrentFragment().getView(), R.id.title, "Standup notes")));
      // Checked once, without await. By now the My list has been filled by the previous await, so
      // a missing row here means the note was filtered out.
      assertNull("Bob's note is in My Notes", row(list.getCurrentFragment().getView(), R.id.title, "Bob's plan"));

      parentWithId(title, R.id.smContentView).performClick();
      // The shadow only records the started intent, so the test opens the detail screen itself
      // from that intent.
      Intent toNote = shadowOf(list).getNextStartedActivity();
      assertEquals(NotesDetailsViewKt.class.getName(), toNote.getComponent().getClassName());
      NotesDetailsViewKt detail = open(NotesDetailsViewKt.class, toNote);
      String page = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
      assertNotNull("the note's page is not loaded", page);
      // Only the path suffix is compared, which ties the loaded page to the seeded note's id.
      assertEquals(true, page.endsWith("/mobile/notes/" + note.id));
      // the page the note's web view loads (with the app's session cookie) holds its text
      java.net.URLConnection get = new java.net.URL(page).openConnection();
      get.setRequestProperty("Cookie", com.ms.engage.utils.Utility.getCookie());
      // The whole body is read and decoded as UTF-8; the seeded note's HTML text must appear in
      // it.
      assertEquals(true, new String(get.getInputStream().readAllBytes(), "UTF-8").contains("Ship on Friday"));
    } finally {
      server.stop();
    }
  }

  /** A note's row reads when it was last changed and by whom (per_by_owner takes the time, then the owner). */
  @Test
  public void aNoteRowNamesItsTimeAndAuthor() throws Exception {
    BackendServer server = standIn();
    try {
      OCNewHomeScreenTest.logIn(server);
      State st = server.state();
      synchronized (st) {
        // The note's updatedAt is moved back 3 * 3,600,000 ms = 10,800,000 ms. The row renders
        // that as "3 hours ago".
        st.addItem(st.notes, st.userByEmail("bob@acme.test").id, "Bob's plan", "<p>draft</p>").updatedAt = System.currentTimeMillis() - 3 * 3600_000L;
      }
      NotesListViewKt list = open(NotesListViewKt.class, new Intent(RuntimeEnvironment.getApplication(), NotesListViewKt.class).putExtra("FROM_LINK", true));
      View title = await(() -> row(list.getWindow().getDecorView(), R.id.title, "Bob's plan"));
      assertNotNull("the note is not listed", title);
      // The date view is looked up inside the same row container as the title, so it is this
      // note's date and not another row's.
      assertEquals("3 hours ago by Bob Stone", ((TextView) parentWithId(title, R.id.smContentView).findViewById(R.id.date)).getText().toString());
    } finally {
      server.stop();
    }
  }

  /** The notes request fails (the server went away after Ann logged in): the list stops its spinner. */
  @Test
  public void aFailedNotesRequestStopsTheSpinner() throws Exception {
    BackendServer server = standIn();
    try {
      // The server is stopped right after log in, so the app keeps its session but every later
      // request fails.
      OCNewHomeScreenTest.logIn(server);
    } finally {
      server.stop();
    }
    NotesListViewKt list = open(NotesListViewKt.class, new Intent(RuntimeEnvironment.getApplication(), NotesListViewKt.class).putExtra("FROM_LINK", true));
    // Polls until the current page exists and its progressBar is GONE. The lambda returns the page
    // rather than a boolean so that null can mean "not yet".
    assertNotNull("the spinner keeps running after the failed request", await(() -> {
      View page = list.getCurrentFragment().getView();
      return page != null && page.findViewById(R.id.progressBar).getVisibility() == View.GONE ? page : null;
    }));
  }

  @Test
  public void aNoteLinkFetchesTheNoteAndLoadsItsPage() throws Exception {
    BackendServer server = standIn();
    try {
      OCNewHomeScreenTest.logIn(server);
      State st = server.state();
      State.Item note;
      synchronized (st) {
        note = st.addItem(st.notes, st.userByEmail("bob@acme.test").id, "Bob's list", "<p>milk</p>");
      }
      // as LinkifyWithMangoApps opens an mlink/note link: the note is not cached, so it is asked for (request 532)
      NotesDetailsViewKt detail = open(NotesDetailsViewKt.class, new Intent(RuntimeEnvironment.getApplication(), NotesDetailsViewKt.class)
          .putExtra("noteId", note.id).putExtra("FROM_LINK", true));
      // Awaited here because the note is requested first; the web view loads its page only after
      // that answer is in.
      String page = await(() -> shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
      assertNotNull("the note's page is not loaded", page);
      assertEquals(true, page.endsWith("/mobile/notes/" + note.id));
    } finally {
      server.stop();
    }
  }

  @Test
  public void folderListsItsDocumentsAndARowOpensTheDocument() throws Exception {
    BackendServer server = standIn();
    try {
      OCNewHomeScreenTest.logIn(server);
      State st = server.state();
      synchronized (st) {
        // The folderId matches the intentDocId extra below, so the seeded document falls inside
        // the folder being opened.
        st.addItem(st.docs, st.userByEmail("ann@acme.test").id, "plan.txt", "Q3 plan").folderId = "77";
      }
      // as LinkifyWithMangoApps opens an mlink/folder link
      DocsListActivity folder = open(DocsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), DocsListActivity.class)
          .putExtra("intentDocId", "77").putExtra("FROM_LINK", true).putExtra("showHeader", true));
      View title = await(() -> row(folder.getWindow().getDecorView(), R.id.msg_txt, "plan.txt"));
      assertNotNull("the document is not listed", title);

      // the device's storage is there and the user has let the app read it
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
      parentWithId(title, R.id.feeds_list_item_id).performClick();
      // The application-level shadow is drained, not the folder activity's. Intents without
      // ACTION_VIEW are skipped until the viewer's intent turns up.
      Intent view = await(() -> {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (i != null && !Intent.ACTION_VIEW.equals(i.getAction())) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i;
      });
      assertNotNull("the document does not open", view);
      assertEquals("text/plain", view.getType()); // a viewer of the downloaded copy
    } finally {
      server.stop();
    }
  }
}
