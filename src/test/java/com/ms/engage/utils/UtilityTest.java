/*
 * Checks how Utility builds the API base from a domain and a server URL, how a typed server
 * address is tidied at login, and which addresses login accepts. The first test clears a static
 * field by reflection before setURLs, so that setURLs builds from the fields set here.
 */
package com.ms.engage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ms.engage.Engage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilityTest {

  @Test
  public void apiBaseIsBuiltFromDomainAndServerUrl() throws Exception {
    // setURLs reloads domain and server URL from preferences while a PushService is running; an
    // OCService created by an earlier test in this JVM would still count as running.
    java.lang.reflect.Field service = com.ms.engage.communication.PushService.class.getDeclaredField("_instance");
    service.setAccessible(true);
    // For a static field the target passed to set is null, and the value null clears the recorded
    // instance.
    service.set(null, null);
    Engage.domain = "acme";
    Engage.url = "example.com";
    Utility.setURLs();
    assertEquals("https://acme.example.com/api/", Constants.JSON_GET_URL);
    assertEquals("acme.example.com", Utility.getDomainUrl(null));
  }

  @Test
  public void typedServerUrlIsSanitizedAtLogin() {
    // The surrounding spaces, the scheme and the trailing slash are dropped and the host is
    // lowercased.
    assertEquals("acme.example.com", Utility.sanitaizDomain(" https://Acme.Example.com/ "));
  }

  @Test
  public void loginAcceptsOnlyHostNamesOfTwoLabelsOrMore() {
    assertTrue(Utility.isValidServerUrl("acme.example.com"));
    // A numeric address with a port after the first label still passes.
    assertTrue(Utility.isValidServerUrl("acme.127.0.0.1:8443"));
    assertFalse(Utility.isValidServerUrl("acme"));
    // A space makes the address fail even though it has two labels.
    assertFalse(Utility.isValidServerUrl("acme example.com"));
  }
}
