/*
 * Handles enabling touch ID from the passcode screen's prompt. It dismisses the dialog and records
 * that the prompt was shown. If the touch ID permission check fails, it opens the configuration
 * dialog. Otherwise it finishes the screen, returning RESULT_OK and a toast when extraInfo is 0,
 * or result code 100 with no toast for any other value.
 */
package com.ms.engage.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Toast
import com.ms.engage.R
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

internal class TouchIdEnableClickListener(private val screen: SetPasscodeScreen, private val dialog: Dialog?) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // dialog must be non-null, or this throws before anything is recorded.
        dialog!!.dismiss()
        Utility.setTouchIDShown(true, screen.applicationContext)
        if (screen.extraInfo == 0) {
            if (!Utility.checkForTouchIDPermission(screen.instance!!.get() as Context?)) screen.showTouchIdConfigDialog()
            else {
                screen.setResult(Activity.RESULT_OK)
                MAToast.makeText(
                    screen.instance!!.get() as Context?, screen.getString(R.string.str_touch_id_pin_set),
                    Toast.LENGTH_LONG
                )
                screen.finish()
            }
        } else {
            if (!Utility.checkForTouchIDPermission(screen.instance!!.get() as Context?)) screen.showTouchIdConfigDialog()
            else {
                screen.setResult(100)
                screen.finish()
            }
        }
    }
}
