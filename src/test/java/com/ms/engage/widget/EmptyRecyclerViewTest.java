/*
 * Gives an EmptyRecyclerView an adapter backed by a plain list, plus an empty view, and checks
 * that the two views swap visibility as the list goes from no rows to one. The adapter reads rows
 * when it binds and counts, so adding to the list and then notifying the adapter is what triggers
 * the second check.
 */
package com.ms.engage.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.widget.recycler.EmptyRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmptyRecyclerViewTest {

  @Test
  public void showsItsEmptyViewWhileTheListHasNoRows() {
    // A fully set-up activity gives the views a real context to be created with.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    EmptyRecyclerView list = new EmptyRecyclerView(activity);
    list.setLayoutManager(new LinearLayoutManager(activity));
    TextView empty = new TextView(activity);
    List<String> rows = new ArrayList<>();
    // A minimal adapter that makes one TextView per row and takes its item count straight from
    // rows.
    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
      @NonNull
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The ViewHolder is subclassed anonymously because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
      }

      @Override
      public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(rows.get(position));
      }

      @Override
      public int getItemCount() {
        return rows.size();
      }
    };
    list.setAdapter(adapter);
    // The checks right after this call show the empty state is applied as soon as the empty view
    // is set, while there are still no rows.
    list.setEmptyView(empty);
    assertEquals(View.VISIBLE, empty.getVisibility());
    assertEquals(View.GONE, list.getVisibility());

    rows.add("first");
    // The checks follow with no looper idling, so the swap happens during the notification itself.
    adapter.notifyItemInserted(0);
    assertEquals(View.GONE, empty.getVisibility());
    assertEquals(View.VISIBLE, list.getVisibility());
  }
}
