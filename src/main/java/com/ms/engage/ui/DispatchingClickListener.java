/*
 * Click listener that chooses its action from kind and casts target to the matching type. Kind 0
 * goes to the compose screen and kind 1 toggles a core value selection. Kind 2 opens the coworker
 * picker on the share screen, and any other kind shows a "visible to you only" info popup from the
 * to-do adapter.
 */
package com.ms.engage.ui;

import android.widget.CheckedTextView;

import com.ms.engage.R;

import com.ms.engage.model.CoreValue;

public final class DispatchingClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final java.lang.Object target;

    public DispatchingClickListener(java.lang.Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (kind) {
            case 0: {
                com.ms.engage.ui.MAComposeScreen.onComposeViewClick(((com.ms.engage.ui.MAComposeScreen) this.target), view);
                break;
            }
            case 1: {
                com.ms.engage.ui.SelectCoreValueListScreen.CoreValuesAdapter coreValuesAdapter = (com.ms.engage.ui.SelectCoreValueListScreen.CoreValuesAdapter) this.target;
                coreValuesAdapter.getClass();
                // The clicked view must be a CheckedTextView whose tag holds its CoreValue.
                CheckedTextView check = (CheckedTextView) view;
                // The checked state and the screen's selectedCoreValues change together. For
                // example, tapping a checked value unchecks it and removes its CoreValue, and
                // tapping it again checks it and adds the value back.
                if (check.isChecked()) {
                    check.setChecked(false);
                    coreValuesAdapter.screen.selectedCoreValues.remove((CoreValue) check.getTag());
                } else {
                    check.setChecked(true);
                    coreValuesAdapter.screen.selectedCoreValues.add((CoreValue) check.getTag());
                }
                break;
            }
            case 2: {
                ShareScreen.openCoworkerPicker(((ShareScreen) this.target), view);
                break;
            }
            default: {
                ((ToDoRecyclerAdapterNew) this.target).showInfoPopup(R.string.str_visible_to_you_only, view);
            }
        }
    }
}
