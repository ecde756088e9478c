package com.ms.engage.ui.todos;

import static com.ms.officechat.StartTest.await;
import static com.ms.officechat.StartTest.stopRunning;
import static com.ms.officechat.ui.SignedIn.annsTeam;
import static com.ms.officechat.ui.SignedIn.open;
import static com.ms.officechat.ui.SignedIn.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.State;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.ui.ToDoDetailsActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** To-dos: the to-do list that a /user/todos link opens (LinkifyWithMangoApps), its rows and a to-do's details. */
@RunWith(RobolectricTestRunner.class)
public class ToDosTest {

  @After
  public void stopService() {
    stopRunning();
  }

  /** Logs Ann in, gives her the to-dos named on the stand-in and opens her to-do list as the link does. */
  private static ToDoListActivity annsToDos(BackendServer server, String... titles) throws Exception {
    // annsTeam runs first so the user looked up by email exists before to-dos are added for that
    // user.
    annsTeam(server);
    State st = server.state();
    // Titles are added in argument order while holding the state's monitor; the list checks expect
    // the same order on screen.
    synchronized (st) { for (String t : titles) st.addToDo(st.userByEmail("ann@acme.test").id, t, 0); }
    return open(ToDoListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ToDoListActivity.class).putExtra("FROM_LINK", true));
  }

  /** The to-do rows the pending tab shows (their title views). */
  private static List<TextView> rows(ToDoListActivity screen) {
    List<TextView> out = new ArrayList<>();
    // The search starts at the activity window's decor view, so views in a dialog's separate
    // window are not collected.
    find(screen.getWindow().getDecorView(), R.id.todo_txt_item, out);
    return out;
  }

  private static void find(View v, int id, List<TextView> out) {
    // A view counts only if isShown is true, meaning it and all its ancestors are visible and
    // attached, and its text is not empty. This leaves out hidden rows and blank views that share
    // the id.
    if (v.getId() == id && v.isShown() && ((TextView) v).getText().length() > 0) out.add((TextView) v);
    // Every child is searched, so matches are collected in depth-first view order.
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, out);
  }

  /** The row a title sits in (the view BaseTodoFragment.onClick takes). */
  private static View row(TextView title) {
    View v = title;
    while (v.getId() != R.id.todo_list_item_id) v = (View) v.getParent();
    return v;
  }

  /** Presses a view the way a finger does (down, then up). */
  private static void tap(View v) {
    // Dispatching touch events runs any OnTouchListener on the view, which a bare performClick
    // skips. The up event comes 10 ms after the down at the same point.
    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
  }

  private static List<String> titles(ToDoListActivity screen) {
    List<String> out = new ArrayList<>();
    for (TextView t : rows(screen)) out.add(t.getText().toString());
    // An empty result becomes null, so await keeps polling until rows appear, and a null also
    // tells a test that every row has gone.
    return out.isEmpty() ? null : out;
  }

  @Test
  public void theListShowsTheStandInsToDos() throws Exception {
    BackendServer server = standIn();
    try {
      ToDoListActivity screen = annsToDos(server, "Water the plants", "Call the printer");
      assertFalse(screen.isFinishing());
      // The seeding order in annsToDos is the expected display order.
      assertEquals(List.of("Water the plants", "Call the printer"), await(() -> titles(screen)));
    } finally {
      server.stop();
    }
  }

  @Test
  public void aToDoAddedFromTheComposeButtonIsSentAndListed() throws Exception {
    BackendServer server = standIn();
    try {
      ToDoListActivity screen = annsToDos(server);
      // Waits until the loading spinner is no longer shown before the compose button is tapped.
      await(() -> screen.findViewById(R.id.progressLarge).isShown() ? null : screen);
      tap(screen.findViewById(R.id.compose_btn));
      // the compose dialog's "Add a to-do" row, then the add dialog it opens
      List<TextView> options = await(() -> {
        List<TextView> o = new ArrayList<>();
        // The compose options live in the latest dialog's own window, so the search starts from
        // that window's decor view.
        if (ShadowDialog.getLatestDialog() != null) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.compose_title, o);
        return o.isEmpty() ? null : o;
      });
      // The options share the compose_title id, so the add option is picked by its add_a_todo
      // text.
      for (TextView o : options) if (o.getText().toString().equals(screen.getString(R.string.add_a_todo))) o.performClick();
      // The add dialog is taken to be the latest dialog once that dialog holds the editText field.
      Dialog add = await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.editText) != null ? ShadowDialog.getLatestDialog() : null);
      ((TextView) add.findViewById(R.id.editText)).setText("Buy stamps");
      add.findViewById(R.id.add).performClick();
      State st = server.state();
      // Polls the server's to-do list under its monitor until the add request has been handled.
      // The list starts empty in this test, so index 0 is the new to-do.
      State.ToDo made = await(() -> { synchronized (st) { return st.todos.isEmpty() ? null : st.todos.get(0); } });
      assertEquals("Buy stamps", made.title);
      assertEquals(List.of("Buy stamps"), await(() -> titles(screen)));
      // The row's title view carries the to-do's id as its tag, and it must equal the id the
      // server assigned.
      assertEquals(made.id, row(rows(screen).get(0)).findViewById(R.id.todo_txt_item).getTag());
    } finally {
      server.stop();
    }
  }

  @Test
  public void tickingAToDoCompletesItOnTheStandIn() throws Exception {
    BackendServer server = standIn();
    try {
      ToDoListActivity screen = annsToDos(server, "Renew the badge");
      TextView title = await(() -> rows(screen).isEmpty() ? null : rows(screen).get(0));
      ((CheckBox) row(title).findViewById(R.id.todo_item)).performClick();
      State st = server.state();
      assertTrue(await(() -> { synchronized (st) { return st.todos.get(0).completed ? true : null; } }));
      assertEquals("gone", await(() -> titles(screen) == null ? "gone" : null));
    } finally {
      server.stop();
    }
  }

  @Test
  public void aToDoRowOpensItsDetails() throws Exception {
    BackendServer server = standIn();
    try {
      ToDoListActivity screen = annsToDos(server, "Book the meeting room");
      TextView title = await(() -> rows(screen).isEmpty() ? null : rows(screen).get(0));
      row(title).performClick();
      Intent details = shadowOf(screen).getNextStartedActivity();
      assertEquals(ToDoDetailsActivity.class.getName(), details.getComponent().getClassName());
      ToDoDetailsActivity todo = open(ToDoDetailsActivity.class, details);
      assertFalse(todo.isFinishing());
      assertEquals("Book the meeting room", ((TextView) todo.findViewById(R.id.todo_txt_item)).getText().toString());
      // A seeded to-do shows General as its priority in the details screen.
      assertEquals("General", ((TextView) todo.findViewById(R.id.priority_value)).getText().toString());
    } finally {
      server.stop();
    }
  }

  @Test
  public void aTitleTypedBackToWhatItWasIsTheOneSaved() throws Exception {
    BackendServer server = standIn();
    try {
      ToDoListActivity screen = annsToDos(server, "Book the meeting room");
      TextView title = await(() -> rows(screen).isEmpty() ? null : rows(screen).get(0));
      row(title).performClick();
      Intent details = shadowOf(screen).getNextStartedActivity();
      ToDoDetailsActivity todo = open(ToDoDetailsActivity.class, details);
      TextView field = todo.findViewById(R.id.todo_txt_item);
      // Editing the text away and back leaves it equal to the start, and saving must keep that
      // title.
      field.setText("Book the meeting room now");
      field.setText("Book the meeting room");
      // The save control is found by its tag, the tick drawable's resource id.
      todo.getWindow().getDecorView().findViewWithTag(R.drawable.tick).performClick();
      assertTrue(todo.isFinishing());
      assertEquals("Book the meeting room", ((ToDoItem) ToDosCache.masterToDos.get(details.getStringExtra("todo_id"))).title);
    } finally {
      server.stop();
    }
  }

  @Test
  public void aFailedTickWithoutErrorTextKeepsTheListUp() throws Exception {
    BackendServer server = standIn();
    try {
      ToDoListActivity screen = annsToDos(server, "Renew the badge");
      await(() -> rows(screen).isEmpty() ? null : rows(screen).get(0));
      // a failed mark-complete (164) whose error code 1003 drops the text: handleUI gets a null text
      screen.handleUI(android.os.Message.obtain(null, 1, 164, 4, null));
      assertFalse(screen.isFinishing());
      // titles is read once without await, since nothing is expected to change.
      assertEquals(List.of("Renew the badge"), titles(screen));
    } finally {
      server.stop();
    }
  }
}
