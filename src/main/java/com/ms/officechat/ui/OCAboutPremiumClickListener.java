/*
 * Saves whether the checkbox is ticked under show_oc_premium in the pulse preferences, then closes
 * the about dialog.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.ms.engage.utils.Constants;

class OCAboutPremiumClickListener implements View.OnClickListener {
    final OCAbout about;
    final CheckBox checkBox;

    OCAboutPremiumClickListener(OCAbout about, CheckBox checkBox) {
        this.about = about;
        this.checkBox = checkBox;
    }

    public void onClick(View v) {
        SharedPreferences settings = about.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The checkbox is read at click time, so the saved value matches the box as the user left
        // it. The write is committed before the dialog is dismissed.
        editor.putBoolean("show_oc_premium", checkBox.isChecked());
        editor.commit();
        about.dialog.dismiss();
    }
}
