package com.ms.engage.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.CheckedTextView;

/**
 * Row clicks of the core values list: type 1 is a core value row, whose tag is its CoreValue; a
 * click checks or unchecks it in the screen's selection.
 */
class MeOnlyClickListener implements View.OnClickListener {
    final Object target;
    final int type;

    MeOnlyClickListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        if (type != 1)
            return;
        Context context = view.getContext();
        while (!(context instanceof SelectCoreValueListScreen) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        if (!(context instanceof SelectCoreValueListScreen))
            return;
        SelectCoreValueListScreen screen = (SelectCoreValueListScreen) context;
        CheckedTextView nameView = (CheckedTextView) view;
        Object coreValue = view.getTag();
        if (screen.selectedCoreValues.contains(coreValue)) {
            screen.selectedCoreValues.remove(coreValue);
            nameView.setChecked(false);
        } else {
            screen.selectedCoreValues.add(coreValue);
            nameView.setChecked(true);
        }
    }
}
