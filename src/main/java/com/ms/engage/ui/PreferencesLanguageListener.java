/*
 * Handles a pick in the language dialog by mapping the chosen index to a locale constant. Only
 * when that index differs from the one shown at open does it save the locale as user_locale, pass
 * it to RequestUtility.setLanguageChange and show a processing dialog. In every case the dialog is
 * then dismissed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;

class PreferencesLanguageListener implements DialogInterface.OnClickListener {
    final PreferencesFragment fragment;
    final int initialIndex;

    PreferencesLanguageListener(PreferencesFragment fragment, int initialIndex) {
        this.fragment = fragment;
        this.initialIndex = initialIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = fragment.appPreferences.edit();
        String userLocale = Constants.LANGUAGE_DEFAULT;
        // Index 0 and any index above 5 keep LANGUAGE_DEFAULT. For example, which 3 gives
        // LANGUAGE_FRENCH.
        switch (which) {
            case 1:
                userLocale = Constants.LANGUAGE_DUTCH;
                break;
            case 2:
                userLocale = Constants.LANGUAGE_GERMAN;
                break;
            case 3:
                userLocale = Constants.LANGUAGE_FRENCH;
                break;
            case 4:
                userLocale = Constants.LANGUAGE_SPANISH;
                break;
            case 5:
                userLocale = Constants.LANGUAGE_CHINESE;
                break;
            default:
                break;
        }

        // Picking the language that was already current only dismisses the dialog and saves
        // nothing.
        if (which != initialIndex) {
            editor.putString("user_locale", userLocale);

            RequestUtility.setLanguageChange(fragment.getPreferencesActivity(), userLocale);

            ProgressDialogHandler.show(fragment.preferencesActivity, fragment.getString(R.string.processing_str), true, false, fragment.progressDialogKey);
            // The preference is written with apply, which is asynchronous, after the language
            // request and progress dialog have started.
            editor.apply();
        }
        dialog.dismiss();
    }
}
