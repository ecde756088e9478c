package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.ui.todos.ToDoListActivity;
import com.ms.engage.utils.Utility;

/**
 * The to-do list screen as the older list adapters (ToDoListAdapter, ToDoRecyclerAdapter) and
 * their listeners know it: the current screen, ToDoListActivity, with the filter dialog and the
 * menu toggle those listeners reach.
 */
public class ToDoListActivityOld extends ToDoListActivity {

    AppCompatDialog filterDialog;

    /**
     * Hides the soft keyboard, then opens or closes the side menu.
     */
    static void toggleMenuAndHideKeyboard(ToDoListActivityOld activity, View view) {
        Utility.hideKeyboard(activity);
        if (activity.mMenuDrawer != null)
            activity.mMenuDrawer.toggleMenu();
    }
}
