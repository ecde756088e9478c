/*
 * Fragment listing recently accessed documents, backed by the shared DocsCache entry stored under
 * the RECENT id. Construction seeds that entry. setListData then reads its files and, when they
 * are empty and no request is pending, calls sendRequest, whose response is expected to call
 * setListData again. isReqSend links the two steps: it is set when a request goes out and cleared
 * once a list is shown.
 */
package com.ms.engage.ui.docs

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MFolder
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView

class RecentlyAccessDocsFragment : BaseDocsFragment() {
    init {
        docID = "RECENT"
        baseDocID = docID
        // Seeding an empty folder means setListData always finds an entry and takes the fetch path
        // on first display.
        if (DocsCache.masterDocsList[docID] == null) {
            DocsCache.masterDocsList[docID] = MFolder(docID, "RECENT", "true")
        }
    }

    override fun sendRequest() {
        if (view != null) {
            isReqSend = true
            RequestUtility.sendNewDocsDetails(
                parentActivity, docID,
                requireContext(), 1
            )
        }
    }

    override fun setListData(showList: Boolean) {
        if (view != null) {
            val swipeRefreshLayout =
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipeRefreshLayout.isRefreshing = false
        }
        docsList.clear()
        val mFolder = DocsCache.masterDocsList[docID]
        if (mFolder != null) {
            val files = (mFolder as MFolder).files
            // When a request is pending and its result was empty, control lands in the else
            // branch, so an empty result shows the empty view instead of requesting again.
            if (files.isEmpty() && !isReqSend) {
                requireView().findViewById<LinearLayout>(R.id.progressLarge)
                    .visibility = View.VISIBLE
                sendRequest()
            } else {
                requireView().findViewById<LinearLayout>(R.id.progressLarge)
                    .visibility = View.GONE
                docsList.addAll(files)
                buildListView()
                isReqSend = false
            }
        }
    }

    /**
     * Points the list's empty view at the offline layout, with the recent-files image and a
     * message built from the shared empty-list template.
     */
    override fun updateEmptyViewText() {
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(
            requireView().findViewById<RelativeLayout>(
                R.id.offline_empty_list_layout
            )
        )
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view)
            .setImageResource(R.drawable.recent_file_empty)

        val textView = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        hide(textView)

        val emptyMessageView = requireView().findViewById<TextView>(R.id.offline_empty_text_view2);
        val format = String.format(
            requireContext().getString(R.string.str_file_empty__msg),
            requireContext().getString(R.string.str_recent)
        )
        emptyMessageView.text = format
    }

    companion object {
        const val TAG = "AllPostFragment"
        var instanceObject: RecentlyAccessDocsFragment? = null

        /**
         * Each call builds a new fragment and replaces the reference held in instanceObject.
         */
        fun getInstance() = RecentlyAccessDocsFragment().apply {
            instanceObject = this
        }
    }
}
