/*
 * Forwards checkbox or switch toggles to ShareScreen static handlers chosen by kind. 0 goes to
 * onOptionCheckedChanged and any other value goes to onNotifySwitchChanged, each receiving the
 * screen, the button and the new checked state.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

public final class ShareScreenCheckListener implements CompoundButton.OnCheckedChangeListener{

    public final int kind;
    public final ShareScreen screen;

    public ShareScreenCheckListener(ShareScreen shareScreen, int kind) {
        this.kind = kind;
        this.screen = shareScreen;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        switch (kind) {
            case 0:
                ShareScreen.onOptionCheckedChanged(screen, compoundButton, flag);
                break;
            default:
                ShareScreen.onNotifySwitchChanged(screen, compoundButton, flag);
                break;
        }
    }
}
