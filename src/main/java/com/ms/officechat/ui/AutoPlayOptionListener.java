/*
 * Handles a choice in the auto-play video dialog. It stores the chosen index under
 * is_auto_play_video, updates the preference summary and the fragment's cached option, then closes
 * the dialog.
 */
package com.ms.officechat.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.officechat.R;

class AutoPlayOptionListener implements DialogInterface.OnClickListener {

		final SettingsFragment settingsFragment;

		AutoPlayOptionListener(SettingsFragment fragment) {
			settingsFragment = fragment;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			final SharedPreferences.Editor editor = settingsFragment.sharedPreferences.edit();
			editor.putInt("is_auto_play_video", which);
			// Index 0 shows always, 1 shows only on Wi-Fi, and any other value shows never. For
			// example, which = 2 gives never.
			settingsFragment.autoPlayVideoPreference.setSummary(which == 0 ? R.string.str_always : which == 1 ? R.string.str_only_on_wifi : R.string.never);
			Log.e(SettingsFragment.TAG, "auto play " + which);
			settingsFragment.autoPlayVideoOption = which;
			editor.apply();
			dialog.dismiss();
		}
	}
