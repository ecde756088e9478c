/*
 * Drives the static colleagues cache directly. The tests clear the shared lists before and after
 * they run, because the cache outlives each test within the JVM.
 */
package com.ms.engage.Cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Adding a colleague that is already cached merges into the cached object. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MAColleaguesCacheTest {

  /** The cache outlives the test in this JVM: the next test's colleagues must not meet this one's. */
  @org.junit.After
  public void forget() {
    MAColleaguesCache.master.clear();
    MAColleaguesCache.colleaguesList.clear();
  }

  @Test
  public void addColleagueMergesIntoTheCachedOne() {
    // Clears before the test too, in case an earlier test in another class left the same id
    // cached.
    MAColleaguesCache.master.clear();
    MAColleaguesCache.colleaguesList.clear();
    EngageUser first = new EngageUser("42", "Bob");
    MAColleaguesCache.addColleague(first);
    EngageUser update = new EngageUser("42", "Bob Stone");
    update.emailId = "bob@example.com";
    MAColleaguesCache.addColleague(update);

    // Same instance, not just an equal one, so callers holding the first object see the update.
    assertSame(first, MAColleaguesCache.master.get("42"));
    assertEquals(1, MAColleaguesCache.colleaguesList.size());
    // The update's field is copied onto the cached object, not the other way round.
    assertEquals("bob@example.com", first.emailId);
  }

  @Test
  public void aPresencePushForAnotherUserLeavesTheSearchResultAlone() {
    MAColleaguesCache.searchColleaguesList.clear();
    EngageUser carol = new EngageUser("7", "Carol");
    byte before = carol.presence;
    MAColleaguesCache.searchColleaguesList.add(carol);
    java.util.HashMap<String, Object> push = new java.util.HashMap<>();
    // The push comes from id "99" while the cached colleague has id "7", so it must change nothing
    // in the search list.
    push.put("from", "99");
    push.put("show", "3");
    push.put("status", "Online");
    MAColleaguesCache.updateOCColleaguePushPresence(push);
    // Cleared before the assertion so a failing assert doesn't leave the colleague in the shared
    // list.
    MAColleaguesCache.searchColleaguesList.clear();

    assertEquals(before, carol.presence);
  }
}
