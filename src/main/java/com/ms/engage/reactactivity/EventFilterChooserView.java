/*
 * Runs the event type filter picker. It builds a two-level tree of EventFilterCategory nodes from
 * a string array and, for the custom entry, from cached user-defined custom events. It indexes the
 * nodes by id in masterEventFilter and hands the top level to the adapter. tempCategoryID names
 * the node whose children are shown; back, cancel and home move it to the parent, and the picker
 * closes once the parent is "-1". Done returns the chosen id, or comma-joined ids, in the
 * SELECTED_EVENT_FILTER extra.
 */
package com.ms.engage.reactactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.CustomEventSettingItem;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventFilterChooserView extends EngageBaseActivity {
  /**
   * Soft reference to this activity, used wherever the activity is passed as context, listener or
   * adapter owner.
   */
  protected SoftReference activityRef;
  ListView listView;
  EventChooserViewItemCheckboxBaseAdapter adapter;
  /**
   * Id of the node whose children are listed; "0" is the synthetic root created in onCreate.
   */
  public String tempCategoryID = "0";
  public String selectedFilterMenu = "";
  String savedCustomFilter = "";
  MAToolBar toolBar;
  /**
   * Every node keyed by id, plus the root under "0"; back navigation walks parentID links through
   * it.
   */
  public HashMap masterEventFilter = new HashMap();

  public void onClick(View view) {
    if ((view.getId() == R.id.activity_title_logo) || (view.getId() == R.id.app_header_logo)) {
      goBack(RESULT_CANCELED, null);
    } else if (view.getId() == R.id.action_cancel) {
      goBack(RESULT_CANCELED, null);
    } else if (view.getId() == R.id.action_btn) {
      Intent intent = new Intent();
      // Stays "0" when nothing is selected.
      String selectedFilterMenuId = "0";
      if (adapter != null) {
        if (adapter.selectionMode == adapter.SINGLE_CHOICE) {
          if (adapter.getSelectedCategory() != null) {
            selectedFilterMenuId = adapter.getSelectedCategory().getItemID();
          }
        } else {
          // Ids come out in HashMap key order. A lone id gets a trailing comma, so {"12"} gives
          // "12,", while {"12","15"} gives both ids joined by a comma.
          if(adapter.selectedCategoryMap.size() > 0){
            List selectedList = new ArrayList(adapter.selectedCategoryMap.keySet());
            selectedFilterMenuId = TextUtils.join(",", selectedList);
            if(!selectedFilterMenuId.contains(",")){
              selectedFilterMenuId = selectedFilterMenuId + ",";
            }
          }
        }
      }
      intent.putExtra("SELECTED_EVENT_FILTER", selectedFilterMenuId);
      setResult(RESULT_OK, intent);
      isActivityPerformed = true;
      finish();
    }
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.activityRef = new SoftReference(this);
    Intent intent = getIntent();
    if (intent != null && intent.getExtras() != null) {
      Bundle getExtras = intent.getExtras();
      if (getExtras != null) {
        if (getExtras.containsKey(Constants.SELECTED_LOCATION)) {
          selectedFilterMenu = getExtras.getString(Constants.SELECTED_LOCATION);
          // A saved custom selection is read only when the incoming filter is the custom entry.
          if (selectedFilterMenu.equalsIgnoreCase(getString(R.string.str_calendar_filter_custom))) {
            savedCustomFilter = PulsePreferencesUtility.INSTANCE.get((Context) this.activityRef.get()).getString("calendar_custom_filter_selected", "");
          }
        }
      }
    }
    setContentView(R.layout.category_chooser_list_layout);
    Toolbar tb = findViewById(R.id.headerBar);
    toolBar = new MAToolBar((AppCompatActivity) this.activityRef.get(), tb);
    toolBar.setActivityName(getString(R.string.select_event_type), (AppCompatActivity) this.activityRef.get(), true);
    toolBar.setTextButtonAction(R.string.done, getString(R.string.done), (View.OnClickListener) this.activityRef.get());
    // An array entry becomes a top-level node only if it matches one of the known filter strings,
    // ignoring case; other entries are skipped. Each such node's id is the same string as its
    // display text.
    String[] events = getResources().getStringArray(R.array.calendar_list_filters_new);
    listView = (ListView) findViewById(R.id.list_view_with_checkbox);
    findViewById(R.id.progress_large).setVisibility(View.GONE);
    ArrayList<EventFilterCategory> items = new ArrayList<EventFilterCategory>();
    for (int index = 0; index < events.length; index++) {
      String string = events[index];
      EventFilterCategory eventFilterCategory = new EventFilterCategory();
      if (string.equalsIgnoreCase(getString(R.string.everything_str))) {
        eventFilterCategory.setItemID(getString(R.string.everything_str));
        eventFilterCategory.setItemText(getString(R.string.everything_str));
        eventFilterCategory.parentID = "0";
        items.add(eventFilterCategory);
        masterEventFilter.put(eventFilterCategory.getItemID(), eventFilterCategory);
      } else if (string.equalsIgnoreCase(getString(R.string.str_calendar_filter_specialDate))) {
        eventFilterCategory.setItemID(getString(R.string.str_calendar_filter_specialDate));
        eventFilterCategory.setItemText(getString(R.string.str_calendar_filter_specialDate));
        eventFilterCategory.parentID = "0";
        items.add(eventFilterCategory);
        masterEventFilter.put(eventFilterCategory.getItemID(), eventFilterCategory);
      } else if (string.equalsIgnoreCase(getString(R.string.str_calendar_filter_birthday))) {
        eventFilterCategory.setItemID(getString(R.string.str_calendar_filter_birthday));
        eventFilterCategory.setItemText(getString(R.string.str_calendar_filter_birthday));
        eventFilterCategory.parentID = "0";
        items.add(eventFilterCategory);
        masterEventFilter.put(eventFilterCategory.getItemID(), eventFilterCategory);
      } else if (string.equalsIgnoreCase(getString(R.string.str_calendar_filter_reminder))) {
        eventFilterCategory.setItemID(getString(R.string.str_calendar_filter_reminder));
        eventFilterCategory.setItemText(getString(R.string.str_calendar_filter_reminder));
        eventFilterCategory.parentID = "0";
        items.add(eventFilterCategory);
        masterEventFilter.put(eventFilterCategory.getItemID(), eventFilterCategory);
      } else if (string.equalsIgnoreCase(getString(R.string.str_calendar_filter_event))) {
        eventFilterCategory.setItemID(getString(R.string.str_calendar_filter_event));
        eventFilterCategory.setItemText(getString(R.string.str_calendar_filter_event));
        eventFilterCategory.parentID = "0";
        items.add(eventFilterCategory);
        masterEventFilter.put(eventFilterCategory.getItemID(), eventFilterCategory);
      } else if (string.equalsIgnoreCase(getString(R.string.str_calendar_filter_allevent))) {
        eventFilterCategory.setItemID(getString(R.string.str_calendar_filter_allevent));
        eventFilterCategory.setItemText(getString(R.string.str_calendar_filter_allevent));
        eventFilterCategory.parentID = "0";
        items.add(eventFilterCategory);
        masterEventFilter.put(eventFilterCategory.getItemID(), eventFilterCategory);
      } else if (string.equalsIgnoreCase(getString(R.string.str_calendar_filter_custom))) {
        eventFilterCategory.setItemID(getString(R.string.str_calendar_filter_custom));
        eventFilterCategory.setItemText(getString(R.string.str_calendar_filter_custom));
        eventFilterCategory.parentID = "0";
        // Custom is the only top-level entry whose children are listed in multiple-choice mode.
        eventFilterCategory.selectionMode = EventChooserViewItemCheckboxBaseAdapter.MULTIPLE_CHOICE;
        items.add(eventFilterCategory);
        masterEventFilter.put(eventFilterCategory.getItemID(), eventFilterCategory);
        if (Cache.customEventSettings.size() > 0) {
          for (int i = 0; i < Cache.customEventSettings.size(); i++) {
            CustomEventSettingItem setting = (CustomEventSettingItem) Cache.customEventSettings.get(i);
            // only user-defined custom events become sub-filters
            if (setting.getEventCategory().equalsIgnoreCase("U")) {
              EventFilterCategory cust = new EventFilterCategory();
              // Children point back to the custom node, so back from their list returns to the
              // top-level list.
              cust.parentID = eventFilterCategory.getItemID();
              cust.setItemID(setting.getID());
              cust.setItemText(setting.getName());
              eventFilterCategory.childrenList.add(cust);
              // Custom events are indexed by their setting id, the form the saved filter string
              // and the Done result use.
              masterEventFilter.put(setting.getID(), cust);
            }
          }
        }
      }
    }

    // Synthetic root with parentID "-1" holds the top-level list, so going back from the custom
    // list reloads it, and going back from the root closes the picker.
    EventFilterCategory model = new EventFilterCategory();
    model.parentID = "-1";
    model.childrenList = items;
    masterEventFilter.put("0", model);
    adapter = new EventChooserViewItemCheckboxBaseAdapter((EventFilterChooserView) this.activityRef.get(), items);
    // The incoming filter preselects the matching single-choice row. For custom, saved ids go into
    // the multiple-choice map, skipping ids not in masterEventFilter: with saved "12,99" where
    // only 12 is a current custom event, only 12 is restored.
    if (this.selectedFilterMenu.length() > 0) {
      adapter.selectedCat = selectedFilterMenu;
      if (selectedFilterMenu.equalsIgnoreCase(getString(R.string.str_calendar_filter_custom)) && !savedCustomFilter.isEmpty()) {
        String filters[] = savedCustomFilter.split(",");
        for (int filtersIndex = 0; filtersIndex < filters.length; filtersIndex++) {
          String idVal = filters[filtersIndex];
          EventFilterCategory catFilter = (EventFilterCategory) masterEventFilter.get(idVal);
          if (catFilter != null) {
            adapter.selectedCategoryMap.put(idVal, catFilter);
          }
        }
      }
    }
    View viewNoCategory = findViewById(R.id.viewNoCategory);
    if (items.size() == 0) {
      viewNoCategory.setVisibility(View.VISIBLE);
    } else {
      viewNoCategory.setVisibility(View.GONE);
    }
    listView.setAdapter(adapter);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // Delayed so the adapter has had a chance to draw its rows and set selectedPosition.
    mHandler.postDelayed(() -> listView.setSelection(adapter.selectedPosition), 300);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {

      // An unknown tempCategoryID counts as top level. Going up here keeps selectedCategoryMap,
      // unlike goBack, so multiple selections survive the return to the top-level list.
      EventFilterCategory category = (EventFilterCategory) masterEventFilter.get(tempCategoryID);

      String parentID = "-1";
      if (category != null)
        parentID = category.parentID;

      if (parentID.equals("-1")) {
        goBack(RESULT_CANCELED, null);
        return true;
      } else {
        tempCategoryID = parentID;
        if (adapter != null) {
          adapter.setData(((EventFilterCategory) masterEventFilter.get(tempCategoryID)).childrenList);
          adapter.selectionMode = ((EventFilterCategory) masterEventFilter.get(tempCategoryID)).selectionMode;
        }
        return true;
      }
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      goBack(RESULT_CANCELED, null);
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  protected void onResume() {
    super.onResume();
  }

  protected void onStart() {
    super.onStart();
  }

  protected void onStop() {
    super.onStop();
  }

  /**
   * Closes the picker when the current node is unknown, has no parent or has parent "-1".
   * Otherwise it reloads the parent's children, adopts the parent's mode and clears multiple
   * selections.
   */
  private void goBack(int resultCode, Intent data) {
    String parentID;
    EventFilterCategory category = (EventFilterCategory) masterEventFilter.get(tempCategoryID);
    parentID = "-1";
    if (category != null)
      parentID = category.parentID;
    if (parentID == null || parentID.equals("-1")) {
      isActivityPerformed = true;
      setResult(resultCode);
      finish();
      UiUtility.endActivityTransitionToBottom((Activity) this.activityRef.get());
    } else {
      tempCategoryID = parentID;
      if (adapter != null) {
        adapter.setData(((EventFilterCategory) masterEventFilter.get(parentID)).childrenList);
        adapter.selectionMode = ((EventFilterCategory) masterEventFilter.get(tempCategoryID)).selectionMode;
        adapter.selectedCategoryMap.clear();
      }

      // Back at the root, the Done button reflects whether a single-choice category is still
      // selected.
      if (tempCategoryID == "0") {
        if (adapter.selectedCategory == null) {
          toolBar.removeAllActionViews();
        } else {
          updateHeaderBar();
        }
      }
    }
  }

  /**
   * Clears the toolbar actions first, then adds the Done button wired to this activity's onClick.
   */
  void updateHeaderBar() {
    toolBar.removeAllActionViews();
    toolBar.setTextButtonAction(R.string.done, getString(R.string.done), (View.OnClickListener) this.activityRef.get());
  }
}
