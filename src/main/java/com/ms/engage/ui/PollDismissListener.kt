/*
 * Whenever the dialog closes, a negative defaultSelection on the poll setting fragment is reset to
 * 0.
 */
package com.ms.engage.ui

import android.content.DialogInterface

internal class PollDismissListener internal constructor(private val pollSettingFragment: PollSettingFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        if (pollSettingFragment.defaultSelection < 0) pollSettingFragment.defaultSelection = 0
    }
}
