/*
 * Keeps a single address marked primary. Any toggle marks the fragment dirty. Switching an entry
 * on clears every primary flag through EditAddressFragment.uncheckAllPrimary, then sets this
 * entry's value to "1" and turns its switch back on.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.ms.engage.Cache.KeyValue;

class EditAddressSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final EditAddressFragment fragment;
    final KeyValue value;
    final SwitchCompat switchView;

    EditAddressSwitchListener(EditAddressFragment fragment, KeyValue value, SwitchCompat switchView) {
        this.fragment = fragment;
        this.value = value;
        this.switchView = switchView;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        fragment.isDirty = true;
        com.ms.engage.LogHelper.logMessage("onCheckedChanged : BEGIN::", isChecked, "EditAddressFragment");
        // Switching off only sets the dirty flag, and the entry's value is left as it was.
        if (isChecked) {
            EditAddressFragment.uncheckAllPrimary(fragment);
            value.value = "1";
            // Re-checks this switch after uncheckAllPrimary, so it stays on even if that call
            // cleared it.
            switchView.setChecked(true);

        }

    }
}
