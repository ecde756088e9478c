/*
 * Dialog button listener that only dismisses the dialog; the camera activity passed in is not
 * kept.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class CameraDismissListener implements DialogInterface.OnClickListener {
	
	CameraDismissListener(CameraActivity activity){
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
