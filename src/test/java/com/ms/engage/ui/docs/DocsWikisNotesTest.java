package com.ms.engage.ui.docs;

import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.assertUp;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;

import android.content.Intent;
import backend.stub.BackendServer;
import com.ms.engage.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.ui.PostView;

/**
 * Docs, wikis and notes (issue 19): each opens from its starter's intent with its own layout. Their lists and rows are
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
}
