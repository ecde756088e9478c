/*
 * Base class for the library list fragments. It inflates library_list_layout and, once the
 * activity exists, sets up the RecyclerView's layout manager, swipe colours, decoration and empty
 * view. It then lets the subclass word the empty text. Each onResume that has a view calls
 * setDataList with its default false, so subclasses reload their data there.
 */
package com.ms.engage.ui.library.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.R
import com.ms.engage.ui.library.LibraryActivity
import com.ms.engage.utils.UiUtility

import kotlinx.android.synthetic.main.library_list_layout.*

abstract class BaseLibraryFragment : Fragment() {

    abstract fun buildList()

    abstract fun updateEmptyView(mEmptyView: TextView)

    abstract fun sendRequest()

    abstract fun getEmptyText(): String

    // isFromReq defaults to false, which is the value onResume passes.
    abstract fun setDataList(isFromReq: Boolean = false)

    // Throws if the fragment is detached (activity is null) or is hosted by an activity other than
    // LibraryActivity.
    val parentActivity: LibraryActivity
        get() {
            return activity as LibraryActivity
        }

    // The synthetic view references work here because onCreateView has already returned the
    // inflated layout.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val llm = LinearLayoutManager(context)
        libraryList.layoutManager = llm
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, requireContext())

        UiUtility.setRecyclerDecoration(
            libraryList,
            R.id.emptyView,
            activity,
            null
        )
        // The empty view is attached before updateEmptyView sets its text, so the subclass text is
        // what shows on an empty list.
        libraryList.setEmptyView(emptyView)
        updateEmptyView(emptyText)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.library_list_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (view != null) {
            setDataList()
        }
    }

     open override fun onDestroyView() {
        super.onDestroyView()
    }
}
