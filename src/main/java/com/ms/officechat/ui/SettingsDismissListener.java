/*
 * A dialog dismiss listener whose constructor ignores the given fragment and whose onDismiss does
 * nothing.
 */
package com.ms.officechat.ui;

import android.content.DialogInterface;

class SettingsDismissListener implements DialogInterface.OnDismissListener {

		SettingsDismissListener(SettingsFragment settingsFragment) {
		}

		@Override
        public void onDismiss(final DialogInterface dialog) {
        }
	}
