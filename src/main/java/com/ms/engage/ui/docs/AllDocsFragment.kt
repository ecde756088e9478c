/*
 * Shows the root document listing under folder id "0". Construction seeds a placeholder MFolder
 * into DocsCache.masterDocsList, so setListData always finds an entry to cast. sendRequest picks a
 * root or folder request based on docID. setListData rebuilds docsList from that cached folder and
 * only requests data when the list is empty and no request is pending.
 */
package com.ms.engage.ui.docs

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MFolder
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class AllDocsFragment : BaseDocsFragment() {

    override fun updateEmptyViewText() {}

    /**
     * Seeding the "0" entry lets the cast in setListData succeed before any response arrives, and
     * an entry that already exists is kept.
     */
    init {
        docID = "0"
        baseDocID = docID
        if (DocsCache.masterDocsList[docID] == null) {
            DocsCache.masterDocsList.put(docID, MFolder(docID, "0", "true"))
        }
    }

    override fun onStart() {
        super.onStart()
        showFilter()
    }

    override fun sendRequest() {
        if (view != null) {
            isReqSend = true
            // The root id or "SHARED" (in any case) uses the root request, and any other docID
            // goes to the folder request with docID and 1.
            if (docID == baseDocID || docID.equals("SHARED", ignoreCase = true))
                RequestUtility.sendRootDocRequest(parentActivity, requireContext())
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
        // The cache read above runs even without a view, but everything below touches the view.
        if (view == null) return
        // isReqSend blocks a second request while one is pending. An empty list that arrives after
        // a request goes to the else branch, which shows it as empty and clears the flag.
        if (docsList.isEmpty() && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
            isReqSend = false
        }
        showFilter()
        requireView().findViewById<EditText>(R.id.filter_edit_text).setText("")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check stops an older fragment's destruction from clearing a newer instance
        // that getInstance has already stored.
        if (instanceObject === this) instanceObject = null
    }

    companion object {
        const val TAG = "AllDocsFragment"
        var instanceObject: AllDocsFragment? = null

        fun getInstance(): AllDocsFragment {
            instanceObject = AllDocsFragment()
            return instanceObject as AllDocsFragment
        }
    }
}
