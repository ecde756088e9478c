/*
 * Builds a WikiAdapter over two Post objects, runs its Filter with a query and checks the list the
 * adapter holds afterwards. A Filter publishes its results through the main looper, so the loop
 * idles that looper between short sleeps until the result lands.
 */
package com.ms.engage.ui.wikis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ms.engage.Cache.Post;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The search box of the wiki list: a query keeps the wikis with a word that starts with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WikiAdapterSearchTest {

  /**
   * Only id and name are set, and the search here matches against the name.
   */
  private static Post wiki(String id, String name) {
    Post post = new Post(id);
    post.name = name;
    return post;
  }

  @Test
  public void searchKeepsTheWikisWithAMatchingWord() throws InterruptedException {
    Context context = RuntimeEnvironment.getApplication();
    ArrayList<Post> wikis = new ArrayList<>();
    wikis.add(wiki("1", "Team Handbook"));
    wikis.add(wiki("2", "Budget 2024"));
    // The listeners do nothing and the EmptyRecyclerView only fills the constructor's last
    // parameter; the same list is then set as the data to filter.
    WikiAdapter adapter = new WikiAdapter(wikis, context, v -> { }, () -> { }, new EmptyRecyclerView(context));
    adapter.setData(wikis);

    adapter.getFilter().filter("hand");
    // Polls up to 200 times at 10 ms each, about two seconds, stopping early once exactly one wiki
    // remains.
    for (int i = 0; i < 200 && adapter.getWikiList().size() != 1; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }

    assertEquals(1, adapter.getWikiList().size());
    // Team Handbook stays because its word Handbook starts with hand, while neither Budget nor
    // 2024 does.
    assertEquals("Team Handbook", adapter.getItem(0).name);
  }
}
