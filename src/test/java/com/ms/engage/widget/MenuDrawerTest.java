/*
 * Attaches a MenuDrawer to an activity, opens it by toggling, closes it, and records every state
 * its listener reports. Each move animates, so the main looper is run for a second after each call
 * before the state is read.
 */
package com.ms.engage.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.menudrawer.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MenuDrawerTest {

  @Test
  public void opensAndClosesAndReportsEachState() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    MenuDrawer drawer = MenuDrawer.attach(activity, MenuDrawer.MENU_DRAG_WINDOW, Position.RIGHT);
    drawer.setContentView(new TextView(activity));
    drawer.setMenuView(new TextView(activity));
    List<Integer> states = new ArrayList<>();
    // Only newState is kept, so the list holds the states in the order they were entered.
    drawer.setOnDrawerStateChangeListener((oldState, newState) -> states.add(newState));

    drawer.toggleMenu();
    // One second of looper time lets the opening animation reach its end.
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    assertEquals(MenuDrawer.STATE_OPEN, drawer.getDrawerState());

    drawer.closeMenu();
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
    // Each move reports a transitional state before its final one: opening then open, closing then
    // closed, four in all.
    assertEquals(List.of(MenuDrawer.STATE_OPENING, MenuDrawer.STATE_OPEN, MenuDrawer.STATE_CLOSING, MenuDrawer.STATE_CLOSED), states);
  }
}
