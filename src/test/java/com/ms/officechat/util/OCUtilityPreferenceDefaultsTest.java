/*
 * Checks that loading credentials from an emptied preference file sets the Engage session fields
 * to their defaults: push port 8089, "U" for team and private chat, any-domain team creation, GIFs
 * on and auto-destruct off.
 */
package com.ms.officechat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ms.engage.Engage;
import com.ms.engage.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OCUtilityPreferenceDefaultsTest {

  @Test
  public void freshPreferencesGiveTheDefaultSessionSettings() {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
    // Clearing removes values that earlier code in the same process may have stored, and commit
    // writes synchronously, so loadCredentials reads an empty file.
    prefs.edit().clear().commit();

    OCUtility.loadCredentials(prefs, context);

    assertEquals(8089, Engage.pushPort);
    assertEquals("U", Engage.teamChatSettings);
    assertEquals("U", Engage.privateChatSettings);
    assertEquals(Constants.ANY_DOMAIN_USER, Engage.teamCreationSettings);
    assertTrue(Engage.isGIFEnabled);
    assertFalse(Engage.autoDestruct);
  }
}
