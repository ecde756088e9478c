package com.ms.engage.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.leave;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.R;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Teams: a team's details (121) give it its module tabs. */
@RunWith(RobolectricTestRunner.class)
public class TeamDetailsTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** The shown text view under v (of the id, if not 0) that holds text (null if none). */
  private static TextView find(View v, String text, int id) {
    if (v instanceof TextView && v.isShown() && (id == 0 || v.getId() == id) && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        TextView t = find(((ViewGroup) v).getChildAt(i), text, id);
        if (t != null) return t;
      }
    return null;
  }

  /** The rows of the team menus (options_list_id) under v. */
  private static List<Object> menuRows(View v, List<Object> out) {
    if (v.getId() == R.id.options_list_id && ((ListView) v).getAdapter() != null)
      for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) out.add(((ListView) v).getAdapter().getItem(i));
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) menuRows(((ViewGroup) v).getChildAt(i), out);
    return out;
  }

  @Test
  public void aGroupOpenedFromTheGroupsListShowsItsTabsAndModules() throws Exception {
    BackendServer server = standIn();
    try {
      annsTeam(server);
      AppManager.isMangoGroups = true; // the fresh app's module switch (a sign-out earlier in this JVM turned it off)
      State st = server.state();
      synchronized (st) { st.addTeam("Design crew", 2, st.userByEmail("bob@acme.test").id, List.of(st.userByEmail("ann@acme.test").id)); }
      GroupListViewKt list = open(GroupListViewKt.class, new Intent(RuntimeEnvironment.getApplication(), GroupListViewKt.class)
          .putExtra("FROM_LINK", true).putExtra("whichTeam", "GRP"));
      TextView row = await(() -> find(list.getWindow().getDecorView(), "Design crew", R.id.name_txt));
      ((View) row.getParent()).findViewById(R.id.project_main_layout).performClick(); // the row's click target
      Intent started = shadowOf(list).getNextStartedActivity();
      ProjectDetailsView team = open(ProjectDetailsView.class, started);
      // the first-run tip over the team menu button (shown after its delay): dismissed, the screen asks for the team's details
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
      TextView gotIt = find(team.getWindow().getDecorView(), team.getString(R.string.showcase_dismiss_text), 0);
      if (gotIt != null) gotIt.performClick();
      String tab = await(() -> team.tabHost == null ? null : team.tabHost.getCurrentTabTag());
      assertEquals(team.getString(R.string.project_action_summary), tab);
      assertEquals(View.VISIBLE, team.findViewById(android.R.id.tabhost).getVisibility());
      // the team menu lists the modules the team's details turn on (Members among them)
      team.headerBar.getActionBtnTextByTag(R.drawable.main_menu_logo).performClick();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu slides open
      List<Object> rows = menuRows(team.getWindow().getDecorView(), new ArrayList<>());
      assertTrue(String.valueOf(rows), rows.contains(team.getString(R.string.project_action_members)));
    } finally {
      server.stop();
    }
  }

  /** The team's page as its chat opens it (openConversationDetails), the first-run tip dismissed, once its module's tab is up. */
  private static ProjectDetailsView teamPage(String id) throws Exception {
    AppManager.isMangoGroups = true; // the fresh app's module switches (a sign-out earlier in this JVM turned them off)
    AppManager.isMangoChat = true;
    ProjectDetailsView team = open(ProjectDetailsView.class, new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsView.class)
        .putExtra("projectId", id).putExtra("fromChat", true).putExtra("isAdhoc", false));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    TextView gotIt = find(team.getWindow().getDecorView(), team.getString(R.string.showcase_dismiss_text), 0);
    if (gotIt != null) gotIt.performClick();
    await(() -> team.tabHost == null ? null : team.tabHost.getCurrentTabTag());
    return team;
  }

  @Test
  public void theTeamPageShowsItsComposeButtonAndATapOnItOpensTheComposeChoices() throws Exception {
    BackendServer server = standIn();
    try {
      ProjectDetailsView team = teamPage(annsTeam(server));
      TextView compose = await(() -> team.<TextView>findViewById(R.id.compose_btn).getWidth() > 0 ? team.findViewById(R.id.compose_btn) : null);
      assertTrue("no compose button on screen", compose != null && compose.isShown() && compose.getHeight() > 0);
      assertEquals(team.getString(R.string.far_fa_plus_circle), compose.getText().toString());
      // a finger's tap at its middle, as the window hands it on: it reaches the button over the tab's screen
      int[] at = new int[2];
      compose.getLocationInWindow(at);
      float x = at[0] + compose.getWidth() / 2f, y = at[1] + compose.getHeight() / 2f;
      View root = team.getWindow().getDecorView();
      root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
      root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
      assertTrue("no compose choices", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    } finally {
      server.stop();
    }
  }

  @Test
  public void aTeamThatLandsOnItsChatOpensOnIt() throws Exception {
    BackendServer server = standIn();
    try {
      String id = annsTeam(server);
      State st = server.state();
      // its admin has the team land on its wall, the second of its modules (Summary, Wall, Chat...)
      synchronized (st) { st.teamLandingPages.put(id, "wall"); }
      ProjectDetailsView wall = teamPage(id);
      assertEquals(wall.getString(Constants.PROJECT_ACTIONS_WALL), wall.tabHost.getCurrentTabTag());
      leave(wall);
      // then turns its wall off: the page keeps the landing module's place (Cache.buildProjectActionList), now the chat's
      synchronized (st) { st.teamModulesOff.put(id, Set.of("wall")); }
      ProjectDetailsView team = teamPage(id);
      assertEquals(team.getString(Constants.PROJECT_ACTIONS_CHAT), team.tabHost.getCurrentTabTag());
      assertFalse("the team page closed", team.isFinishing());
      // the chat tab lifts the compose button 25dp through its RelativeLayout's LayoutParams
      assertEquals(UiUtility.dpToPx(team, 25), ((RelativeLayout.LayoutParams) team.findViewById(R.id.compose_btn).getLayoutParams()).bottomMargin);
    } finally {
      server.stop();
    }
  }
}
