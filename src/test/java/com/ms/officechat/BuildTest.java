package com.ms.officechat;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageInfo;
import com.ms.engage.communication.SubstringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until OfficeChatApp is in the build
public class BuildTest {

  @Test
  public void manifestCarriesTheBuildVersion() throws Exception {
    PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
        .getPackageInfo(BuildConfig.APPLICATION_ID, 0);
    assertEquals(BuildConfig.VERSION_NAME, info.versionName);
  }

  @Test
  public void loginStripsTheFirstLabelOfTheServerHost() {
    // LoginScreen derives the domain from the server URL typed at login this way
    assertEquals("example.com", SubstringUtils.substringAfter("chat.example.com", ".", 1));
  }
}
