/*
 * Click listener whose kind picks one of four actions on an untyped target and data pair. Kinds 0
 * to 2 forward to static handlers on CompanyPostAdapterNew, EditProfileFragment and
 * NotificationsRecyclerAdapter; any other kind reads a new to-do from a dialog and submits it. The
 * constructor checks no types, so target and data must match the casts of the branch chosen.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

public final class MultiActionClickListener6 implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object data;

    public MultiActionClickListener6(Object target, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CompanyPostAdapterNew.openViewList((CompanyPostAdapterNew) this.target, (Feed) this.data, view);
                return;
            case 1:
                EditProfileFragment.openColleaguePicker((EditProfileFragment) this.target, (KeyValue) this.data, view);
                return;
            case 2:
                NotificationsRecyclerAdapter.openNotification((NotificationsRecyclerAdapter) this.target, (EngageNotification) this.data, view);
                return;
            default:
                // In the to-do branch target is the dialog and data is the activity, which must
                // also be an EngageBaseActivity for addToDo.
                AppCompatDialog dialog = (AppCompatDialog) this.target;
                Activity activity = (BaseActivity) this.data;
                String toDoText = ((TextInputEditText) dialog.findViewById(R.id.editText)).getText().toString();
                // Empty text shows an error on the inputText layout; non-empty text with no
                // network does nothing and leaves the dialog open.
                if (!toDoText.isEmpty()) {
                    if (Utility.isNetworkAvailable(activity)) {
                        ToDoItem toDoItem = new ToDoItem(System.currentTimeMillis() + "", toDoText, 0, ToDosCache.newTodoAddPosition == 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE, System.currentTimeMillis(), false);

                        toDoItem.underProcessing = true;
                        RequestUtility.addToDo(toDoItem, (EngageBaseActivity) activity);
                        // The dialog closes only after the item has been handed to
                        // RequestUtility.addToDo.
                        dialog.dismiss();
                    }
                } else {
                    ((TextInputLayout) dialog.findViewById(R.id.inputText)).setError(activity.getString(R.string.enter_text_here));
                }
                return;
        }
    }
}
