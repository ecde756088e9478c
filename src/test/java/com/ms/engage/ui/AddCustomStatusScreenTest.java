package com.ms.engage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomStatusModel;
import com.ms.officechat.R;
import com.ms.officechat.ui.OCAddCustomStatusScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Custom status: a new status typed on the add screen goes back to the status list. */
@RunWith(RobolectricTestRunner.class)
public class AddCustomStatusScreenTest {

  @org.junit.After
  public void stopService() {
    com.ms.officechat.StartTest.stopRunning(); // ends the screens and clears the statuses it left in Cache
  }

  /** Opens the add screen as the status list's "new status" row does, types the text and saves. */
  private static Activity save(String text) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), OCAddCustomStatusScreen.class)
        .putExtra("from", "customstatus");
    Activity screen = com.ms.officechat.StartTest.start(OCAddCustomStatusScreen.class, intent);
    ((EditText) screen.findViewById(R.id.add_status_view)).setText(text);
    screen.findViewById(R.id.action_btn).performClick();
    return screen;
  }

  @Test
  public void aNewStatusIsReturnedToTheList() {
    Cache.customStatusOptions.clear();
    Activity screen = save("  Lunch break ");
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertEquals("Lunch break", shadowOf(screen).getResultIntent().getStringExtra("CUSTOM_STATUS"));
  }

  @Test
  public void builtInAndExistingStatusesAreRefused() {
    Cache.customStatusOptions.clear();
    Cache.customStatusOptions.add(new CustomStatusModel("Lunch break"));
    assertNull(shadowOf(save("ONLINE")).getResultIntent());
    assertNull(shadowOf(save("Lunch break")).getResultIntent());
  }
}
