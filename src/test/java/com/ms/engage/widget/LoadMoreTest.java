package com.ms.engage.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.Cache.Post;
import com.ms.engage.ui.WikiChooseAdapter;
import com.ms.engage.utils.Constants;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The load-more listener of a paged list (issue 7) fires once the footer row after a full page is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadMoreTest {

  @Test
  public void footerAfterAFullPageAsksForTheNextPage() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    EmptyRecyclerView list = new EmptyRecyclerView(activity);
    list.setLayoutManager(new LinearLayoutManager(activity));
    activity.setContentView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
    ArrayList<Post> page = new ArrayList<>();
    for (int i = 0; i < Constants.WIKIS_LIMIT; i++) {
      Post wiki = new Post("w" + i);
      wiki.name = "Wiki " + i;
      page.add(wiki);
    }
    int[] asked = {0};
    list.setAdapter(new WikiChooseAdapter(activity, page, v -> { }, () -> asked[0]++, list));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("a page that doesn't fit asks for nothing yet", 0, asked[0]);

    list.scrollToPosition(Constants.WIKIS_LIMIT);
    list.measure(0, 0);
    list.layout(0, 0, 480, 300);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, asked[0]);
  }
}
