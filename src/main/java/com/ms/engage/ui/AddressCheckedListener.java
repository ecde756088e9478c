/*
 * Mirrors the checked state of a compound button into the isPrivate flag of the
 * EditAddressFragment it was built with, updating it on every toggle.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

public final class AddressCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final EditAddressFragment fragment;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.fragment.isPrivate = isChecked;
    }

    public AddressCheckedListener(EditAddressFragment fragment) {
        this.fragment = fragment;
    }
}
