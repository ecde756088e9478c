/*
 * Bridges the debounced search box to the adapter of MyCertificatesFragment: each key hands the
 * fragment's full dataList back to the adapter, filters it by the key with spaces and control
 * characters trimmed, and then sets the footer flag.
 */
package com.ms.engage.ui.learns.fragments

import com.ms.engage.ui.CallBack
import com.ms.engage.utils.Constants

class CertificateSearchCallBack(val fragment: MyCertificatesFragment) : CallBack {
    override fun search(searchKey: String) {
        try {
            if (fragment.certificateAdapter == null) {
                return
            }
            fragment.certificateAdapter!!.dataList = fragment.dataList
            fragment.certificateAdapter!!.filter!!.filter(searchKey.trim { it <= ' ' })
            // The footer is on only when the key is empty and the list has at least
            // LOCATION_LIMIT_SIZE entries, so typing any key turns it off.
            val state = if (fragment.dataList.size < Constants.LOCATION_LIMIT_SIZE || searchKey.isNotEmpty()) false else true
            if (state) {
                fragment.activity!!.runOnUiThread {
                    fragment.certificateAdapter!!.isFooter = true
                    fragment.certificateAdapter!!.notifyDataSetChanged()
                }
            } else {
                fragment.certificateAdapter!!.isFooter = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
