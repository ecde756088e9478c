package com.ms.engage.ui.wikis

import android.content.DialogInterface

/**
 * Resets the selected item index to -1 and notifies the adapter to clear the row's highlight
 * when a dialog of [BaseWikiListFragment] is dismissed.
 */
internal class PostAdapterDismissListener(
    private val fragment: BaseWikiListFragment
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        // This does nothing when the adapter was never created.
        if (fragment.postAdapter != null) {
            fragment.postAdapter!!.setSelectedPosition(-1)
            // Redrawing every row clears the old highlight wherever it was.
            fragment.postAdapter!!.notifyDataSetChanged()
        }
    }
}
