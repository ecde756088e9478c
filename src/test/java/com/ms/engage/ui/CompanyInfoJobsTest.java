package com.ms.engage.ui;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Company info (issue 17): the intranet's pages listed from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompanyInfoJobsTest {

  private BackendServer server;

  @After
  public void stopService() {
    stopRunning();
    if (server != null) server.stop();
  }

  private void loggedIn() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
  }

  /** The first row of the screen's list once the stand-in's answer is in. */
  private static android.view.View firstRow(android.app.Activity screen, int listId) throws InterruptedException {
    RecyclerView list = await(() -> {
      RecyclerView l = screen.findViewById(listId);
      if (l == null || l.getAdapter() == null || l.getAdapter().getItemCount() == 0) return null;
      l.measure(1080, 1920);
      l.layout(0, 0, 1080, 1920);
      return l.getChildCount() > 0 ? l : null;
    });
    assertNotNull("no rows in the list", list);
    return list.getChildAt(0);
  }

  @Test
  public void companyInfoListsTheIntranetsPages() throws Exception {
    loggedIn();
    server.state().addIntranetPage("Handbook");
    // LinkifyWithMangoApps' link to the intranet's team: the root asks for the pages (intranet.json)
    CompanyInfoActivity info = open(CompanyInfoActivity.class, intent(CompanyInfoActivity.class, "from_side_navigation", false));
    assertEquals("Handbook", ((TextView) firstRow(info, R.id.company_list_id).findViewById(R.id.company_title)).getText().toString());
  }
}
