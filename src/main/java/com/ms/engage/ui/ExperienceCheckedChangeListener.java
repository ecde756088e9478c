/*
 * Keeps EditExperienceFragment.isPrivate equal to the switch's checked state, updating it on every
 * change.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

public final class ExperienceCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final EditExperienceFragment fragment;

    public ExperienceCheckedChangeListener(EditExperienceFragment editExperienceFragment) {
        this.fragment = editExperienceFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.fragment.isPrivate = isChecked;
    }
}
