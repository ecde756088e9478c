/*
 * Passes the tapped dialog item's index to BlogSettingActivity.applyExpireChoice and only then
 * dismisses the dialog, so the choice is applied before the dialog closes.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class BlogSettingClickListener implements DialogInterface.OnClickListener {
	final BlogSettingActivity activity;

	BlogSettingClickListener(BlogSettingActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		BlogSettingActivity.applyExpireChoice(activity, which);
		dialog.dismiss();
	}
}
