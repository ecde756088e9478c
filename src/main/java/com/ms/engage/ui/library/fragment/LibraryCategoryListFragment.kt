/*
 * Lists the categories of the library item selected in LibraryActivity. Each resume copies
 * selectModel.categoryList into dataList and binds the adapter, and tapping an item container
 * opens that category through attachLibraryItemFragment. The fragment sends no request and turns
 * off pull to refresh. getInstance keeps a single shared instance in the companion object.
 */
package com.ms.engage.ui.library.fragment

import android.view.View
import android.widget.TextView

import com.ms.engage.R
import com.ms.engage.model.LibraryCategoryModel
import com.ms.engage.ui.library.fragment.adapter.LibraryCategoryAdapter

import kotlinx.android.synthetic.main.library_list_layout.*

class LibraryCategoryListFragment : BaseLibraryFragment(), View.OnClickListener {

    var dataList: ArrayList<LibraryCategoryModel> = ArrayList()
    private var adapter: LibraryCategoryAdapter? = null

    override fun buildList() {
        // The adapter is built once per view and keeps a reference to dataList. setDataList refills that
        // same list instead of replacing it.
        if (adapter == null) {
            // Unchecked cast; the adapter shares the same list object as dataList.
            adapter = LibraryCategoryAdapter(dataList as ArrayList<Any>, requireContext(), this)
        }
        // Set on every call, so a new RecyclerView after view recreation gets the adapter too.
        libraryList.adapter = adapter
    }

    override fun sendRequest() {
    }

    override fun onClick(v: View?) {
        // A null view throws, and the view's tag must be a LibraryCategoryModel or the cast fails.
        if (v!!.id == R.id.itemContainer) {
            parentActivity.attachLibraryItemFragment(v.tag as LibraryCategoryModel)
        }

    }

    override fun updateEmptyView(mEmptyView: TextView) {
        // Pull to refresh is turned off because sendRequest has nothing to send.
        swipeRefreshLayout.isEnabled = false
        mEmptyView.text = getString(R.string.str_no_categories)
    }

    override fun setDataList(isFromReq: Boolean) {
        this.dataList.clear()
        // Throws NullPointerException when LibraryActivity has no selectModel.
        this.dataList.addAll(parentActivity.selectModel!!.categoryList)
        buildList()
    }

    override fun getEmptyText(): String {
        return ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter makes buildList create a new one for the next view.
        adapter = null
    }

    companion object {
        const val TAG = "LibraryCategoryListFragment"

        var obj: LibraryCategoryListFragment? = null

        /**
         * Creates the fragment on the first call and returns that same object on every later call
         * while obj is non-null.
         */
        fun getInstance(): LibraryCategoryListFragment {
            if (obj == null) {
                obj = LibraryCategoryListFragment()
            }
            return obj!!
        }
    }

}
