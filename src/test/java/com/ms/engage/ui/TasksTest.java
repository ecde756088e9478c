/*
 * Reaches a team's task list the way a user does, through the team's members screen and its Tasks
 * menu row. It then seeds, opens, adds and sends tasks against a BackendServer from standIn and
 * checks what the server stores and what the list shows. teamTasks returns the controller so tests
 * can pause and resume the list, and rows gathers the task titles on screen by walking the view
 * tree. Most tests stop their own server in a finally block, and one test runs with no server at
 * all.
 */
package com.ms.engage.ui;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import org.robolectric.util.ReflectionHelpers;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** Tasks and to-dos: the team menu's Tasks row opens the team's task list. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** Opens the team (as a team link does) and its members screen, taps the team menu's Tasks row, opens what that starts and waits for its first list. */
  static ActivityController<TaskListNewScreen> teamTasks(String team) throws Exception {
    // The team details screen is opened first, as a team link does, before the members screen that
    // carries the menu.
    open(ProjectDetailsView.class, new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsView.class)
        .putExtra("projectId", team).putExtra("FROM_LINK", true));
    ProjectMembersScreen members = open(ProjectMembersScreen.class, new Intent(RuntimeEnvironment.getApplication(), ProjectMembersScreen.class)
        .putExtra("projectId", team).putExtra("FROM_LINK", false).putExtra("showHeader", true));
    // The Tasks row lives in the navigation drawer's options list.
    ListView menu = members.findViewById(R.id.nav_view).findViewById(R.id.options_list_id);
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      View v = menu.getAdapter().getView(i, null, menu);
      // A row matches when its tag equals the Tasks string, ignoring case; every matching row is
      // clicked.
      if (v.getTag() != null && v.getTag().toString().equalsIgnoreCase(members.getString(R.string.str_tasks))) menu.performItemClick(v, i, i);
    }
    Intent next; // the screen may have started others before (an implicit intent has no component)
    do next = shadowOf(members).getNextStartedActivity();
    while (next != null && (next.getComponent() == null || !TaskListNewScreen.class.getName().equals(next.getComponent().getClassName())));
    assertNotNull("the Tasks row opened no task list", next);
    // The list is built from the captured intent so it gets the extras the menu set.
    ActivityController<TaskListNewScreen> screen = Robolectric.buildActivity(TaskListNewScreen.class, next).setup();
    // The first list counts as loaded once the progress loader is gone or hidden.
    await(() -> { View loading = screen.get().findViewById(R.id.progressloader); return loading != null && !loading.isShown() ? screen : null; });
    return screen;
  }

  /** The titles of the task rows the screen shows. */
  static List<String> rows(TaskListNewScreen screen) {
    List<String> out = new ArrayList<>();
    collect(screen.getWindow().getDecorView(), out);
    return out;
  }

  private static void collect(View v, List<String> out) {
    // Only shown title views are counted, so hidden or recycled rows do not add titles.
    if (v.getId() == R.id.task_title && v.isShown()) out.add(((TextView) v).getText().toString().trim());
    // Recurses depth first, so the titles come out in view-tree order.
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
  }

  @Test
  public void theTeamMenusTasksRowListsTheTeamsTasks() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      State st = server.state();
      // The task is added for the signed-in user before the list opens, so the first load already
      // holds it.
      synchronized (st) { st.addTask(team, st.userByEmail("ann@acme.test").id, "Plan the launch"); }
      TaskListNewScreen screen = teamTasks(team).get();
      assertFalse(screen.isFinishing());
      // Retries until at least one row shows, then expects exactly this one title.
      assertEquals(List.of("Plan the launch"), await(() -> rows(screen).isEmpty() ? null : rows(screen)));
    } finally {
      server.stop();
    }
  }

  @Test
  public void aTaskRowOpensItsDetails() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      State st = server.state();
      synchronized (st) { st.addTask(team, st.userByEmail("ann@acme.test").id, "Book the venue"); }
      TaskListNewScreen screen = teamTasks(team).get();
      // Waits for a laid-out row, because clicking needs a child view.
      RecyclerView list = await(() -> { RecyclerView l = screen.findViewById(R.id.taskListView); return l != null && l.getChildCount() > 0 ? l : null; });
      list.getChildAt(0).performClick();
      Intent details = shadowOf(screen).getNextStartedActivity();
      assertEquals(AdvancedTaskDetails.class.getName(), details.getComponent().getClassName());
      AdvancedTaskDetails task = open(AdvancedTaskDetails.class, details);
      assertFalse(task.isFinishing());
      assertEquals("Book the venue", ((TextView) task.findViewById(R.id.mt_task_title)).getText().toString().trim());
    } finally {
      server.stop();
    }
  }

  @Test
  public void aTaskAddedForTheTeamIsSentAndListed() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      ActivityController<TaskListNewScreen> list = teamTasks(team);
      // the intent TaskListNewScreen.onClick builds for its add action
      Intent add = new Intent(list.get(), AdvancedTaskDetails.class).putExtra("createTaskForProjectID", team);
      // The list is paused as it would be behind the form, and resumed later to trigger a reload.
      list.pause();
      AdvancedTaskDetails form = open(AdvancedTaskDetails.class, add);
      ((TextView) form.findViewById(R.id.mt_task_title)).setText("Order the banners");
      form.findViewById(R.id.action_btn).performClick();
      State st = server.state();
      // Takes the first stored task once the form's request has arrived.
      State.Task sent = await(() -> { synchronized (st) { return st.tasks.isEmpty() ? null : st.tasks.get(0); } });
      assertEquals("Order the banners", sent.name);
      assertEquals(team, sent.convId);
      // The form finishes only after the send completes, so this waits for that.
      await(() -> form.isFinishing() ? form : null);
      assertTrue(form.isFinishing());
      // Resuming the list should reload it with the new task.
      list.resume();
      TaskListNewScreen screen = list.get();
      assertEquals(List.of("Order the banners"), await(() -> rows(screen).isEmpty() ? null : rows(screen)));
    } finally {
      server.stop();
    }
  }

  /** Send pressed after the first picked file uploaded and the second failed: the task goes out with the uploaded one. */
  @Test
  public void aTaskWithAnUploadedThenAFailedFileIsSent() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      ActivityController<TaskListNewScreen> list = teamTasks(team);
      list.pause();
      AdvancedTaskDetails form = open(AdvancedTaskDetails.class, new Intent(list.get(), AdvancedTaskDetails.class).putExtra("createTaskForProjectID", team));
      ((TextView) form.findViewById(R.id.mt_task_title)).setText("Print the flyers");
      // what picking two files leaves on the form: the queued upload model and the task's attachments, here final
      AdvancedTask task = ReflectionHelpers.getField(form, "advancedTask");
      // Only the uploaded attachment has a server id, "501"; the failed one has an empty id.
      Attachment uploaded = new Attachment("501", "", "", "a.png", 1, "/sdcard/a.png", 0L), failed = new Attachment("", "", "", "b.png", 1, "/sdcard/b.png", 0L);
      uploaded.status = Attachment.UPLOAD_SUCCESS;
      failed.status = Attachment.UPLOAD_FAILURE;
      task.attachments.add(uploaded);
      task.attachments.add(failed);
      // The upload model wraps the same task, and queuing it mirrors what a file pick leaves
      // behind.
      MAUploadModel model = new MAUploadModel(task, new ArrayList<>(), task.id, "Task", "");
      MAUploadModelQManager.getInstance().addModelToQueue(model);
      // The form is given the queued model, so Send sees uploads as already done.
      ReflectionHelpers.setField(form, "uploadModel", model);
      // A non-empty capturedItems list makes the form act as if files were picked.
      ReflectionHelpers.<ArrayList<CustomGalleryItem>>getField(form, "capturedItems").add(new CustomGalleryItem());
      form.findViewById(R.id.action_btn).performClick();
      State st = server.state();
      State.Task sent = await(() -> { synchronized (st) { return st.tasks.isEmpty() ? null : st.tasks.get(0); } });
      assertNotNull("the task was not sent", sent);
      assertEquals("Print the flyers", sent.name);
    } finally {
      server.stop();
    }
  }

  /** After a sign-out in the same process (Cache.clear turns the modules off) the header has no sort action: an empty list still shows. */
  @Test
  public void anEmptyTeamListOpensWithoutTheSortAction() throws Exception {
    BackendServer server = standIn();
    try {
      String team = annsTeam(server);
      // Turns the tasks module off, as a sign-out in the same process does.
      com.ms.engage.Cache.AppManager.isMangoTasks = false;
      TaskListNewScreen screen = teamTasks(team).get();
      assertFalse(screen.isFinishing());
      assertTrue(rows(screen).isEmpty());
      // With no tasks, the empty label has to show even without the sort action.
      assertTrue(screen.findViewById(R.id.tasks_empty_label).isShown());
    } finally {
      server.stop();
    }
  }

  /** Opened while the push service is down (a notification after the process ended): no layout is set, and the screen must not crash. */
  @Test
  public void aTaskListOpenedWithoutThePushServiceDoesNotCrash() throws Exception {
    java.lang.reflect.Field service = com.ms.engage.communication.PushService.class.getDeclaredField("_instance");
    service.setAccessible(true);
    // Setting the static _instance field to null leaves the push service unavailable.
    service.set(null, null);
    ActivityController<TaskListNewScreen> screen = Robolectric.buildActivity(TaskListNewScreen.class,
        new Intent(RuntimeEnvironment.getApplication(), TaskListNewScreen.class).putExtra("from_side_navigation", true)).setup();
    // Passing means setup and close both complete without throwing.
    screen.close();
  }
}
