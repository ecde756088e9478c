/*
 * Lists the library modules held in Cache.libraryModelList and opens a module's categories when
 * one is tapped. setDataList copies the cache into dataList. When the copy is empty and did not
 * come from a request, it shows the progress bar and fetches the list. Otherwise it builds the
 * list, and unless Cache reports a library request already sent or a post-notification entry, it
 * shows the refresh spinner and fetches again. Swipe-to-refresh also calls sendRequest.
 */
package com.ms.engage.ui.library.fragment

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LibraryModel
import com.ms.engage.ui.library.fragment.adapter.LibraryModuleAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

class LibraryListFragment : BaseLibraryFragment(), View.OnClickListener {

    companion object {

        const val TAG = "LibraryListFragment"

        /**
         * Backs instance, which creates the fragment on first access and returns that same object
         * on later calls.
         */
        var obj: LibraryListFragment? = null

        val instance: LibraryListFragment
            get() {
                if (obj == null) {
                    obj = LibraryListFragment()
                }
                return obj!!
            }
    }

    var dataList: ArrayList<LibraryModel>
    var adapter: LibraryModuleAdapter? = null
    /**
     * Created once per fragment and set on the RecyclerView again on each buildList.
     */
    private var moduleAdapter: LibraryModuleAdapter? = null

    init {
        dataList = ArrayList()
    }

    override fun getEmptyText(): String {
        return ""
    }

    /**
     * Besides setting the empty text, this connects swipe-to-refresh to sendRequest.
     */
    override fun updateEmptyView(emptyView: TextView) {

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    sendRequest()
                }
            })
        }

        emptyView.text = String.format(
            getString(R.string.str_format_no_available),
            getString(
                R.string.str_library_items
            )
        )
    }

    override fun sendRequest() {
        RequestUtility.getLibraryList(parentActivity)
    }

    override fun buildList() {

        if(moduleAdapter == null) {
            moduleAdapter = LibraryModuleAdapter(dataList, requireContext(), this)
        }

        requireView().findViewById<EmptyRecyclerView>(R.id.libraryList).setAdapter(moduleAdapter)
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.itemContainer) {
            // Each item view carries its LibraryModel as its tag, and the activity opens that
            // module's categories.
            parentActivity.attachCategoryLibraryFragment(v.tag as LibraryModel)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setDataList(isFromReq: Boolean) {
        dataList.clear()
        dataList.addAll(Cache.libraryModelList as Collection<LibraryModel>)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        // An empty result from a request shows the empty list instead of requesting again.
        if(dataList.isEmpty() && !isFromReq) {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
            sendRequest()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            buildList()
            // Cached modules are shown first, then refreshed in the background with the spinner
            // visible.
            if(!Cache.isLibraryReqSent && !Cache.isFromPostNotification) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(true)
                sendRequest()
            }
        }
    }

}
