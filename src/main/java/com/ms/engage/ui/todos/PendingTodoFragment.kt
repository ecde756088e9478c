package com.ms.engage.ui.todos

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class PendingTodoFragment : BaseTodoFragment() {

    companion object {

        const val TAG = "AllPostFragment"
        private var instance: PendingTodoFragment? = null

        var instanceObj: PendingTodoFragment?
            get() = instance
            set(fragment) {
                instance = fragment
            }

        fun getInstance(): PendingTodoFragment {
            instanceObj = PendingTodoFragment()
            return instanceObj as PendingTodoFragment
        }

    }


    override fun onLoadMore() {}

    override fun sendRequest() {
        isReqSend = true
        // isHardRefresh comes from the base class and is passed through unchanged.
        RequestUtility.getPendingTodoList(isHardRefresh, parentActivity)
    }

    override fun setListData(showList: Boolean) {
        // Returns early because requireView throws once the view is gone.
        if (view == null) return
        if (view != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
            // Cleared before the check, so the list holds nothing while the first fetch runs.
            teamData.clear()

            val data = ToDosCache.getPendingToDosList()
            // Fetches only when the cache is empty and no request has gone out. An empty cache
            // after a request is shown as an empty list.
            if (data.isEmpty() && !isReqSend) {
                requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
                sendRequest()
            } else {
                requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
                teamData.addAll(data)
                buildListView()
            }

        // The search box is shown on every call, even while the spinner is visible.
        requireView().findViewById<View>(R.id.search_box_layout_todo).visibility = View.VISIBLE

    }

    override fun updateEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyView).text = getString(R.string.str_format_no_available).format(getString(R.string.pending)+ " "+ConfigurationCache.ToDoSingularName )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
