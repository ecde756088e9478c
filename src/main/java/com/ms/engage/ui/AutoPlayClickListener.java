/*
 * Saves the auto-play choice picked in a dialog. The clicked index is stored under
 * "is_auto_play_video", shown as the preference summary and copied into the fragment's
 * autoPlayVideoMode, and then the dialog closes.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

class AutoPlayClickListener implements DialogInterface.OnClickListener {
    final PreferencesFragment fragment;

    AutoPlayClickListener(PreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final SharedPreferences.Editor editor = fragment.appPreferences.edit();
        editor.putInt("is_auto_play_video", which);
        fragment.autoPlayVideoPreference.setSummary(fragment.getAutoPlayLabel(which));
        Log.e(PreferencesFragment.TAG, "auto play " + which);
        fragment.autoPlayVideoMode = which;
        // apply() writes in the background, so the fragment relies on the autoPlayVideoMode set
        // above rather than re-reading the preference.
        editor.apply();
        dialog.dismiss();
    }
}
