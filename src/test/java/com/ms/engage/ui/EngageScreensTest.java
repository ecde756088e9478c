package com.ms.engage.ui;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.engage.ui.EngageScreens.up;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Library screens of home, quizzes, media, notifications and web views: each opens from its starter's intent with its own layout. */
@RunWith(RobolectricTestRunner.class)
public class EngageScreensTest {

  @After
  public void stopService() {
    stopRunning();
  }

  private static BackendServer server;

  private static void loggedIn() throws Exception {
    Tls.trustInThisJvm();
    server = new BackendServer();
    server.start(0);
    logIn(server);
  }

  @After
  public void stopServer() {
    if (server != null) server.stop();
    server = null;
  }

  @Test
  public void homeScreensOpen() throws Exception {
    loggedIn();
    // ProjectBaseActivity's pages entry, CompanyInfoActivity's news filter, the office locations link
    up(open(CompanyInfoActivity.class, intent(CompanyInfoActivity.class, "from_side_navigation", false)), R.id.headerBar);
    up(open(CompanyNewsScreen.class, intent(CompanyNewsScreen.class, "from_side_navigation", true)), R.id.company_list_id);
    up(open(LocationScreen.class, intent(LocationScreen.class, "name", "")), R.id.locationList);
  }

  @Test
  public void quizScreensOpen() throws Exception {
    loggedIn();
    // quiz and survey links, the players of a quiz feed
    // both inflate; the stand-in has no quizzes or surveys, so their requests answer 404 and they close
    assertNotNull(open(QuizActivity.class, intent(QuizActivity.class, "quizID", "5", "FROM_LINK", true, "quizFeedID", "")).findViewById(R.id.progress_bar));
    assertNotNull(open(SurveyActivity.class, intent(SurveyActivity.class, "surveyID", "5", "FROM_LINK", true, "quizFeedID", "")).findViewById(R.id.btn_next));
    // the players list inflates; the stand-in has no quizzes, so its players request fails and it closes
    assertNotNull(open(QuizPlayerList.class, intent(QuizPlayerList.class, "feedID", "5", "category", "QZ")).findViewById(R.id.playerList));
  }

  @Test
  public void mediaGalleryOpens() throws Exception {
    loggedIn();
    // ProjectBaseActivity's media entry
    up(open(MediaGalleryListActivity.class, intent(MediaGalleryListActivity.class, "projectId", "", "projectName", "")), R.id.container);
  }

  @Test
  public void notificationsOpen() throws Exception {
    loggedIn();
    // EngageBaseActivity.openNotificationCombination
    NotificationCombinationScreen combined = open(NotificationCombinationScreen.class, intent(NotificationCombinationScreen.class));
    up(combined, R.id.notificationFragment);
    combined.findViewById(R.id.viewAll).performClick(); // the notifications part's "view all"
    Intent all = shadowOf(combined).getNextStartedActivity();
    assertEquals(NotificationListView.class.getName(), all.getComponent().getClassName());
    up(open(NotificationListView.class, all), R.id.headerBar);
    // the settings' in-app notifications entry (PreferencesFragment)
    up(open(NotificationsPreferences.class, intent(NotificationsPreferences.class)), R.id.content);
  }

  @Test
  public void webViewsOpen() throws Exception {
    loggedIn();
    // ComposeScreen's learn-more link, LinkifyWithMangoApps' engageschemea:// link
    up(open(MAWebView.class, intent(MAWebView.class, "url", "https://127.0.0.1/help", "title", "")), R.id.webview);
    up(open(BaseWebView.class, intent(BaseWebView.class, "url", "engageschemea://127.0.0.1/page")), R.id.webview);
    // PushService's notification when the domain's landing page is the dashboard ("O")
    up(open(DashboardWebView.class, intent(DashboardWebView.class, "from_side_navigation", true,
        "url", "https://127.0.0.1/mobile/pages/dashboard", "headertitle", "Dashboard")), R.id.compose_btn);
  }
}
