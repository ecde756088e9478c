/*
 * Runs the trackers list, a tracker's web page, the library and the submissions screen against a
 * server from standIn. Each test puts its data in server.state() first, then opens a screen with
 * an explicit Intent, either as from a link (FROM_LINK true) or for a team through projectId. Taps
 * on rows and popup menus are followed through the Intent the screen starts next, which the test
 * then opens in turn. Results that depend on an answer from the server are polled with await.
 * Every test stops its server in finally, and stopRunning runs after each test.
 */
package com.ms.engage.ui.trackers;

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

import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import com.ms.engage.ui.library.LibraryActivity;
import com.ms.engage.ui.library.TrackerSubmissionScreen;
import java.util.Map;
import static com.ms.officechat.StartTest.await;
import static org.junit.Assert.assertNotNull;
import static com.ms.engage.ui.learns.LearnHomeTest.row;
import static com.ms.officechat.ui.OCNewHomeScreenTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Trackers and the library: the stand-in's trackers listed from a link and from the team menu, a tracker opened; a library's items. */
@RunWith(RobolectricTestRunner.class)
public class TrackersLibraryTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /**
   * Builds an explicit Intent for the screen class on the test application, with no extras, so
   * callers add only the extras a case needs.
   */
  private static Intent to(Class<?> screen) {
    return new Intent(RuntimeEnvironment.getApplication(), screen);
  }

  @Test
  public void anIntentWithoutExtrasClosesTheTrackersWithoutACrash() throws Exception {
    BackendServer server = standIn();
    try {
      // The team id that annsTeam returns is not used, since this case is about an Intent that
      // carries no extras at all.
      annsTeam(server);
      // readIntent finds no extras and goes back, as every team screen does
      org.junit.Assert.assertTrue(open(TrackersListView.class, to(TrackersListView.class)).isFinishing());
    } finally {
      server.stop();
    }
  }

  @Test
  public void trackersOpenFromALinkAndFromTheTeamMenu() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      // as LinkifyWithMangoApps opens /user/v2/trackers, and as the team menu opens the team's trackers
      assertUp(open(TrackersListView.class, to(TrackersListView.class).putExtra("FROM_LINK", true)), R.id.fragment_container);
      // The tracker is added with the team's id, which places it in that team's list rather than
      // the general one.
      server.state().addTracker("Team audits", team);
      // projectName is passed empty; projectId alone names the team.
      TrackersListView teams = open(TrackersListView.class, to(TrackersListView.class).putExtra("projectId", team).putExtra("projectName", ""));
      assertUp(teams, R.id.options_list_id);
      row(teams, R.id.trackerName, "Team audits"); // listed by the team's own request
    } finally {
      server.stop();
    }
  }

  @Test
  public void trackersListTheStandInsTrackersAndARowOpensItsTracker() throws Exception {
    BackendServer server = standIn();
    try {
      server.state().addTracker("Site inspections", "");
      logIn(server);
      TrackersListView trackers = open(TrackersListView.class, to(TrackersListView.class).putExtra("FROM_LINK", true));
      // A tap on the row starts the details screen instead of showing it in place, so the shadow's
      // next started Intent is read below.
      row(trackers, R.id.trackerName, "Site inspections").performClick();

      Intent toTracker = shadowOf(trackers).getNextStartedActivity();
      assertEquals(TrackerDetailsWebView.class.getName(), toTracker.getComponent().getClassName());
      // The expected url is the base URL, then /mobile/v2/trackers/, then the key of the first
      // tracker in state; for a key k that is baseUrl/mobile/v2/trackers/k, and it holds because
      // this test adds only one tracker.
      assertEquals(server.state().baseUrl() + "/mobile/v2/trackers/" + server.state().trackers.keySet().iterator().next(), toTracker.getStringExtra("url"));
      TrackerDetailsWebView page = open(TrackerDetailsWebView.class, toTracker);
      assertUp(page, R.id.webview);
      // the page its web view loads, with the cookies it holds for it, is the tracker's
      String loaded = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
      java.net.URLConnection get = new java.net.URL(loaded).openConnection();
      // The Cookie header carries what CookieManager holds for that URL, so the fetch is made with
      // the same cookies the web view has.
      get.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(loaded));
      // The whole body is read as UTF-8 and must contain the tracker's name as an h1 heading.
      org.junit.Assert.assertTrue(new String(get.getInputStream().readAllBytes(), "UTF-8").contains("<h1>Site inspections</h1>"));
    } finally {
      server.stop();
    }
  }

  @Test
  public void libraryListsACategorysItemsAndATrackersItemOpensMySubmissions() throws Exception {
    BackendServer server = standIn();
    try {
      Map<String, Object> tracker = server.state().addTracker("Site inspections", "");
      // A single submission is added, so the submissions screen below must show index 1.
      server.state().addSubmission(tracker);
      server.state().addLibrary("Handbook", "Policies", "Leave policy", tracker);
      logIn(server);
      // as LinkifyWithMangoApps opens /user/libraries (the only test to open it: its list fragments are app-wide singletons)
      LibraryActivity library = open(LibraryActivity.class, to(LibraryActivity.class).putExtra("FROM_LINK", true));
      // Each level is entered by clicking the row's itemContainer rather than its title text,
      // first Handbook and then Policies, under which both Leave policy and the tracker are
      // listed.
      row(library, R.id.title, "Handbook").findViewById(R.id.itemContainer).performClick();
      row(library, R.id.title, "Policies").findViewById(R.id.itemContainer).performClick();
      row(library, R.id.title, "Leave policy");
      // The rightIcon opens the item's menu, which is read below as the latest popup window of the
      // application.
      row(library, R.id.title, "Site inspections").findViewById(R.id.rightIcon).performClick();

      ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(); // the item's menu
      // Entries are matched by their viewUrSubmissions id rather than by position, so the click
      // does not depend on the menu's order.
      for (int i = 0; i < menu.getAdapter().getCount(); i++)
        if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.viewUrSubmissions) menu.performItemClick(null, i, i);
      Intent toSubmissions = shadowOf(library).getNextStartedActivity();
      // The submissions screen receives the tracker's id as link_id, which ties the screen to that
      // tracker.
      assertEquals(tracker.get("id"), toSubmissions.getStringExtra("link_id"));
      TrackerSubmissionScreen submissions = open(TrackerSubmissionScreen.class, toSubmissions);
      // An index text of 1 means the first submission is shown; contentEquals compares the
      // CharSequence without converting it to a String.
      assertNotNull("no submission shown", await(() -> "1".contentEquals(((TextView) submissions.findViewById(R.id.index)).getText()) ? true : null));
    } finally {
      server.stop();
    }
  }

  @Test
  public void mySubmissionsOpenOnTheFirstOfTheSubmissionsAlreadyHeld() throws Exception {
    BackendServer server = standIn();
    try {
      Map<String, Object> tracker = server.state().addTracker("Site inspections", "");
      logIn(server);
      // the submissions are held already (MySubmissionDetailFragment.setList with isFromReq false and no selection)
      com.ms.engage.Cache.Cache.allMySubmission.add(new com.ms.engage.model.TrackerSubmission("1", 0L,
          server.state().baseUrl() + "/user/v2/tracker/data?id=" + tracker.get("id")));
      TrackerSubmissionScreen submissions = open(TrackerSubmissionScreen.class, to(TrackerSubmissionScreen.class).putExtra("link_id", (String) tracker.get("id")));
      // No await is needed here, because the submission is already held in the cache and so is
      // shown as soon as the screen opens.
      assertEquals("1", ((TextView) submissions.findViewById(R.id.index)).getText().toString());
    } finally {
      // Clearing the static list keeps this entry out of later tests that run in the same JVM.
      com.ms.engage.Cache.Cache.allMySubmission.clear();
      server.stop();
    }
  }

  @Test
  public void aTrackerOpenedFromALinkFetchesItsDetailsAndOffersToWatchIt() throws Exception {
    BackendServer server = standIn();
    try {
      String id = (String) server.state().addTracker("Site inspections", "").get("id");
      logIn(server);
      // as LinkifyWithMangoApps opens a tracker's /user/v2/tracker/data link; the tracker is not cached
      TrackerDetailsWebView tracker = open(TrackerDetailsWebView.class, to(TrackerDetailsWebView.class).putExtra("FROM_LINK", true)
          .putExtra("url", server.state().baseUrl() + "/mobile/v2/tracker/data?id=" + id).putExtra("trackerId", id).putExtra("trackerEntryId", ""));
      // The details count as fetched once masterTracker holds an entry under the tracker's id,
      // which is polled because it comes in an answer from the server.
      assertNotNull("the tracker's details did not come", await(() -> com.ms.engage.Cache.Cache.masterTracker.get(id)));
      // The overflow button is found through its tag, which is the more_action drawable id.
      tracker.getWindow().getDecorView().findViewWithTag(R.drawable.more_action).performClick();
      ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_option_list);
      assertEquals(2, menu.getAdapter().getCount()); // Get link and, the tracker being known, Watch
      // The adapter holds string resource ids as Integers, so item 1 is compared with the resource
      // id of Watch rather than with any shown text.
      assertEquals(R.string.str_watch, (int) (Integer) menu.getAdapter().getItem(1));
    } finally {
      server.stop();
    }
  }
}
