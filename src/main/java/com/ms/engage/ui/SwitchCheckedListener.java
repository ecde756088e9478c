/*
 * Keeps an address's primary switch exclusive. Any change marks the form dirty. Turning the switch
 * on calls uncheckAllPrimary, sets this entry's value to "1" and re-checks this switch. Turning it
 * off changes nothing beyond the dirty flag.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.ms.engage.Cache.KeyValue;
import com.ms.engage.LogHelper;

class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final EditAddressFragment fragment;
    final KeyValue keyValue;
    final SwitchCompat switchView;

    SwitchCheckedListener(EditAddressFragment fragment, KeyValue keyValue, SwitchCompat switchView) {
        this.fragment = fragment;
        this.keyValue = keyValue;
        this.switchView = switchView;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        fragment.isDirty = true;
        LogHelper.logMessage("onCheckedChanged : BEGIN::", isChecked, "EditAddressFragment");
        if (isChecked) {
            EditAddressFragment.uncheckAllPrimary(fragment);
            keyValue.value = "1";
            // The switch is re-checked after uncheckAllPrimary, which may have turned this switch
            // off as well.
            switchView.setChecked(true);
        }
    }
}
