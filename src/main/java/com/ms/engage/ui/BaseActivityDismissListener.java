/*
 * Closes whichever dialog was clicked, for any button index; the BaseActivity passed to the
 * constructor is not kept.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class BaseActivityDismissListener implements DialogInterface.OnClickListener {
    BaseActivityDismissListener(BaseActivity baseactivity) {
        super();
    }
    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
