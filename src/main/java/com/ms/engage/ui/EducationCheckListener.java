/*
 * Copies a compound button's checked state into the education fragment's isPrivate flag: checked
 * sets it to true and unchecked sets it to false, with no other effect.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

public final class EducationCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final EditEucationFragment fragment;

    public EducationCheckListener(EditEucationFragment editEucationFragment) {
        this.fragment = editEucationFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.fragment.isPrivate = isChecked;
    }
}
