/*
 * Tests the text filtering of LocationAdapter and LocationAdapterLite. Each test builds an adapter
 * from a few named locations, runs queries through its Filter, and reads the resulting item count
 * and order. filterBy sends the queries one at a time and waits until each query's results are
 * published before sending the next. Android's Filter does its filtering on a worker thread and
 * delivers the results through the main looper, so that loop must idle the main looper.
 */
package com.ms.engage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Filter;
import com.ms.engage.model.LocationExtraInfoModel;
import com.ms.engage.model.OfficeLocationModel;
import com.ms.engage.model.OfficeLocationModelLite;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationAdapterFilterTest {

  /**
   * Builds a location whose only extra field is a "name" entry holding the given name; the other
   * constructor arguments are empty.
   */
  private static OfficeLocationModel location(String id, String name) {
    ArrayList<Object> fields = new ArrayList<>();
    fields.add(new LocationExtraInfoModel("name", "Name", false, name, "text", "both"));
    return new OfficeLocationModel(id, "", fields, new ArrayList<>());
  }

  /** Runs the queries through the filter one after another, each once its results are published. */
  private static void filterBy(Filter filter, String... queries) throws InterruptedException {
    for (String query : queries) {
      AtomicBoolean done = new AtomicBoolean();
      // The listener runs once the results are published; it only sets the flag.
      filter.filter(query, count -> done.set(true));
      // Up to 200 polls 10 ms apart, about two seconds. Each poll idles the main looper so the
      // publish step can run there.
      for (int i = 0; i < 200 && !done.get(); i++) {
        Thread.sleep(10);
        ShadowLooper.idleMainLooper();
      }
      assertTrue(done.get());
    }
  }

  @Test
  public void quickFindKeepsLocationsWithAWordStartingWithTheQuery() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    LocationAdapter adapter = new LocationAdapter(activity,
        Arrays.asList(location("1", "Main Street Office"), location("2", "Harbor Point"), location("3", "Street Market")),
        v -> { }, () -> { }, null, activity);
    adapter.setFilterString(true); // a local filter only, no search on the server

    filterBy(adapter.getFilter(), "str");
    // "str" starts the word Street in "Main Street Office" and in "Street Market" but no word in
    // "Harbor Point", so ids 1 and 3 remain in their input order.
    assertEquals(2, adapter.getItemCount());
    assertEquals("1", adapter.getItem(0).getId());
    assertEquals("3", adapter.getItem(1).getId());
  }

  @Test
  public void clearingTheQueryBringsBackEveryLocation() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    LocationAdapter adapter = new LocationAdapter(activity,
        Arrays.asList(location("1", "Main Street Office"), location("2", "Harbor Point"), location("3", "Street Market")),
        v -> { }, () -> { }, null, activity);
    adapter.setFilterString(true); // a local filter only, no search on the server

    // The empty query follows "str", so the list is filtered again from the full input.
    filterBy(adapter.getFilter(), "str", "");

    assertEquals(3, adapter.getItemCount());
  }

  @Test
  public void wideningTheQueryOfTheLiteListBringsBackTheLocationsItDropped() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    LocationAdapterLite adapter = new LocationAdapterLite(activity, Arrays.asList(new OfficeLocationModelLite("1", "Street A"),
        new OfficeLocationModelLite("2", "Street B"), new OfficeLocationModelLite("3", "Street C"),
        new OfficeLocationModelLite("4", "Street D"), new OfficeLocationModelLite("5", "Strand E")), () -> { }, () -> { }, null);

    filterBy(adapter.getFilter(), "stre", "str"); // four or more matches: no search on the server

    // "stre" keeps Street A to D, and "str" also matches "Strand E". A count of 5 shows the wider
    // query is matched against the full list, not the four kept before.
    assertEquals(5, adapter.getItemCount());
  }
}
