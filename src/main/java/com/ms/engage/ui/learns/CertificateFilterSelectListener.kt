/*
 * Records the pending filter picked in the dialog without applying it. Positions 0, 1 and 2 map to
 * all, expiring_soon and expired, and any other position falls back to all.
 */
package com.ms.engage.ui.learns

import android.content.DialogInterface

internal class CertificateFilterSelectListener(private val activity: LMSActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        var selection = "all"
        when (which) {
            0 -> selection = "all"
            1 -> selection = "expiring_soon"
            2 -> selection = "expired"
        }
        activity.certificateFilter = selection
    }

}
