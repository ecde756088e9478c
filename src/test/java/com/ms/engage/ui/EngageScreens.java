package com.ms.engage.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import org.robolectric.RuntimeEnvironment;

/** Opens a library screen with the intent its starter builds, as the host would, after log in. */
public final class EngageScreens {

  private EngageScreens() {}

  /** The starter's intent: extras given as name, value pairs. */
  public static Intent intent(Class<? extends Activity> screen, Object... extras) {
    Intent in = new Intent(RuntimeEnvironment.getApplication(), screen);
    for (int k = 0; k < extras.length; k += 2) {
      String key = (String) extras[k];
      Object v = extras[k + 1];
      if (v instanceof Boolean) in.putExtra(key, (Boolean) v);
      else if (v instanceof Integer) in.putExtra(key, (Integer) v);
      else in.putExtra(key, (String) v);
    }
    return in;
  }

  /** Creates, starts and resumes the screen, then lets the main looper (and the stand-in's answers) run a while. */
  public static <T extends Activity> T open(Class<T> screen, Intent in) throws InterruptedException {
    T a = com.ms.officechat.StartTest.start(screen, in);
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    return a;
  }

  /** The view's top on screen. */
  public static int top(android.view.View v) {
    int[] at = new int[2];
    v.getLocationOnScreen(at);
    return at[1];
  }

  /** The screen is up (not finishing) with its own layout (a view its code looks up is there). */
  public static void up(Activity screen, int viewId) {
    assertFalse(screen.getClass().getSimpleName() + " finished", screen.isFinishing());
    assertNotNull(screen.getClass().getSimpleName() + " lacks its view", screen.findViewById(viewId));
  }
}
