/*
 * Applies the certificate filter chosen in the dialog. The pending choice held on the activity is
 * copied to the shared cache, and the certificates fragment is reloaded, only when the choice
 * differs from the cached one.
 */
package com.ms.engage.ui.learns

import android.content.DialogInterface
import com.ms.engage.Cache.Cache
import com.ms.engage.ui.learns.fragments.MyCertificatesFragment

internal class CertificateFilterApplyListener(private val activity: LMSActivity) : DialogInterface.OnClickListener {
    override fun onClick(alert: DialogInterface, which: Int) {
        alert.dismiss()
        // If the filter is unchanged, or another fragment is showing, the dialog closes and no
        // request is sent.
        if (activity.certificateFilter != Cache.selectedCertificateFilter) {
            Cache.selectedCertificateFilter = activity.certificateFilter
            val currentFragment = activity.getCurrentFragment()
            if (currentFragment is MyCertificatesFragment) {
                currentFragment.isReqSend = false
                currentFragment.sendRequest()
            }
        }
    }

}
