package com.ms.engage.ui;

import android.view.View;
import android.widget.CheckedTextView;

/**
 * Row clicks of the skills list: type 2 is a skill row, whose tag is its SkillModel; a click
 * checks or unchecks it in the adapter's selection.
 */
class TypedClickListener implements View.OnClickListener {
    final Object target;
    final int type;

    TypedClickListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        if (type == 2) {
            SelectSkillsFragment.SkillsAdapter adapter = (SelectSkillsFragment.SkillsAdapter) target;
            CheckedTextView skillView = (CheckedTextView) view;
            Object model = view.getTag();
            if (adapter.tempSkillList.contains(model)) {
                adapter.tempSkillList.remove(model);
                skillView.setChecked(false);
            } else {
                adapter.tempSkillList.add(model);
                skillView.setChecked(true);
            }
        }
    }
}
