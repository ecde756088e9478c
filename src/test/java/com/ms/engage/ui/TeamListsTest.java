/*
 * Checks that each list of teams opened from a link shows a team that exists only on the stub
 * backend. Each test calls listed, which starts the backend, adds one team of the given kind and
 * opens the list screen with the link's extras. It then polls until visible rows appear and
 * collects their texts, and assertListed checks that the team's name is among them.
 */
package com.ms.engage.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Teams: the lists of groups, departments and projects that LinkifyWithMangoApps opens show the stand-in's teams of that kind. */
@RunWith(RobolectricTestRunner.class)
public class TeamListsTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** Logs Ann in, makes a team of the kind (1 project, 2 group, 3 department) with Bob and her on the stand-in, opens the list as the link does. */
  private static <T extends Activity> List<String> listed(Class<T> screen, String whichTeam, int kind, String name) throws Exception {
    BackendServer server = standIn();
    try {
      annsTeam(server);
      State st = server.state();
      // The team is added while holding the state's lock. Bob's id is passed on its own and Ann's
      // in the list.
      synchronized (st) { st.addTeam(name, kind, st.userByEmail("bob@acme.test").id, List.of(st.userByEmail("ann@acme.test").id)); }
      // The list is opened the same way a link opens it, with FROM_LINK set to true and the
      // whichTeam code.
      T list = open(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("FROM_LINK", true).putExtra("whichTeam", whichTeam));
      assertFalse(list.isFinishing());
      // The lambda returns null while no name row is shown, so await keeps polling until the rows
      // are bound. assertListed also accepts null.
      return await(() -> { List<String> n = names(list.getWindow().getDecorView(), new ArrayList<>()); return n.isEmpty() ? null : n; });
    } finally {
      // The backend is stopped in finally, so a failed assertion does not leave it running.
      server.stop();
    }
  }

  private static List<String> names(View v, List<String> out) {
    // Only rows that are shown count. Texts are trimmed so that the exact match in assertListed is
    // not upset by padding.
    if (v.getId() == R.id.name_txt && v.isShown()) out.add(((TextView) v).getText().toString().trim());
    // The tree is walked depth-first, so names come out in view order.
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) names(((ViewGroup) v).getChildAt(i), out);
    return out;
  }

  private static void assertListed(List<String> names, String name) {
    // If the check fails, the message prints the names that were found, or null.
    assertTrue(String.valueOf(names), names != null && names.contains(name));
  }

  @Test
  public void theGroupsListShowsTheStandInsGroup() throws Exception {
    // For example, kind 2 with the code GRP adds Design crew, and the groups screen must list it.
    assertListed(listed(GroupListViewKt.class, "GRP", 2, "Design crew"), "Design crew");
  }

  @Test
  public void theDepartmentsListShowsTheStandInsDepartment() throws Exception {
    assertListed(listed(DepartmentListViewKt.class, "DEP", 3, "Finance"), "Finance");
  }

  @Test
  public void theProjectsListShowsTheStandInsProject() throws Exception {
    assertListed(listed(ProjectListViewKt.class, "PRJ", 1, "Launch plan"), "Launch plan");
  }
}
