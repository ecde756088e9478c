/*
 * Dialog button handler that dismisses the dialog first, then has UserDetailsActivity delete the
 * conversation and exit, whichever button was pressed.
 */
package com.ms.officechat.ui;

import android.content.DialogInterface;

class DismissDialogClickListener implements	DialogInterface.OnClickListener
{
	final UserDetailsActivity activity;
	
	DismissDialogClickListener(final UserDetailsActivity activity)
	{
		this.activity	= activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		UserDetailsActivity.deleteConversationAndExit(activity);
	}
}
