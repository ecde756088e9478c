/*
 * Fetches the course catalog of categoryId page by page through RequestUtility and renders it with
 * the list handling of BaseCourseCatalogFragment. sendRequest and loadMoreData set isRequestSend,
 * which blocks further page loads until setListData(true) reports a response. setListData then
 * copies the cached catalog into listData and either starts the first fetch or shows the list.
 */
package com.ms.engage.ui.learns.fragments

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import ms.imfusion.comm.ICacheModifiedListener

class CourseCatalogFragment: BaseCourseCatalogFragment() {
    companion object {
        const val TAG = "CourseCatalogFragment"
    }

    override fun loadMoreData() {
        if (view == null || isRequestSend)
            return

        // Pages hold 500 items and are numbered from 1. With 500 items loaded the index is 1, so
        // page 2 is requested; with 1000 loaded it is 2 with no remainder, so page 3 is requested.
        var nextPageIndex = listData.size / 500
        if (listData.size > 500) {
            if (listData.size % 500 > 0)
                nextPageIndex++
        }
        RequestUtility.getCourseCatalog(
            activity as ICacheModifiedListener,
            categoryId,
            nextPageIndex + 1
        )
        isRequestSend = true
    }

    override fun sendRequest() {
        RequestUtility.getCourseCatalog(activity as ICacheModifiedListener, categoryId, 1)
        isRequestSend = true
    }

    override fun setListData(fromReq: Boolean) {
        if (fromReq)
            isRequestSend = false

        if (view == null)
            return

        listData.clear()
        // courseCategoryModel and its catalog list must be non-null here, because the !! operators
        // throw otherwise.
        if (courseCategoryModel?.courseCatalogList!!.isNotEmpty() && courseCategoryModel?.courseCatalogList?.size!! > 0)
            listData.addAll(courseCategoryModel?.courseCatalogList!!)

        // An empty catalog after a response still goes to the else branch, so the list renders
        // empty instead of requesting again.
        if (listData.isEmpty() && !fromReq) {
            val progressBar: View = requireView().findViewById(R.id.progressBar)
            progressBar.show()
            sendRequest()
        }   else {
            val progressBar: View = requireView().findViewById(R.id.progressBar)
            progressBar.hide()
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
            buildList()

        }
    }
}
