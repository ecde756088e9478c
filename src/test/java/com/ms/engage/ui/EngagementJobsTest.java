package com.ms.engage.ui;

import static com.ms.engage.ui.EngageScreens.intent;
import static com.ms.engage.ui.EngageScreens.open;
import static com.ms.engage.ui.EngageScreens.up;
import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.Tls;
import com.ms.officechat.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ideas, quizzes and office locations: each list filled from the stand-in, and a row opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class EngagementJobsTest {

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

  /** The first row of the screen's list once the stand-in's answer is in, clicked (its view rowId, or 0 the row); the intent it starts. */
  private static Intent clickFirstRow(Activity screen, int listId, int rowId) throws InterruptedException {
    return clickFirstRow(screen, screen.getWindow().getDecorView(), listId, rowId);
  }

  private static Intent clickFirstRow(Activity screen, android.view.View root, int listId, int rowId) throws InterruptedException {
    RecyclerView list = await(() -> {
      RecyclerView l = root.findViewById(listId);
      if (l == null || l.getAdapter() == null || l.getAdapter().getItemCount() == 0) return null;
      l.measure(1080, 1920);
      l.layout(0, 0, 1080, 1920);
      return l.getChildCount() > 0 ? l : null;
    });
    assertNotNull("no rows in the list", list);
    (rowId == 0 ? list.getChildAt(0) : list.getChildAt(0).findViewById(rowId)).performClick();
    return await(() -> shadowOf(screen).getNextStartedActivity());
  }

  @Test
  public void ideasListShowsTheStandInsIdeasAndOneOpens() throws Exception {
    loggedIn();
    server.state().addIdea(server.state().userByEmail("bob@acme.test"), "Standing desks", "For the second floor");
    // LinkifyWithMangoApps' ideas link; the ideas tab asks for the ideas (get_ideas.json)
    IdeaListView ideas = open(IdeaListView.class, intent(IdeaListView.class, "FROM_LINK", true));
    Intent toIdea = clickFirstRow(ideas, R.id.posts_list, 0); // a tap on the idea's row
    assertEquals(IdeaDetailView.class.getName(), toIdea.getComponent().getClassName());
    IdeaDetailView idea = open(IdeaDetailView.class, toIdea);
    up(idea, R.id.idea_title);
    await(() -> "Standing desks".contentEquals(((TextView) idea.findViewById(R.id.idea_title)).getText()) ? true : null); // once the idea is in
    assertEquals("Standing desks", ((TextView) idea.findViewById(R.id.idea_title)).getText().toString());
    // the page its web view loads, with the cookies it holds for it, shows the idea's description
    String loaded = await(() -> shadowOf((android.webkit.WebView) idea.findViewById(R.id.idea_web_view)).getLastLoadedUrl());
    java.net.URLConnection get = new java.net.URL(loaded).openConnection();
    get.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(loaded));
    org.junit.Assert.assertTrue(new String(get.getInputStream().readAllBytes(), "UTF-8").contains("<p>For the second floor</p>"));
  }

  @Test
  public void ideasListStaysOpenWhenTheSocketConnects() throws Exception {
    loggedIn();
    IdeaListView ideas = open(IdeaListView.class, intent(IdeaListView.class, "FROM_LINK", true));
    // the messenger's socket banner (-194) reaches the visible tab with the socket's state
    ideas.handleSocketConnectionMessage(1, "");
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertFalse(ideas.isFinishing());
  }

  @Test
  public void ideaCampaignsTabListsTheStandInsCampaignsAndOneOpens() throws Exception {
    loggedIn();
    backend.stub.State st = server.state();
    Object campaign = st.addIdeaCampaign(st.userByEmail("bob@acme.test"), "Green office").get("id");
    st.addIdea(st.userByEmail("bob@acme.test"), "Solar panels", "On the roof").put("campaign_id", campaign);
    IdeaListView ideas = open(IdeaListView.class, intent(IdeaListView.class, "FROM_LINK", true));
    ((androidx.viewpager.widget.ViewPager) ideas.findViewById(R.id.viewpager)).setCurrentItem(1); // the campaigns tab asks for the campaigns (campaigns.json)
    android.view.View tab = await(() -> {
      for (androidx.fragment.app.Fragment f : ideas.getSupportFragmentManager().getFragments())
        if (f instanceof IdeaCampaignListFragment && f.getView() != null) return f.getView();
      return null;
    });
    Intent toCampaign = clickFirstRow(ideas, tab, R.id.posts_list, R.id.idea_container);
    assertEquals(IdeaCampaignDetailActivity.class.getName(), toCampaign.getComponent().getClassName());
    IdeaCampaignDetailActivity detail = open(IdeaCampaignDetailActivity.class, toCampaign);
    up(detail, R.id.tabs);
    android.view.ViewGroup screen = (android.view.ViewGroup) detail.findViewById(R.id.tabs).getParent(); // its own title, not a tab's
    TextView title = null;
    for (int i = 0; i < screen.getChildCount(); i++)
      if (screen.getChildAt(i).getId() == R.id.idea_campaign_title) title = (TextView) screen.getChildAt(i);
    TextView shown = title;
    assertEquals("Green office", await(() -> "Green office".contentEquals(shown.getText()) ? shown.getText().toString() : null)); // once the campaign is in
  }

  @Test
  public void locationsListTheStandInsOfficesAndOneOpensItsDetails() throws Exception {
    loggedIn();
    server.state().addOfficeLocation("Harbor Office", "1 Pier Road");
    // CompanyInfoActivity's office locations link
    LocationScreen locations = open(LocationScreen.class, intent(LocationScreen.class, "name", ""));
    Intent toDetails = clickFirstRow(locations, R.id.locationList, R.id.locationItem);
    assertEquals(LocationDetailsScreen.class.getName(), toDetails.getComponent().getClassName());
    assertEquals("Harbor Office", toDetails.getStringExtra("name"));
    LocationDetailsScreen details = open(LocationDetailsScreen.class, toDetails);
    up(details, R.id.detail_layout);
    android.view.ViewGroup rows = details.findViewById(R.id.additional); // the details past the name
    assertEquals("1 Pier Road", ((TextView) rows.getChildAt(0).findViewById(R.id.value)).getText().toString());
  }

  @Test
  public void quizOpensFromItsLinkAndItsPlayersListOpensAPlayer() throws Exception {
    loggedIn();
    String quiz = (String) server.state().addQuiz("Safety week", "Where is the first-aid kit?", java.util.List.of("Kitchen", "Lobby"),
        java.util.List.of(server.state().userByEmail("bob@acme.test"))).get("id");
    // LinkifyWithMangoApps' /mlink/quiz/ link: the quiz loads (play.json) and offers its start button
    QuizActivity play = open(QuizActivity.class, intent(QuizActivity.class, "quizID", quiz, "FROM_LINK", true, "quizFeedID", ""));
    up(play, R.id.btn_confirm);
    await(() -> "Safety week".contentEquals(((TextView) play.findViewById(R.id.txt_quiz_name)).getText()) ? true : null); // once play.json is in
    assertEquals("Safety week", ((TextView) play.findViewById(R.id.txt_quiz_name)).getText().toString());
    assertEquals(android.view.View.VISIBLE, play.findViewById(R.id.lyt_btn_confirm).getVisibility());
    // the quiz feed's players link: who took it, and a player's profile
    QuizPlayerList players = open(QuizPlayerList.class, intent(QuizPlayerList.class, "feedID", quiz, "category", "QZ"));
    Intent toPlayer = clickFirstRow(players, R.id.playerList, 0);
    assertEquals(ColleagueProfileView.class.getName(), toPlayer.getComponent().getClassName());
  }

  @Test
  public void surveyOpensFromItsLinkWithItsStartButton() throws Exception {
    loggedIn();
    String survey = (String) server.state().addQuiz("Lunch options", "Which day for the team lunch?", java.util.List.of("Tuesday", "Friday"),
        java.util.List.of()).get("id");
    // LinkifyWithMangoApps' /mlink/survey/ link: the survey loads (play.json), its how-it-works page and start button show
    SurveyActivity play = open(SurveyActivity.class, intent(SurveyActivity.class, "surveyID", survey, "FROM_LINK", true, "quizFeedID", ""));
    up(play, R.id.question_lyt);
    await(() -> "Lunch options".contentEquals(((TextView) play.findViewById(R.id.txt_quiz_name)).getText()) ? true : null); // once play.json is in
    assertEquals("Lunch options", ((TextView) play.findViewById(R.id.txt_quiz_name)).getText().toString());
    assertEquals(android.view.View.VISIBLE, play.findViewById(R.id.lyt_btn_confirm).getVisibility());
  }

  @Test
  public void anIdeaTheStandInNoLongerHasClosesItsDetails() throws Exception {
    loggedIn();
    // a feed's idea link to an idea since deleted: the details request answers an error, the screen closes
    IdeaDetailView idea = open(IdeaDetailView.class, intent(IdeaDetailView.class, "id", "999", "showHeaderBar", true));
    assertNotNull("still open", await(() -> idea.isFinishing() ? true : null));
  }
}
