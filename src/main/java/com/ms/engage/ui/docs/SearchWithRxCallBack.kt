/*
 * Implements the CallBack search for a BaseDocsFragment by loading the fragment's docsList into
 * its adapter and filtering it with the trimmed key.
 */
package com.ms.engage.ui.docs

import com.ms.engage.ui.CallBack
import com.ms.engage.utils.Constants

internal class SearchWithRxCallBack(private val fragment: BaseDocsFragment) : CallBack {

    override fun search(searchKey: String) {
        // Returns without doing anything while the adapter has not been built.
        fragment.docAdapter ?: return

        fragment.docAdapter!!.setData(fragment.docsList)
        var showLoader = false
        // Trimming removes leading and trailing characters up to ' ', control characters included.
        val constraint = searchKey.trim { it <= ' ' }
        fragment.docAdapter!!.filter.filter(constraint)
        // The footer loader turns on only for an empty key on a list of at least
        // Constants.LOCATION_LIMIT_SIZE items, and any other case turns it off.
        if(fragment.docsList.size >= Constants.LOCATION_LIMIT_SIZE) {
            showLoader = searchKey.isEmpty()
        }
        if(showLoader){
            // The footer change, the redraw and hiding the header loader run on the UI thread.
            fragment.activity?.runOnUiThread {
                fragment.docAdapter!!.setFooter(true)
                fragment.docAdapter!!.notifyDataSetChanged()
                // hide loader if search key is empty
                if(searchKey.isEmpty()) {
                    fragment.parentActivity.headerBar.hideProgressLoaderInUI()
                }
            }
        }else{
            // Set Footer
            fragment.docAdapter!!.setFooter(showLoader)
        }
    }
}
