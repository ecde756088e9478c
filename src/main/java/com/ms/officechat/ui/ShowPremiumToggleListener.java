package com.ms.officechat.ui;

import android.view.View;
import android.widget.CheckBox;

/**
 * A tap on the row of the environment dialog's footer flips its "show premium" checkbox; the
 * close button saves the state.
 */
class ShowPremiumToggleListener implements View.OnClickListener {
    final OCAbout about;
    final CheckBox checkBox;

    ShowPremiumToggleListener(OCAbout about, CheckBox checkBox) {
        this.about = about;
        this.checkBox = checkBox;
    }

    public void onClick(View v) {
        checkBox.toggle();
    }
}
