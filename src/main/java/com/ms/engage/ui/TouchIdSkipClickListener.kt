/*
 * Skips touch ID: records the prompt as not shown, sets the result (RESULT_OK plus a toast when
 * extraInfo is 0, otherwise 100), closes the dialog and finishes the screen.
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

internal class TouchIdSkipClickListener(private val screen: SetPasscodeScreen, private val dialog: Dialog?) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        Utility.setTouchIDShown(false, screen.applicationContext)
        if (screen.extraInfo == 0) {
            screen.setResult(Activity.RESULT_OK)
            MAToast.makeText(screen.instance!!.get() as Context?, screen.getString(R.string.str_pin_set), Toast.LENGTH_LONG)
        } else screen.setResult(100)
        // The result is set before finish so that it reaches the calling activity.
        dialog!!.dismiss()
        screen.finish()
    }
}
