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

/** Company info and news: the intranet's pages and news posts listed from the stand-in. */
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

  @Test
  public void newsFilterOfCompanyInfoListsTheStandInsNewsPosts() throws Exception {
    loggedIn();
    server.state().addNewsPost(server.state().userByEmail("bob@acme.test"), "Office move", "We move on Monday.");
    CompanyInfoActivity info = open(CompanyInfoActivity.class, intent(CompanyInfoActivity.class, "from_side_navigation", false));
    info.handleListFilterActions(0); // the header's filter list: news (posts/get_post_feeds.json)
    android.content.Intent toNews = org.robolectric.Shadows.shadowOf(info).getNextStartedActivity();
    assertEquals(CompanyNewsScreen.class.getName(), toNews.getComponent().getClassName());
    CompanyNewsScreen news = open(CompanyNewsScreen.class, toNews);
    android.view.View row = firstRow(news, R.id.company_list_id);
    assertEquals("Office move", ((TextView) row.findViewById(R.id.company_title)).getText().toString());
    assertEquals("We move on Monday.", ((TextView) row.findViewById(R.id.company_description)).getText().toString());
    // pull to refresh asks for the first page again: the post stays listed once
    androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = news.findViewById(R.id.company_news_pulltorefresh_listview);
    pull.setRefreshing(true); // as the swipe gesture does before it calls the listener
    news.onRefresh();
    assertNotNull("the refresh got no answer", await(() -> pull.isRefreshing() ? null : pull));
    assertEquals(1, ((RecyclerView) news.findViewById(R.id.company_list_id)).getAdapter().getItemCount()); // under 10 posts: no footer row
  }
}
