/*
 * Shows pinned documents as a folder tree under the fixed id "PINNED", stored in
 * DocsCache.masterDocsList like the root listing. At the base id it requests pinned details
 * through RequestUtility.sendNewDocsDetails, and for any other docID it requests that folder.
 * setListData rebuilds docsList from the cached folder and sends a new request only when the list
 * is empty, nothing is pending and isGotEmpty is false.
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
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView

class PinnedDocsFragment : BaseDocsFragment() {

    /**
     * Fills the shared empty layout with the pinned image and the pinned label, and hides the
     * first text line.
     */
    override fun updateEmptyViewText() {
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.pinned_file_empty)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).hide()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text = getString(R.string.str_file_empty__msg).format(getString(R.string.str_my_pinned))
    }
    /**
     * Seeds an MFolder whose first two arguments are both "PINNED", so the cast in setListData has
     * an entry before any response.
     */
    init {
        docID = "PINNED"
        baseDocID = "PINNED"
        if (DocsCache.masterDocsList["PINNED"] == null) {
            DocsCache.masterDocsList.put("PINNED", MFolder("PINNED", docID, "true"))
        }
    }


    override fun sendRequest() {
        if (view != null) {
            isReqSend = true
            // A docID other than "PINNED" or "SHARED" (in any case) takes the folder request path
            // with docID and 1.
            if (docID == baseDocID || docID.equals("SHARED", ignoreCase = true))
                RequestUtility.sendNewDocsDetails(parentActivity, docID, context!!, 1)
            else
                RequestUtility.sendFolderDocRequest(docID, parentActivity, context, 1)
        }
    }

    override fun setListData(showList: Boolean) {
        if (view != null) {
            val mSwipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            mSwipeRefreshLayout.isRefreshing = false
        }
        docsList.clear()
        val mFolder = DocsCache.masterDocsList[docID] as MFolder
        setDocsForList(mFolder.folders, mFolder.files)
        // isGotEmpty adds a stop on top of isReqSend. First call, list empty, both flags false: a
        // request is sent. If the response is still empty, isReqSend is true, so the else branch
        // shows the empty list and clears the flag. Once isGotEmpty is true, empty lists are never
        // requested again.
        if (docsList.isEmpty() && !isReqSend && !isGotEmpty) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
            isReqSend = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "PinnedDocsFragment"
        var instanceObject: PinnedDocsFragment? = null

        fun getInstance(): PinnedDocsFragment {
            instanceObject = PinnedDocsFragment()
            return instanceObject as PinnedDocsFragment
        }
    }
}
