/*
 * When the dialog closes, raises a negative selectedExpireIndex to 0 and leaves other values
 * alone. For example, -1 becomes 0 and 2 stays 2.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class BlogSettingDismissListener implements DialogInterface.OnDismissListener {
	final BlogSettingActivity activity;

	BlogSettingDismissListener(BlogSettingActivity activity) {
		this.activity = activity;
	}

	public void onDismiss(DialogInterface dialog) {
		if (activity.selectedExpireIndex < 0) {
			activity.selectedExpireIndex = 0;
		}
	}
}
