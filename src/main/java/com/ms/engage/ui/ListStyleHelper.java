/*
 * Two static helpers. One wraps a comparator so that null elements sort after every non-null one.
 * The other sets a checkbox's text colour from a colour resource ID, resolved through the given
 * ChangePasswordScreen's resources.
 */
package com.ms.engage.ui;

import android.widget.CheckBox;

import com.ms.officechat.ui.ChangePasswordScreen;

import java.util.Comparator;

public final class ListStyleHelper {

    public static Comparator nullsLastComparator(Comparator comparator) {
        return Comparator.nullsLast(comparator);
    }

    public static void setCheckBoxTextColor(ChangePasswordScreen changePasswordScreen, int android_black, CheckBox checkBox) {
        checkBox.setTextColor(changePasswordScreen.getResources().getColor(android_black));
    }
}
