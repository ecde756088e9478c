package com.ms.officechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;
import backend.stub.BackendServer;
import backend.stub.Tls;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;

/**
 * The start: runs the app in Robolectric from the manifest's MAIN/LAUNCHER activity, with the backend
 * stand-in on 127.0.0.1, driven by the steps file named by -Dsteps (one step a line:
 * "type ID TEXT", "click ID [TEXT]" (TEXT: the view's text or a link in it), "back", "idle"; {domain} in a text stands for the stand-in's address,
 * the domain to type at login). After each step it writes the screen as PNG and the
 * visible views (id, class, text) as text under target/start/. Run: see README, "Start".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StartDriver.FrameworkTabHost.class, StartDriver.FrameworkTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {

  /** Robolectric's own TabHost and TabSpec shadows keep the tabs' indicators out of the TabWidget; this one lets the framework's TabHost run, so tabs show in their bar and take clicks. */
  @Implements(TabHost.class)
  public static class FrameworkTabHost extends org.robolectric.shadows.ShadowViewGroup {}

  @Implements(TabHost.TabSpec.class)
  public static class FrameworkTabSpec {}

  /** The activities started so far, the one on top first (as Android's back stack). */
  private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

  @Test
  public void run() throws Exception {
    BackendServer server = new BackendServer();
    server.start(0);
    Tls.trustInThisJvm();
    try {
      drive(server.domainUrl());
    } finally {
      server.stop();
    }
  }

  private void drive(String domain) throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
    main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    stack.push(start(main));
    Activity activity = settle();
    File out = new File("target/start");
    out.mkdirs();
    List<String> steps = Files.readAllLines(new File(System.getProperty("steps", "steps.txt")).toPath());
    int n = 0;
    dump(activity, out, n++, "start");
    for (String step : steps) {
      String[] w = step.trim().replace("{domain}", domain).split("\\s+", 3);
      if (w[0].isEmpty() || w[0].startsWith("#")) continue;
      switch (w[0]) {
        case "type": ((TextView) find(activity, w[1], null)).setText(w.length > 2 ? w[2] : ""); break;
        case "click": click(find(activity, w[1], w.length > 2 ? w[2] : null), w.length > 2 ? w[2] : null); break;
        case "back": activity.onBackPressed(); break;
        case "idle": break;
        default: throw new IllegalArgumentException("unknown step: " + step);
      }
      activity = settle();
      dump(activity, out, n++, step.trim());
    }
  }

  /**
   * Runs the services and follows the activities that the app starts, for up to five seconds
   * (answers from the stand-in arrive on worker threads), and returns the activity on top. A started activity goes
   * over the one on top (paused and stopped); when the top one finishes, the one below comes back to the front (resumed).
   */
  private Activity settle() throws Exception {
    long end = System.currentTimeMillis() + 5000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
      if (service != null && service.getComponent() != null) {
        Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
        Robolectric.buildService(type, service).create().startCommand(0, 1);
        continue;
      }
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (next == null) next = shadowOf(stack.peek().get()).getNextStartedActivity();
      if (next != null && next.getComponent() != null) {
        stack.peek().pause().stop();
        stack.push(start(next));
        end = System.currentTimeMillis() + 5000;
        continue;
      }
      if (stack.peek().get().isFinishing() && stack.size() > 1) {
        stack.pop().pause().stop().destroy();
        while (stack.peek().get().isFinishing() && stack.size() > 1) stack.pop().destroy();
        stack.peek().restart().resume();
        end = System.currentTimeMillis() + 5000;
        continue;
      }
      Thread.sleep(100);
    }
    return stack.peek().get();
  }

  private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(type, intent).setup();
  }

  /**
   * Clicks the view, or the link it shows as text (as a touch on it would), or, for a view that takes no click itself,
   * the list's row or the view around it that does.
   */
  private static void click(View v, String text) {
    if (link(v, text) != null) {
      link(v, text).onClick(v);
      return;
    }
    for (View row = v; !v.isClickable() && row.getParent() instanceof View; row = (View) row.getParent()) {
      if (row != v && row.isClickable()) {
        row.performClick();
        return;
      }
      if (row.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return;
      }
    }
    v.performClick();
  }

  /** The view with that id, or, given a text, the one of the views with that id that shows the text or a link of that text. */
  private static View find(Activity activity, String idName, String text) {
    int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
    View v = id == 0 ? null : text == null ? activity.getWindow().getDecorView().findViewById(id) : find(activity.getWindow().getDecorView(), id, text);
    if (v == null) throw new IllegalArgumentException("no view with id " + idName + " on " + activity.getClass().getName());
    return v;
  }

  private static View find(View v, int id, String text) {
    if (v.getId() == id && v instanceof TextView && (text.contentEquals(((TextView) v).getText()) || link(v, text) != null)) return v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = find(((ViewGroup) v).getChildAt(i), id, text);
      if (found != null) return found;
    }
    return null;
  }

  /** The link (ClickableSpan) in the view's text that shows the text, or null. */
  private static ClickableSpan link(View v, String text) {
    if (text == null || !(v instanceof TextView) || !(((TextView) v).getText() instanceof Spanned)) return null;
    Spanned s = (Spanned) ((TextView) v).getText();
    for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class))
      if (text.contentEquals(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)))) return span;
    return null;
  }

  private static void dump(Activity activity, File dir, int n, String step) throws Exception {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream os = new FileOutputStream(new File(dir, String.format("%02d.png", n)))) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    try (PrintWriter w = new PrintWriter(new File(dir, String.format("%02d.txt", n)))) {
      w.println("# step: " + step + "\n# activity: " + activity.getClass().getName());
      views(root, w, "");
    }
  }

  private static void views(View v, PrintWriter w, String indent) {
    if (v.getVisibility() != View.VISIBLE) return;
    String id = v.getId() > 0 ? safeName(v) : "-";
    w.println(indent + id + " " + v.getClass().getSimpleName() + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), w, indent + "  ");
    }
  }

  private static String safeName(View v) {
    try { return v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return "#" + v.getId(); }
  }
}
