/*
 * Checks TimeUtility's conversions in both directions, from an hour and minute to 12-hour text and
 * from 12-hour text to 24-hour text.
 */
package com.ms.engage.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeUtilityTest {

  @Test
  public void timesConvertBetweenTwelveAndTwentyFourHourForms() {
    // event and reminder pickers show 12-hour times and send 24-hour ones
    assertEquals("09:05 AM", TimeUtility.formatIn12HrTime(9, 5));
    // Hour 13 becomes 01 PM, zero-padded like the 09 above.
    assertEquals("01:00 PM", TimeUtility.formatIn12HrTime(13, 0));
    assertEquals("15:15", TimeUtility.formatIn24HrTime("03:15 PM"));
    // 12:30 PM stays 12:30, so the noon hour gains no 12, unlike 03:15 PM, which becomes 15:15.
    assertEquals("12:30", TimeUtility.formatIn24HrTime("12:30 PM"));
  }
}
