package com.ms.engage.ui.docs;

import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.assertUp;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import com.ms.engage.R;
import com.ms.engage.Cache.CustomGalleryItem;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.ui.PostView;

/**
 * Docs, wikis and notes: each opens from its starter's intent with its own layout; a wiki link opens the
 * wiki's page. Their lists and rows are
 * in ui.wikis.WikiListViewTest and ui.DocsAndNotesTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DocsWikisNotesTest {

  @After
  public void stopService() {
    stopRunning();
  }

  private static Intent to(Class<?> screen) {
    return new Intent(RuntimeEnvironment.getApplication(), screen);
  }

  @Test
  public void docsWikisAndNotesOpen() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      // as LinkifyWithMangoApps opens a /user/document link
      assertUp(open(DocsListView.class, to(DocsListView.class).putExtra("intentDocId", "0").putExtra("FROM_LINK", true)), R.id.compose_btn);
      // as the team menu opens the team's wikis (ProjectBaseActivity.openPostsOrWikis)
      assertUp(open(PostView.class, to(PostView.class).putExtra("action", "Wikis").putExtra("type", 1).putExtra("id", team)), R.id.options_list_id);
      // as LinkifyWithMangoApps opens /user/notes
      assertUp(open(NotesListViewKt.class, to(NotesListViewKt.class).putExtra("FROM_LINK", true)), R.id.viewpager);
    } finally {
      server.stop();
    }
  }

  @Test
  public void aWikiLinkOpensTheWikisPage() throws Exception {
    BackendServer server = standIn();
    try {
      com.ms.officechat.ui.OCNewHomeScreenTest.logIn(server);
      State.Item wiki;
      synchronized (server.state()) {
        wiki = server.state().addItem(server.state().wikis, 101, "Team Handbook", "<p>Welcome aboard</p>");
      }
      // as LinkifyWithMangoApps opens a /mlink/wiki/ link
      NewReaderPostDetailActivity page = open(NewReaderPostDetailActivity.class, to(NewReaderPostDetailActivity.class)
          .putExtra("id", wiki.id).putExtra("isFromLink", true).putExtra("post_type", "W").putExtra("showHeaderBar", true).putExtra("feed_id", ""));
      String loaded = shadowOf((WebView) page.findViewById(R.id.reader_web_view)).getLastLoadedUrl();
      assertEquals(server.state().baseUrl() + "/wikis/" + wiki.id, loaded);
      // the page that address answers, with the cookies the web view holds for it, is the wiki's, its title first
      HttpURLConnection c = (HttpURLConnection) new URL(loaded).openConnection();
      c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(loaded));
      assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Team Handbook</h1>"));
    } finally {
      server.stop();
    }
  }

  @Test
  public void aNewVersionOverTheSizeLimitIsRefusedWithoutClosingTheList() throws Exception {
    BackendServer server = standIn();
    try {
      annsTeam(server);
      DocsListView docs = open(DocsListView.class, to(DocsListView.class).putExtra("intentDocId", "0").putExtra("FROM_LINK", true));
      CustomGalleryItem big = new CustomGalleryItem();
      big.fileName = "plan.pdf";
      big.fileSize = "" + 300L * 1024 * 1024;
      big.mimeType = "application/pdf";
      ArrayList<CustomGalleryItem> picked = new ArrayList<>();
      picked.add(big);
      // the file chooser's answer for a new version of document 5
      docs.getCurrentFragment().onActivityResult(8, android.app.Activity.RESULT_OK, new Intent().putExtra("folderId", "0")
          .putExtra("captured_list", picked).putExtra("fromUploadNewVersion", true).putExtra("currentSelDocID", "5"));
      assertUp(docs, R.id.compose_btn);
    } finally {
      server.stop();
    }
  }
}
